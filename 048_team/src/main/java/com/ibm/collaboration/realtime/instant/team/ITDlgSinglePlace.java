/*
 * Shows a modal dialog that asks for a place name and blocks until the dialog is closed. On OK
 * with a non-blank name, it builds a place whose id and name are both that name. It then hands the
 * place to the application to open in the default community's container window. Cancel only closes
 * the dialog.
 */
package com.ibm.collaboration.realtime.instant.team;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;


/** Asks for the name of one place and enters it in the default community. */
public class ITDlgSinglePlace {

	/**
	 * Both fields are set in open() and read by the button listeners.
	 */
	private Shell shell;
	private Text text;

	public void open() {
		Display display = Display.getDefault();
		shell = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		ITWindowIcons.apply(shell);
		shell.setText("Enter a TeamSession Place");
		shell.setLayout(new GridLayout(2, false));
		new Label(shell, SWT.NONE).setText("Place name:");
		text = new Text(shell, SWT.BORDER);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gd.widthHint = 220;
		text.setLayoutData(gd);
		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		ok.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A name that is blank after trimming is ignored and the dialog stays open.
				String name = text.getText().trim();
				if (name.length() == 0)
					return;
				ITOPlace place = new ITOPlace();
				place.PlaceID(name);
				place.PlaceName(name);
				ArrayList places = new ArrayList();
				places.add(place);
				// The default community's id is read before the dialog is disposed.
				String strCommunityID = Activator.getDefault().getITManageApplication().getCommunityServiceInternal()
						.getDefaultCommunity().getId();
				// Disposing ends the event loop in open(), but only after this listener returns,
				// so openPlaces still runs first.
				shell.dispose();
				Activator.getDefault().getITManageApplication().openPlaces(places, strCommunityID);
			}
		});
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shell.dispose();
			}
		});
		// Pressing Enter in the text field selects OK.
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		// Blocks the caller until OK, Cancel or the window's close control disposes the shell.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
