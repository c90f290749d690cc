/*
 * Drives one outgoing file transfer through an SWT dialog. The user picks a file by typing,
 * browsing or dropping, sets the description, direct-socket IP, compression, encryption and
 * close-on-complete options, then presses Send. Settings are handed to the AbstractFileSender,
 * which reports back through the FileSenderEvents callbacks. Those callbacks queue their widget
 * work on the display thread with asyncExec, and most of them end in updateWidgetStates, which
 * sets the enabled controls from the sender's transfer status. The constructor relies on the
 * widgets built by createContents already existing once super returns, and the option values are
 * written back to the plug-in when the window is disposed.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.p2p.common.SWTUtil;
import com.ibm.collaboration.realtime.filetransfer.p2p.common.Util;
import com.ibm.collaboration.realtime.util.ElapsedTimeProfiler;
import com.ibm.collaboration.realtime.util.NetUtils;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

/**
 * Acts as the sender's event listener for as long as its window exists; the dispose listener
 * detaches it again.
 */
public class FileSenderDialog extends Dialog implements FileSenderEvents {

	/**
	 * Set only on the path where onButtonCancel closes the window, so onBeforeClose can tell that
	 * close apart from other window closes.
	 */
	private boolean buttonClosePressed = false;

	/**
	 * Mirrors the close-on-complete check box; read by onTransferCompleted and saved to the
	 * plug-in on dispose.
	 */
	private boolean closeOnComplete;
	private final AbstractFileSender fileSender;

	private final IFileTransferPlugIn ftp;

	/**
	 * Optional hook run as the last step of window disposal, after the settings are saved.
	 */
	private Runnable onDisposedAction;

	/**
	 * Restarted in onTransferStarted and stopped on completion or cancel, so its elapsed time
	 * spans a single transfer.
	 */
	private final ElapsedTimeProfiler profiler = new ElapsedTimeProfiler();

	/**
	 * Mirrors the encryption check box, which is forced off when the sender has no encryption
	 * available.
	 */
	private boolean requiresEncryption;


	private Button uiBtnBrowse;

	private Button uiBtnCancel;

	private Button uiBtnCloseOnComplete;

	private Button uiBtnRequiresEncryption;

	private Button uiBtnSend;

	private Button uiBtnUseCompression;

	private Combo uiComboIpAddress;

	private Label uiLabelIP;

	private Label uiLblDescr;

	private Label uiLblFilePath;

	private Label uiLblFileSize;

	private Label uiLblProgress;

	private Label uiLblStatus;

	private Label uiLblTransferMethod;

	private ProgressBar uiPbProgress;

	private Text uiTxtDescr;

	private Text uiTxtFilePath;

	private Text uiTxtFileSize;

	private Text uiTxtTransferMethod;

	/**
	 * Mirrors the compression check box; read through getUseCompression and saved on dispose.
	 */
	private boolean useCompression;

	/**
	 * Loads option defaults from the plug-in, selects an IP address and fills the file path if the
	 * sender already has a file.
	 */
	public FileSenderDialog(final IFileTransferPlugIn plugIn, final Image image, final AbstractFileSender fileSender) {
		super(plugIn.getShell());
		ftp = plugIn;
		setIcon(image);
		setTitle("File to: " + fileSender.getPartnerName());
		this.fileSender = fileSender;
		fileSender.setEventListener(this);
		updateWidgetStates();
		// On disposal, detaches the dialog from the sender and stores the window position and the
		// three option flags back in the plug-in.
		getWindow().addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(final DisposeEvent e) {
				FileSenderDialog.this.fileSender.setEventListener(null);
				ftp.setLastFileSenderDialogPosition(getWindow().getLocation());
				ftp.setCloseFileSenderDialogOnComplete(closeOnComplete);
				ftp.setRequireEncryption(requiresEncryption);
				ftp.setUseCompression(useCompression);
				if (onDisposedAction != null)
					onDisposedAction.run();
			}
		});

		// IP address group box.
		final String[] ipAddresses = NetUtils.getIpAddresses();
		boolean bFirsTime = true;
		final String previousIpAddress = ftp.getLastIpAddress();
		uiComboIpAddress.add("None");
		for (int i = 0; i < ipAddresses.length; i++) {
			uiComboIpAddress.add(ipAddresses[i]);
			if (ipAddresses[i].equals(previousIpAddress)) {
				uiComboIpAddress.setText(previousIpAddress);
				bFirsTime = false;
			}
			else if (bFirsTime && ipAddresses[i].startsWith("9.")) {
				uiComboIpAddress.setText(ipAddresses[i]);
				bFirsTime = false;
			}
		}

		// If this IP address is not on this client, and this IP address was
		// used today, display
		// it. Otherwise, select "None".
		if (bFirsTime) {
			if (ftp.getLastIpAddressHasBeenSetToday())
				uiComboIpAddress.setText(previousIpAddress);
			else
				uiComboIpAddress.setText("None");
		}

		// The path text is joined as directory plus separator plus name; setting it fires the
		// modify listener, which hands the path to the sender again.
		if (fileSender.getFileName() != null)
			uiTxtFilePath.setText(fileSender.getFilePath() + File.separator + fileSender.getFileName());

		// The fields below start from the preset selections and then change only when the user
		// clicks a box, because SWT sends no selection event for setSelection.
		uiBtnUseCompression.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				useCompression = uiBtnUseCompression.getSelection();
			}
		});
		useCompression = ftp.getUseCompression();
		uiBtnUseCompression.setSelection(useCompression);
		uiBtnRequiresEncryption.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				requiresEncryption = uiBtnRequiresEncryption.getSelection();
			}
		});
		// When the sender reports no encryption, the box is unticked and disabled regardless of
		// the saved preference.
		if (fileSender.getEncryptionAvailable())
			uiBtnRequiresEncryption.setSelection(plugIn.getRequiresEncryption());
		else {
			uiBtnRequiresEncryption.setSelection(false);
			uiBtnRequiresEncryption.setEnabled(false);
		}
		// Read back from the box so the field matches it in both branches above.
		requiresEncryption = uiBtnRequiresEncryption.getSelection();

		closeOnComplete = ftp.getCloseFileSenderDialogOnComplete();
		uiBtnCloseOnComplete.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				closeOnComplete = uiBtnCloseOnComplete.getSelection();
			}
		});
		uiBtnCloseOnComplete.setSelection(closeOnComplete);

	}

	/**
	 * Places the window at the position saved by the dispose listener instead of centring it.
	 */
	@Override
	public void center() {
		final Point point = ftp.getLastFileSenderDialogPosition();
		getWindow().setLocation(point.x, point.y);
	}

	/**
	 * Runs the Cancel logic and reports true only if that actually disposed the window. It stays
	 * open when a running transfer is asked to abort or the user declines.
	 */
	@Override
	public boolean close() {
		onButtonCancel();
		return getWindow().isDisposed();
	}

	/**
	 * Both close and dispose are called; the dispose triggers the listener that saves settings.
	 */
	private void closeWindow() {
		getWindow().close();
		getWindow().dispose();
	}

	/**
	 * Builds every widget, the drop target and the grid layout; the constructor configures these
	 * widgets afterwards.
	 */
	@Override
	protected void createContents(final Composite composite) {
		// Drag and drop on this dialog.
		final DropTarget dt = new DropTarget(getWindow(), DND.DROP_DEFAULT | DND.DROP_COPY);
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		dt.setTransfer(new Transfer[] { fileTransfer });
		dt.addDropListener(new DropTargetAdapter() {

			// Refuses drops while a transfer is running; otherwise accepts a copy only when the
			// source offers one.
			@Override
			public void dragEnter(final DropTargetEvent event) {
				// Only default DND operations.
				if (event.detail == DND.DROP_DEFAULT)
					if (fileSender.getTransferStatus() == FileTransferStatus.FT_INPROGRESS)
						event.detail = DND.DROP_NONE;
					else if ((event.operations & DND.DROP_COPY) != 0)
						event.detail = DND.DROP_COPY;
					else
						event.detail = DND.DROP_NONE;
			}

			@Override
			public void drop(final DropTargetEvent event) {
				// Take the first of the dropped files.
				if (fileTransfer.isSupportedType(event.currentDataType)) {
					// Only the first dropped path is used. Setting the text lets the modify
					// listener validate it.
					final String[] files = (String[]) event.data;
					if (files.length > 0)
						uiTxtFilePath.setText(files[0]);
				}
			}
		});

		// Layout.
		final GridLayout gridLayout = new GridLayout();
		// Widgets fill the three columns in creation order, so moving a creation statement moves
		// the widget in the grid.
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		// Controls.
		uiLblFilePath = new Label(composite, SWT.NONE);
		uiLblFilePath.setText("File:");

		uiTxtFilePath = new Text(composite, SWT.BORDER);
		uiTxtFilePath.setEditable(true);
		// Each edit re-submits the path to the sender. On success the size field and Send state
		// refresh; on any exception the size is cleared and the exception message becomes the
		// status.
		uiTxtFilePath.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				try {
					fileSender.setFile(new String[] { uiTxtFilePath.getText() });
					uiTxtFileSize.setText(Util.getFormattedSize(fileSender.totalSize));
					updateWidgetStates();
					onDisplayStatusMessage("Click [Send] to start the file transfer.");
				} catch (final Exception ex) {
					uiTxtFileSize.setText("");
					updateWidgetStates();
					onDisplayStatusMessage(ex.getMessage());
				}
			}
		});

		uiBtnBrowse = new Button(composite, SWT.PUSH);
		uiBtnBrowse.setText("Browse...");
		uiBtnBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				onButtonBrowse();
			}
		});

		uiLblDescr = new Label(composite, SWT.NONE);
		uiLblDescr.setText("Description:");

		uiTxtDescr = new Text(composite, SWT.BORDER);

		uiLblFileSize = new Label(composite, SWT.NONE);
		uiLblFileSize.setText("File size:");

		uiLblTransferMethod = new Label(composite, SWT.NONE);
		uiLblTransferMethod.setText("Method:");

		uiTxtFileSize = new Text(composite, SWT.BORDER);
		uiTxtFileSize.setEnabled(false);

		uiTxtTransferMethod = new Text(composite, SWT.BORDER);
		uiTxtTransferMethod.setEnabled(false);

		uiLblProgress = new Label(composite, SWT.NONE);
		uiLblProgress.setText("Progress:");

		uiPbProgress = new ProgressBar(composite, SWT.NONE);

		uiLabelIP = new Label(composite, SWT.WRAP);
		uiLabelIP.setText("Use this IP address for direct socket transfer:");

		uiComboIpAddress = new Combo(composite, SWT.DROP_DOWN);

		uiBtnUseCompression = new Button(composite, SWT.CHECK);
		uiBtnUseCompression.setText("Use GZIP compression.");

		uiBtnRequiresEncryption = new Button(composite, SWT.CHECK);
		uiBtnRequiresEncryption.setText("Require 3DES encryption.");

		uiBtnCloseOnComplete = new Button(composite, SWT.CHECK);
		uiBtnCloseOnComplete.setText("Close dialog when transfer completes.");

		uiBtnSend = new Button(composite, SWT.PUSH);
		uiBtnSend.setText("Send");
		uiBtnSend.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				onButtonSend();
			}
		});

		uiBtnCancel = new Button(composite, SWT.PUSH);
		uiBtnCancel.setText("Cancel");
		uiBtnCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				onButtonCancel();
			}
		});

		uiLblStatus = new Label(composite, SWT.BORDER);

		// Grid layout.
		GridData gd;

		// Rows follow creation order: the file label, then the path with Browse, then the
		// description label and field, then the size and method labels, then their fields, then
		// progress, IP, option boxes, Send with Cancel, and the status line.
		gd = new GridData();
		gd.horizontalSpan = 3;
		uiLblFilePath.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.widthHint = 250;
		uiTxtFilePath.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.widthHint = 60;
		uiBtnBrowse.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 2;
		uiLblFileSize.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 60;
		uiLblTransferMethod.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.FILL;
		uiTxtFileSize.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.widthHint = 60;
		uiTxtTransferMethod.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		uiLblDescr.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalAlignment = GridData.FILL;
		uiTxtDescr.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		uiLblProgress.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalAlignment = GridData.FILL;
		uiPbProgress.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalAlignment = GridData.FILL;
		uiLabelIP.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		uiComboIpAddress.setLayoutData(gd);

		// The compression box has no layout data, so it takes one cell and shares its row with
		// this two-column box.
		gd = new GridData();
		gd.horizontalSpan = 2;
		uiBtnRequiresEncryption.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		uiBtnCloseOnComplete.setLayoutData(gd);

		gd = new GridData();
		gd.widthHint = 60;
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = GridData.END;
		uiBtnSend.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.widthHint = 60;
		uiBtnCancel.setLayoutData(gd);

		gd = new GridData();
		gd.horizontalSpan = 3;
		gd.horizontalAlignment = GridData.FILL;
		uiLblStatus.setLayoutData(gd);
	}

	/**
	 * Returns the tracked flag rather than querying the check box.
	 */
	public boolean getRequiresEncryption() {
		return requiresEncryption;
	}

	public boolean getUseCompression() {
		return useCompression;
	}

	/**
	 * For a window close not started by onButtonCancel, the Cancel logic runs first; this method
	 * always returns false.
	 */
	@Override
	protected boolean onBeforeClose() {
		if (!buttonClosePressed)
			onButtonCancel();
		return false;
	}

	/**
	 * Starts in the sender's file directory, or in the plug-in's last upload path when the sender
	 * has none.
	 */
	private void onButtonBrowse() {
		final FileDialog fileDialog = new FileDialog(getWindow(), SWT.OPEN);
		fileDialog.setFilterNames(new String[] { "All Files (*.*)" });
		fileDialog.setFilterExtensions(new String[] { "*.*" });
		fileDialog.setText("Select a file to send");
		fileDialog.setFilterPath(fileSender.getFilePath() == null ? ftp.getLastUploadPath() : fileSender
				.getFilePath());
		fileDialog.open();
		// An empty file name means no file was chosen, so the path field is left as it was.
		if (!"".equals(fileDialog.getFileName()))
			uiTxtFilePath.setText(fileDialog.getFilterPath() + File.separator + fileDialog.getFileName());
	}

	/**
	 * While a transfer runs, Cancel only asks to abort and leaves the window open;
	 * onTransferCanceled decides what happens next. In any other state it closes the window.
	 */
	private void onButtonCancel() {
		if (fileSender.getTransferStatus() == FileTransferStatus.FT_INPROGRESS) {
			if (MessageDialog.openQuestion(getWindow(), "Aborting file transfer",
					"Do you want to abort the file transfer?")) {
				fileSender.cancelTransfer();
			}
		}
		else {
			// Set before closeWindow so that if onBeforeClose runs during this close, it does not
			// cancel a second time.
			buttonClosePressed = true;
			closeWindow();
		}
	}

	private void onButtonSend() {
		startSending();
	}

	@Override
	public void onDisplayStatusMessage(final String message) {
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				uiLblStatus.setText(message);
			}
		});
	}

	@Override
	public void onError(final String errorMessage) {
		// A non-fatal error keeps the dialog open and restores the widget states after the message
		// box.
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// In the case of an inline transfer, the window may be
				// minimized.
				getShell().setMinimized(false);
				MessageDialog.openError(getWindow(), "Error", errorMessage);
				updateWidgetStates();
			}
		});
	}

	@Override
	public void onFatalError(final String errorMessage) {
		// After the message box is closed, the dialog closes itself.
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// In the case of an inline transfer, the window may be
				// minimized.
				getShell().setMinimized(false);
				MessageDialog.openError(getWindow(), "Fatal Error", errorMessage);
				closeWindow();
			}
		});
	}

	@Override
	public void onFileBlockSent() {
		// Progress work runs only while the status is in progress. Example: 512 of 2048 bytes
		// gives 512 * 100 / 2048 = 25 percent.
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				// Update file transfer progress.
				if (fileSender.getTransferStatus() == FileTransferStatus.FT_INPROGRESS) {

					final long bytesSent = fileSender.getFileBytesSent();
					final long totalSz = fileSender.getTotalSize();
					final int percentage = (int) (bytesSent * 100 / totalSz);

					// Compute remaining time.
					final long milliseconds = profiler.getElapsedTime() / 1000;
					final long remainingBytes = totalSz - bytesSent;
					long xfrRate = 0;
					// The rate stays 0, and only the byte count is shown, until at least two
					// blocks are sent and the divisor is non-zero.
					if (milliseconds != 0)
						// Let the transfer rate ramp up.
						if (fileSender.getFileBlocksSentCount() >= 2)
							xfrRate = bytesSent / milliseconds;

					// Update progress bar and status label.
					uiPbProgress.setSelection(percentage);
					// Example: 1048576 bytes over a divisor of 1024 gives a rate of 1024, shown as
					// 1 kB/s. A remaining 1048576 bytes becomes 1048576 / 1024 * 1000 = 1024000
					// for getFormattedTime, with the division truncating first.
					if (xfrRate == 0)
						onDisplayStatusMessage(Util.getFormattedSize(bytesSent) + " sent.");
					else
						onDisplayStatusMessage(Util.getFormattedSize(bytesSent) + " sent [" + xfrRate / 1024
								+ " kB/s]. Remaining time: "
								+ (xfrRate == 0 ? "?" : Util.getFormattedTime(remainingBytes / xfrRate * 1000)));

					// The window title carries the percentage so progress shows even when the
					// window is minimized.
					setTitle(percentage + "% File to: " + fileSender.getPartnerName());
				}
			}
		});
	}

	@Override
	public void onTransferCanceled() {
		profiler.stop();
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (fileSender.getTransferStatus() == FileTransferStatus.FT_ABORTED_LOCALLY) {
					updateWidgetStates();
					onDisplayStatusMessage("Transfer canceled.");
				}
				else
					closeWindow();
			}
		});
	}

	@Override
	public void onTransferCanceledByReceiver() {
		profiler.stop();
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				onDisplayStatusMessage("File Transfer aborted remotely.");
				updateWidgetStates();

				final String msg = fileSender.getPartnerName() + " aborted transfer of\n\n" + fileSender.getFilePath()
						+ File.separator + fileSender.getFileName();
				MessageDialog.openError(getWindow(), "File transfer aborted remotely", msg);
			}
		});
	}

	@Override
	public void onTransferCompleted() {
		profiler.stop();
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (!closeOnComplete && !fileSender.isInline) {
					uiPbProgress.setSelection(100);
					setTitle("100% File to: " + fileSender.getPartnerName());
					updateWidgetStates();
					// The rate is bytes sent divided by the profiler's elapsed time, labelled
					// kB/s.
					onDisplayStatusMessage("File Transfer completed ["
							+ fileSender.getFileBytesSent() / profiler.getElapsedTime() + " kB/s].");
					bringToFront();
				}
				else
					closeWindow();
			}
		});
	}

	@Override
	public void onTransferMethodChanged() {
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				if (fileSender.getTransferMethod() != null)
					uiTxtTransferMethod.setText(fileSender.getTransferMethod() + "");
				else
					uiTxtTransferMethod.setText("");
			}
		});
	}

	@Override
	public void onTransferStarted() {
		profiler.restart();
		getWindow().getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				uiPbProgress.setMaximum(100);
				uiPbProgress.setSelection(0);
				updateWidgetStates();
			}
		});
	}

	@Override
	public void open() {
		if (!getWindow().isDisposed() && !getWindow().isVisible()) {
			uiLblFilePath.setFocus();
			if (fileSender.isInline) {
				getShell().setMinimized(true);
				uiBtnUseCompression.setSelection(true);
			}
			super.open();
			if (fileSender.getFileName() == null || fileSender.getFileName().length() == 0)
				onButtonBrowse();
		}

	}

	/**
	 * The path is set after opening, so the modify listener validates it and updates the size and
	 * Send state.
	 */
	public void open(final String filePath) {
		if (!getWindow().isDisposed() && !getWindow().isVisible()) {
			uiLblFilePath.setFocus();
			super.open();
			uiTxtFilePath.setText(filePath);
		}
	}

	public void setOnDisposedAction(final Runnable r) {
		onDisposedAction = r;
	}

	/**
	 * Ignored while a transfer is running. The file and description are set before startTransfer,
	 * and "None" becomes a null address. Any exception is shown to the user, and the upload path
	 * and widgets are then left unchanged.
	 */
	public void startSending() {
		if (fileSender.transferStatus == FileTransferStatus.FT_INPROGRESS)
			return;

		try {
			// Set file to transfer with this dialog's properties.
			fileSender.setFile(new String[] { uiTxtFilePath.getText() });
			fileSender.setFileDescription(uiTxtDescr.getText());

			// Send start request to the receiver.
			fileSender.startTransfer(uiComboIpAddress.getText().equals("None") ? null : uiComboIpAddress.getText());

			// Update file upload path in the plug-in.
			ftp.setLastUploadPath(fileSender.getFilePath());

			updateWidgetStates();
			onDisplayStatusMessage("File transfer request sent. Waiting for response ...");
		} catch (final Exception ex) {
			SWTUtil.showError(getWindow(), ex);
		}
	}

	/**
	 * Maps the transfer status to the controls in three cases. In progress disables everything but
	 * Cancel. Completed also disables everything but turns Cancel into Close. Any other status
	 * re-enables editing, with Send enabled only when the sender has a file name.
	 */
	private void updateWidgetStates() {
		if (fileSender.getTransferStatus() == FileTransferStatus.FT_INPROGRESS) { // File transfer is in progress.
			uiBtnBrowse.setEnabled(false);
			uiBtnCancel.setEnabled(true);
			uiComboIpAddress.setEnabled(false);
			uiBtnSend.setEnabled(false);
			uiBtnCancel.setText("Cancel");
			uiTxtFilePath.setEditable(false);
			uiTxtDescr.setEditable(false);
			uiBtnRequiresEncryption.setEnabled(false);
			uiBtnUseCompression.setEnabled(false);
		}
		else if (fileSender.getTransferStatus() == FileTransferStatus.FT_COMPLETED) { // File transfer completed.
			uiBtnBrowse.setEnabled(false);
			uiBtnCancel.setEnabled(true);
			uiComboIpAddress.setEnabled(false);
			uiBtnSend.setEnabled(false);
			uiBtnCancel.setText("Close");
			uiTxtFilePath.setEditable(false);
			uiTxtDescr.setEditable(false);
			uiBtnRequiresEncryption.setEnabled(false);
			uiBtnUseCompression.setEnabled(false);
		}
		else {
			uiBtnBrowse.setEnabled(true);
			uiBtnCancel.setEnabled(true);
			uiBtnSend.setEnabled(fileSender.getFileName() != null);
			uiComboIpAddress.setEnabled(true);
			uiBtnCancel.setText("Close");
			uiTxtFilePath.setEditable(true);
			uiTxtDescr.setEditable(true);
			uiBtnRequiresEncryption.setEnabled(true);
			uiBtnUseCompression.setEnabled(true);
		}
	}
}
