/*
 * Type codes kept in TibrvMsgField.type; TibrvMsg pairs each code with a value class, and each
 * unsigned code shares its class with the signed one.
 */
package com.tibco.tibrv;

/**
 * Type codes of message fields (TibrvMsgField.type).
 */
interface TibrvImplConst {

short MSG = 1;
short OPAQUE = 7;
short STRING = 8;
short BOOL = 9;
short I8 = 14;
short U8 = 15;
short I16 = 16;
short U16 = 17;
short I32 = 18;
short U32 = 19;
short I64 = 20;
short U64 = 21;
short F32 = 24;
short F64 = 25;
short I16ARRAY = 36;
short I32ARRAY = 38;
short I64ARRAY = 40;
short F32ARRAY = 44;
short F64ARRAY = 45;

}
