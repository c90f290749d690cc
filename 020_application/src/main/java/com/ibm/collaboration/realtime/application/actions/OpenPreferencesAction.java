package com.ibm.collaboration.realtime.application.actions;

import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;

/**
 * Standard action for opening the Preferences dialog.
 * <p>
 * This class may be instantiated; it is not intended to be subclassed.
 * </p>
 */
public class OpenPreferencesAction extends Action implements
		ActionFactory.IWorkbenchAction {

	/**
	 * Creates a new action without text.
	 */
	public OpenPreferencesAction() {
	}

	/**
	 * Creates a new action with "Preferences..." as the text.
	 * <p>
	 * The <code>id</code> is set to "preferences".
	 * </p>
	 *
	 * @param window the Workbench window the action belongs to
	 */
	public OpenPreferencesAction(IWorkbenchWindow window) {
		// Text and tooltip come from the workbench's own messages, so the item matches the
		// standard Preferences action.
		super(WorkbenchMessages.OpenPreferences_text);
		// The window is only validated and is never kept.
		if (window == null) {
			throw new IllegalArgumentException();
		}
		setToolTipText(WorkbenchMessages.OpenPreferences_toolTip);
		setId("preferences");
	}

	public void dispose() {
		//does nothing
	}
	
	/**
	 * Opens the preferences dialog.
	 */
	@Override
	public void run() {
		// This opens the dialog without preselecting a page, unlike the privacy-lists item, which
		// names a page id.
		WorkbenchAdapter.showPreferences();
	}
}
