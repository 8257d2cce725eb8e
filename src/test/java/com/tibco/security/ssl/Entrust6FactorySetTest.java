package com.tibco.security.ssl;

import static com.tibco.security.ssl.SSLTest.*;
import static org.junit.Assert.assertEquals;

import com.tibco.security.CertFactory;
import com.tibco.security.TIBCOSecurity;
import com.tibco.security.TestPki;

import java.net.URL;

import org.junit.Test;

/** Vendor entrust61 in a JVM whose URL stream handler factory another party has set already. */
public class Entrust6FactorySetTest {
    @Test
    public void sslStartsAndHttpsGoesThroughTheToolkitsHandlerPackage() throws Exception {
        URL.setURLStreamHandlerFactory(protocol -> null);
        TIBCOSecurity.init("entrust61", true, true, false);
        SSLFactory factory = SSLFactory.getInstance();
        SSLClient client = factory.createSSLClient(
            null, new Verifier(CertFactory.createCert(TestPki.chain("root")[0]), true), null, null);
        assertEquals("hello", get(factory.createSSLServer(identity("leaf"), null, false, null, null),
                                  port -> client.createURLConnection("localhost", port, null)));
    }
}
