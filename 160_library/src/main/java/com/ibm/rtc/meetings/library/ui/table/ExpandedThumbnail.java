/*
 * Shows an image in a borderless popup window, centered on a given screen point, at the image's
 * own size. The constructor builds, sizes and places the shell but keeps it hidden until open() is
 * called; when the pointer leaves the image, the shell is closed and disposed.
 */
package com.ibm.rtc.meetings.library.ui.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExpandedThumbnail implements MouseTrackListener
{
	private Shell hoverShell = null;
	
	public ExpandedThumbnail(Image thumbnail, int centerx, int centery)
	{
		// NO_TRIM drops the title bar and border, and ON_TOP keeps the popup above other windows.
		this.hoverShell = new Shell(Display.getDefault(), SWT.NO_TRIM | SWT.ON_TOP);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		this.hoverShell.setLayout(layout);
		
		Rectangle bounds = thumbnail.getBounds();
		Composite hoverComposite = new Composite(this.hoverShell, SWT.NONE);
		hoverComposite.setBackgroundImage(thumbnail);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = bounds.width;
		data.heightHint = bounds.height;
		hoverComposite.setLayoutData(data);
		
		this.hoverShell.pack();
		// Centering example: centerx 500 with a 200-pixel-wide image gives x = 400.
		int x = centerx - (bounds.width / 2);
		int y = centery - (bounds.height / 2);
		this.hoverShell.setLocation(x, y);
		
		// The listener is on the composite, so leaving the image area triggers the exit.
		hoverComposite.addMouseTrackListener(this);
	}
	
	public void open()
	{
		this.hoverShell.open();
	}

	@Override
	public void mouseEnter(MouseEvent event) 
	{
	}

	@Override
	public void mouseExit(MouseEvent event) 
	{
		this.hoverShell.close();
		this.hoverShell.dispose();
	}

	@Override
	public void mouseHover(MouseEvent event) 
	{
	}
}
