/*
 * Action that collapses every group in the buddy list and can be hosted as a workbench-window,
 * view or plain JFace action. run(IAction) goes ahead only if the active part is not a view or its
 * view has the IM hub context active. It then collapses all groups, re-initialises the tree's
 * expanded state and saves the buddy list. runWithEvent(Event) first checks where the key event is
 * aimed: a Text, a Combo, the IM hub quick-find box or an editable status-message box gets the
 * typed character inserted instead of a collapse.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.ImHub;

import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.contexts.IContextService;

public class CollapseAllActionDelegate extends org.eclipse.jface.action.Action implements
        IActionDelegate2,
        IWorkbenchWindowActionDelegate,
        IViewActionDelegate
{

    public static final String ID = "com.ibm.collaboration.realtime.imhub.collapse";  //$NON-NLS-1$
    
  public CollapseAllActionDelegate() {}

    public CollapseAllActionDelegate(String text)
    {
        super(text);
    }

    public void init(IAction action) {}
    public void init(IWorkbenchWindow window) {}

    /**
     * The IActionDelegate2 path ignores the event and collapses directly.
     */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }
    
    /**
     * The widget checks run in order, and the first match returns, so a keystroke in a text field
     * never reaches the collapse.
     */
    public void runWithEvent(Event event) {
        
        if (event.widget instanceof Text) {
            Text t = (Text)event.widget;
      Point sel = t.getSelection();
      // The typed character replaces the selected range. Example: "abcd" with selection (1,3) and
      // 'x' gives "axd"; sel.x becomes 2 and sel.y becomes 2, leaving the caret after the x.
      String text = insertChar(t.getText(), sel, event.character);
      t.setText(text);
      sel.y = ++sel.x;
      t.setSelection(sel);
      
      return;
    }
    if (event.widget instanceof Combo) {
      Combo c = (Combo)event.widget;
      Point sel = c.getSelection();
      // A Combo's selection is also a Point of start and end offsets, so the same replacement
      // applies.
      String text = insertChar(c.getText(), c.getSelection(), event.character);
      c.setText(text);
      sel.y = ++sel.x;
      c.setSelection(sel);
      return;
    }

    if(ImHub.getDefault().getImHubView() != null) {
            // Both of the following checks compare the focused control with the specific IM hub
            // widgets.
            Control focused = Display.getDefault().getFocusControl();
            if(focused.equals(ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox())) {
        String keyPressed = Character.toString(event.character);
        
        if (keyPressed != null) {
          // insert replaces the current selection in the quick-find box; reading the selection
          // back and setting only its x collapses it to a caret.
          ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().insert(keyPressed);
          Point caretPosition = ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().getSelection();
          ImHub.getDefault().getImHubView().getQuickFindWidget().getTextBox().setSelection(caretPosition.x);
        }
        return;
      }
            if(focused.equals(ImHub.getDefault().getStatusCard().getStatusMessageBox())) {
                String keyPressed = Character.toString(event.character);
                // A read-only status box skips the insertion and falls through to the normal
                // collapse below.
                if(keyPressed != null && ImHub.getDefault().getStatusCard().getStatusMessageBox().getEditable()) {
                        ImHub.getDefault().getStatusCard().getStatusMessageBox().insert(keyPressed);
                        Point caretPosition = ImHub.getDefault().getStatusCard().getStatusMessageBox().getSelection();
                        ImHub.getDefault().getStatusCard().getStatusMessageBox().setSelection(caretPosition.x);
                        return;
                }
        }
    }
        
        // Action.runWithEvent calls run(), which leads to run(null) and the collapse.
        super.runWithEvent(event);
  }
  
  /**
   * p.x is the start offset and p.y the end offset of the range to replace; substring throws if
   * either lies outside the string.
   */
  private String insertChar(String s, Point p, char character) {
    String left = s.substring(0, p.x);
    String right = s.substring(p.y);
    String result = left + character + right;
    
    return result;
  }
  
  public void dispose() {}

    public void run(final IAction action) {
        
        // Assumes there is an active workbench window and page; only a missing active part returns
        // early.
        IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage pg = win.getActivePage();
        IWorkbenchPart wp = pg.getActivePart();
        if (null == wp)
          return;

        // Editors and other non-view parts skip the context check, and a view without a context
        // service also proceeds to collapse.
        if (wp instanceof IViewPart) {
            // Only collapse while the IM hub context is active
          IViewSite viewSite = ((IViewPart)wp).getViewSite();
          IContextService cs = viewSite.getService(IContextService.class);
          if (cs != null) {
            Collection acids = cs.getActiveContextIds();
            if (! acids.contains("com.ibm.collaboration.realtime.imhub.context")) { //$NON-NLS-1$
              return;
            }
          }
        }

        // Groups are collapsed first, then the tree manager's expanded state is reset to match,
        // and only then is the list saved.
        BuddyListMgr.getInstance().collapseAllGroups();
        BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState(); 
        BuddyListMgr.getInstance().saveBuddyList(true);
        
    }

    public void selectionChanged(IAction action, ISelection selection) {

    }

    /**
     * run() funnels into run(IAction) with null, which that method never reads.
     */
    public void run() {
        run(null);
    }

    public void init(IViewPart view) {
    }

}
