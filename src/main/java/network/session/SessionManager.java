/*
 * Static registries of user sessions shared by every thread: one keyed by channel id for open
 * connections, one keyed by uuid for logged-in users, and a thread-local for the session being
 * handled.
 */
package network.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The sessions: by channel id while connected, by uuid once logged in, and the current thread's.
 */
public class SessionManager {
	/**
	 * Atomic so threads can draw distinct ids.
	 */
	public static AtomicInteger sessionId = new AtomicInteger();

	private static Map<Integer, UserSession> channels = new ConcurrentHashMap<Integer, UserSession>();
	/**
	 * Keyed by uuid; a session may also be held in channels under its channel id.
	 */
	private static Map<Integer, UserSession> sessions = new ConcurrentHashMap<Integer, UserSession>();
	/**
	 * A pooled thread keeps its value until removeLocalSession, so leaving it set would carry it
	 * into the thread's next task.
	 */
	private static ThreadLocal<UserSession> localSession = new ThreadLocal<UserSession>();

	public static UserSession getChannel(int channelId) {
		return channels.get(channelId);
	}

	public static void putChannel(int channelId, UserSession session) {
		channels.put(channelId, session);
	}

	public static void removeChannel(int channelId) {
		channels.remove(channelId);
	}

	public static void removeChannelByTimeOut(int channelId) {
		// Removes only the channel entry; any uuid entry in sessions stays.
		removeChannel(channelId);
	}

	public static UserSession getSession(int uuid) {
		return sessions.get(uuid);
	}

	public static void putSession(int uuid, UserSession session) {
		sessions.put(uuid, session);
	}

	public static void removeSession(int uuid) {
		sessions.remove(uuid);
	}

	/**
	 * @return the connected sessions
	 */
	public static int sessionSize() {
		// Counts channel entries, so connections not yet logged in are included.
		return channels.size();
	}

	public static void setLocalSession(UserSession session) {
		localSession.set(session);
	}

	public static void removeLocalSession() {
		localSession.remove();
	}
}
