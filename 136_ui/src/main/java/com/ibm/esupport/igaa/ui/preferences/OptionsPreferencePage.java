/*
 * Builds the options page from two radio groups bound to the plug-in's preference store, one for
 * the content level and one for showing the case sidebar. Each choice saves a fixed digit string
 * under a PreferenceConstants key, the same strings that ISAPreferencesHelper's listener turns
 * into viewer options.
 */
package com.ibm.esupport.igaa.ui.preferences;

import com.ibm.esupport.igaa.ui.Activator;
import com.ibm.esupport.igaa.ui.nls.Messages;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Defines the preference page that is shown for ISA.
 * 
 *
 */
public class OptionsPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {

    /** Constructor. */
    public OptionsPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
        // Uses the store that PreferenceInitializer fills with defaults. It is set in the
        // constructor so the field editors find it when they load their values.
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        setPreferenceStore(store);
        setDescription(Messages.OptionsPreferencePage_description);
    }

    /** Creates the field editors */
    @Override
    public void createFieldEditors() {
        // Each row is a label followed by its stored value, and "2" is the initial default.
        String[][] labelsAndValuesContent = new String[][] {
                { Messages.OptionsPreferencePage_contentLevelShowAll, "3" }, //$NON-NLS-1$
                { Messages.OptionsPreferencePage_contentLevelShowIntro, "2"}, //$NON-NLS-1$
                { Messages.OptionsPreferencePage_contentLevelShowHeaders, "1"}}; //$NON-NLS-1$

        // One column stacks the choices vertically, and the final true draws the group inside a
        // titled box.
        addField(new RadioGroupFieldEditor(PreferenceConstants.P_CONTENT_LEVEL,
                Messages.OptionsPreferencePage_contentLevelLabel, 1, 
                labelsAndValuesContent, getFieldEditorParent(), true));

        String[][] labelsAndValuesCaseMgmt = new String[][] {
                { Messages.OptionsPreferencePage_caseManagementShow, "0" }, //$NON-NLS-1$
                { Messages.OptionsPreferencePage_caseManagementHide, "1"}}; //$NON-NLS-1$

        addField(new RadioGroupFieldEditor(
                PreferenceConstants.P_DISPLAY_CASE_SIDEBAR, Messages.OptionsPreferencePage_caseManagementLabel,
                1, labelsAndValuesCaseMgmt, getFieldEditorParent(), true));
    }

    @Override
    public void init(IWorkbench workbench) {
    }
}
