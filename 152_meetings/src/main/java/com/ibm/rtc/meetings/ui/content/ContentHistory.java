package com.ibm.rtc.meetings.ui.content;

import com.ibm.rtc.meetings.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class represents the concept of a content history, persisted as XML.
 */
public class ContentHistory {

	private static ContentHistory defaultContentHistory = null;
	private final static String FILENAME = "ContentHistory.xml";
	private final static String XML_PI = "<?xml version=\"1.0\"?>";
	private final static String ROOT_ELEMENT = "ContentHistory";
	private final static String CDATA_OPEN = "<![CDATA[";
	private final static String CDATA_CLOSE = "]]>";

	private final static String CONTENT_MEMENTO_ELEMENT = "ContentMemento";
	private final static String CONTENT_CREATOR_ID_ATTRIBUTE = "contentCreatorId";
	private final static String DATE_ATTRIBUTE = "date";
	private final static String SESSION_NAME_ELEMENT = "SessionName";
	private final static String SESSION_DISPLAY_NAME_ELEMENT = "SessionDispName";
	private final static String ROOM_OWNER_DISPLAY_NAME = "RoomOwnerDisplayName";

	private final static String NAME_ELEMENT = "Name";
	private final static String INNER_TEXT_ELEMENT = "InnerText";

	private HashMap contentMementoByContentCreatorIdMap = new HashMap();
	private HashMap<String, List<ContentHistoryListener>> contentHistoryListeners = new HashMap<String, List<ContentHistoryListener>>();

	/**
	 * Returns the hashmap of listener lists keyed by content creator id.
	 * 
	 * @return
	 */
	protected Map<String, List<ContentHistoryListener>> getContentHistoryListeners() {
		return contentHistoryListeners;
	}

	/**
	 * Add a listener to the list of listeners on the specified contentCreatorId.
	 * 
	 * @param contentCreatorId
	 * @param listener
	 */
	public void addListener(String contentCreatorId,
			ContentHistoryListener listener) {

		// A listener already in the list is not added again. It is still called at once with the
		// current mementos, which may be an empty array for an id with no history yet.
		ContentMemento[] contentMementos;
		synchronized (this) {
		List contentHistoryListeners = getContentHistoryListeners(contentCreatorId);
		if (contentHistoryListeners.contains(listener) == false) {
			contentHistoryListeners.add(listener);
		}
		contentMementos = getAllByContentCreatorId(contentCreatorId);
		}

		// notify listener after the listener has been registered
		if (contentMementos != null)
			listener.changed(contentCreatorId, contentMementos);
	}

	/**
	 * Hook for subclasses to change how a single listener is called.
	 */
	protected void notifyListener(String contentCreatorId,
			ContentHistoryListener listener, ContentMemento[] mementos) {
		listener.changed(contentCreatorId, mementos);
	}

	/**
	 * Remove a listener from the list of listeners on the specified
	 * contentCreatorId.
	 * 
	 * @param contentCreatorId
	 * @param listener
	 */
	public synchronized void removeListener(String contentCreatorId,
			ContentHistoryListener listener) {
		getContentHistoryListeners(contentCreatorId).remove(listener);
	}

	/**
	 * Get all of the registered listeners for the specified contentCreatorId.
	 * 
	 * @param contentCreatorId
	 * @return
	 */
	protected List<ContentHistoryListener> getContentHistoryListeners(
			String contentCreatorId) {

		// create the list if we must
		if (getContentHistoryListeners().containsKey(contentCreatorId) == false) {
			getContentHistoryListeners().put(contentCreatorId,
					new ArrayList<ContentHistoryListener>());
		}

		return getContentHistoryListeners()
				.get(contentCreatorId);
	}

	/**
	 * Construct a default content history.
	 */
	protected ContentHistory() {

		super();

		// load from xml
		load();

		// if we loaded any data, notify the listeners
		Job job = new Job("loadXML") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {

				// The key set is copied into an array first, so the loop does not walk the map's
				// live key set.
				String[] contentCreatorIds;
				synchronized (ContentHistory.this) {
				contentCreatorIds = (String[]) ContentHistory.this.contentMementoByContentCreatorIdMap
						.keySet().toArray(
								new String[ContentHistory.this.contentMementoByContentCreatorIdMap
										.size()]);
				}

				if (contentCreatorIds != null) {
					for (int j = 0; j < contentCreatorIds.length; j++) {
						notifyListeners(contentCreatorIds[j]);
					}
				}

				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();

	}

	protected File getContentHistoryFile() {
		return new File(PreferencesUtil.getMeetingsHomeDirectory(), FILENAME);
	}

	/**
	 * Loads previous content information from disk.
	 */
	protected void load() {

		File f = getContentHistoryFile();

		// clear the map first
		getContentMementoMap().clear();

		if (f.exists() == true) {

			try {

				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Creating new Document for file "
							+ f.getCanonicalPath() + " " + f.getName());
				}

				// the history file never has a DOCTYPE, so refuse one to keep out external entities
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				Document document = factory.newDocumentBuilder().parse(f);
				NodeList ndlContentMementoList = document
						.getElementsByTagName(CONTENT_MEMENTO_ELEMENT);
				for (int i = 0; i < ndlContentMementoList.getLength(); i++) {
					Node cm = ndlContentMementoList.item(i);
					try {

					String contentCreatorId = cm.getAttributes()
							.getNamedItem(CONTENT_CREATOR_ID_ATTRIBUTE)
							.getNodeValue();
					String date = cm.getAttributes().getNamedItem(DATE_ATTRIBUTE)
							.getNodeValue();
					// The date is stored as epoch milliseconds, the format save() writes. For
					// example, "1000" is one second after the epoch. A non-numeric value skips
					// this entry.
					Date tmpDate = new Date(Long.parseLong(date));
					String name = null;
					String sessionName = null;
					String sessionDisplayName = null;
					String InnerText = null;
					String roomOwnerDisplayName = null;

					NodeList subelements = cm.getChildNodes();

					for (int j = 0; j < subelements.getLength(); j++) {
						Node subElm = subelements.item(j);
						if (subElm.getNodeName().equals(NAME_ELEMENT)) {
							name = subElm.getTextContent();
						} else if (subElm.getNodeName().equals(
								SESSION_NAME_ELEMENT)) {
							sessionName = subElm.getTextContent();
						} else if (subElm.getNodeName().equals(
								SESSION_DISPLAY_NAME_ELEMENT)) {
							sessionDisplayName = subElm.getTextContent();
						} else if (subElm.getNodeName().equals(
								INNER_TEXT_ELEMENT)) {
							InnerText = subElm.getTextContent();
						} else if (subElm.getNodeName().equals(
								ROOM_OWNER_DISPLAY_NAME)) {
							roomOwnerDisplayName = subElm.getTextContent();
						}
					}
					ContentMemento contentMemento = new ContentMemento(tmpDate,
							sessionName, sessionDisplayName,
							roomOwnerDisplayName, name, contentCreatorId,
							InnerText);
					// Entries keep the order of the file within each creator id.
					getContentMementoList(contentCreatorId)
							.add(contentMemento);
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} catch (SAXException e) {
				e.printStackTrace();
				return;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return;
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}

		}
	}

	protected HashMap getContentMementoMap() {
		return contentMementoByContentCreatorIdMap;
	}

	/**
	 * Returns the default content history.
	 * 
	 * @return
	 */
	public static ContentHistory getDefault() {
		// Created lazily on first call. Construction reads the file and schedules the notification
		// job.
		if (defaultContentHistory == null) {
			defaultContentHistory = new ContentHistory();
		}
		return defaultContentHistory;
	}

	/**
	 * Returns all of the mementos for the specified contentCreatorId.
	 * 
	 * @param contentCreatorId
	 * @return
	 */
	protected List getContentMementoList(String contentCreatorId) {

		// create the list if we must
		if (getContentMementoMap().containsKey(contentCreatorId) == false) {
			getContentMementoMap().put(contentCreatorId, new ArrayList());
		}
		return (ArrayList) getContentMementoMap().get(contentCreatorId);
	}

	/**
	 * Add a content memento. Note: calls changed method.
	 * 
	 * @param m
	 */
	public void add(ContentMemento m) {
		if (update(m))
			changed(m.getContentCreatorId());
	}

	/**
	 * This method notifies the listeners of all content creator ids and saves.
	 */
	protected void changed() {

		// Only ids that have a listener list are notified. After clearAll() those listeners
		// receive empty arrays, because the lookup recreates empty lists.
		for (String contentCreatorId : getContentHistoryListeners().keySet()) {
			notifyListeners(contentCreatorId);
		}

		save();
	}

	/**
	 * A fresh array is built for each listener, so no two listeners share the same array.
	 */
	protected void notifyListeners(String contentCreatorId) {
		List<ContentHistoryListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<ContentHistoryListener>(getContentHistoryListeners(contentCreatorId));
		}
		for (ContentHistoryListener listener : listeners) {
			notifyListener(
					contentCreatorId,
					listener,
					getAllByContentCreatorId(contentCreatorId));
		}
	}

	/**
	 * This calls changed on all listeners registered for this content creator
	 * id.
	 * 
	 * @param contentCreatorId
	 */
	protected void changed(String contentCreatorId) {
		notifyListeners(contentCreatorId);
		save();
	}

	/**
	 * Remove all content mementos for a content creator.
	 * 
	 * @param contentCreatorId
	 */
	public void clear(String contentCreatorId) {
		// clear memento list
		getContentMementoList(contentCreatorId).clear();
		changed(contentCreatorId);
	}

	public void clearAll() {
		// clear memento map
		getContentMementoMap().clear();
		changed();
	}

	/**
	 * Add a list of mementos.
	 * 
	 * @param m
	 */
	public void add(ContentMemento[] m) {

		// list of content creator ids where content has changed
		List contentCreatorIds = new ArrayList();

		// update all and find out which ones have unique changes
		for (int i = 0; i < m.length; i++) {

			ContentMemento contentMemento = m[i];

			// Ids are collected without duplicates, so changed() runs once per id. Each call still
			// rewrites the whole file, so three changed ids mean three saves.
			if (update(contentMemento)) {
				String contentCreatorId = contentMemento.getContentCreatorId();
				if (contentCreatorIds.contains(contentCreatorId) == false) {
					contentCreatorIds.add(contentCreatorId);
				}
			}
		}

		// call content changed once for each changed content creator id
		for (Iterator i = contentCreatorIds.iterator(); i.hasNext();) {
			String contentCreatorId = (String) i.next();
			changed(contentCreatorId);
		}
	}

	/**
	 * Update a memento if the memento has changed, or add if its not already
	 * there.
	 * 
	 * @param newMemento
	 */
	protected boolean update(ContentMemento newMemento) {

		boolean changed = false;

		// get the list based on content creator id
		List m = getContentMementoList(newMemento.getContentCreatorId());

		// The lookup uses ContentMemento.equals: name, session name, inner text and creator id.
		// The date plays no part, so the same entry with a new date is found here rather than
		// added.
		int i = m.indexOf(newMemento);
		if (i > -1) {
			ContentMemento cm = (ContentMemento) m.get(i);
			// Only a strictly later date counts as a change. An equal or earlier date returns
			// false, so nothing is notified or saved. Other fields of the stored memento keep
			// their old values.
			if (cm.getDate().before(newMemento.getDate())) {
				// replace the date
				cm.setDate(newMemento.getDate());

				changed = true;
			}
		} else {
			// not found, add it
			m.add(newMemento);

			changed = true;
		}

		return changed;
	}

	/**
	 * Save the current list of ContentMementos to disk.
	 */
	protected void save() {
		File f = getContentHistoryFile();
		// The file is deleted and rewritten from the whole in-memory map on every save. No partial
		// update is done.
		f.delete();
		try {
			f.createNewFile();
			PrintWriter out = new PrintWriter(new FileOutputStream(f));

			out.println(XML_PI);
			out.println(openElement(ROOT_ELEMENT));

			// loop through the map and build xml
			for (Iterator i = getContentMementoMap().keySet().iterator(); i.hasNext();) {
				String contentCreatorId = (String) i.next();
				ContentMemento[] contentMementos = getAllByContentCreatorId(contentCreatorId);
				// An id with an empty list writes no element, so it is absent from the file after
				// the next load.
				for (int j = 0; j < contentMementos.length; j++) {
					ContentMemento contentMemento = contentMementos[j];
					HashMap attrs = new HashMap();
					attrs.put(CONTENT_CREATOR_ID_ATTRIBUTE,
							contentCreatorId);
					attrs.put(DATE_ATTRIBUTE, Long.toString(contentMemento
							.getDate().getTime()));
					out.println(openElement(CONTENT_MEMENTO_ELEMENT, attrs));

					// write the fields
					out.print(openElement(SESSION_NAME_ELEMENT));
					out.print(getCData(contentMemento.getSessionName()));
					out.println(closeElement(SESSION_NAME_ELEMENT));

					out.print(openElement(SESSION_DISPLAY_NAME_ELEMENT));
					out.print(getCData(contentMemento.getSessionDispName()));
					out.println(closeElement(SESSION_DISPLAY_NAME_ELEMENT));

					out.print(openElement(ROOM_OWNER_DISPLAY_NAME));
					out.print(getCData(contentMemento.getOwnerDisplayName()));
					out.println(closeElement(ROOM_OWNER_DISPLAY_NAME));

					out.print(openElement(NAME_ELEMENT));
					out.print(getCData(contentMemento.getName()));
					out.println(closeElement(NAME_ELEMENT));

					String InnerText = contentMemento.getInnerText();
					// Inner text is written only when non-null. When it is absent, load() leaves
					// it null, which equals treats the same as an empty string.
					if (InnerText != null) {
						out.print(openElement(INNER_TEXT_ELEMENT));
						out.print(getCData(InnerText));
						out.println(closeElement(INNER_TEXT_ELEMENT));
					}

					out.println(closeElement(CONTENT_MEMENTO_ELEMENT));
				}

			}
			out.println(closeElement(ROOT_ELEMENT));
			out.flush();
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Attribute order follows HashMap iteration, and values are written as given.
	 */
	protected String openElement(String tag, Map attr) {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(tag);
		for (Iterator i = attr.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = (String) attr.get(key);
			buf.append(" ").append(key).append("=\"").append(value).append("\"");
		}
		buf.append(">");
		return buf.toString();
	}

	protected String openElement(String tag) {
		return "<" + tag + ">";
	}

	protected String getCData(String data) {
		StringBuffer buf = new StringBuffer();
		if (data == null)
			return "";
		buf.append(CDATA_OPEN);
		buf.append(data.replace(CDATA_CLOSE, "]]" + CDATA_CLOSE + CDATA_OPEN + ">"));
		buf.append(CDATA_CLOSE);
		return buf.toString();
	}

	protected String closeElement(String tag) {
		return "</" + tag + ">";
	}

	/**
	 * Return all the mementos for the specified creatorId. May return null.
	 * 
	 * @param contentCreatorId
	 * @return
	 */
	public synchronized ContentMemento[] getAllByContentCreatorId(String contentCreatorId) {
		// Because getContentMementoList creates a list on demand, l is not null here. An unknown
		// id yields an empty array and also leaves an empty entry in the map.
		List l = getContentMementoList(contentCreatorId);
		if (l != null) {
			return (ContentMemento[]) l.toArray(new ContentMemento[] {});
		}
		return null;
	}

	/**
	 * Return all of the registered content mementos.
	 * 
	 * @return
	 */
	public ContentMemento[] getAll() {

		// Each map value is a list of mementos. The result follows HashMap order, not date order.
		Collection c = getContentMementoMap().values();
		// the map values are lists of mementos, gather their elements
		List all = new ArrayList();
		for (Iterator i = c.iterator(); i.hasNext();) {
			all.addAll((List) i.next());
		}
		return (ContentMemento[]) all.toArray(new ContentMemento[all.size()]);
	}

	private static Logger logger = Logger
			.getLogger(ContentHistory.class.getName());

}
