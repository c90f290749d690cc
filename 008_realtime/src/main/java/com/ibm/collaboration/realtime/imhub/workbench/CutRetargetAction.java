package com.ibm.collaboration.realtime.imhub.workbench;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.RetargetAction;

/**
 * Retargetable cut action. If a text widget has the focus, it cuts from
 * that widget directly; otherwise it runs the retargeted handler.
 *
 */
public class CutRetargetAction extends RetargetAction {

	public CutRetargetAction(String actionId, String text) {
		super(actionId, text);
	}

	/**
	 * The focus check runs first, so a focused Text or StyledText cuts its own selection. The
	 * retargeted handler runs only when some other control has focus, or none does.
	 */
	public void run() {
		Control c = Display.getDefault().getFocusControl();
		if (c instanceof Text) {
			((Text) c).cut();
		} else if (c instanceof StyledText) {
			((StyledText) c).cut();
		} else {
			super.run();
		}
	}

	/**
	 * Same dispatch as run(), for invocations that carry an SWT Event.
	 */
	public void runWithEvent(Event event) {
		Control c = Display.getDefault().getFocusControl();
		if (c instanceof Text) {
			((Text) c).cut();
		} else if (c instanceof StyledText) {
			((StyledText) c).cut();
		} else {
			super.runWithEvent(event);
		}
	}

}
