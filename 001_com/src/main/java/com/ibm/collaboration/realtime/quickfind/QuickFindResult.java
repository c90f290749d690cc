package com.ibm.collaboration.realtime.quickfind;

import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.util.Date;

import org.eclipse.swt.graphics.Point;

/**
 * One row of a quick find search: the display strings (element 0 is the main text, element 1 an
 * optional alternate text), the object found, the rank, and the service and search string that
 * produced it. Services return plain results; QuickFinder wraps those holding a Person or Group
 * in the matching subclass.
 */
public class QuickFindResult {

	private String[] results;
	private Object data;
	private int rank = 0;
	private String serviceName;
	private String searchString;
	private Date timestamp;

	public QuickFindResult() {
		this(new String[] {""}); //$NON-NLS-1$
	}

	public QuickFindResult(String result) {
		this(new String[] {result});
	}

	public QuickFindResult(String[] results) {
		this.results = results;
	}

	public String[] getResults() {
		return results;
	}

	public void setResults(String[] results) {
		this.results = results;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public Date getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Runs when the widget leaves a selection unhandled. A plain result has no action.
	 */
	public void performDefaultAction() {
	}

	/**
	 * Runs on a right click (or the right arrow key) on a result that holds neither a Person nor a
	 * Group. A plain result has no action.
	 */
	public void performRightClickAction(QuickFindWidget widget, Point location) {
	}
}
