/*
 * Holds a message's headers, properties and body and turns them to and from a byte form. toBytes
 * writes a body-type byte, the headers in a fixed order, the property map and then the body a
 * subclass writes, and createFromBytes reads them back in the same order. Each value in that form
 * is a tag byte followed by its data, with strings, byte arrays and nested messages behind an int
 * length. writeFrame and readFrame add an outer int length so whole messages can pass over a
 * stream. One set of conversion helpers serves both property reads and MapMessage reads.
 */
package com.tibco.tibjms;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageFormatException;

/**
 * A message of this client. Its byte form, written by toBytes and read back by createFromBytes,
 * is also what travels between client and server.
 * <p>
 * Extensions to JMS: byte[] properties (setBytesProperty, read back by getObjectProperty), and,
 * in a MapMessage whose boolean property JMS_TIBCO_MSG_EXT is true, nested MapMessages and
 * primitive arrays as map values.
 */
public class TibjmsMessage implements Message
{
    // body types in the byte form
    static final int MESSAGE = 0, MAP = 1, TEXT = 2;
    // value tags in the byte form; ARRAY is or-ed with the tag of the element type
    static final int NULL = 0, BOOLEAN = 1, BYTE = 2, SHORT = 3, CHAR = 4, INT = 5, LONG = 6,
        FLOAT = 7, DOUBLE = 8, STRING = 9, MSG = 10, ARRAY = 0x20;
    /**
     * Indexed by tag, so the index of a value's class here is its tag; slot 0 is null because tag
     * 0 means a null value.
     */
    static final Class<?>[] WRAPPERS = {null, Boolean.class, Byte.class, Short.class,
        Character.class, Integer.class, Long.class, Float.class, Double.class, String.class};
    /**
     * Also indexed by tag, giving an array's element type; String has no primitive, so a String[]
     * gets tag -1.
     */
    static final Class<?>[] PRIMITIVES = {null, boolean.class, byte.class, short.class,
        char.class, int.class, long.class, float.class, double.class, null};

    String messageID, correlationID, type;
    long timestamp, expiration;
    TibjmsDestination destination, replyTo;
    /**
     * These defaults stay until a setter or createFromBytes replaces them.
     */
    int deliveryMode = DeliveryMode.PERSISTENT, priority = 4;
    boolean redelivered;
    /**
     * Insertion order fixes the order of getPropertyNames and of properties in the byte form.
     */
    final Map<String, Object> properties = new LinkedHashMap<>();
    /** The server's number for this delivery, which an acknowledgement names. */
    long sequence;

    public TibjmsMessage()
    {
    }

    int bodyType()
    {
        return MESSAGE;
    }

    void writeBody(DataOutputStream out) throws IOException
    {
    }

    void readBody(TibjmsxStream in) throws IOException, JMSException
    {
    }

    /** The byte form of this message, headers, properties and body. */
    public byte[] toBytes()
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The field order here is the byte form itself; createFromBytes reads the same fields
            // in the same order, so a change to one must be made in the other.
            out.writeByte(bodyType());
            writeValue(out, messageID);
            out.writeLong(timestamp);
            writeValue(out, correlationID);
            writeDestination(out, destination);
            writeDestination(out, replyTo);
            out.writeInt(deliveryMode);
            out.writeBoolean(redelivered);
            writeValue(out, type);
            out.writeLong(expiration);
            out.writeInt(priority);
            writeMap(out, properties);
            writeBody(out);
        } catch (IOException e) {
            // An IOException, such as a map key too long for writeUTF, is rethrown unchecked, so
            // toBytes declares none.
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** Rebuilds a message from the bytes that toBytes wrote. */
    public static TibjmsMessage createFromBytes(byte[] bytes) throws JMSException
    {
        TibjmsxStream in = new TibjmsxStream(bytes);
        try {
            int bodyType = in.readByte();
            // Any body type other than MAP and TEXT, including an unknown one, gives a plain
            // message, whose readBody reads nothing.
            TibjmsMessage m = bodyType == MAP ? new TibjmsMapMessage()
                : bodyType == TEXT ? new TibjmsTextMessage() : new TibjmsMessage();
            m.messageID = (String)in.readValue();
            m.timestamp = in.readLong();
            m.correlationID = (String)in.readValue();
            m.destination = in.readDestination();
            m.replyTo = in.readDestination();
            m.deliveryMode = in.readInt();
            m.redelivered = in.readBoolean();
            m.type = (String)in.readValue();
            m.expiration = in.readLong();
            m.priority = in.readInt();
            in.readMap(m.properties);
            m.readBody(in);
            return m;
        } catch (IOException e) {
            // An IOException from the stream becomes a JMSException that links it.
            JMSException x = new JMSException("Invalid message bytes: " + e);
            x.setLinkedException(e);
            throw x;
        }
    }

    /** Writes a message as one frame of the client-server protocol: its length, then its bytes. */
    public static void writeFrame(DataOutputStream out, TibjmsMessage m) throws IOException
    {
        byte[] b = m.toBytes();
        // Locking the stream keeps one frame's length and bytes together when several threads
        // write to it; toBytes runs before the lock so the lock is held only for the write.
        synchronized (out) {
            out.writeInt(b.length);
            out.write(b);
            out.flush();
        }
    }

    /** Reads one frame that writeFrame wrote. */
    public static TibjmsMessage readFrame(DataInputStream in) throws IOException, JMSException
    {
        // The int length sizes the buffer, and readFully blocks until all of it arrives, throwing
        // EOFException if the stream ends first.
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return createFromBytes(b);
    }

    static void writeValue(DataOutputStream out, Object v) throws IOException
    {
        int tag = v == null ? NULL : tag(v);
        out.writeByte(tag);
        // A nested message is written as its own whole byte form behind an int length.
        if (tag == MSG) {
            writeBytes(out, ((TibjmsMessage)v).toBytes());
        } else if (v instanceof byte[]) {
            // byte[] has tag 0x22, and this gives the same length-then-bytes layout the array
            // branch would, in one write.
            writeBytes(out, (byte[])v);
        } else if ((tag & ARRAY) != 0) {
            // An array is its length, then each element as a scalar of the element tag; int[]{7,
            // 8} gives tag 0x25, int 2, int 7, int 8.
            out.writeInt(Array.getLength(v));
            for (int i = 0; i < Array.getLength(v); i++) {
                writeScalar(out, tag & ~ARRAY, Array.get(v, i));
            }
        } else if (tag != NULL) {
            writeScalar(out, tag, v);
        }
    }

    private static void writeScalar(DataOutputStream out, int tag, Object v) throws IOException
    {
        switch (tag) {
        case BOOLEAN: out.writeBoolean((Boolean)v); break;
        case BYTE:    out.writeByte((Byte)v); break;
        case SHORT:   out.writeShort((Short)v); break;
        case CHAR:    out.writeChar((Character)v); break;
        case INT:     out.writeInt((Integer)v); break;
        case LONG:    out.writeLong((Long)v); break;
        case FLOAT:   out.writeFloat((Float)v); break;
        case DOUBLE:  out.writeDouble((Double)v); break;
        // Tag STRING lands here: UTF-8 bytes behind an int length, so unlike writeUTF there is no
        // 65535-byte limit.
        default:      writeBytes(out, ((String)v).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException
    {
        out.writeInt(b.length);
        out.write(b);
    }

    static void writeMap(DataOutputStream out, Map<String, Object> map) throws IOException
    {
        // A map is its entry count, then each key in writeUTF form followed by its tagged value,
        // in the map's iteration order.
        out.writeInt(map.size());
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.writeUTF(e.getKey());
            writeValue(out, e.getValue());
        }
    }

    private static void writeDestination(DataOutputStream out, TibjmsDestination d)
        throws IOException
    {
        // Kind 0 stands for no destination and has no name after it; otherwise kind 1 to 4 is
        // followed by the name as a tagged string.
        out.writeByte(d == null ? 0 : d.kind());
        if (d != null) {
            writeValue(out, d.name);
        }
    }

    /**
     * The tag of a value in the byte form: a scalar, a message, an array of a primitive type,
     * or -1 for a type the byte form does not carry.
     */
    static int tag(Object v)
    {
        // Messages are checked first because neither table lists them; any TibjmsMessage,
        // including a map message, gets MSG.
        if (v instanceof TibjmsMessage) {
            return MSG;
        }
        Class<?> c = v.getClass();
        if (c.isArray()) {
            // The element type's index in PRIMITIVES is or-ed with ARRAY: long[] gives 6 | 0x20 =
            // 0x26, while a String[] or Object[] is not found and gives -1.
            int t = Arrays.asList(PRIMITIVES).indexOf(c.getComponentType());
            return t > 0 ? ARRAY | t : -1;
        }
        // Matches the exact class, so Integer gives 5 and String 9; any other class gives -1.
        int t = Arrays.asList(WRAPPERS).indexOf(c);
        return t > 0 ? t : -1;
    }

    // JMS conversion rules, shared by properties and MapMessage values

    static MessageFormatException cannotConvert(Object v, String to)
    {
        return new MessageFormatException("Cannot convert " + v.getClass().getName() + " to " + to);
    }

    static boolean toBoolean(Object v) throws JMSException
    {
        if (v == null || v instanceof String) {
            // Boolean.parseBoolean gives true only for "true" in any case, so null, "yes" and "1"
            // all give false.
            return Boolean.parseBoolean((String)v);
        }
        if (v instanceof Boolean) {
            return (Boolean)v;
        }
        throw cannotConvert(v, "boolean");
    }

    /** Converts to byte, short, int or long (the tag names which) as JMS allows. */
    static long toIntegral(Object v, int to) throws JMSException
    {
        if (v == null || v instanceof String) {
            String s = (String)v;
            // Strings are parsed in the target's range: "300" read as a byte throws
            // NumberFormatException, as does null for every integral type.
            return to == BYTE ? Byte.parseByte(s) : to == SHORT ? Short.parseShort(s)
                : to == INT ? Integer.parseInt(s) : Long.parseLong(s);
        }
        int t = tag(v);
        // Tags run BYTE 2, SHORT 3, CHAR 4, INT 5, LONG 6, so a value widens only to its own or a
        // larger type. A Short reads as int, but an Integer read as short fails, and Boolean,
        // Character, floating values, arrays and unknown types (-1) all fail.
        if (t >= BYTE && t <= to && t != CHAR) {
            return ((Number)v).longValue();
        }
        // PRIMITIVES gives the target's name for the message, for example "short".
        throw cannotConvert(v, PRIMITIVES[to].getName());
    }

    /** Converts to float or double (the tag names which) as JMS allows. */
    static double toFloating(Object v, int to) throws JMSException
    {
        if (v == null || v instanceof String) {
            // Strings are parsed; a null makes parseFloat and parseDouble throw
            // NullPointerException.
            return to == FLOAT ? Float.parseFloat((String)v) : Double.parseDouble((String)v);
        }
        // A Float widens to float or double, and a Double reads only as double; integral values
        // are refused.
        if (v instanceof Float || (v instanceof Double && to == DOUBLE)) {
            return ((Number)v).doubleValue();
        }
        throw cannotConvert(v, PRIMITIVES[to].getName());
    }

    static String toText(Object v) throws JMSException
    {
        // Tags 1 to 9 convert by toString, for example Character 'x' gives "x"; byte[], other
        // arrays and messages are refused, and null stays null.
        if (v != null && (tag(v) < BOOLEAN || tag(v) > STRING)) {
            throw cannotConvert(v, "String");
        }
        return v == null ? null : v.toString();
    }

    // headers

    public String getJMSMessageID()
    {
        return messageID;
    }

    public void setJMSMessageID(String id)
    {
        messageID = id;
    }

    public long getJMSTimestamp()
    {
        return timestamp;
    }

    public void setJMSTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    public byte[] getJMSCorrelationIDAsBytes()
    {
        // ISO-8859-1 maps each char 0 to 255 to one byte and back, so bytes set by
        // setJMSCorrelationIDAsBytes come back unchanged.
        return correlationID == null ? null
            : correlationID.getBytes(StandardCharsets.ISO_8859_1);
    }

    public void setJMSCorrelationIDAsBytes(byte[] id)
    {
        correlationID = id == null ? null : new String(id, StandardCharsets.ISO_8859_1);
    }

    public String getJMSCorrelationID()
    {
        return correlationID;
    }

    public void setJMSCorrelationID(String id)
    {
        correlationID = id;
    }

    public Destination getJMSReplyTo()
    {
        return replyTo;
    }

    public void setJMSReplyTo(Destination replyTo)
    {
        // The cast accepts only this client's destinations; another Destination throws
        // ClassCastException, while null clears the field.
        this.replyTo = (TibjmsDestination)replyTo;
    }

    public Destination getJMSDestination()
    {
        return destination;
    }

    public void setJMSDestination(Destination destination)
    {
        this.destination = (TibjmsDestination)destination;
    }

    public int getJMSDeliveryMode()
    {
        return deliveryMode;
    }

    public void setJMSDeliveryMode(int mode)
    {
        deliveryMode = mode;
    }

    public boolean getJMSRedelivered()
    {
        return redelivered;
    }

    public void setJMSRedelivered(boolean redelivered)
    {
        this.redelivered = redelivered;
    }

    public String getJMSType()
    {
        return type;
    }

    public void setJMSType(String type)
    {
        this.type = type;
    }

    public long getJMSExpiration()
    {
        return expiration;
    }

    public void setJMSExpiration(long expiration)
    {
        this.expiration = expiration;
    }

    public int getJMSPriority()
    {
        return priority;
    }

    public void setJMSPriority(int priority)
    {
        this.priority = priority;
    }

    // properties

    public void clearProperties()
    {
        properties.clear();
    }

    public boolean propertyExists(String name)
    {
        return properties.containsKey(name);
    }

    public boolean getBooleanProperty(String name) throws JMSException
    {
        // Property getters share the MapMessage conversion rules, so a missing property reads as
        // false here but throws in the numeric getters.
        return toBoolean(properties.get(name));
    }

    public byte getByteProperty(String name) throws JMSException
    {
        return (byte)toIntegral(properties.get(name), BYTE);
    }

    public short getShortProperty(String name) throws JMSException
    {
        return (short)toIntegral(properties.get(name), SHORT);
    }

    public int getIntProperty(String name) throws JMSException
    {
        return (int)toIntegral(properties.get(name), INT);
    }

    public long getLongProperty(String name) throws JMSException
    {
        return toIntegral(properties.get(name), LONG);
    }

    public float getFloatProperty(String name) throws JMSException
    {
        return (float)toFloating(properties.get(name), FLOAT);
    }

    public double getDoubleProperty(String name) throws JMSException
    {
        return toFloating(properties.get(name), DOUBLE);
    }

    public String getStringProperty(String name) throws JMSException
    {
        return toText(properties.get(name));
    }

    /** The property's value; a byte[] property comes back as byte[]. */
    public Object getObjectProperty(String name)
    {
        // A byte[] property comes back as the stored array, not a copy.
        return properties.get(name);
    }

    public Enumeration getPropertyNames()
    {
        // Copies the names, so the enumeration is unaffected by later property changes.
        return Collections.enumeration(new ArrayList<>(properties.keySet()));
    }

    public void setBooleanProperty(String name, boolean value)
    {
        properties.put(name, value);
    }

    public void setByteProperty(String name, byte value)
    {
        properties.put(name, value);
    }

    public void setShortProperty(String name, short value)
    {
        properties.put(name, value);
    }

    public void setIntProperty(String name, int value)
    {
        properties.put(name, value);
    }

    public void setLongProperty(String name, long value)
    {
        properties.put(name, value);
    }

    public void setFloatProperty(String name, float value)
    {
        properties.put(name, value);
    }

    public void setDoubleProperty(String name, double value)
    {
        properties.put(name, value);
    }

    public void setStringProperty(String name, String value)
    {
        properties.put(name, value);
    }

    public void setObjectProperty(String name, Object value) throws JMSException
    {
        // Admits only Boolean, the numeric wrappers and String: null, Character, byte[], arrays
        // and messages throw MessageFormatException.
        if (value == null || tag(value) < BOOLEAN || tag(value) > STRING || value instanceof Character) {
            throw new MessageFormatException("Invalid property type: "
                + (value == null ? null : value.getClass().getName()));
        }
        properties.put(name, value);
    }

    /** Sets a byte[] property, an extension to JMS; getObjectProperty reads it back. */
    public void setBytesProperty(String name, byte[] value)
    {
        // Stores the caller's array itself, without the type check of setObjectProperty.
        properties.put(name, value);
    }

    /**
     * Does nothing: this client's sessions acknowledge on delivery (client acknowledgement is
     * not supported), and JMS ignores this call in such sessions.
     */
    public void acknowledge()
    {
    }

    /**
     * The base message has no body; a subclass with a body, such as TibjmsMapMessage, overrides
     * this.
     */
    public void clearBody()
    {
    }
}
