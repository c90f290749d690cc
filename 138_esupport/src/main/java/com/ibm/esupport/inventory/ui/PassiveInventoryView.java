/*
 * A resizable, non-modal dialog that shows an inventory file through an InventoryContentView.
 * createDialogArea builds a base composite holding a Details check box, and both the check box and
 * the keys '0' to '3' change the content view's display level. The file is opened, handed to the
 * content view and then closed. Any failure closes the dialog asynchronously, logs it and shows an
 * error dialog, and an Error also disables PassiveInventoryViewFactory.
 */
package com.ibm.esupport.inventory.ui;

import com.ibm.esupport.internal.inventory.ui.nls.Messages;
import com.ibm.esupport.internal.inventory.ui.nls.UIStrings;
import com.ibm.esupport.managers.artifact.IArtifactDirectory;
import com.ibm.esupport.managers.ui.MenuHelper;
import com.ibm.esupport.managers.ui.ResourceManagementUIHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class PassiveInventoryView extends Dialog
{
  private static final String CLS = PassiveInventoryView.class.getName();
  private static final String CDA = "createDialogArea";

  private File file;

  private Composite parent = null;
  Composite baseComposite = null;
  private Composite detailsComposite = null;
  private Button detailsButton = null;
  InventoryContentView icv = null;

  public PassiveInventoryView(Shell parentShell, IArtifactDirectory ad, final File invFile)
  {
    super(parentShell);
    // Precedence gives (style & ~APPLICATION_MODAL) | RESIZE, so the dialog no longer blocks its
    // parent and can be resized.
    setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.RESIZE);
    this.file = invFile;
  }
  
  protected void configureShell(Shell gui)
  {
    super.configureShell(gui);
    setShellStyle(getShellStyle() & ~SWT.APPLICATION_MODAL | SWT.RESIZE);
    gui.setText(this.file.getName());
    gui.setSize(400, 400);
    // The position is worked out from the parent shell's size and the 400x400 size set just above,
    // so setSize has to come first.
    gui.setLocation(ResourceManagementUIHelper.
      calculatePosition(gui.getParent().getShell().getSize(), gui.getSize()));
  }

  public Control createDialogArea(Composite p)
  {
    this.parent = p;
    p.setLayout(new GridLayout());
    p.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

    baseComposite = new Composite(p, SWT.NONE);
    baseComposite.setBackground(p.getBackground());
    baseComposite.setBackgroundMode(SWT.INHERIT_FORCE);
    baseComposite.setLayout(new GridLayout());
    baseComposite.setLayoutData(new GridData());

    detailsComposite = new Composite(baseComposite, SWT.NONE);
    detailsComposite.setLayout(new GridLayout());
    detailsComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

    detailsButton = new Button(detailsComposite, SWT.CHECK);
    detailsButton.setText(UIStrings.Details);
    detailsButton.setSelection(false);
    detailsButton.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e)
      {
        Button b = (Button)e.getSource();
        // icv stays null until the content view is built further down, and it stays null if
        // building fails, so in those cases the check box changes nothing.
        if (icv != null)
        {
          // Checked shows level 8 and unchecked shows level 4, and layout() then refits the base
          // composite to the changed content.
          if (b.getSelection()) // Open Details
            icv.setDisplayLevel(8);
          else icv.setDisplayLevel(4);
          baseComposite.layout();
        }
      }
    });
    
    // Keys '0'..'3' pressed and released on the button select a display level
    detailsButton.addKeyListener(new KeyListener()
    {
      // latch holds the level that the last pressed key maps to, and a release acts only if it
      // maps to the same nonzero level, so a release following a different key's press is ignored.
      private int latch = 0;

      public void keyPressed(KeyEvent kevt)
      {
        switch(kevt.character)
        {
          case '0': latch =  4; break;
          case '1': latch =  8; break;
          case '2': latch = 32; break;
          case '3': latch = 64; break;
          default: latch = 0;
        }
      }
      public void keyReleased(KeyEvent kevt)
      {
        int keycode;
        switch(keycode = kevt.character)
        {
          case '0': keycode =  4; break;
          case '1': keycode =  8; break;
          case '2': keycode = 32; break;
          case '3': keycode = 64; break;
          default: keycode = 0;
        }
        // For example, pressing and releasing '2' gives latch 32 and keycode 32, so level 32 is
        // set and the box is checked, while only level 4 unchecks it.
        if (keycode == latch && keycode != 0)
        {
          if (keycode == 4)
            detailsButton.setSelection(false);
          else detailsButton.setSelection(true);
          detailsButton.redraw();
          icv.setDisplayLevel(keycode);
        }
      }
    });

    FileInputStream pis = null;
    // t collects whichever failure happens inside the block, and e takes that value once the block
    // ends.
    final Throwable e;
    {
      Throwable t = null;
      try
      {
        pis = new FileInputStream(this.file);
        // The content view is built directly in the dialog area p, beside baseComposite, and not
        // inside baseComposite.
        icv = new InventoryContentView(parent, pis);
        icv.createView();
        parent.setLayoutData(
          new GridData(GridData.FILL_BOTH));
      }
      catch (IOException io) { t = io; }
      catch (RuntimeException cgrex) {
        t = cgrex;
      }
      catch (Error err)
      {
        t = err;
        // Only an Error turns the factory off, while IOException and RuntimeException failures
        // still let later views be opened.
        PassiveInventoryViewFactory.disable();
      }
      finally
      {
        // The stream is closed on every path once the content view has been built from it, and a
        // failure while closing is ignored.
        if (pis != null)
          try { pis.close(); } catch (IOException ioj) {}
      }
      e = t;
    }
    if (e != null)
    {
      // The dialog is closed once it is built; the failure is logged and shown in a separate error
      // dialog.
      p.getDisplay().asyncExec(new Runnable()
      {
        public void run() { close(); }
      });
      Log.logger.logp(Level.SEVERE, CLS, CDA, Messages.failedToLaunchPassiveInventoryView, e);
      MenuHelper.errorDialog(MessageFormat.format(UIStrings.SwProdInvDisplayFailed, this.file.getAbsolutePath(), e.toString()));
    }

    return p;
  }

  /**
   * The button bar holds a single default Close button, which uses OK_ID.
   */
  protected void createButtonsForButtonBar(Composite parent)
  { createButton(parent, IDialogConstants.OK_ID, UIStrings.CLOSE, true); }

}
