// Stand-in for the meeting-server client toolkit: a RtcController speaking plain HTTP and JSON to
// the meeting server the HttpClientManager was connected to (paths under <server>/rtc/):
//   POST join?space=ID   {"password":..,"user":{..}}   -> {"loginId":..,"displayName":..,"roomName":..}
//   GET  updates?space=ID&seq=N                       -> {"seq":M,"ops":[{"c":..,"t":..,"k":..,"v":..,"ts":..}]}
//   GET  state?space=ID                               -> the same, holding the whole current state
//   POST op?space=ID     {"c":..,"t":..,"k":..,"v":..,"p":..}
//   POST leave?space=ID
// t is one of change, add, remove, removeContainer, removePrefix, message.
package com.ibm.rtccore;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.HttpClientManager;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;

public class HttpRtcController extends RtcController {

	private static final Logger logger = Logger.getLogger(HttpRtcController.class.getName());
	private static final long IDLE_WAIT = 250;

	private final int maxRetries;
	private final HttpClientManager clientManager;
	private final NotificationCenter notificationCenter;
	private final CommandDispatcher dispatcher;
	private final Map<String, ContainerManager> containers = new HashMap<String, ContainerManager>();
	private final Map<String, Poller> pollers = new HashMap<String, Poller>();

	public HttpRtcController(int maxRetries, boolean serialized, HttpClientManager clientManager, NotificationCenter notificationCenter, CommandDispatcher dispatcher) {
		this.maxRetries = maxRetries;
		this.clientManager = clientManager;
		this.notificationCenter = notificationCenter;
		this.dispatcher = dispatcher;
	}

	public synchronized ContainerManager getContainerManagerForSpace(String spaceId) {
		ContainerManager manager = containers.get(spaceId);
		if (manager == null) {
			manager = new ContainerManager();
			containers.put(spaceId, manager);
		}
		return manager;
	}

	public void join(final String spaceId, final String password, final JSONObject userInfo) {
		dispatcher.postCommand(new AbstractCommand() {
			public void process() {
				doJoin(spaceId, password, userInfo);
			}
		});
	}

	/** Joins the space as the user of that login name. */
	public void join(String spaceId, String password, String loginId) {
		JSONObject userInfo = new JSONObject();
		userInfo.put("loginId", loginId); //$NON-NLS-1$
		join(spaceId, password, userInfo);
	}

	public void rejoin(String spaceId, String password, JSONObject userInfo) {
		stopPolling(spaceId);
		getContainerManagerForSpace(spaceId).clear();
		join(spaceId, password, userInfo);
	}

	private void doJoin(String spaceId, String password, JSONObject userInfo) {
		JSONObject body = new JSONObject();
		body.put("password", password); //$NON-NLS-1$
		body.put("user", userInfo); //$NON-NLS-1$
		PostMethod post = post("join", spaceId, body); //$NON-NLS-1$
		int status = clientManager.execMethod(post);
		if (status == 200) {
			try {
				JSONObject answer = JSONObject.parse(clientManager.getResponseAsString(post));
				startPolling(spaceId);
				notificationCenter.notify(this, "Joined", new UserInfoObject((String) answer.get("loginId"), //$NON-NLS-1$ //$NON-NLS-2$
						(String) answer.get("displayName"), (String) answer.get("roomName"))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (Exception e) {
				notificationCenter.notify(this, "JoinError", new RtcControllerEvent(spaceId, status)); //$NON-NLS-1$
			}
		} else {
			String type = status == 401 ? "SessionAccessUnauthorized" : status == 403 ? "SessionAccessForbidden" //$NON-NLS-1$ //$NON-NLS-2$
					: status == 409 ? "DuplicateUserJoin" : status == -1 ? "ConnectionFailed" : "JoinError"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			notificationCenter.notify(this, type, new RtcControllerEvent(spaceId, status));
		}
	}

	public void leave(String spaceId) {
		boolean joined = stopPolling(spaceId);
		removeUpdateListeners(spaceId);
		if (joined) {
			clientManager.execMethod(post("leave", spaceId, new JSONObject())); //$NON-NLS-1$
		}
		synchronized (this) {
			containers.remove(spaceId);
		}
	}

	public void refresh(final String spaceId) {
		dispatcher.postCommand(new AbstractCommand() {
			public void process() {
				synchronized (HttpRtcController.this) {
					if (!pollers.containsKey(spaceId)) {
						return; // not joined yet: the first poll after joining brings the whole state
					}
				}
				GetMethod get = new GetMethod(url("state", spaceId)); //$NON-NLS-1$
				if (clientManager.execMethod(get) == 200) {
					deliver(spaceId, true, clientManager.getResponseAsString(get));
				}
			}
		});
	}

	/** Breaks off the pending update request of the space; polling goes on with a new one. */
	public void abortUpdate(String spaceId) {
		Poller poller;
		synchronized (this) {
			poller = pollers.get(spaceId);
		}
		if (poller != null) {
			poller.abort();
		}
	}

	public void clearConnectionState() {
		List<String> spaces;
		synchronized (this) {
			spaces = new ArrayList<String>(pollers.keySet());
		}
		for (String spaceId : spaces) {
			stopPolling(spaceId);
		}
	}

	public void sendMessage(String spaceId, String eventCode, String message, RequestHandler handler) {
		send(spaceId, eventCode, OperationMemento.MESSAGE, null, message, null, handler, false);
	}

	public void addListEntry(String spaceId, String listName, String value, RequestHandler handler) {
		send(spaceId, listName, OperationMemento.ADD, null, value, null, handler, false);
	}

	public void removeListEntry(String spaceId, String listName, String value, RequestHandler handler) {
		send(spaceId, listName, OperationMemento.REMOVE, null, value, null, handler, false);
	}

	public void updateMapEntry(String spaceId, String mapName, String key, String value, RequestHandler handler) {
		send(spaceId, mapName, OperationMemento.CHANGE, key, value, null, handler, false);
	}

	public void updateMapEntryByPrefix(String spaceId, String mapName, String prefix, String key, String value, RequestHandler handler) {
		send(spaceId, mapName, OperationMemento.CHANGE, prefix + "." + key, value, null, handler, false); //$NON-NLS-1$
	}

	public void removeMapEntry(String spaceId, String mapName, String key, RequestHandler handler) {
		send(spaceId, mapName, OperationMemento.REMOVE, key, null, null, handler, false);
	}

	public void removeMapEntrySync(String spaceId, String mapName, String key, RequestHandler handler) {
		send(spaceId, mapName, OperationMemento.REMOVE, key, null, null, handler, true);
	}

	public void removeMapEntryByPrefix(String spaceId, String mapName, String prefix, RequestHandler handler) {
		send(spaceId, mapName, "removePrefix", null, null, prefix, handler, false); //$NON-NLS-1$
	}

	public void removeMap(String spaceId, String mapName) {
		send(spaceId, mapName, OperationMemento.REMOVE_MAP, null, null, null, null, false);
	}

	private void send(final String spaceId, String container, String type, String key, String value, String prefix, final RequestHandler handler, boolean sync) {
		JSONObject op = new JSONObject();
		op.put("c", container); //$NON-NLS-1$
		op.put("t", type); //$NON-NLS-1$
		op.put("k", key); //$NON-NLS-1$
		op.put("v", value); //$NON-NLS-1$
		op.put("p", prefix); //$NON-NLS-1$
		final PostMethod post = post("op", spaceId, op); //$NON-NLS-1$
		AbstractCommand command = new AbstractCommand() {
			public void process() {
				int status = clientManager.execMethod(post);
				if (handler != null) {
					if (status == 200) {
						handler.success();
					} else {
						handler.error(status, clientManager.getResponseAsString(post));
					}
				}
			}
		};
		if (sync) {
			command.process();
		} else {
			dispatcher.postCommand(command);
		}
	}

	private String url(String action, String spaceId) {
		return clientManager.getFullyQualifiedServerUrl() + "/rtc/" + action + "?space=" + HttpClientManager.utf8Encode(spaceId); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private PostMethod post(String action, String spaceId, JSONObject body) {
		PostMethod post = new PostMethod(url(action, spaceId));
		try {
			post.setRequestEntity(new StringRequestEntity(body.serialize(), "application/json", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			logger.log(Level.WARNING, "Cannot write request", e); //$NON-NLS-1$
		}
		return post;
	}

	/** Parses an update answer, applies it to the local containers and hands it to the listeners. */
	private long deliver(String spaceId, boolean refresh, String body) {
		try {
			JSONObject json = JSONObject.parse(body);
			List<OperationMemento> ops = new ArrayList<OperationMemento>();
			JSONArray array = (JSONArray) json.get("ops"); //$NON-NLS-1$
			if (array != null) {
				for (Iterator<?> it = array.iterator(); it.hasNext();) {
					JSONObject o = (JSONObject) it.next();
					Object ts = o.get("ts"); //$NON-NLS-1$
					OperationMemento op = new OperationMemento((String) o.get("c"), (String) o.get("t"), //$NON-NLS-1$ //$NON-NLS-2$
							(String) o.get("k"), (String) o.get("v"), ts instanceof Number ? ((Number) ts).longValue() : System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
					getContainerManagerForSpace(spaceId).apply(op);
					ops.add(op);
				}
			}
			if (refresh || !ops.isEmpty()) {
				fireUpdate(new Update(spaceId, refresh, ops));
			}
			Object seq = json.get("seq"); //$NON-NLS-1$
			return ops.isEmpty() && !refresh ? -1 : seq instanceof Number ? ((Number) seq).longValue() : -1;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Bad update from server", e); //$NON-NLS-1$
			return -1;
		}
	}

	private synchronized void startPolling(String spaceId) {
		if (!pollers.containsKey(spaceId)) {
			Poller poller = new Poller(spaceId);
			pollers.put(spaceId, poller);
			poller.start();
		}
	}

	private boolean stopPolling(String spaceId) {
		Poller poller;
		synchronized (this) {
			poller = pollers.remove(spaceId);
		}
		if (poller != null) {
			poller.running = false;
			poller.abort();
		}
		return poller != null;
	}

	/** Fetches the updates of one space until the space is left. */
	private class Poller extends Thread {
		private final String spaceId;
		private volatile boolean running = true;
		private volatile HttpMethod current = null;
		private long seq = 0;
		private int failures = 0;

		Poller(String spaceId) {
			super("RTC updates " + spaceId); //$NON-NLS-1$
			this.spaceId = spaceId;
			setDaemon(true);
		}

		void abort() {
			HttpMethod method = current;
			if (method != null) {
				method.abort();
			}
		}

		public void run() {
			while (running) {
				GetMethod get = new GetMethod(url("updates", spaceId) + "&seq=" + seq); //$NON-NLS-1$ //$NON-NLS-2$
				current = get;
				int status = clientManager.execMethod(get);
				current = null;
				if (!running) {
					return;
				}
				if (status == 200) {
					if (failures > 0) {
						failures = 0;
						notificationCenter.notify(HttpRtcController.this, "NetworkAvailable", spaceId); //$NON-NLS-1$
					}
					final String body = clientManager.getResponseAsString(get);
					long next = deliverOnDispatcher(body);
					if (next >= 0) {
						seq = next;
						continue;
					}
				} else if (status == -1) {
					if (++failures > maxRetries) {
						stopPolling(spaceId);
						notificationCenter.notify(HttpRtcController.this, "ConnectionFailed", new RtcControllerEvent(spaceId, status)); //$NON-NLS-1$
						return;
					}
				} else {
					stopPolling(spaceId);
					notificationCenter.notify(HttpRtcController.this, status == 410 ? "MeetingEnded" : status == 403 ? "UserEjected" : "UpdateError", new RtcControllerEvent(spaceId, status)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					return;
				}
				try {
					Thread.sleep(IDLE_WAIT);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** Updates reach the listeners on the dispatcher thread, in order with the requests. */
		private long deliverOnDispatcher(final String body) {
			final long[] next = { -1 };
			final Object done = new Object();
			synchronized (done) {
				dispatcher.postCommand(new AbstractCommand() {
					public void process() {
						next[0] = deliver(spaceId, seq == 0, body); // the first answer holds every operation: the whole state
						synchronized (done) {
							done.notifyAll();
						}
					}
				});
				try {
					done.wait(10000);
				} catch (InterruptedException e) {
					running = false;
				}
			}
			return next[0];
		}
	}
}
