/*
 * Builds the branding control as a borderless composite that takes its parent's background and
 * holds one centered image label; clicking the label opens an information dialog, and the image is
 * freed when the label is disposed.
 */
package com.ibm.collaboration.realtime.sample.branding;

import com.ibm.collaboration.realtime.ui.STBrandingArea;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class SampleSTBrandingArea extends STBrandingArea 
{
	public  Control createControl(Composite parent) {
		
		Color  background = parent.getBackground();
		
		Composite composite = new Composite(parent,SWT.NONE);
		// Copying the parent's background lets the area blend with the surrounding window instead
		// of showing the default widget colour.
		composite.setBackground(background);

		GridLayout layout = new GridLayout();
		// Zero margins keep the label flush with the area's edges.
		layout.marginHeight = 0;		
		layout.marginWidth  = 0;		
		
		composite.setLayout(layout);
		
		Label icon = new Label(composite,SWT.NONE);
		icon.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.GRAB_HORIZONTAL));
		// createImage allocates a native image that SWT does not free when the label goes away, so
		// it must be disposed explicitly.
		final Image image = Activator.getImageDescriptor("images/chat_branding.png").createImage();
		icon.setImage(image);
		// Tying disposal to the label frees the image exactly when the widget showing it is
		// destroyed.
		icon.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
		icon.setToolTipText("Get Sametime 8.0!");
		icon.setCursor(icon.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		// mouseUp fires on release of any mouse button over the icon, not only the left one.
		icon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				MessageDialog.openInformation(null, "STIG: SampleSTBrandingArea", "Example custom branding area.");
			}

		});
		// The caller places and sizes this composite in its own layout.
		return composite;
	}
}
