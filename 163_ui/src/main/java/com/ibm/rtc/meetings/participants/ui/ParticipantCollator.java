package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.Participant;

import java.text.Collator;
import java.util.Comparator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders participants by display name in the user's locale, for the participant table and the
 * photo view.
 */
public class ParticipantCollator extends ViewerSorter implements Comparator<Object> {

	private final Collator collator = Collator.getInstance();

	public int compare(Object o1, Object o2) {
		return collator.compare(getName(o1), getName(o2));
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		return compare(e1, e2);
	}

	private String getName(Object o) {
		String name = null;
		if (o instanceof Participant) {
			name = ((Participant) o).getDisplayName();
		}
		return name == null ? "" : name; //$NON-NLS-1$
	}
}
