/*
 * JFace action for one tray menu entry, either a drop-down that groups child actions in a
 * MenuManager or an entry that forwards to an IActionDelegate. Entries carry an id, plugin id,
 * icon path and menu path, which TrayMenuActionAdapter uses to find and run them. For drop-downs,
 * getMenuCreator builds the submenu from the manager's items; for delegate entries, run and
 * isEnabled pass through to the delegate.
 */
package com.ibm.collaboration.realtime.application;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.plugin.AbstractUIPlugin;

class TrayMenuAction extends Action {
        private IActionDelegate actionDelegate;
        private final String id;
        private String pluginId;
        private String icon;
        private final String label;
        private final String path;
        MenuManager manager;
        IMenuCreator creator;
        Menu cachedMenu;

        /**
         * Drop-down constructor: no delegate is set, so run does nothing and the entry only shows
         * child actions added through addAction.
         */
        TrayMenuAction(String id, String label, String path){
        	super(label, Action.AS_DROP_DOWN_MENU);
            this.id = id;
            this.label = label;
            this.path = path;

            this.manager = new MenuManager(label);
        }
        void addAction(Action a){
        	manager.add(a);
        }
        /**
         * Gets the menu creator for this particular action.
         * @return IMenuCreator
         */
        public IMenuCreator getMenuCreator() {
        	// A pulldown delegate keeps the menu creator provided by Action itself instead of the
        	// one built from the manager.
        	if (actionDelegate instanceof IWorkbenchWindowPulldownDelegate2)
        		return super.getMenuCreator();
            // The creator is built once and reused.
            if (creator==null) {
                // The delegate constructors never create a manager, so for them this stays null
                // and getMenuCreator returns null.
                if (manager!=null) {
                    creator = new IMenuCreator() {
                        public Menu getMenu(Control parent) {
                            return manager.createContextMenu(parent);
                        }
                        // Disposing only frees the cached submenu; control menus from
                        // createContextMenu are not tracked here.
                        public void dispose() {
                            if (cachedMenu!=null)
                                cachedMenu.dispose();
                        }
                        // Each call disposes the previously built submenu and refills a new one
                        // from the manager's current items, so changes to children show up the
                        // next time the menu opens; index -1 appends items in order.
                        public Menu getMenu(Menu parent) {
                            if (cachedMenu!=null)
                                cachedMenu.dispose();
                            cachedMenu = new Menu(parent);
                            IContributionItem[] items = manager.getItems();
                            if (items!=null) {
                                for (int i=0;i<items.length;i++) {
                                    items[i].fill(cachedMenu,-1);
                                }
                            }
                            return cachedMenu;
                        }
                    };
                }
            }
            return creator;
        }

        /**
         * Uses the default Action style, a plain push entry.
         */
        TrayMenuAction(IActionDelegate del, String id, String pluginId, String icon, String label, String path)
        {
            actionDelegate = del;
            this.id=id;
            this.pluginId = pluginId;
            this.icon = icon;
            this.label = label;
            this.path = path;
        }

        /**
         * Builds a drop-down style entry around a delegate; the isdrop argument is not read.
         */
        TrayMenuAction(IActionDelegate del, boolean isdrop, String id, String pluginId, String icon, String label, String path)
        {
        	 super(label, Action.AS_DROP_DOWN_MENU);
            actionDelegate = del;
            this.id=id;
            this.pluginId = pluginId;
            this.icon = icon;
            this.label = label;
            this.path = path;
        }

        public String getId() { return id;}

        public String getPath(){return path;}

        public String getPluginId() {return pluginId;}

        public ImageDescriptor getImageDescriptor()
        {
            // Without an icon path there is no image; otherwise the image is resolved from the
            // bundle named by pluginId.
            if (icon==null)
                return null;
            return AbstractUIPlugin.imageDescriptorFromPlugin(pluginId, icon);
        }

        public void run()
        {
            // The delegate receives null instead of this action.
            if (actionDelegate != null)
                actionDelegate.run(null);
        }
        /**
         * A tray-aware delegate decides whether its entry can be chosen.
         */
        public boolean isEnabled() {
            if (actionDelegate instanceof ISystemTrayActionDelegate)
                return ((ISystemTrayActionDelegate) actionDelegate).checkSystemTrayEnable();
            return super.isEnabled();
        }

        /**
         * Always returns the constructor label, whatever setText may have set.
         */
        public String getText() {
          return label;
        }

    }
