package com.ibm.collaboration.realtime.instantshare.actions;

import com.ibm.collaboration.realtime.appshare.ShareWindow;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareHost;
import com.ibm.collaboration.realtime.instantshare.pages.InstantShareHost85;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.lotus.sametime.appshare.MonitorInfo;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MenuCreator implements IMenuCreator {
    private ImageRegistry _imageReg = null;
    private List _selectionListeners = null;
    // This parameter determines if the menu is enabled or disabled
    // It is done like this because the menu is instantiated once, and then re-used
    // many times. The parameter is set by the populating action.
    private static boolean isEnabled  = true;
    // This parameter determines if the menu as a toolbar menu is enabled or disabled
    // It is done like this because the menu is instantiated once, and then re-used
    private boolean isToolbarMenu = false;
    // This parameter determines if secondary forms of sharing are enabled
    private boolean _secondarySharingEnabled = true;
    // The last dropdown menu built by getMenu(Control)
    private Menu _dropDownMenu = null;
    
    public MenuCreator() {
        _imageReg = InstantSharePlugin.getDefault().getImageRegistry();
        _selectionListeners = new ArrayList();
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#dispose()
     */
    public void dispose() {
        if (_dropDownMenu != null && !_dropDownMenu.isDisposed()) {
            _dropDownMenu.dispose();
        }
        _dropDownMenu = null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
     */
    public Menu getMenu(Control parent) {
        // Every call builds a new Menu with its own MenuHandler; the previous one is disposed and
        // the new one is kept until the next call or dispose.
        dispose();
        Menu menu = new Menu(parent);
        menu.addMenuListener(new MenuHandler());
        buildMenu(menu);
        _dropDownMenu = menu;
        
        return menu;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Menu)
     */
    public Menu getMenu(Menu parent) {
        Menu menu = new Menu(parent);
        menu.addMenuListener(new MenuHandler());
        buildMenu(menu);
        
        return menu;
    }
    
    private boolean isEnabled() {
        // A toolbar menu is always enabled; otherwise the shared static flag decides.
        if ( ! isEnabled && ! isToolbarMenu) 
            return false;
        
        return true;
    }
    
    
    public void setEnabled(boolean enabled) {
        setEnabled(enabled, false);
    }
    
    
    /**
     * A flag used by the populating action to determine whether this view is enabled or not
     * 
     * @param enabled   Is this view enabled or not
     * @param fromToolbar  Is this call from the toolbar? 
     */
    public void setEnabled(boolean enabled, boolean fromToolbar) {
        // This field is static, so the value set here applies to every MenuCreator instance, not
        // just this one.
        isEnabled = enabled;
        // Every call resets this flag, so setEnabled(boolean) always clears the toolbar override.
        isToolbarMenu = fromToolbar;
    }
    /**
     * A method used by the populating action to determine what types of sharing are allowed
     * 
     * @param sharingTypes sharing modes available; below 2, desktop and frame sharing are precluded
     */
    public void setSharingTypesAllowed(int sharingTypes) {
        // Zero, negative and 1 all hide the desktop and frame items, and only the application item
        // is built.
        if (sharingTypes < 2) {
            _secondarySharingEnabled = false;
        } else {
            _secondarySharingEnabled = true;
        }
    }
    
    /**
     * Builds the menu, either for popup menu, or dropdown menu
     * 
     * @param menu  Menu that should get filled up
     */
    private void buildMenu(Menu menu) {
        MenuItem item = new MenuItem(menu, SWT.CASCADE);
        item.setText(Messages.menuitem_shareapplication);
        // The state is only a starting value; menuShown sets it again every time the menu opens.
        item.setEnabled(isEnabled());
        
        if (_secondarySharingEnabled){
            createDesktopMenu(menu);
        }
        
        if (_secondarySharingEnabled){
            item = new MenuItem(menu, SWT.PUSH);
            item.setText(Messages.menuitem_shareframe);
            item.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // sharing type 2: frame
                    startAppClicked(2,0);
                }
            });
            item.setEnabled(isEnabled());
        }
    }
    
    /**
     * Generate menu for sharing an entire desktop
     * @param menu the menu to add desktop menuitem(s) to
     */
    private void createDesktopMenu(Menu menu){
        List monitors = null;
        // Monitors are only listed when the menu is enabled. Otherwise the list stays null and the
        // single whole-desktop item with -1 is built.
        if (isEnabled()) {
            if (InstantSharePlugin.getDefault().use85Appshare()) {
                monitors = InstantShareHost85.getMonitorsList();
            } else {
                monitors = InstantShareHost.getMonitorsList();
            }
        } 
        
        if (monitors != null && monitors.size() > 0) {
            // Several monitors give a cascade with one entry per monitor. Exactly one gives a
            // plain item bound to that monitor's handle.
            if (monitors.size() > 1) {
                //multi-monitor sharing
                MenuItem item = new MenuItem(menu, SWT.CASCADE);
                item.setText(Messages.menuitem_sharedesktop);
    
                Menu subMenu = new Menu(item);
                item.setMenu(subMenu);
    
                ListIterator monitorsIterator = monitors.listIterator();
                while (monitorsIterator.hasNext()) {
                    MonitorInfo monitor = (MonitorInfo)monitorsIterator.next();
    
                    MenuItem subItem = new MenuItem(subMenu, SWT.PUSH);
                    // The size is the width and height from the bounds; left 0, right 1920, top 0,
                    // bottom 1080 gives "1920 x 1080".
                    subItem.setText(NLS.bind(monitor.isPrimaryMonitor ?
                            Messages.menuitem_default_monitor :
                                Messages.menuitem_additional_monitor,
                                (monitor.right-monitor.left) + " x " + (monitor.bottom - monitor.top)));
                    subItem.addSelectionListener(new MonitorSelectionHandler(monitor.handle));
                }
            } else {
                //single monitor sharing
                MonitorInfo monitor = (MonitorInfo)monitors.get(0);
                MenuItem item = new MenuItem(menu, SWT.PUSH);
                item.setText(Messages.menuitem_sharedesktop);
                item.addSelectionListener(new MonitorSelectionHandler(monitor.handle));
                item.setEnabled(isEnabled());
            }
        } else {
            //failed to enumerate monitor data, share the whole desktop
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(Messages.menuitem_sharedesktop);
            // -1 is passed in place of a monitor handle to mean the whole desktop.
            item.addSelectionListener(new MonitorSelectionHandler(-1));
            item.setEnabled(isEnabled());
        }
    }
    
    /**
     * Generates the submenu for a given menu item
     * 
     * @param parentItem    
     */
    private void createSubMenu(MenuItem parentItem) {
        Menu subMenu = new Menu(parentItem);
        parentItem.setMenu(subMenu);
        // The list stays null when disabled, which leaves the submenu empty.
        List apps = null;
        if (isEnabled()) {
            if (InstantSharePlugin.getDefault().use85Appshare()) {
                apps = InstantShareHost85.getApplicationList();
            } else {
                apps = InstantShareHost.getApplicationList();
            }
        } 
        
        if (apps != null && apps.size() > 0) {            
            ListIterator iter = apps.listIterator();
            while (iter.hasNext()) {
                ShareWindow window = (ShareWindow)iter.next();
                
                // Windows the host marks as filtered by name never get an item.
                if (!InstantShareHost.isFilteredWindow(window.getName())) {
                    MenuItem item = new MenuItem(subMenu, SWT.PUSH);
                    
                    item.setText(window.getName());
                    // Icons are cached under the window name, so windows with the same name share
                    // whichever icon was decoded first.
                    item.setImage(getAppIcon((byte[])window.getIcon(), window.getName()));
                    item.addSelectionListener(new AppSelectionHandler(window.getHandle()));
                }
            }
        }   
    }    
    
    /**
     * Get the image object from the image registry, or create it, if it did not exist in the registry 
     * 
     * @param iconBytes Bytes, raw unformatted, from the ShareWindow object 
     * @param key       Registry key
     * @return          Image in appropriate format to be assigned to Button, MenuElement, etc.
     */
    private Image getAppIcon(byte[] iconBytes, String key) {
        // Try get the image from registry
        Image image = _imageReg.get(key);
        
        // If image did not exist, construct it
        if (image == null && iconBytes != null && iconBytes.length > 0) {
            // Decoding only happens when nothing is cached and there are bytes. With no bytes and
            // no cache entry the item gets a null image.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(iconBytes); 
            ImageData imageData = new ImageData(inputStream);
            // Get the transparent pixel from image data in the icon bytes array itself.
            // This should be the last pixel, but is not garanteed to be in the same spot, always.
            imageData.transparentPixel = imageData.data[imageData.data.length - 1];
            // The descriptor is stored in the registry, which then creates and owns the Image. The
            // put only runs after get returned null for this key.
            ImageDescriptor id = ImageDescriptor.createFromImageData(imageData);            
            _imageReg.put(key, id);
            
            // The image is read back through the registry so that it, not this class, manages the
            // image's lifetime.
            image = _imageReg.get(key);
        }
        
        // return new image or null, if construction failed
        return image;
    }
        
    /**
     * For listeners of this MenuCreator, that need to be notified when a shared
     * session is about to start
     */
    private void startAppClicked(int sharingType, int windowOrMonitorHandle) {
        // Listeners run in the order they were added. Type 1 is desktop, 2 is frame and 3 is
        // window.
        for (Iterator temp = _selectionListeners.iterator(); temp.hasNext();) {
            MenuSelectionListener listener = (MenuSelectionListener) temp.next();
            listener.startSharingClicked(sharingType, windowOrMonitorHandle);
        }
    }
    
    /**
     * Add a listener for menu selection events
     * 
     * @param listener  Listener to add
     */
    public void addMenuSelectionListener(MenuSelectionListener listener) {
        // Duplicates are not checked, so a listener added twice is notified twice.
        _selectionListeners.add(listener);
    }
    
    /**
     * Remove a listener for menu selection events
     * 
     * @param listener  Listener to remove
     */
    public void removeMenuSelectionListener(MenuSelectionListener listener) {
        // List.remove drops only the first matching entry.
        _selectionListeners.remove(listener);
    }
    
    /**
     * Interface with a selection listener method, that a listener should implement
     * in order to be notified that starting a shared session should occur
     */
    public interface MenuSelectionListener {
        public abstract void startSharingClicked(int sharingType, int windowOrMonitorHandle);
    }

    /**
     * Selection listener of a window
     */
    private class AppSelectionHandler extends SelectionAdapter {
        private int _handle = 0;
        
        public AppSelectionHandler(int windowHandle) {
            _handle = windowHandle;
        }

        public void widgetSelected(SelectionEvent e) {
            // sharing type 3: window
            startAppClicked(3, _handle);
        }
            
    }
    
    /**
     * Selection listener of a desktop shared session
     */
    private class MonitorSelectionHandler extends SelectionAdapter {
        private int _monitorId = 0;
        
        public MonitorSelectionHandler(int monitorId) {
            _monitorId = monitorId;
        }

        public void widgetSelected(SelectionEvent e) {
            // sharing type 1: desktop
            startAppClicked(1, _monitorId);
        }
            
    }
    
    /**
     * Menu listener for handling menu inits
     */
    private class MenuHandler implements MenuListener {
        public void menuHidden(MenuEvent e) {
        }
        
        public void menuShown(MenuEvent e) {
            Menu menu = (Menu)e.getSource();
            // The first item is always the share-application cascade, because buildMenu creates it
            // before anything else; the window list is hung under it.
            MenuItem parentItem = menu.getItem(0);
            
            // delete the old menu, if exists
            Menu subMenu = parentItem.getMenu();
            
            if (subMenu != null) {
                // The window list is thrown away and rebuilt each time the menu opens, so it
                // always shows the windows that exist now rather than those present when the menu
                // was built.
                subMenu.dispose();
            }
            
            createSubMenu(parentItem);            
            parentItem.setEnabled(isEnabled());

            MenuItem[] menuItems = menu.getItems();

            // Starts at 1 to skip the application item. The desktop and frame items are enabled or
            // disabled like it, or disposed if secondary sharing was turned off after the menu was
            // built.
            for (int index = 1 ; index < menuItems.length ; index++) {
                if (_secondarySharingEnabled) {
                    menuItems[index].setEnabled(isEnabled());
                } else {
                    menuItems[index].dispose();
                }
            }
        }
    }
    
}
