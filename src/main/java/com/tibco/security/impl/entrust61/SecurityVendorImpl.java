/*
 * Supplies the Entrust-toolkit implementations of the security objects, the JCE provider name, a
 * shared secure random source and DER-to-PEM conversion. Loading the class sets up the toolkit
 * providers once. Constructing an instance replaces the static random source for every instance,
 * either with the toolkit's default generator once a seed is ready or with the caller's generator.
 */
package com.tibco.security.impl.entrust61;

import com.entrust.toolkit.security.provider.Entrust;
import com.entrust.toolkit.security.provider.Initializer;
import com.tibco.security.AXSecurityException;
import com.tibco.security.CSR;
import com.tibco.security.Cert;
import com.tibco.security.Identity;
import com.tibco.security.PK;
import com.tibco.security.ShroudedPK;
import com.tibco.security.TrustedCerts;
import com.tibco.security.X509Verifier;
import com.tibco.security.impl.SecurityVendor;

import iaik.security.random.SecRandom;
import iaik.security.random.SeedGenerator;
import iaik.utils.Base64OutputStream;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.security.Provider;
import java.security.SecureRandom;

/**
 * Security vendor implementation backed by the Entrust toolkit.
 */

public class SecurityVendorImpl extends SecurityVendor
{
    // data members

    static Provider      mProvider              = null;
    private static SecureRandom  random = null;
    
    // ---------------------------------------------------------------------

    static
    {
    	// Runs once when the class loads, before any instance exists, so provider setup precedes
    	// every factory call.
    	Initializer.getInstance().setProviders(1);
        mProvider = new Entrust();
    }

    // ---------------------------------------------------------------------
    // class methods
    // ---------------------------------------------------------------------
    
	public SecurityVendorImpl()
	{
		// The default generator is stored in the static field first, then seeded below.
		random = SecRandom.getDefault();
	
		//wait until a seed is available for the RNG
    	final SeedGenerator seedGenerator = SeedGenerator.getDefault();
    	// Blocks the constructor, polling once a second, until the seed generator reports a seed;
    	// an interrupt aborts with a RuntimeException.
    	while( !seedGenerator.seedAvailable() )
		{
			try
			{
				Thread.sleep( 1000 );
	    	}
    		catch ( InterruptedException e )
    		{
				throw new RuntimeException( "failed to initialized RNG : " + e.getMessage() );
			}    			
		}
	
		if ( seedGenerator.seedAvailable() )
		{
			byte[] seed = seedGenerator.getSeed();
		    random.setSeed(seed);
		}
		else
		{
		    throw new RuntimeException( "failed to initialized RNG" );
		}
	}
    
    /**
     * Uses the caller's generator as given, with no seeding; it replaces the static field shared
     * by all instances.
     */
    public SecurityVendorImpl(SecureRandom secureRandom)
    {
    	random = secureRandom;
    }

    public String getJCEProvider(int type)
    {
        // The same provider name is returned for every type value.
        return mProvider.getName();
    }
    
    // ---------------------------------------------------------------------

    public SecureRandom getSecureRandom()
    {
        return random;
    }
    
    // ---------------------------------------------------------------------

    public Identity allocateIdentity()
        throws AXSecurityException
    {
        return new IdentityImpl();
    }

    // ---------------------------------------------------------------------

    public Cert allocateCert()
        throws AXSecurityException
    {
        return new CertImpl();
    }

    // ---------------------------------------------------------------------

    public PK allocatePK()
        throws AXSecurityException
    {
        return new PKImpl();
    }

    // ---------------------------------------------------------------------

    public ShroudedPK allocateShroudedPK()
        throws AXSecurityException
    {
        return new ShroudedPKImpl();
    }

    // ---------------------------------------------------------------------

    public TrustedCerts allocateTrustedCerts()
        throws AXSecurityException
    {
        return new TrustedCertsImpl();
    }

    // ---------------------------------------------------------------------

    public X509Verifier getX509Verifier()
        throws AXSecurityException
    {
        return new X509VerifierImpl();
    }

    // ---------------------------------------------------------------------

    public CSR allocateCSR()
        throws AXSecurityException
    {
        return new CSRImpl();
    }

    // ---------------------------------------------------------------------
  
    public byte [] derToPem(byte []derBytes, String header, String footer)
    	throws AXSecurityException
    {
        // The output is the optional header line, the Base64 body, a line break, then the optional
        // footer line, with the platform line separator.
        ByteArrayOutputStream ourEncrypted = new ByteArrayOutputStream();
        
        FilterOutputStream base64 = new Base64OutputStream(ourEncrypted);
        
        byte [] newLine = System.getProperty("line.separator").getBytes();
        
        try
        {
            if (header != null)
            {
                ourEncrypted.write(header.getBytes());
                ourEncrypted.write(newLine);
            }
            
            base64.write(derBytes);
            // Closing writes out the final Base64 group; closing a ByteArrayOutputStream has no
            // effect, so the writes that follow still land in the buffer.
            base64.close();
            
            ourEncrypted.write(newLine);

            if (footer != null)
            {
                ourEncrypted.write(footer.getBytes());
                ourEncrypted.write(newLine);
            }
        }
        catch (IOException e)
        {
            throw new AXSecurityException(e);
        }
        
        return ourEncrypted.toByteArray(); 
    }
}
