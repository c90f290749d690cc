/*
 * Holds the auto status settings that a dialog edits. The constructor seeds them once from ImHub
 * preferences and from the community plugin's preferences. Most setters for managed preferences
 * first ask whether that preference is editable. When it is locked, the new value is dropped and
 * logLockedWarning records the preference id with the value that was kept. Every setter, add and
 * remove method raises the shared changed flag when the stored value actually moves, and isChanged
 * exposes that flag.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.ui.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Preferences class for Auto Status dialog and proxy variables between the
 * Auto Status dialog and ImHub preferences.
 */
public class AutoStatusPrefs
{
    /**
     * The logger is named after the package rather than the class, so any code in the package
     * asking for that name gets this same Logger instance.
     */
    private static final Logger logger = Logger.getLogger(AutoStatusPrefs.class.getPackage().getName());

    /**
     * version and lastUpdated start as non-null strings, so the first call with a different value
     * already marks the prefs as changed.
     */
    private String version = "0"; //$NON-NLS-1$
    private String lastUpdated = "0"; //$NON-NLS-1$
    /**
     * The selected messages start empty rather than null because their setters skip the change
     * check while the current value is null.
     */
    private String selectedMeetingMsg = ""; 					//$NON-NLS-1$
    private String selectedScreenSharingMsg = ""; 				//$NON-NLS-1$
    private boolean awayWhenLocked;
    private boolean useDifferentMsg = false;
    private boolean autoChange;
    private boolean avToAway;
    private boolean awayToAv;
    private boolean prompt;
    private boolean sharingAutoChange;
    private boolean sharingPrompt;
    private boolean logoutWhenIdle;
    private boolean logoutWhenLocked;
    private int when;
    private int minutes;
    private List<String> meetingMsgs;
    private List<String> screenSharingMsgs;
    private boolean backWhenUnlocked;
    /**
     * These are status codes for the idle, locked, meeting and sharing cases; their setters take
     * any int with no range or editability check.
     */
    private int statusWhenIdle = 4;
    private int statusWhenLocked = 4;
    private final List<String> statusIdleMsgs = null;
    private final List<String> statusLockedMsgs = null;
    /**
     * These start null, so the first set of either one never raises changed; only a later
     * differing value does.
     */
    private String selectedIdleMsg = null;
    private String selectedLockedMsg = null;
    private int statusWhenMtg = -1;
    private int statusWhenSharing = -1;
    /**
     * Set true by setters and by the add and remove methods whenever a value changes; in this
     * class only the constructor sets it back to false.
     */
    protected boolean changed;
    /**
     * True when running on Notes; setNotesLock updates it without touching changed.
     */
    private boolean notesLock;

    /**
     * Reads the settings once; later changes in the preference stores do not reach an existing
     * instance.
     */
    public AutoStatusPrefs()
    {
    	// Manual Config is true if manualConfigAutoStatusChange == true, false otherwise 
    	if (ImHub.getDefault().getPrefAsBoolean("manualConfigAutoStatusChange"))
    	{
    		// Manual Config is true and therefore we read the minutes from ImHub preferences
    		this.minutes = ImHub.getDefault().getPrefAsInt("minutesForIdleKeyboardMouse");
    	}
    	else
    	{
    		// Manual Config is false and therefore we read the minutes from the RTC Plugin Community preferences
    		this.minutes = CommunityApiPlugin.getDefault().getPluginPreferences().getInt("idleTimeout");
    	}
        // The logout flags come from the community plugin's preferences, which is why their
        // setters check editability in the managed store under that plugin's id instead of through
        // ImHub.isEditable.
        this.logoutWhenIdle = CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("logoutWhenIdle");
        this.logoutWhenLocked = CommunityApiPlugin.getDefault().getPluginPreferences().getBoolean("logoutWhenLocked");
        // Both lists start empty and non-null, so contains, add and remove work before any setter
        // runs.
        this.meetingMsgs = new ArrayList<String>();
        this.screenSharingMsgs = new ArrayList<String>();
        this.changed = false;

        if(PlatformUtil.isNotes())
        {
        	this.notesLock = true;
        }

        // when encodes the meeting choice: 1 when whenIamInAOnlineMtg is on and
        // selectStatusOnlyScreenShare is off, and 2 when both are on. The ternary below always
        // gives 1 because this branch already requires the meeting pref to be true. When the
        // meeting pref is off, neither branch runs and when stays at its default of 0, even if the
        // screen-share pref is on.
        if (ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg") && !ImHub.getDefault().getPrefAsBoolean("selectStatusOnlyScreenShare"))
        {
            this.when = ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg") ? 1: 0;
        }
        else if(ImHub.getDefault().getPrefAsBoolean("whenIamInAOnlineMtg") && ImHub.getDefault().getPrefAsBoolean("selectStatusOnlyScreenShare"))
        {
            this.when = 2;
        }
        this.awayWhenLocked = ImHub.getDefault().getPrefAsBoolean("lockPCWithOSLock");
        this.autoChange = ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg");
        this.avToAway = ImHub.getDefault().getPrefAsBoolean("keyboardMouseInactivity");
        this.awayToAv = ImHub.getDefault().getPrefAsBoolean("backWhenKeyboardMouseActive");
        // prompt, sharingAutoChange and sharingPrompt all derive from the single
        // autoChangeMyStatusInMtg pref. For example, a true pref gives autoChange true, prompt
        // false, sharingAutoChange true and sharingPrompt false; after that the setters change
        // each one on its own.
        this.prompt =  !ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg");
        this.sharingAutoChange = ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg");
        this.sharingPrompt = !ImHub.getDefault().getPrefAsBoolean("autoChangeMyStatusInMtg");
        this.backWhenUnlocked = ImHub.getDefault().getPrefAsBoolean("backWhenUnlocked");


    }

	public boolean getAutoChange()
    {
        return autoChange;
    }
    /**
     * When the pref is locked, the call only logs, and the warning reports the kept value, not the
     * one that was requested.
     */
    public void setAutoChange(boolean autoChange)
    {
    	if (ImHub.getDefault().isEditable("autoChangeMyStatusInMtg"))
    	{
    		if (this.autoChange != autoChange)
    		{
    			this.changed = true;
    		}
    		this.autoChange = autoChange;
    	}
    	else
    	{
    		logLockedWarning("autoChangeMyStatusInMtg", Boolean.toString(this.autoChange));
    	}
    }
	public boolean getAvToAway()
    {
        return avToAway;
    }
    public void setAvToAway(boolean avToAway)
    {
    	if (ImHub.getDefault().isEditable("keyboardMouseInactivity"))
    	{
	    	if (this.avToAway != avToAway)
    		{
    			this.changed = true;
	    	}
	    	this.avToAway = avToAway;
	    }
	    else
    	{
	    	logLockedWarning("keyboardMouseInactivity", Boolean.toString(this.avToAway));
    	}
    }
    public boolean getAwayToAv()
    {
        return awayToAv;
    }
    public void setAwayToAv(boolean awayToAv)
    {
        if (ImHub.getDefault().isEditable("backWhenKeyboardMouseActive"))
        {
		    if (this.awayToAv != awayToAv)
		    {
		        this.changed = true;
		    }
            this.awayToAv = awayToAv;
        }
        else
        {
            logLockedWarning("backWhenKeyboardMouseActive", Boolean.toString(this.awayToAv));
        }
    }

    public boolean logoutWhenIdle ()
    {
        return logoutWhenIdle;
    }
    public void setLogoutWhenIdle(boolean logoutWhenIdle)
    {
        // Editability is looked up by plugin id and key in the managed store, matching the
        // community preference the constructor read this flag from.
        if (ImHub.getDefault().getManagedPreferenceStore().isEditable("com.ibm.collaboration.realtime.community", "logoutWhenIdle"))
        {
    		if (this.logoutWhenIdle != logoutWhenIdle)
    		{
    			this.changed = true;
    		}
    	this.logoutWhenIdle = logoutWhenIdle;
        }
        else
        {
            logLockedWarning("logoutWhenIdle", Boolean.toString(this.logoutWhenIdle));
        }
    }

    public boolean logoutWhenLocked()
    {
        return logoutWhenLocked;
    }
    public void setLogoutWhenLocked(boolean logoutWhenLocked)
    {
        if (ImHub.getDefault().getManagedPreferenceStore().isEditable("com.ibm.collaboration.realtime.community", "logoutWhenLocked"))
        {
	    	if (this.logoutWhenLocked != logoutWhenLocked)
    		{
    			this.changed = true;
    		}
    		this.logoutWhenLocked = logoutWhenLocked;
        }
    	else
    	{
            logLockedWarning("logoutWhenLocked", Boolean.toString(this.logoutWhenLocked));
	    }
    }

    /**
     * Returns the live internal list, so any change made through it bypasses the changed flag.
     */
    public List<String> getMeetingMsgs()
    {
        return meetingMsgs;
    }
	/**
	 * contains compares by equals; a duplicate returns false and leaves changed untouched.
	 */
	public boolean addMeetingMsg(String meetingMsg)
	{
		if(meetingMsgs.contains(meetingMsg))
			return false;
		else
		{
			this.changed = true;
			return meetingMsgs.add(meetingMsg);
		}
	}
	/**
	 * Marks the prefs changed before removing, so changed is set even when the message was not in
	 * the list; the return value tells whether anything was removed.
	 */
	public boolean removeMeetingMsg(String meetingMsg)
	{
		this.changed = true;
		return this.meetingMsgs.remove(meetingMsg);
	}
    /**
     * Stores the caller's reference itself. List.equals compares element by element in order, so a
     * reordered list counts as a change. While the current list is null, no change is flagged, and
     * the add and remove methods would throw NullPointerException.
     */
    public void setMeetingMsgs(List<String> meetingMsgs)
    {
		if ((this.meetingMsgs != null) && !this.meetingMsgs.equals(meetingMsgs))
		{
			this.changed = true;
		}
		this.meetingMsgs = meetingMsgs;
    }

    public int getMinutes()
    {
        return this.minutes;
    }

    /**
     * A warning is logged only when the ImHub minutes pref is locked and manual config is on. With
     * manual config off, minutes came from the community idleTimeout, so the ImHub lock is
     * ignored: a locked pref plus manual config false still lets 10 replace 15 and marks changed.
     */
    public void setMinutes(int minutes)
    {
    	if (!ImHub.getDefault().isEditable("minutesForIdleKeyboardMouse") &&
    		ImHub.getDefault().getPrefAsBoolean("manualConfigAutoStatusChange"))
    	{
    		logLockedWarning("minutesForIdleKeyboardMouse", Integer.toString(this.minutes));
    	}
    	else
    	{
	    	if (this.minutes != minutes)
	    	{
	    		this.changed = true;
	    	}
	    	this.minutes = minutes;
	    }
    }

    public boolean getPrompt()
    {
        return this.prompt;
    }
    /**
     * The prompt setters and setSharingAutoChange are all gated by the autoChangeMyStatusInMtg
     * lock, the same as autoChange.
     */
    public void setPrompt(boolean prompt)
    {
        if (ImHub.getDefault().isEditable("autoChangeMyStatusInMtg"))
        {
		    if (this.prompt != prompt)
    		{
    			this.changed = true;
		    }
		    this.prompt = prompt;
        }
        else
    	{
            logLockedWarning("autoChangeMyStatusInMtg", Boolean.toString(this.prompt));
        }
    }

    /**
     * Like getMeetingMsgs, this exposes the internal list without change tracking.
     */
    public List<String> getScreenSharingMsgs()
    {
        return screenSharingMsgs;
    }
	public boolean addScreenSharingMsg(String screenSharingMsg)
	{
		if(screenSharingMsgs.contains(screenSharingMsg))
			return false;
		else
		{
		    this.changed = true;
			return screenSharingMsgs.add(screenSharingMsg);
		}
	}
	public boolean removeScreenSharingMsg(String screenSharingMsg)
	{
	    this.changed = true;
		return this.screenSharingMsgs.remove(screenSharingMsg);
	}
    /**
     * This follows the same reference, equality and null rules as setMeetingMsgs.
     */
    public void setScreenSharingMsgs(List<String> screenSharingMsgs)
    {
        if ((this.screenSharingMsgs != null) && !this.screenSharingMsgs.equals(screenSharingMsgs))
    	{
    		this.changed = true;
    	}
        this.screenSharingMsgs = screenSharingMsgs;
    }

    public boolean getSharingAutoChange()
    {
        return sharingAutoChange;
    }
    public void setSharingAutoChange(boolean sharingAutoChange)
    {
        if (ImHub.getDefault().isEditable("autoChangeMyStatusInMtg"))
        {
	        if (this.sharingAutoChange != sharingAutoChange)
	        {
	            this.changed = true;
        	}
            this.sharingAutoChange = sharingAutoChange;
        }
        else
        {
            logLockedWarning("autoChangeMyStatusInMtg", Boolean.toString(this.sharingAutoChange));
        }
    }
    public boolean getSharingPrompt()
    {
        return this.sharingPrompt;
    }
    public void setSharingPrompt(boolean sharingPrompt)
    {
        if (ImHub.getDefault().isEditable("autoChangeMyStatusInMtg"))
        {
	        if (this.sharingPrompt != sharingPrompt)
	        {
	            this.changed = true;
	        }
            this.sharingPrompt = sharingPrompt;
        }
        else
        {
            logLockedWarning("autoChangeMyStatusInMtg", Boolean.toString(this.sharingPrompt));
        }
    }
    public String getVersion()
    {
        return version;
    }
    /**
     * equals(null) is false, so replacing a non-null version with null marks changed; once the
     * version is null, no later set flags a change.
     */
    public void setVersion(String version)
    {
        if ((this.version != null) && !this.version.equals(version))
		{
			this.changed = true;
		}
        this.version = version;
    }
    public int getWhen()
    {
        return when;
    }
    /**
     * The value is accepted when the meeting pref is editable, or when the screen-share pref is
     * editable and the current when is above 0. For example, with the meeting pref locked, the
     * screen-share pref open and when at 1, a call with 2 is stored; with when at 0 it is refused.
     */
    public void setWhen(int when)
    {
        if (ImHub.getDefault().isEditable("whenIamInAOnlineMtg") ||
                (ImHub.getDefault().isEditable("selectStatusOnlyScreenShare") && this.when > 0))
    	{
    	    if (this.when != when)
    	    {
        	    this.changed = true;
    	    }
    	    this.when = when;
        }
    	else
    	{
            // Each locked pref gets its own warning. The reported value is rebuilt from when: the
            // meeting pref counts as on for when > 0, and the screen-share pref counts as on for
            // when == 2.
            if(!ImHub.getDefault().isEditable("whenIamInAOnlineMtg")){
                logLockedWarning("whenIamInAOnlineMtg", Boolean.toString(this.when > 0));
            }
            if(!ImHub.getDefault().isEditable("selectStatusOnlyScreenShare")){
                logLockedWarning("selectStatusOnlyScreenShare", Boolean.toString(this.when == 2));
            }
        }
    }
    public String getSelectedMeetingMsg()
    {
        return selectedMeetingMsg;
    }
    public void setSelectedMeetingMsg(String selectedMeetingMsg)
    {
        // This is skipped only when the current value is null, which the empty-string start value
        // avoids.
        if ((this.selectedMeetingMsg != null) && !this.selectedMeetingMsg.equals(selectedMeetingMsg))
    	{
    		this.changed = true;
   	    }
   	    this.selectedMeetingMsg = selectedMeetingMsg;
   }
  public String getSelectedScreenSharingMsg()
  {
      return selectedScreenSharingMsg;
  }
  public void setSelectedScreenSharingMsg(String selectedScreenSharingMsg)
  {
      if ((this.selectedScreenSharingMsg != null) && !this.selectedScreenSharingMsg.equals(selectedScreenSharingMsg))
      {
          this.changed = true;
      }
      this.selectedScreenSharingMsg = selectedScreenSharingMsg;
  }
  public String getLastUpdated()
  {
      return lastUpdated;
  }
  public void setLastUpdated(String lastUpdated)
  {
        if ((this.lastUpdated != null) && !this.lastUpdated.equals(lastUpdated))
        {
        this.changed = true;
        }
        this.lastUpdated = lastUpdated;
   }
  public boolean getAwayWhenLocked()
  {
      return awayWhenLocked;
  }
  public void setAwayWhenLocked(boolean awayWhenLocked)
  {
        if (ImHub.getDefault().isEditable("lockPCWithOSLock"))
        {
		if (this.awayWhenLocked != awayWhenLocked)
		{
		    this.changed = true;
		}
		this.awayWhenLocked = awayWhenLocked;
        }
        else
        {
            logLockedWarning("lockPCWithOSLock", Boolean.toString(this.awayWhenLocked));
        }
  }
  public boolean getUseDifferentMsg()
  {
        return useDifferentMsg;
  }
  /**
   * There is no editability check here, unlike the managed settings.
   */
  public void setUseDifferentMsg(boolean useDifferentMsg)
  {
      if (this.useDifferentMsg != useDifferentMsg)
      {
          this.changed = true;
      }
      this.useDifferentMsg = useDifferentMsg;
  }
  public boolean getBackWhenUnlocked()
  {
      return backWhenUnlocked;
  }
  public List<String> getStatusIdleMsgs()
  {
 return statusIdleMsgs;
  }
  public List<String> getStatusLockedMsgs()
  {
 return statusLockedMsgs;
  }
  public int getStatusWhenIdle()
  {
 return statusWhenIdle;
  }
  public int getStatusWhenLocked()
  {
      return statusWhenLocked;
  }
  public int getStatusWhenMtg()
  {
    return statusWhenMtg;
  }
  public int getStatusWhenSharing()
  {
    return statusWhenSharing;
  }
  public void setBackWhenUnlocked(boolean backWhenUnlocked)
  {
        if (ImHub.getDefault().isEditable("backWhenUnlocked"))
        {
		if (this.backWhenUnlocked != backWhenUnlocked)
		{
		    this.changed = true;
		}
		this.backWhenUnlocked = backWhenUnlocked;
        }
        else
        {
            logLockedWarning("backWhenUnlocked", Boolean.toString(this.backWhenUnlocked));
        }
  }
  /**
   * Starting from null, the first value is stored without marking changed.
   */
  public void setSelectedIdleMsg(String selectedIdleMsg)
  {
        if ((this.selectedIdleMsg != null) && !this.selectedIdleMsg.equals(selectedIdleMsg))
        {
            this.changed = true;
        }
        this.selectedIdleMsg = selectedIdleMsg;
  }
  public String getSelectedIdleMsg()
  {
      return selectedIdleMsg;
  }
  public void setSelectedLockedMsg(String selectedLockedMsg)
  {
      if ((this.selectedLockedMsg != null) && !this.selectedLockedMsg.equals(selectedLockedMsg))
      {
          this.changed = true;
      }
      this.selectedLockedMsg = selectedLockedMsg;
  }
  public String getSelectedLockedMsg()
  {
      return selectedLockedMsg;
  }

  /**
   * The status setters do no lock check, so a managed lock cannot block them.
   */
  public void setStatusWhenIdle(int statusWhenIdle)
  {
    if (this.statusWhenIdle != statusWhenIdle)
    {
        this.changed = true;
    }
    this.statusWhenIdle = statusWhenIdle;
  }

  public void setStatusWhenLocked(int statusWhenLocked)
  {
    if (this.statusWhenLocked != statusWhenLocked)
    {
        this.changed = true;
    }
    this.statusWhenLocked = statusWhenLocked;
  }

  public void setStatusWhenMtg(int statusWhenMtg)
  {
    if (this.statusWhenMtg != statusWhenMtg)
    {
        this.changed = true;
    }
    this.statusWhenMtg = statusWhenMtg;
  }

  public void setStatusWhenSharing(int statusWhenSharing)
  {
    if (this.statusWhenSharing != statusWhenSharing)
    {
      this.changed = true;
    }
    this.statusWhenSharing = statusWhenSharing;
  }

  public boolean isChanged()
  {
    return changed;
  }

	public boolean isNotesLock() {
		return notesLock;
	}

	/**
	 * This setter does not mark the prefs as changed.
	 */
	public void setNotesLock(boolean notesLock) {
		this.notesLock = notesLock;
	}

	/**
	 * Logs a warning if this field is a locked managed preference.
	 */
	private void logLockedWarning(String prefId, String prefValue)
	{
		// The isLoggable guard avoids building the parameter array when WARNING messages are
		// filtered out.
		if (logger.isLoggable(Level.WARNING))
		{
			logger.log(Level.WARNING, LogMessages.warn_SettingIsLocked, new String[]{prefId, prefValue});
		}
	}
}
