/*
 * Single, final wizard page where the user types a question to broadcast. createControls builds an
 * intro text, a bold prompt, a three-line input box, an optional checkbox and a button that
 * searches FAQs. Each edit pushes the result of canFinish to the wizard. getBlast and setBlast do
 * nothing useful before createControls has run.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.application.skilltap.strings.Messages;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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

public class SkillTapBroadcastWizardPage extends BroadcastWizardPage {

	private Label promptLabel;
	private Button btnStartChat;
	private Text messageLabel;
	private Text messageText;
	private SkillTapApplication pi = null;
  private Font _arialBoldFont = null;

	public SkillTapBroadcastWizardPage(SkillTapApplication pi) {
		this.pi = pi;
	}

	public boolean isFinalPage() {
		return true;
	}

	/**
	 * Whitespace-only input cannot finish, because the text is trimmed first; messageText must
	 * already exist, so this runs only after createControls.
	 */
	public boolean canFinish() {
		if (!messageText.getText().trim().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns null until createControls has built the input box.
	 */
	public String getBlast() {
		if (messageText!=null) {
			return messageText.getText();
		}

		return null;
	}

	public void setBlast(String blast) {
		if (messageText!=null) {
			messageText.setText(blast);
		}
	}

	public Layout getPageLayout() {
		return new FormLayout();
	}

	public void createControls(Composite comp) {
    // The font is 14 points on Mac and 9 elsewhere.
    int fontSize = OSUtils.isMac() ? 14 : 9;
    FontData fontData = new FontData("Arial", fontSize, SWT.BOLD);
    _arialBoldFont = new Font(Display.getDefault(), fontData);
	  
		Composite parent = createScrolledPage(comp);
		
		getScrolledPage().setBackground(comp.getBackground());
		parent.setBackground(comp.getBackground());
		
		Object[] initParameters = getWizard().getInitParameters();
		
		messageLabel = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
		messageLabel.setBackground(parent.getBackground());
		messageLabel.setText(Messages.intro);

		// The fixed width of 200 gives the read-only wrapping text a limit to wrap at.
		FormData myLayout = getLayoutData(null, 0, null, 0, true, false);
		myLayout.width = 200;
		messageLabel.setLayoutData(myLayout);

		promptLabel = new Label(parent, SWT.NONE);
		promptLabel.setBackground(parent.getBackground());
		promptLabel.setText(Messages.wizard_question);
		promptLabel.setLayoutData(getLayoutData(messageLabel, 15, null, 0, true, false));
		promptLabel.setFont(_arialBoldFont);
		final Font boldFont = _arialBoldFont;
		// The page creates the bold font, so it is disposed together with the label that uses it.
		promptLabel.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		messageText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// The limit comes from the application class, so typed or pasted input cannot grow past
		// it.
		messageText.setTextLimit(SkillTapApplication.FAQ_MAX);
		myLayout = getLayoutData(promptLabel, 7, null, 0, true, false);
		GC tempGc = new GC(parent);
		// Three lines of text high
		myLayout.height = tempGc.getFontMetrics().getHeight()*3 + tempGc.getFontMetrics().getLeading();
		// The GC is needed only to measure the font, so it is released at once.
		tempGc.dispose();
		myLayout.width = 200;
		messageText.setLayoutData(myLayout);
		
		// Get initial message from wizard
		if (initParameters!=null && initParameters.length==2) {
			if (initParameters[1]!=null && initParameters[1] instanceof String)
				messageText.setText(((String)initParameters[1]));
		}

		// Start Chat Button added based on availability of Freejam Application
		if (pi.freejamExists) {
			btnStartChat = new Button(parent, SWT.CHECK);
			btnStartChat.setBackground(parent.getBackground());
			btnStartChat.setText(Messages.startChat);
			btnStartChat.setLayoutData(getLayoutData(null, 10, null, 10, true, false));
		}

		// Create the search FAQ button
		Button bb = new Button(parent, SWT.NONE);
		bb.setText(Messages.search_faq_for_answer);
		bb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
        // The search is scoped by the display name of the page's community.
        BCSActionUtil.searchFAQsAction(getCommunity().getDisplayName());
			}
		});

		// If freejam isn't available then the button gets repositioned
		if (pi.freejamExists) {
			bb.setLayoutData(getLayoutData(btnStartChat, 10, null, 0, false, true));
		} else {
			bb.setLayoutData(getLayoutData(messageText, 10, null, 0, false, true));
		}
		
		messageText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				getWizard().setCanFinish(canFinish());
			}
		});		
		messageText.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent event) {
				// Tab moves focus out of the multi-line box rather than inserting a tab character.
				if (event.keyCode == SWT.TAB) {
					event.doit = false;
					messageText.traverse(SWT.TRAVERSE_TAB_NEXT);
				} else if (event.keyCode == SWT.CR) {
					// A plain Enter is swallowed; Enter pressed with any modifier key goes to the
					// control as usual.
					if (event.stateMask==SWT.NONE) {                	
						event.doit = false;
					}
				}
			};
		});
		
		messageText.setFocus();
	}
	
	/**
	 * Builds a new page sharing the same application object, not a copy of this page's state.
	 */
	public BroadcastWizardPage getInstance() {
		return new SkillTapBroadcastWizardPage(pi);
	}
}
