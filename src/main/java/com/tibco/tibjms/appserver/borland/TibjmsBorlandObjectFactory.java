package com.tibco.tibjms.appserver.borland;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Rebuilds a TibjmsBorlandXATopicConnectionFactory, when a naming service looks one up, from
 * the Reference that its getReference made: the URL under "address", "clientID", and the
 * serialized settings under "properties".
 */
public class TibjmsBorlandObjectFactory implements ObjectFactory
{
//------------------
// interface ObjectFactory
//------------------

public Object
getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment)
    throws Exception
{
    if (!(obj instanceof Reference))
	return null;

    Reference   ref = (Reference)obj;

    if (!TibjmsBorlandXATopicConnectionFactory.class.getName().equals(ref.getClassName()))
	return null;

    byte[]  properties = (byte[])ref.get("properties").getContent();

    ObjectInputStream stream =
	new ObjectInputStream(new ByteArrayInputStream(properties));

    return new TibjmsBorlandXATopicConnectionFactory(
	(String)ref.get("address").getContent(),
	(String)ref.get("clientID").getContent(),
	(Map)stream.readObject());
}

}
