/*
 * Builds the body of an alert popup: a read-only, wrapped message area, an optional business card
 * for the sender and an optional checkbox strip, all placed with a form layout on a composite that
 * paints its own background. The constructor takes the sender from the alert window and creates a
 * bold font and a hand cursor, then buildTextBox creates the children and registers the paint,
 * resize and dispose listeners. Each paint goes through drawTextRectangle. It renders a gradient
 * background (or a plain one in high contrast) and the message image or business card into a
 * cached offscreen image, then copies that image to the screen. It also slices a one-pixel strip
 * of that background to use as the message area's background image. resize repacks the shell and
 * clips it to a rounded region, and disposing the composite releases the cached images, GC,
 * region, font and cursor.
 */
package com.ibm.rcp.realtime.alerts.ui;

import com.ibm.collaboration.realtime.annotate.AnnotationManager;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.ui.SwtBusinessCard;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.ResizeCallback;
import com.ibm.collaboration.realtime.ui.alert.AlertOptions;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.DrawingUtils;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;
import com.ibm.rcp.realtime.livenames.ui.BusinessCardService;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * DefaultAlertContentComposite creates the alert content composite.
 */
public class DefaultAlertContentComposite extends Composite implements ResizeCallback {

   /**
    * Preference node and key read in buildTextBox to override the message font face; a missing or
    * empty value leaves the default font in place.
    */
   private final static String rcpUiBundle = "com.ibm.rcp.ui"; //$NON-NLS-1$
   private final static String UI_FONT_FACE = "UI_FONT_FACE"; //$NON-NLS-1$

   private final static Logger logger = Logger.getLogger(DefaultAlertContentComposite.class.getName());

   Text subjectBarText = null;
   Label subjectBarLabel;
   StyledText messageText;
   /**
    * Both toolBar and manager are tested for null in buildTextBox; when set, the message area is
    * anchored above the toolbar and the manager's control joins the tab order.
    */
   SToolBar toolBar = null;
   AlertOptions alertData;
   SToolBarManager manager;
   /**
    * Stays null unless an alert window is supplied; while null, no business card is built, the
    * accessible name and value are null, and painting draws the message image instead of a card.
    */
   Person sender;
   /**
    * Owned by this composite and freed, with handCursor, by the constructor's dispose listener.
    */
   Font boldSystemFont;
   Cursor handCursor;
   DefaultAlertWindow alertWindow;
   BusinessCard card = null;
   private BusinessCardService bizcardService;
   Button checkbox;
   /**
    * Holds the composite that wraps the checkbox, not the control this composite was created in;
    * it stays null when there is no checkbox text.
    */
   Composite parent;

   /**
    * <p>
    * Constructs a default alert composite with the alert options data at the parent composite with
    * the input style.
    * </p>
    *
    * @param data AlertOptions data
    * @param parent Parent composite
    * @param style Composite style
    */
   public DefaultAlertContentComposite(AlertOptions data, Composite parent, int style) {
      // Without an alert window there is no sender, so no business card is shown.
      this(data, null, parent, style);
   }

   /**
    * <p>
    * A constructor for creating an alert content composite.
    * </p>
    *
    * @param data The alert options
    * @param alertWindow A reference to the containing alert window. If this value is non-null, its
    *        sender is shown in the alert
    * @param parent The parent composite.
    * @param style The SWT style constant.
    */
   public DefaultAlertContentComposite(final AlertOptions data, DefaultAlertWindow alertWindow, Composite parent, int style) {
      // NO_BACKGROUND is added because the paint listener fills the whole client area itself, so
      // the platform need not clear it first.
      super(parent, style | SWT.NO_BACKGROUND);
      this.alertWindow = alertWindow;
      alertData = data;
      // sender must be set before buildTextBox runs, since that method decides from it whether to
      // build a business card.
      if (alertWindow != null) {
         sender = alertWindow.getSender();
      }
      // The bold font comes from the first FontData of the system font with only the style
      // changed; the system font itself is not touched.
      FontData tmp = getDisplay().getSystemFont().getFontData()[0];
      tmp.setStyle(SWT.BOLD);
      boldSystemFont = new Font(getDisplay(), tmp);
      handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);

      FormLayout dataLayout = new FormLayout();
      dataLayout.marginHeight = 0;
      dataLayout.marginWidth = 0;
      setLayout(dataLayout);
      buildTextBox();
      addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent e) {
            if (boldSystemFont != null)
               boldSystemFont.dispose();
            if (handCursor != null)
               handCursor.dispose();
         }
      });
      setupAccessible();
   }

   /**
    * Reports the sender's display name as both the accessible name and the accessible value of the
    * composite, and raises a custom accessibility notification each time the composite gains
    * focus; with no sender, both return null.
    */
   private void setupAccessible() {
      getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
         public void getValue(AccessibleControlEvent e) {
            e.result = sender != null ? sender.getDisplayName() : null;
         }
      });

      getAccessible().addAccessibleListener(new AccessibleAdapter() {
         public void getName(AccessibleEvent e) {
            e.result = sender != null ? sender.getDisplayName() : null;
         }
      });

      addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent event) {
           notifyAccessibleEvent();
         }

         public void focusLost(FocusEvent event) {
         }

      });
   }

   /**
    * Passes two fixed event identifiers for this control to CustomAccessibleEvent, which does the
    * actual notification.
    */
   private void notifyAccessibleEvent() {
      // Let assistive technology announce the alert contents
      CustomAccessibleEvent.notifyEvent(this, -839909668, -34812433);
   }

   /**
    * Only replaces the reference; the sender, card and layout already built from the earlier
    * window are not rebuilt.
    */
   protected void setAlertWindow(DefaultAlertWindow defaultAlertWindow) {
      this.alertWindow = defaultAlertWindow;
   }

   protected DefaultAlertWindow getAlertWindow() {
      return this.alertWindow;
   }

   /**
    * Builds the message text area, the optional business card and checkbox, and their layout.
    */
   protected void buildTextBox() {
      // This FormData is replaced before it is attached to anything; the message area gets the one
      // created further down.
      FormData formData = new FormData();
      if (sender != null) {
         // If the service lookup throws, card stays null; if a later step throws, card is kept but
         // only partly set up. Either way the failure is only logged.
         try {
            bizcardService = (BusinessCardService) ServiceHub.getService(BusinessCardService.SERVICE_TYPE);
            card = bizcardService.getBusinessCard(this, 4864);
            // This live name is going to be included in the context menu, set the part context so that we
            // can get the appropriate menu contributions
            card.setLiveNameMenuPartContext("AlertWindow");
            card.setLiveName(sender);
            // The business card is painted by drawTextRectangle, so the control itself stays hidden
            if (card instanceof SwtBusinessCard) {
               ((Control) card).setVisible(false);
            }
         } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING)) {
               logger.log(Level.WARNING, e.getMessage(), e);
            }
         }
      }
      messageText = new StyledText(this, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL
            | SWT.FULL_SELECTION);
      // The accessible name and value of the message area both report its full current text,
      // including any subject prefix.
      messageText.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
         public void getValue(AccessibleControlEvent e) {
            e.result = messageText.getText();
         }
      });

      messageText.getAccessible().addAccessibleListener(new AccessibleAdapter() {
         public void getName(AccessibleEvent e) {
            e.result = messageText.getText();
         }
      });

      // The subject label goes first, followed by a space, and gets a style range covering only
      // the subject. For subject "Hi", offsets 0 to 1 get the heading colour and font style 1
      // (SWT.BOLD), while the space at offset 2 stays plain.
      if (alertData instanceof AlertInfo && ((AlertInfo)alertData).getSubjectBarLabel() != null) {
         String subject = ((AlertInfo)alertData).getSubjectBarLabel();
         messageText.append(subject);
         messageText.append(" ");
         StyleRange range = new StyleRange(0, subject.length(), ColorCache.getColor("HEADING_FOREGROUND"), null, 1);
         messageText.setStyleRange(range);
      }

      // apply the configured UI font face
      String str = Platform.getPreferencesService().getString(rcpUiBundle, UI_FONT_FACE, null, null); //$NON-NLS-1$
      if (str != null && str.length() > 0) {
         Font font = messageText.getFont();
         FontData data = font.getFontData()[0];
         data.setName(str);
         // A new Font is created here, so it must be freed. The listener below disposes whatever
         // font the StyledText holds at disposal, which is this one as long as nothing sets
         // another.
         font = new Font(messageText.getDisplay(), data);
         messageText.setFont(font);

         // this instance of font is not used anywhere else so dispose it
         messageText.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {

               ((StyledText) e.getSource()).getFont().dispose();
            }
         });
      }
      // add annotation support
      try {
         // Called only for its side effect of attaching annotation support to the text; if the
         // class is missing at runtime, the error is ignored and the alert still builds.
         AnnotationManager.getAnnotationManager(messageText);
      } catch (NoClassDefFoundError e) {
         // just let it go - this means annotations support is not installed
      }

      // For AlertInfo, an extra message takes priority over the plain message and goes on a new
      // line after any subject; otherwise the plain message is appended, and a null message adds
      // nothing.
      if (alertData instanceof AlertInfo) {
         if  (((AlertInfo)alertData).getExtraMessage() != null) {
            messageText.append("\n");
          messageText.append(((AlertInfo)alertData).getExtraMessage());
         } else {
            if (alertData.getMessage() != null) {
               messageText.append(alertData.getMessage());
             }
         }
      } else {
         if (alertData.getMessage() != null) {
            messageText.append(alertData.getMessage());
        }
      }

      // Left edge of the message area: with a card, it aligns with the card's message location (0
      // if that lookup fails or the card is not an SwtBusinessCard); without a card, it sits right
      // of the message image, and otherwise 10 px in. A 32 px wide image gives 32 + 10*2 + 3*2 =
      // 58.
      formData = new FormData();
      if (card != null) {
         int x = 0;
         try {
            if (card instanceof SwtBusinessCard) {
               x = ((SwtBusinessCard) card).getMessageLocation().x;
            }
         } catch (Exception e) {
            // fall back to the left edge
         }

         formData.left = new FormAttachment(0, x);
      } else if (alertData instanceof AlertOptions && alertData.getMessageImage() != null) {
         int width = alertData.getMessageImage().getBounds().width;
         formData.left = new FormAttachment(0, width + MARGIN * 2 + BORDER * 2);
      } else {
         formData.left = new FormAttachment(0, 10);
      }

      formData.right = new FormAttachment(100, -10);
      // Reserves a line for the painted card: the font height value plus 22, so a 9-point font
      // puts the text 31 px down.
      if (card != null) {
         // leave room for the business card line above the message
         int cardfontHeight = getFont().getFontData()[0].getHeight();
         formData.top = new FormAttachment(0, cardfontHeight + 22);
      } else {
         formData.top = new FormAttachment(0, 10);
      }

      // create a checkbox and add it.
      if (alertData instanceof AlertOptions && alertData.getCheckboxText() != null) {

         // create a composite for the checkbox.
         parent = new Composite(this, SwtUtils.usingHighContrast() ? SWT.BORDER : SWT.NONE);
         FillLayout fillLayout = new FillLayout();
         fillLayout.marginHeight = 5;
         fillLayout.marginWidth = 8;
         parent.setLayout(fillLayout);
         // use the toolbar colors unless high contrast is on; then keep the system defaults
         if (!SwtUtils.usingHighContrast()) {
            parent.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
         }
         checkbox = new Button(parent, SWT.CHECK);
         checkbox.setText(alertData.getCheckboxText());
         // The checkbox copies the strip's background so the two share one colour.
         checkbox.setBackground(checkbox.getParent().getBackground());
         checkbox.setSelection(alertData.getCheckboxSelection());

         FormData parentFormData = new FormData();
         if (toolBar != null) {
            formData.bottom = new FormAttachment(toolBar, -1);
         } else {
            parentFormData.bottom = new FormAttachment(100, 0);
         }
         parentFormData.left = new FormAttachment(0, 0);
         parentFormData.right = new FormAttachment(100, 0);
         // Only a card that is a Control but not an SwtBusinessCard is a visible laid-out child,
         // so only then is the strip's top attached to it.
         if (card instanceof Control && !(card instanceof SwtBusinessCard)) {
            parentFormData.top = new FormAttachment((Control) card, -1);
         }
         parent.setLayoutData(parentFormData);
         // The message area ends where the checkbox strip begins, which overrides any bottom
         // attachment set above.
         formData.bottom = new FormAttachment(parent, 0);
      }else{
         if (toolBar != null) {
            formData.bottom = new FormAttachment(toolBar, -10);
         }else{
            // Leaves a 10 px gap at the bottom when nothing follows the message area.
            formData.bottom = new FormAttachment(100, -10);
         }
      }
      messageText.setLayoutData(formData);

      // show the vertical scrollbar only when the text does not fit
      messageText.addListener(SWT.Resize, new Listener() {
         public void handleEvent(Event event) {
            try {
               Point pt = messageText.getLocationAtOffset(messageText.getText().length());
               Point top = messageText.getLocationAtOffset(0);
               if (pt.y <= messageText.getClientArea().height - messageText.getLineHeight() && top.y >= 0) {
                  messageText.getVerticalBar().setVisible(false);
               } else {
                  messageText.getVerticalBar().setVisible(true);
               }
            } catch (Throwable t) {
            }
         }

      });
      // Every paint of the composite goes to drawTextRectangle; the text argument passed here is
      // not used there.
      addPaintListener(new PaintListener() {
         public void paintControl(PaintEvent e) {
            drawTextRectangle(e.gc, alertData.getMessage());

         }
      });
      // Frees the lazily created paint resources and the region set by resize; each is nulled, so
      // a repeated call does nothing.
      addDisposeListener(new DisposeListener() {
         public void widgetDisposed(DisposeEvent arg0) {
            if (offscreenGc != null && !offscreenGc.isDisposed()) {
               offscreenGc.dispose();
               offscreenGc = null;
            }
            if (offimage != null && !offimage.isDisposed()) {
               offimage.dispose();
               offimage = null;
            }
            if (bgImage != null && !bgImage.isDisposed()) {
               bgImage.dispose();
               bgImage = null;
            }
            if (shellRegion != null && !shellRegion.isDisposed()) {
               shellRegion.dispose();
               shellRegion = null;
            }
         }
      });
      // tab order: business card, message, checkbox, toolbar
      if (manager != null) {
         // The checkbox joins the tab order through its container parent, not directly.
         if (card != null) {
            if(checkbox != null){
               setTabList(new Control[] { (Control) card, messageText, parent, manager.getControl2() });
            }else{
               setTabList(new Control[] { (Control) card, messageText, manager.getControl2() });
            }
         } else {
            if(checkbox != null){
               setTabList(new Control[] { messageText, parent, manager.getControl2() });
            }else{
               setTabList(new Control[] { messageText, manager.getControl2()});
            }
         }
      }else if(card != null){
         if(checkbox != null){
            setTabList(new Control[] { (Control) card, messageText, parent});
         }else{
            setTabList(new Control[] { (Control) card, messageText });
         }
      }else{
         if(checkbox != null){
            setTabList(new Control[] { messageText, parent});
         }else{
            setTabList(new Control[] { messageText });
         }
      }
   }

   /**
    * This will destroy the toolbar in the alert and its manager, if present.
    */
   public void disableToolbar() {
      // The isDisposed guard lets this run more than once for the toolbar; the manager is disposed
      // on each call.
      if ((toolBar != null) && (!toolBar.isDisposed())) {
         toolBar.dispose();
      }

      if (manager != null) {
         manager.dispose();
      }
   }

   /*
    * Highlights every match of the given regular expression in the message text.
    */
   public void highlightKeyWords(String regex) {
      // A null pattern is ignored; an invalid one makes Pattern.compile throw
      // PatternSyntaxException.
      if (regex == null) {
         return;
      }
      // Matching ignores case, and ^ and $ match at line boundaries.
      Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
      Matcher matcher = pattern.matcher(messageText.getText());
      
      int lastMatch = 0;
      new LinkedList();
      // Each search restarts one character after the previous match start, so overlapping matches
      // are also coloured red. For "aa" in "aaa", offsets 0 to 1 and 1 to 2 are coloured, and the
      // later range replaces the style of the overlap.
      while (matcher.find(lastMatch)) {

         StyleRange sr = new StyleRange(matcher.start(), matcher.end() - matcher.start(), getDisplay().getSystemColor(
               SWT.COLOR_RED), null, 1);
         messageText.setStyleRange(sr);
      
         lastMatch = matcher.start() + 1;
         // Stops before find is given a start past the end of the text, which would throw
         // IndexOutOfBoundsException; an empty match at the very end also ends the loop this way.
         if (lastMatch > messageText.getText().length()) break;
      }
   }

   /**
    * MARGIN and BORDER are read by buildTextBox during construction; as instance field
    * initialisers, they are already set when the constructor body runs.
    */
   int MARGIN = 10;
   /**
    * Updated only when the subject bar text is drawn directly on the composite; otherwise it stays
    * the empty rectangle.
    */
   Rectangle senderRect = new Rectangle(0, 0, 0, 0);
   /**
    * Size of the cached offscreen image; a mismatch with the client area triggers recreating
    * offimage and offscreenGc.
    */
   Point offscreenImageSize = new Point(0, 0);
   Point size = new Point(0, 0);
   GC offscreenGc;
   Image offimage;

   /**
    * Height for which bgImage was last sliced; the starting value of zero forces the first slice.
    */
   private int bgImageHeight = 0;

   /**
    * Draw the alert background, image and business card.
    *
    * @param onscreenGc a normal GC. <code>drawTextRectangle()</code> draws into an offscreen image
    *        first; after drawing completes, the image is copied to `onscreenGc'.
    * @param text not used.
    */
   protected void drawTextRectangle(GC onscreenGc, String text) {
      GC gc = onscreenGc;
      Rectangle textBounds = getClientArea();

      size = new Point(textBounds.width, textBounds.height);
      try {
         // Reallocates only when the client size has changed, disposing the old image and GC
         // first.
         if ((offscreenImageSize.x != size.x) || (offscreenImageSize.y != size.y)) {

            if (offimage != null) {
               offimage.dispose();
               offimage = null;
            }
            if (offscreenGc != null) {
               offscreenGc.dispose();
               offscreenGc = null;
            }
            PaletteData offscreenImagePalette = new PaletteData(0xFF00, 0xFF0000, 0xFF000000);
            ImageData offscreenImageData = new ImageData(size.x, size.y, 32, offscreenImagePalette);
            offscreenImageData.type = 0;
            offimage = new Image(null, offscreenImageData);
            offscreenGc = new GC(offimage, Window.getDefaultOrientation());
            // Recorded only after both the image and the GC exist, so a failed allocation is tried
            // again on the next paint.
            offscreenImageSize.x = size.x;
            offscreenImageSize.y = size.y;

         }
      } finally {
         // Redirects drawing to the offscreen GC, copying the on-screen colours and clearing the
         // whole image first; with no offscreen GC, drawing goes straight to the screen.
         if (offscreenGc != null) {
            /* set the colors into the GC that match the offscreen one */
            offscreenGc.setForeground(gc.getForeground());
            offscreenGc.setBackground(gc.getBackground());

            /* clear the offscreen image before repainting */
            offscreenGc.fillRectangle(0, 0, size.x, size.y);
            gc = offscreenGc;
         }
      }
      if (!SwtUtils.usingHighContrast()) {
         /*
          * If we are NOT using high contrast then paint a gradient background for this composite.
          */
         gc.setForeground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
         gc.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_SELECTED_FROM"));
         // Vertical gradient (last argument true) from the toolbar gradient colour at the top to
         // the selected colour at the bottom.
         gc.fillGradientRectangle(textBounds.x, textBounds.y, textBounds.width, textBounds.height, true);
      } else {
         /*
          * If we ARE using high contrast we want to use the default widget background.
          */
         gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
         gc.fillRectangle(textBounds.x, textBounds.y, textBounds.width, textBounds.height);
      }
      /*
       * Copy the strip of background under messageText into its background image, to get the
       * gradient effect. Redone whenever the height of the text area changes.
       */
      if (messageText != null) {
         Rectangle rect = messageText.getBounds();

         // Only the height matters: the slice is one pixel wide and repeats across the message
         // area as its background image.
         if (bgImageHeight != rect.height) {
            try {
               // Math.max(1, ...) keeps a zero-height message area from asking for an empty image.
               Image newImage = new Image(getDisplay(), 1, Math.max(1, rect.height));
               try {
                  GC newGc = new GC(newImage);
                  try {
                     // Copies the column under messageText's left edge from offimage, where the
                     // background was just painted.
                     newGc.drawImage(offimage, rect.x, rect.y, 1, Math.max(1, rect.height), 0, 0, 1, Math.max(1, rect.height));
                  } finally {
                     newGc.dispose();
                  }
               } catch (IllegalArgumentException e) {
                  // The new image is freed before the exception is rethrown, so the outer catch
                  // leaves the old background in place.
                  newImage.dispose();
                  throw e;
               }
               // The old image is released only after the new one is ready, and the height is
               // recorded so later paints at this height skip the work.
               if (bgImage != null) {
                  bgImage.dispose();
               }
               messageText.setBackgroundImage(newImage);
               bgImage = newImage;
               bgImageHeight = rect.height;
            } catch (IllegalArgumentException ie) {
               // messageText resizes several times until it stabilizes; this can fire before
               // layout is done and cause a transient error, which is swallowed here.
            }
         }
      }

      // Without a card, the framed message image is drawn in the top-left corner.
      if (card == null) {
         drawImage(gc, textBounds);
      }
      gc.setForeground(ColorCache.getColor("HEADING_FOREGROUND"));
      int height = 0;
      int x = MARGIN;
      String bodyTitle = null;
      // With both a sender and a card, the card paints itself onto the buffer at y 4 and 8 px
      // narrower than the client area, with -1 passed as the height; any failure is ignored so the
      // rest of the paint still shows.
      if (sender != null && card != null) {
         if (card instanceof SwtBusinessCard) {
            try {
               ((SwtBusinessCard) card).paintNoBackground(gc, new Rectangle(0, 4, textBounds.width - 8, -1));
            } catch (Exception e) {
            }
         }
      } else {
         // The subject bar text is drawn on the composite only when no message area exists;
         // otherwise the subject is already in the text.
         if (messageText == null) {
            if (alertData instanceof AlertInfo && ((AlertInfo)alertData).getSubjectBarText() != null) {
               bodyTitle = ((AlertInfo)alertData).getSubjectBarText();
            }
            if (bodyTitle != null) {
               // Drawn right of the framed image: with a 50 px image capped to 37, the x is 10 +
               // (37 + 6 + 10) = 63.
               gc.drawText(bodyTitle, x + getImageMargin(), MARGIN + height, true);
               Point pt = gc.textExtent(bodyTitle);
               senderRect = new Rectangle(x + getImageMargin(), MARGIN + height, pt.x, pt.y);
               height = pt.y;
               bodyTitle = null;
            }
         }
      }
      // Copies the finished buffer to the screen only when drawing went to the buffer.
      if (gc == offscreenGc) onscreenGc.drawImage(offimage, 0, 0);
   }

   /**
    * Owned here and set as messageText's background; disposed when replaced or when this composite
    * is disposed.
    */
   private Image bgImage = null;
   /**
    * Region last set on the shell by resize; kept so it can be freed on the next resize or on
    * dispose.
    */
   private Region shellRegion = null;
   int BORDER = 3;

   /**
    * Draws a white rounded frame 2*BORDER larger than the image, fills the inner square with the
    * toolbar colour, then scales the image into it. A 48x48 image becomes 37x37 inside a 43x43
    * frame at (MARGIN, MARGIN).
    */
   private void drawImage(GC gc, Rectangle rect) {

      if (alertData instanceof AlertOptions && alertData.getMessageImage() != null) {
         Image persona = alertData.getMessageImage();
         Rectangle personaSize = persona.getBounds();

         // scale the image down to at most 37 pixels
         int imageSize = personaSize.width;
         if (imageSize > 37) imageSize = 37;

         gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));

         gc.fillRoundRectangle(rect.x + MARGIN, rect.y + MARGIN, imageSize + 2 * BORDER, imageSize + 2 * BORDER, 6, 6);
         gc.setBackground(ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM"));
         gc.fillRectangle(rect.x + MARGIN + BORDER, rect.y + MARGIN + BORDER, imageSize, imageSize);
         if (persona != null) {
            // The whole source image is scaled into a square, so a non-square image is stretched.
            gc.drawImage(persona, 0, 0, personaSize.width, personaSize.height, rect.x + MARGIN + BORDER, rect.y + MARGIN
                  + BORDER, imageSize, imageSize);
         }
      }
   }

   /**
    * Horizontal space taken by the framed image: the capped width plus both borders plus one
    * margin, or 0 with no image. A 20 px image gives 20 + 6 + 10 = 36.
    */
   private int getImageMargin() {
      if (alertData.getMessageImage() == null) return 0;
      int imageSize = alertData.getMessageImage().getBounds().width;
      if (imageSize > 37) imageSize = 37;
      return imageSize + BORDER * 2 + MARGIN;
   }

   /**
    * Disposing the shell also disposes this composite and runs its dispose listeners; the toolbar
    * manager is disposed after that.
    */
   void closeAlert() {
      getShell().dispose();
      if (manager != null) {
          manager.dispose();
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.collaboration.realtime.ui.ResizeCallback#resize()
    */
   public void resize() {
      // Collapses, lays out and packs the shell to its preferred size, then clips it to a rounded
      // rectangle with corner value 6 that matches the new bounds.
      Shell shell = getShell();

      if (shell != null) {
         shell.setSize(0, 0);
         shell.layout(true);
         shell.pack();
         if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, new StringBuilder("Resize alert window ").append(shell).append(", ").append(shell.getSize()).toString());
         }
         Region region = DrawingUtils.getRoundRectangleRegion(0, 0, shell.getBounds().width, shell.getBounds().height, 6);
         shell.setRegion(region);
         // The previous region is freed only after the new one is on the shell; the newest region
         // is freed when this composite is disposed.
         if (shellRegion != null && !shellRegion.isDisposed()) {
            shellRegion.dispose();
         }
         shellRegion = region;
      }
   }
}
