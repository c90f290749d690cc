// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.post;

import java.net.InetAddress;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lotus.sametime.core.comparch.STComp;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.STError;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STLoginId;
import com.lotus.sametime.core.types.STServer;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.core.types.STUserInstance;

/** The post component: the server hands a post to each recipient signed in and their answers back. */
public class PostComp extends STComp implements PostService {

	private static int counter;
	private final List<PostServiceListener> listeners = new CopyOnWriteArrayList<PostServiceListener>();
	private final Set<Integer> types = new HashSet<Integer>();
	private final Map<String, Post> sent = new HashMap<String, Post>();

	public PostComp(STSession session) {
		super(session);
	}

	public synchronized void registerPostType(int type) {
		types.add(type);
	}

	public void addPostServiceListener(PostServiceListener listener) {
		listeners.add(listener);
	}

	public void removePostServiceListener(PostServiceListener listener) {
		listeners.remove(listener);
	}

	public Post createPost(int type, String title, String message, int detailsType, byte[] details, STUser[] users,
			boolean preferLoginId) {
		String id;
		synchronized (PostComp.class) {
			id = session.getName() + "#post" + (counter++);
		}
		return new Post(this, id, type, title, message, detailsType, details, users, null);
	}

	synchronized void register(Post post) {
		sent.put(post.getPostId(), post);
	}

	boolean send(List<String> fields) {
		return link().send(fields.toArray(new String[fields.size()]));
	}

	int notConnected() {
		return STError.ST_USER_NOT_ONLINE;
	}

	protected void received(String command, String[] a) {
		if ("POSTED".equals(command)) {
			int type = Integer.parseInt(a[3]);
			synchronized (this) {
				if (!types.contains(type))
					return;
			}
			STUserInstance sender = new STUserInstance(new STLoginId(a[1], ""), (short) 4099, new STId(a[1], ""), a[2],
					"", InetAddress.getLoopbackAddress(), new STServer(new STId("", ""), "", ""));
			Post post = new Post(this, a[0], type, a[4], a[5], Integer.parseInt(a[6]), Base64.getDecoder().decode(a[7]),
					new STUser[0], sender);
			PostEvent event = new PostEvent(this, PostEvent.POSTED, post, sender, 0, "");
			for (PostServiceListener l : listeners)
				l.posted(event);
			return;
		}
		Post post;
		synchronized (this) {
			post = a.length > 0 ? sent.get(a[0]) : null;
		}
		if (post == null)
			return;
		STUser user = new STUser(new STId(a[1], ""), a[2], "");
		if ("POST_RESPONDED".equals(command))
			post.fire(PostEvent.USER_RESPONDED, user, Integer.parseInt(a[3]), a[4]);
		else if ("POST_FAIL".equals(command))
			post.fire(PostEvent.SEND_TO_USER_FAILED, user, Integer.parseInt(a[3]), "");
	}
}
