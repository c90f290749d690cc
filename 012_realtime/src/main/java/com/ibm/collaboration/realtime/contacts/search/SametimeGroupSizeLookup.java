package com.ibm.collaboration.realtime.contacts.search;

import com.ibm.collaboration.realtime.directory.sametime.strings.LogMessages;
import com.lotus.sametime.core.types.STGroup;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.lookup.GroupContentEvent;
import com.lotus.sametime.lookup.GroupSizeGetter;
import com.lotus.sametime.lookup.GroupSizeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.osgi.util.NLS;

/**
 * This class implements the GroupSizeLookup interface by delegating all lookup calls
 * to a GroupSizeGetter which issues the query asynchronously, and invoking a 
 * GroupSizeLookupListener when the results come in.
 */
public class SametimeGroupSizeLookup implements GroupSizeLookup {
    /**
     * The logger instance for this class.
     */
	private static final Logger logger =
		Logger.getLogger(SametimeGroupSizeLookup.class.getName());

    /**
     * The underlying GroupSizeGetter which is controlled by this class to fetch the results.
     */
	private GroupSizeGetter groupSizeGetter;

    /**
     * The list of GroupSizeLookupListener objects registered to get GroupSizeLookupEvents.
     */
	private ListenerList groupSizeListeners;

    /**
     * Create a SametimeGroupSizeLookup instance.
     * @param groupSizeGetter the underlying service used to fetch group size info.
     */
	protected SametimeGroupSizeLookup(GroupSizeGetter groupSizeGetter) {
		this.groupSizeGetter = groupSizeGetter;
        // One adapter per instance turns the getter's callbacks into GroupSizeLookupEvents for
        // this instance's listeners.
        this.groupSizeGetter.addGroupSizeListener(new GroupSizeAdapter());
		groupSizeListeners = new ListenerList();
	}

    /**
     * Query group size for the specified group ids.
     * @param groupIDs the unique IDs of the groups to lookup.
     */
    public void queryGroupSize(String[] groupIDs) {
        // A null or empty array is a no-op: no query is sent and no event follows.
        if ((groupIDs == null) || (groupIDs.length <=0)) {
            return;
        }
        
        STId[] stGroupIDs = new STId[groupIDs.length];
        for(int i =0; i < groupIDs.length; i++) {
            // Each id is wrapped with an empty community name, in the same order as given.
            stGroupIDs[i] = new STId(groupIDs[i], "");
        }
            
        if(logger.isLoggable(Level.FINEST)) {
            logger.finest(
                NLS.bind(LogMessages.trace_groupsizelookup, groupIDs));
        }
        groupSizeGetter.queryGroupsSize(stGroupIDs);
    }

	/**
	 * @see GroupSizeLookup#addGroupSizeLookupListener(GroupSizeLookupListener)
	 */
	public void addGroupSizeLookupListener(GroupSizeLookupListener l) {
		// Null listeners are ignored. ListenerList also ignores a listener that is already
		// registered.
		if (l != null) {
			groupSizeListeners.add(l);
		}
	}

	/**
	 * @see GroupSizeLookup#removeGroupSizeLookupListener(GroupSizeLookupListener)
	 */
	public void removeGroupSizeLookupListener(GroupSizeLookupListener l) {
		if (l != null) {
			groupSizeListeners.remove(l);
		}
	}

	/**
	 * Notify all of the registered GroupSizeLookupListeners.
	 * @param event the group size lookup event to notify with.
	 */
	private void notifyListeners(GroupSizeLookupEvent event) {
		// getListeners returns a snapshot, so listeners may add or remove listeners during
		// notification.
		Object[] listeners = groupSizeListeners.getListeners();
        for (int i = 0; i < listeners.length; ++i) {
			final GroupSizeLookupListener listener =
				(GroupSizeLookupListener) listeners[i];

			// Throwable is caught per listener, so one failing listener neither stops the rest nor
			// propagates into the getter's callback.
			try {
				listener.handleGroupSizeLookupEvent(event);
			} catch (Throwable t) {
				String msg =
					NLS.bind(LogMessages.warn_exNotifyingGroupSizeListener,
					new Object[] {listener.getClass().getName(),
							event.getClass().getName()});

				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, msg, t);
				}
			}
		}
	}

    /**
     * Adapter class that invokes the <code>GroupSizeLookupListener</code>.
     */
	private class GroupSizeAdapter implements GroupSizeListener {
		/**
		 * Notify with a successful GroupSizeLookupEvent.
		 */
		public void groupSizeQueried(STId stid, int totalmembers, int onlinem) {
            // The online-member count is dropped; listeners receive only the total.
            groupSizeQueried(stid, totalmembers);
		}

		/**
		 * Notify with a successful GroupSizeLookupEvent.
		 */
		public void groupSizeQueried(STId stid, int totalmembers) {
			if(logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, 
					NLS.bind(LogMessages.trace_groupsizelookup_success, stid.getId()));
			}

            // The GroupInfo carries only the id and size. The name and description are null and
            // the type is always "public".
            GroupInfoImpl info = new GroupInfoImpl(null, stid.getId(), null, "public", false);
            info.setSize(totalmembers);

            // event type 2: success
            GroupSizeLookupEvent event = 
					new GroupSizeLookupEvent(this, 2, info);
			notifyListeners(event);
		}

        public void queryGroupSizeFailed (GroupContentEvent e) {
            STGroup stgroup = e.getGroup();

			if(logger.isLoggable(Level.FINE)) {
                // "unknown" is used only in this log message.
                String name = "unknown";
                if(stgroup != null) name = stgroup.getName();
				String msg = 
					NLS.bind(LogMessages.trace_groupquery_failed, 
                            name,
                            Integer.toString(e.getReason()));
				logger.log(Level.FINE, msg);
			}

            // Both stay null when the event has no group, so a failure event can carry only the
            // reason code.
            String id = null;
            String name = null;
            if (stgroup != null) {
                id = stgroup.getId().getId();
                name = e.getGroup().getName();
            }

            // event type 1: failure
			GroupSizeLookupEvent event = 
					new GroupSizeLookupEvent
					    (this,
                         1,
						 id, name, e.getReason());
			notifyListeners(event);
		}
    }
}
