package com.tibco.tibjms;

/**
 * Hands connection details that the client keeps to itself to the admin package.
 */
public final class GoGetter
{
    private GoGetter()
    {
    }

    /** The id the server gave this connection when it logged in. */
    public static long getConnectionId(TibjmsConnection connection)
    {
        return connection.connectionId;
    }
}
