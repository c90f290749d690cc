package com.ibm.collaboration.realtime.calendar.notes;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

import java.util.Date;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
*/
public class Activator extends AbstractUIPlugin {

    // The shared instance
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator() {
        // The shared instance is whichever instance was constructed last. getDefault returns null
        // before construction and after stop.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before super.stop, so getDefault already returns null while the bundle is
        // stopping.
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    /** Cache all calendar entrys. */
    private CalendarEntry[] cache = new CalendarEntry[0];

    /** Base day. */
    private int baseDay;

    /** Last mod date. */
    private Date lastModDate;

    /**
     * Get last mod date.
     *
     * @return date
     */
    public Date getLastMod() {
        return lastModDate;
    }

    /**
     * Set last mod.
     *
     * @param date date
     */
    public void setLastMod(Date date) {
        lastModDate = date;
    }

    /**
     * Set.
     *
     * @param date date
     * @param calendarEntryList list
     */
    public void set(Date date, CalendarEntry[] calendarEntryList) {
        lastModDate = date;
        // The array is stored as passed, without a copy. A null argument makes getEvents return
        // null.
        cache = calendarEntryList;
    }

    /**
     * Get events.
     *
     * @return list
     */
    public CalendarEntry[] getEvents() {
        // Returns an empty array until set is called.
        return cache;
    }

    /**
     * Get base day.
     *
     * @return base day
     */
    public int getBaseDay() {
        return baseDay;
    }

    /**
     * Set base day.
     *
     * @param base base day
     */
    public void setBaseDay(int base) {
        baseDay = base;
    }

}
