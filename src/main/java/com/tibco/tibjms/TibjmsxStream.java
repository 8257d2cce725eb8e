/*
 * Decodes a byte array into the values that messages carry, with numbers read big-endian by
 * DataInputStream. Each value starts with a one-byte tag. It is either null, a nested message, one
 * scalar, or an array whose element type is the tag without its array bit. Maps are a count
 * followed by key-value pairs, and destinations are a kind byte followed by a tagged name.
 */
package com.tibco.tibjms;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Reads the byte form that TibjmsMessage writes: big-endian numbers, and values tagged with
 * their type (see TibjmsMessage.writeValue).
 */
public class TibjmsxStream extends DataInputStream
{
    public TibjmsxStream(byte[] bytes)
    {
        super(new ByteArrayInputStream(bytes));
    }

    byte[] readBytes() throws IOException
    {
        // The length comes first as an int. readFully throws EOFException if the stream holds
        // fewer bytes than that.
        byte[] b = new byte[readInt()];
        readFully(b);
        return b;
    }

    Object readValue() throws IOException, JMSException
    {
        int tag = readByte();
        if (tag == TibjmsMessage.NULL) {
            return null;
        }
        if (tag == TibjmsMessage.MSG) {
            // A nested message is stored as one length-prefixed byte block and rebuilt from those
            // bytes.
            return TibjmsMessage.createFromBytes(readBytes());
        }
        if ((tag & TibjmsMessage.ARRAY) == 0) {
            return readScalar(tag);
        }
        // Clearing the array bit leaves the element tag, which indexes PRIMITIVES to find the
        // component type. For example, an array tag for INT yields an int[] of the length read
        // next.
        tag &= ~TibjmsMessage.ARRAY;
        Object a = Array.newInstance(TibjmsMessage.PRIMITIVES[tag], readInt());
        if (a instanceof byte[]) {
            // Byte arrays are filled in one read. Other arrays read one scalar per element, and
            // Array.set unboxes each one.
            readFully((byte[])a);
        } else {
            for (int i = 0; i < Array.getLength(a); i++) {
                Array.set(a, i, readScalar(tag));
            }
        }
        return a;
    }

    private Object readScalar(int tag) throws IOException
    {
        switch (tag) {
        case TibjmsMessage.BOOLEAN: return readBoolean();
        case TibjmsMessage.BYTE:    return readByte();
        case TibjmsMessage.SHORT:   return readShort();
        case TibjmsMessage.CHAR:    return readChar();
        case TibjmsMessage.INT:     return readInt();
        case TibjmsMessage.LONG:    return readLong();
        case TibjmsMessage.FLOAT:   return readFloat();
        case TibjmsMessage.DOUBLE:  return readDouble();
        // Strings here carry an int length and standard UTF-8, unlike the keys in readMap, which
        // use readUTF's two-byte length and modified UTF-8.
        case TibjmsMessage.STRING:  return new String(readBytes(), StandardCharsets.UTF_8);
        default: throw new IOException("unknown value type " + tag);
        }
    }

    void readMap(Map<String, Object> map) throws IOException, JMSException
    {
        // A count of zero or less adds nothing. A repeated key keeps the value read last.
        for (int n = readInt(); n > 0; n--) {
            map.put(readUTF(), readValue());
        }
    }

    TibjmsDestination readDestination() throws IOException, JMSException
    {
        int kind = readByte();
        // Kind 0 means there is no destination and nothing follows it. Otherwise the name follows
        // as a tagged value and must be a String.
        return kind == 0 ? null : TibjmsDestination.create(kind, (String)readValue());
    }
}
