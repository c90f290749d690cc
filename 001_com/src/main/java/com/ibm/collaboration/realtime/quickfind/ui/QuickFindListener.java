package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

/**
 * Drives a QuickFindWidget from its text box: typing searches the local caches and shows the
 * drop-down, the arrow keys move through it, Enter acts on the selected row and Escape closes it.
 * The hint text shows while the box is empty and not focused.
 */
public class QuickFindListener implements DisposeListener, TraverseListener, MouseListener, ModifyListener,
		FocusListener, KeyListener {

	private final QuickFindWidget widget;

	private final MouseListener mouseAdapter = new MouseAdapter() {
		/**
		 * A click in a box holding a search shows its results again.
		 */
		public void mouseUp(MouseEvent e) {
			String text = widget.getTextBox().getText();
			if (e.button == 1 && isSearchText(text) && !widget.isSelected()) {
				widget.drop(text);
			}
		}
	};

	public QuickFindListener(QuickFindWidget widget) {
		this.widget = widget;
	}

	public MouseListener getMouseAdapter() {
		return mouseAdapter;
	}

	/**
	 * True for text the user typed: not empty and not the hint.
	 */
	private boolean isSearchText(String text) {
		return text.trim().length() > 0 && !text.equals(widget.getQuickTextMsg());
	}

	public void modifyText(ModifyEvent e) {
		// Text set by the widget itself (the hint) or while unfocused starts no search.
		if (!widget.isGetFocus()) {
			return;
		}
		String text = widget.getTextBox().getText();
		if (isSearchText(text)) {
			widget.drop(text);
		} else {
			widget.clear();
		}
	}

	public void focusGained(FocusEvent e) {
		widget.setGetFocus(true);
		StyledText textBox = widget.getTextBox();
		if (textBox.getText().equals(widget.getQuickTextMsg())) {
			textBox.setText(""); //$NON-NLS-1$
		}
		textBox.setForeground(null);
	}

	public void focusLost(FocusEvent e) {
		widget.setGetFocus(false);
		final StyledText textBox = widget.getTextBox();
		if (widget.getFocusChangeClearsText() || textBox.getText().length() == 0) {
			textBox.setText(widget.getQuickTextMsg());
			if (!SwtUtils.usingHighContrast()) {
				textBox.setForeground(widget.hintColor);
			}
		}
		// The drop-down closes once the focus has settled elsewhere; a click on one of its rows is
		// handled first. An open HTML business card keeps it.
		textBox.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!widget.isDisposed() && !textBox.isFocusControl() && !widget.htmlBusinessCardBeingDisplayed()) {
					widget.clear();
				}
			}
		});
	}

	public void keyPressed(KeyEvent e) {
		switch (e.keyCode) {
			case SWT.ARROW_UP:
			case SWT.ARROW_DOWN:
				widget.handleArrowKey(e.keyCode);
				e.doit = false;
				break;
			case SWT.ARROW_LEFT:
			case SWT.ARROW_RIGHT:
				// Left and right act on the selected row only; otherwise they move the caret.
				if (widget.isSelected()) {
					widget.handleArrowKey(e.keyCode);
					e.doit = false;
				}
				break;
			case SWT.PAGE_UP:
				widget.handleScrollKey(SWT.ARROW_UP);
				break;
			case SWT.PAGE_DOWN:
				widget.handleScrollKey(SWT.ARROW_DOWN);
				break;
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if (widget.isSelected()) {
					widget.handleSelection();
					e.doit = false;
				}
				break;
			case SWT.ESC:
				widget.clear();
				break;
			default:
				break;
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	/**
	 * While the drop-down shows a selected row, Enter and Escape belong to it, not to the dialog
	 * holding the widget.
	 */
	public void keyTraversed(TraverseEvent e) {
		if ((e.detail == SWT.TRAVERSE_RETURN || e.detail == SWT.TRAVERSE_ESCAPE) && widget.isSelected()) {
			e.doit = false;
		}
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	/**
	 * A click in the box while it shows the hint empties it for typing.
	 */
	public void mouseDown(MouseEvent e) {
		StyledText textBox = widget.getTextBox();
		if (textBox.getText().equals(widget.getQuickTextMsg())) {
			textBox.setText(""); //$NON-NLS-1$
		}
	}

	public void mouseUp(MouseEvent e) {
	}

	/**
	 * The widget is going away: its drop-down's shell is a child of the widget's shell and goes
	 * with it. Closing the drop-down here would make it a new shell under the shell being disposed.
	 */
	public void widgetDisposed(DisposeEvent e) {
	}
}
