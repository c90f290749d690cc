// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found;
// a card shows the client's own card of the person.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.internal.BusinessCardCache;
import com.ibm.rcp.bizcard.internal.BusinessCardCore;
import com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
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

	/**
	 * The card of the person in a pop-up over the parent shell: the hover card of the client's live
	 * names business card service (contributed as a service of the client), which looks the person
	 * up by the id's mail address (the live-text action's contact id).
	 */
	public static BusinessCard getCard(Shell parent, IBCPersonId id, BusinessCardConfig config) {
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.collaboration.realtime.core.services")) { //$NON-NLS-1$
			if (!com.ibm.rcp.realtime.livenames.ui.BusinessCardService.SERVICE_TYPE.equals(e.getAttribute("type"))) //$NON-NLS-1$
				continue;
			HoverBusinessCard card;
			try {
				card = ((com.ibm.rcp.realtime.livenames.ui.BusinessCardService) e.createExecutableExtension("impl")).getHoverBusinessCard(parent); //$NON-NLS-1$
			} catch (CoreException ex) {
				throw new IllegalStateException(ex);
			}
			card.setLookupName((String) id.get("email")); //$NON-NLS-1$
			return new BusinessCard(card);
		}
		throw new IllegalStateException("no business card service"); //$NON-NLS-1$
	}

	public static void close(IBCPersonId id, BusinessCardCore core) {
		open.remove(core);
	}

	public static void clearCache() {
		BusinessCardCache.getInstance().clear();
	}
}
