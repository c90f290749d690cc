/*
 * Shows a QuickFindWidget in a small SWT window, answers every selection with STATUS_HANDLED, and
 * runs the event loop until the window closes.
 */
package test;

import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class QuickFindTest {

	/**
	 * Created when the class loads and shared by open() and the event loop in main.
	 */
	static Display display = new Display();
	static Shell s = new Shell(display);

	public void open() {

		@SuppressWarnings("unused")
		QuickFindWidget qfw = new QuickFindWidget(s, SWT.NONE) { // Quick-Find handles the selection
			@Override
			public boolean handleSelection(QuickFindResult res) { // "res" is the user's selection from QFW.
				return STATUS_HANDLED;
			}

		};
		GridLayout layout = new GridLayout (); 
		layout.numColumns = 1;
		s.setLayout (layout);
		s.setBounds (100, 100, 200, 75); 
		s.open ();
	}

	public static void main(String[] argv){

		QuickFindTest qft = new QuickFindTest();
		qft.open();

		// Sleeping when no event is pending keeps the loop from spinning while the window stays
		// open.
		while(!s.isDisposed()){
			if(!display.readAndDispatch()){
				display.sleep();
			}
		}
	}
}
