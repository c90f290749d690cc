/*
 * Presents a dialog whose read-only drop-down lists community hosts, then sends the chosen entry
 * to either the generic login dialog or a SAML login. The constructor splits a mixed list into
 * SAML configs and other communities, building one display string per entry in input order.
 * createDialogArea builds the widgets and fills the combo from those strings. okPressed reads the
 * combo text, closes the dialog, and picks the login path by matching that text against the SAML
 * hosts. setCommunityList needs the combo, so it works only after createDialogArea has run.
 */
package com.ibm.collaboration.realtime.login;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.login.strings.Messages;
import com.ibm.collaboration.realtime.ui.SAMLLoginDialog;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to display a list of community hosts for the user to choose from.
 */
@Deprecated
public class CommunityListDialog extends Dialog {
    /**
     * Display strings, one per accepted constructor element and in the same order: SAML entries
     * show only the host, other communities show "host" or "host:user".
     */
    private List<String> list = new ArrayList<String>();
    /**
     * SAML configs kept so okPressed can match the selected text back to a config by host.
     */
    private List<SAMLCommunityConfig> samlList = new ArrayList<SAMLCommunityConfig>();
    private List<CommunityInternal> commList = new ArrayList<CommunityInternal>();
    private Combo listCombo;
    private boolean openLoginWindow;

    /**
     * Elements that are neither SAMLCommunityConfig nor CommunityInternal are skipped. For
     * example, a community with host h1 and user bob adds "h1:bob", and with a null or empty user
     * it adds just "h1".
     */
    public CommunityListDialog(Shell parent, List list, boolean openLoginWindow) {
        super(parent);
        this.openLoginWindow = openLoginWindow;
        for (int i = 0; i < list.size(); i++) {
            Object comm = list.get(i);
            if (comm instanceof SAMLCommunityConfig) {
                SAMLCommunityConfig config = (SAMLCommunityConfig) comm;
                samlList.add(config);
                this.list.add(config.getHost());
            } else if (comm instanceof CommunityInternal) {
                CommunityInternal configInternal = (CommunityInternal) comm;
                commList.add(configInternal);
                String userName = configInternal.getUsername();
                if (userName == null || userName.isEmpty()) {
                    this.list.add(configInternal.getHost());
                } else {
                    this.list.add(configInternal.getHost() + ":" + configInternal.getUsername());
                }
            }
        }
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.saml_select_community);
        Image img = ImageCache.getImage("images/icon.png");
        shell.setImage(img);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setBackground(parent.getBackground());
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 10;
        composite.setLayout(gridLayout);
        GridData gd_composite = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        composite.setLayoutData(gd_composite);

        Label label = new Label(composite, SWT.READ_ONLY | SWT.WRAP);
        label.setText(Messages.saml_community_tip);
        label.setBackground(parent.getBackground());
        GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_label.verticalIndent = 5;
        gd_label.horizontalIndent = 3;
        gd_label.widthHint = 330;
        label.setLayoutData(gd_label);

        Composite inputComp = new Composite(composite, SWT.NONE);
        GridData gd_inputComp = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_inputComp.horizontalIndent = 3;
        gd_inputComp.verticalIndent = 5;
        inputComp.setLayoutData(gd_inputComp);
        inputComp.setLayout(new FormLayout());
        Label commLabel = new Label(inputComp, SWT.NONE);
        commLabel.setText(Messages.saml_community);
        listCombo = new Combo(inputComp, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
        FormData fd_label = new FormData();
        fd_label.top = new FormAttachment(0, 5);
        fd_label.left = new FormAttachment(0, 0);
        commLabel.setLayoutData(fd_label);
        FormData fd_listCombo = new FormData();
        fd_listCombo.top = new FormAttachment(commLabel, 5);
        fd_listCombo.left = new FormAttachment(commLabel, 0, SWT.LEFT);
        listCombo.setLayoutData(fd_listCombo);
        // Fills the combo with the constructor's strings and preselects the first one.
        setCommunityList(list);
        return parent;
    }

    /**
     * Set the URL list used by this dialog
     * @param list
     */
    public void setCommunityList(List<String> list) {
        setCommunityList(list, 0);
    }

    /**
     * Set the URL list used by this dialog. Also set the pre-selected URL on the drop-down list.
     * @param list
     * @param selection
     */
    public void setCommunityList(List<String> list, int selection) {
        // A null or empty list leaves the combo empty with nothing selected, so okPressed then
        // reads empty text.
        if (list == null || list.isEmpty()) {
            return;
        }
        for (String s : list) {
            listCombo.add(s);
        }
        // An out-of-range selection still adds the items but selects nothing. Each call appends,
        // so calling twice lists every entry twice.
        if (selection >= 0 && selection < list.size()) {
            listCombo.select(selection);
        }
    }


    @Override
    protected void okPressed() {
        // The text is read before super.okPressed closes the dialog and disposes its widgets.
        String input = listCombo.getText();
        super.okPressed();
        // An entry such as "h1:bob" never equals a SAML host, so it takes the generic path. Only
        // openLoginWindow is passed there, not the chosen entry.
        if (!CommunityUtil.isSAMLCommunity(samlList, input)) { // non-SAML community
            LoginMgr.getInstance().openLoginDialog(openLoginWindow);
        } else {
            // Non-null here because isSAMLCommunity matched the same text against samlList,
            // assuming both compare hosts the same way.
            SAMLCommunityConfig selConfig = getSAMLCommunityConfig(input);
            // Opened on a new top-level shell because this dialog has already closed.
            SAMLLoginDialog dialog = new SAMLLoginDialog(new Shell(), selConfig);
            int r = dialog.open();
            if (r == Dialog.OK) {
                String samlToken = dialog.getSAMLToken();
                // A missing or empty token ends the flow without logging in.
                if (samlToken == null || samlToken.isEmpty()) {
                    return;
                }
                LoginMgr.getInstance().login(selConfig, samlToken, dialog.getUserName());
            }
        }
    }

    /**
     * Returns the first SAML config whose host equals the input exactly, so with duplicate hosts
     * the earliest wins. Returns null if none match.
     */
    private SAMLCommunityConfig getSAMLCommunityConfig(String input) {
        for (SAMLCommunityConfig config : samlList) {
            if (input.equals(config.getHost())) {
                return config;
            }
        }
        return null;
    }
}
