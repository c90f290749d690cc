package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alert.storage.AlertStorageMgr;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.alerts.Alert;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Singleton that holds the alert being built or edited by the wizard until saveAlert commits it to
 * the person's alert list.
 */
public class AlertMeWhenManager
{
    private Hashtable allAlertsHashtable;

    private Vector m_currentUserAlertList;
    private Alert m_currentTempAlert = null;
    private PersonInternal person;

    private static AlertMeWhenManager theAlertsManager = new AlertMeWhenManager();

    private boolean bModify = false; // used for editing an existing alert (If
                                     // the Modify page is from the wizard page
                                     // this will be true.)

    private int nModifyIndex = 0; // stores an index to the modifying alert in
                                  // the array of current user alerts.

    public static AlertMeWhenManager getInstance ()
    {
        return theAlertsManager;
    }

    private AlertMeWhenManager ()
    {
        init();
    }

    public void init ()
    {
        allAlertsHashtable = new Hashtable();
        m_currentUserAlertList = new Vector();
        m_currentUserAlertList.clear();
    }

    public void removeAllAlertsForThisCurrentUser (String personId)
    {
        // A no-op when nothing is stored under the id.
        if (allAlertsHashtable.containsKey(personId))
        {
            allAlertsHashtable.remove(personId);
        }
    }

    /**
     * index must be a valid position in the stored list. The stored value is cast to ArrayList.
     */
    public void removeOneAlertForThisCurrentUser (String personId, int index)
    {
        if (allAlertsHashtable.containsKey(personId))
        {
            List alertList = (ArrayList) allAlertsHashtable.get(personId);
            alertList.remove(index);
            allAlertsHashtable.put(personId, alertList);
        }
    }
    
    /**
     * Marks the next save as replacing the alert at nIndex instead of appending a new one.
     */
    public void setEventModifyForUser (int whenData, int nIndex,boolean isDefaultToneSetting,
             String sound,boolean isSystemSound)
    {
        // The temp alert is created lazily, so the event and detail setters can be called in
        // either order and still fill the same alert.
        if (m_currentTempAlert == null)
        {
            m_currentTempAlert = new Alert();
        }
        bModify = true;
        nModifyIndex = nIndex;
        m_currentTempAlert.setEvent(whenData);
        m_currentTempAlert.setDefaultToneSetting(isDefaultToneSetting);
        m_currentTempAlert.setNewSoundPath(sound);
        m_currentTempAlert.setSelectDefaultSoundPath(isSystemSound);
    }

    /*
     * Sets the temporary current alert's when data.
     * 
     * @param whenData The when data the user has chosen.
     */
    public void setEventForUser (int whenData, boolean isDefaultToneSetting,
            String sound, boolean isSystemSound)
    {
        if (m_currentTempAlert == null)
        {
            m_currentTempAlert = new Alert();
        }
        m_currentTempAlert.setEvent(whenData);
        m_currentTempAlert.setDefaultToneSetting(isDefaultToneSetting);
        m_currentTempAlert.setNewSoundPath(sound);
        m_currentTempAlert.setSelectDefaultSoundPath(isSystemSound);
    }

    /*
     * Sets the temporary current alert's when data and note text that is to be
     * shown.
     * 
     * @param chk_Auto_Reset Whether or not the alert is to be should not be
     * removed automatically after it is shown
     * 
     * @param nRadioData Bubble or Alert Only data
     * 
     * @param sText Any Notes the user has added.
     */
    public void setAlertDetailsForUser (boolean chk_Auto_Reset, boolean nRadioData,
            String sText)
    {
        if (m_currentTempAlert == null)
        {
            m_currentTempAlert = new Alert();
        }
        m_currentTempAlert.setRecurring(chk_Auto_Reset);
        m_currentTempAlert.setBubble(nRadioData);
        m_currentTempAlert.setNoteText(sText);
    }

    public void setPerson (Person _person)
    {
        person = (PersonInternal) _person;
    }

    /**
     * Requires that one of the setters has started a temp alert; after saveAlert it is null again.
     */
    public int getCurrentUserEvent ()
    {
        return m_currentTempAlert.getEvent();
    }

    public Alert getCurrentTempAlert ()
    {
        return m_currentTempAlert;
    }

    public void saveAlert ()
    {
        // Without a person nothing is saved, and the temp alert and modify state are kept.
        if (person == null)
            return;

        // Works on a copy of the person's alert list and hands the copy back through setAlerts.
        m_currentUserAlertList = (Vector) person.getAlerts().clone();
        if (bModify)
        {
            // In modify mode the alert keeps its position. For example, with 3 alerts and
            // nModifyIndex 1, alert 1 is replaced and the list still holds 3 entries.
            m_currentUserAlertList.remove(nModifyIndex);
            m_currentUserAlertList.add(nModifyIndex, m_currentTempAlert);
        }
        else
            m_currentUserAlertList.add(m_currentTempAlert);

        person.setAlerts(m_currentUserAlertList);
        // Reset so that the next wizard run starts a new alert in add mode.
        bModify = false;
        nModifyIndex = 0;
        m_currentTempAlert = null;

        // Persisted only after the person's list has been updated.
        AlertStorageMgr.getInstance().saveAlerts();
    }

    public void setBModify (boolean modify)
    {
        bModify = modify;
    }

}
