/*
 * Builds the result of a Hawk method whose return descriptor is a non-tabular composite. The
 * constructor reads the method's element descriptors and allocates one slot per element. The
 * addValue calls fill slots by name, checking each value against the class the descriptor declares
 * through the parser's class cache. returnValue requires every slot to be filled, wraps the slots
 * in a CompositeData, and then nulls this object's fields, so each instance produces one result.
 */
package com.tibco.tibjms.admin.hawk;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.DataElement;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

/**
 * Builds a return value for a composite type.
 */
public class HawkReturn {
    private HawkParser parser = null;
    private MethodDescriptor desc = null;
    private DataDescriptor[] data_desc = null;
    /**
     * Parallel to data_desc: values[i] holds the element for data_desc[i], or null until it is
     * set.
     */
    private DataElement[] values = null;

    public HawkReturn(HawkParser parser, MethodDescriptor desc)
            throws MicroAgentException {
        this.parser = parser;
        this.desc = desc;
        CompositeDataDescriptor cmp =
                (CompositeDataDescriptor) this.desc.getReturnDescriptor();
        // This class handles composites only. Tabular return descriptors belong to HawkTabReturn,
        // so the wrong builder fails here instead of producing a malformed result later.
        if (cmp instanceof TabularDataDescriptor)
            throw new MicroAgentException
                    ("MicroAgent asked for non-tabular return in method " +
                            this.desc.getName());
        data_desc = cmp.getElementDescriptors();
        values = new DataElement[data_desc.length];
    }

    /**
     * Searches the elements by name in order and stores the checked value in the first match.
     * Adding the same name twice overwrites the earlier value, and a name that is not in the
     * descriptor throws.
     */
    public HawkReturn addValue(String name, Object value)
            throws MicroAgentException {
        for (int i = 0; i < data_desc.length; i++) {
            if (name.equals(data_desc[i].getName())) {
                values[i] = safeValue(data_desc[i], value);
                return this;
            }
        }
        throw new MicroAgentException
                ("Invalid field name " + name +
                        " added to return value in method " + desc.getName());
    }


    /**
     * This works only when the return has exactly one element. With two or more elements the
     * caller has to name each field.
     */
    public HawkReturn addOneValue(Object value)
            throws MicroAgentException {
        if (data_desc.length != 1)
            throw new MicroAgentException
                    ("One value shortcut called for multivalue return " +
                            "in method " + desc.getName());
        return addValue(data_desc[0].getName(), value);
    }

    /**
     * Resolves the declared type name to a Class and requires that the value be an instance of it,
     * then wraps the value with the field name. For example, an Integer passes for a field
     * declared as java.lang.Integer or java.lang.Number but is rejected for java.lang.String.
     */
    private DataElement safeValue(DataDescriptor datadesc, Object value)
            throws MicroAgentException {
        try {
            if (value == null) {
                // just make strings out of null
                if (!parser.lookupClass(datadesc.getType())
                        .isAssignableFrom(String.class))
                    throw new MicroAgentException
                            ("Null value for field " +
                                    datadesc.getName() + " of type " +
                                    datadesc.getType() + " in method " +
                                    desc.getName());
                // A null is accepted only for a field whose declared class can hold a String, such
                // as java.lang.String or java.lang.Object, and is stored as the empty string.
                value = "";
            }
            if (!parser.lookupClass(datadesc.getType()).isAssignableFrom(value
                    .getClass()))
                throw new MicroAgentException
                        ("Cannot assign value of type " +
                                value.getClass().toString() + " to field " +
                                datadesc.getName() + " of type " +
                                datadesc.getType() + " in method " +
                                desc.getName());
        }
        catch (ClassNotFoundException e) {
            // A type name that Class.forName cannot resolve is reported as an error in the
            // method's description rather than as a class-loading failure.
            throw new MicroAgentException
                    ("Bad class " + datadesc.getType() +
                            " in description of field " +
                            datadesc.getName() + " in method " +
                            desc.getName());
        }
        return new DataElement(datadesc.getName(), value);
    }

    public CompositeData returnValue()
            throws MicroAgentException {
        // Every element must have been supplied; the first one missing is named in the exception.
        for (int i = 0; i < data_desc.length; i++)
            if (values[i] == null)
                throw new MicroAgentException
                        ("No value supplied for " + data_desc[i].getName() +
                                " in method " + desc.getName());
        CompositeData result = new CompositeData(values);
        // deallocate data
        parser = null;
        // After the result is built, the builder's state is dropped, so any further add or
        // returnValue call on this object cannot work.
        desc = null;
        data_desc = null;
        values = null;

        return result;
    }

    /**
     * The primitive overloads box their argument and delegate, so the declared field class must
     * accept the boxed type, for example java.lang.Integer for an int.
     */
    public HawkReturn addValue(String name, int value) throws MicroAgentException {
        return addValue(name, new Integer(value));
    }

    public HawkReturn addValue(String name, long value) throws MicroAgentException {
        return addValue(name, new Long(value));
    }

    public HawkReturn addValue(String name, boolean value) throws MicroAgentException {
        return addValue(name, new Boolean(value));
    }

    public HawkReturn addValue(String name, double value) throws MicroAgentException {
        return addValue(name, new Double(value));
    }
}
