package net.pritavo.flow4j.runtime.web.taglib;

/**
 * Implemented by Tags which can hold a parameter list to the target of the tag
 *
 */
public interface IParameterHolderTag {

	/**
	 * Adds a Parameter to this IParameterHolderTag
	 *
	 */
	public void addParameter(ParamTag.Parameter param);
}
