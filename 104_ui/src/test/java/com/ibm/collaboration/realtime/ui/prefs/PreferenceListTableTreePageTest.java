package com.ibm.collaboration.realtime.ui.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * A list page shows the entries contributed to it; an entry that holds further entries may have
 * none yet (a node of the Notifications page answers null until its user adds some).
 */
class PreferenceListTableTreePageTest {

	@Test
	void aNodeWithoutChildrenIsListed() {
		final PreferenceListExtension node = (PreferenceListExtension) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { PreferenceListNode.class }, (proxy, method, args) -> {
					String name = method.getName();
					return name.equals("toString") || name.equals("getLabel") ? "Broadcast alerts"
							: name.equals("hashCode") ? Integer.valueOf(System.identityHashCode(proxy))
							: name.equals("equals") ? Boolean.valueOf(proxy == args[0])
							: method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		PreferenceListTableTreePage page = new PreferenceListTableTreePage("notifications", "Notifications") {
			@Override
			public PreferenceListExtension[] getPreferenceExtensions() {
				return new PreferenceListExtension[] { node };
			}
		};
		Shell shell = new Shell(Display.getDefault());
		try {
			page.createControl(shell);
			assertEquals(1, page.getTreeViewer().getTree().getItemCount());
			assertEquals(0, page.getTreeViewer().getTree().getItem(0).getItemCount());
		} finally {
			shell.dispose();
		}
	}
}
