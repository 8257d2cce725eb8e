package messageserver;

import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;

import javax.jms.JMSException;

/**
 * Part of the message server stand-in: answers the admin API's requests, which arrive on queue
 * $sys.admin. A request carries its command number in the int property "code" and its number
 * in "arseq"; the answer repeats "arseq" and gives "status" (0 = success) and, on failure, the
 * text "err". It is called with the server locked.
 */
class AdminHandler
{
    /** The status of a request this stand-in does not serve. */
    static final int STATUS_NOT_SUPPORTED = 4;

    final MessageServer server;

    AdminHandler(MessageServer server)
    {
        this.server = server;
    }

    TibjmsMessage handle(ServerConnection from, TibjmsMessage request) throws JMSException
    {
        TibjmsMessage config = server.config.handle(request);
        if (config != null) {
            return config;
        }
        TibjmsMapMessage reply = new TibjmsMapMessage();
        if (request.propertyExists("arseq")) {
            reply.setIntProperty("arseq", request.getIntProperty("arseq"));
        }
        reply.setIntProperty("status", STATUS_NOT_SUPPORTED);
        reply.setStringProperty("err", "Admin request " + request.getObjectProperty("code")
                                + " is not supported");
        return reply;
    }
}
