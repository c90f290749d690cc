/*
 * Builds the single wizard page where the user types the topic of a new broadcast chat. Finishing
 * is allowed only while the topic holds non-blank text, rechecked on every edit. The page supplies
 * the broadcast's payload as a fresh session key with an "FJP" prefix and its blast as the topic
 * text; FreeJamApplication later uses these as the session ID and subject.
 */
package com.ibm.collaboration.realtime.bcs.application.freejam;

import com.ibm.collaboration.realtime.bcs.application.freejam.strings.Messages;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSSessionApplicationPlugIn;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

public class FreeJamBroadcastWizardPage extends BroadcastWizardPage {

	private Label promptLabel;

	private Text messageLabel;

	private Text messageText;


	private Font _arialBoldFont = null;



	/**
	 * This is the constructor for the wizard page.
	 * 
	 * 
	 * @param app
	 *            -
	 *            the application associated with this wizard page.
	 */
	public FreeJamBroadcastWizardPage(FreeJamApplication app) {
		super();

	}

	/**
	 * Return whether this is the final page in this wizard
	 */
	public boolean isFinalPage() {
		return true;
	}
	
	public boolean canFinish(){
		
		String message = this.messageText.getText();
		// Whitespace-only text such as "  " trims to empty and keeps Finish disabled.
		if(!message.trim().equals("")){
			return true;
		}
		return false;
	}

	

	/*
	 * (non-Javadoc)Method declared on BroadcastWizardPage
	 * 
	 * @see com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage#getPageLayout()
	 */
	public Layout getPageLayout() {
		return new FormLayout();
	}


	/*
	 * (non-Javadoc)Method declared on BroadcastWizardPage
	 * 
	 * @see com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage#createControls(org.eclipse.swt.widgets.Composite)
	 */
	public void createControls(Composite composite) {
		int fontSize = 9;
		
		if(OSUtils.isMac()){
			fontSize = 14;
		}
		
		FontData arialBoldFontData = new FontData("Arial", fontSize, SWT.BOLD);

		_arialBoldFont = new Font(Display.getDefault(), arialBoldFontData);

		Composite contentPane = createScrolledPage(composite);
		this.getScrolledPage().setBackground(composite.getBackground());
		contentPane.setBackground(composite.getBackground());

		messageLabel = new Text(contentPane, SWT.WRAP | SWT.READ_ONLY);
		messageLabel.setBackground(contentPane.getBackground());
		messageLabel.setText(Messages.intro);
		FormData data = getLayoutData(null, 0, null, 0, true, false);
		messageLabel.setLayoutData(data);

		// Create labels
		promptLabel = new Label(contentPane, SWT.NONE);
		promptLabel.setBackground(contentPane.getBackground());
		promptLabel.setText(Messages.topic_colon);
		data = getLayoutData(messageLabel, 15, null, 0, false, false);
		promptLabel.setLayoutData(data);
		promptLabel.setFont(_arialBoldFont);
		// The page creates this font and owns it. The prompt label's dispose listener frees it, so
		// the font lives as long as that label.
		final Font labelFont = _arialBoldFont;
		promptLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				labelFont.dispose();
			}
		});
		

		messageText = new Text(contentPane, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		messageText.setText("");
		data = getLayoutData(promptLabel, 7, null, 0, true, false);
		GC gc= new GC(contentPane);
		// Five lines of the composite's font plus leading; with a 15-pixel line and 2-pixel
		// leading the box is 77 pixels high.
		data.height = 5 * gc.getFontMetrics().getHeight() + gc.getFontMetrics().getLeading();
		gc.dispose();
		data.width = 200;
		messageText.setLayoutData(data);
		messageText.setTextLimit(512);

		messageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
				FreeJamBroadcastWizardPage.this.getWizard().setCanFinish(canFinish());
			}
		});

		messageText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				if (event.keyCode == SWT.TAB) {
					// Tab moves focus instead of inserting a tab character
					event.doit = false;
					messageText.traverse(SWT.TRAVERSE_TAB_NEXT);
				} else if (event.keyCode == SWT.CR) {
					// A bare Enter is swallowed so it adds no line break to the topic; Enter with
					// a modifier held is still passed through.
					if (event.stateMask == SWT.NONE) {
						event.doit = false;
					}
				}
			}
		});

		messageText.setFocus();

	}


	public String getPayload() {

		// Each call makes a new session key, so each call yields a different payload. The "FJP"
		// prefix is what the application's window-opened handler checks on the place ID.
		String sessionID = BCSSessionApplicationPlugIn.getNewSessionKey();
		return "FJP" + sessionID;
	}

	public String getBlast() {
		return messageText.getText();
	}


}
