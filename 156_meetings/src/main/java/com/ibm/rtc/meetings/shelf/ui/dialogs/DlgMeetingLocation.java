/*
 * Shows a resizable dialog that says where a shelf meeting takes place: its name, its chair as a
 * business card, its location text and, once looked up, whether an online room exists, with any
 * conferencing call-in details. createDialogArea builds every widget up front and hides the ones
 * that depend on the lookup. It then calls setLayoutStage(1) to show a loading label before
 * starting load. load runs a background job that hands a UI job to the shelf controller; that UI
 * job fills the chair card and then schedules the meeting lookup, whose result picks stage 2
 * (offer to create a room) or stage 3 (offer to enter it and show conferencing data). All these
 * steps share m_mtg, which has to be set before the dialog opens.
 */
package com.ibm.rtc.meetings.shelf.ui.dialogs;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.rtc.meetings.shelf.MeetingShelfController;
import com.ibm.rtc.meetings.shelf.strings.Messages;
import com.ibm.rtc.meetings.util.ConferencingDataController;
import com.ibm.rtc.meetings.util.ShelfMeeting;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * The OK button doubles as the create-room or enter-room action; its label is chosen only after
 * the meeting lookup, while the cancel button closes the dialog.
 */
public class DlgMeetingLocation extends Dialog {

    // meeting reference for this dialog
    public ShelfMeeting m_mtg = null;
    /**
     * The loading, no-room, room prompt and room name labels and the conferencing group are
     * created hidden in createDialogArea; setLayoutStage makes the set that matches the lookup
     * result visible and gives it layout data at that point.
     */
    private Label lblLoading;
    private Group grpLocationPrompt;
    private Label lblNoMtgRoom;
    private Label lblMtgRoomPrompt;
    private Label lblMtgRoomName;
    private Group grpCI;
    private Label lblConferencing;
    private Label lblConfValue;
    private Text txtCallIn;
    private Text txtLocation;
    /**
     * Copies whatever txtCallIn holds to the clipboard; it is laid out only in stage 3 when the
     * conferencing type carries call-in data, and is hidden otherwise.
     */
    private Button btnCopyCallIn;
    // used for layout purposes
    private Label lblWidestCol1Head;
    
    /**
     * Business card for the chair; the background UI jobs test whether it is disposed to learn
     * that the dialog closed before they touch any widget.
     */
    private SwtBusinessCardImpl chairText;
    
    public DlgMeetingLocation(Shell shell) {
        super(shell);
        // Adds SWT.RESIZE to the inherited shell style so the user can enlarge the dialog when
        // wrapped labels or long location text do not fit.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }
    
    @Override
    protected void configureShell (Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.meetingLocation);
    }
    
    /**
     * builds the upper portion of the content
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // All upper controls share this composite, which uses a FormLayout so each control is
        // attached to its neighbours rather than placed in grid cells.
        Composite content = new Composite (parent, SWT.NONE);

        Label lblMeetingPrompt = new Label(content, SWT.NONE);
        lblMeetingPrompt.setText(Messages.meetingPrompt);
        
        Label lblMeetingName = new Label(content, SWT.WRAP);
        // Only the meeting name and location are read here, with null checks; the chair and room
        // data arrive later from the background jobs.
        if (m_mtg != null)  {
            lblMeetingName.setText(m_mtg.getMeetingName());
        }

        Label lblChairPrompt = new Label(content, SWT.NONE);
        lblChairPrompt.setText(Messages.chairPrompt);

        chairText = new SwtBusinessCardImpl(content, SWT.V_SCROLL);
        
        grpLocationPrompt = new Group(content, SWT.NONE);
        grpLocationPrompt.setText(Messages.locationPrompt);
        // Read-only and multi-line, so long location text wraps and scrolls inside a fixed 75
        // pixel tall box instead of stretching the dialog.
        txtLocation = new Text(grpLocationPrompt, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
        if (m_mtg != null && m_mtg.getLocation() != null) {
            txtLocation.setText(m_mtg.getLocation());
        }
        
        lblLoading = new Label(content, SWT.NONE);
        lblLoading.setText(Messages.mridLoading);
        lblLoading.setVisible(false);
        
        lblNoMtgRoom = new Label(content, SWT.NONE);
        lblNoMtgRoom.setText(Messages.mridNoRoomMsg);
        lblNoMtgRoom.setVisible(false);
        
        lblMtgRoomPrompt = new Label(content, SWT.NONE);
        lblMtgRoomPrompt.setText(Messages.mridSpecificRoomPrompt);
        lblMtgRoomPrompt.setVisible(false);

        lblMtgRoomName = new Label(content, SWT.WRAP);
        lblMtgRoomName.setVisible(false);
        
        grpCI = new Group(content, SWT.NONE);
        grpCI.setText(Messages.DlgERConferencingGrp);
        grpCI.setVisible(false);
        
        lblConferencing = new Label(grpCI, SWT.NONE);
        // The service provider caption comes from the telephony bundle's own Messages class, not
        // from the meetings one.
        lblConferencing.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.label_service_provider);
        
        lblConfValue = new Label(grpCI, SWT.WRAP);
        
        txtCallIn = new Text(grpCI, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);

        btnCopyCallIn = new Button(grpCI, SWT.PUSH);
        btnCopyCallIn.setText(Messages.mridBtnCopyCallIn);
        
        // now, calculate the layout problems posed by an unruly i18n
        GC gc = new GC(parent);

        // start with Messages.meetingPrompt
        lblWidestCol1Head = lblMeetingPrompt;
        
        // compare it to its chairPrompt
        if(gc.textExtent(lblWidestCol1Head.getText()).x <
                gc.textExtent(lblChairPrompt.getText()).x)
        {
            // Keeps the label whose translated text is widest in the parent's font; for example,
            // if the meeting prompt measures 70 pixels and the chair prompt 90, the chair prompt
            // wins and is then compared with the room prompt.
            lblWidestCol1Head = lblChairPrompt;
        }
        
        // compare to its mridSpecificRoomPrompt
        if(gc.textExtent(lblWidestCol1Head.getText()).x <
                gc.textExtent(lblMtgRoomPrompt.getText()).x)
        {
            // The room prompt takes part even though it stays hidden until stage 3, so the second
            // column's left edge does not move when it appears.
            lblWidestCol1Head = lblMtgRoomPrompt;
        }
        // The GC holds a native graphics resource, so it is disposed as soon as the measurements
        // are done.
        gc.dispose();
        
        FormLayout layContent = new FormLayout();
        layContent.marginWidth = 8;
        layContent.marginHeight = 8;
        content.setLayout(layContent);
        
        GridData agd = new GridData();
        agd.horizontalAlignment = SWT.FILL;
        agd.verticalAlignment = SWT.FILL;
        agd.grabExcessVerticalSpace = true;
        agd.grabExcessHorizontalSpace = true;
        // JFace lays out the dialog area with a GridLayout, so filling and grabbing in both
        // directions lets the form stretch when the shell is resized.
        content.setLayoutData(agd);

        FormData fdMeetingPrompt = new FormData();
        fdMeetingPrompt.left = new FormAttachment(0,0);
        fdMeetingPrompt.top = new FormAttachment(0,0);
        lblMeetingPrompt.setLayoutData(fdMeetingPrompt);
        
        FormData fdMeetingName = new FormData();
        // Attaching to the widest first-column label with a 10 pixel gap gives every second-column
        // control the same left edge without overlapping any prompt.
        fdMeetingName.left = new FormAttachment(lblWidestCol1Head, 10);
        fdMeetingName.top = new FormAttachment(0,0);
        fdMeetingName.right = new FormAttachment(100,0);
        lblMeetingName.setLayoutData(fdMeetingName);
        
        FormData fdChairPrompt = new FormData();
        fdChairPrompt.left = new FormAttachment(0,0);
        fdChairPrompt.top = new FormAttachment(lblMeetingName, 10);
        lblChairPrompt.setLayoutData(fdChairPrompt);
        
        FormData fdChairName = new FormData();
        fdChairName.left = new FormAttachment(lblWidestCol1Head, 10);
        fdChairName.top = new FormAttachment(lblMeetingName, 7);
        fdChairName.right = new FormAttachment(100,0);
        chairText.setLayoutData(fdChairName);
        
        FormData fdLoc = new FormData();
        fdLoc.left = new FormAttachment(0,0);
        fdLoc.top = new FormAttachment(chairText, 10);
        fdLoc.right = new FormAttachment(100, 0);
        grpLocationPrompt.setLayoutData(fdLoc);
        
        // The same FormLayout instance, with its 8 pixel margins, also lays out the location
        // group.
        grpLocationPrompt.setLayout(layContent);
        
        FormData fdLocationText = new FormData();
        fdLocationText.left = new FormAttachment(0,0);
        fdLocationText.top = new FormAttachment(0,0);
        fdLocationText.right = new FormAttachment(100,0);
        fdLocationText.height = 75;
        txtLocation.setLayoutData(fdLocationText);
        
        btnCopyCallIn.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent se) {
                // Reads the call-in text at click time, so it copies whatever stage 3 placed
                // there.
                putTextInClipboard(txtCallIn.getText());
            }
        });
        
        chairText.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // escape = cancel dialog
                if(e.keyCode == SWT.ESC) {
                    // Escape pressed while the business card has focus closes the shell, with the
                    // same effect as the close button.
                    getShell().close();
                }
            }
        });
        
        // JFace builds the dialog area before the button bar, so the OK button does not exist yet
        // at this point; deferring to the event queue runs this after both are built, hiding and
        // disabling OK until a lookup result arrives.
        Display.getCurrent().asyncExec(new Runnable() {
            public void run() {
                getButton(IDialogConstants.OK_ID).setVisible(false);
                getButton(IDialogConstants.OK_ID).setEnabled(false);
            }
        });

        // Stage 1 has to be set before load starts, because the UI jobs later switch to stage 2 or
        // 3 and replace the loading label.
        setLayoutStage(1);
        load();
        return content;
    }
    
    /**
     * Puts the given string into the system clipboard
     * @param stringToCopy the String to place into the system clipboard
     */
    private void putTextInClipboard(String stringToCopy) {
        // Null or empty text is skipped, so the clipboard is left unchanged.
        if (stringToCopy != null && stringToCopy.length() > 0) {
            Clipboard cb = new Clipboard(getShell().getDisplay());
            cb.setContents(new String[] {stringToCopy}, new Transfer[] {TextTransfer.getInstance()});
            // The Clipboard wraps a native resource and is released right after its contents are
            // set.
            cb.dispose();
        }
    }
    
    /**
     * builds the part of the dialog that has the room and close buttons in it
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // depending on the language of the button labels - which we have no
        // control over - width of the button will vary. this is somewhat
        // inelegant, but we need to be certain the default button value is
        // just the right size
        GC gc = new GC(parent);
        // The OK button is created with the wider of its two possible labels so that JFace sizes
        // it for either text; setLayoutStage later swaps in the right label without the button
        // needing to grow.
        String buttonValue = Messages.mridCreateRoom;
        if(gc.textExtent(Messages.mridCreateRoom).x <
                gc.textExtent(Messages.mridEnterRoom).x) {
            buttonValue = Messages.mridEnterRoom;
        }
        gc.dispose();
        // This is the OK id that createDialogArea hides and setLayoutStage reveals; passing true
        // makes it the default button.
        createButton(parent, IDialogConstants.OK_ID, buttonValue, true);
        // create close button
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.closeButton, false);
    }
    
    /**
     * Called on the UI thread, once with 1 from createDialogArea and then with 2 or 3 from the
     * meeting lookup's UI job; any value other than 1 or 2 takes the stage 3 branch.
     */
    private void setLayoutStage(int state) {
        // the rules for setting state are as follows:
        // 1 = looking up meeting and chair data
        // 2 = looking up meeting and chair complete 
        //     - fillMeetingInformation returns false
        // 3 = looking up meeting and chair complete 
        //     - fillMeetingInformation returns true
        
        if(state == 1)
        {
            // while looking up the chair, we show label
            lblLoading.setVisible(true);
            
            FormData layLoading = new FormData();
            layLoading.left = new FormAttachment(0,0);
            layLoading.top = new FormAttachment(grpLocationPrompt, 10);
            // The loading label sits 10 pixels under the location group, the spot that the no-room
            // message or the room prompt takes later.
            lblLoading.setLayoutData(layLoading);
            
        }
        else if(state == 2)
        {
            // create a room
            getButton(IDialogConstants.OK_ID).setText(Messages.mridCreateRoom);
            // Stage 2: the meeting lookup returned false, so OK becomes the create-room action.
            getButton(IDialogConstants.OK_ID).setEnabled(true);
            getButton(IDialogConstants.OK_ID).setVisible(true);
 
            lblLoading.setVisible(false);
            lblNoMtgRoom.setVisible(true);

            FormData layLoading = new FormData();
            layLoading.left = new FormAttachment(0,0);
            layLoading.top = new FormAttachment(grpLocationPrompt, 10);
            // Takes the loading label's spot; the parent layout is then rerun because visibility
            // and layout data changed after the first layout pass.
            lblNoMtgRoom.setLayoutData(layLoading);
            
            // refreshes layout to reflect newly displayed elements
            grpLocationPrompt.getParent().layout();
        }
        else // state == 3
        {
            // join a room
            getButton(IDialogConstants.OK_ID).setText(Messages.mridEnterRoom);
            // Stage 3: the lookup returned true, so OK becomes the enter-room action and the room
            // and conferencing controls are shown.
            getButton(IDialogConstants.OK_ID).setEnabled(true);
            getButton(IDialogConstants.OK_ID).setVisible(true);
            
            lblLoading.setVisible(false);
            lblMtgRoomPrompt.setVisible(true);
            lblMtgRoomName.setVisible(true);
            grpCI.setVisible(true);
            
            // A null room name leaves the room label empty.
            if (m_mtg.getRoomName() != null) {
                lblMtgRoomName.setText(m_mtg.getRoomName());
            }
            
            // Telephony information
            
            // default to hiding the call-in information
            boolean ciAvailable = false;
            // Conferencing type code from ConferencingDataController: 0 shows the no-data message,
            // 1 shows only the service label, and any other value shows the label plus the call-in
            // text and copy button.
            long nCIStatus = 0;
            
            // Missing or empty conferencing info skips the controller entirely and shows the
            // no-data message, with ciAvailable still false.
            if (m_mtg.getConferencingInfo() != null && m_mtg.getConferencingInfo().length() > 0) {
                // we have some conferencing data!  determine what type we have
                nCIStatus = ConferencingDataController.getInstance().getConferencingType(m_mtg.getConferencingInfo());
                
                if (nCIStatus == 0) {
                    // no usable conferencing data
                    lblConfValue.setText(Messages.mridNoConfData);
                } else if (nCIStatus == 1) {
                    // no value here, just service
                    lblConfValue.setText(ConferencingDataController.getInstance().getConferencingLabel(m_mtg.getConferencingInfo()));
                } else {
                    // string type and string value are present, set the label and display string
                    lblConfValue.setText(ConferencingDataController.getInstance().getConferencingLabel(m_mtg.getConferencingInfo()));
                    // Only this branch sets ciAvailable; for example, a type of 2 shows the text
                    // box and copy button, while a type of 1 keeps them hidden even if call-in
                    // text is found below.
                    ciAvailable = true;
                }
                
                // grab the call-in information
                String ciInfo = ConferencingDataController.getInstance().getConferencingCallInInfo(m_mtg.getConferencingInfo());
                // Call-in text is stored whatever the type, but it is visible only when
                // ciAvailable is true.
                if (ciInfo != null && ciInfo.length() > 0) {
                    txtCallIn.setText(ciInfo);
                }
            } else {
                lblConfValue.setText(Messages.mridNoConfData);
            }

            FormData layMtgRoom = new FormData();
            layMtgRoom.left = new FormAttachment(0,0);
            layMtgRoom.top = new FormAttachment(grpLocationPrompt, 10);
            // The room prompt takes the first-column slot under the location group, and the room
            // name lines up with the widest first-column label like the other value controls.
            lblMtgRoomPrompt.setLayoutData(layMtgRoom);
            
            FormData layMtgRoomName = new FormData();
            layMtgRoomName.left = new FormAttachment(lblWidestCol1Head, 10);
            layMtgRoomName.top = new FormAttachment(grpLocationPrompt,10);
            layMtgRoomName.right = new FormAttachment(100,0);
            lblMtgRoomName.setLayoutData(layMtgRoomName);
            
            FormData layCI = new FormData();
            layCI.left = new FormAttachment(0,0);
            layCI.right = new FormAttachment(100,0);
            layCI.top = new FormAttachment(lblMtgRoomPrompt, 10);
            layCI.bottom = new FormAttachment(100,0);
            // The conferencing group hangs below the room prompt, and its bottom is tied to the
            // form's bottom edge, so it takes up extra height when the dialog is resized.
            grpCI.setLayoutData(layCI);
            
            FormLayout layCIContent = new FormLayout();
            layCIContent.marginWidth = 8;
            layCIContent.marginHeight = 8;
            // The group gets its own FormLayout with the same 8 pixel margins as the outer form.
            grpCI.setLayout(layCIContent);
            
            FormData layCILabel = new FormData();
            layCILabel.left = new FormAttachment(0,0);
            layCILabel.top = new FormAttachment(0,0);
            lblConferencing.setLayoutData(layCILabel);
            
            FormData layCIValue = new FormData();
            layCIValue.left = new FormAttachment(lblConferencing,5);
            layCIValue.top = new FormAttachment(0,0);
            layCIValue.right = new FormAttachment(100,0);
            lblConfValue.setLayoutData(layCIValue);
            
            if (ciAvailable) {
                // conferencing data has call-in information, so we can show
                // text and copy button
                FormData layCIText = new FormData();
                layCIText.left = new FormAttachment(lblConferencing,5);
                layCIText.top = new FormAttachment(lblConfValue,10);
                layCIText.right = new FormAttachment(100,0);
                layCIText.height = 40;
                layCIText.width = 200;
                // Size hint of 200 by 40 pixels for the call-in text; the right attachment lets it
                // widen with the group.
                txtCallIn.setLayoutData(layCIText);
                
                FormData layCICopy = new FormData();
                layCICopy.left = new FormAttachment(lblConferencing,5);
                layCICopy.top = new FormAttachment(txtCallIn,10);
                btnCopyCallIn.setLayoutData(layCICopy);
            } else {
                // only a label for the service is available
                txtCallIn.setVisible(false);
                // Hidden instead of laid out, since this branch gives them no form data.
                btnCopyCallIn.setVisible(false);
            }
            
            // updates layout data to accommodate this new data
            grpLocationPrompt.getParent().layout();
            // The shell is resized to its preferred size so that the newly shown conferencing
            // group fits.
            getShell().setSize(getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT));
            Rectangle rScreenBounds = Display.getDefault().getBounds();
            Rectangle rMtgLocBounds = getShell().getBounds();
            // If the right edge would pass the screen width, the dialog is shifted left; for
            // example, a 400 pixel wide shell at x 1700 on a 1920 pixel wide screen ends at 2100,
            // so x becomes 1520.
            if(rMtgLocBounds.x + rMtgLocBounds.width > rScreenBounds.width) {
                // put it over as much as possible
                rMtgLocBounds.x = rScreenBounds.width - rMtgLocBounds.width;
                getShell().setBounds(rMtgLocBounds);
            }
        }
    }
    
    /**
     * Initiates the loading of information
     */
    private void load() {
        // we need to know if a real meeting exists
        // let's fire the query to go get meeting state

        final Job jobGetMeeting = new Job("find meeting") {
            @Override
            protected IStatus run(IProgressMonitor arg0) {
                // Runs on a worker thread: fillMeetingInformation takes the shelf session and
                // m_mtg, and its boolean result decides the stage; no widget is touched here.
                final MeetingShelfController currShelfController = MeetingShelfController.getDefault();
                final boolean bMeetingExists = 
                    currShelfController.fillMeetingInformation(
                            currShelfController.getShelfSession(), m_mtg);

                // it may not exist, which for us = failure
                
                // update the meeting status in the dialog
                final UIJob jobUpdateMeetingExist = new UIJob("update meeting existence") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor arg0) {
                        // Widgets are changed only from this UI job; a disposed chair card means
                        // the dialog closed during the lookup, so no stage is applied.
                        if(!chairText.isDisposed()) {
                            if (bMeetingExists) {
                                // meeting exists - join it
                                setLayoutStage(3);
                            } else {
                                // meeting does not exist - create one
                                setLayoutStage(2);
                            }
                        }
                        return Status.OK_STATUS; 
                    }
                };
                
                // Marked as a system job so it does not show in progress views, like the other
                // jobs here.
                jobUpdateMeetingExist.setSystem(true);
                jobUpdateMeetingExist.schedule();
                
                return Status.OK_STATUS; 
            }
        };
        
        // The meeting job is only created here; the chair UI job schedules it, so the lookup
        // starts after the chair is shown.
        jobGetMeeting.setSystem(true);
        
        // update the chairman status in the dialog
        final Job jobResolveChair = new Job("resolve chair job") {
            @Override
            protected IStatus run(IProgressMonitor arg0) {
                final UIJob jobUpdateChair = new UIJob("update chair") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor arg0) {
                        // if the control has been disposed, just exit - likely
                        // means dialog has been dismissed
                        if(!chairText.isDisposed()) {
                            // A chair contact id lets the card show a live person found in the
                            // default community; if no id is set or no person is found, the card
                            // falls back to a lookup by the chair's meeting server id.
                            if (m_mtg.getChairContactId() != null) {
                                PersonInternal chairToResolve = PeopleUtil.findPerson(
                                        m_mtg.getChairContactId(), CommunityUtil.getDefaultCommunity().getId());
                                if (chairToResolve != null) {
                                    chairText.setLiveName(chairToResolve);
                                } else {
                                    chairText.setLookupName(m_mtg.getChairMeetingServerId());
                                }
                            } else {
                                chairText.setLookupName(m_mtg.getChairMeetingServerId());
                            }

                            // Scheduling the meeting lookup inside the disposal check means a
                            // dialog closed before the chair is shown never starts the lookup.
                            jobGetMeeting.schedule();
                        }
                        return Status.OK_STATUS;
                    }
                };
                jobUpdateChair.setSystem(true);
                // The UI job is handed to the controller's resolveChairError with the meeting and
                // the dialog title instead of being scheduled here, so the chair update and the
                // later meeting lookup run only as that method arranges.
                MeetingShelfController.getDefault().resolveChairError(m_mtg, Messages.meetingLocation, jobUpdateChair);
                
                return Status.OK_STATUS; 
            }
        };
        // Scheduling the chair job is the single start of the chain: chair resolution, then chair
        // display, then meeting lookup, then stage update.
        jobResolveChair.setSystem(true);
        // fire the chair resolution
        jobResolveChair.schedule();
    }
}
