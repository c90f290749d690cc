/*
 * Shows an application-modal dialog that asks how to settle a conflict between the local contact
 * list and another copy: keep the local one, replace it, or merge the two. createDialogArea builds
 * the message, optional count labels, three radio options, a remember checkbox and its own OK
 * button, all stacked with a FormLayout. The usual JFace button bar is suppressed. Pressing OK
 * copies the radio choice and the checkbox state into fields, which callers read through
 * getConflictResolution and rememberMyChoice after the dialog closes.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.managedprefs.UIPreferencePair;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BuddyListConflictDialog extends Dialog
{
    /**
     * Resolution values handed back to callers; the first two are also matched, ignoring case,
     * against the stored preference in getOptionsComposite, and merge is the fallback for anything
     * else.
     */
    public static final String BL_CONFLICT_KEEP_LOCAL = "keepLocal";
    public static final String BL_CONFLICT_REPLACE_LOCAL = "replaceLocal";
    public static final String BL_CONFLICT_MERGE = "merge";

    /**
     * Assigned only in okPressed, so it stays null if the dialog is closed any other way.
     */
    private String blConflictResolution;
    private boolean rememberMyChoice; 
    private Button keepLocalCopyBtn;
    private Button replaceLocalCopyBtn;
    private Button mergeRemoteCopyBtn;
    private Button rememberMyChoiceBtn;

    private final String conflictMsg;
    /**
     * Optional; it affects the layout only if set before createDialogArea runs, which happens when
     * the dialog is opened.
     */
    private BuddyList otherBuddyList;

    /**
     * Constructor
     * 
     * @param shell The parent shell.
     * @param conflictMsg The conflict message.
     */
    protected BuddyListConflictDialog(Shell shell, String conflictMsg)
    {
        super(shell);

        // Only border, title and modality flags are requested, with no close or resize flags.
        setShellStyle(SWT.BORDER | SWT.TITLE | getDefaultOrientation() | SWT.APPLICATION_MODAL);
        this.conflictMsg = conflictMsg;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText(Messages.contactListConflict);
        shell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
    }

    /**
     * @see org.eclipse.jface.window.Window#createButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected Control createButtonBar(Composite parent)
    {
        //Bypass the button bar since only add the OK button to the content.
        return parent;
    }

    /**
     * Must be called before the dialog is opened for the count labels to appear.
     */
    protected void setOtherBuddyList(BuddyList otherBuddyList)
    {
        this.otherBuddyList = otherBuddyList;
    }
    
    /**
     * Create the dialog area with the conflict message, the list counts, the options and the OK button.
     * 
     * @param parent The parent composite.
     */
    protected Control createDialogArea(Composite parent)
    {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        FormLayout formLayout = new FormLayout();
        formLayout.marginBottom = 20;
        dialogArea.setLayout(formLayout);

        Label conflictTextLabel = new Label(dialogArea, SWT.WRAP | SWT.SHADOW_OUT);
        conflictTextLabel.setText(conflictMsg);
        
        Label serverMessageLabel = null;
        Label localMessageLabel = null;
        // The count labels exist only when another list was supplied; without it the options sit
        // directly under the message.
        if (otherBuddyList != null) {
        	int otherPeopleSize = otherBuddyList.getPersonCount(false);
        	int otherGroupSize = otherBuddyList.getGroupCount();
        
        	serverMessageLabel = new Label(dialogArea, SWT.WRAP | SWT.SHADOW_OUT);
        	// NLS.bind fills placeholders {0}, {1} and {2} with the control character, the person
        	// count and the group count, e.g. 12 people and 3 groups give the counts 12 and 3.
        	serverMessageLabel.setText(NLS.bind(Messages.contactListConflictServerCopy, new Object[] {
        			SwtUtils.getControlChar(), new Integer(otherPeopleSize), new Integer(otherGroupSize) }));
        
        	// The count variables are reused here, so from this point they hold the local list's
        	// figures, not the other list's.
        	BuddyList localBuddyList = BuddyListMgr.getInstance().getBuddyList();
        	otherPeopleSize = localBuddyList.getPersonCount(false);
        	otherGroupSize = localBuddyList.getGroupCount();
        
        	localMessageLabel = new Label(dialogArea, SWT.WRAP | SWT.SHADOW_OUT);
        	localMessageLabel.setText(NLS.bind(Messages.contactListConflictLocalCopy, new Object[] { SwtUtils
        			.getControlChar(), new Integer(otherPeopleSize), new Integer(otherGroupSize) }));
        }

        // This call also assigns the three radio-button fields, which createWidgetPrefList and
        // getConflictResolutionSelection later read.
        Composite optionsComposite = getOptionsComposite(dialogArea);

        rememberMyChoiceBtn = new Button(dialogArea, SWT.CHECK);
        rememberMyChoiceBtn.setText(Messages.rememberThisChoice);
                
        Button okBtn = new Button(dialogArea, SWT.PUSH);
        okBtn.setText(" " + Messages.ok + " "); //$NON-NLS-1$ //$NON-NLS-2$
        okBtn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                okPressed();
            }
        });

        // Making OK the default button lets Enter confirm the dialog, which matters because no
        // standard button bar exists.
        Shell shell = getShell();
        if (shell != null)
            shell.setDefaultButton(okBtn);

        FormData data = new FormData();
        // The message is pinned 10 px from the top and left and stretched to 10 px short of the
        // right edge, so SWT.WRAP can wrap it to the dialog width.
        data.top = data.left = new FormAttachment(0, 10);
        data.right = new FormAttachment(100, -10);
        conflictTextLabel.setLayoutData(data);
        Control lastLabel = conflictTextLabel;
        
        if (otherBuddyList != null) {
        	data = new FormData();
        	data.top = new FormAttachment(conflictTextLabel, 10);
        	// The left edge is 15 % of the dialog width plus 10 px, e.g. 70 px in a 400 px wide
        	// area.
        	data.left = new FormAttachment(15, 10);
        	serverMessageLabel.setLayoutData(data);
    
        	data = new FormData();
        	data.top = new FormAttachment(serverMessageLabel, 5);
        	// Aligns the local-copy label with the left edge of the other-copy label.
        	data.left = new FormAttachment(serverMessageLabel, 0, SWT.LEFT);        	
        	localMessageLabel.setLayoutData(data);
        	// lastLabel tracks the lowest label present, so the options attach below it whether or
        	// not the count labels were created.
        	lastLabel = localMessageLabel;
        }

        data = new FormData();
        data.top = new FormAttachment(lastLabel, 10);
        data.left = new FormAttachment(0, 10);
        optionsComposite.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(optionsComposite, 10);
        // A fixed 47 px indent for the checkbox.
        data.left = new FormAttachment(0, 47);
        rememberMyChoiceBtn.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(rememberMyChoiceBtn, 10);
        // The OK button is right-aligned 12 px from the edge, just below the checkbox.
        data.right = new FormAttachment(100,-12);
        okBtn.setLayoutData(data);
        
        // This runs after every widget exists, because createWidgetPrefList reads the button
        // fields.
        ImHub.getDefault().getManagedPreferenceStore().setEditable(createWidgetPrefList());
        return dialogArea;
    }
    
    protected Composite getOptionsComposite(Composite parent)
    {
        Composite optionsComposite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(1, false);
        gridLayout.marginLeft = 30;
        optionsComposite.setLayout(gridLayout);
        
        keepLocalCopyBtn = new Button(optionsComposite, SWT.RADIO);
        keepLocalCopyBtn.setText(Messages.keepLocal);
        keepLocalCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));

        replaceLocalCopyBtn = new Button(optionsComposite, SWT.RADIO);
        replaceLocalCopyBtn.setText(Messages.replaceLocal);
        replaceLocalCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));

        mergeRemoteCopyBtn = new Button(optionsComposite, SWT.RADIO);
        mergeRemoteCopyBtn.setText(Messages.mergeLists);
        mergeRemoteCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));

        // A null or unrecognised preference value falls through to merge, e.g. "KEEPLOCAL" selects
        // keep-local, while "other" selects merge.
        String choice = ImHub.getDefault().getPref("buddyListConflictPref");
        if (choice != null && choice.equalsIgnoreCase(BL_CONFLICT_KEEP_LOCAL)) {
            keepLocalCopyBtn.setSelection(true);
            keepLocalCopyBtn.setFocus();
        } else if (choice != null && choice.equalsIgnoreCase(BL_CONFLICT_REPLACE_LOCAL)) {
            replaceLocalCopyBtn.setSelection(true);
            replaceLocalCopyBtn.setFocus();
        } else { 
        	//Merge
            mergeRemoteCopyBtn.setSelection(true);
            mergeRemoteCopyBtn.setFocus();
        }
        
        return optionsComposite;
    }

    /**
     * Returns the constant for the first selected radio in keep, replace, merge order, or null if
     * none is selected. It needs the widgets to be alive.
     */
    protected String getConflictResolutionSelection()
    {
        String resolution = null;
        if (keepLocalCopyBtn.getSelection())
            resolution = BL_CONFLICT_KEEP_LOCAL;
        else if (replaceLocalCopyBtn.getSelection())
            resolution = BL_CONFLICT_REPLACE_LOCAL;
        else if (mergeRemoteCopyBtn.getSelection())
            resolution = BL_CONFLICT_MERGE;
        return resolution;
    }

    /**
     * Override the okPressed() to store the selected conflict resolution and the remember choice flag.
     * 
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    protected void okPressed()
    {
        // Both values are read before super.okPressed, because that call closes the dialog and its
        // widgets can no longer be queried.
        blConflictResolution = getConflictResolutionSelection();
        rememberMyChoice = rememberMyChoiceBtn.getSelection();
        super.okPressed();
    }
    
    /**
     * Meaningful only after OK was pressed; otherwise null.
     */
    public String getConflictResolution()
    {
        return blConflictResolution;
    }
    
    /**
     * False unless OK was pressed with the checkbox ticked.
     */
    public boolean rememberMyChoice()
    {
        return rememberMyChoice;
    }
    
    /**
     * All three radio buttons share the buddyListConflictPref key, so together they map to one
     * preference, while the checkbox maps to showBuddyListConflictDialog.
     */
    private List<UIPreferencePair> createWidgetPrefList(){
    	List<UIPreferencePair> managedPrefs = new ArrayList<UIPreferencePair>();
    	managedPrefs.add(new UIPreferencePair(keepLocalCopyBtn, "buddyListConflictPref"));
    	managedPrefs.add(new UIPreferencePair(replaceLocalCopyBtn, "buddyListConflictPref")); 
    	managedPrefs.add(new UIPreferencePair(mergeRemoteCopyBtn, "buddyListConflictPref"));
    	managedPrefs.add(new UIPreferencePair(rememberMyChoiceBtn, "showBuddyListConflictDialog"));
    	return managedPrefs;
    }
}
