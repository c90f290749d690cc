/*
 * Collects entries per column through addItem, addOption, addIndentedOption and addSeparator. open
 * then builds an on-top tool shell of equal-width columns at the location last given to
 * setLocation, or 0,0 if none was set. Each column shows its title, then its entries in the order
 * added: separators as lines, items and options as flat push or check buttons. Each button takes
 * its text, tooltip, enabled state and checked state from the action at the moment open runs.
 * Selecting a button closes the shell and then runs the action; the shell also closes when it is
 * deactivated.
 */
package com.ibm.collaboration.realtime.telephony.ui.widgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A drop-down panel of columns, each with a title and a list of actions (push items, and check
 * options that may be indented). Choosing an item runs its action and closes the panel, as does
 * leaving it. Columns are numbered from 1.
 */
public class MegaDialog {

	private final Shell _parent;
	private final String[] _titles;
	/**
	 * One list per column. Each entry is either {action, SWT style, indent in pixels} or the
	 * single element {SEPARATOR}.
	 */
	private final List<List<Object[]>> _columns = new ArrayList<List<Object[]>>();
	private Shell _shell;
	private int _x;
	private int _y;

	/**
	 * A marker that open recognises by identity; no action can equal it.
	 */
	private static final Object SEPARATOR = new Object();

	public MegaDialog(Shell parent, int columns, String[] titles) {
		_parent = parent;
		_titles = titles;
		for (int i = 0; i < columns; i++) {
			_columns.add(new ArrayList<Object[]>());
		}
	}

	public void addItem(int column, IAction action) {
		// Columns count from 1: column 1 is list 0, and a column of 0 or above the count given to
		// the constructor makes ArrayList.get throw IndexOutOfBoundsException.
		_columns.get(column - 1).add(new Object[] { action, Integer.valueOf(SWT.PUSH), Integer.valueOf(0) });
	}

	public void addOption(int column, IAction action) {
		addIndentedOption(column, 0, action);
	}

	public void addIndentedOption(int column, int indent, IAction action) {
		_columns.get(column - 1).add(new Object[] { action, Integer.valueOf(SWT.CHECK), Integer.valueOf(indent) });
	}

	public void addSeparator(int column) {
		_columns.get(column - 1).add(new Object[] { SEPARATOR });
	}

	public void setLocation(int x, int y) {
		_x = x;
		_y = y;
	}

	public void open() {
		_shell = new Shell(_parent, SWT.ON_TOP | SWT.TOOL);
		// The true argument makes every column as wide as the widest one.
		_shell.setLayout(new GridLayout(_columns.size(), true));
		for (int i = 0; i < _columns.size(); i++) {
			Composite column = new Composite(_shell, SWT.NONE);
			column.setLayout(new GridLayout(1, false));
			column.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			Label title = new Label(column, SWT.NONE);
			// A missing or null title still gets an empty label, so the entries of all columns
			// start on the same row.
			title.setText(_titles != null && i < _titles.length && _titles[i] != null ? _titles[i] : "");
			for (Object[] entry : _columns.get(i)) {
				if (entry[0] == SEPARATOR) {
					new Label(column, SWT.SEPARATOR | SWT.HORIZONTAL)
							.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					continue;
				}
				final IAction action = (IAction) entry[0];
				int style = ((Integer) entry[1]).intValue();
				Button button = new Button(column, style | SWT.FLAT);
				button.setText(action.getText() != null ? action.getText() : "");
				button.setToolTipText(action.getToolTipText());
				button.setEnabled(action.isEnabled());
				if (style == SWT.CHECK) {
					button.setSelection(action.isChecked());
				}
				GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
				data.horizontalIndent = ((Integer) entry[2]).intValue();
				button.setLayoutData(data);
				button.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// For a check option, the button's new state is copied to the action
						// first, so run() sees the value the user just chose.
						if ((((Button) e.widget).getStyle() & SWT.CHECK) != 0) {
							action.setChecked(((Button) e.widget).getSelection());
						}
						close();
						action.run();
					}
				});
			}
		}
		_shell.addShellListener(new ShellAdapter() {
			public void shellDeactivated(ShellEvent e) {
				close();
			}
		});
		// The shell is packed to its content before it is placed and opened.
		_shell.pack();
		_shell.setLocation(_x, _y);
		_shell.open();
	}

	public void close() {
		if (_shell != null && !_shell.isDisposed()) {
			_shell.dispose();
		}
	}
}
