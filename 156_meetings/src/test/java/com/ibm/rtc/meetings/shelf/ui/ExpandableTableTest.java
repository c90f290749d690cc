/*
 * Exercises the shelf's expandable table through its items: which item is selected after the
 * selected one is deleted, and key handling after an item's action links are cleared and rebuilt.
 */
package com.ibm.rtc.meetings.shelf.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The meetings shelf's room list: removing a room and keyboard use of a room's links. */
class ExpandableTableTest {

	/**
	 * Field initialisers run for every test instance, so each test starts with its own shell and
	 * an empty table, both released by dispose.
	 */
	private final Shell shell = new Shell();
	private final ExpandableTable table = new ExpandableTable(shell, SWT.NONE);

	@AfterEach
	void dispose() {
		shell.dispose();
	}

	@Test
	void removingTheSelectedRoomSelectsTheNextOne() {
		ExpandableTableItem first = new ExpandableTableItem(table, SWT.NONE);
		ExpandableTableItem second = new ExpandableTableItem(table, SWT.NONE);
		// The first item added is already selected without any explicit selection call.
		assertSame(first, table.getSelectedItem());
		table.deleteItem(first);
		assertSame(second, table.getSelectedItem());
	}

	@Test
	void aKeyAfterTheLinksAreRebuiltActsOnTheRoom() {
		ExpandableTableItem item = new ExpandableTableItem(table, SWT.NONE);
		item.addActionLink("Enter", null);
		item.addActionLink("More", null);
		item.tabNext();
		item.tabNext();
		// After two tabs over two links, the links are cleared and only one is re-added before the
		// key press; the expected outcome is that the item is no longer selected.
		item.clearActionLinks();
		item.addActionLink("Enter", null);
		item.keyDown();
		assertFalse(item.isSelected());
	}
}
