package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.Location;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventListenerInf;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.ApplicationReportingRecordMessage;
import com.ibm.collaboration.realtime.people.PeopleApiPlugin;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.UserDataProviderServiceImpl;
import com.ibm.collaboration.realtime.people.internal.ui.conversation.PreviewBase;
import com.ibm.collaboration.realtime.people.internal.ui.conversation.PreviewFactory;
import com.ibm.collaboration.realtime.people.strings.LogMessages;
import com.ibm.collaboration.realtime.people.strings.Messages;
import com.ibm.collaboration.realtime.people.ui.SwtBusinessCard;
import com.ibm.collaboration.realtime.people.ui.UserDataListener;
import com.ibm.collaboration.realtime.people.ui.UserDataProviderExt;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.STBrandingControl;
import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.SimpleTimeZone;
import com.ibm.icu.util.TimeZone;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TypedListener;

public class SwtBusinessCardImpl extends Canvas implements SwtBusinessCard, PropertyChangeListener, IJobChangeListener {

  /**
   * Flashing state of the card tab.
   */
  enum Flash {

    OFF,
    PENDING,
    ON;

    boolean off() {
      return this == OFF
          ? true
          : false;
    }

    boolean pending() {
      return this == PENDING
          ? true
          : false;
    }

    boolean on() {
      return this == ON
          ? true
          : false;
    }
  }

  static final Logger logger = Logger.getLogger(SwtBusinessCardImpl.class.getName());

  private static final String EMPTY_STRING = "";
  /**
   * Guards the persona and imgUrl swaps between the UI thread and the image-loading job.
   */
  private final Object imageLock;

  private Image persona = null;
  boolean imageChanged = false;

  private Rectangle nameRect = new Rectangle(0, 0, 0, 0);
  private Rectangle imageRect = new Rectangle(0, 0, 0, 0);
  private Rectangle line2Rect = new Rectangle(0, 0, 0, 0);
  private Rectangle line3Rect = new Rectangle(0, 0, 0, 0);
  private Rectangle line4Rect = new Rectangle(0, 0, 0, 0);
  private Rectangle closeRect = new Rectangle(0, 0, 0, 0);
  private final Rectangle chatRect = new Rectangle(0, 0, 0, 0);

  /**
   * PERSONA_SIZE, LIVENAME_BORDER and MINIMUM_SIZE_FULL are static but rewritten by the
   * constructor and initialize(), so a value set for one card applies to every card.
   */
  private static int PERSONA_SIZE = 37;
  private static int LIVENAME_BORDER = 6;
  private static int BORDER = 9;
  private static int PIC_BORDER = 1;
  private static final int BUTTON_NONE = 0;
  private static final int BUTTON_HOVER = 1;
  private static final int BUTTON_ARMED = 2;
  private static final int WIDTH_TO_IMAGE = 82;
  boolean closeButtonArmed = false;
  int closeButtonState = BUTTON_NONE;
  boolean chatButtonArmed = false;
  int chatButtonState = BUTTON_NONE;
  boolean movingWindow = false;
  Point startShellLocation = new Point(0, 0);
  Point startMousePoint = new Point(0, 0);
  Composite parent;
  com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard hoverCard = null;
  boolean closable = false;
  boolean drawCloseButton = false;
  ISelectionProvider liveNameSelProvider;
  LiveNameContextMenu liveNameCtxMenu;
  BizCardLiveNameAdapter liveNameAdapter;
  private boolean isEntered = false;
  private boolean onlyFirstStackCard = false;
  UserDataProviderExt photoUrlDataProvider;
  private IStructuredSelection lastSelection = null;
  private boolean isFocus = false;

  //style constants
  public static final int IMAGE = 1 << 8;
  public static final int LIVENAME = 1 << 9;
  public static final int DIRECTORY_INFO = 1 << 10;
  public static final int TRANSPARENT = 1 << 12;
  public static final int STATUS_IN_IMAGE = 1 << 11;
  private int style = IMAGE | LIVENAME | DIRECTORY_INFO;
  private static int FULL = IMAGE | LIVENAME | DIRECTORY_INFO;
  private boolean drawBorder = false;
  private static int MINIMUM_SIZE_FULL = 47;
  private boolean isMinimal = false;
  private boolean isImageOnly = false;

  public String locationString = com.ibm.collaboration.realtime.people.strings.Messages.retrieving_info;
  public String myName = com.ibm.collaboration.realtime.people.strings.Messages.retrieving_info;
  public String imgUrl = null;
  public String line3 = com.ibm.collaboration.realtime.people.strings.Messages.retrieving_info;
  public String line4 = null;
  private Rectangle convoTextRect = new Rectangle(0, 0, 0, 0);
  private Rectangle convoWhenRect = new Rectangle(0, 0, 0, 0);
  public String line2 = com.ibm.collaboration.realtime.people.strings.Messages.retrieving_info;

  private String[] extraInfo = null;
  /**
   * Shared by all cards. Every dispose path in this class skips it.
   */
  static Image noImage = null;
  PersonInternal person;
  PersonInternal dummyPerson;
  Color onlineColor = new Color(null, 46, 124, 07);
  Color imgInnerColor = null;
  Color imgOuterColor = null;
  private boolean isShowingExtraInfo = false;
  private static int localGMTOffset = 0;
  private static int daylightSaving = 0;
  private Calendar gmtCalendar;
  private boolean isTransparent = false;
  private boolean isHighContrast = false;
  private String strCurPartContext = "BizCard";
  private boolean isBoldName = false;

  private long millSec = 0;

  private Image brandImage;
  private boolean wrapText = true;

  private boolean showExpandedArea = true;

  private boolean oneui = false;

  private boolean isSelected = false;

  private boolean isTyping = false;

  private boolean isTab = false;

  private boolean isInChatWindow = false;

  private boolean isMultiChat = false;

  private boolean horizontal = false;

  private boolean isIncoming = false;

  private static boolean isWin8;

  private Integer messageCount = 0;
  private static int MAX_MESSAGE_COUNT = 99;
  private Font incomingNumberFont;

  private ConversationHandler convoHandler = new ConversationHandler();
  private PreviewBase preview = null;
  private static final String CLOSE_CHAT_WINDOW_PREF = "hideChatExitPopup";

  /**
   * OFF, PENDING (asked to flash while there are no unread messages) or ON. Also the monitor the
   * flashing thread waits on.
   */
  AtomicReference<Flash> flashState = new AtomicReference<>(Flash.OFF);

  /**
   * Matches text of the form "<a> removed <b> from the group chat <c>".
   */
  private Pattern participantRemove = Pattern.compile("(.+)(removed)(.+)(from the group chat)(.+)");

  /**
   * NO_BACKGROUND: the card fills every pixel itself on each paint.
   */
  public SwtBusinessCardImpl(Composite parent, int style) {
    super(parent, SWT.NO_BACKGROUND | Window.getDefaultOrientation());
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(String.format("new 0x%08x", hashCode()));
    }

    // The preview control exists only when persistent chat is on, and stays hidden until there is
    // a message.
    if (convoHandler.enabled()) {
      preview = PreviewFactory.getDefault().createPreview(this, 0);
      preview.setVisible(false);
    }
    oneui = ColorCache.isOneUITheme();
    if (oneui) {
      LIVENAME_BORDER = 10;
      final Point dpi = Display.getDefault().getDPI();
      if (logger.isLoggable(Level.FINER)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_54 + dpi);
      }
      // Under OneUI, 130–149 dpi lowers the minimal-card threshold to 40 for all cards.
      if (dpi.x < 150 && dpi.x >= 130) {
        MINIMUM_SIZE_FULL = 40;
      }
      imgInnerColor = new Color(null, 150, 150, 150);
      imgOuterColor = new Color(null, 58, 58, 58);
    }

    this.parent = parent;
    this.style = style;
    imageLock = new Object();
    liveNameAdapter = new BizCardLiveNameAdapter(this);
    initialize();
    this.photoUrlDataProvider = new UserDataProviderServiceImpl().getUserDataProvider();
    if (this.photoUrlDataProvider != null) {
      if (logger.isLoggable(Level.FINE)) {
        logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_55);
      }
    }

    if (oneui) {
      setBoldName(false);
    }
    // A bold 8-point copy of the current font for the unread badge, owned here and disposed with
    // the card.
    FontData fd = getFont().getFontData()[0];
    fd.setStyle(SWT.BOLD);
    fd.setHeight(8);
    incomingNumberFont = new Font(null, fd);
  }

  public void initialize() {
    // drawBorder must be read from these bits before the reduction below clears them.
    if ((style & STATUS_IN_IMAGE) == STATUS_IN_IMAGE) {
      drawBorder = true;
    }
    if ((style & 0x2000) == 0x2000) {
      drawBorder = true;
    }

    // Zero, or a style holding all three of IMAGE, LIVENAME and DIRECTORY_INFO, becomes exactly
    // FULL. That clears TRANSPARENT, STATUS_IN_IMAGE and any other bit, and lets later code test
    // style == FULL.
    if (style == SWT.NONE || style != SWT.NONE && (style & IMAGE) == IMAGE && (style & LIVENAME) == LIVENAME && (style & DIRECTORY_INFO) == DIRECTORY_INFO) {
      //invalid param check
      style = FULL;
    }

    if (!PeoplePlugin.getDefault().bizCardShowExpandedArea()) {
      showExpandedArea = false;
    }
    if ((style & FULL) == FULL && showExpandedArea) {
      isShowingExtraInfo = true;
    } else {
      isShowingExtraInfo = false;
    }
    wrapText = PeopleApiPlugin.getDefault().getPrefAsBoolean("wrapBusinessCard");

    isTransparent = (style & TRANSPARENT) != 0;
    isHighContrast = Display.getDefault().getHighContrast();

    // The placeholder photo is loaded once for all cards. It comes from the business-card branding
    // when that has an image; a branding with a control instead puts that control in the photo
    // slot; otherwise a bundled placeholder is used. With the preference and persistent chat both
    // off, no photo slot is reserved.
    if (PeopleApiPlugin.getDefault().getPrefAsBoolean("showNoPhotoPhoto") ||
        CorePlugin.getDefault().isImPersistentChatEnabled()) {
      if (noImage == null) {
        // see if the branding has an image 
        STBrandingControl branding = UiPlugin.getDefault().getBranding(-1, -1, "com.ibm.collaboration.realtime.businesscard"); //$NON-NLS-1$
        if (branding != null) {
          noImage = branding.getImage();
          if (noImage == null) {
            // PERSONA_SIZE stays 0 unless the branding supplies a control, which then gets the
            // 37-pixel slot.
            PERSONA_SIZE = 0;
            Control brandControl = branding.createControl(this);
            if (brandControl != null) {
              PERSONA_SIZE = 37;
              FormData fd = new FormData();
              fd.top = new FormAttachment(0, BORDER);
              fd.left = new FormAttachment(0, BORDER);
              fd.width = PERSONA_SIZE;
              fd.height = PERSONA_SIZE;
              brandControl.setLayoutData(fd);
            }
          }
        } else {
          noImage = ImageMgr.getInstance().getImage(OSUtils.isMac()
              ? "images/Image_Placeholder.png" //$NON-NLS-1$
              : "images/Image_Placeholder_37x37.png"); //$NON-NLS-1$
        }
      }
    } else {
      PERSONA_SIZE = 0;
    }
    persona = noImage;
    registerContextMenu();
    setLayout(new FormLayout());
    if (!isTransparent) {
      addPaintListener(new PaintListener() {
        @Override
        public void paintControl(PaintEvent e) {
          onPaint(e.gc);
        }
      });
    } // else painted through paintNoBackground(GC gc, Rectangle rec)

    // Frees everything this card created. Flashing is stopped first so the flashing thread is
    // woken and ends.
    addDisposeListener(new DisposeListener() {
      @Override
      public void widgetDisposed(DisposeEvent e) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(String.format("0x%08x disposed; [%s]",
                  SwtBusinessCardImpl.this.hashCode(),
                  person != null
                          ? person.getContactId()
                          : null));
        }

        setStopFlashing(true);
        synchronized (imageLock) {
          // noImage is shared and is not disposed here.
          if (persona != null && !persona.isDisposed() && persona != noImage) {
            persona.dispose();
            persona = null;
          }
        }
        if (onlineColor != null && !onlineColor.isDisposed()) {
          onlineColor.dispose();
          onlineColor = null;
        }
        if (oneui) {
          if (imgInnerColor != null && !imgInnerColor.isDisposed()) {
            imgInnerColor.dispose();
            imgInnerColor = null;
          }
          if (imgOuterColor != null && !imgOuterColor.isDisposed()) {
            imgOuterColor.dispose();
            imgOuterColor = null;
          }
        }
        if (incomingNumberFont != null && !incomingNumberFont.isDisposed()) {
          incomingNumberFont.dispose();
          incomingNumberFont = null;
        }

        // person may never have been set.
        try {
          person.removePropertyChangeListener(SwtBusinessCardImpl.this);
        } catch (NullPointerException npe) {
          //person may be null
        }

        if (offscreenImage != null && !offscreenImage.isDisposed()) {
        	offscreenImage.dispose();
        	offscreenImage = null;
        }
        
        if (offscreenGc != null && !offscreenGc.isDisposed()) {
        	offscreenGc.dispose();
        	offscreenGc = null;
        }

        if (bgImage != null && !bgImage.isDisposed()) {
          bgImage.dispose();
          bgImage = null;
        }

        liveNameCtxMenu.dispose();
        liveNameCtxMenu = null;
        liveNameAdapter.dispose();
        liveNameAdapter = null;
        liveNameSelProvider = null;

        if (clock != null) {
          clock.cancel();
          clock = null;
        }

        if (gmtCalendar != null) {
          gmtCalendar = null;
        }

        properties.clear();
        properties = null;

        if (preview != null && !preview.isDisposed()) {
          preview.dispose();
          preview = null;
        }

        if (convoHandler != null) {
          convoHandler.dispose();
          convoHandler = null;
        }

        if (hoverCard != null && !hoverCard.isDisposed()) {
          hoverCard.dispose();
          hoverCard = null;
        }

        person = null;
        dummyPerson = null;
        parent = null;
        lastSelection = null;
      }
    });

    Listener listener = new org.eclipse.swt.widgets.Listener() {
      @Override
      public void handleEvent(Event e) {
        switch (e.type) {
          case SWT.MouseDown:
            onMouseDown(e);
            break;
          case SWT.MouseUp:
            onMouseUp(e);
            break;
          case SWT.MouseEnter:
            onMouseEnter(e);
            break;
          case SWT.MouseExit:
            onMouseExit(e);
            break;
          case SWT.MouseMove:
            onMouseMove(e);
            break;
          case SWT.MouseHover:
            onMouseHover(e);
            break;
          case SWT.Traverse:
            onTraverse(e);
            break;
          case SWT.FocusIn:
            onFocus(e, true);
            break;
          case SWT.FocusOut:
            onFocus(e, false);
            break;
          case SWT.KeyDown:
            onKeyDown(e);
            break;
          case SWT.KeyUp:
            onKeyUp(e);
            break;
          case SWT.MouseDoubleClick:
            onMouseDoubleClick(e);
            break;
          case SWT.Settings:
            onSettingsChange(e);
            break;
          case SWT.MenuDetect:
            showPopupMenu(false);
            break;
        }
      }

    };

    int[] eventTypes = {SWT.MouseDown, SWT.MouseUp, SWT.MouseEnter, SWT.MouseExit,
      SWT.MouseMove, SWT.MouseHover, SWT.Traverse, SWT.FocusIn, SWT.FocusOut, SWT.KeyDown, SWT.KeyUp,
      SWT.MouseDoubleClick, SWT.Settings, SWT.MenuDetect};
    // A transparent card does not paint itself; its owner paints it through paintNoBackground.
    // Input listeners therefore go on the owner, which is the grandparent when the parent is a
    // MyBusinessCard, and event coordinates are then the owner's.
    for (int i = 0; i < eventTypes.length; i++) {
      if (!isTransparent) {
        addListener(eventTypes[i], listener);
      } else {
        if (parent instanceof MyBusinessCard) {
          parent.getParent().addListener(eventTypes[i], listener);
        } else {
          parent.addListener(eventTypes[i], listener);
        }
      }
    }
    // Reports the focused sub-item. That is the name with status text for a real contact, the
    // close or leave button, or the expand button, with the full card text when the card is open.
    getAccessible().addAccessibleListener(new AccessibleAdapter() {
      @Override
      public void getName(AccessibleEvent e) {
        if (person == null) {
          return;
        }
        if (nameFocused) {
          String name = "";
          if (isMultiChat) {
            name = Messages.groupChat;
          }
          if (person.getContactId() != null) {
            if (person.getStatusMessage() == null) {
              name = name + person.getDisplayName() + ", " + PeopleUtil.getStatusText(person.getStatus()); //$NON-NLS-1$
            } else {
              name = name + person.getDisplayName() + ", " + PeopleUtil.getStatusText(person.getStatus()) + //$NON-NLS-1$
                      ": " + person.getStatusMessage(); //$NON-NLS-1$
            }
          } else {
            name = name + person.getDisplayName();
          }
          e.result = name;
        } else if (closeFocused) {
          if (isMultiChat) {
            e.result = SwtUtils.removeMnemonic(Messages.clickToLeaveName);
          } else {
            e.result = SwtUtils.removeMnemonic(Messages.clickToCloseName);
          }
        } else if (extraFocused) {
          if (extraInfoOn) {
            e.result = Messages.clickToHideInfo + ' ' + getAllText();
          } else {
            e.result = Messages.clickForMoreInfo;
          }
        }
      }

    });

    getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
      @Override
      public void getValue(AccessibleControlEvent e) {
        if (nameFocused) {
          e.result = getAllText();
        }
      }

      @Override
      public void getRole(AccessibleControlEvent e) {
        if (closeFocused) {
          e.detail = ACC.ROLE_PUSHBUTTON;
        } else if (extraFocused) {
          e.detail = ACC.ROLE_PUSHBUTTON;
        } else {
          if (isInChatWindow) {
            e.detail = ACC.ROLE_TABITEM;
          } else {
            e.detail = ACC.ROLE_LABEL;
          }
        }
      }
    });
  }

  private void onSettingsChange(Event event) {
    isHighContrast = Display.getDefault().getHighContrast();
    redraw();
  }

  @Override
  public boolean alwaysProvidesSize() {
    return false;
  }

  /**
   * With conversations enabled the count comes only from the unread value of sync events, so local
   * increments are ignored.
   */
  public void increaseMessageCount() {
    if (convoHandler.enabled()) {
      return;
    }
    setMessageCount(getMessageCount() + 1);
  }

  public void resetMessageCount() {
    setMessageCount(0);
  }

  public int getMessageCount() {
    return messageCount;
  }

  /**
   * With conversations enabled a selected card shows no unread count. Any non-zero old or new
   * count posts a ConversationReset and stores 0.
   */
  public void setMessageCount(int messageCount) {
    synchronized (this.messageCount) {
      if (convoHandler.enabled() && getSelected() && (messageCount > 0 || this.messageCount > 0)) {
        convoHandler.reset();
        messageCount = 0;
      }
      this.messageCount = messageCount;
    }
  }

  /**
   * The name, lines 2 to 4 and every extra-info label and value, one per line with the platform
   * separator; null or empty lines are skipped.
   */
  @Override
  public String getAllText() {
    StringBuffer msg = new StringBuffer();
    String noteLine = System.getProperty("line.separator");
    msg.append(myName);
    if (line2 != null && line2.length() > 0) {
      msg.append(noteLine);
      msg.append(line2);
    }
    if (line3 != null && line3.length() > 0) {
      msg.append(noteLine);
      msg.append(line3);
    }
    if (line4 != null && line4.length() > 0) {
      msg.append(noteLine);
      msg.append(line4);
    }
    if (extraInfo != null) {
      for (int i = 0; i < extraInfo.length; i++) {
        msg.append(noteLine);
        msg.append(extraInfo[i]);
      }
    }
    return msg.toString();
  }

  /**
   * The menu is registered on the control that receives input: the owner for transparent cards,
   * else this card.
   */
  private void registerContextMenu() {
    liveNameCtxMenu = LiveNameServiceUtil.getLiveNameService().createLiveNameContextMenu();
    liveNameSelProvider = LiveNameUtil.getSelectionProvider();
    if (isTransparent) {
      if (parent instanceof MyBusinessCard) {
        menuManager = liveNameCtxMenu.registerContextMenu(getClass().getName(), parent.getParent(), liveNameSelProvider);
      } else {
        menuManager = liveNameCtxMenu.registerContextMenu(getClass().getName(), parent, liveNameSelProvider);
      }
    } else {
      menuManager = liveNameCtxMenu.registerContextMenu(getClass().getName(), this, liveNameSelProvider);
    }
  }

  IMenuManager menuManager;

  public IMenuManager getMenuManager() {
    return this.menuManager;
  }

  /**
   * Ignored without the IMAGE style, and null shows the placeholder. A new URL, or no image yet,
   * starts a background load. The same URL again is not reloaded.
   */
  @Override
  public void setImageUrl(String imgUrl) {
    if ((style & IMAGE) == SWT.NONE) {
      return;
    }

    if (imgUrl == null) {
      synchronized (imageLock) {
        this.imgUrl = imgUrl;
        persona = noImage;
        imageChanged = true;
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_40);
      }
      return;
    }
    if (logger.isLoggable(Level.FINE)) {
      logger.fine(LogMessages.SwtBusinessCardImpl_41 + this.imgUrl);
    }

    // Compared against the previous URL before it is replaced.
    if (this.imgUrl != null && !this.imgUrl.equals(imgUrl) || this.imgUrl == null) {
      imageChanged = true;
    } else if (this.imgUrl != null && this.imgUrl.equals(imgUrl)) {
      imageChanged = false;
    }
    this.imgUrl = imgUrl;
    if (this.imgUrl != null && (persona == null || imageChanged)) { //throttle these calls
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_42, persona, person));
      }
      getImageFromURL(this.imgUrl);
    } else {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_43 + person);
      }
    }
  }

  @Override
  public void setBackground(Image background) {
  }

  Color to;
  Color from;

  @Override
  public void setBackgroundGradient(Color to, Color from) {
    this.to = to;
    this.from = from;
    redraw();
  }

  boolean isActive = false;

  public static final String PERSON_ACTION_CHAT = "com.ibm.collaboration.realtime.imhub.actions.ChatAction";

  @Override
  public void setClosable(boolean close) {
    this.closable = close;
    drawCloseButton = close;
  }

  private void onMouseEnter(Event event) {
    isEntered = true;
    if (!nameRect.contains(event.x, event.y)) {
      isActive = false;
      setCursor(null);
    }
  }

  private void onMouseExit(Event event) {
    isEntered = false;
    isActive = false;
    setCursor(null);
    if (!closable && hoverCard != null) {
      hoverCard.hideNow();
    }
    setToolTipText(EMPTY_STRING);
    redraw();
  }

  /**
   * While dragging, the shell follows the cursor: start location plus cursor delta. Start (100,
   * 200) and a cursor moved from (500, 500) to (530, 490) give (130, 190).
   */
  private void onMouseMove(Event event) {
    Point eventPoint = new Point(event.x, event.y);
    if (movingWindow) {
      Point dragEndMousePoint = getDisplay().getCursorLocation();
      Point shell = new Point(0, 0);
      shell.x = startShellLocation.x + (dragEndMousePoint.x - startMousePoint.x);
      shell.y = startShellLocation.y + (dragEndMousePoint.y - startMousePoint.y);
      parent.getShell().setLocation(shell);
    } else {
      // On Windows 8 a move without an earlier enter marks the card as entered.
      if (isWin8 && !isEntered) {
        isEntered = true;
      }

      if (closeButtonState == BUTTON_ARMED) {
        return; //keep the mouse down state
      }
      if (closeRect.contains(eventPoint)) {
        closeButtonState = BUTTON_HOVER;
        chatButtonState = BUTTON_NONE;

      } else if (chatRect.contains(eventPoint)) {
        chatButtonState = BUTTON_HOVER;
        closeButtonState = BUTTON_NONE;

      } else {
        clearButtonState();
      }
      GC gc = new GC(this);
      redrawElements(gc);
      gc.dispose();
    }
  }

  private void checkShowExtraInfo(int x, int y) {
    if (extraInfoRect != null && extraInfoRect.contains(x, y)) {
      toggleExtraInfo();
    }
  }

  /**
   * Clears the size cache. A hover card is repacked; otherwise the grandparent and
   * great-grandparent are laid out again for the new height.
   */
  private void toggleExtraInfo() {
    prevClientArea = null;

    if (!extraInfoOn) {
      if (hoverCard != null) {
        extraInfoOn = true;
        getAccessible().setFocus(ACC.CHILDID_SELF);
        repackCard();
      } else {
        extraInfoOn = true;
        getAccessible().setFocus(ACC.CHILDID_SELF);
        redraw();
        if (getParent() != null && getParent().getParent() != null) {
          getParent().getParent().layout();
          if (getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().layout();
          }
        }
      }
    } else {
      extraInfoOn = false;
      getAccessible().setFocus(ACC.CHILDID_SELF);
      if (hoverCard != null) {
        repackCard();
      } else {
        redraw();
        if (getParent() != null && getParent().getParent() != null) {
          getParent().getParent().layout();
          if (getParent().getParent().getParent() != null) {
            getParent().getParent().getParent().layout();
          }
        }
      }
    }
  }

  private void onMouseDoubleClick(Event event) {
    if (event.button == 1) {
      Point eventPoint = new Point(event.x, event.y);
      if (nameRect.contains(eventPoint)) {
        //if a business card is only an image, clicking on name isnt possible so nameRect is {0,0,0,0}
        if (person != null && person.getContactId() == null) {
          return;
        }
        PersonAction chatAction = getPersonAction(PERSON_ACTION_CHAT);
        chatAction.run();
      }
    }
  }

  /**
   * Left button only. A release over close closes, asking first when conversations are on and
   * there is conversation data; a release over chat opens a chat. Ending a drag of a hover card
   * turns it into a detached, closable card at the same place.
   */
  private void onMouseUp(Event event) {
    if (event.button == 1) {
      if (closeRect.contains(event.x, event.y)) {
        closeButtonState = BUTTON_HOVER;
        GC gc = new GC(this);
        redrawElements(gc);
        gc.dispose();

        if (!convoHandler.enabled()) {
          close();
        } else {
          if (!convoHandler.hasData()) {
            close();
          } else {
            if (removeConversationConfirm(getShell(), isMultiChat)) {
              convoHandler.remove();
              close();
            }
          }
        }
      } else if (chatRect.contains(event.x, event.y)) {
        chatButtonState = BUTTON_HOVER;
        GC gc = new GC(this);
        redrawElements(gc);
        gc.dispose();
        PersonAction chatAction = getPersonAction(PERSON_ACTION_CHAT);
        chatAction.run();

      } else if (nameRect.contains(event.x, event.y)
              || extraInfoRect != null && extraInfoRect.contains(event.x, event.y)) {

      } else if (movingWindow) {
        Point dragEndMousePoint = getDisplay().getCursorLocation();
        // Counted as no move when either coordinate is unchanged.
        if (startMousePoint.x == dragEndMousePoint.x || startMousePoint.y == dragEndMousePoint.y) {

          //don't move window if the mouse pointer didn't change
        } else {
          if (!closable) {
            closeButtonState = BUTTON_NONE;
            chatButtonState = BUTTON_NONE;
            GC gc = new GC(this);
            redrawElements(gc);
            gc.dispose();
            if (hoverCard != null) {
              //transfer the hover card into a detached hover business card
              HoverBusinessCard ibbc = new HoverBusinessCard(null, getPerson(), null);
              Point eventLocation = parent.getShell().getLocation();
              ibbc.getBusinessCard().setHoverBusinessCard(ibbc);
              ibbc.getShell().setLocation(eventLocation);
              ibbc.getBusinessCard().setClosable(true);
              ibbc.getBusinessCard().setShowExtraInfo(extraInfoOn);
              ibbc.setDefaultWidth(this.getBounds().width);

              if (PlatformUtil.isApplicationRecordingEnabled()) {
                ApplicationReportingRecordMessage msg = new ApplicationReportingRecordMessage();
                msg.setResource("Sametime");
                msg.setDescription("floatcard");
                msg.post();
              }

              hoverCard.dispose();
              hoverCard = null;
              ibbc.setTimeBeforeDisplayed(0);
              ibbc.show();
            }
          }
        }
        movingWindow = false;
        clearButtonState();
      }
      // Without a hover card, a click on the expand button also shows the name tooltip.
      if (hoverCard == null && extraInfoRect != null && extraInfoRect.contains(event.x, event.y)) {
        onNameHover(nameRect, event);
      }
      checkShowExtraInfo(event.x, event.y);
    }

  }

  public boolean closeEsc() {
    return true;
  }

  public void close() {
    if (this.getParent() instanceof MyBusinessCard) {
      ((MyBusinessCard) this.getParent()).close();
    }
  }

  public PersonAction getPersonAction(String actionId) {
    PersonAction action = PeoplePlugin.getDefault().getPersonAction(actionId);
    if (action != null) {
      action.setPersons(new Person[]{person});
    }
    return action;
  }

  public void addSelectionListener(SelectionListener listener) {
    checkWidget();
    if (listener == null) {
      return;
    }
    addListener(SWT.Selection, new TypedListener(listener));
  }

  public void removeSelectionListener(SelectionListener listener) {
    checkWidget();
    if (listener == null) {
      return;
    }
    removeListener(SWT.Selection, listener);
  }

  /**
   * null only detaches the listener from the current person, and LiveName types other than
   * PersonInternal are ignored.
   */
  @Override
  public void setLiveName(LiveName liveName) {
    if (liveName == null) {
      if (person != null) {
        person.removePropertyChangeListener(this);
      }
      return;
    }
    if (liveName instanceof PersonInternal) {
      setPerson((PersonInternal) liveName);
    }
  }

  @Override
  public LiveName getLiveName() {
    return person;
  }

  /**
   * A name other than the one shown switches to a placeholder person with that display name. One
   * placeholder is reused per card.
   */
  @Override
  public void setLookupName(String lookupName) {
    if (lookupName == null) {
      return;
    }
    if (!lookupName.equals(myName)) {
      setPerson(getDummyPerson(lookupName));
    }
    liveNameAdapter.setLookupName(lookupName);
  }

  private PersonInternal getDummyPerson(String lookupName) {
    if (dummyPerson == null) {
      dummyPerson = new PersonImpl(null, false, null, null);
    }
    dummyPerson.setDisplayName(lookupName);
    return dummyPerson;
  }

  @Override
  public String getLookupName() {
    return liveNameAdapter.getLookupName();
  }

  /**
   * Moves the property listener to the new person and resets the size cache and extra info. It
   * requests a directory lookup when the cache says one is needed. The photo comes from the
   * user-data provider first (only for people with a contact id), then the directory's ImagePath,
   * else the placeholder.
   */
  public void setPerson(Person person) {
    if (this.person != null) {
      this.person.removePropertyChangeListener(this);
    }
    this.person = (PersonInternal) person;
    if (this.person != null) {
      this.person.addPropertyChangeListener(this);
      myName = this.person.getDisplayName();
      prevClientArea = null;
      extraInfo = null;
      if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
        PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
      }
      // Clearing imgUrl makes the setImageUrl call below treat any path as new, so the previous
      // person's photo is never kept.
      synchronized (imageLock) {
        imgUrl = null;
        persona = noImage;
      }
      DirectoryInfo di = this.person.getDirectoryInfo();
      if (di != null) {
        refreshCardName(di);
        line2 = refreshLine2Field();
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.SwtBusinessCardImpl_44);
        }
        line2 = null;
        line3 = null;
      }

      String imgPath = null;
      if (this.photoUrlDataProvider != null) { //look in the provider if it exists.
        final PhotoUserDataListener listener = new PhotoUserDataListener();
        if (person.getContactId() != null) {
          imgPath = this.photoUrlDataProvider.getPhotoUrl(person, listener);
        }
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.SwtBusinessCardImpl_45 + imgPath);
        }
        if (imgPath != null) {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.SwtBusinessCardImpl_46);
          }
          // Closes the provider for this person when the card is disposed, and removes itself
          // after its first run.
          addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent e) {
              if (photoUrlDataProvider != null) {
                photoUrlDataProvider.close(SwtBusinessCardImpl.this.person, (UserDataListener) listener);
                photoUrlDataProvider = null;
                e.widget.removeDisposeListener(this);
              }
            }
          });
        }
      }
      if (imgPath == null && person != null) {
        if (di != null) {
          imgPath = (String) di.get("ImagePath");
          if (logger.isLoggable(Level.FINE)) {
            logger.fine(LogMessages.SwtBusinessCardImpl_47);
            logger.fine(LogMessages.SwtBusinessCardImpl_48 + imgPath);
          }
        }
      }

      if (imgPath != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_49, imgPath, person));
        }
        setImageUrl(imgPath);
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(LogMessages.SwtBusinessCardImpl_50);
        }
        setImageUrl(null);
      }
      // Extra info and lines 3 and 4 are rebuilt after the photo is chosen.
      this.extraInfo = getExtraInfo();
      line3 = refreshLine3Field();
      line4 = refreshLine4Field();
      redraw();
    }
  }

  /**
   * The directory name replaces the display name only for people with both a contact and a
   * community id.
   */
  private void refreshCardName(DirectoryInfo di) {
    String name = (String) di.get("Name");
    if (name != null && person.getContactId() != null && person.getCommunityId() != null) {
      myName = name;
    }
  }

  /**
   * Callback from the user-data provider. It is ignored unless it is for the person shown now.
   * Otherwise it posts to the UI thread and prefers the directory's ImagePath over the path passed
   * in.
   */
  private class PhotoUserDataListener implements UserDataListener {
    @Override
    public void photoLoaded(final Person personInternal, String photoPath) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_51 + photoPath);
      }
      final String cachedImagePath = getImagePathInDir(personInternal);
      if (personInternal == person) {
        Display.getDefault().asyncExec(new Runnable() {
          @Override
          public void run() {
            //try the cached image
            if (cachedImagePath != null) {
              if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_52, cachedImagePath, person));
              }
              setImageUrl(cachedImagePath);
            } else {
              if (logger.isLoggable(Level.FINE)) {
                logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_52, photoPath, person));
              }
              setImageUrl(photoPath);
            }

          }
        });
      }
    }
  }

  /**
   * "Company / Title" from the directory, or either part alone. Tab, CR, LF and form feed become
   * spaces so it draws on one line. null when both are missing.
   */
  private String refreshLine2Field() {
    StringBuffer line2buff = new StringBuffer();
    String company = null, title = null;
    final DirectoryInfo directoryInfo = person.getDirectoryInfo();
    if (directoryInfo != null) {
      company = (String) directoryInfo.get("Company");
      title = (String) directoryInfo.get("Title");
    }
    if (company != null) {
      line2buff.append(company);
    }
    if (title != null) {
      if (line2buff.length() > 0) {
        line2buff.append(" / ");
      }
      line2buff.append(title);
    }
    if (line2buff.length() > 0) {
      char[] chars = line2buff.toString().toCharArray();
      for (int i = 0; i < chars.length; i++) {
        if (chars[i] == '\r' || chars[i] == '\n' || chars[i] == '\f' || chars[i] == '\t') {
          line2buff.setCharAt(i, ' ');
        }
      }
      return line2buff.toString();
    } else {
      return null;
    }
  }

  /**
   * "Telephone / location". The phone and location from the person's Location replace the
   * directory values when non-blank.
   */
  private String refreshLine3Field() {
    StringBuffer line3buff = new StringBuffer();
    String telephone = null, location = null;
    final DirectoryInfo directoryInfo = person.getDirectoryInfo();
    if (directoryInfo != null) {
      telephone = (String) directoryInfo.get("Telephone");
      location = (String) directoryInfo.get("Location");
    }

    Location loc = person.getLocation();

    if (loc != null) {
      String phone = loc.getPhoneNumber();
      if (phone != null && phone.trim().length() > 0) {
        // only use the phone from location if non null and non-empty
        telephone = phone;
      }

      String locn = getLocationString(loc);
      if (locn != null && locn.length() > 0) {
        // only use the location from location if non null and non-empty
        location = locn;
      }
    }

    if (telephone != null) {
      line3buff.append(telephone);
    }
    if (location != null) {
      if (line3buff.length() > 0) {
        line3buff.append(" / ");
      }
      line3buff.append(location);
    }
    if (line3buff.length() > 0) {
      char[] chars = line3buff.toString().toCharArray();
      for (int i = 0; i < chars.length; i++) {
        if (chars[i] == '\r' || chars[i] == '\n' || chars[i] == '\f' || chars[i] == '\t') {
          line3buff.setCharAt(i, ' ');
        }
      }
      return line3buff.toString();
    } else {
      return null;
    }
  }

  /**
   * The status message, or the offline text when there is no message, the status is 0 and the
   * person has a community id.
   */
  private String refreshLine4Field() {
    String status = person.getStatusMessage();
    if ((status == null || status.length() == 0) && person.getStatus() == 0 && person.getCommunityId() != null) {
      status = Messages.userIsOffline;
    }
    return status;
  }

  public Person getPerson() {
    return person;
  }

  /**
   * Handling is posted to the UI thread.
   */
  @Override
  public void propertyChange(final PropertyChangeEvent evt) {
    Display.getDefault().asyncExec(new Runnable() {
      @Override
      public void run() {
        doPropertyChange(evt);
      }
    });
  }

  /**
   * Updates only fields whose value changed. Any visible change clears the size cache and repacks
   * a hover card, and the card always redraws.
   */
  private void doPropertyChange(PropertyChangeEvent evt) {
    if (isDisposed()) {
      return;
    }
    String key = evt.getPropertyName();
    if (key != null) {

      boolean layout = false;
      if (key.compareTo("directoryInfo") == 0) {
        final DirectoryInfo di = person.getDirectoryInfo();
        String urlVal = null;
        String newName = null;
        String telephone = null;
        if (di != null) {
          urlVal = (String) di.get("ImagePath");
          newName = (String) di.get("Name");
          telephone = (String) di.get("Telephone");
        }
        if (urlVal != null && !urlVal.equals((imgUrl))) {
          if (photoUrlDataProvider == null) {
            if (logger.isLoggable(Level.FINE)) {
              logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_53, urlVal, person));
            }
            setImageUrl(urlVal);
            layout = true;
          } else {
            if (logger.isLoggable(Level.FINE)) {
              logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_65, urlVal, person));
            }
            setImageUrl(urlVal);
            layout = true;
          }
        }
        if (newName != null && !newName.equals(myName)) {
          myName = newName;
          layout = true;
        }
        String line2 = refreshLine2Field();
        if (line2 != null && !line2.equals(this.line2)) {
          this.line2 = refreshLine2Field();
          layout = true;
        }
        // Line 3 is rebuilt here only when the directory has a telephone; location changes arrive
        // as the "location" event.
        if (telephone != null) {
          String line3 = refreshLine3Field();
          if (line3 != null && !line3.equals(this.line3)) {
            this.line3 = line3;
            layout = true;
          }
        }

        String[] extraInfo = getExtraInfo();
        // Array equals compares references, so any non-null result replaces the stored array.
        if (extraInfo != null && !extraInfo.equals(this.extraInfo)) {
          this.extraInfo = extraInfo;
        }

      } else if (key.compareTo("location") == 0) {
        String location = refreshLine3Field();
        if (location != null && !location.equals(this.line3)) {
          this.line3 = location;
          layout = true;
        }
      } else if (key.compareTo("statusText") == 0) {
        String newText = refreshLine4Field();
        if (newText != null && !newText.equals(this.line4)) {
          this.line4 = newText;
          layout = true;
        }
      } else if (key.compareTo("displayName") == 0) {
        String value = (String) evt.getNewValue();
        if (value != null && !value.equals(myName)) {
          myName = value;
          layout = true;
        }
      } else if (key.compareTo("status") == 0) {
        String newText = refreshLine4Field();
        if (newText != null && !newText.equals(this.line4)) {
          this.line4 = newText;
          layout = true;
        }
      }

      if (layout) {
        prevClientArea = null;
        if (hoverCard != null) {
          repackCard();
        }
      }
      refresh();
    }
  }

  private void refresh() {
    if (!isDisposed()) {
      redraw();
      if (getParent() != null && getParent().getParent() != null) {
        getParent().getParent().layout();
      }
    }
  }

  /**
   * Space activates the focused sub-item, and a name without a contact id does nothing. The key is
   * then passed on to a MyBusinessCard parent.
   */
  private void onKeyDown(Event e) {
    if (e.character == ' ') {
      if (closeFocused) {
        close();
      } else if (extraFocused) {
        toggleExtraInfo();
      } else if (nameFocused) {
        if (person != null && person.getContactId() == null) {
          return;
        }
        PersonAction chatAction = getPersonAction(PERSON_ACTION_CHAT);
        chatAction.run();
      }
    }
    //bubble the key event up to the parent if the parent is a business card
    if (!isTransparent && !isDisposed() && getParent() instanceof MyBusinessCard) {
      getParent().notifyListeners(SWT.KeyDown, e);
    }
  }

  private void onKeyUp(Event e) {
    // Ctrl+C arrives as character 3, and the full card text goes to the clipboard.
    if ((e.stateMask & SWT.CTRL) != 0 && e.character == '\003') { // Ctrl+C
      Clipboard clipboard = new Clipboard(Display.getCurrent());
      clipboard.setContents(new Object[]{getAllText()}, new Transfer[]{TextTransfer.getInstance()});
      clipboard.dispose();
    }

    //bubble the key event up to the parent if the parent is a business card
    if (!isTransparent && getParent() instanceof MyBusinessCard) {
      getParent().notifyListeners(SWT.KeyDown, e);
    }
  }

  /**
   * Sets the live-name selection the context menu acts on. A person without a contact id gets an
   * empty selection.
   */
  private void showPopupMenu(boolean layoutNeeded) {
    if (person != null && person.getContactId() == null) {
      lastSelection = new StructuredSelection();
    } else {
      if (strCurPartContext != null) {
        lastSelection = LiveNameUtil.getStructuredSelection(new Person[]{person}, strCurPartContext);
      }
    }

    if (lastSelection != null) {
      liveNameSelProvider.setSelection(lastSelection);
    }

  }

  /**
   * The right button prepares the live-name selection for the context menu. The left button arms
   * close or chat, or starts dragging when the card sits in a hover card. The cursor is kept in
   * display coordinates for the drag and for detecting a real move.
   */
  private void onMouseDown(Event event) {
    if (event.button == 3) {
      showPopupMenu(false);
    } else if (event.button == 1) {
      Point eventPoint = new Point(event.x, event.y);
      if (closeRect.contains(eventPoint)) {
        closeButtonArmed = true;
        closeButtonState = BUTTON_ARMED;
        movingWindow = false; //make sure to not move when closing
        GC gc = new GC(this);
        redrawElements(gc);
        gc.dispose();
      } else if (chatRect.contains(eventPoint)) {
        chatButtonArmed = true;
        chatButtonState = BUTTON_ARMED;
        GC gc = new GC(this);
        redrawElements(gc);
        gc.dispose();
      } else if (nameRect.contains(eventPoint) || closeRect.contains(eventPoint) ||
              extraInfoRect != null && extraInfoRect.contains(eventPoint)) {
      } else {
        if (hoverCard != null) {
          //conditions to allow the window to be moved
          movingWindow = true;
          startShellLocation = parent.getShell().getLocation();
        } else {
          movingWindow = false;
        }
      }
      startMousePoint = getDisplay().getCursorLocation();
    }
  }

  /**
   * Tooltip: the display name, then " - " and the contact id unless the person is a telephone
   * number or the excludeContactId preference is set.
   */
  protected void onNameHover(Rectangle rect, Event le) {
    if (person.getContactId() != null) {
      StringBuffer name = new StringBuffer(100);
      name.append(person.getDisplayName());
      if (!person.isType("telephoneNumber") && !PeopleApiPlugin.getDefault().getPrefAsBoolean("excludeContactId")) {
        name.append(" - ");
        name.append(person.getContactId());
      }
      if (strCurPartContext != null) {
        name.append("\n");
        name.append(Messages.right_click_for);
      }

      setToolTipText(name.toString());
      Rectangle myRect = null;
    }
  }

  private void onMouseHover(Event le) {
    if (nameRect.contains(le.x, le.y)) {
      onNameHover(nameRect, le);
    } else if (imageRect.contains(le.x, le.y)) {
      //handle image rollover
      if (isImageOnly && person != null) {
        setToolTipText(person.getDisplayName());
      } else {
        setToolTipText(getToolTipText());
      }
      // In FULL style, a photo larger than its frame both ways is shown full size in a popup
      // centred near the card's top-left corner (client offset 19, 19). The popup closes on mouse
      // exit or focus loss, and then also hides the hover card.
      if (style == FULL) {
        if (persona != null) {
          Rectangle rec = persona.getBounds();
          if (rec.width > imageRect.width && rec.height > imageRect.height) {
            int flag = 0;
            if (OSUtils.isLinux()) {
              flag = SWT.ON_TOP;
            }
            Shell popShell = new Shell(getShell(), SWT.NO_TRIM | SWT.NO_FOCUS | flag);
            popShell.setSize(rec.width, rec.height);
            popShell.addPaintListener(new PaintListener() {
              @Override
              public void paintControl(PaintEvent e) {
                synchronized (imageLock) {
                  e.gc.drawImage(persona, 0, 0);
                  e.gc.drawRectangle(0, 0, persona.getBounds().width - 1, persona.getBounds().height - 1);
                }
              }
            });
            Rectangle point = getClientArea();
            Point offset = toDisplay(point.x + 4 + 15, point.y + 4 + 15);
            popShell.setLocation(offset.x - rec.width / 2, offset.y - rec.height / 2);
            popShell.addMouseTrackListener(new MouseTrackAdapter() {
              @Override
              public void mouseExit(MouseEvent e) {
                ((Shell) e.getSource()).dispose();
                if (hoverCard != null) {
                  hoverCard.hideNow();
                }
              }
            });
            popShell.addFocusListener(new FocusAdapter() {
              @Override
              public void focusLost(FocusEvent e) {
                ((Shell) e.getSource()).dispose();
                if (hoverCard != null) {
                  hoverCard.hideNow();
                }
              }
            });

            // Keeps the hover card from hiding while the popup is open.
            if (hoverCard instanceof HoverBusinessCard) {
              ((HoverBusinessCard) hoverCard).cancelHide();
            }
            popShell.setVisible(true);
          }
        }
      }
    } else if (line3Rect.contains(le.x, le.y)) {
      setToolTipText(refreshLine3Field());
    } else if (line2Rect.contains(le.x, le.y)) {
      setToolTipText(refreshLine2Field());
    } else if (line4Rect.contains(le.x, le.y)) {
      setToolTipText(refreshLine4Field());
    } else if (convoWhenRect.contains(le.x, le.y)) {
      // A time of 0 means no conversation time is known.
      if (convoHandler.getTime() != 0l) {
        setToolTipText(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(convoHandler.getTime())));
      }
    } else {
      setCursor(null);
      if (drawCloseButton && closeRect != null && closeRect.contains(le.x, le.y)) {
        if (isMultiChat) {
          setToolTipText(Messages.clickToLeave);
        } else {
          setToolTipText(Messages.clickToClose);
        }
      } else if (extraInfo != null && extraInfoRect != null && extraInfoRect.contains(le.x, le.y)) {
        if (extraInfoOn) {
          setToolTipText(Messages.clickToHideInfo);
        } else {
          setToolTipText(Messages.clickForMoreInfo);
        }
      } else {
        setToolTipText(null);
      }
    }
  }

  Point offscreenImageSize = new Point(-1, -1);
  Image offscreenImage;
  GC offscreenGc;

  private void onPaint(GC gc) {
    redrawElements(gc);
  }

  /**
   * Paint path for transparent cards. The owner calls it with its own GC, and it draws no
   * background.
   */
  @Override
  public void paintNoBackground(GC gc, Rectangle clientArea) {
    if (isTransparent && getPerson() != null) {
      if (clientArea.height < MINIMUM_SIZE_FULL && clientArea.height != -1) {
        isMinimal = true;
      } else {
        isMinimal = false;
      }

      if (!isMinimal) {
        paintPicture(gc, clientArea);
      }
      paintName(gc, clientArea);
      if (!isMinimal) {
        paintLocation(gc, clientArea);
      }

      if (isImageOnly) {
        if (isFocus && imageRect != null && !closeFocused) {
          gc.setForeground(getForeground());
          gc.drawFocus(imageRect.x, imageRect.y, imageRect.width, imageRect.height);
        }

      } else {
        if (isFocus && nameFocused && nameRect != null) {
          gc.setForeground(getForeground());
          gc.drawFocus(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
        }
      }
    }
  }

  /**
   * Paints the whole card. Transparent cards are painted by their owner, so for them this only
   * asks the owner to redraw. Otherwise everything is drawn into an offscreen image that is copied
   * to gc at the end, except on Mac, where drawing goes straight to gc.
   */
  public void redrawElements(GC gc) {
    if (isTransparent) {
      if (parent instanceof MyBusinessCard) {
        parent.getParent().redraw();
      } else {
        parent.redraw();
      }
      return;
    }
    
    Rectangle clientArea = getClientArea();
    Point newClientArea = new Point(clientArea.width, clientArea.height);
    
    // Paint into an offscreen image, recreated when the size changes.
    GC buffer = gc;
    try {
		// The offscreen image and its GC are recreated only when the client size changes. Both are
		// owned here and disposed on resize and in the dispose listener.
		if (offscreenImageSize.x != newClientArea.x || offscreenImageSize.y != newClientArea.y) {
			if (offscreenImage != null) {
				offscreenImage.dispose();
				offscreenImage = null;
			}
			if (offscreenGc != null) {
				offscreenGc.dispose();
				offscreenGc = null;
			}
			// Red, green and blue masks for a 32-bit direct palette.
			final PaletteData palette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
			ImageData data = new ImageData(newClientArea.x, newClientArea.y, 32, palette);
			data.type = SWT.BITMAP;
			offscreenImage = new Image(null, data);
			offscreenGc = new GC(offscreenImage, Window.getDefaultOrientation());
			offscreenImageSize.x = newClientArea.x;
			offscreenImageSize.y = newClientArea.y;
		}
    }
    finally {
	    // Runs even if building the image throws. The buffer is cleared to the background on every
	    // paint, so no earlier frame shows through.
	    if (offscreenGc != null) {
	    	offscreenGc.setForeground(buffer.getForeground());
	    	offscreenGc.setBackground(buffer.getBackground());
	    	offscreenGc.fillRectangle(0, 0, newClientArea.x, newClientArea.y);
	    	// On Mac, draw straight to the real gc
	    	if (!OSUtils.isMac()) {
	    		buffer = offscreenGc;
	    	}
	    }
    }
        
    // See if we are supposed to draw minimal card or full card 
    if (clientArea.height < MINIMUM_SIZE_FULL && clientArea.height != -1) {
      isMinimal = true;
    } else {
      isMinimal = false;
    }

    // A card narrower than 164 pixels that has a photo slot and full height shows only the photo.
    if (clientArea.width < 164 && PERSONA_SIZE > 0 && clientArea.height > MINIMUM_SIZE_FULL) {
      isImageOnly = true;
    } else {
      isImageOnly = false;
      // A card with only the IMAGE style that is wide enough is drawn minimal.
      if (style == IMAGE) {
        isMinimal = true;
      }
    }
    
    if (convoHandler.enabled()) {
      if (preview != null) {
        boolean visible = convoHandler.getMessage() == null
            ? false
            : !horizontal && !isImageOnly;
        preview.setVisible(visible);
      }
    }

    Color b = null;
    buffer.setFont(Display.getCurrent().getSystemFont());
    if (!Display.getCurrent().getHighContrast()) {
      if (isMinimal == false && style == FULL) {
        if (from == null) {
          from = ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"); //$NON-NLS-1$
        }
        if (from == null) {
          from = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        }
        if (to == null) {
          to = ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO"); //$NON-NLS-1$
        }
        if (to == null) {
          to = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
        }

        buffer.setForeground(from);
        buffer.setBackground(to);
        buffer.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
        if (ColorCache.isOneUITheme()) {
          drawBorder = false;
        }
        if (drawBorder) {
          b = ColorCache.getColor("TAB_BOTTOM_EDGE");
        }
      } else {
        if (from != null && to != null) {
          if (oneui) {
            if (horizontal) {
              if (getSelected()) {
                buffer.setForeground(ColorCache.getColor("TAB_TOP_LINE_SELECTED"));
              } else {
                buffer.setForeground(ColorCache.getColor("TAB_TOP_LINE"));
              }
              buffer.drawLine(clientArea.x, clientArea.y, clientArea.x, clientArea.y + clientArea.height);
              if (!getSelected()) {
                buffer.setForeground(ColorCache.getColor("TAB_TOP_LINE_HORIZANTAL"));
              }
              buffer.drawLine(clientArea.x, clientArea.y, clientArea.x + clientArea.width - 1, clientArea.y);
              buffer.setForeground(from);
              buffer.setBackground(to);
              buffer.fillGradientRectangle(clientArea.x + 1, clientArea.y + 1, clientArea.width - 2, clientArea.height - 2, true);
              if (getSelected()) {
                buffer.setForeground(ColorCache.getColor("TAB_BOTTOM_LINE_SELECTED"));
              } else {
                buffer.setForeground(ColorCache.getColor("TAB_BOTTOM_LINE"));
              }
              buffer.drawLine(clientArea.x + clientArea.width - 1, clientArea.y,
                      clientArea.x + clientArea.width - 1, clientArea.y + clientArea.height);
              buffer.drawLine(clientArea.x, clientArea.y + clientArea.height - 1,
                      clientArea.x + clientArea.width, clientArea.y + clientArea.height - 1);
            } else {
              if (getSelected()) {
                buffer.setForeground(ColorCache.getColor("TAB_TOP_LINE_SELECTED"));
              } else {
                buffer.setForeground(ColorCache.getColor("TAB_TOP_LINE"));
              }
              buffer.drawLine(clientArea.x, clientArea.y, clientArea.x + clientArea.width, clientArea.y);
              buffer.setForeground(from);
              buffer.setBackground(to);
              buffer.fillGradientRectangle(clientArea.x, clientArea.y + 1, clientArea.width, clientArea.height - 2, true);
              if (getSelected()) {
                buffer.setForeground(ColorCache.getColor("TAB_BOTTOM_LINE_SELECTED"));
              } else {
                buffer.setForeground(ColorCache.getColor("TAB_BOTTOM_LINE"));
              }
              buffer.drawLine(clientArea.x, clientArea.y + clientArea.height - 1,
                      clientArea.x + clientArea.width, clientArea.y + clientArea.height - 1);
            }
          } else {
            buffer.setForeground(from);
            buffer.setBackground(to);
            buffer.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
          }
          if (ColorCache.isOneUITheme()) {
            drawBorder = false;
          }
          if (drawBorder) {
            b = ColorCache.getColor("TAB_BOTTOM_EDGE");
          }
        } else {
          buffer.setBackground(getBackground());
          buffer.fillRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
        }
      }
    } else {
      if (to != null && from != null) {
        buffer.setForeground(from);
        buffer.setBackground(to);
        buffer.fillGradientRectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height, true);
        if (to.equals(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW))) {
          buffer.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        } else if (to.equals(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION))) {
          buffer.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
        } else {
          buffer.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        }
      }
    }

    // The brand image takes the right edge. The width is narrowed while the picture, name and
    // location are drawn, and restored afterwards.
    int brandw = 0;
    if (brandImage != null) {
      brandw = brandImage.getBounds().width;
      buffer.drawImage(brandImage, clientArea.x + clientArea.width - brandw, 0);
      clientArea.width = clientArea.width - brandw;
    }

    // paintName and paintLocation move clientArea.y below what they drew. The expand button and
    // expanded info below take their position from that y, so keep this order.
    if (getPerson() != null) {
      if (isMinimal == false || isImageOnly) {
        if (persona != null) {
          paintPicture(buffer, clientArea);
        }
      }
      if (!isImageOnly) {
        paintName(buffer, clientArea);
      }
      if (isMinimal == false && !isImageOnly) {
        paintLocation(buffer, clientArea);
      }
    }

    clientArea.width = clientArea.width + brandw;

    if (!isHighContrast && !isMinimal && style == FULL) {
      Color separatorBackground = ColorCache.getColor("SEPARATOR_BACKGROUND");
      if (separatorBackground == null) {
        separatorBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
      }
      buffer.setForeground(separatorBackground);

      buffer.drawLine(clientArea.x, clientArea.y + clientArea.height - 1,
              clientArea.x + clientArea.width, clientArea.y + clientArea.height - 1);
    }

    if (getMessageCount() > 0) {
      drawMessageCount(buffer, clientArea);
    }

    if (isTyping) {
      drawTypingIcon(buffer, clientArea);
    }

    if (drawCloseButton && (isFocus || isEntered)) {
      drawCloseButton(buffer, clientArea);
    }

    // The brand width is taken off again for the expand button. It is added back before the
    // expanded info, which spans the full width.
    if (style == FULL && extraInfo != null) {
      clientArea.width = clientArea.width - brandw;
      drawExtraInfoButton(buffer, clientArea);
    }

    if (style == FULL && extraInfo != null && extraInfoOn) {
      clientArea.width = clientArea.width + brandw;
      paintExtraInfo(buffer, clientArea);
    }

    if (isImageOnly) {
      if (isFocus && imageRect != null && !closeFocused) {
        buffer.setForeground(getForeground());
        buffer.drawFocus(imageRect.x, imageRect.y, imageRect.width, imageRect.height);
      }
    } else {
      if (isFocus && nameFocused && nameRect != null) {
        buffer.setForeground(getForeground());
        if (OSUtils.isMac()) {
          buffer.drawFocus(nameRect.x, nameRect.y - 3, nameRect.width, nameRect.height + 5);
        } else {
          buffer.drawFocus(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
        }
      }
    }

    if (drawBorder) {
      if (b == null) {
        b = org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BORDER);
      }
      buffer.setForeground(b);
      buffer.drawRectangle(0, 0, clientArea.width - 1, clientArea.height - 1);
    }
    
	// Only the offscreen buffer needs copying; on Mac buffer is gc itself.
	if (buffer == offscreenGc) {
	    gc.drawImage(offscreenImage, 0, 0);
	}
  }

  private void drawTypingIcon(GC buffer, Rectangle clientArea2) {
    final Image typing = ImageCache.getImage("images/ST_Typing_Message.png");
    if (typing == null) {
      return;
    }
    int inset = BORDER;
    if (style != FULL) {
      inset = LIVENAME_BORDER;
    }
    final Rectangle imageBounds = typing.getBounds();
    if (clientArea2.height < MINIMUM_SIZE_FULL) {
      buffer.drawImage(typing, clientArea2.width - inset - imageBounds.width, (clientArea2.height - imageBounds.height) / 2);
    } else {
      buffer.drawImage(typing,
              imageRect.x - imageBounds.width / 2 + 2, imageRect.y + imageRect.height - imageBounds.height / 2 - 2);
    }
  }

  /**
   * Counts above 99 are stored back as 99 before drawing. The badge width is the width of "99", so
   * its size does not change with the count. A single digit is centred: width 12 and digit width 6
   * give an offset of ceil(3.0) + 1 = 4.
   */
  private void drawMessageCount(GC buffer, Rectangle clientArea2) {
    Color prev = buffer.getBackground();
    Color prev2 = buffer.getForeground();

    int inset = BORDER;
    if (style != FULL) {
      inset = LIVENAME_BORDER;
    }
    String mc = null;
    synchronized (messageCount) {
      if (getMessageCount() > MAX_MESSAGE_COUNT) {
        setMessageCount(MAX_MESSAGE_COUNT);
      }
      mc = String.valueOf(getMessageCount());
    }
    buffer.setFont(incomingNumberFont);
    int width = buffer.textExtent("99").x;
    int x, y;
    int height = buffer.getFontMetrics().getHeight();
    // Short cards put the badge at the right, left of the close button's width plus 4. Taller
    // cards put it over the top-right corner of the photo frame.
    if (clientArea2.height < MINIMUM_SIZE_FULL) {
      int closeBtnWidth = 0;
      final Image close = ImageCache.getImage("images/ST_Close_x_h1.png");
      if (close != null) {
        closeBtnWidth = close.getBounds().width + 4;
      }
      x = clientArea2.width - inset - width - closeBtnWidth;
      y = (clientArea2.height - height) / 2;
    } else {
      x = imageRect.x + imageRect.width - width - 2;
      y = imageRect.y - 3;
    }

    if (isHighContrast) {
      buffer.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    } else {
      buffer.setBackground(ColorCache.getColor("MESSAGE_NUMBER_BACKGROUND"));
      buffer.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    }

    buffer.fillRoundRectangle(x, y, width + 2, height + 2, 4, 4);

    int offset = 1;
    if (getMessageCount() < 10) {
      int oneDigitWidth = buffer.textExtent("9").x;
      offset = (int) Math.ceil((width - oneDigitWidth) / 2.0) + 1;
    }
    SwtUtils.drawBIDIText(buffer, this, mc, x + offset, y + 1);

    if (!isHighContrast) {
      buffer.setForeground(ColorCache.getColor("MESSAGE_NUMBER_BORDER"));
      buffer.drawRoundRectangle(x, y, width + 2, height + 2, 4, 4);
    }
    buffer.setBackground(prev);
    buffer.setForeground(prev2);
  }

  private boolean extraInfoOn = false;
  private Rectangle extraInfoRect;
  Image bgImage;

  /**
   * The 16 × 16 hit rect has its top 12 pixels above y. The triangle points down when open and
   * right when closed.
   */
  private void drawExtraInfoButton(GC buffer, Rectangle clientArea2) {
    int x = line4Rect.x + line4Rect.width;
    int y = line4Rect.y + line4Rect.height - 2;
    final int width = clientArea2.width - 2 * BORDER;

    Color prev = buffer.getBackground();
    if (!Display.getDefault().getHighContrast()) {
      buffer.setBackground(ColorCache.getColor("BOTTOM_EDGE"));
    } else {
      buffer.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }
    // In a hover card, or without a brand image, the button sits 2 × BORDER + 12 = 30 pixels in
    // from the right edge.
    if (hoverCard != null || brandImage == null) {

      int x1 = clientArea2.x + PERSONA_SIZE + 2 * BORDER;
      if (y < clientArea2.y) {
        y = clientArea2.y;
      }
      if (hoverCard == null) {
        y = y - BORDER;
      }

      x = clientArea2.width - 2 * BORDER - 12;
    }

    extraInfoRect = new Rectangle(x, y - 12, 16, 16);

    if (extraInfoOn) {
      buffer.fillPolygon(new int[]{extraInfoRect.x + 3 + 2, extraInfoRect.y + 1 + 6, extraInfoRect.x + 11 + 2, extraInfoRect.y + 1 + 6, extraInfoRect.x + 7 + 2, extraInfoRect.y + 5 + 6});
    } else {
      buffer.fillPolygon(new int[]{extraInfoRect.x + 1 + 6, extraInfoRect.y + 3 + 2, extraInfoRect.x + 1 + 6, extraInfoRect.y + 11 + 2, extraInfoRect.x + 5 + 6, extraInfoRect.y + 7 + 2});
    }
    buffer.setBackground(prev);
    if (isFocus && extraFocused) {
      buffer.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
      buffer.drawFocus(extraInfoRect.x, extraInfoRect.y, extraInfoRect.width, extraInfoRect.height);
    }
  }

  public void setStopFlashing(boolean stop) {
    setFlashing(!stop);
  }

  public void setFlashing(boolean bflash) {
    setFlashing(bflash ? Flash.ON : Flash.OFF);
  }

  /**
   * The compare-and-set fails only when another thread changed the state between the read and the
   * swap, and then this request is dropped. A switch to OFF wakes the flashing thread from its
   * wait, so its loop sees OFF and ends without waiting out the pause.
   */
  public void setFlashing(Flash flash) {
    if (flashState.compareAndSet(flashState.get(), flash)) {
      if (flashState.get().off()) {
        interruptFlashing();
      }
    }
  }

  private void interruptFlashing() {
    synchronized (flashState) {
      flashState.notifyAll();
    }
  }

  public void setSelected(boolean selected) {
    isSelected = selected;
  }

  public void setHorizontal(boolean isHorizontal) {
    horizontal = isHorizontal;
  }

  public void setTab(boolean isTab) {
    this.isTab = isTab;
  }

  public void setIsInChatWindow(boolean isInChatWindow) {
    this.isInChatWindow = isInChatWindow;
  }

  public void setIsMultiChat(boolean isMultiChat) {
    this.isMultiChat = isMultiChat;
  }

  public void setTyping(boolean typing) {
    isTyping = typing;
  }

  /**
   * Shows the hover colours for 300 ms, then the selected colours; the wait runs off the UI
   * thread.
   */
  public void flashSelected() {
    new Thread(() -> {
      Display.getDefault().syncExec(() -> setBackgroundGradient(ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_BOTTOM")));
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {

      }
      Display.getDefault().syncExec(() -> setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM")));
    }).start();
  }

  public boolean getIncoming() {
    return isIncoming;
  }

  public void setIncoming(boolean isIncoming) {
    this.isIncoming = isIncoming;
  }

  /**
   * Starts at most one flashing thread per card. A second call while ON only wakes the running
   * thread, which cuts its current pause short. With no unread messages the request is parked as
   * PENDING, and a later sync that brings unread messages starts it (see onSync). The check and
   * the switch to ON happen under the flashState monitor, so two callers cannot both start a
   * thread.
   */
  public void flash() {
    synchronized (flashState) {
      if (flashState.get().on()) {
        interruptFlashing();
        return;
      }
      if (getMessageCount() == 0) {
        setFlashing(Flash.PENDING);
        return;
      }
      setFlashing(Flash.ON);
    }

    new Thread(() -> {
      try {
        // Runs a colour step on the UI thread only while the state is still ON, so a step queued
        // after OFF is skipped.
        Consumer<Runnable> r = r2 -> {
          if (flashState.get().on()) {
            Display.getDefault().syncExec(() -> r2.run());
          }
        };

        // Waits up to ms milliseconds on flashState, and notifyAll from interruptFlashing ends the
        // wait early. Returns true only if a wait was done, so after OFF the "normal" half of a
        // blink is skipped.
        Function<Long, Boolean> n = ms -> {
          boolean bflashing = false;
          if (flashState.get().on() && ms > 0) {
            synchronized (flashState) {
              try {
                flashState.wait(ms);
                bflashing = true;
              } catch (InterruptedException e) {
              }
            }
          }
          return bflashing;
        };

        // One cycle is three blinks of 300 ms hover plus 300 ms normal, then 5000 ms on the hover
        // colours: 3 × 600 + 5000 = 6800 ms per cycle while ON.
        while (flashState.get().on()) {
          for (int i = 0; i < 3 && flashState.get().on(); ++i) {
            r.accept(() -> {
              setSelectedForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
              if (ColorCache.isOneUITheme()) setBoldName(true);
              setBackgroundGradient(ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_BOTTOM"));
            });
            if (n.apply(300l)) {
              r.accept(() -> setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM")));

              n.apply(300l);
            }
          }

          r.accept(() -> setBackgroundGradient(ColorCache.getColor("TAB_HOVER_TOP"), ColorCache.getColor("TAB_HOVER_BOTTOM")));
          n.apply(5000l);
        }

        // When the loop ends the tab returns to the selected or normal gradient by selection
        // state. The final state is then OFF, overwriting a PENDING set meanwhile.
        Display.getDefault().syncExec(() -> {
          if (getSelected()) {
            setBackgroundGradient(ColorCache.getColor("TAB_SELECT_TOP"), ColorCache.getColor("TAB_SELECT_BOTTOM"));
          } else {
            setBackgroundGradient(ColorCache.getColor("TAB_NORMAL_TOP"), ColorCache.getColor("TAB_NORMAL_BOTTOM"));
          }
        });
        setFlashing(Flash.OFF);
      } catch (Throwable t) {
      }
    }).start();
  }

  private void paintExtraInfo(GC gc, Rectangle clientArea2) {
    FontMetrics fm = gc.getFontMetrics();

    // BORDER less the font leading when that is positive, else 3: BORDER 9 and leading 2 give 7.
    int yPadding = 3;
    if (BORDER - fm.getLeading() > 0) {
      yPadding = BORDER - fm.getLeading();
    }
    int x = clientArea2.x + BORDER * 2;
    int y = clientArea2.y + yPadding;

    final int width = clientArea2.width - 2 * BORDER - (x - clientArea2.x);
    if (!Display.getDefault().getHighContrast()) {
      // This temporary colour is disposed right after the fill; system and ColorCache colours are
      // not.
      Color contactCardBackground = new Color(getDisplay(), 237, 237, 237);
      gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      gc.setBackground(contactCardBackground);
      gc.fillGradientRectangle(0, y, clientArea2.width, clientArea2.height - y, true);
      contactCardBackground.dispose();

      gc.setForeground(ColorCache.getColor("BOTTOM_EDGE"));
    } else {
      gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
      gc.fillRectangle(0, y, clientArea2.width, clientArea2.height - y);
      gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    }
    gc.drawLine(0, y, clientArea2.x + clientArea2.width, y);

    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));

    y += yPadding;
    int width2 = width - longest - BORDER;

    // extraInfo holds label, value pairs. Only the values are drawn; the labels only set longest,
    // which narrows the value width.
    for (int i = 0; i < extraInfo.length; i = i + 2) { // Equivalent of <dl><dt>extraInfo[i]</dt><dd>extraInfo[i+1]</dd></dl>
      String line = extraInfo[i + 1];
      int dx = x;

      if (gc.textExtent(line).x >= width2) {
        line = cutText(gc, line, width2, true);
      }
      if (line != null) {
        gc.drawText(line, dx, y, true);
      }
      y = y + fm.getLeading() + gc.textExtent(line).y;
    }
  }

  /**
   * Shrinks the font by one point until the text height fits max. Each replaced font, including
   * the one passed in, is disposed, so the caller owns only the returned font.
   */
  public Font getFontForExtent(Font font, String text, int max) {
    while (!isFontSmallEnough(font, text, max)) {
      FontData fd = font.getFontData()[0];
      if (fd.getHeight() > 2) {
        fd.setHeight(fd.getHeight() - 1);
      }
      font.dispose();
      font = new Font(Display.getCurrent(), fd);
    }
    return font;

  }

  private boolean isFontSmallEnough(Font f, String text, int max) {
    GC gc = new GC(this);
    gc.setFont(f);
    if (gc.textExtent(text).y <= max) {
      gc.dispose();
      return true;
    } else {
      gc.dispose();
      return false;
    }
  }

  private void paintLocation(GC gc, Rectangle clientArea) {
    if (getPerson() == null) {
      return;
    }
    if ((style & DIRECTORY_INFO) == SWT.NONE) {
      return;
    }
    // Height of one plain text line, used to tell whether a cut line wrapped.
    Point tEt = gc.textExtent("hi");
    int x = PERSONA_SIZE + PIC_BORDER * 2 + BORDER * 2;
    int y = clientArea.y;

    gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
    // With default sizes x = 37 + 2 + 18 = 57, so a 300-pixel card leaves 300 − 18 − 57 = 225
    // pixels, less 25 when the expand button is shown.
    final int width = clientArea.width - 2 * BORDER - (x - clientArea.x);
    int width2 = width;
    if (extraInfo != null) {
      width2 = width2 - BORDER - 16;
    }

    String line2str = line2;
    String line3str = line3;
    String line4str = line4;

    int refY = y;
    if (line2 != null) {
      if (gc.textExtent(line2).x + BORDER >= width2) {
        line2str = cutText(gc, line2, width2, wrapText);
      }

      if (line2str != null) {
        Point textEtLine2 = gc.textExtent(line2str);
        // A wrapped line gets 3 extra pixels above it.
        if (textEtLine2.y > tEt.y) {
          y += 3;
        }
        SwtUtils.drawBIDIText(gc, this, line2str, x, y);
        line2Rect = new Rectangle(x, y, textEtLine2.x, textEtLine2.y);
        if (timeRect == null) {
          timeRect = new Rectangle(0, 0, 0, 0);
        }
        timeRect.x += x;
        timeRect.y = y;
        y = y + textEtLine2.y;
      }
    }

    if (line3 != null) {
      if (gc.textExtent(line3).x + BORDER >= width2) {
        line3str = cutText(gc, line3, width2, wrapText);
      }

      if (line3str != null) {
        Point textEtLine3 = gc.textExtent(line3str);
        if (textEtLine3.y > tEt.y) {
          y += 3;
        }
        SwtUtils.drawBIDIText(gc, this, line3str, x, y);
        line3Rect = new Rectangle(x, y, textEtLine3.x, textEtLine3.y);
        y = y + textEtLine3.y;
      }
    }

    if (line4 != null) {
      if (gc.textExtent(line4).x + BORDER >= width2) {
        line4str = cutText(gc, line4, width2, wrapText);
      }

      if (line4str != null) {
        Point textEtLine4 = gc.textExtent(line4str);
        if (textEtLine4.y > tEt.y) {
          y += 3;
        }
        SwtUtils.drawBIDIText(gc, this, line4str, x, y);
        line4Rect = new Rectangle(x, y, textEtLine4.x, textEtLine4.y);
        y = y + textEtLine4.y;
      }
    }
    // Leaves clientArea.y at least three text lines below its start, so the expanded info keeps
    // its place when lines are missing.
    clientArea.y = Math.max(y, clientArea.y + 3 * tEt.y); //keep a minimum height
  }

  /**
   * Truncates to one line. Tab, CR, LF and form feed become spaces, and characters are added while
   * the text plus "..." stays under maxWidth. The last character is measured without the ellipsis
   * because nothing follows it. Text already narrower than maxWidth is returned unchanged.
   */
  private String cutText(GC gc, String text, int maxWidth) {
    StringBuffer cutBuffer = new StringBuffer();
    char[] chars = text.toCharArray();

    if (gc.textExtent(text).x < maxWidth) {
      return text;
    }
    for (int i = 0; i < chars.length; i++) {
      switch (chars[i]) {
        case (char) 0x0009: //tab
        case (char) 0x000D:
        case (char) 0x000A:
        case (char) 0x000C:
          chars[i] = ' ';
          break;
      }
      if (i < (chars.length - 1)) { //middle chars
        int nextCharSplus = gc.textExtent(cutBuffer.toString() + chars[i] + "...").x;
        if (nextCharSplus >= maxWidth) {
          cutBuffer.append("...");
          break;
        } else {
          cutBuffer.append(chars[i]);
        }
      } else { //last char
        int finalChar = gc.textExtent(cutBuffer.toString() + chars[i]).x;
        if (finalChar >= maxWidth) {
          cutBuffer.append("...");
          break;
        } else {
          cutBuffer.append(chars[i]);
        }
      }
    }
    return cutBuffer.toString();
  }

  //wrap text alternative
  private String wrapText(GC gc, String text, int maxWidth) {
    StringBuffer cutBuffer = new StringBuffer();
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int nextCharSplus = gc.textExtent(cutBuffer.toString() + chars[i]).x;
      if (nextCharSplus < maxWidth) {
        cutBuffer.append(chars[i]);
      } else {
        cutBuffer.append(System.getProperty("line.separator"));
        cutBuffer.append(chars[i]);
      }
    }
    return cutBuffer.toString();
  }

  /**
   * Word wrap. The text is split on whitespace, comma and semicolon, and the separators are kept
   * as tokens. A token joins the line only if it and the next token still fit, and a token too
   * wide on its own is broken by wrapText. When a line ends before a comma, semicolon or space,
   * that separator stays at the end of the line and is skipped. The result is trimmed and may hold
   * line separators, so textExtent of it measures several lines.
   */
  private String cutText(GC gc, String text, int maxWidth, boolean wrapText) {
    if (wrapText) {
      StringBuffer cutBuffer = new StringBuffer();
      StringTokenizer tokenizer = new StringTokenizer(text, " \t\n\r\f,;", true);
      String[] tokens = new String[tokenizer.countTokens()];
      int tokenArrayIndex = 0;
      while (tokenizer.hasMoreTokens()) {
        tokens[tokenArrayIndex] = tokenizer.nextToken();
        tokenArrayIndex++;
      }

      StringBuffer currentLineBuffer = new StringBuffer();
      for (int i = 0; i < tokens.length; i++) {
        String token = tokens[i];
        String nextToken = "";
        if (i < tokens.length - 1) {
          nextToken = tokens[i + 1];
        }
        int nextCharSplus = gc.textExtent(currentLineBuffer.toString() + token + nextToken).x;
        if (nextCharSplus < maxWidth) {
          currentLineBuffer.append(token);
        } else {
          if (gc.textExtent(currentLineBuffer.toString() + token).x < maxWidth) {
            //fit word without next token, then end the line
            currentLineBuffer.append(token);
          } else { //else wrap word into lines
            currentLineBuffer.append(wrapText(gc, token, maxWidth));
          }
          if (nextToken.equals(",") || nextToken.equals(";") || nextToken.equals(" ")) {
            cutBuffer.append(currentLineBuffer);
            cutBuffer.append(nextToken); //keep the separator at the end of the line
            cutBuffer.append(System.getProperty("line.separator"));
            if (i + 1 < tokens.length) {
              i++;
            }
          } else {
            cutBuffer.append(currentLineBuffer);
            cutBuffer.append(System.getProperty("line.separator"));
          }
          currentLineBuffer = new StringBuffer();
        }
      }
      cutBuffer.append(currentLineBuffer);
      return cutBuffer.toString().trim();
    } else {
      return cutText(gc, text, maxWidth);
    }
  }

  public void setBoldName(boolean bold) {
    isBoldName = bold;
  }

  /**
   * Draws the status icon and name, then moves clientArea.y below them. Vertical conversation
   * cards use paintPictureAndName instead.
   */
  private void paintName(GC gc, Rectangle clientArea) {
    if (getPerson() == null) {
      return;
    }
    if (!horizontal && convoHandler.enabled()) {
      paintPictureAndName(gc, clientArea);
      return;
    }
    int textHeight = 14;

    int y = clientArea.y + (clientArea.height - textHeight) / 2;

    if ((style & LIVENAME) != SWT.NONE || isMinimal) {

      Font font = gc.getFont();
      FontData fd = gc.getFont().getFontData()[0];
      // Outside OneUI the name is always bold. Under OneUI boldness follows setBoldName, which
      // flashing turns on.
      if (!ColorCache.isOneUITheme()) {
        setBoldName(true);
      }
      if (isBoldName) {
        fd.setStyle(SWT.BOLD);
      }
      if (!isHighContrast) {
        Color b = ColorCache.getColor("HEADING_FOREGROUND"); //$NON-NLS-1$
        if (b == null) {
          b = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
        }
        gc.setForeground(b);
      }

      // Set the text color for the "Name"
      int statusValue = getPerson().getStatus();
      Image statusImage = person.getStatusImage();

      if (!isHighContrast) {
        if (oneui && isTab) { // If this is for a TAB list
          if (isBoldName) {
            gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_ONLINE"));
          } else {
            gc.setForeground(ColorCache.getColor("TAB_REGULAR_FOREGROUND"));
          }
        } else {
          // The listed status values use the online colour. Any other status uses black, or in a
          // tab list a normal-weight offline colour.
          switch (statusValue) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
            case 10:
              if (fgColor != null) {
                gc.setForeground(fgColor);
              } else if (!forTabList) {
                gc.setForeground(onlineColor);
              } else {
                gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_ONLINE"));
              }
              break;
            default:
              if (fgColor != null) {
                gc.setForeground(fgColor);
              } else if (!forTabList) {
                gc.setForeground(org.eclipse.swt.widgets.Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
              } else {
                fd.setStyle(SWT.NORMAL);
                gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_OFFLINE"));
              }
              break;
          }
        }
      }

      // Fonts come from the theme registry, so none is created per paint.
      gc.setFont(getRegisteredFont(fd));
      if (myName != null) {
        int nameX = 0;
        int border = LIVENAME_BORDER;

        if (style == FULL) {
          border = BORDER;
        }
        // The name starts after the photo: 37 + 2 + 2 × 9 = 57 for FULL, with LIVENAME_BORDER used
        // otherwise. Minimal or photo-less cards start at 0, or at LIVENAME_BORDER + 5 for a
        // person with no community id when extended status is on.
        nameX = PERSONA_SIZE + PIC_BORDER * 2 + border * 2;
        int nameY = border - gc.getFontMetrics().getLeading();
        if (isMinimal || (style & IMAGE) == SWT.NONE) {
          nameX = 0;
          if (person.getCommunityId() == null && PlatformUtil.isExtendedStatusEnabled()) {
            nameX = LIVENAME_BORDER + 5;
          }
        }

        if (statusImage != null) {
          final int padding = 5;
          Rectangle r = statusImage.getBounds();
          int img_hi = r.height;
          int img_wi = r.width;
          int status_border = 0;
          if (PlatformUtil.isExtendedStatusEnabled()) {
            status_border = clientArea.width - img_wi - nameY * 2 - 13;
          } else {
            status_border = clientArea.width - img_wi;
          }
          int width2 = 0;
          if (nameX > 37) {
            width2 = status_border - nameX;
          } else {
            width2 = status_border - nameX * 2;
          }
          String name = cutText(gc, myName, width2, style == FULL && wrapText);
          Point tE = gc.textExtent(name);
          double dyImgCenter = (gc.getFontMetrics().getHeight() - img_hi) / 2.0;

          int yImgCenter = (int) Math.floor(dyImgCenter);
          gc.drawImage(statusImage, clientArea.x + nameX + padding, clientArea.y + nameY + yImgCenter);

          Color current = gc.getForeground();
          if (isHighContrast) {
            if (gc.getBackground().equals(Display.getDefault().getSystemColor(SWT.COLOR_BLACK))) {
              gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
            }
          }
          SwtUtils.drawBIDIText(gc, this, name, clientArea.x + nameX + img_wi + nameY + 2, clientArea.y + nameY);
          gc.setForeground(current);
          nameRect = new Rectangle(clientArea.x + nameX + 2, clientArea.y + nameY, img_wi + tE.x + nameY + 2, tE.y);
          clientArea.y = clientArea.y + nameY + Math.max(tE.y, yImgCenter + img_hi);
        } else {
          String name = cutText(gc, myName, clientArea.width - 20, style == FULL && wrapText);
          Point tE = gc.textExtent(name);
          Color current = gc.getForeground();
          if (isHighContrast) {
            gc.setForeground(parent.getForeground());
          }
          SwtUtils.drawBIDIText(gc, this, name, clientArea.x + nameX, clientArea.y + nameY);
          gc.setForeground(current);
          nameRect = new Rectangle(clientArea.x + nameX + 2, clientArea.y + nameY, tE.x + 2, tE.y);
          clientArea.y = clientArea.y + nameY + tE.y;
        }

      }
      gc.setFont(font);
      int x = clientArea.x + clientArea.width - 8;
      // Adjust the arrow location
      if (drawArrow) {
        Image img = null;
        if (SwtUtils.isRunningBidiUI()) {
          img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin_right.png");
        } else {
          img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin.png");
        }

        if (img != null) {
          gc.drawImage(img, x, y);
        }
      }
    }
  }

  boolean drawArrow = false;
  private static boolean OUTLINE_WIDGET = false;

  /**
   * Draws the photo fitted into a PERSONA_SIZE square with its aspect ratio kept, then a rounded
   * frame. imageRect is the frame, and it places the close button, badge and typing icon.
   */
  private void paintPicture(GC gc, Rectangle clientArea) {
    if ((style & IMAGE) == IMAGE) {

      int inset = BORDER;
      int borderIn = BORDER;
      if ((style & DIRECTORY_INFO) == SWT.NONE
              && (style & LIVENAME) == SWT.NONE) {
        inset = 0;
        borderIn = 0;
      }

      synchronized (imageLock) {
        if (persona != null && !persona.isDisposed() && persona.getImageData() != null) {
          Rectangle rec = persona.getBounds();
          int personaWidth = PERSONA_SIZE;
          int personaHeight = PERSONA_SIZE;
          int width = rec.width;
          int height = rec.height;
          int yImage = clientArea.y + inset + PIC_BORDER;
          int xImage = clientArea.x + borderIn + PIC_BORDER;

          if (isImageOnly) {
            xImage = clientArea.x + (clientArea.width - PERSONA_SIZE) / 2;
          }

          // A 100 × 50 photo gives ratio 0.5, is drawn 37 × 18 and moved down (37 − 18) / 2 = 9.
          if (width != height) {
            boolean fakeScale = width > height;
            double ratio = 0.0;
            if (fakeScale) {
              ratio = (double) height / (double) width;
            } else {
              ratio = (double) width / (double) height;
            }
            personaWidth = fakeScale == true ? PERSONA_SIZE : (int) (ratio * PERSONA_SIZE);
            personaHeight = fakeScale == true ? (int) (ratio * PERSONA_SIZE) : PERSONA_SIZE;
            xImage = fakeScale == true ? xImage : xImage + (PERSONA_SIZE - personaWidth) / 2;
            yImage = fakeScale == true ? yImage + (PERSONA_SIZE - personaHeight) / 2 : yImage;
          }

          gc.drawImage(persona, 0, 0, rec.width, rec.height, xImage, yImage, personaWidth, personaHeight);

          // Adjust the arrow location
          int x = clientArea.x + clientArea.width - 8;
          int y = clientArea.y + (clientArea.height - 14) / 2;
          if (drawArrow) {
            Image img = null;
            if (SwtUtils.isRunningBidiUI()) {
              img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin_right.png");
            } else {
              img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin.png");
            }

            if (img != null) {
              gc.drawImage(img, x, y);
            }
          }

          if (isHighContrast == false) {
            gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
          }
          int tempX = xImage;
          int tempY = yImage;
          int tempW = personaWidth;
          int tempH = personaHeight;
          int tempArc = 6;

          if (oneui) {
            gc.setForeground(imgInnerColor);
            gc.drawRoundRectangle(tempX - 1, tempY - 1, tempW + 1, tempH + 1, tempArc, tempArc);
            gc.setForeground(imgOuterColor);
            gc.drawRoundRectangle(tempX - 2, tempY - 2, tempW + 3, tempH + 3, tempArc + 2, tempArc + 2);
            imageRect = new Rectangle(tempX - 2, tempY - 2, tempW + 4, tempH + 4);
          } else {
            gc.drawRoundRectangle(tempX - 1, tempY - 1, tempW + 1, tempH + 1, tempArc, tempArc);
            imageRect = new Rectangle(tempX - 1, tempY - 1, tempW + 2, tempH + 2);
          }
        }
      }
      if ((style & STATUS_IN_IMAGE) == STATUS_IN_IMAGE) {
        Image statusImage = person.getStatusImage();
        if (statusImage != null && !statusImage.isDisposed()) {
          Rectangle imgR = statusImage.getBounds();
          int h = 0;
          int w = 0;
          int tempX = 0;
          int tempY = 0;
          if (OSUtils.isMac()) {
            tempX = imageRect.x + imageRect.width - imgR.width + 11;
            tempY = imageRect.y + imageRect.height - imgR.height + 10;
          } else {
            tempX = imageRect.x + imageRect.width - imgR.width + 5;
            tempY = imageRect.y + imageRect.height - imgR.height + 7;
          }
          if (oneui) {
            gc.drawImage(statusImage, tempX - 1, tempY - 1);
          } else {
            gc.drawImage(statusImage, tempX, tempY);
          }
        }
      }
    }
  }

  private void paintPictureAndName(GC gc, Rectangle clientArea) {
    if (OUTLINE_WIDGET) {
      gc.drawRectangle(clientArea);
    }

    paintPicture(gc, clientArea);
    paintNameByPicture(gc, clientArea);
  }

  /**
   * Conversation layout: the name beside the photo at the top, the time of the last message at the
   * bottom right, and the message text at the bottom through the preview control.
   */
  private void paintNameByPicture(GC gc, Rectangle clientArea) {
    if ((style & LIVENAME) != SWT.NONE || isMinimal) {
      // Adjust the arrow location
      Image img = null;
      if (drawArrow) {
        if (SwtUtils.isRunningBidiUI()) {
          img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin_right.png");
        } else {
          img = ImageCache.getImage(UiPlugin.getDefault(), "images/ST_Sharkfin.png");
        }
        if (img != null) {
          Rectangle r = new Rectangle(clientArea.width, clientArea.y, img.getBounds().width, clientArea.height);
          r.x -= r.width;
          r.y += (r.height - img.getBounds().height) / 2;
          gc.drawImage(img, r.x, r.y);
        }
      }

      Font font = gc.getFont();
      FontData fd = gc.getFont().getFontData()[0];
      if (!ColorCache.isOneUITheme()) {
        setBoldName(true);
      }
      if (isBoldName) {
        fd.setStyle(SWT.BOLD);
      }
      if (!isHighContrast) {
        Color b = ColorCache.getColor("HEADING_FOREGROUND"); //$NON-NLS-1$
        if (b == null) {
          b = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
        }
        gc.setForeground(b);
      }
      if (!isHighContrast) {
        if (oneui && isTab) {
          if (isBoldName) {
            gc.setForeground(ColorCache.getColor("TAB_NORMAL_FOREGROUND_ONLINE"));
          } else {
            gc.setForeground(ColorCache.getColor("TAB_REGULAR_FOREGROUND"));
          }
        }
      }

      gc.setFont(getRegisteredFont(fd));
      if (myName != null) {
        int nameX = 0;
        int border = LIVENAME_BORDER;

        if (style == FULL) {
          border = BORDER;
        }
        nameX = PERSONA_SIZE + PIC_BORDER * 2 + border * 2;
        int nameY = border - gc.getFontMetrics().getLeading();
        if (isMinimal || (style & IMAGE) == SWT.NONE) {
          nameX = 0;
          if (person.getCommunityId() == null && PlatformUtil.isExtendedStatusEnabled()) {
            nameX = LIVENAME_BORDER + 5;
          }
        }

        if (OUTLINE_WIDGET) {
          gc.drawRectangle(clientArea.x, clientArea.y, nameX, clientArea.height);
        }

        // Find the width for the name. Remove image (or 8 points from the right).
        Rectangle nameRect = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
        nameRect.x += nameX;
        nameRect.y += nameY;
        // Leaves room for the arrow image, or 8 pixels without it.
        nameRect.width -= nameRect.x + (img != null ? img.getBounds().width : 8);

        String name = cutText(gc, myName, nameRect.width, style == FULL && wrapText);
        Point tE = gc.textExtent(name);

        nameRect.height = tE.y;
        if (OUTLINE_WIDGET) {
          gc.drawRectangle(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
        }

        this.nameRect = new Rectangle(nameRect.x, nameRect.y, tE.x, tE.y);

        Color current = gc.getForeground();
        if (isHighContrast) {
          gc.setForeground(parent.getForeground());
        }

        SwtUtils.drawBIDIText(gc, this, name, nameRect.x, nameRect.y);
        gc.setForeground(current);

        if (convoHandler.getMessage() != null) {
          // The message is italic while there are unread messages.
          fd.setStyle(getMessageCount() > 0
                  ? SWT.ITALIC
                  : SWT.NORMAL);
          Font f = getRegisteredFont(fd);
          gc.setFont(f);

          if (convoHandler.getWhen() != null) {
            final String when = convoHandler.getWhen();

            nameRect = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
            nameRect.x = nameRect.width - (img != null ? img.getBounds().width : 8);
            nameRect.y = nameRect.height - nameY;

            tE = gc.textExtent(when);

            nameRect.width = tE.x;
            nameRect.height = tE.y + 2;

            nameRect.x -= nameRect.width;
            nameRect.y -= nameRect.height;

            if (OUTLINE_WIDGET) {
              gc.drawRectangle(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
            }
            convoWhenRect = new Rectangle(nameRect.x, nameRect.y, tE.x, tE.y);

            gc.setForeground(ColorCache.getColor("TAB_SUB_TEXT"));
            SwtUtils.drawBIDIText(gc, this, when, nameRect.x, nameRect.y);
          }

          current = gc.getForeground();
          if (isHighContrast) {
            gc.setForeground(parent.getForeground());
          }

          if (convoHandler.getWhen() != null) {
            nameRect.width = nameRect.x - nameX - 5;
            nameRect.x = clientArea.x + nameX;
            nameRect.y = clientArea.height - nameY;
          } else {
            nameRect = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
            nameRect.x += nameX;
            nameRect.y = nameRect.height - nameY;
            nameRect.width -= nameRect.x + (img != null ? img.getBounds().width : 8);
          }

          tE = gc.textExtent(cutText(gc, convoHandler.getMessage(), nameRect.width, style == FULL && wrapText));
          nameRect.height += 3;
          nameRect.y -= nameRect.height;

          if (OUTLINE_WIDGET) {
            gc.drawRectangle(nameRect.x, nameRect.y, nameRect.width, nameRect.height);
          }

          gc.setForeground(ColorCache.getColor("TAB_SUB_TEXT"));
          Matcher m = participantRemove.matcher(convoHandler.getMessage());

          // A "removed … from the group chat" message of type NWAY_TEXT is not passed to the
          // preview.
          Boolean wrap = true;
          if (m.find() && convoHandler.getType().equals("NWAY_TEXT")) {
            wrap = false;
          }
          if (preview != null && wrap) {
            this.preview.setText(gc, nameRect, convoHandler.getMessage(), convoHandler.getType());
            convoTextRect = preview.getBounds();
          }

          gc.setForeground(current);
        }
      }
      gc.setFont(font);
    }
  }

  public void paintArrow(boolean paint) {
    this.drawArrow = paint;
  }

  /**
   * Loads the image from a local file; http URLs are only logged.
   *
   * @param url path of image file
   */
  private void getImageFromURL(String url) {
    // Only local paths are loaded; http URLs are only logged.
    if (url.indexOf("http") == 0) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_34 + url);
        logger.fine(LogMessages.SwtBusinessCardImpl_62);
      }
    } else { // treat it as a file
      final SwtBusinessCardImpl card = this;
      Job job = new Job("GetImageFromFile Job") {
        // index lives on the job, so it counts reschedules of this same job.
        private int index = 0;

        @Override
        protected IStatus run(IProgressMonitor monitor) {
          Image prevImg = null;
          boolean needsDispose = false;
          try {
            String urlToUse = url;
            URL url2 = new URL("file:///" + url); //$NON-NLS-1$

            if (logger.isLoggable(Level.FINE)) {
              logger.fine(LogMessages.SwtBusinessCardImpl_35 + imgUrl);
            }

            if (!url.startsWith("http")) {
              File file = new File(url);
              // A missing or empty file is retried every 300 ms. index runs from 0 to 10, so there
              // are up to 11 retries (about 3.3 s) before falling back.
              if ((!file.exists() || (file.exists() && file.length() == 0)) && index++ <= 10) {
                if (logger.isLoggable(Level.FINE)) {
                  logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_36, file, index));
                }
                this.schedule(300);
                return Status.CANCEL_STATUS;
              }
              // After the retries, fall back to the directory's ImagePath when there is one.
              if (!file.exists() || (file.exists() && file.length() == 0)) {
                String imagePath = getImagePathInDir(person);
                if (imagePath != null) {
                  urlToUse = imagePath;
                  url2 = new URL("file:///" + urlToUse); //$NON-NLS-1$
                  if (logger.isLoggable(Level.FINE)) {
                    logger.fine(LogMessages.SwtBusinessCardImpl_37 + imagePath);
                  }
                }
              }
            }
            Image myImg = createByDescriptor(url2, urlToUse);
            if (myImg != null) {
              // If the card was pointed at another URL while loading, this result is not
              // installed.
              if (!url.equals(imgUrl)) {
                return Status.CANCEL_STATUS;
              }
              // The swap happens under imageLock. The previous image is disposed in finally, after
              // the lock is released, and never when it is the shared noImage.
              synchronized (imageLock) {
                prevImg = persona;
                persona = myImg;

                if (prevImg != null && !prevImg.isDisposed() && prevImg != noImage && persona != prevImg) {
                  needsDispose = true;
                }

                if (logger.isLoggable(Level.FINE)) {
                  logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_38, myImg, person));
                }
              }
            } else {
              synchronized (imageLock) {
                prevImg = persona;
                persona = noImage;

                if (logger.isLoggable(Level.FINE)) {
                  logger.fine(NLS.bind(LogMessages.SwtBusinessCardImpl_39, person));
                }

                if (prevImg != null && !prevImg.isDisposed() && prevImg != noImage) {
                  needsDispose = true;
                }
              }
            }
            // The redraw is posted to the UI thread and checks disposal again there, because the
            // card can be disposed in between.
            if (!card.isDisposed()) {
              SwtBusinessCardImpl.this.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                  if (!card.isDisposed()) {
                    card.redraw();
                  }
                }
              });
            }
          } catch (Throwable t) {
            if (logger.isLoggable(Level.FINE)) {
              logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_21 + url, t);
            }

            // On any failure the card falls back to the placeholder, and the image it replaced is
            // disposed.
            prevImg = null;
            needsDispose = false;

            synchronized (imageLock) {
              prevImg = persona;
              if (prevImg != null && !prevImg.isDisposed() && prevImg != noImage) {
                needsDispose = true;
              }

              persona = noImage;
            }

            if (!card.isDisposed()) {
              SwtBusinessCardImpl.this.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                  if (!card.isDisposed()) {
                    card.redraw();
                  }
                }
              });
            }

          } finally {

            if (needsDispose) {
              if (prevImg != null) {
                prevImg.dispose();
              }
            }
          }
          return Status.OK_STATUS;
        }
      };

      job.setSystem(true);
      job.schedule();
    }
  }

  /**
   * Returns null when the file is missing or no image can be made, since createImage(false) gives
   * null instead of a default image on failure. The caller owns the returned image.
   */
  private Image createByDescriptor(URL url2, String urlToUse) {
    if (new File(urlToUse).exists() == false) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_67 + urlToUse);
      }
      return null;
    }
    ImageDescriptor descriptor = ImageDescriptor.createFromURL(url2);
    if (descriptor == null) {

      return null;
    }

    Image myImg = null;
    try {
      myImg = descriptor.createImage(false);

      logger.info(LogMessages.SwtBusinessCardImpl_64 + myImg);

    } catch (Exception t1) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_66 + urlToUse);
      }
    }
    return myImg;
  }

  @Override
  public String toString() {
    return myName + ": " + super.hashCode();
  }

  /**
   * Asks the people service to download a person's photo when its ImagePath is an http URL. It
   * creates empty directory info on the person when there is none, and uses the given URL when no
   * ImagePath is set.
   */
  private static class DownloadImageJob extends Job {
    private final Person m_person;
    private String imageUrl;

    public DownloadImageJob(Person person) {
      super("DownloadImageJob");
      m_person = person;
    }

    public DownloadImageJob(Person person, String imageUrl) {
      super("DownloadImageJob");
      m_person = person;
      this.imageUrl = imageUrl;
    }

    public Person getPerson() {
      return m_person;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
      IStatus ret = Status.OK_STATUS;
      if (monitor.isCanceled()) {
        ret = Status.CANCEL_STATUS;
      } else {
        DirectoryInfo directoryInfo = m_person.getDirectoryInfo();
        if (directoryInfo == null) {
          directoryInfo = new DirectoryInfoImpl();
          m_person.setDirectoryInfo(directoryInfo);
        }
        String imgPath = null;
        imgPath = (String) directoryInfo.get("ImagePath");
        if (imgPath == null || imgPath.isEmpty()) {
          if (imageUrl != null && imageUrl.indexOf("http") == 0) {
            imgPath = imageUrl;
            directoryInfo.put("ImagePath", imgPath);
          }
        }
        if (imgPath != null && imgPath.indexOf("http") == 0) {
          PeopleServiceInternal service = PeopleUtil.getPeopleService();
          if (service != null) {
            try {
              service.requestImageDownload(m_person);
              if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_29 + m_person);
                logger.log(Level.FINE, (String) m_person.getDirectoryInfo().get("ImagePath"));
              }
            } catch (Exception e) {
              logger.warning(LogMessages.SwtBusinessCardImpl_57);
            }
          }
        }
      }
      return ret;
    }
  }

  @Override
  public void done(IJobChangeEvent event) {
    if (event.getJob() instanceof DownloadImageJob) {
      DownloadImageJob job = (DownloadImageJob) event.getJob();
      if (job.getPerson().equals(person)) {
        job.removeJobChangeListener(this);
        if (toDownload != null && toDownload.contains(person.getId())) {
          toDownload.remove(person.getId());
          if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_33 + person.getId());
          }
        }
      }
    }
  }

  @Override
  public void aboutToRun(IJobChangeEvent event) {
  }

  @Override
  public void awake(IJobChangeEvent event) {
  }

  @Override
  public void running(IJobChangeEvent event) {
  }

  @Override
  public void scheduled(IJobChangeEvent event) {
  }

  @Override
  public void sleeping(IJobChangeEvent event) {
  }

  private Rectangle timeRect = null;
  private Timer clock = null;

  /**
   * Builds "city, state, postal code, country" from the non-blank parts, skipping the literal text
   * "null". Then it appends " / " and the person's current time as "h:mm a". Returns null when
   * nothing was added.
   */
  private String getLocationString(Location loc) {
    StringBuffer locn = new StringBuffer();
    if (loc != null) {
      String city = loc.getCity();
      String state = loc.getState();
      String country = loc.getCountryName();
      String zipCode = loc.getPostalCode();

      if (city != null && city.trim().length() > 0 && !"null".equals(city)) { //$NON-NLS-1$
        locn.append(city.trim());
      }

      if (state != null && state.trim().length() > 0 && !"null".equals(state)) { //$NON-NLS-1$
        if (locn.length() > 0) {
          locn.append(", ");//$NON-NLS-1$
        }
        locn.append(state.trim());
      }

      if (zipCode != null && zipCode.trim().length() > 0 && !"null".equals(zipCode)) { //$NON-NLS-1$
        if (locn.length() > 0) {
          locn.append(", ");//$NON-NLS-1$
        }
        locn.append(zipCode.trim());
      }

      if (country != null && country.trim().length() > 0 && !"null".equals(country)) { //$NON-NLS-1$
        if (locn.length() > 0) {
          locn.append(", "); //$NON-NLS-1$
        }
        locn.append(country.trim());
      }
      
      
      String timeZoneId = loc.getTimeZoneId();
      String IBMTimeZoneFormat = null;
      IBMTimeZoneFormat = loc.getActualTimeZoneId();

      if (IBMTimeZoneFormat != null) {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_58 + IBMTimeZoneFormat);
        }
      } else {
        if (logger.isLoggable(Level.FINE)) {
          logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_58 + IBMTimeZoneFormat);
        }
      }
      
      // If we have an IBMTimeZoneFormat get the time from the TimeZone object
      if (IBMTimeZoneFormat != null && !IBMTimeZoneFormat.equals("")) {
        SimpleDateFormat df = new SimpleDateFormat("h:mm a");
        df.setTimeZone(TimeZone.getTimeZone(IBMTimeZoneFormat));

        String timeString = df.format(new Date());
        if (locn.length() > 0) {
          locn.append(" / ");
        }
        if (timeRect == null) {
          timeRect = new Rectangle(0, 0, 0, 0);
        }

        locn.append(timeString);

        if (gmtCalendar == null) {
          gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }
        gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date d = new Date();
        gmtCalendar.setTime(d);

        if (clock == null) {
          clock = new Timer("SwtBusinessCardLocationRefreshTimer");
          clock.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
              line3 = refreshLine3Field();
              getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                  if (SwtBusinessCardImpl.this != null && !SwtBusinessCardImpl.this.isDisposed()) {
                    SwtBusinessCardImpl.this.redraw();
                  }
                }
              });
            }
          }, 0, 60000);
        }

      // If no IBMTimeZoneFormat try to find formatted timeZoneId
      } else {
        // Anything thrown while parsing the offset is dropped, and text already appended stays.
        try {
          if (timeZoneId != null && timeZoneId.length() > 0) {
            boolean success = true;
            boolean ahead = true;
            //allow different formats here assuming they are all GMT strings, (GMT-6, GMT -6:00 etc)
            if (timeZoneId.indexOf("+") != -1 && timeZoneId.indexOf(")") != -1) {
              ahead = true;
              timeZoneId = timeZoneId.substring(timeZoneId.indexOf("+"), timeZoneId.indexOf(")")).trim();
            } else if (timeZoneId.indexOf("-") != -1 && timeZoneId.indexOf(")") != -1) {
              ahead = false;
              timeZoneId = timeZoneId.substring(timeZoneId.indexOf("-"), timeZoneId.indexOf(")")).trim();
            } else if (timeZoneId.indexOf("-") != -1 && timeZoneId.indexOf(")") == -1) {
              ahead = false;
              timeZoneId = timeZoneId.substring(timeZoneId.lastIndexOf("-")).trim();
            }
            if (timeZoneId.indexOf("-") == 0) {
              ahead = false;
              timeZoneId = timeZoneId.substring(1).trim();
            } else if (timeZoneId.indexOf("+") == 0) {
              ahead = true;
              timeZoneId = timeZoneId.substring(1).trim();
            }

            // "5:30" gives 5 × 3 600 000 + 30 × 60 000 = 19 800 000 ms.
            if (timeZoneId.indexOf(":") != -1) { //hours and minutes separated by a colon (6:00)
              int a = 0;

              try {
                a = Integer.parseInt(timeZoneId.substring(0, timeZoneId.indexOf(":")));

                millSec = a * 60 * 60 * 1000;
                int b = Integer.parseInt(timeZoneId.substring(timeZoneId.indexOf(":") + 1));
                millSec += b * 60 * 1000;
              } catch (NumberFormatException e) {
                success = false;
              }
            } else if (timeZoneId.length() > 2) { //hours and minutes without separator (600)
              int a = 0;
              String temp = timeZoneId.substring(0, timeZoneId.length() - 2);
              String temp2 = timeZoneId.substring(timeZoneId.length() - 2);
              int b = 0;
              try {
                a = Integer.parseInt(temp);
              } catch (NumberFormatException e) {
                success = false;
              }
              if (temp2.compareTo("00") != 0) {
                if (temp2.charAt(0) == '0') {
                  temp2 = temp2.substring(1);
                }
                try {
                  b = Integer.parseInt(temp2);
                } catch (NumberFormatException e) {
                  success = false;
                }
              }

              millSec = a * 60 * 60 * 1000;
              millSec += b * 60 * 1000;
            } else { //hours only (6)
              int a = 0;
              try {
                a = Integer.parseInt(timeZoneId);
                int b = 0;
                millSec = a * 60 * 60 * 1000;
                millSec += b * 60 * 1000;
              } catch (NumberFormatException e) {
                success = false;
              }
            }

            if (logger.isLoggable(Level.FINE)) {
              logger.log(Level.FINE, LogMessages.SwtBusinessCardImpl_59 + success);
            }
            if (success) {
              if (gmtCalendar == null) {
                gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
              }
              gmtCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
              Date d = new Date();
              gmtCalendar.setTime(d);

              if (clock == null) {
                clock = new Timer("SwtBusinessCardLocationRefreshTimer");
                clock.scheduleAtFixedRate(new TimerTask() {
                  @Override
                  public void run() {
                    line3 = refreshLine3Field();
                    getDisplay().asyncExec(new Runnable() {
                      @Override
                      public void run() {
                        if (SwtBusinessCardImpl.this != null && !SwtBusinessCardImpl.this.isDisposed()) {
                          SwtBusinessCardImpl.this.redraw();
                        }
                      }
                    });
                  }
                }, 0, 60000);
              }

              // The GMT instant is moved by the offset and back by the local raw offset and DST
              // saving. Formatting it in the default zone then shows the wall time at that offset.
              // Example: local UTC+1 without DST and offset +5:30 move it by 5.5 h − 1 h = 4.5 h.
              long milsec = gmtCalendar.getTimeInMillis();
              long dst = 0;
              if (ahead) {
                dst = milsec + millSec - localGMTOffset - daylightSaving;
              } else {
                dst = milsec - millSec - localGMTOffset - daylightSaving;
              }

              gmtCalendar.setTimeInMillis(dst);
              if (timeZoneId != null && timeZoneId.trim().length() > 0 && !"null".equals(timeZoneId)) {
                if (locn.length() > 0) {
                  locn.append(" / ");//$NON-NLS-1$
                }
                if (timeRect == null) {
                  timeRect = new Rectangle(0, 0, 0, 0);
                }
                locn.append(new SimpleDateFormat("h:mm a").format(gmtCalendar.getTime()));
              }

            } else {
              // If it's still not formatted properly add it untouched
              if (timeZoneId != null && timeZoneId.trim().length() > 0 && !"null".equals(timeZoneId)) {
                if (locn.length() > 0) {
                  locn.append(" / ");
                }
                locn.append(timeZoneId);
              }
            }
          }
        } catch (Throwable t) {
        }
      }
    }
    
    // If no characters could be added to String buffer return null
    if (locn.length() == 0) {
      locn = null;
      return null;
    }
    return locn.toString();

  }

  @Override
  public void setHoverBusinessCard(com.ibm.rcp.realtime.livenames.ui.HoverBusinessCard hoverCard) {
    this.hoverCard = hoverCard;
  }

  private void clearButtonState() {
    closeButtonArmed = false;
    closeButtonState = BUTTON_NONE;
    chatButtonArmed = false;
    chatButtonState = BUTTON_NONE;
  }

  /**
   * Stores closeRect for hit testing. On a short card it sits at the right edge, vertically
   * centred; on a tall card it straddles the left border at the top of the photo frame.
   */
  private void drawCloseButton(GC buffer, Rectangle clientArea2) {
    final Image close = ImageCache.getImage("images/ST_Close_x_h1.png");
    if (close == null) {
      return;
    }
    int inset = BORDER;
    if (style != FULL) {
      inset = LIVENAME_BORDER;
    }
    //calculate button size
    final Rectangle imageBounds = close.getBounds();
    //calculate and store the button location
    if (clientArea2.height < MINIMUM_SIZE_FULL) {
      closeRect = new Rectangle(clientArea2.width - inset - imageBounds.width, (clientArea2.height - imageBounds.height) / 2,
              imageBounds.width, imageBounds.height);
    } else {
      closeRect = new Rectangle(inset - imageBounds.width / 2, imageRect.y - 3,
              close.getBounds().width, imageBounds.height);
    }

    if (isFocus == true || isEntered == true) {
      // With acceptFirstFocusEvent off, the first focus-only draw skips the button once; this flag
      // is static and shared by all cards.
      if (isFocus && !acceptFirstFocusEvent && !firstFocusEvent && firstFocusClose) {
        // skip the first focus event
        firstFocusClose = false;
        return;
      }
    } else {
      return;
    }

    buffer.drawImage(close, closeRect.x, closeRect.y);

    if (closeButtonState == BUTTON_HOVER || closeButtonState == BUTTON_ARMED) {
      final Image close2 = ImageCache.getImage("images/ST_Close_x_h2.png");
      if (close2 != null) {
        buffer.drawImage(close2, closeRect.x, closeRect.y);
      }
    }

    if (closeFocused) {
      buffer.setForeground(getForeground());
      buffer.drawFocus(closeRect.x, closeRect.y, closeRect.width, closeRect.height);
    }
  }
  private boolean nameFocused = false;
  private boolean closeFocused = false;
  private boolean extraFocused = false;

  /**
   * Escape closes and removes any conversation without asking. Return activates the focused
   * sub-item or prepares the context menu. Tab moves focus among the name, close button and expand
   * button inside the card, and e.doit = true lets focus leave the card. Every traverse is passed
   * on to the parent unless the card is transparent.
   */
  private void onTraverse(Event e) {
    switch (e.detail) {
      case SWT.TRAVERSE_ESCAPE:
        if (closeEsc()) {
          if (!convoHandler.enabled()) {
            close();
          } else {
            if (!convoHandler.hasData()) {
              close();
            } else {
              convoHandler.remove();
              close();
            }
          }
        }
        break;
      case SWT.TRAVERSE_RETURN:
        if (closeFocused) {
          close();
        } else if (extraFocused) {
          toggleExtraInfo();
        } else if (nameFocused) {
          if (person != null && person.getContactId() == null) {
            return;
          }
          PersonAction chatAction = getPersonAction(PERSON_ACTION_CHAT);
          chatAction.run();
        } else { //show popup
          showPopupMenu(true);
        }
        break;
      case SWT.TRAVERSE_TAB_PREVIOUS:
        if (extraFocused) {
          extraFocused = false;
          if (drawCloseButton) {
            closeFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          } else {
            nameFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          }
        } else if (closeFocused) {
          closeFocused = false;
          nameFocused = true;
          getAccessible().setFocus(ACC.CHILDID_SELF);
        } else if (nameFocused) {
          nameFocused = false;
          if (!closable) {
            e.doit = true;
            break;
          }
          if (hoverCard == null) {
            e.doit = true;
            break;
          }
          if (extraInfo != null && style == FULL) {
            extraFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          } else if (drawCloseButton) {
            closeFocused = true;
          }

        }
        redraw();
        break;
      case SWT.TRAVERSE_TAB_NEXT:
        if (nameFocused) {
          nameFocused = false;
          if (drawCloseButton) {
            closeFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          } else if (extraInfo != null && style == FULL) {
            extraFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          } else if (!closable) {
            e.doit = true;
            break;
          }
        } else if (closeFocused) {
          closeFocused = false;
          if (extraInfo != null && style == FULL) {
            extraFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          } else if (!closable) {
            e.doit = true;
            break;
          } else if (hoverCard == null && !onlyFirstStackCard) {
            e.doit = true;
            break;
          } else {
            nameFocused = true;
            getAccessible().setFocus(ACC.CHILDID_SELF);
          }
        } else if (extraFocused) {
          extraFocused = false;
          if (!closable) {
            e.doit = true;
            break;
          }
          nameFocused = true;
          getAccessible().setFocus(ACC.CHILDID_SELF);
        } else if (hoverCard == null && !nameFocused && !closeFocused && !extraFocused) {
          nameFocused = true;
          getAccessible().setFocus(ACC.CHILDID_SELF);
        }
        redraw();
        break;
      case SWT.TRAVERSE_PAGE_PREVIOUS:
      case SWT.TRAVERSE_PAGE_NEXT:
        e.doit = true;
        break;
      default:
        break;
    }

    //bubble the traverse event to the parent
    if (!isTransparent && !isDisposed() && getParent() != null && !getParent().isDisposed()) {
      getParent().notifyListeners(SWT.Traverse, e);
    }
  }

  private boolean prevControlFocused = false;
  private static boolean firstFocusEvent = true;
  private static boolean acceptFirstFocusEvent = true;
  private static boolean firstFocusClose = true;

  /**
   * Records whether focus comes from the control before this one, so onFocus starts on the name.
   */
  @Override
  public boolean forceFocus() {
    if (SwtUtils.isPreviousChild(getDisplay().getFocusControl(), this)) {
      prevControlFocused = true;
    } else {
      prevControlFocused = false;
    }
    return super.forceFocus();
  }

  /**
   * Set the business card focus, always treating the previous control as focused.
   */
  public boolean selectFocus() {
    prevControlFocused = true;
    return super.forceFocus();
  }

  /**
   * @param acceptFirstFocusEvent false to ignore the first focus event
   */
  protected static void setAcceptFirstFocusEvent(boolean acceptFirstFocusEvent) {
    // Also re-arms the one-time skip of the first close-button draw.
    SwtBusinessCardImpl.acceptFirstFocusEvent = acceptFirstFocusEvent;
    SwtBusinessCardImpl.firstFocusEvent = true;
    SwtBusinessCardImpl.firstFocusClose = true;
  }

  /**
   * firstFocusEvent and acceptFirstFocusEvent are static. With acceptFirstFocusEvent false, only
   * the first FocusIn across all cards is ignored until setAcceptFirstFocusEvent runs again.
   */
  private void onFocus(Event event, boolean focused) {
    isFocus = focused;
    if (isFocus) {
      if (!acceptFirstFocusEvent && firstFocusEvent) {
        // ignore the first focus event
        firstFocusEvent = false;
        return;
      }

      //maintain the previously selected focus item, else focus a control in first composite hierarchy
      if (hoverCard == null && !nameFocused && !closeFocused && !extraFocused) {
        //default focus
        prevControlFocused = true;
        nameFocused = true;
      } else if (isTransparent) {
        nameFocused = true;
      } else {
        nameFocused = false;
        closeFocused = false;
        extraFocused = false;
        // Focus goes to the name when the previous control had focus or the card is in a hover
        // card. Otherwise it goes to the expand button, then the close button, then the name.
        if (prevControlFocused) {
          nameFocused = true;
        } else if (hoverCard != null) {
          nameFocused = true;
        } else { //fallback on first focusable object in the control
          if (extraInfo != null) {
            extraFocused = true;
          } else if (closable) {
            closeFocused = true;
          } else {
            nameFocused = true;
          }
        }
      }
      getAccessible().setFocus(ACC.CHILDID_SELF);
    } else {
      nameFocused = false;
      closeFocused = false;
    }
    redraw();

    //notify parent
    if (!isTransparent) {
      getParent().notifyListeners(isFocus
              ? SWT.FocusIn
              : SWT.FocusOut, event);
    }
  }
  private int longest = 0;
  protected Color fgColor;

  /**
   * Keeps the width of the widest bold label seen.
   */
  private void setLongest(String s) {
    GC gc = new GC(this);
    FontData fd = gc.getFont().getFontData()[0];
    fd.setStyle(SWT.BOLD);
    gc.setFont(getRegisteredFont(fd));
    if (longest == 0) {
      longest = gc.textExtent(s).x;
    }
    if (gc.textExtent(s).x > longest) {
      longest = gc.textExtent(s).x;
    }
    gc.dispose();
  }

  /**
   * Label, value pairs for e-mail, telephone and address, or location when there is no address.
   * null when extra info is off or nothing is found.
   */
  private String[] getExtraInfo() {
    if (isShowingExtraInfo) {
      final DirectoryInfo di = person.getDirectoryInfo();
      if (di != null) {
        final Map attrs = di.getAttributes();
        if (attrs != null) {
          final ArrayList list = new ArrayList(3);
          Object val = attrs.get("MailAddress");
          if (val != null) {
            list.add(com.ibm.collaboration.realtime.directory.strings.Messages.email);
            setLongest(com.ibm.collaboration.realtime.directory.strings.Messages.email);
            list.add(val);
          }
          val = attrs.get("Telephone");
          if (val != null) {
            list.add(com.ibm.collaboration.realtime.directory.strings.Messages.telephone);
            setLongest(com.ibm.collaboration.realtime.directory.strings.Messages.telephone);
            list.add(val);
          }
          val = attrs.get("Address");
          if (val != null) {
            list.add(com.ibm.collaboration.realtime.directory.strings.Messages.address);
            setLongest(com.ibm.collaboration.realtime.directory.strings.Messages.address);
            list.add(val);
          } else {
            val = attrs.get("Location");
            if (val != null) {
              list.add(com.ibm.collaboration.realtime.directory.strings.Messages.location);
              setLongest(com.ibm.collaboration.realtime.directory.strings.Messages.location);
              list.add(val);
            }
          }
          if (list.isEmpty()) {
            return null;
          }
          return (String[]) list.toArray(new String[list.size()]);
        }
      }
    }
    return null;
  }

  @Override
  public void setShowExtraInfo(boolean state) {
    this.isShowingExtraInfo = state;
    extraInfoOn = state;
    redraw();
    if (hoverCard != null) {
      repackCard();
    }
  }

  @Override
  public Point getMessageLocation() {
    // 57 with default sizes: the photo, its border and 2 × BORDER.
    int x = PERSONA_SIZE + PIC_BORDER * 2 + BORDER * 2;
    int y = nameRect.height + 10;
    return new Point(x, y);
  }

  @Override
  public void redraw() {
    if (isTransparent) {
      if (parent instanceof MyBusinessCard) {
        parent.getParent().redraw();
      } else {
        parent.redraw();
      }
    } else {
      super.redraw();
    }
  }

  @Override
  public void setLiveNameMenuPartContext(String menuId) {
    strCurPartContext = menuId;
  }
  private boolean forTabList = false;

  public void setSelectedForeground(Color fgColor) {
    this.fgColor = fgColor;
  }

  public void setSelectedForeground(Color fgColor, boolean isForTabList) {
    this.fgColor = fgColor;
    this.forTabList = isForTabList;
  }

  private void repackCard() {
    if (hoverCard instanceof HoverBusinessCard) {
      ((HoverBusinessCard) hoverCard).repack();
    }
  }

  /**
   * Texts over 100 characters are word-wrapped at 300 pixels.
   */
  @Override
  public void setToolTipText(String text) {
    if (text != null && text.length() > 100) {
      GC gc = new GC(this);
      String wrapped = cutText(gc, text, 300, true);
      gc.dispose();
      super.setToolTipText(wrapped);
    } else {
      super.setToolTipText(text);
    }
  }

  @Override
  public Point computeSize(int wHint, int hHint) {
    // Fixed-layout styles and hover cards report their content size and ignore the hints unless
    // expandToSpace is set.
    if (!expandToSpace && (hoverCard != null || style == FULL || style == IMAGE || style == LIVENAME)) {
      Point p1 = getTotalSize();
      if (p1 != null) {
        return p1;
      }
    }
    return super.computeSize(wHint, hHint == SWT.DEFAULT ? hHint : hHint + 5);

  }

  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    if (!expandToSpace && (hoverCard != null || style == FULL || style == IMAGE || style == LIVENAME)) {
      Point p1 = getTotalSize();
      if (p1 != null) {
        return p1;
      }
    }
    return super.computeSize(wHint, hHint == SWT.DEFAULT ? hHint : hHint + 5, changed);
  }

  private boolean expandToSpace = false;
  private static ArrayList<String> toDownload;

  @Override
  public void setExpandToSpace(boolean expandToSpace) {
    this.expandToSpace = expandToSpace;
  }

  /**
   * Vertical conversation cards fix h at 81, under WIDTH_TO_IMAGE (82), so they always get (BORDER
   * + 1) × 2 + PERSONA_SIZE = 20 + 37 = 57 with default sizes.
   */
  @Override
  public int getMinimumHeight(int h) {
    if (!horizontal && convoHandler.enabled()) {
      h = 81;
    }

    if (h < WIDTH_TO_IMAGE) {
      return (BORDER + 1) * 2 + PERSONA_SIZE;
    }

    Point p = new Point(0, 0);
    if (person != null) {
      Image statusImage = person.getStatusImage();
      if (statusImage != null) {
        Rectangle r = statusImage.getBounds();
        p.x = r.width;
        p.y = r.height;
      }
      GC gc = new GC(this);
      FontData fd = gc.getFont().getFontData()[0];
      fd.setStyle(SWT.BOLD);
      gc.setFont(getRegisteredFont(fd));
      Point tE = gc.textExtent(person.getDisplayName());
      p.x += tE.x;
      p.y = Math.max(p.y, tE.y) + 1 * LIVENAME_BORDER;
      if (ColorCache.isOneUITheme()) {
        p.y = p.y + 4;
      }
      gc.dispose();
      return p.y;
    } else if (h > WIDTH_TO_IMAGE) {
      return (BORDER + 1) * 2 + PERSONA_SIZE;
    }

    GC gc = new GC(this);
    FontData fd = gc.getFont().getFontData()[0];
    fd.setStyle(SWT.BOLD);
    fd.height = 16f;
    gc.setFont(getRegisteredFont(fd));
    p.y = Math.max(14, gc.textExtent("hi").y) + 2 * LIVENAME_BORDER;
    gc.dispose();
    return p.y;
  }

  private Point size;
  private Rectangle prevClientArea;

  /**
   * Preferred size for a width hint. The result is cached against the client area with the hint
   * applied. Code that changes the content sets prevClientArea to null to force a recompute.
   */
  protected Point computeSizeFromWidth(int wHint) {
    Rectangle rec = getClientArea();
    if (wHint != SWT.DEFAULT) {
      rec.width = wHint;
    }
    if (prevClientArea != null && prevClientArea.equals(rec)) {
      return size;
    }
    prevClientArea = rec;

    // Image-only styles: the photo plus BORDER on each side, 37 + 18 = 55 square with default
    // sizes.
    if ((style & IMAGE) == IMAGE && style != FULL) {
      Point p = new Point(0, 0);
      p.x = PERSONA_SIZE + 2 * BORDER;
      p.y = PERSONA_SIZE + 2 * BORDER;
      size = p;
      return p;
    } else if ((style & LIVENAME) == LIVENAME && style != FULL) {
      Point p = new Point(0, 0);
      if (person != null) {
        Image statusImage = person.getStatusImage();
        if (statusImage != null) {
          Rectangle r = statusImage.getBounds();
          p.x = r.width;
          p.y = r.height;
        }
        GC gc = new GC(this);
        FontData fd = gc.getFont().getFontData()[0];
        fd.setStyle(SWT.BOLD);
        gc.setFont(getRegisteredFont(fd));
        Point tE = (myName != null ? gc.textExtent(myName) : gc.textExtent(person.getDisplayName()));
        p.x += tE.x + 2*BORDER;
        if (drawCloseButton) {
          p.x += (BORDER + 16);
        }
        int width = gc.textExtent("9").x;  // add space to show number of IMs
        p.x += width;
        p.y = Math.max(p.y, tE.y) + 1 * LIVENAME_BORDER;
        if (ColorCache.isOneUITheme()) {
          p.y = p.y + 4;
        }
        gc.dispose();
        size = p;
        return p;
      }

      // Without a person: one bold text line with LIVENAME_BORDER above and below.
      GC gc = new GC(this);
      FontData fd = gc.getFont().getFontData()[0];
      fd.setStyle(SWT.BOLD);
      gc.setFont(getRegisteredFont(fd));
      p.y = Math.max(14, gc.textExtent("hi").y) + 2 * LIVENAME_BORDER;
      gc.dispose();
      size = p;
      return p;
    }

    Point p = null;
    if (person != null) {
      p = new Point(0, 0);
      GC gc = new GC(this);
      FontMetrics fontM = gc.getFontMetrics();
      Point tE = gc.textExtent(person.getDisplayName());
      p.x += tE.x;
      int heightName = tE.y;
      int yPadding = 3;
      if (BORDER - fontM.getLeading() > 0) {
        yPadding = BORDER - fontM.getLeading();
      }
      p.y = yPadding;

      int x = PERSONA_SIZE + PIC_BORDER * 2 + BORDER * 2;
      // The wrapping width assumes at least 300 pixels: with default sizes, 300 − 18 − 57 = 225.
      int width = Math.max(rec.width, 300) - 2 * BORDER - x;

      if (brandImage != null) {
        width = width - brandImage.getBounds().width;
      }

      if (extraInfo != null) {
        width = width - BORDER - 16;
      }

      String line2str = null;
      String line3str = null;
      String line4str = null;
      int maxHeight = 3 * tE.y;
      int line_count = 0;
      if (line2 != null) {
        line2str = line2;
        if (gc.textExtent(line2).x + longest + BORDER >= width) {
          line2str = cutText(gc, line2, width, wrapText);
        }
        tE = gc.textExtent(line2str);
        p.y = p.y + tE.y;
        if (tE.y > heightName) {
          p.y += 3;
        }
      } else {
        // A missing line still reserves one name-line height and is counted, which keeps a
        // three-line block.
        p.y += heightName;
        line_count++;
      }

      if (line3 != null) {
        line3str = line3;
        if (gc.textExtent(line3).x + longest + BORDER >= width) {
          line3str = cutText(gc, line3, width, wrapText);
        }
        tE = gc.textExtent(line3str);
        p.y = p.y + tE.y;
        if (tE.y > heightName) {
          p.y += 3;
        }
      } else {
        p.y += heightName;
        line_count++;
      }

      if (line4 != null) {
        line4str = line4;
        if (gc.textExtent(line4).x + longest + BORDER >= width) {
          line4str = cutText(gc, line4, width, wrapText);
        }
        tE = gc.textExtent(line4str);
        p.y = p.y + tE.y;
        if (tE.y > heightName) {
          p.y += 3;
        }
      } else {
        p.y += heightName;
        line_count++;
      }

      // Gives back reserved heights while the total, less one line, is above three name lines.
      while (p.y - heightName > maxHeight && line_count > 0) { //remove blank height from end of text
        p.y -= heightName;
        line_count--;
      }

      //move the extra info down
      if (hoverCard != null) {
        p.y += BORDER;
      }

      String[] extraInfo = this.extraInfo;
      if (extraInfo != null && extraInfoOn) {
        p.y += 2 * yPadding;
        for (int i = 0; i < extraInfo.length; i = i + 2) { // Equivalent of <dl><dt>extraInfo[i]</dt><dd>extraInfo[i+1]</dd></dl>
          String line = extraInfo[i + 1];
          if (gc.textExtent(line).x + longest + BORDER >= width) {
            line = cutText(gc, line, width, true);
          }
          tE = gc.textExtent(line);
          p.y = p.y + tE.y;
          if (i < extraInfo.length - 1) {
            p.y += yPadding;
            if (isHighContrast) {
              p.y += 2 * fontM.getLeading();
            }
          }
        }
      }

      // The name is measured bold, as it is drawn.
      FontData fd = gc.getFont().getFontData()[0];
      fd.setStyle(SWT.BOLD);
      gc.setFont(getRegisteredFont(fd));
      String text = myName;
      int maxImageHeight = gc.textExtent(text).y;
      fontM = gc.getFontMetrics();
      yPadding = 3;
      if (BORDER - fontM.getLeading() > 0) {
        yPadding = BORDER - fontM.getLeading();
      }
      Image statusImage = person.getStatusImage();
      if (statusImage != null) {
        Rectangle r = statusImage.getBounds();
        width = width - r.width;

        int h = r.height;
        double dy = (gc.textExtent(text).y - h) / 2.0;
        int y = (int) Math.floor(dy);
        if (gc.textExtent(text).x > width) {
          text = cutText(gc, text, width, wrapText);
          tE = gc.textExtent(text);
          if (tE.y > maxImageHeight) {
            // tE.y / maxImageHeight is the number of lines the wrapped name takes (integer
            // division): 32 / 16 adds 2 × yPadding.
            p.y = p.y + yPadding * (tE.y / maxImageHeight);
          }
        }
        p.y = p.y + yPadding
                + Math.max(gc.textExtent(text).y, y + h);
      } else {
        if (gc.textExtent(text).x > width) {
          text = cutText(gc, text, width, wrapText);
          tE = gc.textExtent(text);
          if (tE.y > maxImageHeight) {
            p.y = p.y + yPadding * (tE.y / maxImageHeight);
          }
        }
        p.y = p.y + gc.textExtent(text).y + yPadding;
      }
      gc.dispose();
    }
    size = p;
    return p;
  }

  @Override
  public Point getTotalSize() {
    return computeSizeFromWidth(SWT.DEFAULT);
  }

  public void setBrandingImage(Image image) {
    this.brandImage = image;
  }

  public void setOnlyFirstStackCard(boolean onlyFirstStackCard) {
    this.onlyFirstStackCard = onlyFirstStackCard;
  }

  public boolean isOnlyFirstStackCard() {
    return onlyFirstStackCard;
  }

  public void setFocusForShiftTab() {
    if (style == FULL && extraInfo != null) {
      isFocus = true;
      extraFocused = true;
    }
  }

  public String getName() {
    return myName;
  }

  public Color getForegroundColor() {
    return fgColor;
  }

  public Color getBackgroundTo() {
    return to;
  }

  public Color getBackgroundFrom() {
    return from;
  }

  private String getImagePathInDir(Person p) {
    final DirectoryInfo directoryInfo = p.getDirectoryInfo();
    String imagePath = null;
    if (directoryInfo == null) {
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_60);
      }
    } else {
      Object imgPath = directoryInfo.get("ImagePath");
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(LogMessages.SwtBusinessCardImpl_61 + imgPath);
      }
      if (imgPath != null) {
        imagePath = (String) (imgPath);
      }
    }

    return imagePath;
  }

  /**
   * Returns true to remove. With no community logged in, or with the hideChatExitPopup preference
   * set to true, it removes without asking. Otherwise it asks and stores the toggle state.
   */
  private static boolean removeConversationConfirm(Shell shell, boolean isMultiChat) {
    boolean doNotPrompt = false;
    MessageDialogWithToggle dialog = null;
    boolean remove = false;
    if (!CommunityUtil.isAnyCommunityLoggedIn()) {
      remove = true;
    } else {
      final String enabledPref = PeopleApiPlugin.getDefault().getPref(CLOSE_CHAT_WINDOW_PREF);

      if (enabledPref == null || enabledPref.isEmpty() || enabledPref.compareTo(Boolean.toString(false)) == 0) {
        if (isMultiChat) {
          dialog = MessageDialogWithToggle.openOkCancelConfirm(shell, Messages.removeConversationNwayTitle,
                  Messages.removeConversationNwayMessage, Messages.do_not_show_again, false, null, null);
        } else {
          dialog = MessageDialogWithToggle.openOkCancelConfirm(shell, Messages.removeConversationTitle,
                  Messages.removeConversationMessage, Messages.do_not_show_again, false, null, null);
        }
        doNotPrompt = dialog.getToggleState();
        if (dialog.getReturnCode() == Window.OK) {
          remove = true;
        }
        if (doNotPrompt == true) {
          PeopleApiPlugin.getDefault().storePref(CLOSE_CHAT_WINDOW_PREF, Boolean.toString(true));
        } else {
          PeopleApiPlugin.getDefault().storePref(CLOSE_CHAT_WINDOW_PREF, Boolean.toString(false));
        }

      } else {
        remove = true;
      }
    }
    return remove;
  }

  public boolean getSelected() {
    return isSelected;
  }

  static {
    // Read once when the class loads; getLocationString uses these to cancel out the local zone.
    TimeZone local = SimpleTimeZone.getDefault();
    localGMTOffset = local.getRawOffset(); //"raw offset" of milliseconds to add to GMT to get local time in standard time
    if (local.useDaylightTime() == true &&
            local.inDaylightTime(new Date()) == true) {
      daylightSaving = local.getDSTSavings();
    }

    isWin8 = OSUtils.isWin8();
  }

  private Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());

  /**
   * Returns a copy, so changes to it do not reach the card. setProperties merges into the stored
   * map.
   */
  public Map<String, Object> getProperties() {
    return new HashMap<String, Object>() {
      {
        putAll(properties);
      }
    };
  }

  public void setProperties(Map<String, Object> properties) {
    this.properties.putAll(properties);
  }

  public boolean isConvoUi() {
    return convoHandler.enabled();
  }

  /**
   * Listens for ConversationSync events for the life of the card. It is registered when the card's
   * fields are initialised and deregistered on dispose. Everything here does nothing unless
   * persistent chat is enabled.
   */
  class ConversationHandler implements MessageEventListenerInf {

    public ConversationHandler() {
      MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ConversationSync, this);
    }

    void dispose() {
      MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ConversationSync, this);
    }

    boolean enabled() {
      return CorePlugin.getDefault().isImPersistentChatEnabled();
    }

    long getUnread() {
      Long value = (Long) getProperties().get("unread");
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("[%s] unread [%d]", person, value != null
                ? value.longValue()
                : 0L));
      }
      return value != null
              ? value.longValue()
              : 0;
    }

    String getMessage() {
      String value = (String) getProperties().get("text");
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("[%s] message [%s]", person, value));
      }
      return value;
    }

    long getTime() {
      Long value = (Long) getProperties().get("time");
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("[%s] time [%s]", person, value != null
                ? new Date(value.longValue())
                : "???"));
      }
      return value != null
              ? value.longValue()
              : 0;
    }

    String getWhen() {
      String value = (String) getProperties().get("when");
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("[%s] when [%s]", person, value));
      }
      return value;
    }

    String getType() {
      String value = (String) getProperties().get("type");
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("[%s] type [%s]", person, value));
      }
      return value;
    }

    /**
     * True only when the message text, a non-zero time and the "when" text are all present.
     */
    boolean hasData() {
      if (getMessage() != null
              && getTime() != 0l
              && getWhen() != null) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * A group chat is keyed by the person's _place_ data, a one-to-one chat by contact and
     * community id.
     */
    void reset() {
      if (!enabled()) {
        return;
      }
      PersonImpl person = (PersonImpl) SwtBusinessCardImpl.this.person;
      MessageEvent event = new MessageEvent(MessageEventConstants.ConversationReset);
      Object pid;
      if (person.getData("_place_") != null) {
        pid = person.getData("_place_");
        event.setProperty("placeID", pid);
      } else {
        pid = SwtBusinessCardImpl.this.person.getContactId();
        event.setProperty("partnerID", pid);
        event.setProperty("communityID", SwtBusinessCardImpl.this.person.getCommunityId());
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(String.format("reset conversation [%s]%s", pid, logger.isLoggable(Level.FINER)
                ? event.getPropertiesMap()
                .entrySet()
                .stream()
                .sorted((e1, e2)
                        -> ((String) ((Map.Entry) e1).getKey())
                .compareTo((String) ((Map.Entry) e2).getKey()))
                .map(e
                        -> String.format("%s [%s]", ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue()))
                .collect(Collectors.joining("\n\t", "\n\t", ""))
                : "")
        );
      }
      MessageProcessor.getInstance().postMessageEvent(event);
    }

    void remove() {
      if (!enabled()) {
        return;
      }
      PersonImpl person = (PersonImpl) SwtBusinessCardImpl.this.person;
      MessageEvent event = new MessageEvent(MessageEventConstants.ConversationRemove);
      Object pid;
      if (person.getData("_place_") != null) {
        pid = person.getData("_place_");
        event.setProperty("placeID", pid);
      } else {
        pid = SwtBusinessCardImpl.this.person.getContactId();
        event.setProperty("partnerID", pid);
        event.setProperty("communityID", SwtBusinessCardImpl.this.person.getCommunityId());
      }
      if (logger.isLoggable(Level.FINE)) {
        logger.fine(String.format("remove conversation [%s]%s", pid, logger.isLoggable(Level.FINER)
                ? event.getPropertiesMap()
                .entrySet()
                .stream()
                .sorted((e1, e2)
                        -> ((String) ((Map.Entry) e1).getKey())
                .compareTo((String) ((Map.Entry) e2).getKey()))
                .map(e
                        -> String.format("%s [%s]", ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue()))
                .collect(Collectors.joining("\n\t", "\n\t", ""))
                : "")
        );
      }
      MessageProcessor.getInstance().postMessageEvent(event);
    }

    @Override
    public boolean canBeConsumed() {
      return false;
    }

    @Override
    public void processEvent(MessageEvent event) {
      if (!enabled()) {
        return;
      }
      if (isDisposed()) {
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(String.format("0x%08x ALREADY DISPOSED; [%s]",
                  SwtBusinessCardImpl.this.hashCode(),
                  person != null
                          ? person.getContactId()
                          : null));
        }
        return;
      }
      if (MessageEventConstants.ConversationSync.equals(event.getMessageEventCode())) {
        onSync(event);
      }
    }

    /**
     * Only events for this card's place, or for its community and partner ids, are applied.
     */
    void onSync(MessageEvent event) {
      if (logger.isLoggable(Level.FINER)) {
        logger.finer(String.format("sync conversation rec'd [%s]%s", person != null
                ? person.getContactId()
                : "???", logger.isLoggable(Level.FINER)
                ? event.getPropertiesMap()
                .entrySet()
                .stream()
                .sorted((e1, e2)
                        -> ((String) ((Map.Entry) e1).getKey())
                .compareTo((String) ((Map.Entry) e2).getKey()))
                .map(e
                        -> String.format("%s [%s]", ((Map.Entry) e).getKey(), ((Map.Entry) e).getValue()))
                .collect(Collectors.joining("\n\t", "\n\t", ""))
                : ""));
      }
      boolean matches = false;
      PersonImpl person = (PersonImpl) SwtBusinessCardImpl.this.person;
      if (person == null) {
        return;
      }
      if (person.getData("_place_") != null) {
        String place = (String) person.getData("_place_");
        if (logger.isLoggable(Level.FINER)) {
          logger.finer(String.format("place [%s]\n", place));
        }
        matches = place.equals((String) event.getProperty("placeID"));
      } else if (person.getCommunityId() != null
              && person.getCommunityId().equals((String) event.getProperty("communityID"))
              && person.getContactId().equals((String) event.getProperty("partnerID"))) {
        matches = true;
      }
      if (matches) {
        SwtBusinessCardImpl.this.properties.putAll(event.getPropertiesMap());
        if (logger.isLoggable(Level.FINE)) {
          logger.fine(String.format("set properties [%s]%s", SwtBusinessCardImpl.this.person.getContactId(), SwtBusinessCardImpl.this.properties
                  .entrySet()
                  .stream()
                  .sorted((e1, e2)
                          -> e1.getKey()
                  .compareTo(e2.getKey()))
                  .map(e
                          -> String.format("%s [%s]", e.getKey(), e.getValue()))
                  .collect(Collectors.joining("\n\t", "\n\t", ""))
          ));
        }
        // The count update and the flash decision run under the flashState monitor, so flash()
        // cannot split them. A selected card never starts flashing here. An unselected card with
        // unread messages wakes a running flash or starts a PENDING one, and with zero unread a
        // running flash is stopped.
        synchronized (flashState) {
          // setMessageCount stores 0 and posts a reset instead when this card is selected.
          setMessageCount((int) getUnread());
          if (!getSelected()) {
            if (getMessageCount() > 0) {
              if (flashState.get().on()) {
                interruptFlashing();
              } else if (flashState.get().pending()) {
                flash();
              }
            } else {
              if (flashState.get().on()) {
                setFlashing(false);
              }
            }
          }
        }

        // The redraw and the sort callback run on the UI thread.
        Display.getDefault().asyncExec(() -> {
          refresh();
          try {
            Runnable runnable = (Runnable) getProperties().remove("sort");
            if (runnable != null) {
              runnable.run();
            } else {
              if (logger.isLoggable(Level.WARNING)) {
                logger.warning("No runnable is available for sorting");
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        });
      }
    }
  }

  /**
   * Fonts are kept in the current theme's FontRegistry under FontData.toString(). The registry
   * owns them, so callers must not dispose them. Returns null when there is no registry or the
   * lookup fails.
   */
  private static Font getRegisteredFont(FontData fd) {
    String key = fd.toString();
    Font f = null;
    try {
      FontRegistry registry = WorkbenchAdapter.getInstance().getCurrentTheme().getFontRegistry();
      if (registry != null) {
        if (logger.isLoggable(Level.FINER)) {
          logger.finer(String.format("get font [%s]", key));
        }
        if (!registry.hasValueFor(key)) {
          if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format("add font [%s]", key));
          }
          registry.put(key, new FontData[]{fd});
        }
        f = registry.get(key);
      } else {
        if (logger.isLoggable(Level.SEVERE)) {
          logger.severe("no font registry");
        }
      }
    } catch (Throwable t) {
      if (logger.isLoggable(Level.SEVERE)) {
        logger.severe(String.format("error getting font [%s]; %s", key, t.getLocalizedMessage()));
      }
    }
    if (logger.isLoggable(Level.FINER)) {
      logger.finer(String.format("return 0x%08x [%s]", f != null
              ? f.hashCode()
              : 0, key));
    }
    return f;
  }

  /**
   * Empty unless the imShowCallStack system property is true. Then it lists this package's frames,
   * skipping the first.
   */
  private String getCallStack() {
    return Boolean.parseBoolean(System.getProperty("imShowCallStack", "false"))
            ?Arrays
            .asList(Thread.currentThread().getStackTrace())
            .stream()
            .filter(stack
                    -> stack
                    .getClassName()
                    .contains("com.ibm.collaboration.realtime"))
            .skip(1)
            .map(stack
                    -> String.format("at %s.%s(%s:%d)", stack.getClassName(), stack.getMethodName(), stack.getFileName(), stack.getLineNumber()))
            .collect(Collectors.joining("\n\t"))
            : "";
  }
}
