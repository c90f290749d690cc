package com.ibm.collaboration.realtime.telephony.ui.widgets;

import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;

import java.util.List;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The call actions of a call control (the contributed callAction entries) as one tool bar,
 * with a line of status text beside it.
 */
public class CallActionToolBar extends Composite {

	private final ICallActionControl _control;
	private final ToolBarManager _toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
	private final Label _text;
	private Control _startCallButton;

	public CallActionToolBar(Composite parent, ICallActionControl control) {
		super(parent, SWT.NONE);
		_control = control;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		_toolBarManager.createControl(this);
		_text = new Label(this, SWT.NONE);
		_text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/**
	 * The button that starts the call, kept with the tool bar's actions.
	 */
	public void storeStartCallButton(Control button) {
		_startCallButton = button;
	}

	/**
	 * Fills the tool bar anew with the contributed call actions that show in this tool bar's
	 * control, each bound to the control and its call.
	 */
	public void loadCallActions() {
		_toolBarManager.removeAll();
		TelephonyUIPlugin plugin = TelephonyUIPlugin.getDefault();
		List descriptors = plugin != null ? plugin.getCallActions() : null;
		if (descriptors != null) {
			for (Object o : descriptors) {
				CallAction action = ((CallActionDescriptor) o).getAction(_control.getPluginId());
				if (action != null) {
					action.setControl(_control);
					action.setCall(_control.getCall());
				}
				// the control's plug-in may hide an action (its modify delegate)
				if (action != null && action.isVisible(true)) {
					_toolBarManager.add(action);
				}
			}
		}
		_toolBarManager.update(true);
		layout(true, true);
	}

	/**
	 * The tool bar entry of the call action with the given id, or null.
	 */
	public IContributionItem getCallActionItem(String id) {
		return _toolBarManager.find(id);
	}

	/**
	 * Shows text beside the actions, aligned by alignment (SWT.LEFT, SWT.CENTER, SWT.RIGHT).
	 */
	public void displayText(String text, int alignment) {
		_text.setAlignment(alignment);
		_text.setText(text != null ? text : "");
		layout(true);
	}

	/**
	 * Clears the shown text; style is the alignment left for the next text.
	 */
	public void clearText(int style) {
		_text.setText("");
		layout(true);
	}
}
