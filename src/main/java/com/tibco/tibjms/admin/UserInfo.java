package com.tibco.tibjms.admin;

import com.tibco.tibjms.Tibjmsx;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class UserInfo extends PrincipalInfo
{
	/* used for creating user info */
    private String
		password;
	
    public UserInfo(String name,String description)
	{
		super(name,description);
	}

    public UserInfo(String name)
	{
		super(name,null);
	}

	protected UserInfo(MapMessage msg)
		throws JMSException
	{
		super(msg);
	}

	/**
	 * Sets the password for the user.
	 * The password is modifiable only when the
	 * password authentication of the user is local.
	 *
	 * @see PrincipalInfo#isExternal()
	 *
	 * @throws TibjmsAdminException if the user is external
	 */
    public void setPassword(String password)
		throws TibjmsAdminException
	{
		// The check runs before assignment, so an external user never holds a password to pack.
		if (isExternal())
		{
			throw new TibjmsAdminException(
				"Error setting password, user is external");
		}
		this.password = password;
	}

	protected String getPassword()
	{
		return this.password;
	}

	protected int getType()
	{
		return USER_TYPE;
	}

	protected void pack(MapMessage msg)
		throws JMSException
	{
		super.pack(msg);
	    // The password field is written only when one was set, so an unchanged user sends no
	    // password.
	    if (getPassword() != null)
    		msg.setBytes("password",Tibjmsx.manglePassword(getPassword()));
	}

    public String toString()
    {
        String
            props;

        props = "UserInfo {";
        props += super.toString();
        props += "}";

        return props;
    }
}
