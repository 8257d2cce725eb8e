package com.tibco.tibjms.admin;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Statistics for one destination. Either stat is filled, or instat and outstat are, depending on
 * the directed flag passed to fromMsg().
 */
public class DetailedDestStat {
    int destType = 0;
    String destName = null;

    // non-directional case
    StatData stat = null;

    // directional case
    StatData instat = null;
    StatData outstat = null;

    DetailedDestStat() {}

    /**
     * Topics come first, read from "t0" up to "tn", then queues from "q0" up to "qn". Each group
     * stops at its first missing entry. Null input or no entries returns null, never an empty
     * array.
     */
    static DetailedDestStat[] fromParentMsg(MapMessage m, boolean directed) throws JMSException {
        Vector v = new Vector();

        if (m == null) {
            return null;
        }

        DetailedDestStat dstat=null;

        int tn = AdminUtils.getInt(m, "tn");
        MapMessage msg = null;

        for (int i=0; i<tn; i++) {
            msg = (MapMessage)m.getObject("t"+i);
            if (msg == null) {
                break;
            }
            dstat = DetailedDestStat.fromMsg(msg, directed);
            if (dstat != null) {
                v.addElement(dstat);
            }
        }

        int qn = AdminUtils.getInt(m, "qn");
        for (int i=0; i<qn; i++) {
            msg = (MapMessage)m.getObject("q"+i);
            if (msg == null) {
                break;
            }
            dstat = DetailedDestStat.fromMsg(msg, directed);
            if (dstat != null) {
                v.addElement(dstat);
            }
        }

        if (v.size() == 0) {
            return null;
        }

        DetailedDestStat[] ret = new DetailedDestStat[v.size()];
	for (int i=0; i<v.size(); i++) {
	    ret[i] = (DetailedDestStat)v.elementAt(i);
	}

	return ret;

    }

    static DetailedDestStat fromMsg(MapMessage m, boolean directed) throws JMSException {
        if (m == null) {
            return null;
        }
        DetailedDestStat dstat = new DetailedDestStat();

        dstat.destType = AdminUtils.getInt(m, "dt");
        dstat.destName = m.getString("dn");

        // 0 asks for combined figures, while -1 and 1 ask for inbound and outbound. Only one of
        // the two layouts is ever filled.
        if (directed == false) {
            dstat.stat = StatData.fromMsg(m, 0);
        } else {
            dstat.instat = StatData.fromMsg(m, -1);
            dstat.outstat = StatData.fromMsg(m, 1);
        }

        return dstat;
    }

    /**
     * Gets the type of this destination
     * @return type of this destination
     */
    public int getDestinationType() {
        return destType;
    }

    /**
     * Gets the name of this destination
     * @return the name of this destination
     */
    public String getDestinationName() {
        return destName;
    }

    /**
     * Gets the statistics data for non-directional statistics.
     * Inbound and outbound statistics are available through the
     * respective getInboundStatData() and getOutboundStatData() methods.
     * @return the statistics for non-directional statistics, or null if
     *         either directional statistics were requested, or statistics
     *         data is not available
     */
    public StatData getStatData() {
        return stat;
    }

    /**
     * Gets the statistics data for inbound statistics
     * @return the statistics for inbound statistics, or null if
     *         either non-directional statistics were requested, or statistics
     *         data is not available
     */
    public StatData getInboundStatData() {
        return instat;
    }

    /**
     * Gets the statistics data for outbound statistics
     * @return the statistics for outbound statistics, or null if
     *         either non-directional statistics were requested, or statistics
     *         data is not available
     */
    public StatData getOutboundStatData() {
        return outstat;
    }

    /**
     * Returns a string representation of this object.
     * @return a string representation of this object.
     */
    public String toString() {
        String s="[";
        // Any type other than TOPIC_TYPE is labeled as a queue.
        if (destType == DestinationInfo.TOPIC_TYPE) {
            s+= "Topic:'";
        } else {
            s+= "Queue:'";
        }
        s+= destName + "'";


        if (stat != null) {
            s+= ",msgs=" +stat.getTotalMessages();
            s+= ",bytes=" +stat.getTotalBytes();
            // A negative message rate leaves out both rate fields, as in statString().
            if (stat.getMessageRate() >=0)
            {
                s+=",rate_msgs=" + stat.getMessageRate();
                s+=",rate_bytes=" + stat.getByteRate();
            }
        }

        if (instat != null) {
            s+= ",in_msgs=" +instat.getTotalMessages();
            s+= ",in_bytes=" +instat.getTotalBytes();

            if (instat.getMessageRate() >=0)
		{
		    s+=",rate_in_msgs=" + instat.getMessageRate();
		    s+=",rate_in_bytes=" + instat.getByteRate();
		}
        }

        if (outstat != null) {
            s+= ",out_msgs=" +outstat.getTotalMessages();
            s+= ",out_bytes=" +outstat.getTotalBytes();
            if (outstat.getMessageRate() >=0)
		{
		    s+=",rate_out_msgs=" + outstat.getMessageRate();
		    s+=",rate_out_bytes=" + outstat.getByteRate();
		}
        }

        s+= "]";
        return s;
    }
}
