package com.tibco.security.ssl.entrust6;

import com.tibco.security.AXSecurityException;
import com.tibco.security.Cert;
import com.tibco.security.CertUtils;
import com.tibco.security.ssl.CertificateVerifier;

import iaik.security.ssl.ChainVerifier;
import iaik.security.ssl.SSLTransport;

import java.io.PrintStream;
import java.security.cert.X509Certificate;

/** Adapter class to map iaik.security.ssl.ChainVerifier to AxIS2 CertificateVerifier.
 */
public class EntrustVerifier extends ChainVerifier
{
    CertificateVerifier verifier; // delegate
    boolean performDefault;
    boolean isClient;
    PrintStream tracer;

    /** Constructs a new instance with supplied params.
     *  @param ver CertificateVerifier to decorate (may be null)
     *  @param tracer trace stream (may be null)
     *  @param isClient determines if verifyServer() should be used to verify chain
     * @exception AXSecurityException security exception
     */
    public EntrustVerifier(CertificateVerifier ver, PrintStream tracer, boolean isClient)
      throws AXSecurityException
    {
        verifier = ver;  // delegate
        this.isClient = isClient;
        // without a delegate, fall back to the default chain verification
        performDefault = verifier == null || verifier.performDefaultAuthentication();
        this.tracer = tracer;

        if (ver != null && ver.getTrustedCerts() != null)
        {
            Cert[] trustedAnchors = ver.getTrustedCerts().getCertificateList();

            for (int i = 0; i < trustedAnchors.length; i++)
            {
                addTrustedCertificate(
                    (X509Certificate) trustedAnchors[i].getContents());
            }
        }

        // hey, even if there is no verifier and no trusted certs, that's
        // just too bad; the verifier will fail anyways.

    }

    protected boolean verifyClient(X509Certificate[] keyChain, SSLTransport transport)
    {
        try
        {
            // was a certificate supplied?
            if (keyChain == null)
            {
                if (tracer != null)
                {
                    tracer.println("Error: expected a client certificate, no certificate received");
                }
                return false;
            }

            Cert[] chain = CertUtils.convertCertificateList(keyChain);

            if (verifier != null)
            {
                verifier.trace(chain);
            }

            // perform Entrust's default chain checks if told
            if (performDefault)
            {
                if (! super.verifyClient(keyChain, transport))
                {
                    // default validation failed
                    if (tracer != null)
                    {
                        tracer.println("Entrust chain verification failed for client");
                    }

                    return false;
                }
                else
                {
                    if (tracer != null)
                    {
                        tracer.println("Entrust chain verification ok");
                    }

                }
            }

            if (verifier == null)
            {
                return true;
            }

            verifier.authenticateClient(chain);

            if (tracer != null)
            {
                tracer.println("client verification ok");
            }

            return true;
        }
        catch (AXSecurityException e)
        {
            if (tracer != null)
            {
                tracer.println("client verification failed:");
            }
            if (tracer != null)
            {
                e.printStackTrace(tracer);
            }
            return false;
        }
    }

    protected boolean verifyServer(X509Certificate[] keyChain, SSLTransport transport)
    {
        try
        {
            Cert[] chain = CertUtils.convertCertificateList(keyChain);

            if (verifier != null)
            {
                verifier.trace(chain);
            }

            // perform Entrust's default chain checks if told
            if (performDefault)
            {
                if (! super.verifyServer(keyChain, transport))
                {
                    // default validation failed
                    if (tracer != null)
                    {
                        tracer.println("Entrust chain verification failed for client");
                    }

                    return false;
                }
                else
                {
                    if (tracer != null)
                    {
                        tracer.println("Entrust chain verification ok");
                    }

                }
            }

            if (verifier == null)
            {
                return true;
            }


            verifier.authenticateServer(chain);

            if (tracer != null)
            {
                tracer.println("server verification ok");
            }

            return true;
        }
        catch (AXSecurityException e)
        {
            if (tracer != null)
            {
                tracer.println("server verification failed:");
            }
            if (tracer != null)
            {
                e.printStackTrace(tracer);
            }
            return false;
        }
    }

    /** Implements verification from ChainVerifier interface.
     * @param keyChain certificate chain
     * @param transport Entrust transport
     * @return true if verification was ok
     */
    public boolean verifyChain(X509Certificate[] keyChain, SSLTransport transport)
    {
        if (performDefault)
        {
            return super.verifyChain(keyChain, transport);
        }
        else
        {
            if (isClient)
            {
                return verifyServer(keyChain, transport);
            }
            else
            {
                return verifyClient(keyChain, transport);
            }
        }
    }
}
