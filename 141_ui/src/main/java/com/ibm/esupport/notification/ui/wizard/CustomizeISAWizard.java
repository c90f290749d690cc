package com.ibm.esupport.notification.ui.wizard;

import com.ibm.esupport.notification.internal.nls.NotificationMessages;
import com.ibm.esupport.update.ui.actions.FindNewProductsAction;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.PlatformUI;

/**
 * This wizard walks the user through the proxy settings, then the update settings, and finally starts the search
 * for new products once the last page is finished.
 */
public class CustomizeISAWizard extends Wizard {
	protected ProxyPrefsPage mainPage;
	protected UpdaterPrefsPage updaterPage;
	protected FindProductsPage productsPage;

	public CustomizeISAWizard() {
		super();
		setWindowTitle(NotificationMessages.ProxyPrefsPage_2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#getStartingPage()
	 */
	public IWizardPage getStartingPage() {
		// Null until addPages has run, because mainPage is only assigned there.
		return mainPage;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	public void addPages() {
		mainPage = new ProxyPrefsPage();
		updaterPage = new UpdaterPrefsPage();
		productsPage = new FindProductsPage();

		// The order of these calls sets the Next order: proxy settings, update settings, then the
		// products page.
		addPage(mainPage);
		addPage(updaterPage);
		addPage(productsPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
	public boolean canFinish() {
		// Finish is enabled only while the last page is showing, so the product search cannot
		// start from the first two pages. isCurrentPage is callable here only through the override
		// in FindProductsPage.
		return productsPage.isCurrentPage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
	public boolean performFinish() {
		FindNewProductsAction action = new FindNewProductsAction();
		action.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
		action.run(null);

		return true;
	}

}
