package com.ibm.rtc.meetings.shelf.ui;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.shelf.strings.Messages;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * This class is used to initiate the joining of an existing meeting
 */
public class JoinMeetingArea extends Composite implements DisposeListener {

	// Shelf this area is part of
	private MeetingsShelf shelf = null;
	
	// Background color of this area
	private Color joinBackgroundColor = null;
	
	// Join button
	private Button joinButton = null;
	
	// Text box for entering the meeting to join
	private Text joinMeetingIDText = null;
	
	
	/**
	 * Builds a meeting ID field with the join button to its right. Pressing Enter in the field or
	 * clicking the button both end in joinPressed.
	 */
	public JoinMeetingArea(Composite parent, int style) {
		
		super(parent, style);
		
		// Registered first so that widgetDisposed always runs and can free the background color.
		this.addDisposeListener(this);
		
		// Set the background of this area
		this.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// In high contrast no Color is allocated and the system colors stay. The field is then
		// null, which widgetDisposed has to allow for.
		if (!Display.getDefault().getHighContrast()) {
			this.joinBackgroundColor = new Color(Display.getDefault(), 134, 134, 134);
			this.setBackground(joinBackgroundColor);
		}
		
		FormLayout formLayout = new FormLayout();
		formLayout.marginWidth = 2;
		formLayout.marginLeft = 8;
		
		// Mac gets tighter spacing and margins: 3/5/4 against 6/8/6 elsewhere.
		if (OSUtils.isMac()) {
			formLayout.spacing = 3;
			formLayout.marginTop = 5;
			formLayout.marginBottom = 4;
		} else {
			formLayout.spacing = 6;
			formLayout.marginTop = 8;
			formLayout.marginBottom = 6;
		}
		
		this.setLayout(formLayout);
		
		int textStyle = SWT.SINGLE | SWT.LEFT;
		if (Display.getDefault().getHighContrast()) {
			textStyle = textStyle | SWT.BORDER;
		}
		joinMeetingIDText = new Text(this, textStyle);
		joinButton = new Button(this, SWT.PUSH);
		joinButton.setText(Messages.joinRoomBtn);
		if (!Display.getDefault().getHighContrast()) {
			joinButton.setBackground(joinBackgroundColor);
		}
		
		joinMeetingIDText.setMessage(Messages.joinMeetingIDTextTip);
		joinMeetingIDText.getAccessible().addAccessibleListener(new AccessibleAdapter() {

			public void getName(AccessibleEvent e) {

				e.result = Messages.joinMeetingIDTextTip;
			}
		});
		
		// Set the layout of the meeting ID text control
		FormData contextTextFormData = new FormData();
		
		if (OSUtils.isMac()) {
			contextTextFormData.left = new FormAttachment(0, 0);
			contextTextFormData.top = new FormAttachment(0, 4);
			// The field ends at the button's left edge, less the layout spacing (3 on Mac, 6
			// elsewhere).
			contextTextFormData.right = new FormAttachment(joinButton, 0);
		} else {
			contextTextFormData.left = new FormAttachment(0, 0);
			contextTextFormData.top = new FormAttachment(0, 3);
			contextTextFormData.right = new FormAttachment(joinButton, 0);
		}
		
		// The field's bottom sits 8 pixels above the bottom edge of this area.
		contextTextFormData.bottom = new FormAttachment(100, -8);
		joinMeetingIDText.setLayoutData(contextTextFormData);
		
		// Setup the formatting for the join button
		FormData joinButtonFormData = new FormData();
		joinButtonFormData.top = new FormAttachment(0, 0);
		if (OSUtils.isWin32() || OSUtils.isLinux()) {
			joinButtonFormData.right = new FormAttachment(100, 0);
		} else {
			// On other platforms the button is inset 3 pixels from the right edge.
			joinButtonFormData.right = new FormAttachment(100, -3);
		}
		joinButton.setLayoutData(joinButtonFormData);
		
		// Collapsed layout data below the join button; not applied to any control
		FormData joinAreaFormData = new FormData();
		joinAreaFormData.top = new FormAttachment(joinButton, 0);
		joinAreaFormData.left = new FormAttachment(0, 0);
		joinAreaFormData.right = new FormAttachment(100, 0);
		joinAreaFormData.bottom = new FormAttachment(100, 0);
		joinAreaFormData.height = 0;
		
		// Hook up all the listeners
		addListeners();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		
		// Only a color this class created is disposed; in high contrast there is none.
		if (joinBackgroundColor != null) {
			joinBackgroundColor.dispose();
		}
		
		this.shelf = null;
	}
	
	
	/************************************************************************
	 * 
	 * Public methods that I use in the shelf
	 *
	 ***********************************************************************/
	
	
	/**
	 * Set a reference to the parent shelf
	 * 
	 * @param shelf - The parent shelf
	 */
	public void setMeetingsShelf(MeetingsShelf shelf) {
		this.shelf = shelf;
	}

	
	/**
	 * Reset the meeting ID text state
	 */
	public void resetMeetingIDTextState() {
		
		// Clears and re-enables the field before giving it focus, so typing can start at once.
		joinMeetingIDText.setText("");
		joinMeetingIDText.setEnabled(true);
		joinMeetingIDText.setFocus();
	}

	
	/**
	 * Set focus on the meeting ID text control
	 */
	public void setFocusOnMeetingIDText() {
		joinMeetingIDText.setFocus();
	}

	
	/**
	 * Set the font for this part of the shelf
	 */
	public void setJoinFont(Font font) {
		
		joinButton.setFont(font);
	}
	
	
	/**
	 * Handles whether or not meeting joins are allowed
	 */
	public void handleAllowJoin(boolean allowJoin) {
		
		// The parent must have given this area FormData, because the cast relies on it. A height
		// of 0 collapses the area, and SWT.DEFAULT restores its preferred height.
		FormData formData = (FormData)this.getLayoutData();
		if (allowJoin) {
			formData.height = SWT.DEFAULT;
			joinMeetingIDText.setEnabled(true);
			joinButton.setEnabled(true);
		} else {
			formData.height = 0;
			joinMeetingIDText.setEnabled(false);
			joinButton.setEnabled(false);
		}
		
		this.setLayoutData(formData);
		// The parent is laid out again because this area's size within it has changed.
		this.getParent().layout(true);
	}
	
	
	
	/************************************************************************
	 * 
	 * Private methods that I use in the JoinMeetingArea
	 *
	 ***********************************************************************/
	
	
	/**
	 * Adds the widget's listeners
	 */
	private void addListeners() {
		
		joinMeetingIDText.addKeyListener(new KeyAdapter() {
			
			public void keyReleased(KeyEvent e) {
				
				// Both the main and the keypad Enter key trigger a join, on key release only.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					joinPressed();
				}
			}
		});

		joinButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				joinPressed();
			}
		});
	}
	
	
	/**
	 * Handle the join button press.  If the meeting name
	 * field is not empty, do the join
	 */
	private void joinPressed() {
		
		String meetingName = joinMeetingIDText.getText();
		
		// Empty text, or text made only of whitespace, does nothing.
		if (!StringUtils.isBlank(meetingName)) {
			
			// setMeetingsShelf must have been called before the user can trigger a join.
			shelf.handleJoinPressed(meetingName.trim());
		}
	}

	
	/**
	 * @return The meeting ID that was entered by the user
	 */
	public String getMeetingID() {
		
		// Returned untrimmed, unlike the value passed to handleJoinPressed.
		String retStr = joinMeetingIDText.getText();
		if (retStr == null) {
			retStr = "";
		}
		
		return retStr;
	}
}
