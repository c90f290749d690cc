/*
 * A deprecated login dialog that lets the user pick one community from a read-only combo. The
 * constructor sorts the supplied items into SAML configs and plain communities and builds one
 * display string per item. On OK the chosen text decides the route: SAML communities go through a
 * SAML browser login, others are handed to the workbench advisor shelf, which then creates the
 * main window. Matching back from text to object relies on the display strings built in the
 * constructor.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.SAMLCommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubWorkbenchWindowAdvisorShelf;
import com.ibm.collaboration.realtime.login.LoginMgr;
import com.ibm.collaboration.realtime.ui.SAMLLoginDialog;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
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

@Deprecated
public class CommunityListDialog extends Dialog
{
    /**
     * Display strings in input order, shared by both kinds of item; this is what the combo shows.
     */
    private List<String> list = new ArrayList<String>();

    /**
     * Kept apart so okPressed can look up the selected text among SAML configs and plain
     * communities separately.
     */
    private List<SAMLCommunityConfig> samlList = new ArrayList<SAMLCommunityConfig>();
    private List<CommunityInternal> commList = new ArrayList<CommunityInternal>();

    private Combo listCombo;

    private Shell shell;

    /**
     * Items that are neither SAMLCommunityConfig nor CommunityInternal are skipped and get no
     * combo entry.
     */
    public CommunityListDialog(Shell shell, List communityList)
    {
        super(shell);
        this.shell = shell;

        for (int i = 0; i < communityList.size(); i++)
        {
            Object item = communityList.get(i);
            if (item instanceof SAMLCommunityConfig)
            {
                SAMLCommunityConfig samlCfg = (SAMLCommunityConfig) item;
                samlList.add(samlCfg);
                // SAML entries are shown by host alone, so getSAMLCommunityConfig can match on
                // host equality.
                list.add(samlCfg.getHost());
            }
            else if (item instanceof CommunityInternal)
            {
                CommunityInternal community = (CommunityInternal) item;
                commList.add(community);
                String userName = community.getUsername();
                // With no username the entry is the bare host; otherwise it is host and username
                // joined by a colon, so host h1 with user u1 becomes "h1:u1".
                if (userName == null || userName.isEmpty())
                {
                    list.add(community.getHost());
                }
                else
                {
                    list.add(community.getHost() + ":" + community.getUsername());
                }
            }
        }
    }

    @Override
    protected void configureShell (Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText(Messages.saml_select_community);
        newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
    }

    @Override
    protected Control createDialogArea (Composite parent)
    {
        Composite dialogArea = new Composite(parent, SWT.NONE);
        dialogArea.setBackground(parent.getBackground());
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.verticalSpacing = 10;
        dialogArea.setLayout(layout);

        GridData rootLD = new GridData(GridData.FILL_BOTH);
        dialogArea.setLayoutData(rootLD);

        Label tipLabel = new Label(dialogArea, SWT.WRAP | SWT.READ_ONLY);
        tipLabel.setText(Messages.saml_community_tip);
        tipLabel.setBackground(parent.getBackground());
        GridData labelGD = new GridData(GridData.FILL_HORIZONTAL);
        labelGD.verticalIndent = 5;
        labelGD.horizontalIndent = 3;
        labelGD.widthHint = 330;
        tipLabel.setLayoutData(labelGD);

        Composite listComposite = new Composite(dialogArea, SWT.NONE);
        GridData listCompositeGD = new GridData(GridData.FILL_BOTH);
        listCompositeGD.horizontalIndent = 3;
        listCompositeGD.verticalIndent = 5;
        listComposite.setLayoutData(listCompositeGD);
        FormLayout formLayout = new FormLayout();
        listComposite.setLayout(formLayout);

        Label label4Community = new Label(listComposite, SWT.NONE);
        label4Community.setText(Messages.saml_community);

        // READ_ONLY keeps the combo text to one of the listed entries, which the lookups in
        // okPressed depend on.
        listCombo = new Combo(listComposite, SWT.DROP_DOWN | SWT.READ_ONLY
                | SWT.BORDER);

        FormData fd = new FormData();
        fd.top = new FormAttachment(0, 5);
        fd.left = new FormAttachment(0, 0);
        label4Community.setLayoutData(fd);

        FormData fd2 = new FormData();
        fd2.top = new FormAttachment(label4Community, 5);
        fd2.left = new FormAttachment(label4Community, 0, SWT.LEFT);
        listCombo.setLayoutData(fd2);

        // Must run after listCombo exists, since setCommunityList adds straight into it.
        setCommunityList(list);

        return parent;
    }

    public void setCommunityList (List<String> imServers)
    {
        // Selects the first entry by default.
        setCommunityList(imServers, 0);
    }

    public void setCommunityList (List<String> imServers, int selectedIndex)
    {
        // A null or empty list leaves the combo empty with nothing selected.
        if( imServers == null || imServers.isEmpty())
        {
            return;
        }
        for (String name : imServers)
        {
            // Entries are appended without clearing, so a second call adds to what is already
            // there.
            listCombo.add(name);
        }
        
        // An out-of-range index adds the names but selects nothing.
        if ( selectedIndex >= 0 && selectedIndex < imServers.size())
        {
            listCombo.select(selectedIndex);
        }
    }

    @Override
    protected void okPressed ()
    {
        // The text is read before super.okPressed because that call closes the dialog and disposes
        // its widgets, combo included.
        String community = listCombo.getText();
        super.okPressed();

        boolean isSAMLCommunity = CommunityUtil.isSAMLCommunity(samlList,
                community);
        if (isSAMLCommunity)
        {
            // The shelf's doFlatformLogin runs before the SAML login dialog is opened.
            ImHubWorkbenchWindowAdvisorShelf.getInstance().doFlatformLogin();
            SAMLCommunityConfig samlConfig = getSAMLCommunityConfig(community);
            openSAMLBrowser(samlConfig);
        }
        else
        {
            // A plain community is resolved by matching the text back to its display string, then
            // set on the shelf before the main window is built on the dialog's parent shell.
            CommunityInternal selectedCommunity = getCommunity(
                    commList, community);
            ImHubWorkbenchWindowAdvisorShelf.getInstance().setCommunity(selectedCommunity);
            ImHubWorkbenchWindowAdvisorShelf.getInstance().createMainWindow(shell);
        }
    }

    /**
     * Rebuilds the same host or host:username string the constructor made, so the two formats must
     * stay in step; returns null when no community matches.
     */
    private CommunityInternal getCommunity (List<CommunityInternal> comms, String name)
    {
        for (CommunityInternal comm : comms)
        {
            String userName = comm.getUsername();
            String imHost = comm.getHost();
            if (userName != null && !userName.isEmpty())
            {
                imHost = imHost + ":" + userName;
            }

            if (name.equals(imHost))
            {
                return comm;
            }
        }
        return null;
    }

    /**
     * The SAML dialog gets its own new top-level shell; an open() result of 0 is the OK code, and
     * login plus main window follow only when a non-empty token came back.
     */
    private void openSAMLBrowser (SAMLCommunityConfig imServerInfo)
    {
        Shell shell = new Shell();
        SAMLLoginDialog samlDialog = new SAMLLoginDialog(shell, imServerInfo);
        if (samlDialog.open() == 0)
        {
            String samlToken = samlDialog.getSAMLToken();
            if (samlToken != null && !samlToken.isEmpty())
            {
                LoginMgr loginMgr = LoginMgr.getInstance();
                loginMgr.login(imServerInfo, samlToken, samlDialog.getUserName());
                // this.shell is the dialog's parent shell, not the local one, which is disposed
                // just after.
                ImHubWorkbenchWindowAdvisorShelf.getInstance().createMainWindow(this.shell);
            }
        }
        shell.dispose();
    }

    /**
     * Returns the first config whose host equals the selected text, or null if none does.
     */
    private SAMLCommunityConfig getSAMLCommunityConfig (
            String imHost)
    {
        for (SAMLCommunityConfig samlServerInfo : samlList)
        {
            if (imHost.equals(samlServerInfo.getHost()))
            {
                return samlServerInfo;
            }
        }
        return null;
    }
}
