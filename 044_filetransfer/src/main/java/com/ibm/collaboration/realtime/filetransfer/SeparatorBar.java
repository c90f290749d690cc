/*
 * Draws a horizontal separator as two full-width composites, each one pixel high, with FormLayout
 * placing the second directly under the first. Both get style classes through the display's
 * StyleService, except in high-contrast mode, where they keep the default look.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.rcp.swt.swidgets.StyleService;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class SeparatorBar extends Composite {

	public SeparatorBar(Composite parent, int style) {
		super(parent, style);
		this.setLayout(new FormLayout());
		// The StyleService is read from the default display's data and is used only when high
		// contrast is off.
		final StyleService styleService = (StyleService) Display.getDefault().getData(StyleService.class.getName());
		//set layout
		Composite shadow1 = new Composite(this, SWT.NONE);
		FormData fd_shadow1 = new FormData();
		fd_shadow1.top = fd_shadow1.left = new FormAttachment(0, 0);
		fd_shadow1.right = new FormAttachment(100, 0);
		fd_shadow1.height = 1;
		shadow1.setLayoutData(fd_shadow1);
		
		Composite shadow2 = new Composite(this, SWT.NONE);
		FormData fd_shadow2 = new FormData();
		fd_shadow2.top = new FormAttachment(shadow1, 0);
		fd_shadow2.left = new FormAttachment(0, 0);
		fd_shadow2.right = new FormAttachment(100, 0);
		fd_shadow2.height = 1;
		shadow2.setLayoutData(fd_shadow2);
		
		if (!Display.getDefault().getHighContrast()){
			shadow1.setData("class", "fileTransferSeperator1");
			styleService.style(shadow1);
			shadow2.setData("class", "fileTransferSeperator2");
			styleService.style(shadow2);
		}
	}

}
