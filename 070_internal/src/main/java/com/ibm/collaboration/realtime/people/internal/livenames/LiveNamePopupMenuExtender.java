package com.ibm.collaboration.realtime.people.internal.livenames;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.internal.PartSite;
import org.eclipse.ui.internal.PopupMenuExtender;

public class LiveNamePopupMenuExtender extends PopupMenuExtender {
	private final static Logger logger = Logger.getLogger(LiveNamePopupMenuExtender.class.getName());
	private final IWorkbenchPart part;
	
	public LiveNamePopupMenuExtender(String menuId, MenuManager menuManager, ISelectionProvider selProvider, IWorkbenchPart part, boolean includeEditorInput) {
		// The part's site must be a PartSite with a model, and its context is passed on. Any other
		// site type fails with ClassCastException.
		super(menuId, menuManager, selProvider, part, ((PartSite) part.getSite()).getModel().getContext(),	includeEditorInput);
		this.part = part;
	}

	/*
	 * A part closed since the menu was made (a meeting room's view, once the room is left) has no
	 * page: the extender goes with it instead of rebuilding its menus on a registry change.
	 */
	public void registryChanged(IRegistryChangeEvent event) {
		if (part.getSite().getPage() == null) {
			dispose();
			return;
		}
		super.registryChanged(event);
	}
	

	/*
	 * Dispose an extender. If the default dispose fails, the registry
	 * and menu listeners are removed directly.
	 */
	public void dispose() {
		try {
			super.dispose();
		} catch (Exception e) {
			try {
				Platform.getExtensionRegistry().removeRegistryChangeListener(
						this);
	
				// getMethod finds only public methods. If getManager is not found, the menu
				// listener stays attached and the error is logged at FINE.
				Method m = PopupMenuExtender.class.getMethod("getManager"); //$NON-NLS-1$
				if (m != null) {
					MenuManager manager = (MenuManager) m.invoke(this);
					if (manager != null) {
						manager.removeMenuListener(this);
					}
				}
			} catch (NoSuchMethodException nsme) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, nsme.getMessage(), nsme);
				}
			} catch (Exception ex) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, ex.getMessage(), ex);
				}
			}
		}
	}
}
