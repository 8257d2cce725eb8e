package com.tibco.tibjms.admin;

/**
 * Thrown when a name given to an administration call is not valid (server status 30).
 */
public class TibjmsAdminInvalidNameException extends TibjmsAdminException
{
    public TibjmsAdminInvalidNameException(String text)
    {
        super(text);
    }
}
