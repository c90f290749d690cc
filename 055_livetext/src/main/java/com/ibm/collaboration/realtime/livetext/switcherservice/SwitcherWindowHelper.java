package com.ibm.collaboration.realtime.livetext.switcherservice;

import com.ibm.rcp.platform.PersonalityPlatform;
import com.ibm.rcp.ui.launcher.SwitcherGroupInfo;
import com.ibm.rcp.ui.launcher.SwitcherParam;
import com.ibm.rcp.ui.launcher.SwitcherResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Singleton that opens windows and dynamic perspectives for switcher requests. It keeps view input
 * per key, group info per perspective id, and a list of the windows it opened.
 */
public class SwitcherWindowHelper {

    private static SwitcherWindowHelper instance;
    /**
     * Keys have the form "viewId" or "viewId:secondaryId". Hashtable rejects null keys and values.
     */
    private static Map<String, Object> partContextTable = new Hashtable<String, Object>();

    /**
     * The personalityId for the new window
     */
    private static final String DEFAULT_NEW_WINDOW_PERSONALITY =
    	"com.ibm.collaboration.realtime.imhub.newWindowPersonality";  //$NON-NLS-1$

    /**
     * Separator for secondary ID
     */
    private static final String ID_SEP = ":";  //$NON-NLS-1$

    /**
     * A List of all Workbench Windows
     */
    private static ArrayList<IWorkbenchWindow> windowList = new ArrayList<IWorkbenchWindow>(3);

    /**
     * Used to listen for the closing of a window so it can be removed
     * from the list of Workbench Windows.
     */
    private static IWindowListener windowListener;

    /** Grouped perspective table */
    private Map<String, SwitcherGroupInfo> groupPerspectiveTable = new Hashtable<String, SwitcherGroupInfo>();

    private SwitcherWindowHelper() {
    }

    /**
     * Gets the single instance of SwitcherWindowHelper.
     *
     * @return single instance of SwitcherWindowHelper
     */
    public static SwitcherWindowHelper getInstance() {
        // Not synchronized, so first access has to come from a single thread.
        if (instance==null) {
            instance = new SwitcherWindowHelper();
        }
        return instance;
    }

    /**
     * Sets the window context
     *
     * @param params - SwitcherParam
     * @return SwitcherResult object that contains
     * the perspective, the window, and the view
     * @throws PartInitException
     */
    public SwitcherResult show(final SwitcherParam params) throws PartInitException {
        SwitcherResult result = new SwitcherResult();
        if (params == null) throw new IllegalArgumentException("SwitcherParam must not be null"); //$NON-NLS-1$

        IWorkbenchPage page = null;

    	IViewReference ref = null;

        String perspectiveId = null;

    	// With neither a perspective nor a view requested, only a window is opened. The result
    	// then holds just that window, which may be null.
    	if (params.getPerspectiveId() == null && params.getViewId() == null) {
	        String personalityId = params.getPersonalityId();
	        if (personalityId == null) {
	            personalityId = DEFAULT_NEW_WINDOW_PERSONALITY;
	        }
            IWorkbenchWindow window = PersonalityPlatform.openWorkbenchWindow(personalityId, null);
            if (window != null) {
                registerWindow(window);
            }
            // No Page?  Nothing else to do.
            result.setWindow(window);

    	} else {
    		// Any caller-supplied perspective id is replaced by the template id. As a result,
    		// bHasPerspective below is always true, and open() also shows the view explicitly.
    		params.setPerspectiveId(DynamicPerspective.TEMPLATE_PERSPECTIVE);

            // this should only be null if there is no perspective specified
            if (params.getViewId() == null) {
                // Reached when a perspective id was given without a view id.
                throw new IllegalArgumentException("primary id must not be null"); //$NON-NLS-1$
            }

            // Put context for this part, if specified
            String key = null;
            if (params.getSecondaryId()!= null) {
                // For example, view "a.view" with secondary "7" gives the key "a.view:7". getKey
                // must build keys the same way.
                key = params.getViewId() + ID_SEP+ params.getSecondaryId();
            } else {
                key = params.getViewId();
            }
            // Label precedence: the title, then the input's toString, then "...".
            String label = params.getTitle();
            if (params.getInput() != null) {
                // The input stays stored until the view's partClosed removes it, or until no
                // view is shown for it.
                putContext(key, params.getInput());
                if (label == null) {
                    label = params.getInput().toString();
                }
            }
            if (label == null) {
                label = "..."; //$NON-NLS-1$
            }

            // Cache the context key
            final String contextKey = key;

            // Remember the perspective ID if the param
            // has it
            perspectiveId = params.getPerspectiveId();
            boolean bHasPerspective = false;
            if ( perspectiveId != null && perspectiveId.length()>0 ) {
                bHasPerspective = true;
            }

            // The perspective shows the requested view as a standalone view
            // filling the whole page.
	        DynamicPerspective layoutBuilder = new DynamicPerspective(label, new StringBuffer(key).toString(), params, 
	        																new ILayoutBuilder() {
				@Override
				public void buildLayout(IPageLayout pageLayout) {
                    // contextKey uses the "primary:secondary" view id form. A ratio of 1f against
                    // the hidden editor area gives the view the whole page.
                    pageLayout.addStandaloneView(
                    		contextKey, 
                            params.getShowTitleBar(),
                            IPageLayout.RIGHT,
                            1f,
                        IPageLayout.ID_EDITOR_AREA);
                    // hide the editor area
                    pageLayout.setEditorAreaVisible(false);
	        	}});
	        
	        if (bHasPerspective) {
	        	layoutBuilder.setPerspectiveId(perspectiveId);
	        }
            
	        String windowPersonalityId = params.getPersonalityId();
	        if (windowPersonalityId == null) {
	        	windowPersonalityId = DEFAULT_NEW_WINDOW_PERSONALITY;
	        }
            // Every call of this branch opens a new workbench window.
            IWorkbenchWindow window = PersonalityPlatform.openWorkbenchWindow(windowPersonalityId, null);
            if (window != null) {
                registerWindow(window);
                page = window.getActivePage();
            }

            // When showing is requested, open() replaces a null window with the one in params.
            IPerspectiveDescriptor perspective = null;
            boolean opened = false;
            try {
                perspective = layoutBuilder.open(window, params.getGroupInfo());
                opened = true;
            } finally {
                if (!opened && params.getInput() != null) {
                    removeContext(contextKey);
                }
            }
            result.setPerspective(perspective);
            result.setWindow(window);

            // The page is read before open(). If the window had no active page then, it is read
            // again here, after open() may have created one.
            final IWorkbenchPage pageToUse = page == null && window != null ? window.getActivePage() :page;

            // add a part listener to remove context when the view is disposed
            ref = pageToUse == null ? null : pageToUse.findViewReference( params.getViewId(), params.getSecondaryId() );
        	// With no view reference, no listener is added and the result carries no view
        	// reference.
        	if (ref != null) {
        		// Restores the part if needed, so the listener can compare closed parts by
        		// identity.
        		final IViewPart viewPartToUse = (IViewPart) ref.getPart(true);

        		pageToUse.addPartListener(new IPartListener() {

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IPartListener#partActivated(org.eclipse.ui.IWorkbenchPart)
				 */
				@Override
				public void partActivated(IWorkbenchPart part) {

				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IPartListener#partBroughtToTop(org.eclipse.ui.IWorkbenchPart)
				 */
				@Override
				public void partBroughtToTop(IWorkbenchPart part) {

				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IPartListener#partClosed(org.eclipse.ui.IWorkbenchPart)
				 */
				@Override
				public void partClosed(IWorkbenchPart part) {
					// Only this view's close removes its input. The listener then unregisters
					// itself, so it acts once.
					if (part==viewPartToUse) {
						removeContext(contextKey);
						if (pageToUse != null) {
							pageToUse.removePartListener(this);
						}
					}
				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IPartListener#partDeactivated(org.eclipse.ui.IWorkbenchPart)
				 */
				@Override
				public void partDeactivated(IWorkbenchPart part) {

				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IPartListener#partOpened(org.eclipse.ui.IWorkbenchPart)
				 */
				@Override
				public void partOpened(IWorkbenchPart part) {
				}
        		});

        		result.setViewReference(ref);
        	} else if (params.getInput() != null) {
        		removeContext(contextKey);
        	}
        }



        return result;
    }

    /**
     * puts the context in the partContextTable
     *
     * @param key - the key
     * @param context - the object
     */
    private void putContext(String key, Object context) {
        partContextTable.put(key, context);
    }

    /**
     * removes the context from the partContextTable with the key
     *
     * @param key - the key
     */
    private void removeContext(String key) {
        partContextTable.remove(key);
    }

    /**
     * gets the object from the partContextTable with the key
     *
     * @param key - the key
     * @return the object
     */
    private Object getContext(String key) {
        return partContextTable.get(key);
    }

    /**
     * gets the input from the view part
     *
     * @param part - IViewPart
     * @return the object
     */
    public Object getInput(IViewPart part) {
        // Returns null when no input was stored for the view or it has already been removed.
        return getContext(getKey(part.getViewSite().getId(), part.getViewSite().getSecondaryId()));
    }

    /**
     * returns the key given the primaryId and the secondaryId
     *
     * @param primaryId - the primaryId
     * @param secondaryId - the secondaryId
     * @return the key
     */
	private String getKey(String primaryId, String secondaryId) {
        // Must produce the same key format that show() stores under with ID_SEP.
        return secondaryId != null
                ? primaryId + ":" + secondaryId  //$NON-NLS-1$
                : primaryId;
    }

    /**
     * registers a window in a list of open windows
     *
     * @param window
     */
    private void registerWindow(IWorkbenchWindow window) {
		// Add a window listener
		if (windowListener == null) {
			// One shared listener is created on the first registration. It drops closed windows
			// from windowList.
			windowListener = new IWindowListener() {
				/* (non-Javadoc)
				 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
				 */
				@Override
				public void windowActivated(IWorkbenchWindow window) {

				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
				 */
				@Override
				public void windowClosed(IWorkbenchWindow window) {
					if (windowList.contains(window)) {
						windowList.remove(window);
					}
				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
				 */
				@Override
				public void windowDeactivated(IWorkbenchWindow window) {

				}

				/* (non-Javadoc)
				 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
				 */
				@Override
				public void windowOpened(IWorkbenchWindow window) {

				}
			};
			window.getWorkbench().addWindowListener( windowListener);
		}
        // A window is listed at most once.
        if(!windowList.contains(window)){
            windowList.add(window);
        }
    }

    /**
     * gets the group info for a perspective
     *
     * @param perspective - IPerspectiveDescriptor
     * @return the group info
     */
    public SwitcherGroupInfo getGroupInfo(IPerspectiveDescriptor perspective) {
        // Keyed by perspective id; returns null when no group info was recorded.
        return groupPerspectiveTable.get(perspective.getId());
    }

    /**
     * adds a perspective with the group information
     *
     * @param perspective - IPerspectiveDescriptor
     * @param groupInfo - the group info
     */
    public void addPerspective(IPerspectiveDescriptor perspective, SwitcherGroupInfo groupInfo) {
        // A null groupInfo is not stored, so getGroupInfo returns null for that perspective.
        if (groupInfo!=null) {
            groupPerspectiveTable.put(perspective.getId(), groupInfo);
        }
    }

    /**
     * removes the perspective from the group table
     *
     * @param perspective - IPerspectiveDescriptor
     */
    public void removePerspective(IPerspectiveDescriptor perspective){
        // Has no effect when the id has no entry.
        groupPerspectiveTable.remove(perspective.getId());
    }
}
