package com.tibco.tibrv;

import java.util.ArrayList;
import java.util.List;

/**
 * A message: an ordered list of named, typed fields, with the subject it is sent to and the
 * subject a reply goes to. A field holds a Boolean, Byte, Short, Integer, Long, Float, Double,
 * String, byte[] (opaque), short[], int[], long[], float[], double[] or a nested TibrvMsg; its
 * type follows from the value's class. The unsigned types U8, U16, U32 and U64 hold a Byte,
 * Short, Integer or Long and are given to add(name, data, type).
 */
public class TibrvMsg implements TibrvImplConst {

// the value class of each type code; the first code listed for a class is its default
private static final short[] TYPES = {
    BOOL, I8, U8, I16, U16, I32, U32, I64, U64, F32, F64, STRING, OPAQUE,
    I16ARRAY, I32ARRAY, I64ARRAY, F32ARRAY, F64ARRAY, MSG};
private static final Class[] CLASSES = {
    Boolean.class, Byte.class, Byte.class, Short.class, Short.class, Integer.class, Integer.class,
    Long.class, Long.class, Float.class, Double.class, String.class, byte[].class,
    short[].class, int[].class, long[].class, float[].class, double[].class, TibrvMsg.class};

private final List _fields = new ArrayList();
private String _sendSubject;
private String _replySubject;

public TibrvMsg() {
}

/**
 * Adds a field whose type follows from the value's class.
 */
public void add(String name, Object data)
throws TibrvException {
    short type = 0;
    for (int i = TYPES.length; i-- > 0; ) {
        if (CLASSES[i].isInstance(data)) {
            type = TYPES[i];
        }
    }
    add(name, data, type);
}

/**
 * Adds a field of the given type code; the value must be of the type's class.
 */
public void add(String name, Object data, short type)
throws TibrvException {
    for (int i = 0; i < TYPES.length; i++) {
        if (TYPES[i] == type && CLASSES[i].isInstance(data)) {
            _fields.add(new TibrvMsgField(name, data, type));
            return;
        }
    }
    throw new TibrvException("Cannot add field " + name + " of type " + type + ": value "
                             + (data == null ? null : data.getClass().getName()), 42);
}

/**
 * The value of the first field of this name, or null.
 */
public Object get(String name)
throws TibrvException {
    for (int i = 0; i < _fields.size(); i++) {
        TibrvMsgField f = (TibrvMsgField)_fields.get(i);
        if (f.name.equals(name)) {
            return f.data;
        }
    }
    return null;
}

public int getNumFields() {
    return _fields.size();
}

public TibrvMsgField getFieldByIndex(int index) {
    return (TibrvMsgField)_fields.get(index);
}

public String getSendSubject() {
    return _sendSubject;
}

public void setSendSubject(String subject)
throws TibrvException {
    _sendSubject = subject;
}

public String getReplySubject() {
    return _replySubject;
}

public void setReplySubject(String subject)
throws TibrvException {
    _replySubject = subject;
}

}
