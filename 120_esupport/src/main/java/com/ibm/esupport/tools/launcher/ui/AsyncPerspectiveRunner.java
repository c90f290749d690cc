/*
 * Creates and manages one workbench perspective per tool adapter. create() clones a base
 * perspective under an id built from the adapter, shows it and opens the tool's view. It also
 * listens for perspective events so that closing the clone deletes it, unregisters the tool and
 * terminates the adapter. activate() re-shows an existing clone. executeInView() queues run() on
 * the UI thread, which finds the clone and its view and passes them to the execute() hook for
 * subclasses.
 */
package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForIntegratedTools;
import com.ibm.esupport.tools.internal.impl.RunningToolsRegistry;
import com.ibm.esupport.tools.launcher.ui.logging.LauncherLogger;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;
import com.ibm.rcp.ui.launcher.SwitcherService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;

import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.internal.registry.PerspectiveRegistry;
import org.eclipse.ui.views.IViewDescriptor;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class AsyncPerspectiveRunner implements Runnable {

	protected final IWorkbench bench;
	protected final IToolAdapter adapter;

	// Setup from the contributor
	private String perspectiveId = ActiveToolsPerspective.perspectiveId;
	/**
	 * Null means create() opens no view and run() passes a null part.
	 */
	private String viewId = null;

	public AsyncPerspectiveRunner(IWorkbench bench, IToolAdapter adapter) {
		this.bench = bench;
		this.adapter = adapter;
	}

	public void setPerspective(String value) {
		perspectiveId = value;
	}

	public void setView(String value) {
		viewId = value;
	}

	private static final String groupPattern = "{0}/{1}"; //$NON-NLS-1$

	/**
	 * Id of this adapter's clone: base id, "/", adapter.toString(); an adapter printing "T" gives
	 * "com.ibm.esupport.tools.launcher.ui.ActiveToolsPerspective/T". activate() and run() depend
	 * on the adapter giving the same string every time.
	 */
	private String getPerspective() {
		return Messages.bind(groupPattern, ActiveToolsPerspective.perspectiveId, adapter.toString());
	}

	public void create(String toolName, URL path, final String toolId) {
		// Create new perspective
		final IPerspectiveRegistry perspectiveRegistry = bench.getPerspectiveRegistry();
		// perspectiveId is the integrated tool's own perspective when setPerspective was called,
		// otherwise the generic base layout.
		final IPerspectiveDescriptor basePerspective = perspectiveRegistry.findPerspectiveWithId(perspectiveId);
		if (basePerspective == null) {
			LauncherLogger.logger.severe(Messages.bind(Messages.UnknownPerspectiveId, perspectiveId));
			return;
		}

		IPerspectiveDescriptor descr;
		try {
			// This throws IllegalArgumentException if the new Perspective already exists
			IPerspectiveDescriptor clone = perspectiveRegistry.clonePerspective(getPerspective(), toolName, basePerspective);
			// A null clone falls back to building the perspective model directly.
			descr = clone != null ? clone : addClone(perspectiveRegistry, toolName);
		} catch (IllegalArgumentException e) {
			LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedPerspectiveClone, getPerspective()),
					e);
			return;
		}

		// Make the new Perspective the active Perspective in this IWorkbenchPage
		final IWorkbenchPage page;
		try {
			page = bench.showPerspective(descr.getId(), bench.getActiveWorkbenchWindow());
			final IPerspectiveDescriptor active = perspectiveRegistry
					.findPerspectiveWithId(ActiveToolsPerspective.perspectiveId);
			page.getWorkbenchWindow().addPerspectiveListener(new PerspectiveAdapter() {
				public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					// Whenever the bare base perspective opens in this window, it is closed again,
					// so only per-tool clones stay visible.
					if (null != active && active.equals(perspective)) {
						page.closePerspective(active, false, false);
					}
				}

				public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					// Closing the clone ends the tool: the descriptor is deleted, the tool id
					// unregistered, the adapter terminated and this listener removed so it fires
					// once.
					if (descr.equals(perspective)) {
						bench.getPerspectiveRegistry().deletePerspective(descr);
						RunningToolsRegistry.removeATool(toolId);
						adapter.terminate();
						page.getWorkbenchWindow().removePerspectiveListener(this);
						LauncherLogger.logger.fine(Messages.bind(Messages.ClosingPerspective, descr.getLabel()));
					}
				}

				public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					// Integrated tools are shown or hidden as their perspective gains or loses
					// focus.
					if (descr.equals(perspective) && adapter instanceof IToolAdapterForIntegratedTools) {
						((IToolAdapterForIntegratedTools) adapter).setVisible(true);
						LauncherLogger.logger.fine(Messages.bind(Messages.ActivatingPerspective, descr.getLabel()));
					}
				}

				public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
					if (descr.equals(perspective) && adapter instanceof IToolAdapterForIntegratedTools) {
						((IToolAdapterForIntegratedTools) adapter).setVisible(false);
						LauncherLogger.logger.fine(Messages.bind(Messages.DeactivatingPerspective, descr.getLabel()));
					}
				}
			});
		} catch (WorkbenchException e) {
			LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedPerspectiveShow, descr.getId()), e);
			return;
		}

		if (null != viewId) {
			// Open view in the respective perspective
			IViewDescriptor viewDescr = bench.getViewRegistry().find(viewId);
			if (viewDescr == null) {
				LauncherLogger.logger.severe(Messages.bind(Messages.UnknownViewId, viewId));
				return;
			}

			// Views allowing several instances get the adapter string as secondary id, so each
			// tool owns its own view; run() looks it up with the same rule.
			String secondaryId = viewDescr.getAllowMultiple() ? adapter.toString() : null;
			try {
				page.showView(viewId, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
			} catch (PartInitException e) {
				LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedViewShow, viewId), e);
				return;
			}
		}

		// The icon needs the bundle context, which is null until LauncherUIActivator has started;
		// any earlier return above also skips the icon.
		if (null != path && null != LauncherUIActivator.context) {
			Image image;
			try (InputStream in = path.openStream()) {
				image = new Image(bench.getDisplay(), in);
			} catch (IOException e) {
				LauncherLogger.logger.log(Level.WARNING, Messages.bind(Messages.FailedIconRead, path.getFile()), e);
				return;
			}
			BundleContext context = LauncherUIActivator.context;
			ServiceReference reference = context.getServiceReference(SwitcherService.class.getName());
			SwitcherService service = (SwitcherService) context.getService(reference);
			service.setIcon(page.getWorkbenchWindow(), descr, image);
			// The service reference is released right after use.
			context.ungetService(reference);
		}
	}

	/**
	 * The 4.18 workbench clones no perspective (clonePerspective gives null): the clone is then a
	 * perspective model of the clone's id and label, which its registry takes as a custom
	 * perspective. Like the base layout, it takes whatever view the tool shows.
	 */
	private IPerspectiveDescriptor addClone(IPerspectiveRegistry registry, String label) {
		// Builds a perspective model carrying the clone's id and label and registers it, then
		// reads back the descriptor the registry made from it.
		MPerspective model = MAdvancedFactory.INSTANCE.createPerspective();
		model.setElementId(getPerspective());
		model.setLabel(label);
		((PerspectiveRegistry) registry).addPerspective(model);
		return registry.findPerspectiveWithId(getPerspective());
	}

	/**
	 * Only works once create() has registered this adapter's clone; a failure is logged, not
	 * thrown.
	 */
	public void activate() {
		try {
			bench.showPerspective(getPerspective(), bench.getActiveWorkbenchWindow());
		} catch (WorkbenchException e) {
			LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedPerspectiveShow, getPerspective()),
					e);
		}
	}

	public void executeInView() {
		// Queues run() on the display thread, so callers off the UI thread can use it.
		bench.getDisplay().asyncExec(this);
	}

	public void run() {
		IPerspectiveRegistry perspectiveRegistry = bench.getPerspectiveRegistry();
		String id = getPerspective();
		IPerspectiveDescriptor descr = perspectiveRegistry.findPerspectiveWithId(id);
		// Clone already closed or never created: nothing to do.
		if (descr == null) {
			return;
		}

		IViewPart viewPart = null;
		if (viewId != null) {
			IViewDescriptor viewDescr = bench.getViewRegistry().find(viewId);
			String secondaryId = null != viewDescr && viewDescr.getAllowMultiple() ? adapter.toString() : null;
			IViewReference reference = bench.getActiveWorkbenchWindow().getActivePage().findViewReference(viewId,
					secondaryId);
			if (null != reference) {
				viewPart = reference.getView(false);
			}
			// A view id whose view is not open aborts before execute() is reached.
			if (null == viewPart) {
				LauncherLogger.logger.log(Level.SEVERE, Messages.bind(Messages.FailedPerspectiveShow, getPerspective()));
				return;
			}
		}

		execute(viewPart, descr.getLabel());
	}

	/**
	 * Empty hook; subclasses act on the tool's view, which is null when no view id was set.
	 */
	protected void execute(IViewPart part, String label) {
	}
}
