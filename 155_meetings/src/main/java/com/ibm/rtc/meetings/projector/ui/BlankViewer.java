/*
 * Supplies the viewer shown when the projector has no content: an empty MessageCanvas filling a
 * margin-free container, on which an animated spinner can appear while connecting. The caller
 * turns the spinner on and off through showSpinnerImage; an IndeterminateProgressIndicator then
 * delivers frames through updateProgressImage, which forwards them to the canvas. The content,
 * contribution and size-to-fit callbacks do nothing. createViewer must run before showSpinnerImage
 * or dispose, since both use the widgets and indicator it creates.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.ui.IndeterminateProgressIndicator;
import com.ibm.rtc.meetings.ui.ProgressImageListener;
import com.ibm.rtc.meetings.viewer.AbstractViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

public class BlankViewer extends AbstractViewer implements ProgressImageListener  {

	private Composite blankViewerContainer = null;
	private MessageCanvas displayCanvas = null;
	
	/**
	 * Gates updateProgressImage, so frames that arrive after the spinner is turned off are not
	 * drawn.
	 */
	private boolean showConnecting = false;
	private IndeterminateProgressIndicator progressIndicator = null;
	
	/**
	 * Set by dispose; stops showSpinnerImage from touching the indicator and canvas once they are
	 * gone.
	 */
	private boolean wasDisposed = false;

	public BlankViewer() { 
		super(); 
	}
	
	public Control getViewer(){
		return blankViewerContainer;
	}
	
	public String getTitleContribution() {
		return null;
	}
	
	protected void handleSessionAvailable(Session session){}
	
	public Control createViewer(Composite parent) {
		blankViewerContainer = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		blankViewerContainer.setLayout(layout);
		
		displayCanvas = new MessageCanvas(blankViewerContainer, SWT.NONE);
		displayCanvas.setDisplayMessage("");
		displayCanvas.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		// The indicator is handed this viewer, which implements ProgressImageListener, so its
		// frames come back through updateProgressImage.
		progressIndicator = new IndeterminateProgressIndicator(this, blankViewerContainer.getDisplay());
		
		return blankViewerContainer;
	}
	
	public Control getDropTargetControl()
	{
		return (Control) displayCanvas;
	} 
	
	/**
	 * Clears showConnecting and stops the indicator before disposing the widgets, so a late frame
	 * is dropped instead of reaching a disposed canvas.
	 */
	public void dispose() {
		showConnecting = false;
		if(progressIndicator != null){
			progressIndicator.stop();
			progressIndicator.dispose();
			progressIndicator = null;	
		}
		
		displayCanvas.dispose();
		blankViewerContainer.dispose();
		
		wasDisposed = true;
		super.dispose();
	}

	public void disposeContributions() {}

	//--------------------------------------------------------------------------
	// Handling contributions by other components.
	//--------------------------------------------------------------------------
	public ToolBar getActionContributions(Composite parent) {
		return null;
	}

	public void handleSizeToFit(boolean isSizeToFit) {}
	
	public Label getLabelContributions(Composite parent) {
		return null;
	}
	
	public void updateProgressImage(Image image) {		
		if(showConnecting) {
			displayCanvas.showSpinnerImage(image);
		}
	}
	
	public void renderContent(Content content) {
	}

	public void removeContent(Content content) {
	}
	
	public void deactivateContent(Content content) {
	} 

	public void setDisplayMessage(String msg) {
	}

	/**
	 * Turning the spinner off also clears the label image, so the last frame does not stay on
	 * screen.
	 */
	public void showSpinnerImage(boolean doShow) {
		if(wasDisposed)
			return;
		showConnecting = doShow;
		if(doShow){
			progressIndicator.start();
		}else{
			progressIndicator.stop();
			displayCanvas.resetSpinnerImage();
		}
	}
}
