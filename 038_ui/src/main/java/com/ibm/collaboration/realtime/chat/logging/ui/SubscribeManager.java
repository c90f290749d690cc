/*
 * Keeps person event listeners attached only for the chat histories whose rows are visible in a
 * PersonTable, plus the first selected one. Table move, resize, selection and scroll events call
 * bufferEvent, which restarts a one-second delayed UI job. That job collects the visible row data
 * and diffs it against the subscribed list through getToBeAdded and getToBeRemoved, then applies
 * the difference with doSubscribe and doUnsubscribe. dispose detaches the table listeners, cancels
 * the job and removes every remaining subscription.
 */
package com.ibm.collaboration.realtime.chat.logging.ui;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FilePersonHistory;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.progress.UIJob;

public class SubscribeManager {
	/**
	 * Delay in milliseconds between the last table event and the job run.
	 */
	private static final long DELAY = 1000;
	private PersonTable personTable;
	/**
	 * Histories that currently have a person listener registered; doSubscribe, doUnsubscribe and
	 * dispose are the only methods that change it.
	 */
	private ArrayList<IChatPersonHistory> subscribed = new ArrayList<IChatPersonHistory>();
	/**
	 * Work lists rebuilt on each job run and then consumed by doSubscribe and doUnsubscribe.
	 */
	private ArrayList<IChatPersonHistory> toSubscribe = new ArrayList<IChatPersonHistory>();
	private ArrayList<IChatPersonHistory> toUnsubscribe = new ArrayList<IChatPersonHistory>();
	private TableViewer viewer;
	private BufferEventJob bufferEventJob;
	private SlowListener slowListener;
	
	public SubscribeManager(final PersonTable personTable) {
		this.personTable = personTable;
		viewer = personTable.getTableViewer();
		Table table = viewer.getTable();
		if (!table.isDisposed()) {
			bufferEventJob = new BufferEventJob("buffer event job"); //$NON-NLS-1$
			slowListener = new SlowListener();
			// The vertical scroll bar gets its own listener, so scrolling alone also triggers a
			// refresh.
			table.addControlListener(slowListener);
			table.addSelectionListener(slowListener);
			table.getVerticalBar().addSelectionListener(slowListener);
			
			// When the table itself is destroyed, the listeners are detached here even if dispose
			// is never called.
			table.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					Table table = (Table) e.widget;
					
					table.removeControlListener(slowListener);
					table.removeSelectionListener(slowListener);
					table.getVerticalBar().removeSelectionListener(slowListener);
				}
			});
		}
		
		// An initial run subscribes the rows shown at start without waiting for a user event.
		bufferEvent();
	}
	
	/**
	 * Debounces events: a job still waiting is cancelled and scheduled again, so a burst of scroll
	 * events 200 ms apart leads to a single run about one second after the last event.
	 */
	void bufferEvent() {
		//cancel a job that is still sleeping before scheduling it again
		if (Job.SLEEPING == bufferEventJob.getState()) {
			bufferEventJob.cancel();
		}
		
		bufferEventJob.schedule(DELAY);
	}
	
	/**
	 * The list is cleared first, so entries from an earlier run are never applied again; the
	 * result is true if any visible history is not yet subscribed.
	 */
	synchronized boolean getToBeAdded(ArrayList<IChatPersonHistory> visible) {
		boolean anyToBeAdded = false;
		toSubscribe.clear();
		for (IChatPersonHistory o : visible) {
			if (!subscribed.contains(o)) {
				toSubscribe.add(o);
				anyToBeAdded = true;
			}
		}
		return anyToBeAdded;
	}
	
	/**
	 * Subscribed histories missing from the visible list are queued for removal, including those
	 * whose rows were scrolled away.
	 */
	synchronized boolean getToBeRemoved(ArrayList<IChatPersonHistory> visible) {
		boolean anyToBeRemoved = false;
		toUnsubscribe.clear();
		for (IChatPersonHistory o : subscribed) {
			if (!visible.contains(o)) {
				toUnsubscribe.add(o);
				anyToBeRemoved = true;
			}
		}
		return anyToBeRemoved;
	}
	
	void doSubscribe() {
		for (IChatPersonHistory o : toSubscribe) {
			// A history already subscribed is skipped, so no person gets a second listener from
			// this list.
			if (!subscribed.contains(o)) {
				subscribed.add(o);
				if (o instanceof FilePersonHistory) {
					// File histories are registered with the person from reallyGetPerson, other
					// histories with getPerson.
					personTable.addPersonEventListener(((FilePersonHistory)o).reallyGetPerson());
				} else {
					personTable.addPersonEventListener(o.getPerson());
				}
			}
		}
	}
	
	void doUnsubscribe() {
		for (IChatPersonHistory o : toUnsubscribe) {
			if (subscribed.contains(o)) {
				subscribed.remove(o);
				// The listener is removed before revokePerson runs on a file history.
				personTable.removePersonEventListener(o.getPerson());
				if (o instanceof FilePersonHistory) {
					((FilePersonHistory) o).revokePerson();
				}
			}
		}
	}
	
	class BufferEventJob extends UIJob {
		public BufferEventJob(String name) {
			super(name);
		}
		
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			TableItem[] items = getVisibleItems();
			// With a disposed or empty table nothing changes, and existing subscriptions are kept.
			if (items == null || items.length == 0)
				return Status.OK_STATUS;
			
			ArrayList<IChatPersonHistory> visible = new ArrayList<IChatPersonHistory>();
			for (TableItem tableItem : items) {
				Object data = tableItem.getData();
				if (data instanceof IChatPersonHistory) {
					visible.add((IChatPersonHistory) data);
				}
			}
			
			ISelection selection = viewer.getSelection();
			if (selection instanceof IStructuredSelection) {
				Object o = ((IStructuredSelection) selection).getFirstElement();
				// The selected history stays subscribed even after its row scrolls out of view.
				if (o instanceof IChatPersonHistory && !visible.contains(o)) {
					visible.add((IChatPersonHistory)o);
				}
			}
			
			// Additions are applied before removals, and both are computed from the same visible
			// list.
			boolean anyToAdd = getToBeAdded(visible);
			if (anyToAdd) {
				doSubscribe();
			}
			
			boolean anyToDel = getToBeRemoved(visible);
			if (anyToDel) {
				doUnsubscribe();
			}
			
			return Status.OK_STATUS;
		}
	}
	
	public TableItem[] getVisibleItems() {
		Table table = viewer.getTable();
		if (!table.isDisposed()) {
			int itemCount = table.getItemCount();
			int startIdx = table.getTopIndex();
			
			// Whole rows that fit, for example a client height of 100 and an item height of 18
			// give 5.
			int rows = (table.getClientArea().height / table.getItemHeight());
			// With 10 items, top index 0 and 5 rows, endIdx is 5, so 6 items are returned,
			// counting a partly shown row; with 3 items endIdx is capped at 2; with 0 items it is
			// -1 and the array is empty.
			int endIdx = (startIdx + 1 + rows) >= itemCount ? (itemCount - 1) : (startIdx + rows);
			
			int visibleItemSize = endIdx - startIdx + 1;
			TableItem[] visibleItems = new TableItem[visibleItemSize];
			for (int i = 0; i <= endIdx - startIdx; i++) {
				visibleItems[i] = table.getItem(i + startIdx);
			}
			return visibleItems;
		}
		return null;
	}
	
	/**
	 * Every event only reschedules the buffered job, so the diff work never runs inside the event
	 * itself.
	 */
	class SlowListener implements ControlListener, SelectionListener {

		public void controlMoved(ControlEvent e) {
			bufferEvent();
		}

		public void controlResized(ControlEvent e) {
			bufferEvent();
		}

		public void widgetDefaultSelected(SelectionEvent e) {
			bufferEvent();
		}

		public void widgetSelected(SelectionEvent e) {
			bufferEvent();
		}
	}
	
	public void dispose() {
		Table table = viewer.getTable();
		if (slowListener != null && !table.isDisposed()) {
			table.removeControlListener(slowListener);
			table.removeSelectionListener(slowListener);
			table.getVerticalBar().removeSelectionListener(slowListener);
		}
		if (bufferEventJob != null) {
			bufferEventJob.cancel();
		}
		// Listeners are removed for every remaining subscription, and the list is cleared so a
		// later dispose finds nothing to remove.
		for (IChatPersonHistory o : subscribed) {
			personTable.removePersonEventListener(o.getPerson());
		}
		subscribed.clear();
	}
}
