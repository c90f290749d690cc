/*
 * Keeps one quick-find window for the program. A lazily created singleton owns at most one shell,
 * which getShell builds on first use and rebuilds after disposal, because the dispose listener
 * clears the field. Every open path goes through open, which shows and activates that shell. The
 * nonUiOpen methods post that work to the default Display's UI thread with asyncExec, while
 * openMiniQuickFind calls it directly on the current thread. Selecting a qualifying person starts
 * a conversation, and Escape in the text box disposes the shell.
 */
package com.ibm.collaboration.realtime.brokerbridge.miniquickfind;

import com.ibm.collaboration.realtime.brokerbridge.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class MiniQuickFindService {

	private static MiniQuickFindService singleton = null;
	private Shell _singleShell = null; 

	private MiniQuickFindService () {}

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static MiniQuickFindService getMiniQuickFindService() {
		if (singleton == null) {
			singleton = new MiniQuickFindService();
		}
		return singleton;
	}

	private void open() {
		Shell shell = getShell();
		shell.open();
		shell.forceActive(); // bring to front
	}
	

	private Shell getShell() {

		// After disposal the listener below has reset the field to null, so the next call builds a
		// fresh shell and widget.
		if (_singleShell == null) {
			_singleShell = 
				new Shell(Display.getDefault(), SWT.SHELL_TRIM | Window.getDefaultOrientation());

			_singleShell.setImages(Window.getDefaultImages());

			// dispose listener
			_singleShell.addDisposeListener(new DisposeListener() { 
				public void widgetDisposed(DisposeEvent e) {
					_singleShell = null;
				}
			});

			// quick find widget
			QuickFindWidget qfw = new QuickFindWidget(_singleShell, 0)  {
				// Only Person results whose status is nonzero are handled: a conversation is
				// started through the people service and STATUS_HANDLED is returned. Any other
				// result returns STATUS_UNHANDLED.
				public boolean handleSelection(QuickFindResult r) {
					boolean status = QuickFindWidget.STATUS_UNHANDLED;
					Object data = r.getData();
					if (data instanceof Person) {
						Person user = (Person) data;
						if (user.getStatus() != 0) {
							((PeopleService)PeopleUtil.getPeopleService()).createConversation(user);
							status = QuickFindWidget.STATUS_HANDLED;
						}
					}

					return status;
				}
			};
			qfw.setDrawBackgroundGradient(true);

			qfw.getTextBox().addTraverseListener(new TraverseListener() {
				public void keyTraversed(TraverseEvent e) {
					// Escape disposes the shell rather than hiding it, so the dispose listener
					// resets the field and the next open rebuilds the shell empty.
					if (e.detail == SWT.TRAVERSE_ESCAPE) {
						_singleShell.dispose();
					}
				}
			});

			GridLayout gl = new GridLayout ();
			gl.marginWidth = 0;
			gl.marginHeight = 0;
			gl.numColumns = 1;
			_singleShell.setLayout (gl);

			// layout qfw with a fixed width
			final GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
			// Sets the preferred width to 270 pixels; pack uses this hint to size the shell.
			layoutData.widthHint = 270;

			qfw.setLayoutData(layoutData);

			// The shell is packed before centering so that centering uses its final size.
			_singleShell.pack();
			SwtUtils.centerShell(_singleShell);
			_singleShell.setText(Messages.quickFindShellTitle);
		}

		return _singleShell;
	}

	/**
	 * Open QuickFind Dialog
	 */
	public void openMiniQuickFind() {
		// Bring up MiniQuickFind:
		open();
	}

	/**
	 * Open QuickFind Dialog
	 *  Use an async call to open MiniQuickFind on the UI
	 *  thread.
	 */
	public void nonUiOpen() {
		// asyncExec returns at once; the shell opens later on the UI thread.
		Display.getDefault().asyncExec (new Runnable() { 
			public void run() {
				open ();  	
			}
		});
	}

	/**
	 * As nonUiOpen(), with the search text put in the quick find box.
	 */
	public void nonUiOpen(final String search) {
		Display.getDefault().asyncExec (new Runnable() { 
			public void run() {
				open ();
				// The cast relies on the quick find widget being the shell's first child, which
				// getShell guarantees by creating it first. The text is set after open so that the
				// shell already exists.
				if (search != null)
					((QuickFindWidget) getShell().getChildren()[0]).getTextBox().setText(search);
			}
		});
	}

}
