/*
 * Extends the JFace message dialog with extra shell style bits and an offset to its initial
 * position. Both constructors pass their arguments to MessageDialog and then merge shellStyleMode
 * into the shell style; the second one supplies the meetings icon as title image and, on Linux,
 * drops SWT.ON_TOP first. adjustInitialLocation must be called before the shell is created, since
 * getInitialLocation applies the stored offsets at that point.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class MeetingMessageDialog extends MessageDialog  {
	
	/**
	 * Localized labels meant for dialogButtonLabels.
	 */
	public static final String OK =  Messages.action_ok;
	public static final String CANCEL =  Messages.action_cancel;
	public static final String CLOSE =  Messages.action_close;
	public static final String YES =  Messages.action_yes;
	public static final String NO =  Messages.action_no;
	
	/**
	 * Pixel offsets added to the base position; zero keeps the default placement.
	 */
	private int xAdjustment = 0;
	private int yAdjustment = 0;
	
	public MeetingMessageDialog(Shell parentShell, String dialogTitle,
									Image dialogTitleImage, String message,
									int dialogImageType, String[] dialogButtonLabels,
									int defaultIndex, int shellStyleMode){
		super(parentShell, dialogTitle, dialogTitleImage, message, dialogImageType,
				dialogButtonLabels, defaultIndex);
		initShellStyle(shellStyleMode);
	} 
	
	public void adjustInitialLocation(int x, int y) {
		xAdjustment = x;
		yAdjustment = y;
	}

	@Override
	protected Point getInitialLocation(Point initialSize) {
		Point p = super.getInitialLocation(initialSize);
		// E.g. a base position of (300, 200) with adjustments (20, -10) yields (320, 190).
		p.x += xAdjustment;
		p.y += yAdjustment;
		return p;
	}


	public MeetingMessageDialog(Shell parentShell, String dialogTitle,
			String message, int dialogImageType,
			String[] dialogButtonLabels, int defaultIndex, int shellStyleMode)
	{
		super(parentShell, dialogTitle, 
			  MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"), 
			  message, dialogImageType,
			  dialogButtonLabels, defaultIndex);
		if(OSUtils.isLinux() && (shellStyleMode & SWT.ON_TOP) == SWT.ON_TOP){
			// strip out ON_TOP on Linux
			shellStyleMode = shellStyleMode & ~SWT.ON_TOP;
		}
		initShellStyle(shellStyleMode);
	}

	/**
	 * Closes the dialog's shell, if there is one.
	 */
	public void closeDialog() {
		if (getShell()!= null){
			getShell().close();
		}
	}

	/**
	 * Adds the given style bits to the shell style; primary modal replaces application modal.
	 */
	private void initShellStyle(int shellStyleMode) {
	    int shellStyle = getShellStyle();
		// Nothing already in the style is removed unless PRIMARY_MODAL is requested; the bits in
		// shellStyleMode are ORed in unchanged.
		if ((shellStyleMode & SWT.PRIMARY_MODAL) == SWT.PRIMARY_MODAL) {
			shellStyle = shellStyle & ~SWT.APPLICATION_MODAL;
		}
		setShellStyle(shellStyle | shellStyleMode);
	}
	
}
