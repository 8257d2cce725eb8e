/*
 * Plays an application server around one XA topic connection factory, then uses it for real XA
 * work. The factory is configured with setters, turned into a JNDI Reference and rebuilt by
 * NamingManager, then serialized and deserialized, and `same` checks after each step that the
 * address, client ID and properties entries still match the first Reference. The deserialized copy
 * opens the XA connection. A plain session's subscriber watches the topic while `publish` runs
 * each XA branch up to prepare, and main then commits one branch and rolls back the other.
 */
import com.tibco.tibjms.appserver.borland.TibjmsBorlandXATopicConnectionFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Objects;

import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicPublisher;
import javax.jms.XATopicConnection;
import javax.jms.XATopicSession;
import javax.naming.Reference;
import javax.naming.spi.NamingManager;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * App-server XA factory example: plays the application server. It configures the factory with
 * its setters, binds it by Reference and rebuilds it through its object factory, serializes it,
 * then publishes in XA transactions on the message server (the stand-in): a committed message
 * reaches a subscriber only after commit, a rolled-back one never.
 * Argument: [server URL, default tcp://localhost:7222]
 */
public class AppServerExample {
    public static void main(String[] args) throws Exception {
        TibjmsBorlandXATopicConnectionFactory factory = new TibjmsBorlandXATopicConnectionFactory();
        factory.setServerUrl(args.length > 0 ? args[0] : "tcp://localhost:7222");
        factory.setClientID("appserver-example");
        factory.setUserName("admin");
        factory.setUserPassword("");
        factory.setSSLVendor("j2se");
        factory.setSSLEnableVerifyHost(Boolean.TRUE);
        factory.setSSLTrustedCertificate("root.pem");
        factory.setSSLTrustedCertificate("ca.pem");

        Reference reference = factory.getReference();
        // The Reference names its object factory class, so NamingManager loads that factory and
        // asks it to build the object; no name, context or environment is needed.
        TibjmsBorlandXATopicConnectionFactory rebuilt = (TibjmsBorlandXATopicConnectionFactory)
            NamingManager.getObjectInstance(reference, null, null, null);
        System.out.println("rebuilt from " + reference.getFactoryClassName() + ", same settings: "
                           + same(reference, rebuilt.getReference()));

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(rebuilt);
        TibjmsBorlandXATopicConnectionFactory copy = (TibjmsBorlandXATopicConnectionFactory)
            new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // Compared with the first Reference, so a match means the settings survived both the
        // rebuild and the serialization round trip.
        System.out.println("deserialized, same settings: " + same(reference, copy.getReference()));

        XATopicConnection connection = copy.createXATopicConnection();
        try {
            // The subscriber lives in a non-transacted session and is created before anything is
            // published, because a non-durable topic subscriber receives only messages published
            // while it exists.
            Session plain = connection.createTopicSession(false, Session.AUTO_ACKNOWLEDGE);
            Topic topic = plain.createTopic("example.xa");
            MessageConsumer subscriber = plain.createConsumer(topic);
            XATopicSession session = connection.createXATopicSession();
            XAResource resource = session.getXAResource();
            // The publisher comes from the XA session's own topic session, so its sends belong to
            // whichever branch `resource` has started.
            TopicPublisher publisher = session.getTopicSession().createPublisher(topic);
            // Without start the connection delivers nothing, and every receive below would time
            // out.
            connection.start();

            Xid committed = new ExampleXid("committed");
            publish(resource, publisher, session, committed, "committed message");
            // The branch is only prepared, so the message is expected to be held back and this
            // short receive to print "(nothing)".
            System.out.println("before commit: " + text(subscriber.receive(500)));
            // onePhase is false because `publish` already ran prepare; commit releases the held
            // message.
            resource.commit(committed, false);
            // The longer timeout gives the committed message time to arrive.
            System.out.println("after commit: " + text(subscriber.receive(5000)));

            Xid rolledBack = new ExampleXid("rolled back");
            publish(resource, publisher, session, rolledBack, "rolled-back message");
            resource.rollback(rolledBack);
            // A rolled-back branch is discarded, so this receive is expected to print "(nothing)".
            System.out.println("after rollback: " + text(subscriber.receive(500)));
        } finally {
            connection.close();
        }
    }

    /** Publishes one message in a transaction and prepares it. */
    static void publish(XAResource resource, TopicPublisher publisher, XATopicSession session,
                        Xid xid, String text) throws Exception {
        // Steps follow the XA order: start associates the branch, end with TMSUCCESS dissociates
        // it as successful, and prepare requires the branch to be ended first. The caller then
        // decides commit or rollback.
        resource.start(xid, XAResource.TMNOFLAGS);
        publisher.publish(session.createTextMessage(text));
        resource.end(xid, XAResource.TMSUCCESS);
        resource.prepare(xid);
    }

    static String text(javax.jms.Message m) throws Exception {
        // A receive that times out returns null. Any other message is assumed to be a TextMessage.
        return m == null ? "(nothing)" : ((TextMessage)m).getText();
    }

    /** Whether two References carry the same URL, client ID and settings. */
    static boolean same(Reference a, Reference b) throws Exception {
        // Each Reference entry is a RefAddr compared by its content; Objects.equals also treats
        // two null contents as equal.
        return Objects.equals(a.get("address").getContent(), b.get("address").getContent())
            && Objects.equals(a.get("clientID").getContent(), b.get("clientID").getContent())
            && Objects.equals(properties(a), properties(b));
    }

    static Object properties(Reference r) throws Exception {
        // The properties entry holds serialized bytes. Objects.equals on two byte arrays compares
        // identity, so they are deserialized and the objects' own equals decides.
        byte[] b = (byte[])r.get("properties").getContent();
        return new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
    }

    /** A transaction id, as a transaction manager would make it. */
    static class ExampleXid implements Xid {
        /**
         * Bytes of the label in the platform default charset, so each label passed in gives a
         * distinct global transaction id.
         */
        final byte[] global;

        ExampleXid(String global) {
            this.global = global.getBytes();
        }

        public int getFormatId() {
            return 1;
        }

        public byte[] getGlobalTransactionId() {
            return global;
        }

        public byte[] getBranchQualifier() {
            // Every Xid has the same format id and branch qualifier, so transactions differ only
            // by global id.
            return new byte[] {1};
        }
    }
}
