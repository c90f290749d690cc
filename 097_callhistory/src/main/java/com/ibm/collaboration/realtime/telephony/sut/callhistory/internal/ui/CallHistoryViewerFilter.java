package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Call logs filter which filters on the call type of each call log.
 */
public class CallHistoryViewerFilter extends ViewerFilter {
	/** Get all history from call logs */
	public static final int SHOW_ALL = 0;
	
	/** Call type filter currently applied */
	private int _showFlag;
	
	/**
	 * Constructor.
	 */
	CallHistoryViewerFilter() {
		super();
		// The filter starts from the stored view filter preference, so the last chosen filter
		// carries over to each new instance.
		_showFlag = CallHistoryActivator.getDefault().getViewFilter();
	}
	
	/**
	 * @return show flag value
	 */
	public int getShowFlag() {
		return _showFlag;
	}
	
	/**
	 * Show all calls in history
	 * 
	 */
	public void showAllCalls() {
		setShowFlag(SHOW_ALL);
	}
	
	/**
	 * Show incoming calls in history
	 * 
	 */
	public void showIncomingCalls() {
		setShowFlag(CallLog.CALL_TYPE_INCOMING);
	}

	/**
	 * Show outgoing calls in history
	 * 
	 */
	public void showOutgoingCalls() {
		setShowFlag(CallLog.CALL_TYPE_OUTGOING);
	}

	/**
	 * Show missed calls in history
	 * 
	 */
	public void showMissedCalls() {
		setShowFlag(CallLog.CALL_TYPE_MISSED);
	}

	/**
	 * Show unanswered calls in history
	 * 
	 */
	public void showUnansweredCalls() {
		setShowFlag(CallLog.CALL_TYPE_UNANSWERED);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		// Elements that are neither participants nor call logs are always shown.
		boolean select = true;
		
		if (element instanceof TableParticipant) {
			TableParticipant p = (TableParticipant)element;
			if (p.isVisible()) {
				// A participant row shows only when it is visible itself and its conference passes
				// the filter, so hiding a conference hides its participants too.
				select = isVisible(p.getTableConference());
			} else {
				select = false;
			}
		} else if (element instanceof TableCallLog) {
			TableCallLog tc = (TableCallLog)element;
			select = isVisible(tc);
		}
		
		return select;
	}
	
	/**
	 * Sets the call history filter and stores it as the view filter
	 * preference.
	 */
	private void setShowFlag(int showFlag) {
		_showFlag = showFlag;
		// Every change is also saved as the preference read by the constructor.
		CallHistoryActivator.getDefault().setViewFilter(_showFlag);
	}

	/**
	 * true if the item is visible
	 * 
	 * Everything is visible when the filter is SHOW_ALL. Otherwise the call
	 * type of the item must match the filter.
	 * 
	 */
	private boolean isVisible(TableCallLog tc) {
		if (_showFlag == SHOW_ALL) {
			return true;
		} else {
			CallLog item = tc.getCallLog();

			if (_showFlag == CallLog.CALL_TYPE_INCOMING) {
				// incoming filter also shows calls of type 2
				if (item.getType() == _showFlag || item.getType() == CallLog.CALL_TYPE_DECLINED) {
					return true;
				} 
			} else if (_showFlag == CallLog.CALL_TYPE_OUTGOING && (!CallHistoryActivator.getDefault().isShowUnansweredCalls())) {
				// outgoing filter also shows calls of type 16 unless the
				// show unanswered calls preference is enabled
				if (item.getType() == _showFlag || item.getType() == CallLog.CALL_TYPE_UNANSWERED) {
					return true;
				} 
			} else {
				// The call type must contain every bit of the flag. For example, flag 8 matches
				// type 8 and type 24 (8 | 16), but not type 16. Flag 4 falls through to here when
				// the show unanswered calls preference is on, so type 16 is then no longer shown
				// with outgoing calls.
				if (((item.getType() & _showFlag)) == _showFlag) {
					return true;
				}
			}
		}

		return false;
	}
}
