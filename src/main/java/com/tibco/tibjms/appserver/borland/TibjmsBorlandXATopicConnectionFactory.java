/*
 * Adapts TibjmsXATopicConnectionFactory so it can be configured through JavaBean-style setters and
 * stored in JNDI. The constructors and the Externalizable methods pass straight to the superclass.
 * The setters write the inherited _url and _clientID fields, or add keys to the inherited
 * _properties map, which they create on first use. getReference then packs the URL, the client ID
 * and the serialized property map into a Reference whose object factory is
 * TibjmsBorlandObjectFactory. Properties are included in a reference only if they were set before
 * getReference is called.
 */
package com.tibco.tibjms.appserver.borland;

import com.tibco.tibjms.TibjmsXATopicConnectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.naming.BinaryRefAddr;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;

/**
 * Implements a Borland AppServer JMS XA TopicConnectionFactory. <br/>
 * Supported properties:
 *  <ul>
 *   <li/>com.tibco.tibjms.factory.username  user name (set via setUserName)
 *   <li/>com.tibco.tibjms.factory.password  password (set via setUserPassword)
 *   <li/>com.tibco.tibjms.ssl.vendor        vendor name
 *   <li/>com.tibco.tibjms.ssl.trace  trace ssl communications
 *   <li/>com.tibco.tibjms.ssl.debug_trace   extra ssl trace information
 *   <li/>com.tibco.tibjms.ssl.enable_verify_host  verify host
 *   <li/>com.tibco.tibjms.ssl.enable_verify_hostname  verify host name
 *   <li/>com.tibco.tibjms.ssl.expected_hostname hostname to compare to certificate
 *   <li/>com.tibco.tibjms.ssl.trusted_certs trusted certificates
 *   <li/>com.tibco.tibjms.ssl.identity client certificate
 *   <li/>com.tibco.tibjms.ssl.identity_encoding client certificate encoding type
 *   <li/>com.tibco.tibjms.ssl.private_key client private key
 *   <li/>com.tibco.tibjms.ssl.private_key_encoding client private key encoding type
 *   <li/>com.tibco.tibjms.ssl.password private key password
 *   <li/>com.tibco.tibjms.ssl.renegotiate_size renegotiate by size
 *   <li/>com.tibco.tibjms.ssl.renegotiate_interval renegotiate by time
 *   <li/>com.tibco.tibjms.ssl.cipher_suites cipher names
 *  </ul>
 */

public class TibjmsBorlandXATopicConnectionFactory extends TibjmsXATopicConnectionFactory
                                  implements Referenceable, Externalizable
{
public
TibjmsBorlandXATopicConnectionFactory()
{
}

public
TibjmsBorlandXATopicConnectionFactory(
	String		url,
	String		clientID,
	Map		properties)
{
    // The map is handed to the superclass as is, and the setters below add keys to the inherited
    // _properties field.
    super(url, clientID, properties);
}

//------------------
// interface Externalizable
//------------------

public void
writeExternal(ObjectOutput out)
    throws IOException
{
    // This class declares no fields of its own, so the superclass's serialized form covers all of
    // its state.
    super.writeExternal(out);
}

public void 
readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
{
    super.readExternal(in);
}

//------------------
// interface Referenceable
//------------------

public Reference
getReference() throws NamingException
{
    // The Reference records the concrete class name, the server URL under "address" and the object
    // factory class name, so a JNDI lookup can rebuild this factory.
    Reference   result = new Reference(
	getClass().getName(),
	new StringRefAddr("address", _url),
	TibjmsBorlandObjectFactory.class.getName(),
	null
    );
    
    // The client ID is stored as a separate string address next to the URL held under "address".
    result.add(new StringRefAddr("clientID", _clientID));
    
    // The property map is written with standard Java serialization into an in-memory byte array.
    // Every key and value in it, including the Vector of trusted certificates, must be
    // Serializable or writeObject throws.
    ByteArrayOutputStream   stream = new ByteArrayOutputStream();
    
    try
    {
	ObjectOutputStream objectStream =
	    new ObjectOutputStream (stream);
		    	    
        objectStream.writeObject(_properties);
    }
    catch (IOException e)
    {
        // getReference may only throw NamingException, so the IOException is attached as its root
        // cause.
        NamingException ne = 
                new NamingException("Unable to serialize properties object");
        ne.setRootCause(e);
	throw ne;
    }

    // The serialized map is stored as a binary address under "properties", next to the string
    // addresses.
    result.add(new BinaryRefAddr("properties", stream.toByteArray()));
    
    return result;
}

public void 
setServerUrl(String url) throws JMSException
{
    // A null _url, or one equal to the literal URL compared here, counts as unset and is replaced.
    // Any other existing value makes the call throw. For example, after one call with some other
    // URL, a second call fails.
    if (_url != null && !_url.equals("tcp://localhost:7222"))
        throw new JMSException("Server URL already set");
    
    _url = url;
}

public void 
setClientID(String clientID) throws JMSException
{
    // Unlike the URL, there is no default value that may be overwritten. Once _clientID is
    // non-null, including when it was set through the constructor, every further call throws.
    if (_clientID != null)
        throw new JMSException("client ID already set");
    
    _clientID = clientID;
}

public void 
setUserName(String name)
{
    // Each setter creates the map on first use because the no-argument constructor can leave
    // _properties null. Setting the same key again replaces the earlier value.
    if (_properties == null)
        _properties = new HashMap<>();
        
    _properties.put("com.tibco.tibjms.factory.username", name);
}

public void 
setUserPassword(String password) 
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.factory.password", password);
}

public void
setSSLVendor(String vendor)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.vendor", vendor);
}

public void
setSSLTrace(Boolean value)
{
    // The Boolean wrapper is stored as given, so passing null stores a null value under the key
    // rather than removing it.
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.trace", value);
}
public void
setSSLDebugTrace(Boolean value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.debug_trace", value);
}
public void
setSSLEnableVerifyHost(Boolean value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.enable_verify_host", value);
}
public void 
setSSLEnableVerifyHostName(Boolean value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.enable_verify_hostname", value);
}
public void
setSSLExpectedHostName(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.expected_hostname", value);
}
public void
setSSLTrustedCertificate(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    // Unlike the other setters, this one accumulates: each call appends to a Vector kept under the
    // trusted-certs key, so two calls leave two certificates. The cast requires that any value
    // already under that key is a Vector; any other type raises ClassCastException.
    Vector<String> certificates =
	(Vector<String>)_properties.get("com.tibco.tibjms.ssl.trusted_certs");

    if (certificates == null)
    {
	certificates = new Vector<String>();
    }

    certificates.add(value);

     // The put matters only on the first call, when the Vector is new; later calls store the same
     // instance again.
     _properties.put("com.tibco.tibjms.ssl.trusted_certs", certificates);
}

public void
setSSLIdentity(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.identity", value);
}
public void 
setSSLIdentityEncoding(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.identity_encoding", value);
}
public void
setSSLPrivateKey(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.private_key", value);
}
public void
setSSLPrivateKeyEncoding(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.private_key_encoding", value);
}
public void
setSSLPassword(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.password", value);
}
public void
setSSLRenegotiateSize(Integer value)
{
    // The Integer is stored unchanged; no range or sign check is done here.
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.renegotiate_size", value);
}
public void
setSSLRenegotiateInterval(Integer value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.renegotiate_interval", value);
}
public void
setSSLCipherSuites(String value)
{
    if (_properties == null)
	_properties = new HashMap<>();

    _properties.put("com.tibco.tibjms.ssl.cipher_suites", value);
}

}
