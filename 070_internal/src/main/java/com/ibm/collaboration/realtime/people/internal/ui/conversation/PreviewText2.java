/*
 * Shows a one-line conversation preview as a row of CLabel children, one for each run of plain
 * text and one for each img tag in the preview markup. setText(String) removes nbsp entities and
 * skips reparsing when nothing changed. Otherwise it disposes the old children, strips formatting
 * tags or swaps in placeholder image tags, and parse builds the new labels and the tooltip. apply
 * pushes this composite's colors and its two shared mouse listeners onto every child, so it runs
 * after parse and after every color or font change. Every setBounds call runs alignText, which
 * walks the labels left to right against the remaining client width and shortens text or hides
 * images when space runs out. Mouse presses, enters and exits on any child are passed to the
 * parent as Selection, MouseEnter and MouseExit events.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.people.strings.Messages;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;

/**
 * alignText casts every child to CLabel and reads its "text" data, so children must be CLabels of
 * the kind parse creates.
 */
public class PreviewText2 extends PreviewBase {

    static final Logger                       logger                = Logger.getLogger(PreviewText2.class.getName());
    /**
     * Group 2 is the attribute text between "<img" and the closing "/>"; only self-closing img
     * tags match, so "<img src=\"a\">" stays an ordinary tag.
     */
    private static final Pattern              IMG_TAG_RE            = Pattern.compile("(<img\\s+([^>]+)/\\s*>)", Pattern.MULTILINE | Pattern.CASE_INSENSITIVE); // SMILEY TAG
    /**
     * Group 2 is the attribute name and group 3 its value; only double-quoted values are captured.
     */
    private static final Pattern              ATTRIBUTE_RE          = Pattern.compile("((\\w+)\\s*=\\s*\"([^\"]*)\")", Pattern.MULTILINE);                                       // SINGLE ATTRIBUTE
    private static final Pattern              GENERIC_RE            = Pattern.compile("(<\\w+\\s*[^>]*>|</\\s*\\w+>)", Pattern.MULTILINE);
    /**
     * A marker such as "IMAGE [photo.png]" matches the second pattern and is replaced in setText
     * by a camera placeholder img tag.
     */
    private static final List<Pattern>        IMAGE_HISTORY_RE      = Arrays.asList(Pattern.compile("IMAGE \\[\\[\\$[A-Za-z0-9]+\\.jpg\\]\\s*\\]", Pattern.CASE_INSENSITIVE),
            Pattern.compile("IMAGE \\[.+?\\.(?:jpg|jpeg|gif|png|bmp)\\s*\\]", Pattern.CASE_INSENSITIVE));
    static final String                       ELLIPSIS              = "...";
    private static final String               FILE_ALT              = Messages.previewFileAlt;
    private static final String               FILE_TITLE            = Messages.previewFileTitle;
    private static final String               IMAGE_ALT             = Messages.previewImageAlt;
    private static final String               IMAGE_TITLE           = Messages.previewImageTitle;
    private static final int                  DEFAULT_HEIGHT        = 16;
    private static final int                  DEFAULT_WIDTH         = 16;
    private static final int                  DEFAULT_PADDING       = 2;
    /**
     * The arguments fill src, height, width, alt and title in that order; see formatImgTag.
     */
    private static final String               IMG_TAG_FORMAT        = "<img src=\"%s\" height=\"%d\" width=\"%d\" alt=\"%s\" title=\"%s\"/>";
    /**
     * Each match is either one whole tag or a run of characters up to the next tag. For "a <img
     * src=\"x\"/> b" the matches are "a ", the img tag and " b". The second branch can also match
     * the empty string, and parse skips those empty matches.
     */
    private static final Pattern              REGEX                 = Pattern.compile("<[^>]+>|((?!<[^>]+>).)*");
    /**
     * Each regex is compiled case-insensitively in setText and its matches are deleted; img tags
     * are not in this list and so reach parse.
     */
    private static final List<String>         REMOVABLE_TAGS        = Arrays.asList("(<span\\s*[^>]*>|</span>)", "(<a\\s*[^>]*>|</a>)", "(<b>|</b>)", "(<i>|</i>)", "(<u>|</u>)", "(<br>)");
    /**
     * The last cleaned text that was parsed; setText compares against it to skip a rebuild when
     * the text has not changed.
     */
    private String                            previewText           = null;
    /**
     * The CorePlugin useEmoji setting as read while parsing the last img tag; setText reparses
     * when the current setting differs from it.
     */
    private boolean                           prevFlagForUseEmoji   = true;
    /**
     * True when any img tag in the last parse had a "keybrd" attribute, meaning the labels depend
     * on the emoji setting.
     */
    private boolean                           containsEmoji         = false;
    /**
     * The type passed to the four-argument setText; PreviewUtil.isAttachment tests its suffix.
     */
    private String                            previewType           = null;
    private MouseTrackAdapter                 mouseTracker;
    private MouseListener                     mouseListener;

    public PreviewText2(final Composite parent, final int style) {
        super(parent, style);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format("[0x%08x]", this.hashCode()));
        }
        final RowLayout layout = new RowLayout();
        layout.wrap = false;
        layout.pack = true;
        layout.center = true;
        layout.fill = true;
        layout.marginLeft = 0;
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginBottom = 0;
        layout.spacing = 0;
        this.setLayout(layout);
        this.mouseListener = new MouseAdapter() {

            // One flag is shared by this composite and every child, because apply adds the same
            // listener instance to all of them; a second press is ignored until a release clears
            // the flag.
            final AtomicBoolean down = new AtomicBoolean();

            @Override
            public void mouseDown(MouseEvent e) {
                // Only the first press after a release sends Selection to the parent.
                if (this.down.compareAndSet(false, true)) {
                    PreviewText2.this.getParent().notifyListeners(SWT.Selection, new Event());
                    super.mouseUp(e);
                }
            }

            @Override
            public void mouseUp(MouseEvent e) {
                if (this.down.compareAndSet(true, false)) {
                    super.mouseUp(e);
                }
            }

        };
        this.mouseTracker = new MouseTrackAdapter() {

            // The flag is shared across this composite and its children, like the press flag, so
            // an enter or exit is forwarded only when it changes the state.
            final AtomicBoolean entered = new AtomicBoolean();

            @Override
            public void mouseEnter(MouseEvent e) {
                if (this.entered.compareAndSet(false, true)) {
                    PreviewText2.this.getParent().notifyListeners(SWT.MouseEnter, new Event());
                    super.mouseEnter(e);
                }
            }

            @Override
            public void mouseExit(MouseEvent e) {
                if (this.entered.compareAndSet(true, false)) {
                    PreviewText2.this.getParent().notifyListeners(SWT.MouseExit, new Event());
                    super.mouseExit(e);
                }
            }

        };
        // Both listeners are first attached to the composite itself; apply attaches the same
        // instances to each child.
        this.addMouseTrackListener(this.mouseTracker);
        this.addMouseListener(this.mouseListener);
    }

    @Override
    public void setText(GC gc, Rectangle rec, final String previewText, final String type) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format("[0x%08x] set text [%s] [%s]; (%d,%d:%dx%d)", this.hashCode(), previewText, type, this.getLocation().x, this.getLocation().y, this.getSize().x, this.getSize().y));
        }
        // The type is stored before the text is set because setText(String) reads it to choose the
        // attachment path.
        this.previewType = type;
        if (rec != null) {
            this.setLocation(rec.x, rec.y);
            // setBounds also runs alignText on whatever labels already exist.
            this.setBounds(rec);
        }
        // Each of these setters calls apply, so the children take the new colors.
        if (gc != null) {
            this.setBackground(gc.getBackground());
            this.setForeground(gc.getForeground());
            this.setFont(gc.getFont());
        }
        // Only CRLF pairs become spaces; a lone "\n" or "\r" passes through unchanged.
        this.setText(PreviewText2.newline.matcher(previewText).replaceAll(" "));
    }

    public void dispose() {
        // The listeners are detached and nulled before super.dispose.
        this.removeMouseTrackListener(this.mouseTracker);
        this.mouseTracker = null;
        this.removeMouseListener(this.mouseListener);
        this.mouseListener = null;
        super.dispose();
    }

    @Override
    public void setBackground(Color color) {
        super.setBackground(color);
        // Runs apply again so existing children follow the new color; setForeground and setFont do
        // the same.
        this.apply();
    }

    @Override
    public void setForeground(Color color) {
        super.setForeground(color);
        this.apply();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        this.apply();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // Routing to the Rectangle overload makes alignText run for this form too.
        this.setBounds(new Rectangle(x, y, width, height));
    }

    @Override
    public void setBounds(Rectangle r) {
        super.setBounds(r);
        this.alignText();
    }

    // =========================================================================================================
    // I.) APPLY COLORS AND LISTENERS TO CHILDREN
    // =========================================================================================================
    private void apply() {
        // Each listener is removed before it is added, so repeated calls never register the same
        // listener twice on a child.
        Arrays.asList(this.getChildren()).forEach((Control control) -> {
            control.setForeground(this.getForeground());
            control.setBackground(this.getBackground());
            control.removeMouseListener(this.mouseListener);
            control.addMouseListener(this.mouseListener);
            control.removeMouseTrackListener(this.mouseTracker);
            control.addMouseTrackListener(this.mouseTracker);
        });
    }

    // =========================================================================================================
    // II.) DYNAMIC AND PREFERRED SIZE OF EACH FIELD ELEMENT
    // =========================================================================================================
    private void alignText() {
        // Nothing is laid out before the first parse has created labels.
        if (this.getChildren().length < 1) {
            return;
        }
        Rectangle clientArea = this.getClientArea(); // careful here, client
                                                     // rectangle may be offset
                                                     // from origin
        CLabel previousControl = null;
        // clientArea.width serves as the remaining budget. For example, with 100 px, "Hello" at 30
        // px leaves 70, a 16 px image leaves 54, and a following 50 px text no longer fits the
        // remaining 54 minus nothing else, so it is shortened to 54.
        for (Control prevControl : Arrays.asList(this.getChildren())) {
            CLabel currentControl = (CLabel) prevControl;
            currentControl.setVisible(clientArea.width > 0); // if our width
                                                             // doesn't allow
                                                             // for any display
                                                             // don't do
                                                             // anything
            if (!currentControl.isVisible()) {
                break;
            }
            // The GC measures in this label's font and is disposed at the end of each pass; the
            // break above happens before one is created.
            GC gc = new GC(currentControl);
            final boolean isImage = currentControl.getImage() != null;
            // Removes an ellipsis that an earlier shortenImage call put on this image label, so
            // the label is measured as a bare image again.
            if (isImage && (currentControl.getText() != null) && (currentControl.getText().equals(PreviewText2.ELLIPSIS))) {
                currentControl.setText(null);
            }
            // The "text" data holds the full original text, so a wider bounds later restores text
            // that an earlier pass truncated.
            String text = isImage ? "" : (String) currentControl.getData("text");
            text = text != null ? text.trim() : "";
            Point size = isImage ? currentControl.getSize() : gc.textExtent(text);
            // The label fits, so its full text is restored and the label is resized to its
            // preferred size.
            if (size.x <= clientArea.width) {
                clientArea.width -= size.x;
                if (!isImage) {
                    currentControl.setText(text);
                    currentControl.setSize(currentControl.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                }
            } else if (isImage) {
                this.shortenImage(clientArea, previousControl, currentControl, gc, size);
                clientArea.width -= size.x;
            } else if (!text.trim().isEmpty()) {
                currentControl.setText(this.shortenText(gc, text, clientArea.width));
                currentControl.setSize(currentControl.computeSize(SWT.DEFAULT, SWT.DEFAULT));
                clientArea.width -= currentControl.getSize().x;
            }
            gc.dispose();
            previousControl = currentControl;
        }
    }

    // =========================================================================================================
    // III.) PARSE PREVIEW TEXT DATA
    // =========================================================================================================
    @Override
    public void setText(final String pText) {
        // pText must be non-null, because the nbsp matcher reads it directly.
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format("[%s]", pText));
        }
        // The entities are removed outright, not turned into spaces.
        final String cText = PreviewText2.nbsp.matcher(pText).replaceAll("");
        boolean parseFlag = !cText.equals(this.previewText);
        // Unchanged text is still reparsed when it contains keyboard-attribute images and the
        // emoji setting has changed since the last parse.
        if (!(parseFlag) && this.containsEmoji && CorePlugin.getDefault().useEmoji() != this.prevFlagForUseEmoji) {
            parseFlag = true;
        }
        if (parseFlag) { // parse the text
            this.previewText = cText;
            // A one-element array lets the lambdas below reassign the working text.
            final String[] text = { this.previewText != null ? this.previewText : "" };
            // Old labels are disposed before parse creates the new ones, so the children always
            // match the current text.
            Arrays.asList(this.getChildren()).forEach(child -> child.dispose());
            // An attachment preview ignores its text and shows only the file placeholder image.
            if (PreviewUtil.isAttachment(this.previewType)) {
                text[0] = this.formatImgTag(PreviewText2.FILE_ALT, PreviewText2.FILE_TITLE);
            } else {
                // Removes span, a, b, i, u and br tags while keeping their inner text; any other
                // tag stays for parse.
                PreviewText2.REMOVABLE_TAGS.forEach(regex -> text[0] = Pattern.compile(regex, Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(text[0]).replaceAll(""));
                // Both history patterns use the same camera placeholder tag.
                PreviewText2.IMAGE_HISTORY_RE.stream().forEach(pattern -> {
                    text[0] = pattern.matcher(text[0]).replaceAll(this.formatImgTag(PreviewText2.IMAGE_ALT, PreviewText2.IMAGE_TITLE));
                });
            }
            if (logger.isLoggable(Level.FINE))
             {
                logger.fine(String.format("[%s] ~ [%s]", this.previewText, text[0]));
            }
            this.parse(text[0]); // parse our preview for accurate alt + src
                                 // info
            if (logger.isLoggable(Level.FINE))
             {
                logger.fine(String.format("%d labels created", this.getChildren().length));
            }
            this.apply(); // apply colors and listeners.
            // Lays out the new labels in the RowLayout.
            this.layout(); // layout everything here
        }
    }

    /**
     * The src value is empty, but the key is still present, so parse turns the tag into an image
     * label instead of skipping it.
     */
    private String formatImgTag(final String alt, final String title) {
        return String.format(PreviewText2.IMG_TAG_FORMAT, "", PreviewText2.DEFAULT_HEIGHT, PreviewText2.DEFAULT_WIDTH, alt, title);
    }

    private void parse(final String pText) {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(String.format("parse [%s]", pText));
        }
        // Each match is one segment, either a tag or a text run, handled in order so the labels
        // keep the text's order.
        final Matcher m = PreviewText2.REGEX.matcher(pText);
        final StringBuffer tooltip = new StringBuffer();
        // Reset here so that only the tags in this text decide whether a later setting change
        // forces a reparse.
        this.containsEmoji = false;
        while (m.find()) {
            final String s = m.group(0);
            final Matcher tag = PreviewText2.IMG_TAG_RE.matcher(s);
            // A tag that is not a self-closing img, such as "<p>", is still a match but has empty
            // text after this test fails, so it is neither shown nor added to the tooltip.
            if (tag.find()) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer(String.format("parse [%s]", this.toString(tag)));
                }
                final Map<String, String> attributes = this.getAttributes(tag.group(2));
                this.prevFlagForUseEmoji = CorePlugin.getDefault().useEmoji();
                // Any img tag with a keyboard attribute sets this for the whole text.
                this.containsEmoji |= attributes.containsKey("keybrd");
                // An img tag without src creates no label and adds nothing to the tooltip.
                if (!attributes.containsKey("src")) { // need this path
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine("no src attr");
                    }
                    continue;
                } else if (!(attributes.containsKey("keybrd")) || this.prevFlagForUseEmoji) {
                    String altText = null;
                    String path = null;
                    boolean isAttachment = false;
                    // For a keyboard image, the src path locates the file and alt, or failing that
                    // the keybrd text, becomes the tooltip text.
                    if (attributes.containsKey("keybrd")) {
                        path = attributes.get("src");
                        altText = attributes.get("alt") != null ? attributes.get("alt") : attributes.get("keybrd");
                    } else {
                        altText = attributes.get("alt");
                        // Only an alt equal to the localized file text marks an attachment; any
                        // other ordinary image is shown with the tooltip text "image".
                        if ((altText != null) && altText.equals(PreviewText2.FILE_ALT)) {
                            isAttachment = true;
                        } else {
                            altText = "image";
                        }
                    }
                    if (logger.isLoggable(Level.FINE)) {
                        logger.fine(String.format("%salt [%s] path [%s]",
                                attributes.containsKey("keybrd") ? "emoji " : "", altText, path));
                    }
                    // Margins are zeroed so that the image width drives the layout.
                    final CLabel image = new CLabel(this, SWT.NONE);
                    image.setMargins(0, 0, 0, 0);
                    try {
                        // A keyboard image is looked up under its alt handle, or under its keybrd
                        // handle when alt is missing. An ordinary image uses the attachment icon
                        // or the camera icon.
                        if (attributes.get("alt") != null) {
                            image.setImage(attributes.containsKey("keybrd") ? PreviewUtil.getImage(attributes.get("alt"), path)
                                    : isAttachment ? PreviewUtil.getImage(PreviewUtil.IMAGE_ATTACHMENT) : PreviewUtil.getImage(PreviewUtil.IMAGE_CAMERA));
                        } else // smiley without alt text
                        {
                            image.setImage(attributes.containsKey("keybrd") ? PreviewUtil.getImage(attributes.get("keybrd"), path) : isAttachment ? PreviewUtil.getImage(PreviewUtil.IMAGE_ATTACHMENT) : PreviewUtil
                                    .getImage(PreviewUtil.IMAGE_CAMERA));
                        }
                        if (attributes.containsKey("width") && attributes.containsKey("height")) {
                            ;
                        }
                        // The "type" data records how the label was filled; image labels store no
                        // "text" data because alignText measures them by size.
                        image.setData("type", "image");
                        tooltip.append(altText);
                        continue;
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (altText != null) {
                            image.setText(altText);
                            image.setData("type", "text");
                            tooltip.append(image.getText());
                        } else {
                            image.dispose();
                        }
                        continue;
                    }
                } else {
                    // emoji display is off, show the keyboard text
                    final CLabel label = new CLabel(this, SWT.NONE);
                    // With emoji display off, the keyboard text itself becomes a text label.
                    label.setText(attributes.get("keybrd"));
                    label.setData("type", "emoji");
                    label.setData("text", label.getText());
                    tooltip.append(label.getText());
                    continue;
                }
            } else if (!s.isEmpty()) {
                // Entities are decoded and each "&" is doubled, because CLabel reads a single "&"
                // as a mnemonic marker. For example, "a &amp; b" becomes "a && b", which displays
                // as "a & b".
                String text = PreviewUtil.unescape(s).replaceAll("&", "&&");
                final CLabel label = new CLabel(this, SWT.NONE);
                label.setText(text);
                label.setData("type", "text");
                label.setData("text", label.getText());
                tooltip.append(label.getText());
            }
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer(String.format("tooltip [%s]", tooltip.toString()));
        }
        // The tooltip is the labels' texts joined in order, and it is set only when some label
        // contributed text.
        if (tooltip.length() > 0) {
            this.setToolTipText(tooltip.toString());
        }
    }

    /**
     * For example, "src=\"a.png\" alt=\"x\"" gives {src=a.png, alt=x}.
     */
    private Map<String, String> getAttributes(final String pText) {
        final Map<String, String> m = new HashMap<String, String>();
        final Matcher match = PreviewText2.ATTRIBUTE_RE.matcher(pText);
        while (match.find()) {
            // A repeated attribute name keeps its last value.
            m.put(PreviewUtil.trim(match.group(2)), match.group(3));
        }
        return m;
    }

    /**
     * Debug text for a matcher that has just found a match; it lists every group, starting with
     * the whole match.
     */
    private String toString(final Matcher pMatcher) {
        return String.format("%d groups, %d-%d\n\t%s\n",
                pMatcher.groupCount(), pMatcher.start(1), pMatcher.end(1),
                IntStream.range(0, 1 + pMatcher.groupCount()).boxed().map(i -> String.format("[%d]: [%s]", i, pMatcher.group(i))).collect(Collectors.joining("\n\t")));
    }

    // =========================================================================================================
    // IV.) TEXT AND IMAGE SHORTENING
    // =========================================================================================================
    private String shortenText(final GC gc, final String text, final int width, final String ellipses) {
        // Text that already fits is returned unchanged, with no ellipsis.
        if (gc.textExtent(text).x <= width) {
            return text;
        }
        // The prefix loop keeps room for twice this width.
        final int w = gc.textExtent(ellipses).x;
        String newText = text;
        final int l = newText.length();
        int pos = 0;
        // TextLayout steps through whole grapheme clusters, so a surrogate pair or a combining
        // mark is never split; its native resources are freed by dispose below.
        final TextLayout layout = new TextLayout(this.getDisplay());
        layout.setText(newText);
        pos = layout.getNextOffset(pos, SWT.MOVEMENT_CLUSTER);
        while (pos < l) {
            final String t2 = newText.substring(0, pos);
            final int w2 = gc.textExtent(t2).x;
            // With a width of 60 and an ellipsis of 9, a prefix is kept only while it measures
            // under 42 px. The first prefix that fails ends the loop and becomes the result.
            if (w2 + 2 * w < width) {
                pos = layout.getNextOffset(pos, SWT.MOVEMENT_CLUSTER);
            } else {
                newText = t2;
                break;
            }
        }
        layout.dispose();
        // This branch keeps only the first character, without an ellipsis.
        if (pos == 0) {
            newText = newText.substring(0, 1);
        } else {
            // When the loop runs to the end of the text without breaking, the whole text is kept
            // and the ellipsis is still added.
            newText += ellipses;
        }
        return newText;
    }

    private String shortenText(final GC gc, final String text, final int width) {
        // useEllipses always returns true, so ELLIPSIS is always passed.
        return this.shortenText(gc, text, width, this.useEllipses() ? PreviewText2.ELLIPSIS : "");
    }

    private void shortenImage(final Rectangle pDimensions, final CLabel pPreviousControl, final CLabel pCurrentControl, final GC pGc, final Point pSize) {
        boolean addEllipses;
        int ellipsisWidth = pGc.textExtent(PreviewText2.ELLIPSIS).x;
        // The image is hidden when it and an ellipsis together exceed the space left. A preceding
        // image label then shows "..." as its text; a preceding text label ends in "..." and is
        // shortened to fit its own width and the space left.
        if ((pSize.x + ellipsisWidth) > pDimensions.width) {
            pCurrentControl.setVisible(false);
            // The hidden image's own label is not changed; only the preceding label shows the
            // truncation.
            addEllipses = pPreviousControl != null ? pPreviousControl.getImage() != null : false;
            if (addEllipses && (pPreviousControl != null)) {
                pPreviousControl.setText(PreviewText2.ELLIPSIS);
            } else if (!(addEllipses) && (pPreviousControl != null)) {
                final String text = PreviewUtil.trim((String) pPreviousControl.getData("text"));
                // The preceding text label may use its own current width plus the space left. For
                // example, 40 px plus 10 px gives 50.
                final int width = pPreviousControl.getSize().x + pDimensions.width;
                // The full original text is read from the "text" data, so the result is built from
                // the untruncated string.
                pPreviousControl.setText(pGc.textExtent(text + PreviewText2.ELLIPSIS).x <= width ? text + PreviewText2.ELLIPSIS : this.shortenText(pGc, text, width));
                pPreviousControl.setSize(pPreviousControl.computeSize(SWT.DEFAULT, SWT.DEFAULT));
            }
        }
    }

    private boolean useEllipses() {
        // Always true, so shortenText always appends ELLIPSIS.
        return true;
    }

    // =========================================================================================================
    // PATTERNS
    // =========================================================================================================
    private static Pattern nbsp    = Pattern.compile("&nbsp;|&#160;");
    /**
     * Used by the four-argument setText to flatten CRLF line breaks into spaces.
     */
    private static Pattern newline = Pattern.compile("\r\n");
}
