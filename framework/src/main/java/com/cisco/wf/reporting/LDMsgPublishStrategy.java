package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decides which live-data statistics are published: of the client types it follows, a row is
 * published only when its statistics differ from the ones last published under its id (its
 * hasSameStats). Rows of other types are always published.
 */
public class LDMsgPublishStrategy implements LogLevels {
	private final Log log;
	private final Map<Class<? extends IAQStatsClient>, Map<String, IAQStatsClient>> published =
			new ConcurrentHashMap<Class<? extends IAQStatsClient>, Map<String, IAQStatsClient>>();

	public LDMsgPublishStrategy(Log log, Set<Class<? extends IAQStatsClient>> clients) {
		this.log = log;
		for (Class<? extends IAQStatsClient> c : clients) {
			published.put(c, new ConcurrentHashMap<String, IAQStatsClient>());
		}
	}

	public boolean shouldPublish(String id, IAQStatsClient client) {
		Map<String, IAQStatsClient> last = published.get(client.getClass());
		if (last == null) {
			return true;
		}
		IAQStatsClient previous = last.put(id, client);
		boolean changed = previous == null || !previous.hasSameStats(client);
		if (log.isEnabled(XDEBUG5)) {
			log.debug(XDEBUG5, "LiveData: " + client.getClass().getSimpleName() + " " + id + (changed ? " changed" : " unchanged"));
		}
		return changed;
	}

	/** Forgets the row of a deleted resource or CSQ. */
	public void deleteClient(String id, Class<? extends IAQStatsClient> clientType) {
		Map<String, IAQStatsClient> last = published.get(clientType);
		if (last != null) {
			last.remove(id);
		}
	}

	/** Forgets every published row: all are published again. */
	public void reset() {
		for (Map<String, IAQStatsClient> last : published.values()) {
			last.clear();
		}
	}
}
