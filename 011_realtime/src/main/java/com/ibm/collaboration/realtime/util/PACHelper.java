package com.ibm.collaboration.realtime.util;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Proxy auto-configuration: the PAC file named by the system property
 * com.ibm.collaboration.realtime.pacFileURL. Its FindProxyForURL is read as a list of
 * "if (condition) return "...";" rules and a last "return "...";", where a condition joins
 * shExpMatch, dnsDomainIs and isPlainHostName tests with ||.
 */
public class PACHelper {

	public static final String PAC_URL_PROPERTY = "com.ibm.collaboration.realtime.pacFileURL"; //$NON-NLS-1$

	private static final Pattern RULE = Pattern.compile("(?:if\\s*\\((.*?)\\)\\s*\\{?\\s*)?return\\s*\"([^\"]*)\"\\s*;?\\s*\\}?", Pattern.DOTALL); //$NON-NLS-1$
	private static final Pattern TEST = Pattern.compile("\\s*(!?)\\s*(shExpMatch|dnsDomainIs|isPlainHostName)\\s*\\(\\s*(\\w+)\\s*(?:,\\s*\"([^\"]*)\"\\s*)?\\)\\s*"); //$NON-NLS-1$

	public static boolean isPACEnabled() {
		String url = getPACFileURL();
		return url != null && url.trim().length() > 0;
	}

	public static String getPACFileURL() {
		return System.getProperty(PAC_URL_PROPERTY);
	}

	/**
	 * @param host the host name (or URL) to reach
	 * @return the proxies the PAC file gives for it, in order; DIRECT gives Proxy.NO_PROXY
	 */
	public static Proxy[] findProxyForURL(String host) throws PACParseException {
		String script = readScript();
		String hostName = host;
		try {
			if (host.indexOf("://") > 0) { //$NON-NLS-1$
				hostName = new URL(host).getHost();
			}
		} catch (Exception e) {
			throw new PACParseException("Bad URL " + host, e); //$NON-NLS-1$
		}
		int body = script.indexOf("FindProxyForURL"); //$NON-NLS-1$
		if (body < 0) {
			throw new PACParseException("No FindProxyForURL in " + getPACFileURL()); //$NON-NLS-1$
		}
		Matcher rule = RULE.matcher(script.substring(script.indexOf('{', body) + 1));
		while (rule.find()) {
			if (rule.group(1) == null || matches(rule.group(1), host, hostName)) {
				return toProxies(rule.group(2));
			}
		}
		throw new PACParseException("No rule answers for " + host); //$NON-NLS-1$
	}

	private static boolean matches(String condition, String url, String host) throws PACParseException {
		for (String part : condition.split("\\|\\|")) { //$NON-NLS-1$
			Matcher test = TEST.matcher(part);
			if (!test.matches()) {
				throw new PACParseException("Unsupported condition: " + part.trim()); //$NON-NLS-1$
			}
			String subject = "url".equals(test.group(3)) ? url : host; //$NON-NLS-1$
			String arg = test.group(4);
			boolean result;
			if ("isPlainHostName".equals(test.group(2))) { //$NON-NLS-1$
				result = subject.indexOf('.') < 0;
			} else if ("dnsDomainIs".equals(test.group(2))) { //$NON-NLS-1$
				result = arg != null && subject.endsWith(arg);
			} else {
				result = arg != null && subject.matches(arg.replace(".", "\\.").replace("*", ".*").replace("?", ".")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			}
			if (result != "!".equals(test.group(1))) { //$NON-NLS-1$
				return true;
			}
		}
		return false;
	}

	private static Proxy[] toProxies(String answer) throws PACParseException {
		List<Proxy> proxies = new ArrayList<Proxy>();
		for (String entry : answer.split(";")) { //$NON-NLS-1$
			String[] parts = entry.trim().split("\\s+"); //$NON-NLS-1$
			if (parts[0].equalsIgnoreCase("DIRECT")) { //$NON-NLS-1$
				proxies.add(Proxy.NO_PROXY);
			} else if (parts.length == 2 && parts[1].lastIndexOf(':') > 0) {
				int colon = parts[1].lastIndexOf(':');
				Proxy.Type type = parts[0].toUpperCase().startsWith("SOCKS") ? Proxy.Type.SOCKS : Proxy.Type.HTTP; //$NON-NLS-1$
				try {
					proxies.add(new Proxy(type, InetSocketAddress.createUnresolved(parts[1].substring(0, colon), Integer.parseInt(parts[1].substring(colon + 1)))));
				} catch (NumberFormatException e) {
					throw new PACParseException("Bad proxy entry: " + entry, e); //$NON-NLS-1$
				}
			} else if (parts[0].length() > 0) {
				throw new PACParseException("Bad proxy entry: " + entry); //$NON-NLS-1$
			}
		}
		return proxies.toArray(new Proxy[proxies.size()]);
	}

	private static String readScript() throws PACParseException {
		try {
			InputStream in = new URL(getPACFileURL()).openStream();
			try {
				return new String(in.readAllBytes(), "UTF-8"); //$NON-NLS-1$
			} finally {
				in.close();
			}
		} catch (Exception e) {
			throw new PACParseException("Cannot read PAC file " + getPACFileURL(), e); //$NON-NLS-1$
		}
	}
}
