/*
 * Builds a relative link to a flow start and writes it into the page when the tag closes. Nested
 * parameter tags call addParameter while the body is evaluated, so all parameters are collected
 * before doEndTag joins them into a query string. The link is passed through the response's URL
 * encoding, and the parameter list is reset afterwards so a reused tag instance starts empty.
 */
package net.pritavo.flow4j.runtime.web.taglib;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import net.pritavo.flow4j.runtime.web.Flow4JRuntimeWebUtils;

/**
 * Renders a link to a flow in the current application.
 * Also encodes the current application URL according to the servlet specification
 *
 *
 */
public class LinkTag extends Flow4JBodyTagSupport implements IParameterHolderTag {

	 protected String flowStart;
	 protected String servletPath;
	 protected List params;
	 protected boolean ignoreLevels = false;

	 public void setFlowstart(String flowStart) {
		  this.flowStart = flowStart;
	 }

	 public void setServletpath(String servletPath) {
		  this.servletPath = servletPath;
	 }

	 private String getServletpath() {
		  // A servlet path set on the tag wins; otherwise the application default from
		  // Flow4JRuntimeWebUtils is used.
		  return this.servletPath == null ? Flow4JRuntimeWebUtils.getServletPath() : servletPath;
	 }

	 public void setIgnorelevels(String value) {
		  // Only the exact string "true" turns this on; any other value, including null, leaves it
		  // false.
		  this.ignoreLevels = "true".equals(value);
	 }

	 public void addParameter(ParamTag.Parameter param) {
		  if(params == null)
			  params = new ArrayList();

		  // Parameters whose value is null are dropped, so a parameter tag with no value and an
		  // empty body adds nothing.
		  if(param.getValue() != null)
			  params.add(param);
	 }

	 public int doStartTag() throws JspException {
		  return EVAL_BODY_INCLUDE;
	 }

	 public int doEndTag() throws JspException {

		  HttpServletRequest origRequest = (HttpServletRequest)getHttpServletRequest().getAttribute("net.pritavo.flow4j.runtime.web.SERVLET_REQUEST");
		  // The original request is read from a request attribute; if it is missing, the paths are
		  // treated as different and the servlet path is prefixed.
		  boolean servletPathEquals =  origRequest != null && 	origRequest.getServletPath() != null && ("/" + getServletpath()).equals(origRequest.getServletPath());


		  StringBuffer link = new StringBuffer();

		  if (!servletPathEquals && !ignoreLevels) {
			   String requestURI = origRequest != null ? origRequest.getRequestURI() : getHttpServletRequest().getRequestURI();

			   StringTokenizer st = new StringTokenizer(requestURI, "/");
			   // Each level above the first two URI segments gets one "../". For example,
			   // "/app/flows/a/b" has 4 tokens, so the link gets 2 "../". With fewer than 2 tokens
			   // the count is negative and none are added.
			   int levels = st.countTokens() - 2;

			   for (int i = 0; i < levels; i++) {
					link.append("../");
			   }
		  }

		  if (!servletPathEquals)
				link.append(getServletpath()).append("/");

		  link.append(URLEncoder.encode(flowStart));

		  if(params != null && !params.isEmpty()) {
				link.append("?");

				Iterator iter = params.iterator();

				while(iter.hasNext()) {
					 ParamTag.Parameter param = (ParamTag.Parameter)iter.next();
					 link.append(URLEncoder.encode(param.getName()))
					 .append("=")
					 .append(URLEncoder.encode(param.getValue()));

					 if(iter.hasNext())
						  link.append("&amp;");
				}
		  }

		  String result;

		  try {
			   result = this.getHttpServletResponse().encodeURL(link.toString());
		  } catch (Exception e) {
			   result = link.toString();
		  }


		  try {
			   pageContext.getOut().write(result);
		  } catch (IOException e) {
			   throw new JspException("IOError: " + e.getMessage());
		  }

		  // Resetting params keeps parameters from this use out of the next use of a pooled tag.
		  clearProperties();
		  return EVAL_PAGE;
	 }

	 protected void clearProperties() {
		  params = null;
	 }
}
