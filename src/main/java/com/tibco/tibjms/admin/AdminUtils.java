/*
 * Provides lenient typed reads from JMS map messages and message properties. Each getter fetches
 * the raw object and returns it converted when it has a usable type; otherwise it returns a
 * caller-given default. Each getter also has a two-argument form that supplies 0, false or null as
 * the default. The ACL, bridge and CM info classes use these getters to decode server replies
 * whose fields may be absent or stored with a different numeric width.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;

class AdminUtils
{
    
    //------------------------------------------------------------------
    // mapmessage utility functions
    //------------------------------------------------------------------
    
    /**
     * return a MapMessage as a sub-object
     */
    public static MapMessage getMapMsg(MapMessage smsg, String fieldName)
    throws JMSException
    {
        // Returns null both for an absent field and for a field holding some other type.
        // BridgeInfo relies on this null to find the end of a numbered sequence.
        Object o = smsg.getObject(fieldName);
        if (o != null && o instanceof MapMessage)
            return (MapMessage)o;
        else
            return null;
    }
    
    public static boolean getBoolean(MapMessage msg, String name)
    throws JMSException
    {
        return getBoolean(msg,name,false); 
    }
    
    public static boolean getBoolean(MapMessage msg, String name, boolean defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // Only a real Boolean counts; a String such as 'true' falls back to the default.
        if (o != null && o instanceof Boolean)
            return ((Boolean)o).booleanValue();
        else
            return defaultValue; 
    }
    
    public static long getLong(MapMessage msg, String name)
    throws JMSException
    {
        return getLong(msg,name,0);
    }
    
    public static long getLong(MapMessage msg, String name, long defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // Any Number subclass is accepted and converted by longValue, so an Integer 7 gives 7 and
        // a Double 2.9 gives 2.
        if (o != null && o instanceof Number)
            return ((Number)o).longValue();
        else
            return defaultValue;
    }
    
    public static int getInt(MapMessage msg, String name)
    throws JMSException
    {
        return getInt(msg,name,0);
    }
    
    public static int getInt(MapMessage msg, String name, int defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // intValue keeps only the low 32 bits of a Long, so a stored 4294967301 (2^32 + 5) reads
        // as 5; ACLEntry's 'props' and 'pt' reads pass through here.
        if (o != null && o instanceof Number)
            return ((Number)o).intValue();
        else
            return defaultValue;
    }

    public static short getShort(MapMessage msg, String name)
    throws JMSException
    {
        return getShort(msg,name,(short)0);
    }
    
    public static short getShort(MapMessage msg, String name, short defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // The same narrowing applies here: shortValue keeps the low 16 bits, so an Integer 65537
        // reads as 1.
        if (o != null && o instanceof Number)
            return ((Number)o).shortValue();
        else
            return defaultValue;
    }

    public static double getDouble(MapMessage msg, String name)
    throws JMSException
    {
        return getDouble(msg,name, 0.0);
    }

    public static double getDouble(MapMessage msg, String name,double defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        if (o != null && o instanceof Number)
            return ((Number)o).doubleValue();
        else
            return defaultValue;
    }

    public static String getString(MapMessage msg, String name)
    throws JMSException
    {
        return getString(msg,name,null);
    }

    public static String getString(MapMessage msg, String name,String defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // Unlike the numeric getters, an absent field returns null even when a default is given.
        // The default is used only when the field holds something other than a String.
        if (o == null || o instanceof String)
            return (String)o;
        else
            return defaultValue;
    }

    public static byte getByte(MapMessage msg, String name)
    throws JMSException
    {
        return getByte(msg,name,(byte)0);
    }

    public static byte getByte(MapMessage msg, String name,byte defaultValue)
    throws JMSException
    {
        Object o = msg.getObject(name);
        // byteValue keeps the low 8 bits, so an Integer 300 reads as 44.
        if (o != null && o instanceof Number)
            return ((Number)o).byteValue();
        else
            return defaultValue;
    }

    //------------------------------------------------------------------
    // message property utility functions
    //------------------------------------------------------------------
    
    public static boolean getBooleanProp(Message msg, String name)
    throws JMSException
    {
        return getBooleanProp(msg,name,false); 
    }
    
    public static boolean getBooleanProp(Message msg, String name, boolean defaultValue)
    throws JMSException
    {
        // The property getters mirror the map getters but read message properties through
        // getObjectProperty, with the same type rules and defaults.
        Object o = msg.getObjectProperty(name);
        if (o != null && o instanceof Boolean)
            return ((Boolean)o).booleanValue();
        else
            return defaultValue; 
    }
    
    public static long getLongProp(Message msg, String name)
    throws JMSException
    {
        return getLongProp(msg,name,0);
    }
    
    public static long getLongProp(Message msg, String name, long defaultValue)
    throws JMSException
    {
        Object o = msg.getObjectProperty(name);
        if (o != null && o instanceof Number)
            return ((Number)o).longValue();
        else
            return defaultValue;
    }
    
    public static int getIntProp(Message msg, String name)
    throws JMSException
    {
        return getIntProp(msg,name,0);
    }
    
    public static int getIntProp(Message msg, String name, int defaultValue)
    throws JMSException
    {
        Object o = msg.getObjectProperty(name);
        if (o != null && o instanceof Number)
            return ((Number)o).intValue();
        else
            return defaultValue;
    }

    public static short getShortProp(Message msg, String name)
    throws JMSException
    {
        return getShortProp(msg,name,(short)0);
    }
    
    public static short getShortProp(Message msg, String name, short defaultValue)
    throws JMSException
    {
        Object o = msg.getObjectProperty(name);
        if (o != null && o instanceof Number)
            return ((Number)o).shortValue();
        else
            return defaultValue;
    }

    public static double getDoubleProp(Message msg, String name)
    throws JMSException
    {
        return getDoubleProp(msg,name, 0.0);
    }

    public static double getDoubleProp(Message msg, String name,double defaultValue)
    throws JMSException
    {
        Object o = msg.getObjectProperty(name);
        if (o != null && o instanceof Number)
            return ((Number)o).doubleValue();
        else
            return defaultValue;
    }

    public static String getStringProp(Message msg, String name)
    throws JMSException
    {
        return getStringProp(msg,name,null);
    }

    public static String getStringProp(Message msg, String name,String defaultValue)
    throws JMSException
    {
        Object o = msg.getObjectProperty(name);
        // As with getString, a missing property yields null regardless of defaultValue.
        if (o == null || o instanceof String)
            return (String)o;
        else
            return defaultValue;
    }

    
}
