/*
 * Draws one call participant inside a participant viewer, as a picture canvas, a name row and a
 * status row, and handles the mouse and keyboard input on those rows. layout computes the row
 * rectangles. paint draws the text and icons and records the hit rectangles of the two arrow
 * icons. Listeners added to the parent use those rectangles to open one of two menus: a live-name
 * context menu, or a moderator menu whose items are rebuilt from the participant's current state.
 * Many methods cast the parent to CallParticipantsViewerEx to reach the call window, so the parent
 * must be of that type. A participant property change schedules a redraw of the parent, and
 * dispose releases the canvas, labels, menus, GC and listeners.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.livenames.PersonSelection;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuActionRunnable;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.icu.text.MessageFormat;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameListener;
import com.ibm.rcp.realtime.livenames.LiveNameResolver;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * One instance exists per participant row. It owns the canvas, the two menu-host labels, a GC on
 * the parent and every listener it adds to the parent, and dispose releases all of them.
 */
public class CallParticipantRendererEx
    implements PositionConstants, FontColorConstants {

    /**
     * Shared drawing surface and event source: the hit rectangles are in its coordinates, and all
     * key, mouse and mouse-track listeners are added to it. It is cleared last in dispose.
     */
    protected Composite _parent;
    protected ICallParticipant _participant;
    /**
     * Set by the live-name resolver callback and read by the context menu's selection provider. It
     * stays null until the resolver reports a status.
     */
    private LiveName _liveName;
    /**
     * Square picture area placed by layout. It is disposed first in dispose.
     */
    protected CallParticipantCanvas _canvas;
    /**
     * Host for the live-name context menu. The canvas is also given this menu in the constructor.
     */
    protected Label _dummyLabel;
    /**
     * Host for the moderator menu, which addFloorControlsSupport replaces each time it runs.
     */
    protected Label _dummyLabel_1;
    /**
     * An incoming one-to-one call shows no name until the call is accepted (see paintName).
     */
    protected boolean _incoming;
    /**
     * Picks the stacked conference layout with fonts and colours for accepted and invited
     * participants, rather than the side-by-side single-call layout.
     */
    protected boolean _conference;

    /**
     * The bounds from the last layout call. paint uses them only for the debug outline.
     */
    protected Rectangle _bounds;

    /**
     * Cached canvas bounds. flushCache clears only this rectangle, so the next layout rebuilds it
     * even when flushCache is false there.
     */
    protected Rectangle _canvasRect;
    /**
     * Name row. isSelectionMouseDown also uses it to decide whether a click selects this
     * participant.
     */
    protected Rectangle _nameRect;
    /**
     * Hit area of the live-name arrow. layout resets it, and paintName sets it, so clicks do
     * nothing until the name has been painted.
     */
    protected Rectangle _arrowRect_livename;
    /**
     * Hit area of the moderator arrow. paintStatus clears it on every paint and sets it again only
     * when the arrow is drawn.
     */
    protected Rectangle _arrowRect_floorcontrols;

    /**
     * Status row under or beside the name row, depending on the layout.
     */
    protected Rectangle _statusRect;

    /**
     * Refreshed on each conference paint from the call's moderator state. It decides whether the
     * moderator arrow can appear.
     */
    protected boolean _localusermoderator;
    /**
     * True only while the moderator arrow is drawn. It is reported through allowsVerticalMovement.
     */
    protected boolean _allowsVertMovement;

    // when true, red debug rectangles are drawn around the layout areas
    protected boolean _debug = false;

    /**
     * A GC on the parent, separate from the GC passed to paint. The hover listeners draw with it
     * between paints, and dispose disposes it.
     */
    private GC gc;
    /**
     * Fixed height returned by computeSize, with a fixed width of 300.
     */
    final public static int viewerheight = 193;

    /**
     * Kept so dispose can detach the same listener instance from the participant.
     */
    private PropertyChangeListener _cplistener;
    /**
     * Live-name arrow click handler. It is replaced each time addLiveNameSupport runs.
     */
    private MouseAdapter _ma1;
    /**
     * Moderator-arrow click handler added once in the constructor. Only dispose removes it, so it
     * stays active across menu rebuilds.
     */
    private MouseAdapter _ma2;

    /**
     * Live-name and moderator hover handlers. Each pair of listener fields is nulled on removal so
     * the code can tell whether the support is installed.
     */
    private MouseTrackListener _mtl1;
    private MouseTrackListener _mtl2;

    /**
     * Enter and space handlers for the live-name and moderator arrows. paintStatus treats a null
     * _kl2 as a sign that the moderator support must be rebuilt.
     */
    private KeyListener _kl1;
    private KeyListener _kl2;

    // Accessibility
    protected boolean _focusedFloorControls;
    /**
     * Set by the owner through the setter. When true and the viewer has focus, a focus rectangle
     * is drawn on the live-name arrow and Enter or space opens its menu.
     */
    private boolean _focusedLivenames;

    /**
     * MessageFormat patterns in which {0} is replaced by the participant id in
     * getFocusAccessibleText.
     */
    private final static String _focusedFloorControls_acc_text =
        "moderator controls for participant {0}";
    private final static String _focusedLivenames_acc_text =
        "livename popup for participant {0}";

    protected final static String IMAGE_MODERATOR =
        "images/Moderator_Controls.png"; //$NON-NLS-1$
    protected final static String IMAGE_ARROW_DOWN = "images/arrow.png"; //$NON-NLS-1$
    protected final static String IMAGE_SPEAKING = "images/Speaking.png"; //$NON-NLS-1$
    /**
     * Uses the same image path as IMAGE_ARROW_DOWN, so both arrows look the same.
     */
    protected final static String IMAGE_FLOORCONTROLS = "images/arrow.png"; //$NON-NLS-1$

    /**
     * Appended to truncated name and status text. Its width counts toward the fit checks.
     */
    protected final static String ELLIPSIS = "..."; //$NON-NLS-1$

    /**
     * Loaded once at class initialisation through the plugin, so the plugin must be available
     * before this class is first used.
     */
    protected static Image s_moderatorIcon = getImage(IMAGE_MODERATOR);
    protected static Image s_arrowIcon = getImage(IMAGE_ARROW_DOWN);
    protected static Image s_speakingIcon = getImage(IMAGE_SPEAKING);
    protected static Image s_floorControlsIcon = getImage(IMAGE_FLOORCONTROLS);

    /**
     * Icon sizes are read once and used for row heights, text width reservations and the widths of
     * the arrow hit areas.
     */
    protected static int s_wModeratorIcon = s_moderatorIcon.getBounds().width;
    protected static int s_hModeratorIcon = s_moderatorIcon.getBounds().height;
    protected static int s_wArrowIcon = s_arrowIcon.getBounds().width;
    protected static int s_hArrowIcon = s_arrowIcon.getBounds().height;
    protected static int s_wSpeakingIcon = s_speakingIcon.getBounds().width;
    protected static int s_hSpeakingIcon = s_speakingIcon.getBounds().height;
    protected static int s_wFloorControlsIcon =
        s_floorControlsIcon.getBounds().width;
    protected static int s_hFloorControlsIcon =
        s_floorControlsIcon.getBounds().height;

    /**
     * Shared fonts and colours looked up by key from the caches, one set for single calls and one
     * for conferences.
     */
    protected static Font s_nameFontSingle;
    protected static Font s_nameFontConf;
    protected static Font s_statusFontConf;
    protected static Font s_statusFontSingle;
    protected static Color s_nameColor;
    protected static Color s_nameColorConf;
    protected static Color s_nameColorConfIn;
    protected static Color s_statusColor;
    protected static Color s_nameVideoColor;

    /**
     * Pixel heights of the name and status rows, computed in the static block below.
     */
    protected static int s_hName_single;
    protected static int s_hStatus_single;
    protected static int s_hName_conf;
    protected static int s_hStatus_conf;

    static {
        // Fills the font and colour caches so the keyed lookups that follow can find their
        // entries.
        FontColorUtils.populateAllCaches();
        s_nameFontSingle =
            FontCache
                .getCachedFont("PARTICIPANT_NAME_FONT_SINGLE");
        s_nameFontConf =
            FontCache
                .getCachedFont("CONF_INCOMING_NAME_FONT");
        s_statusFontConf =
            FontCache
                .getCachedFont("PARTICIPANT_STATUS_FONT");
        s_statusFontSingle =
            FontCache
                .getCachedFont("PARTICIPANT_STATUS_FONT_SINGLE");
        // Single-call names use system white. The colour in s_nameVideoColor is not read elsewhere
        // in this class.
        s_nameColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
        s_nameVideoColor = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
        s_nameColorConf =
            ColorCache
                .getCachedColor("PARTICIPANT_NAME_FONT_COLOR_ACCEPTED");
        s_nameColorConfIn =
            ColorCache
                .getCachedColor("PARTICIPANT_NAME_FONT_COLOR_INVITED");
        s_statusColor =
            ColorCache
                .getCachedColor("PARTICIPANT_STATUS_FONT_COLOR");
        // A temporary GC on the default display, used only to measure text heights. It is disposed
        // at the end of this block.
        GC tmpGC = new GC(Display.getDefault());
        String templetters = "AbcdeTF"; //$NON-NLS-1$
        String tempaplhsnum = "1-2-3-4"; //$NON-NLS-1$
        tmpGC.setFont(s_nameFontConf);
        // Two sample strings, one of letters and one of digits and hyphens, are measured and the
        // taller result is kept, so a row fits both kinds of text.
        int hNameFont1 = tmpGC.textExtent(templetters).y;
        int hNameFont2 = tmpGC.textExtent(tempaplhsnum).y;
        int hNameFont = Math.max(hNameFont2, hNameFont1);
        // A name row must also fit the moderator icon drawn beside it. For example, text 15 px
        // high and an icon 16 px high give a 16 px row.
        s_hName_conf = Math.max(s_hModeratorIcon, hNameFont);

        tmpGC.setFont(s_statusFontConf);
        int hStatusFont1 = tmpGC.textExtent(templetters).y;
        int hStatusFont2 = tmpGC.textExtent(tempaplhsnum).y;
        int hStatusFont = Math.max(hStatusFont1, hStatusFont2);
        // A status row must also fit the moderator arrow drawn after the status text.
        s_hStatus_conf = Math.max(s_hFloorControlsIcon, hStatusFont);

        tmpGC.setFont(s_nameFontSingle);
        hNameFont1 = tmpGC.textExtent(templetters).y;
        hNameFont2 = tmpGC.textExtent(tempaplhsnum).y;
        hNameFont = Math.max(hNameFont2, hNameFont1);
        s_hName_single = Math.max(s_hModeratorIcon, hNameFont);

        tmpGC.setFont(s_statusFontSingle);
        hStatusFont1 = tmpGC.textExtent(templetters).y;
        hStatusFont2 = tmpGC.textExtent(tempaplhsnum).y;
        hStatusFont = Math.max(hStatusFont1, hStatusFont2);
        s_hStatus_single = Math.max(s_hFloorControlsIcon, hStatusFont);

        // Disposes the measuring GC, since the heights are now stored in static fields.
        tmpGC.dispose();
        tmpGC = null;
    }

    /**
     * Builds the widgets, installs the live-name and moderator menu support, and listens to the
     * participant. The parent must be a CallParticipantsViewerEx because addFloorControlsSupport
     * casts it.
     */
    public CallParticipantRendererEx(final Composite parent,
                                     final ICallParticipant participant,
                                     boolean incoming,
                                     boolean conference) {

        _parent = parent;
        _participant = participant;
        // The canvas and both labels are children of the same parent that the renderer paints on.
        _canvas = new CallParticipantCanvas(parent, SWT.NONE, participant);
        _dummyLabel = new Label(parent, SWT.NONE);
        _dummyLabel_1 = new Label(parent, SWT.NONE);
        _incoming = incoming;
        _conference = conference;

        // With no participant, no property listener is added.
        if (_participant != null) {
            _cplistener = new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent event) {
                    // The disposed check is repeated inside the runnable because the parent can be
                    // disposed before the queued runnable runs.
                    if ((_parent != null) && (!_parent.isDisposed())) {

                        // asyncExec runs the redraw on the display's UI thread, whichever thread
                        // fired the property change.
                        _parent.getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if ((_parent != null)
                                    && (!_parent.isDisposed())) {
                                    _parent.redraw();
                                    // update forces the pending repaint to be processed right
                                    // away, so the new participant state shows immediately.
                                    _parent.update();
                                } else {
                                    return;
                                }
                            }
                        });
                    }
                }
            };
            // Detached in dispose using the stored _cplistener.
            _participant.addPropertyChangeListener(_cplistener);
        }

        // The GC stays open for the renderer's lifetime so the hover listeners can draw outside
        // paint.
        gc = new GC(parent);

        // Must run before the next line, because it creates the menu that the canvas then shares.
        addLiveNameSupport();

        // If addLiveNameSupport did not create a menu, this sets no menu on the canvas.
        _canvas.setMenu(_dummyLabel.getMenu());

        // Builds the first moderator menu and its key and hover listeners.
        addFloorControlsSupport();

        // Opens the moderator menu when a click lands in the arrow's hit area. The area exists
        // only while paintStatus shows the arrow.
        _ma2 = new MouseAdapter() {
            public void mouseDown(MouseEvent event) {
                if (_arrowRect_floorcontrols != null
                    && _arrowRect_floorcontrols.contains(event.x, event.y)) {
                    // The menu is rebuilt before it is shown, so the enabled items match the
                    // participant's state at click time. The rebuild also replaces _kl2 and _mtl2.
                    addFloorControlsSupport();
                    Menu menu = _dummyLabel_1.getMenu();
                    // Anchors the menu at the bottom-left corner of the arrow area, converted from
                    // parent coordinates to display coordinates.
                    Point location =
                        _parent
                            .toDisplay(new Point(
                                _arrowRect_floorcontrols.x,
                                _arrowRect_floorcontrols.y
                                    + _arrowRect_floorcontrols.height));
                    menu.setLocation(location.x, location.y);
                    menu.setVisible(true);
                }
            }
        };
        // Added only here, never in addFloorControlsSupport, so rebuilding the menu adds no extra
        // click handlers.
        _parent.addMouseListener(_ma2);

    }

    /**
     * Returns false before the first layout, when no name row exists yet.
     */
    public boolean isSelectionMouseDown(int x, int y) {
        if (_nameRect != null) {
            return _nameRect.contains(x, y);
        } else {
            return false;
        }
    }

    /**
     * Listeners are removed while _parent is still set, because the remove methods call into it.
     * _parent is therefore cleared last. The menus are unset and disposed before the labels are
     * disposed.
     */
    public void dispose() {
        // The canvas is disposed before anything else. Listener removal further down still needs
        // _parent.
        if (_canvas != null && !_canvas.isDisposed()) {
            _canvas.dispose();
            _canvas = null;
        }

        // This step dereferences _participant without a check, so it expects a renderer built with
        // a participant that has not been disposed yet.
        _participant.removePropertyChangeListener(_cplistener);
        _cplistener = null;

        _participant = null;

        // Both helpers call into _parent, so they must run before _parent is cleared at the end.
        removeLivenameListeners();
        removeFloorControlsListeners();
        if (_ma2 != null) {
            _parent.removeMouseListener(_ma2);
        }
        _ma2 = null;

        // Each label's menu is detached and disposed before the label itself is disposed.
        if (_dummyLabel != null && !_dummyLabel.isDisposed()) {
            Menu menu = _dummyLabel.getMenu();
            _dummyLabel.setMenu(null);
            if (menu != null && !menu.isDisposed()) {
                menu.dispose();
            }
            _dummyLabel.dispose();
            _dummyLabel = null;
        }
        if (_dummyLabel_1 != null && !_dummyLabel_1.isDisposed()) {
            Menu menu = _dummyLabel_1.getMenu();
            _dummyLabel_1.setMenu(null);
            if (menu != null && !menu.isDisposed()) {
                menu.dispose();
            }
            _dummyLabel_1.dispose();
            _dummyLabel_1 = null;
        }

        // Clearing the rectangles means any input that reaches a stale listener finds no hit area.
        _bounds = null;
        _canvasRect = null;
        _nameRect = null;
        _arrowRect_livename = null;
        _arrowRect_floorcontrols = null;
        _statusRect = null;

        // Releases the GC created in the constructor.
        if (gc != null && !gc.isDisposed()) {
            gc.dispose();
        }
        gc = null;

        _parent = null;
    }

    /**
     * The size is fixed and ignores the hints.
     */
    public Point computeSize(int wHint, int hHint, boolean changed) {
        return new Point(300, viewerheight);
    }

    /**
     * Computes the canvas, name and status rectangles from the given bounds. The name and status
     * rows are rebuilt only when flushCache is true or no name row exists yet.
     */
    public void layout(Rectangle bounds, boolean flushCache) {

        _bounds = bounds;

        if (_canvas != null && !_canvas.isDisposed()) {
            // The canvas is a fixed 103×104 area at the top-left of the bounds.
            if (flushCache || _canvasRect == null) {
                _canvasRect = new Rectangle(bounds.x, bounds.y, 103, 104);
            }
            _canvas.setBounds(_canvasRect);
        } else {
            // With no live canvas, an empty rectangle keeps the arithmetic below working, and the
            // name row moves up to the top.
            _canvasRect = new Rectangle(0, 0, 0, 0);
        }

        // When the rows are rebuilt, the live-name hit area is cleared further down until
        // paintName runs again.
        if (flushCache || _nameRect == null) {

            if (_conference) {

                int name_bottom_padding = 0;
                FontData[] fd = s_nameFontConf.getFontData();
                // Half of the extra space that the row height has over the font's point size. For
                // example, a 20 px row and 12 pt font give round(8/2) = 4.
                name_bottom_padding =
                    Math.round(((float) s_hName_conf - fd[0].getHeight()) / 2);

                int status_top_padding = 0;
                fd = s_statusFontConf.getFontData();
                // The division is integer division before floor, so a 10 pt font gives 10/4 = 2.
                status_top_padding = (int)Math.floor(fd[0].getHeight()/4);

                // Conference: the name row sits 8 px below the canvas, as wide as the canvas. With
                // bounds.y = 0 that is y = 112.
                _nameRect =
                    new Rectangle(bounds.x, bounds.y + _canvasRect.height + 8,
                        103, s_hName_conf);

                // Placed 6 px under the name row, pulled up by both paddings. With the numbers
                // above, y = 112 + 20 + 6 − 4 − 2 = 132.
                _statusRect =
                    new Rectangle(bounds.x, _nameRect.y + _nameRect.height + 6
                        - name_bottom_padding - status_top_padding, 103,
                        s_hStatus_conf);

            } else {
                int name_bottom_padding = 0;
                FontData[] fd = s_nameFontSingle.getFontData();
                name_bottom_padding =
                    Math.round(((float) s_hName_single - fd[0].getHeight()) / 2);

                int status_top_padding = 0;
                fd = s_statusFontSingle.getFontData();
                status_top_padding = (int)Math.floor(fd[0].getHeight()/4);

                // Single call: the name row sits 8 px right of the canvas. With bounds
                // (0,0,300,193) it starts at x = 111 and is 197 wide.
                _nameRect =
                    new Rectangle(_canvasRect.x + _canvasRect.width + 8,
                        _canvasRect.y, bounds.width - 103, s_hName_single);

                // Placed under the name row at the canvas top plus the name height, with the same
                // padding correction and an 8 px gap.
                _statusRect =
                    new Rectangle(
                        _canvasRect.x + _canvasRect.width + 8,
                        _canvasRect.y + s_hName_single - name_bottom_padding
                            - status_top_padding + 8,
                        bounds.width - 103, s_hStatus_single);
            }

            _arrowRect_livename = null;
        }
        return;
    }

    /**
     * Clears only the canvas rectangle, and always returns true.
     */
    public boolean flushCache() {
        _canvasRect = null;
        return true;
    }

    public ICallParticipant getParticipant() {
        return _participant;
    }

    public Canvas getCanvas() {
        return _canvas;
    }

    /**
     * The GC is the one supplied by the caller for this paint. The name is painted before the
     * status, and each step restores the font and colour it changes.
     */
    public void paint(final GC gc) {

        // In a conference, the moderator flag is refreshed on every paint, so the moderator arrow
        // follows moderator changes without a new layout.
        if (_conference) {
            _localusermoderator =
                TelephonyUtil
                    .isModerator(((CallParticipantsViewerEx) _parent).getCallWindow()
                        .getCallID());
        }

        // draw red rectangle around widget
        drawRedRect(gc, _bounds);

        // draw red rectangle around canvas
        if (_canvas != null && !_canvas.isDisposed()) {
            drawRedRect(gc, _canvas.getBounds());
        }

        // These outlines appear only when _debug is true.
        drawRedRect(gc, _nameRect);
        paintName(gc);

        drawRedRect(gc, _statusRect);
        paintStatus(gc);
    }

    /**
     * Draws the name, the moderator icon and the live-name arrow, and records the arrow's hit
     * area.
     */
    protected void paintName(GC gc) {
        boolean accepted =
            ((CallParticipantsViewerEx) _parent).getCallWindow()
                .isCallAccepted();
        // An incoming one-to-one call that is not yet accepted draws nothing, and any old
        // live-name hit area is kept.
        if (_incoming && !_conference) {
            // display nothing
            if (!accepted) {
                return;
            }
        }

        boolean connected =
            ((CallParticipantsViewerEx) _parent).getCallWindow().isConnected();

        // This returns only after the call-window lookups above, so the parent cast runs even
        // before the first layout.
        if (_nameRect == null) {
            return;
        }

        int x = _nameRect.x, y = _nameRect.y;

        // The moderator icon is drawn 4 px to the left of the name row, outside its rectangle.
        if ((_participant.isModerator()) && (_conference)) {
            int x1 = x - (s_wModeratorIcon + 4);
            gc.drawImage(s_moderatorIcon, x1, y);
        }
        Font oldFont = gc.getFont();
        Color oldColor = gc.getForeground();

        // A conference name is coloured by whether the call is connected. Single calls always use
        // white.
        if (_conference) {
            gc.setFont(s_nameFontConf);
            if (connected) {
                gc.setForeground(s_nameColorConf);
            } else {
                gc.setForeground(s_nameColorConfIn);
            }
        } else {
            gc.setFont(s_nameFontSingle);
            gc.setForeground(s_nameColor);
        }

        String name;
        int maxWidth = 0;
        // Space is reserved for the arrow and its gap, plus 12 px more in single calls. For
        // example, a 197 px row with an 8 px arrow leaves 173 px.
        if (!_conference) {
            maxWidth = _nameRect.width - (s_wArrowIcon + 4 + 12);
        } else {
            maxWidth = _nameRect.width - (s_wArrowIcon + 4);
        }

        // Names wider than maxWidth come back shortened with an ellipsis.
        name = getDisplayName(gc, maxWidth);

        gc.drawString(name, x, y, true);
        // The arrow starts 4 px after the text actually drawn, not at a fixed column.
        x += gc.textExtent(name).x + 4;

        // Centres the arrow vertically. A 20 px row with an 8 px arrow moves it down by 6.
        y += (_nameRect.height - s_hArrowIcon) / 2;

        gc.drawImage(s_arrowIcon, x, y);
        // The hit area extends 4 px on each side of the icon and covers the full row height, which
        // makes it easier to click.
        _arrowRect_livename =
            new Rectangle(x - 4, _nameRect.y, s_wArrowIcon + 8, _nameRect.height);

        // A focus rectangle is shown only while the viewer control has keyboard focus and this
        // arrow is the focused element.
        if (((Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx))
            && (_focusedLivenames)) {
            gc.drawFocus(_arrowRect_livename.x, _arrowRect_livename.y,
                _arrowRect_livename.width, _arrowRect_livename.height);
        }

        gc.setFont(oldFont);
        gc.setForeground(oldColor);
    }

    /**
     * Draws the status text and, for a moderator viewing another connected participant, the
     * moderator arrow.
     */
    protected void paintStatus(GC gc) {
        // Both values are reset first, so every early return below leaves the arrow inactive and
        // the click handler ignores the area.
        _allowsVertMovement = false;
        _arrowRect_floorcontrols = null;

        // An incoming call that is not connected shows no status at all.
        if (!((CallParticipantsViewerEx) _parent).getCallWindow().isConnected()
            && ((CallParticipantsViewerEx) _parent).getCallWindow()
                .isIncomingCall()) {
            // display nothing
            return;
        }

        if (_statusRect == null) {
            return;
        }

        int x = _statusRect.x, y = _statusRect.y;

        Font oldFont = gc.getFont();
        Color oldColor = gc.getForeground();

        if (_conference) {
            gc.setForeground(s_statusColor);
            gc.setFont(s_statusFontConf);
        } else {
            gc.setForeground(s_nameColor);
            gc.setFont(s_statusFontSingle);
        }

        int maxWidth = _statusRect.width;
        // The status text leaves room for the floor-controls arrow and its gap drawn after it.
        if ((_localusermoderator) && (_conference) && (!_participant.isLocalUser()))
            maxWidth = _statusRect.width - (s_wFloorControlsIcon + 4);

        // Text that does not fit maxWidth comes back shortened with an ellipsis.
        String ststr = getStatusText(gc, maxWidth);

        gc.drawString(ststr, x, y, true);

        // The arrow appears only when the local user moderates a conference and this row belongs
        // to another participant.
        if ((_localusermoderator) && (_conference)
            && (!_participant.isLocalUser())) {
            // If the local user is not connected, has terminated, or the call is down, the arrow
            // is hidden and the moderator key and hover listeners are removed.
            if (!((CallParticipantsViewerEx) _parent).getCallWindow()
                .getLocaluserParticipant().isConnected()
                || ((CallParticipantsViewerEx) _parent).getCallWindow()
                    .getLocaluserParticipant().isTerminated()
                || !(((CallParticipantsViewerEx) _parent).getCallWindow()
                    .isConnected())) {
                _allowsVertMovement = false;
                removeFloorControlsListeners();
            } else {
                _allowsVertMovement = true;
                // Rebuilds the moderator support only after it was removed, which the null _kl2
                // shows.
                if (_kl2 == null) {
                    addFloorControlsSupport();
                }
                // Places the arrow 4 px after the status text and centres it vertically in the
                // status row.
                x += gc.textExtent(ststr).x + 4;
                y += (_statusRect.height - s_hFloorControlsIcon) / 2;
                gc.drawImage(s_floorControlsIcon, x, y);
                // The hit area has the same padding as the live-name arrow: 4 px on each side and
                // the full row height.
                _arrowRect_floorcontrols =
                    new Rectangle(x - 4, _statusRect.y,
                        s_wFloorControlsIcon + 8, _statusRect.height);
                if (((Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx))
                    && (_focusedFloorControls)) {
                    gc.drawFocus(_arrowRect_floorcontrols.x,
                        _arrowRect_floorcontrols.y,
                        _arrowRect_floorcontrols.width,
                        _arrowRect_floorcontrols.height);
                }
            }
        }
        // Restores the caller's GC state, as paintName does.
        gc.setFont(oldFont);
        gc.setForeground(oldColor);
    }

    /**
     * Returns the person's display name, cut to fit maxWidth in the GC's current font.
     */
    protected String getDisplayName(GC gc, int maxWidth) {

        String name = _participant.getPerson().getDisplayName();

        // Text that already fits is returned unchanged.
        if (gc.textExtent(name).x > maxWidth) {
            int len = name.length();
            int width;
            // Removes one character per pass and measures the prefix with the ellipsis. For
            // example, a 90 px name with maxWidth 60 shrinks until prefix plus "..." measures at
            // most 60. If nothing fits, len reaches 0 and only "..." is returned.
            do {
                len--;
                width = gc.textExtent(name.substring(0, len) + ELLIPSIS).x;
            } while ((width > 0) && (width > maxWidth) && (len > 0));

            name = name.substring(0, len) + ELLIPSIS;
        }

        return name;
    }

    /**
     * Chooses the status message in this priority: disconnected, muted, on hold, declined,
     * connected, and otherwise connecting. For example, a participant who is both muted and on
     * hold shows the muted text.
     */
    protected String getStatusText(GC gc, int maxWidth) {

        String status = Messages.connecting;

        if (_participant.isTerminated()) {
            status = Messages.disconnected;
        } else if (_participant.isMuted() || _participant.isMutedByModerator()) {
            status = Messages.onMute;
        } else if (_participant.isOnHold()) {
            status = Messages.on_hold;
        } else if (_participant.isDeclined()) {
            status = Messages.declined;
        } else if (_participant.isConnected()) {
            status = Messages.connected;
        }

        // Shorten the text one character at a time and append the ellipsis
        // until it fits into the available width
        String retStatus = status;
        // The first test measures the full text without an ellipsis. After that, each pass drops
        // one character and adds "...".
        while (gc.textExtent(retStatus).x > maxWidth) {
            status = status.substring(0, status.length() - 1);
            // When only one character would remain, the result is the ellipsis alone, even if it
            // is wider than maxWidth.
            if (status.length() == 1)
                return ELLIPSIS;
            retStatus = status + ELLIPSIS;
        }

        return retStatus;
    }

    /**
     * Rebuilds the moderator menu from the participant's current state and installs new key and
     * hover listeners. The click handler calls it each time the menu opens.
     */
    protected void addFloorControlsSupport() {
        // Removes the previous key and hover listeners first, so repeated calls leave just one of
        // each on the parent.
        removeFloorControlsListeners();

        ICallWindow calllwind =
            ((CallParticipantsViewerEx) _parent).getCallWindow();
        String callid = calllwind.getCallID();

        // firstMenu records whether the label had no menu before this call, so the label's dispose
        // listener is added only once.
        Menu menuold = _dummyLabel_1.getMenu();
        boolean firstMenu = (menuold == null);
        if (menuold != null && !menuold.isDisposed()) {
            menuold.dispose();
            menuold = null;
        }

        // A new menu is built on every call, so each item's enabled state is a snapshot of the
        // participant at build time.
        Menu menu = new Menu(_dummyLabel_1);

        // Re-invite appears only for a participant who has left without being connected, or who
        // declined.
        if ((_participant.isTerminated() && !_participant.isConnected())
            || _participant.isDeclined())
        {

            MenuItem reinviteItem = new MenuItem(menu, SWT.PUSH);
            reinviteItem.setText(Messages.floor_control_reinvite_participant);
            reinviteItem.setEnabled(true);
            reinviteItem.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    System.out.println(Messages.floor_control_reinvite_participant);

                    // Sends a one-entry address list for the participant's person to the current
                    // call.
                    List<Address> addressList = new ArrayList<Address>();
                    final Address address =
                        TelephonyUtil.createAddressForPerson(_participant.getPerson());
                    addressList.add(address);
                    CallHandler
                        .addParticipants(((CallParticipantsViewerEx)_parent).getCallWindow().getCallID(),
                            addressList, "");
                }
            });

        }

        // Disconnect is always listed but is enabled only for a connected participant who has not
        // terminated.
        MenuItem disconnectItem = new MenuItem(menu, SWT.PUSH);
        disconnectItem.setText(Messages.floor_control_disconnect_participant);
        if ((_participant.isTerminated()) || (!_participant.isConnected())) {
            disconnectItem.setEnabled(false);
        } else {
            disconnectItem.setEnabled(true);
        }

        disconnectItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println(Messages.floor_control_disconnect_participant);
                try {
                    CallHandler
                        .getCall(((CallParticipantsViewerEx)_parent).getCallWindow().getCallID())
                        .removeParticipant(_participant.getParticipantId());
                } catch (TelephonyServiceException e) {
                    e.printStackTrace();
                    MessageDialog.openError(_parent.getShell(), Messages.floor_control_disconnect_participant, e.getLocalizedMessage());
                }
            }
        });

        MenuItem muteItem = new MenuItem(menu, SWT.PUSH);
        muteItem.setText(Messages.floor_control_mute_participant);
        // Mute is enabled only for a connected, non-terminated participant not already muted by a
        // moderator. Unmute uses the opposite moderator-mute condition.
        if (_participant.isMutedByModerator() || !_participant.isConnected()
            || _participant.isTerminated()) {
            muteItem.setEnabled(false);
        } else {
            muteItem.setEnabled(true);
        }

        muteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println(Messages.floor_control_mute_participant);
                try {
                    CallHandler
                        .getCall(((CallParticipantsViewerEx)_parent).getCallWindow().getCallID())
                        .getParticipant(_participant.getParticipantId()).mute();
                    // The local moderator-mute flag changes only after the call's mute succeeds. A
                    // TelephonyServiceException leaves it unchanged and shows an error dialog.
                    _participant.setMutedByModerator(true);
                } catch (TelephonyServiceException e) {
                    e.printStackTrace();
                    MessageDialog.openError(_parent.getShell(), Messages.floor_control_mute_participant, e.getLocalizedMessage());
                }
            }
        });

        MenuItem unmuteItem = new MenuItem(menu, SWT.PUSH);
        unmuteItem.setText(Messages.floor_control_unmute_participant);
        if (!_participant.isMutedByModerator() || !_participant.isConnected()
            || _participant.isTerminated()) {
            unmuteItem.setEnabled(false);
        } else {
            unmuteItem.setEnabled(true);
        }

        unmuteItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println(Messages.floor_control_unmute_participant);
                try {
                    CallHandler
                        .getCall(((CallParticipantsViewerEx)_parent).getCallWindow().getCallID())
                        .getParticipant(_participant.getParticipantId())
                        .unmute();
                    // Same order as mute: the call is updated first, then the local flag.
                    _participant.setMutedByModerator(false);
                } catch (TelephonyServiceException e) {
                    e.printStackTrace();
                    MessageDialog.openError(_parent.getShell(), Messages.floor_control_unmute_participant, e.getLocalizedMessage());
                }
            }
        });

        MenuItem adjuvolumeItem = new MenuItem(menu, SWT.PUSH);
        adjuvolumeItem.setText(Messages.floor_control_adjust_volume_for_this_participant);
        // Volume adjustment also needs the call to exist and to report the "setParticipantVolume"
        // capability.
        if (!_participant.isConnected()
            || _participant.isTerminated()
            || (CallHandler.getCall(callid) == null)
            || (!(CallHandler
                .getCall(callid)
                .isCapabilitySupported("setParticipantVolume"))))
        {
            adjuvolumeItem.setEnabled(false);
        } else {
            adjuvolumeItem.setEnabled(true);
        }

        // The handler casts the call window to CallWindow and SimpleWindow to reach the
        // per-participant dialog registry and its shell.
        adjuvolumeItem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                System.out.println(Messages.floor_control_adjust_volume_for_this_participant);
                ICallWindow clwind =
                    ((CallParticipantsViewerEx) _parent).getCallWindow();
                try {
                    AdjustSndDialog asd =
                        ((CallWindow) clwind)
                            .getAdjustSndDialogForParticipant(_participant
                                .getParticipantId());
                    // An existing dialog with a live shell gets focus instead of a second dialog
                    // being opened.
                    if (asd != null && asd.getShell() != null
                        && !(asd.getShell().isDisposed())) {
                        asd.getShell().setFocus();
                    } else {
                        // Otherwise a new dialog is created for this participant and registered
                        // with the window, so the next click finds it.
                        asd =
                            new AdjustSndDialog(((SimpleWindow) clwind)
                                .getShell(), CallHandler.getCall(
                                clwind.getCallID()).getParticipant(
                                _participant.getParticipantId()));
                        ((CallWindow) clwind)
                            .setAdjustSndDialogForParticipant(_participant
                                .getParticipantId(), asd);
                    }
                } catch (TelephonyServiceException e) {
                    e.printStackTrace();
                    MessageDialog.openError(_parent.getShell(), Messages.floor_control_adjust_volume_for_this_participant, e.getLocalizedMessage());
                }
            }
        });

        // extra floor control actions contributed through the extension point
        FloorControlsMenuAction[] actions =
            TelephonyUIPlugin
                .getDefault()
                .getFloorControlsMenuActions(
                                             "com.ibm.collaboration.realtime.telephony.floorcontrol");

        // Contributed actions follow a separator. Each action receives an empty selection, the
        // call id and the participant id before it runs.
        if (actions != null && actions.length > 0) {
            new MenuItem(menu, SWT.SEPARATOR);
            for (int i = 0; i < actions.length; i++) {
                final FloorControlsMenuAction action = actions[i];
                MenuItem extraItem =
                    new MenuItem(menu, SWT.PUSH);
                String label = action.getLabel();
                extraItem.setText(label);
                if (action.getImage() != null)
                    extraItem.setImage(action.getImage());
                extraItem.addSelectionListener(new SelectionListener() {

                    public void widgetSelected(SelectionEvent e) {

                        FloorControlsMenuActionRunnable delegate =
                            action.getRunnable();
                        final StructuredSelection ss =
                            new StructuredSelection();
                        delegate.setSelection(ss);
                        delegate.setCallID(((CallParticipantsViewerEx) _parent).getCallWindow()
                            .getCallID());
                        delegate.setParticipantID(_participant.getParticipantId());
                        delegate.run();

                    }

                    public void widgetDefaultSelected(SelectionEvent e) {

                    }
                });
            }
        }

        // The new menu replaces the label's previous menu, which was disposed above.
        _dummyLabel_1.setMenu(menu);

        // On the label's disposal this listener disposes whatever menu the label then holds.
        if (firstMenu) {
            _dummyLabel_1.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    Menu menu = _dummyLabel_1.getMenu();
                    if (menu != null && !menu.isDisposed()) {
                        menu.dispose();
                        menu = null;
                    }
                }
            });
        }

        // Enter, keypad Enter or space opens the moderator menu, but only while the viewer has
        // focus, this arrow is focused and the arrow is currently drawn.
        _kl2 = new KeyListener() {
            public void keyPressed(KeyEvent event) {

                if ((event.keyCode == (int) SWT.CR)
                    || (event.keyCode == SWT.KEYPAD_CR)
                    || ((event.character == ' ')))

                {

                    if ((Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx)
                        && (_focusedFloorControls) && (_arrowRect_floorcontrols != null))
                    {
                        Menu menu = _dummyLabel_1.getMenu();
                        Point location =
                            _parent
                                .toDisplay(new Point(
                                    _arrowRect_floorcontrols.x,
                                    _arrowRect_floorcontrols.y
                                        + _arrowRect_floorcontrols.height));
                        // The menu is positioned the same way as in the click handler, below the
                        // arrow area.
                        menu.setLocation(location.x, location.y);
                        menu.setVisible(true);
                    }
                }

            }

            public void keyReleased(KeyEvent event) {

            }
        };
        _parent.addKeyListener(_kl2);

        // hoveredin and hoveredout belong to this listener instance, so the outline is drawn or
        // cleared once per transition. A rebuild starts over with new flags.
        _mtl2 = new MouseTrackListener() {
            boolean hoveredin = false;
            boolean hoveredout = false;

            // Draws a focus rectangle with the long-lived GC if the pointer enters the parent
            // directly over the arrow.
            public void mouseEnter(MouseEvent e) {
                Point pt = new Point(e.x, e.y);

                if ((_arrowRect_floorcontrols != null)
                    && (_arrowRect_floorcontrols.contains(pt)))
                {
                    gc.drawFocus(_arrowRect_floorcontrols.x,
                        _arrowRect_floorcontrols.y,
                        _arrowRect_floorcontrols.width,
                        _arrowRect_floorcontrols.height);
                }
            }

            // Leaving the parent repaints it, which erases any outline drawn by the hover methods.
            public void mouseExit(MouseEvent e) {
                _parent.redraw();
            }

            // Outlines the arrow once when hovering over it. Hovering elsewhere after that
            // triggers one redraw to clear the outline.
            public void mouseHover(MouseEvent e) {

                Point pt = new Point(e.x, e.y);

                if ((_arrowRect_floorcontrols != null)
                    && (_arrowRect_floorcontrols.contains(pt)))
                {
                    if (!hoveredin) {
                        hoveredin = true;
                        hoveredout = false;
                        gc.drawRectangle(_arrowRect_floorcontrols.x,
                            _arrowRect_floorcontrols.y,
                            _arrowRect_floorcontrols.width,
                            _arrowRect_floorcontrols.height);
                    }
                } else {
                    if (!hoveredout) {
                        hoveredout = true;
                        hoveredin = false;
                        _parent.redraw();
                    }
                }
            }
        };
        _parent.addMouseTrackListener(_mtl2);
    }

    /**
     * Draws nothing unless _debug is set. Otherwise it outlines the rectangle 1 px outside on
     * every side in red, then restores the colour.
     */
    protected void drawRedRect(GC gc, Rectangle rect) {
        if (_debug) {
            Color oldColor = gc.getForeground();
            gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_RED));
            gc.drawRectangle(rect.x - 1, rect.y - 1, rect.width + 2,
                rect.height + 2);

            gc.setForeground(oldColor);
        }
    }

    /**
     * Sets up the live-name menu on _dummyLabel: the name is resolved, the menu registered, and
     * key, click and hover listeners installed. If the service lookup throws, the trace is printed
     * and no support is added.
     */
    protected void addLiveNameSupport() {
        try {
            // Removes any earlier live-name listeners and disposes the old menu, so a repeated
            // call does not stack handlers.
            removeLivenameListeners();

            Menu menuold = _dummyLabel.getMenu();
            if (menuold != null && !menuold.isDisposed()) {
                menuold.dispose();
                menuold = null;
            }

            LiveNameService service =
                (LiveNameService) ServiceHub
                    .getService(LiveNameService.SERVICE_TYPE);
            LiveNameResolver resolver = service.getLiveNameResolver();
            LiveNameContextMenu menu = service.createLiveNameContextMenu();
            // The callback only stores the resolved LiveName. The menu's selection provider reads
            // it when the menu asks for a selection.
            resolver.addLiveNameListener(new LiveNameListener() {
                public void statusChanged(String lookupName, LiveName liveName) {
                    // just need to stash it so context menu can return it
                    _liveName = liveName;
                }

                public void resolveFailed(String lookupName, String communityId) {
                    // do nothing
                }
            });

            // Resolution is keyed by the person's contact id.
            String lookupName = _participant.getPerson().getContactId();
            resolver.resolve(lookupName);
            IMenuManager menuManager =
                menu.registerContextMenu(_dummyLabel,
                    new ISelectionProvider() {

                        public void addSelectionChangedListener(
                                                                ISelectionChangedListener listener) {
                        }

                        // Before resolution completes, the selection is null. After it, the
                        // selection is a single PersonSelection that wraps _liveName.
                        public ISelection getSelection() {
                            if (_liveName != null) {
                                return new StructuredSelection(new PersonSelection() {

                                    public LiveName getLiveName() {
                                        return _liveName;
                                    }

                                    public Person getPerson() {
                                        // The stored LiveName is cast to Person, so the
                                        // selection's person is the same object as its live name.
                                        return (Person) _liveName;
                                    }

                                    public Object getAdapter(Class clazz) {
                                        return null;
                                    }
                                });
                            }
                            return null;
                        }

                        public void removeSelectionChangedListener(
                                                                   ISelectionChangedListener listener) {
                        }

                        public void setSelection(ISelection selection) {
                        }
                    });
            // Only a MenuManager result creates an actual menu. Otherwise no menu or listeners are
            // installed, and the live-name arrow does nothing.
            if (menuManager instanceof MenuManager) {
                Menu contextMenu = ((MenuManager) menuManager).createContextMenu(_dummyLabel);
                _dummyLabel.setMenu(contextMenu);

                // Disposes whatever menu the label holds when the label is disposed.
                _dummyLabel.addDisposeListener(new DisposeListener() {
                    public void widgetDisposed(DisposeEvent e) {
                        Menu menu = _dummyLabel.getMenu();
                        if (menu != null && !menu.isDisposed()) {
                            menu.dispose();
                            menu = null;
                        }
                    }
                });

                // Enter, keypad Enter or space opens the live-name menu below its arrow while the
                // viewer has focus and the live-name arrow is focused.
                _kl1 = new KeyListener() {
                    public void keyPressed(KeyEvent event) {

                        if ((event.keyCode == (int) SWT.CR)
                            || (event.keyCode == SWT.KEYPAD_CR)
                            || ((event.character == ' ')))

                        {

                            if ((Display.getCurrent().getFocusControl() instanceof CallParticipantsViewerEx)
                                && (_focusedLivenames))
                            {
                                Menu menu = _dummyLabel.getMenu();
                                Point location =
                                    _parent.toDisplay(new Point(
                                        _arrowRect_livename.x,
                                        _arrowRect_livename.y
                                            + _arrowRect_livename.height));
                                menu.setLocation(location.x, location.y);
                                menu.setVisible(true);
                            }
                        }

                    }

                    public void keyReleased(KeyEvent event) {

                    }
                };
                _parent.addKeyListener(_kl1);

                // A click inside the live-name arrow area opens the menu there. Before paintName
                // sets the area, clicks are ignored.
                _ma1 = new MouseAdapter() {
                    public void mouseDown(MouseEvent event) {
                        if (_arrowRect_livename != null
                            && _arrowRect_livename.contains(event.x, event.y)) {
                            Menu menu = _dummyLabel.getMenu();
                            Point location =
                                _parent
                                    .toDisplay(new Point(
                                        _arrowRect_livename.x,
                                        _arrowRect_livename.y
                                            + _arrowRect_livename.height));
                            menu.setLocation(location.x, location.y);
                            menu.setVisible(true);
                        }
                    }
                };
                _parent.addMouseListener(_ma1);

                // Works like the moderator hover handler, with the live-name arrow area.
                _mtl1 = new MouseTrackListener() {
                    boolean hoveredin = false;
                    boolean hoveredout = false;

                    public void mouseEnter(MouseEvent e) {
                        Point pt = new Point(e.x, e.y);

                        if ((_arrowRect_livename != null)
                            && (_arrowRect_livename.contains(pt)))
                        {
                            gc.drawFocus(_arrowRect_livename.x,
                                _arrowRect_livename.y,
                                _arrowRect_livename.width,
                                _arrowRect_livename.height);
                        }
                    }

                    public void mouseExit(MouseEvent e) {
                        _parent.redraw();
                    }

                    public void mouseHover(MouseEvent e) {

                        Point pt = new Point(e.x, e.y);

                        if ((_arrowRect_livename != null)
                            && (_arrowRect_livename.contains(pt)))
                        {
                            if (!hoveredin) {
                                hoveredin = true;
                                hoveredout = false;
                                gc.drawRectangle(_arrowRect_livename.x,
                                    _arrowRect_livename.y,
                                    _arrowRect_livename.width,
                                    _arrowRect_livename.height);
                            }
                        } else {
                            if (!hoveredout) {
                                hoveredout = true;
                                hoveredin = false;
                                _parent.redraw();
                            }
                        }
                    }
                };
                _parent.addMouseTrackListener(_mtl1);
            }
        } catch (ServiceException ex) {
            // On a ServiceException the renderer carries on without live-name support.
            ex.printStackTrace();
        }
    }

    /**
     * Loads images through the plugin's shared image lookup by path.
     */
    protected static Image getImage(String location) {
        return TelephonyUIPlugin.getDefault().getImage(location);
    }

    /**
     * Requires a non-null _parent. Each field is nulled whether or not it was set.
     */
    protected void removeLivenameListeners() {
        if (_ma1 != null) {
            _parent.removeMouseListener(_ma1);
        }
        _ma1 = null;

        if (_mtl1 != null) {
            _parent.removeMouseTrackListener(_mtl1);
        }
        _mtl1 = null;

        if (_kl1 != null) {
            _parent.removeKeyListener(_kl1);
        }
        _kl1 = null;
    }

    /**
     * Leaves the constructor's click handler _ma2 in place. Only dispose removes it.
     */
    protected void removeFloorControlsListeners() {
        if (_mtl2 != null) {
            _parent.removeMouseTrackListener(_mtl2);
        }
        _mtl2 = null;

        if (_kl2 != null) {
            _parent.removeKeyListener(_kl2);
        }
        _kl2 = null;
    }

    /**
     * True only after a paint that drew the moderator arrow.
     */
    public boolean allowsVerticalMovement() {
        return _allowsVertMovement;
    }

    public boolean isFocusedFloorControls() {
        return _focusedFloorControls;
    }

    /**
     * The new focus state takes effect on the next paint, which draws or omits the focus
     * rectangle.
     */
    public void setFocusedFloorControls(boolean focusFloorControls) {
        _focusedFloorControls = focusFloorControls;
    }

    public boolean isFocusedLivenames() {
        return _focusedLivenames;
    }

    public void setFocusedLivenames(boolean focusLivenames) {
        _focusedLivenames = focusLivenames;
    }

    /**
     * Returns an empty string when neither arrow is focused.
     */
    public String getFocusAccessibleText() {
        String access_text = ""; //$NON-NLS-1$
        if (_focusedFloorControls) {

            access_text =
                MessageFormat.format(_focusedFloorControls_acc_text,
                    new String[] { _participant.getParticipantId() });
        }
        // Checked last, so if both flags are set the live-name text is the one returned.
        if (_focusedLivenames) {

            access_text =
                MessageFormat.format(_focusedLivenames_acc_text,
                    new String[] { _participant.getParticipantId() });
        }
        return access_text;
    }
}
