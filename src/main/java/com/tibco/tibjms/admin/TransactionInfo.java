/*
 * Decodes a serialized transaction identifier into its format id, global transaction id, branch
 * qualifier and state, and keeps the raw bytes so pack can send the same identifier back
 * unchanged. The constructor fills every field once, the getters only read them, and toString
 * renders both ids as text.
 */
package com.tibco.tibjms.admin;

import com.tibco.tibjms.TibjmsMessage;
import com.tibco.tibjms.TibjmsxStream;

import javax.jms.JMSException;
import javax.jms.MapMessage;

public class TransactionInfo
{
    private char
        state;
    private int
        formatId;
    private byte[]
        branchQual;
    private int
        branchQualLength;
    private byte[]
        globalTxId;
    private int
        globalTxIdLength;
    private byte[]
        bytes;

    /**
     * Possible values of getState; the state arrives as an int and is cast to char, so it matches
     * these letters only if the stream holds their character codes.
     */
    public static final char
        TRANSACTION_ACTIVE = 'A',
        TRANSACTION_ENDSUCCESS = 'E',
        TRANSACTION_ROLLBACKONLY = 'R',
        TRANSACTION_PREPARED = 'P',
        TRANSACTION_UNKNOWN = 'U';

    protected TransactionInfo(byte[] b)
        throws TibjmsAdminException
    {
        TibjmsxStream
            xs;

        bytes = b;
        // The fields must be read in this order: format id, global id length, qualifier length,
        // the two byte runs, then the state. A short stream or a negative length fails here and is
        // rethrown as TibjmsAdminException.
        xs = new TibjmsxStream(b);
        try
        {
            formatId = xs.readInt();
            globalTxIdLength = xs.readInt();
            branchQualLength = xs.readInt();
            globalTxId = new byte[globalTxIdLength];
            xs.read(globalTxId, 0, globalTxIdLength);
            branchQual = new byte[branchQualLength];
            xs.read(branchQual, 0, branchQualLength);
            state = (char)xs.readInt();
        }
        catch (Exception e)
        {
            throw new TibjmsAdminException("Error getting transaction info",
                                           e);
        }
    }

    public char getState()
    {
        return state;
    }

    public int getFormatId()
    {
        return formatId;
    }

    public byte[] getBranchQualifier()
    {
        return branchQual;
    }

    public byte[] getGlobalTransactionId()
    {
        return globalTxId;
    }

    protected void pack(MapMessage msg)
        throws JMSException
    {
        // setBytesProperty is called on the library's own message class, so any other MapMessage,
        // or null, is refused with IllegalArgumentException.
        if ((msg == null) || !(msg instanceof TibjmsMessage))
            throw new IllegalArgumentException("null or foreign message");
        ((TibjmsMessage)msg).setBytesProperty("xid0", bytes);
    }

    public String toString()
    {
        StringBuffer
            props = new StringBuffer(256);
        int
            i;

        props.append("{state=" + state);
        props.append(" formatID=" + formatId);
        props.append(" gtrid_length=" + globalTxIdLength);
        props.append(" bqual_length=" + branchQualLength + " ");
        // Bytes outside 32..126, and '%' itself, are written as '%' plus the signed decimal value,
        // so 0x0A gives "%10", 0xFF gives "%-1" and '%' gives "%37".
        for (i = 0; i < globalTxIdLength; ++i)
        {
            if ((globalTxId[i] < 32) ||
                (globalTxId[i] > 126) ||
                (globalTxId[i] == '%'))
            {
                props.append("%" + Byte.toString(globalTxId[i]));
            }
            else
                props.append((char)globalTxId[i]);
        }
        for (i = 0; i < branchQualLength; ++i)
        {
            if ((branchQual[i] < 32) ||
                (branchQual[i] > 126) ||
                (branchQual[i] == '%'))
            {
                props.append("%" + Byte.toString(branchQual[i]));
            }
            else
                props.append((char)branchQual[i]);
        }
        props.append("}");
        return new String(props);
    }
}
