package messageserver;

import com.tibco.tibjms.TibjmsMapMessage;
import com.tibco.tibjms.TibjmsMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Part of the message server stand-in: XA transactions, known by the client's Xid in bytes
 * (format id, global id length, branch qualifier length and the two ids; see
 * com.tibco.tibjms.TibjmsXASession). A transaction's messages wait here until it commits. Its
 * state is one that the admin API's TransactionInfo names: 'A' active, 'E' ended, 'R' rollback
 * only, 'P' prepared. A refusal carries the XAException error code.
 */
class Transactions
{
    static class Transaction
    {
        char state = 'A';
        final List<TibjmsMessage> messages = new ArrayList<>();
    }

    final MessageServer server;
    final Map<ByteBuffer, Transaction> all = new LinkedHashMap<>();

    Transactions(MessageServer server)
    {
        this.server = server;
    }

    /** Carries out a client's request: "action" start, end, prepare, commit, rollback or recover. */
    void serve(TibjmsMapMessage f, TibjmsMapMessage answer) throws JMSException
    {
        ByteBuffer xid = f.getBytes("xid") == null ? null : ByteBuffer.wrap(f.getBytes("xid"));
        int flags = f.getInt("flags");
        synchronized (server) {
            switch (f.getString("action")) {
            case "start":
                if ((flags & (XAResource.TMJOIN | XAResource.TMRESUME)) != 0) {
                    get(xid, "AE").state = 'A';
                } else if (all.putIfAbsent(xid, new Transaction()) != null) {
                    throw refusal(XAException.XAER_DUPID, "Transaction exists");
                }
                break;
            case "end":
                get(xid, "A").state = (flags & XAResource.TMFAIL) != 0 ? 'R' : 'E';
                break;
            case "prepare":
                get(xid, "E").state = 'P';
                break;
            case "commit":
                commit(xid, (flags & XAResource.TMONEPHASE) != 0 ? "E" : "P");
                break;
            case "rollback":
                get(xid, "AERP");
                all.remove(xid);
                break;
            case "recover":
                int n = 0;
                for (Map.Entry<ByteBuffer, Transaction> e : all.entrySet()) {
                    if (e.getValue().state == 'P') {
                        answer.setBytes("x" + n++, e.getKey().array());
                    }
                }
                answer.setInt("n", n);
                break;
            default:
                throw new JMSException("Unknown transaction request " + f.getString("action"));
            }
        }
    }

    /** Holds a message sent in an active transaction; false if it was sent in none. */
    boolean hold(byte[] xid, TibjmsMessage m) throws JMSException
    {
        if (xid == null) {
            return false;
        }
        synchronized (server) {
            get(ByteBuffer.wrap(xid), "A").messages.add(m);
        }
        return true;
    }

    /**
     * For the admin API: commits a prepared transaction or rolls back one, named by the bytes
     * that list gave; false if there is no such transaction.
     */
    boolean complete(byte[] info, boolean commit) throws JMSException
    {
        ByteBuffer xid = ByteBuffer.wrap(Arrays.copyOf(info, info.length - 4));
        if (!all.containsKey(xid)) {
            return false;
        }
        if (commit) {
            commit(xid, "P");
        }
        all.remove(xid);
        return true;
    }

    /** Delivers the messages of a transaction in one of the given states and forgets it. */
    private void commit(ByteBuffer xid, String states) throws JMSException
    {
        for (TibjmsMessage m : get(xid, states).messages) {
            server.send(null, m);
        }
        all.remove(xid);
    }

    /** For the admin API: each transaction as TransactionInfo reads it, its id and its state. */
    void list(TibjmsMessage out)
    {
        int i = 0;
        for (Map.Entry<ByteBuffer, Transaction> e : all.entrySet()) {
            byte[] id = e.getKey().array();
            out.setBytesProperty("xid" + i++, ByteBuffer.allocate(id.length + 4).put(id)
                                 .putInt(e.getValue().state).array());
        }
    }

    private Transaction get(ByteBuffer xid, String states) throws JMSException
    {
        Transaction t = all.get(xid);
        if (t == null) {
            throw refusal(XAException.XAER_NOTA, "Unknown transaction");
        }
        if (states.indexOf(t.state) < 0) {
            throw refusal(XAException.XAER_PROTO, "Transaction is in state " + t.state);
        }
        return t;
    }

    private static JMSException refusal(int code, String text)
    {
        return new JMSException(text, String.valueOf(code));
    }
}
