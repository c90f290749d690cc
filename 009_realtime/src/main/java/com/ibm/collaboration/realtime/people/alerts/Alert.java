package com.ibm.collaboration.realtime.people.alerts;

import com.ibm.collaboration.realtime.people.strings.Messages;

/**
 * Bean for managing an alert
 */
public class Alert {
    /**
     * Constant to indicate an alert on the user 'becoming available'
     */
    public static final int BECOMES_AVAILABLE = 1;

    /**
     * Constant to indicate an alert on the user 'becoming unavailable'
     */
    public static final int BECOMES_UNAVAILABLE = 2;

    /**
     * Constant to indicate an alert on the user 'going offline'
     */
    public static final int GOES_OFFLINE = 3;

    /**
     * Constant string array to map to each constant
     */
    public static final String[] eventNames = {Messages.becomesAvailable,
        Messages.becomesUnavailable, Messages.goesOffline};

    /**
     * Indicates the add alert page. Used in alert dialog to identify which is
     * dialog page is being viewed.
     */
    public static final int ADD_AN_ALERT_PAGE = 1;

    /**
     * Indicates the modify alert page. Used in alert dialog.
     */
    public static final int MODIFY_PAGE = 2;

    /**
     * Only the constructor and setEvent assign m_event, and setEvent rejects anything outside
     * 1..3. So the event is always one of the three constants, and getEvent() - 1 is always a
     * valid index into eventNames.
     */
    private boolean m_bRecurring;
    private boolean m_bBubble;
    private boolean m_bDefaultToneSetting;
    private int m_event;
    private String m_noteText;
    /**
     * Stays null until a custom sound is set. getNewSoundPath returns null in that case.
     */
    private String m_newSoundPath = null;
    private boolean m_defaultSoundPath;

    /**
     * Set the recurring flag. When set to true, the fired alert will not be
     * removed from the alert list.
     * 
     * @param bRecurring
     *            true if we want a recurring alert
     */
    public void setRecurring(final boolean bRecurring) {
        m_bRecurring = bRecurring;
    }

    /**
     * Set to select bubble or dialog alert showing off
     * 
     * @param bBubble
     *            if true, bubble alert is displayed otherwise a dialog box is
     *            displayed.
     */
    public void setBubble(final boolean bBubble) {
        m_bBubble = bBubble;
    }

    /**
     * Set the alert to use the default sound set in the preferences page
     * 
     * @param defaultSound
     *            true to use the default sound
     */
    public void setDefaultToneSetting(final boolean defaultSound) {
        m_bDefaultToneSetting = defaultSound;
    }

    /**
     * Set the alert to use a custom sound. If null or empty string passed in
     * then default (OS) sound is used.
     * 
     * @param newSound
     *            - absolute path to custom sound file
     */
    public void setNewSoundPath(final String newSound) {
        m_newSoundPath = newSound;
    }

    /**
     * Set whether the default sound is selected
     * 
     * @param defaultSound
     *            true, if the default sound is selected
     */
    public void setSelectDefaultSoundPath(final boolean defaultSound) {
        m_defaultSoundPath = defaultSound;
    }

    /**
     * Set the note text for displaying in the alert notification. A null
     * value is ignored.
     * 
     * @param noteText
     *            note text
     */
    public void setNoteText(final String noteText) {
        // A null argument keeps the previous text, so the note text is null only if it was never
        // set.
        if (noteText != null) {
            m_noteText = noteText;
        }
    }

    /**
     * Set the event that triggers the alert. Valid events are BECOMES_AVAILABLE,
     * BECOMES_UNAVAILABLE & GOES_OFFLINE.
     * 
     * @param event
     *            event id
     */
    public void setEvent(final int event) {
        // Matches BECOMES_AVAILABLE..GOES_OFFLINE (1..3). Any other value is ignored silently and
        // the previous event, by default BECOMES_AVAILABLE, is kept.
        if (event > 0 && event < 4) {
            m_event = event;
        }
    }

    /**
     * Returns the alert note text
     * 
     * @return note text
     */
    public String getNoteText() {
        return m_noteText;
    }

    /**
     * Returns the absolute path of the custom alert sound
     * 
     * @return absolute path or null if default sound set
     */
    public String getNewSoundPath() {
        return m_newSoundPath;
    }

    /**
     * Returns select as default sound
     * 
     * @return true, if default sound is selected.
     */
    public boolean getSelectDefaultSoundPath() {
        return m_defaultSoundPath;
    }

    /**
     * Get the recurring option
     * 
     * @return true if a recurring alert
     */
    public boolean getRecurring() {
        return m_bRecurring;
    }

    /**
     * Returns true if this is a bubble alert
     * 
     * @return true if bubble alert
     */
    public boolean getBubbleAlertSetting() {
        return m_bBubble;
    }

    /**
     * Returns the current default tone setting
     * 
     * @return true if the default sound is being used
     */
    public boolean getDefaultToneSetting() {
        return m_bDefaultToneSetting;
    }

    /**
     * Returns the event. BECOMES_AVAILABLE, BECOMES_UNAVAILABLE or
     * GOES_OFFLINE.
     * 
     * @return event id
     */
    public int getEvent() {
        return m_event;
    }

    /**
     * Constructor
     */
    public Alert() {
        // default settings
        m_bRecurring = false;
        m_bBubble = true;
        // This default keeps m_event inside 1..3 even when setEvent is never called or only
        // receives invalid ids.
        m_event = BECOMES_AVAILABLE;
    }

    /**
     * Calculate the hashcode
     * 
     * @return hashcode
     */
    @Override
    public int hashCode() {
        // A null string adds nothing. Flags add 0 for true and 1 for false. With no strings, event
        // 1, bubble on and the other flags off, the steps give 37*17+1 = 630, then 23310, 862471
        // and 31911428. Long strings can push the sum past int range; it wraps, which is harmless
        // for a hash.
        int hash = 17;
        if (m_noteText != null) {
            hash += m_noteText.hashCode();
        }

        if (m_newSoundPath != null) {
            hash += m_newSoundPath.hashCode();
        }

        // hashCode and equals use the same six fields, so equal alerts always hash alike. A field
        // added to one must be added to the other.
        hash = 37 * hash + m_event;
        hash = 37 * hash + (m_bBubble ? 0 : 1);
        hash = 37 * hash + (m_bDefaultToneSetting ? 0 : 1);
        hash = 37 * hash + (m_bRecurring ? 0 : 1);

        return hash;

    }

    /**
     * Alerts are the same if their values are equal
     * 
     * @param object
     *            to check against
     * @return true if the objects are alike
     */
    @Override
    public boolean equals(final Object object) {

        boolean res = false;
        // instanceof is false for null, so equals(null) returns false without dereferencing.
        if (object instanceof Alert) {
            final Alert other = (Alert) object;
            // Each string matches when both are null or both hold equal text. Only then are the
            // flags and event compared.
            boolean strOK = false;
            // compare the note text
            if (((other.m_noteText == null) && (m_noteText == null))
                || ((other.m_noteText != null) && other.m_noteText.equals(m_noteText))) {
                // compare the sound path
                if (((other.m_newSoundPath == null) && (m_newSoundPath == null))
                    || ((other.m_newSoundPath != null) && other.m_newSoundPath.equals(m_newSoundPath))) {
                    strOK = true;
                }
            }

            if (strOK
                && (other.m_bBubble == m_bBubble)
                && (other.m_bDefaultToneSetting == m_bDefaultToneSetting)
                && (other.m_bRecurring == m_bRecurring)
                && (other.m_event == m_event)) {
                res = true;
            }
        }
        return res;
    }

}
