/*
 * Checks that the multi-view's selection proxy hands a listener it already holds to each provider
 * it is later given, and that removing the listener from the proxy takes it off the current
 * provider and keeps it off any provider added afterwards. Stub providers record their listeners
 * in plain lists, so the test reads exactly what the proxy passed on.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.junit.jupiter.api.Test;

/**
 * The contact views' selection reaches the listeners of the multi view's provider through the
 * view that is current.
 */
class MultiViewSelectionProviderProxyTest {

	/**
	 * Builds a provider whose add and remove calls change the given list; its selection is null
	 * and setSelection does nothing, so only listener traffic can be observed.
	 */
	static ISelectionProvider provider(final List<ISelectionChangedListener> listeners) {
		return new ISelectionProvider() {
			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				listeners.add(listener);
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				listeners.remove(listener);
			}

			public ISelection getSelection() {
				return null;
			}

			public void setSelection(ISelection selection) {
			}
		};
	}

	@Test
	void listenerRemovedAfterTheFirstViewIsNotGivenToTheNext() {
		MultiViewSelectionProviderProxy proxy = new MultiViewSelectionProviderProxy();
		List<ISelectionChangedListener> tree = new ArrayList<ISelectionChangedListener>();
		List<ISelectionChangedListener> blank = new ArrayList<ISelectionChangedListener>();
		ISelectionChangedListener listener = e -> {
		};
		proxy.addSelectionChangedListener(listener);
		proxy.addSelectionProviderDelegate("tree", provider(tree));
		// The listener was registered before any delegate existed, so this shows the proxy
		// forwards listeners it already holds when a delegate arrives.
		assertEquals(List.of(listener), tree);

		proxy.removeSelectionChangedListener(listener);
		proxy.addSelectionProviderDelegate("blank", provider(blank));
		// The first delegate's list is empty again, so removing from the proxy also removed the
		// listener from the delegate it had been given to.
		assertEquals(List.of(), tree);
		assertEquals(List.of(), blank);
	}
}
