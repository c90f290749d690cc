/*
 * Builds a JFace dialog for editing one community's settings: a header with the community's
 * provider id, a name field and, for the default community only, a notice, above a scrolling area
 * where a CommunityConfigForm draws its tabs. The form is built from the community's config in the
 * constructor, so it is ready when createDialogArea asks it for the provider id, the config and
 * the tabs. On OK the typed name is pushed into the form, the form is processed and validated, and
 * only a passing form is saved and closes the dialog.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.im.community.config.CommunityConfig;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.ErrorUtil;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.widgets.CompactLabel;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectivityDialog extends Dialog 
{
	private final CommunityInternal community;
	/**
	 * Wraps the community's config and is shared by layout, validation and saving for the life of
	 * the dialog.
	 */
	private final CommunityConfigForm configForm;
	/**
	 * Set in createDialogArea and read in okPressed, so the dialog area must be built before OK
	 * can be handled.
	 */
	private Text commNameText;
	
	public ConnectivityDialog(Shell shell, CommunityInternal community)
	{
		super(shell);
		this.community = community;
		int style = 46;
		// The form reads the community's config here, before any widget exists.
		configForm = new CommunityConfigForm(community.getConfig(), style);
	}
	
	public void setCanEditDefaultCommunity(boolean canEdit)
	{
	}
	
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setImage(ImageCache.getImage("/images/ST_Logo_new_16x16.png"));
		String title = NLS.bind(Messages.connectivityFor, community.getHost());
		shell.setText(title);
	}
	
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new FormLayout());
		comp.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Composite topComp = new Composite(comp, SWT.NONE);
		topComp.setLayout(new FormLayout()); 
		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 15);
		fd.right = new FormAttachment(100, -15);
		topComp.setLayoutData(fd);
		
		Label typeLabel = new Label(topComp, SWT.NONE);
		typeLabel.setText(Messages.communityType);
		
		Label providerLabel = new Label(topComp, SWT.NONE);
		providerLabel.setText(configForm.getCommunityProviderId());
		
		Label nameLabel = new Label(topComp, SWT.NONE);
		nameLabel.setText(Messages.addcontact_dialog_label1);
		
		commNameText = new Text(topComp, SWT.BORDER);
		
		CommunityConfig cfg = configForm.getCommunityConfig();
		// Without a config or a name the field starts empty and editable.
		if (cfg != null && cfg.getName() != null)
		{
			commNameText.setText(cfg.getName());
	
			// A read-only name is still shown but disabled, so okPressed sends back the same name.
			if (cfg.isNameReadOnly())
				commNameText.setEnabled(false);
		}
		
		CompactLabel defaultCommunityLabel = null;
		if (CommunityUtil.isDefaultCommunity(community.getId()))
		{
			defaultCommunityLabel = new CompactLabel(topComp, SWT.NONE);
			defaultCommunityLabel.setText(Messages.thisIsDefaultCommunity);
		}
		
		// Both captions are measured so the value column starts after the wider one; e.g. caption
		// widths 60 and 45 keep typeLabel as the anchor, putting both values 10 pixels right of
		// its edge.
		GC gc = new GC(parent);
		int typeWidth = gc.textExtent(Messages.communityType).x;
		int nameWidth = gc.textExtent(Messages.addcontact_dialog_label1).x;
		gc.dispose();
		
		Label aligningLabel = nameWidth > typeWidth ? nameLabel : typeLabel;		
		
		fd = new FormData();
		fd.top = fd.left = new FormAttachment(0, 0);
		typeLabel.setLayoutData(fd);
		
		fd = new FormData();
		// Centring on the type label keeps the provider text on the same row as its caption.
		fd.top = new FormAttachment(typeLabel, 0, SWT.CENTER);
		fd.left = new FormAttachment(aligningLabel, 10);
		providerLabel.setLayoutData(fd);
		
		fd = new FormData();
		// The name row sits 12 pixels below the type row and shares its left edge.
		fd.top = new FormAttachment(typeLabel, 12);
		fd.left = new FormAttachment(typeLabel, 0, SWT.LEFT);
		nameLabel.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		fd.left = new FormAttachment(aligningLabel, 10);
		fd.width = 150;
		commNameText.setLayoutData(fd);

		Point defaultCommunityLabelSize = null;
		// The notice is measured even when it is not shown; the size is only used for the default
		// community.
		gc = new GC(parent);
		defaultCommunityLabelSize = gc.textExtent(Messages.thisIsDefaultCommunity);
		gc.dispose();
		
		if (CommunityUtil.isDefaultCommunity(community.getId()))
		{			
			fd = new FormData();
			fd.top = new FormAttachment(nameLabel, 10);
			fd.left = new FormAttachment(nameLabel, 0, SWT.LEFT);
			fd.height = defaultCommunityLabelSize.y;
			fd.width = defaultCommunityLabelSize.x;
			defaultCommunityLabel.setLayoutData(fd);
		}
		
		Composite clientArea = new Composite(comp, SWT.NONE);
		clientArea.setLayout(new FillLayout());
		
		fd = new FormData();
		fd.left = new FormAttachment(0, 15);
		fd.right = new FormAttachment(100, 0);
		// The client area runs from the header's bottom to the dialog's bottom and right edges, so
		// the config tabs take the remaining space inside a ScrolledPage.
		fd.top = new FormAttachment(topComp, 0, SWT.BOTTOM);
		fd.bottom = new FormAttachment(100, 0);
		clientArea.setLayoutData(fd);		
		
		Composite container = new ScrolledPage(clientArea).getBody();
		container.setBackground(parent.getBackground());
		container.setLayout(new GridLayout());
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		configForm.createConfigTabs(container);
		
		return comp;
	}
	
	@Override
	protected void okPressed()
	{
		boolean saveConfig = true;
		
		// The name goes into the form first so processForm checks it together with the tabs.
		configForm.setCommunityName(commNameText.getText());
		
		// A false result from ErrorUtil.validate skips saving; the error is shown against this
		// dialog's shell.
		if (!ErrorUtil.validate(configForm.processForm(), getShell(), Messages.communityConfigError))
			saveConfig = false;
		else
			configForm.saveConfig();
		
		// Closing only after a successful save means a failed validation leaves the dialog open.
		if (saveConfig)
			super.okPressed();
	}
}
