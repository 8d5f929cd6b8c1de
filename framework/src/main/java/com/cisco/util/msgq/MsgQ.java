package com.cisco.util.msgq;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The message queue of one reader (a subsystem's processor thread or a call's observer) and any
 * number of posting threads.
 */
public class MsgQ implements IMsgQ {

	private final LinkedList<Message> queue = new LinkedList<>();
	private int lastSize;
	private int maxSize;

	public synchronized void post(Message msg) {
		queue.addLast(msg);
		lastSize = queue.size();
		if (lastSize > maxSize)
			maxSize = lastSize;
		notifyAll();
	}

	/** Takes the next message of any ID, waiting until one is posted; null if the wait is interrupted. */
	public synchronized Message read() {
		while (queue.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		Message msg = queue.removeFirst();
		lastSize = queue.size();
		return msg;
	}

	public Message read(int[] ids, long timeout) throws MsgQTimeoutException {
		return take(ids, timeout, true);
	}

	public Message peek(int[] ids, long timeout) throws MsgQTimeoutException {
		return take(ids, timeout, false);
	}

	private synchronized Message take(int[] ids, long timeout, boolean remove) throws MsgQTimeoutException {
		long now = System.currentTimeMillis();
		long end = timeout > Long.MAX_VALUE - now ? Long.MAX_VALUE : now + timeout;
		while (true) {
			for (Iterator<Message> i = queue.iterator(); i.hasNext();) {
				Message msg = i.next();
				for (int id : ids)
					if (msg.getID() == id) {
						if (remove) {
							i.remove();
							lastSize = queue.size();
						}
						return msg;
					}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				throw new MsgQTimeoutException("no message within " + timeout + " ms");
			try {
				wait(left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new MsgQTimeoutException("interrupted while waiting for a message");
			}
		}
	}

	public synchronized void removeType(int id) {
		queue.removeIf(msg -> msg.getID() == id);
		lastSize = queue.size();
	}

	/** The queue length after the last post, read or removal. */
	public synchronized int getLastSize() {
		return lastSize;
	}

	/** The longest the queue has been. */
	public synchronized int getMaxSize() {
		return maxSize;
	}
}
