/*
 * Holds the four numeric parts of a version read from a reply message and prints them joined with
 * dots.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class VersionInfo
{
	int versionMajor;
	int versionMinor;
	int versionUpdate;
	int versionBuild;

	protected VersionInfo(MapMessage msg)
		throws JMSException
	{
		versionMajor = AdminUtils.getInt(msg,"vmajor");
		versionMinor = AdminUtils.getInt(msg,"vminor");
		versionUpdate = AdminUtils.getInt(msg,"vupdate");
		versionBuild = AdminUtils.getInt(msg,"vbuild");
	}

	public int getVersionMajor()
	{ return versionMajor; }
	public int getVersionMinor()
	{ return versionMinor; }
	public int getVersionUpdate()
	{ return versionUpdate; }
	public int getVersionBuild()
	{ return versionBuild; }

	public String toString()
	{
		return(getVersionMajor() + "." + getVersionMinor() + "." +
				getVersionUpdate() + "." + getVersionBuild());
	}
}
