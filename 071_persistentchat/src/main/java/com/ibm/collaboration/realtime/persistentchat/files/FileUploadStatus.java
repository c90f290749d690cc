/*
 * Shows the progress of one file upload as an SWT panel. It has bold captions, the file name, a
 * status line, a progress bar with a percentage and one button that cancels or closes. setFilename
 * enters the uploading state and shows the progress row. setFilesize resets the counters and the
 * bar range, and setBytesUploaded adds each reported chunk. uploadComplete and uploadCancelled
 * leave the uploading state. toggleProgress rearranges the FormData anchors between the progress
 * layout and the compact finished layout.
 */
package com.ibm.collaboration.realtime.persistentchat.files;

import com.ibm.collaboration.realtime.persistentchat.RtcRoomAdapter;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.ProgressBar;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class FileUploadStatus extends Composite {

	Label uploadingFile = null;
	Label filename = null;
	Label status = null;
	Label uploadStatus = null;
	ProgressBar progress = null;
	Label percentage = null;
	Button cancelClose = null;
	/**
	 * Decides what the button does: cancel while true, close the panel while false.
	 */
	boolean isUploading = false;
	/**
	 * Total file size in bytes from setFilesize; it is the divisor for the percentage, so it must
	 * be set before setBytesUploaded is called.
	 */
	long size = 0;
	/**
	 * Running byte total since the last setFilesize, also used as the progress bar selection.
	 */
	int part = 0;
	/**
	 * Owned by this composite; it is shared by the two caption labels and freed by the dispose
	 * listener below.
	 */
	Font boldFont = null;
	private String chatId = null;
	private FileViewer fileViewer = null;
	
	public FileUploadStatus(FileViewer fileViewer, Composite parent, int style) {
		super(parent, style);
		this.fileViewer = fileViewer;
		
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		this.setLayout(layout);
		
		// Copies the inherited font's first FontData and makes it bold; the new Font is a system
		// resource and needs the explicit dispose that follows.
		FontData boldData = this.getFont().getFontData()[0];
		boldData.setStyle(SWT.BOLD);
		boldFont = new Font(this.getDisplay(), boldData);
		
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent disposeevent) {
				if (boldFont != null && !boldFont.isDisposed()) {
					boldFont.dispose();
					boldFont = null;
				}
			}
		});
		
		// In high-contrast mode the background is left alone so system colours stay in effect.
		if(!Display.getDefault().getHighContrast())
			this.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		
		uploadingFile = new Label(this, SWT.NONE);
		uploadingFile.setFont(boldFont);
		uploadingFile.setBackground(this.getBackground());
		uploadingFile.setText(Messages.UploadingFile);
		
		filename = new Label(this, SWT.NONE);
		filename.setBackground(this.getBackground());
		// A right-to-left panel forces the filename label to left-to-right so the name reads in
		// its own order, while right alignment keeps it at the leading edge.
		if ((((filename.getStyle() & SWT.RIGHT_TO_LEFT) != 0))) {
			filename.setOrientation(SWT.LEFT_TO_RIGHT);
			filename.setAlignment(SWT.RIGHT);
		}
		
		status = new Label(this, SWT.NONE);
		status.setFont(boldFont);
		status.setBackground(this.getBackground());
		status.setText(Messages.Status);
		
		uploadStatus = new Label(this, SWT.NONE);
		uploadStatus.setBackground(this.getBackground());
		
		progress = new ProgressBar(this, SWT.SMOOTH);
		progress.setBackground(this.getBackground());
		
		percentage = new Label(this, SWT.NONE);
		percentage.setBackground(this.getBackground());
		
		cancelClose = new Button(this, SWT.NONE);
		cancelClose.setText(Messages.Cancel);
		cancelClose.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent selectionevent) {
				// While uploading, the button only sets the cancel flag on the room found for
				// chatId, and does nothing if none is found. The labels change only when
				// uploadCancelled is called.
				if (isUploading) {
					RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chatId);
					if(room!=null){
						room.setCancelUpload(true);
					}
				}
				else
					FileUploadStatus.this.fileViewer.setFileUploaderVisible(false);
			}
		});
		
		// Starts in the progress layout. Row one holds the caption and filename, row two the
		// status caption and text, and row three the bar, percentage and button. The bar and
		// percentage are vertically centred on the button.
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(0, 0);
		uploadingFile.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment(uploadingFile, 5);
		data.right = new FormAttachment(100, 0);
		filename.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(uploadingFile, 5);
		data.left = new FormAttachment(0, 0);
		status.setLayoutData(data);
	
		data = new FormData();
		data.top = new FormAttachment(uploadingFile, 5);
		data.left = new FormAttachment(status, 5);
		data.right = new FormAttachment(100, 0);
		uploadStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cancelClose, 0, SWT.CENTER);
		data.left = new FormAttachment(0, 0);
		data.width = 100;
		progress.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(cancelClose, 0, SWT.CENTER);
		data.left = new FormAttachment(progress, 5);
		percentage.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(status, 5);
		data.left = new FormAttachment(percentage, 5);
		cancelClose.setLayoutData(data);
	}
	
	/**setChatId
	 * 
	 * Set the room id
	 * 
	 * @param id - the room id
	 */
	public void setChatId(String id){
		this.chatId = id;
	}
	
	/**setFilename
	 *  
	 * set the filename
	 * 
	 * @param name - the filename to display
	 */
	public void setFilename(String name) {
		isUploading = true;
		toggleProgress(true);
		filename.setText(name);
		this.layout();
	}
	
	/**toggleProgress
	 * 
	 * Show or hide the controls for showing the progress bar
	 * 
	 * @param show - show or hide flag
	 */
	private void toggleProgress(boolean show) {
		if (show) {
			cancelClose.setText(Messages.Cancel);
			
			// Restores the sizes that the hide branch set to zero; width 100 matches the
			// constructor.
			FormData data = (FormData)progress.getLayoutData();
			data.height = SWT.DEFAULT;
			data.width = 100;
			progress.setVisible(true);
			
			data = (FormData)percentage.getLayoutData();
			data.height = SWT.DEFAULT;
			data.width = SWT.DEFAULT;
			percentage.setVisible(true);
			
			data = (FormData) status.getLayoutData();
			data.top = new FormAttachment(uploadingFile, 5);
			
			data = (FormData)uploadStatus.getLayoutData();
			data.top = new FormAttachment(uploadingFile, 5);
			data.right = new FormAttachment(100, 0);
			
			data = (FormData)cancelClose.getLayoutData();
			data.top = new FormAttachment(status, 5);
			data.left = new FormAttachment(percentage, 5);
		}
		else {
			// Width and height are set to zero as well as hiding the controls, because FormLayout
			// still gives space to invisible children.
			FormData data = (FormData)progress.getLayoutData();
			data.height = 0;
			data.width = 0;
			progress.setVisible(false);
			
			data = (FormData)percentage.getLayoutData();
			data.height = 0;
			data.width = 0;
			percentage.setVisible(false);
			
			// The status row is re-centred on the button, and the button moves up to row two after
			// uploadStatus. This leaves a two-row panel.
			data = (FormData) status.getLayoutData();
			data.top = new FormAttachment(cancelClose, 0, SWT.CENTER);
			
			data = (FormData)uploadStatus.getLayoutData();
			data.top = new FormAttachment(cancelClose, 0, SWT.CENTER);
			// The right anchor is cleared so uploadStatus takes only its text width, leaving room
			// for the button attached to its right.
			data.right = null;
			
			data = (FormData)cancelClose.getLayoutData();
			data.top = new FormAttachment(uploadingFile, 5);
			data.left = new FormAttachment(uploadStatus, 5);
		}
		this.layout();
	}
	
	/**setBytesUploaded
	 * 
	 * Add the amount of bytes uploaded when a segment of the file is uploaded
	 * 
	 * @param bytes - the number of bytes uploaded
	 */
	public void setBytesUploaded(int bytes) {
		part += bytes;
		// Kilobytes come from integer division by 1000. For example, part 2500 of size 10000 shows
		// 2 of 10.
		uploadStatus.setText(NLS.bind(Messages.KbOfTotal, new String[] { Integer.toString(part / 1000), Long.toString(size / 1000) }));
		progress.setSelection(part);
		// The percentage is truncated, not rounded. For example, 2599 of 10000 gives 25.99, which
		// shows as 25%.
		percentage.setText(Integer.toString((int) (((double) part / (double) size) * 100)) + "%"); //$NON-NLS-1$
		this.layout();
	}
	
	/**setFilesize
	 * 
	 * Set the total size of the file in bytes
	 * 
	 * @param size - the total size of the file in bytes
	 */
	public void setFilesize(long size) {
		// Clears the running total so a new upload starts from zero, not from the previous file's
		// count.
		part = 0;
		this.size = size;
		uploadStatus.setText(NLS.bind(Messages.KbOfTotal, new String[] { "0", Long.toString(size / 1000) })); //$NON-NLS-1$
		progress.setMinimum(0L);
		progress.setMaximum(size);
		percentage.setText("0%"); //$NON-NLS-1$
		this.layout();
	}
	
	/**isUploading
	 * 
	 * Tests if a file is in the process of uploading
	 * 
	 * @return boolean - true if uploading, false if not
	 */
	public boolean isUploading() {
		return isUploading;
	}
	
	/**
	 * Hides the progress row and relabels the button, so the next click closes the panel instead
	 * of cancelling.
	 */
	public void uploadComplete() {
		isUploading = false;
		toggleProgress(false);
		uploadStatus.setText(Messages.Complete);
		cancelClose.setText(Messages.CloseStatus);
		this.layout();
	}
	
	public void uploadCancelled() {
		isUploading = false;
		toggleProgress(false);
		uploadStatus.setText(Messages.Cancelled);
		cancelClose.setText(Messages.CloseStatus);
		this.layout();
	}
}
