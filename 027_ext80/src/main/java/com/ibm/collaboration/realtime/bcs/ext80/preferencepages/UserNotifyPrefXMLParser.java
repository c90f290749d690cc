package com.ibm.collaboration.realtime.bcs.ext80.preferencepages;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the user's broadcast alert settings file written by BroadcastNotifyPrefs.saveAlerts: one
 * alert element (application and community attributes) per setting.
 */
public class UserNotifyPrefXMLParser {

	/**
	 * @return one UserBroadcastNotifyPrefs per alert element, in file order
	 */
	public List parseAlerts(InputSource source) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
		List alerts = new ArrayList();
		NodeList items = root.getElementsByTagName(BroadcastNotifyPrefs.ITEM_ALERT);
		for (int i = 0; i < items.getLength(); i++) {
			Element item = (Element) items.item(i);
			alerts.add(new UserBroadcastNotifyPrefs(item.getAttribute(BroadcastNotifyPrefs.ITEMPROP_APP),
					item.getAttribute(BroadcastNotifyPrefs.ITEMPROP_COMM)));
		}
		return alerts;
	}
}
