package com.ibm.collaboration.realtime.instant.team;

import java.util.logging.Level;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ITDlgPlacePassword extends Dialog {
  private Label lblStatus;
  private Button okButton;
  private Button cancelButton;
  private Text txtPassword;

  protected Object result;
  protected Shell shell;

  private String m_StrPassword = new String("");
  private String m_StrPlaceName = new String("");

  boolean forPlace = true;
  String communityID = null;

  /**
   * Create the dialog.
   * @param parent
   * @param style
   */
  public ITDlgPlacePassword(Shell parent, int style) {
    super(parent, style);
  }

  /**
   * Create the dialog.
   * @param parent
   */
  public ITDlgPlacePassword(Shell parent) {
    this(parent, SWT.NONE);
  }

  /**
   * Open the dialog.
   * @return the result
   */
  public Object open() {
    try
    {
    Display display = getParent().getDisplay();
    createContents();

    // Center the dialog on the primary monitor
    try {
        Rectangle shellBounds = shell.getBounds();
        Rectangle displayBounds = display.getPrimaryMonitor().getBounds();
        int nLeft = displayBounds.x + (displayBounds.width - shellBounds.width)/2;
        int nTop = displayBounds.y + (displayBounds.height - shellBounds.height)/2;
        shell.setLocation(nLeft, nTop);

    } catch (Exception e) {
      Activator.getDefault().log(Level.SEVERE, "open()"+ e.getMessage() + " :: " + e.toString());
    }

    shell.open();
    shell.layout();

    while (!shell.isDisposed()) {
        if (!display.readAndDispatch())
            {
            display.sleep();
            }
        }
    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "open()"+ ex.getMessage() + " :: " + ex.toString());
    }

    return result;
  }

  /**
   * Create contents of the dialog.
   */
  protected void createContents() {
    try
    {
      Activator.getDefault().log(Level.INFO, "createContents() for password dialog");

      shell = new Shell(getParent(), 67680);

      ITWindowIcons.apply(shell);

      shell.setSize(400, 150);
      shell.setText("Instant TeamSessions: " + m_StrPlaceName);

      //Render Label
      Label label = new Label(shell, SWT.NONE);
      label.setText("Please enter password:");
      label.setBounds(5, 10, 198, 20);

      //Render Password
      txtPassword = new Text(shell, SWT.PASSWORD | SWT.BORDER);
      txtPassword.addModifyListener(new TxtPasswordModifyListener());
      txtPassword.addFocusListener(new TxtPasswordFocusListener());
      txtPassword.setBounds(5, 34, 379, 28);

      //Render OK button
      okButton = new Button(shell, SWT.NONE);
      okButton.addSelectionListener(new OkButtonSelectionListener());
      shell.setDefaultButton(okButton);
      okButton.setText("&OK");
      okButton.setBounds(198, 70, 90, 28);
      //Render CANCEL button
      cancelButton = new Button(shell, SWT.NONE);
      cancelButton.addSelectionListener(new CancelButtonSelectionListener());
      cancelButton.setText("&Cancel");
      cancelButton.setBounds(294, 70, 90, 28);

      //Render Status message
      lblStatus = new Label(shell, SWT.NONE);
      lblStatus.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
      lblStatus.setBounds(5, 72, 180, 22);

    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "createContents()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  /**
   * Sets the place password within the dialog object - needed for tracking place unlocking.
   * @param strPassword The encoded place password
   * @param strPlaceName The place name (shown in the dialog title)
   */
  public void setPlaceValues(String strPassword,String strPlaceName)
  {
    try
    {
      m_StrPassword = decryptPassword(strPassword);
      m_StrPlaceName = strPlaceName;
    }
    catch (Exception ex) {
      Activator.getDefault().log(Level.SEVERE, "setPlaceValues()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  /**
   * Decodes a stored password: each pair of digits plus 23 gives one character,
   * and the result is then percent-decoded.
   * @param strPassword encoded string
   * @return decoded string
   */
  public String decryptPassword(String strPassword)
  {
    String strPW = "";
    int nIncremental = 23;
    for (int i = 0; i < strPassword.length(); i += 2)
    {
      char chTemp = (char)(Integer.parseInt(strPassword.substring(i,i+2)) + nIncremental);

      strPW += chTemp;
    }

    return Decoder(strPW);
  }

  /**
   * Replaces percent-encoded characters with the characters they stand for
   * @param strData source string to be converted
   * @return converted string
   */
  public String Decoder(String strData)
  {
    String translated = new String();

    char[] data = strData.toCharArray();

    for( int i = 0; i < data.length; i++ )
      {
        if( data[i] == '%' )
          {
            int val = ( data[i+1] - 0x30 ) * 16 
                    + ( data[i+2] - 0x30 );
            char h = (char) val;

            translated += String.valueOf( h );

            i += 2;
          }
        else
          {
            translated += String.valueOf( data[i] );
          }
      }


      return translated;
  }

  private class CancelButtonSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      do_cancelButton_widgetSelected(e);
    }
  }
  /**
   * Closes the dialog.
   * @param e
   */
  protected void do_cancelButton_widgetSelected(SelectionEvent e) {
    try
    {
      Activator.getDefault().log(Level.INFO, "do_cancelButton_widgetSelected () button cancel pressed");
      shell.dispose();
    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "do_cancelButton_widgetSelected()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  private class TxtPasswordFocusListener extends FocusAdapter {
    public void focusGained(FocusEvent e) {
      do_txtPassword_focusGained(e);
    }
  }
  /**
   * Highlights the password text - in event user wants to change it
   * @param e
   */
  protected void do_txtPassword_focusGained(FocusEvent e) {
    try
    {
      txtPassword.selectAll();
    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "do_txtPassword_focusGained()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  private class OkButtonSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      do_okButton_widgetSelected(e);
    }
  }
  /**
   * For a place, checks the entered password matches - display message and hide window if it does.
   * Otherwise stores the entered password for the community.
   * @param e
   */
  protected void do_okButton_widgetSelected(SelectionEvent e) {
    try
    {
      if (forPlace) {
        if(txtPassword.getText().trim().equals(m_StrPassword))
        {
          result = "1";
          lblStatus.setText("Matched password!");
          shell.dispose();
        }
        else
        {
          txtPassword.setText("");
          txtPassword.setFocus();
          lblStatus.setText("Incorrect password!");
        }  
      } else {
        Activator.getDefault().getITCSettings().add_Password(getCommunityID(),txtPassword.getText());
        shell.dispose();
      }
     
    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "do_okButton_widgetSelected()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  private class TxtPasswordModifyListener implements ModifyListener {
    public void modifyText(ModifyEvent e) {
      do_txtPassword_modifyText(e);
    }
  }
  /**
   * Clears status message
   * @param e
   */
  protected void do_txtPassword_modifyText(ModifyEvent e) {
    try
    {
      lblStatus.setText("");
    }
    catch(Exception ex)
    {
      Activator.getDefault().log(Level.SEVERE, "do_txtPassword_modifyText()" + ex.getMessage() + " :: " + ex.toString());
    }
  }

  public boolean isForPlace() {
    return forPlace;
  }

  public void setForPlace(boolean forPlace) {
    this.forPlace = forPlace;
  }

  public String getCommunityID() {
    return communityID;
  }

  public void setCommunityID(String communityID) {
    this.communityID = communityID;
  }

  public String getStrPlaceName() {
    return m_StrPlaceName;
  }

  public void setStrPlaceName(String namePlace) {
    m_StrPlaceName = namePlace;
  }

}
