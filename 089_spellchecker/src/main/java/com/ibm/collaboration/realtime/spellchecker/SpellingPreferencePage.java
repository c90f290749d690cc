package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.annotate.AnnotationProviderManager;
import com.ibm.collaboration.realtime.spellchecker.strings.Messages;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.icu.util.ULocale;
import com.ibm.rcp.textanalyzer.TextAnalyzerFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Spelling Preference page for the Spellchecker.
 */
public class SpellingPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private Button check;

    private Combo dicLangCombo;

    private static SpellingPreferencePage spellingPrefPage = null;

    // The index of the dictionary language that was selected when the preference
    // page was first opened.
    private int initSelection;

    // The array of supported dictionaries.
    private String[] supportedDictionaries;

    // The array of dictionary names for the dictionaries.
    private String[] dictionaryNames;

    /**
     * This is a display name in the default locale, computed once when the class loads.
     * performDefaults puts it into the combo.
     */
    private static final String DEFAULT_DICTIONARY = new ULocale("en_US").getDisplayName();

    // The dictionary language that was retrieved from the preference store.
    public static String selectedDicLang = retrieveDictionaryLang();

    /*
     * (non-JavaDoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite parent) {

        // Create the preference page composite.
        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new FormLayout());

        // Create spell check button.
        FormData data1 = new FormData();
        data1.left = new FormAttachment(0, 0);
        data1.top = new FormAttachment(0, 0);
        check = new Button(comp, SWT.CHECK);
        check.setText(Messages.checkMySpelling);
        // The "checkSpelling" key is shared with performOk and performDefaults.
        check.setSelection(SpellcheckerPlugin.getDefault().getPluginPreferences().getBoolean("checkSpelling"));
        check.setLayoutData(data1);

        // Create dictionary label.
        FormData data2 = new FormData();
        data2.left = new FormAttachment(0, 0);
        data2.top = new FormAttachment(check, 15, SWT.BOTTOM);
        Label dicLangLabel = new Label(comp, SWT.NONE);
        dicLangLabel.setText(Messages.dicLangLabel);
        dicLangLabel.setLayoutData(data2);

        // Create dictionary language combo.
        FormData data3 = new FormData();
        data3.left = new FormAttachment(dicLangLabel);
        if (SwtUtils.usingHighContrast()) {
            data3.top = new FormAttachment(check, 15, SWT.BOTTOM);
        } else {
            data3.top = new FormAttachment(dicLangLabel, -3, SWT.TOP);
        }
        dicLangCombo = new Combo(comp, SWT.DROP_DOWN | SWT.BORDER | SWT.READ_ONLY);
        dicLangCombo.setLayoutData(data3);

        // Set the combo box entries to be the dictionary names.
        dicLangCombo.setItems(dictionaryNames);
        // Set the default value of the combo box (for resets).
        dicLangCombo.setText(DEFAULT_DICTIONARY);
        // Set the current value of the combo box to the last saved dictionary.
        for (int i = 0; i < supportedDictionaries.length; i++)
            if (supportedDictionaries[i].equals(selectedDicLang)) {
                // Entries are matched on the stored dictionary code, not the display name. This
                // explicit selection overrides the default text set above. If nothing matches, the
                // combo keeps whatever that default text selected.
                dicLangCombo.select(i);
                break;
            }
        // performOk compares against this index to decide whether the dictionary changed and a
        // restart is needed.
        initSelection = dicLangCombo.getSelectionIndex();

        comp.addControlListener(new ControlAdapter() {

            public void controlResized(ControlEvent arg0) {
                comp.layout();
            }
        });

        return comp;
    }

    /**
     * Return the shared instance of SpellingPreferencePage, if one has been set
     * 
     * @return the shared SpellingPreferencePage instance, or null
     */
    public static SpellingPreferencePage getDefault() {
        return spellingPrefPage;
    }

    /*
     * (non-JavaDoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performOk()
     */
    public boolean performOk() {
        // Get the spell check preference state from the check box.
        boolean spellCheck = check.getSelection();
        // Get the previous spell check preference.
        boolean previous = SpellcheckerPlugin.getDefault().getPluginPreferences().getBoolean("checkSpelling");

        // The preference is saved before the provider is enabled or disabled. It is saved even
        // when it did not change.
        SpellcheckerPlugin.getDefault().getPluginPreferences().setValue("checkSpelling", spellCheck);
        SpellcheckerPlugin.getDefault().savePluginPreferences();

        // Spell check preference has been changed.
        if (previous != spellCheck) {
            if (spellCheck == false) {
                // Disable the spell checker.
                AnnotationProviderManager.getInstance().disableAnnotationProvider(SpellingAnnotationProvider.class);
            } else {
                // Enable the spell checker.
                AnnotationProviderManager.getInstance().enableAnnotationProvider(SpellingAnnotationProvider.class);
            }
        }

        // Set the current dictionary to be the one that is chosen in the combo
        // box.
        selectedDicLang = supportedDictionaries[dicLangCombo.getSelectionIndex()];

        // The dictionary language has been changed. Need to restart the
        // application.
        if (dicLangCombo.getSelectionIndex() != initSelection) {
            // Save the new dictionary language to the preference store.
            saveDictionaryLang();

            // performOk runs on the UI thread, so the current display is available here.
            Shell shell = Display.getCurrent().getActiveShell();

            // Prompt if user wants to restart the application when it is running
            // standalone.
            if (WorkbenchAdapter.isStandalone()) {
                boolean restart = MessageDialog.openQuestion(shell, Messages.dictionaryChange_title, Messages.dictionaryChangeNeedRestart);
                if (restart) {
                    // The restart is scheduled 250 ms later on the UI thread rather than called
                    // directly, so performOk returns first.
                    UIJob restartJob = new UIJob("Dictionary Restart Job") {

                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            PlatformUI.getWorkbench().restart();
                            return Status.OK_STATUS;
                        }

                    };
                    restartJob.setPriority(Job.INTERACTIVE);
                    restartJob.setSystem(true);
                    restartJob.schedule(250);
                }
            }
            // Otherwise, inform the user that a restart is needed.
            else {
                // When not standalone, the user is only told to restart. No restart is triggered.
                MessageDialog.openInformation(shell, Messages.dictionaryChange_title, Messages.dictionaryChangeNeedRestart);
            }
        }
        return super.performOk();
    }

    /*
     * (non-JavaDoc)
     * 
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    protected void performDefaults() {
        boolean defaultSpelling = SpellcheckerPlugin.getDefault().getPluginPreferences().getDefaultBoolean("checkSpelling");
        check.setSelection(defaultSpelling);
        // Set the combo box to display initial value.
        dicLangCombo.setText(DEFAULT_DICTIONARY);
        // Default dictionary is set to the US English dictionary.
        selectedDicLang = "en-US";
        super.performDefaults();
    }

    /*
     * (non-JavaDoc)
     * 
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
        // Retrieve all the dictionaries that are supported.
        supportedDictionaries = TextAnalyzerFactory.getSpellCheckerInstance().getSupportedLocales();
        // dictionaryNames is parallel to supportedDictionaries. A combo index maps straight back
        // to a dictionary code in performOk.
        dictionaryNames = new String[supportedDictionaries.length];
        // Generate the display names for the corresponding dictionary locale.
        for (int i = 0; i < supportedDictionaries.length; i++) {
            StringBuffer sb = new StringBuffer(supportedDictionaries[i]);
            // Codes must be at least five characters, with the language at 0..1 and the region at
            // 3..4. A region of "XX" means language only. For example, "de-XX" becomes "de" and
            // "en-US" becomes "en_US" before the display name is looked up. Shorter codes throw
            // StringIndexOutOfBoundsException.
            if ((sb.substring(3, 5)).compareToIgnoreCase("XX") == 0) {
                // dictionary locale is of 2-letter type.
                sb = new StringBuffer(sb.substring(0, 2));
            } else {
                // dictionary locale is of 4-letter type.
                sb.replace(2, 3, "_");
            }
            dictionaryNames[i] = new ULocale(sb.toString()).getDisplayName();
        }
    }

    /**
     * Retrieve the last saved dictionary language value from the preference
     * store.
     * 
     * @return The dictionary value
     */
    private static String retrieveDictionaryLang() {
        String savedDicLang = null;
        savedDicLang = SpellcheckerPlugin.getDefault().getPluginPreferences().getString("dictionaryLanguage");
        return savedDicLang;
    }

    /**
     * Save the dictionary language value into the preference store.
     */
    private static void saveDictionaryLang() {
        // This stores the static field, so selectedDicLang must already hold the new code when
        // this is called.
        SpellcheckerPlugin.getDefault().getPluginPreferences().setValue("dictionaryLanguage", selectedDicLang);
        SpellcheckerPlugin.getDefault().savePluginPreferences();
    }

}
