/*
 * Builds a preference page of four check boxes stacked top to bottom, fills them from stored
 * values, and on OK writes them back to several plugin preference stores. init must run before
 * createContents, because every box but one reads the accessibility store set there. The quickfind
 * box reads the quickfind plugin's store instead. When optimize-alerts is checked, OK also
 * schedules a background job that rewrites many alert-manager preferences. OK then writes a
 * combined userAlerts flag into the click2install preferences, whose node is looked up on first
 * use and cached.
 */
package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.acc.strings.Messages;
import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for accessibility options.
 * 
 */
public class AccPrefsPage extends PreferencePage implements IWorkbenchPreferencePage
{

    /**
     * The check-box fields stay null until createContents runs, which is why performDefaults tests
     * each one before use.
     */
    Button useAcc;

    Button optimizeAlerts;

    Button useLessVerbose;

    Button useArrowKeyForQuickfind;

    /**
     * Cached click2install preference node. If the lookup returns null it stays null, and the next
     * call looks it up again.
     */
    private IEclipsePreferences c2iPrefs;

    protected Control createContents( Composite parent )
    {

        final Composite panel = new Composite( parent, SWT.NONE );
        panel.setLayout( new FormLayout() );
        // The GridData only takes effect if the parent composite uses a GridLayout; FormLayout
        // positions the boxes inside the panel.
        panel.setLayoutData( new GridData( GridData.FILL_BOTH ) );

        useAcc = new Button( panel, SWT.CHECK );
        useAcc.setText( Messages.useAccTranscript );

        optimizeAlerts = new Button( panel, SWT.CHECK );
        optimizeAlerts.setText( Messages.optimizeAlerts );
        
        useLessVerbose = new Button (panel, SWT.CHECK);
        useLessVerbose.setText(Messages.useLessVerbose);

        useArrowKeyForQuickfind = new Button( panel, SWT.CHECK );
        useArrowKeyForQuickfind.setText( Messages.useArrowKeyForQuickfind );

        // Each box is attached 6 pixels below the one before it and to the left edge, and the
        // first sits at the panel's top-left corner. Reordering the boxes means rewiring these top
        // attachments.
        FormData d = new FormData();
        d.top = new FormAttachment( 0, 0 );
        d.left = new FormAttachment( 0, 0 );
        useAcc.setLayoutData( d );

        d = new FormData();
        d.top = new FormAttachment( useAcc, 6 );
        d.left = new FormAttachment( 0, 0 );
        optimizeAlerts.setLayoutData( d );
        
        d = new FormData();
        d.top = new FormAttachment( optimizeAlerts, 6 );
        d.left = new FormAttachment( 0, 0 );
        useLessVerbose.setLayoutData( d );

        d = new FormData();
        d.top = new FormAttachment( useLessVerbose, 6 );
        d.left = new FormAttachment( 0, 0 );
        useArrowKeyForQuickfind.setLayoutData( d );

        // The initial states come from the accessibility store, except the quickfind box, which
        // reads the quickfind plugin's store under the same key.
        useAcc.setSelection( getPreferenceStore().getBoolean( "useAcc" ) );
        optimizeAlerts.setSelection( getPreferenceStore().getBoolean( "optimizeAlerts" ) );
        useLessVerbose.setSelection( getPreferenceStore().getBoolean( "useLessVerbose" ) );
        useArrowKeyForQuickfind.setSelection( QuickfindPlugin.getDefault().getPreferenceStore().getBoolean( "useArrowKeyForQuickfind" ) );

        
        // Passes the four box-to-key pairs to the accessibility plugin's managed preference store.
        // It must follow widget creation, because the pairs hold the widget references.
        Activator.getDefault().getManagedPreferenceStore().setEditable( createWidgetPrefList() );
                                             
        return panel;
    }

    public void init( IWorkbench workbench )
    {
        // Binds the page to the accessibility store, which getPreferenceStore then returns in
        // createContents, performOk and performDefaults.
        setPreferenceStore( Activator.getDefault().getPreferenceStore() );
    }

    public boolean performOk()
    {
        // Saves the four selections under the accessibility keys. A changed useAcc or
        // optimizeAlerts value fires Activator's listener, which switches transcript strings or
        // notifies the alert manager.
        getPreferenceStore().setValue( Activator.PREF_USE_ACC, useAcc.getSelection() );
        getPreferenceStore().setValue( Activator.PREF_OPTIMIZE_ALERTS, optimizeAlerts.getSelection() );
        getPreferenceStore().setValue(Activator.PREF_USE_LESS_VERBOSE, useLessVerbose.getSelection());
        getPreferenceStore().setValue(Activator.PREF_USE_ARROWKEY, useArrowKeyForQuickfind.getSelection());
        // Mirrors useAcc and the less-verbose choice into the chat plugin's store, with useAcc
        // stored under usingAccTranscript, then saves that plugin.
        ImChatPlugin.getDefault().getPreferenceStore().setValue("usingAccTranscript", useAcc.getSelection());
        ImChatPlugin.getDefault().getPreferenceStore().setValue("useLessVerbose", useLessVerbose.getSelection());
        ImChatPlugin.getDefault().savePluginPreferences();
        // The arrow-key choice is also written to the quickfind store, because createContents
        // reads it back from there.
        QuickfindPlugin.getDefault().getPreferenceStore().setValue(Activator.PREF_USE_ARROWKEY, useArrowKeyForQuickfind.getSelection());
        QuickfindPlugin.getDefault().savePluginPreferences();
        UiPlugin.getDefault().savePluginPreferences();

        // The alert rewrite happens only when the box is checked. Unchecking it leaves the
        // alert-manager keys below untouched.
        if( optimizeAlerts.getSelection() )
        {
            // The rewrite runs as an Eclipse job, so it executes on a worker thread after
            // performOk returns rather than on the UI thread.
            Job job = new Job( "setPrefs" )
            {
                protected IStatus run( IProgressMonitor monitor )
                {
                    // Sets the bubble style to standard and clears the listed per-event option
                    // flags. It then sets the sound and sound-response flags for the listed
                    // events, clears the two event 9 options and applies windowType standard to
                    // all alerts.
                    IPreferenceStore ps = AlertManagerPlugin.getDefault().getPreferenceStore();

                    // Alert Properties
                    ps.setValue( "pref_alertbubble_show", "standard" );

                    // Event options
                    ps.setValue( "pref_event_0_option_1", false );
                    ps.setValue( "pref_event_0_option_2", false );
                    ps.setValue( "pref_event_0_option_3", false );
                    ps.setValue( "pref_event_0_option_4", false );
                    ps.setValue( "pref_event_0_option_5", false );
                    ps.setValue( "pref_event_0_option_6", false );

                    ps.setValue( "pref_event_1_option_1", false );
                    ps.setValue( "pref_event_1_option_2", false );
                    ps.setValue( "pref_event_1_option_4", false );
                    ps.setValue( "pref_event_1_option_5", false );
                    ps.setValue( "pref_event_1_option_6", false );

                    ps.setValue( "pref_event_2_option_1", false );
                    ps.setValue( "pref_event_2_option_2", false );
                    ps.setValue( "pref_event_2_option_3", false );

                    ps.setValue( "pref_event_3_option_1", false );
                    ps.setValue( "pref_event_3_option_2", false );
                    ps.setValue( "pref_event_3_option_3", false );

                    ps.setValue( "pref_event_4_option_1", false );
                    ps.setValue( "pref_event_4_option_2", false );
                    ps.setValue( "pref_event_4_option_3", false );

                    ps.setValue( "pref_event_5_option_1", false );
                    ps.setValue( "pref_event_5_option_2", false );
                    ps.setValue( "pref_event_5_option_3", false );

                    ps.setValue( "pref_event_6_option_1", false );
                    ps.setValue( "pref_event_6_option_2", false );
                    ps.setValue( "pref_event_6_option_3", false );

                    ps.setValue( "pref_event_7_option_1", false );
                    ps.setValue( "pref_event_7_option_2", false );
                    ps.setValue( "pref_event_7_option_3", false );

                    ps.setValue( "pref_event_8_option_1", false );
                    ps.setValue( "pref_event_8_option_2", false );
                    ps.setValue( "pref_event_8_option_3", false );

                    // Sounds
                    ps.setValue( "pref_event_0_playsound", true );
                    ps.setValue( "pref_event_0_playsound_response", true );
                    ps.setValue( "pref_event_1_playsound", true );
                    ps.setValue( "pref_event_1_playsound_response", true );
                    ps.setValue( "pref_event_2_playsound", true );
                    ps.setValue( "pref_event_10_playsound", true );
                    ps.setValue( "pref_event_3_playsound", true );
                    ps.setValue( "pref_event_4_playsound", true );
                    ps.setValue( "pref_event_5_playsound", true );
                    ps.setValue( "pref_event_6_playsound", true );
                    ps.setValue( "pref_event_7_playsound", true );
                    ps.setValue( "pref_event_8_playsound", true );

                    ps.setValue( "pref_event_9_option_1", false );
                    ps.setValue( "pref_event_9_option_2", false );

                    AlertManagerPlugin.getDefault().applyAttributeToAll( "windowType", "standard" );

                    // One save at the end persists every value this job set.
                    AlertManagerPlugin.getDefault().savePluginPreferences();
                    return Status.OK_STATUS;
                }
            };
            // A system job is not shown to the user in progress views.
            job.setSystem( true );
            // The job starts after a delay of 1500 milliseconds.
            job.schedule( 1500 );
        }
        // This runs whichever boxes are checked, so turning off both useAcc and optimize-alerts
        // writes userAlerts as false.
        updateClick2InstallPreferences();
        // PreferencePage.performOk returns true by default, which lets the dialog close.
        return super.performOk();
    }

    /**
     * Sync up the c2i plugin preferences
     */
    private void updateClick2InstallPreferences()
    {
        IEclipsePreferences preferences = getClick2InstallPreferences();
        if( preferences != null )
        {
            // Example: optimize-alerts off and useAcc on gives true; only both off gives false.
            boolean userIsProactiveAlert = ( optimizeAlerts.getSelection() || useAcc.getSelection() );
            WorkbenchAdapter.getInstance().setEclipsePreference( preferences, "userAlerts", userIsProactiveAlert );
        }
    }

    private IEclipsePreferences getClick2InstallPreferences()
    {
        if( c2iPrefs == null )
        {
            c2iPrefs = WorkbenchAdapter.getInstance().getEclipsePreferences( "com.ibm.collaboration.realtime.click2install" );
        }
        return c2iPrefs;
    }

    protected void performDefaults()
    {

        // Only the boxes are reset here, and nothing is written; the defaults persist only if OK
        // follows.
        super.performDefaults();
        // The null checks cover a page whose contents were never created.
        if( useAcc != null )
        {
            useAcc.setSelection( getPreferenceStore().getDefaultBoolean( Activator.PREF_USE_ACC ) );
        }
        if( optimizeAlerts != null )
        {
            optimizeAlerts.setSelection( getPreferenceStore().getDefaultBoolean( Activator.PREF_OPTIMIZE_ALERTS ) );
        }
        if( useLessVerbose != null)
        {
            useLessVerbose.setSelection( getPreferenceStore().getDefaultBoolean ( Activator.PREF_USE_LESS_VERBOSE  ));
        }
        if( useLessVerbose != null)
        {
            useLessVerbose.setSelection( getPreferenceStore().getDefaultBoolean ( Activator.PREF_USE_LESS_VERBOSE  ));
        }
        if( useArrowKeyForQuickfind != null)
        {
            // The quickfind box takes its default from the accessibility store, not from the
            // quickfind store it is loaded from in createContents.
            useArrowKeyForQuickfind.setSelection( getPreferenceStore().getDefaultBoolean ( Activator.PREF_USE_ARROWKEY  ));
        }
    }

    /**
     * @return list of button controls to be managed by admins.
     */
    private List< UIPreferencePair > createWidgetPrefList()
    {
        // The order matches the on-screen order. Each pair links a box to the accessibility key
        // that performOk saves it under.
        List< UIPreferencePair > prefs = new ArrayList< UIPreferencePair >();
        prefs.add( new UIPreferencePair( useAcc, Activator.PREF_USE_ACC ) );
        prefs.add( new UIPreferencePair( optimizeAlerts, Activator.PREF_OPTIMIZE_ALERTS ) );
        prefs.add( new UIPreferencePair( useLessVerbose, Activator.PREF_USE_LESS_VERBOSE ) );
        prefs.add( new UIPreferencePair( useArrowKeyForQuickfind, Activator.PREF_USE_ARROWKEY ) );
        return prefs;
    }
    
}
