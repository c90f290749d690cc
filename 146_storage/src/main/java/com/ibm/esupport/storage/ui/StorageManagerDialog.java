/*
 * Reads every storageManager element contributed to the location extension point, creates each
 * implementation class and shows them in a JFace dialog. With one manager its widgets fill the
 * dialog area directly; with several, each gets a tab labelled by its name attribute. Pressing OK
 * records the selected manager's index, lets that manager handle OK, and getLocation then asks it
 * for its location. If no manager could be created, open returns CANCEL without showing anything
 * and getLocation returns null.
 */
package com.ibm.esupport.storage.ui;

import com.ibm.esupport.storage.nls.Messages;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class StorageManagerDialog {

	/**
	 * Pairs the element's name attribute, used as the tab label, with its created implementation.
	 */
	static class Manager {
		public final String name;
		public final IStorageManager instance;

		Manager(String name, IStorageManager instance) {
			super();
			this.name = name;
			this.instance = instance;
		}
	}

	/**
	 * Manager entries in registry order; tab i is built from entry i, so a tab index can be used
	 * directly as an index into this list.
	 */
	ArrayList managers = new ArrayList(1);

	private Dialog dialog = null;

	/**
	 * Index into managers of the chosen manager; it stays 0 until OK is pressed, so getLocation
	 * called earlier asks the first manager.
	 */
	public int selection = 0;

	public StorageManagerDialog(final Shell shell) {

		final IExtensionRegistry registry = Platform.getExtensionRegistry();

		final IConfigurationElement elements[] = registry.getConfigurationElementsFor(ExtensionSchema.extensionPointId);

		for (int i = 0; i < elements.length; i++) {

			IStorageManager manager = null;

			// Other element kinds under the extension point are ignored.
			if (ExtensionSchema.StorageManagerElement.equals(elements[i].getName())) {
				try {
					String name = elements[i].getAttribute(ExtensionSchema.NameAttribute);

					// Elements whose class cannot be created or does not implement IStorageManager
					// are skipped, so managers can hold fewer entries than there are elements.
					manager = (IStorageManager) elements[i].createExecutableExtension(ExtensionSchema.ClassAttribute);

					managers.add(new Manager(name, manager));

				} catch (CoreException e) {
				} catch (ClassCastException e) {
				}
			}

			if (!managers.isEmpty()) {

				dialog = new Dialog(shell) {

					private TabFolder folder = null;

					protected Control createDialogArea(Composite parent) {

						// a single manager is shown directly, several get one tab each
						if (managers.size() == 1) {
							Composite composite = new Composite(parent, SWT.NONE);
							(((Manager) managers.get(0))).instance.addWidgets(composite);
							return composite;
						}

						folder = new TabFolder(parent, SWT.NONE);
						Iterator it = managers.iterator();
						while (it.hasNext()) {
							Manager manager = (Manager) it.next();
							TabItem tab = new TabItem(folder, SWT.NONE);
							tab.setText(manager.name);
							Composite composite = new Composite(folder, SWT.NONE);
							manager.instance.addWidgets(composite);
							tab.setControl(composite);
						}
						return folder;
					}

					protected void okPressed() {

						// In the single-manager layout folder stays null, so index 0 is used; with
						// tabs the folder's selected index is taken, e.g. the third tab gives 2.
						selection = folder == null ? 0 : folder.getSelectionIndex();

						Manager manager = (Manager) managers.get(selection);
						manager.instance.okPressed();

						// super.okPressed sets the OK return code and closes the dialog, so the
						// manager's okPressed runs while its widgets still exist.
						super.okPressed();
					}

					protected void configureShell(Shell shell) {
						super.configureShell(shell);
						shell.setText(Messages.CASE_SELECTION_DIALOG_TITLE);
					}

				};

			}

		}

	}

	public ILocation getLocation() {

		// The check on selection guards against a negative index from getSelectionIndex.
		if (dialog != null && selection >= 0) { 
			Manager manager = (Manager) managers.get(this.selection);
			return manager.instance.getLocation();
		}
		
		return null;
	}

	public int open() {
		// Without any loaded manager no dialog exists, so CANCEL is returned.
		return dialog == null ? Dialog.CANCEL : dialog.open();
	}

}
