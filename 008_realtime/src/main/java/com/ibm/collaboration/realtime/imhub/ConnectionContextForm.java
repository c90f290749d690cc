/*
 * Builds an SWT panel for choosing how a connection is made: direct, TLS, optionally HTTP or
 * system settings, or through a SOCKS4, SOCKS5, HTTP or reverse proxy. It moves values both ways
 * between that panel and one ConnectionContext. createConnectionInfoGroup must run first, because
 * it creates every widget, wires the listeners that show, hide and enable the proxy groups, and
 * ends by calling initForm to load the held context into the controls. processForm reads the
 * controls back into that same context object, and saveGlobalConnectionContext hands the object to
 * ConnectionContextMgr. enableForm, disableForm and resetConnectionContext work only on widgets
 * that already exist.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.community.internal.config.ConnectionContextMgr;
import com.ibm.collaboration.realtime.im.community.config.ConnectionContext;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.ErrorUtil;
import java.io.IOException;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Holds one ConnectionContext plus the panel's widgets. All widget fields stay null until
 * createConnectionInfoGroup runs, and the HTTP-protocol and browser-settings buttons stay null for
 * good when the preference is off.
 */
public class ConnectionContextForm {

  /**
   * Context that initForm loads into the controls and processForm writes back into;
   * resetConnectionContext swaps it for another instance.
   */
  private ConnectionContext connCtx;
  private Text proxyHost;
  private Text proxyPort;
  private Text proxyUsernameText;
  private Text proxyPasswordText;
  /**
   * The host label's text and the port label's visibility switch when the reverse proxy type is
   * selected.
   */
  private Label proxyHostLabel;
  private Label proxyPortLabel;

  // First row of controls for getting the connection type
  private Button connTypeDirectBtn;
  private Button connTypeTlsDirectBtn;
  /**
   * This button and the next are created only when the enableHttpProtocolConnectionType preference
   * is true, so every use checks them for null.
   */
  private Button connTypeHttpDirectBtn;
  private Button connTypeBrowserSettingsBtn;
  /**
   * Selecting this radio reveals the proxy type, server and authentication groups through its
   * listener.
   */
  private Button connTypeProxyBtn;

  // Second row of controls for getting the proxy type
  private Button proxyTypeSocks4Btn;
  private Button proxyTypeSocks5Btn;
  private Button proxyTypeHttpBtn;
  private Button proxyTypeReverseBtn;
  /**
   * Check box that initForm, enableForm and the SOCKS5 listener enable only while SOCKS5 is
   * selected.
   */
  private Button resolveProxyHostLocallyBtn;

  private Group proxyTypeGroup;
  private Group proxyServerGroup;
  private Group proxyAuthGroup;
  /**
   * Plain Composite with a FormLayout holding the first row of radios, unlike the three titled
   * Groups below it.
   */
  private Composite connInfoGroup;
  /**
   * Read from the preference store once, when createConnectionInfoGroup builds the widgets.
   */
  private boolean enableHttpProtocolConnectionType;

  /**
   * Preference key looked up under the com.ibm.collaboration.realtime.imhub qualifier.
   */
  private static final String IM_ENABLE_HTTPPROTOCOL_CONNECTIONTYPE = "enableHttpProtocolConnectionType";
  
  /**
   * Only stores the context; no widgets exist until createConnectionInfoGroup is called.
   */
  public ConnectionContextForm(ConnectionContext connCtx) {
    this.connCtx = connCtx;
  }

  /**
   * Writes the current control state into the held context and returns that same instance. Host,
   * user name and password are copied as typed. The port text is parsed as an int, and empty or
   * non-numeric text such as "" or "80a" throws NumberFormatException and is stored as -1, the
   * value initForm turns back into an empty field.
   */
  protected ConnectionContext processForm() {
    String connectionType = getConnectionType();
    connCtx.setConnectionType(connectionType);

    connCtx.setProxyResolvesLocally(resolveProxyHostLocallyBtn.getSelection());

    connCtx.setProxyHost(proxyHost.getText());
    connCtx.setProxyUserName(proxyUsernameText.getText());
    if (proxyPasswordText.getText() != null) {
      connCtx.setProxyPassword(proxyPasswordText.getText());
    }
    try {
      int pp = Integer.parseInt(proxyPort.getText());
      connCtx.setProxyPort(pp);
    }
    catch (NumberFormatException nfe) {
      connCtx.setProxyPort(-1);
    }
    return connCtx;
  }

  /**
   * Stores the held context as the global one; a failure is shown in an error dialog.
   */
  public void saveGlobalConnectionContext() {
    // The manager receives the object this form holds, so processForm must run first for on-screen
    // edits to be included.
    try {
      ConnectionContextMgr.getInstance().saveConnectionContext(connCtx);
    } catch (IOException e) {
      // Display.getCurrent returns a display only on the UI thread, so this method must be called
      // from it to find a parent shell.
      ErrorUtil.openErrorDialog(Display.getCurrent().getActiveShell(), ErrorMessages.connContextError,
          ErrorMessages.exSavingConnectionContext + ' ' + e.getMessage());
    }
  }

  /**
   * Checks the buttons in a fixed priority order and returns the constant of the first selected
   * one, or null if none is. The proxy type buttons are reached only when no direct-style radio is
   * selected, so a leftover proxy type selection is ignored while, say, TLS is chosen. With the
   * proxy radio on and HTTP proxy selected, the result is CONN_TYPE_PROXY_HTTP.
   */
  private String getConnectionType() {
    String connType = null;
    if (connTypeDirectBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_DIRECT;
    }
    else if (connTypeTlsDirectBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_TLS_DIRECT;
    }
    else if (connTypeHttpDirectBtn != null && connTypeHttpDirectBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_HTTP_DIRECT;
    }
    else if (connTypeBrowserSettingsBtn != null && connTypeBrowserSettingsBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_BROWSER;
    }
    else if (proxyTypeHttpBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_PROXY_HTTP;
    }
    else if (proxyTypeSocks4Btn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_PROXY_SOCKS4;
    }
    else if (proxyTypeSocks5Btn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_PROXY_SOCKS5;
    }
    else if (proxyTypeReverseBtn.getSelection()) {
      connType = ConnectionContext.CONN_TYPE_PROXY_REVERSE;
    }
    return connType;
  }

  /**
   * Replaces the held context before reloading the controls, so later processForm calls write into
   * ctx rather than into the earlier object.
   */
  public void resetConnectionContext(ConnectionContext ctx, boolean disableGroup) {
    connCtx = ctx;
    initForm(ctx, disableGroup);
  }

  /**
   * Pushes a context into widgets that already exist. Each radio is selected only when its
   * constant equals the context's type exactly, the proxy radio follows isUsingProxy, and the
   * three proxy groups are visible only while the proxy radio is on. disableGroup disables the
   * first row only; the proxy groups stay enabled.
   */
  protected void initForm(ConnectionContext connCtx, boolean disableGroup) {
    String connectionType = connCtx.getConnectionType();
    if (disableGroup) {
      disableConnInfoGroup();
    }

    connTypeDirectBtn.setSelection(ConnectionContext.CONN_TYPE_DIRECT.equals(connectionType));
    connTypeTlsDirectBtn.setSelection(ConnectionContext.CONN_TYPE_TLS_DIRECT.equals(connectionType));
    if(connTypeHttpDirectBtn!=null) {
      connTypeHttpDirectBtn.setSelection(ConnectionContext.CONN_TYPE_HTTP_DIRECT.equals(connectionType));
    }
    if (connTypeBrowserSettingsBtn !=null) {
      connTypeBrowserSettingsBtn.setSelection(ConnectionContext.CONN_TYPE_BROWSER.equals(connectionType));
    }
    connTypeProxyBtn.setSelection(connCtx.isUsingProxy());

    proxyTypeGroup.setVisible(connTypeProxyBtn.getSelection());
    proxyTypeSocks4Btn.setSelection(ConnectionContext.CONN_TYPE_PROXY_SOCKS4.equals(connectionType));
    proxyTypeSocks5Btn.setSelection(ConnectionContext.CONN_TYPE_PROXY_SOCKS5.equals(connectionType));
    proxyTypeHttpBtn.setSelection(ConnectionContext.CONN_TYPE_PROXY_HTTP.equals(connectionType));
    proxyTypeReverseBtn.setSelection(ConnectionContext.CONN_TYPE_PROXY_REVERSE.equals(connectionType));

    proxyServerGroup.setVisible(connTypeProxyBtn.getSelection());
    // A null host leaves whatever text the field already holds, for example from a context loaded
    // earlier; the user name and password below behave the same way.
    if (connCtx.getProxyHost() != null) {
      proxyHost.setText(connCtx.getProxyHost());
    }
    // -1 marks "no port" and shows as an empty field, mirroring processForm.
    if (connCtx.getProxyPort() == -1) {
      proxyPort.setText("");
    }
    else {
      proxyPort.setText(String.valueOf(connCtx.getProxyPort()));
    }

    resolveProxyHostLocallyBtn.setSelection(connCtx.proxyResolvesLocally());
    // The checked state comes from the context, but the box is enabled only when SOCKS5 is both
    // selected and enabled, so after disableForm it stays disabled.
    resolveProxyHostLocallyBtn.setEnabled(proxyTypeSocks5Btn.getSelection() && proxyTypeSocks5Btn.getEnabled());
    // Authentication stays hidden for SOCKS4, matching what the SOCKS4 listener does.
    proxyAuthGroup.setVisible(connTypeProxyBtn.getSelection() && !proxyTypeSocks4Btn.getSelection());
    if (connCtx.getProxyUserName() != null) {
      proxyUsernameText.setText(connCtx.getProxyUserName());
    }
    String proxyPassword = connCtx.getProxyPassword();
    if (proxyPassword != null) {
      proxyPasswordText.setText(proxyPassword);
    }
    // For a reverse proxy the port field, its label and the resolve box are hidden and the host
    // label shows the URL text; every other type restores them.
    if (proxyTypeReverseBtn.getSelection()) {
    	resolveProxyHostLocallyBtn.setVisible(false);
    	proxyPort.setVisible(false);
    	proxyPortLabel.setVisible(false);
    	proxyHostLabel.setText(Messages.urlLabel);
    }
    else {
    	resolveProxyHostLocallyBtn.setVisible(true);
    	proxyPort.setVisible(true);
    	proxyPortLabel.setVisible(true);
    	proxyHostLabel.setText(Messages.hostLabel);
    }
  }

  /**
   * Disables every control, including the proxy groups that initForm's disableGroup flag leaves
   * alone. Each child widget is disabled individually as well as its parent group.
   */
  public void disableForm() {
    disableConnInfoGroup();

    proxyTypeGroup.setEnabled(false);
    proxyTypeSocks4Btn.setEnabled(false);
    proxyTypeSocks5Btn.setEnabled(false);
    proxyTypeHttpBtn.setEnabled(false);
    proxyTypeReverseBtn.setEnabled(false);

    proxyServerGroup.setEnabled(false);
    proxyHost.setEnabled(false);
    proxyPort.setEnabled(false);
    resolveProxyHostLocallyBtn.setEnabled(false);

    proxyAuthGroup.setEnabled(false);
    proxyUsernameText.setEnabled(false);
    proxyPasswordText.setEnabled(false);
  }

  /**
   * Shared by initForm and disableForm; it skips the optional buttons when the preference left
   * them null.
   */
  private void disableConnInfoGroup() {
    connInfoGroup.setEnabled(false);
    connTypeDirectBtn.setEnabled(false);
    connTypeTlsDirectBtn.setEnabled(false);
    if (connTypeHttpDirectBtn !=null) {
      connTypeHttpDirectBtn.setEnabled(false);
    }
    if (connTypeBrowserSettingsBtn !=null) {
      connTypeBrowserSettingsBtn.setEnabled(false);
    }
    connTypeProxyBtn.setEnabled(false);
  }

  /**
   * Reverses disableForm, except that the resolve box is enabled only if SOCKS5 is selected, which
   * keeps the rule initForm applies.
   */
  public void enableForm() {
    connInfoGroup.setEnabled(true);
    connTypeDirectBtn.setEnabled(true);
    connTypeTlsDirectBtn.setEnabled(true);
    if (connTypeHttpDirectBtn !=null) {
      connTypeHttpDirectBtn.setEnabled(true);
    }
    if(connTypeBrowserSettingsBtn !=null) {
      connTypeBrowserSettingsBtn.setEnabled(true);
    }
    connTypeProxyBtn.setEnabled(true);

    proxyTypeGroup.setEnabled(true);
    proxyTypeSocks4Btn.setEnabled(true);
    proxyTypeSocks5Btn.setEnabled(true);
    proxyTypeHttpBtn.setEnabled(true);
    proxyTypeReverseBtn.setEnabled(true);

    proxyServerGroup.setEnabled(true);
    proxyHost.setEnabled(true);
    proxyPort.setEnabled(true);
    resolveProxyHostLocallyBtn.setEnabled(proxyTypeSocks5Btn.getSelection());

    proxyAuthGroup.setEnabled(true);
    proxyUsernameText.setEnabled(true);
    proxyPasswordText.setEnabled(true);
  }

  /**
   * Builds the whole panel in parent, which must use a GridLayout because each top-level control
   * gets GridData. The controls are added in order: info text, separator, header, the connection
   * type row, then the proxy type, server and authentication groups. It ends with initForm so the
   * new widgets show the held context, passing disableGroup straight through.
   */
  public void createConnectionInfoGroup(Composite parent, String infoText, boolean disableGroup) {
    Control warningLabel = null;
    // On Windows the text is a read-only wrapping Text, elsewhere a wrapping Label; both are
    // handled as a Control for layout.
    if (OSUtils.isWin32()) {
      warningLabel = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
      ((Text) warningLabel).setText(infoText);
    }
    else
    {
      warningLabel = new Label(parent, SWT.WRAP);
      ((Label) warningLabel).setText(infoText);
    }
    GridData warningLabelGrid = new GridData(GridData.FILL_HORIZONTAL);
    warningLabelGrid.verticalIndent = 5;
    warningLabel.setLayoutData(warningLabelGrid);

    Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
    separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    Control header = null;
    if (OSUtils.isWin32()) {
      header = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
      ((Text) header).setText(Messages.connectionSettingsHeader);
    }
    else
    {
      header = new Label(parent, SWT.WRAP);
      ((Label) header).setText(Messages.connectionSettingsHeader);
    }
    GridData headerGrid = new GridData(SWT.FILL, SWT.FILL, false, false);
    // The 440-pixel width hint gives the wrapping header a width to wrap at.
    headerGrid.widthHint = 440;
    header.setLayoutData(headerGrid);

    connInfoGroup = new Composite(parent, SWT.NONE);
    connInfoGroup.setLayout(new FormLayout());

    GridData connInfoGridData = new GridData(GridData.FILL_HORIZONTAL);
    connInfoGridData.verticalIndent = 5;
    connInfoGroup.setLayoutData(connInfoGridData);
    // This second FormLayout, with a 5-pixel bottom margin, replaces the one set just above.
    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    connInfoGroup.setLayout(layout);

    connTypeDirectBtn = new Button(connInfoGroup, SWT.RADIO);
    connTypeDirectBtn.setText(Messages.directConnection);

    connTypeTlsDirectBtn = new Button(connInfoGroup, SWT.RADIO);
    connTypeTlsDirectBtn.setText(Messages.directConnectionTls);
    
    // Defaults to false when the preference is absent, and only a true value creates the
    // HTTP-protocol and settings radios.
    enableHttpProtocolConnectionType = Platform.getPreferencesService()
    		.getBoolean("com.ibm.collaboration.realtime.imhub", IM_ENABLE_HTTPPROTOCOL_CONNECTIONTYPE, false, null);

    if(enableHttpProtocolConnectionType) {
    	connTypeHttpDirectBtn = new Button(connInfoGroup, SWT.RADIO);
    	connTypeHttpDirectBtn.setText(Messages.useHttpProtocol);
    	
    	connTypeBrowserSettingsBtn = new Button(connInfoGroup, SWT.RADIO);
    	// The label names browser settings on Windows and OS settings elsewhere.
    	connTypeBrowserSettingsBtn.setText(OSUtils.isWin32() ? Messages.useBrowserSettings : Messages.useOSSettings);
    }
    connTypeProxyBtn = new Button(connInfoGroup, SWT.RADIO);
    connTypeProxyBtn.setText(Messages.useProxy);

    // SWT sends a selection event to a radio both when it becomes selected and when it loses
    // selection, so the else branch hides the proxy groups when another connection type is picked.
    // On selection, authentication stays hidden for SOCKS4, and setProxySelection restores a proxy
    // type.
    connTypeProxyBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (connTypeProxyBtn.getSelection()) {
          proxyTypeGroup.setVisible(true);
          proxyServerGroup.setVisible(true);
          if (!proxyTypeSocks4Btn.getSelection()) {
            proxyAuthGroup.setVisible(true);
          }
          setProxySelection();
        }
        else {
          proxyTypeGroup.setVisible(false);
          proxyServerGroup.setVisible(false);
          proxyAuthGroup.setVisible(false);
        }
      }
    });

    FormData data = null;

    // Each radio in the row is attached 3 pixels below the previous one and left-aligned with the
    // first.
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    connTypeDirectBtn.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(connTypeDirectBtn, 3);
    data.left = new FormAttachment(connTypeDirectBtn,  0, SWT.LEFT);
    connTypeTlsDirectBtn.setLayoutData(data);

    // This FormData describes the slot under the TLS radio. It goes to the first optional button
    // that exists, and a fresh one is built for the next slot, so with the preference off the
    // proxy radio lands directly under TLS.
    data = new FormData();
    data.top = new FormAttachment(connTypeTlsDirectBtn, 3);
    data.left = new FormAttachment(connTypeTlsDirectBtn,  0, SWT.LEFT);

    if(connTypeHttpDirectBtn!=null) {
      connTypeHttpDirectBtn.setLayoutData(data);
      data = new FormData();
      data.top = new FormAttachment(connTypeHttpDirectBtn, 3);
      data.left = new FormAttachment(connTypeDirectBtn,  0, SWT.LEFT);
    }

    if(connTypeBrowserSettingsBtn !=null) {
      	connTypeBrowserSettingsBtn.setLayoutData(data);
      	data = new FormData();
      	data.top = new FormAttachment(connTypeBrowserSettingsBtn, 3);
      	data.left = new FormAttachment(connTypeDirectBtn,  0, SWT.LEFT);
    }

    connTypeProxyBtn.setLayoutData(data);

    // These groups are created after the first row, so they appear below it; initForm must follow
    // them because it touches their widgets.
    createProxyTypeGroup(parent);
    createProxyServerGroup(parent);
    createProxyAuthGroup(parent);

    initForm(connCtx, disableGroup);
  }

  /**
   * Selects the proxy type matching the context's stored type, not the one last shown. For
   * example, a context of type CONN_TYPE_PROXY_SOCKS5 reselects SOCKS5 when the proxy radio is
   * turned back on. For any other type it keeps the current selection and falls back to HTTP only
   * if none of the four is selected.
   */
  private void setProxySelection() {
    boolean btnSelected = false;
    String connectionType = connCtx.getConnectionType();
    if (ConnectionContext.CONN_TYPE_PROXY_SOCKS4.equals(connectionType)) {
      selectOnlyProxyType(proxyTypeSocks4Btn);
      btnSelected = true;
    }
    else if (ConnectionContext.CONN_TYPE_PROXY_SOCKS5.equals(connectionType)) {
      selectOnlyProxyType(proxyTypeSocks5Btn);
      btnSelected = true;
    }
    else if (ConnectionContext.CONN_TYPE_PROXY_HTTP.equals(connectionType)) {
      selectOnlyProxyType(proxyTypeHttpBtn);
      btnSelected = true;
    }
    else if (ConnectionContext.CONN_TYPE_PROXY_REVERSE.equals(connectionType)) {
      selectOnlyProxyType(proxyTypeReverseBtn);
      btnSelected = true;
    }
    if (!btnSelected) {
      selectProxyTypeButton();
    }
  }

  /**
   * Calling setSelection on an SWT radio does not clear its siblings, so all four are set
   * explicitly to leave exactly one selected.
   */
  private void selectOnlyProxyType(Button btn) {
    proxyTypeSocks4Btn.setSelection(btn == proxyTypeSocks4Btn);
    proxyTypeSocks5Btn.setSelection(btn == proxyTypeSocks5Btn);
    proxyTypeHttpBtn.setSelection(btn == proxyTypeHttpBtn);
    proxyTypeReverseBtn.setSelection(btn == proxyTypeReverseBtn);
  }

  /**
   * Creates the four proxy type radios with listeners that keep the resolve box and the
   * authentication and server groups consistent with the chosen type.
   */
  private void createProxyTypeGroup(Composite parent) {
    proxyTypeGroup = new Group(parent, SWT.NONE);
    proxyTypeGroup.setText(Messages.proxyType);

    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    proxyTypeGroup.setLayout(layout);

    GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
    proxyTypeGroup.setLayoutData(gridData);

    proxyTypeSocks4Btn = new Button(proxyTypeGroup, SWT.RADIO);
    proxyTypeSocks4Btn.setText(Messages.useSocks4Proxy);
    // Selecting SOCKS4 checks the resolve box and hides authentication; losing selection does
    // nothing here, because the newly selected type's listener sets these.
    proxyTypeSocks4Btn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (proxyTypeSocks4Btn.getSelection()) {
          resolveProxyHostLocallyBtn.setSelection(true);
          proxyAuthGroup.setVisible(false);
        }
      }
    });

    proxyTypeSocks5Btn = new Button(proxyTypeGroup, SWT.RADIO);
    proxyTypeSocks5Btn.setText(Messages.useSocks5Proxy);
    // The only listener that enables the resolve box; its else branch, run when SOCKS5 loses
    // selection, disables the box again.
    proxyTypeSocks5Btn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (proxyTypeSocks5Btn.getSelection()) {
          resolveProxyHostLocallyBtn.setSelection(true);
          resolveProxyHostLocallyBtn.setEnabled(true);
          proxyAuthGroup.setVisible(true);
        }
        else {
          resolveProxyHostLocallyBtn.setEnabled(false);
        }
      }
    });

    proxyTypeHttpBtn = new Button(proxyTypeGroup, SWT.RADIO);
    proxyTypeHttpBtn.setText(Messages.useHttpProxy);
    // HTTP unchecks the resolve box but leaves its enabled state to the SOCKS5 listener.
    proxyTypeHttpBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (proxyTypeHttpBtn.getSelection()) {
          resolveProxyHostLocallyBtn.setSelection(false);
          proxyAuthGroup.setVisible(true);
        }
      }
    });

    proxyTypeReverseBtn = new Button(proxyTypeGroup, SWT.RADIO);
    proxyTypeReverseBtn.setText(Messages.useReverseProxy);
    // layout(true) on the server group recomputes positions after controls are hidden or shown and
    // the label text changes length.
    proxyTypeReverseBtn.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        if (proxyTypeReverseBtn.getSelection()) {
          proxyAuthGroup.setVisible(true);
          
          resolveProxyHostLocallyBtn.setVisible(false);
          proxyPort.setVisible(false);
          proxyPortLabel.setVisible(false);
          proxyHostLabel.setText(Messages.urlLabel);
          proxyHostLabel.getParent().layout(true);
        }
        else {
        	resolveProxyHostLocallyBtn.setVisible(true);
            proxyPort.setVisible(true);
            proxyPortLabel.setVisible(true);
            proxyHostLabel.setText(Messages.hostLabel);
            proxyHostLabel.getParent().layout(true);
        }
      }
    });

    // if no proxy is in use and no proxy radio is selected, select HTTP by default
    if (!connCtx.isUsingProxy()) {
      // No proxy radio is selected yet at this point, so this always picks HTTP. initForm later
      // resets the selections from the context type, and setProxySelection applies the same
      // fallback.
      selectProxyTypeButton();
    }

    // layout
    FormData data;
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    proxyTypeSocks4Btn.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyTypeSocks4Btn, 3);
    data.left = new FormAttachment(proxyTypeSocks4Btn,  0, SWT.LEFT);
    proxyTypeSocks5Btn.setLayoutData(data);

    // Reverse and HTTP form a second column 60 pixels right of SOCKS4, each vertically centred on
    // the SOCKS4 and SOCKS5 rows respectively.
    data = new FormData();
    data.top = new FormAttachment(proxyTypeSocks4Btn, 0, SWT.CENTER);
    data.left = new FormAttachment(proxyTypeSocks4Btn, 60);
    proxyTypeReverseBtn.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyTypeSocks5Btn, 0, SWT.CENTER);
    data.left = new FormAttachment(proxyTypeSocks4Btn, 60);
    proxyTypeHttpBtn.setLayoutData(data);
  }

  private void selectProxyTypeButton() {
    if (!proxyTypeSocks4Btn.getSelection() && !proxyTypeSocks5Btn.getSelection() && !proxyTypeHttpBtn.getSelection() && !proxyTypeReverseBtn.getSelection()) {
      proxyTypeHttpBtn.setSelection(true);
    }
  }

  /**
   * Lays out one row of host label, a 200-pixel host field, port label and a 40-pixel port field,
   * each centred on the host label, with the resolve check box 10 pixels below.
   */
  private void createProxyServerGroup(Composite parent) {
    proxyServerGroup = new Group(parent, SWT.NONE);
    proxyServerGroup.setText(Messages.proxyServer);
    GridData gridData;

    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    proxyServerGroup.setLayout(layout);

    gridData = new GridData(GridData.FILL_HORIZONTAL);
    proxyServerGroup.setLayoutData(gridData);

    proxyHostLabel = new Label(proxyServerGroup, SWT.NONE);
    proxyHostLabel.setText(Messages.hostLabel);

    proxyHost = new Text(proxyServerGroup, SWT.BORDER);

    proxyPortLabel = new Label(proxyServerGroup, SWT.NONE);
    proxyPortLabel.setText(Messages.portLabel);

    proxyPort = new Text(proxyServerGroup, SWT.BORDER);

    resolveProxyHostLocallyBtn = new Button(proxyServerGroup, SWT.CHECK);
    resolveProxyHostLocallyBtn.setText(Messages.resolveServerNameLocally);

    // layout

    FormData data;
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    proxyHostLabel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyHostLabel, 0, SWT.CENTER);
    data.left = new FormAttachment(proxyHostLabel, 10);
    data.width = 200;
    proxyHost.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyHostLabel, 0, SWT.CENTER);
    data.left = new FormAttachment(proxyHost, 10);
    proxyPortLabel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyHostLabel, 0, SWT.CENTER);
    data.left = new FormAttachment(proxyPortLabel, 10);
    data.width = 40;
    proxyPort.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(proxyHostLabel, 10);
    data.left = new FormAttachment(proxyHostLabel, 0, SWT.LEFT);
    resolveProxyHostLocallyBtn.setLayoutData(data);
  }

  /**
   * Builds the user name and password fields, placing both fields to the right of the wider label
   * so they line up in one column.
   */
  private void createProxyAuthGroup(Composite parent) {
    Label usernameLabel;

    proxyAuthGroup = new Group(parent, SWT.NONE);
    proxyAuthGroup.setText(Messages.authentication);
    GridData gridData;

    FormLayout layout = new FormLayout();
    layout.marginBottom = 5;
    proxyAuthGroup.setLayout(layout);

    gridData = new GridData(GridData.FILL_HORIZONTAL);
    proxyAuthGroup.setLayoutData(gridData);

    usernameLabel = new Label(proxyAuthGroup, SWT.NONE);
    usernameLabel.setText(Messages.usernameM);

    proxyUsernameText = new Text(proxyAuthGroup, SWT.BORDER);

    final Label passwordLabel = new Label(proxyAuthGroup, SWT.NONE);
    passwordLabel.setText(Messages.password);

    proxyPasswordText = new Text(proxyAuthGroup, SWT.PASSWORD | SWT.BORDER);
    // Typed password characters are shown as asterisks.
    proxyPasswordText.setEchoChar('*');

    // align the text fields to the wider of the two labels
    GC gc = new GC(parent);
    int usernameWidth = gc.textExtent(Messages.usernameM).x;
    int passwordWidth = gc.textExtent(Messages.password).x;
    // A GC holds a native graphics resource, so it is disposed as soon as both widths are
    // measured.
    gc.dispose();

    Control leftLabel;

    // Ties go to the username label. Example: a 70-pixel username label and a 90-pixel password
    // label make the password label the anchor, so the fields start 10 pixels past its right edge
    // and overlap neither label, since both labels share a left edge.
    if (passwordWidth > usernameWidth) {
      leftLabel = passwordLabel;
    }
    else {
      leftLabel = usernameLabel;
    }
    FormData data;
    data = new FormData();
    data.top = new FormAttachment(0, 10);
    data.left = new FormAttachment(0, 10);
    usernameLabel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(usernameLabel, 0, SWT.CENTER);
    data.left = new FormAttachment(leftLabel, 10);
    data.width = 175;
    proxyUsernameText.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(usernameLabel, 10);
    data.left = new FormAttachment(usernameLabel, 0, SWT.LEFT);
    passwordLabel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(passwordLabel, 0, SWT.CENTER);
    // The password field copies the username field's left and right edges, so both share the same
    // column and the 175-pixel width.
    data.left = new FormAttachment(proxyUsernameText, 0, SWT.LEFT);
    data.right = new FormAttachment(proxyUsernameText, 0, SWT.RIGHT);
    proxyPasswordText.setLayoutData(data);
  }
}
