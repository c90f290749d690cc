/*
 * Shows the room settings as tabs in a FormNavigator, one per ITabbedDialogContribution passed in,
 * each built against the given Session. createDialogArea builds the tabs and records in a map
 * which item belongs to which contribution; that map drives tab selection, selection-change
 * notices and setSelection. The navigator's ok, cancel and selection callbacks route back into
 * okPressed, cancelPressed and handleSelectionChanged. Saving asks every contribution in list
 * order to accept its changes and stops at the first refusal, whose tab is brought to the front.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyUtil;
import com.ibm.rtc.meetings.ui.FormNavigator;
import com.ibm.rtc.meetings.ui.FormNavigatorAdapter;
import com.ibm.rtc.meetings.ui.FormNavigatorItem;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.LogMessages;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditRoomSettingsDialog  extends Dialog {
    
    protected Session session = null;
    private FormNavigator formNavigator = null;
    /**
     * The full list as given, including contributions that get no tab; okPressed walks this list,
     * not the map.
     */
    private List<? extends ITabbedDialogContribution> editDlgContributors = null;
    private Map<FormNavigatorItem, ITabbedDialogContribution> contributorToFormNavigatorItemMap = new HashMap<FormNavigatorItem, ITabbedDialogContribution>();    
    protected ITabbedDialogContribution currentSelection = null;
    /**
     * Id stored by setSelection; if it is set before the dialog area is built, createDialogArea
     * uses it to pick the first tab shown.
     */
    protected String contributionToSelect = null;
    protected FormNavigatorItem itemToSelect = null;
    
    private static Logger logger = Logger.getLogger(EditRoomSettingsDialog.class.getName());
    
    /**
     * Constructs an instance
     * 
     * @param shell
     *            the parent shell
     */
    public EditRoomSettingsDialog(Shell shell, Session session, List<? extends ITabbedDialogContribution> contributors) {
        super(shell);
        this.session = session;
        this.editDlgContributors = contributors;
        // Swaps application modality for primary modality, so only the parent shell is blocked,
        // and lets the user resize the window.
        setShellStyle( (getShellStyle() & ~SWT.APPLICATION_MODAL) | SWT.RESIZE | SWT.PRIMARY_MODAL );
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // Optional shared value holding an IME input mode as a decimal integer; if it does not
        // parse, it is reset to null so the second block below is skipped and no mode is set.
        String sIMEInputMode = UiPlugin.getDefault().getSharedString("IMhubIME");
        try {
            if (sIMEInputMode != null) {
                int iIMEInputMode = Integer.valueOf(sIMEInputMode);
                shell.setImeInputMode(iIMEInputMode);
            }
        }
        catch (NumberFormatException nfe){ sIMEInputMode = null; }
        if( sIMEInputMode != null) {
            int iIMEInputMode = Integer.valueOf(sIMEInputMode);
            shell.setImeInputMode( iIMEInputMode );
        }
        shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
        shell.setText(Messages.DlgERTitle);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new FillLayout());
        formNavigator = new FormNavigator(container, false);
        formNavigator.addListener(new FormNavigatorHandler());
        ITabbedDialogContribution[] contributions = editDlgContributors.toArray(new ITabbedDialogContribution[0]);
        for (int i = 0; i < contributions.length; i++) {
            FormNavigatorItem item = null;
            // Each contribution is built in its own try block, so one that throws is logged, its
            // half-built item is disposed, and the remaining tabs still appear.
            try {
                logger.log(Level.FINER, contributions[i].getDisplayText()+ " " + contributions[i].getId() + " "+ contributions[i].getMenuDisplayText());
                // Hide the audio/video tab on cloud unless the SCMV policy is
                // enabled, or when the telephony UI is hidden by preference
                boolean includeInUI = true;
                boolean hideTelephony = Platform.getPreferencesService().getBoolean("com.ibm.collaboration.realtime.telephony.ui", "hideTelephonyUI",  false, null);
                
                // The audio/video contribution is left out when the telephony UI is hidden by
                // preference, or on a cloud host (see isCloud) whose SCMV policy is off.
                if( (isCloud() && !UIUtils.isSCMVPolicyEnabled() || hideTelephony )
                    && contributions[i].getId().equalsIgnoreCase( "com.ibm.rtc.meetings.telephony.ui.dialogs.RoomAudioVideoEditDlgContribution" ))
                {
                   includeInUI = false;
                }
                if( includeInUI )
                {
                    item = new FormNavigatorItem(formNavigator);
                    if (contributions[i].getDisplayText() != null) {
                        item.setText(contributions[i].getDisplayText());
                    }
                    item.setDefaultImage(contributions[i].getDisplayIcon());
                    contributions[i].createComponent(item.getViewComposite(),  session);
                    getContributorsToFormNavigatorItemMap().put(item, contributions[i]);
                    
                    // Default the first contribution to current selection
                    if (i==0) {
                        // This default only applies when the contribution at index 0 is included
                        // and builds; otherwise no tab is preselected unless contributionToSelect
                        // matches a later one.
                        itemToSelect = item;
                        currentSelection = contributions[0];
                    }
                    // A matching requested id overrides the default, so a tab requested through
                    // setSelection before opening wins over the first tab.
                    if ((contributionToSelect != null ) && contributionToSelect.equals(contributions[i].getId())) {
                        itemToSelect = item;    
                        currentSelection = contributions[i];
                    }              
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, NLS.bind(LogMessages.err_ROOM_SETTING_DIALOG_INITIALIZE_ERROR, contributions[i].getDisplayText()), e);
                }
                if (item != null) {
                    item.dispose();
                }
            }
        }
        if (itemToSelect != null) {
            formNavigator.select(itemToSelect);
        }

        return container;
    }

    protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
        // Relabels only the OK button as Save; the other buttons keep their standard labels.
        if (id == IDialogConstants.OK_ID) {
            label = Messages.action_save;
        }
        return super.createButton(parent, id, label, defaultButton);
    }

    /**
     * Display the specified contribution
     * 
     * @param selectedContribution
     *            the id of the contribution to display
     */
    public void setSelection(final String selectedContribution) {
        // Before createDialogArea runs, the map is empty, so only the id is kept for later;
        // afterwards the item whose contribution has this id is selected, and an id with no tab
        // selects nothing.
        contributionToSelect = selectedContribution;
        Iterator<FormNavigatorItem> iterator = getContributorsToFormNavigatorItemMap().keySet().iterator();
        while (iterator.hasNext()) {
            FormNavigatorItem item = iterator.next();            
            if (selectedContribution.equals(getContributorsToFormNavigatorItemMap().get(item).getId())) {
                itemToSelect = item;
                formNavigator.select(itemToSelect);
                break;
            }
        }        
    }
    
    private Map<FormNavigatorItem, ITabbedDialogContribution> getContributorsToFormNavigatorItemMap() {
        return contributorToFormNavigatorItemMap;
    }
    
    protected void cancelPressed() {
        // Only the contribution on the current tab is told about the cancel; the shell is then
        // closed directly.
        if (currentSelection != null) {
            currentSelection.handleCancelPressed();
        }
        getShell().close();
    }
    
    protected void okPressed() {
        boolean close = true;
        // Contributions are asked in list order; the first that returns false keeps the dialog
        // open, later ones are not asked, and its tab is selected so the user sees the problem.
        Iterator<? extends ITabbedDialogContribution> iterator = editDlgContributors.iterator();
        while (iterator.hasNext()) {
            ITabbedDialogContribution contribution = iterator.next();
            boolean ok = contribution.handleOkPressed();
            if (!ok) {
                close = false;
                setSelection(contribution.getId());
                break;
            }
        }
        if (close) {
            getShell().close();
        }
    }

    private void handleSelectionChanged(FormNavigatorItem item) {
        // Tells the old tab it lost focus before the new one is looked up in the map and
        // activated.
        if(currentSelection != null) {
            currentSelection.deactivated();
        }
        currentSelection = contributorToFormNavigatorItemMap.get(item);
        currentSelection.activated();
    }
    
    private  boolean isCloud()
    {
        // Cloud means the host's customEnvironment policy for this session's space owner has the
        // value lotuslive, compared ignoring case; with no such policy the result is false.
        Policy policy = PolicyUtil.getPolicyCache().getPolicyById( session.getHostURL(), session.getSpaceOwnerId(), "customEnvironment" );
        boolean isLotus = false;
        if( policy != null )
        {
            isLotus = "lotuslive".equalsIgnoreCase(policy.getValue() );
        }
        return isLotus;
    }
    
    /**
     * Bridges navigator events to the dialog's own OK, cancel and selection handling; reset is
     * ignored.
     */
    private class FormNavigatorHandler extends FormNavigatorAdapter {
        public FormNavigatorHandler() {
            super();
        }

        public void ok() {
            okPressed();
        }

        public void reset() {
        }

        public void cancel() {
            cancelPressed();
        }

        public void selectionChanged(FormNavigatorItem newItem) {
            handleSelectionChanged(newItem);
        }
    }

}
