package com.tibco.tibrv;

/**
 * One field of a message: its name, its value and its type code (see TibrvMsg).
 */
public class TibrvMsgField {

public String name;
public Object data;
public short type;

TibrvMsgField(String name, Object data, short type) {
    this.name = name;
    this.data = data;
    this.type = type;
}

}
