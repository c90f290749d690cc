package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;

/**
 * The ChatHistoryTableSorter handles sorting for the chat history viewer.
 * 
 * @see ViewerSorter
 */
public class ChatHistoryTableSorter extends ViewerSorter {
	/**
	 * Column indexes for setColumnIndex. Any other index falls back to the default ViewerSorter
	 * comparison.
	 */
	public static final int SORT_DATE = 0;
	public static final int SORT_PERSON = 1;

	private int itsColumnIndex = 0;
	/**
	 * The default order is newest first. SWT.UP sorts ascending, and any other value sorts
	 * descending.
	 */
	private int itsDir = SWT.DOWN;
	private boolean bAddNameColumn;

	public ChatHistoryTableSorter(boolean bAddType) {
		bAddNameColumn = bAddType;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 == null || e2 == null)
			return super.compare(viewer, e1, e2);

		// Only e1 is type-checked and e2 is cast directly, so both elements must be transcripts.
		if (!(e1 instanceof IChatTranscript))
			return super.compare(viewer, e1, e2);

		IChatTranscript chat1 = (IChatTranscript) e1;
		IChatTranscript chat2 = (IChatTranscript) e2;

		if (itsColumnIndex == SORT_DATE) {
			if (chat1.getDate() == null || chat2.getDate() == null) {
				return super.compare(viewer, e1, e2);
			}

			int retVal = (itsDir == SWT.UP) ? chat1.getDate()
					.compareTo(chat2.getDate()) : chat2.getDate().compareTo(
					chat1.getDate());

			// Equal dates are ordered by name, always ascending, but only when the table has a
			// name column.
			if (retVal == 0 && bAddNameColumn) {
				String name1 = getName(chat1);
				String name2 = getName(chat2);
				retVal = OSUtils.getCollator().compare(name1, name2);
			}
			return retVal;
		} else if (itsColumnIndex == SORT_PERSON) {
			String name1 = getName(chat1);
			String name2 = getName(chat2);

			if (itsDir == SWT.UP) {
				return OSUtils.getCollator().compare(name1, name2);
			}
			return OSUtils.getCollator().compare(name2, name1);
		} else
			return super.compare(viewer, e1, e2);
	}

	/**
	 * Returns the topic for n-way chats, otherwise the person's compare name. Null becomes "" so
	 * the collator never receives null.
	 */
	private String getName(IChatTranscript chat) {
		String name;
		if (chat.isChatNWay()) {
			name = chat.getChatTopic();
		} else {
			name = PersonTableLabelProvider
					.getPersonDisplayNameForCompare(chat
							.getChatPersonHistory());
		}
		return (name == null) ? "" : name;
	}

	/**
	 * Getter for itsColumnIndex.
	 * 
	 * @return Returns the itsColumnIndex.
	 */
	public int getColumnIndex() {
		return itsColumnIndex;
	}

	/**
	 * Setter for itsColumnIndex.
	 * 
	 * @param columnIndex
	 *            The columnIndex to set.
	 */
	public void setColumnIndex(int columnIndex) {
		itsColumnIndex = columnIndex;
	}

	/**
	 * Getter for itsDir.
	 * 
	 * @return Returns the itsDir.
	 */
	public int getDir() {
		return itsDir;
	}

	/**
	 * Setter for itsDir.
	 * 
	 * @param dir
	 *            The dir to set.
	 */
	public void setDir(int dir) {
		itsDir = dir;
	}

}
