/*
 * Carries Tibrv transport operations (TibrvMsg sends, requests, replies, listeners) over a single
 * JMS connection. create opens the connection with two sessions. The send session holds one shared
 * producer without a destination, and the receive session holds plain consumers. Outbound TibrvMsg
 * fields become a MapMessage sent to a topic named by the send subject. Each listener gets a
 * consumer whose callback converts inbound messages back and fires the TibrvListener. _map links
 * listeners to consumers so they can be closed. setDurableListenerMode makes later createListener
 * calls use durable subscribers on a third session created when first needed. destroy closes the
 * connection and clears every JMS reference.
 */
package com.tibco.tibrv;

import com.tibco.tibjms.TibjmsConnection;
import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.jms.DeliveryMode;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;

/**
 * Implementation note: _map maps TibrvListeners to MessageConsumers 
 */

class TibrvImplTPortJMS implements TibrvImplTPort, TibrvImplConst,
					    ExceptionListener
{
/**
 * Becomes true only at the end of a successful create, and destroy clears it. checkValid rejects
 * listener and durable-mode calls while it is false.
 */
boolean   		_valid              = false;
javax.jms.Connection 	_connection         = null;
javax.jms.Session 	_send_session       = null;
javax.jms.Session 	_recv_session       = null;
javax.jms.Session 	_durable_session    = null;
MessageProducer 	_producer           = null;
/**
 * Guarded by the monitor on this. createListener adds entries and destroyListener looks them up to
 * close the consumer.
 */
HashMap 		_map                = new HashMap(); // <tibrvListener, 
							     // MessageConsumer>
TibrvTransport          _parent             = null;
/**
 * A separate monitor for reading _durablePrefix and creating _durable_session in createListener,
 * independent of the lock on this.
 */
Object          	_lock               = new Object();
/**
 * When non-null, createListener makes durable subscribers named prefix:subject; null means plain
 * consumers.
 */
String                  _durablePrefix      = null;

static Object
getIdObject(Long id)
{
    // Values below Integer.MAX_VALUE are narrowed to an Integer and larger ones stay a Long. For
    // example, 5 becomes Integer 5 and 3000000000 stays a Long. Because the test is strict,
    // Integer.MAX_VALUE itself also stays a Long.
    if (id < Integer.MAX_VALUE)
	return new Integer((int)id.longValue());
    else
	return id;
}

static Long
getIdField(TibrvMsg msg, String fieldName)
{
    try {
	// Any Number is returned as a Long. Non-Long values go through intValue, so Double 2.9 becomes
	// Long 2. A null value from get, or a TibrvException while reading, yields null instead of an
	// error.
	Number num = (Number)msg.get(fieldName);
	if (num == null) return null;
	if (!(num instanceof Long)) {
	    num = new Long(num.intValue());
	}
	return (Long)num;
    } catch(TibrvException e) { return null;}
}

// JMS exception callback
public void
onException(JMSException e)
{
    TibrvErrorCallback callback = Tibrv.getErrorCallback();
    if (callback != null) {
	// Errors that JMS reports asynchronously on the connection go to the global Tibrv error
	// callback with code 907 and the parent transport. If no callback is registered, they are
	// dropped.
	callback.onError(_parent, 907, e.getMessage(), e.getLinkedException());
    }
}

public void
create(TibrvTransport parent, Object props[])
throws TibrvException
{
    _parent = parent;

    // props must hold five entries in this order: URL, client ID, user name, password and an
    // override Map.
    String url = (String)props[0];      // url
    String clientID = (String)props[1]; // clientID
    String userName = (String)props[2]; // username
    String password = (String)props[3]; // password
    Map    overrides = (Map)props[4];   // Map of <key, value> overrides


    try {

	// The override map becomes the connection factory's properties, while the credentials go to
	// createConnection instead.
	_connection = new TibjmsConnectionFactory(url,clientID,overrides).
						createConnection(userName, password);
	_connection.setExceptionListener(this);
    	
	// 22: no acknowledge mode
	_send_session = _connection.createSession(false, 22);
	_recv_session = _connection.createSession(false, 22);
	// A producer without a destination lets send pick the topic for each message.
	_producer = _send_session.createProducer(null);
	_producer.setDeliveryMode(javax.jms.DeliveryMode.NON_PERSISTENT);
	// This and the next call ask the provider not to generate message IDs or timestamps for
	// outbound messages.
	_producer.setDisableMessageID(true);
	_producer.setDisableMessageTimestamp(true);
        _connection.start();

    } catch (javax.jms.JMSException e) {
	// On any JMS failure the partly built connection is closed and all fields are reset, so _valid
	// stays false.
	if (_connection != null) {
	    try { _connection.close(); } catch (Exception e2){};
	}
	_connection = null;
	_send_session = null;
	_recv_session = null;
	_producer = null;
	throw _toRvException("Exception initializing JMS environment", e);
    }
    _valid = true;
}

public void
setPersistentDelivery(boolean value)
{
    try {
	// Changes only the shared producer's delivery mode, so it affects every later send and
	// sendRequest. With no producer it does nothing, and JMS errors are swallowed.
	if (_producer != null) _producer.setDeliveryMode(
	    value ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
    } catch(javax.jms.JMSException e) {};
}

public boolean
isPersistentDelivery()
{
    try {
	// Returns false both when there is no producer and when reading the mode fails.
	if (_producer == null) return false;
	return (_producer.getDeliveryMode() == DeliveryMode.PERSISTENT);
    } catch(javax.jms.JMSException e) {};
    return false;
}

public String
getServerUrls()
{
    return _connection == null ? null : ((TibjmsConnection)_connection).getUrls();
}

public boolean
isValid()
{
    return _valid;
}

public boolean
isRva()
{
     return false;
}

public void
setDescription(String description)
throws TibrvException
{
}

public void
destroy()
{
    synchronized (this)
    {
        // Checking _valid under the lock on this makes a second destroy a no-op, so the connection
        // is closed only once.
        if (_valid)
        {
            _valid = false;
            _cleanup(false);
        }
    }
}

private void
_cleanup(boolean isDisconnect)
{
// Under JMS, closing the connection also closes its sessions, producer and consumers. Nulling the
// fields makes checkValid reject later calls.
try { _connection.close(); } catch (javax.jms.JMSException e) {}
_connection        = null;
_send_session      = null;
_recv_session      = null;
_durable_session   = null;
_producer          = null;
}

private class RvListenerAdapter implements javax.jms.MessageListener
{

    /**
     * Each adapter serves one TibrvListener attached to one JMS consumer.
     */
    TibrvListener       listener = null;
    String		durable_name = null;

    RvListenerAdapter(TibrvListener l, String durable_name)
    {
	listener = l;
	this.durable_name = durable_name;
    }

    public void
    onMessage(javax.jms.Message m) {
	try {
	    // The converted message gets its destination topic as its send subject and its JMSReplyTo
	    // topic, if any, as its reply subject before being fired.
	    TibrvMsg msg = _convertJMSToRv(m);
	    Destination dst = m.getJMSDestination();
	    Destination reply = m.getJMSReplyTo();

	    // The casts require Topic destinations, which holds for consumers made by createListener
	    // because it subscribes only to topics.
	    String sendSubject = ((Topic)dst).getTopicName();
	    String replySubject = null;
	    if (reply != null) {
		replySubject = ((Topic)reply).getTopicName();
	    }
	    try {
		msg.setSendSubject(sendSubject);
		msg.setReplySubject(replySubject);
	    } catch(TibrvException e) {
		// unexpected exception; report
		System.err.println("Unexpected exception in the message callback setting rv subjects:");
		e.printStackTrace();
		// If the subjects cannot be set, the message is dropped rather than delivered without
		// them.
		return;
	    }
	    listener.fire(msg, false);
	} catch(javax.jms.JMSException e) {
	    // JMS errors, including conversion failures, are printed and the message is dropped;
	    // nothing is thrown back to the JMS provider.
	    System.err.println("Unexpected exception in the message callback!");
	    e.printStackTrace();
	}
    }
}

// class implements listener callback
class jmsListener implements javax.jms.MessageListener {
    // listener referenced by adapter
    private TibrvListener listener = null;

    // specifies the listener
    protected jmsListener(TibrvListener listener) {
	this.listener = listener;
    }

    // called when a message is received for the listened topic
    public void onMessage(Message m) {
	// Performs the same conversion, subject setting and firing as RvListenerAdapter.onMessage.
	try {
	    TibrvMsg msg = _convertJMSToRv(m);
	    Destination dst = m.getJMSDestination();
	    Destination reply = m.getJMSReplyTo();

	    String sendSubject = ((Topic)dst).getTopicName();
	    String replySubject = null;
	    if (reply != null) {
		replySubject = ((Topic)reply).getTopicName();
	    }
	    try {
		msg.setSendSubject(sendSubject);
		msg.setReplySubject(replySubject);
	    } catch(TibrvException e) {
		// unexpected exception; report
		System.err.println("Unexpected exception in the message callback setting rv subjects:");
		e.printStackTrace();
		return;
	    }
	    listener.fire(msg, false);
	} catch(javax.jms.JMSException e) {
	    System.err.println("Unexpected exception in the message callback!");
	    e.printStackTrace();
	}
    }
}

private TibrvMsg
_convertJMSToRv(javax.jms.Message msg) throws javax.jms.JMSException
{
    TibrvMsg rvMsg = new TibrvMsg();
    try {
	// Only TextMessage and MapMessage produce content. A TextMessage gives a single JMSText field,
	// and a MapMessage gives one field per entry. Stream, Bytes and Object messages only print a
	// warning and return an empty TibrvMsg, which callers still deliver.
	if (msg instanceof TextMessage) {
	    rvMsg.add("JMSText", ((TextMessage)msg).getText());
	} else
	if (msg instanceof javax.jms.StreamMessage) {
	    System.err.println("Not supported: ignoring inbound JMS StreamMessage");
	} else
	if (msg instanceof javax.jms.BytesMessage) {
	    System.err.println("Not supported: ignoring inbound JMS BytesMessage");
	} else
	if (msg instanceof javax.jms.ObjectMessage) {
	    System.err.println("Not supported: ignoring inbound JMS ObjectMessage");
	} else
	if (msg instanceof javax.jms.MapMessage) {
	    Enumeration keys = ((MapMessage)msg).getMapNames();
	    String name = null;
	    Object value = null;
	    while (keys.hasMoreElements()) {
		name = (String)keys.nextElement();
		value = ((MapMessage)msg).getObject(name);
		// handle nesting by converting nested maps recursively
		if (value instanceof javax.jms.MapMessage) {
		    rvMsg.add(name, _convertJMSToRv((javax.jms.MapMessage)value));
		} else {
		    rvMsg.add(name, value);
		}
	    }
	}
	return rvMsg;

    } catch(TibrvException e) {
	// unexpected exception; report
	System.err.println("Unexpected exception in the message callback!");
	e.printStackTrace();
	// The TibrvException is wrapped as the linked exception of a JMSException, so callers handle
	// only JMS errors.
	javax.jms.JMSException ee =
	    new javax.jms.JMSException(
		"Exception building RV message from JMS message");
	ee.setLinkedException(e);
	throw ee;
    }
}

private void
_convertRvToJMS(TibrvMsg rvMsg, MapMessage msg) throws TibrvException
{
    int numFields = rvMsg.getNumFields();

    TibrvMsgField   field;

    // add rvMsg content into map message

    for (int i=0; i<numFields; i++)
    {
	// Walks the fields by index, in order, and maps each Tibrv type to the closest JMS setter.
	field = rvMsg.getFieldByIndex(i);
	try {
	    switch (field.type)
	    {
	    case BOOL:
		msg.setBoolean(field.name, (Boolean)field.data);
		break;

	    case U8:
		// Unsigned types widen to the next larger signed JMS type and mask off sign extension. A
		// U8 byte of -1 becomes short 255, a U16 of -1 becomes int 65535, and a U32 of -1 becomes
		// long 4294967295.
		msg.setShort(field.name, (short)(((Byte)field.data).shortValue() & 0xff));
		break;
	    case I8:
		msg.setByte(field.name, (byte)field.data);
		break;
	    case U16:
		msg.setInt(field.name, ((Short)field.data).intValue() & 0x0000ffff);
		break;
	    case I16:
		msg.setShort(field.name, (short)field.data);
		break;
	    case U32:
		msg.setLong(field.name, ((Integer)field.data).longValue() & 0x00000000ffffffffL);
		break;
	    case I32:
		msg.setInt(field.name, (int)field.data);
		break;
	    case I64:
	    // U64 has no wider JMS type, so it is stored as a signed long and values above
	    // Long.MAX_VALUE read back as negative.
	    case U64:
		msg.setLong(field.name, (long)field.data);
		break;

	    case F32:
		msg.setFloat(field.name, (float)field.data);
		break;
	    case F64:
		msg.setDouble(field.name, (double)field.data);
		break;

	    case STRING:
		msg.setString(field.name, (String)field.data);
		break;

	    case OPAQUE:
		msg.setBytes(field.name, (byte[])field.data);
		break;
		
	    // array types are passed through as objects
	    case I16ARRAY:
	    case I32ARRAY:
	    case I64ARRAY:
	    case F32ARRAY:
	    case F64ARRAY:
		msg.setObject(field.name, field.data);
		break;

	    case MSG:
		// A nested TibrvMsg becomes a child MapMessage created on the send session. It gets the
		// same JMS_TIBCO_MSG_EXT flag as a top-level message, is filled recursively and is stored
		// with setObject.
		javax.jms.MapMessage submsg =
		    _send_session.createMapMessage();
		submsg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
		_convertRvToJMS((TibrvMsg)field.data, submsg);
		msg.setObject(field.name, submsg);
		break;

	    default:
		// Any other field type aborts the whole conversion, so send never sends a partly filled
		// message.
		throw new TibrvException("Exception building JMS message from RV, unhandled type " + field.type);
	    }
	} catch (javax.jms.JMSException e) {
	    throw new TibrvException("Exception building JMS message from RV message", 42, e);
	}
    }
}

public void
send(TibrvMsg msg)
throws TibrvException
{
    // A missing send subject fails with code 20 before any JMS object is created. The send subject
    // names the destination topic, and the reply subject, if present, becomes JMSReplyTo.
    String sendSubject = msg.getSendSubject();
    String replySubject = msg.getReplySubject();
    if (sendSubject == null) {
	throw new TibrvException("Send subject not set in message", 20);
    }
    try
    {
	// make wrapper message
	MapMessage jmsMsg = _send_session.createMapMessage();
	Topic topic = _send_session.createTopic(sendSubject);
        // The boolean property is set on every outbound top-level message, matching the flag on
        // nested maps.
        jmsMsg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);

	if (replySubject != null)
	{
	    jmsMsg.setJMSReplyTo(_send_session.createTopic(replySubject));
	}

	// copy msg fields
	_convertRvToJMS(msg, jmsMsg);

	// send JMS message
	synchronized(this)
	{
	    // Only this call is serialized on this, so concurrent senders never use the single shared
	    // producer at the same time.
	    _producer.send(topic, jmsMsg);
	}
    } catch(javax.jms.JMSException e) {
	throw _toRvException("Exception sending message", e);
    }
}

public TibrvMsg
sendRequest(TibrvMsg msg, double timeoutSeconds)
throws TibrvException
{
    // Each request gets its own session, temporary topic and consumer, so concurrent requests
    // cannot see each other's replies. For example, a timeout of 2.5 seconds becomes
    // receive(2500), while 0 becomes receive(0), which under JMS waits indefinitely. On timeout
    // receive returns null, and so does this method.
    javax.jms.TemporaryTopic  temp = null;
    String			sendSubject = null;
    javax.jms.MessageConsumer	consumer = null;
    javax.jms.Message		response = null;
    TibrvMsg			reply = null;

    javax.jms.Session		session = null;

    try {
	// 22: no acknowledge mode
	session = _connection.createSession(false, 22);
	temp = session.createTemporaryTopic();
	sendSubject = temp.getTopicName();
	consumer = session.createConsumer(temp);
    } catch(javax.jms.JMSException e) {
	if ((temp != null) && (session != null)) {
	    try { temp.delete(); }
	    catch(javax.jms.JMSException e1) {}
	}
	if (session != null) {
	    try { session.close();} catch(javax.jms.JMSException e1) {}
	}
	throw _toRvException("Exception creating JMS request objects", e);
    }

    try {
	// The caller's message keeps the temporary topic name as its reply subject after the call
	// returns.
	msg.setReplySubject(sendSubject);

	send(msg);
    } catch(TibrvException e) {
	// Each failure path closes the request session and deletes the temporary topic before
	// rethrowing.
	try { session.close();} catch(javax.jms.JMSException e1) {}
	try { temp.delete(); } catch(javax.jms.JMSException e1) {}
	throw e;
    }

    try {
	long timeoutMs = (long)(timeoutSeconds * 1000.0);
	response = consumer.receive(timeoutMs);
    } catch(javax.jms.JMSException e) {
	if ((temp != null) && (session != null)) {
	    try { temp.delete(); }
	    catch(javax.jms.JMSException e1) {}
	}
	if (session != null) {
	    try { session.close();} catch(javax.jms.JMSException e1) {}
	}
	throw _toRvException("Exception while waiting for response", e);
    }


    // Cleanup runs before conversion, so the temporary objects are released whether or not
    // conversion succeeds.
    try { session.close();} catch(javax.jms.JMSException e1) {}
    try {consumer.close();} catch(javax.jms.JMSException e) {}
    try { temp.delete(); } catch(javax.jms.JMSException e) {}

    try {
        if (response != null) reply = _convertJMSToRv(response);
	return reply;
    } catch(javax.jms.JMSException e) {
	throw _toRvException("Exception converting response message", e);
    }
}

public void
sendReply(TibrvMsg msg, TibrvMsg request)
throws TibrvException
{
    // Copies the request's reply subject into the reply's send subject, replacing any earlier one,
    // then reuses send. A request without a reply subject fails with code 20.
    String replySubject = request.getReplySubject();
    if (replySubject == null)
        throw new TibrvException("Reply subject not set", 20);
	
    msg.setSendSubject(replySubject);
    send(msg);
}

public String
createInbox()
throws TibrvException
{
    TemporaryTopic  temp = null;
    try {
	// Only the name of the temporary topic is returned; the TemporaryTopic object is not kept.
	temp = _recv_session.createTemporaryTopic();
	return temp.getTopicName();
    } catch(javax.jms.JMSException e) {
	throw _toRvException("Exception creating temporary JMS topic", e);
    }
}

public void
createListener(TibrvListener listener)
throws TibrvException
{
synchronized(this) {
    // Validity is checked under this, but the consumer is created after that lock is released.
    checkValid();
}
    String subject = listener.getSubject();

    try {
	javax.jms.MessageConsumer consumer = null;
	String durableName = null;
	Topic topic = null;
synchronized(_lock) {
	// The durable session is created on the first durable listener and reused afterwards. Names
	// join prefix and subject with a colon, so prefix "app" and subject "a.b" give "app:a.b".
	if (_durablePrefix != null) {
	    // if not already created, create durable session
	    if (_durable_session == null)
		_durable_session = _connection.createSession(false,
				Session.AUTO_ACKNOWLEDGE);
	    durableName =
		new StringBuffer()
		    .append(_durablePrefix).append(":").append(subject)
		    .toString();
	}
}
	// durableName is non-null only if a prefix was active during this call, so later mode changes
	// leave existing listeners as they were.
	if (durableName != null) {
	    // durable subscription
	    topic = _durable_session.createTopic(subject);
	    consumer = _durable_session.createDurableSubscriber(
		    topic, durableName);
	} else {
	    // regular subscription
	    topic = _recv_session.createTopic(subject);
	    consumer = _recv_session.createConsumer(topic);
	}

	// install reference to listener
	consumer.setMessageListener(
	    new RvListenerAdapter(listener, durableName));
	// The consumer is recorded under this after its listener is installed, so destroyListener can
	// find and close it.
	synchronized(this) {
	    _map.put(listener, consumer);
	}

    } catch(javax.jms.JMSException e) {
	throw _toRvException("Exception creating listener", e);
    }
}

public void
destroyListener(TibrvListener listener, int b)
{
    // Does nothing on a destroyed transport or an unknown listener. The entry is removed before
    // close and close errors are ignored, so the listener is forgotten even if closing fails.
    try {
	synchronized(this) {
	    checkValid();
	    javax.jms.MessageConsumer consumer =
		(javax.jms.MessageConsumer) _map.get(listener);
	    // if not found, consumer == null
	    _map.remove(listener);
	    if (consumer != null) {
		try {
		    consumer.close();
		} catch(javax.jms.JMSException e){
		    // ignore
		}
	    }
	}
    } catch(TibrvException e) {
	// ignore
    }

}

public void
setDurableListenerMode(String prefix)
throws TibrvException
{
    // An empty string throws IllegalArgumentException; null switches durable mode off for later
    // createListener calls only.
    if ((prefix != null) && (prefix.length()==0))
	throw new IllegalArgumentException(
		"must be null or non-empty string");
    synchronized(this) {
	checkValid();
    }
    _durablePrefix = prefix; 
}

public String
getDurableListenerMode()
{
    return _durablePrefix;
}

public void
unsubscribe(String prefix, String name)
throws TibrvException
{
    // Rebuilds the same prefix:name form that createListener uses. It needs the durable session
    // that only a durable createListener call creates, and throws if there is none.
    if ((prefix == null) || (prefix.length()==0) ||
	(name == null) || (name.length()==0))
	throw new IllegalArgumentException("null or empty name");
    synchronized(this) {
	checkValid();
    }
    Session tmpSession = _durable_session;
    if (tmpSession == null)
	throw new TibrvException("durable subscriber not found");
    try {
	tmpSession.unsubscribe(
	    new StringBuffer().append(prefix).append(":").append(name).toString());
    } catch(javax.jms.JMSException e) {
	throw _toRvException("Exception unsubscribing listener", e);
    }
}

/**
 * disconnection notification; no action is taken
 */

void 
onDisconnected(Exception e)
{
}

/**
 * class local routine to check connection valid
 * note: must be called from synchronized context
 */

private void checkValid() throws TibrvException {
	// 907 is the same code that onException reports.
	if ( ! _valid || _connection == null)
	    throw new TibrvException(907);
}

// build TibrvException from JMS exception
private TibrvException
_toRvException(String msg, javax.jms.JMSException e)
{
    // JMSSecurityException maps to code 27 and every other JMS exception to 900. The JMS message
    // is appended after a colon, and the original exception is kept as the cause.
    int code = 900;
    if (e instanceof javax.jms.JMSSecurityException) {
	code = 27;
    } else if (e instanceof javax.jms.InvalidClientIDException) {
    }
    return new TibrvException(msg + ": " + e.getMessage(), code, e);
}

}
