/*
 * A window that hosts an ITCmpOpenTeamSessions composite for one community ID and user name.
 * setCommunity and setUsername must be called before open, because createContents passes those
 * values to the composite's constructor and to the title lookup. open centers the window on the
 * primary monitor and blocks in an event loop until the window is disposed.
 */
package com.ibm.collaboration.realtime.instant.team;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ITDlgOpenTeamSessions {

	protected Shell shell;
	private ITCmpOpenTeamSessions m_ITCmpOpenTeamSessions;

	private String m_StrCommunityID = new String();
	private String m_StrUsername = new String();

	/**
	 * Open the window.
	 */
	public void open() {
		Display display = Display.getDefault();
		createContents();

		try {
			Rectangle rectThis = shell.getBounds();
			Rectangle rectPrimary = display.getPrimaryMonitor().getBounds();
			int x = rectPrimary.x + (rectPrimary.width - rectThis.width) / 2;
			int y = rectPrimary.y + (rectPrimary.height - rectThis.height) / 2;
			shell.setLocation(x, y);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		shell.open();
		shell.layout();

		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		// A parentless top-level shell on the default display, with no modality style.
		shell = new Shell();
		ITWindowIcons.apply(shell);
		// FillLayout makes the single composite fill the whole window.
		shell.setLayout(new FillLayout());
		shell.setSize(665, 540);
		// Builds the title from the community's sign-in host and name. Any exception along that
		// chain, including a NullPointerException, falls back to the generic title.
		try {
			shell.setText("Open a TeamSession ("
					+ Activator.getDefault().getITManageApplication()
							.getCommunityByID(m_StrCommunityID).getRtcSession()
							.getSigninInfo().getHostName() + " - "
					+ Activator.getDefault().getITManageApplication()
							.getCommunityByID(m_StrCommunityID).getRtcSession()
							.getSigninInfo().getSigninName() + ")");
		} catch (Exception e) {
			shell.setText("Open a TeamSession Place");
		}

		m_ITCmpOpenTeamSessions = new ITCmpOpenTeamSessions(shell, SWT.NONE,
				m_StrCommunityID, m_StrUsername);
		m_ITCmpOpenTeamSessions.layout();
	}

	public void setCommunity(String strCommunity) {
		m_StrCommunityID = strCommunity;
	}

	public void setUsername(String strUsername) {
		m_StrUsername = strUsername;
	}

}
