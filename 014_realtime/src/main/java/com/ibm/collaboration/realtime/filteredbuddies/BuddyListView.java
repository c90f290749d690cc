package com.ibm.collaboration.realtime.filteredbuddies;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.people.Person;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.progress.UIJob;

/**
 * Represents a view of the Filtered BuddyList.
 * BuddyListViews are responsible for displaying
 * the list contents, and implementation-specific
 * features like icons and extra widget content.
 * 
 * The filter itself pares down the BuddyListView
 * to a limited list of persons.
 */
public abstract class BuddyListView {
	public static String BL_DATA_EXPAND_ALL = "expandAll";
	public static String BL_DATA_INIT_EXPANDED_STATE = "initExpandedState";
	/**
	 * Refresh requests are gathered for this long before one real redraw.
	 */
	private static final long REFRESH_DELAY = 750; // milliseconds
	private static final Logger logger = Logger.getLogger(BuddyListView.class.getName());
	
	/**
	 * True from the first refresh call until the job has run refreshNow. Calls in between are
	 * absorbed, so one redraw covers a 750 ms burst.
	 */
	private boolean refreshingAlready = false;
	private MultiView parentView;
	/**
	 * One job per view, rescheduled for each burst.
	 */
	private WaitResetJob waitResetJob = new WaitResetJob("WaitResetJob");

	public BuddyListView(MultiView parent) {
		this.parentView=parent;
	}
	
	/**
	 * Optional operation: we won't always
	 * need to add filters to our viewers:
	 * non-filtering sub-views such as
	 * Recently Attached and noMessages views
	 * don't fit into this model.
	 * 
	 * @param filter
	 */
	public abstract void addFilter(MultiListFilter filter);

	/**
	 * The multi-list filter that pares down this view.
	 * @return
	 */
	public abstract MultiListFilter getFilter();

	/**
	 * For Picture-view
	 * @return
	 */
	public abstract boolean hasPhotoSupport();
	
	/**
	 * Called when the view is created.  Allows
	 * the implementer to create all externally
	 * relevant UI for this view, suitable for
	 * setting as a viewform content.
	 * @param parent
	 */
	public abstract void createPartControl(Composite parent);

	/**
	 * Allows the multiview to retrieve a valid
	 * selection provider.
	 * @return
	 */
	public abstract ISelectionProvider getSelectionProvider();
	
	/**
	 * The context menu for this view, suitable for use by the
	 * parent multiview as the context menu for this view.
	 * @return
	 */
	public abstract IMenuManager getContextMenu();
	
	/**
	 * Accessor to the created control for this view
	 * @return
	 */
	public abstract Control getControl();
	
	/**
	 * Returns the content control of this view;
	 * by default the same as getControl().
	 */
	public Control getContent() { return getControl(); }
	
	/**
	 * To allow views to perform dispose operations,
	 * optional to override
	 *
	 */
	public void dispose() {
		// noop
	}
	
	/**
	 * Called to display contents: method
	 * may optionally force the actual refresh,
	 * although in most cases, the implementation
	 * will update UI soon locally, and schedule
	 * the full refresh soon.
	 */
	public void refresh() {
		if (!isRefreshingAlready()) {
			setRefreshingAlready(true);
			waitResetJob.schedule(REFRESH_DELAY);
		}
	}
	
	/**
	 * Method called in reatime when a person's icon may change.
	 * Typically, this will be a very fast method that leverages
	 * element-level viewer object -> image_object maps to change
	 * the icon very selectively (e.g., be able to redraw just one
	 * icon, as well as the name after a bold change, etc.)
	 * 
	 * Note: This method should be called "normally" via
	 * refreshPerson(p) below; only the classes that implement
	 * each BuddyListView class should call this directly/explicitly 
	 *  
	 * @param p
	 */
	public abstract void updatePersonStatus(Person p, String statCode);
	
	/**
	 * Called when a persons information (icon, details, etc). is
	 * detected to have changed.  Overridable; by default, we run
	 * the stock refresh.
	 * @param p
	 */
	public void refreshPerson(Person p) {
		// By default, a single person's change costs a delayed full refresh.
		refresh();
	}
	
	/**
	 * Implemented by real viewers correctly:
	 * Immediate refresh call, such that any
	 * event handling has already been done.  Should
	 * never be called directly by outside objects
	 *
	 */
	protected abstract void refreshNow();	
	
	/**
	 * Implemented by the viewer: retrieves the
	 * most current version of the buddylist data;
	 * MultiView maintains a known-current version
	 * of this data
	 * @return
	 */
	protected BuddyList getListData() {
		return parentView.getBuddyListData();
	}

    /**
     * A read-only accessor into the multiview for this view:
     * for use when retrieving parent views
     * @return
     */
    protected MultiView getParentView() {
        return parentView;
    }
	
	/**
	 * Overridable: method called when 
	 * contacts have gone through mass effect
	 * of being added / removed to the buddylist
	 * data object, but the associated UI objects
	 * now need to be destroyed and recreated.
	 * 
	 * Note: dispose() has NOT been called at this point,
	 * but is expected to be called shortly thereafter:
	 * implementing methods should not do anything that
	 * would cause loss of data or missing-object hazards!
	 */
	protected abstract void clear();

	
	private synchronized void setRefreshingAlready(boolean tf) {
		refreshingAlready = tf;
	}
	
	private synchronized boolean isRefreshingAlready() {
		return refreshingAlready;
	}
	
	/**
	 * Delayed reset job
	 */
	class WaitResetJob extends UIJob {
		public WaitResetJob(String name) {
			super(name);
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				refreshNow();
				// Cleared only after refreshNow returns, so refresh calls made during the redraw
				// are absorbed by this one.
				setRefreshingAlready(false);
	        } catch (Exception ex) {
	        	logger.log(Level.INFO, "Unexpected exception refreshing filtered buddylist view", ex);
	        	setRefreshingAlready(false);
	        }
			return Status.OK_STATUS;
		}
	}
}
