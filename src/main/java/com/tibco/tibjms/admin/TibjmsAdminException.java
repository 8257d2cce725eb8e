package com.tibco.tibjms.admin;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Exception thrown by the EMS Administration methods.  Every
 * TibjmsAdminException has a descriptive string.
 * <P>
 * Some TibjmsAdminException objects also store a root cause exception.
 */
public class TibjmsAdminException extends Exception
{
	/**
	 * root is optional. status 0 means no server status was given, and toString then leaves it
	 * out.
	 */
	Exception	root = null;
	int			status = 0;
	
	/**
	 * Creates a TibjmsAdminException with the specified text.
	 *
	 * @param text	Exception text
	 */
	public TibjmsAdminException(String text)
	{
		super(text);
	}

	/**
	 * Creates a TibjmsAdminException with the specified text associated with a root
	 * cause exception.
	 *
	 * @param text	Exception text
	 * @param root	Root cause exception
	 */
	public TibjmsAdminException(String text, Exception root)
	{
		this(text);
		this.root = root;
	}
	
	/**
	 * Kept for the package and subclasses, which report a server status.
	 */
	protected TibjmsAdminException(String text, int status)
	{
		this(text);
		this.status = status;
	}
	
	protected int getStatus()
	{
		return status;
	}
 
	// maps a server status code to the matching exception subclass
	static TibjmsAdminException getException(String text, int status)
	{
		// These codes map to subclasses built from the text alone; the status is not passed on to
		// them. Every other code, 0 included, gives a plain TibjmsAdminException that keeps the
		// status.
		switch (status) {
		case 30:
			return new TibjmsAdminInvalidNameException(text);
		case 6:
		case 27:
			return new TibjmsAdminSecurityException(text);
		case 91:
			return new TibjmsAdminNameExistsException(text);
		default:
			return new TibjmsAdminException(text, status);
		}
	}

	/**
	 * Prints a stack trace for this exception and the stack trace of the root cause
	 * exception, if  present.
	 */
	public void printStackTrace() {
		super.printStackTrace();
		// The root trace follows this exception's own trace under a label, so the two stay apart.
		if (root != null) {
			System.err.println("Internal exception:");
			root.printStackTrace();
		}
	}
	
	/**
	 * Prints a stack trace for this exception and the stack trace of the root cause
	 * exception, if  present.
	 *
	 * @param out the output stream
	 */
	public void printStackTrace(PrintWriter out) {
		super.printStackTrace(out);
		if (root != null) {
			out.println("Internal exception:");
			root.printStackTrace(out);
		}
	}
	
	/**
	 * Prints a stack trace for this exception and the stack trace of the root cause
	 * exception, if  present.
	 * 
	 * @param out the output stream
	 */
	public void printStackTrace(PrintStream out) {
		super.printStackTrace(out);
		if (root != null) {
			out.println("Internal exception:");
			root.printStackTrace(out);
		}
	}

	public String toString() {
		String text = super.toString();
		if (status != 0)
			text = text + " (status=" + status + ")";
		// The root cause starts after a newline so its text begins on a line of its own.
		if (root != null)
			text = text + " Root cause:\n" + root;
		return text;
	}
}
