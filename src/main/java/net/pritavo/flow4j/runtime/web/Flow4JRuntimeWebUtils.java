package net.pritavo.flow4j.runtime.web;

/**
 * Settings of the Flow4J web runtime shared by its servlet and tags
 *
 */
public class Flow4JRuntimeWebUtils {

	 private static String servletPath = "flows";

	 /**
	  * The path the flow servlet is mapped to, without the leading "/"
	  */
	 public static String getServletPath() {
		  return servletPath;
	 }
}
