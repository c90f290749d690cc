/*
 * Builds the flat toolbar shown in an alert window, taking its buttons from one of two sources.
 * When the alert's options are an AlertInfo with a non-empty action-button list, each
 * MessageEventMenuMap becomes a MessageEventAction. That action is a push button, or a drop-down
 * whose menu comes from buildDropDownMenu when the map has several entries. Otherwise the action
 * items of the options' own toolbar manager are rewrapped so they show text. The manager built is
 * kept in a field so disableToolbar can dispose it after buildToolBar has run.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.realtime.alerts.AlertButtonAction;
import com.ibm.rcp.realtime.alerts.AlertWindow;
import com.ibm.rcp.realtime.alerts.MessageEventAction;

import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Creates a toolbar and adds any buttons needed for the alert's AlertInfo
 * or AlertOptions.
 */
public class DefaultAlertToolBar {
  /**
   * Tested for AlertInfo first; only that type's action-button list drives the first branch of
   * buildToolBar.
   */
  protected AlertOptions alertData;

  /**
   * Alert window whose shell and close handling the created actions and drop-down items use.
   */
  protected AlertWindow alertWindow;

  /**
   * Set by buildToolBar once a branch passes its early checks; stays null otherwise, which
   * disableToolbar tolerates.
   */
  SToolBarManager manager;

  public DefaultAlertToolBar(AlertOptions alertOptions, AlertWindow alert) {
    this.alertData = alertOptions;
    this.alertWindow = alert;
  }

  /**
   * Returns the toolbar control, or null when no usable button exists, so callers must handle a
   * null result. Both branches skip entries they cannot use, such as null maps or non-action
   * items, and return null if that leaves the manager empty.
   */
  public Control buildToolBar(Composite parent) {
    if (alertData instanceof AlertInfo
        && (((AlertInfo)alertData).getActionButtonsData() != null)
        && (((AlertInfo)alertData).getActionButtonsData().size() > 0)) {

      manager = new SToolBarManager(SWT.FLAT);
      for (int i = 0; i < ((AlertInfo)alertData).getActionButtonsData().size(); i++) {

        MessageEventMenuMap menuMap = (MessageEventMenuMap)((AlertInfo)alertData)
            .getActionButtonsData().get(i);
        if (menuMap != null) {
          String buttonName = menuMap.getDefaultOptionText();
          int style;
          // A map with several entries gets a drop-down arrow whose menu lists every entry, while
          // the button itself fires the default option's message event.
          if (menuMap.hasMultipleEntries()) {
            style = IAction.AS_DROP_DOWN_MENU;
          }
          else {
            style = IAction.AS_PUSH_BUTTON;
          }
          MessageEventAction action = new MessageEventAction(menuMap
              .getDefaultOptionMessageEvent(),
              style, menuMap.isCloseShellOnAction());
          if (buttonName != null) {
            action.setText(buttonName);
          }
          // The tooltip prefers the map's own non-empty tooltip text and otherwise falls back to
          // the button name; either one is passed through SwtUtils.removeMnemonic first.
          if (menuMap.getDefaultOptionToolTipText() != null
              && menuMap.getDefaultOptionToolTipText().length() > 0)
            action.setToolTipText(SwtUtils.removeMnemonic(menuMap
                .getDefaultOptionToolTipText()));
          else if (buttonName != null) {
            action.setToolTipText(SwtUtils.removeMnemonic(buttonName));
          }
          if (style == IAction.AS_DROP_DOWN_MENU) {
            action.setMenuCreator(buildDropDownMenu(menuMap));
          }
          action.setShell(alertWindow.getAlertShell());
          action.setAlertWindow(alertWindow);
          SActionContributionItem item = new SActionContributionItem(action);
          // Forced-text mode keeps the button label visible.
          item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
          manager.add(item);
        }
      }
      if (manager.getItems() == null || manager.getItems().length == 0)
        return null;
      return manager.createControl2(parent);
    }

    else if (alertData instanceof AlertOptions) {
      if (alertData.getToolBarManager() == null)
        return null;
      // An options toolbar with no items yields no control rather than an empty bar.
      if (alertData.getToolBarManager().getItems().length == 0)
        return null;
      manager = new SToolBarManager(SWT.FLAT);
      if (alertData.getToolBarManager() != null)
        for (int i = 0; i < alertData.getToolBarManager().getItems().length; i++) {
          IContributionItem toolitem = alertData
              .getToolBarManager()
              .getItems()[i];
          // Only action items are copied, so separators and other contribution items are dropped;
          // AlertButtonAction actions are also handed the alert window.
          if (toolitem instanceof ActionContributionItem) {
            SActionContributionItem item = new SActionContributionItem(
                (ActionContributionItem)toolitem);
            item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
            if (item.getAction() instanceof AlertButtonAction) {
              ((AlertButtonAction)item.getAction()).setAlertWindow(alertWindow);
            }
            manager.add(item);
          }
        }
      if (manager.getItems() == null || manager.getItems().length == 0)
        return null;

    }

    return manager.createControl2(parent);
  }

  /**
   * Disposes the manager from the last buildToolBar call; does nothing if none was created.
   */
  public void disableToolbar() {
    if (manager != null)
      manager.dispose();
  }

  /**
   * Supplies the drop-down menu for a multi-entry button. Each menu item is named by a map key,
   * and the keys are listed in sorted order through a TreeSet. Picking an item posts that key's
   * message event through the MessageProcessor singleton, then closes the alert if the map says so
   * for that key. A key with no message event does nothing when picked.
   */
  protected IMenuCreator buildDropDownMenu(final MessageEventMenuMap menuMap) {
    return new IMenuCreator() {
      // Holds the last menu built so the next getMenu or dispose call can release it.
      Menu cachedMenu;

      public Menu getMenu(Control parent) {
        // A new menu is built on every call; the previous one is disposed first.
        dispose();
        cachedMenu = new Menu(parent);
        Iterator iter = new TreeSet(menuMap.keySet()).iterator();
        while (iter.hasNext()) {
          final String itemName = (String)iter.next();
          MenuItem item = new MenuItem(cachedMenu, SWT.PUSH);
          if (itemName != null) {
            item.setText(itemName);
          }
          item.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent arg0) {
              if (menuMap.getMessageEvent(itemName) != null) {
                MessageProcessor.getInstance().postMessageEvent(
                    menuMap.getMessageEvent(itemName));
                if (menuMap.isCloseShellOnAction(itemName))
                  alertWindow.closeAlert();
              }
            }
          });
        }
        return cachedMenu;
      }

      public void dispose() {
        if (cachedMenu != null && !cachedMenu.isDisposed()) {
          cachedMenu.dispose();
        }
      }

      // A menu parent is resolved to its shell, so both overloads build the same menu.
      public Menu getMenu(Menu parent) {
        return getMenu(parent.getShell());
      }

    };
  }
}
