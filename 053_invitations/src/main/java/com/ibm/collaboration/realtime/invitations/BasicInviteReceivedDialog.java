/*
 * Shows a modal invitation dialog for one person. The originator's business card appears twice at
 * the top, with a wrapped read-only message below it, then an optional custom area and OK/Cancel
 * buttons. Callers set the title, images, message, topic, button labels and Escape behaviour
 * before open(), because configureShell, createDialogArea, createCustomArea and
 * createButtonsForButtonBar read those fields only while the window is built. A single traverse
 * listener, created in the constructor, is shared by the inviter card and both buttons, so Escape
 * acts the same wherever focus is. Subclasses vary the content by overriding the custom area and
 * the button bar.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BasicInviteReceivedDialog extends Dialog  {
	/**
	 * Person passed as initiator; set once and shown on both business cards.
	 */
	private final Person _originator;
	
	/**
	 * Window title; when null, configureShell falls back to the invitees-choice message.
	 */
	private String _text = null;
	
	private Image _image = null;
	/**
	 * When non-null, these images take precedence over _image in configureShell.
	 */
	private Image [] _images = null;
	
	/**
	 * Text of the read-only message under the inviter card; when null, the message stays empty.
	 */
	private String _actionTxt = null;
	/**
	 * Read only by createCustomArea, where a non-null topic wins over a non-empty description.
	 */
	private String _topicTxt;
	
	private String _messageTxt;
	
	/**
	 * Protected so subclasses that rebuild the button bar reuse the configured labels.
	 */
	protected String _okText = IDialogConstants.OK_LABEL;
	protected String _cancelText = IDialogConstants.CANCEL_LABEL;
	
	/**
	 * False: Escape calls cancelPressed. True: Escape calls close() without setting a return code
	 * first.
	 */
	private boolean _escClosesDialog = false;
	/**
	 * Holds whatever createCustomArea returned; both createDialogArea and the first shell
	 * activation give it focus.
	 */
	private Composite extra = null;
	
	protected final TraverseListener traverseListener;

	public BasicInviteReceivedDialog(Shell shell, CommunityInternal communityInternal, Person initiator) {
		super(shell);
		_originator = initiator;
		
		// Built in the constructor so the same instance can be attached to controls created in
		// different hooks, including those in subclasses.
		traverseListener = new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE) {
					//ESC cancels the dialog unless it is set to just close it
					if(!_escClosesDialog) {
						cancelPressed();
					}
					else {
						close();
					}
				} 
			}
		};
		
	}
	
	/**
	 * On Windows, a zero-sized application-modal child of the active shell is opened and then
	 * disposed at once, so nothing stays visible. When no shell is active, that step is skipped
	 * and super.open() runs directly.
	 */
	public int open() {
		//Force the dialog to the foreground
		if(OSUtils.isWin32() && Display.getDefault().getActiveShell() != null){
			Shell forceFrontShell = new Shell(Display.getDefault().getActiveShell(), SWT.APPLICATION_MODAL);
			forceFrontShell.setSize(0, 0);
			forceFrontShell.open();
			forceFrontShell.close();
			forceFrontShell.dispose();
		}
		return super.open();
	}
	
	/**
	 * Ignores the requested style and picks one per platform. Linux gets close and minimise
	 * buttons and is application-modal; Windows gets dialog trim, minimise and resize; other
	 * platforms get dialog trim and resize. Only the Linux branch asks for application modality.
	 */
	@Override
	protected void setShellStyle(int newShellStyle) {
		if(OSUtils.isLinux()){
			super.setShellStyle(SWT.CLOSE | SWT.MIN | SWT.APPLICATION_MODAL);
		} else if(OSUtils.isWin32()) {
			super.setShellStyle(SWT.DIALOG_TRIM | SWT.MIN | SWT.RESIZE | getDefaultOrientation());
		} else {
			super.setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | getDefaultOrientation());
		}
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		
		if (_text == null) {
			_text = Messages.InviteDialog_choose_invitees;
		}
		newShell.setText(_text);
		
		// When neither _image nor _images is set, the parent shell's icons are copied if it has
		// any. Otherwise the array wins, and a single image is resized into the shell's icons
		// through SwtUtils.
		if (_image == null && _images == null) {
			if (getParentShell() != null && getParentShell().getImages() != null) {
				newShell.setImages(getParentShell().getImages());
			}
		} else {
			if (_images != null) {
				newShell.setImages(_images);
			} else if (_image != null) {
				SwtUtils.resizeAndSetImages(_image, newShell);
			} else {
				newShell.setImages(Window.getDefaultImages());
			}
		}
		
		// On the first activation, focus passes through the custom area and lands on the OK
		// button. The listener then removes itself, so later reactivations keep whatever focus the
		// user left.
		newShell.addShellListener(new ShellAdapter() {
			public void shellActivated(ShellEvent e) {
				extra.forceFocus();
				getButton(IDialogConstants.OK_ID).setFocus();
				((Shell) e.getSource()).removeShellListener(this);
			}
		});
	}

	/**
	 * Uses FormLayout with 10-pixel margins. The participant card sits top-left, and the inviter
	 * card sits to its right, stretching to the right edge. The message text goes under the
	 * inviter, aligned with its left edge, and the custom area goes under the message, filling
	 * down to the bottom.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gData = new GridData(GridData.FILL_HORIZONTAL
				| GridData.FILL_VERTICAL
				| GridData.GRAB_HORIZONTAL);
		composite.setLayoutData(gData);
		FormLayout formLayout = new FormLayout();
		composite.setLayout(formLayout);
		
		FormData formData = new FormData();
		
		final SwtBusinessCardImpl participant = new SwtBusinessCardImpl(composite, 256);
		
		final SwtBusinessCardImpl inviter = new SwtBusinessCardImpl(composite, 512);
		// Of the two cards, only the inviter card gets the Escape listener.
		inviter.addTraverseListener(traverseListener);
		
		FormData participantLayoutData = new FormData();
		participantLayoutData.left = new FormAttachment(0, 10);
		participantLayoutData.top = new FormAttachment(0, 10);
		participant.setLayoutData(participantLayoutData);
		
		FormData hostsLayoutData = new FormData();
		hostsLayoutData.top = new FormAttachment(0, 10);
		hostsLayoutData.left = new FormAttachment(participant, 10);
		hostsLayoutData.right = new FormAttachment(100, -10);
		inviter.setLayoutData(hostsLayoutData);
		
		// A wrapping read-only Text on the composite's background stands in for a label. Its width
		// is fixed at 300 horizontal dialog units, so long messages wrap instead of widening the
		// dialog.
		final Text _actionLab = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
		_actionLab.setBackground(composite.getBackground());
		
		FormData lablabfData = new FormData();
		lablabfData.right = new FormAttachment(100,-10);
		lablabfData.top = new FormAttachment(inviter, 10);
		lablabfData.left = new FormAttachment(inviter,0,SWT.LEFT);
		lablabfData.width = this.convertHorizontalDLUsToPixels(300);
		_actionLab.setLayoutData(lablabfData);
		if(_actionTxt != null){
			_actionLab.setText(_actionTxt);
		}
		
		// Assistive tools are told this control is a label in normal state whose value is its
		// current text.
		_actionLab.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
			public void getValue(AccessibleControlEvent e) {
				e.result = _actionLab.getText();
			}
			
			public void getRole(AccessibleControlEvent e) {
				e.detail = ACC.ROLE_LABEL;
			}
			
			public void getState(AccessibleControlEvent e) {
				e.detail = ACC.STATE_NORMAL;
			}
		});
		
		// Runs after _actionLab exists so the custom area can be attached beneath it. If an
		// override returns null, no layout data is set.
		extra = createCustomArea(composite);
		if (extra != null) {
			FormData extraData = new FormData();
			extraData.top = new FormAttachment(_actionLab, 10);
			extraData.right = new FormAttachment(100, -10);
			extraData.left = new FormAttachment(_actionLab, 0, SWT.LEFT);
			extraData.bottom = new FormAttachment(100, -10);
			extra.setLayoutData(extraData);
		}
		
		participant.setPerson(_originator);
		// Under the OneUI theme, the inviter card uses black selected text and a bold name.
		if(ColorCache.isOneUITheme()) {
			inviter.setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			inviter.setBoldName(true);
		}
		inviter.setPerson(_originator);
		extra.forceFocus();
		return composite;
	}
	
	/**
	 * OK is created as the default button, so Enter accepts. Both buttons get the Escape listener.
	 */
	protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID,      _okText, true);
        createButton(parent, IDialogConstants.CANCEL_ID, _cancelText, false);
        super.getButton(IDialogConstants.OK_ID).addTraverseListener(this.traverseListener);
        super.getButton(IDialogConstants.CANCEL_ID).addTraverseListener(this.traverseListener);
    }
	
	public void setMeetingTopic(String topic){
		_topicTxt = topic;
	}
	
	public void setMeetingDescription(String desc) {
		_messageTxt = desc;
	}
	
	/**
	 * Builds a GridLayout composite holding at most one wrapped text: the topic label, a space,
	 * then the topic, or, when there is no topic, the same label followed by a non-empty
	 * description. Example: topic "Budget" gives the label, a space and "Budget". With neither
	 * value set, the composite is returned empty.
	 */
	protected Composite createCustomArea(Composite parent){
		Composite extra = new Composite(parent, SWT.NONE);
		GridLayout extraLayout = new GridLayout();
		extraLayout.marginWidth = 0;
		extraLayout.verticalSpacing = 10;
		extra.setLayout(extraLayout);
		
		StringBuilder sb = new StringBuilder();
		if(_topicTxt != null){
			sb.append(Messages.InvitationRecievedDialog_Topic);
			sb.append(" ");
			sb.append(_topicTxt);
		} else if(_messageTxt != null && !_messageTxt.equals("")) {  //$NON-NLS-1$
			sb.append(Messages.InvitationRecievedDialog_Topic);
			sb.append(" ");
			sb.append(_messageTxt);
		}
		
		if(sb.length() > 0) {
			final Text text = new Text(extra, SWT.READ_ONLY | SWT.WRAP);
			text.setBackground(extra.getBackground());
			text.setText(sb.toString());
			
			GridData gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.widthHint = convertHorizontalDLUsToPixels(300);
			text.setLayoutData(gData);
			text.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
				public void getValue(AccessibleControlEvent e) {
					e.result = text.getText();
				}
				
				public void getRole(AccessibleControlEvent e) {
					e.detail = ACC.ROLE_LABEL;
				}
				
				public void getState(AccessibleControlEvent e) {
					e.detail = ACC.STATE_NORMAL;
				}
			});
		}
		return extra;
	}
	
	/**
	 * Queued with asyncExec on Display.getCurrent(), so it must be called on the UI thread, where
	 * that call returns a display. The change takes effect after the current event finishes, and
	 * the OK button must exist by then.
	 */
	public void enableOkButton(final boolean enable) {
		Display.getCurrent().asyncExec(new Runnable() {
			public void run() {
				getButton(IDialogConstants.OK_ID).setEnabled(enable);
			}
		});
	}
	
	public void setOkButtonText(String okBt) {
		_okText = okBt;
	}
	
	public void setCancelButtonText(String cancelBt) {
		_cancelText = cancelBt;
	}
	
	public void setMessage(String message) {
		_actionTxt = message;
	}
	
	public void setText(String text) {
		_text = text;
	}
	
	public void setImage(Image image) {
		_image = image;
	}
	
	public void setImages(Image[] images) {
		_images = images;
	}
	
	public Person getOriginator(){
		return _originator;
	}
	
	public void setEcsClosesDialog(boolean b) {
		_escClosesDialog = b;
	}
}
