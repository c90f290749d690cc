package com.ibm.collaboration.realtime.livetext.switcherservice;

import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.rcp.ui.launcher.SwitcherParam;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Pairs a cloned perspective with a layout builder and registers itself as that clone's builder.
 * DynamicPerspectiveFactory then lays out the clone through LayoutBuilderRegistry.
 */
public class DynamicPerspective implements ILayoutBuilder {
	private static final Logger logger = Logger.getLogger(DynamicPerspective.class.getPackage().getName());

	private String name;
	private String id;
	private ILayoutBuilder builder;
	private String perspectiveId = null;
	private SwitcherParam params;

	/**
	 * id of the template perspective being used
	 */
	public static final String TEMPLATE_PERSPECTIVE = "com.ibm.rcp.toolbox.st.enabler.dynamic.perspective.template"; //$NON-NLS-1$

	/**
	 * @param name
	 * @param id
	 * @param params
	 * @param builder
	 */
	public DynamicPerspective(String name, String id, SwitcherParam params, ILayoutBuilder builder) {
		this.name = name;
		this.id = id;
		this.builder = builder;
		this.params = params;
	}

	/**
	 * Open the perspective
	 * @param window
	 * @param groupInfo
	 * @return IPerspectiveDescriptor
	 */
	public IPerspectiveDescriptor open(IWorkbenchWindow window, SwitcherGroupInfo groupInfo){
		IPerspectiveDescriptor desc = null;
		try {
			String realPerspectiveId = TEMPLATE_PERSPECTIVE;
			// A null or empty perspectiveId means the template is cloned.
			if(perspectiveId != null && perspectiveId.length() != 0) {
				realPerspectiveId = perspectiveId;
			}

			if ( perspectiveId != null && perspectiveId.length()>0 ) {

				IPerspectiveRegistry reg = PlatformUI.getWorkbench().getPerspectiveRegistry();
				IPerspectiveDescriptor per = reg.findPerspectiveWithId( perspectiveId );
				// A set id that the registry does not know also means the template is cloned.
				if ( per == null ) {
					// fall back to the template when the requested perspective is unknown
					realPerspectiveId = TEMPLATE_PERSPECTIVE;
				}

			}

				// clone Perspective, to create a instance of the perspective
				IPerspectiveDescriptor newDesc = DynamicPerspectiveHelper.getInstance().clonePerspective(realPerspectiveId,id,name);
				// add to grouped table of perspectives
				SwitcherWindowHelper.getInstance().addPerspective(newDesc, groupInfo);
				// put the current page builder for this perspective in the registry
				LayoutBuilderRegistry.getInstance().put(newDesc, this);
	
				// perspective is creating in the current window
				if (params.isShowPerspective()) {
					// if no window is set use the window from the params object
					if (window == null) {
						// A null window argument is replaced by the window carried in params.
						window = params.getWindow();
					}
					IWorkbenchPage  page = window.getActivePage();
					if (page != null) {
						page.setPerspective(newDesc);
	
					} else {
						// With no active page, a new page is opened directly on the cloned
						// perspective.
						page = window.openPage(newDesc.getId(), null);
					}
	
					
					// When a perspective id was set, the requested view is shown here unless the
					// page already holds it.
					if (perspectiveId!=null && perspectiveId.length()>0) {
						if (page.findViewReference( params.getViewId(), params.getSecondaryId()) == null) {
						   page.showView(params.getViewId(), params.getSecondaryId(), IWorkbenchPage.VIEW_ACTIVATE);
						}                    	
					}
				}
				// Later calls use the clone's own id as the source. DynamicPerspectiveHelper then
				// returns the existing clone instead of copying again.
				perspectiveId = newDesc.getId();
				desc = newDesc;
		} catch (Exception e) {
			// Any failure is logged at INFO and open returns null, so callers must handle a null
			// descriptor.
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, e.getMessage(), e);
			}
		}

		return desc;
	}

	/**
	 * Build the layout for the perspective
	 *
	 * @param pageLayout - IPageLayout
	 */
	@Override
	public void buildLayout(IPageLayout pageLayout) {
		// Requires the builder given to the constructor to be non-null.
		builder.buildLayout(pageLayout);
	}

	/**
	 * Returns the perspectiveId.
	 * @return the perspectiveId
	 */
	public String getPerspectiveId() {
		return perspectiveId;
	}

	/**
	 * @param perspectiveId the perspectiveId
	 */
	public void setPerspectiveId(String perspectiveId) {
		this.perspectiveId = perspectiveId;
	}

}
