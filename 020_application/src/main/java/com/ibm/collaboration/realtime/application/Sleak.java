/*
 * Opens a window that lists each object the current display reports in its device data. A Snap
 * button rebuilds the list and puts the count in the title. The window takes Display.getCurrent,
 * so it has to be opened on a thread that owns a display.
 */
package com.ibm.collaboration.realtime.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Resource-leak window for a display created with tracking on: it lists the graphics objects
 * (colours, fonts, images, GCs...) the display holds, refreshed on demand.
 */
public class Sleak {

	private Shell shell;
	private List list;

	public void open() {
		shell = new Shell(Display.getCurrent());
		shell.setText("Sleak"); //$NON-NLS-1$
		shell.setLayout(new GridLayout(1, false));
		list = new List(shell, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		list.setLayoutData(new GridData(GridData.FILL_BOTH));
		Button refresh = new Button(shell, SWT.PUSH);
		refresh.setText("Snap"); //$NON-NLS-1$
		refresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		// The first fill happens before sizing and opening, so the window shows a snapshot as soon
		// as it appears.
		refresh();
		shell.setSize(400, 400);
		shell.open();
	}

	private void refresh() {
		DeviceData info = shell.getDisplay().getDeviceData();
		list.removeAll();
		// objects is null when the display was created without tracking; the list then stays empty
		// and the title unchanged.
		if (info.objects == null) {
			return;
		}
		for (int i = 0; i < info.objects.length; i++) {
			list.add(String.valueOf(info.objects[i]));
		}
		shell.setText("Sleak: " + info.objects.length); //$NON-NLS-1$
	}
}
