package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.ui.util.G11nUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;

import java.util.Date;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ChatHistoryLabelProvider extends LabelProvider implements
		ITableLabelProvider {
	/**
	 * Shared by all instances. formatTime resets its time on every call.
	 */
	private static final GregorianCalendar cal = new GregorianCalendar();
	private static final DateFormat datef = DateFormat
			.getDateInstance(G11nUtils.getShortDateFormat());
	private boolean bHasNameColumn;

	public ChatHistoryLabelProvider(boolean bHasName) {
		bHasNameColumn = bHasName;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
	 * int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Returns the locale time for the date, or "" when the time is exactly midnight. The OR of
	 * hour, minute and second is zero only if all three are zero, so 00:00:00 gives "" and
	 * 09:30:00 gives the formatted time.
	 */
	private String formatTime(Date date) {
		cal.setTime(date);
		if ((cal.get(Calendar.HOUR_OF_DAY) | cal.get(Calendar.MINUTE) | cal
				.get(Calendar.SECOND)) != 0)
			return DateFormat.getTimeInstance().format(date);
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
	 * int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Stays null for elements that are not transcripts and for columns other than 0 and 1.
		String result = null;

		if (element instanceof IChatTranscript) {
			IChatTranscript chatInfo = (IChatTranscript) element;

			if (columnIndex == 0) {
				// Column 0 always starts with two spaces and the short date.
				result = "  " + datef.format(chatInfo.getDate());
				// Without a separate name column, column 0 also carries the time and topic for
				// n-way chats, or the person's name while search results are shown.
				if (!bHasNameColumn) {
					if (chatInfo.isChatNWay()) {
						result += " " + formatTime(chatInfo.getDate()) + " - "
								+ chatInfo.getChatTopic();
					} else if (ChatHistoryViewer.getInstance()
							.isShowingSearchResults()) {
						result += " - "
								+ PersonTableLabelProvider
										.getPersonDisplayName(chatInfo
												.getChatPersonHistory());
					}
				}
			} else if (columnIndex == 1) {
				// Column 1 shows the topic for n-way chats and the person's display name
				// otherwise.
				if (chatInfo.isChatNWay()) {
					result = chatInfo.getChatTopic();
				} else {
					result = PersonTableLabelProvider
							.getPersonDisplayName(chatInfo
									.getChatPersonHistory());
				}
			}
		}
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		// Throw it away
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Nothing to dispose
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object,
	 * java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
		// Throw it away
	}

}
