package com.tibco.security;

import java.io.Serializable;
import java.util.Map;

/**
 *
 * Class for holding a Distinguished Name object
 *
 */
public class DN implements Serializable {
    /**
     * Values are stored and read as Strings; a value of another type makes getAttributeValue throw
     * ClassCastException.
     */
    Map data; /*Map String->String*/

    public final static String CN = "CN"; /*CommonName*/
    public final static String C = "C"; /*Country name*/
    public final static String ST = "ST"; /*State or province name*/
    public final static String L = "L"; /*Locality name*/
    public final static String O = "O"; /*Organization name*/
    public final static String OU = "OU"; /*OrganizationalUnit name*/
    public final static String EMAIL = "EMAIL"; /*Email address*/


    /**
     * A DN is represented by a map of attribute names to values
     *
     */

    public DN( Map initialAttributes ) {
	// The map is kept by reference, not copied: the caller's later changes show through, and
	// setAttributeValue writes into the caller's map.
	data = initialAttributes;
    }

    /**
     * returns the value of the named attribute, as a string
     * @param name the name of the attribute to be retrieved
     * @return the value, in string form
     */
    public String getAttributeValue(String name) {
	// An absent attribute gives null.
	return (String) data.get(name);
    }

    /**
     * sets the value of the named attribute, as a string
     * @param name the name of the attribute to be set
     * @param value the value, in string form
     */
    public void setAttributeValue(String name, String value) {
	data.put(name, value );
    }
}
