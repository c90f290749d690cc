/*
 * Checks that the add-URL row accepts an absolute URL with spaces around it and rejects plain
 * text, by typing into the row's text field inside a throwaway shell and asking the row for its
 * verdict.
 */
package com.ibm.rtc.meetings.sharedurls.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class AddUrlWidgetTest {

	@Test
	void webLinksTabKeepsOnlyAbsoluteUrls() {
		Shell shell = new Shell(Display.getDefault());
		try {
			AddUrlWidget row = new AddUrlWidget(shell, SWT.NONE, new UrlContentCreatorView());
			// The cast relies on the text field being the row's second child; if the row's
			// children are reordered, this lookup fails with a ClassCastException.
			Text field = (Text) row.getChildren()[1];
			field.setText(" http://localhost:8080/room ");
			assertTrue(row.isUrlValid());
			field.setText("not a link");
			assertFalse(row.isUrlValid());
		} finally {
			shell.dispose();
		}
	}
}
