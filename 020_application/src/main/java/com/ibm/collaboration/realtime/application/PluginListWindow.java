package com.ibm.collaboration.realtime.application;

import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Window that lists the plugins contributing to the Sametime plugins
 *  tray menu
 *
 */
public class PluginListWindow extends SimpleWindow {

    private final static Logger logger = Logger.getLogger(PluginListWindow.class.getPackage().getName());
    /**
     * @param shell The parent shell.
     */
    public PluginListWindow(Shell shell) {
        super(shell);
    }

    /**
     * Sets the icon and title of the shell.
     */
    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The window icon is loaded from this plugin's bundle.
        Image pluginIcon = ImageCache.getImage(RTCMainPlugin.getDefault(), "icons/sticon.ico"); //$NON-NLS-1$
        newShell.setImage (pluginIcon);
        newShell.setText("Sametime Plugins");
    }


    /**
     * Builds all the components of this window.
     * @see com.ibm.collaboration.realtime.ui.SimpleWindow#createContents(Composite)
     */
    protected Control createContents(Composite parent) {
        // Initialize a composite to layout the content.
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout shellLayout = new GridLayout();
        shellLayout.numColumns = 1;
        composite.setLayout(shellLayout);

        // This composite fills the spare space in both directions, so the plugin list grows with
        // the window.
        Composite pluginListComposite = new Composite(composite, SWT.NONE);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        gd.grabExcessVerticalSpace = true;
        gd.verticalAlignment = GridData.FILL;
        pluginListComposite.setLayoutData(gd);
        // There are two columns: each listed plugin adds a radio button and then a label. The add
        // order in listPluginAdditions must keep that pairing.
        GridLayout pluginListCompositeLayout = new GridLayout(2, false);
        pluginListComposite.setLayout(pluginListCompositeLayout);

        Label descLabel = new Label(pluginListComposite, SWT.WRAP);
        descLabel.setText("Click the radio button to select the default application. Click the name of the plugin to open its window.");
        gd = new GridData(GridData.FILL_BOTH);
        // The description spans both columns. widthHint 200 makes the SWT.WRAP label wrap instead
        // of widening the window.
        gd.horizontalSpan = 2;
        gd.widthHint = 200;
        descLabel.setLayoutData(gd);

        listPluginAdditions(pluginListComposite);

        Label statusLabel = new Label(composite, SWT.BORDER | SWT.LEFT);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.horizontalAlignment = GridData.FILL;
        statusLabel.setLayoutData(gd);
        statusLabel.setText("Sametime is active");

        composite.layout();
        return composite;
    }

    /**
     * Spins through the tray menu actions, and lists those contributed
     * to the plugins menu
     * @param pluginListComposite
     */
    protected void listPluginAdditions(Composite pluginListComposite) {
        // add a radio button and a label for each plugin contribution
        List actions = RTCMenuManager.getInstance().getTrayMenuActions();
        for(Iterator it = actions.iterator(); it.hasNext(); ) {
            final TrayMenuAction menuAction = (TrayMenuAction) it.next();
            // look for the plugins menu
            if("sametime/plugins".equals(menuAction.getPath())) {
                addPluginRadioButton(pluginListComposite, menuAction);
                addPluginLabel(pluginListComposite, menuAction);
            }
        } // for each tray menu item
    }

    /**
     * Adds a radio button for selecting this plugin as the default
     *  action
     * @param pluginListComposite
     * @param menuAction
     */
    private void addPluginRadioButton(Composite pluginListComposite, final TrayMenuAction menuAction) {
        // All radio buttons share one parent, so SWT groups them and selecting one clears the
        // others.
        Button radioButton = new Button(pluginListComposite, SWT.RADIO);
        radioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Selecting a button stores that action's id as the default. Nothing is written
                // when a button is deselected.
                RTCMainPlugin.getDefault().storePref("defaultActionId", menuAction.getId()); //$NON-NLS-1$
            }
        }); // make a listener
        // The initial selection mirrors the stored preference. With no stored id, no button starts
        // selected.
        String defActionId = RTCMainPlugin.getDefault().getPref("defaultActionId"); //$NON-NLS-1$
        if (defActionId != null) {
            // we have a default action
            if (defActionId.equals(menuAction.getId())) {
                // we are the default action
                radioButton.setSelection(true);
            }
        }
    }

    /**
     * Adds a label for this menu action
     * @param pluginListComposite
     * @param menuAction
     */
    private void addPluginLabel(Composite pluginListComposite, TrayMenuAction menuAction) {
        CLabel pluginLabel = new CLabel(pluginListComposite, SWT.NONE);
        pluginLabel.setFont(pluginListComposite.getFont());
        pluginLabel.setForeground(pluginLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
        pluginLabel.setText(menuAction.getText());
        if (menuAction.getImageDescriptor() != null) {
            final Image pluginImage = menuAction.getImageDescriptor().createImage();
            pluginLabel.setImage(pluginImage);
            pluginLabel.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    pluginImage.dispose();
                }
            });
        }
        // TrayMenuActionAdapter is one shared instance for all labels. This data value is how it
        // tells which action was clicked.
        pluginLabel.setData( menuAction); // this will show up in the event mouse listener
        pluginLabel.addMouseListener(TrayMenuActionAdapter.getInstance());
    }
}
