/*
 * Shows a modal dialog saying a meeting room is locked. It shows the room's display name in bold,
 * the owner's business card when the room is not a cloud room, and one push button for each
 * caller-supplied label. The constructor builds every widget. open() then sizes, centers and shows
 * the shell and runs a nested event loop until the shell is disposed. Each button stores its index
 * in result and closes the shell, so open() returns the index of the pressed button.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MeetingRoomUnavailableDialog {

	private Shell shell = null;
	private String roomName = null;
	/**
	 * Value returned by open(). It stays 1 when the shell is closed without a button press, for
	 * example from the title bar, which is also the second button's index when two labels are
	 * given.
	 */
	int result = 1;
	
	private MeetingRoomInfo roomInfo = null;
	/**
	 * Bold copy of the system font, owned by this dialog and released by the shell's dispose
	 * listener.
	 */
	private Font boldFont = null;
		
	/**
	 * Labels for the buttons, from left to right; the array index of each label becomes the value
	 * open() returns when that button is pressed.
	 */
	String[] buttonlabels;	
		
	/**
	 * roomInfo must not be null, since its display name is read at once; a null display name shows
	 * the text ERROR instead. Must run on the SWT UI thread that owns parent.
	 */
	public MeetingRoomUnavailableDialog(Shell parent, MeetingRoomInfo roomInfo, String[] buttonlabels)
	{		
		this.buttonlabels = buttonlabels;
		this.roomInfo = roomInfo;
		if(this.roomInfo.roomDisplayName != null)		
			this.roomName= (this.roomInfo.roomDisplayName);
		else
			this.roomName = "ERROR";
			
		shell = new Shell(parent, SWT.PRIMARY_MODAL|SWT.CLOSE|SWT.DIALOG_TRIM|SWT.RESIZE);
		shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;	
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		shell.setLayout(layout);
		
		if (!Display.getDefault().getHighContrast()) {
			if (OSUtils.isMac()) {
				shell.setBackground(shell.getBackground());
			}
		}
				
		// SWT fonts hold native resources that garbage collection does not free, so the font is
		// disposed together with the shell.
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				if(boldFont != null)
					boldFont.dispose();
			}
			
		});
		
		// Takes the first FontData entry of the system font and makes it bold, which requires the
		// array to have at least one element.
		FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		boldFont = new Font(Display.getDefault(), fontData[0]);
				
		// createUI reads boldFont and roomName, so it must run after both are set.
		createUI();
		// open() replaces this size, because pack() there resizes the shell to its preferred size.
		shell.setSize(300, 300);
		shell.setText(Messages.roomLockedDialogTitle);
	}
	
	/**
	 * Blocks the caller until the shell is disposed, dispatching UI events in the meantime, then
	 * returns result.
	 */
	public int open()
	{	
		Display display = shell.getDisplay();
		
		// Using the preferred size as the minimum keeps a user resize from cutting off the wrapped
		// message or the buttons.
		Point min = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setMinimumSize(min);
		shell.pack();
		
		//compute a location that is centered on the parent;
		Shell parent = (Shell)shell.getParent();
		Rectangle pr = parent.getBounds();
		Rectangle sr = shell.getBounds();
		// Example: a parent at x=100 with width 800 and a dialog 300 wide gives x = 100 + 500/2 =
		// 350. A dialog wider than its parent starts left of the parent's edge.
		int x = pr.x + (pr.width - sr.width)/2;
		int y = pr.y + (pr.height - sr.height)/2;
		shell.setLocation(x,y);
		shell.open();
		
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
			
		return result;
	}

	@SuppressWarnings("unused")
	private void createUI(){
		
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		Label message = new Label(shell,SWT.WRAP);
		message.setText(Messages.roomLockedDialogMessage);
		GridData data = new GridData(SWT.BEGINNING,SWT.TOP,true,false);
		data.horizontalSpan = 2;
		message.setLayoutData(data);
		
		Label roomNameLabel = new Label(shell, SWT.WRAP);
		roomNameLabel.setText(roomName);
		roomNameLabel.setFont(boldFont);
		data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		data.horizontalSpan = 2;
		roomNameLabel.setLayoutData(data);
				
		// Room owner if not cloud room		
		if (! roomInfo.isCloud())
		{		
			Label ownerLabel = new Label(shell, SWT.WRAP);
			ownerLabel.setText(Messages.roomLockedDialogOwnerLabel);
			if (OSUtils.isMac()) {
				data = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
			} else {
				data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			}
			ownerLabel.setLayoutData(data);
			
			SwtBusinessCardImpl bc = new SwtBusinessCardImpl(shell, SWT.V_SCROLL);
			bc.setLookupName(roomInfo.roomOwnerId);
			data = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			data.horizontalIndent=5;
			bc.setLayoutData(data);
		}
				
		//buttons composite creation 
		Composite buttonsComposite = new Composite(shell, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gridData.horizontalSpan = 2;
		gridData.verticalAlignment = SWT.BOTTOM;
		buttonsComposite.setLayoutData(gridData);
		
		GridLayout gridLayout = new GridLayout();
		// One column for each button plus one for the filler that createButtons adds first.
		gridLayout.numColumns = buttonlabels.length+1;
		buttonsComposite.setLayout(gridLayout);
		
		//creation of the buttons
		createButtons(buttonsComposite);
	}
	
	private void createButtons(Composite parent){
		// The filler takes the spare width, which pushes the buttons to the right end of the row.
		// With an empty label array only the filler is added, and the dialog can then only be
		// closed through its close box, which returns 1.
		Composite fillerComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		fillerComposite.setLayoutData(data);
		
		for (int i = 0; i < buttonlabels.length; i++) {	
			Button okBtn = new Button(parent, SWT.PUSH);
			okBtn.setText(buttonlabels[i]);
			// Each listener keeps its loop index. With labels {"Join", "Cancel"}, pressing Cancel
			// makes open() return 1.
			okBtn.addSelectionListener(new ButtonSelectionAdapter(i));
			data = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			okBtn.setLayoutData(data);
		}
	}
	
	private class ButtonSelectionAdapter extends SelectionAdapter{

		/**
		 * Id of the button
		 */
		private int buttonId = 0;
		
		/**
		 * Constructor of the ButtonSelectionAdapter
		 * @param id of the button
		 */
		public ButtonSelectionAdapter(int id){
			buttonId = id;
		}

		/**
		 * This method is called on the buttons click
		 * @param arg0 SelectionEvent
		 */
		@Override
		public void widgetSelected(SelectionEvent arg0) {
			// The result is set before closing because closing disposes the shell, which ends the
			// loop in open() and returns result.
			setResult(buttonId);
			closeShell();
		}
	}
	
	private void setResult(int result){
		this.result=result;
	}
	
	private void closeShell(){
		shell.close();
	}
}
