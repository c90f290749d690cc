/*
 * Single compose page for an announcement, with a read-only intro, a bold prompt, a 512-character
 * message box and a checkbox to start a chat. A modify listener on the message box keeps the
 * wizard's finish state in step with canFinish, which requires non-blank text. When the box is
 * checked, getPayload wraps a session key in sessionid tags, and getPageResults hands the
 * resulting broadcast to launchBroadcastChat, which parses those tags. The bold font is created in
 * createControls and is disposed together with the page's composite.
 */
package com.ibm.collaboration.realtime.bcs.application.w3alert;

import com.ibm.collaboration.realtime.bcs.application.w3alert.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSSessionApplicationPlugIn;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

public class w3alertBroadcastWizardPage extends BroadcastWizardPage
{
	private Label promptLabel;
	/**
	 * A read-only wrapping Text, used here to show the intro paragraph.
	 */
	private Text messageLabel;
	private Text messageText;
	private Button btnStartChat;
	private Label messageInvite;
	/**
	 * Created in createControls. This page never disposes it directly; a dispose listener on the
	 * composite does.
	 */
	private Font _arialBoldFont = null;

	public boolean isFinalPage()
	{
		return true;
	}
	
	/**
	 * Requires createControls to have run, since messageText is null before that. Whitespace-only
	 * input such as "   " trims to "" and returns false.
	 */
	public boolean canFinish()
	{
		if (!messageText.getText().trim().equals(""))
		{
			return true;
		}
		
		return false;
	}
	
	public String getBlast()
	{
		return messageText.getText().trim();
	}
	
	/**
	 * The tag format must match what launchBroadcastChat extracts. For example, key 42 gives
	 * "<sessionid>W3A42</sessionid>". When the box is unchecked, the base page's payload is used
	 * instead.
	 */
	public String getPayload()
	{
		if (btnStartChat.getSelection())
		{
			return "<sessionid>W3A" + BCSSessionApplicationPlugIn.getNewSessionKey() + "</sessionid>";
		}
		else
		{
			return super.getPayload();
		}
	}
	
	public Layout getPageLayout()
	{
		return new FormLayout();
	}
	
	public void createControls(Composite parent)
	{
		// Create UI elements
		int fontSize = 9; // Default size
		
		if( OSUtils.isMac() ) {
			// Needs to be bigger on Mac
			fontSize = 14;
		}
		
		FontData fontData = new FontData("Arial", fontSize, SWT.BOLD); 
		_arialBoldFont = new Font(Display.getDefault(), fontData);   
		
		Composite composite = createScrolledPage(parent);
		getScrolledPage().setBackground(parent.getBackground());
		composite.setBackground(parent.getBackground());
		// The field is copied into a final local so the anonymous listener can capture it.
		// Disposing the font when the composite goes away releases its native resource.
		final Font arialBoldFont = _arialBoldFont;
		composite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				arialBoldFont.dispose();
			}
		});

		messageLabel = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		messageLabel.setBackground(composite.getBackground());
		messageLabel.setText(Messages.intro);
		FormData layoutData = getLayoutData(null, 0, null, 0, true, false);
		layoutData.width = 200;
		// A fixed width of 200 pixels gives the wrapping intro a bound to wrap against.
		messageLabel.setLayoutData(layoutData);
		
		promptLabel = new Label(composite, SWT.NONE);
		promptLabel.setBackground(composite.getBackground());
		promptLabel.setText(Messages.promptMsg);
		promptLabel.setLayoutData(getLayoutData(messageLabel, 15, null, 0, true, false));
		promptLabel.setFont(_arialBoldFont);
		
		messageText = new Text(composite, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		layoutData = getLayoutData(promptLabel, 7, null, 0, true, false);
		GC gc = new GC(composite);
		// Sizes the box to three lines of text plus leading. For example, a font height of 15 with
		// leading 2 gives 47 pixels. The GC is disposed right away because it holds a native
		// resource.
		layoutData.height = gc.getFontMetrics().getHeight() * 3 + gc.getFontMetrics().getLeading();
		gc.dispose();
		layoutData.width = 200;
		messageText.setLayoutData(layoutData);
		// Messages longer than 512 characters cannot be typed or pasted.
		messageText.setTextLimit(512);
		
		messageInvite = new Label(composite, SWT.NONE);
		messageInvite.setBackground(composite.getBackground());
		messageInvite.setText(Messages.inviteMembers);
		messageInvite.setLayoutData(getLayoutData(messageText, 15, null, 0, true, false));
		messageInvite.setFont(_arialBoldFont);
		
		btnStartChat = new Button(composite, SWT.CHECK);
		btnStartChat.setBackground(composite.getBackground());
		btnStartChat.setText(Messages.startChat);
		btnStartChat.setLayoutData(getLayoutData(messageInvite, 10, null, 0, true, false));
		btnStartChat.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				// The accessible name joins the section heading and the checkbox text, so a screen
				// reader announces both together.
				e.result = Messages.inviteMembers + ", " + Messages.startChat;
			}
		});
		
		// Add listeners
		messageText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// Runs after every edit, so the finish button enables and disables as the text
				// becomes non-blank or blank.
				getWizard().setCanFinish(canFinish());
			}
		});

		messageText.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.keyCode == SWT.TAB)
				{ // Bypass TAB, move focus to the next control instead
					// In a multi-line Text, Tab would insert a tab character. Cancelling the key
					// and traversing moves focus to the next control instead.
					e.doit = false;
					messageText.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
				else if (e.keyCode == SWT.CR && e.stateMask == 0)
				{ // Block ENTER without modifiers
					// Only Enter with no modifiers is cancelled. Enter with a modifier held, for
					// example Shift, still reaches the Text.
					e.doit = false;
				}
			}
		});

		messageText.setFocus();
	}
	
	public String getBackfire()
	{
		return "";
	}
	
	/**
	 * Takes the base page's results. If they are a BCSBroadcast and the chat box is checked, it
	 * starts the sender's chat, then returns the results unchanged in every case.
	 */
	public Object getPageResults()
	{
		Object results = super.getPageResults();
		
		if (results instanceof BCSBroadcast)
		{
			BCSBroadcast broadcast = (BCSBroadcast) results;
		
			if (btnStartChat.getSelection())
			{
				w3alertApplication.launchBroadcastChat(broadcast);
			}
		}
		
		return results;
	}
	
	/**
	 * Returns a fresh page with no controls. Its createControls must run before its getters are
	 * used.
	 */
	public BroadcastWizardPage getInstance()
	{
		return new w3alertBroadcastWizardPage();
	}

	
}
