package com.tibco.tibjms.admin;

/**
 * Thrown when the server refuses the user or the request for lack of rights (server status 6 or 27).
 */
public class TibjmsAdminSecurityException extends TibjmsAdminException
{
    public TibjmsAdminSecurityException(String text)
    {
        super(text);
    }
}
