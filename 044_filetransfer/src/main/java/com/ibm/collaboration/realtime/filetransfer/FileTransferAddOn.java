package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.addon.PopupAddOn;
import com.ibm.collaboration.realtime.filetransfer.p2p.FileTransferServiceP2p;
import com.ibm.collaboration.realtime.filetransfer.rtc.FileTransferServiceRtc;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.widgets.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The one-to-one file transfer panel in the pop-up area of a chat window. On the sending side it
 * starts the transfer of its files to the window's partner as soon as it is shown; on the
 * receiving side it offers Accept and Decline with the folder to save in. Either side shows the
 * status and progress the transfer service reports, and can stop the transfer. The n-way panels
 * extend it for one file sent to several people.
 */
public class FileTransferAddOn implements PopupAddOn, TransferListener {

	private static final Logger logger = Logger.getLogger(FileTransferAddOn.class.getPackage().getName());

	/** Data of the cancel button before the partner accepts. */
	public static final String ACTION_CANCEL = "cancel"; //$NON-NLS-1$
	/** Data of the cancel button while the transfer runs. */
	public static final String ACTION_STOP = "stop"; //$NON-NLS-1$
	public static final String ACTION_CLOSE = "close"; //$NON-NLS-1$
	public static final String ACTION_DECLINE = "decline"; //$NON-NLS-1$
	/** Reasons a transfer ended, as the panels show them. */
	public static final String ACTION_VIRUS_DETECTED = "virusDetected"; //$NON-NLS-1$
	public static final String ACTION_SCAN_ERROR = "scanError"; //$NON-NLS-1$
	public static final String ACTION_LOCALUSER_STATUS_OFFLINE = "localUserOffline"; //$NON-NLS-1$
	public static final String ACTION_PARTNER_STATUS_OFFLINE = "partnerOffline"; //$NON-NLS-1$
	public static final String ACTION_NO_ROUTE_TO_DESTINATION = "noRouteToDestination"; //$NON-NLS-1$
	public static final String ACTION_NO_SPACE_SAVE = "noSpaceSave"; //$NON-NLS-1$

	/** The activity a chat window has while one of its transfers runs. */
	static final String ACTIVITY = "filetransfer"; //$NON-NLS-1$

	protected ImChatWindowHandler window;
	/** Close the panel by itself when the transfer has ended (preference). */
	protected boolean hideCloseSection;
	/** The key of this transfer's service in FileTransferServiceFactory. */
	protected String transferID;
	/** Drawn after a shortened name so nothing of the longer one stays visible. */
	protected String blankSpace = UiPlugin.getBlankSpace(10);

	private IFileTransferService service;
	private FileTransferObject ftObject;
	private PartnerStatusUpdateMessageAdapter adapter;

	private Composite control;
	private Label statusLabel;
	private ProgressBar progressBar;
	private Label progressLabel;
	private Text saveLocation;
	private Button browseBtn;
	private Button acceptBtn;
	private Button cancelBtn;
	private Button closeBtn;

	private volatile boolean accepted;
	private volatile boolean ended;
	private String[] savedPaths;

	public FileTransferAddOn() {
		transferID = MessageProcessor.generateUniqueID();
	}

	/**
	 * @param service the service the transfer runs through; null lets the sending side pick one
	 * from the community's policies
	 */
	public FileTransferAddOn(IFileTransferService service) {
		this();
		this.service = service;
	}

	/**
	 * @param filePaths full paths of the files to send; null on the receiving side
	 * @param relativePaths the files' paths below the sent folders (their names when no folder is sent)
	 * @param isSender whether the local user sends the files
	 */
	public FileTransferAddOn(IFileTransferService service, String[] fileNames, String[] folderNames, String[] showNames,
			String[] filePaths, String[] relativePaths, long[] fileSizes, String statusMsg, boolean isSender, String scanMsg) {
		this(service);
		long total = 0;
		String[] sizes = new String[fileSizes == null ? 0 : fileSizes.length];
		for (int i = 0; i < sizes.length; i++) {
			total += fileSizes[i];
			sizes[i] = String.valueOf(fileSizes[i]);
		}
		setFTObject(new FileTransferObject(fileNames, folderNames, showNames, filePaths, relativePaths, sizes, fileSizes,
				total, statusMsg, isSender, scanMsg, true));
	}

	public void setFTObject(FileTransferObject ftObject) {
		this.ftObject = ftObject;
	}

	public Composite createControl(ChatWindowHandler handler, Composite parent) {
		window = (ImChatWindowHandler) handler;
		hideCloseSection = FiletransferPlugin.getHideCloseSection();
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(4, false));

		new Label(control, SWT.NONE).setText(ftObject.isSender() ? Messages.File_Start : Messages.Receive_File);
		Label name = new Label(control, SWT.NONE);
		name.setText(NLS.bind(Messages.fileToSend, getShowName(), Long.valueOf(Math.max(1, ftObject.getTotalSize() / 1024))));
		name.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		if (ftObject.getScanMsg() != null && ftObject.getScanMsg().length() > 0) {
			Label scan = new Label(control, SWT.NONE);
			scan.setText(ftObject.getScanMsg());
			scan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		}
		new Label(control, SWT.NONE).setText(Messages.Status);
		statusLabel = new Label(control, SWT.NONE);
		statusLabel.setText(ftObject.getStatusMsg() == null ? "" : ftObject.getStatusMsg()); //$NON-NLS-1$
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		progressBar = new ProgressBar(control, SWT.SMOOTH);
		progressBar.setToolTipText(NLS.bind(Messages.Tooltip, getShowName()));
		progressBar.setMaximum(ftObject.getTotalSize());
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		progressLabel = new Label(control, SWT.NONE);
		progressLabel.setText(NLS.bind(Messages.percentComplete, "0")); //$NON-NLS-1$
		progressLabel.setLayoutData(new GridData());

		if (!ftObject.isSender()) {
			new Label(control, SWT.NONE).setText(Messages.location);
			saveLocation = new Text(control, SWT.BORDER);
			saveLocation.setText(FiletransferPlugin.getSaveFileLocation());
			saveLocation.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			browseBtn = button(Messages.Browse, null);
			acceptBtn = button(Messages.Accept, null);
		}
		cancelBtn = button(ftObject.isSender() ? Messages.Cancel_Transfer : Messages.Decline,
				ftObject.isSender() ? ACTION_CANCEL : ACTION_DECLINE);
		closeBtn = button(Messages.CloseSection, ACTION_CLOSE);
		closeBtn.setEnabled(false);
		showProgress(false);

		control.addDisposeListener(e -> disposed());
		if (ftObject.isSender()) {
			window.clearEmbeddedObjects(false); // the files go as this transfer, not in the text
			startSending();
		} else {
			if (service != null) {
				service.addTransferListener(this);
				if (service instanceof FileTransferServiceP2p) {
					adapter = new PartnerStatusUpdateMessageAdapter(this);
				}
			}
			String partner = window.getFirstPartner() == null ? "" : window.getFirstPartner().getName(); //$NON-NLS-1$
			window.appendFileTransferMessage(NLS.bind(Messages.Trans_PartnerWouldLikeToSendAFile, partner) + " ::\n:: " //$NON-NLS-1$
					+ NLS.bind(Messages.Trans_FileSent, getShowName()));
			postCloseWarning(true);
			updateChatAction(true);
		}
		return control;
	}

	private Button button(String text, final String action) {
		final Button b = new Button(control, SWT.PUSH);
		b.setText(text);
		b.setData(action);
		b.addListener(SWT.Selection, e -> buttonPressed(b));
		return b;
	}

	private void buttonPressed(Button b) {
		if (b == browseBtn) {
			DirectoryDialog dialog = new DirectoryDialog(window.getShell());
			dialog.setFilterPath(saveLocation.getText());
			String dir = dialog.open();
			if (dir != null) {
				saveLocation.setText(dir);
			}
		} else if (b == acceptBtn) {
			accept();
		} else if (ACTION_CLOSE.equals(b.getData())) {
			window.closePopup(getClass().getName());
		} else if (ACTION_DECLINE.equals(b.getData())) {
			service.declineFileTransfer();
			end(ftObject.getFileNames() != null && ftObject.getFileNames().length > 1 ? Messages.YouHaveDeclinedTheseFiles
					: Messages.YouHaveDeclinedThisFile, false);
		} else if (MessageDialog.openQuestion(window.getShell(), Messages.CancelTransfer, Messages.CancelTransferDetail)
				&& !ended) {
			// ACTION_CANCEL before the partner accepted, ACTION_STOP while the data flows
			if (service != null) {
				service.cancelFileTransfer();
			}
			end(Messages.YouHaveCancelled, true);
		}
	}

	/** Where each file is saved: below the chosen folder, at its path below the sent folders. */
	private void accept() {
		File dir = new File(saveLocation.getText().trim());
		String[] names = ftObject.getRelativeFilePaths() != null ? ftObject.getRelativeFilePaths() : ftObject.getFileNames();
		savedPaths = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			File target = new File(dir, names[i]);
			File folder = target.getParentFile();
			if (!folder.isDirectory() && !folder.mkdirs()) {
				MessageDialog.openWarning(window.getShell(), Messages.invalidFileLocationTitle, Messages.invalidFileLocationContent);
				return;
			}
			savedPaths[i] = target.getPath();
		}
		accepted = true;
		ftObject.setAccepted(true);
		ftObject.setWaitingForAccept(false);
		setStatus(names.length > 1 ? Messages.YouHaveAcceptedTheseFiles : Messages.YouHaveAcceptedThisFile);
		acceptBtn.dispose();
		browseBtn.dispose();
		saveLocation.setEnabled(false);
		cancelBtn.setText(Messages.StopTransfer);
		cancelBtn.setData(ACTION_STOP);
		showProgress(true);
		service.acceptFileTransfer(savedPaths);
	}

	/** Picks the service unless one was given, and starts sending to the window's partner. */
	private void startSending() {
		Person partner = window.getFirstPartner().getPerson();
		if (service == null) {
			service = FileTransferServiceFactory.getService(window.getCommunityId(), transferID, partner, false);
		}
		if (service == null) {
			end(NLS.bind(Messages.FileTransferCanceled, partner.getDisplayName()), false);
			return;
		}
		service.addTransferListener(this);
		service.setIsSender(true);
		if (service instanceof FileTransferServiceP2p) {
			adapter = new PartnerStatusUpdateMessageAdapter(this);
		}
		try {
			service.startFileTransfer(orEmpty(ftObject.getFolderNames()), ftObject.getFilePath(),
					orEmpty(ftObject.getRelativeFilePaths()), orEmpty(ftObject.getShowNames()), partner,
					window.getConversationId());
		} catch (IOException e) {
			MessageDialog.openWarning(window.getShell(), Messages.FileCannotBeReadTitle, Messages.FileCannotBeReadContent);
			end(NLS.bind(Messages.FileTransferCanceled, partner.getDisplayName()), false);
			return;
		} catch (Exception e) {
			logger.log(Level.WARNING, e.getMessage(), e);
			end(NLS.bind(Messages.FileTransferCanceled, partner.getDisplayName()), false);
			return;
		}
		postCloseWarning(true);
		updateChatAction(true);
	}

	private static String[] orEmpty(String[] a) {
		return a == null ? new String[0] : a;
	}

	private String getShowName() {
		String[] names = ftObject.getShowNames() != null ? ftObject.getShowNames() : ftObject.getFileNames();
		if (names == null) {
			return ftObject.getFileName() == null ? "" : ftObject.getFileName(); //$NON-NLS-1$
		}
		StringBuilder sb = new StringBuilder();
		for (String n : names) {
			sb.append(sb.length() > 0 ? ", " : "").append(n); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	private void disposed() {
		if (!ended && service != null) {
			if (ftObject.isSender() || accepted) {
				service.cancelFileTransfer();
			} else {
				service.declineFileTransfer();
			}
		}
		if (service != null) {
			service.removeTransferListener(this);
			service.dispose();
		}
		if (adapter != null) {
			adapter.deregister();
		}
		FileTransferServiceFactory.removeService(transferID);
		postCloseWarning(false);
		updateChatAction(false);
	}

	/**
	 * The transfer is over: the window may close without warning, and the panel shows why and
	 * offers only Close (or closes itself when the preference says so).
	 */
	private void end(final String status, final boolean toTranscript) {
		if (ended) {
			return;
		}
		ended = true;
		if (service != null) {
			service.removeTransferListener(this);
		}
		if (adapter != null) {
			adapter.deregister();
		}
		postCloseWarning(false);
		updateChatAction(false);
		ui(() -> {
			setStatus(status);
			for (Control c : new Control[] { acceptBtn, browseBtn, cancelBtn }) {
				if (c != null && !c.isDisposed()) {
					c.dispose();
				}
			}
			closeBtn.setEnabled(true);
			if (toTranscript || hideCloseSection) {
				window.appendSystemMessage(status);
			}
			if (hideCloseSection) {
				window.closePopup(FileTransferAddOn.this.getClass().getName());
			} else {
				control.layout(true);
			}
		});
	}

	/** Runs on the display thread, while the panel is shown. */
	private void ui(final Runnable r) {
		if (control == null || control.isDisposed()) {
			return;
		}
		Display display = control.getDisplay();
		Runnable guarded = () -> {
			if (!control.isDisposed()) {
				r.run();
			}
		};
		if (display.getThread() == Thread.currentThread()) {
			guarded.run();
		} else {
			display.asyncExec(guarded);
		}
	}

	private void setStatus(String text) {
		ftObject.setStatusMsg(text);
		statusLabel.setText(text);
		control.layout(true);
	}

	private void showProgress(boolean show) {
		for (Control c : new Control[] { progressBar, progressLabel }) {
			c.setVisible(show);
			((GridData) c.getLayoutData()).exclude = !show;
		}
		control.layout(true);
		window.resizePopupArea(control.getParent().computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y); // every row in view
	}

	/** Tells the chat window whether closing it would break a running transfer. */
	private void postCloseWarning(boolean enabled) {
		if (window == null) {
			return;
		}
		MessageEvent msgEvent = new MessageEvent(MessageEventConstants.ImChatWindowCloseWarning);
		msgEvent.setProperty("conversationID", window.getConversationId()); //$NON-NLS-1$
		msgEvent.setProperty("pluginID", "filetransfer"); //$NON-NLS-1$ //$NON-NLS-2$
		msgEvent.setProperty("enabled", Boolean.valueOf(enabled)); //$NON-NLS-1$
		msgEvent.setProperty("text", Messages.closing_window_warning); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(msgEvent);
	}

	/** Marks the chat window as having a transfer running, or no longer. */
	protected void updateChatAction(boolean transferring) {
		if (window == null) {
			return;
		}
		if (transferring) {
			window.addActivity(ACTIVITY);
		} else {
			window.removeActivity(ACTIVITY);
		}
	}

	/** Shows that the partner declined the files. */
	protected void declineTransferUpdate() {
		String[] names = ftObject.getFileNames();
		String partner = window.getFirstPartner() == null ? "" : window.getFirstPartner().getName(); //$NON-NLS-1$
		end(NLS.bind(names != null && names.length > 1 ? Messages.PartnerDeclinedTheseFiles : Messages.PartnerDeclinedThisFile,
				partner), false);
	}

	/** A file name fit for a link in the transcript. */
	protected String escape(String name) {
		return escapeMarkup(name).replace(" ", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Text fit for the transcript's markup; null stays null. */
	protected String escapeMarkup(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	public int getInitialSize() {
		return Display.getDefault().getHighContrast() ? 170 : 120;
	}

	public String getName() {
		return Messages.fileTransfers;
	}

	public Person getOtherPerson() {
		return window != null && window.getFirstPartner() != null ? window.getFirstPartner().getPerson() : null;
	}

	public void bytesTransferredUpdate(final TransferEvent event) {
		ui(() -> {
			long max = event.getFileSize() > 0 ? event.getFileSize() : ftObject.getTotalSize();
			progressBar.setMaximum(max);
			progressBar.setSelection(event.getBytesTransferred());
			progressLabel.setText(NLS.bind(Messages.percentComplete,
					String.valueOf(max <= 0 ? 100 : (int) (event.getBytesTransferred() * 100 / max))));
		});
	}

	public void fileTransferStarted(TransferEvent event) {
		accepted = true;
		ui(() -> {
			setStatus(ftObject.isSender() ? Messages.FileTransferHasBeenAccepted : Messages.TransferringFile);
			if (cancelBtn != null && !cancelBtn.isDisposed()) {
				cancelBtn.setText(Messages.StopTransfer);
				cancelBtn.setData(ACTION_STOP);
			}
			showProgress(true);
		});
	}

	public void fileTransferCompleted(TransferEvent event) {
		ftObject.setCompleted(true);
		ui(() -> { // progress comes at most once per span, so the last update may fall short of the end
			progressBar.setSelection(progressBar.getMaximum());
			progressLabel.setText(NLS.bind(Messages.percentComplete, "100")); //$NON-NLS-1$
		});
		String partner = window.getFirstPartner() == null ? "" : window.getFirstPartner().getName(); //$NON-NLS-1$
		if (ftObject.isSender()) {
			end(NLS.bind(Messages.Sender_TransferCompleted, getShowName(), partner), true);
			return;
		}
		end(savedPaths != null && savedPaths.length > 1 ? Messages.FilesAreSavedToYourSystem : Messages.FileIsSavedToYourSystem, false);
		if (savedPaths == null) {
			return;
		}
		StringBuilder sb = new StringBuilder(Messages.YouHaveReceivedThisFile);
		for (String path : savedPaths) {
			File f = new File(path);
			sb.append(" <a href=\"file://").append(escape(f.getParent() + File.separator + f.getName())).append("\" title=\"") //$NON-NLS-1$ //$NON-NLS-2$
					.append(escapeMarkup(f.getName())).append("\">").append(escapeMarkup(f.getName())).append("</a>"); //$NON-NLS-1$ //$NON-NLS-2$
			if (FiletransferPlugin.getDefault() != null) {
				FiletransferPlugin.saveFileToPrefs(FiletransferPlugin.getPrefName(window.getFirstPartner().getContactId()), path, null);
				FiletransferPlugin.saveFileToPrefs(FiletransferPlugin.RECEIVED_FILES, path, partner);
			}
		}
		MessageEvent me = new MessageEvent(MessageEventConstants.ImTextReceived);
		me.setProperty("conversationID", window.getConversationId()); //$NON-NLS-1$
		me.setProperty("text", sb.toString()); //$NON-NLS-1$
		me.setProperty("systemMessage", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		me.setProperty("hasRichText", Boolean.TRUE); //$NON-NLS-1$
		MessageProcessor.getInstance().postMessageEvent(me);
	}

	public void fileTransferDeclined(String contactId) {
		if (ftObject.isSender()) {
			ftObject.setDeclined(true);
			declineTransferUpdate();
			window.appendSystemMessage(NLS.bind(Messages.Trans_FileDeclined, getShowName()));
		} else {
			end(Messages.YouHaveDeclinedThisFile, false);
		}
	}

	public void fileTransferStopped(TransferEvent event) {
		String partner = window.getFirstPartner() == null ? "" : window.getFirstPartner().getName(); //$NON-NLS-1$
		end(NLS.bind(Messages.PartnerCancelled, partner), true);
	}

	public void fileTransferStoppedByVirus(String contactId, String fileName) {
		end(NLS.bind(Messages.VirusWasFound, fileName == null ? getShowName() : fileName), true);
	}

	public void fileTransferVirusScanError(String contactId, String errorMsg) {
		end(NLS.bind(Messages.Trans_VirusScanCouldNotRun, errorMsg == null ? getShowName() : errorMsg), true);
	}

	/**
	 * No direct connection to the partner: when the policy lets a single file go through the
	 * server instead, the sender sends it again that way.
	 */
	public void fileTransfer4NoRouteToDestination(String contactId, boolean fallbackToRTC) {
		if (fallbackToRTC && ftObject.isSender() && !ended) {
			service.removeTransferListener(this);
			service = new FileTransferServiceRtc();
			FileTransferServiceFactory.addServiceToCache(transferID, service);
			ui(() -> {
				setStatus(Messages.fallbackToRTC_Sender);
				startSending();
			});
			return;
		}
		end(fallbackToRTC ? Messages.fallbackToRTC_Receiver : Messages.Trans_NoRouteToDestination, true);
	}

	public void fileTransferCannotOverwrite() {
		ui(() -> MessageDialog.openWarning(window.getShell(), Messages.fileCannotOverwrittenTitle,
				Messages.fileCannotOverwrittenContent));
		end(Messages.fileCannotOverwrittenContent, false);
	}

	public void fileTransferNoSpaceSave(String contactId) {
		ui(() -> MessageDialog.openWarning(window.getShell(), Messages.NoDiskSpaceTitle, Messages.NoDiskSpaceContent));
		end(Messages.NoDiskSpaceContent, false);
	}

	public void fileTransferFileExtNonMatch() {
		end(Messages.UnsupportedFile, true);
	}

	public void fileTransferFileUnreadable() {
		end(Messages.FileCannotBeReadContent, true);
	}

	public void fileTransferOneFileFinished(String fileName, int seq, long len) {
		ui(() -> setStatus(NLS.bind(Messages.TransferringOneFile, new Object[] { fileName, String.valueOf(seq + 1),
				String.valueOf(ftObject.getFilePath() != null ? ftObject.getFilePath().length
						: orEmpty(ftObject.getRelativeFilePaths()).length) })));
	}

	public void fileTransferContinue(String fileName, int failSeq) {
		// the next file follows on the same connection; progress events go on
	}

	/** The partner went offline: the transfer can't go on. */
	public void fileTransferStopped4PartnerOffline(TransferEvent event) {
		if (service != null && !ended) {
			service.cancelTransfer4Offline();
		}
		String partner = window.getFirstPartner() == null ? "" : window.getFirstPartner().getName(); //$NON-NLS-1$
		end(NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, partner) + " " //$NON-NLS-1$
				+ NLS.bind(Messages.FileTransferCanceled, partner), true);
	}

	/** The local user went offline: the transfer can't go on. */
	public void fileTransferStopped4LocalUserOffline(TransferEvent event) {
		if (service != null && !ended) {
			service.cancelTransfer4Offline();
		}
		String self = window.getLocalPartner() == null ? "" : window.getLocalPartner().getName(); //$NON-NLS-1$
		end(NLS.bind(com.ibm.collaboration.realtime.people.strings.Messages.soAndSoIsOffline, self), true);
	}
}
