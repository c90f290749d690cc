package com.ibm.collaboration.realtime.chatwindow;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chatwindow.addon.FileEmbeddable;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.chatwindow.strings.LogMessages;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.chatwindow.ui.BrowserChatTranscript;
import com.ibm.collaboration.realtime.chatwindow.ui.StyledTextChatArea;
import com.ibm.collaboration.realtime.invitations.BasicInviteDialog;
import com.ibm.collaboration.realtime.people.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.icu.text.DateFormat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * One conversation in a chat window: its partners, the transcript and the send area. The text
 * goes out to the conversation of the real-time adapter (ImTextSend, ManyToManyTextSend in a
 * group chat) and comes in from it (ChatWindowEventHandler).
 */
public class ImChatWindowHandler implements ChatWindowHandler {

	private static final Logger logger = Logger.getLogger(ImChatWindowHandler.class.getName());

	/** The window's title: the partner's name, or the topic of a group chat. */
	public String _displayName;

	private final ImChatController _controller;
	private String _conversationId;
	private final String _communityId;
	private final ChatWindowPartner _localPartner;
	private final List<ImChatWindowPartner> _remotePartners = new ArrayList<ImChatWindowPartner>();
	private final Map<String, String> _metaProperties = new HashMap<String, String>();
	private final Set<String> _activities = new HashSet<String>();
	private final Set<String> _listExtensions = new HashSet<String>();
	private final List<PopupAddOnListener> _popupListeners = new ArrayList<PopupAddOnListener>();
	private final List<Label> _statusImages = new ArrayList<Label>();

	private String _placeId;
	private boolean _multiChat;
	private boolean _offlineChat;
	private boolean _minimizeOnClose;
	private boolean _requestedTranscript;
	private boolean _manualClose;
	private boolean _saving = true;
	private String _lastSender;
	private IChatTranscript _transcript;

	private Shell _shell;
	private BrowserChatTranscript _transcriptArea;
	private StyledTextChatArea _sendArea;
	private Composite _popupArea;
	private Composite _statusArea;
	private Composite _partnerArea;
	private ParticipantListViewer _participantList;
	private String _popupName;
	private MenuManager _menuManager;
	private MenuManager _gearMenu;
	private ToolBarManager _toolBarManager;
	private final List<ChatWindowAction> _chatActions = new ArrayList<ChatWindowAction>();

	public ImChatWindowHandler(ImChatController controller, String conversationId, String communityId,
			ChatWindowPartner localPartner, ImChatWindowPartner[] remotePartners) {
		_controller = controller;
		_conversationId = conversationId;
		_communityId = communityId;
		_localPartner = localPartner;
		for (int i = 0; i < remotePartners.length; i++) {
			_remotePartners.add(remotePartners[i]);
		}
		_multiChat = remotePartners.length > 1;
		_displayName = remotePartners.length == 1 ? remotePartners[0].getName()
				: NLS.bind(Messages.chat_with_many, String.valueOf(remotePartners.length + 1));
	}

	/**
	 * Makes the window: the tool bar of the contributed chat actions, the partner area, transcript
	 * above, the pop-up area, the send area and its Send button.
	 */
	public void open(Display display) {
		_shell = new Shell(display, SWT.SHELL_TRIM);
		_shell.setText(_multiChat ? _displayName : NLS.bind(Messages.chat_with, _displayName));
		_shell.setLayout(new GridLayout(2, false));
		_menuManager = new MenuManager();
		_gearMenu = new MenuManager();
		_toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		_toolBarManager.createControl(_shell).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		_partnerArea = new Composite(_shell, SWT.NONE);
		_partnerArea.setLayout(new FillLayout());
		_partnerArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		createPartnerArea();

		_transcriptArea = new BrowserChatTranscript(_shell, SWT.BORDER);
		_transcriptArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		_popupArea = new Composite(_shell, SWT.NONE);
		_popupArea.setLayout(new GridLayout());
		GridData popupData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		popupData.exclude = true;
		_popupArea.setLayoutData(popupData);
		_popupArea.setVisible(false);

		_sendArea = new StyledTextChatArea(_shell, SWT.BORDER, this);
		GridData sendData = new GridData(SWT.FILL, SWT.FILL, true, false);
		sendData.heightHint = 60;
		_sendArea.setLayoutData(sendData);
		AnnotationManager.getAnnotationManager(_sendArea); // spelling, emoticon shortcuts
		_sendArea.addVerifyKeyListener(e -> {
			if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0) {
				e.doit = false;
				sendFromSendArea();
			}
		});
		Button send = new Button(_shell, SWT.PUSH);
		send.setText(Messages.send);
		send.addListener(SWT.Selection, e -> sendFromSendArea());

		_statusArea = new Composite(_shell, SWT.NONE);
		_statusArea.setLayout(new GridLayout(0, false));
		_statusArea.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		_shell.addListener(SWT.Close, e -> {
			if (_minimizeOnClose) {
				e.doit = false;
				_shell.setMinimized(true);
			} else {
				_manualClose = true;
			}
		});
		_shell.addListener(SWT.Dispose, e -> disposed());
		createChatActions();
		// sized before it opens, so that a window manager maps it at this size (a size set only once
		// it is open can come too late and leave it at its minimum height), and again once open (a
		// shell sized only before shows at its smallest where no window manager runs); never narrower
		// than its tool bar, in the middle of the screen, each further window a step lower and to the right
		int width = Math.max(480, _shell.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		_shell.setMinimumSize(width, 300);
		Rectangle screen = display.getPrimaryMonitor().getClientArea();
		int step = 24 * (_controller.getChatWindows().length - 1);
		Rectangle bounds = new Rectangle(screen.x + (screen.width - width) / 2 + step, screen.y + (screen.height - 420) / 2 + step, width, 420);
		_shell.setBounds(bounds);
		_shell.open();
		_shell.setBounds(bounds);
		_sendArea.setFocus(); // what the user types goes to the send area
		startTranscript();
		MessageEvent opened = new MessageEvent(MessageEventConstants.ImWindowOpened);
		opened.setProperty("conversationID", _conversationId); //$NON-NLS-1$
		opened.setProperty("connectionUID", _communityId); //$NON-NLS-1$
		opened.setProperty("partnerID", getFirstPartner() == null ? null : getFirstPartner().getContactId()); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(opened);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.chatWindowOpened, _conversationId));
		}
	}

	/**
	 * Puts the contributed chat actions meant for this kind of chat (one-to-one or group) and
	 * visible to it into the tool bar, or the gear menu, each with this window's handler.
	 */
	private void createChatActions() {
		for (ChatWindowAction action : _controller.createChatWindowActions()) {
			try {
				action.setChatWindowHandler(this);
				int showsFor = action.getShowsFor();
				if ((_multiChat ? showsFor == ChatWindowAction.ENABLES_SINGLE : showsFor == ChatWindowAction.ENABLES_MULTI)
						|| !action.isVisible()) {
					action.dispose();
					continue;
				}
				_chatActions.add(action);
				if ("gear".equals(action.getPath())) { //$NON-NLS-1$
					_gearMenu.add(action);
				} else {
					_toolBarManager.add(action);
				}
			} catch (RuntimeException e) {
				logger.log(Level.WARNING, action.getId(), e);
			}
		}
		_toolBarManager.add(new Action(Messages.InviteOthersDialog_0) {
			public void run() {
				inviteOthers();
			}
		});
		if (!_gearMenu.isEmpty()) {
			_toolBarManager.add(new Action(Messages.more) {
				public void run() {
					_gearMenu.createContextMenu(_shell).setVisible(true);
				}
			});
		}
		_toolBarManager.update(true);
	}

	/**
	 * Who the chat is with: the partner's business card (name, status, picture), or the list of
	 * the people in a group chat; a right-click on either offers the person menu.
	 */
	private void createPartnerArea() {
		for (Control c : _partnerArea.getChildren()) {
			c.dispose();
		}
		_participantList = null;
		if (_multiChat) {
			_participantList = new ParticipantListViewer(_partnerArea, SWT.BORDER | SWT.V_SCROLL);
			_participantList.setContentProvider(ArrayContentProvider.getInstance());
			_participantList.setLabelProvider(new ParticipantLabelProvider());
			((GridData) _partnerArea.getLayoutData()).heightHint = 72;
			updateParticipants();
		} else if (ServiceHub.isServiceRegistered(BusinessCardService.SERVICE_TYPE)) {
			// laid out again in the window as its lines come in (else it would pack the window)
			MyBusinessCard card = new MyBusinessCard(_partnerArea, MyBusinessCard.IMAGE | MyBusinessCard.LIVENAME
					| MyBusinessCard.DIRECTORY_INFO, () -> _shell.layout(true, true));
			card.setLiveNameMenuPartContext("ChatWindow"); //$NON-NLS-1$
			card.setPerson(getFirstPartner().getPerson());
		}
	}

	/** Shows who is in a group chat now, in the list and in the title. */
	private void updateParticipants() {
		if (_participantList != null) {
			List<ChatWindowPartner> people = new ArrayList<ChatWindowPartner>(_remotePartners);
			if (_localPartner != null) {
				people.add(0, _localPartner);
			}
			_participantList.setInput(people);
			setTitle(NLS.bind(Messages.chat_with_many, String.valueOf(people.size())));
		}
	}

	/**
	 * Asks whom to invite into this chat; the adapter invites them (ManyToManyInviteOthers) into
	 * the conversation, which goes on as a group chat. An invitation to nobody sends nothing.
	 */
	void inviteOthers() {
		BasicInviteDialog dialog = new BasicInviteDialog(_shell, false, BasicInviteDialog.MODE_JOIN_CHAT, true, _communityId) {
			public boolean handleOkSelected() {
				return getParticipants().length > 0 && super.handleOkSelected();
			}
		};
		dialog.setText(Messages.dialog_invite_to_meeting);
		dialog.setTopicInitialText(NLS.bind(Messages.InviteDialog_chat_with_new, _localPartner.getName()));
		dialog.setInviterName(_localPartner.getName());
		dialog.setCheckDifferentCommunitiesAdded(true);
		dialog.setOldConversationID(_conversationId);
		dialog.setPlaceID(_placeId);
		dialog.open();
	}

	/** The tool bar of the window's chat actions. */
	public ToolBarManager getToolBarManager() {
		return _toolBarManager;
	}

	/**
	 * The conversation's transcript: kept in the chat history when chats are saved automatically,
	 * else in memory for Save Chat As, with the XHTML head and foot a saved transcript has.
	 */
	private void startTranscript() {
		IChatLoggingService cls = _controller.getChatLoggingService();
		if (cls == null) {
			return;
		}
		String initiator = _localPartner == null ? null : _localPartner.getContactId();
		Person partner = _multiChat ? null : getFirstPartner().getPerson();
		if (cls.isLogging()) {
			_transcript = _multiChat ? cls.getNewNwayTranscript(_communityId, _conversationId, initiator, _displayName)
					: cls.getNewTranscript(_communityId, _conversationId, partner, initiator);
		}
		if (_transcript == null) {
			_transcript = _multiChat ? cls.createNWayTranscript(_communityId, _conversationId, initiator, _displayName)
					: cls.createTranscript(_communityId, _conversationId, partner, initiator);
		}
		String[] meta = _transcript.getMetaInfo();
		_transcript.setHeader(NLS.bind(TranscriptWriter.header, meta == null ? "" : String.join("", meta), //$NON-NLS-1$
				escapeHtml(getChatSubject())));
		_transcript.setFooter(TranscriptWriter.footer);
	}

	/** Sends the typed text and the files and pictures embedded in the send area. */
	void sendFromSendArea() {
		String text = _sendArea.getPlainText();
		if (text.trim().length() == 0 && !_sendArea.hasInlineContent()) {
			return;
		}
		for (Object o : new ArrayList<Object>(_sendArea.getEmbeddedObjects())) {
			if (o instanceof Runnable) {
				((Runnable) o).run();
			}
		}
		if (_sendArea.getEmbeddedObjects().stream().anyMatch(o -> o instanceof FileEmbeddable)) {
			clearEmbeddedObjects(false); // a file refused (too large) goes neither as a file nor as its name
		}
		text = _sendArea.getPlainText(); // without what the objects took out (files sent as files)
		boolean inline = _sendArea.hasInlineContent();
		String html = inline ? _sendArea.getMixedContent() : _sendArea.getHTML();
		_sendArea.clear();
		if (text.trim().length() > 0 || inline) {
			sendText(text, html);
		}
	}

	public void sendText(String text, String html) {
		// an offline chat's partner who can chat again is back in the conversation (the adapter rejoins it)
		boolean offline = _offlineChat && !_multiChat && !PeopleUtil.canAcceptChat(getFirstPartner().getPerson());
		MessageEvent event = new MessageEvent(_multiChat ? MessageEventConstants.ManyToManyTextSend
				: offline ? MessageEventConstants.ImOfflineTextSend : MessageEventConstants.ImTextSend);
		event.setProperty("conversationID", _conversationId); //$NON-NLS-1$
		event.setProperty("communityID", _communityId); //$NON-NLS-1$ the offline channel's key
		event.setProperty("placeID", _placeId); //$NON-NLS-1$
		event.setProperty("connectionUID", _communityId); //$NON-NLS-1$
		if (!_multiChat) {
			event.setProperty("partnerID", getFirstPartner().getContactId()); //$NON-NLS-1$
			// The handlers of sent text (recent contacts) find the partner by its unique id.
			event.setProperty("partnerUID", getFirstPartner().getPerson().getId()); //$NON-NLS-1$
		}
		event.setProperty("text", text); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
		appendLine(_localPartner == null ? "" : _localPartner.getName(), html != null ? html : escapeHtml(text), true); //$NON-NLS-1$
	}

	/** A line received in the conversation (rich: its text is HTML), shown in the window. */
	public void appendReceived(String name, String text, boolean rich) {
		if (text != null && !_shell.isDisposed()) {
			appendLine(name, rich ? text : escapeHtml(text), false);
			if (!_shell.equals(_shell.getDisplay().getActiveShell())) {
				_controller.getBlinkWindowJob().addWindow(this);
			}
		}
	}

	/** Shows the line; html is its text as HTML. */
	private void appendLine(String name, String html, boolean isLocal) {
		Date now = new Date();
		String time = getDateFormat().format(now);
		boolean cont = name.equals(_lastSender);
		_lastSender = name;
		String line = TranscriptWriter.getMessage(escapeHtml(name), null, html, isLocal,
				time, false, cont, isLocal ? "local" : "other", false, null, now); //$NON-NLS-1$ //$NON-NLS-2$
		_transcriptArea.appendLine(name + ": " + BrowserChatTranscript.toPlainText(html), line); //$NON-NLS-1$
		if (_transcript != null) {
			_transcript.append(line);
		}
	}

	private static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	/** Shown on the window's display thread, whatever thread asks (bus handlers do). */
	public void appendSystemMessage(final String text) {
		if (Display.getCurrent() == null) {
			_shell.getDisplay().asyncExec(() -> {
				if (!_shell.isDisposed()) {
					appendSystemMessage(text);
				}
			});
			return;
		}
		Date now = new Date();
		String html = TranscriptWriter.getMessage("system_msg", escapeHtml(text), getDateFormat().format(now), now); //$NON-NLS-1$
		_lastSender = null;
		_transcriptArea.appendLine(text, html);
		if (_transcript != null) {
			_transcript.append(html);
		}
	}

	/** A notice of a file transfer, shown in the transcript like a system message. */
	public void appendFileTransferMessage(String text) {
		appendSystemMessage(text);
	}

	/**
	 * Drops the files and pictures embedded in the send area, with the names standing for them.
	 * @param clearText also clear the typed text
	 */
	public void clearEmbeddedObjects(boolean clearText) {
		if (clearText) {
			_sendArea.clear();
			return;
		}
		String text = _sendArea.getText();
		for (Object o : _sendArea.getEmbeddedObjects()) {
			String marker = o instanceof FileEmbeddable ? ((FileEmbeddable) o).getFileName() : null;
			int at = marker == null || marker.length() == 0 ? -1 : text.indexOf(marker);
			if (at >= 0) {
				text = text.substring(0, at) + text.substring(at + marker.length());
			}
		}
		_sendArea.clear();
		_sendArea.setText(text);
	}

	/** Puts the text into the send area at the caret. */
	public void appendText(String text) {
		_sendArea.insert(text);
		_sendArea.setCaretOffset(_sendArea.getCaretOffset() + text.length());
	}

	public void embedObject(Object embeddable) {
		try {
			embeddable.getClass().getMethod("setChatWindowHandler", ChatWindowHandler.class).invoke(embeddable, this); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			// pictures need no window
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		_sendArea.addEmbeddableObject(embeddable);
	}

	public void createPopupMessageArea(String addOnId, int height) {
		PopupAddOn addOn = _controller.createPopupAddOn(addOnId);
		if (addOn != null) {
			createPopupMessageArea(addOn, height, addOnId);
		}
	}

	/** The add-on's pop-up is known (closePopup, isPopupShowing) by its class name. */
	public void createPopupMessageArea(PopupAddOn addOn) {
		createPopupMessageArea(addOn, addOn.getInitialSize(), addOn.getClass().getName());
	}

	private void createPopupMessageArea(PopupAddOn addOn, int height, String name) {
		for (Control c : _popupArea.getChildren()) {
			c.dispose();
		}
		_popupName = name;
		GridData data = (GridData) _popupArea.getLayoutData();
		data.exclude = false;
		data.heightHint = height;
		// made after its height is set, so an add-on may size the area to what it shows (resizePopupArea)
		Composite control = addOn.createControl(this, _popupArea);
		if (control != null) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		_popupArea.setVisible(true);
		_shell.layout(true, true);
		firePopupVisibility(true);
	}

	public void closePopup(String name) {
		if (_popupName != null && _popupName.equals(name)) {
			hidePopupMessageArea();
		}
	}

	/** Gives the shown pop-up area a new height. */
	public void resizePopupArea(int height) {
		if (_popupName != null) {
			((GridData) _popupArea.getLayoutData()).heightHint = height;
			_shell.layout(true, true);
		}
	}

	public void hidePopupMessageArea() {
		for (Control c : _popupArea.getChildren()) {
			c.dispose();
		}
		_popupName = null;
		((GridData) _popupArea.getLayoutData()).exclude = true;
		_popupArea.setVisible(false);
		_shell.layout(true, true);
		firePopupVisibility(false);
	}

	public boolean isPopupVisible() {
		return _popupName != null;
	}

	public boolean isPopupShowing(String name) {
		return _popupName != null && _popupName.equals(name);
	}

	public void addPopupAddOnListener(PopupAddOnListener listener) {
		if (!_popupListeners.contains(listener)) {
			_popupListeners.add(listener);
		}
	}

	public void removePopupAddOnListener(PopupAddOnListener listener) {
		_popupListeners.remove(listener);
	}

	private void firePopupVisibility(boolean visible) {
		for (PopupAddOnListener l : new ArrayList<PopupAddOnListener>(_popupListeners)) {
			l.handlePopupVisibility(visible);
		}
	}

	/** Shows an image at the end of the status line; the index removes it again. */
	public int addStatusEndImage(Image image, String toolTip) {
		Label label = new Label(_statusArea, SWT.NONE);
		label.setImage(image);
		label.setToolTipText(toolTip);
		_statusImages.add(label);
		((GridLayout) _statusArea.getLayout()).numColumns = _statusImages.size();
		_statusArea.layout(true);
		return _statusImages.size() - 1;
	}

	public void removeStatusEndImage(int index) {
		if (index >= 0 && index < _statusImages.size() && !_statusImages.get(index).isDisposed()) {
			_statusImages.get(index).dispose();
			_statusArea.layout(true);
		}
	}

	public void showStatusBubbleToolTip(String text, int index) {
		if (index >= 0 && index < _statusImages.size() && !_statusImages.get(index).isDisposed()) {
			_statusImages.get(index).setToolTipText(text);
		}
	}

	/** Shows the balloon pointing at the status image of that index. */
	public void showStatusBubbleToolTip(org.eclipse.swt.widgets.ToolTip tip, int index) {
		if (index >= 0 && index < _statusImages.size() && !_statusImages.get(index).isDisposed()) {
			Label label = _statusImages.get(index);
			org.eclipse.swt.graphics.Rectangle b = label.getBounds();
			tip.setLocation(label.getParent().toDisplay(b.x + b.width / 2, b.y + b.height / 2));
			tip.setVisible(true);
		}
	}

	public IChatTranscript getChatWindowTranscript() {
		return _transcript;
	}

	public IChatTranscript getChatWindowTranscript(boolean includeSendArea) {
		return _transcript;
	}

	public String getChatSubject() {
		return NLS.bind(Messages.chat_with, _displayName);
	}

	public DateFormat getDateFormat() {
		int fmt = ImChatPlugin.getDefault().getPrefAsInt(ChatWindowPreferences.PREF_TIME_FORMAT);
		return DateFormat.getTimeInstance(fmt == 2 ? DateFormat.MEDIUM : DateFormat.SHORT);
	}

	public String getConversationId() {
		return _conversationId;
	}

	public String getCommunityId() {
		return _communityId;
	}

	public String getPlaceID() {
		return _placeId;
	}

	public void setPlaceID(String placeId) {
		_placeId = placeId;
	}

	public Shell getShell() {
		return _shell;
	}

	public boolean isMultiChat() {
		return _multiChat;
	}

	public boolean isOfflineChat() {
		return _offlineChat;
	}

	/** Whether the chat is kept in the chat history; someone in it can ask that it is not. */
	public void setSaving(boolean saving) {
		_saving = saving;
	}

	/** The conversation has become a group chat: the window gets the group chat's tool bar and list. */
	public void setMultiChat() {
		_multiChat = true;
		if (_shell != null && !_shell.isDisposed()) {
			Rectangle bounds = _shell.getBounds();
			for (ChatWindowAction action : _chatActions) {
				action.dispose();
			}
			_chatActions.clear();
			_toolBarManager.removeAll();
			_gearMenu.removeAll();
			createChatActions();
			createPartnerArea();
			// a new tool bar resizes the shell: it keeps its place and height, as wide as the tool bar
			bounds.width = Math.max(bounds.width, _shell.getSize().x);
			_shell.setBounds(bounds);
			_shell.layout(true, true);
		}
	}

	void setConversationId(String conversationId) {
		_conversationId = conversationId;
	}

	/**
	 * A chat with a partner who is offline: its lines go to the server, which keeps them for the
	 * partner, over the adapter's offline channel, opened here (OfflineImOpen).
	 */
	public void setOfflineChat(boolean offline) {
		_offlineChat = offline;
		if (offline) {
			postOfflineChannelEvent(MessageEventConstants.OfflineImOpen);
		}
	}

	private void postOfflineChannelEvent(MessageEventCode code) {
		MessageEvent event = new MessageEvent(code);
		event.setProperty("conversationID", _conversationId); //$NON-NLS-1$
		event.setProperty("communityID", _communityId); //$NON-NLS-1$
		event.setProperty("partnerID", getFirstPartner().getContactId()); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	public boolean isChatRoom() {
		return _metaProperties.get("chatroomname") != null; //$NON-NLS-1$
	}

	public ChatWindowPartner getLocalPartner() {
		return _localPartner;
	}

	public ImChatWindowPartner getFirstPartner() {
		return _remotePartners.isEmpty() ? null : _remotePartners.get(0);
	}

	public ImChatWindowPartner[] getRemotePartners() {
		return _remotePartners.toArray(new ImChatWindowPartner[_remotePartners.size()]);
	}

	/** Turns the chat into a group chat with the partner added. */
	public void addPartner(ImChatWindowPartner partner) {
		if (!_remotePartners.contains(partner)) {
			_remotePartners.add(partner);
			if (!_multiChat && _remotePartners.size() > 1) {
				setMultiChat();
			}
			updateParticipants();
			appendSystemMessage(NLS.bind(Messages.entered_the_chat, partner.getName()));
		}
	}

	public void removePartner(ImChatWindowPartner partner) {
		if (_remotePartners.remove(partner)) {
			updateParticipants();
			appendSystemMessage(NLS.bind(Messages.left_the_chat, partner.getName()));
		}
	}

	public void enableListExtension(String extensionId) {
		_listExtensions.add(extensionId);
	}

	/** The partners in the chat, without the local person (the window's actions add it where they need it). */
	public Person[] getParticipants() {
		List<Person> persons = new ArrayList<Person>();
		for (ImChatWindowPartner p : _remotePartners) {
			persons.add(p.getPerson());
		}
		return persons.toArray(new Person[persons.size()]);
	}

	/** The partners picked in a group chat's list; with no list or none picked, every partner. */
	public Person[] getSelectedParticipants() {
		List<Person> persons = new ArrayList<Person>();
		IStructuredSelection picked = _participantList == null ? null : _participantList.getStructuredSelection();
		for (ImChatWindowPartner p : _remotePartners) {
			if (picked == null || picked.isEmpty() || picked.toList().contains(p)) {
				persons.add(p.getPerson());
			}
		}
		return persons.toArray(new Person[persons.size()]);
	}

	public String getMetaProperty(String name) {
		return _metaProperties.get(name);
	}

	public void setMetaProperty(String name, String value) {
		_metaProperties.put(name, value);
	}

	public BrowserChatTranscript getTranscriptArea() {
		return _transcriptArea;
	}

	public StyledTextChatArea getSendArea() {
		return _sendArea;
	}

	public MenuManager getMenuManager() {
		return _menuManager;
	}

	public MenuManager getGearMenuComposite() {
		return _gearMenu;
	}

	public void addActivity(String activity) {
		_activities.add(activity);
	}

	public void removeActivity(String activity) {
		_activities.remove(activity);
	}

	public boolean hasActivity(String activity) {
		return _activities.contains(activity);
	}

	/** The largest file, in kilobytes, the partner's community lets through; 0 means no limit. */
	public float getTransferMaxSize() {
		return ImChatPlugin.getDefault().getPrefAsInt("fileTransferMaxSize"); //$NON-NLS-1$
	}

	/** Rich text (pictures, markup) goes to partners that are not anonymous. */
	public boolean isRichTextEnabled() {
		for (ImChatWindowPartner p : _remotePartners) {
			if (p.getPerson() != null && PeopleUtil.isAnonymous(p.getPerson())) {
				return false;
			}
		}
		return true;
	}

	public boolean isDisablePalettesParsing() {
		return ImChatPlugin.getDefault().getPrefAsBoolean("disablePalettesParsing"); //$NON-NLS-1$
	}

	public void setRequestedTranscript(boolean requested) {
		_requestedTranscript = requested;
	}

	public boolean isRequestedTranscript() {
		return _requestedTranscript;
	}

	public void setMinimizeOnClose(boolean minimize) {
		_minimizeOnClose = minimize;
	}

	public void setTitle(String title) {
		_displayName = title;
		if (_shell != null && !_shell.isDisposed()) {
			_shell.setText(title);
		}
	}

	public void setDimmed(boolean dimmed) {
		if (_sendArea != null && !_sendArea.isDisposed()) {
			_sendArea.setEditable(!dimmed);
		}
	}

	/**
	 * Records the state (such as "enabled") a part asks for one of this window's chat actions,
	 * kept as the window's meta property of the action's id.
	 */
	public void updateChatAction(String actionId, String state) {
		setMetaProperty(actionId, state);
	}

	/** A partner's status has changed: the window's chat actions (Send File) take their enabled state again. */
	public void partnerStatusChanged(String partnerContactId) {
		for (ImChatWindowPartner p : _remotePartners) {
			if (p.getContactId().equals(partnerContactId)) {
				for (ChatWindowAction action : _chatActions) {
					action.doEnablement();
				}
				return;
			}
		}
	}

	/** Shades the transcript's background (a room window's look) or gives it its plain colour. */
	public void setBackgroundGradient(boolean gradient) {
		_transcriptArea.getStyledText().setBackground(_shell.getDisplay().getSystemColor(
				gradient ? SWT.COLOR_WIDGET_LIGHT_SHADOW : SWT.COLOR_LIST_BACKGROUND));
	}

	public void setBackground(Color color) {
		_transcriptArea.getStyledText().setBackground(color);
	}

	public void setCustomizedPlainChatWindowIcon(Image small, Image large) {
		if (_shell != null && !_shell.isDisposed()) {
			_shell.setImages(new Image[] { small, large });
		}
	}

	public void setCustomizedPencilChatWindowIcon(Image small, Image large) {
		setCustomizedPlainChatWindowIcon(small, large);
	}

	public void bringToFront() {
		if (_shell != null && !_shell.isDisposed()) {
			_shell.setMinimized(false);
			_shell.forceActive();
		}
	}

	/** Whether the user (or close()) has closed the window. */
	public boolean isManualClose() {
		return _manualClose;
	}

	public void close() {
		_minimizeOnClose = false;
		if (_shell != null && !_shell.isDisposed()) {
			_shell.close();
		}
	}

	private void disposed() {
		for (ChatWindowAction action : _chatActions) {
			action.dispose();
		}
		MessageEvent close = new MessageEvent(_multiChat ? MessageEventConstants.ManyToManyLeave
				: MessageEventConstants.ImTextConnectionClose);
		close.setProperty("conversationID", _conversationId); //$NON-NLS-1$
		close.setProperty("connectionUID", _communityId); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(close);
		MessageEvent closed = new MessageEvent(MessageEventConstants.ImWindowClosed);
		closed.setProperty("conversationID", _conversationId); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(closed);
		if (_offlineChat) {
			postOfflineChannelEvent(MessageEventConstants.OfflineImClose);
		}
		if (_transcript != null) {
			if (_transcript.getContentsFile() != null && _saving) {
				_transcript.save(); // kept in the chat history
			}
			_transcript.close();
		}
		_controller.removeChatWindow(this);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.chatWindowClosed, _conversationId));
		}
	}
}
