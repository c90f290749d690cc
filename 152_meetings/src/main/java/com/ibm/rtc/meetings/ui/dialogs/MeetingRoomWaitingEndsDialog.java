/*
 * Shows a modal dialog saying the room's time limit has been reached. It contains an image, a bold
 * message naming the room, a text about rejoining and one push button for each caller-supplied
 * label. The constructor builds the widgets, and open() sizes, centers and shows the shell, then
 * runs a nested event loop until the shell is disposed. Each button stores its index in result
 * before closing, so open() returns the pressed button's index, or 1 if the shell was closed
 * another way.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.util.MeetingRoomInfo;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This is the dialog used to show that the time is over and to stay or leave room
 *
 */
public class MeetingRoomWaitingEndsDialog {

	private Shell shell = null;	
	/**
	 * Gives other code the shell while open() blocks; disposing the shell ends that call.
	 */
	public Shell getShell(){ return shell;}
	
	private String roomName = null;
	/**
	 * Returned by open(). It stays 1 when the shell closes without a button press, which with two
	 * labels is also the second button's index.
	 */
	int result = 1;		
	private MeetingRoomInfo roomInfo = null;
	private Font boldFont = null;			
	String[] buttonlabels;	
		
	/**
	 * roomInfo must not be null, since its display name is read right away; a null name is shown
	 * as ERROR. Call this on the UI thread that owns parent.
	 */
	public MeetingRoomWaitingEndsDialog(Shell parent, MeetingRoomInfo roomInfo, String[] buttonlabels)
	{		
		this.buttonlabels = buttonlabels;
		this.roomInfo = roomInfo;
		if(this.roomInfo.roomDisplayName != null)		
			this.roomName= (this.roomInfo.roomDisplayName);
		else
			this.roomName = "ERROR";
			
		shell = new Shell(parent,  SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
		shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;	
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		shell.setLayout(layout);
		
		if (!Display.getDefault().getHighContrast()) {
			if (OSUtils.isMac()) {
				shell.setBackground(shell.getBackground());
			}
		}
				
		// Releases the bold font's native resources when the shell is disposed.
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				if(boldFont != null)
					boldFont.dispose();
			}
			
		});
		
		// Makes a bold version of the first system FontData entry, which requires the array to be
		// non-empty.
		FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		boldFont = new Font(Display.getDefault(), fontData[0]);
			
		// createUI reads roomName and buttonlabels, so both must be set before it runs.
		createUI();
		shell.setText(Messages.titleTimeLimitReach);
	}
	
	public int open()
	{	
		Display display = shell.getDisplay();	
		// Setting the minimum to the preferred size and then packing makes the shell fit its
		// wrapped texts and buttons exactly.
		Point min = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setMinimumSize(min);		
		shell.pack();		
		//compute a location that is centered on the parent;
		Shell parent = (Shell)shell.getParent();
		Rectangle pr = parent.getBounds();
		Rectangle sr = shell.getBounds();
		// Centers the dialog on the parent: parent x=0, width 1200 and dialog width 400 give x = 0
		// + 800/2 = 400. y is derived the same way from the heights.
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

	/**
	 * Builds a three-column grid. Row one holds the image in column one and the title spanning the
	 * other two columns. Row two holds the rejoin text across all three, and the button row spans
	 * all three at the end.
	 */
	private void createUI(){
		
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		
			// The wrap widths below are fractions of the parent's width, so a wider parent gives
			// wider and shorter texts.
			Rectangle parentBounds = ((Shell)shell.getParent()).getBounds();
			Label boardImageLabel = new Label(shell, SWT.NONE);
			Image boardImage = MeetingsUIPlugin.getDefault().getImage("st_waiting_room_end_64.png");
			boardImageLabel.setImage(boardImage);
			boardImageLabel.setSize(65,65);
			GridData imageData = new GridData(SWT.CENTER, SWT.TOP, true, false);
			imageData.minimumWidth=65;
			imageData.minimumHeight=65;
			imageData.horizontalIndent=5;
			imageData.verticalIndent=15;		
			imageData.widthHint=65;
			boardImageLabel.setLayoutData(imageData);
		
		FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		// This bold font belongs to the title label and is disposed by that label's dispose
		// listener, separately from boldFont.
		final Font messageLabelFont = new Font(Display.getDefault(), fontData[0]);

		// Title of the meeting
		Label meetingTitleLabel = new Label(shell, SWT.WRAP);		
		meetingTitleLabel.setText( NLS.bind(Messages.labelTimeLimit, roomName));
		meetingTitleLabel.setFont(messageLabelFont);		
		meetingTitleLabel.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				messageLabelFont.dispose();
			}
		});
		meetingTitleLabel.setSize((int)(parentBounds.width*0.43)-70,20);
		GridData data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		// Example: a 1000-pixel parent gives the title 430 - 70 = 360 pixels of wrap width.
		data.widthHint = (int)(parentBounds.width*0.43)-70;
		data.verticalIndent=25;
		meetingTitleLabel.setLayoutData(data);
		
		Label autoJoinLabel = new Label(shell, SWT.WRAP);
		autoJoinLabel.setText(Messages.labelRejoin);
		autoJoinLabel.setSize((int)(parentBounds.width*0.42),20);
		data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		// Unlike the title, this text spans all three columns and is indented 15 pixels, so it
		// also runs under the image.
		data.horizontalSpan = 3;
		data.horizontalIndent=15;
		data.verticalIndent=5;
		autoJoinLabel.setLayoutData(data);
		// This value is set on the GridData object already attached to the label, so the next
		// layout still reads it, including the size computed by pack() in open(). A 1000-pixel
		// parent gives 430 pixels.
		data.widthHint = (int)(parentBounds.width*0.43);
		
				
		//buttons composite creation 
		Composite buttonsComposite = new Composite(shell, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gridData.horizontalSpan = 3;
		gridData.verticalAlignment = SWT.BOTTOM;
		gridData.verticalIndent=15;
		buttonsComposite.setLayoutData(gridData);
		
		GridLayout gridLayout = new GridLayout();
		// One column for each button plus one for the leading filler.
		gridLayout.numColumns = buttonlabels.length+1;
		gridLayout.marginBottom = 0;
		gridLayout.marginHeight=0;
		buttonsComposite.setLayout(gridLayout);
		
		//creation of the buttons
		createButtons(buttonsComposite);
	}
	
	private void createButtons(Composite parent){
		Composite fillerComposite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The filler takes the spare width so the buttons align right, and its height hint keeps
		// the row at least 40 pixels tall.
		data.heightHint=40;
		fillerComposite.setLayoutData(data);
		
		for (int i = 0; i < buttonlabels.length; i++) {	
			Button okBtn = new Button(parent, SWT.PUSH);
			okBtn.setText(buttonlabels[i]);
			// Each button's array index is the value open() returns when that button is pressed.
			okBtn.addSelectionListener(new ButtonSelectionAdapter(i));
			data = new GridData(SWT.CENTER, SWT.TOP, false, false);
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
			// The result must be stored before closing, because closing disposes the shell and
			// ends the loop in open().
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
