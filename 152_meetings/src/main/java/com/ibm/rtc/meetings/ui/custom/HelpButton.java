/*
 * Shows a small help icon that toggles a balloon tooltip with the text passed to the constructor,
 * both when clicked and when hovered. The constructor picks a mirrored icon for Arabic and gives
 * the button a name for screen readers. It also wires both triggers to handleTooltip, which
 * creates the tooltip on first use and places it by briefly moving the pointer.
 */
package com.ibm.rtc.meetings.ui.custom;

import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ToolTip;

public class HelpButton extends CustomSquareButton {
	
	private static final String HELP_ICON = "iconHelp16.png";
	private static final String HELP_ICON_BIDI = "iconHelp16_bi.png";
	private static final String ARABIC_LOCALE = "ar";
	/**
	 * Pixel offset added to the button's top-left corner, so the tooltip target falls inside the
	 * icon.
	 */
	private static final int IMAGE_HALF_SIZE = 9;
	
	private ToolTip tooltip = null;
	private String tooltipMessage = null;

	public HelpButton(Composite parent, String tooltip) {
		super(parent, SWT.FLAT | SWT.CHECK);
		this.tooltipMessage = tooltip;
		ButtonStyle style = MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.NO_BORDER_STYLE);
		style.setAttribute("ATTRIBUTE_IMAGE_SIZE", 13);
		setButtonStyle(style);
		// Only the first two letters of the default language are compared. For example, "ara" is
		// cut to "ar" and gets the bidi icon, while a null language becomes empty and gets the
		// normal one.
		String localLanguage = Locale.getDefault().getLanguage();
		if (localLanguage == null)
			localLanguage = "";
		if (localLanguage.length() > 2)
			localLanguage = localLanguage.substring(0, 2);
		if (localLanguage.equals(ARABIC_LOCALE)) {
			setImage(MeetingsUIPlugin.getDefault().getImage(HELP_ICON_BIDI),false);
		}
		else {
			setImage(MeetingsUIPlugin.getDefault().getImage(HELP_ICON),false);
		}
		getAccessible().addAccessibleListener(new AccessibleAdapter() {

			@Override
			public void getName(AccessibleEvent e) {
				// Screen readers get a fixed help label, not the tooltip text passed to this
				// instance.
				e.result = Messages.tooltip_help_label;
				
			}
			
		});
		addSelectionListener(new SelectionAdapter() {	
			public void widgetSelected(SelectionEvent event) {
				// show the tooltip next to the button
				Point pt = getLocation();
				// For example, a button at (40,10) in a parent whose origin is at (500,300) on
				// screen gives a target of (549,319).
				pt = getParent().toDisplay(pt);
				int xOffset = pt.x + IMAGE_HALF_SIZE; 
				int yOffset = pt.y + IMAGE_HALF_SIZE; 
				handleTooltip(xOffset,yOffset);
			}
		});

		addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseHover(MouseEvent event) {
				// show the tooltip next to the button
				Point pt = getLocation();
				pt = getParent().toDisplay(pt);
				int xOffset = pt.x + IMAGE_HALF_SIZE; 
				int yOffset = pt.y + IMAGE_HALF_SIZE; 
				handleTooltip(xOffset, yOffset);
			}
		});
	}
	
	private void handleTooltip(int xOffset, int yOffset) {
		// The tooltip is created once on the shell and reused. Later calls only toggle its
		// visibility, so a second click or hover hides it.
		if (tooltip == null) {
			tooltip = new ToolTip(getShell(), SWT.BALLOON);
			tooltip.setAutoHide(true);	
			tooltip.setMessage(tooltipMessage);
		}
		if (!tooltip.isVisible()) {
			// cursor location 
			Point cursor = Display.getDefault().getCursorLocation();		
			// fake an event to place the tooltip 
			Event event = new Event();
			// No location is set on the tooltip. Instead, a posted MouseMove moves the pointer to
			// the target, the tooltip is shown, and a second posted event returns the pointer to
			// its saved position.
			event.type = SWT.MouseMove;
			event.x = xOffset;
			event.y = yOffset;
			// do it
			Display.getDefault().post(event);
			tooltip.setVisible(true);
			// put the cursor back where it belongs
			event.x = cursor.x; 
			event.y = cursor.y; 
			Display.getDefault().post(event);
		}
		else
			tooltip.setVisible(false);
	}
}
