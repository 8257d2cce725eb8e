package com.tibco.tibjms.admin;

/**
 * Thrown when an object of the given name already exists (server status 91).
 */
public class TibjmsAdminNameExistsException extends TibjmsAdminException
{
    public TibjmsAdminNameExistsException(String text)
    {
        super(text);
    }
}
