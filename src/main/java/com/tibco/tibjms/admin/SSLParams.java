/*
 * Keeps a route's SSL settings in one map and moves them between admin messages and callers.
 * setParams, which the constructor also uses, rebuilds the map from only the keys that start with
 * "ssl" or "nssl". fixParams turns counted, numbered entries into lists, and pack writes them back
 * out in that numbered form. The password is sent as bytes from Tibjmsx.manglePassword, not as a
 * string. toString renders every entry as key=value.
 */
package com.tibco.tibjms.admin;

import com.tibco.tibjms.Tibjmsx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * This class holds the SSL-related connection parameters and packs them
 * into admin messages.
 */
public class SSLParams {
	public static final String SSL_VENDOR_PARAM			= "sslvdr";
	public static final String SSL_TRUSTED_PARAM		= "ssltrst";
	public static final String SSL_VERIFY_HOST_PARAM	= "sslver";
	public static final String SSL_VERIFY_HOSTNAME_PARAM= "sslverhn";
	public static final String SSL_EXPECTED_HOSTNAME_PARAM="sslexphn";
	public static final String SSL_IDENTITY_PARAM		= "ssliden";
	public static final String SSL_ISSUERS_PARAM		= "ssliss";
	public static final String SSL_PRIVATE_KEY_PARAM	= "sslpk";
	public static final String SSL_RENEG_SIZE_PARAM		= "sslrensize";
	public static final String SSL_RENEG_INTERVAL_PARAM	= "sslrenint";
	public static final String SSL_CRL_PATH_PARAM		= "sslcrlpath";
	public static final String SSL_CRL_UPDATE_IVL_PARAM	= "sslcrlivl";
	public static final String SSL_CIPHERS_PARAM		= "sslcip";
	public static final String SSL_PASSWORD_PARAM		= "sslpsw";
	public static final String SSL_EGD_PARAM			= "sslegd";

	private Map			params = null;

	protected SSLParams(Map binary) {
		setParams(binary);
    }

	/**
	 * Folds a count key and its numbered entries into one List. For example, nssltrst=2 turns
	 * ssltrst0 and ssltrst1 into ssltrst=[v0, v1], and the numbered keys are removed. A missing
	 * index adds null to the list. A count that is absent or 0 leaves that key untouched. Without
	 * this step, pack finds no list under ssltrst or ssliss and writes a count of 0.
	 */
	protected void fixParams() {
		Integer listCount;
		int count = 0;

		listCount = (Integer)(params.remove("n"+SSL_TRUSTED_PARAM));
		if(listCount != null)
			count = listCount.intValue();

		if (count != 0) {
			ArrayList trustedList = new ArrayList(count);
			for (int i = 0; i < count; i++)
				trustedList.add(params.remove(SSL_TRUSTED_PARAM + i));
			params.put(SSL_TRUSTED_PARAM, trustedList);
		}

		count = 0;
		listCount = (Integer)(params.remove("n"+SSL_ISSUERS_PARAM));
		if(listCount != null)
			count = listCount.intValue();

		if (count != 0) {
			ArrayList issuersList = new ArrayList(count);
			for (int i = 0; i < count; i++)
				issuersList.add(params.remove(SSL_ISSUERS_PARAM + i));
			params.put(SSL_ISSUERS_PARAM, issuersList);
		}
	}

	protected Map getParams() {
		return params;
	}

	/**
	 * Each call replaces the whole map, so earlier settings are dropped. A null map gives an empty
	 * one, and every key must be a String or the cast fails.
	 */
	protected void setParams(Map binary) {
		// filter the map
		// keep only keys starting with "ssl" or "nssl"
		HashMap h = new HashMap();
		if (binary != null) {
			Iterator iter = binary.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)(iter.next());
				Object o = binary.get(key);
				if(key.startsWith("ssl")
				||key.startsWith("nssl"))
					h.put(key, o);
			}
		}
		params = h;
	}

	/**
	 * Always writes the n-prefixed count, even 0, so the message always carries one. Each element
	 * must be a String.
	 */
	private void setList(MapMessage msg, String name)
	throws JMSException
	{
		List	list = (List)(params.get(name));
		if (list == null || list.size() == 0)
			msg.setInt("n"+name, 0);
		else {
			int		count = list.size();
			msg.setInt("n"+name, count);
			for (int i = 0; i < count; i++) {
				String	value = (String)(list.get(i));
				msg.setString(name+i, value);
			}
		}
	}

	private void setObject(MapMessage msg, String name)
	throws JMSException
	{
		Object	value = params.get(name);
		if (value != null)
			msg.setObject(name, value);
	}

	/**
	 * Only non-null values are written. Lists go out under the n-prefixed count plus name0, name1,
	 * and so on.
	 */
	protected void pack(MapMessage msg) throws JMSException {
		String			password;

		setObject(msg, SSL_VENDOR_PARAM);
		setList(msg, SSL_TRUSTED_PARAM);
		setObject(msg, SSL_VERIFY_HOST_PARAM);
		setObject(msg, SSL_VERIFY_HOSTNAME_PARAM);
		setObject(msg, SSL_EXPECTED_HOSTNAME_PARAM);
		setObject(msg, SSL_IDENTITY_PARAM);
		setList(msg, SSL_ISSUERS_PARAM);
		setObject(msg, SSL_PRIVATE_KEY_PARAM);
		setObject(msg, SSL_RENEG_SIZE_PARAM);
		setObject(msg, SSL_RENEG_INTERVAL_PARAM);
		setObject(msg, SSL_CIPHERS_PARAM);
		setObject(msg, SSL_EGD_PARAM);
		setObject(msg, SSL_CRL_PATH_PARAM);
		setObject(msg, SSL_CRL_UPDATE_IVL_PARAM);
		password = (String)(params.get(SSL_PASSWORD_PARAM));
		if (password != null)
			msg.setBytes(SSL_PASSWORD_PARAM, Tibjmsx.manglePassword(password));
	}

	/**
	 * For example, [a, b, c] gives "a,b,c", and an empty list gives "".
	 */
	protected static String listToString(List list) {
		int count = list.size();
		String s = "";

		for (int i = 0; i < count; i++) {
			s += list.get(i);
			if (i < count - 1)
				s += ",";
		}
		return s;
	}

	/**
	 * Entries come out in HashMap order, which is not fixed, and list values are joined by
	 * listToString.
	 */
	public String toString() {
		String s = "";
		int count = 0;
		Iterator k = this.params.keySet().iterator();
		while(k.hasNext()) {
			Object key = k.next();
			Object	value = params.get(key);
			if (value instanceof List)
				value = listToString((List)value);
			s += (count++>0?",":"")
				+ key + "="
				+ value;
		}
		return s;
	}
}
