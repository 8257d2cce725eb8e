package com.tibco.tibjms.admin.hawk;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;

import java.util.Hashtable;

/**
 * Looks up method descriptors by name so the return builders can check values against the declared
 * return types.
 */
public class HawkParser {
    private Hashtable method_lookup = null;
    private Hashtable class_lookup = null;

    /**
     * If two descriptors share a name, Hashtable.put keeps the later one.
     */
    public HawkParser(MicroAgentDescriptor description) {
        method_lookup = new Hashtable();
        MethodDescriptor[] all = description.getMethodDescriptors();
        for (int i = 0; i < all.length; i++)
            method_lookup.put(all[i].getName(), all[i]);
        class_lookup = new Hashtable();
    }

    /**
     * Returns a return value objecte for a simple composite returnDescriptor.
     */
    public HawkReturn getReturn(String methodname)
            throws MicroAgentException {
        MethodDescriptor desc =
                (MethodDescriptor) method_lookup.get(methodname);
        // Only names in the descriptor passed to the constructor are accepted.
        if (desc == null)
            throw new MicroAgentException
                    ("Invalid method name " + methodname +
                            " used by Micro Agent code");
        return new HawkReturn(this, desc);
    }

    /**
     * Returns a return value objecte for a tabular returnDescriptor.
     */
    public HawkTabReturn getTabularReturn(String methodname)
            throws MicroAgentException {
        MethodDescriptor desc =
                (MethodDescriptor) method_lookup.get(methodname);
        if (desc == null)
            throw new MicroAgentException
                    ("Invalid method name " + methodname +
                            " used by Micro Agent code");
        return new HawkTabReturn(this, desc);
    }

    /**
     * Returns a return value which consists of a single value.
     */
    public CompositeData returnOneValue(String methodname, Object value)
            throws MicroAgentException {
        // Works only when the method returns a non-tabular composite with exactly one element;
        // otherwise HawkReturn throws.
        return getReturn(methodname).addOneValue(value).returnValue();
    }

    /**
     * Returns a return value which consists of a single value.
     */
    public CompositeData returnOneValue(String methodname, int value)
            throws MicroAgentException {
        // The primitive is boxed, so the declared field type must accept Integer.
        return getReturn(methodname).addOneValue(new Integer(value))
                .returnValue();
    }

    /**
     * Returns a return value which consists of a single value.
     */
    public CompositeData returnOneValue(String methodname, long value)
            throws MicroAgentException {
        return getReturn(methodname).addOneValue(new Long(value))
                .returnValue();
    }

    /**
     * Returns a return value which consists of a single value.
     */
    public CompositeData returnOneValue(String methodname, boolean value)
            throws MicroAgentException {
        return getReturn(methodname).addOneValue(new Boolean(value))
                .returnValue();
    }

    /**
     * Caches each resolved class by name. A failed lookup throws and caches nothing, so it is
     * retried on the next call.
     */
    Class lookupClass(String classname)
            throws ClassNotFoundException {
        Class result = (Class) class_lookup.get(classname);
        if (result == null) {
            result = Class.forName(classname);
            class_lookup.put(classname, result);
        }
        return result;
    }
}
