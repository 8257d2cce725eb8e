package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * This class provides per store store information.
 */

public class StoreInfo
{
	/*
	 * number of messages in this store
	 */
	private long		msgCount;
	
	/*
	 * bytes of messages in this store
	 */
	private long		msgBytes;

	/*
	 * number of msgs in this store that have been swapped to disk
	 */
	private long		swappedCount;
	
	/*
	 * number of bytes in this store that have been been swapped to disk
	 */
	private long		swappedBytes;
	
	/*
	 * free space available in store location
	 */
	private long		freeSpace;
	
	/*
	 * used space for this store
	 */
	private long		usedSpace;
	
	/*
	 * file size
	 */
	private long 		fileSize;			

	/*
	 * Constructs a StoreInfo object from message.
	 * Type 2 reads the fields suffixed "A", any other type those suffixed "S".
	 */
	public StoreInfo(MapMessage msg, int type)
	throws JMSException
	{
		// Every field uses the same suffix, so one object reads a single set. Type 2 reads
		// "msgcountA"; type 0 or 1 read "msgcountS".
		msgCount = AdminUtils.getLong(msg,
			"msgcount"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));
		msgBytes = AdminUtils.getLong(msg,
			"msgbytes"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));

		swappedCount = AdminUtils.getLong(msg,
			"swappedcount"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));
		swappedBytes = AdminUtils.getLong(msg,
			"swappedbytes"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));

		freeSpace = AdminUtils.getLong(msg,
			"freespace"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));
		usedSpace = AdminUtils.getLong(msg,
			"usedspace"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));
		fileSize = AdminUtils.getLong(msg,
				"filesize"+(type==TibjmsAdmin.STORE_ASYNC?"A":"S"));
	}

	/**
	 * Returns the number of messages pending in the store.
	 *
	 * @return message count
	 */
	public long getMsgCount() {
		return msgCount;
	}

	/**
	 * Returns the required amount of disk space pending messages will consume.
	 *
	 * @return bytes required
	 */
	public long getMsgBytes() {
		return msgBytes;
	}

	/**
	 * Returns the number of message that have been swapped to disk.
	 *
	 * @return number of messages swapped to disk
	 */
	public long getSwappedCount() {
		return this.swappedCount;
	}

	/**
	 * Returns the required amount of disk space swapped messages have used.
	 *
	 * @return bytes of disk used
	 */
	public long getSwappedBytes() {
		return this.swappedBytes;
	}

	/**
	 * Returns free space available in store location
	 *
	 * @return free space
	 */
	public long getFreeSpace() {
		return this.freeSpace;
	}

	/**
	 * Returns space used by this store
	 *
	 * @return used space
	 */
	public long getUsedSpace() {
		return this.usedSpace;
	}

	/**
	 * Returns file size space consumed by this store.
	 *
	 * @return file size
	 */
	public long getFileSize() {
		return this.fileSize;
	}

	public String toString() {
		String s = "StoreInfo[";
		s += "msgCount="+getMsgCount()+",";
		s += "msgBytes="+getMsgBytes()+",";
		s += "swappedCount="+getSwappedCount()+",";
		s += "swappedBytes="+getSwappedBytes()+",";
		s += "freeSpace="+getFreeSpace()+",";
		s += "usedSpace="+getUsedSpace()+",";
		s += "fileSize="+getFileSize();
		s += "]";
		return s;
	}
}
