/*
 * Workbench preference page that edits a transcript folder setting and lets the user choose one of
 * the storage preference extensions contributed for this plug-in. The workbench calls init first
 * to collect descriptors keyed by id; createContents then builds a folder text field, a read-only
 * combo of visible extensions and a group whose StackLayout shows one extension page at a time,
 * and finally loads values through initSettings. Both combo selection and initSettings go through
 * selectPreference, which disables the previous extension, shows or builds the chosen page and
 * syncs the combo index. performOk writes the folder value, lets the current extension save its
 * own values, then saves the managed store if it changed.
 */
package com.ibm.collaboration.realtime.exchange;

import com.ibm.collaboration.realtime.exchange.strings.LogMessages;
import com.ibm.collaboration.realtime.exchange.strings.Messages;
import com.ibm.collaboration.realtime.ui.managedprefs.ManagedPreferenceStore;
import com.ibm.collaboration.realtime.ui.managedprefs.PreferenceStoreMgr;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListDescriptor;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListManager;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class ExchangePreferences extends PreferencePage implements IWorkbenchPreferencePage {

    /**
     * Every method checks isLoggable(FINER) before its entering/exiting calls, so no tracing work
     * is done when that level is off.
     */
    private static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName());

    /**
     * Also used by the activator to filter this page out of the workbench when no valid storage
     * session exists.
     */
    public static final String PREFID = "com.ibm.collaboration.realtime.exchange.prefs"; //$NON-NLS-1$

    /**
     * Keys into the managed preference store; the folder and storage id keys are also checked for
     * editability, which decides whether the text field and the combo can be changed.
     */
    public static final String EXCHANGE_TRANSCRIPT_FOLDER = "ExchangeTranscriptFolder"; //$NON-NLS-1$

    public static final String EXCHANGE_MESSAGE_STORE = "ExchangeMessageStore"; //$NON-NLS-1$

    public static final String EXCHANGE_PROFILE = "ExchangeProfile"; //$NON-NLS-1$
    public static final String EXCHANGE_STORAGE_ID = "ExchangeStorageId"; //$NON-NLS-1$

    /**
     * Filled by init; because this is a HashMap, its iteration order sets the order in which combo
     * entries are added.
     */
    private final HashMap<String, PreferenceListDescriptor> descs = new HashMap<String, PreferenceListDescriptor>();
    /**
     * Kept parallel to the combo items: index i holds the descriptor id of combo entry i, so a
     * selection index maps back to an id and an id maps to an index.
     */
    private final ArrayList<String> preferredStorageModel = new ArrayList<String>();

    private Label labelTranscriptFolder;
    private Text transcriptFolderText;
    private Combo preferredStorage;
    private Group prefGroup;
    private StackLayout prefGroupStack;
    /**
     * Extension whose page is on top of the stack; it is the only one disabled on switch, saved in
     * performOk and reset in performDefaults.
     */
    private PreferenceListExtension currentPref;
    private String oldTranscriptFolder;

    /**
     * Looks up the managed store by the bundle's symbolic name; this needs the plug-in to be
     * started, since it dereferences ExchangePlugin.getDefault().
     */
    public static ManagedPreferenceStore getPreferences() {
        PreferenceStoreMgr mgr = PreferenceStoreMgr.getInstance();
        return mgr.getPreferenceStore(ExchangePlugin.getDefault().getBundle().getSymbolicName());
    }

    /**
     * Uses the extension's own label and falls back to the descriptor's label when the extension
     * returns null or an empty string.
     */
    private String getLabel(PreferenceListExtension pref, PreferenceListDescriptor desc) {
        String text = pref.getLabel();
        if (text == null || text.length() <= 0) {
            text = desc.getLabel();
        }
        return text;
    }

    /**
     * Called by createContents for each descriptor, only to decide whether it gets a combo entry
     * and what label that entry shows.
     */
    protected PreferenceListExtension createPreferenceExtension(PreferenceListDescriptor pref) {
        return pref.createObject();
    }

    /**
     * Builds the extension's widgets in parent and makes parent the StackLayout's top control, so
     * parent must be a direct child of prefGroup; the page is laid out before initializeValues
     * fills it and setEnabled is applied last.
     */
    protected void createPreferenceControls(final PreferenceListExtension pref, Composite parent, boolean enable) {
        final String METHOD_NAME = "createPreferenceControls(PreferenceListExtension)"; //$NON-NLS-1$
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME);
        }

        pref.createControls(parent);

        // tell StackLayout to display this page of controls
        prefGroupStack.topControl = parent;
        parent.layout();
        pref.initializeValues();
        pref.setEnabled(enable);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME);
        }
    }

    /**
     * Wraps a new extension in a FillLayout composite tagged with the descriptor id through
     * setData; that tag is what setSelectedPreference matches later. If createObject returns null,
     * nothing is added and the stack's top control stays as it was.
     */
    private void createPreferenceControls(final PreferenceListDescriptor desc, Composite parent, boolean enable) {
        final String METHOD_NAME = "createPreferenceControls(PreferenceListDescriptor)"; //$NON-NLS-1$
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME);
        }

        final PreferenceListExtension pref = desc.createObject();
        if (pref != null) {
            Composite comp = new Composite(parent, SWT.NONE);
            comp.setLayout(new FillLayout());
            comp.setData(desc.getId());
            createPreferenceControls(pref, comp, enable);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME);
        }
    }

    /**
     * Scans prefGroup's composite children for one whose data equals the descriptor id; on a match
     * it becomes the top control and true is returned, otherwise false tells the caller to build a
     * new page.
     */
    private boolean setSelectedPreference(PreferenceListDescriptor desc) {
        final String METHOD_NAME = "setSelectedPreference"; //$NON-NLS-1$
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME, desc.getId());
        }

        // see if desc already exists in stack
        Control[] children = prefGroup.getChildren();
        for (int i = 0; i < children.length; ++i) {
            if (children[i] instanceof Composite) {
                Composite comp = (Composite) children[i];
                String id = (String) comp.getData();
                if (desc.getId().compareTo(id) == 0) {
                    // tell StackLayout to display the controls
                    prefGroupStack.topControl = comp;
                    return true;
                }
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME, desc.getId());
        }

        return false;
    }

    /**
     * The id must be a key of descs, since the looked-up descriptor is dereferenced at once.
     */
    private void selectPreference(String preferredStorageId) {
        final String METHOD_NAME = "selectPreference"; //$NON-NLS-1$
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME, preferredStorageId);
        }

        PreferenceListDescriptor desc = descs.get(preferredStorageId);

        // Disabling the old extension first leaves only the chosen one enabled: a new page is
        // built with enable set to true and a reused page is enabled explicitly below.
        if (currentPref != null) {
            currentPref.setEnabled(false);
        }
        currentPref = desc.getObject();

        // if not found, add new prefGroup content for this prefs descriptor
        if (!setSelectedPreference(desc)) {
            createPreferenceControls(desc, prefGroup, true);
        }
        else {
            currentPref.setEnabled(true);
        }
        // Relayout so the StackLayout actually shows the new top control.
        prefGroup.layout();

        // Moves the combo to the entry for this id, which matters when the call comes from
        // initSettings; e.g. with model ["a","b"], selecting "b" selects index 1. An id without a
        // combo entry leaves the selection unchanged.
        for (int i = 0; i < preferredStorageModel.size(); ++i) {
            if (preferredStorageModel.get(i).equals(preferredStorageId)) {
                preferredStorage.select(i);
                break;
            }
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME, preferredStorageId);
        }
    }

    /**
     * @see PreferencePage#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        final String METHOD_NAME = "createContents"; //$NON-NLS-1$
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME);
        }

        // The scrolled page is what the page returns; all widgets go into its body.
        ScrolledPage sc = new ScrolledPage(parent);

        Composite composite = sc.getBody();
        FormLayout layout = new FormLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        composite.setLayout(layout);

        preferredStorage = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);

        labelTranscriptFolder = new Label(composite, SWT.NONE);
        labelTranscriptFolder.setText(Messages.transcriptFolderLabel);

        transcriptFolderText = new Text(composite, SWT.BORDER);
        // On focus loss, keeps oldTranscriptFolder in step with whatever was typed.
        transcriptFolderText.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                if (!transcriptFolderText.getText().equals(oldTranscriptFolder)) {
                    oldTranscriptFolder = transcriptFolderText.getText();
                }
            }
        });

        // A locked key in the managed store leaves the field read-only.
        transcriptFolderText.setEditable(getPreferences().isEditable(EXCHANGE_TRANSCRIPT_FOLDER));
        // Form chain: the label sits at the top-left margin, the text 5 px below it and 150 px
        // wide, the combo 10 px below the text with the same width, and the group 10 px below the
        // combo, stretched to the right and bottom edges.
        FormData data = new FormData();
        data.top = new FormAttachment(labelTranscriptFolder, 5, SWT.BOTTOM);
        data.left = new FormAttachment(labelTranscriptFolder, 0, SWT.LEFT);
        data.width = 150;
        transcriptFolderText.setLayoutData(data);

        data = new FormData();
        data.left = new FormAttachment(transcriptFolderText, 0, SWT.LEFT);
        data.right = new FormAttachment(transcriptFolderText, 0, SWT.RIGHT);
        data.top = new FormAttachment(transcriptFolderText, 10, SWT.BOTTOM);
        preferredStorage.setLayoutData(data);

        preferredStorage.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The selection index is looked up in the parallel model list to get the
                // descriptor id.
                String preferredStorageId = preferredStorageModel.get(preferredStorage.getSelectionIndex());
                selectPreference(preferredStorageId);
            }
        });

        prefGroup = new Group(composite, SWT.NONE);
        prefGroup.setText(""); //$NON-NLS-1$
        prefGroupStack = new StackLayout();
        prefGroupStack.marginHeight = 1;
        prefGroupStack.marginWidth = 1;
        prefGroup.setLayout(prefGroupStack);

        data = new FormData();
        data.top = new FormAttachment(preferredStorage, 10, SWT.BOTTOM);
        data.left = new FormAttachment(preferredStorage, 0, SWT.LEFT);
        data.right = new FormAttachment(100, 0);
        data.bottom = new FormAttachment(100, 0);
        prefGroup.setLayoutData(data);

        // A fresh extension is created for each descriptor only to query visibility and label; the
        // label and id are appended together so the combo and model stay index-aligned.
        if (descs != null) {
            for (PreferenceListDescriptor desc : descs.values()) {
                PreferenceListExtension pref = createPreferenceExtension(desc);
                if (pref.isVisible()) {
                    preferredStorage.add(getLabel(pref, desc));
                    preferredStorageModel.add(desc.getId());
                }
            }
        }
        // E.g. with only one visible extension the combo stays disabled even when the storage id
        // key is editable.
        preferredStorage.setEnabled(getPreferences().isEditable(EXCHANGE_STORAGE_ID)
                && preferredStorageModel.size() > 1);

        // Must run after every widget exists, because it sets the text field and selects into the
        // combo and stack.
        initSettings(false);

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME);
        }

        return sc;
    }

    /**
     * Collects the preference list extensions contributed for this plug-in.
     */
    public void init(IWorkbench workbench) {
        // A later descriptor with the same id replaces an earlier one in the map.
        PreferenceListDescriptor[] plugins = PreferenceListManager.getExtensionsForPlugin(ExchangePlugin.PLUGIN_ID);

        for (int i = 0; i < plugins.length; ++i) {
            descs.put(plugins[i].getId(), plugins[i]);
        }
    }

    /**
     * Reloads default values into the widgets and asks the current extension to reset its own
     * values before the superclass handles defaults.
     */
    protected void performDefaults() {
        initSettings(true);
        super.performDefaults();
    }

    /**
     * Reads the folder and storage id from either the stored or the default values, then selects
     * the descriptor with that id only if its object reports itself enabled.
     */
    private void initSettings(boolean resetToDefaults) {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), "initSettings"); //$NON-NLS-1$
        }

        String prefStore = null;
        if (resetToDefaults) {
            oldTranscriptFolder = getPreferences().getDefaultString(EXCHANGE_TRANSCRIPT_FOLDER);
            prefStore = getPreferences().getDefaultString(EXCHANGE_STORAGE_ID);
            if (currentPref != null) {
                currentPref.resetDefaults();
            }
        } else {
            oldTranscriptFolder = getPreferences().getString(EXCHANGE_TRANSCRIPT_FOLDER);
            prefStore = getPreferences().getString(EXCHANGE_STORAGE_ID);
        }

        transcriptFolderText.setText(oldTranscriptFolder);

        for (PreferenceListDescriptor desc : descs.values()) {
            if ((desc.getId().equals(prefStore)) && 
                (desc.getObject().isEnabled()))
            {
                selectPreference(desc.getId());
                break;
            }
        }
        // Fallback when nothing is selected yet: e.g. a stored id "x" missing from descs, with
        // model ["a","b"], selects "a". On a defaults reset currentPref is usually already set, so
        // the previous choice stays.
        if (currentPref == null && preferredStorageModel.size() > 0) {
            prefStore = preferredStorageModel.get(0);
            selectPreference(prefStore);
        }

        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), "initSettings"); //$NON-NLS-1$
        }
    }

    public boolean performOk() {
        final String METHOD_NAME = "performOk";
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(ExchangePreferences.class.getName(), METHOD_NAME);
        }

        // The folder text is written before the extension saves, so it is in the store even if the
        // extension's save throws.
        getPreferences().setValue(EXCHANGE_TRANSCRIPT_FOLDER, transcriptFolderText.getText());

        try {
            if (currentPref != null) {
                currentPref.saveValues();
            }
        }
        catch (RuntimeException e) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.configurationFailure, e);
            }
            // Rethrown after logging, so the store save and super.performOk are skipped when the
            // extension fails to save.
            throw e;
        }

        if (getPreferences().needsSaving()) {
            try {
                // An IOException here is only logged at FINE, and the superclass result is
                // returned anyway.
                getPreferences().save();
            }
            catch (IOException e) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, LogMessages.configurationFailure, e);
                }
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(ExchangePreferences.class.getName(), METHOD_NAME);
        }
        return super.performOk();
    }
}
