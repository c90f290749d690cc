/*
 * Base pulldown delegate that obtains its menu creator from the subclass in init(IWorkbenchWindow)
 * and forwards both getMenu overloads and dispose to it; run and selectionChanged do nothing.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public abstract class MenuCreatorPulldownDelegate implements IWorkbenchWindowPulldownDelegate2 {

  /**
   * Null until init runs, so getMenu and dispose must not be called before it.
   */
  IMenuCreator menuCreator;

  public MenuCreatorPulldownDelegate() {
    super();
  }

  public void init(IWorkbenchWindow window) {
    menuCreator = getMenuCreator();
  }

  protected abstract IMenuCreator getMenuCreator();

  public void dispose() {
    menuCreator.dispose();
  }

  public Menu getMenu(Control parent) {
    return menuCreator.getMenu(parent);
  }

  public Menu getMenu(Menu parent) {
    return menuCreator.getMenu(parent);
  }

  public void selectionChanged(IAction action, ISelection selection) {
    // not needed
  }

  public void run(IAction action) {
    // not needed
  }

}
