package com.ibm.collaboration.realtime.invitations.widgets;

import com.ibm.collaboration.realtime.invitations.strings.Messages;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Check boxes for the tools an invitation can add: 0 = computer audio, 1 = audio and video,
 * 2 = telephone (audio bridge), shown in the order given, and a message line under them. A change
 * of a check box is reported to the property change listeners as "Selection_Changed".
 */
public class AdditionalToolsButtonArea extends Composite {

	private static final String SELECTION_CHANGED = "Selection_Changed"; //$NON-NLS-1$

	/**
	 * Indexed by tool; null for a tool not shown.
	 */
	private final Button[] buttons = new Button[3];
	private final Label messageLab;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public AdditionalToolsButtonArea(Composite parent, int style, int[] tools) {
		super(parent, style);
		setLayout(new GridLayout(1, false));
		String[] labels = new String[] {Messages.InviteDialog_computer_Audio_services,
				Messages.InviteDialog_Computer_audio_and_video_Web_cameras_services,
				Messages.InviteDialog_Telephone_services};
		if (tools != null) {
			for (int i = 0; i < tools.length; i++) {
				final int tool = tools[i];
				buttons[tool] = new Button(this, SWT.CHECK);
				buttons[tool].setText(labels[tool]);
				buttons[tool].addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						changeSupport.firePropertyChange(SELECTION_CHANGED, !buttons[tool].getSelection(),
								buttons[tool].getSelection());
					}
				});
			}
		}
		messageLab = new Label(this, SWT.WRAP);
		messageLab.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	public void addPropertieChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void addKeyListenerToButtons(KeyListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] != null) {
				buttons[i].addKeyListener(listener);
			}
		}
	}

	public void setMessageLabText(String text) {
		messageLab.setText(text);
		layout();
	}

	public void setEnabledState(int tool, boolean enabled) {
		if (buttons[tool] != null) {
			buttons[tool].setEnabled(enabled);
		}
	}

	public void setSelectedState(int tool, boolean selected) {
		if (buttons[tool] != null) {
			buttons[tool].setSelection(selected);
		}
	}

	/**
	 * False for a tool not shown.
	 */
	public boolean getToolChechedState(int tool) {
		return buttons[tool] != null && buttons[tool].getSelection();
	}
}
