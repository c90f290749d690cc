package com.ibm.collaboration.realtime.chat.actions;

import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Base of the actions of a chat window's tool bar and menus. The window hands each action
 * its handler; the action is shown when isVisible and enabled when isEnabled says so.
 */
public class ChatWindowAction extends Action {

	public static final int ENABLES_SINGLE = 1;
	public static final int ENABLES_MULTI = 2;
	public static final int ENABLES_BOTH = 3;

	private ChatWindowHandler _handler;
	private StyledText _styledText;
	private int _showsFor = ENABLES_BOTH;
	private String _requiredCaps;
	private String _path;

	public ChatWindowAction() {
		super();
	}

	public ChatWindowAction(int style) {
		super(null, style);
	}

	public ChatWindowAction(String text, int style) {
		super(text, style);
	}

	public void setChatWindowHandler(ChatWindowHandler handler) {
		_handler = handler;
		doEnablement();
	}

	public ChatWindowHandler getChatWindowHandler() {
		return _handler;
	}

	/** The handler as the instant chat window's handler, or null when it is another kind. */
	public ImChatWindowHandler getChatWindowHandlerInternal() {
		return _handler instanceof ImChatWindowHandler ? (ImChatWindowHandler) _handler : null;
	}

	/** The text the action works on: the one set, else the window's send area. */
	public StyledText getStyledText() {
		if (_styledText == null && getChatWindowHandlerInternal() != null) {
			return getChatWindowHandlerInternal().getSendArea();
		}
		return _styledText;
	}

	public void setStyledText(StyledText styledText) {
		_styledText = styledText;
	}

	/** The kind of chat the action is for: ENABLES_SINGLE, ENABLES_MULTI or ENABLES_BOTH. */
	public int getShowsFor() {
		return _showsFor;
	}

	public void setShowsFor(int showsFor) {
		_showsFor = showsFor;
	}

	/** The capabilities a partner needs for the action, as contributed; null for none. */
	public String getRequiredCapabilities() {
		return _requiredCaps;
	}

	public void setRequiredCapabilities(String caps) {
		_requiredCaps = caps;
	}

	/** Where the window shows the action, as contributed: "gear" for its gear menu, else its tool bar. */
	public String getPath() {
		return _path;
	}

	public void setPath(String path) {
		_path = path;
	}

	/** Whether the action may act for the person; every person by default. */
	public boolean isCapable(Person person) {
		return true;
	}

	/** The persons the action acts for: the window's partners. */
	protected Person[] getSelectedPersons() {
		return _handler == null ? new Person[0] : _handler.getParticipants();
	}

	public boolean isVisible() {
		return true;
	}

	/** Brings the enabled state in line with isEnabled. */
	public void doEnablement() {
		setEnabled(isEnabled());
	}

	public void dispose() {
		_handler = null;
	}

	/**
	 * The bounds, in display coordinates, of the tool bar item of the chat window that shows
	 * this action, or null when no tool bar of the window shows it.
	 */
	public Rectangle getToolItemBounds() {
		ImChatWindowHandler handler = getChatWindowHandlerInternal();
		Shell shell = handler == null ? null : handler.getShell();
		return shell == null || shell.isDisposed() ? null : findToolItemBounds(shell);
	}

	private Rectangle findToolItemBounds(Control control) {
		if (control instanceof ToolBar) {
			ToolItem[] items = ((ToolBar) control).getItems();
			for (int i = 0; i < items.length; i++) {
				if (items[i].getData() instanceof ActionContributionItem
						&& ((ActionContributionItem) items[i].getData()).getAction() == this) {
					Rectangle bounds = items[i].getBounds();
					Point pt = control.toDisplay(bounds.x, bounds.y);
					return new Rectangle(pt.x, pt.y, bounds.width, bounds.height);
				}
			}
		} else if (control instanceof Composite) {
			Control[] children = ((Composite) control).getChildren();
			for (int i = 0; i < children.length; i++) {
				Rectangle bounds = findToolItemBounds(children[i]);
				if (bounds != null) {
					return bounds;
				}
			}
		}
		return null;
	}
}
