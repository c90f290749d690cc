/*
 * Builds the contents of a workbench view that holds shelf stacks: either one presentation, or a
 * tab folder with one presentation per configured tab, plus a status bar and an optional branding
 * strip, all placed with a FormLayout. The constructor records itself as the static instance and
 * listens to the plugin preferences. A change to the "tabs" preference schedules a UI job that
 * disposes every child and runs the same build again. Each stack's dispose listener writes its
 * shelf count and, per shelf, the collapsed flag, mini-app id and bounds into preferences and
 * saves them, so tearing the view down is what persists its layout.
 */
package com.ibm.collaboration.realtime.imhub.workbench;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubView;
import com.ibm.collaboration.realtime.login.LoginDialog;
import com.ibm.collaboration.realtime.login.LoginEarlyStartup;
import com.ibm.collaboration.realtime.login.LoginUtil;
import com.ibm.collaboration.realtime.ui.STBrandingControl;
import com.ibm.collaboration.realtime.ui.StatusComposite;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.rcp.swt.swidgets.STabFolder;
import com.ibm.rcp.swt.swidgets.STabItem;
import com.ibm.rcp.swt.swidgets.SViewForm;
import com.ibm.rcp.swt.swidgets.SViewStack;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

public class ShelfViewPart extends ViewPart
    implements IPropertyChangeListener
{
  final static String ID_VIEW = "com.ibm.collaboration.realtime.imhub";

  /**
   * Holds the most recently constructed part; dispose does not clear it.
   */
  private static ShelfViewPart instance;
  private StatusComposite statusComposite;
  private STabFolder folder;

  private static final Logger logger =
      Logger.getLogger(ShelfViewPart.class.getPackage().getName());

  public ShelfViewPart()
  {
    instance = this;
    // Paired with the removal in dispose; propertyChange uses this registration to rebuild when
    // "tabs" changes.
    ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(this);
  }

  public static ShelfViewPart getInstance()
  {
    return instance;
  }

  @Override
  protected void setSite(IWorkbenchPartSite site)
  {
    super.setSite(site);

    IContextService contextService =
        site.getService(IContextService.class);
    // With no context service from the site, the part runs without activating the context.
    if (contextService != null)
    {
      contextService.activateContext("com.ibm.collaboration.realtime.imhub.context");
    }
  }

  public void createPartControl(Composite superContainer)
  {
    // Kept so redo can rebuild into the same parent later; redo needs this set first.
    this.superContainer = superContainer;

    // Start the login process
    LoginEarlyStartup.startLogin(ImHub.getDefault().getPluginPreferences()
        .getInt("win_x"), ImHub.getDefault().getPluginPreferences().getInt(
        "win_y"));

    doCreatePartControl(superContainer);
    superContainer.layout();

    // Each time the shell gains focus, focus is handed to the login dialog if one is currently
    // open.
    superContainer.getShell().addFocusListener(new FocusAdapter() {

      @Override
      public void focusGained(FocusEvent event)
      {
        LoginDialog loginDialog = LoginUtil.getLoginDialog();
        if (loginDialog != null)
        {
          loginDialog.forceFocus();
        }
      }

    });
  }

  private Composite superContainer = null;

  private void redo()
  {
    // UIJob runs the rebuild on the UI thread. Children are disposed last to first, and disposing
    // the old stacks fires their dispose listeners, which save the current shelf layout to
    // preferences before the new controls are built.
    new UIJob("create shelf view part") {
      @Override
      public IStatus runInUIThread(IProgressMonitor monitor)
      {
        Control[] children = superContainer.getChildren();
        for (int x = children.length - 1; x >= 0; x--)
        {
          children[x].dispose();
        }
        doCreatePartControl(superContainer);
        superContainer.layout();
        return Status.OK_STATUS;
      }
    }.schedule();
  }

  private void doCreatePartControl(Composite container)
  {
    container.setLayout(new FormLayout());

    ImHubView.setStandaloneView(false);
    ImHub.getDefault().getImHubView();

    STBrandingControl branding = null;
    Composite brandingComposite = null;
    try
    {
      // More than one tab builds the folder; 0, 1 or a negative value builds a single
      // presentation. For example tabs=3 gives a folder with up to three tabs, tabs=1 gives no
      // folder.
      int numtabs = ImHub.getDefault().getPrefAsInt("tabs");
      Composite toPosition = null;

      if (numtabs > 1)
      {
        // folder is never reset to null, so after a rebuild down to one presentation it can still
        // point at a disposed folder; the isDisposed checks further down account for that.
        folder = new STabFolder(container, SWT.NONE);
        createTabs(numtabs);
        toPosition = folder;
      }
      else
      {
        pres = new SametimeShelfPresentation(container, SWT.NONE);
        // The colour is created here and disposed by the stack's own dispose listener below, so
        // each stack owns its background.
        pres.getStack().setBackground(
            new Color(null, 184, 200, 216));
        pres.getStack().addDisposeListener(new DisposeListener() {

          public void widgetDisposed(DisposeEvent e)
          {
            ((SViewStack) e.getSource()).getBackground().dispose();

            Control[] controls =
                ((SViewStack) e.getSource()).getControls(true);
            // The tab count is read again at dispose time, not the value used to build. During a
            // redo the preference already holds the new value: with tabs=1 and three shelves the
            // keys are tab0shelfCount=3 and tab0shelf0 to tab0shelf2; with tabs=0 they are
            // shelfCount and shelf0 to shelf2.
            int tabs = ImHub.getDefault().getPrefAsInt("tabs");
            if (tabs > 0)
            {
              ImHub.getDefault().storePref("tab0shelfCount", controls.length);
            }
            else
            {
              ImHub.getDefault().storePref("shelfCount", controls.length);
            }
            for (int x = 0; x < controls.length; x++)
            {
              Boolean collapsed = (Boolean) controls[x].getData("COLLAPSED");
              String miniappId = (String) controls[x].getData("MINIAPPID");
              Rectangle bounds = controls[x].getBounds();
              // Each shelf is stored as collapsed:miniappId:x:y:width:height, e.g. a collapsed
              // shelf at 0,10 sized 200 by 150 ends in ":0:10:200:150" after its id.
              String bounds_string =
                  bounds.x + ":" + bounds.y + ":" + bounds.width + ":"
                      + bounds.height;
              if (tabs > 0)
              {
                ImHub.getDefault().storePref("tab0shelf" + x,
                    collapsed + ":" + miniappId + ":" + bounds_string);
              }
              else
              {
                ImHub.getDefault().storePref("shelf" + x,
                    collapsed + ":" + miniappId + ":" + bounds_string);
              }

            }
            ImHub.getDefault().savePluginPreferences();
          }

        });
        // The presentation is registered with the hub view before its shelves are filled.
        ImHub.getDefault().getImHubView().addShelfStack(pres);
        pres.fillShelves(true);
        toPosition = pres;
      }

      statusComposite = new StatusComposite(container, SWT.NONE);

      // A null branding means no branding composite is created, and every later branch checks
      // branding before touching brandingComposite.
      if ((branding =
          UiPlugin.getDefault().getBranding(-1, -1,
              "com.ibm.collaboration.realtime.imhub")) != null)
      {
        brandingComposite = new Composite(container, SWT.NONE);
        brandingComposite.setLayout(new FillLayout());
        branding.createControl(brandingComposite);

      }

      // Top to bottom the order is branding, main area, status bar when branding aligns to the
      // top, otherwise main area, branding, status bar; the main area attaches to whichever
      // neighbour sits above and below it.
      FormData fd = new FormData();
      if (branding != null && branding.getVAlignment() == SWT.TOP)
      {
        FormData fd2 = new FormData();
        fd2.top = new FormAttachment(0, 0);
        fd2.left = new FormAttachment(0, 0);
        fd2.right = new FormAttachment(100, 0);
        fd2.height = branding.getHeight();
        brandingComposite.setLayoutData(fd2);
        fd.top = new FormAttachment(brandingComposite, 0);
      }
      else
      {
        fd.top = new FormAttachment(0, 0);
      }
      fd.left = new FormAttachment(0, 0);
      fd.right = new FormAttachment(100, 0);
      if (branding != null && branding.getVAlignment() != SWT.TOP)
      {
        FormData fd2 = new FormData();
        fd2.left = new FormAttachment(0, 0);
        fd2.right = new FormAttachment(100, 0);
        fd2.bottom = new FormAttachment(statusComposite, 0);
        fd2.height = branding.getHeight();
        brandingComposite.setLayoutData(fd2);
        fd.bottom = new FormAttachment(brandingComposite, 0);
      }
      else
      {
        fd.bottom = new FormAttachment(statusComposite, 0);
      }
      toPosition.setLayoutData(fd);

      FormData fd3 = new FormData();
      fd3.left = new FormAttachment(0, 0);
      fd3.right = new FormAttachment(100, 0);
      fd3.bottom = new FormAttachment(100, 0);

      // A hidden status bar keeps its place in the layout and tab list but gets zero height.
      if (!ImHub.getDefault().getPrefAsBoolean("showStatusBar"))
      {
        fd3.height = 0;
      }
      statusComposite.setLayoutData(fd3);

      // Keyboard tab order follows the same top-to-bottom order as the layout.
      if (branding != null)
      {
        if (branding.getVAlignment() == SWT.TOP)
        {
          container.setTabList(new Control[] { brandingComposite, toPosition,
              statusComposite });
        }
        else
        {
          container.setTabList(new Control[] { toPosition, brandingComposite,
              statusComposite });
        }
      }
      else
      {
        container.setTabList(new Control[] { toPosition, statusComposite });
      }

      Image[] images = ImHub.getDefault().getShellImages();
      if (images != null)
      {
        // The shell's images are disposed when the shell itself is disposed.
        final Shell shell = toPosition.getShell();
        shell.setImages(images);
        shell.addDisposeListener(new DisposeListener() {

          public void widgetDisposed(DisposeEvent e)
          {
            Shell shellToDispose = (Shell) e.getSource();
            if (shellToDispose == null || shellToDispose.isDisposed())
            {
              return;
            }
            Image[] imagesToDispose = shellToDispose.getImages();
            if (imagesToDispose != null)
            {
              for (int x = 0; x < imagesToDispose.length; x++)
              {
                if (!imagesToDispose[x].isDisposed())
                {
                  imagesToDispose[x].dispose();
                }
              }
            }

          }

        });
      }

      int whichTab = ImHub.getDefault().getPrefAsInt("selectedTab");
      // A stored tab index above 0 is selected and otherwise tab 0. With no live folder the single
      // presentation is laid out instead, which relies on pres having been set in that branch.
      if (whichTab > 0 && folder != null && !folder.isDisposed())
      {
        folder.setSelection(whichTab);
      }
      else if (folder != null && !folder.isDisposed())
      {
        folder.setSelection(0);
      }
      else
      {
        pres.doLayout(true);
      }

    }
    catch (Throwable e)
    {
      // Any failure during the build, Errors included, is only logged, and the controls created
      // before it stay in place.
      if (logger.isLoggable(Level.SEVERE))
      {
        logger.log(
            Level.SEVERE,
            "Exception creating view "
                + ShelfViewPart.ID_VIEW, e);
      }
    }
  }

  /**
   * Each preference "tab<x>" has the form name;id;id..., e.g. "Chat;a;b" gives tab text Chat and
   * ids a and b. A missing or empty entry skips that index, so a presentation keeps its own x even
   * when earlier tabs are absent.
   */
  private void createTabs(int numTabs)
  {
    for (int x = 0; x < numTabs; x++)
    {
      String tabPref = ImHub.getDefault().getPref("tab" + x);
      if (tabPref == null || tabPref.length() == 0)
        continue;

      StringTokenizer toks = new StringTokenizer(tabPref, ";");
      // A value made only of separators, such as ";", has no first token; the resulting exception
      // reaches the catch in doCreatePartControl.
      String tabName = toks.nextToken();

      List<String> pluginRegistryIds = new ArrayList<String>(5);
      while (toks.hasMoreTokens())
      {
        pluginRegistryIds.add(toks.nextToken());

      }

      final Composite tabContainer = new Composite(folder, SWT.NONE);
      tabContainer.setLayout(new FillLayout());

      SametimeShelfPresentation p =
          new SametimeShelfPresentation(tabContainer, SWT.NONE, x);
      p.getStack().setBackground(
          new Color(null, 184, 200, 216));
      // The index stored on the stack lets its dispose listener write keys under that tab's own
      // number; without it the listener falls back to the plain shelf keys.
      p.getStack().setData("tabIndex", new Integer(x));
      p.getStack().addDisposeListener(new DisposeListener() {

        public void widgetDisposed(DisposeEvent e)
        {
          int index = -1;
          Object tabIndexObj =
              ((SViewStack) e.getSource()).getData("tabIndex");
          if (tabIndexObj != null)
          {
            index = ((Integer) tabIndexObj).intValue();
          }

          ((SViewStack) e.getSource()).getBackground().dispose();

          Control[] controls =
              ((SViewStack) e.getSource()).getControls(true);
          // For example, tab 2 holding four shelves stores tab2shelfCount=4 and tab2shelf0 to
          // tab2shelf3.
          if (index != -1)
          {
            ImHub.getDefault().storePref(
                "tab" + index + "shelfCount", controls.length);
          }
          else
          {
            ImHub.getDefault().storePref("shelfCount", controls.length);
          }
          for (int x = 0; x < controls.length; x++)
          {
            Boolean collapsed = (Boolean) controls[x].getData("COLLAPSED");
            String miniappId = (String) controls[x].getData("MINIAPPID");
            Rectangle bounds = controls[x].getBounds();
            String bounds_string =
                bounds.x + ":" + bounds.y + ":" + bounds.width + ":"
                    + bounds.height;
            if (index != -1)
            {
              ImHub.getDefault().storePref(
                  "tab" + index + "shelf" + x,
                  collapsed + ":" + miniappId + ":" + bounds_string);
            }
            else
            {
              ImHub.getDefault().storePref("shelf" + x,
                  collapsed + ":" + miniappId + ":" + bounds_string);
            }
          }
          ImHub.getDefault().savePluginPreferences();
        }

      });

      STabItem tab = new STabItem(folder, SWT.NONE);
      tab.setText(tabName);
      tab.setControl(tabContainer);
      ImHubView imhubview = ImHub.getDefault().getImHubView();
      imhubview.addShelfStack(p);
      p.fillShelves(false);
    }
  }

  /**
   * Set by doit: true after it completes or skips its work, false after an exception.
   */
  boolean done = false;

  public void setFocus()
  {
  }

  @Override
  public void dispose()
  {
    // Unregistering stops a later "tabs" change from scheduling a rebuild into a disposed
    // container.
    ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(this);
    super.dispose();
  }

  public StatusComposite getStatusComposite()
  {
    return statusComposite;
  }

  /**
   * Set only when the single presentation is built; doit and the final layout step use it.
   */
  SametimeShelfPresentation pres;
  /**
   * Read by doit; no method in this class assigns it.
   */
  ArrayList<Control> list;

  public void doit()
  {
    try
    {

      // Work is done only for a non-empty list and a "shelf0" value that is not the empty string;
      // a null value passes this check.
      if (list != null && !list.isEmpty() && !"".equals(ImHub.getDefault().getPref("shelf0")))
      {
        Control[] controls = list.toArray(new Control[list.size()]);

        for (int x = 0; x < controls.length; x++)
        {
          // Each element is cast to SViewForm; any other control type throws, is logged below, and
          // leaves done false.
          SViewForm f = (SViewForm) controls[x];
          if (f != null)
          {
            SametimeShelfPresentation.ShelfInfo info =
                pres.getSettings((String) f.getData("MINIAPPID"));
            if (info != null)
            {
              f.setBounds(info.bounds);
            }
          }
        }
        // Saved bounds are applied by mini-app id first, then the stack takes the controls in the
        // list's order.
        pres.getStack().setControls(controls);
      }
      done = true;
    }
    catch (Exception e)
    {
      if (logger.isLoggable(Level.WARNING))
      {
        logger.log(Level.WARNING, e.getMessage(), e);
      }
      done = false;
    }
  }

  public void propertyChange(PropertyChangeEvent event)
  {
    // Only the "tabs" preference triggers a rebuild; every other property is ignored.
    if (event.getProperty().equals("tabs"))
    {
      redo();
    }
  }

}
