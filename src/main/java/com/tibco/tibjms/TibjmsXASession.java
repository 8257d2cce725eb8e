package com.tibco.tibjms;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TopicSession;
import javax.jms.TransactionInProgressException;
import javax.jms.XATopicSession;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * A session that is its own XAResource. Messages it sends between start and end belong to that
 * transaction: the server holds them until the transaction commits and drops them when it rolls
 * back. A prepared transaction outlives the connection; recover lists those of the server. What
 * the session receives is acknowledged as with AUTO_ACKNOWLEDGE. The server knows a transaction
 * by its Xid in bytes: format id, global id length, branch qualifier length and the two ids.
 */
public class TibjmsXASession extends TibjmsSession implements XATopicSession, XAResource
{
    TibjmsXASession(TibjmsConnection connection)
    {
        super(connection, Session.AUTO_ACKNOWLEDGE);
    }

    static byte[] toBytes(Xid xid)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(xid.getFormatId());
            out.writeInt(xid.getGlobalTransactionId().length);
            out.writeInt(xid.getBranchQualifier().length);
            out.write(xid.getGlobalTransactionId());
            out.write(xid.getBranchQualifier());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    /** A transaction request; the server's refusal carries the XAException error code. */
    private TibjmsMapMessage request(String action, Xid xid, int flags) throws XAException
    {
        TibjmsMapMessage f = TibjmsConnection.frame("xa");
        f.setString("action", action);
        f.setBytes("xid", xid == null ? null : toBytes(xid));
        f.setInt("flags", flags);
        try {
            return connection.request(f);
        } catch (JMSException e) {
            XAException x = new XAException(e.getMessage());
            x.errorCode = e.getErrorCode() == null ? XAException.XAER_RMERR
                                                   : Integer.parseInt(e.getErrorCode());
            x.initCause(e);
            throw x;
        }
    }

    // javax.jms.XASession

    public Session getSession()
    {
        return this;
    }

    public TopicSession getTopicSession()
    {
        return this;
    }

    public XAResource getXAResource()
    {
        return this;
    }

    public boolean getTransacted()
    {
        return true;
    }

    public void commit() throws JMSException
    {
        throw new TransactionInProgressException("An XA session commits through its XAResource");
    }

    public void rollback() throws JMSException
    {
        throw new TransactionInProgressException("An XA session rolls back through its XAResource");
    }

    // javax.transaction.xa.XAResource

    /** Starts (TMNOFLAGS), joins (TMJOIN) or resumes (TMRESUME) a transaction. */
    public void start(Xid xid, int flags) throws XAException
    {
        request("start", xid, flags);
        transaction = toBytes(xid);
    }

    /** Ends this session's work in a transaction; with TMFAIL it can only roll back. */
    public void end(Xid xid, int flags) throws XAException
    {
        transaction = null;
        request("end", xid, flags);
    }

    public int prepare(Xid xid) throws XAException
    {
        request("prepare", xid, TMNOFLAGS);
        return XA_OK;
    }

    /** Delivers the transaction's messages: after prepare, or in one phase after end. */
    public void commit(Xid xid, boolean onePhase) throws XAException
    {
        request("commit", xid, onePhase ? TMONEPHASE : TMNOFLAGS);
    }

    public void rollback(Xid xid) throws XAException
    {
        request("rollback", xid, TMNOFLAGS);
    }

    /** The server's prepared transactions, at the start of a scan (TMSTARTRSCAN); then none. */
    public Xid[] recover(int flags) throws XAException
    {
        if ((flags & TMSTARTRSCAN) == 0) {
            return new Xid[0];
        }
        TibjmsMapMessage reply = request("recover", null, flags);
        try {
            Xid[] xids = new Xid[reply.getInt("n")];
            for (int i = 0; i < xids.length; i++) {
                TibjmsxStream in = new TibjmsxStream(reply.getBytes("x" + i));
                int formatId = in.readInt();
                byte[] global = new byte[in.readInt()];
                byte[] branch = new byte[in.readInt()];
                in.readFully(global);
                in.readFully(branch);
                xids[i] = new TibjmsXid(formatId, global, branch);
            }
            return xids;
        } catch (JMSException | IOException e) {
            XAException x = new XAException(XAException.XAER_RMERR);
            x.initCause(e);
            throw x;
        }
    }

    /** The server makes no heuristic decisions, so there is nothing to forget. */
    public void forget(Xid xid)
    {
    }

    public boolean isSameRM(XAResource other)
    {
        return other == this;
    }

    public int getTransactionTimeout()
    {
        return 0;
    }

    public boolean setTransactionTimeout(int seconds)
    {
        return false;
    }

    /** A transaction id that recover rebuilds from the server's list. */
    static class TibjmsXid implements Xid
    {
        final int formatId;
        final byte[] global, branch;

        TibjmsXid(int formatId, byte[] global, byte[] branch)
        {
            this.formatId = formatId;
            this.global = global;
            this.branch = branch;
        }

        public int getFormatId()
        {
            return formatId;
        }

        public byte[] getGlobalTransactionId()
        {
            return global;
        }

        public byte[] getBranchQualifier()
        {
            return branch;
        }
    }
}
