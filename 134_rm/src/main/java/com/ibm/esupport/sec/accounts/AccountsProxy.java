package com.ibm.esupport.sec.accounts;

import com.ibm.esupport.sec.Credentials;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * The credentials of services on hosts, kept for the session. A request for credentials that
 * are not kept asks the user for them.
 */
public class AccountsProxy {
	/** Ask the user when no credentials are kept. */
	public static final int PROMPT = 1;

	private static final Map<String, Credentials> kept = new HashMap<String, Credentials>();
	private static final List<ICredentialsListener> listeners = new CopyOnWriteArrayList<ICredentialsListener>();

	private AccountsProxy() {
	}

	private static String key(String serviceName, String hostName, String instance) {
		return serviceName + '\u0000' + hostName + '\u0000' + instance;
	}

	/**
	 * @param mode PROMPT to ask the user when none are kept
	 * @throws CredentialsUnavailableException when none are kept and the user gave none
	 */
	public static Credentials getCredentials(String serviceName, String hostName, String instance, int mode)
			throws CredentialsUnavailableException {
		String key = key(serviceName, hostName, instance);
		synchronized (kept) {
			Credentials c = kept.get(key);
			if (c != null)
				return c;
		}
		Credentials c = (mode & PROMPT) != 0 ? prompt(serviceName, hostName, instance) : null;
		if (c == null)
			throw new CredentialsUnavailableException(serviceName + "@" + hostName); //$NON-NLS-1$
		setCredentials(c);
		return c;
	}

	public static void setCredentials(Credentials c) {
		synchronized (kept) {
			kept.put(key(c.getServiceName(), c.getHostName(), c.getInstance()), c);
		}
	}

	/** Forgets kept credentials and tells the listeners. */
	public static void removeCredentials(String serviceName, String hostName, String instance) {
		Credentials c;
		synchronized (kept) {
			c = kept.remove(key(serviceName, hostName, instance));
		}
		if (c != null) {
			for (ICredentialsListener l : listeners)
				l.notify(ICredentialsListener.CREDENTIALS_REMOVED, c);
		}
	}

	public static void addCredentialsListener(ICredentialsListener l) {
		if (!listeners.contains(l))
			listeners.add(l);
	}

	public static void removeCredentialsListener(ICredentialsListener l) {
		listeners.remove(l);
	}

	public static void displayAuthFailure(boolean error, String message) {
		displayAuthFailure(error, message, null);
	}

	/**
	 * Tells the user that credentials were refused.
	 * @param error true for an error, false for a warning
	 */
	public static void displayAuthFailure(final boolean error, final String message, final Credentials c) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				String text = c == null ? message : message + "\n" + c.getUserName() + "@" + c.getHostName(); //$NON-NLS-1$ //$NON-NLS-2$
				if (error)
					MessageDialog.openError(display.getActiveShell(), c == null ? "" : c.getServiceName(), text); //$NON-NLS-1$
				else
					MessageDialog.openWarning(display.getActiveShell(), c == null ? "" : c.getServiceName(), text); //$NON-NLS-1$
			}
		});
	}

	private static Credentials prompt(final String serviceName, final String hostName, final String instance) {
		final Credentials[] result = new Credentials[1];
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				LoginDialog d = new LoginDialog(display.getActiveShell(), serviceName, hostName);
				if (d.open() == Dialog.OK)
					result[0] = new Credentials(serviceName, hostName, instance, null, d.user, d.password, false);
			}
		});
		return result[0];
	}

	/** Asks for a user name and password. */
	static class LoginDialog extends Dialog {
		private final String serviceName;
		private final String hostName;
		private Text userText;
		private Text passwordText;
		String user;
		char[] password;

		LoginDialog(Shell parent, String serviceName, String hostName) {
			super(parent);
			this.serviceName = serviceName;
			this.hostName = hostName;
		}

		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText(serviceName + " - " + hostName); //$NON-NLS-1$
		}

		protected Control createDialogArea(Composite parent) {
			Composite c = (Composite) super.createDialogArea(parent);
			c.setLayout(new GridLayout(2, false));
			new Label(c, SWT.NONE).setText(Messages.USER_NAME);
			userText = new Text(c, SWT.BORDER);
			userText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			new Label(c, SWT.NONE).setText(Messages.PASSWORD);
			passwordText = new Text(c, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			return c;
		}

		protected void buttonPressed(int id) {
			if (id == IDialogConstants.OK_ID) {
				user = userText.getText();
				password = passwordText.getText().toCharArray();
			}
			super.buttonPressed(id);
		}
	}
}
