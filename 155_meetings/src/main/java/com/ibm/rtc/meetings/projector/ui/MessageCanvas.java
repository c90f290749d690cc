/*
 * Fills its area with a gray background, or the system list background in high-contrast mode, and
 * centers a single image label used to show spinner frames. showSpinnerImage swaps the label's
 * image and relayouts so the new size stays centered; resetSpinnerImage clears it. The gray Color
 * is created in the constructor and released when the canvas is disposed.
 */
package com.ibm.rtc.meetings.projector.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * A composite shown in the viewer when the projector doesn't contain content,
 * able to display a spinner image.
 *
 */

public class MessageCanvas extends Composite {
	private Label spinnerImageLabel = null;
	protected Color backgroundColor = null;
	protected Image oldImage = null;

	public MessageCanvas(Composite parent, int style) {
		super(parent, style);
		// RGB 102,102,102; the label always uses this color, even when the canvas itself takes the
		// high-contrast system color.
		backgroundColor = new Color(parent.getDisplay(), 102,102,102);
		
		if(Display.getDefault().getHighContrast()){
            setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));			
		}else{
			setBackground(backgroundColor);	
		}	
		
		GridLayout msgLayout1 = new GridLayout();		
		
		msgLayout1.marginHeight = 0;
		msgLayout1.marginWidth = 0;
		this.setLayout(msgLayout1);
		
		initUI();
		addDisposeListener(new DisposeListener() {
			@Override
            public void widgetDisposed(DisposeEvent e) {
				backgroundColor.dispose();
            }
		});
	}
	
	public void dispose() {
		backgroundColor.dispose();
		super.dispose();
	}
	
	public void initUI() {
			
		spinnerImageLabel = new Label(this,SWT.NO_BACKGROUND);
		spinnerImageLabel.setBackground(backgroundColor);
		
		// Centered on both axes and grabbing spare space, so a frame of any size sits in the
		// middle of the canvas.
		GridData labelGD = new GridData(SWT.CENTER,SWT.CENTER,true,true);
		spinnerImageLabel.setLayoutData(labelGD);
	}
	
	/**
	 * Returns quietly when the label or the image is missing or disposed, so a frame from a
	 * stopping indicator does not fail here.
	 */
	public void showSpinnerImage(Image image) {
		if(spinnerImageLabel == null || spinnerImageLabel.isDisposed()|| image == null || image.isDisposed())
			return;
		
		spinnerImageLabel.setImage(image);
		// pack resizes the label to the new image, and layout(true) recomputes cached sizes so the
		// label is recentered.
		spinnerImageLabel.pack();
		this.layout(true);
	}
	
	public void resetSpinnerImage() {
		spinnerImageLabel.setImage(null);
		spinnerImageLabel.pack();
		this.layout(true);
	}
	
	/**
	 * The message argument is not shown; only a relayout happens.
	 */
	public void setDisplayMessage(String msg) {
		this.layout(true);
	}
}
