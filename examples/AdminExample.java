import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TopicInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Admin API example: connects to the message server (the stand-in) as user admin, creates a
 * queue and a topic, lists the queues and topics and prints the server's information.
 * Argument: [server URL, default tcp://localhost:7222]. For an ssl:// URL the SSL settings are
 * the system properties com.tibco.tibjms.ssl.* (see TibjmsSSL).
 */
public class AdminExample {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "tcp://localhost:7222";
        Map<Object, Object> ssl = new HashMap<>(System.getProperties());
        ssl.keySet().removeIf(key -> !key.toString().startsWith("com.tibco.tibjms.ssl."));
        TibjmsAdmin admin = new TibjmsAdmin(url, "admin", "", ssl);
        try {
            if (admin.getQueue("example.queue") == null) {
                admin.createQueue(new QueueInfo("example.queue"));
            }
            if (admin.getTopic("example.topic") == null) {
                admin.createTopic(new TopicInfo("example.topic"));
            }
            for (QueueInfo q : admin.getQueues()) {
                System.out.println(q);
            }
            for (TopicInfo t : admin.getTopics()) {
                System.out.println(t);
            }
            System.out.println(admin.getInfo());
        } finally {
            admin.close();
        }
    }
}
