/*
 * Shows a modal proxy-settings form (type, host, port, user name, password and timeout) and hands
 * the entered values to an ITCmpPreferencePage. Callers set the initial values through the
 * setProxy* methods and set the page with setParent before calling open(), which blocks in its own
 * event loop until the dialog is disposed. The dialog fills its widgets from the underscore fields
 * through loadSettings only after it is opened. Save copies the widget text to the page through
 * saveSettings and then disposes the dialog. Close disposes it without copying anything, and
 * neither button writes back into the underscore fields.
 */
package com.ibm.collaboration.realtime.instant.team;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Each call to open() builds a new owner shell and dialog shell, so one instance can be reopened
 * after it closes.
 */
public class ITDlgProxy
{
  /**
   * Modal dialog shell. The Save and Close handlers dispose it, which ends the loop in open().
   */
  private Shell dialogShell;

  private Text text_host;
  private Text text_port;
  private Text text_userName;
  private Text text_password;
  private Text text_timeout;
  private Combo combo_proxyTypes;

  /**
   * Initial values shown by loadSettings. They start empty unless a setter is called before
   * open(), and saveSettings never updates them.
   */
  private String _proxyType = new String();
  private String _proxyHost = new String();
  private String _proxyPort = new String();
  private String _proxyUserName = new String();
  private String _proxyPassword = new String();
  private String _proxyTimeout = new String();
  /**
   * Page that saveSettings writes to. It must be set through setParent before Save is pressed.
   */
  private ITCmpPreferencePage parent;

  public ITDlgProxy()
  {

  }

  public void open()
  {
    try
    {

      // A hidden owner shell, so the modal dialog has a parent without needing an existing window.
      // It is disposed once the event loop ends.
      Shell activeWindow = new Shell();

      dialogShell = new Shell(activeWindow, 0x00 | SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL); 
      FormLayout dialogShellLayout = new FormLayout();
      dialogShell.setLayout(dialogShellLayout);
      dialogShell.layout();
      dialogShell.pack();
      // The fixed size replaces whatever size pack() computed.
      dialogShell.setSize(433, 420);
      Display display = dialogShell.getDisplay();

      // Center the dialog on the primary monitor
      try {
          Rectangle shellBounds = dialogShell.getBounds();
          Rectangle displayBounds = display.getPrimaryMonitor().getBounds();
          // Centers the window on the primary monitor. For a 1920x1080 monitor at 0,0 and this
          // 433x420 shell, left = (1920-433)/2 = 743 with integer division, and top = (1080-420)/2
          // = 330.
          int nLeft = displayBounds.x + (displayBounds.width - shellBounds.width)/2;
          int nTop = displayBounds.y + (displayBounds.height - shellBounds.height)/2;
          dialogShell.setLocation(nLeft, nTop);

      } catch (Exception e1) {
        // If centering fails, the error is printed and the dialog still opens at its default
        // location.
        e1.printStackTrace();
      }

      ITWindowIcons.apply(dialogShell);  
      dialogShell.setText("Proxy Settings");

      // Each label and field below is tied by its FormData top to the widget above it with a 6 px
      // gap, and its left and right edges sit 10 px inside the shell. Reordering the widgets means
      // changing these attachments too.
      Label label_proxyTypes = new Label(dialogShell, SWT.NONE);
      FormData label_proxyTypesLData = new FormData();
      label_proxyTypesLData.right =  new FormAttachment(100, -10);
      label_proxyTypesLData.top =  new FormAttachment(0, 10);
      label_proxyTypesLData.left =  new FormAttachment(0, 10);
      label_proxyTypesLData.height = 16;
      label_proxyTypes.setLayoutData(label_proxyTypesLData);
      label_proxyTypes.setText("Proxy Type");

      // Read-only, so the text saved later is always one of the three entries added below.
      combo_proxyTypes = new Combo(dialogShell, SWT.NONE | SWT.READ_ONLY);
      FormData combo_proxyTypesLData = new FormData();
      combo_proxyTypesLData.top =  new FormAttachment(label_proxyTypes, 6);
      combo_proxyTypesLData.left =  new FormAttachment(0, 10);
      combo_proxyTypesLData.right =  new FormAttachment(100, -10);
      combo_proxyTypes.setLayoutData(combo_proxyTypesLData);
      combo_proxyTypes.add("HTTP");
      combo_proxyTypes.add("SOCKS4");
      combo_proxyTypes.add("SOCKS5");
      // Default choice until loadSettings picks one from the stored type.
      combo_proxyTypes.select(0);

      Label label_host = new Label(dialogShell, SWT.NONE);
      FormData label_hostLData = new FormData();
      label_hostLData.top =  new FormAttachment(combo_proxyTypes, 6);
      label_hostLData.right =  new FormAttachment(100, -10);
      label_hostLData.left =  new FormAttachment(0, 10);
      label_hostLData.height = 16;
      label_host.setLayoutData(label_hostLData);
      label_host.setText("Host");

      text_host = new Text(dialogShell, SWT.BORDER);
      FormData text_hostLData = new FormData();
      text_hostLData.top =  new FormAttachment(label_host, 6);
      text_hostLData.left =  new FormAttachment(0, 10);
      text_hostLData.right =  new FormAttachment(100, -10);
      text_host.setLayoutData(text_hostLData);

      Label label_por = new Label(dialogShell, SWT.NONE);
      FormData label_porLData = new FormData();
      label_porLData.right =  new FormAttachment(100, -10);
      label_porLData.top =  new FormAttachment(text_host, 6);
      label_porLData.left =  new FormAttachment(0, 10);
      label_porLData.height = 16;
      label_por.setLayoutData(label_porLData);
      label_por.setText("Port");

      text_port = new Text(dialogShell, SWT.BORDER);
      FormData text_portLData = new FormData();
      text_portLData.top =  new FormAttachment(label_por, 6);
      text_portLData.left =  new FormAttachment(0, 10);
      text_portLData.right =  new FormAttachment(100, -10);
      text_port.setLayoutData(text_portLData);
      // Only digits may be typed into the port field
      text_port.addListener(SWT.Verify, new Listener() {
        // e.text holds only the text being inserted, so a paste like "80a" is rejected as a whole.
        // Deleting sends empty text, which passes the loop and is allowed.
        public void handleEvent(Event e) {
          String string = e.text;
          char[] chars = new char[string.length()];
          string.getChars(0, chars.length, chars, 0);
          for (int i = 0; i < chars.length; i++) {
            if (!('0' <= chars[i] && chars[i] <= '9')) {
              e.doit = false;
              return;
            }
          }
        }
      });

      Label label_nam = new Label(dialogShell, SWT.NONE);
      FormData label_namLData = new FormData();
      label_namLData.top =  new FormAttachment(text_port, 6);
      label_namLData.left =  new FormAttachment(0, 10);
      label_namLData.right =  new FormAttachment(100, -10);
      label_namLData.height = 16;
      label_nam.setLayoutData(label_namLData);
      label_nam.setText("User Name");

      text_userName = new Text(dialogShell, SWT.BORDER);
      FormData text_userNameLData = new FormData();
      text_userNameLData.top =  new FormAttachment(label_nam, 6);
      text_userNameLData.left =  new FormAttachment(0, 10);
      text_userNameLData.right =  new FormAttachment(100, -10);
      text_userName.setLayoutData(text_userNameLData);

      Label label_pass = new Label(dialogShell, SWT.NONE);
      FormData label_passLData = new FormData();
      label_passLData.top =  new FormAttachment(text_userName, 6);
      label_passLData.left =  new FormAttachment(0, 10);
      label_passLData.right =  new FormAttachment(100, -10);
      label_passLData.height = 16;
      label_pass.setLayoutData(label_passLData);
      label_pass.setText("Password");

      text_password = new Text(dialogShell, SWT.BORDER);
      FormData text_passwordLData = new FormData();
      text_passwordLData.top =  new FormAttachment(label_pass, 6);
      text_passwordLData.left =  new FormAttachment(0, 10);
      text_passwordLData.right =  new FormAttachment(100, -10);
      text_password.setLayoutData(text_passwordLData);
      text_password.setEchoChar('*');

      Label label_timeout = new Label(dialogShell, SWT.NONE);
      FormData label_timeoutLData = new FormData();
      label_timeoutLData.top =  new FormAttachment(text_password, 6);
      label_timeoutLData.left =  new FormAttachment(0, 10);
      label_timeoutLData.right =  new FormAttachment(100, -10);
      label_timeoutLData.height = 16;
      label_timeout.setLayoutData(label_timeoutLData);
      label_timeout.setText("Proxy Timeout (In Seconds)");

      text_timeout = new Text(dialogShell, SWT.BORDER);
      FormData text_timeoutLData = new FormData();
      text_timeoutLData.top =  new FormAttachment(label_timeout, 6);
      text_timeoutLData.left =  new FormAttachment(0, 10);
      text_timeoutLData.right =  new FormAttachment(100, -10);
      text_timeout.setLayoutData(text_timeoutLData);
      // This default is overwritten by loadSettings, which copies getProxyTimeout(). The field
      // shows empty unless setProxyTimeout was called first.
      text_timeout.setText("60");

      Button save_button = new Button(dialogShell, SWT.NONE);
      save_button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // Values are copied before dispose, because the Text and Combo widgets cannot be read
          // once the shell is disposed.
          saveSettings();
          dialogShell.dispose();
        }
      });
      FormData button_closeLData = new FormData();
      button_closeLData.bottom =  new FormAttachment(100, -10);
      // Save sits 110 px from the right edge, which leaves room for the 90 px Close button plus a
      // 10 px gap.
      button_closeLData.right =  new FormAttachment(100, -110);
      button_closeLData.width = 90;
      button_closeLData.height = 28;
      save_button.setLayoutData(button_closeLData);
      save_button.setText("Save");

      Button button_close = new Button(dialogShell, SWT.NONE);
      button_close.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          dialogShell.dispose();
        }
      });
      FormData button_restoreLData = new FormData();
      button_restoreLData.bottom =  new FormAttachment(100, -10);
      button_restoreLData.width = 90;
      button_restoreLData.height = 28;
      button_restoreLData.right =  new FormAttachment(100, -10);
      button_close.setLayoutData(button_restoreLData);
      button_close.setText("Close");

      dialogShell.open();
      
      // The widgets exist by this point, so loadSettings can fill them. It runs after open, so the
      // user may briefly see the defaults first.
      loadSettings();


      // Blocks the caller, running the SWT event loop until Save or Close disposes the dialog.
      while (!dialogShell.isDisposed()) 
      {
        if (!display.readAndDispatch()) 
        {
          display.sleep();
        }
      }    

      activeWindow.dispose();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }      
  } 

  public void saveSettings()
  {
      // The timeout is passed on as raw text. Only the port field is limited to digits.
      getParent().setProxyHost(text_host.getText());
      getParent().setProxyPort(text_port.getText());
      getParent().setProxyUserName(text_userName.getText());
      getParent().setProxyPassword(text_password.getText());
      getParent().setProxyType(combo_proxyTypes.getText());
      getParent().setProxyTimeout(text_timeout.getText());
  }

  public void loadSettings()
  {
    try
    {
      text_host.setText(_proxyHost);
      text_port.setText(_proxyPort);
      text_userName.setText(_proxyUserName);
      text_password.setText(_proxyPassword);

      // The type is matched case-insensitively. An empty or unknown value falls back to index 0
      // (HTTP), so the combo never shows a blank selection.
      if ( _proxyType.equalsIgnoreCase("HTTP") )
        combo_proxyTypes.select(0);
      else if ( _proxyType.equalsIgnoreCase("SOCKS4") )
        combo_proxyTypes.select(1);
      else if ( _proxyType.equalsIgnoreCase("SOCKS5") )
        combo_proxyTypes.select(2);
      else
        combo_proxyTypes.select(0);

      text_timeout.setText(getProxyTimeout());      
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }   
  }
  
  // Getter and setter methods for proxy setting fields
  
  public void setProxyType(String va){_proxyType = va;}
  
  public String getProxyType(){return _proxyType;}
  
  public void setProxyHost(String va){_proxyHost = va;}
  
  public String getProxyHost(){return _proxyHost;}
  
  public void setProxyPort(String va){_proxyPort = va;}
  
  public String getProxyPort(){return _proxyPort;}
  
  public void setProxyUserName(String va){_proxyUserName = va;}
  
  public String getProxyUserName(){return _proxyUserName;}
  
  public void setProxyPassword(String va){_proxyPassword = va;}
  
  public String getProxyPassword(){return _proxyPassword;}
  
  public void setParent(ITCmpPreferencePage va){parent = va;}
  
  public ITCmpPreferencePage getParent(){return parent;}
  
  public void setProxyTimeout(String va){_proxyTimeout = va;}
  
  public String getProxyTimeout(){return _proxyTimeout;}
}
