/*
 * Gathers the contributed transfer providers on first use and adds their transfers to drop
 * targets. getInstance hands out one shared registry, and getProviders creates each contributed
 * class once and caches the list, so every later loadTransfers call reuses the same provider
 * objects. loadTransfers keeps what a target already accepts and appends the contributed kinds
 * after it.
 */
package com.ibm.collaboration.realtime.ui.dnd;

import com.ibm.collaboration.realtime.ui.UiPlugin;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.Transfer;

/**
 * The kinds of data the client's drop targets accept: those of the {@link TransferProvider}s
 * contributed to the extension point "com.ibm.collaboration.realtime.ui.transferProviders"
 * (element "transferProvider", attribute "class"), read once.
 */
public class DragAndDropSupportRegistry {

	public static final String EXTENSION_POINT = UiPlugin.PLUGIN_ID + ".transferProviders"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(DragAndDropSupportRegistry.class.getPackage().getName());
	private static DragAndDropSupportRegistry instance;

	private List<TransferProvider> providers;

	private DragAndDropSupportRegistry() {
	}

	public static synchronized DragAndDropSupportRegistry getInstance() {
		if (instance == null)
			instance = new DragAndDropSupportRegistry();
		return instance;
	}

	/**
	 * Synchronized so that two threads calling first do not both fill the list. The list is built
	 * once, so a missing extension registry or a contribution whose class fails to load (logged
	 * and skipped) leaves it short until the client restarts.
	 */
	private synchronized List<TransferProvider> getProviders() {
		if (providers == null) {
			providers = new ArrayList<TransferProvider>();
			if (Platform.getExtensionRegistry() != null) {
				for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
					try {
						providers.add((TransferProvider) element.createExecutableExtension("class")); //$NON-NLS-1$
					} catch (CoreException e) {
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			}
		}
		return providers;
	}

	/** Lets the target take the contributed kinds of data (besides those it took before). */
	public void loadTransfers(DropTarget target) {
		// A LinkedHashSet keeps the target's own transfers first and in order and drops repeats:
		// with [TextTransfer] present and a provider returning PersonIdTransfer.getInstance(), the
		// result is [TextTransfer, PersonIdTransfer], and running again on that target adds
		// nothing.
		Set<Transfer> transfers = new LinkedHashSet<Transfer>();
		Transfer[] present = target.getTransfer();
		if (present != null) {
			for (Transfer t : present)
				transfers.add(t);
		}
		for (TransferProvider provider : getProviders()) {
			// Each call asks every provider again; a null result is skipped.
			Transfer t = provider.createTransfer();
			if (t != null)
				transfers.add(t);
		}
		target.setTransfer(transfers.toArray(new Transfer[transfers.size()]));
	}
}
