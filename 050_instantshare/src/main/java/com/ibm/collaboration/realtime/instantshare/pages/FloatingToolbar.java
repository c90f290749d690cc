/*
 * Builds and runs a floating host bar for a screen share, made of a red stop button, a toolbar, a
 * blue stripe, a collapsible participant list and a hidden remote-control status strip, all
 * stacked in one column of the given shell. The constructor builds these areas top to bottom, then
 * packs and opens the shell, and only after that paints gradient backgrounds, because the gradient
 * height comes from each widget's laid-out client area. Toolbar, menu and shell events are passed
 * on to the AppshareToolbarListener. Participant joins and leaves arrive through the
 * ParticipantsListener methods, which change the shared participant list under its lock and then
 * update the viewer on the UI thread with asyncExec. Most rows are shown or hidden by swapping
 * their GridData between zero size hints and fill/grab, then packing the shell.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.chatwindow.ImChatWindowPartner;
import com.ibm.collaboration.realtime.chatwindow.ParticipantLabelProvider;
import com.ibm.collaboration.realtime.chatwindow.ParticipantListViewer;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.actions.MenuCreator;
import com.ibm.collaboration.realtime.instantshare.events.AppshareToolbarListener;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.ui.custom.ButtonStyle;
import com.ibm.collaboration.realtime.instantshare.ui.custom.ButtonStyleFactory;
import com.ibm.collaboration.realtime.instantshare.ui.custom.CustomRoundedButton;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.meeting.ParticipantsEvent;
import com.ibm.collaboration.realtime.meeting.ParticipantsListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * View toolbar with remote control button and participants tree elements.
 */

public class FloatingToolbar implements ParticipantsListener {

	// shell
	private Shell _parentShell;

	// fonts
	private Font _arialRegularFont = null;
	private Font _arialBoldFont = null;
	// UI elements
    private Composite _buttonComp = null;
    private Composite _participantComp = null;
    private Composite _remoteComp = null;
    private ToolBar _ButtonToolbar = null;
    private ToolItem _allowControlItem = null;
    private ToolItem _changeModesItem = null;
	private ToolItem _inviteOthersItem = null;
    
    private MenuCreator _menuCreator = null;
    private Tree _participantsTree = null;
	private Label _drivingStatusLabel = null;
	private Label _drivingStatusImageLabel = null;

	// colors
	private Color _RCBackgroundColor = null;
    private Color _separatorColor = null;
	private Color _participantsNameColor = null;
    private Color _remoteTextColor = null;
	
	// listener
	private AppshareToolbarListener _toolbarListener;
	
	// current model
	private int _numUsers = 1;
	/**
	 * Sharing type and window currently shown, both -1 until the constructor sets them. The menu
	 * handler compares against these to ignore a reselection of the same target.
	 */
	private int _currentSharingType = -1;
	private int _currentWindow = -1;
	
	// UI state
	private boolean _isRemoteControlVisible = false;
	
	// for participants
	private List _participantList = null;
	/**
	 * Community the share belongs to. The value "all" skips the community-specific limit on
	 * sharing types, and the value is passed when participants and remote-control rights are
	 * resolved.
	 */
	private String _communityId = null;
	/**
	 * Count of remote parties currently driving. The status label changes only when this count
	 * moves between 0 and 1.
	 */
	private int _numberDriving = 0;
	
	// images
    private Color blueBarTop;
    private Color blueBarBottom;
    private Image blueSeparatorImage;
    private Composite blueStripeComposite;
    
    private CustomRoundedButton redStopShareButton;
    private ButtonStyle redButtonStyle; 
    private Color bgColor;
    private Color fgColor;
    private Color firstSeparator;
    private Color secondSeparator;
    private Image statusSeparatorImage;
    private Composite _statusSepratorComp;
    private Color sideBarColor;
    private Image sideImage;
    private Composite _leftSideComp;
    private Composite _rightSideComp;
    
    private Font _helveticaBoldFont;

    /**
     * Shared logger for the plugin; only FINER messages about driving changes are written here.
     */
    static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare"); //$NON-NLS-1$

    /**
     * Constructor.
     * 
     * @param shell The main shell.
     * @param listener A listener for toolbar events.
     * @param sharingType The current sharing type.
     * @param window The current window.
     * @param communityId Current community.
     */
	public FloatingToolbar(Shell shell, AppshareToolbarListener listener, int sharingType, int window, String communityId) {

		// Keep the listener and initial mode before any area is built, since
		// createButtonsForToolbar reads _communityId and the list area adds to _participantList.
		_parentShell = shell;
		_toolbarListener = listener;
		_currentSharingType = sharingType;
		_currentWindow = window;
        _communityId = communityId;
		_participantList = new ArrayList();
		
        // Pin the bar near the top-left corner of the screen.
        _parentShell.setLocation(10, 10);
        
		// Single column with no margins or spacing, so every area below becomes one full-width
		// row.
		GridLayout layoutMgr = noMarginLayout();
		layoutMgr.numColumns= 1;
		_parentShell.setLayout(layoutMgr);

		// fonts and colors
		FontData arialFontData = new FontData("Arial", 9, SWT.NORMAL); //$NON-NLS-1$
		_arialRegularFont = new Font(Display.getDefault(), arialFontData);
		FontData arialBoldFontData = new FontData("Arial", 9, SWT.BOLD); //$NON-NLS-1$
		_arialBoldFont = new Font(Display.getDefault(), arialBoldFontData);
        
        FontData helveticaBoldFontData = new FontData("Helvetica Neue", 11, SWT.BOLD); //$NON-NLS-1$
        _helveticaBoldFont = new Font(Display.getDefault(), helveticaBoldFontData);
        
		// Mid-grey background and white text for the remote-control strip; dispose releases both.
		_RCBackgroundColor = new Color(Display.getDefault(),0x86,0x86,0x86);
        _remoteTextColor = new Color(Display.getDefault(),0xFF, 0xFF, 0xFF);
		
		// create the UI
		createButtonArea();
				
        // The stripe is drawn from a 1x4 image, so a 4 pixel height hint shows exactly one tile
        // vertically.
        blueStripeComposite = createBlueSeparator(_parentShell);
        
        // Spans 2 columns although the shell grid has 1; the stripe fills the width and is not
        // stretched vertically.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        data.heightHint = 4;
        blueStripeComposite.setLayoutData(data);

        createParticipantListArea();
        
        createRCArea();
 
        // Closing the shell is reported to the listener as toolbarClosed.
        _parentShell.addShellListener(new InternalShellListener());
        _parentShell.layout(true);        
    	_parentShell.pack();
		_parentShell.open();
        // Gradient colours run from 0x46 grey at the top to 0x11 at the bottom. They are applied
        // after pack and open so getClientArea returns real heights.
        bgColor = new Color(Display.getCurrent(), 0x11, 0x11, 0x11);
        fgColor = new Color(Display.getCurrent(), 0x46, 0x46, 0x46);

        applyGradientBG(_buttonComp, fgColor, bgColor);
        applyGradientBG(_ButtonToolbar, fgColor, bgColor);
        applyGradientBG(redStopShareButton, fgColor, bgColor);
	}
	
	/**
	 * Turns the shell's close event into the listener's toolbarClosed call; the shell is not
	 * disposed here.
	 */
	private class InternalShellListener extends ShellAdapter {
		public void shellClosed(ShellEvent e) {
			_toolbarListener.toolbarClosed();
		}
	}
	
	/**
	 * Releases the fonts, colors and images created for the toolbar.
	 */
	public void dispose() {
		// Releases resources created in the constructor and helpers. Side-bar colours and images
		// and the gradient images are released instead by dispose listeners on their widgets.
		_arialRegularFont.dispose();
		_arialBoldFont.dispose();
		_helveticaBoldFont.dispose();
		_RCBackgroundColor.dispose();
		_remoteTextColor.dispose();
		_separatorColor.dispose();
		blueBarTop.dispose();
		blueBarBottom.dispose();
		blueSeparatorImage.dispose();
		bgColor.dispose();
		fgColor.dispose();
		firstSeparator.dispose();
		secondSeparator.dispose();
		statusSeparatorImage.dispose();
	}
	
	/**
	 * Top row: a 3-column grid that holds the stop button on the left and the toolbar pushed
	 * right, because the toolbar grabs the extra horizontal space.
	 */
	private void createButtonArea() {
		_buttonComp = new Composite(_parentShell, SWT.NONE);
		
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        _buttonComp.setLayoutData(data);
		GridLayout layout = new GridLayout(3, false);
		_buttonComp.setLayout(layout);

		//Stop share button
		redStopShareButton = new CustomRoundedButton(_buttonComp,SWT.PUSH);
		// The stop button fills its cell vertically so it matches the toolbar's height.
		data = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		redStopShareButton.setLayoutData(data);
		redButtonStyle = ButtonStyleFactory.getButtonStyle(ButtonStyleFactory.RED_ROUNDED_BUTTON);
		redStopShareButton.setButtonStyle(redButtonStyle);
		redStopShareButton.setText(Messages.stopSharing);
		layout = new GridLayout(1, false);
		redStopShareButton.setLayout(layout);
		redStopShareButton.addSelectionListener(new InternalStopSharingHandler());

		// create the toolbar
		_ButtonToolbar = new ToolBar(_buttonComp, SWT.FLAT  | SWT.RIGHT);
		// Right-aligned and grabbing horizontal space, so the toolbar stays at the far edge when
		// the shell is wider than the buttons.
		_ButtonToolbar.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		createButtonsForToolbar();
	}
	
	/**
	 * Builds three rows: a title bar with the count and a toggle icon, a 1 pixel separator, and
	 * the participant viewer. It seeds the list with the local user so the count of 1 matches
	 * _numUsers.
	 */
	private void createParticipantListArea() {
		
		// title bar with the participant count and the drop down icon
		participantListTitleBar = new Composite(_parentShell, SWT.NONE);
		// Two columns: count label on the left, drop-down icon pushed right by grabbing space; a
		// 12 pixel side margin inset both.
		GridLayout titleLayout = new GridLayout(2, false);
		titleLayout.marginLeft = 12;
		titleLayout.marginRight = 12;
		participantListTitleBar.setLayout(titleLayout);
		GridData titleData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		titleData.heightHint = 30;
		participantListTitleBar.setLayoutData(titleData);

		// The text starts as the count bound into the message; participantsJoined and
		// participantsLeft rewrite it with the same format.
		lblParticipants = new Label(participantListTitleBar, SWT.NONE);
		lblParticipants.setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		lblParticipants.setBounds(10, 0, 77, 15);
		lblParticipants.setFont(_arialBoldFont);
		lblParticipants.setText(NLS.bind(Messages.hostbar_participants, _numUsers + "")); //$NON-NLS-1$

		// Icon starts as "stclose" because the list starts visible; toggleParticipantList swaps
		// it.
		dropDownImageLabel = new Label(participantListTitleBar, SWT.NONE);
		dropDownImageLabel.setLayoutData(
				new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));
		dropDownImageLabel.setImage(InstantSharePlugin.getDefault().getImage("stclose"));
		// A mouse-down on the icon, not a selection, flips the list between shown and hidden.
		dropDownImageLabel.addMouseListener(new MouseAdapter() {
			public void mouseDown(MouseEvent e) {
				toggleParticipantList();
			}
		});

		// separator line
		Label label = new Label(_parentShell, SWT.NONE);
        // A label with a 1 pixel height hint and a background colour serves as a horizontal rule.
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        data.heightHint = 1;
        
		label.setLayoutData(data);
		_separatorColor = new Color(Display.getCurrent(), 0xDC, 0xDB, 0xDB);
		label.setBackground(_separatorColor);

		_participantComp = new Composite(_parentShell, SWT.NONE);
		// In high-contrast mode the system colours are left alone, and the white background is
		// used only otherwise.
		if(!Display.getDefault().getHighContrast()) {
	            _participantComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		}
		
		_participantComp.setLayout(new FillLayout());

		GridData gridData = new GridData();
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = SWT.TOP;
		_participantComp.setLayoutData(gridData);
		
		pListViewer = new ParticipantListViewer(_participantComp, SWT.V_SCROLL|SWT.H_SCROLL);
		
		// The viewer's input is _participantList itself, so this provider turns it into an array
		// each time the viewer refreshes.
		pListViewer.setContentProvider(new IStructuredContentProvider() {

			public void dispose() {
			}


			// Locks the list the same way the listener methods do, so the snapshot is never taken
			// while another thread adds or removes partners.
			public Object[] getElements(Object inputElement) {
				// Any input other than an ArrayList yields null.
				if (inputElement instanceof ArrayList) {
					synchronized (inputElement) {
						return (ImChatWindowPartner[]) ((ArrayList)inputElement).toArray(new ImChatWindowPartner[0]);
					}
				}
				return null;
			}


			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			}
		});
		pListViewer.setLabelProvider(new ParticipantLabelProvider());
		
		// The local person is added first and marked joined; the remote participants follow in
		// arrival order.
		ImChatWindowPartner localUser = new ImChatWindowPartner(PeopleUtil.getLocalPerson());
		localUser.setJoined(true);
		_participantList.add(localUser);
		pListViewer.setInput(_participantList);
	}
	
	/**
	 * Resizes the tree to its computed size, optionally limiting the height to the top item's position.
	 */
	private void resizeParticipantsTree(boolean keepTopItemHeight) {
		// Works out a fill/grab layout whose size hints come from the tree's preferred size, then
		// repacks the shell to fit.
		GridData tempGridData = new GridData();
		tempGridData.grabExcessHorizontalSpace = true;
		tempGridData.grabExcessVerticalSpace = true;
		tempGridData.horizontalAlignment = SWT.FILL;
		tempGridData.verticalAlignment = SWT.FILL;
		Point origTreeSize = _participantsTree.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// With the top item present, the height is cut to that item's y offset. For example, a
		// preferred height of 200 and a top item at y=0 gives a height hint of 0.
		if (keepTopItemHeight && _participantsTree.getTopItem() != null)
		{
			// keep height of the top item expanded / not
			Rectangle rect = _participantsTree.getTopItem().getBounds();
			origTreeSize.y = rect.y;
		}
		// Mac OS only
		String prop = System.getProperty("os.name"); //$NON-NLS-1$
		// On Mac OS X the height hint is forced to 0 and the width doubled; a preferred 150x200
		// becomes a 300x0 hint.
		if(prop.equalsIgnoreCase("mac os x")){
			origTreeSize.y = 0;
			origTreeSize.x = origTreeSize.x * 2;
		}
		tempGridData.widthHint = origTreeSize.x;
		tempGridData.heightHint = origTreeSize.y;
		_participantsTree.setLayoutData(tempGridData);
		_parentShell.layout(true);
		_parentShell.pack();
	}
	
	/**
	 * Builds the remote-control strip: a 3-column grid whose first row is a 2 pixel separator
	 * across all columns. The second row holds a 1 pixel bar, the status label and another 1 pixel
	 * bar.
	 */
	private void createRCArea() {
		_remoteComp = new Composite(_parentShell, SWT.NONE);
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.numColumns = 3;
		_remoteComp.setLayout(layout);
		
		// Zero width and height hints keep the strip collapsed at first; toggleRemoteControlComp
		// swaps in GridData without hints to show it.
		GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
		data.heightHint = 0;
		data.widthHint = 0;
		_remoteComp.setLayoutData(data);

		// The separator is painted from a 1x2 image, so a height hint of 2 shows both rows once.
		_statusSepratorComp = createStatusSeparator(_remoteComp);
		data = new GridData(SWT.FILL, SWT.TOP, true, false, 3, 1);
		data.heightHint = 2;
		_statusSepratorComp.setLayoutData(data);

		// createSideBar sets its own layout data, but it is replaced here with a 1x22 pixel
		// vertical bar on the left edge.
		_leftSideComp = createSideBar(_remoteComp);
		data = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
		data.heightHint = 22;
		data.widthHint = 1;
		_leftSideComp.setLayoutData(data);	
		
		// High-contrast mode keeps system colours; otherwise the grey background and white text
		// are used.
		if(!Display.getDefault().getHighContrast()) {
		_remoteComp.setBackground(_RCBackgroundColor);
		}
		// create the text
		_drivingStatusLabel = new Label(_remoteComp, SWT.NONE);
		// Starts in the "not taken" state, matching _numberDriving at 0.
		_drivingStatusLabel.setText(Messages.hostbar_controlnottaken);
		if(!Display.getDefault().getHighContrast()) {
		_drivingStatusLabel.setBackground(_RCBackgroundColor);
		_drivingStatusLabel.setForeground(_remoteTextColor);
		_drivingStatusLabel.setFont(_arialRegularFont);
		}

        // Indent of 12 pixels sets the text off from the left bar.
        GridData gd = new GridData();
        gd.horizontalIndent = 12;
		gd.verticalAlignment = SWT.TOP;
		gd.horizontalAlignment = SWT.BEGINNING;
        _drivingStatusLabel.setLayoutData(gd);
		
		// Mirror of the left bar, so the label is framed on both sides.
		_rightSideComp = createSideBar(_remoteComp);
		data = new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1);
		data.heightHint = 22;
		data.widthHint = 1;
		_rightSideComp.setLayoutData(data);	
	}
	
	private void createButtonsForToolbar() {
		
		// The menu creator builds the sharing-mode drop-down; its selections reach
		// InternalMenuHandler.
		_menuCreator = new MenuCreator();
		_menuCreator.addMenuSelectionListener(new InternalMenuHandler());

		// Any community but "all" limits the menu to the sharing modes the plugin reports for it;
		// "all" keeps the default modes.
		if (!_communityId.equals("all")) //$NON-NLS-1$
		{
			// if community has sharing types, only offer them
			// otherwise use default (i.e. existing flows)
			_menuCreator.setSharingTypesAllowed(InstantSharePlugin.getDefault().getSharingModesAvailable(_communityId));
		}

		// Both flags are passed as true so the menu starts fully enabled.
		_menuCreator.setEnabled(true, true);
		
		// A DROP_DOWN item; its selection handler opens the mode menu under the item.
		_changeModesItem = new ToolItem(_ButtonToolbar, SWT.DROP_DOWN);
		_changeModesItem.setImage(InstantSharePlugin.getDefault().getImage("stchangesharing"));
		_changeModesItem.setToolTipText(Messages.hostbar_switchsharing_alt);
		_changeModesItem.addSelectionListener(new InternalChangeModesHandler());

        // Starts in the "give control" state; toggleRemoteControlComp swaps its image and tooltip
        // on each click.
        _allowControlItem = new ToolItem(_ButtonToolbar, SWT.PUSH);
        _allowControlItem.setImage(InstantSharePlugin.getDefault().getImage("stgivecontrol"));
        _allowControlItem.setToolTipText(Messages.hostbar_allowcontrol_alt);
        _allowControlItem.addSelectionListener(new InternalAllowControlHandler());
        
        // When the plugin reports remote control off for this community, the button stays disabled
        // and its tooltip explains why.
        if (!InstantSharePlugin.getDefault().isRemoteControlEnabled(_communityId, true))
        {
            _allowControlItem.setEnabled(false);
            _allowControlItem.setToolTipText(Messages.hostbar_allowcontrolnotallowed_alt);
        }
				
		// Visual separator between the control buttons and the invite button.
		ToolItem separatorItem = new ToolItem(_ButtonToolbar, SWT.SEPARATOR); 
		separatorItem.setImage(InstantSharePlugin.getDefault().getImage("iconseparator")); //$NON-NLS-1$

		// The invite tooltip comes from the chat window's message bundle, not this plugin's.
		_inviteOthersItem = new ToolItem(_ButtonToolbar, SWT.PUSH);
		_inviteOthersItem.setImage(InstantSharePlugin.getDefault().getImage("stinviteothers"));
		_inviteOthersItem.setToolTipText(com.ibm.collaboration.realtime.chatwindow.strings.Messages.InviteOthersDialog_0);
        _inviteOthersItem.addSelectionListener(new InviteOthersHandler());
        
    }
	
	private class InternalStopSharingHandler extends SelectionAdapter {
		public void widgetSelected(SelectionEvent e) {
			stopSharingClicked();
		}
	}
	
	private class InternalAllowControlHandler extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            toggleRemoteControlComp();
        }
    }
	
    private class InviteOthersHandler extends SelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            _toolbarListener.inviteOthersClicked();
        }
    }
    
		
	/**
	 * Opens the sharing-mode menu under the drop-down item whenever the item is selected.
	 */
	private class InternalChangeModesHandler extends SelectionAdapter {
        
        public void widgetSelected(SelectionEvent e) {
            // Bounds are relative to the toolbar, so they are converted to display coordinates
            // before placing the menu.
            ToolItem toolItem = (ToolItem)e.widget;
            Rectangle rect = toolItem.getBounds();
            Point pt = toolItem.getParent().toDisplay(new Point(rect.x, rect.y));
            Menu menu = _menuCreator.getMenu(_parentShell);
            // Offset by the item height so the menu opens just below the button, not over it.
            menu.setLocation(pt.x, pt.y + rect.height);
            menu.setVisible(true);
        }
	}
		
	/**
	 * Receives the menu choice, records the new mode, updates the shell title and asks the
	 * listener to switch what is shared.
	 */
	private class InternalMenuHandler implements MenuCreator.MenuSelectionListener {

		public void startSharingClicked(int sharingType, int window) {
			
			// Choosing the mode and window already in use does nothing, so no switch is sent.
			if (sharingType == _currentSharingType && window == _currentWindow)
			{
				return;
			}
			_currentSharingType = sharingType;
			_currentWindow = window;
			
			// turn off the remote control
			if (_isRemoteControlVisible)
			{
				// Remote control is turned off before the switch; the toggle also reports
				// allowControlClicked(false) to the listener.
				toggleRemoteControlComp();
			}

			// 1: desktop, 2: frame, otherwise an application
			if (sharingType == 1) {
				// Type 1 maps to code 0 and keeps the window argument.
				_parentShell.setText(Messages.hostbar_desktop_title);
				_toolbarListener.switchAppClicked(0, window);
			}
			else if (sharingType == 2) {
				// Type 2 maps to code 1 with window 0, so for sharingType 2 and window 5 the
				// listener gets switchAppClicked(1, 0).
				_parentShell.setText(Messages.hostbar_frame_title);
				// The window chosen in the menu is dropped for this mode, though _currentWindow
				// still records it.
				_toolbarListener.switchAppClicked(1, 0);
			}
			else {
				// Every other type maps to code 2 with the chosen window.
				_parentShell.setText(Messages.hostbar_application_title);
                _toolbarListener.switchAppClicked(2, window);
			}		
		}
	}

	private void stopSharingClicked() {
		_toolbarListener.stopSharingClicked();
	}
	
	/**
	 * Shows or hides the remote-control strip, swaps the allow-control button state, flips the
	 * flag and tells the listener the new state.
	 */
	private void toggleRemoteControlComp() {
		
		// Hiding restores zero size hints, so the strip takes no space after packing.
		if (_isRemoteControlVisible) {
			
			// The strip is hidden, so the button goes back to offering "give control".
			GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
			data.widthHint = 0;
			data.heightHint = 0;
			_remoteComp.setLayoutData(data);
			
			_allowControlItem.setImage(InstantSharePlugin.getDefault().getImage("stgivecontrol"));
			_allowControlItem.setToolTipText(Messages.hostbar_allowcontrol_alt);
		}
		else {

			// GridData without hints lets the strip take its natural size, and the button now
			// offers "regain control".
			GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
	        _remoteComp.setLayoutData(data);
			
			_allowControlItem.setImage(InstantSharePlugin.getDefault().getImage("stregaincontrol"));
			_allowControlItem.setToolTipText(Messages.hostbar_stopallowcontrol_alt);
		}
		
		// The flag is flipped before the listener call, so allowControlClicked receives true when
		// control was just allowed.
		_isRemoteControlVisible = !_isRemoteControlVisible;
		_toolbarListener.allowControlClicked(_isRemoteControlVisible);
		
		// Pack first so the shell resizes to the new rows, then lay the children out in that size.
		_parentShell.pack();
		_parentShell.layout(true);
	}

	/**
	 * Grid layout with every margin and spacing at zero, used for the shell so rows sit flush.
	 */
	private GridLayout noMarginLayout() {
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		return layout;
	}
	
	
	/**
	 * Refills the tree with a bold header holding the count and one child per list entry, keeping
	 * the header's expanded state.
	 */
	private void rebuildParticipantsTree() {
		
		// Does nothing when the tree has not been created or is already disposed.
		if (_participantsTree == null || _participantsTree.isDisposed())
			return;
		
		// The expanded state is read before removeAll clears the items, and it defaults to
		// collapsed when there is no top item.
		boolean isExpanded = _participantsTree.getTopItem() != null ? _participantsTree.getTopItem().getExpanded() : false;
		_participantsTree.removeAll();
		
		TreeItem participants = new TreeItem(_participantsTree, SWT.NONE);
		participants.setText(NLS.bind(Messages.hostbar_participants, _numUsers + "")); //$NON-NLS-1$
		if(!Display.getDefault().getHighContrast()) {
			participants.setFont(_arialBoldFont);
		}
		
		// replace the top item
		_participantsTree.setTopItem(participants);
		
		TreeItem child;
		 
		// Children are added in list order, so the local user, added first, heads the list.
		for (int i = 0; i < _participantList.size(); ++i)
		{
			child = new TreeItem(participants, SWT.NONE);
			child.setText((String) _participantList.get(i));
		}

		// Restored after the children exist, since expanding an item with no children shows
		// nothing.
		participants.setExpanded(isExpanded);
	}
	
	/////////////////////////////////////////////////////////////////////////////
	// ParticipantsListener interface
	public void participantsJoined(ParticipantsEvent anEvent) {
		
		// Called by the meeting, not by SWT. The list is changed under its lock, and widgets are
		// touched only in the asyncExec block.
		MeetingParticipant[] pps = anEvent.getParticipants();
		
		// The same lock is taken by the content provider, so the viewer never reads a list that is
		// half updated.
		synchronized (_participantList) {
		for (int i = 0; i < pps.length; ++i) {
			PersonInternal pi = PeopleUtil.initIncomingPerson(pps[i], _communityId);
				ImChatWindowPartner cwp = new ImChatWindowPartner(pi, _communityId);
				cwp.setJoined(true);
				_participantList.add(cwp);
				++_numUsers;
		}
		}
		
		// Widget updates are posted to the UI thread. Setting the same list as input makes the
		// viewer rebuild from it.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				pListViewer.setInput(_participantList);
				lblParticipants.setText(NLS.bind(Messages.hostbar_participants, _numUsers + "")); //$NON-NLS-1$
				resizeParticipantArea();
				
			}
		});
	}
	
	public void participantsLeft(ParticipantsEvent anEvent) {
		
		// Removes one entry per departing participant and posts the view update to the UI thread.
		MeetingParticipant[] pps = anEvent.getParticipants();
		
		// Held across the whole batch so the provider sees either the old list or the fully
		// updated one.
		synchronized (_participantList) {
		for (int i = 0; i < pps.length; ++i)
		{
			PersonInternal pi = PeopleUtil.initIncomingPerson(pps[i], _communityId);
				ImChatWindowPartner cwp = new ImChatWindowPartner(pi, _communityId);
				cwp.setJoined(false);
				// Matches by display name and removes only the first match, so two entries sharing
				// a name need two leave events.
				for (int j = 0; j < _participantList.size(); ++j) {
					if (((ImChatWindowPartner) _participantList.get(j)).getName().equals(cwp.getName())) {
						_participantList.remove(j);
						break;
					}
				}
				// The count goes down once per participant in the event, whether or not a name
				// matched.
				--_numUsers;
		}
		}
		// Refresh is enough here because the input is unchanged. The label is checked for disposal
		// since the bar may close before this runs.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				pListViewer.refresh();
				if (lblParticipants != null && !lblParticipants.isDisposed())
					lblParticipants.setText(NLS.bind(Messages.hostbar_participants, _numUsers + "")); //$NON-NLS-1$
				resizeParticipantArea();
			}
		});
	}
	
	/**
	 * Counts how many parties are driving and updates the status label and icon only on the first
	 * start and on the last stop.
	 */
	public void drivingControlChanged(boolean isDriving) {
		
		if (logger.isLoggable(Level.FINER)) {		
			logger.finer("driving Control Changed to " + isDriving); //$NON-NLS-1$
		}
		
		// Example: two parties take control and the count goes 1 then 2, with the text changed
		// only at 1. One stops and the count is 1 with no change; the other stops, the count
		// reaches 0 and the text reverts.
		if (isDriving) {
			++_numberDriving;
			// The count is already incremented, so 1 means nobody was driving before this call.
			if (_numberDriving == 1) {
				_drivingStatusLabel.setText(Messages.hostbar_controltaken);
				if (_drivingStatusImageLabel != null) {
					_drivingStatusImageLabel.setImage(InstantSharePlugin.getDefault().getImage("stscreeninuse"));
				}
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
		}
		else {
			// Each stop undoes one start; the label reverts only when no driver remains.
			--_numberDriving;
			if (_numberDriving == 0) {
				_drivingStatusLabel.setText(Messages.hostbar_controlnottaken);
				if (_drivingStatusImageLabel != null) {
					_drivingStatusImageLabel.setImage(InstantSharePlugin.getDefault().getImage("stscreennotinuse"));
				}
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
		}
	}
	
        /**
         * Makes the blue stripe under the button row: a 1x4 image tiled across the composite as
         * its background.
         */
        private Composite createBlueSeparator(Shell shell) {

        blueBarTop = new Color(Display.getDefault(), 14,154,213);
        blueBarBottom = new Color(Display.getDefault(), 1, 117, 163);
        
        Composite blueStripComp = new Composite(shell, SWT.NONE);

		
		// One pixel wide, so SWT tiles it across the full width of the composite.
		blueSeparatorImage = new Image(Display.getDefault(), 1, 4); 
		GC gc = new GC(blueSeparatorImage); 

		// Rows 0 to 2 get the lighter blue and row 3 the darker blue, a 3:1 split.
		gc.setBackground(blueBarTop); 
		gc.fillRectangle(0, 0, 1, 3); 
		gc.setBackground(blueBarBottom); 
		gc.fillRectangle(0, 3, 1, 1); 

		gc.dispose(); 
		// The GC is disposed first, but the image and colours stay in fields until dispose()
		// releases them.
		blueStripComp.setBackgroundImage(blueSeparatorImage);
		return blueStripComp;
	}
        
        /**
         * Makes the two-row grey rule at the top of the remote-control strip from a 1x2 image
         * tiled across the composite.
         */
        private Composite createStatusSeparator(Composite parentComposite) {

            firstSeparator = new Color(Display.getDefault(), 99,99,99);
            secondSeparator = new Color(Display.getDefault(), 122,122,122);
            
            Composite StatusSepComp = new Composite(parentComposite,SWT.NONE);
    		
    		
            // Row 0 is painted grey 99 and row 1 grey 122, giving a thin bevel.
            statusSeparatorImage = new Image(Display.getDefault(), 1, 2); 
    		GC gc = new GC(statusSeparatorImage); 

    		gc.setBackground(firstSeparator); 
    		gc.fillRectangle(0, 0, 1, 1); 
    		gc.setBackground(secondSeparator); 
    		gc.fillRectangle(0, 1, 1, 1); 

    		gc.dispose(); 
    		StatusSepComp.setBackgroundImage(statusSeparatorImage);
    		return StatusSepComp;
    	}

        
        /**
         * Gives a composite a vertical gradient background, painted once from its current
         * client-area height and tiled across its width.
         */
        public void applyGradientBG(Composite composite, Color fg, Color bg) {
            // The height is read now, so the call must come after the composite has been laid out;
            // the constructor calls this after pack.
            Rectangle rect = composite.getClientArea();
            // Math.max keeps the image at least 1 pixel tall, since SWT rejects a zero-sized image
            // when the client area is still empty.
            final Image image =
                    new Image(composite.getDisplay(), 1, Math.max(1,
                            rect.height));
            GC gc = new GC(image);
            gc.setForeground(fg);
            gc.setBackground(bg);
            // vertical=true blends from fg at the top to bg at the bottom over the measured
            // height.
            gc.fillGradientRectangle(0, 0, 1, rect.height, true);
            gc.dispose();
            composite.setBackgroundImage(image);
            // Each call makes a new image, and this listener frees it along with its composite.
            composite.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    image.dispose();
                }
            });
        }
    	

        /**
         * Makes one thin grey bar widget. It owns a new colour and a 1x1 image, both freed by a
         * dispose listener on the returned composite.
         */
        private Composite createSideBar(Composite parentComposite) {

            sideBarColor = new Color(Display.getDefault(), 122,122,122);
            
            Composite SideSepComp = new Composite(parentComposite,SWT.NONE);
            // Callers replace this layout data with their own fixed-width GridData.
            GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    		data.heightHint = 22;
    		SideSepComp.setLayoutData(data);
            
            // A 1x1 image is enough because a background image is tiled over the whole bar.
            sideImage = new Image(Display.getDefault(), 1, 1);
    		
    		GC gc = new GC(sideImage); 

    		gc.setBackground(sideBarColor); 
    		// The rectangle is clipped to the 1x1 image, so only its single pixel is painted.
    		gc.fillRectangle(0, 0, 1, 22); 
    		gc.dispose(); 
    		SideSepComp.setBackgroundImage(sideImage);
    		// Local copies are captured because the fields are overwritten when a second bar is
    		// created, while each listener must free its own bar's resources.
    		final Color barColor = sideBarColor;
    		final Image barImage = sideImage;
    		// The colour and image are released when this bar is disposed, which is why dispose()
    		// does not touch them.
    		SideSepComp.addDisposeListener(new DisposeListener() {
    			public void widgetDisposed(DisposeEvent e) {
    				barImage.dispose();
    				barColor.dispose();
    			}
    		});
    		
    		return SideSepComp;
    	}
        
        /**
         * The label showing the participant count.
         */
        Label lblParticipants;
        /**
         * The Composite to contain the Participant list title bar, which consists of the drop-down area
         * and title.
         */
        private Composite participantListTitleBar;
       
        /**
         * The participant list.
         */
		private ParticipantListViewer pListViewer;

		/**
		 * The state of participant list.
		 */
		protected boolean participantListVisible = true;

		/**
		 * The drop down image to show up or down.
		 */
		Label dropDownImageLabel;

		/**
		 * Shows or hides the participant list.
		 */
		private void toggleParticipantList()
		{
			// Hiding gives the list zero size hints and the "stopen" icon; showing restores
			// fill/grab and "stclose".
			if (participantListVisible)
			{
				participantListVisible = false;
				dropDownImageLabel
						.setImage(InstantSharePlugin.getDefault().getImage("stopen"));
				// Zero hints make the GridLayout give the list no space, so packing shrinks the
				// shell by its height.
				GridData data = new GridData();
				data.heightHint = 0;
				data.widthHint = 0;
				_participantComp.setLayoutData(data);
				// Pack and lay out the list, then the shell, so the shell's new size accounts for
				// the list's new size.
				_participantComp.pack(true);
				_participantComp.layout(true);
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
			else
			{
				participantListVisible = true;
				dropDownImageLabel
						.setImage(InstantSharePlugin.getDefault().getImage("stclose"));
				GridData data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.grabExcessVerticalSpace = true;
				data.horizontalAlignment = SWT.FILL;
				data.verticalAlignment = SWT.TOP;
				_participantComp.setLayoutData(data);
				_participantComp.pack(true);
				_participantComp.layout(true);
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
		}

		/**
		 * Resizes the shell after the participant count changes. A visible list is collapsed and
		 * then expanded again so the shell shrinks or grows to the new row count.
		 */
		private void resizeParticipantArea()
		{	
			// Collapse first so the following pack can shrink the shell when rows were removed.
			if (participantListVisible)
			{
				
				GridData data = new GridData();
				data.heightHint = 0;
				data.widthHint = 0;
				_participantComp.setLayoutData(data);
				_participantComp.pack(true);
				_participantComp.layout(true);
				_parentShell.pack(true);
				_parentShell.layout(true);
				
				// Then restore fill/grab so the second pack sizes the shell to the list's current
				// preferred size.
				data = new GridData();
				data.grabExcessHorizontalSpace = true;
				data.grabExcessVerticalSpace = true;
				data.horizontalAlignment = SWT.FILL;
				data.verticalAlignment = SWT.TOP;
				_participantComp.setLayoutData(data);
				_participantComp.pack(true);
				_participantComp.layout(true);
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
			else
			{
				// A hidden list stays collapsed; the shell is packed again only to keep its size
				// in step.
				GridData data = new GridData();
				data.heightHint = 0;
				data.widthHint = 0;
				_participantComp.setLayoutData(data);
				_participantComp.pack(true);
				_participantComp.layout(true);
				_parentShell.pack(true);
				_parentShell.layout(true);
			}
		}
}
