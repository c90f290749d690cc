/*
 * Shows a resizable dialog where the user gathers people and sees which audio and video tools all
 * of them share. A quick-find box sends chosen persons or groups into a participants table. It
 * accepts only people who are online and internally chattable. The dialog also listens to the
 * table, so the same test vetoes other additions, and accepted people are appended to _partList.
 * When the table reports a change to its persons property, the label above the table is rebuilt
 * from each participant's speaker and camera capabilities. Extra table columns and screen-reader
 * text show each person's speaker, microphone and camera state.
 */
package com.ibm.collaboration.realtime.meetings;

import com.ibm.collaboration.realtime.invitations.Response;
import com.ibm.collaboration.realtime.invitations.widgets.InviteeLabelProvider;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.invitations.widgets.ParticpantTableListener;
import com.ibm.collaboration.realtime.meetings.strings.Messages;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

/**
 * The dialog is both the participants table's vetoing listener and its property-change listener;
 * createDialogArea registers both roles with the table.
 */
@SuppressWarnings("restriction")
public class AvailableToolsDialog extends Dialog implements ParticpantTableListener, PropertyChangeListener {

	/**
	 * Holds the people handed to the table in createDialogArea. It starts empty, setPersons
	 * replaces it, and beforePersonAdded appends each accepted person. If setPersons runs before
	 * the dialog area exists, this list is what the table receives at creation.
	 */
	private List _partList = new ArrayList();
	private ParticipantsTable _participantsTable;
	/**
	 * Wrapping label whose text refreshToolsAvailableText sets to the audio-and-video message, the
	 * audio-only message, or an empty string.
	 */
	private Label toolsAvailableText;
	private Label tableDescription1;
	private QuickFindWidget _quickFindText;
	/**
	 * Caption above the quick-find box; its text also supplies the mnemonic character that the
	 * find box reports as its Alt shortcut.
	 */
	private Label _UserNameLabel;

	public AvailableToolsDialog(Shell parent) {
		super(parent);
	}

	protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        
        // Every child below is placed by FormData attachments, mostly with 5-pixel margins from
        // the dialog edges or from the control above it.
        composite.setLayout(new FormLayout());
        
        tableDescription1 = new Label(composite, SWT.WRAP);
        FormData formData3 = new FormData();
        formData3.top = new FormAttachment(0, 5);
        formData3.left = new FormAttachment(0, 5);
        tableDescription1.setLayoutData(formData3);
        tableDescription1.setText(Messages.AvailableToolsDialog_TableDescription);
        
        toolsAvailableText = new Label(composite, SWT.SHADOW_OUT | SWT.WRAP);
        // Ties the description's right edge to the tools label's right edge, which reaches the
        // right margin, so both labels wrap at the same width.
        formData3.right = new FormAttachment(toolsAvailableText, 0, SWT.RIGHT);
        FormData formData5 = new FormData();
        formData5.right = new FormAttachment(100, -5);
        formData5.top = new FormAttachment(tableDescription1, 5, SWT.BOTTOM);
        formData5.left = new FormAttachment(0, 5);
        toolsAvailableText.setLayoutData(formData5);
        
        _UserNameLabel = new Label(composite, SWT.NONE);
        _UserNameLabel.setText(Messages.AvailableTools_username);
        FormData formData = new FormData();
        formData.right = new FormAttachment(100, -5);
        formData.top = new FormAttachment(toolsAvailableText, 15);
        formData.left = new FormAttachment(0, 5);
        _UserNameLabel.setLayoutData(formData);
        
        // The anonymous subclass routes picked results: persons go to handleQuickFindPersonAdd and
        // groups to handleQuickFindGroupAdd, and the box is cleared after either. Any other result
        // type is reported unhandled and is left in the box.
        _quickFindText = new QuickFindWidget(composite, SWT.NONE)
        {
            @Override
            public boolean handleSelection(QuickFindResult result)
            {
                if (result.getData() instanceof Person)
                {
                    Person person = (Person) result.getData();

                    handleQuickFindPersonAdd(person);
                    
                    _quickFindText.clear();
                    return QuickFindWidget.STATUS_HANDLED;
                }

                if (result.getData() instanceof Group)
                {
                    Group group = (Group) result.getData();

                    handleQuickFindGroupAdd(group);
                    
                    _quickFindText.clear();
                    return QuickFindWidget.STATUS_HANDLED;
                }

                return QuickFindWidget.STATUS_UNHANDLED;
            }
        };
        
        if(Display.getDefault() != null)
        {
            // Registration is deferred to a later pass of the UI thread. The disposed check covers
            // a dialog that was closed before the runnable ran, so no filter is added for a dead
            // widget.
            Display.getDefault().asyncExec(new Runnable() {
                public void run()
                {
                    if (_quickFindText.isDisposed())
                        return;
                    final Listener ctrlFFilter = new Listener(){ 

                        public void handleEvent(Event e) 
                        { 
                            // Ctrl+F moves the focus to the find box
                            if(e.keyCode == 'f' && (e.stateMask & SWT.CTRL) != 0) {
                            	_quickFindText.setFocus();
                                e.doit = false;
                            }
                        }
                    };
                    // The filter is added to the whole display, so Ctrl+F typed in any window
                    // moves focus to this box while it exists. The dispose listener below is what
                    // takes the filter off again.
                    Display.getDefault().addFilter(SWT.KeyDown, ctrlFFilter);
                    _quickFindText.addListener(SWT.Dispose, new Listener() {
                        public void handleEvent(Event e)
                        {
                            Display.getDefault().removeFilter(SWT.KeyDown, ctrlFFilter);
                        }
                    });
                }
            });
        }
        
        _quickFindText.setRankThreshold(1);
        
        // get accessible text on find text box
        _quickFindText.getTextBox().getAccessible().addAccessibleListener(new AccessibleAdapter()
                                                                          {
                                                                              public void getKeyboardShortcut(AccessibleEvent e)
                                                                              {
                                                                                  // Reports Alt plus the mnemonic character taken from
                                                                                  // the username caption, so screen readers announce
                                                                                  // the same shortcut the caption shows.
                                                                                  e.result = "Alt+" + SwtUtils.getShortcutChar(Messages.AvailableTools_username); //$NON-NLS-1$
                                                                              }
                                                                              public void getName(AccessibleEvent e)
                                                                              {
                                                                                  e.result = Messages.AvailableTools_quickfind_accessible_text;
                                                                              }
                                                                          });
        
       
        FormData formData2 = new FormData();
        formData2.right = new FormAttachment(100, -5);
        // Left-aligns the find box with the username caption and places it 5 pixels below it,
        // stretching to the right margin.
        formData2.left = new FormAttachment(_UserNameLabel, 0, SWT.LEFT);
        formData2.top = new FormAttachment(_UserNameLabel, 5);  
        _quickFindText.setLayoutData(formData2);

        _participantsTable = new ParticipantsTable(composite, SWT.NONE);
        FormData formData1 = new FormData();
        formData1.top = new FormAttachment(_quickFindText, 5, SWT.BOTTOM);
        formData1.right = new FormAttachment(100,-5);
        formData1.bottom = new FormAttachment(100, -5);
        formData1.left = new FormAttachment(0, 5);
        _participantsTable.setLayoutData(formData1);
        // Registers this dialog, as a ParticpantTableListener, with the table so its
        // beforePersonAdded and beforePersonRemoved methods take part in changes.
        _participantsTable.addPLListener(this);
        
        //Added to show the extra Audio Video icons 
        _participantsTable.addListener(this);
        // The speaker, microphone and camera columns are added before the participant list is
        // handed to the table on the next line.
        addToTable();
        _participantsTable.setParticipants(_partList);
        // When a screen reader asks for the table's value, it gets getAccText for the first
        // selected row if that row holds a TablePerson. It gets an empty string if nothing is
        // selected or the row holds anything else.
        _participantsTable.getPersonSTable().getTable().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
        {
            @Override
            public void getValue(AccessibleControlEvent e)
            {

                if (_participantsTable.getPersonSTable().getTable().getSelection().length > 0 && _participantsTable.getPersonSTable().getTable().getSelection()[0].getData() instanceof TablePerson)
                {

                    TablePerson tp = (TablePerson) _participantsTable.getPersonSTable().getTable().getSelection()[0].getData();

                    e.result = getAccText(tp);

                }
                else
                {
                    e.result = ""; //$NON-NLS-1$
                }
            }
        });
        
        // Fills the tools label once for the initial participants; later updates arrive through
        // propertyChange.
        refreshToolsAvailableText();
        return composite;
	}

    protected Control createContents(Composite parent)
    {        
        // This will force create and layout
        Control c = super.createContents(parent);
        // The shell is sized only after the base class has built and laid out its contents, then
        // placed beside its parent. Both steps use getInitialSize, so they agree on width.
        getShell().setSize(getInitialSize());
        
        computeLocation();
        
        return c;
    }
    
    /**
     * Puts the dialog's right edge 2 pixels left of the parent window, top-aligned with it. If
     * that x would be negative, it goes 2 pixels past the parent's right edge instead. With the
     * 335-pixel default width, a parent at x=100 gives 100-335-2=-237, so x becomes 100+width+2; a
     * parent at x=800 gives 463.
     */
    public void computeLocation()
    {
        
        // Move to left side of main window if possible, otherwise to right.
        Composite parent = getShell().getParent();

        Rectangle parentRect = parent.getBounds();
        Point dialogSize = getInitialSize();

        int x = parentRect.x - dialogSize.x - 2;
        if (x < 0)
        {
            x = parentRect.x + parentRect.width + 2;
        }

        getShell().setLocation(x, parentRect.y);
    }
	
    /**
     * Accepts a person only when PeopleUtil reports them both online and internally chattable.
     * Each caller in this class adds the person only when state comes back true.
     */
    protected Response addParticipant(Person p)
    {
        Response response = new Response(false);

        if (PeopleUtil.isOnline(p) && PeopleUtil.isInternallyChattable(p))
        {
            response.state = true;
        }

        return response;
    }
    
    protected void handleQuickFindPersonAdd(Person person)
    {
        Response response = addParticipant(person);

        // Eligible persons picked directly are added with true as the second argument, while group
        // members below pass false.
        if (response.state)
        {
            _participantsTable.addPerson(person, true);
        }
        else
        {
            // An error dialog appears only when a reason exists. Statuses other than 0 and -1
            // yield none, so those rejections show nothing.
            String errorText = getParticipantRejectionReason(person);
            
            if (errorText != null && errorText.length() > 0)
            {
                MessageDialog.openError(getShell(), Messages.errorAddingToInvite, errorText);
            }
        }
    }
    
    /**
     * Maps the person's status to a message bound to their display name: 0 gives the offline text
     * and -1 the unavailable text. Status 3, and any other value, gives null.
     */
    protected String getParticipantRejectionReason(Person person)
    {
        String reason = null;

        int status = person.getStatus();

        if (status != 3)
        {
            if (status == 0)
            {
                reason = NLS.bind(Messages.errorOfflineUser, person.getDisplayName());
            }
            else if (status == -1)
            {
                reason = NLS.bind(Messages.errorUnavailable,
                                  person.getDisplayName());
            }

        }

        return reason;
    }
    
    /**
     * Dispatches by group kind; a group that is neither a PublicGroup nor a PrivateGroup adds
     * nobody.
     */
    protected void handleQuickFindGroupAdd(Group group)
    {
        if (group instanceof PublicGroup)
        {
            handleQuickFindPublicGroupAdd((PublicGroup)group);
        }
        
        else if (group instanceof PrivateGroup)
        {
            handleQuickFindPrivateGroupAdd((PrivateGroup)group);
        }
    }
    
    /**
     * Adds each member that passes addParticipant and silently skips the rest, with no error
     * dialog. A null or empty member array adds nothing.
     */
    protected void handleQuickFindPublicGroupAdd(PublicGroup group)
    {
        // - check if there are any people
        // - if a person cannot be added, it should be skipped

        Person[] persons = group.getPersons();
        if (persons != null && persons.length > 0)
        {
            for (int i = 0; i < persons.length; i++)
            {
                Person person = persons[i];

                Response response = addParticipant(person);

                if (response.state)
                {
                    _participantsTable.addPerson(person, false);
                }
            }
            
        }
    }
    
    protected void handleQuickFindPrivateGroupAdd(PrivateGroup privateGroup)
    {
        // Tests every person returned by getAllPersons and adds the eligible ones with false,
        // again without error dialogs for rejected members.
        Person users[] = privateGroup.getAllPersons();
        for (int i = 0; i < users.length; i++)
        {
            Person user = users[i];

            Response response = addParticipant(user);

            if (response.state)
            {
                _participantsTable.addPerson(user, false);
            }
        }
        
    }	
   
    /**
     * Refresh the label with the tools available   
     **/
    private void refreshToolsAvailableText()
    {
        
        //If audio and video are available for everyone then show audio and video
    	Person persons[] = _participantsTable.getParticipants(); 
        // A null or empty participant array leaves the label empty.
        String valueToDisplay = ""; //$NON-NLS-1$
        if(persons != null && persons.length > 0)
        {
        	//Check for audio first
            boolean audioAvailable = true;
        	// Audio counts as available only if every non-null participant has a capability map
        	// whose speaker entry is present and not "false"; any other string counts as
        	// available. Null entries are skipped, so an array of only nulls leaves both flags
        	// true.
        	for(int i = 0; i < persons.length; i++)
        	{
        		Person tempPerson = persons[i];
        		if(tempPerson == null)
        			continue;
        		
        		Map tempMap = tempPerson.getCapabilities(null); 
        		//Check among all participants if all have audio
        		if(tempMap == null)
        		{
        			audioAvailable = false;
        			break;
        		}
        		else 
        		{
        			String tempValue = (String)tempMap.get("speaker"); //$NON-NLS-1$
        			if(tempValue == null || tempValue.equals("false"))    //$NON-NLS-1$
        			{
        				audioAvailable = false;
        				break;
        			}
        			
        		}
        		
        	}
        	
        	//Check for video
            boolean videoAvailable = true;
        	// Same test as the audio loop, applied to the camera entry; the first failing
        	// participant ends the loop.
        	for(int i = 0; i < persons.length; i++)
        	{
        		Person tempPerson = persons[i];
        		if(tempPerson == null)
        			continue;
        		
        		Map tempMap = tempPerson.getCapabilities(null); 
        		//Check among all participants if all have video
        		if(tempMap == null)
        		{
        			videoAvailable = false;
        			break;
        		}
        		else 
        		{
        			String tempValue = (String)tempMap.get("camera"); //$NON-NLS-1$
        			if(tempValue == null || tempValue.equals("false"))    //$NON-NLS-1$
        			{
        				videoAvailable = false;
        				break;
        			}
        			
        		}
        		
        	}
        	// Example: A has speaker and camera "true", and B has speaker "true" but no camera
        	// entry, so audio stays true and video turns false, giving the audio-only text. Video
        	// without audio falls to the empty branch.
        	if((videoAvailable) && (audioAvailable))
        	{
        		valueToDisplay = Messages.AvailableToolsDialog_AudioVideo; 
        		
        	}
        	else if(audioAvailable)
        	{
        		valueToDisplay = Messages.AvailableToolsDialog_AudioOnly;
        	}
        	else 
        	{
        		valueToDisplay = ""; //$NON-NLS-1$
        	}	
        }
        
        toolsAvailableText.setText(valueToDisplay);
        //REfresh of the parent to make sure the wrapping happens
        toolsAvailableText.getParent().layout();
        
    }
    
    //Add icon columns to the participant table
    //to display information regarding the (speaker, microphone and camera) tools for the contacts.
    private void addToTable() {
        // Add image extension to table
        DynamicTableExtension tableExt = new DynamicTableExtension();
        // Each extension column is 40 pixels wide and centred. Its first argument matches the
        // capability names (speaker, microphone, camera) that getAccText and
        // refreshToolsAvailableText read.
        DynamicTableColumn speakerColumn = new DynamicTableColumn("speaker", null, //$NON-NLS-1$ 
                                                                  SWT.NONE,
                                                                  SWT.CENTER,
                                                                  40);
        Image image = ImageCache.getImage("com.ibm.collaboration.realtime.invitations", "icons/Audio_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
        speakerColumn.image = image;
        tableExt.addColumn(speakerColumn);
        DynamicTableColumn microphoneColumn = new DynamicTableColumn("microphone", null, //$NON-NLS-1$ 
                                                                     SWT.NONE,
                                                                     SWT.CENTER,
                                                                     40);
        image = ImageCache.getImage("com.ibm.collaboration.realtime.invitations", "icons/Microphone_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
        microphoneColumn.image = image;
        tableExt.addColumn(microphoneColumn);
        DynamicTableColumn cameraColumn = new DynamicTableColumn("camera", null, //$NON-NLS-1$ 
                                                                 SWT.NONE,
                                                                 SWT.CENTER,
                                                                 40);
        image = ImageCache.getImage("com.ibm.collaboration.realtime.invitations", "icons/Video_16x16.png"); //$NON-NLS-1$ //$NON-NLS-2$
        cameraColumn.image = image;
        tableExt.addColumn(cameraColumn);
        // The label provider for the extension columns is built on the underlying SWT table of the
        // participants table.
        InviteeLabelProvider extLabelProvider = new InviteeLabelProvider(_participantsTable.getPersonSTable().getTable());
        tableExt.setLabelProvider(extLabelProvider);
        _participantsTable.getPersonSTable().addExtension(tableExt);
    }

    /**
     * Override this class to return one button for "OK"
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent)
    {
        // Only one button, OK, is created, and it is the default; its selection listener closes
        // the dialog directly instead of going through buttonPressed.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);

        // add listener to button
        getButton(IDialogConstants.OK_ID).addSelectionListener(new SelectionListener()
        {

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetDefaultSelected(SelectionEvent e)
            {
            }

            /*
             * (non-Javadoc)
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e)
            {
                close();
            }
        });
    }
    
    protected Point getInitialSize() {
        Point size = null;
        // In high-contrast mode a 200x250 base is scaled by the font scale offset, so an offset of
        // 1.5 gives 300x375. Otherwise the size is fixed at 335x387.
        if (SwtUtils.usingHighContrast()) {
            size = new Point((int)(200 * SwtUtils.getFontScaleOffset()), (int)(250 * SwtUtils.getFontScaleOffset()));
        } else {
            size = new Point(335, 387);
        }
        return size;
    }

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
    	shell.setText(Messages.AvailableToolsDialog_Header); 
        shell.setImage(ImageCache.getImage(MeetingsPlugin.getDefault(), "icons/Start_Instant_Meeting_16x16.png")); //$NON-NLS-1$
	}
	
    protected void setShellStyle(int newShellStyle)
    {
        // The requested style is ignored. The shell always gets close, title, border and resize
        // plus the default orientation, and no modality flag is added here.
        super.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.RESIZE | getDefaultOrientation());
    }
    
    /**
     * Main button press handler
     */
    protected void buttonPressed(int buttonId)
    {
        // OK is already handled by the listener added in createButtonsForButtonBar. Returning here
        // keeps the base Dialog from also running its own OK handling; other ids fall through to
        // the base class.
        if (buttonId == IDialogConstants.OK_ID)
        {
            return;
        }

        super.buttonPressed(buttonId);
    }
    
    /**
     * Gives subclasses the table; it is null until createDialogArea has run.
     */
    protected ParticipantsTable getParticipantssTable()
    {
        return _participantsTable;
    }
    
    public void setPersons(Person people[])
    {
       // Null or empty input keeps the current list unchanged.
       if(people == null || people.length == 0)
           return;
       
       // copy into a modifiable list, beforePersonAdded appends to it
       _partList = new ArrayList(Arrays.asList(people));
           // If the table already exists the new list is pushed to it at once; otherwise
           // createDialogArea passes it on when the dialog is built.
           if(_participantsTable != null)
           _participantsTable.setParticipants(_partList);
    }
    
    /**
     * Rejects the person if it cannot be added, otherwise records it in the participant list.
     */
    public void beforePersonAdded(ParticipantsTableEvent event)
    {
        
        // Applies the same online-and-chattable test as quick find, so additions from any source
        // follow one rule; rejection is signalled by clearing doit.
        Response response = addParticipant(event.person);
        
        if (!response.state)
        {
            event.doit = false;
        }
        else
        {
        	_partList.add(event.person);
        }
        
    }
    
    /**
     * Every removal is allowed; the event is not examined.
     */
    public void beforePersonRemoved(ParticipantsTableEvent event)
    {
        
    }

	public void propertyChange(PropertyChangeEvent evt) {
		// Only changes fired by this dialog's own table are handled, and of those only the persons
		// property refreshes the tools label.
		if (!evt.getSource().equals(_participantsTable)) {
			return;
		}
		String propName = evt.getPropertyName();
		
		if ("persons".equals(propName)) //$NON-NLS-1$
		{
			refreshToolsAvailableText();
		}
		
	}
	/**
	 * Builds screen-reader text: display name, a comma and the status text, then a colon and the
	 * status message if one exists. After that come speaker, microphone and camera, each marked
	 * available or unavailable. The person must be a PersonInternal or null because of the cast,
	 * and a null person yields an empty string.
	 */
	public String getAccText(TablePerson tp) {
		String accText = ""; //$NON-NLS-1$
		
		PersonInternal p = (PersonInternal)tp.getPerson();
		
		if(p != null) {
			String statusText = ", " + PeopleUtil.getStatusText(p.getStatus()); //$NON-NLS-1$
			String statusMsg = p.getStatusMessage(); 
			if(statusMsg != null) statusMsg = ": " + statusMsg; //$NON-NLS-1$
			else statusMsg = ""; //$NON-NLS-1$
			accText += p.getDisplayName() + statusText + statusMsg;
		}
		
		if(p != null)
		{
		
			String rc ;
			// Reads capabilities by contact id through PersonInternal, unlike
			// refreshToolsAvailableText, which uses getCapabilities. A null value or "false"
			// counts as unavailable, and any other value counts as available.
			rc = p.getCapablityValue(p.getContactId(), "speaker"); //$NON-NLS-1$
			if ((rc == null) || rc.equals("false")) { //$NON-NLS-1$
				accText += " " + Messages.ACC_SPEAKER + " " + Messages.ACC_TOOL_UNAVAIBABLE;  //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				accText += " " + Messages.ACC_SPEAKER + " " + Messages.ACC_TOOL_AVAIBABLE; //$NON-NLS-1$ //$NON-NLS-2$  
			}
			
			rc = p.getCapablityValue(p.getContactId(), "microphone"); //$NON-NLS-1$
			if ((rc == null) || rc.equals("false")) { //$NON-NLS-1$
				accText += " " + Messages.ACC_MICROPHONE + " " + Messages.ACC_TOOL_UNAVAIBABLE;  //$NON-NLS-1$//$NON-NLS-2$
			}
			else
			{
				accText += " " + Messages.ACC_MICROPHONE +  " " + Messages.ACC_TOOL_AVAIBABLE; //$NON-NLS-1$ //$NON-NLS-2$  
			}
			
			rc = p.getCapablityValue(p.getContactId(), "camera"); //$NON-NLS-1$
			if ((rc == null) || rc.equals("false")) { //$NON-NLS-1$
				accText += " " + Messages.ACC_CAMERA + " " + Messages.ACC_TOOL_UNAVAIBABLE;  //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				accText += " " + Messages.ACC_CAMERA +  " " + Messages.ACC_TOOL_AVAIBABLE; //$NON-NLS-1$ //$NON-NLS-2$  
			}
		
		}
		return accText;
	}	
}
