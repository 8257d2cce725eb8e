/*
 * Keeps the map body as named values in insertion order and reads them through the conversion
 * rules shared with message properties. The body is written and read by the map routines of the
 * byte form. Byte arrays are copied in, and setObject admits only types the byte form carries,
 * with more allowed when JMS_TIBCO_MSG_EXT is true.
 */
package com.tibco.tibjms;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.MessageFormatException;

/**
 * A MapMessage. With the boolean property JMS_TIBCO_MSG_EXT set to true, setObject also takes
 * nested MapMessages of this client and primitive arrays (short[], int[], long[], float[],
 * double[]), and getObject returns them.
 */
public class TibjmsMapMessage extends TibjmsMessage implements MapMessage
{
    /**
     * Insertion order fixes the order of getMapNames and of entries in the byte form; setting an
     * existing name again replaces its value in place.
     */
    final Map<String, Object> body = new LinkedHashMap<>();

    public TibjmsMapMessage()
    {
    }

    int bodyType()
    {
        return MAP;
    }

    void writeBody(DataOutputStream out) throws IOException
    {
        writeMap(out, body);
    }

    void readBody(TibjmsxStream in) throws IOException, JMSException
    {
        in.readMap(body);
    }

    public void clearBody()
    {
        body.clear();
    }

    public boolean getBoolean(String name) throws JMSException
    {
        return toBoolean(body.get(name));
    }

    public byte getByte(String name) throws JMSException
    {
        // A missing name reaches Byte.parseByte(null), which throws NumberFormatException, as do
        // the other integral getters; getFloat and getDouble throw NullPointerException instead.
        return (byte)toIntegral(body.get(name), BYTE);
    }

    public short getShort(String name) throws JMSException
    {
        return (short)toIntegral(body.get(name), SHORT);
    }

    public char getChar(String name) throws JMSException
    {
        Object v = body.get(name);
        if (v == null) {
            throw new NullPointerException("no char named " + name);
        }
        if (!(v instanceof Character)) {
            throw cannotConvert(v, "char");
        }
        return (Character)v;
    }

    public int getInt(String name) throws JMSException
    {
        return (int)toIntegral(body.get(name), INT);
    }

    public long getLong(String name) throws JMSException
    {
        return toIntegral(body.get(name), LONG);
    }

    public float getFloat(String name) throws JMSException
    {
        return (float)toFloating(body.get(name), FLOAT);
    }

    public double getDouble(String name) throws JMSException
    {
        return toFloating(body.get(name), DOUBLE);
    }

    public String getString(String name) throws JMSException
    {
        return toText(body.get(name));
    }

    public byte[] getBytes(String name) throws JMSException
    {
        Object v = body.get(name);
        // A missing name gives null; the stored array itself is returned, not a copy.
        if (v != null && !(v instanceof byte[])) {
            throw cannotConvert(v, "byte[]");
        }
        return (byte[])v;
    }

    public Object getObject(String name)
    {
        return body.get(name);
    }

    public Enumeration getMapNames()
    {
        // Copies the names first, so setting values while enumerating does not disturb the
        // enumeration.
        return Collections.enumeration(new ArrayList<>(body.keySet()));
    }

    public boolean itemExists(String name)
    {
        return body.containsKey(name);
    }

    public void setBoolean(String name, boolean value)
    {
        body.put(name, value);
    }

    public void setByte(String name, byte value)
    {
        body.put(name, value);
    }

    public void setShort(String name, short value)
    {
        body.put(name, value);
    }

    public void setChar(String name, char value)
    {
        body.put(name, value);
    }

    public void setInt(String name, int value)
    {
        body.put(name, value);
    }

    public void setLong(String name, long value)
    {
        body.put(name, value);
    }

    public void setFloat(String name, float value)
    {
        body.put(name, value);
    }

    public void setDouble(String name, double value)
    {
        body.put(name, value);
    }

    public void setString(String name, String value)
    {
        body.put(name, value);
    }

    public void setBytes(String name, byte[] value)
    {
        // Cloning keeps later changes to the caller's array out of the message.
        body.put(name, value == null ? null : value.clone());
    }

    public void setBytes(String name, byte[] value, int offset, int length)
    {
        // Copies value[offset] up to but not including value[offset + length]; for example offset
        // 2 and length 3 keep elements 2, 3 and 4.
        body.put(name, Arrays.copyOfRange(value, offset, offset + length));
    }

    public void setObject(String name, Object value) throws JMSException
    {
        int tag = value == null ? NULL : tag(value);
        // Only a Boolean property counts; a string "true" set by setStringProperty leaves the
        // extension off.
        boolean extended = Boolean.TRUE.equals(properties.get("JMS_TIBCO_MSG_EXT"));
        // Accepted are null and tags 1 to 9 (wrappers and String), byte[], and, with the
        // extension, a TibjmsMapMessage or any primitive array, whose tag is above ARRAY. For
        // example int[] has tag 0x25 and passes only when extended, while an Object gets tag -1
        // and is refused.
        if (!(tag >= NULL && tag <= STRING || value instanceof byte[]
              || extended && (value instanceof TibjmsMapMessage || tag > ARRAY))) {
            throw new MessageFormatException("Invalid map value type: " + value.getClass().getName());
        }
        body.put(name, value);
    }
}
