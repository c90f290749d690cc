package com.ibm.collaboration.realtime.people.internal.livenames;

import com.ibm.collaboration.realtime.im.community.CommunityApiPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.livenames.ResolveFilter;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.HashMap;
import java.util.Hashtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Filter implementation for resolving live names. Key thing here is that it checks for the existence of a forced
 * preference which affects the behavior of the extension.
 * 
 * The trickiest bit is to keep track of the state while the user is filling out the form. To that end we store a
 * temporary value in a hash and then check that value when the form is submitted.
 */
public class CanonicalNameResolveFilter implements ResolveFilter {

    /**
     * Button on form
     */
    Button useCanonicalNamesBtn = null;

    /**
     * cached value of the use canonical name setting read from notes.ini
     */
    private Boolean notesIniUseCanonicalNameValue;

    /**
     * community id to the name of its "checked notes.ini" preference
     */
    private final Hashtable<String, String> checkedNotesIniForCanonicalPrefNames = new Hashtable<String, String>();

    /**
     * The per-community flag name is this prefix plus the community id, e.g. community "abc" gives
     * "checkedNotesIniUseCanonicalName.abc".
     */
    private static final String CHECKED_NOTES_INI_USE_CANONICAL_NAME = "checkedNotesIniUseCanonicalName.";

    private static final String iniKey = "IM_USE_CANONICAL_NAME";

    /**
     * Checkbox changes wait here, keyed by community id, until formSubmitted applies and removes
     * them. An id that is still null is stored under the null key.
     */
    private HashMap<String, Boolean> useCanonicalSelections = new HashMap<String, Boolean>();

    /**
     * If the filter is enabled
     */
    public boolean isEnabled(CommunityConfig config) {
        // This is inverted: the filter is enabled only on Notes when canonical names are not in
        // use, and then filter() rewrites the id.
        boolean result = false;
        if (PlatformUtil.isNotes()) {
            if (!getUseCanonicalNames(config)) {
                result = true;
            }
        }

        return result;
    }

    public boolean isVisible(CommunityConfig config) {
        boolean isvisible = true;
        if (!PlatformUtil.isNotes()) {
            isvisible = false;
        }
        return isvisible;
    }

    /**
     * Does the resolving of the livename ID
     */
    public String filter(String id, CommunityConfig config) {
        // When the filter is disabled, the id is returned unchanged.
        String filtered = id;
        if (isEnabled(config)) {
            filtered = PeopleUtil.beautifyContactId(id);
        }
        return filtered;
    }

    /**
     * create the form controls
     */
    public Control createControls(Composite composite, final CommunityConfig config) {
        Composite composite1;
        composite1 = new Composite(composite, SWT.NULL);
        FormData data;
        composite1.setLayout(new FormLayout());
        data = new FormData();

        useCanonicalNamesBtn = new Button(composite1, SWT.CHECK);
        useCanonicalNamesBtn.setText(Messages.canonicalNameForLookup);
        boolean useCanonicalNames = getUseCanonicalNames(config);
        useCanonicalNamesBtn.setSelection(useCanonicalNames);
        // A forced override value is shown but cannot be changed by the user.
        if (useCanonicalNamesOverridePrefApplies(config)) {
            useCanonicalNamesBtn.setEnabled(false);
        }

        FormData fdcb1 = new FormData();
        fdcb1.top = new FormAttachment(0, 10);
        fdcb1.left = new FormAttachment(0, 0);
        useCanonicalNamesBtn.setLayoutData(fdcb1);

        Label l = new Label(composite1, SWT.WRAP);
        l.setText(Messages.optionsChangedWarning);
        FormData lfd2 = new FormData();
        lfd2.top = new FormAttachment(useCanonicalNamesBtn, 10);
        lfd2.left = new FormAttachment(0, 0);
        l.setLayoutData(lfd2);
        l.setVisible(true);

        useCanonicalNamesBtn.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                Button button = (Button) evt.getSource();
                boolean selected = button.getSelection();
                useCanonicalSelections.put(config.getId(), selected);
            }
        });

        return composite1;
    }

    /**
     * Form has been submitted so lets update the values
     **/
    public void formSubmitted(CommunityConfig config) {
        // No entry means the checkbox was not touched, so the config keeps its value, or takes the
        // notes.ini value if notes.ini has not yet been checked for it. Removing the
        // entry stops a stale choice from being applied on a later submit.
        Boolean selected = useCanonicalSelections.get(config.getId());
        if (selected != null) {
            config.setResolveLivenames(selected);
            useCanonicalSelections.remove(config.getId());
        } else if (!config.isManaged() && !checkedNotesIniForUseCanonicalNames(config)) {
            config.setResolveLivenames(getUseCanonicalNamesfromNotesIni());
        }
    }

    /**
     * Config has been saved
     */
    public void configSaved(CommunityConfig config) {
        // first time this community is saved: mark it as checked against notes.ini
        if (!checkedNotesIniForUseCanonicalNames(config)) {
            // After this mark is set, getUseCanonicalNames uses the config's own value instead of
            // notes.ini. It is saved at once and skipped while the id is null.
            setCheckedNotesIniForUseCanonicalNames(config);
        }
    }

    /**
     * Returns the canonical names value
     */
    private boolean getUseCanonicalNames(CommunityConfig config) {
        boolean result = false;

        // Precedence is: managed config, then an applicable override preference, then the stored
        // value or notes.ini.
        if (config.isManaged()) {
            // if managed, always return the value that is present in the
            // communityconfig
            result = config.resolveLivenames();
        } else if (useCanonicalNamesOverridePrefApplies(config)) {
            // only applies if the override pref is actually available and it's
            // in force
            int forcedUseCanonicalNamesValue = CommunityApiPlugin.getDefault().getPluginPreferences()
                    .getInt("useCanonicalNamesOverride");

            // Values 0 and 2 force false and 1 and 3 force true. This branch runs only for values
            // that useCanonicalNamesOverridePrefApplies accepts.
            if (forcedUseCanonicalNamesValue == 0) {
                result = false;
            } else if (1 == forcedUseCanonicalNamesValue) {
                result = true;
            } else if (2 == forcedUseCanonicalNamesValue) {
                result = false;
            } else if (3 == forcedUseCanonicalNamesValue) {
                result = true;
            }
        } else {
            if (config.getId() == null) {
                // no comm ID yet --> look at notes.ini
                result = this.getUseCanonicalNamesfromNotesIni();
            } else {
                // once notes.ini has been checked for this community use its own
                // value, otherwise read notes.ini
                if (checkedNotesIniForUseCanonicalNames(config)) {
                    result = config.resolveLivenames();
                } else {
                    result = this.getUseCanonicalNamesfromNotesIni();
                }
            }
        }
        
        return result;
    }

    /**
     * Returns if the override pref exists. If it does it means we are configured to do something other then the
     * defaults.
     */
    private boolean useCanonicalNamesOverridePrefExists() {
        return CommunityApiPlugin.getDefault().getPluginPreferences().contains("useCanonicalNamesOverride");
    }

    /**
     * Not all override values apply to all communities: 0 and 1 apply to every community, 2 and 3 only to the
     * default community.
     */
    private boolean useCanonicalNamesOverridePrefApplies(CommunityConfig config){
        boolean result = false;
        if(useCanonicalNamesOverridePrefExists()){
            // Values outside 0 to 3 never apply, so the notes.ini path is used for them.
            int forcedUseCanonicalNamesValue = CommunityApiPlugin.getDefault().getPluginPreferences()
                    .getInt("useCanonicalNamesOverride");
            if (forcedUseCanonicalNamesValue == 0) {
                result = true;
            } else if (forcedUseCanonicalNamesValue == 1) {
                result = true;
            } else if (forcedUseCanonicalNamesValue == 2) {
                // Values 2 and 3 for a non-default community fall through to the notes.ini or
                // stored value.
                if(CommunityUtil.isDefaultCommunity(config.getId())){
                    result = true;
                }
            }  else if (forcedUseCanonicalNamesValue == 3) {
                if(CommunityUtil.isDefaultCommunity(config.getId())){
                    result = true;
                }
            }
        }
        return result;
    }
    
    /**
     * for notes communities: this Community has been checked for UseCanonicalNames in the notes.ini already
     */
    private boolean checkedNotesIniForUseCanonicalNames(CommunityConfig config) {
        boolean result = false;
        // A null id reports false, so a community that has not been saved always reads notes.ini.
        if (config.getId() != null) {
            String checkedNotesIniForUseCanonicalNamesPref = getCheckedNotesIniForUseCanonicalNamesPref(config);
            result = PeopleApiPlugin.getDefault().getPluginPreferences().getBoolean(
                    checkedNotesIniForUseCanonicalNamesPref);
        }

        return result;
    }

    /**
     * for notes communities: mark this community as checked for UseCanonicalNames in the notes.ini already
     */
    private void setCheckedNotesIniForUseCanonicalNames(CommunityConfig config) {
        if (config.getId() != null) {
            PeopleApiPlugin.getDefault().getPluginPreferences().setValue(
                    getCheckedNotesIniForUseCanonicalNamesPref(config), true);
            PeopleApiPlugin.getDefault().savePluginPreferences();
        }
    }

    /**
     * checkedNotesIniForUseCanonicalNames preference name of the corresponding community, cached in a table
     */
    private String getCheckedNotesIniForUseCanonicalNamesPref(CommunityConfig config) {
        // Hashtable rejects null keys. Both callers check the id for null before calling this.
        String checkedNotesIniForUseCanonicalNamesPref = checkedNotesIniForCanonicalPrefNames.get(config.getId());
        if (checkedNotesIniForUseCanonicalNamesPref == null) {
            checkedNotesIniForUseCanonicalNamesPref = new StringBuilder().append(CHECKED_NOTES_INI_USE_CANONICAL_NAME)
                    .append(config.getId()).toString();
            checkedNotesIniForCanonicalPrefNames.put(config.getId(), checkedNotesIniForUseCanonicalNamesPref);
        }
        return checkedNotesIniForUseCanonicalNamesPref;
    }

    // Returns notes.ini value
    private boolean getUseCanonicalNamesfromNotesIni() {
        // notes.ini is read once per filter instance, and later edits to it are not seen. Only
        // exactly 1 means true; a missing key defaults to 0, which means false.
        if (notesIniUseCanonicalNameValue == null) {
            ResolveResourceReader bundle = new ResolveResourceReader();
            int value = bundle.getNotesIntResource(iniKey, 0);
            if (value == 1) {
                notesIniUseCanonicalNameValue = new Boolean(true);
            } else {
                notesIniUseCanonicalNameValue = new Boolean(false);
            }
        }
        return notesIniUseCanonicalNameValue;
    }

    /**
     * The button is null before createControls runs and is disposed once the form is gone.
     */
    public void initForm(CommunityConfig config) {
        // only initialize the form controls if used canonical pref button available
        if (useCanonicalNamesBtn != null && !useCanonicalNamesBtn.isDisposed()) {
            boolean useCanonicalNames = getUseCanonicalNames(config);
            useCanonicalNamesBtn.setSelection(useCanonicalNames);
        }
    }

    /**
     * Enables or disables the button
     */
    public void setEnabled(boolean enabled) {
        // createControls must have run before this is called.
        useCanonicalNamesBtn.setEnabled(enabled);
    }

}
