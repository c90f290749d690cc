package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Paste retarget action. We need to do this in the case of edit boxes not being handled in any
 * other way.
 * 
 */
public class PasteRetargetAction extends RetargetAction {
	public PasteRetargetAction(String id, String label) {
		super(id, label);
	}

	@Override
	public void run() {
		// A focused Text or StyledText is pasted into directly. Any other control falls back to
		// the retargeted handler.
		Control c = Display.getDefault().getFocusControl();
		if( c instanceof Text )
			((Text)c).paste();
		else if( c instanceof StyledText ) 
			((StyledText)c).paste();
		else
			super.run();
	}

	@Override
	public void runWithEvent(Event event) {
		// Same dispatch as run(), so invoking the action by event behaves the same way.
		Control c = Display.getDefault().getFocusControl();
		if( c instanceof Text )
			((Text)c).paste();
		else if( c instanceof StyledText ) 
			((StyledText)c).paste();
		else
			super.runWithEvent(event);
	}
}
