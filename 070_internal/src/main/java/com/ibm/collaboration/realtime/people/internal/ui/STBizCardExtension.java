/*
 * Shows a person's business card inside an SWT composite as a closable card, a hover popup, a
 * simple card or a default card. A person arrives through setLiveName or setLookupName and is
 * turned into a person id. loadBizCard then closes any previous card part and gets a new one from
 * the business card service. Mode flags and queued messages (setIsHover, setSimple,
 * setClosable(boolean), addContent) must be set before that load, because it reads them. In hover
 * mode a repeating UI job hides the popup shell once the cursor leaves it, and display-wide mouse
 * filters let the user drag the shell. widgetDisposed removes those filters and listeners and
 * clears the shared state.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.BusinessCardExt;
import com.ibm.rcp.bizcard.api.BusinessCardConfig;
import com.ibm.rcp.bizcard.api.BusinessCardPart;
import com.ibm.rcp.bizcard.api.BusinessCardService;
import com.ibm.rcp.bizcard.data.BCPersonIDimpl;
import com.ibm.rcp.bizcard.data.IBCPersonId;
import com.ibm.rcp.bizcard.ui.BizCardComposite;
import com.ibm.rcp.bizcard.ui.NewBizCardComposite;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuListener2;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Registers itself as its own DisposeListener so that widgetDisposed can undo the display filters
 * and shell listeners set up while cards load.
 */
public class STBizCardExtension extends BizCardComposite implements BusinessCardExt, DisposeListener{
	
	private final static Logger logger = Logger.getLogger( STBizCardExtension.class.getPackage().getName());
	
	/**
	 * Mode flags read by loadBizCard when it picks the card style: closable wins over hover, and
	 * hover wins over simple.
	 */
	private boolean _closable = false;
	private String _lookUpName = null;
	private boolean _isHover = false;
	private Shell _shell = null;
	private boolean _isSimple = false;
	/**
	 * Messages queued by addContent; loadBizCard copies them into the next card's config and then
	 * drops the list, so each message shows on one load only.
	 */
	private ArrayList<String> _messages = null;
	/**
	 * The current card part and the id it was opened with; both go back to
	 * BusinessCardService.close before a new part replaces them.
	 */
	private BusinessCardPart _bizPart = null;
	private IBCPersonId _pid = null;
	/**
	 * Drag state written by the display filters: a left press in the card shell sets mouseDown, a
	 * move while it is set sets mouseMoved, and a release clears everything.
	 */
	private boolean mouseDown = false;
	private boolean mouseRightDown = false;
	private boolean mouseMoved = false;
	private Point mouseDownAt = null;
	private BizMouseDown _downListener = null;
	private BizMouseUp _upListener = null;
	private BizMouseMove _moveListener = null;
	private final NotifyParentMouseTrackListener parentListener = new NotifyParentMouseTrackListener();
	/**
	 * Created on the first hover load and reused after that; each startHideJob cancels it and
	 * schedules it again.
	 */
	private UIJob hideJob = null;

	public STBizCardExtension(Composite parent, int style) {
		// The scroll bits are removed from the style, so the card composite never gets scroll bars
		// of its own.
		super(parent, style & ~(SWT.H_SCROLL | SWT.V_SCROLL) );
		// The shell is captured once here; in hover mode it is the popup that the hide job and the
		// drag handlers show, move and dispose.
		_shell = this.getShell();
		this.addDisposeListener(this);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		this.setLayout(layout);
	}

	public void addSelectionListener(SelectionListener listener) {}
	/**
	 * Only hover cards report their own size, through getTotalSize.
	 */
	public boolean alwaysProvidesSize() {return _isHover;}
	public String getAllText() {return null;}
	public  LiveName getLiveName() {return null;}
	public String getLookupName() {return _lookUpName;}

	public Point getTotalSize() {
		if(_isHover){
			this.pack();
			// The size is taken after pack so it reflects the loaded card part; for example, a
			// preferred width of 240 becomes 300 and the height is kept.
			Point size = this.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
			// hover cards are at least 300 pixels wide
			if(size.x < 300){
				size.x = 300;
			}
			return size;
		}
		// Cards that are not hover cards return null and leave sizing to the caller.
		return null;
	}

	public void initialize() { }

	public void removeSelectionListener(SelectionListener listener) { }

	public void setBackground(Image image) { }
	public void setBackgroundGradient(Color leftColor, Color rightColor) { }
	public void setExpandToSpace(boolean expandToSpace) { }
	public void setImageUrl(String imageUrl) {}

	public void setClosable(){
		_closable = true;
		// Unlike the boolean overload, this also tells the live card part to become closable, so a
		// part must already be loaded; the drag handler calls it after a card has been moved.
		_bizPart.setClosable();
	}
	
	public void setClosable(boolean closable) {
		// Only records the flag; it takes effect at the next loadBizCard.
		_closable = closable;
	}

	private LiveName lastLiveName = null;
	private boolean isSameAsLastLiveName = false;
	public void setLiveName(LiveName liveName) {
		try{
			if(liveName == null){
				return;
			}
			logger.log(Level.FINE, "Invoking Business Card through STExtension\n"
				+ "Community ID: "+liveName.getCommunityId()
				+" |Contact ID: "+liveName.getContactId()
				+" |Display Name: "+liveName.getDisplayName()
				+" |ID: "+liveName.getId()
				+" |Name: "+liveName.getName()
				+" |Status: "+liveName.getStatus()
				+" |Status Message: "+liveName.getStatusMessage());
	
			// Remembered so that loadBizCard can show a hover shell at once when the same person
			// is requested again.
			isSameAsLastLiveName = liveName.equals(lastLiveName);
			lastLiveName = liveName;
			
			// When the contact id equals the name already loaded by setLookupName, the card is not
			// reloaded; only the hide timer is restarted.
			if(_lookUpName != null && _lookUpName.equals(liveName.getContactId())){
				startHideJob();
				return;
			}
			
			IBCPersonId pid = getUserId(liveName);
			logger.log(Level.FINE, "invoking bizcard for: "+pid);
			loadBizCard(pid);
			startHideJob();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	private void loadBizCard(IBCPersonId pid){
		// The previous part is closed through the service with the id it was opened for and then
		// disposed, so a reload never leaves two parts in this composite.
		if(_bizPart != null){
			BusinessCardService.close( _pid, _bizPart);
			_bizPart.dispose();
			_bizPart = null;
		}

		// The base style is combined with exactly one mode set, chosen in the order closable,
		// hover, simple, and otherwise the default bit.
		int styles = 64;
		if(_closable){
			styles |= 0x111;
		}
		else if(_isHover){
			styles |= 0x109;
		}
		else if(_isSimple){
			styles |= 0x20;
		}
		else{
			styles |= 1;
		}
		BusinessCardConfig bizConfig = new BusinessCardConfig(styles);

		if(_messages != null){
			for(String message : _messages){
				bizConfig.addMessage(message);
			}
			_messages = null;
		}
		_pid = pid;
		// The part is created as a child of this composite; if the service returns null, layout
		// and mouse filters are skipped.
		_bizPart = BusinessCardService.getPart(this, 0, pid, bizConfig);
		
		GridData bizLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		if(_bizPart != null){
			_bizPart.setLayoutData(bizLayoutData);
			_bizPart.pack();
			_bizPart.layout();
			this.layout();
			addMouse();
		}
		
		if(_isHover){
			this.pack();
			if(_shell != null){
				_shell.pack();
				// controlListener shows the shell on its first move and then removes itself; a
				// repeat of the last person skips that wait and shows the shell now.
				_shell.addControlListener(controlListener);
				if(isSameAsLastLiveName){
					_shell.setVisible(true);
				}
			}
		}
	}
	
	private IBCPersonId getLookUpId(String lookupName){
		BCPersonIDimpl pid = new BCPersonIDimpl();
		String name = new String(lookupName);
		if(name.startsWith("CN=")){
			name = parseNotesName(name);
		}
		pid.set("name", name);
		if(lookupName.indexOf('@') != -1){
			pid.set("email", lookupName);
		}
		else if(lookupName.indexOf('/') != -1){
			pid.set("notesId", lookupName);
		}
		return pid;
	}
	
	public void setLiveNameMenuPartContext(String arg0) {}
	/**
	 * A null name is ignored and the current card stays.
	 */
	public void setLookupName(String lookupName) {
		if(lookupName == null){
			return;
		}
		// If a previous lookup name exists, the flag is recomputed against it; if that gives
		// false, the last live name's contact id is tried. With neither, the earlier flag value is
		// kept.
		if(_lookUpName != null){
			isSameAsLastLiveName = lookupName.equals(_lookUpName);
		}
		if(!isSameAsLastLiveName && lastLiveName != null){
			isSameAsLastLiveName = lookupName.equals(lastLiveName.getContactId());
		}
		// Stored before loading, so a later setLiveName with the same contact id only restarts the
		// hide timer.
		_lookUpName = lookupName;
		loadBizCard(getLookUpId(lookupName));
		startHideJob();
	}

	private String parseNotesName(String name){
		// Parsing starts at the '=' of the leading 'CN='. Each pass copies the value up to and
		// including the next '/', then jumps to the '=' after it, and the text after the last '='
		// is appended. On 'CN=A B/OU=X/O=Y' this copies 'A B/', then 'X/', then 'Y'.
		int loc = 2;
		StringBuffer s = new StringBuffer();
		int slash;

		while((slash = name.indexOf('/', loc)) > 0){
			s.append(name.substring(loc + 1, slash + 1));
			if((loc = name.indexOf('=', slash)) == -1){
				break;
			}
		}
		s.append(name.substring(loc + 1));
		return s.toString();
	}
	
	public void setShowExtraInfo(boolean arg0) {}

	
	private IBCPersonId getUserId(LiveName liveName){
		String lookupName = null;
		// Read from preferences on each call; it only affects live names that are not Person
		// objects.
		boolean isHiddenEmail = isHiddenEmail();
		BCPersonIDimpl pid = null;
		// Person objects get their ids from getId. Other live names use the contact id as stid,
		// and also as email when it contains '@' and emails are not hidden.
		if(liveName instanceof Person){
			pid = getId((Person)liveName);
		}else{
			pid = new BCPersonIDimpl();
			lookupName = liveName.getContactId();
			if(lookupName.indexOf("@") != -1 && !isHiddenEmail){
				pid.set("email", lookupName);
			}
			pid.set("stid", lookupName);
			pid.set("name", liveName.getDisplayName());
			if(liveName.getCommunityId() != null){
				pid.set("stcomm", liveName.getCommunityId());
			}
		}
		if(liveName != null){
			// The live name object itself is stored in the id under its own key, alongside the
			// string fields.
			pid.set("com.ibm.bizcard.livename", liveName);
		}
		return pid;
	}
	
	private boolean isHiddenEmail(){
		// Reads the boolean 'hiddenEmail' from the instance-scope preferences node, defaulting to
		// false.
		return (new InstanceScope().getNode("com.ibm.lconn.client.base").getBoolean("hiddenEmail", false));	
	}

	private BCPersonIDimpl getId(final Person person){
		BCPersonIDimpl pid = new BCPersonIDimpl();
		DirectoryInfo dirInfo = person.getDirectoryInfo();

		 // Directory data is preferred when it has a mail address: email comes from it, and name
		 // comes from its Name entry or else the display name. Otherwise the contact id fills
		 // email and stid as in getUserId.
		 if(dirInfo != null && dirInfo.hasKey("MailAddress")){
			 pid.set("email", (String)dirInfo.get("MailAddress"));
			 if(dirInfo.hasKey("Name")){
				 pid.set("name", (String) dirInfo.get("Name"));
			 }
			 else{
				 pid.set("name",person.getDisplayName());
			 }
		 }
		 else{
			 String lookupName = null;
			 lookupName = person.getContactId();
			 if(lookupName.indexOf("@") != -1){
				 pid.set("email", lookupName);
			 }
			 pid.set("stid", lookupName);
			 pid.set("name", person.getDisplayName());
	         if(person.getCommunityId() != null){
	        	 pid.set("stcomm", person.getCommunityId());
	         }
		 }
		 return pid;
	}
	
	public void widgetDisposed(DisposeEvent dEvent) {
		// Nothing was set up if the shell was never captured, so there is nothing to undo.
		if(_shell == null)
			return;
		Display display = _shell.getDisplay();
		// The filters are registered on the Display, which outlives this widget, so they are
		// removed here or they would keep receiving every mouse event of the application.
		if(_upListener != null){
			display.removeFilter(SWT.MouseUp, _upListener);
			_upListener = null;
		}
		if(_downListener != null){
			display.removeFilter(SWT.MouseDown, _downListener);
			_downListener = null;
		}
		if(_moveListener != null){
			display.removeFilter(SWT.MouseMove, _moveListener);
			_moveListener = null;
		}

		// The control listener is only ever added for hover cards, and a disposed shell must not
		// be touched.
		if(! _shell.isDisposed() && _isHover){
			_shell.removeControlListener(controlListener);
		}

		_lookUpName = null;
		_shell = null;
		if(_messages != null){
			_messages.clear();
			_messages = null;
		}
		if(_bizPart != null && ! _bizPart.isDisposed()){
			boolean clos = false;
			// A part that reports itself closable is left alive rather than disposed; casting
			// through Object lets the instanceof compile whatever the relation of the two types.
			if( (Object)_bizPart instanceof NewBizCardComposite){
				clos = ((NewBizCardComposite)(Object)_bizPart).getClosable();
			}
			if(!clos){
				_bizPart.dispose();
			}
		}
		_bizPart = null;
		_pid = null;
		mouseDownAt = null;
		_downListener = null;
		_upListener = null;
		_moveListener = null;
		this.removeDisposeListener(this);
	}
	
	public void setIsHover(boolean arg0) {
		_isHover = arg0;
	}
	
	private Point _mouseEnterPosition = null;
	private void addMouse(){
		// Drag state is reset on every load, so a press that began on an earlier card cannot move
		// the new one.
		mouseDown = false;
		mouseMoved = false;
		mouseDownAt = null;
		// Only closable and hover cards get the filters; each filter is installed once and kept
		// across reloads until dispose.
		if(_closable || _isHover){
			Display display = _shell.getDisplay();
			if(_upListener == null){
				_upListener = new BizMouseUp();
				display.addFilter(SWT.MouseUp, _upListener);
			}
			if(_downListener == null){
				_downListener = new BizMouseDown();
				display.addFilter(SWT.MouseDown, _downListener);
			}
			if(_moveListener == null){
				_moveListener = new BizMouseMove();
				display.addFilter(SWT.MouseMove, _moveListener);
			}
		}
	}
	
	private void startHideJob(){
		if(! _isHover){
			return;
		}
		// A synthetic mouse enter at (1,1) is forwarded to the parent, and the cursor position is
		// saved so the job can tell whether the cursor has moved since.
		Event parentEvent = new Event();
		parentEvent.y = 1;
		parentEvent.x = 1;
		parentEvent.doit = true;
		parentEvent.widget = this._shell;
		parentListener.mouseEnter(parentEvent);
		_mouseEnterPosition = Display.getDefault().getCursorLocation();
		
		if(hideJob == null){
			hideJob = new UIJob("HideJob") {
				@Override
				public IStatus runInUIThread(IProgressMonitor arg0) {
					try{
						Point p = Display.getDefault().getCursorLocation();
						// For closable cards or a missing or disposed shell the job returns
						// without rescheduling, which ends the loop.
						if(_shell != null && !_shell.isDisposed() && !_closable){
							// The card hides when the shell is already invisible, or when the
							// cursor is outside it and neither the context menu nor the part's
							// menu is open.
							if(!_shell.isVisible() || !_shell.getBounds().contains(p) && !isContextMenuOpen() && (_bizPart == null || !_bizPart.isMenuOpen())){
								// No synthetic exit is sent while the cursor is still exactly
								// where it was at the last startHideJob.
								if(!p.equals(_mouseEnterPosition)){
									Event parentEvent = new Event();
									parentEvent.y = -1;
									parentEvent.x = -1;
									parentEvent.doit = true;
									parentEvent.widget = _shell;
									parentListener.mouseExit(parentEvent);
								}
								// A shell that is still visible is checked again in 500 ms; an
								// invisible one is disposed, which ends the loop.
								if(_shell.isVisible()){
									schedule(500);
								}else{
									_shell.dispose();
								}
							}else{
								// The cursor is inside or a menu is open, so the card stays and is
								// checked again in 500 ms.
								schedule(500);
							}
						}
						
					}catch(RuntimeException e){
						logger.fine(e.getMessage()+System.getProperty("line.separator")+e.getStackTrace());
					}
					return Status.OK_STATUS;
				}
			};
			// The job is marked as a system job unless FINE logging is on.
			hideJob.setSystem(! logger.isLoggable(Level.FINE));
			hideJob.setUser(false);
		}
		
		// Cancelling and then scheduling restarts the two-second wait on every call; after that,
		// checks repeat every 500 ms.
		hideJob.cancel();
		hideJob.schedule(2000);
	}
	
	private ContextMenuListener _listener = null;
	private IMenuManager _manager = null;
	public void setContextMenuManager(IMenuManager manager) {
		// A null manager is ignored; each call adds a new listener, and removeContextMenuListener
		// can remove only the latest one.
		if(manager != null){
			_listener = new ContextMenuListener();
			_manager = manager;	
			_manager.addMenuListener(_listener);
		}
	}
	
	public void removeContextMenuListener(){
		if(_manager != null && _listener != null){
			_manager.removeMenuListener(_listener);
		}
	}
	private class ContextMenuListener implements IMenuListener, IMenuListener2 {
		public void menuAboutToHide(IMenuManager manager) {
			// Clearing the flag lets the hide job close the card once the cursor is elsewhere.
			setContextMenuOpen(false);
			if(manager instanceof MenuManager){
				Shell menuShell = ((MenuManager)manager).getMenu().getShell();
				// In hover mode, a menu shell that is still visible is hidden unless the cursor is
				// over it.
				if(menuShell != null && !menuShell.isDisposed() && menuShell.isVisible() && _isHover){
					Point p = Display.getDefault().getCursorLocation();
					if(!menuShell.getBounds().contains(p)){
						menuShell.setVisible(false);
					}
				}
			}
		}
		public void menuAboutToShow(IMenuManager manager) {
			// The open flag stops the hide job from hiding the card while the menu is up, and the
			// card shell is forced visible.
			setContextMenuOpen(true);
			if(_shell != null && !_shell.isDisposed()){
				_shell.setVisible(true);
			}
		}
	}
	
	private boolean isContextMenuOpen = false;
	public void setContextMenuOpen(boolean b) {
		isContextMenuOpen = b;
	}
	public boolean isContextMenuOpen() {
		return isContextMenuOpen;
	}
	
	private final ControlListener controlListener = new ControlListener() {

		@Override
		public void controlMoved(ControlEvent arg0) {
			// A one-shot listener, added at each hover load: it shows the shell on its first move
			// and then unregisters itself.
			if(_shell != null && !_shell.isDisposed()){
				_shell.setVisible(true);
			}
			_shell.removeControlListener(this);
		}

		@Override
		public void controlResized(ControlEvent arg0) {

		}
	};
	
	private class BizMouseDown implements Listener{
		public void handleEvent(Event event) {
			// Only presses on controls in this card's shell count; the left button records the
			// press point in that widget's coordinates, and the right button only sets a flag.
			if(event.widget instanceof Control && ((Control)event.widget).getShell() == _shell){
				if(event.button == 1){
					mouseDown = true;
					mouseMoved = false;
					mouseDownAt = new Point(event.x, event.y);
				}else if(event.button ==3){
					mouseRightDown = true;
				}
			}
		}
	}
	
	private class BizMouseUp implements Listener{
		public void handleEvent(Event event) {
			if(event.widget instanceof Control){
				Control ctrlr = (Control)event.widget;
				// A left press that moved within this shell makes the card closable, so the hide
				// job stops; any other release after a press only keeps the shell visible. The
				// state is reset on every release over a control.
				if(!_closable && (ctrlr).getShell() == _shell && mouseDown && mouseMoved){
					setClosable();
				}
				else if(mouseDown || mouseRightDown){
					_shell.setVisible(true);
				}
				mouseDown = false;
				mouseRightDown = false;
				mouseMoved = false;
				mouseDownAt = null;
			}
		}
	}

	private class BizMouseMove implements Listener{
		public void handleEvent(Event event) {
			if(event.widget instanceof Control && ((Control)event.widget).getShell() == _shell && mouseDown){
				mouseMoved = true;
				Rectangle rect = null;
				// The new origin is the event point minus the press point, so the grabbed spot
				// stays under the cursor. For example, a press at (10,5) and a move to (40,25)
				// give (30,20), which map converts from shell to display coordinates.
				if(mouseDownAt != null){
					rect = new Rectangle(event.x - mouseDownAt.x,
							event.y - mouseDownAt.y,
							_shell.getSize().x,
							_shell.getSize().y);
				}
				else{
					rect = new Rectangle(event.x,
							event.y,
							_shell.getSize().x,
							_shell.getSize().y);
				}
				Rectangle rect1 = _shell.getDisplay().map(_shell, null, rect);
				_shell.setLocation(new Point(rect1.x, rect1.y));
			}
		}
	}
	
	private class NotifyParentMouseTrackListener implements MouseTrackListener{

		/**
		 * Used for the synthetic events built in startHideJob; it copies position, widget and
		 * button into a new event and fires it on the parent.
		 */
		public void mouseEnter(Event event) {
			notifyParent(event, SWT.MouseEnter);
		}

		public void mouseExit(Event event) {
			notifyParent(event, SWT.MouseExit);
		}
		
		private void notifyParent(Event event, int listener){
			Event gEvent = new Event();
			gEvent.x = event.x;
			gEvent.y = event.y;
			gEvent.widget = event.widget;
			gEvent.button = event.button;
			getParent().notifyListeners(listener, gEvent);
		}

		/**
		 * The MouseTrackListener methods forward real mouse events to the parent in the same way.
		 */
		@Override
		public void mouseEnter(MouseEvent arg0) {
			notifyParent(arg0, SWT.MouseEnter);
		}

		@Override
		public void mouseExit(MouseEvent arg0) {
			notifyParent(arg0, SWT.MouseExit);
		}

		@Override
		public void mouseHover(MouseEvent arg0) {
			notifyParent(arg0, SWT.MouseHover);
		}
		
		private void notifyParent(MouseEvent event, int listener){
			Event gEvent = new Event();
			gEvent.x = event.x;
			gEvent.y = event.y;
			gEvent.widget = event.widget;
			gEvent.button = event.button;
			getParent().notifyListeners(listener, gEvent);
		}
	}

	public void addContent(String str) {
		// The list is created on first use; only calls made before a load reach that card.
		if(_messages == null){
			_messages = new ArrayList<String>();
		}
		_messages.add(str);
	}

	public void setSimple() {
		// Takes effect at the next load, and only when neither closable nor hover is set.
		_isSimple = true;
	}

}
