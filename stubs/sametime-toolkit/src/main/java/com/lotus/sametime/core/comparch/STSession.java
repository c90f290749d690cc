// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.core.comparch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named set of components sharing one link to the community server. Names are unique while the
 * session is loaded.
 */
public class STSession {

	private static final Logger logger = Logger.getLogger(STSession.class.getName());
	private static final Map<String, STSession> sessions = new HashMap<String, STSession>();

	private final String name;
	private final Map<String, STComp> comps = new LinkedHashMap<String, STComp>();
	private final ServerLink link = new ServerLink(this);
	private boolean active;
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private final STEventDispatcher dispatcher = new STEventDispatcher();
	private final List<ComponentListener> componentListeners = new ArrayList<ComponentListener>();

	/** A session with a name of its own. */
	public STSession() throws DuplicateObjectException {
		this(java.util.UUID.randomUUID().toString());
	}

	public STSession(String name) throws DuplicateObjectException {
		synchronized (sessions) {
			if (sessions.containsKey(name))
				throw new DuplicateObjectException(name);
			sessions.put(name, this);
		}
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** Loads the named components; names this toolkit does not hold are skipped. */
	public void loadComponents(String[] compNames) {
		for (String compName : compNames) {
			if (comps.containsKey(compName))
				continue;
			try {
				Class<?> c = Class.forName(compName);
				STComp comp = (STComp) c.getConstructor(STSession.class).newInstance(this);
				synchronized (comps) {
					comps.put(compName, comp);
				}
				for (ComponentListener l : new ArrayList<ComponentListener>(componentListeners))
					l.componentLoaded(comp);
			} catch (ReflectiveOperationException | ClassCastException e) {
				logger.log(Level.FINE, "component not available: " + compName);
			}
		}
	}

	public STCompApi getCompApi(String compName) {
		synchronized (comps) {
			return comps.get(compName);
		}
	}

	public void start() {
		active = true;
	}

	public void stop() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	/** Drops the components, closes the link and frees the name. */
	public void unloadSession() {
		active = false;
		link.close();
		link.stopEvents();
		synchronized (comps) {
			comps.clear();
		}
		synchronized (sessions) {
			sessions.remove(name);
		}
	}

	public void setSessionProperty(String key, Object value) {
		synchronized (properties) {
			properties.put(key, value);
		}
	}

	public Object getSessionProperty(String key) {
		synchronized (properties) {
			return properties.get(key);
		}
	}

	public STEventDispatcher getDispatcher() {
		return dispatcher;
	}

	/** The listener is told of the components loaded so far and of those loaded later. */
	public void addComponentListener(ComponentListener listener) {
		componentListeners.add(listener);
		for (STComp comp : comps())
			listener.componentLoaded(comp);
	}

	public void removeComponentListener(ComponentListener listener) {
		componentListeners.remove(listener);
	}

	public ServerLink getLink() {
		return link;
	}

	private List<STComp> comps() {
		synchronized (comps) {
			return new ArrayList<STComp>(comps.values());
		}
	}

	void dispatch(String command, String[] args) {
		for (STComp comp : comps())
			comp.received(command, args);
	}

	/** Sends an event to the dispatcher's listeners on the session's event thread. */
	public void post(final STEvent event) {
		link.post(new Runnable() {
			public void run() {
				dispatcher.dispatch(event);
			}
		});
	}

	/** Tells every component that the session signed in. */
	public void fireLoggedIn() {
		for (STComp comp : comps())
			comp.loggedIn();
	}

	/** Tells every component that the session signed out. */
	public void fireLoggedOut(int reason) {
		for (STComp comp : comps())
			comp.loggedOut(reason);
	}
}
