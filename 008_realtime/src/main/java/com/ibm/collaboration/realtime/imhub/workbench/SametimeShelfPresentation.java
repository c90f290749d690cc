/*
 * Builds a shelf panel: a composite that holds one SViewStack sized to its client area. It fills
 * the stack with view forms that wrap mini apps or Eclipse view parts, and it restores their
 * order, collapsed state and bounds from stored preferences. The constructor parses the stored
 * settings into a map keyed by shelf id. addShelf and createViewForm build one form using those
 * settings, and fillShelves walks the known mini apps and registered views and collects their
 * forms in the added list in stored order. doLayout(true) then pushes that order into the stack,
 * so fillShelves must run first, while update rebuilds an existing shelf's content in place.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppCache;
import com.ibm.collaboration.realtime.miniapp.ui.MiniAppWrapper;
import com.ibm.collaboration.realtime.ui.STStyleManager;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rcp.swt.swidgets.SViewStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public class SametimeShelfPresentation extends Composite {
    private static final Logger logger = Logger.getLogger(SametimeShelfPresentation.class
            .getPackage().getName());

    /**
     * The only child control; because the composite has no layout manager, the resize listener
     * sizes it to the client area.
     */
    private SViewStack stack;

    /**
     * Settings of one shelf parsed from a stored preference entry: its id, its position among the
     * shelves (the loop counter of its preference key), whether it starts collapsed, and optional
     * bounds that stay null unless the entry has six fields.
     */
    public class ShelfInfo {
        String id;

        int index = 0;

        boolean collapsed;

        Rectangle bounds;
    }

    /**
     * Shelf settings keyed by id, which is the wrapper id for mini apps and the view part class
     * name for views; filled by the constructor and only read afterwards.
     */
    HashMap<String, ShelfInfo> idToSettings;

    public SametimeShelfPresentation(Composite parent, int style) {
        this(parent, style, 0);
    }

    /**
     * The index selects a tab-specific set of preferences; the two-argument constructor uses tab
     * 0.
     */
    public SametimeShelfPresentation(Composite parent, int style, int index) {
        super(parent, style);

        // With no layout manager the stack's bounds must be set by hand, which the resize listener
        // below does.
        setLayout(null);

        this.stack = new SViewStack(this, 0);
        this.stack.setCollapseable(false);
        STStyleManager.setStyles(this.stack);

        // load the preference shelf settings
        // see if we have any preferences specific to the tab with the specified
        // index

        String preferencePrefix = "tab" + index;
        boolean preferenceSettingsFound = false;
        int shelfCount = 0;

        // If a tab-specific count exists, every shelf entry is also read from tab-prefixed keys;
        // for index 2 that is tab2shelfCount, then tab2shelf0, tab2shelf1 and so on. Otherwise the
        // unprefixed shelfCount and shelf0 keys are used, so tab and global entries are never
        // mixed.
        if (ImHub.getDefault().getPluginPreferences().contains(
                preferencePrefix + "shelfCount")) {
            shelfCount = ImHub.getDefault().getPrefAsInt(
                    preferencePrefix + "shelfCount");
            preferenceSettingsFound = true;
        } else { // normal global pref settings
            shelfCount = ImHub.getDefault().getPrefAsInt("shelfCount");
        }

        idToSettings = new HashMap<String, ShelfInfo>();

        for (int i = 0; i < shelfCount; i++) {

            String settings = null;
            if (preferenceSettingsFound) {
                settings = ImHub.getDefault().getPref(preferencePrefix + "shelf" + i);
            } else { // global settings
                settings = ImHub.getDefault().getPref("shelf" + i);
            }

            // Missing or empty entries are skipped, which leaves their index unused and creates no
            // ShelfInfo for them.
            if (settings != null && settings.length() > 0) {
                // An entry has the form collapsed:id or collapsed:id:x:y:width:height; for example
                // true:notes:0:40:200:120 read at i = 3 gives shelf notes, collapsed, at index 3
                // with bounds (0, 40, 200, 120).
                String[] values = settings.split(":");
                if (values != null) {
                    String id = values[1]; // id
                    ShelfInfo info = new ShelfInfo();
                    info.id = id;
                    info.index = i;
                    info.collapsed = Boolean.valueOf(values[0]);
                    if (values.length == 6) {
                        info.bounds = new Rectangle(Integer.parseInt(values[2]), Integer
                                .parseInt(values[3]), Integer.parseInt(values[4]), Integer
                                .parseInt(values[5]));
                    }
                    // A later entry with the same id replaces an earlier one.
                    idToSettings.put(id, info);
                }
            }
        }

        // Keeps the stack covering the whole client area and lays it out again on every resize.
        this.addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                Rectangle bounds = SametimeShelfPresentation.this.getClientArea();
                SametimeShelfPresentation.this.stack.setBounds(bounds.x, bounds.y,
                        bounds.width, bounds.height);
                SametimeShelfPresentation.this.stack.layout();
            }
        });
    }

    public SViewStack getStack() {
        return stack;
    }

    /**
     * Shelves without stored settings start collapsed, and mini apps that are not initially
     * visible stay hidden.
     */
    public SViewForm addShelf(Object object) {
        return addShelf(object, true, false);
    }

    /**
     * Returns the new form, or null in four cases: a mini app that is not initially visible
     * without forceShow, an object with neither a mini app nor a view part, a view part that fails
     * to init or create its control, or any other throwable; failures are logged at FINE only.
     */
    public SViewForm addShelf(Object object, boolean collapsibleByDefault,
            boolean forceShow) {
        MiniAppWrapper wrapper = null;
        IViewPart viewPart = null;

        ShelfInfo shelfInfo = null;

        try {
            // first see if our incoming object
            // is a miniapp wrapper
            if (object instanceof MiniAppWrapper) {
                wrapper = (MiniAppWrapper) object;
                shelfInfo = idToSettings.get(wrapper.id);
                if (wrapper.viewPart != null) {
                    // When a wrapper holds both a mini app and a view part, the mini app branch
                    // below is taken and the view part is not used.
                    viewPart = wrapper.viewPart;
                }
            }
            // basically a shelf implemented as an eclipse view part
            else if (object instanceof IViewPart) {
                viewPart = (IViewPart) object;
                shelfInfo = idToSettings.get(viewPart.getClass().getName());
            }

            // our viewform instance that we are going to return
            // either as an eclipse extension or
            // as a miniapp extension
            SViewForm viewForm = null;

            // ok, first, let's check to see if we have
            // a miniapp instance. if we do, then we will use
            // that + our wrapper's attributes to load it
            if (wrapper != null && wrapper.miniApp != null) {
                // we will only display the mini app if
                // it has been indicated that it can be
                // initially visible - the force show flag
                // bypasses this check
                if (wrapper.miniApp.isInitiallyVisible() || forceShow) {
                    // Failures from init or setSite are logged and ignored, so the form is still
                    // created and createControl still runs.
                    try {
                        // we do this just to make sure
                        wrapper.miniApp.init();
                        // we also set the site here just to make sure
                        if (wrapper.miniApp != null) {
                            // Mini apps and view parts both get the site of the ShelfViewPart
                            // instance.
                            wrapper.miniApp.setSite(ShelfViewPart.getInstance().getSite());
                        }
                    } catch (Throwable t) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, "could not init miniapp: "
                                    + t.getMessage());
                        }
                    }

                    Image icon = wrapper.icon;
                    String name = wrapper.displayName;
                    String id = wrapper.id;

                    viewForm = createViewForm(name, id, icon, shelfInfo,
                            collapsibleByDefault);
                    viewForm.setDropDownVisible(false);
                    // The mini app builds its UI inside the FillLayout composite that
                    // createViewForm set as content, so its control fills the form.
                    wrapper.miniApp.createControl((Composite) viewForm.getContent());

                    if (viewForm.getContent() instanceof Composite) {
                        ((Composite) viewForm.getContent()).layout();
                    }
                    viewForm.layout(true);
                    // Stores the wrapper's maxHeight on the form under the MAX_HEIGHT key.
                    viewForm.setData("MAX_HEIGHT", new Integer(wrapper.maxHeight));
                    return viewForm;
                } else {
                    // A hidden mini app gets no form at all.
                    return null;
                }
            }

            if (viewPart == null) {
                return null;
            }
            Image icon = null;
            String name = null;

            // A wrapper that has only a view part supplies icon and name; missing values fall back
            // to the view part's title image and title.
            if (wrapper != null) {
                icon = wrapper.icon;
                name = wrapper.displayName;
            }

            if (icon == null) {
                icon = viewPart.getTitleImage();
            }
            if (name == null || name.length() == 0) {
                name = viewPart.getTitle();
            }

            // The class name becomes the form's MINIAPPID, the same key used for the settings
            // lookup above.
            String viewId = viewPart.getClass().getName();

            viewForm = createViewForm(name, viewId, icon, shelfInfo, collapsibleByDefault);
            viewForm.setDropDownVisible(false);

            try {
                // The shelf site is cast to IViewSite before the part creates its control; any
                // failure here yields null.
                viewPart.init((IViewSite) ShelfViewPart.getInstance().getSite());
                viewPart.createPartControl((Composite) viewForm.getContent());
            } catch (Throwable t) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, "could not create view: " + viewId, t);
                }
                return null;
            }

            if (wrapper != null) {
                viewForm.setData("MAX_HEIGHT", new Integer(wrapper.maxHeight));
            }

            if (viewForm.getContent() instanceof Composite) {
                ((Composite) viewForm.getContent()).layout();
            }

            viewForm.layout();

            return viewForm;
        } catch (Throwable t) {
            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "could not create miniapp: " + object, t);
            }
            return null;
        }
    }

    /**
     * Creates an empty form in the stack whose content is a FillLayout composite, ready for a mini
     * app or view part to fill.
     */
    private SViewForm createViewForm(String name, String id, Image icon,
            ShelfInfo shelfInfo, boolean collapsibleByDefault) {
        // Shelves without settings pass index 0 to the stack.
        int dataIndex = (shelfInfo != null ? shelfInfo.index : 0);
        SViewForm viewForm = stack.createViewForm(name, icon, dataIndex);
        STStyleManager.setStyles(viewForm);
        viewForm.setDropDownVisible(false);
        // MINIAPPID is the key that update and doLayout use to find this form and its settings
        // again.
        viewForm.setData("MINIAPPID", id);
        // A stored collapsed flag wins; without settings the form is marked collapsed only when
        // collapsibleByDefault is true, otherwise COLLAPSED is left unset.
        if (shelfInfo != null) {
            viewForm.setData("COLLAPSED", shelfInfo.collapsed);
        } else if (shelfInfo == null && collapsibleByDefault) {
            viewForm.setData("COLLAPSED", true);
        }

        Composite parent = new Composite(viewForm, SWT.NONE);
        parent.setLayout(new FillLayout());
        viewForm.setContent(parent);
        // Stored bounds are applied here and again by doLayout(true).
        if (shelfInfo != null && shelfInfo.bounds != null) {
            viewForm.setBounds(shelfInfo.bounds);
        }
        return viewForm;
    }

    /**
     * Recreates the content of the shelf belonging to the given mini app
     * wrapper, or adds a new shelf for it if none exists yet.
     */
    public void update(Object object) {
        // Objects other than MiniAppWrapper are ignored.
        if (object instanceof MiniAppWrapper) {
            try {
                MiniAppWrapper miniAppWrapper = (MiniAppWrapper) object;

                // Scans the stack's forms for one whose MINIAPPID equals the wrapper id; the first
                // match is rebuilt and the method returns.
                Control[] c = stack.getControls(false);
                for (int i = 0; i < c.length; i++) {
                    String id = (String) c[i].getData("MINIAPPID");
                    String wrapperId = miniAppWrapper.id;
                    if (id != null && id.equals(wrapperId)) {
                        // create new composite
                        Control oldContent = ((SViewForm) c[i]).getContent();
                        // The replacement content is built in a fresh composite and set as content
                        // before the old content is disposed; as in addShelf, a mini app takes
                        // precedence over a view part.
                        Composite parent = new Composite((SViewForm) c[i], SWT.NONE);
                        parent.setLayout(new FillLayout());

                        if (miniAppWrapper.miniApp != null) {
                            miniAppWrapper.miniApp.createControl(parent);
                        } else if (miniAppWrapper.viewPart != null) {
                            miniAppWrapper.viewPart.createPartControl(parent);
                        }
                        ((SViewForm) c[i]).setContent(parent);
                        if (oldContent != null && oldContent != parent) {
                            oldContent.dispose();
                        }
                        parent.layout();
                        ((SViewForm) c[i]).layout();
                        return;
                    }
                }

                // No form matched, so one is added even if the mini app is not initially visible,
                // and it is not marked collapsed unless stored settings say so; doLayout(false)
                // only lays out the stack without reordering it.
                addShelf(object, false, true);
                doLayout(false);
            } catch (Throwable t) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, t.getMessage(), t);
                }
            }
        }
    }

    /**
     * Returns null for ids with no stored entry.
     */
    public ShelfInfo getSettings(String id) {
        return idToSettings.get(id);
    }

    /**
     * Builds the shelves and records them in added in stored order. Without includeHiddenShelves,
     * only ids with stored settings get a shelf; with it, every mini app and the main chat view
     * are added as well. Must run before doLayout(true), which reads added.
     */
    protected void fillShelves(boolean includeHiddenShelves) {
        // pad the list with placeholders so that the indices from the
        // settings stay within range
        if (idToSettings != null) {
            // With settings for A at index 0 and B at index 1, added starts as [P, P]; adding B
            // first inserts it at 1, giving [P, B, P], then A at 0 gives [A, P, B, P], and the
            // final cleanup leaves [A, B].
            for (int i = 0; i < idToSettings.size(); i++) {
                added.add(new Object());
            }
        }

        List/* MiniAppWrapper */miniApps = ImHub.getDefault().getMiniApps();
        if (miniApps != null) {
            for (Object object : miniApps) {
                MiniAppWrapper wrapper = (MiniAppWrapper) object;

                // Mini apps are filtered by wrapper id, and every wrapper is put in MiniAppCache
                // whether or not it gets a shelf.
                if (includeHiddenShelves || idToSettings.containsKey(wrapper.id)) {
                    try {
                        SViewForm viewForm = addShelf(object);
                        if (viewForm != null) {

                            ShelfInfo shelfInfo = idToSettings.get(wrapper.id);
                            if (shelfInfo != null) {
                                // Inserting at the stored index shifts later entries right instead
                                // of overwriting them, so relative order by index is kept; indices
                                // past the end append.
                                if (shelfInfo.index < added.size()) {
                                    if (added.get(shelfInfo.index) != null) {
                                        added.add(shelfInfo.index, viewForm);
                                    } else {
                                        added.set(shelfInfo.index, viewForm);
                                    }
                                } else {
                                    added.add(viewForm);
                                }
                            } else { // default to just adding at the end
                                added.add(viewForm);
                            }
                        }
                    } catch (Throwable t) {
                        if (logger.isLoggable(Level.FINE)) {
                            logger.log(Level.FINE, t.getMessage(), t);
                        }
                    }
                }
                MiniAppCache.add(wrapper);
            }
        }

        // The shelf part's workbench view registry supplies the candidate Eclipse views.
        IViewRegistry registry = ShelfViewPart.getInstance().getSite().getWorkbenchWindow().getWorkbench().getViewRegistry();
        if (registry != null) {

            IViewDescriptor[] descriptors = registry.getViews();
            for (int i = 0; i < descriptors.length; i++) {
                String descId = descriptors[i].getId();

                // only views with stored settings, plus the main chat view
                // when hidden shelves are included
                if (!(idToSettings.containsKey(descId) || includeHiddenShelves
                        && descId.compareTo("com.ibm.collaboration.realtime.imhub") == 0)) {
                    continue;
                }

                try {
                    IViewPart viewPart = descriptors[i].createView();

                    // Views are never collapsed by default and never force-shown.
                    SViewForm viewForm = addShelf(viewPart, false, false);
                    if (viewForm != null) {
                        // The index is looked up by the view part's class name, while the filter
                        // above used the descriptor id.
                        ShelfInfo shelfInfo = idToSettings.get(viewPart.getClass().getName());
                        if (shelfInfo != null) {
                            if (shelfInfo.index < added.size()) {
                                if (added.get(shelfInfo.index) != null) {
                                    added.add(shelfInfo.index, viewForm);
                                } else {
                                    added.set(shelfInfo.index, viewForm);
                                }
                            } else {
                                added.add(viewForm);
                            }
                        } else { // default to just adding at the end
                            if (descId
                                    .compareTo("com.ibm.collaboration.realtime.imhub") == 0) {
                                // Without settings, the main chat view is placed first.
                                added.add(0, viewForm);
                            } else {
                                added.add(viewForm);
                            }
                        }
                    }
                } catch (Throwable t) {
                    if (logger.isLoggable(Level.FINE)) {
                        logger.log(Level.FINE, "could not add shelf: " + descId, t);
                    }
                }
            }
        }

        // remove the remaining placeholder objects from the list
        for (int i = added.size() - 1; i >= 0; i--) {
            // Walking backwards keeps the remaining indices valid while placeholders are removed.
            if (!(added.get(i) instanceof SViewForm)) {
                added.remove(i);
            }
        }
    }

    /**
     * Shelves in display order as built by fillShelves, holding placeholder objects only while
     * fillShelves runs; read by doLayout(true).
     */
    private final ArrayList<Object> added = new ArrayList<Object>();

    /**
     * With restore false this only lays out the stack; with restore true it also reapplies stored
     * bounds to each form and then sets the stack's controls in the order of added.
     */
    public void doLayout(boolean restore) {
        getStack().layout(true);

        if (restore) {
            Control[] newSorted = added.toArray(new Control[added.size()]);

            for (int i = 0; i < newSorted.length; i++) {
                // The cast holds because fillShelves leaves only SViewForm entries in added.
                SViewForm form = (SViewForm) newSorted[i];
                if (form != null) {
                    String id = (String) form.getData("MINIAPPID");
                    ShelfInfo settings = getSettings(id);
                    if (settings != null && settings.bounds != null) {
                        form.setBounds(settings.bounds);
                    }
                }
            }
            getStack().setControls(newSorted);
        }
    }
}
