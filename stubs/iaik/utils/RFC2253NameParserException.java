package iaik.utils;

/**
 * Stand-in for the IAIK toolkit's RFC2253NameParserException: a distinguished name that does
 * not parse. Only named in throws clauses; nothing here throws it.
 */
public class RFC2253NameParserException extends Exception {
}
