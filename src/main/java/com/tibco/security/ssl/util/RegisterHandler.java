/*
 * Adds a package to the pipe-separated java.protocol.handler.pkgs system property, creating the
 * property if it is absent and leaving it unchanged if the package is already listed.
 */
package com.tibco.security.ssl.util;

public class RegisterHandler
{
    public static void registerHandler(String pkgName) {
        String pkgs = System.getProperty("java.protocol.handler.pkgs");
        
        if (pkgs == null) {
            System.setProperty("java.protocol.handler.pkgs", pkgName);
        }
        else if (("|" + pkgs + "|").indexOf("|" + pkgName + "|")==-1) {
            pkgs += "|" + pkgName;
            System.setProperty("java.protocol.handler.pkgs", pkgs);
        }
    }
}
