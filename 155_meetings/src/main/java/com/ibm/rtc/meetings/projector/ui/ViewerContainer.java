/*
 * Abstract gray composite base for viewer containers. It keeps a reference to its presenting view
 * part, the active content and a content title name. Subclasses decide how a viewer is made
 * active.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.viewer.IViewer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public abstract class ViewerContainer extends Composite {

	protected Content activeContent = null;
	private PresentingArea parentViewPart = null;
	private String activeContentName = "";
	
	public ViewerContainer(Composite parent, int style, PresentingArea viewPart) {
		super(parent, style);
		this.parentViewPart = viewPart;
		
		setBackground(Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
	}

	public abstract void setActiveViewer(IViewer viewer);

	public void dispose() {	
		super.dispose();
	}
	
	protected void setTitleContentName(String name) {
		activeContentName = name;
	}
}
