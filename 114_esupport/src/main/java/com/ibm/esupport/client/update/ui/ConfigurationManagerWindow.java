/*
 * Opens an application window around a configuration view, with a File menu, a flat tool bar and a
 * status line. The constructor asks for these before the shell exists, and the menu request builds
 * the properties action. createContents later builds the view and passes it this window. The
 * Properties item stays disabled until a handler is set through setPropertiesActionHandler; after
 * that it runs the handler and follows the handler's enabled state.
 */
package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.update.ui.nls.UIStrings;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Window that manages the installed configuration: the configuration view with a File menu
 * (properties, close), a tool bar and a status line showing the selected item.
 */
public class ConfigurationManagerWindow extends ApplicationWindow {

	private ConfigurationView view;
	private Action propertiesAction;
	private IAction propertiesHandler;

	public ConfigurationManagerWindow(Shell parentShell) {
		super(parentShell);
		// Adds resizing to the default shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		addMenuBar();
		addToolBar(SWT.FLAT);
		addStatusLine();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(UIStrings.ConfigurationManagerWindow_title);
		// Fixed initial size of 800 by 600 pixels.
		shell.setSize(800, 600);
	}

	protected MenuManager createMenuManager() {
		// Called from the constructor, before any field initializer would run.
		propertiesAction = new Action(UIStrings.ConfigurationManagerWindow_properties) {
			public void run() {
				// Does nothing until a handler has been set.
				if (propertiesHandler != null)
					propertiesHandler.run();
			}
		};
		// Disabled until a handler arrives.
		propertiesAction.setEnabled(false);
		Action closeAction = new Action(UIStrings.ConfigurationManagerWindow_close) {
			public void run() {
				close();
			}
		};
		MenuManager menuBar = new MenuManager();
		MenuManager fileMenu = new MenuManager(UIStrings.ConfigurationManagerWindow_fileMenu);
		menuBar.add(fileMenu);
		fileMenu.add(propertiesAction);
		fileMenu.add(new Separator());
		fileMenu.add(closeAction);
		return menuBar;
	}

	protected Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		view = new ConfigurationView(this);
		view.createPartControl(container);
		// Rebuilds the tool bar once the view exists, so items added while the view was built are
		// shown.
		getToolBarManager().update(true);
		return container;
	}

	public ConfigurationView getConfigurationView() {
		return view;
	}

	/**
	 * The File > Properties item runs this action and follows its enablement.
	 */
	public void setPropertiesActionHandler(IAction handler) {
		this.propertiesHandler = handler;
		// handler must not be null; its current enablement is copied at once.
		propertiesAction.setEnabled(handler.isEnabled());
		// Only changes of the enabled property are mirrored; other property changes are ignored.
		handler.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				if (IAction.ENABLED.equals(event.getProperty()))
					propertiesAction.setEnabled(propertiesHandler.isEnabled());
			}
		});
	}

	public void updateStatusLine(String message, Image image) {
		// The status line manager takes the image first and the message second.
		getStatusLineManager().setMessage(image, message);
	}
}
