/*
 * Preference page that lists auto status events in a table, with an edit panel for the selected
 * event. createContents loads the shared AutoStatusPrefs from AutoStatusStorageMgr into a static
 * field before calling the base createContents, and createPreferenceExtension passes that same
 * object to each AutoStatusListExtension. Above the table, FormAttachments stack an events text, a
 * separator and an auto status text. A selection listener keeps the panel's group label prefixed
 * with the "when not using" text for the selected event. performOk lets the extensions apply their
 * changes and then saves the shared object.
 */
package com.ibm.collaboration.realtime.privacy;

import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListDescriptor;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListExtension;
import com.ibm.collaboration.realtime.ui.prefs.PreferenceListPage;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class AutoStatusPrefPage extends PreferenceListPage {

    /**
     * Static, so every page instance shares one object, and it is replaced each time
     * createContents runs.
     */
    protected static AutoStatusPrefs asPrefs;

    public AutoStatusPrefPage() {
        super("com.ibm.collaboration.realtime.autostatus", //$NON-NLS-1$
                Messages.autoStatusPreferencePageHeader, true);
    }

    @Override
    protected Control createContents(Composite parent) {
        asPrefs = AutoStatusStorageMgr.getInstance().getAutoStatusPrefs();

        Control returnControl = super.createContents(parent);

        /* top */
        Text eventLabel = new Text(getTableControl().getParent(), SWT.WRAP | SWT.READ_ONLY);
        eventLabel.setText(Messages.eventslabel);
        eventLabel.setBackground(getTableControl().getParent().getBackground());
        // moveAbove changes only the z-order; the FormData below sets the position.
        eventLabel.moveAbove(prefTable);

        FormData eventLabelFormData = new FormData();
        // Sits 8 pixels below the inherited directions control. The left and right sides are inset
        // 4 pixels from the parent's edges.
        eventLabelFormData.top = new FormAttachment(directions, 8);
        eventLabelFormData.left = new FormAttachment(0, 4);
        eventLabelFormData.right = new FormAttachment(100, -4);
        eventLabel.setLayoutData(eventLabelFormData);

        // separator line
        Label line = new Label(getTableControl().getParent(), SWT.SEPARATOR | SWT.HORIZONTAL);
        FormData labelFormData = new FormData();
        // The separator sits 2 pixels below the events text, and the auto status text sits 2
        // pixels below the separator.
        labelFormData.top = new FormAttachment(eventLabel, 2);
        labelFormData.left = new FormAttachment(0, 4);
        labelFormData.right = new FormAttachment(100, -4);
        line.setLayoutData(labelFormData);

        /* top again... */
        Text autostatusLabel = new Text(getTableControl().getParent(), SWT.WRAP | SWT.READ_ONLY);
        autostatusLabel.setText(Messages.autostatusLabel);
        autostatusLabel.setBackground(getTableControl().getParent().getBackground());
        autostatusLabel.moveBelow(eventLabel);

        FormData autostatusLabelFormData = new FormData();
        autostatusLabelFormData.top = new FormAttachment(line, 2);
        autostatusLabelFormData.left = new FormAttachment(0, 4);
        autostatusLabelFormData.right = new FormAttachment(100, -4);
        autostatusLabel.setLayoutData(autostatusLabelFormData);


        FormData tableFormData = new FormData();
        // The table starts 10 pixels below the auto status text and has a fixed height of 170
        // pixels.
        tableFormData.top = new FormAttachment(autostatusLabel, 10);
        tableFormData.left = new FormAttachment(0, 4);
        tableFormData.right = new FormAttachment(100, -4);
        tableFormData.height = 170;
        getTableControl().setLayoutData(tableFormData);

        // Prefixes the label shown when the page opens; the listener below rebuilds it on each
        // selection.
        if (groupLabel != null)
            groupLabel.setText(Messages.whenNotUsingLabel+"  "+groupLabel.getText()); //$NON-NLS-1$

        // Display the event name as approprate for this on selection in the edit panel
        if (prefTable != null) {
            prefTable.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    TableItem item = (TableItem) event.item;
                    boolean _bOk = true;
                    String name = (String) item.getData();
                    if (event.detail == SWT.CHECK)
                        _bOk = true; //user triggered..
                    // When the event item is the first selected row, the name is read from that
                    // selection.
                    if ((prefTable.getSelectionCount() > 0)
                            && (item.equals(prefTable.getSelection()[0]))) //programatic trigger
                    {
                        _bOk = true;
                        name = (String) prefTable.getSelection()[0].getData();
                    }

                    if (_bOk) //checkbox or selection was changed
                    {
                        // Finds the descriptor whose id equals the item's data string and rebuilds
                        // the group label from it; if no id matches, the label is left as it is.
                        for (int i = 0; i < descs.length; i++) {
                            PreferenceListDescriptor desc = descs[i];
                            if (desc.getId().compareTo(name) == 0) {
                                groupLabel.setText(Messages.whenNotUsingLabel
                                        +"  "
                                        +getLabel(currentPref, desc));
                            }

                        }
                    }

                }

            });

        }

		// On Mac Yosemite, the table is resized to its preferred size after layout data is set.
		if (OSUtils.isMacYosemite())
		    prefTable.pack();

        return returnControl;
    }

    /**
     * Creates the extension for the given preference and hands the
     * auto status preferences to it when it is an auto status extension.
     **/
    protected PreferenceListExtension createPreferenceExtension(PreferenceListDescriptor descriptor) {
        // Extensions of other types are returned without the shared prefs.
        PreferenceListExtension ext = super.createPreferenceExtension(descriptor);
        if (ext instanceof AutoStatusListExtension)
            ((AutoStatusListExtension) ext).setAutoStatusPrefs(asPrefs);
        return ext;

    }

    public boolean performOk() {
        // The base performOk runs first so the extension panels write into asPrefs before it is
        // saved; the save happens even when the base returns false.
        boolean success = super.performOk(); //updates the specific extensions panels..
        AutoStatusStorageMgr.getInstance().saveData(asPrefs);
        return success; 
    }

    public AutoStatusPrefs getAutoStatusPrefs() {
        return asPrefs;
    }

    protected String getLabel(PreferenceListExtension pref, PreferenceListDescriptor desc) {
        // A null or empty label from the base falls back to the descriptor's own label.
        String label = super.getLabel(pref, desc);
        if (label != null && label.length() > 0)
            return label;
        else 
            return desc.getLabel();
    }

}
