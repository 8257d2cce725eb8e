package net.pritavo.flow4j.runtime.web.taglib;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Base class of the Flow4J tags: gives them the HTTP request and response of the page
 *
 */
public class Flow4JBodyTagSupport extends BodyTagSupport {

	 protected HttpServletRequest getHttpServletRequest() {
		  return (HttpServletRequest)pageContext.getRequest();
	 }

	 protected HttpServletResponse getHttpServletResponse() {
		  return (HttpServletResponse)pageContext.getResponse();
	 }

	 /**
	  * Resets what one use of the tag collected, so a reused instance with an empty body does
	  * not see the body of its previous use.
	  */
	 protected void clearProperties() {
		  bodyContent = null;
	 }
}
