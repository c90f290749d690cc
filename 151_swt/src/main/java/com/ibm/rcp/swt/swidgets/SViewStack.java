package com.ibm.rcp.swt.swidgets;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/**
 * A column of view forms (shelves), one below the other in the order of its controls. Each form
 * gets its preferred height; the last one takes the height left.
 */
public class SViewStack extends Composite {

	private boolean collapseable = true;

	public SViewStack(Composite parent, int style) {
		super(parent, style);
		setLayout(new StackLayout());
	}

	public void setCollapseable(boolean collapseable) {
		this.collapseable = collapseable;
	}

	public boolean getCollapseable() {
		return collapseable;
	}

	/**
	 * Adds a view form with the title and icon at the end of the stack; dataIndex is kept in the
	 * form's data under "dataIndex".
	 */
	public SViewForm createViewForm(String title, Image icon, int dataIndex) {
		SViewForm form = new SViewForm(this, SWT.NONE);
		form.setTitle(title);
		if (icon != null) {
			form.setIcon(icon);
		}
		form.setData("dataIndex", new Integer(dataIndex)); //$NON-NLS-1$
		return form;
	}

	/**
	 * The controls of the stack in order; with all false, only the visible ones.
	 */
	public Control[] getControls(boolean all) {
		Control[] children = getChildren();
		List result = new ArrayList();
		for (int i = 0; i < children.length; i++) {
			if (all || children[i].getVisible()) {
				result.add(children[i]);
			}
		}
		return (Control[]) result.toArray(new Control[result.size()]);
	}

	/**
	 * Puts the stack's controls in the given order.
	 */
	public void setControls(Control[] controls) {
		Control previous = null;
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] == null || controls[i].isDisposed() || controls[i].getParent() != this) {
				continue;
			}
			if (previous == null) {
				controls[i].moveAbove(null);
			} else {
				controls[i].moveBelow(previous);
			}
			previous = controls[i];
		}
		layout(true);
	}

	private static class StackLayout extends Layout {

		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			Control[] children = ((SViewStack) composite).getControls(false);
			int width = 0;
			int height = 0;
			for (int i = 0; i < children.length; i++) {
				Point size = children[i].computeSize(wHint, SWT.DEFAULT, flushCache);
				width = Math.max(width, size.x);
				height += size.y;
			}
			return new Point(wHint != SWT.DEFAULT ? wHint : width, hHint != SWT.DEFAULT ? hHint : height);
		}

		protected void layout(Composite composite, boolean flushCache) {
			Rectangle area = composite.getClientArea();
			Control[] children = ((SViewStack) composite).getControls(false);
			int y = area.y;
			for (int i = 0; i < children.length; i++) {
				int height = children[i].computeSize(area.width, SWT.DEFAULT, flushCache).y;
				if (i == children.length - 1) {
					height = Math.max(height, area.y + area.height - y);
				}
				children[i].setBounds(area.x, y, area.width, height);
				y += height;
			}
		}
	}
}
