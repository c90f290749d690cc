/*
 * Shows a modal waiting-room dialog with an image, a bold message naming the room, two explanatory
 * texts and one push button for each caller-supplied label. The constructor builds the widgets.
 * open() sizes and centers the shell, marks it open and runs a nested event loop until the shell
 * is disposed. It then returns the index of the pressed button, or 1. getShell(), isOpen() and
 * closeShell() are public, so other code can check whether the dialog is showing and close it
 * while open() is still blocked.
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
 * This is the dialog shown while waiting to join a meeting room
 *
 */
public class MeetingRoomWaitingDialog {

	private Shell shell = null;	
	public Shell getShell(){ return shell;}
	
	private String roomName = null;
	/**
	 * Set to true in open() just before the shell appears and back to false by the dispose
	 * listener, so it reports whether the dialog is on screen.
	 */
	boolean isOpen = false; 
	public boolean isOpen(){return isOpen;};
	
	/**
	 * Returned by open(). It stays 1 if the shell closes without a button press, including when
	 * closeShell() is called from outside.
	 */
	int result = 1;		
	private MeetingRoomInfo roomInfo = null;
	/**
	 * Bold system font created in the constructor and disposed together with the shell.
	 */
	private Font boldFont = null;			
	String[] buttonlabels;	
		
	/**
	 * roomInfo must not be null, since its display name is read at once; a null name is shown as
	 * ERROR. Must run on the UI thread of parent.
	 */
	public MeetingRoomWaitingDialog(Shell parent, MeetingRoomInfo roomInfo, String[] buttonlabels)
	{		
		this.buttonlabels = buttonlabels;
		this.roomInfo = roomInfo;
		if(this.roomInfo.roomDisplayName != null)		
			this.roomName= (this.roomInfo.roomDisplayName);
		else
			this.roomName = "ERROR";
			
		// The shell has no RESIZE style, so the packed preferred size from open() is the size the
		// user sees.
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
				
		// Frees the font's native resources and clears isOpen when the shell goes away, whether
		// through a button, closeShell() or the title bar.
		shell.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent arg0) {
				if(boldFont != null)
					boldFont.dispose();
				isOpen = false;
			}
			
		});
		
		// Uses the first FontData entry of the system font, so the array must have at least one
		// entry.
		FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		boldFont = new Font(Display.getDefault(), fontData[0]);
			
		createUI();
		shell.setText(Messages.titleWaitingRoom);
	}
	
	public int open()
	{	
		Display display = shell.getDisplay();	
		Point min = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		shell.setMinimumSize(min);		
		shell.pack();		
		//compute a location that is centered on the parent;
		Shell parent = (Shell)shell.getParent();
		Rectangle pr = parent.getBounds();
		Rectangle sr = shell.getBounds();
		int x = pr.x + (pr.width - sr.width)/2;
		int y = pr.y + (pr.height - sr.height)/2;
		shell.setLocation(x,y);	
		// Set before shell.open(), so isOpen() is already true while the dialog is shown and its
		// loop runs.
		isOpen=true;
		shell.open();
		
		// This loop is nested in the caller's stack. A closeShell() call from an event handled
		// here disposes the shell and lets open() return.
		while(!shell.isDisposed()){
			if(!display.readAndDispatch())
				display.sleep();
		}
			
		return result;
	}

	@SuppressWarnings("unused")
	private void createUI(){
		
		shell.setBackgroundMode(SWT.INHERIT_FORCE);
		
			// Text wrap widths below are derived from the parent window's width, which is read
			// here before the dialog is sized.
			Rectangle parentBounds = ((Shell)shell.getParent()).getBounds();
			Label boardImageLabel = new Label(shell, SWT.NONE);
			Image boardImage = MeetingsUIPlugin.getDefault().getImage("st_waiting_room_64.png");
			boardImageLabel.setImage(boardImage);
			boardImageLabel.setSize(65,65);
			GridData imageData = new GridData(SWT.CENTER, SWT.TOP, true, false);
			imageData.minimumWidth=65;
			imageData.minimumHeight=65;
			imageData.widthHint=70;
			imageData.horizontalIndent=5;
			imageData.verticalIndent=15;		
			imageData.verticalSpan=2;
			boardImageLabel.setLayoutData(imageData);
		
		FontData[] fontData = Display.getDefault().getSystemFont().getFontData();
		fontData[0].setStyle(SWT.BOLD);
		// A separate bold font, owned by the title label and disposed by that label's own dispose
		// listener.
		final Font messageLabelFont = new Font(Display.getDefault(), fontData[0]);

		// Title of the meeting
		Label meetingTitleLabel = new Label(shell, SWT.WRAP);
		meetingTitleLabel.setSize((int)(parentBounds.width*0.43)-80,20);
		meetingTitleLabel.setText( NLS.bind(Messages.labelWaitHere, roomName));
		meetingTitleLabel.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				messageLabelFont.dispose();
			}
		});
		meetingTitleLabel.setFont(messageLabelFont);		
		GridData data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.verticalIndent=25;		
		// Example: a parent 1000 pixels wide gives a wrap width of 430 - 80 = 350 pixels.
		data.widthHint = (int)(parentBounds.width*0.43)-80;
		meetingTitleLabel.setLayoutData(data);
		
		Label autoJoinLabel = new Label(shell, SWT.WRAP);
		autoJoinLabel.setText(Messages.labelAutoJoin);
		autoJoinLabel.setSize((int)(parentBounds.width*0.43)-90,20);
		data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		data.horizontalSpan = 2;
		data.verticalIndent=5;
		// Ten pixels narrower than the title's width; a 1000-pixel parent gives 340.
		data.widthHint = (int)(parentBounds.width*0.43)-90;		
		autoJoinLabel.setLayoutData(data);
				
		Label pleaseJoinLabel = new Label(shell, SWT.WRAP);
		pleaseJoinLabel.setText(Messages.labelBelieveJoin);
		boardImageLabel.setSize((int)(parentBounds.width*0.43),20);
		data = new GridData(SWT.BEGINNING, SWT.TOP, true, false);
		// This text spans all three columns, so its width is 44 percent of the parent's width: 440
		// pixels for a 1000-pixel parent.
		data.widthHint = (int)(parentBounds.width*0.44);
		data.horizontalSpan = 3;
		data.horizontalIndent=15;
		data.verticalIndent=5;
		pleaseJoinLabel.setLayoutData(data);
		
		//buttons composite creation 
		Composite buttonsComposite = new Composite(shell, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		gridData.horizontalSpan = 3;
		gridData.verticalAlignment = SWT.BOTTOM;
		gridData.verticalIndent=15;
		buttonsComposite.setLayoutData(gridData);
		
		GridLayout gridLayout = new GridLayout();
		// One column for each button plus the leading filler column.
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
		// The filler takes the spare width to push the buttons right, and its height hint of 40
		// keeps the button row at least that tall.
		data.heightHint=40;
		fillerComposite.setLayoutData(data);
		
		for (int i = 0; i < buttonlabels.length; i++) {	
			Button okBtn = new Button(parent, SWT.PUSH);
			okBtn.setText(buttonlabels[i]);
			// The button's index in buttonlabels becomes open()'s result when the button is
			// pressed.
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
			// The result is stored before closing, because closing disposes the shell and ends the
			// loop in open().
			setResult(buttonId);
			closeShell();
		}
	}
	
	private void setResult(int result){
		this.result=result;
	}
	
	/**
	 * Public so other code can dismiss the dialog; open() then returns whatever result holds,
	 * which is 1 if no button was pressed.
	 */
	public void closeShell(){
		shell.close();
	}
}
