import com.tibco.tibrv.Tibrv;
import com.tibco.tibrv.TibrvJMSTransport;
import com.tibco.tibrv.TibrvListener;
import com.tibco.tibrv.TibrvMsg;
import com.tibco.tibrv.TibrvMsgField;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * RV transport example: opens a transport to the running message server (stand-in), listens on
 * a subject, sends a message to it and prints the fields that arrive.
 * Argument: server URL (default tcp://localhost:7222)
 */
public class RvExample {
    public static void main(String[] args) throws Exception {
        Tibrv.open();
        try {
            TibrvJMSTransport transport = new TibrvJMSTransport(
                args.length > 0 ? args[0] : "tcp://localhost:7222", null, "admin", "");
            System.out.println("opened " + transport);
            CountDownLatch arrived = new CountDownLatch(1);
            new TibrvListener((listener, msg) -> {
                System.out.println("arrived on " + msg.getSendSubject() + ":");
                for (int i = 0; i < msg.getNumFields(); i++) {
                    TibrvMsgField f = msg.getFieldByIndex(i);
                    System.out.println("  " + f.name + " (type " + f.type + ") = " + f.data);
                }
                arrived.countDown();
            }, transport, "example.subject");

            TibrvMsg msg = new TibrvMsg();
            msg.setSendSubject("example.subject");
            msg.add("greeting", "hello over RV");
            msg.add("count", 42);
            msg.add("price", 9.5);
            transport.send(msg);
            if (!arrived.await(5, TimeUnit.SECONDS)) {
                System.out.println("nothing arrived");
            }
        } finally {
            Tibrv.close();
        }
    }
}
