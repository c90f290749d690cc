// Stand-in for the platform layer's styled action item (not served by any registry): the members
// the client calls. Shows an action as an item of a styled tool bar (com.ibm.rcp.swt).
package com.ibm.rcp.jface.action;

import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * An action item that fills an {@link SToolBar}: push, check or drop-down item with the action's
 * text, image and tool tip; selecting it runs the action, its arrow opens the action's menu.
 */
public class SActionContributionItem extends ActionContributionItem {

	private SToolItem item;

	private Image image;

	public SActionContributionItem(IAction action) {
		super(action);
	}

	public SActionContributionItem(ActionContributionItem item) {
		super(item.getAction());
		setId(item.getId());
		setMode(item.getMode());
	}

	public void fill(SToolBar parent, int index) {
		final IAction action = getAction();
		int style = SWT.PUSH;
		if (action.getStyle() == IAction.AS_CHECK_BOX) {
			style = SWT.CHECK;
		} else if (action.getStyle() == IAction.AS_DROP_DOWN_MENU) {
			style = SWT.DROP_DOWN;
		}
		item = index >= 0 ? new SToolItem(parent, style, index) : new SToolItem(parent, style);
		item.setData(this);
		ImageDescriptor descriptor = action.getImageDescriptor();
		if (descriptor != null) {
			image = descriptor.createImage(false);
			item.setImage(image);
		}
		if (image == null || (getMode() & MODE_FORCE_TEXT) != 0) {
			item.setText(action.getText() != null ? action.getText() : ""); //$NON-NLS-1$
		}
		item.setToolTipText(action.getToolTipText());
		item.setEnabled(action.isEnabled());
		item.setSelection(action.isChecked());
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				if (event.detail == SWT.ARROW) {
					IMenuCreator creator = action.getMenuCreator();
					if (creator != null) {
						Menu menu = creator.getMenu(item.getParent());
						Rectangle b = item.getBounds();
						Point p = item.getParent().toDisplay(b.x, b.y + b.height);
						menu.setLocation(p);
						menu.setVisible(true);
					}
					return;
				}
				if (action.getStyle() == IAction.AS_CHECK_BOX) {
					action.setChecked(item.getSelection());
				}
				if (action.isEnabled()) {
					action.runWithEvent(event);
				}
			}
		});
		final IPropertyChangeListener listener = new IPropertyChangeListener() {
			public void propertyChange(final PropertyChangeEvent event) {
				if (item == null || item.isDisposed()) {
					return;
				}
				// Actions change from any thread; the item is updated on its display's thread.
				if (item.getDisplay().getThread() != Thread.currentThread()) {
					item.getDisplay().asyncExec(new Runnable() {
						public void run() {
							propertyChange(event);
						}
					});
					return;
				}
				if (IAction.ENABLED.equals(event.getProperty())) {
					item.setEnabled(action.isEnabled());
				} else if (IAction.CHECKED.equals(event.getProperty())) {
					item.setSelection(action.isChecked());
				} else if (IAction.TEXT.equals(event.getProperty())) {
					item.setText(action.getText() != null ? action.getText() : ""); //$NON-NLS-1$
				} else if (IAction.TOOL_TIP_TEXT.equals(event.getProperty())) {
					item.setToolTipText(action.getToolTipText());
				}
			}
		};
		action.addPropertyChangeListener(listener);
		item.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				action.removePropertyChangeListener(listener);
				if (image != null) {
					image.dispose();
					image = null;
				}
			}
		});
	}

	/**
	 * Brings the item up to date with its action, whose state may change with no event (an action
	 * that works its enabled state out when asked): enabled, check and tool tip, and the image or
	 * text when that property is named.
	 */
	public void update(final String propertyName) {
		if (item == null || item.isDisposed()) {
			return;
		}
		if (item.getDisplay().getThread() != Thread.currentThread()) {
			item.getDisplay().asyncExec(new Runnable() {
				public void run() {
					update(propertyName);
				}
			});
			return;
		}
		IAction action = getAction();
		if (IAction.IMAGE.equals(propertyName) && action.getImageDescriptor() != null) {
			Image old = image;
			image = action.getImageDescriptor().createImage(false);
			item.setImage(image);
			if (old != null) {
				old.dispose();
			}
		} else if (IAction.TEXT.equals(propertyName) && (image == null || (getMode() & MODE_FORCE_TEXT) != 0)) {
			item.setText(action.getText() != null ? action.getText() : ""); //$NON-NLS-1$
		}
		item.setEnabled(action.isEnabled());
		item.setSelection(action.isChecked());
		item.setToolTipText(action.getToolTipText());
	}
}
