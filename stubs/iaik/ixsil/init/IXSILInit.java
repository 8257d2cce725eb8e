package iaik.ixsil.init;

import iaik.ixsil.util.URI;

/**
 * Stand-in for the IXSIL toolkit's initialisation. The toolkit took its settings from the given
 * properties file; this stand-in hands the work to the JDK's XML signature API and has no
 * settings, so the file is optional and is not read.
 */
public class IXSILInit {
    public static void init(URI propertiesFile) {
    }
}
