package com.ibm.rtc.meetings.participants.ui;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.rtc.meetings.core.Session;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drops of people or groups (from the contact list) or of user ids as text, one a line, onto the
 * participant list invite those people into the room: the session is told "InvitePeople" with the
 * Person[] (ParticipantListUIController sends the invitations).
 */
public class LiveNamesDropTargetListener extends DropTargetAdapter {

	private static final Logger logger = Logger.getLogger(LiveNamesDropTargetListener.class.getName());

	private final Session session;

	public LiveNamesDropTargetListener(Session session) {
		this.session = session;
	}

	public void dragEnter(DropTargetEvent event) {
		if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE) {
			event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
		}
	}

	public void drop(DropTargetEvent event) {
		Person[] people = getPeople(event.data);
		if (people.length == 0 || session == null) {
			event.detail = DND.DROP_NONE;
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("Inviting " + people.length + " dropped people"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		session.getNotificationCenter().notify(this, "InvitePeople", people); //$NON-NLS-1$
	}

	/** The people in dropped data: Person and Group objects, or text with one user id a line. */
	Person[] getPeople(Object data) {
		Set<Person> people = new LinkedHashSet<Person>();
		if (data instanceof Object[]) {
			Object[] objects = (Object[]) data;
			for (int i = 0; i < objects.length; i++) {
				if (objects[i] instanceof Person) {
					people.add((Person) objects[i]);
				} else if (objects[i] instanceof Group) {
					Person[] members = ((Group) objects[i]).getPersons();
					for (int j = 0; members != null && j < members.length; j++) {
						people.add(members[j]);
					}
				}
			}
		} else if (data instanceof String) {
			StringTokenizer lines = new StringTokenizer((String) data, "\r\n"); //$NON-NLS-1$
			while (lines.hasMoreTokens()) {
				String id = lines.nextToken().trim();
				if (id.length() > 0) {
					Person person = PeopleUtil.getPersonById(id);
					if (person != null) {
						people.add(person);
					}
				}
			}
		}
		return people.toArray(new Person[people.size()]);
	}

}
