/*
 * Builds and shows one resizable window that explains the overlay icons used for partner states,
 * status modifiers and groups. getInstance hands out a shared instance whose creation is guarded
 * by a lock. open builds the shell the first time it is called and later just brings it forward.
 * Closing the window disposes the shell and clears the shared instance, so the next getInstance
 * call builds a fresh window. The dynamic group row appears only if the event handler reports a
 * group service broadcast at the moment the window is built.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.ui.ImageMgr;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class IconLegendWindow
{	
	/**
	 * Zero-length array used only as the monitor that serialises creation in getInstance.
	 */
	public static Object _instanceLock = new int[0];
	/**
	 * Shared window, set back to null by the close listener so the following getInstance call
	 * creates a new instance and shell.
	 */
	public static IconLegendWindow _instance = null;
	/**
	 * Hub that supplies the image shown in the window's title bar.
	 */
	private final ImHub _imhpi;	
	
	/**
	 * Stays null until the first open call; initWindow creates it.
	 */
	private Shell _shell;

	
	/**
	 * The hub argument is used only when no instance exists yet; once one does, later arguments
	 * are ignored and the existing window is returned.
	 */
	public static IconLegendWindow getInstance(ImHub imhpi)
	{
		synchronized (_instanceLock) 
		{
			if (null == _instance)
			{
				_instance = new IconLegendWindow(imhpi);
			}
			return _instance;
		}
	}
	
	
	/**
	 * Stores the hub only; no widgets exist until open is called, so construction has no UI-thread
	 * requirement.
	 */
	public IconLegendWindow(ImHub imhpi)
	{
		_imhpi = imhpi;
	}
	
	/**
	 * SWT widgets must be created and used on the display's UI thread, so callers should invoke
	 * this from that thread. The first call builds and opens the shell in initWindow; later calls
	 * only activate it.
	 */
	public void open()
	{
    	if (null == _shell)
    	{
    		initWindow();
    	}
    	_shell.setActive();
	}
	
	
	private void initWindow()
	{		
		// Title bar with close button and resizable border, but no minimize or maximize buttons.
		_shell = new Shell(Display.getDefault(), SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
    	_shell.setText("Icon Legend");
    	_shell.setImage(_imhpi.getImageIcon());
    	// On close the shell is disposed and the shared instance cleared, tying the singleton's
    	// lifetime to the visible window.
    	_shell.addShellListener(new ShellAdapter() {
			
			@Override
			public void shellClosed(ShellEvent e) 
			{
				_shell.dispose();
				_instance = null;
			}
		});
    	
    	_shell.setLayout(new FormLayout());
    	
    	
    	// All labels live in this inner composite with its own FormLayout; the composite itself is
    	// inset from the shell edges near the end of this method.
    	Composite swtComponents = new Composite(_shell, SWT.NONE);
		swtComponents.setLayout(new FormLayout());
		
		// Section headers use SWT.WRAP; this first one is stretched from 0% to 100% of the
		// composite width, so long text wraps instead of widening the window.
		Label partnerState = new Label(swtComponents, SWT.WRAP);
		partnerState.setText("These icons represent the current state of each Partner");
		
		Label noneState = new Label(swtComponents, SWT.NONE);
		noneState.setText("(none)");
		
		// The "Unknown" label fixes the x position of the whole text column: every description
		// below aligns its left edge with it.
		Label unknownState = new Label(swtComponents, SWT.NONE);
		unknownState.setText("Unknown");
		
		Label offlineIcon = new Label(swtComponents, SWT.NONE);
		offlineIcon.setImage(ImageMgr.getInstance().getOfflineOverlay());
		Label offlineText = new Label(swtComponents, SWT.NONE);
		offlineText.setText("Offline, or Invalid Group");
		
		Label questionIcon = new Label(swtComponents, SWT.NONE);
		questionIcon.setImage(ImageMgr.getInstance().getQuestionOverlay());
		Label questionText = new Label(swtComponents, SWT.NONE);
		questionText.setText("Invalid/Unknown ID");
		
		Label invalidIcon = new Label(swtComponents, SWT.NONE);
		invalidIcon.setImage(ImageMgr.getInstance().getInvalidOverlay());
		Label invalidText = new Label(swtComponents, SWT.NONE);
		invalidText.setText("Buddy List awareness limit reached");
		
		Label onlineIcon = new Label(swtComponents, SWT.NONE);
		onlineIcon.setImage(ImageMgr.getInstance().getOnlineOverlay());
		Label onlineText = new Label(swtComponents, SWT.NONE);
		onlineText.setText("Active");
		
		Label alertIcon = new Label(swtComponents, SWT.NONE);
		alertIcon.setImage(ImageMgr.getInstance().getAlertOverlay());
		Label alertText = new Label(swtComponents, SWT.NONE);
		alertText.setText("Alert when online");
		
		Label awayIcon = new Label(swtComponents, SWT.NONE);
		awayIcon.setImage(ImageMgr.getInstance().getAwayOverlay());
		Label awayText = new Label(swtComponents, SWT.NONE);
		awayText.setText("Away");
		
		Label dndIcon = new Label(swtComponents, SWT.NONE);
		dndIcon.setImage(ImageMgr.getInstance().getDndOverlay());
		Label dndText = new Label(swtComponents, SWT.NONE);
		dndText.setText("Do Not Disturb");
		
		
		// Header for the modifier section; placed 12 pixels under the last state row.
		Label modifierState = new Label(swtComponents, SWT.WRAP);
		modifierState.setText("These icons represent status modifiers");
		
		Label mobileIcon = new Label(swtComponents, SWT.NONE);
		mobileIcon.setImage(ImageMgr.getInstance().getMobileOverlay());
		Label mobileText = new Label(swtComponents, SWT.NONE);
		mobileText.setText("User is on mobile device");
		
		Label externalIcon = new Label(swtComponents, SWT.NONE);
		externalIcon.setImage(ImageMgr.getInstance().getExternalOverlay());
		Label externalText = new Label(swtComponents, SWT.NONE);
		externalText.setText("User is on external messaging system");
		
		Label voiceJamIcon = new Label(swtComponents, SWT.NONE);
		voiceJamIcon.setImage(ImageMgr.getInstance().getVoiceJamOverlay());
		Label voiceJamText = new Label(swtComponents, SWT.NONE);
		voiceJamText.setText("User is VoiceJam enabled");
		
		
		Label groupState = new Label(swtComponents, SWT.WRAP);
		groupState.setText("These icons represent the current state of each Group");
		
		Label groupIcon = new Label(swtComponents, SWT.NONE);
		groupIcon.setImage(ImageMgr.getInstance().getGroupImage());
		Label groupText = new Label(swtComponents, SWT.NONE);
		groupText.setText("Static Group");
		
		// These stay null unless the broadcast check passes; the identical check further down must
		// agree with this one, because it dereferences them.
		Label serverGroupIcon = null;
		Label serverGroupText = null;
		if (ImHubEventHandler.getInstance().groupServiceBroadcastReceived())
		{
			serverGroupIcon = new Label(swtComponents, SWT.NONE);
			serverGroupIcon.setImage(ImageMgr.getInstance().getDynamicGroupImage());
			serverGroupText = new Label(swtComponents, SWT.NONE);
			serverGroupText.setText("Dynamic (Server-defined) Group");
		}

		
		// Rows chain vertically: each icon takes the previous icon's left edge and sits 8 pixels
		// below it. Each text label is centred on its icon and left-aligned with "Unknown", which
		// sits 15 pixels right of "(none)". For example, if "(none)" is 40 pixels wide, every
		// description starts 55 pixels from the composite's left edge.
		FormData data = null;
		
		data = new FormData();
		data.left = new FormAttachment(0,0);
		data.top = new FormAttachment(0,0);
		data.right = new FormAttachment(100,0);
		partnerState.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(partnerState, 0, SWT.LEFT);
		data.top = new FormAttachment(partnerState, 12);
		noneState.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(noneState, 15);
		data.top = new FormAttachment(noneState, 0, SWT.CENTER);
		unknownState.setLayoutData(data);

		
		data = new FormData();
		data.left = new FormAttachment(noneState, 0, SWT.LEFT);
		data.top = new FormAttachment(noneState, 8);
		offlineIcon.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(offlineIcon, 0, SWT.CENTER);
		offlineText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(offlineIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(offlineIcon, 8);
		questionIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(questionIcon, 0, SWT.CENTER);
		questionText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(questionIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(questionIcon, 8);
		invalidIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(invalidIcon, 0, SWT.CENTER);
		invalidText.setLayoutData(data);

		// Vertical order comes from these attachments, not from creation order. The alert row is
		// chained under the invalid row, and the online row under alert, so alert appears above
		// active.
		data = new FormData();
		data.left = new FormAttachment(invalidIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(invalidIcon, 8);
		alertIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(alertIcon, 0, SWT.CENTER);
		alertText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(alertIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(alertIcon, 8);
		onlineIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(onlineIcon, 0, SWT.CENTER);
		onlineText.setLayoutData(data);
	
		data = new FormData();
		data.left = new FormAttachment(onlineIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(onlineIcon, 8);
		awayIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(awayIcon, 0, SWT.CENTER);
		awayText.setLayoutData(data);

		data = new FormData();
		// The -4 offset shifts the Do Not Disturb icon 4 pixels left of the away icon, so it is
		// the only icon in its column drawn out of line.
		data.left = new FormAttachment(awayIcon, -4, SWT.LEFT);
		data.top = new FormAttachment(awayIcon, 8);
		dndIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(dndIcon, 0, SWT.CENTER);
		dndText.setLayoutData(data);

		
		// Later sections align with the away icon rather than the shifted dnd icon, so they return
		// to the common left edge. A 12-pixel gap separates sections, against 8 pixels between
		// rows.
		data = new FormData();
		data.left = new FormAttachment(awayIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(dndIcon, 12);
		modifierState.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(awayIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(modifierState, 8);
		mobileIcon.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(mobileIcon, 0, SWT.CENTER);
		mobileText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(awayIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(mobileIcon, 8);
		externalIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(externalIcon, 0, SWT.CENTER);
		externalText.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(awayIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(externalIcon, 8);
		voiceJamIcon.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(voiceJamIcon, 0, SWT.CENTER);
		voiceJamText.setLayoutData(data);

		
		data = new FormData();
		data.left = new FormAttachment(awayIcon, 0, SWT.LEFT);
		data.top = new FormAttachment(voiceJamIcon, 12);
		// Group header follows the voice row, using the same 12-pixel section gap and the away
		// icon's left edge.
		groupState.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(groupState, 0, SWT.LEFT);
		data.top = new FormAttachment(groupState, 8);
		groupIcon.setLayoutData(data);
		
		data = new FormData();
		data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
		data.top = new FormAttachment(groupIcon, 0, SWT.CENTER);
		groupText.setLayoutData(data);
		
		// Repeats the broadcast query; if the answer changed between the two calls, the labels
		// here could be null.
		if (ImHubEventHandler.getInstance().groupServiceBroadcastReceived())
		{
			data = new FormData();
			data.left = new FormAttachment(groupIcon, 0, SWT.LEFT);
			data.top = new FormAttachment(groupIcon, 8);
			serverGroupIcon.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(unknownState, 0, SWT.LEFT);
			data.top = new FormAttachment(serverGroupIcon, 0, SWT.CENTER);
			serverGroupText.setLayoutData(data);
		}
		
		// Inset the composite 10 pixels from each shell edge; the bottom and right attachments let
		// it grow when the shell is resized.
		data = new FormData();
		data.left = new FormAttachment(0,10);
		data.top = new FormAttachment(0,10);
		data.bottom = new FormAttachment(100,-10);
		data.right = new FormAttachment(100,-10);
		swtComponents.setLayoutData(data);
		
		// Sizes the shell to the preferred size of its laid-out contents before showing it; the
		// wrapping headers keep their unwrapped preferred width at this point.
		_shell.pack();

		_shell.open();
	}
}
