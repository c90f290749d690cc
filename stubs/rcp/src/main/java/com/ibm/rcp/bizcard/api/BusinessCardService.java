// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/** Opens cards of persons and keeps who waits for their content. */
public class BusinessCardService {

	private static final Map<BusinessCardCore, IBCPersonId> open = new ConcurrentHashMap<BusinessCardCore, IBCPersonId>();

	/** Gives the core the cached content of the person, and keeps it for later content. */
	public static void initPerson(BusinessCardCore core, IBCPersonId id, BusinessCardConfig config) {
		open.put(core, id);
		IBusinessCardContent content = BusinessCardCache.getInstance().getFromCache(id);
		core.init(id, content, config);
		if (content != null) {
			core.updateContent(content);
		}
	}

	/** The card part of the person in the parent; null without a card server. */
	public static BusinessCardPart getPart(Composite parent, int style, IBCPersonId id, BusinessCardConfig config) {
		return null;
	}

	/** The card of the person in a pop-up over the parent shell. */
	public static BusinessCard getCard(Shell parent, IBCPersonId id, BusinessCardConfig config) {
		Shell shell = new Shell(parent, org.eclipse.swt.SWT.ON_TOP | org.eclipse.swt.SWT.TOOL);
		shell.setSize(300, 150);
		return new BusinessCard(shell);
	}

	public static void close(IBCPersonId id, BusinessCardCore core) {
		open.remove(core);
	}

	public static void clearCache() {
		BusinessCardCache.getInstance().clear();
	}
}
