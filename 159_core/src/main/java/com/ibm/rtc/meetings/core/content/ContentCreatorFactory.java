/*
 * Builds the content creators and creator views of one session from the extension registry.
 * Creators are made lazily on the first lookup, each initialized with the session, and cached
 * under its extension's "type" attribute. Views are made afresh on each call and given the
 * session. An element whose class cannot be instantiated is logged and skipped, and so is one
 * whose object lacks the expected interface, though that case is not logged.
 */
package com.ibm.rtc.meetings.core.content;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SharedMapsPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * The content creators and creator views of one session, made from the extensions of
 * com.ibm.rtc.meetings.core.contentCreator (keyed by their "type") and
 * com.ibm.rtc.meetings.core.contentCreatorView.
 */
public class ContentCreatorFactory {

	private static Logger logger = Logger.getLogger(ContentCreatorFactory.class.getName());

	private Session session = null;
	/**
	 * Null until the first getCreatorMap call, then built once and reused; the LinkedHashMap keeps
	 * registry order, which getContentCreators returns.
	 */
	private Map<String, IContentCreator> creators = null;

	public ContentCreatorFactory(Session session) {
		this.session = session;
	}

	/**
	 * @return the creator for the content type, or null when none is contributed
	 */
	public IContentCreator getContentCreator(String type) {
		return getCreatorMap().get(type);
	}

	public IContentCreator[] getContentCreators() {
		return getCreatorMap().values().toArray(new IContentCreator[0]);
	}

	/**
	 * Each call makes new views, since a view belongs to the dialog that shows it.
	 */
	public IContentCreatorView[] getContentCreatorViews() {
		List<IContentCreatorView> views = new ArrayList<IContentCreatorView>();
		for (IConfigurationElement element : getElements(SharedMapsPlugin.CONTENT_CREATOR_VIEW_EXT_ID)) {
			Object view = create(element);
			if (view instanceof IContentCreatorView) {
				((IContentCreatorView) view).setSession(session);
				views.add((IContentCreatorView) view);
			}
		}
		return views.toArray(new IContentCreatorView[views.size()]);
	}

	/**
	 * Synchronized so that concurrent first calls cannot build and initialize two sets of
	 * creators.
	 */
	private synchronized Map<String, IContentCreator> getCreatorMap() {
		if (creators == null) {
			creators = new LinkedHashMap<String, IContentCreator>();
			for (IConfigurationElement element : getElements(SharedMapsPlugin.CONTENT_CREATOR_EXT_ID)) {
				Object creator = create(element);
				if (creator instanceof IContentCreator) {
					((IContentCreator) creator).initialize(session);
					if (creator instanceof AbstractContentCreator) {
						((AbstractContentCreator) creator).setContentCreatorId(element.getAttribute("id")); //$NON-NLS-1$
					}
					// Two elements with the same "type" are both created and initialized, but the
					// later one replaces the earlier in the map.
					creators.put(element.getAttribute("type"), (IContentCreator) creator); //$NON-NLS-1$
				}
			}
		}
		return creators;
	}

	private IConfigurationElement[] getElements(String pointId) {
		// With no extension registry, this returns an empty array, so no creators or views are
		// made instead of an exception being thrown.
		if (Platform.getExtensionRegistry() == null) {
			return new IConfigurationElement[0];
		}
		return Platform.getExtensionRegistry().getConfigurationElementsFor(pointId);
	}

	/**
	 * Returns null on failure; the instanceof checks of both callers then drop that element.
	 */
	private Object create(IConfigurationElement element) {
		try {
			return element.createExecutableExtension("class"); //$NON-NLS-1$
		} catch (CoreException e) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Cannot create " + element.getAttribute("class"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			return null;
		}
	}
}
