/*
 * Package-private constants for the admin API build: a printable banner, the version as one
 * string, and its separate numeric major, minor, update and build parts.
 */
package com.tibco.tibjms.admin;

class tibjms_admin_id
{
    static final String
        banner = "\nTIBCO Enterprise Message Service Admin API\nCopyright 2003-2004 by TIBCO Software Inc.\nAll rights reserved.\n\nVersion 4.1.0 V2 7/19/2004\n";
    static final String
        version = "4.1.0";
    static final String
        build_date = "7/19/2004";
    static final int
        version_major = 4;
    static final int
        version_minor = 1;
    static final int
        version_update = 0;
    static final int
        build = 2;
}
