/*
 * Shows a custom drawn list with one item inside a scrolled composite in an open shell, then
 * checks that setFocus puts the display's focus on the list control itself.
 */
package com.ibm.rtc.meetings.ui.list;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.rtc.meetings.ui.list.model.CustomDrawnListDataContainer;

import java.lang.reflect.Proxy;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** Job: the participant list takes the keyboard focus, so its arrow and Return keys work. */
class CustomDrawnListTest {

	@Test
	void setFocusGivesTheListItselfTheFocus() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		ScrolledComposite scrolled = new ScrolledComposite(shell, 0);
		CustomDrawnList list = new CustomDrawnList(scrolled, 0);
		list.setScrolledComposite(scrolled);
		final boolean[] selected = new boolean[1];
		// The item proxy keeps its selected flag in a one-element array, so isSelected returns
		// what setIsSelected last stored; it reports a size of 100 by 20.
		list.addItem((CustomDrawnListDataContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { CustomDrawnListDataContainer.class }, (proxy, method, args) -> {
					if (method.getName().equals("setIsSelected")) {
						selected[0] = (Boolean) args[0];
					}
					return method.getName().equals("computeSize") ? new Point(100, 20)
							: method.getName().equals("isSelected") ? (Object) selected[0] : null;
				}));
		scrolled.setContent(list);
		shell.setSize(200, 200);
		list.setSize(200, 200);
		shell.open();
		shell.forceActive();
		// Events are dispatched for half a second so the shell is shown and active before focus is
		// asked for.
		for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
			display.readAndDispatch();
		}

		list.setFocus();

		assertSame(list, display.getFocusControl());
		shell.dispose();
	}
}
