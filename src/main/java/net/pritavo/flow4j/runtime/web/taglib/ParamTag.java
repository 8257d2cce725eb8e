/*
 * Adds a name/value pair to the nearest enclosing tag that implements IParameterHolderTag when
 * this tag closes. A value attribute takes priority over the tag body. An empty body yields a null
 * value, which LinkTag then discards. Without an enclosing holder, the tag has no effect.
 */
package net.pritavo.flow4j.runtime.web.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Provides a way to add link or form parameters
 * 
 *
 */
public class ParamTag extends Flow4JBodyTagSupport {

  protected String name;
  protected String value;

  public void setName(String name) {
    this.name = name;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public int doEndTag() throws JspException {

    IParameterHolderTag parent = findParamHolderParent();

    if (parent != null) {
      if (value != null) {
        parent.addParameter(new Parameter(name, value));
      } else {
        String content = null;

        // Body text is used only when the value attribute is null. An empty or absent body leaves
        // the content null.
        if (bodyContent != null && bodyContent.getString().length() != 0) {
          content = bodyContent.getString();
        }
        parent.addParameter(new Parameter(name, content));
      }
    }

    clearProperties();
    return EVAL_PAGE;
  }

  private IParameterHolderTag findParamHolderParent() {
    Tag parent = getParent();

    // The search climbs the whole ancestor chain, so the nearest holder wins even when other tags
    // sit between it and this tag.
    while (parent != null) {

      if (parent instanceof IParameterHolderTag)
        return (IParameterHolderTag) parent;

      parent = parent.getParent();
    }

    return null;
  }

  /**
   * A plain name/value holder created in doEndTag and passed to the enclosing holder tag.
   */
  public class Parameter {

    String name;
    String value;

    public Parameter(String name, String value) {

      this.name = name;
      this.value = value;
    }

    public String getName() {
      return name;
    }

    public String getValue() {
      return value;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public String toString() {
      return "name: " + name + "    value: " + value;
    }
  }
}
