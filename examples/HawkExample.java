import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.TabularData;

import com.tibco.tibjms.TibjmsConnectionFactory;
import com.tibco.tibjms.admin.hawk.HawkController;

import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

/**
 * Monitoring microagent example: plays the monitoring agent that hosts HawkController. After
 * sending two messages to queue example.hawk, it configures the microagent, prints the methods it
 * describes, and invokes those that return data by name, as the agent does, printing the results.
 * Argument: server URL (default tcp://localhost:7222)
 */
public class HawkExample {
    public static void main(String[] args) throws Exception {
        String url = args.length > 0 ? args[0] : "tcp://localhost:7222";
        Connection c = new TibjmsConnectionFactory(url, null, null).createConnection("admin", "");
        Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer producer = s.createProducer(s.createQueue("example.hawk"));
        producer.send(s.createTextMessage("one"));
        producer.send(s.createTextMessage("two"));
        c.close();

        HawkController agent = new HawkController();
        agent.initialize(new String[]{"-server", url, "-timeout", "5000"});
        MicroAgentDescriptor description = agent.describeMicroAgent();
        System.out.println(description.getDisplayName() + ": " + description.getHelp());
        for (MethodDescriptor m : description.getMethodDescriptors()) {
            DataDescriptor[] arguments = m.getArgumentDescriptors();
            Class<?>[] types = new Class<?>[arguments.length];
            Object[] values = new Object[arguments.length];
            StringBuilder signature = new StringBuilder(m.getName()).append('(');
            for (int i = 0; i < arguments.length; i++) {
                types[i] = Class.forName(arguments[i].getType());
                values[i] = "";   // a pattern: empty for all
                signature.append(i > 0 ? ", " : "").append(arguments[i].getName())
                    .append(": ").append(arguments[i].getDescription());
            }
            System.out.println(signature + ") - " + m.getDescription() + ", timeout " + m.getTimeout() + " ms");
            if (m.getReturnDescriptor() == null) {
                continue;   // a control method: shown, not run
            }
            Object result = agent.getClass().getMethod(m.getName(), types).invoke(agent, values);
            if (result instanceof TabularData) {
                TabularData table = (TabularData)result;
                System.out.println("  " + Arrays.toString(table.getColumnNames()));
                for (Object[] row : table.getAllData()) {
                    System.out.println("  " + Arrays.toString(row));
                }
            } else {
                System.out.println("  " + result);
            }
        }
    }
}
