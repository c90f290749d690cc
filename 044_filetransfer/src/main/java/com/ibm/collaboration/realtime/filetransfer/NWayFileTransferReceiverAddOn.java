/*
 * Shows the receiving side of a file offer inside a chat window popup and carries it from the
 * offer to completion or a stop. createControl builds a FileTransferDetailView, whose buttons let
 * the user pick a save path and then accept, decline, stop or close. acceptFile hands the chosen
 * path to the FileTransferServiceP2p, and that service's TransferListener callbacks then update
 * the view, queuing widget work with asyncExec so it runs on the SWT UI thread. The flags
 * _isWaiting, isStarted, selfCancelled, stopProcess and isFinished record how far the transfer
 * got, and the status text and button roles are chosen from them. Each end state posts an
 * ImChatWindowCloseWarning event with enabled set to false, which lifts the warning that
 * createControl turned on.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.filetransfer.p2p.FileTransferServiceP2p;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.widgets.ProgressBar;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.swt.swidgets.StyleService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Registers with the service as soon as it is constructed. It unregisters in most terminal
 * callbacks and again when its view body is disposed.
 */
public class NWayFileTransferReceiverAddOn extends FileTransferAddOn implements TransferListener{

	/**
	 * Carries this one transfer. The dispose listener on the view body disposes it and removes it
	 * from FileTransferServiceFactory.
	 */
	private final FileTransferServiceP2p _transferService;
	private PartnerStatusUpdateMessageAdapter adapter;
	/**
	 * Set by fileTransferStopped and fileTransferNoSpaceSave. Progress updates already queued on
	 * the UI thread check it and are then dropped instead of redrawing a stopped transfer.
	 */
	private boolean stopProcess = false;
	/**
	 * Set when the service reports completion. doCancel reads it after its confirmation dialog
	 * returns, so a stop confirmed after the file arrived sends nothing.
	 */
	private boolean isFinished = false;
	/**
	 * True from the moment FileTransferDetailView is built until a terminal callback clears it.
	 * While it is true, disposing the view body tells the service to decline or cancel.
	 */
	private boolean _isWaiting = false;
	/**
	 * The paint, tooltip and accessibility handlers read _statusMsg rather than the label's text,
	 * so every status change assigns this field before calling setText. doAccept can replace
	 * _fileName with the name the user typed.
	 */
	private String _statusMsg,_fileName;
	/**
	 * Full path of the saved file, set in acceptFile. The completion link, the Open File button
	 * and the virus cleanup all use it.
	 */
	private String _openFile = null;
	/**
	 * Becomes true just before acceptFileTransfer is called. If the view is disposed while still
	 * waiting, it decides whether the service is told to decline or to cancel.
	 */
	private boolean isStarted = false;
	/**
	 * Size in whole kilobytes, truncated: 1500 bytes gives 1, and 500 bytes gives 0, which the
	 * view then shows as 1.
	 */
	private final long _size;
	private Label name = null;
	private Label statusTitle = null;
	private CLabel transferring = null;
	private Label statusMsg = null;
	private Button cancelBtn = null;
	private Button acceptBtn = null;
	private CLabel fileLocLabel = null;
	private Text fileLoc = null;
	private Button browseBtn = null;
	private ProgressBar progressBar = null;
	private CLabel progressLabel = null;
	private Button openFile = null;
	/**
	 * Save directory worked out in doAccept. When validation passes it ends with a separator, and
	 * fileTransferCompleted builds the posted file link from it.
	 */
	private String filePath = "";
	private FileTransferDetailView detailView = null;
	private final String senderId;
	private String _saveLoc = null;
	/**
	 * True when the local user declined or stopped the transfer, or the disk was full.
	 * transferStopped and declineTransferUpdate then word the status as the user's own action.
	 */
	private boolean selfCancelled = false;
	/**
	 * Maps contact id to display name for each participant. createControl fills it once, and
	 * fileTransferStopped uses it to name whoever stopped the transfer.
	 */
	private Map<String,String> participantMap = new HashMap<String,String>();
	private Composite statusBar = null;
	private StyleService styleservice;
	private SeparatorBar separatorBar;

	/**
	 * Registers as listener and sets the waiting-for-response status straight away. The widgets
	 * are built later, in createControl.
	 */
	public NWayFileTransferReceiverAddOn(FileTransferServiceP2p transferService, String fileName, long fileSize, String senderId) {
		_transferService = transferService;
		_transferService.addTransferListener(this);
		this.senderId = senderId;
		_statusMsg = Messages.waitingForYourResponse;
		_fileName = fileName;
		// Integer division by 1024 turns the byte count into the kilobyte unit used by the labels
		// and by the progress bar maximum.
		_size = fileSize / 1024L;
	}

	@Override
	public Composite createControl(ChatWindowHandler parent, Composite form) {
		// The StyleService comes from the default display's data. It must be set before
		// FileTransferDetailView is built below, because the view's constructor styles its
		// controls through it.
		this.styleservice = (StyleService)Display.getDefault().getData(StyleService.class.getName());
		hideCloseSection = FiletransferPlugin.getHideCloseSection();
		window = (ImChatWindowHandler) parent;
		// Most terminal callbacks call deregister on this adapter; each one guards against it
		// being null.
		adapter = new PartnerStatusUpdateMessageAdapter(this);
		ScrolledPage sp = new ScrolledPage(form);
		sp.setMinHeight(200);
		sp.setMinWidth(50);

		Composite sform = sp.getBody();
		// Runs whenever the popup body goes away, including when the chat window is closed in the
		// middle of a transfer.
		sform.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(DisposeEvent e) {
				// Before acceptance the peer gets a decline. After acceptance the running transfer
				// is cancelled for the local contact id.
				if (_isWaiting) {
					if (!isStarted) {
						_transferService.declineFileTransfer(window.getLocalPartner().getContactId());
					} else {
						_transferService.cancelFileTransfer(null, window.getLocalPartner().getContactId());
					}
				}
				// Unregisters, disposes the service and drops it from the factory under the
				// inherited transferID, so no later callback reaches this disposed view.
				_transferService.removeTransferListener(NWayFileTransferReceiverAddOn.this);
				_transferService.dispose();
				FileTransferServiceFactory.removeService(NWayFileTransferReceiverAddOn.this.transferID);

				// last notification
				MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
				// Enabled FALSE lifts the close warning for this conversation, whatever state the
				// transfer reached.
				me.setProperty("conversationID", window.getConversationId());
				me.setProperty("pluginID", "filetransfer");
				me.setProperty("enabled", Boolean.FALSE);
				me.setProperty("text", Messages.closing_window_warning);
				MessageProcessor.getInstance().postMessageEvent(me);
				updateChatAction(false);
			}
		});

		sform.setLayout(new FillLayout());

		//build the map of participants
		for (Person p : window.getParticipants()) {
			participantMap.put(p.getContactId(), p.getDisplayName());
		}

		// The view constructor sets _isWaiting, so from here on the dispose listener above will
		// notify the service.
		detailView = new FileTransferDetailView(sform);
		sform.layout();
		
        // The sender is resolved in the window's community so that the chat history line can show
        // a display name instead of the id.
        Person senderPerson = (Person) PeopleUtil.getPerson(senderId, window.getCommunityId());
        String senderName = senderPerson.getDisplayName();

		// Warn about closing the chat window while the transfer is pending
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		// Enabled TRUE turns the close warning on while the offer is pending. Each end state later
		// posts the same event with FALSE.
		me.setProperty("enabled", Boolean.TRUE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);
		updateChatAction(true);


		// The view built above already filled _saveLoc if it was null. This assignment reloads it
		// from the plugin preference, and the virus and scan-error cleanup later uses it to
		// rebuild a path.
		this._saveLoc = FiletransferPlugin.getSaveFileLocation();
		if (window != null) {			
			String msg1 = NLS.bind(Messages.Trans_PartnerWouldLikeToSendAFile, senderName);
			String msg2 = NLS.bind(Messages.Trans_FileSent, this._fileName);
			// Both bound messages go into a single chat history entry, joined by " ::\n:: ".
			window.appendFileTransferMessage(new StringBuilder(String.valueOf(msg1)).append(" ::\n:: ").append(msg2).toString());		
		}

		return sp;
	}
	 
	@Override
	public int getInitialSize()
	{	    
	    // Popup height in pixels: 130 on Linux or Mac, 176 there with high contrast, and 110
	    // elsewhere, 170 with high contrast.
	    int suggestedValue = 0;
	    boolean isHighContrast = Display.getDefault().getHighContrast();
	    if (OSUtils.isLinux() || OSUtils.isMac())
	    {
	        suggestedValue = 130;
	        if (isHighContrast)
	        {
	            suggestedValue = 176;
	        }
	    }
	    else
	    {
            suggestedValue = 110;
            if (isHighContrast)
            {
                suggestedValue = 170;
            }
	    }
        return suggestedValue;
	}

	protected void declineTransferUpdate(final String msg) {
		// Called from the declined callback, so the widget changes are queued on the UI thread
		// with asyncExec.
		Display.getDefault().asyncExec(new Runnable() {

			public void run() {
				// For the user's own decline, only the status changes; a chat line is added only
				// when hideCloseSection is set.
				if (selfCancelled) {
					_statusMsg = Messages.YouHaveDeclinedThisFile;
					NWayFileTransferReceiverAddOn.this.statusMsg.setText(NWayFileTransferReceiverAddOn.this._statusMsg);
					NWayFileTransferReceiverAddOn.this.detailView.getAccessible().setFocus(ACC.CHILDID_SELF);
					if (hideCloseSection && NWayFileTransferReceiverAddOn.this.window != null) {
						window.appendSystemMessage(_statusMsg);
					}
				} else {

					// For a decline by the partner, a chat line is always added. Any exception
					// from appendSystemMessage is swallowed so that the view is still updated, and
					// the status then names the first partner.
					if (NWayFileTransferReceiverAddOn.this.window != null) {
						String message = NLS.bind(Messages.Trans_FileDeclined, _fileName);
						try {
							window.appendSystemMessage(message);
					 } catch (Exception e) {
					 }
					}
					_statusMsg = NLS.bind(Messages.PartnerDeclinedThisFile, window.getFirstPartner()
							.getName());
					NWayFileTransferReceiverAddOn.this.statusMsg.setText(NWayFileTransferReceiverAddOn.this._statusMsg);
					NWayFileTransferReceiverAddOn.this.detailView.getAccessible().setFocus(ACC.CHILDID_SELF);
				}
				// Each input control is checked for null before it is disposed, leaving only the
				// header and status lines.
				if (acceptBtn != null) {
					acceptBtn.dispose();
				}
				if (NWayFileTransferReceiverAddOn.this.fileLoc != null) {
					NWayFileTransferReceiverAddOn.this.fileLoc.dispose();
				}
				if (NWayFileTransferReceiverAddOn.this.fileLocLabel != null) {
					NWayFileTransferReceiverAddOn.this.fileLocLabel.dispose();
				}
				if (browseBtn != null) {
					browseBtn.dispose();
				}
				if (openFile != null) {
					openFile.dispose();
				}
				NWayFileTransferReceiverAddOn.this.detailView.removeProgress();
				NWayFileTransferReceiverAddOn.this.detailView.layout();
				// computeSize(-1, -1) is the view's preferred size with no width or height hint,
				// and its height becomes the popup height.
				NWayFileTransferReceiverAddOn.this.window.resizePopupArea(NWayFileTransferReceiverAddOn.this.detailView.computeSize(-1, -1).y);
				// removeProgress has just set cancelBtn to ACTION_CLOSE, so this doCancel closes
				// the popup at once.
				if (hideCloseSection) {
					NWayFileTransferReceiverAddOn.this.detailView.doCancel();
				}

			}
		});
	}

	/**
	 * Popup body with a header, a status line, a separator and a status bar. The status bar first
	 * holds the save path row, then the progress row, then the saved-file row. The string stored
	 * as cancelBtn's data tells doCancel which role that button has at the moment.
	 */
	private class FileTransferDetailView extends Composite {
		boolean accepting = false;
		private String fileString;
		/**
		 * Captured once, when the view is built; later style checks ask the display again.
		 */
		boolean isHighContrast = getDisplay().getHighContrast();
	
		/**
		 * Acts on cancelBtn's data. ACTION_STOP asks for confirmation and cancels, ACTION_CLOSE
		 * closes the popup, and ACTION_DECLINE declines the offer.
		 */
		private void doCancel() {
			String cancel = (String) cancelBtn.getData();
			Shell shell = getShell();
			if (cancel.equals(ACTION_STOP)) {
				// isFinished is checked after the dialog returns. A completion reported while the
				// dialog was open therefore prevents the cancel.
				if (MessageDialog.openQuestion(shell, Messages.CancelTransfer,
						Messages.CancelTransferDetail) && !isFinished) {
					// File transfer was canceled by receiver
					_statusMsg = Messages.FileTransferCanceled;
					statusMsg.setText(_statusMsg);
					if (hideCloseSection && NWayFileTransferReceiverAddOn.this.window != null) {
						window.appendSystemMessage(_statusMsg);
					}
					getAccessible().setFocus(ACC.CHILDID_SELF);
					// selfCancelled is set before cancelFileTransfer, so a stop callback that
					// follows words the status as the user's own cancel.
					selfCancelled = true;
					removeProgress();
					NWayFileTransferReceiverAddOn.this.detailView.pack();
					refresh();
					_transferService.cancelFileTransfer(null, window.getLocalPartner().getContactId());
					NWayFileTransferReceiverAddOn.this.window.resizePopupArea(NWayFileTransferReceiverAddOn.this.detailView
							.computeSize(-1, -1).y);
					if (hideCloseSection) {
						// removeProgress switched the button to ACTION_CLOSE, so this second
						// doCancel takes the close branch and shuts the popup.
						NWayFileTransferReceiverAddOn.this.detailView.doCancel();
					}
				}
			} else if (cancel.equals(ACTION_CLOSE)) {
				// The popup is identified by this class's name.
				window.closePopup(NWayFileTransferReceiverAddOn.class.getName());
			} else if (cancel.equals(ACTION_DECLINE)) {
				// File transfer was declined by receiver
				_transferService.declineFileTransfer(window.getLocalPartner().getContactId());
				selfCancelled = true;
				accepting = false;
				acceptBtn.dispose();
				fileLocLabel.dispose();
				fileLoc.dispose();
				browseBtn.dispose();
				if (openFile != null) {
					openFile.dispose();
				}
				_statusMsg = Messages.YouHaveDeclinedThisFile;
				statusMsg.setText(_statusMsg);
				if (hideCloseSection && NWayFileTransferReceiverAddOn.this.window != null) {
					window.appendSystemMessage(_statusMsg);
				}
				getAccessible().setFocus(ACC.CHILDID_SELF);
				removeProgress();
				NWayFileTransferReceiverAddOn.this.detailView.pack();
				refresh();
				NWayFileTransferReceiverAddOn.this.window.resizePopupArea(NWayFileTransferReceiverAddOn.this.detailView
						.computeSize(-1, -1).y);
			}
		}

		/**
		 * Opens a save dialog with the field's current path as its filter path and _fileName
		 * suggested. If the dialog is cancelled, the field is reset to that path and nothing is
		 * accepted. If a file is picked, it goes into the field and is accepted at once.
		 */
		private void doBrowse() {
			String pathName = new File(fileLoc.getText()).getPath();
			FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);

			fileDialog.setFilterPath(pathName);
			fileDialog.setFilterExtensions(new String[] { "*.*" });
			
			fileDialog.setFileName(NWayFileTransferReceiverAddOn.this._fileName);
			fileString = fileDialog.open();
			boolean fileSelected = true;
			if (fileString == null) {
				fileString = pathName;
				fileSelected = false;
			}
			
			if(fileString != null)
			{
				fileLoc.setText(fileString);
			}
			
			if (fileSelected) {
				doAccept();
			}
		}

		private void doAccept() {
			// deprocess strips the bidi marks that TextProcessor may have added, so the string is
			// a real file system path.
			String path = TextProcessor.deprocess(NWayFileTransferReceiverAddOn.this.fileLoc.getText());
			String fullPathFileName = null;
			String dir=null;
			boolean fileWritable = false;
			// Example on Unix: "/home/u/Downloads/report.txt" is not a folder, so pos is the last
			// '/', dir becomes "/home/u/Downloads", _fileName becomes "report.txt" and the full
			// path stays as typed.
			if (!path.endsWith(File.separator)) {
				// An existing folder typed without a trailing separator keeps the offered name and
				// puts it inside that folder.
				if((new File(path)).isDirectory())
				{
					dir = path;
					fullPathFileName = dir + File.separator + NWayFileTransferReceiverAddOn.this._fileName;
				}
				else
				{
					int pos = path.lastIndexOf(File.separator);
					dir = pos < 0 ? "" : path.substring(0, pos);
					NWayFileTransferReceiverAddOn.this._fileName = path.substring(pos + 1, path.length());
					fullPathFileName = path;
				}
			} else {
				// A trailing separator always means a folder, and the offered file name is
				// appended directly.
				dir = path;
				fullPathFileName = dir + NWayFileTransferReceiverAddOn.this._fileName;
			}
			boolean validDir = false;
			// The folder must have a separator after index 0. "/tmp" has its last separator at 0
			// and a bare name gives an empty dir (-1), so both end up invalid.
			if (dir.lastIndexOf(File.separator) > 0) {
				if (!dir.endsWith(File.separator)) {
					dir += File.separator;
				}
				File f = new File(dir);
				if (!f.exists()) {
					// Missing folders are created. The mkdirs result is not read; the isDirectory
					// test below reports a failure.
					f.mkdirs();
				}

				fileWritable = f.canWrite();
				// On Windows the canWrite result is replaced by a real test. A temp file that
				// exists after creation marks the folder writable and is deleted again, any
				// exception marks it unwritable, and otherwise the canWrite value stands.
				if(OSUtils.isWin32())//Should always do the test on Windows platform
				{
					File tempFile=null;
					try
					{
						tempFile = File.createTempFile("temp", "tobedelete", f);
						if(tempFile.exists())
						{
							fileWritable=true;
							tempFile.delete();
						}
					}
					catch(Exception e)
					{
						fileWritable=false;
						if(tempFile!=null && tempFile.exists())
						{
							tempFile.delete();
						}
					}
				}
				
				if (f.isDirectory() && fileWritable) {
					validDir = true;
				}
			}
			
			filePath = dir;
			// An invalid folder shows an information box and returns focus to the field; nothing
			// is sent to the service.
			if (validDir == false) {
	            MessageBox messageBox = new MessageBox(window.getShell(), SWT.OK | SWT.ICON_INFORMATION);
	            messageBox.setText(Messages.invalidFileLocationTitle);
	            messageBox.setMessage(Messages.invalidFileLocationContent);
	            messageBox.open();
				fileLoc.setFocus();
				return;
			}

			// An existing target needs confirmation. Button 0 is Overwrite and button 1 is Cancel,
			// and Cancel is the default, so only choosing Overwrite accepts.
			File f = new File(fullPathFileName);
			boolean fileNameValid = false;
			if (!f.exists()) {
				fileNameValid = true;
			}
			if (fileNameValid == false) {
				String msg = NLS.bind(Messages.OverrideOrSkipFile, fullPathFileName); 
				String[] buttons = { Messages.Overwrite, Messages.Cancel };
	            MessageDialog messageDialog = new MessageDialog(window.getShell(), Messages.OverrideOrSkipFileTitle, null, msg, MessageDialog.QUESTION, buttons, 1);
	            if (messageDialog.open() == 0) {
					acceptFile(fullPathFileName);
				}
			} else {
				acceptFile(fullPathFileName);
			}
		}

		/**
		 * Marks the transfer as waiting and in the accepting stage before any widget is made.
		 */
		public FileTransferDetailView(Composite parent) {
			super(parent, SWT.NONE);
			_isWaiting = true;
			accepting = true;

			// Outside high contrast, this view and its parent are painted white.
			if (!isHighContrast) {
				setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
				parent.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
			}

			FormLayout layout = new FormLayout();
			setLayout(layout);

			// label
			Label label = new Label(this, SWT.NONE);
			label.setBackground(getBackground());
			label.setText(Messages.Receive_File);
			label.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					e.result = Messages.Receive_File;
				}
			});
			// The bold FontData is also used for statusTitle below. Each label disposes its own
			// Font when it is disposed, because fonts made with new must be freed.
			FontData[] fontData = getFont().getFontData();
			fontData[0].setStyle(SWT.BOLD);
			label.setFont(new Font(null, fontData[0]));
			label.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					((Label)e.getSource()).getFont().dispose();
				}
			});

			// file and size
			name = new Label(this, SWT.NONE);
			name.setBackground(getBackground());

			// The shown size falls back to 1 KB when the truncated size is 0.
			String nameText = NLS.bind(Messages.fileToSend, new Object[] { getFilename(
					_fileName), Long.valueOf(_size != 0 ? _size : 1) });
			// In a bidi UI the text is rebuilt with the parenthesised size placed before the file
			// name, each piece passed through TextProcessor. The substring offsets rely on the
			// bound text starting with the file name followed by one character.
			if (SwtUtils.isRunningBidiUI()) {
				String size = TextProcessor.process(nameText.substring(getFilename(_fileName)
						.length() + 1));
				String digits = TextProcessor.process(size.substring(Long.toString(
						_size != 0 ? _size : 1).length() + 2, size.length() - 2));
				String fileSize = TextProcessor.process(new StringBuilder("(").append(digits)
						.append(" ").append(
								TextProcessor.process(Long.toString(
										_size != 0 ? _size : 1)))
						.append(")").toString());
				nameText = TextProcessor.process(new StringBuilder(String.valueOf(fileSize))
						.append(
								TextProcessor.process(getFilename(_fileName))).append(" ")
						.toString());

			}
			// Anonymous listeners can only capture a final local, so the finished text is copied
			// into one.
			final String nameText_f = nameText; // needed for ACC
			name.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					e.result = nameText_f;
				}
			});
			name.setToolTipText(nameText_f);

			// Draws from the label's origin. When the text is wider than the label, a prefix is
			// kept in proportion to the width. Example: a label 100 px wide, text 200 px wide and
			// 40 chars long gives ceil(0.5 * 40) = 20, minus 3 is 17 chars, followed by "..." and
			// the inherited blankSpace.
			name.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					e.y = 0;
					e.x = 0;
					int strWidth = e.gc.textExtent(nameText_f).x;
					int nameWidth = name.getBounds().width;
					if (nameWidth < strWidth) {
						GC gc = e.gc;
						// -3 leaves room for the ...
						int nameLength = (int) Math.ceil((double) nameWidth / (double) strWidth
								* (double) nameText_f.length());
						String truncatedString = "...";
						if (strWidth > 3) {
							nameLength = nameLength - 3;
							truncatedString =nameText_f.substring(0, nameLength)
									+ "..." + blankSpace;
							// A blank string as long as the full text, from
							// UiPlugin.getBlankSpace, is drawn first, and the shortened text is
							// then drawn over it.
							gc.drawText(UiPlugin.getBlankSpace(nameText_f.length()), e.x, e.y);
						}
						gc.drawText(truncatedString, e.x, e.y);
					} else {
						e.gc.drawText(nameText_f, e.x, e.y);
					}
				}
			});

			// Status
			statusTitle = new Label(this, SWT.NONE);
			statusTitle.setBackground(getBackground());
			
			statusTitle.setText(Messages.Status);
			statusTitle.setFont(new Font(null, fontData[0]));
			statusTitle.addDisposeListener(new DisposeListener() {

				public void widgetDisposed(DisposeEvent e) {
					((Label)e.getSource()).getFont().dispose();
				}
			});

			statusMsg = new Label(this, SWT.NONE);
			statusMsg.setBackground(getBackground());
			statusMsg.setText(_statusMsg);
			// Same proportional truncation as the file name. Here the tooltip shows the full
			// status only when it had to be shortened, and is cleared otherwise.
			statusMsg.addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent e) {
					int strWidth = e.gc.textExtent(_statusMsg).x;
					int statusWidth = statusMsg.getBounds().width;
					if (statusWidth < strWidth) {
						GC gc = e.gc;
						// -3 leaves room for the ...
						int nameLength = (int) Math.ceil((double) statusWidth / (double) strWidth
								* (double) _statusMsg.length());
						String truncatedString = "...";
						if (strWidth > 3) {
							nameLength = nameLength - 3;
							truncatedString = _statusMsg.substring(0,
									nameLength)
									+ "..." + blankSpace;
							gc.drawText(UiPlugin.getBlankSpace(_statusMsg.length()), e.x, e.y);
						}
						gc.drawText(truncatedString, e.x, e.y);
						statusMsg.setToolTipText(_statusMsg);
					} else {
						statusMsg.setToolTipText("");
					}
				}
			});

			// Redraw the status message whenever the view is painted
			addPaintListener(new PaintListener() {

				public void paintControl(PaintEvent e) {
					statusMsg.redraw();
				}
			});
			
			statusTitle.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					e.result = Messages.Status;
				}
			});
			statusMsg.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					// Reads _statusMsg at query time, so screen readers get the current status.
					e.result = _statusMsg;
				}
			});
			statusMsg.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {

				public void getValue(AccessibleControlEvent e) {
					// The accessible value is the label's current text.
					e.result = statusMsg.getText();

				}
			});
			
			// The separator is attached below the status line in the layout section; trackProgress
			// and removeProgress later reattach it.
			separatorBar = new SeparatorBar(this, SWT.NONE);
			FormLayout separatorLayout = new FormLayout();
			separatorBar.setLayout(separatorLayout);
			
			
			// status bar area (filename + buttons)
			statusBar = new Composite(this, SWT.NONE);
			FormLayout barLayout = new FormLayout();
			
			statusBar.setLayout(barLayout);

			fileLocLabel = new CLabel(statusBar, SWT.NONE);
			// With the path field, the browse button and the accept button, this label forms the
			// save path row that acceptFile and transferStopped remove.
			fileLocLabel.setText(Messages.FileSavedAs);

			Composite fileLocFrame = new Composite(statusBar, SWT.NONE);
			fileLocFrame.setBackground(getBackground());

			GridLayout flayout = new GridLayout(1, false);
			flayout.marginBottom = 0;
			flayout.marginRight = 0;
			flayout.marginLeft = 0;
			flayout.marginBottom = 0;
			fileLocFrame.setLayout(flayout);

			// Outside high contrast, each control gets the style class
			// "fileTransferStatusBkgColor" and the StyleService is asked to apply it.
			if (!Display.getDefault().getHighContrast()) {
				fileLocLabel.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(fileLocLabel);
				fileLocFrame.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(fileLocFrame);
				statusBar.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(statusBar);
			}

			// The field starts as the save folder plus the offered name, adding a separator only
			// when one is missing. For example, "/home/u/Downloads" and "a.txt" give
			// "/home/u/Downloads/a.txt".
			fileLoc = new Text(fileLocFrame, SWT.SINGLE | SWT.BORDER);
			if (_saveLoc == null) {
				_saveLoc = FiletransferPlugin.getSaveFileLocation();
			}
			if (_saveLoc.endsWith(File.separator)) {
				fileLoc.setText(_saveLoc + _fileName);
			} else {
				fileLoc.setText(_saveLoc + File.separator + _fileName);
			}
			fileLoc.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					e.result = SwtUtils.removeMnemonic(Messages.FileSavedAs);
				}
			});
			fileLoc.getAccessible().addAccessibleControlListener(
					new AccessibleControlAdapter() {

						public void getValue(AccessibleControlEvent e) {
							// The accessible value is built from _saveLoc and _fileName, not from
							// what is typed in the field.
							e.result = _saveLoc + File.separator + _fileName;
						}
					});

			browseBtn = new Button(statusBar, SWT.NONE);
			browseBtn.setText(Messages.SaveAs);
			browseBtn.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					doBrowse();
					// Focus goes back to the browse button after the dialog closes.
					browseBtn.setFocus();
				}
			});

			acceptBtn = new Button(statusBar, SWT.NONE);
			acceptBtn.setText(Messages.Accept);
			acceptBtn.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					doAccept();
				}
			});

			cancelBtn = new Button(statusBar, SWT.NONE);
			cancelBtn.setText(Messages.Decline);
			// Starts in the decline role; trackProgress, removeProgress and transferComplete
			// change it later.
			cancelBtn.setData(ACTION_DECLINE);
			cancelBtn.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					doCancel();
				}
			});

			// The buttons are styled only on Windows, and only outside high contrast.
			if (!Display.getDefault().getHighContrast() && OSUtils.isWin32()) {
				browseBtn.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(browseBtn);
				acceptBtn.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(acceptBtn);
				cancelBtn.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(cancelBtn);
			}

			// layout everything
			FormData formData = new FormData();
			// The bold label sits 10 px in from the top left, and the file name runs to 3 px short
			// of the right edge.
			formData.top = formData.left = new FormAttachment(0, 10);
			label.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(0, 10);
			formData.left = new FormAttachment(label, 10);
			formData.right = new FormAttachment(100, -3);
			name.setLayoutData(formData);

			Control top = name;
			formData = new FormData();
			// The status row is attached 2 px below the name row.
			formData.top = new FormAttachment(top, 2);
			formData.left = new FormAttachment(0, 10);
			statusTitle.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(statusTitle, 0, SWT.TOP);
			formData.left = new FormAttachment(statusTitle, 10);
			formData.right = new FormAttachment(100, -3);
			statusMsg.setLayoutData(formData);

			top = statusTitle;

			// accepting was set true at the start of this constructor, so the save path row is
			// always laid out here.
			if (accepting) {
				// fileLocLabel
				formData = new FormData();
				// The label is centred vertically on the frame holding the path field.
				formData.top = new FormAttachment(fileLocFrame, 0, SWT.CENTER);
				formData.left = new FormAttachment(0, 10);
				fileLocLabel.setLayoutData(formData);

				// fileLoc and browse button
				formData = new FormData();
				// Right to left across the status bar: cancel 15 px from the edge, accept left of
				// cancel, browse left of accept, and the path frame filling the space left of
				// browse.
				formData.top = new FormAttachment(0, 5);
				formData.left = new FormAttachment(fileLocLabel, 10);
				formData.right = new FormAttachment(browseBtn, -10);
				fileLocFrame.setLayoutData(formData);

				GridData gridFormata = new GridData(GridData.FILL_HORIZONTAL
						| GridData.FILL_VERTICAL);
				// Keeps the path field at least 100 px wide when the row is tight.
				gridFormata.widthHint = 100;
				gridFormata.minimumWidth = 100;
				fileLoc.setLayoutData(gridFormata);

				formData = new FormData();
				formData.top = new FormAttachment(acceptBtn, 0, SWT.TOP);
				formData.right = new FormAttachment(acceptBtn, -10);
				browseBtn.setLayoutData(formData);

				// accept Button
				formData = new FormData();
				formData.top = new FormAttachment(0, 8);
				formData.right = new FormAttachment(cancelBtn, -10);
				acceptBtn.setLayoutData(formData);
			}

			formData = new FormData();
			formData.top = new FormAttachment(top, 10);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			separatorBar.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(separatorBar, 0);
			formData.left = new FormAttachment(0, 0);
			formData.right = formData.bottom = new FormAttachment(100, 0);
			// The status bar is fixed at 34 px high and fills the width below the separator.
			formData.height = 34;
			statusBar.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(0, 8);
			formData.right = new FormAttachment(100, -15);
			cancelBtn.setLayoutData(formData);

			if (statusMsg != null) {
				formData = new FormData();
				formData.top = new FormAttachment(statusTitle, 0, SWT.TOP);
				formData.left = new FormAttachment(statusTitle, 10);
				formData.right = new FormAttachment(100, -3);
				statusMsg.setLayoutData(formData);
			}

			// adjust the control so that it can be traversed
			this.addListener(SWT.Traverse, new Listener() {

				public void handleEvent(Event event) {
					switch (event.detail) {
					case SWT.TRAVERSE_ESCAPE:
					case SWT.TRAVERSE_RETURN:
					case SWT.TRAVERSE_TAB_NEXT:
					case SWT.TRAVERSE_TAB_PREVIOUS:
					case SWT.TRAVERSE_PAGE_PREVIOUS:
					case SWT.TRAVERSE_PAGE_NEXT:
						// Sets doit for these keys so the key is processed as a traversal and
						// focus can leave the composite.
						event.doit = true;
					}
				}
			});

			addListener(SWT.FocusIn, new Listener() {
				public void handleEvent(Event event) {
					// Draws a focus rectangle around the whole view on focus in; the redraw on
					// focus out paints over it.
					GC gc = new GC(FileTransferDetailView.this);
					gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
					gc.drawFocus(0, 0, getBounds().width, getBounds().height);
					gc.dispose();
				}
			});

			addListener(SWT.FocusOut, new Listener() {
				public void handleEvent(Event event) {
					redraw();
				}
			});

			getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					// Screen readers hear the title, the file text, a line break and the current
					// status.
					StringBuilder sb = new StringBuilder();

					sb.append(Messages.Receive_File).append(nameText_f).append(
							"\n");
					sb.append(Messages.Status).append(_statusMsg);
					e.result = sb.toString();

				}
			});
			getAccessible().addAccessibleControlListener(
					new AccessibleControlAdapter() {

						public void getValue(AccessibleControlEvent e) {
						}

						public void getRole(AccessibleControlEvent e) {
							// Reports a text role only while the chat input area has focus.
							if (window.getSendArea().isFocusControl()) {
								e.detail = ACC.ROLE_TEXT;
							}
						}
					});
			getAccessible().setFocus(ACC.CHILDID_SELF);
		}

		/**
		 * Called by acceptFile after the save path row is gone. It fills the status bar with a
		 * transferred-size label, a progress bar with a percent label, and turns cancel into Stop.
		 */
		public void trackProgress() {

			FontData[] fontData = getFont().getFontData();
			fontData[0].setStyle(SWT.BOLD);

			transferring = new CLabel(statusBar, SWT.NONE);
			transferring.setBackground(getBackground());
			
			transferring.setText(NLS.bind(Messages.ReceiveOneFile, new Object[] { Integer
					.valueOf(0), Long.valueOf(_size) }));
			if (!Display.getDefault().getHighContrast()) {
				transferring.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(transferring);
			}

			progressBar = new ProgressBar(statusBar, SWT.SMOOTH);
			String txt = MessageFormat.format(Messages.Tooltip, _fileName);
			progressBar.setToolTipText(txt);
			// The maximum is the size in KB and updateProgress sets the selection in KB, so both
			// sides use the same unit: a 2,048,000 byte file has a maximum of 2000.
			progressBar.setMaximum(Integer.valueOf((int)_size).intValue());
			progressLabel = new CLabel(statusBar, SWT.NONE);
			progressLabel.setBackground(getBackground());
			
			String complete = NLS.bind(Messages.percentComplete, "0");
			progressLabel.setText(complete);
			if (!Display.getDefault().getHighContrast()) {
				progressLabel.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(progressLabel);
			}

			FormData formData = new FormData();
			formData.top = formData.left = new FormAttachment(0, 10);
			transferring.setLayoutData(formData);

			// Changes the separator's existing FormData in place, moving it up to 5 px below the
			// status title.
			FormData layout = (FormData) separatorBar.getLayoutData();
			layout.top = new FormAttachment(statusTitle, 5);

			formData = new FormData();
			formData.top = new FormAttachment(transferring, 10);
			formData.left = new FormAttachment(0, 10);
			formData.right = new FormAttachment(progressLabel, -10);
			progressBar.setLayoutData(formData);

			cancelBtn.setText(Messages.StopTransfer);
			// From here, doCancel asks for confirmation and then cancels the running transfer.
			cancelBtn.setData(ACTION_STOP);
			formData = new FormData();
			formData.top = new FormAttachment(transferring, 5);
			formData.right = new FormAttachment(100, -15);
			cancelBtn.setLayoutData(formData);

			formData = new FormData();
			formData.top = new FormAttachment(progressBar, 0, SWT.CENTER);
			formData.right = new FormAttachment(cancelBtn, -10);
			progressLabel.setLayoutData(formData);

			refresh();
			pack();
			// The popup is resized to fit the added progress row.
			window.resizePopupArea(computeSize(-1, -1).y);
		}

		/**
		 * _openFile must be non-null here, because SWT's Text.setText rejects null; acceptFile
		 * sets it before any transfer starts.
		 */
		void transferComplete() {
			transferring.setText(Messages.FileSaved);
			transferring.pack();
			Text fileLocField = new Text(statusBar, SWT.BORDER | SWT.READ_ONLY);
			fileLocField.setBackground(getBackground());
			fileLocField.setText(_openFile);

			// Opens the saved file with the program the operating system associates with it.
			openFile = new Button(statusBar, SWT.PUSH);
			if (!Display.getDefault().getHighContrast() && OSUtils.isWin32()) {
				openFile.setData("class", "fileTransferStatusBkgColor");
				styleservice.style(openFile);
			}
			openFile.setText(Messages.OpenFile);

			FormData loc = new FormData();
			loc.top = new FormAttachment(0, 10);
			loc.left = new FormAttachment(transferring, 10);
			loc.right = new FormAttachment(openFile, -10);
			fileLocField.setLayoutData(loc);

			FormData open = new FormData();
			open.top = new FormAttachment(0, 8);
			open.right = new FormAttachment(cancelBtn, -10);
			openFile.setLayoutData(open);
			openFile.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					Program.launch(_openFile);
				}
			});

			// Tab moves from the path field to Open File and then to Close.
			Control[] order = new Control[] { fileLocField, openFile, cancelBtn };
			statusBar.setTabList(order);

			_statusMsg = Messages.FileIsSavedToYourSystem;
			statusMsg.setText(_statusMsg);
			getAccessible().setFocus(ACC.CHILDID_SELF);
			openFile.setFocus();

			cancelBtn.setText(Messages.CloseSection);
			// From here, doCancel just closes the popup.
			cancelBtn.setData(ACTION_CLOSE);
			FormData cb = new FormData();
			cb.top = new FormAttachment(0, 8);
			cb.right = new FormAttachment(100, -10);
			cancelBtn.setLayoutData(cb);

			// The progress widgets are removed, while transferring stays and now reads as saved.
			if (progressBar != null) {
				progressBar.dispose();
			}
			if (progressLabel != null) {
				progressLabel.dispose();
			}

			refresh();
		}

		/**
		 * Returns early before acceptance and after removeProgress, when the progress widgets do
		 * not exist.
		 */
		private void updateProgress(final long bytesTransferred, final long fileSize) {
			
			if (transferring == null || transferring.isDisposed())
			{
				return;
			}
			
			// Example: 512,000 of 2,048,000 bytes gives 25 percent, 500 KB of 2000 KB and a bar
			// selection of 500. With a file size of 0 the division is 0.0 / 0.0, which is NaN, and
			// the int cast gives 0.
			final int percentComplete = (int) (((double) bytesTransferred / (double) fileSize) * 100);
			long completeK = bytesTransferred / 1024L;
			long sizeK = fileSize / 1024L;
			transferring.setText(NLS.bind(Messages.ReceiveOneFile, new Object[] {
					Long.valueOf(completeK), Long.valueOf(sizeK) }));
			progressLabel.setText(NLS.bind(Messages.percentComplete, Integer.valueOf(
					percentComplete)));
			progressBar.setSelection((int) (bytesTransferred / 1024L));
			refresh();

			// Gives screen readers the KB counts and the percentage as they were at this update.
			progressLabel.getAccessible().addAccessibleListener(new AccessibleAdapter() {

				public void getName(AccessibleEvent e) {
					StringBuilder sb = new StringBuilder();
					String readbytes = NLS.bind(Messages.ReceiveOneFile, new Object[] {
							Long.valueOf(bytesTransferred / 1024L), Long.valueOf(fileSize / 1024L) });
					sb.append(readbytes).append(" ").append(NLS.bind(Messages.percentComplete,
							Integer.valueOf(percentComplete)));
					e.result = sb.toString();
				}
			});
			progressLabel.getAccessible().setFocus(ACC.CHILDID_SELF);
		}

		/**
		 * Removes the save path row and probes that the target can be created. On success it
		 * switches to the progress view and only then asks the service to accept.
		 */
		private void acceptFile(String fullPathFileName) {
			accepting = false;
			_openFile = fullPathFileName;
			acceptBtn.dispose();
			NWayFileTransferReceiverAddOn.this.fileLoc.setEditable(false);
			NWayFileTransferReceiverAddOn.this.fileLoc.setEnabled(false);
			NWayFileTransferReceiverAddOn.this.fileLoc.dispose();
			NWayFileTransferReceiverAddOn.this.fileLocLabel.dispose();
			browseBtn.dispose();

			BufferedOutputStream os = null;
			try {
				File file = new File(fullPathFileName);
				// The probe runs only when the file does not exist yet, so an existing file the
				// user chose to overwrite is left as it is. The empty file is deleted again
				// straight away.
				if (!file.exists()) {
					os = new BufferedOutputStream(new FileOutputStream(fullPathFileName));
					os.close();
					file.delete();
				}
            } catch (Exception e) {
            	// If the file cannot be created, a warning is shown, the close warning is lifted
            	// and the offer is turned into a decline through doCancel.
            	MessageDialog.openWarning(window.getShell(), Messages.FileCannotCreateTitle, Messages.FileCannotCreateContent);
				// remove disallow close warning
				MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
				me.setProperty("conversationID", window.getConversationId());
				me.setProperty("pluginID", "filetransfer");
				me.setProperty("enabled", Boolean.FALSE);
				me.setProperty("text", Messages.closing_window_warning);
				MessageProcessor.getInstance().postMessageEvent(me);
				NWayFileTransferReceiverAddOn.this.updateChatAction(false);				
				cancelBtn.setData(ACTION_DECLINE);
				doCancel();
                return;
            }

			_statusMsg = Messages.YouHaveAcceptedThisFile;
			statusMsg.setText(_statusMsg);
			getAccessible().setFocus(ACC.CHILDID_SELF);
			trackProgress();
			refresh();
			// Set before acceptFileTransfer, so a dispose from this point on cancels instead of
			// declining.
			isStarted = true;
			_transferService.acceptFileTransfer(fullPathFileName, window.getLocalPartner().getContactId());
		}

		/**
		 * Relayouts from the inside out (separator, status bar, this view, parent) so that
		 * disposed or added children are placed again.
		 */
		public void refresh() {
			name.redraw();
			separatorBar.layout();
			statusBar.layout();
			statusMsg.redraw();
			layout(true);
			getParent().layout();
		}

		/**
		 * Picks the status from reason and selfCancelled. Example: ACTION_NO_SPACE_SAVE with
		 * selfCancelled true gives YouHaveCancelled, and no later branch replaces it.
		 */
		void transferStopped(String reason, String senderId) {
			
			// A callback queued after the widgets were disposed does nothing.
			if (statusMsg.isDisposed())
			{
				return;
			}
			
			if (!selfCancelled) {
				if(reason.equals(ACTION_VIRUS_DETECTED))
				{
					_statusMsg = Messages.VirusWasFound;
				} else {
					_statusMsg = NLS.bind(Messages.PartnerCancelled, senderId);
				}
				statusMsg.setText(_statusMsg);
			} else {
				if(reason.equals(ACTION_VIRUS_DETECTED))
				{
					_statusMsg = Messages.VirusWasFound;
				} else {
					_statusMsg = Messages.YouHaveCancelled;
				}
				statusMsg.setText(_statusMsg);
			}
			// These reasons replace whatever the first block chose: scan error, local user
			// offline, partner offline with its cancelled suffix, and no route.
			if (reason.equals(ACTION_SCAN_ERROR)) {				
				_statusMsg = NLS.bind(Messages.Trans_VirusScanCouldNotRun, window.getFirstPartner().getName());
				statusMsg.setText(_statusMsg);							
			} else if (reason.equals(ACTION_LOCALUSER_STATUS_OFFLINE)) {				
				_statusMsg = NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, window.getLocalPartner().getName());
				statusMsg.setText(_statusMsg);				
			} else if (reason.equals(ACTION_PARTNER_STATUS_OFFLINE)) {				
				_statusMsg = NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, senderId);
				_statusMsg=_statusMsg+" "+NLS.bind(Messages.FileTransferCanceled,senderId);
				statusMsg.setText(_statusMsg);				
			} else if (reason.equals(ACTION_NO_ROUTE_TO_DESTINATION)) {				
				_statusMsg = Messages.Trans_NoRouteToDestination;
				statusMsg.setText(_statusMsg);				
			}
			if (hideCloseSection && NWayFileTransferReceiverAddOn.this.window != null) {
				window.appendSystemMessage(_statusMsg);
			}
			getAccessible().setFocus(ACC.CHILDID_SELF);

			// Each remaining input control is null-checked before it is disposed, as in
			// declineTransferUpdate.
			if (acceptBtn != null) {
				acceptBtn.dispose();
			}
			if (fileLoc != null) {
				fileLoc.dispose();
			}
			if (fileLocLabel != null) {
				fileLocLabel.dispose();
			}
			if (browseBtn != null) {
				browseBtn.dispose();
			}
			if (openFile != null) {
				openFile.dispose();
			}
			removeProgress();
			refresh();
			window.resizePopupArea(computeSize(-1, -1).y);
			if (hideCloseSection) {
				// removeProgress set cancelBtn to ACTION_CLOSE, so this doCancel closes the popup.
				detailView.doCancel();
			}
		}

		/**
		 * Removes the progress row and reattaches the separator 5 px below the status title.
		 * cancelBtn becomes Close and takes accessible focus unless the chat input area has focus.
		 */
		private void removeProgress() {
			if (progressBar != null) {
				progressBar.dispose();
			}
			if (progressLabel != null) {
				progressLabel.dispose();
			}
			if (transferring != null) {
				transferring.dispose();
			}
			FormData formData = new FormData();
			formData.top = new FormAttachment(statusTitle, 5);
			formData.left = new FormAttachment(0, 0);
			formData.right = new FormAttachment(100, 0);
			separatorBar.setLayoutData(formData);

			cancelBtn.setData(ACTION_CLOSE);
			cancelBtn.setText(Messages.CloseSection);
			if(!window.getSendArea().isFocusControl()){
				cancelBtn.getAccessible().setFocus(ACC.CHILDID_SELF);
			}
			
			formData = new FormData();
			formData.top = new FormAttachment(0, 8);
			formData.right = new FormAttachment(100, -15);
			cancelBtn.setLayoutData(formData);
		}
	}

	/**
	 * File.getName returns the last path segment: "/a/b/c.txt" gives "c.txt", and a name with no
	 * separator comes back whole.
	 */
	private String getFilename(String fullFilePath) {
		// File does the work for us
		return new File(fullFilePath).getName();
	}

	@Override
	public void bytesTransferredUpdate(TransferEvent event) {
		// The values are copied into finals so the queued Runnable can use them.
		final long bytes = event.getBytesTransferred();
		final long maxBytes = event.getFileSize();
		// Widget updates are queued on the UI thread, the only thread SWT lets touch them.
		// stopProcess drops updates still in the queue after a stop.
		window.getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				if (detailView != null && !stopProcess) {
					detailView.updateProgress(bytes, maxBytes);
				}
			}
		});
	}

	@Override
	public void fileTransferStarted(TransferEvent event) {
		//Do nothing for this message
	}

	@Override
	public void fileTransferCompleted(TransferEvent event) {
		// isFinished is set first, so a Stop confirmation still open in doCancel will not cancel
		// the finished transfer.
		isFinished = true;
		_transferService.removeTransferListener(this);
		_isWaiting = false;

		window.getShell().getDisplay().asyncExec(new Runnable() {

			public void run() {
				if (detailView != null) {
					detailView.transferComplete();
					// After transferComplete sets cancelBtn to ACTION_CLOSE, doCancel closes the
					// popup.
					if (hideCloseSection) {
						detailView.doCancel();
					}
				}
			}

		});

		if (adapter != null) {
			adapter.deregister();
		}

		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);
		updateChatAction(false);
		
		
		// output in the chat window that you got the file
		me = new MessageEvent(MessageEventConstants.ImTextReceived);
		me.setProperty("conversationID", window.getConversationId());

		StringBuilder sb = new StringBuilder();
		sb.append(Messages.YouHaveReceivedThisFile);
		boolean path = filePath.endsWith(File.separator);
		sb.append(" <a href=\"file://");
		if (path) {
			sb.append(filePath).append(escape(_fileName));
		} else {
			sb.append(filePath).append(File.separator)
					.append(escape(_fileName));
		}
		sb.append("\" title=\"").append(escapeMarkup(_openFile)).append("\">").append(
				escapeMarkup(_openFile)).append("</a>");

		me.setProperty("text", sb.toString());
		me.setProperty("systemMessage", "true");
		me.setProperty("hasRichText", Boolean.TRUE);
		MessageProcessor.getInstance().postMessageEvent(me);
		
		// The path is stored under the first partner's preference name and in the "recvdFiles"
		// list together with that partner's name.
		String prefName = FiletransferPlugin.getPrefName(window.getFirstPartner().getContactId());
		FiletransferPlugin.saveFileToPrefs(prefName, _openFile, null);
		// save the received file to the prefs
		FiletransferPlugin.saveFileToPrefs("recvdFiles", _openFile, window.getFirstPartner().getName());

	}
	@Override
	public void fileTransferDeclined(String reason) {
		_transferService.removeTransferListener(this);
		_isWaiting = false;

		if (adapter != null) {
			adapter.deregister();
		}
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);
		// The view and the chat text are updated only when the window was not closed by hand.
		if (!window.isManualClose()) // window has not been closed
		{
			declineTransferUpdate(null);

			updateChatAction(false);
			MessageEvent me2 = new MessageEvent(MessageEventConstants.ImTextReceived);
			me2.setProperty("conversationID", window.getConversationId());
			me2.setProperty("text", NLS.bind(Messages.Trans_FileDeclined, _fileName));
			me2.setProperty("systemMessage", "true");
			MessageProcessor.getInstance().postMessageEvent(me2);
		}
	}

	@Override
	public void fileTransferStopped(TransferEvent event) {
		_transferService.removeTransferListener(this);
		_isWaiting = false;
		stopProcess = true;

		if (adapter != null) {
			adapter.deregister();
		}
		// remove disallow close warning
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);

		updateChatAction(false);
		// Looks up the display name for the event's receiver id; it is null when that id is not in
		// participantMap.
		final String SenderDisplayName =  participantMap.get(event.getReceiverId());
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_STOP, SenderDisplayName);
				}
			}
		});
	}


	@Override
	public void fileTransferNoSpaceSave(String filename) {
		// Not enough space to save the file
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				MessageDialog.openWarning(window.getShell(), Messages.NoDiskSpaceTitle, Messages.NoDiskSpaceContent);
			}
		});
		_transferService.removeTransferListener(this);
		_isWaiting = false;
		selfCancelled = true;
		stopProcess = true;

		if (adapter != null) {
			adapter.deregister();
		}
		// remove disallow close warning
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);

		updateChatAction(false);
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_NO_SPACE_SAVE, null);
				}
			}
		});
	}

	@Override
	public void fileTransfer4NoRouteToDestination(String destinationId, boolean userConfirm) {
		// Clears the waiting state so that a later dispose does not send a decline or a cancel.
		_isWaiting = false;

		if (adapter != null) {
			adapter.deregister();
		}
		// remove disallow close warning
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);

		updateChatAction(false);
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_NO_ROUTE_TO_DESTINATION, null);
				}
			}
		});
	}

	@Override
	public String getName() {
		return Messages.fileTransfers;
	}

	/**
	 * The status names the local partner as offline.
	 */
	@Override
	public void fileTransferStopped4LocalUserOffline(TransferEvent event) {
		_transferService.removeTransferListener(this);
		_isWaiting = false;

		// remove disallow close warning
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);

		updateChatAction(false);
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_LOCALUSER_STATUS_OFFLINE, null);
				}
			}
		});		
	}

	@Override
	public void fileTransferStopped4PartnerOffline(TransferEvent event) {
		// Events about a receiver other than this transfer's sender are ignored; a null event or a
		// null receiver id still stops the transfer.
		if (event != null) {			
			String ReceiverId = event.getReceiverId();			
			if (ReceiverId != null && !senderId.equals(ReceiverId))
			{
				return;
			}
		}
		_transferService.removeTransferListener(this);
		_isWaiting = false;

		// remove disallow close warning
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);

		updateChatAction(false);
		String contactId = event == null ? null : event.getReceiverId();
		String senderDN = null;
		// Resolves the receiver id to a display name; if several participants match, the last
		// match wins, and with no match the name is null.
		for (Person participant : window.getParticipants()) {
			if (participant.getContactId().equals(contactId)) {
				senderDN = participant.getDisplayName();
			}
		}
        
		final String finalSenderDN = senderDN;
		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_PARTNER_STATUS_OFFLINE, finalSenderDN);
				}
			}
		});
	}

	@Override
	public void fileTransferStoppedByVirus(String detail, String fileName) {
		_transferService.removeTransferListener(this);
		_isWaiting = false;

		if (adapter != null) {
			adapter.deregister();
		}

		// remove disallow close message
		MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		me.setProperty("conversationID", window.getConversationId());
		me.setProperty("pluginID", "filetransfer");
		me.setProperty("enabled", Boolean.FALSE);
		me.setProperty("text", Messages.closing_window_warning);
		MessageProcessor.getInstance().postMessageEvent(me);
		updateChatAction(false);

		window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_VIRUS_DETECTED, null);
				}
			}
		});

		// delete the infected file
		String filePath = _openFile != null ? _openFile : new String(_saveLoc + File.separator + fileName);
		File file = new File(filePath);
		file.delete();
		
		
	}
	
   @Override
   public void fileTransferVirusScanError(String partnerDN, String fileName) {
        // Same shutdown as the virus case, but the status reports that the scan could not run,
        // naming the first partner.
        _transferService.removeTransferListener(this);
        _isWaiting = false;

        if (adapter != null) {
            adapter.deregister();
        }

        // remove disallow close message
        MessageEvent me = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
        me.setProperty("conversationID", window.getConversationId());
        me.setProperty("pluginID", "filetransfer");
        me.setProperty("enabled", Boolean.FALSE);
        me.setProperty("text", Messages.closing_window_warning);
        MessageProcessor.getInstance().postMessageEvent(me);
        updateChatAction(false);

        window.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (detailView != null) {
					detailView.transferStopped(ACTION_SCAN_ERROR, null);
				}
			}
		});

        // delete the non-scanned file
        String filePath = _openFile != null ? _openFile : new String(_saveLoc + File.separator + fileName); //$NON-NLS-1$ //$NON-NLS-2$
        File file = new File(filePath);
        file.delete();
    }

   @Override
   public Person getOtherPerson() {
       // Returns the first partner's person, or null when the window has no first partner.
       if (window.getFirstPartner() != null)
           return window.getFirstPartner().getPerson();
       else
           return null;
   }
}
