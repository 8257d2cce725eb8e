/*
 * Checks that a failed init with an unknown vendor leaves the library uninitialized, and that a
 * later init with vendor j2se then succeeds. After that init the test reads the vendor name,
 * version, secure random and SSL factory, and checks that S/MIME calls under j2se throw instead of
 * running.
 */
package com.tibco.security;

import static org.junit.Assert.*;

import com.tibco.security.smime.SMIME;
import com.tibco.security.ssl.SSLFactory;

import org.junit.Test;

/** Initializing the library with vendor j2se. */
public class TIBCOSecurityTest {
    @Test
    public void failedInitIsRetriedAndJ2seInitializes() throws Exception {
        try {
            TIBCOSecurity.init("nosuchvendor");
            fail();
        } catch (AXSecurityException expected) {
        }
        // This is checked between the two inits because the failed attempt must not leave the
        // library marked as initialized.
        assertFalse(TIBCOSecurity.isInitialized());

        TIBCOSecurity.init("j2se");
        assertTrue(TIBCOSecurity.isInitialized());
        assertEquals("j2se", TIBCOSecurity.getVendor());
        assertEquals("2.5.2", TIBCOSecurity.getVersionString());
        assertNotNull(TIBCOSecurity.getSecureRandom());
        assertTrue(SSLFactory.getInstance().isCipherSuiteSupported(9));

        // j2se has no S/MIME implementation: its calls say so
        try {
            SMIME.createEncryptedContent();
            fail();
        } catch (AXSecurityException expected) {
            assertTrue(expected.getMessage().contains("not supported for security vendor j2se"));
        }
    }
}
