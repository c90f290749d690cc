package com.ibm.rtc.meetings.ui.content;

import java.util.Date;

/**
 * This class represents a content memento. It is used to persist an entry of
 * the content history.
 */
public class ContentMemento {

	private String contentCreatorId;
	private Date date;
	private String sessionName;
	private String sessionDispName;
	private String name;
	private String innerText;
	private String roomOwnerName;

	/**
	 * Constructor, creates a new content memento.
	 * 
	 * @param date
	 * @param sessionName
	 * @param sessionDispName
	 * @param roomOwnerName
	 * @param name
	 * @param contentCreatorId
	 * @param innerText
	 */
	public ContentMemento(Date date, String sessionName,
			String sessionDispName, String roomOwnerName, String name,
			String contentCreatorId, String innerText) {
		super();
		this.contentCreatorId = contentCreatorId;
		this.date = date;
		this.roomOwnerName = roomOwnerName;
		this.sessionName = sessionName;
		this.sessionDispName = sessionDispName;
		this.name = name;
		this.innerText = innerText;
	}

	public void setInnerText(String innerText) {
		this.innerText = innerText;
	}

	/**
	 * ContentHistory.update uses this to move a stored memento's date forward while keeping the
	 * same list entry.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	public String getInnerText() {
		return innerText;
	}

	public String getContentCreatorId() {
		return contentCreatorId;
	}

	public Date getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getSessionName() {
		return sessionName;
	}

	public String getSessionDispName() {
		return sessionDispName;
	}

	public void setOwnerDisplayName(String roomOwnerDisplayName) {
		this.roomOwnerName = roomOwnerDisplayName;
	}

	public String getOwnerDisplayName() {
		return roomOwnerName;
	}

	/**
	 * Compare this ContentMemento with the specified, only compares those
	 * values that identify uniqueness.
	 * 
	 * @param o
	 * @return
	 */
	public boolean equals(Object o) {

		if (o instanceof ContentMemento == false)
			return false;

		ContentMemento cm = (ContentMemento) o;

		boolean b = false;
		// Null inner text is compared as an empty string.
		String myInnerText = "";
		String otherInnerText = "";

		if (getInnerText() != null)
			myInnerText = getInnerText();

		if (cm != null) {

			if (cm.getInnerText() != null)
				otherInnerText = cm.getInnerText();

			// Only name, session name, inner text and creator id decide identity. The date,
			// session display name and owner name do not. A null name, session name or creator id
			// on this object throws NullPointerException.
			b = getName().equals(cm.getName())
					&& getSessionName().equals(cm.getSessionName())
					&& myInnerText.equals(otherInnerText)
					&& getContentCreatorId().equals(cm.getContentCreatorId());
		}
		return b;
	}

	public int hashCode() {
		// Only the inner text feeds the hash, so mementos that differ in other identity fields
		// fall into the same bucket.
		int h = "".hashCode();
		if (getInnerText() != null) {
			h = getInnerText().hashCode();
		}
		return h;
	}
}
