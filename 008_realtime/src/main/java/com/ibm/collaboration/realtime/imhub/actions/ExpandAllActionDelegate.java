/*
 * Action that expands every group in the buddy list and can be used as a window, view or plain
 * JFace action. run only acts when the active part is not a view, or is a view whose context
 * service lists the imhub context as active. It then expands all groups, resets the tree's
 * expanded state and saves the list. runWithEvent checks key events first. When the event widget
 * is a text field or combo, or the focus is in the quick-find box or the editable status message
 * box, the typed character goes into that field and the expansion is skipped.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class ExpandAllActionDelegate extends Action implements IActionDelegate2, IWorkbenchWindowActionDelegate, IViewActionDelegate
{
	public final static String ID = "com.ibm.collaboration.realtime.imhub.expand";

	public ExpandAllActionDelegate()
	{
	}

	public ExpandAllActionDelegate(String text)
	{
		super(text);
	}
	
	public void init(IAction action)
	{
	}

	public void init(IWorkbenchWindow window)
	{
	}

	public void runWithEvent(IAction action, Event event)
	{
		run(action);
	}

	public void runWithEvent(Event event)
	{
		// Replaces the selected range with the typed character and puts the caret just after it.
		// For example, text "abcd" with selection (1,3) and 'x' becomes "axd" with the caret at 2.
		if (event.widget instanceof Text)
		{
			Text txt = ((Text) event.widget);
			Point pt = txt.getSelection();
			txt.setText(insertChar(txt.getText(), pt, event.character));
			pt.y = ++pt.x;
			txt.setSelection(pt);
			return;
		}
		if (event.widget instanceof Combo)
		{
			Combo cmb = ((Combo) event.widget);
			Point pt = cmb.getSelection();
			cmb.setText(insertChar(cmb.getText(), cmb.getSelection(), event.character));
			pt.y = ++pt.x;
			cmb.setSelection(pt);
			return;
		}
		// The quick-find and status message boxes are matched by the display's focus control
		// rather than by event.widget.
		if (ImHub.getDefault().getImHubView() != null)
		{
			Control focusControl = Display.getDefault().getFocusControl();
			if (focusControl.equals(ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox()))
			{
				String str = Character.toString(event.character);
				if (str != null)
				{
					ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().insert(str);
					ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().setSelection(ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().getSelection().x
							+ 1);
				}
				return;
			}
			if (focusControl.equals(ImHub.getDefault().getStatusCard().getStatusMessageBox()))
			{
				String str = Character.toString(event.character);
				// A read-only status message box falls through to the default handling below.
				if (str != null && ImHub.getDefault().getStatusCard().getStatusMessageBox().getEditable())
				{
					ImHub.getDefault().getStatusCard().getStatusMessageBox().insert(str);
					ImHub.getDefault().getStatusCard().getStatusMessageBox().setSelection(ImHub.getDefault().getStatusCard().getStatusMessageBox()
							.getSelection().x + 1);
					return;
				}
			}
		}
		// No field took the character, so Action's default handling calls run(), which delegates
		// to run(null) and expands all groups.
		super.runWithEvent(event);
	}

	/**
	 * Builds org with the range from pt.x up to pt.y replaced by character; pt.x must not exceed
	 * pt.y or pt.y the string length, or substring throws.
	 */
	private String insertChar(String org, Point pt, char character)
	{
		return new StringBuilder(org.substring(0, pt.x)).append(character).append(org.substring(pt.y)).toString();
	}

	public void dispose()
	{
	}

	public void run(IAction action)
	{
		IWorkbenchPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();

		// With no active part there is nothing to act on.
		if (part == null)
			return;

		if (part instanceof IViewPart)
		{
			IContextService ctxSvc = ((IViewPart) part).getSite().getService(IContextService.class);
			// A view without a context service is let through; a view whose active contexts lack
			// the imhub context stops the expansion.
			if (ctxSvc != null)
				if (!ctxSvc.getActiveContextIds().contains("com.ibm.collaboration.realtime.imhub.context"))
					return;
		}

		// Groups are expanded in the model first so that initExpandedState and the save both see
		// the expanded groups.
		BuddyListMgr.getInstance().expandAllGroups();
		BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState();
		BuddyListMgr.getInstance().saveBuddyList(true);
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	@Override
	public void run()
	{
		// Plain JFace entry point; run(IAction) never reads its argument, so null is passed.
		this.run(null);
	}

	@Override
	public void init(IViewPart view)
	{
	}
}
