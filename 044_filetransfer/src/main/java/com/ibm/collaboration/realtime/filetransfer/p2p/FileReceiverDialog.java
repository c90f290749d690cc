/*
 * Shows an incoming file offer in a dialog, lets the user pick where to save it and which local IP
 * address to use, then starts the transfer and tracks it to completion, cancel or error. The
 * constructor fills the widgets that createContents built, registers the dialog as the receiver's
 * event listener and restores the saved IP address and close-on-complete choice. Receiver
 * callbacks may arrive off the display thread, so most of them only post their widget updates
 * through asyncExec. The dispose listener detaches the dialog from the receiver and writes the
 * window position and close preference back to the plug-in.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.filetransfer.p2p.common.AbstractPlugIn;
import com.ibm.collaboration.realtime.filetransfer.p2p.common.SWTUtil;
import com.ibm.collaboration.realtime.filetransfer.p2p.common.Util;
import com.ibm.collaboration.realtime.util.ElapsedTimeProfiler;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;

class FileReceiverDialog extends Dialog implements FileReceiverEvents {

	private final IFileTransferPlugIn ftp;
	private final AbstractFileReceiver fileReceiver;
	/**
	 * Timed from onTransferStarted; its elapsed milliseconds drive the rate, the remaining-time
	 * estimate and the reported duration.
	 */
	private final ElapsedTimeProfiler profiler = new ElapsedTimeProfiler();

	private Label uiLblRemoteFileName;
	private Text uiTxtRemoteFileName;
	private Label uiLblDescr;
	private Text uiTxtDescr;
	private Label uiLblFileSize;
	private Label uiLblTransferMethod;
	private Text uiTxtFileSize;
	private Text uiTxtTransferMethod;
	private Label uiLblFilePath;
	private Text uiTxtFilePath;
	private Button uiBtnBrowse;
	private Label uiLblProgress;
	private ProgressBar uiPbProgress;
	private Label uiLabelIP;
	private Combo uiComboIpAddress;
	private Button uiBtnCloseOnComplete;
	private Button uiBtnOpenFile;
	private Button uiBtnOpenFolder;
	private Button uiBtnReceive;
	private Button uiBtnCancel;
	private Label uiLblStatus;
	
	/**
	 * Optional hook supplied by setOnDisposedAction and run last when the window is disposed.
	 */
	private Runnable onDisposedAction;
	/**
	 * Mirrors the checkbox; read on completion to decide whether to close and saved back to the
	 * plug-in on dispose.
	 */
	private boolean closeOnComplete;

	public FileReceiverDialog(IFileTransferPlugIn ftp, Image image,
			AbstractFileReceiver fileReceiver) {
		super(ftp.getShell());
		this.ftp = ftp;
		this.fileReceiver = fileReceiver;
		
		// Registering first means every receiver callback lands in this dialog until the dispose
		// listener clears it again.
		fileReceiver.setEventListener(this);
		
		setIcon(image);
		
		if (fileReceiver.isInline)
		{
			setTitle("Embedded File" + " from: " + fileReceiver.getPartnerName());
		}
		else
		{
			setTitle("File" + " from: " + fileReceiver.getPartnerName());
		}
		
		
		// The widget fields used here are created in createContents, so that must have run before
		// these lines.
		uiTxtRemoteFileName.setText(fileReceiver.getRemoteFileName());
		uiTxtDescr.setText(fileReceiver.getFileDescription());
		uiTxtFileSize.setText(Util.getFormattedSize(fileReceiver.getFileSize()));
		uiTxtFilePath.setText(fileReceiver.getFilePath() + File.separator + fileReceiver.getFileName());
		
		uiBtnOpenFile.setEnabled(false);
		uiBtnOpenFolder.setEnabled(false);
		uiBtnBrowse.setEnabled(true);
		uiBtnCancel.setEnabled(true);
		uiBtnReceive.setEnabled(true);
		uiComboIpAddress.setEnabled(true);
		uiBtnCancel.setText("Cancel");		
		
		// Clearing the listener on dispose keeps the receiver from calling into widgets that no
		// longer exist; the saved position is what center later restores.
		getWindow().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				FileReceiverDialog.this.fileReceiver.setEventListener(null);
				FileReceiverDialog.this.ftp
						.setLastFileReceiverDialogPosition(getWindow()
								.getLocation());
				FileReceiverDialog.this.ftp
				.setCloseFileReceiverDialogOnComplete(closeOnComplete);
				if (onDisposedAction!=null) onDisposedAction.run();
			}
		});
		
		String[] ipAddr = NetUtils.getIpAddresses();
		boolean ipNotSet = true;
		String lastIpAddress = this.ftp.getLastIpAddress();
		// "None" is always the first entry; choosing it makes startReceiving pass null instead of
		// an address.
		uiComboIpAddress.add("None");
		for (int i=0; i<ipAddr.length; i++)
		{
			uiComboIpAddress.add(ipAddr[i]);
			if (ipAddr[i].equals(lastIpAddress))
			{
				uiComboIpAddress.setText(lastIpAddress);
				ipNotSet=false;
			}
			else
				if (ipNotSet && ipAddr[i].startsWith("9."))
				{
					uiComboIpAddress.setText(ipAddr[i]);
					ipNotSet=false;
				}
		}
		
		// No listed address matched: the last-used value is kept only if the plug-in reports it
		// was set today, otherwise the choice falls back to "None".
		if (ipNotSet)
		{
			if (this.ftp.getLastIpAddressHasBeenSetToday())
				uiComboIpAddress.setText(lastIpAddress);
			else
				uiComboIpAddress.setText("None");
		}

		closeOnComplete = this.ftp.getCloseFileReceiverDialogOnComplete();
		uiBtnCloseOnComplete.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				closeOnComplete =  uiBtnCloseOnComplete.getSelection();
			}			
		});
		// Setting the selection programmatically does not fire the selection listener, so
		// closeOnComplete was loaded from the plug-in just before.
		uiBtnCloseOnComplete.setSelection(closeOnComplete);
		
	}
	
	/**
	 * Places the window at the position saved by the dispose listener rather than computing a
	 * centred one.
	 */
	public void center() {
		Point fileReceiverDialogPosition = ftp
				.getLastFileReceiverDialogPosition();
		this.getWindow().setLocation(fileReceiverDialogPosition.x,
				fileReceiverDialogPosition.y);

	}
	
	/**
	 * Runs the same logic as the Cancel button; returns true only if the window is already
	 * disposed afterwards, as when a completed transfer closes it directly.
	 */
	public boolean close() {
		onButtonCancel();		
		return getWindow().isDisposed();
	}
	
	private void closeWindow() {
		getWindow().close();
		getWindow().dispose();			
	}


	/**
	 * Lays widgets out in a three-column grid: full-width rows for labels, texts and progress;
	 * file size spanning two columns beside the method field; the save path spanning two beside
	 * Browse; then the open-buttons row, Receive and Cancel.
	 */
	protected void createContents(Composite composite) {

		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		composite.setLayout(gridLayout);

		uiLblRemoteFileName = new Label(composite, SWT.NONE);
		uiLblRemoteFileName.setText("Remote file name:");
		uiTxtRemoteFileName = new Text(composite, SWT.BORDER);
		uiTxtRemoteFileName.setEnabled(false);

		uiLblDescr = new Label(composite, SWT.NONE);
		uiLblDescr.setText("Description:");
		uiTxtDescr = new Text(composite, SWT.BORDER);
		uiTxtDescr.setEnabled(false);

		uiLblFileSize = new Label(composite, SWT.NONE);
		uiLblFileSize.setText("File size:");
		
		uiLblTransferMethod = new Label(composite, SWT.NONE);
		uiLblTransferMethod.setText("Method:");

		uiTxtFileSize = new Text(composite, SWT.BORDER);
		uiTxtFileSize.setEnabled(false);
		
		uiTxtTransferMethod = new Text(composite, SWT.BORDER);
		uiTxtTransferMethod.setEnabled(false);

		uiLblFilePath = new Label(composite, SWT.NONE);
		uiLblFilePath.setText("Save file as:");
		
		uiTxtFilePath = new Text(composite, SWT.BORDER);
		uiTxtFilePath.setEditable(true);		
		
		uiBtnBrowse = new Button(composite, SWT.PUSH);
		uiBtnBrowse.setText("Browse...");
		
		uiBtnBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onButtonBrowse();
			}
		});

		uiLblProgress = new Label(composite, SWT.NONE);
		uiLblProgress.setText("Progress:");
		
		uiPbProgress = new ProgressBar(composite, SWT.NONE);

		uiLabelIP = new Label(composite, SWT.WRAP);
		uiLabelIP.setText("Use this IP address for direct socket transfer:");

		uiComboIpAddress = new Combo(composite, SWT.DROP_DOWN);

		uiBtnCloseOnComplete = new Button(composite, SWT.CHECK);
		uiBtnCloseOnComplete.setText("Close dialog when transfer completes.");

		Composite compButtons = new Composite(composite, SWT.NONE);
		
		uiBtnOpenFile = new Button(compButtons, SWT.PUSH);
		uiBtnOpenFile.setText("Open");
		// The Open and Open Folder buttons are shown only on Windows, matching the Windows-only
		// launch in their handlers.
		uiBtnOpenFile.setVisible(OSUtils.isWin32());
		uiBtnOpenFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onButtonOpenFile();
			}
		});
		
		uiBtnOpenFolder = new Button(compButtons, SWT.PUSH);
		uiBtnOpenFolder.setText("Open Folder");
		uiBtnOpenFolder.setVisible(OSUtils.isWin32());
		uiBtnOpenFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onButtonOpenFolder();
			}
		});		
		
		uiBtnReceive = new Button(composite, SWT.PUSH);
		uiBtnReceive.setText("Receive");
		uiBtnReceive.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onButtonReceive();
			}
		});		
		
		uiBtnCancel = new Button(composite, SWT.PUSH);
		uiBtnCancel.setText("Cancel");
		uiBtnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onButtonCancel();
			}			
		});
		
		uiLblStatus = new Label(composite,SWT.BORDER);	
		
		// Layout data is attached after all widgets exist; grid cells follow creation order, so
		// reordering the constructors above moves widgets between cells.
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblRemoteFileName.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiTxtRemoteFileName.setLayoutData(gridData);		

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblDescr.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiTxtDescr.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblFileSize.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		uiLblTransferMethod.setLayoutData(gridData);		

		gridData = new GridData();
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		uiTxtFileSize.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		uiTxtTransferMethod.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblFilePath.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.widthHint = 250;
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.FILL;
		uiTxtFilePath.setLayoutData(gridData);		
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblProgress.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiPbProgress.setLayoutData(gridData);		

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLabelIP.setLayoutData(gridData);

		gridData = new GridData();
		gridData.horizontalSpan = 3;
		uiComboIpAddress.setLayoutData(gridData);		
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		uiBtnCloseOnComplete.setLayoutData(gridData);

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		compButtons.setLayoutData(gridData);		
		RowLayout rl = new RowLayout();
		rl.type = SWT.HORIZONTAL;
		compButtons.setLayout(rl);
		
		gridData = new GridData();
		gridData.widthHint = 60;
		gridData.horizontalAlignment = GridData.FILL;
		uiBtnReceive.setLayoutData(gridData);
		
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.widthHint = 60;
		uiBtnCancel.setLayoutData(gridData);		
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.horizontalAlignment = GridData.FILL;
		uiLblStatus.setLayoutData(gridData);
	}	
	
	/**
	 * Seeds the save dialog with the receiver's current folder and name; an empty file name after
	 * open means the user dismissed it and the path field is left unchanged.
	 */
	private void onButtonBrowse() {
		FileDialog fDlg = new FileDialog(getWindow(), SWT.SAVE);

		fDlg.setFilterNames(new String[] { "All Files (*.*)" });
		fDlg.setFilterExtensions(new String[] { "*.*" });
		fDlg.setFilterPath(fileReceiver.getFilePath());
		fDlg.setFileName(fileReceiver.getFileName());
		fDlg.open();
		
		if (!fDlg.getFileName().equals("")) {
			uiTxtFilePath.setText(fDlg.getFilterPath() + File.separator + fDlg.getFileName());
			// Moves the caret to the end so the file name part of a long path stays visible.
			uiTxtFilePath.setSelection(uiTxtFilePath.getText().length());
		}
	}

	/**
	 * Three cases: during a transfer the user must confirm the abort; after completion the button
	 * reads "Close" and just closes; in any other state the transfer is cancelled without asking.
	 */
	private void onButtonCancel() {

		if (fileReceiver.getTransferStatus() == FileTransferStatus.FT_INPROGRESS) {
			if (MessageDialog.openQuestion(getWindow(),
					"Aborting file transfer",
					"Do you want to abort the file transfer?"))
				fileReceiver.cancelTransfer();
		} else if (fileReceiver.getTransferStatus() == FileTransferStatus.FT_COMPLETED) {
			closeWindow();
		} else
			fileReceiver.cancelTransfer();
	}	
	
	private void onButtonOpenFile() {
		try
		{
			if (OSUtils.isWin32())
			{
				// Closes the dialog only if the launch succeeded; an IOException leaves it open
				// and shows its message in the status line.
				OSUtils.launchWithDefaultApplication(fileReceiver.getFilePath() + File.separator + fileReceiver.getFileName());
				closeWindow();
			}
		} catch (IOException e) {
			onDisplayStatusMessage(e.getMessage());
		}
	}
	
	private void onButtonOpenFolder() {
		try
		{
			if (OSUtils.isWin32())
			{
				OSUtils.launchWithDefaultApplication(fileReceiver.getFilePath());
				closeWindow();
			}
		} catch (IOException e) {
			onDisplayStatusMessage(e.getMessage());
		}
	}	
	
	private void onButtonReceive() {
		startReceiving();		
	}
	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onDisplayStatusMessage(java.lang.String)
	 */
	public void onDisplayStatusMessage(final String message) {
		// Posted asynchronously so receiver threads can call this safely; the label changes on the
		// next display loop run.
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				uiLblStatus.setText(message);
			}
		});
	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onFatalError(java.lang.String)
	 */
	public void onFatalError(final String errorMessage) {		
		// Stopped in the caller's thread so the elapsed time is frozen before the posted UI work
		// runs.
		profiler.stop();		
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Inline transfers close without an error dialog; for others the shell is restored
				// first so the error is visible.
				if (!fileReceiver.isInline)
				{
					getShell().setMinimized(false);				
					
					MessageDialog.openError(getWindow(),
							"Fatal error", errorMessage);
				}
				closeWindow();
			}
		});		
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onFileBlockReceived()
	 */
	public void onFileBlockReceived() {

		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Rechecks status on the display thread because a block event may be processed
				// after the transfer has already finished or been cancelled.
				if (fileReceiver.getTransferStatus() == FileTransferStatus.FT_INPROGRESS) {

					long fileBytesReceived = fileReceiver.getFileBytesReceived();
					long fileSize = fileReceiver.getFileSize();
					// E.g. 512,000 of 2,048,000 bytes gives (100 * 512000) / 2048000 = 25 percent.
					int percent = (int) ((100 * fileBytesReceived) / fileSize);  									
										
					// Milliseconds truncated to whole seconds, so the first second after start
					// yields 0 and keeps the rate unknown.
					long elaspedTime = profiler.getElapsedTime()/1000;					
					long remainingBytes = fileSize - fileBytesReceived;
					// bytes per second; 0 while the rate is not yet known
					long bytesPerSecond;				
					// The rate also stays 0 until at least two blocks have arrived, giving a
					// measurable interval.
					if (elaspedTime==0 || fileReceiver.getFileBlocksReceivedCount()<2) {
						bytesPerSecond = 0;
					}
					else
					{
						bytesPerSecond = fileBytesReceived / elaspedTime;
					}
					
					uiPbProgress.setSelection(percent);
					
					if (bytesPerSecond==-1)
					{
						onDisplayStatusMessage(
								Util.getFormattedSize(fileBytesReceived) + " received.");	
					}
					else 
					{
						// Remaining time is computed in whole seconds then scaled to milliseconds:
						// 1,536,000 bytes left at 102,400 B/s gives 15 * 1000 = 15000 ms; a rate
						// of 0 shows "?".
						onDisplayStatusMessage(
								Util.getFormattedSize(fileBytesReceived)
										+ " received [" + (bytesPerSecond / 1024)
										+ " kB/s" + "]. " + "Remaining time: "
										+ (bytesPerSecond == 0 ? "?" : Util
												.getFormattedTime(remainingBytes / bytesPerSecond * 1000)));						
					}
					
					setTitle(percent + "%" + " File from: " + fileReceiver.getPartnerName() );					
				}				
			}
		});
	}

	/**
	 * Stops timing in the caller's thread, then closes the window on the display thread.
	 */
	public void onTransferCanceled() {		
		profiler.stop();
		
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				closeWindow();
			}
		});

	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onTransferCanceledBySender()
	 */
	public void onTransferCanceledBySender() {
		
		// Unlike most callbacks here, this one touches widgets directly instead of through
		// asyncExec, so under SWT's threading rule it has to run on the display thread.
		profiler.stop();
		
		// Only a remote abort is reported to the user, and only for non-inline transfers; every
		// path ends by closing the window.
		if (fileReceiver.getTransferStatus() == FileTransferStatus.FT_ABORTED_REMOTELY) {
			
			if (!fileReceiver.isInline)
			{
				getShell().setMinimized(false);
				
				onDisplayStatusMessage("File Transfer aborted remotely");
				String msg = fileReceiver.getPartnerName() + " aborted transfer of\n\n"
						+ fileReceiver.getFilePath() + File.separator
						+ fileReceiver.getFileName();					
				MessageDialog.openError(getWindow(), "File Transfer aborted remotely", msg);
			}
			
			closeWindow();
			
		} else {
			closeWindow();
		}

	}	
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onTransferCompleted()
	 */
	public void onTransferCompleted() {
	
		// Stopped before the stats record so its duration_in_ms matches the time used for the rate
		// below.
		profiler.stop();
		
		AbstractPlugIn.submitStatsRecord("ictplugin/jdoe/filetransfer",
				                         "action=file_received;transfer_method=" + fileReceiver.getTransferMethod().toString() + 
				                         ";filesize_in_bytes=" + fileReceiver.getFileBytesReceived() +
				                         ";duration_in_ms=" + profiler.getElapsedTime());
		
		// The receiver's own completion handling runs only for non-inline transfers and before any
		// UI is posted.
		if (!fileReceiver.isInline) fileReceiver.onTransferComplete();
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// Inline transfers always close; otherwise the user's close-on-complete choice
				// decides between closing and showing the final state.
				if (closeOnComplete || fileReceiver.isInline)
				{
					closeWindow();
				}
				else 
				{
					uiPbProgress.setSelection(100);
					setTitle("100%" + " File from: " + fileReceiver.getPartnerName());
					uiBtnOpenFile.setEnabled(true);			
					uiBtnOpenFolder.setEnabled(true);
					uiBtnCancel.setText("Close");
					
					// Bytes divided by milliseconds approximates kB/s; e.g. 2,048,000 bytes in
					// 4000 ms shows 512; Math.max keeps a 0 ms duration from dividing by zero.
					onDisplayStatusMessage("File Transfer" + " completed" + " [" + (fileReceiver.getFileSize()
							/ Math.max(1, profiler.getElapsedTime())) + " kB/s" + "].");				
					
					bringToFront();				
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onTransferMethodChanged()
	 */
	public void onTransferMethodChanged() {
		
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// A null method clears the field instead of showing the text "null".
				if (fileReceiver.getTransferMethod()!=null) 
					uiTxtTransferMethod.setText(fileReceiver.getTransferMethod()+"");
				else
					uiTxtTransferMethod.setText("");
			}
		});
	}	

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filetransfer.p2p.FileReceiverEvents#onTransferStarted()
	 */
	public void onTransferStarted() {

		// Restarts the clock so rates and remaining time are measured from the actual start, not
		// from when the dialog opened.
		profiler.restart();
		
		getWindow().getDisplay().asyncExec(new Runnable() {
			public void run() {

				// Path, Browse, Receive and IP choice are locked because they were already
				// consumed by startReceiving; only Cancel stays active.
				uiBtnBrowse.setEnabled(false);
				uiBtnCancel.setEnabled(true);
				uiBtnReceive.setEnabled(false);
				uiTxtFilePath.setEnabled(false);				
				uiComboIpAddress.setEnabled(false);				
				uiBtnCancel.setText("Cancel");

				uiPbProgress.setSelection(0);
				// The bar works in percent, matching the values set in onFileBlockReceived and
				// onTransferCompleted.
				uiPbProgress.setMaximum(100);
			}
		});

	}

	public void open() {
		// Opens only a live, not yet visible window, so repeated calls do not reopen or
		// reinitialise it.
		if (!getWindow().isDisposed() && !getWindow().isVisible()) {
			
			onDisplayStatusMessage("Click [Receive] to start the file transfer.");
			uiBtnBrowse.setFocus();

			if (fileReceiver.isInline)
			{
				// Inline transfers start minimized.
				getShell().setMinimized(true);
			}
			
			super.open();
			
		}
	}
	
	public void setOnDisposedAction(Runnable onDisposedAction) {
		this.onDisposedAction = onDisposedAction;
	}	
	
	public void startReceiving() {
		
		// An IOException from setFile is shown and receiving does not start.
		try {
			// setFile splits the typed path into the folder and name that the checks below read
			// back from the receiver.
			fileReceiver.setFile(new String[] { uiTxtFilePath.getText() });
		} catch (IOException e1) {
			SWTUtil.showError(getWindow(), e1);
			uiTxtFilePath.setFocus();
			return;
		}
		
		// Order matters: an existing but missing folder is reported first, then an empty folder is
		// treated as a missing file name.
		if (!"".equals(fileReceiver.getFilePath()) && !new File(fileReceiver.getFilePath()).exists()) {
			MessageDialog.openError(getWindow(), "Save", "Directory "
					+ fileReceiver.getFilePath() + " doesn't exist.");
			uiTxtFilePath.setFocus();
			return;
		}

		if ("".equals(fileReceiver.getFilePath())) {
			MessageDialog.openError(getWindow(), "Save", "You must specify a filename.");
			uiTxtFilePath.setFocus();
			return;
		}						

		int mode = 64;

		// The target is rebuilt from the receiver's folder and name rather than the raw text, so
		// it reflects what setFile parsed.
		File localFile = new File(fileReceiver.getFilePath() + File.separator + fileReceiver.getFileName());

		if (localFile.exists()) {
			String sTitle = "";
			String sMsg = fileReceiver.getFileName()
					+ " already exists.\n\n" + "Do you want to replace it"
					+ "?";
			
			sTitle = "Save";
			// Declining the overwrite question stops quietly; a file that exists but cannot be
			// written is reported and also stops.
			if (!MessageDialog.openQuestion(getWindow(), sTitle, sMsg))
				return;
			if (!localFile.canWrite()) {
				sMsg = fileReceiver.getFileName()
						+ " seems to be " + "write protected.";
				MessageDialog.openError(getWindow(), sTitle, sMsg);
				return;
			}
		}

		if (mode == 64) {

			try {
				// "None" is passed as null; any other combo text, including typed text, goes
				// through as the address, and a failure to start is shown as an error.
				fileReceiver.startTransfer(uiComboIpAddress.getText().equals("None")?null:uiComboIpAddress.getText());
			} catch (Exception e) {
				SWTUtil.showError(getWindow(), e);
			}
		}
	}

}
