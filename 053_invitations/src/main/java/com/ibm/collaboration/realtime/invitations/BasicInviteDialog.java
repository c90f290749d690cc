/*
 * Builds and runs a modal SWT dialog where the user edits an invitation topic, finds invitees
 * through a quick-find box and collects them in a participants table, and optionally ticks tool
 * check boxes. Callers configure it through setters before it opens. createDialogArea reads that
 * state to build the widgets, JFace then calls createButtonsForButtonBar, and createContents
 * places the shell beside its parent. The dialog listens to the participants table for property
 * changes, which refresh the OK button, and for before-add events, which addParticipant can veto.
 * On OK, handleOkSelected drops people who cannot receive chat, snapshots the participants so they
 * can be read after disposal, and may post a many-to-many invite event.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.alertmanager.AlertManagerPlugin;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.invitations.widgets.InviteeLabelProvider;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTable;
import com.ibm.collaboration.realtime.invitations.widgets.ParticipantsTableEvent;
import com.ibm.collaboration.realtime.invitations.widgets.ParticpantTableListener;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.tableextension.TableLabelProvider;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.NotesLink;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

/**
 * Acts as its own property listener and participants-table listener; createDialogArea registers it
 * with the table in both roles.
 */
public class BasicInviteDialog extends Dialog implements PropertyChangeListener, ParticpantTableListener{
	
	protected Text _topicTxt;
	protected Label _TopicLabel;
	protected Group _ChooseInvitesGroup;
	protected ParticipantsTable _participantsTable;
	/**
	 * Set to null by close, which is why the shell close listener checks it before clearing.
	 */
	private InviteDialogQuickFindWidget _quickFindText;
	/**
	 * Holds the people preset through setPersons before the table exists; createDialogArea hands
	 * the list to the table and may read its first entry to restrict the search community.
	 */
	private List<Person> _partList = new ArrayList<Person>();
	/**
	 * These people are never shown in the table; getInvitees appends their contact ids after the
	 * current ones.
	 */
	private Person[] _originalParticipants;
	/**
	 * Refers only to the check box built last in the tools loop, and that box is the one
	 * getAllowResponse inspects.
	 */
	private Button check;
	/**
	 * Created only by the community constructors; close sets it to null.
	 */
	public InviteDialogKeyListener keyListener;
	
	public static final int TOOLS_OPTION_TELEPHONY=0;
	public static final int TOOLS_OPTION_AUDIO_VIDEO=1;
	public static final int TOOLS_OPTION_AUDIO=2;
	public static final int TOOLS_OPTION_AUDIO_TELEPHONY=3;
	public static final int TOOLS_OPTION_ALL=4;
	public static final int TOOLS_OPTION_NONE=5;
	
	public static final int MODE_CHAT_NEW=0;
	public static final int MODE_JOIN_CHAT=1;
	public static final int MODE_VOICE_CHAT_NEW=2;
	public static final int MODE_JOIN_VOICE_CHAT=3;
	public static final int MODE_INSTANT_MEETING=4;
	public static final int MODE_TELEPHONY_NEW=5;
	public static final int MODE_JOIN_TELEPHONY=6;
	public static final int MODE_JOIN_NOTIFICATION = 7;
	
	public static final String PROPERTY_ACTIVEFILETRAMSFER="ACTIVEFILETRAMSFER";
	
	/**
	 * Holds one of the MODE_ constants and selects the default topic, the accessible row text, the
	 * extra table columns and the initial focus.
	 */
	public int _mode = MODE_CHAT_NEW;
	
	private boolean _showMic=true;
	private boolean _showSpeaker=true;
	private boolean _showCamera = true;
	
	String _communityId="";
	String _conversationID=null;
	String _placeID=null;
	protected String _topic="";
	protected String _quickFindHeaderMessage="";
	
	protected int _retValue=CANCEL;
	private boolean _sendMCInvite=false;

	public Group _toolsSectionCmp ;
	
	private String _inviterName = null;
	private boolean _enableTopic = true;

	private ArrayList<Tool> _tools;
	/**
	 * Maps each tool id to its check state; addTools seeds it with the tool's initial value and
	 * the check box listener updates it on each toggle.
	 */
	private HashMap<String, Boolean> idToValue;
	
	private String _toolAreaHeaderText="";
	
	private String _okText = Messages.InviteDialog_OkBtn;
	private String _cancelText = Messages.InviteDialog_CancelBtn;
	private String _text;
	private CommunityInternal _community;
	private Image _image;
	/**
	 * This and _participants are snapshots taken by handleOkSelected, so getTableParticipants and
	 * getParticipants can still answer after the table is disposed.
	 */
	private TablePerson[] _tablePersons;
	private Person[] _participants;
	/**
	 * When true, addParticipant accepts only internally chattable people and handleOkSelected
	 * drops anyone who cannot accept chat.
	 */
	private boolean checkForOffline = true;
	private boolean allowExternal = false;
	private boolean _useOneCommunityOnly = false;
	/**
	 * The header text and the flag below are stored by setNameColumnHeaderText while the table
	 * does not exist yet, and createDialogArea applies them later.
	 */
	private String _nameColumnHeaderText;
	private boolean _nameColumnUpdate = false;
	private String _topicLabel = Messages.InviteDialog_topic_label; 
	private String _chooseGroupLabel = Messages.InviteDialog_choose_invitees;
	/**
	 * Turns on the community comparison in checkSameCommunity and the quick-find community
	 * restriction.
	 */
	private boolean checkDifferentCoommunities = false;
	private QuickFindFilter quickFindFilter = null;
	
	/**
	 * When false, createDialogArea does not move focus at all.
	 */
	protected boolean shouldSetInitialFocus = true;

	/**
	 * Maps each person watched by setOtherPersons to the listener registered on that person, so
	 * close can remove every listener.
	 */
	private HashMap<Person, PropertyChangeListener> otherPeople;

	/**
	 * Describes one check box row of the tools area; addTools records it and createDialogArea
	 * builds the widget.
	 */
	private class Tool {
		public String label;
		public String id;
		public boolean initial;
	}
	
	
	/**
	 * Leaves keyListener null, unlike the two community constructors.
	 */
	public BasicInviteDialog(Shell shell)
	{
		super(shell);

	}


	public BasicInviteDialog(Shell shell, CommunityInternal community) {
		this(shell);
		// This listener is later attached to the topic box, the table, the tools group, the check
		// boxes and the buttons.
		keyListener = new InviteDialogKeyListener(this);
		_community = community;
	}
	
	public BasicInviteDialog(Shell shell, boolean bUseLegacy,
			int mode, boolean sendMCInvite, String communityId)
	{
		// Resolves the community from its id and keeps the id itself, which sendStartNwayEvent
		// posts as the connection id; bUseLegacy is not read.
		this(shell, CommunityUtil.getCommunity(communityId));
		_communityId = communityId;
		_sendMCInvite = sendMCInvite;
		_mode = mode;
	}
	
	public void setCommunity(CommunityInternal comm) {
		this._community = comm;
	}
	
	/**
	 * The requested style is ignored, so the shell is always a closable, resizable,
	 * application-modal window in the default orientation.
	 */
	protected void setShellStyle(int newShellStyle) {
		super.setShellStyle(SWT.CLOSE | SWT.APPLICATION_MODAL | SWT.BORDER | SWT.TITLE 
				| SWT.RESIZE  | getDefaultOrientation());
	}

	public void setMode(int mode) {
		_mode = mode;
	}

	/**
	 * Binds the inviter's name into a message chosen by mode. MODE_JOIN_NOTIFICATION and any
	 * unlisted mode give an empty string, which keeps OK disabled until the user types a topic.
	 */
	protected String createTopic() {
		String topic = "";
		switch(_mode)
		{
		case MODE_CHAT_NEW:
			topic = Messages.bind(Messages.modeChatNewTopicText, _inviterName);
			break;
		case MODE_JOIN_CHAT:
			topic = Messages.bind(Messages.modeJoinChatTopicText, _inviterName);
			break;
		case MODE_VOICE_CHAT_NEW:
			topic = Messages.bind(Messages.modeVoiceChatNewTopicText, _inviterName);
			break;
		case MODE_JOIN_VOICE_CHAT:
			topic= Messages.bind(Messages.modeJoinVoiceChatTopicText, _inviterName);
			break;
		case MODE_INSTANT_MEETING:
			topic= Messages.bind(Messages.modeMeetingTopicText, _inviterName);
			break;
		case MODE_TELEPHONY_NEW:
			topic = Messages.bind(Messages.modeJoinTelephonyTopicText, _inviterName);
			break;
		case MODE_JOIN_TELEPHONY:
			topic = Messages.bind(Messages.modeTelephonyTopicText, _inviterName);
			break;
		}
		return topic;
	}

	/**
	 * Call before the dialog area is built, because addToTable reads these flags once to decide
	 * which capability columns to add.
	 */
	public void setTableColumnCapabilities(boolean showMic, boolean showSpeaker, boolean showCamera)
	{
		_showCamera=showCamera;
		_showMic=showMic;
		_showSpeaker=showSpeaker;
	}
	
	/**
	 * Builds screen-reader text for one row from the live table's column headers: the column 1
	 * header, a colon and the display name, then the status text, then the column 0 header and the
	 * status message if there is one. Chat, join and notification modes append the directory mail
	 * address. Instant-meeting mode appends available or unavailable for each shown capability.
	 * Needs at least two columns and a PersonInternal.
	 */
	public String getAccText(TablePerson tp)
	{
		String ret = "";
		PersonInternal p = (PersonInternal)tp.getPerson();
		if (p!=null)
		{
			// add name
			String avail = ", "+PeopleUtil.getStatusText(p.getStatus());
			String statusMsg = p.getStatusMessage();
			ret += _participantsTable.getPersonSTable().getTable().getColumn(1).getText()+":"+p.getDisplayName()+avail
					+ _participantsTable.getPersonSTable().getTable().getColumn(0).getText()+((statusMsg!=null)?(": "+statusMsg):""); // not localized
			// add mail address
			switch(_mode)
			{
			case MODE_CHAT_NEW:
			case MODE_JOIN_CHAT:
			case MODE_JOIN_VOICE_CHAT:
			case MODE_JOIN_NOTIFICATION:
				DirectoryInfo dirInfo = p.getDirectoryInfo();
				if (dirInfo!=null)
				{
					String mailAddress =(String)dirInfo.get("MailAddress");
					if (mailAddress!=null)
						ret += " "+Messages.email+":"+mailAddress; // not localized
				}
				break;
			// add audio and video
			case MODE_INSTANT_MEETING:
				if (!_showSpeaker && !_showCamera && !_showMic)
					break;

				if (_showSpeaker)
				{
					// A missing capability value counts the same as the string false: both are
					// announced as unavailable.
					String speakerCap = p.getCapablityValue(p.getContactId(), "speaker");

					if (speakerCap != null && !speakerCap.equals("false"))
					{
						ret += " "+Messages.Speaker+" "+Messages.ACC_TOOL_AVAIBABLE; 
					}
					else
					{
						ret += " "+Messages.Speaker+" "+Messages.ACC_TOOL_UNAVAIBABLE; 
					}
				}

				if (_showMic)
				{
					String mic = p.getCapablityValue(p.getContactId(),"microphone");
					if (mic != null && !mic.equals("false"))
					{
						ret += " "+Messages.Microphone+" "+Messages.ACC_TOOL_AVAIBABLE; 
					}
					else
					{
						ret += " "+Messages.Microphone+" "+Messages.ACC_TOOL_UNAVAIBABLE; 
					}
				}

				if (_showCamera)
				{
					String camera = p.getCapablityValue(p.getContactId(),"camera");
					if (camera != null && !camera.equals("false"))
					{
						ret += " "+Messages.camera+" "+Messages.ACC_TOOL_AVAIBABLE; 
					}
					else
					{
						ret += " "+Messages.camera+" "+Messages.ACC_TOOL_UNAVAIBABLE; 
					}
				}
				break;
			default:
				break;
			}
		}
		
		return ret;
	}


	
	/**
	 * Adds mode-specific columns through a DynamicTableExtension, so it must run after
	 * _participantsTable exists. Chat, join and notification modes get a 150-pixel email column
	 * filled from the directory MailAddress entry, empty when that entry is missing.
	 * Instant-meeting mode gets a 40-pixel centred icon column for each enabled capability, and no
	 * extension at all when all three are off.
	 */
	private void addToTable() {
				
			switch(_mode)
			{
			case MODE_CHAT_NEW:
			case MODE_JOIN_CHAT:
			case MODE_JOIN_VOICE_CHAT:
			case MODE_JOIN_NOTIFICATION:
				DynamicTableExtension dte = new DynamicTableExtension();
				dte.addColumn(new DynamicTableColumn("email",Messages.email,SWT.NONE,SWT.NONE,150)); // not localized
				dte.setLabelProvider(new TableLabelProvider(){
					@Override
					public Image getColumnImage(Object element, int columnIndex) {
						return null;
					}
	
					@Override
					public String getColumnText(Object element, int columnIndex) {
						if (element instanceof TablePerson)
						{
							Person p = ((TablePerson)element).getPerson();
							if (p!=null)
							{
								DirectoryInfo dirInfo = p.getDirectoryInfo();
								if (dirInfo!=null)
								{
									String mailAddress =(String)dirInfo.get("MailAddress");
									if (mailAddress!=null)
										return mailAddress;
								}
							}
						}
						return "";
					}

					@Override
					public void dispose() {

					}
				});
	
				_participantsTable.getPersonSTable().addExtension(dte) ;
				break;
			case MODE_INSTANT_MEETING:
				if (!_showSpeaker && !_showCamera && !_showMic)
					break;

				DynamicTableExtension dte1 = new DynamicTableExtension();
				if (_showSpeaker)
				{
					DynamicTableColumn col = new  DynamicTableColumn("speaker", null,SWT.NONE,SWT.CENTER,40);
					col.image=ImageCache.getImage("com.ibm.collaboration.realtime.invitations","icons/Audio_16x16.png");
					col.tooltip=Messages.Speaker;
					dte1.addColumn(col);
				}
				if (_showMic)
				{
					DynamicTableColumn col = new  DynamicTableColumn("microphone", null,SWT.NONE,SWT.CENTER,40);
					col.image=ImageCache.getImage("com.ibm.collaboration.realtime.invitations","icons/Microphone_16x16.png");
					col.tooltip=Messages.Microphone;
					dte1.addColumn(col);
				}
				if (_showCamera)
				{
					DynamicTableColumn col = new  DynamicTableColumn("camera",null,SWT.NONE,SWT.CENTER,40);
					col.image=ImageCache.getImage("com.ibm.collaboration.realtime.invitations","icons/Video_16x16.png");
					col.tooltip=Messages.camera;
					dte1.addColumn(col);
				}
	
				dte1.setLabelProvider(new InviteeLabelProvider(_participantsTable.getPersonSTable().getTable()));

				_participantsTable.getPersonSTable().addExtension(dte1) ;
				break;
			}
			
			// Goes straight to the table because it now exists. A header a caller stored earlier
			// is applied afterwards in createDialogArea, so the caller's header wins.
			if (_mode != MODE_JOIN_NOTIFICATION) {
				setNameColumnHeaderText(Messages.ParticipantsTable_InviteesHeader, true);
			}

	}
	/**
	 * Builds the widgets from top to bottom: topic label and box, the invitee group with quick
	 * find, table and buttons, then the tools group, tied together by FormData attachments. Setter
	 * state such as _upper, _topic, _tools and the community flags must be set before this runs.
	 */
	protected Control createDialogArea(Composite parent) {
		// The shared IME hint is applied only when it parses as an integer; a missing or
		// non-numeric value throws NumberFormatException, which is ignored.
		String imehint = UiPlugin.getDefault().getSharedString("IMhubIME");
		
		try
		{
			int ime = Integer.valueOf(imehint);
			parent.getShell().setImeInputMode(ime);
		}
		catch (NumberFormatException nfe)
		{
			
		}
		
		Composite top = new Composite(parent, SWT.NONE);
		FormLayout topLayout = new FormLayout();
		top.setLayout(topLayout);
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
		// top section
		_TopicLabel = new Label(top, SWT.NONE);
		// The label cannot take input, so focus that lands on it is passed to the topic box while
		// that box is enabled and visible.
		_TopicLabel.addListener(SWT.FocusIn, new Listener() {
			public void handleEvent(Event event) {
				if (_topicTxt.isEnabled() && _topicTxt.isVisible())
					_topicTxt.setFocus();
			}
		});
		{
			FormData fd = new FormData();
			fd.right = new FormAttachment(100, -10);
			fd.top = new FormAttachment(0, 10);
			fd.left = new FormAttachment(0, 10);
			_TopicLabel.setLayoutData(fd);
		}
		

		_TopicLabel.setText(_topicLabel );
		
		// A height set through setUpperTxtAreaHeight turns the topic into a wrapping multi-line
		// box; the default -1 keeps a single line.
		if(_upper>-1)
		{
			_topicTxt = new Text(top, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		}
		else
		{
			_topicTxt = new Text(top, SWT.BORDER);
		}
		// Selecting everything on focus lets typing replace the generated topic; the selection is
		// cleared again when focus leaves.
		_topicTxt.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				_topicTxt.setSelection(0, _topicTxt.getCharCount());
			};
			public void focusLost(FocusEvent e) {
				_topicTxt.setSelection(0, 0);
			};
		});
		_topicTxt.addKeyListener(keyListener);
		_topicTxt.setEnabled(_enableTopic);
		
		{
			FormData fd = new FormData();
			fd.right = new FormAttachment(100, -10);
			fd.left = new FormAttachment(0, 10);
			fd.top = new FormAttachment(_TopicLabel, 5);
			// With _upper at -1 this is SWT.DEFAULT on platforms other than Mac. Mac adds 20
			// pixels, so a height of 60 becomes 80.
			fd.height = OSUtils.isMac() ? _upper+20 :_upper;
			_topicTxt.setLayoutData(fd);
		}
		
		_ChooseInvitesGroup = new Group(top, SWT.NONE);
		_ChooseInvitesGroup.setText(_chooseGroupLabel );
		final Button _removeSelectedButton;
		{
			_ChooseInvitesGroup.setLayout(new FillLayout());
			ScrolledPage page = new ScrolledPage(_ChooseInvitesGroup);
			Composite body = page.getBody();
			GridLayout gl = new GridLayout();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			body.setLayout(gl);
			

			{

				Composite bdy = new Composite(body, SWT.NONE);
				bdy.setBackground(parent.getBackground());
				FormLayout formLayout = new FormLayout();
				bdy.setLayout(formLayout);
				bdy.setLayoutData(new GridData(GridData.FILL_BOTH));

				// This label is laid out at 1 by 1 pixel, so it mainly carries the group text for
				// accessibility clients, and username is attached to its right edge.
				Label l = new Label(bdy, SWT.WRAP);
				l.setText(_chooseGroupLabel );
				l.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter(){
					@Override
					public void getValue(AccessibleControlEvent e) {
						e.result = _chooseGroupLabel ;
					}					
				});
				l.getAccessible().addAccessibleListener(new AccessibleAdapter(){
					@Override
					public void getName(AccessibleEvent e) {
						e.result = _chooseGroupLabel ;
					}
				});

				Text username = new Text(bdy, SWT.WRAP | SWT.READ_ONLY);
				username.setBackground(bdy.getBackground());
				// Ampersand mnemonic markers are removed because this is a read-only Text, which
				// shows them literally, not a Label.
				username.setText(Messages.InviteDialog_username.replaceAll("&","") ); // not localized
				// Tab is turned into focus traversal, so a multi-line topic box never receives a
				// tab character.
				_topicTxt.addListener(SWT.KeyDown, new Listener() {

					@Override
					public void handleEvent(Event event) {
						if(event.keyCode ==SWT.TAB)
						{
							event.doit = false;
							_topicTxt.traverse(SWT.TRAVERSE_TAB_NEXT);
						}
						else if(event.character == SWT.CR)
						{
							// Shift+Enter in a multi-line topic inserts a line break instead of sending
							if((_topicTxt.getStyle() & SWT.MULTI) == 0 || event.stateMask!=SWT.SHIFT)
							{
								// Enter works like the OK button: it acts only while OK is
								// enabled, runs the same checks, and calls close directly instead
								// of going through okPressed.
								Button b = getButton(OK);
									   
								if(b.getEnabled())
								{							    
									if(handleOkSelected())
									{
										close();
									}
								}
								// Consumes Enter even when OK is disabled or the checks fail.
								event.doit	 = false;
							}
						}
						
					}
					
				});
				// Keeps _topic in step with the box. A topic containing the Notes link marker is
				// replaced by the parsed link text, and that setText runs this listener again with
				// the new text before refreshSendButton is called.
				_topicTxt.addListener(SWT.Modify, new Listener() {
					public void handleEvent(Event event) {
						_topic = _topicTxt.getText();
						if (_topic != null && _topic.indexOf("<NDL>") > -1)
					    {
					    	NotesLink link = NotesLink.parseNotesLink(_topic);
					    	if (link != null && link.m_link != null)
					    	{
					    		_topic = link.getLink().trim();
					    		_topicTxt.setText(_topic);
					    	}
					    	
					    }
						refreshSendButton();
					}
				});
				// A topic preset through setTopicInitialText wins; otherwise the mode default is
				// used. setText fires the Modify listener while the OK button does not exist yet,
				// which is why createButtonsForButtonBar refreshes the button.
				if(_topic.length()==0)
					_topic = createTopic();
				_topicTxt.setText(_topic);
				{
					_quickFindText = createQuickFindWidget(bdy);
					_quickFindText.setCheckForOffline(checkForOffline);
					_quickFindText.setAllowExternal(allowExternal);
					_quickFindText.setQuickTextMsg(Messages.typetofindperson);
					if (quickFindFilter != null) {
						_quickFindText.setFilter(quickFindFilter);
					}
						
					// One-community mode needs a non-null _community here. Otherwise, when
					// cross-community checks are on and people are preset, the search is limited
					// to the first preset person's community.
					if (_useOneCommunityOnly) {
						_quickFindText.setCommId(this._community.getId());
					} else {					
						if (getCheckDifferentCommunitiesAdded() && _partList.size() > 0) {
							Person per = _partList.get(0);
							_quickFindText.setCommId(per.getCommunityId());
						}
					}
					
					_quickFindText.getTextBox().getAccessible().addAccessibleListener(
							new AccessibleAdapter() {
								@Override
								public void getKeyboardShortcut(AccessibleEvent e) {
									e.result="Alt+"+SwtUtils.getShortcutChar(Messages.InviteDialog_username);// not localized 
								}

							}
					);

				}

				Text sendTo = new Text(bdy, SWT.WRAP | SWT.READ_ONLY);
				sendTo.setBackground(bdy.getBackground());
				// The wording depends on whether the caller replaced the default group label.
				if(Messages.InviteDialog_choose_invitees.equalsIgnoreCase(_chooseGroupLabel))
				{
					sendTo.setText(Messages.sendThisInvitationTo);
				}
				else
				{
					sendTo.setText(Messages.sendThisTo);
				}
				
				// The dialog is registered twice: addPLListener for before-add and before-remove
				// events, and addListener for property changes such as persons.
				_participantsTable = new ParticipantsTable(bdy, SWT.NONE);
				_participantsTable.addPLListener(this);
				addToTable();
				FormData fd3 = new FormData();
				fd3.right = new FormAttachment(100, -5);
				_participantsTable.setLayoutData(fd3);
				_participantsTable.setParticipants(_partList);
				if (OSUtils.isMacYosemite()){
					_participantsTable.pack();
				}
				_participantsTable.addListener(this);
				// Removes the property listener when the table is disposed, so the table stops
				// referring to this dialog.
				_participantsTable.getPersonSTable().getTable().addListener(SWT.Dispose, new Listener(){
					@Override
					public void handleEvent(Event event) {
						_participantsTable.removeListener(BasicInviteDialog.this);
					}				
					
				});
				
				Accessible a = _participantsTable.getPersonSTable().getTable().getAccessible();
				// While a person row is selected, screen readers get the column headers joined by
				// commas, so three columns A, B and C give A,B,C. With no person row selected the
				// value is empty.
				a.addAccessibleControlListener(new AccessibleControlAdapter() {
					@Override
					public void getValue(AccessibleControlEvent e) {
						String accText = "";
						TableItem item[] =_participantsTable.getPersonSTable().getTable().getSelection();
						if(item.length>0 && item[0].getData() instanceof TablePerson)
						{
							TableColumn[] columns =_participantsTable.getPersonSTable().getTable().getColumns();
							if(columns != null && columns.length>0)
							{
									accText += columns[0].getText();
									for(int i=1;i<columns.length;i++)
									{
										accText += ","+columns[i].getText();
									}
							}
							e.result = accText;
						}
						else
						{
							e.result = accText;
						}
					}
				});
				
				// Applies a header stored before the table existed. This runs after addToTable, so
				// it replaces that method's default invitee header.
				if (_nameColumnHeaderText != null) {
					_participantsTable.setNameColumnHeaderText(_nameColumnHeaderText, _nameColumnUpdate );
				}
				
				FormData fd6 = new FormData();
				fd6.right = new FormAttachment(100, -5);
				fd6.left = new FormAttachment(username, 0, SWT.LEFT);
				fd6.top = new FormAttachment(username, 3);
				_quickFindText.setLayoutData(fd6);
					
				fd3.left = new FormAttachment(username, 0, SWT.LEFT);
				fd3.top = new FormAttachment(sendTo, 5, SWT.BOTTOM);
				FormData formData = new FormData();
				formData.left = new FormAttachment(0,0);
				formData.top = new FormAttachment(0, 10);
				formData.height = 1;
				formData.width = 1;
				l.setLayoutData(formData);
				
				FormData fd5 = new FormData();
				fd5.right = new FormAttachment(100, -5);
				fd5.top = new FormAttachment(0, 10);
				fd5.left = new FormAttachment(l, 0, SWT.RIGHT);
				username.setLayoutData(fd5);
				
				// The button row is anchored to the bottom, and the table's bottom (fd3) is
				// attached to the row's top, so the table takes the remaining height. Buttons from
				// createExtraTableButtons come before the remove button.
				Composite rightSideButtons = new Composite(bdy, SWT.NONE);
				rightSideButtons.setLayout(new RowLayout());
				FormData fd2 = new FormData();
				fd2.left = new FormAttachment(_participantsTable, 0, SWT.LEFT);
				fd2.right = new FormAttachment(100, -10);
				fd2.bottom = new FormAttachment(100, -5);
				rightSideButtons.setLayoutData(fd2);
				createExtraTableButtons(rightSideButtons);
				fd3.bottom = new FormAttachment(rightSideButtons, -5, SWT.TOP);
				FormData fd4 = new FormData();
				fd4.top = new FormAttachment(_quickFindText, 5, SWT.BOTTOM);
				fd4.left = new FormAttachment(0,5);
				fd4.right = new FormAttachment(100);
				sendTo.setLayoutData(fd4);
				_removeSelectedButton = new Button(rightSideButtons, SWT.NONE );

				_removeSelectedButton.setEnabled(false);
				_removeSelectedButton.addListener(SWT.Selection, new Listener(){

					@Override
					public void handleEvent(Event event) {
						// Collects the data object of every selected row. Only when
						// removeParticipants reports SWT.OK is the remove button disabled and OK
						// refreshed.
						TableItem items[] = _participantsTable.getPersonSTable().getTableViewer().getTable().getSelection();
						List toRemove = new ArrayList(items.length);
						for (TableItem item : items){
							toRemove.add(item.getData());
						}
						int ret = _participantsTable.removeParticipants(toRemove, true);
						if(ret == SWT.OK)
						{
							_removeSelectedButton.setEnabled(false);
							refreshSendButton();
						}
						
					}
					
				});
				_removeSelectedButton.setText(Messages.removeSelectedBtnText);
				
				// Removal is enabled only while at least one row is selected.
				_participantsTable.getPersonSTable().getTableViewer().addSelectionChangedListener(new ISelectionChangedListener(){

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						IStructuredSelection selection = (IStructuredSelection)event.getSelection();
						_removeSelectedButton.setEnabled(selection.size()>0);
					}
					
				});
				
			}


		}
		
		
		// A subclass that overrides createToolsArea must still set _toolsSectionCmp, because the
		// layout below, the key listener setup and setToolsAreaHeight all use it.
		createToolsArea(top);
		if(_tools!=null)
		{
			Composite comp = new Composite(_toolsSectionCmp,SWT.NONE);
			comp.setLayout(new GridLayout(2, false));
			// Tools appear in the order addTools was called, in a two-column grid.
			for(Tool tool:_tools)
			{
				
				// A tool whose id is history, in any letter case, is preceded by a heading and a
				// horizontal separator that span both columns.
				if(tool.id.equalsIgnoreCase("history"))
				{
					Text historyText = new Text(comp, SWT.LEFT | SWT.WRAP | SWT.READ_ONLY);
					historyText.setBackground(comp.getBackground());
					historyText.setText(Messages.invitation_share_title);
					GridData gd = new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1);
					historyText.setLayoutData(gd);
					Label separator = new Label(comp, SWT.SEPARATOR | SWT.HORIZONTAL );
					GridData gridData = new GridData(GridData.FILL, SWT.CENTER, true, true, 2, 1);
					separator.setLayoutData(gridData);
				}
				check = new Button(comp, SWT.CHECK | SWT.WRAP);
				GridData gd = new GridData(GridData.BEGINNING,GridData.FILL ,true,false);
				check.setLayoutData(gd);
				check.setText(tool.label);
				check.setData("id", tool.id);// not localized
				check.setSelection(tool.initial);
				// Records each toggle under the box's id, so getSelection reflects the user's
				// choice.
				check.addListener(SWT.Selection, new Listener() {

					@Override
					public void handleEvent(Event event) {
						String id = (String)((Button)event.widget).getData("id");// not localized
						boolean selected = ((Button)event.widget).getSelection();
						if(idToValue==null)
							idToValue = new HashMap<String,Boolean>();
						idToValue.put(id, selected);
					}
					
				});
				check.addKeyListener(keyListener);
				// The response box shows the stored allow_response preference and is disabled when
				// that preference is not editable. idToValue keeps the tool's initial value until
				// the user toggles the box.
				if(tool.id.trim().equals("sendResponse"))
				{
					check.setSelection(AlertManagerPlugin.getDefault().getPrefAsBoolean("allow_response"));
					check.setEnabled(AlertManagerPlugin.getDefault().isEditable("allow_response"));
				}
			}
		}
		{
			// The invitee group fills the space between the topic box and the tools group.
			FormData fd = new FormData();
			fd.top = new FormAttachment(_topicTxt, 10);
			
			fd.right = new FormAttachment(100, -10);
			fd.left = new FormAttachment(0, 10);
			fd.bottom = new FormAttachment(_toolsSectionCmp, 0, SWT.TOP);
			_ChooseInvitesGroup.setLayoutData(fd);
		}
			
		{
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 10);
			fd.right = new FormAttachment(100, -10);
			fd.bottom = new FormAttachment(100, -10);
			_toolsSectionCmp.setLayoutData(fd);
			
			// With no tools, the group collapses to zero height and is hidden, leaving its space
			// to the invitee group.
			if (_toolsSectionCmp.getChildren().length == 0) {
				fd.height = 0;
				_toolsSectionCmp.setVisible(false);
			}
		}
		
		
		top.addKeyListener(keyListener);
		_toolsSectionCmp.addKeyListener(keyListener);
		_participantsTable.getPersonSTable().getTable().addKeyListener(keyListener);
		_removeSelectedButton.addKeyListener(keyListener);
		
		// Makes Tab and Shift+Tab traversal go ahead even if a child widget marked the event as
		// not to be done.
		top.addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event event)
			{
				switch(event.detail)
				{
				case SWT.TRAVERSE_TAB_PREVIOUS:
				case SWT.TRAVERSE_TAB_NEXT:
					event.doit=true;
				}
			}
			
		});
		
		
		// Notification mode starts in the topic box; every other mode starts in the quick-find
		// box.
		if (shouldSetInitialFocus) {
			if(_mode!=MODE_JOIN_NOTIFICATION)
				_quickFindText.getTextBox().forceFocus();
			else
			{
				_topicTxt.setFocus();
				_topicTxt.forceFocus();
			}
		}
		
		// clear the quickfind widget when the shell closes
		this.getShell().addListener(SWT.Close, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (_quickFindText != null) {
					_quickFindText.clear();
				}
			}
		});
		return top;
	}

	
	/**
	 * Accepts the person when offline checks are off, or when PeopleUtil reports them internally
	 * chattable. A failed community check then overrides the result with false and a reason. A
	 * rejection from the chattable test alone carries no reason.
	 */
	protected Response addParticipant(Person per)
	{
		Response response = new Response(false);
		if(checkForOffline)
		{
			if(PeopleUtil.isInternallyChattable(per))
			{
				response.state = true;
			}
		}
		else
		{
			response.state = true;
		}
		if (!checkSameCommunity(per)) {
			response.state = false;
			response.reason = Messages.errorUserNotInSameCommunity;
			return response;
		}
		
		return response;

	}
	/**
	 * Override to provide descriptive reason for rejection of a user added into this participants
	 * list.
	 * @param per a person for which the verification is wanted.
	 * @return null if the user is acceptable, else a NLS string indicating the reason the user
	 * isn't acceptable. 
	 */
	protected String getParticipantRejectionReason(Person per)
	{
		String reason = null;
		// External people are rejected before their status is looked at.
		if(per.isExternal())
			reason = NLS.bind(Messages.errorExternal, per.getDisplayName());
		else
		{
			int status = per.getStatus();
			// Status 3 and status 0 get meeting-specific wording in instant-meeting mode, and -1
			// has a single wording. Any other status returns null, which accepts the person.
			if(status==3)
			{
				if(_mode==MODE_INSTANT_MEETING)
					reason = NLS.bind(Messages.errorDNDMeeting,per.getDisplayName());
				else
					reason = NLS.bind(Messages.errorDND, per.getDisplayName());
			}
			else if(status ==0)
			{
				if(_mode==MODE_INSTANT_MEETING)
					reason = NLS.bind(Messages.errorOfflineMeeting, per.getDisplayName());
				else
					reason = NLS.bind(Messages.errorOffline, per.getDisplayName());
			}
			else if(status ==-1)
			{
				reason = NLS.bind(Messages.errorUnavailable, per.getDisplayName());
			}
		}
		return reason;
	}
	/**
	 * Override to provide descriptive reason for rejection of a user added into this participants
	 * list when only offline status is being verified for.
	 * @param per - a person for which the verification is wanted.
	 * @return null if user is acceptable, else a NLS string indicating the reason the user isn't acceptable.
	 */
	protected String getRejectionReasonForOffline(Person per)
	{
		String reason = null;
		// Only external people who cannot accept chat are rejected; internal people always get
		// null.
		if(per.isExternal())
		{
			if(!PeopleUtil.canAcceptChat(per))
				reason = NLS.bind(Messages.errorOffline, per.getDisplayName());
		}
		return reason;
	}
 
	/**
	 * With the check off, every person passes; with it on, a null person fails. A known dialog
	 * community decides by id equality. Otherwise the person is compared with the first current
	 * participant's community and an empty table passes, so participants in c1 and a person in c2
	 * give false. Needs the table to exist.
	 */
	protected boolean checkSameCommunity(Person per) {
		if (!checkDifferentCoommunities || per == null) {
			return !checkDifferentCoommunities;
		}

		if (this._community != null) {
			return this._community.getId().equals(per.getCommunityId()) ;
		}
		
		boolean sameComm = true;
		Person[] ps = getParticipants();
		String oldCommId = null;
		for (Person p : ps) {
			String commId = per.getCommunityId();
			if (oldCommId == null) {
				oldCommId = p.getCommunityId();
			}
			if (!oldCommId.equals(commId)) {
				sameComm = false;
				break;
			}
		}
		return sameComm;
	}

	public void setText(String text) {
		_text = text;
		
	}

	public void setImage(Image image) {
		_image  = image;
	}
	
	/**
	 * The title defaults to the choose-invitees text. Icon precedence is setImage first, then this
	 * dialog's community icon, then the default community's icon, else no icon.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if(_text == null)
			_text = Messages.InviteDialog_choose_invitees;
		newShell.setText(_text);
		if (_image != null) {
			newShell.setImage(_image);
		} else {
			if (_community != null) {
				newShell.setImage(_community.getIcon().getImage());
			} else {
				CommunityInternal defComm = CommunityUtil.getDefaultCommunity();
				if (defComm != null)
					newShell.setImage(defComm.getIcon().getImage());
			}
		}
		// Removes itself on the first activation, so the shell is raised and forced active only
		// once, when it first appears.
		newShell.addListener(SWT.Activate, new Listener() {

			@Override
			public void handleEvent(Event event) {
				Shell s = (Shell) event.widget;
				s.removeListener(SWT.Activate, this);
				s.moveAbove(null);
				s.forceActive();
			}
			
		});

	}

	/**
	 * refreshSendButton runs right after OK is created, because the topic was filled in earlier
	 * when there was no button to update.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	    createButton(parent, OK, _okText, true);
	    refreshSendButton();
	    createButton(parent, CANCEL, _cancelText, false);
	    getButton(OK).addKeyListener(keyListener);
	    getButton(CANCEL).addKeyListener(keyListener);
	    // Tab from Cancel wraps to the topic box. If that box is disabled or hidden, it goes to
	    // the first enabled, visible control in the box's parent tab order; if no control
	    // qualifies, normal traversal goes on.
	    getButton(CANCEL).addListener(SWT.Traverse, new Listener()
		{
			public void handleEvent(Event event)
			{
				switch(event.detail)
				{
				case SWT.TRAVERSE_TAB_NEXT:
					
					if (_topicTxt != null && _topicTxt.isEnabled() && _topicTxt.isVisible())
					{
						_topicTxt.setFocus();
					 	event.doit = false;
					}
					else
					{
						// try this instead
						if (_topicTxt != null)
						{
							Composite compositeHoldingTopicTxt = _topicTxt.getParent();
							if (compositeHoldingTopicTxt != null)
							{
								Control[] list = compositeHoldingTopicTxt.getTabList();
								
								for (Control c : list)
								{
									if (c.isEnabled() && c.isVisible())
									{
										c.setFocus();
										event.doit = false; 
										break;
									}
										
								}
							}
						}
					}
					break;
				}
			}
		});
	    
	}
	@Override
	protected Control createContents(Composite parent) {
		// Positioning needs a live parent shell; without one the dialog keeps JFace's default
		// placement.
		Control result = super.createContents(parent);
		if (getShell() != null && !getShell().isDisposed() && getShell().getParent() != null && !getShell().getParent().isDisposed()) {
			computeLocation();
		}
		return result;
	}
	/**
	 * Packs the shell, then places it 1 pixel to the left of the parent with the tops aligned; if
	 * that x is negative, it goes 1 pixel to the right instead. For a parent at x=300 with width
	 * 500 and a dialog of width 400, 300-400-1=-101, so x becomes 300+500+1=801.
	 */
	public void computeLocation() {
		getShell().pack();
		Rectangle rect = getShell().getParent().getBounds();
		Rectangle bounds = getShell().getBounds();
		int x = rect.x - bounds.width - 1;
		if (x < 0) {
			x = rect.x + rect.width + 1;
		}
		getShell().setLocation(x, rect.y);
	}
	public void setInstructionText(String instructions) {

	}
	
	public void setOkButtonText(String text)
	{
		_okText = text;
	}
	public void setCancelButtonText(String text)
	{
		_cancelText = text;
	}
	/**
	 * Reaches the quick-find widget only if set before the dialog area is built; addParticipant
	 * and handleOkSelected read it each time they run.
	 */
	public void setCheckForOffline(boolean value)
	{
		checkForOffline = value;
	}
	/**
	 * Passed to the quick-find widget when the dialog area is built.
	 */
	public void setAllowExternal(boolean value)
	{
		allowExternal = value;
	}
	
	/**
	 * One-community mode also turns on the cross-community check.
	 */
	public void setCheckOneCommunityOnly(boolean value) {
		_useOneCommunityOnly = value;
		setCheckDifferentCommunitiesAdded(true);
	}
	
	public void setCheckDifferentCommunitiesAdded(boolean value) {
		checkDifferentCoommunities = value;
	}
	
	public boolean getCheckDifferentCommunitiesAdded() {
		return checkDifferentCoommunities;
	}
	
	protected void createExtraTableButtons(Composite parent)
	{
		
	}
	/**
	 * Called from createDialogArea with the header stored in _toolAreaHeaderText.
	 * setToolAreaHeaderText writes both that field and this group, so it needs the group to exist.
	 */
	public void createToolsArea(Composite parent) {
		_toolsSectionCmp = new Group(parent, SWT.NONE);
		_toolsSectionCmp.setLayout(new FillLayout());
		_toolsSectionCmp.setText(_toolAreaHeaderText );;	
		_toolsSectionCmp.addKeyListener(keyListener);	
	}
	
	public void setCloseOnOk(boolean value)
	{
		
	}
	@Override
	protected void okPressed() {
		// JFace's okPressed sets the OK return code and closes the dialog; it is skipped when the
		// checks fail.
		if(handleOkSelected())
		{
			super.okPressed();
		}
	}
	
	
	/**
	 * An active file transfer blocks sending. With offline checks on, participants are split by
	 * canAcceptChat. If anyone cannot accept chat, the user is asked; a refusal closes the dialog
	 * with CANCEL, while agreeing trims the table to the reachable people. The final participants
	 * are then snapshotted, and the invite event is posted only when the dialog was built with
	 * sendMCInvite.
	 */
	public boolean handleOkSelected()
	{
		String headerTitle = "";
		String msg = "";
		if(hasactiveFiletransfer)
		{
			headerTitle = Messages.errorHasActiveFileTransferTitle;
			msg = Messages.errorHasActiveFileTransferMsg;
			MessageDialog.openInformation(getShell(), headerTitle, msg);
			return false;
		}
		if(checkForOffline)
		{
			List<Person> online = new ArrayList<Person>();
			List<Person> offline = new ArrayList<Person>();
			Person[] participants = getParticipants();
			for(Person per:participants)
			{
				if(!PeopleUtil.canAcceptChat(per))
				{
					offline.add(per);
				}
				else
				{
					online.add(per);
				}
			}
				
			if(offline.size()>0)
			{
				boolean proceed = handlePeopleCannotBeReached(offline);
				if(!proceed)
				{
					close();
					return false;
				}
			}

			_participantsTable.setParticipants(online);

		}
		// Taken while the table is alive, so getParticipants still works after the table is
		// disposed.
		_participants = _participantsTable.getParticipants();
		_tablePersons = _participantsTable.getTablePersons();
		if (_sendMCInvite)
			sendStartNwayEvent();
		return true;		
		
	}
	
	private void sendStartNwayEvent()
	{
		// Builds a many-to-many invite event from the connection, conversation and place ids set
		// earlier, the invitee contact ids and the topic, and hands it to the shared
		// MessageProcessor.
		MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ManyToManyInviteOthers);
		
		// connectionUID
		msgEvent.setProperty("connectionUID", _communityId);
		
		// ConversationID
		msgEvent.setProperty("conversationID", _conversationID);
		
		// InviteeList
		msgEvent.setProperty("inviteList", getInvitees());
		
		// placeID
		msgEvent.setProperty("placeID", _placeID);
		
		// InviteTopic
		msgEvent.setProperty("inviteTopic", _topic);
		
		MessageProcessor.getInstance().postMessageEvent(msgEvent);
	}
	

	
	/**
	 * Replaces the preset list. Null or empty input leaves an empty list and returns before the
	 * table is touched, so an open table keeps its rows.
	 */
	public void setPersons(Person[] persons) 
	{
		_partList = new ArrayList<Person>();
		if(persons==null || persons.length==0)
			return;
		for (int i = 0; i < persons.length; i++) {
			_partList.add(persons[i]);
		}
		if(_participantsTable!=null)
			_participantsTable.setParticipants(_partList);
		
	}
	/**
	 * Reads the live table, or after disposal the snapshot from handleOkSelected, which is null if
	 * OK never succeeded. createDialogArea must have run first.
	 */
	public Person[] getParticipants() {
		Person[] parts;
		if(!_participantsTable.isDisposed())
			parts =  _participantsTable.getParticipants();
		else
			parts =  _participants;
		return parts;
	}
	public TablePerson[] getTableParticipants() {
		TablePerson[] persons;
		if(!_participantsTable.isDisposed())
			persons =  _participantsTable.getTablePersons();
		else
			persons =  _tablePersons;
		return persons;
	}
	/**
	 * Contact ids from the current table come first, then those from setOriginalParticipants. For
	 * 2 current and 3 original people the result holds 5 ids, with the originals at indices 2 to
	 * 4. Returns null before the table exists.
	 */
	private String[] getInvitees() 
	{
		if(_participantsTable!=null)
		{
			int initialParticipantsCount = _originalParticipants != null ? _originalParticipants.length : 0;
			Person[] currentParts = _participantsTable.getParticipants();
			String[] parts = new String[currentParts.length + initialParticipantsCount];
			
			for (int i = 0; i < currentParts.length; i++) {
				parts[i] = currentParts[i].getContactId();
			}
			
			if (initialParticipantsCount > 0) {
				for (int i = 0; i < _originalParticipants.length; i++) {
					parts[currentParts.length + i] = _originalParticipants[i].getContactId();
				}
			}
			return parts;
		} 
		return null;
	}
	
	public String getTopic() {
		return _topic;
	}
	

	
	/**
	 * Call before the dialog area is built; a non-empty value replaces the mode default from
	 * createTopic.
	 */
	public void setTopicInitialText(String topicText)
	{
		_topic = topicText;
	}
	
	public void setTopicLabelText(String topicLabelTex)
	{
		_topicLabel = topicLabelTex;
	}
	
	public void EnableTopicTextArea(boolean enableFlag)
	{
		_enableTopic = enableFlag;
	}
	/**
	 * Kept out of the table; their ids only join the invitee list that sendStartNwayEvent posts.
	 */
	public void setOriginalParticipants(Person[] originalParticipants) 
	{
		_originalParticipants = originalParticipants;
	}
	
	public void setOldConversationID(String oldConvID)
	{
		// Posted as conversationID by sendStartNwayEvent.
		_conversationID = oldConvID;
	}

	public void setPlaceID(String oldConvID)
	{
		// Posted as placeID by sendStartNwayEvent.
		_placeID = oldConvID;
	}

	public Composite getToolsSectionCmp() {
		return _toolsSectionCmp;
	}

	public Text getTopicTxt() {
		return _topicTxt;
	}

	protected Group getChooseInvitesGroup() {
		return _ChooseInvitesGroup;
	}

	public QuickFindWidget getQuickFindText() {
		return _quickFindText;
	}

	public ParticipantsTable getParticipantsTable() {
		return _participantsTable;
	}	
	
	int _upper = -1;
	int _toolsArea = -1;
	
	/**
	 * createDialogArea reads this once; any value above -1 gives a multi-line topic box of that
	 * height.
	 */
	public void setUpperTxtAreaHeight(int val)
	{
		_upper = val;
	}

	/**
	 * Requires the dialog area to exist, because it edits the tools group's FormData in place.
	 */
	public void setToolsAreaHeight(int val)
	{
		_toolsArea = val;
		FormData fd = (FormData)_toolsSectionCmp.getLayoutData();
		fd.height = _toolsArea;
		_toolsSectionCmp.setLayoutData(fd);
	}

	public Label getTopicLabel() {
		return _TopicLabel;
	}
	
	/**
	 * Joins the display names with commas and deletes the last comma, so A and B give A,B. Expects
	 * a non-empty list, which handleOkSelected ensures. Returns whether the user chose to
	 * continue; on refusal the return code becomes CANCEL.
	 */
	public boolean handlePeopleCannotBeReached(List<Person> unreachablePersons) 
	{
		StringBuilder sb = new StringBuilder();
		for(Person per : unreachablePersons)
		{
			sb.append(per.getDisplayName()).append(",");
		}
		int index = sb.lastIndexOf(",");
		sb.delete(index, index+1);
		String title =Messages.errorUsersCannotRecieveInviteHeader;
		String message = Messages.bind(Messages.errorUsersCannotRecieveInvite, sb.toString());
		boolean result = MessageDialog.openQuestion(this.getShell(), title, message );
		if(!result)
		{
			this.setReturnCode(CANCEL);
			return false;
		}
		return true;		

	}
	public void setInviterName(String inviterName) {
		// createTopic binds this into the mode topic.
		_inviterName = inviterName;		
	}

	/**
	 * Before the table exists the values are stored and applied in createDialogArea; after that
	 * the table is updated at once.
	 */
	public void setNameColumnHeaderText(String nameColName, boolean selectAll) {
		if (_participantsTable != null) {
			_participantsTable.setNameColumnHeaderText(nameColName, selectAll);
		} else {
			_nameColumnHeaderText = nameColName;
			_nameColumnUpdate = selectAll;
		}
	}
	
	/**
	 * Call before the dialog area is built for the box to appear. Each call appends a tool; a
	 * repeated id adds a second box, while idToValue keeps one entry for that id.
	 */
	public void addTools(String id, String label, boolean initial)
	{
		Tool tool = new Tool();
		tool.id = id;
		tool.label = label;
		tool.initial =initial;
		if(_tools==null)
			_tools = new ArrayList<Tool>(5);
		if(idToValue ==null)
		{
			idToValue = new HashMap<String,Boolean>(5);
		}
		idToValue.put(id, initial);
		_tools.add(tool);
	}
	
	public boolean getSelection(String id)
	{
		// Unknown ids report false, and so does every id when no tool was added.
		if(idToValue==null)
			return false;
		else
		{
			Boolean b = idToValue.get(id);
			return b!=null?b.booleanValue():false;
		}
	}
	
	public boolean getAllowResponse() {
		// Looks only at the last built check box; returns false when that box is not the
		// sendResponse one or when no tools exist.
		if(check!=null)
		{
			Object id = check.getData("id");
			if(id.equals("sendResponse"))
			{
				return check.getSelection();
			}
		}
		return false;
	}

	public void setToolAreaHeaderText(String headerText){
		// Needs the tools group to exist, since it sets the group text directly.
		_toolAreaHeaderText = headerText;
		_toolsSectionCmp.setText(headerText );
	}

	public void setQuickFindHeaderMessage(String message) {
		_quickFindHeaderMessage = message;
	}

	public void setChooseGroupLabel(String chooseGrpLabelTxt) {
		_chooseGroupLabel = chooseGrpLabelTxt;
	}

	private boolean hasactiveFiletransfer = false;
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events from the table with property persons refresh OK. Events from any other source
		// that carry the file transfer property set the flag that handleOkSelected checks.
		if (event.getSource().equals(_participantsTable) ){
			if ("persons".equals(event.getPropertyName())){
				refreshSendButton();
			}
		}else if (PROPERTY_ACTIVEFILETRAMSFER.equals(event.getPropertyName())){
			hasactiveFiletransfer = (boolean) event.getNewValue();
		}
	};

	/**
	 * OK is enabled exactly when the topic is non-empty; the number of participants plays no part.
	 * Returns quietly before the button exists.
	 */
	protected void refreshSendButton(){
		Button b = getButton(OK);
		if(b == null){
			return;
		}
		b.setEnabled(_topic != null && _topic.length() > 0);
	}
	@Override
	public void beforePersonAdded(ParticipantsTableEvent event) {
		// A rejected person is vetoed with addParticipant's reason. An accepted person narrows
		// later searches to their own community when cross-community checks are on, and clears the
		// restriction otherwise.
		Response response = addParticipant(event.person);
		if(!response.state) {
			event.doit = false;
			event.reason = response.reason;
		} else {
			_quickFindText.setCommId(checkDifferentCoommunities ? event.person.getCommunityId() : null);
		}
	}

	@Override
	public void beforePersonRemoved(ParticipantsTableEvent event) {
	}

	@Override
	public boolean close() {
		// Drops widget references and removes the listener from every watched person, so neither
		// the widgets nor those people keep pointing at this dialog after it closes.
		if (this.keyListener != null && _topicTxt != null) {
			_topicTxt.removeKeyListener(keyListener);
		}
		_topicTxt = null;
		_toolsSectionCmp = null;
		keyListener = null;
		_quickFindText = null;
		if (otherPeople != null) {
			for (Entry<Person, PropertyChangeListener> entry : otherPeople.entrySet()) {
				entry.getKey().removePropertyChangeListener(entry.getValue());
			}
		}
		return super.close();
	}

	protected int getQuickFindRankThreshold() {
		return 0;
	}

	/**
	 * Factory hook that passes this dialog to the widget; subclasses can return a different search
	 * widget.
	 */
	protected InviteDialogQuickFindWidget createQuickFindWidget(
			Composite bdy) {
		return new InviteDialogQuickFindWidget(bdy, SWT.NONE, null, this);
	}

	public void setFindFilter(QuickFindFilter filter) {
		this.quickFindFilter = filter;
	}

	/**
	 * Registers a fresh listener on each person and records it in a new map, so close can detach
	 * them later.
	 */
	public void setOtherPersons(Person[] others) {
		otherPeople = new HashMap<Person, PropertyChangeListener>();
		for (Person person : others) {

			PersonPropertyChangeListener listener = new PersonPropertyChangeListener();
			otherPeople.put(person, listener );
			person.addPropertyChangeListener(listener);
		}
	}
	
	/**
	 * Registered on a watched person; on any property change it checks whether that person can now
	 * accept chat.
	 */
	class PersonPropertyChangeListener implements PropertyChangeListener{

		@Override
		public void propertyChange(PropertyChangeEvent ev) {
			final Person person = (Person) ev.getSource();
			if (PeopleUtil.canAcceptChat(person)) {
				// The table change is posted as a system UIJob so that it runs on the UI thread,
				// whatever thread fired the event.
				UIJob uiJob = new UIJob("add invitee") {
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						BasicInviteDialog.this.getParticipantsTable().addPerson(person, false);
						return Status.OK_STATUS;
					}
				};
				uiJob.setSystem(true);
				uiJob.schedule();
				// Detaches after the first success, so this listener adds each watched person at
				// most once.
				person.removePropertyChangeListener(this);
				BasicInviteDialog.this.otherPeople.remove(person) ;
			}
		}
		
	};
	
	
}
