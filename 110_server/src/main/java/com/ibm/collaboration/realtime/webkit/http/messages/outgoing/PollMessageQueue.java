/*
 * Holds JSON items for one session until a poll drains them. The insert methods wrap a message or
 * a failed command, push it and then notify each listener; getJSONArray empties the queue into one
 * array.
 */
package com.ibm.collaboration.realtime.webkit.http.messages.outgoing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.ibm.collaboration.realtime.webkit.JSONIsable;
import com.ibm.collaboration.realtime.webkit.commands.SametimeCommand;
import com.ibm.collaboration.realtime.webkit.commands.SametimeError;
import com.ibm.collaboration.realtime.webkit.http.util.Queue;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

/**
 * The messages of one session waiting for the web client's next poll, oldest first. Each is
 * {"type": type, "message": ...}; a failed command is {"type": type, "command": ...,
 * "error": ...}.
 */
public class PollMessageQueue {

	private final Queue queue = new Queue();
	/**
	 * Iteration in push works on a snapshot, so listeners may be added meanwhile.
	 */
	private final List<PollMessageQueueListener> listeners = new CopyOnWriteArrayList<PollMessageQueueListener>();

	public void addQueueListener(PollMessageQueueListener listener) {
		listeners.add(listener);
	}

	public void insertMessage(String type, JSONIsable message) {
		insertMessage(type, message.getJSONObject());
	}

	public void insertMessage(String type, JSONObject message) {
		JSONObject item = new JSONObject();
		item.put("type", type);
		item.put("message", message);
		push(item);
	}

	public void insertError(SametimeCommand command, SametimeError error) {
		insertError("error", command, error);
	}

	public void insertError(String type, SametimeCommand command, SametimeError error) {
		JSONObject item = new JSONObject();
		item.put("type", type);
		item.put("command", command.getJSONObject());
		item.put("error", error.getJSONObject());
		push(item);
	}

	private void push(JSONObject item) {
		queue.push(item);
		// Listeners run after the push, on the inserting thread, so the new item is already in the
		// queue when they are called.
		for (PollMessageQueueListener listener : listeners) {
			listener.itemAdded(this);
		}
	}

	/** Takes every waiting message off the queue. */
	public JSONArray getJSONArray() {
		JSONArray array = new JSONArray();
		// Pops until the queue gives null; an empty queue yields an empty array, and three waiting
		// items yield a three-element array in pop order.
		for (Object item = queue.pop(); item != null; item = queue.pop()) {
			array.add(item);
		}
		return array;
	}
}
