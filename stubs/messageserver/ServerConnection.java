package messageserver;

import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Part of the message server stand-in: one client connection. It reads the client's frames
 * (TibjmsMapMessages in their byte form, see com.tibco.tibjms.TibjmsConnection), has the
 * server carry them out, and writes answers and deliveries. The first frame must log in.
 */
class ServerConnection implements Runnable
{
    final MessageServer server;
    final Socket socket;
    private final DataOutputStream out;
    long id;
    String user, clientID, url, connType, clientType;
    boolean admin, started;
    int sessions;
    /** This connection's consumers by the id the client gave them. */
    final Map<Long, MessageServer.Consumer> consumers = new LinkedHashMap<>();
    final Map<Long, MessageServer.Producer> producers = new LinkedHashMap<>();
    final long created = System.currentTimeMillis();

    ServerConnection(MessageServer server, Socket socket) throws IOException
    {
        this.server = server;
        this.socket = socket;
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public void run()
    {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            try {
                do {
                    handle((TibjmsMapMessage)TibjmsMessage.readFrame(in));
                } while (id != 0);
            } finally {
                // forget the connection before its socket closes: a client that sees the close
                // finds its consumers and durable subscribers gone
                if (id != 0) {
                    server.disconnect(this);
                }
            }
        } catch (EOFException e) {
            // the client closed the connection
        } catch (IOException | JMSException e) {
            if (!socket.isClosed()) {
                System.err.println("Message server stand-in: connection " + id + " ends: " + e);
            }
        }
    }

    private void handle(TibjmsMapMessage f) throws JMSException
    {
        TibjmsMapMessage answer = new TibjmsMapMessage();
        try {
            switch (f.getString("op")) {
            case "connect":
                user = f.getString("user");
                clientID = f.getString("clientID");
                admin = f.getBoolean("admin");
                url = f.getString("url");
                connType = f.getString("connType");
                clientType = f.getString("clientType");
                answer.setLong("connID", server.login(this, user, f.getBytes("password")));
                break;
            case "send":
                TibjmsMessage m = TibjmsMessage.createFromBytes(f.getBytes("msg"));
                if (!server.transactions.hold(f.getBytes("xid"), m)) {
                    server.send(this, f.getLong("producer"), f.getLong("sid"),
                                f.getBoolean("anonymous"), m);
                }
                break;
            case "xa":
                server.transactions.serve(f, answer);
                break;
            case "clientID":
                clientID = f.getString("clientID");
                break;
            case "state":
                sessions = f.getInt("sessions");
                started = f.getBoolean("started");
                break;
            case "consumer":
                server.createConsumer(this, f.getLong("id"), f.getLong("sid"), f.getString("dest"),
                                      f.getBoolean("queue"), f.getString("durable"), f.getString("clientID"),
                                      f.getBoolean("ack"), f.getBoolean("noLocal"));
                break;
            case "close":
                server.closeConsumer(this, f.getLong("id"));
                break;
            case "ack":
                server.acknowledge(this, f.getLong("id"), f.getLong("seq"));
                break;
            case "unsubscribe":
                server.unsubscribe(f.getString("clientID"), f.getString("durable"));
                break;
            case "temporary":
                server.createTemporary(this, f.getString("dest"), f.getBoolean("queue"));
                break;
            case "delete":
                server.deleteTemporary(this, f.getString("dest"), f.getBoolean("queue"));
                break;
            default:
                throw new JMSException("Unknown request " + f.getString("op"));
            }
        } catch (JMSException e) {
            answer.setString("err", e.getMessage());
            answer.setString("ex", e.getClass().getSimpleName());
            answer.setString("code", e.getErrorCode());
        }
        if (f.itemExists("rid")) {
            answer.setLong("rid", f.getLong("rid"));
            write(answer);
        }
    }

    /** Sends a message to one of this connection's consumers. */
    void deliver(long consumer, long sequence, TibjmsMessage m)
    {
        TibjmsMapMessage f = new TibjmsMapMessage();
        f.setLong("consumer", consumer);
        f.setLong("seq", sequence);
        f.setBytes("msg", m.toBytes());
        write(f);
    }

    private void write(TibjmsMapMessage frame)
    {
        try {
            TibjmsMessage.writeFrame(out, frame);
        } catch (IOException e) {
            // the reading side notices the broken connection and ends it
        }
    }
}
