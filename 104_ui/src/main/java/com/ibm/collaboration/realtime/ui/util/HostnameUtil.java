package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.ErrorUtil;
import com.ibm.collaboration.realtime.ui.strings.Messages;

import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Checks server names: a DNS name (labels of letters, digits and hyphens), an IPv4 address or an
 * IPv6 address.
 */
public class HostnameUtil {

	private static final Pattern LABEL = Pattern.compile("[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?"); //$NON-NLS-1$
	private static final Pattern IPV4 = Pattern.compile("(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])(\\.(25[0-5]|2[0-4][0-9]|1?[0-9]?[0-9])){3}"); //$NON-NLS-1$
	private static final Pattern IPV6 = Pattern.compile("\\[?[0-9A-Fa-f:.]*:[0-9A-Fa-f:.]*\\]?"); //$NON-NLS-1$

	private HostnameUtil() {
	}

	/** True for a valid server name; otherwise tells the user and returns false. */
	public static boolean validateHostname(String host) {
		if (isValid(host))
			return true;
		Display display = Display.getCurrent();
		if (display != null)
			ErrorUtil.openErrorDialog(display.getActiveShell(), Messages.invalidHostnameTitle,
					NLS.bind(Messages.invalidHostname, host == null ? "" : host)); //$NON-NLS-1$
		return false;
	}

	static boolean isValid(String host) {
		if (host == null)
			return false;
		host = host.trim();
		if (host.length() == 0 || host.length() > 253)
			return false;
		if (IPV4.matcher(host).matches() || IPV6.matcher(host).matches())
			return true;
		String[] labels = host.split("\\.", -1); //$NON-NLS-1$
		for (String label : labels) {
			if (!LABEL.matcher(label).matches())
				return false;
		}
		return true;
	}

	/**
	 * True for a fully qualified DNS name: a valid name of at least two labels that is not an IP
	 * address, e.g. "chat.example.com" but not "chat" or "127.0.0.1".
	 */
	public static boolean isFQDN(String host) {
		if (!isValid(host))
			return false;
		host = host.trim();
		if (IPV4.matcher(host).matches() || IPV6.matcher(host).matches())
			return false;
		return host.indexOf('.') > 0;
	}
}
