/*
 * Builds STables in shells. One table gets a column and two rows, is laid out, and is checked for
 * item count, text and body placement. Another has its column format saved to text and loaded
 * back. Each shell is disposed in finally.
 */
package com.ibm.rcp.swt.swidgets.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class STableTest {

	@Test
	void showsRowsInAShell() {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout());
		try {
			STable table = new STable(shell, SWT.BORDER);
			STableColumn column = new STableColumn(table, SWT.LEFT);
			column.setWidth(150);
			table.setHeaderVisible(true);
			STableRow first = new STableRow(table, 0);
			first.setText(0, "Alice");
			STableRow second = new STableRow(table, 1);
			second.setText(0, "Bob");
			shell.setSize(300, 200);
			shell.open();
			// Laying out all descendants and then draining events gives the body real bounds
			// before they are read.
			shell.layout(true, true);
			while (display.readAndDispatch()) {
			}

			assertEquals(2, table.getItemCount());
			assertEquals("Bob", second.getText(0));
			assertTrue(table.getBody().getBounds().height > 0);
			// With the header visible, the body must start at or below the header height.
			assertTrue(table.getBody().getBounds().y >= table.getHeaderHeight());
			// Nothing has been scrolled, so the first row is the top item.
			assertSame(first, table.getTopItem());
		} finally {
			shell.dispose();
		}
	}

	@Test
	void aSavedFormatLoadsBack() throws Exception {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			STable table = new STable(shell, SWT.BORDER);
			new STableColumn(table, SWT.LEFT).setWidth(150);
			StringWriter format = new StringWriter();
			// The format goes to an in-memory string and is read back into the same table, so the
			// round trip must keep one column of width 150.
			table.saveFormat(format);

			table.loadFormat(new StringReader(format.toString()));

			assertEquals(1, table.getColumnCount());
			assertEquals(150, table.getColumn(0).getWidth());
		} finally {
			shell.dispose();
		}
	}
}
