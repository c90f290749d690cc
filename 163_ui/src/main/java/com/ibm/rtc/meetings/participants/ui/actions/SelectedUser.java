package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.participants.ui.Activator;
import com.ibm.rtc.meetings.ui.custom.ButtonStyle;
import com.ibm.rtc.meetings.ui.custom.CustomButton;
import com.ibm.rtc.meetings.ui.custom.CustomSquareButton;
import com.ibm.rtc.meetings.ui.custom.MeetingsButtonStyleFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Chip for one chosen user: the name label on the left and a close button on the right. Clicking
 * close disposes the chip.
 */
public class SelectedUser extends Composite {
	private Label userDisplayNameLabel = null;
	private CustomButton closeButton = null;
	private String userId = null;
	private String displayName = null;
	private Color borderColor = null;
	private Color backgroundColor = null;
	
	/**
	 * Constructor.
	 * 
	 * @param parent  the parent
	 * @param style   the style
	 */
	public SelectedUser(Composite parent, int style) {
		super(parent, style);
		
		// The outer composite will host the border area
		FillLayout fillLayout = new FillLayout();
		// The one-pixel margin leaves a strip of this composite showing around hostComposite.
		// Painted borderColor, that strip is the border.
		fillLayout.marginWidth = 1;
		fillLayout.marginHeight = 1;
		this.setLayout(fillLayout);
		
		Composite hostComposite = new Composite(this, SWT.NONE);
		
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.numColumns = 2;
				
		hostComposite.setLayout(gridLayout);
		
		// Set the border and background colour.
		borderColor = new Color(parent.getDisplay(), 220, 220, 220);
		backgroundColor = new Color(parent.getDisplay(), 250, 250, 250);
		this.setBackground(borderColor);
		hostComposite.setBackground(backgroundColor);
		
		// Create the label storing the name
		userDisplayNameLabel = new Label(hostComposite, SWT.LEFT);
		userDisplayNameLabel.setBackground(backgroundColor);
		
		// Create the close button.
		closeButton = new CustomSquareButton(hostComposite, SWT.PUSH);
		{
			ButtonStyle buttonStyle = MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.TRANSPARENT_BLUE_BUTTON);
			// Zero padding keeps the button style from adding space beyond the 13-pixel hints.
			buttonStyle.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 0);
			buttonStyle.setAttribute("ATTRIBUTE_VERTICAL_PADDING", 0);
			closeButton.setButtonStyle(buttonStyle);
		}
		closeButton.setBackground(backgroundColor);
		
		// Label holding the user's display name should grab the available horizontal space; the close button
		// Should wrap tightly around the image showing on the button.
		GridData userDisplayNameLayoutData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		userDisplayNameLabel.setLayoutData(userDisplayNameLayoutData);
	
		GridData closeButtonLayoutData = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		closeButtonLayoutData.horizontalIndent = 0;
		// Fixed 13x13 hints keep the close button at image size whatever size the button style
		// would compute.
		closeButtonLayoutData.heightHint = 13;
		closeButtonLayoutData.widthHint = 13;
		
		closeButton.setImage(Activator.getImage("M_tab_close_selected.png"), false);
		closeButton.setLayoutData(closeButtonLayoutData);
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeUser();
			}
		});
		
		// Add a dispose listener in order to dispose the borderColor and backgroundColor
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Both colors are created by this widget and freed here. They must not be handed
				// to any widget that outlives this one.
				borderColor.dispose();
				backgroundColor.dispose();
			}
		});
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
	 */
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return super.computeSize(wHint, hHint, changed);
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#computeSize(int, int)
	 */
	public Point computeSize(int wHint, int hHint) {
		return super.computeSize(wHint, hHint);
	}
	
	/**
	 * Invoked upon the user clicking the close 'x' button.
	 */
	private void removeUser() {
		// Dispose of this composite
		Composite parent = getParent();
		// The parent is captured before dispose, because SWT throws ERROR_WIDGET_DISPOSED when a
		// disposed widget is queried.
		this.dispose();
		// The parent is laid out again so the remaining chips close the gap left by this one.
		parent.layout(true);
	}
	
	/**
	 * Set this SelectedUser's user information
	 * 
	 * @param userId
	 * @param displayName
	 */
	public void setUserInformation(String userId, String displayName) {
		this.userId = userId;
		this.displayName = displayName;
		// SWT Label.setText rejects null, so displayName must be non-null.
		userDisplayNameLabel.setText(displayName);
		this.layout(true);
		
		// The chip's preferred width follows the name, so the parent must lay out again to resize
		// it.
		getParent().layout(true);
	}
	
	public String getUserId() {
		return this.userId;
	}
	
	public String getDisplayName() {
		return this.displayName;
	}
}
