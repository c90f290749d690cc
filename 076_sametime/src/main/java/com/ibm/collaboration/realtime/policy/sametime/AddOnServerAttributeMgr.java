package com.ibm.collaboration.realtime.policy.sametime;

import com.ibm.collaboration.realtime.policy.PolicyPlugin;
import com.ibm.collaboration.realtime.policy.sametime.strings.LogMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/*
 * The AddOnServerAttributeMgr class processes the server attributes extension
 * point. Valid attribute Ids found there are appended to the base server
 * attribute Ids.
 * 
 */

public class AddOnServerAttributeMgr {

	private static final String s_className = PolicyPlugin.class.getName();
	private static final Logger s_logger = Logger.getLogger(AddOnServerAttributeMgr.s_className);

	/**
	 * Built on class load, so the extension registry is read once, the first time this class is
	 * used.
	 */
	private static AddOnServerAttributeMgr addOnServerAttributeMgr = new AddOnServerAttributeMgr();

	private Map<Integer, AddOnServerAttribute> addOnServerAttributeMap;

	private AddOnServerAttributeMgr() {
		if (addOnServerAttributeMap == null) {
			addOnServerAttributeMap = new HashMap<Integer, AddOnServerAttribute>();
			loadServerAttributeIdsExtensions();
		}
	}

	public static AddOnServerAttributeMgr getInstance() {
		return addOnServerAttributeMgr;
	}

	/**
	 * Get a complete list of all Server Policy Ids (CORE and Add-Ins).
	 * 
	 * @param rsids
	 *            an int[] that can include the base Policy Ids.
	 * 
	 * @return An int[] holding the base and Add-In policy Ids.
	 */
	public int[] getAllServerAttributeIds(int[] rsids) {
		s_logger.entering(s_className, "getAllServerAttributeIds");

		int[] allids = rsids;

		// Drop add-on ids that duplicate base ids
		for (int i = 0; i < rsids.length; i++) {
			Integer a = rsids[i];
			if (addOnServerAttributeMap.containsKey(a)) {
				addOnServerAttributeMap.remove(a);
				if (s_logger.isLoggable(Level.WARNING)) {
					s_logger.log(Level.WARNING, LogMessages.warn_serverattributes_dupe_default, new Object[] { a.toString() });
				}
			}
		}

		if (addOnServerAttributeMap.size() > 0) {
			allids = new int[rsids.length + addOnServerAttributeMap.size()];
			System.arraycopy(rsids, 0, allids, 0, rsids.length);
			int cnt = rsids.length;
			// Add-on ids follow HashMap iteration order, not registration order.
			Iterator<Integer> i = addOnServerAttributeMap.keySet().iterator();
			while (i.hasNext()) {
				allids[cnt++] = i.next();
			}
		}

		debugPrint(allids);

		s_logger.exiting(s_className, "getAllServerAttributeIds", LogMessages.trace_serverattributes_no_addon);

		return allids;
	}

	AddOnServerAttribute getAddOnServerAttribute(int attrId) {
		return addOnServerAttributeMap.get(attrId);
	}

	/*
	 * The loadServerAttributeIdsExtensions method processes the following
	 * extension point:
	 * 
	 * com.ibm.collaboration.realtime.policy.serverattributes
	 * 
	 * <extension point="com.ibm.collaboration.realtime.policy.serverattributes"
	 * > <serverattribute id="101" type="string" desc="yyy"/>
	 * </extension>
	 * 
	 * serverattribute@id ~ Sametime attribute Id. serverattribute@type ~ The
	 * type of the attribute (long, int, boolean, otherwise string).
	 * serverattribute@desc ~ A brief description, used in logging and tracing.
	 */
	private void loadServerAttributeIdsExtensions() {

		IExtensionRegistry er = Platform.getExtensionRegistry();

		s_logger.entering(s_className, "loadServerAttributeIdsExtensions");

		IExtensionPoint extPt = er.getExtensionPoint("com.ibm.collaboration.realtime.policy.serverattributes");

		if (extPt == null) {
			// No such extension point is defined
			s_logger.exiting(s_className, "loadServerAttributeIdsExtensions");
			return;
		}

		IExtension[] extensions = extPt.getExtensions();
		if (extensions == null) {
			// The engine does not offer any explicit extensions
			s_logger.exiting(s_className, "loadServerAttributeIdsExtensions");
			return;
		}

		// The first contribution for an id wins. Later ones with the same id are logged and
		// skipped.
		for (int i = 0; i < extensions.length; i++) {
			String namespace = extensions[i].getContributor().getName();

			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			if (configElements == null) {
				continue; //no valid configuration elements
			}

			for (int j = 0; j < configElements.length; j++) {
				IConfigurationElement[] serverAttribute = configElements[j].getChildren();
				for (int k = 0; k < serverAttribute.length; k++) {

					try {

						// The id is trimmed before parsing. A non-numeric id is reported below and
						// only that entry is skipped.
						Integer id = Integer.valueOf(serverAttribute[k].getAttribute("id").trim());
						AddOnServerAttribute dupe = new AddOnServerAttribute(id, convertAttrType(serverAttribute[k].getAttribute("type")), serverAttribute[k]
								.getAttribute("desc"));

						if (!addOnServerAttributeMap.containsKey(id)) {
							addOnServerAttributeMap.put(id, dupe);
							if (s_logger.isLoggable(Level.FINER)) {
								s_logger.log(Level.FINER, LogMessages.trace_serverattributes_added, new Object[] { dupe.toString(), namespace });
							}
						} else {
							// Write a warning to log
							if (s_logger.isLoggable(Level.WARNING)) {
								s_logger.log(Level.WARNING, LogMessages.warn_serverattributes_dupe_contrib, new Object[] { id.toString(), namespace });
							}
						}

					} catch (NumberFormatException ignore) {
						// Write a warning to log
						if (s_logger.isLoggable(Level.WARNING)) {
							s_logger.log(Level.WARNING, LogMessages.warn_serverattributes_bad, new Object[] { serverAttribute[k].getAttribute("id"), namespace });
						}
					}
				}
			}
		}

		s_logger.exiting(s_className, "loadServerAttributeIdsExtensions");
	}

	/**
	 * Convert the addon server attribute type to byte.
	 * 
	 * @param name
	 *            is the type of the addon server value.
	 * @return The byte type of the addon server type: 4 long, 3 int,
	 *         2 boolean, 1 otherwise.
	 */
	private byte convertAttrType(String name) {
		byte type = 1;

		if ("long".equals(name)) {
			type = 4;
		} else if ("int".equals(name)) {
			type = 3;
		} else if ("boolean".equals(name)) {
			type = 2;
		}

		return type;
	}

	/**
	 * Write the contents of the rsids int[] to the logging service.
	 * 
	 * @param rsids
	 *            an int[] that constitutes the server attribute Ids for the Add-In.
	 */
	private void debugPrint(int[] rsids) {

		if (s_logger.isLoggable(Level.FINE)) {
			String debugText = Integer.toString(rsids[0]);
			for (int i = 1; i < rsids.length; i++) {
				debugText += ", " + Integer.toString(rsids[i]);
			}
			s_logger.log(Level.FINE, LogMessages.trace_serverattributes_addon, new Object[] { Integer.valueOf(rsids.length), debugText });
		}

	}
}
