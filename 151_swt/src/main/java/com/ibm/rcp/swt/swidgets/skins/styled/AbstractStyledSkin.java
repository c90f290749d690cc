/*
 * Paints the parts of SWT widgets (backgrounds, borders, arrows, chevrons, minimize and maximize
 * glyphs, focus rectangles) from per-state style tables, and reports part sizes, fonts and
 * four-side insets for layout. setStyles fills those tables at one state slot chosen from the
 * element's pseudo-class. The draw and query methods turn the skin info's state bit flags into the
 * same slot through getStateIndex and read entries indexed [side or corner][state]. checkGC puts a
 * GC into advanced mode and applies antialias settings from static flags shared by all instances;
 * the constructor sets these flags from the display's StyleService, and they are cleared when a GC
 * rejects a setting. Gradient and rounded fills go through an off-screen image used as a Pattern,
 * uneven corner radii go through a Path built by buildRoundedPath, and text is measured with
 * advanced mode turned off for the call.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A base implementation of a {@link Skin} whose drawing is driven by style information.
 */

public abstract class AbstractStyledSkin implements Skin, StyledSkin {

    /**
     * State slots used as the second index of every per-state style array. setStyles maps
     * pseudo-class names onto them and getStateIndex maps state bit flags onto them, so both must
     * produce values from 0 to STATE_COUNT - 1.
     */
    protected static final int NORMAL_INDEX = 0;
    protected static final int HOVER_INDEX = 1;
    protected static final int PRESSED_INDEX = 2;
    protected static final int SELECTED_INDEX = 3;
    protected static final int DISABLED_INDEX = 4;
    protected static final int FOCUS_IDNEX = 5;
    protected static final int HOVER_SELECTED_INDEX = 6;
    /**
     * STATE_COUNT is 7, one past the last slot. Each per-state array is allocated with this
     * length, and the inline initializers in initDefaultStyles list exactly seven entries, so a
     * new state also needs those lists extended.
     */
    protected static final int STATE_COUNT = HOVER_SELECTED_INDEX + 1;

    /**
     * First index of margin, padding, borderWidth and borderColor, giving the side in the order
     * top, right, bottom, left.
     */
    protected static final int TOP_INDEX = 0;
    protected static final int RIGHT_INDEX = 1;
    protected static final int BOTTOM_INDEX = 2;
    protected static final int LEFT_INDEX = 3;

    /**
     * First index of arcWidth and arcHeight, giving the corner counterclockwise from bottom left.
     * This is the order in which buildRoundedPath draws the corners and setStyles fills them.
     */
    protected static final int BOTTOM_LEFT_INDEX = 0;
    protected static final int BOTTOM_RIGHT_INDEX = 1;
    protected static final int TOP_RIGHT_INDEX = 2;
    protected static final int TOP_LEFT_INDEX = 3;

    /**
     * Pixel size that getSize reports for the minimize and maximize parts: always the height, and
     * the width when no list image is set for the state.
     */
    private static final int MIN_MAX_BUTTON_SIZE = 15 ;
    /**
     * Fill color for the minimize and maximize glyphs in the hover and selected states. A Color is
     * created from it and disposed on every draw.
     */
    private static final RGB MINMAX_FILL = new RGB(199, 214, 252) ;

    /**
     * Static, so shared by every skin instance. Each constructor that finds a StyleService
     * overwrites them, and safeSetAntialias or safeSetTextAntialias clears one after a GC throws.
     * From then on checkGC asks every later GC for OFF.
     */
    private static boolean hasAntiAlias = true;
    private static boolean hasTextAntiAlias = true;

    /**
     * Indexed by state slot. A null image means nothing is drawn for that state, and getSize then
     * reports zero for it.
     */
    protected Color bgColor[];
    protected Image bgImage[];
    protected Image listImage[];

    /**
     * Indexed [side][state]. Only the top row has defaults. The other sides start null and take
     * the previous side's color in drawSimpleBorder.
     */
    protected Color borderColor[][];

    protected Color foregroundColor[];
    /**
     * Per state, the gradient colors and their matching integer stops. A null color list means a
     * plain bgColor fill. setStyles clears both when a solid background color is given.
     */
    protected Color bgGradColor[][];
    protected int bgGradPercent[][];

    protected Font fonts[];
    /**
     * Indexed [corner][state] using the corner constants; 0 means a square corner. The values are
     * the full width and height of the corner ellipse, so the visible curve spans half of each.
     */
    protected int arcWidth[][];
    protected int arcHeight[][];

    /**
     * Indexed [side][state]. All start at zero, and getRect returns them packed into a Rectangle.
     */
    protected int borderWidth[][];
    protected int margin[][];
    protected int padding[][];
    protected Display display;

    /**
     * Per state. When true, the background fill is skipped, but drawSimpleBackground still draws
     * bgImage.
     */
    private boolean backgroundTransparent[];

    /**
     * The display must be non-null because it is read here and kept for system colors, images and
     * paths. initDefaultStyles runs first so that every table exists before any style is applied.
     */
    public AbstractStyledSkin(Display display) {
        this.display = display;
        initDefaultStyles();

        // Bit 1 of the advanced flags turns on shape antialiasing and bit 2 turns on text
        // antialiasing. For example, flags 1 gives shapes on and text off, and flags 3 gives both
        // on. With no service, the static flags keep whatever an earlier skin set, which is true
        // when the class loads.
        StyleService service = (StyleService) display.getData(StyleService.class.getName());
        if (service != null) {
            int flags = service.getAdvanced();
            hasAntiAlias = (flags & 1) != 0;
            hasTextAntiAlias = (flags & 2) != 0;
        }
    }

    /**
     * Replaces every table with fresh arrays, which discards anything setStyles stored; setStyles
     * calls it when it gets a null map. All sizes start at zero, so there is no border, margin or
     * padding and every corner is square.
     */
    protected void initDefaultStyles() {
        Color bg = display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
        Color fg = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        Color listBg = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
        Color listFg = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        Color border = display.getSystemColor(SWT.COLOR_WIDGET_BORDER);
        Font font = display.getSystemFont();

        // The seven entries follow the slot order: slots 3 (selected) and 6 (hover-selected) take
        // the list colors, and the rest take the widget colors.
        bgColor = new Color[] { bg, bg, bg, listBg, bg, bg, listBg };
        bgGradColor = new Color[STATE_COUNT][];
        bgGradPercent = new int[STATE_COUNT][];
        bgImage = new Image[STATE_COUNT];
        listImage = new Image[STATE_COUNT];
        // Only the top side gets a default color. The other three rows are all null, so
        // drawSimpleBorder draws them in the top color until a side color is set.
        borderColor = new Color[][] { { border, border, border, border, border, border, border },
                new Color[STATE_COUNT], new Color[STATE_COUNT], new Color[STATE_COUNT] };
        backgroundTransparent = new boolean[STATE_COUNT];
        // Same slot pattern as bgColor: the list foreground is used for selected and
        // hover-selected, and the widget foreground for the rest.
        foregroundColor = new Color[] { fg, fg, fg, listFg, fg, fg, listFg };
        fonts = new Font[] { font, font, font, font, font, font, font };

        arcWidth = new int[][] { new int[STATE_COUNT], new int[STATE_COUNT], new int[STATE_COUNT],
                new int[STATE_COUNT] };
        arcHeight = new int[][] { new int[STATE_COUNT], new int[STATE_COUNT], new int[STATE_COUNT],
                new int[STATE_COUNT] };

        borderWidth = new int[][] { new int[STATE_COUNT], new int[STATE_COUNT], new int[STATE_COUNT],
                new int[STATE_COUNT] };
        margin = new int[][] { new int[STATE_COUNT], new int[STATE_COUNT], new int[STATE_COUNT],
                new int[STATE_COUNT] };
        padding = new int[][] { new int[STATE_COUNT], new int[STATE_COUNT], new int[STATE_COUNT],
                new int[STATE_COUNT] };

    }


    /**
     * Nothing is released here. The defaults are display system colors and the system font, and
     * the other entries are the objects passed in through setStyles.
     */
    public void dispose() {
        // nothing to do
    }

    /**
     * Runs at the start of most drawing paths, so each drawing starts from the skin's antialias
     * settings whatever an earlier user of the GC set.
     */
    public void checkGC(GC gc) {
        // set the gc to the default state
        gc.setAdvanced(true);
        // setAdvanced can leave advanced mode off when advanced graphics are not available. In
        // that case the antialias settings are left untouched.
        if (gc.getAdvanced()) {
            if (hasAntiAlias) {
                safeSetAntialias(gc, SWT.ON);
            } else {
                safeSetAntialias(gc, SWT.OFF);
            }
            if (hasTextAntiAlias) {
                safeSetTextAntialias(gc, SWT.ON);
            } else {
                safeSetTextAntialias(gc, SWT.OFF);
            }
        }
    }

    /**
     * An exception from the GC is swallowed and clears the shared flag, so later checkGC calls
     * request OFF instead of ON on every GC.
     */
    private static void safeSetAntialias(GC gc,int flag){
        try {
            gc.setAntialias(flag);
        } catch(Exception ex){
            hasAntiAlias = false;
        }
    }

    /**
     * Works the same way for text antialiasing and clears hasTextAntiAlias on failure.
     */
    private static void safeSetTextAntialias(GC gc,int flag){
        try {
            gc.setTextAntialias(flag);
        } catch(Exception ex){
            hasTextAntiAlias = false;
        }
    }


    /**
     * Packs the four insets of the requested part into a Rectangle: x holds left, y top, width
     * right and height bottom. For padding of top 2, right 4, bottom 6 and left 8, the result is
     * (8, 2, 4, 6). Any other part gives all zeros.
     */
    public Rectangle getRect(AbstractSkinInfo info) {
        int index = getStateIndex(info);
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        switch (info.part) {
        case 8: // padding
            rect.x = padding[3][index];
            rect.y = padding[0][index];
            rect.width = padding[1][index];
            rect.height = padding[2][index];
            break;
        case 16: // margin
            rect.x = margin[3][index];
            rect.y = margin[0][index];
            rect.width = margin[1][index];
            rect.height = margin[2][index];
            break;
        case 32: // border width
            rect.x = borderWidth[3][index];
            rect.y = borderWidth[0][index];
            rect.width = borderWidth[1][index];
            rect.height = borderWidth[2][index];
            break;

        default:
            break;
        }
        return rect;
    }

    /**
     * Returns the preferred pixel size of a part for the current state. Parts not handled here
     * give (0, 0).
     */
    public Point getSize(AbstractSkinInfo info) {
        int index = getStateIndex(info);
        Point pt = new Point(0, 0);
        switch (info.part) {
        case 0: // background
            // The background size is the size of the state's background image, or zero when there
            // is none.
            if (bgImage[index] != null) {
                Rectangle bounds = bgImage[index].getBounds();
                pt.x = bounds.width;
                pt.y = bounds.height;
            }
            break;
        case 1: { // icon
            // The icon size comes from the list image of the state, or is zero when none is set.
            if (listImage[index] != null) {
                Rectangle bounds = listImage[index].getBounds();
                pt.x = bounds.width;
                pt.y = bounds.height;
            }
        }
            break;
        // Both buttons read the same list image slot. The width comes from the image or from
        // MIN_MAX_BUTTON_SIZE, and the height is then set to MIN_MAX_BUTTON_SIZE in both cases.
        case 128: // minimize
        case 256: // maximize
            if (listImage[index] != null) {
                Rectangle bounds = listImage[index].getBounds();
                pt.x = bounds.width;
                pt.y = bounds.height;
            } else {
                pt.x = MIN_MAX_BUTTON_SIZE;
            }
            pt.y = MIN_MAX_BUTTON_SIZE;
            break;
        case 4: // arrow
            // The arrow is 5 by 3 pixels, or 11 by 7 in high contrast, which matches the pixel
            // rows drawArrow draws.
            if (display.getHighContrast()) {
                pt = new Point(11,7);
            } else {
                // 5 x 3 arrows
                // default little arrows
                pt = new Point(5,3);
            }
            // flip the values if the direction is horizontal
            if ((info.direction == 4) || (info.direction == 8)) {
                // Directions 4 and 8 swap the size, so 5 by 3 becomes 3 by 5, matching the
                // column-based left and right arrows in drawArrow.
                pt = new Point(pt.y, pt.x);
            }
            break;
        case 512: // chevron
            // The chevron returns early. High contrast ignores direction; otherwise direction 256
            // gives the taller 15 by 18 box and any other direction gives 18 by 15.
            if (display.getHighContrast()) {
                return new Point(35,28);
            } else {
                if (info.direction == 256) {
                    return new Point(15,18);
                }
                return new Point(18, 15);
            }
        default:
            break;
        }

        return pt;
    }

    public void drawDecoration(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // checkGC runs first so the glyphs are drawn with the skin's antialias settings.
        // Backgrounds and borders are not drawn here, and unknown parts draw nothing.
        checkGC(gc);
        int index = getStateIndex(info);

        switch (info.part) {
        case 1: { // icon
            // The icon is drawn at its natural size at the top-left of bounds, and only when the
            // state has a list image.
            if (listImage[index] != null) {
                gc.drawImage(listImage[index], bounds.x, bounds.y);
            }
        }
            break;
        case 4: // arrow
            drawArrow(gc, bounds, info);
            break;

        case 2: // focus
            // The focus rectangle is drawn only when bit 4 of the state is set, the same bit that
            // getStateIndex maps to selected.
            if ((info.state & 4) == 4) {
                gc.drawFocus(bounds.x, bounds.y, bounds.width, bounds.height);
            }
            break;
        case 512: // chevron
            drawChevron(gc, bounds, info);
            break;
        case 128: // minimize
            drawMinimize(gc, bounds, info);
            break;
        case 256: // maximize
            drawMaximize(gc, bounds, info);
            break;
        }
    }

    /**
     * Draw a border for the widget using the styling information. With rounded corners, only the top color is used.
     */
    protected void drawSimpleBorder(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // The four widths only decide which edges are drawn. Each edge is a single one-pixel line
        // whatever its width.
        int index = getStateIndex(info);
        int top = borderWidth[TOP_INDEX][index];
        int right = borderWidth[RIGHT_INDEX][index];
        int bottom = borderWidth[BOTTOM_INDEX][index];
        int left = borderWidth[LEFT_INDEX][index];

        if (top == 0 && right == 0 && bottom == 0 && left == 0) {
            // no border
            return;
        }

        // Rounding reads slot 0 of the arc tables; setStyles fills that slot from the common
        // radius or from the bottom-left radius. When it is set, any nonzero width draws the whole
        // rounded outline in the top color.
        if (arcWidth[TOP_INDEX][index] > 0 || arcHeight[TOP_INDEX][index] > 0) {
            checkGC(gc);
            gc.setForeground(borderColor[TOP_INDEX][index]);
            // Width and height are reduced by one so that the stroke falls on the last pixel row
            // and column inside bounds.
            gc.drawRoundRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1,
                    arcWidth[TOP_INDEX][index], arcHeight[TOP_INDEX][index]);
        } else {
            checkGC(gc);

            // The color carries forward. A side whose color is null reuses the color last chosen,
            // starting from the top color even when the top edge is not drawn. For example, with
            // top red and right and bottom null, both right and bottom draw red.
            Color color = borderColor[TOP_INDEX][index];

            if (top > 0) {
                gc.setForeground(color);
                gc.drawLine(bounds.x, bounds.y, bounds.x + bounds.width - 1,
                        bounds.y);
            }
            if (right > 0) {
                Color current = borderColor[RIGHT_INDEX][index];
                color = (current == null ? color : current);
                gc.setForeground(color);
                gc.drawLine(bounds.x + bounds.width - 1, bounds.y,
                        bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
            }
            if (bottom > 0) {
                Color current = borderColor[BOTTOM_INDEX][index];
                color = (current == null ? color : current);
                gc.setForeground(color);
                gc.drawLine(bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width
                        - 1, bounds.y + bounds.height - 1);
            }
            if (left > 0) {
                Color current = borderColor[LEFT_INDEX][index];
                color = (current == null ? color : current);
                gc.setForeground(color);
                gc.drawLine(bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1);
            }
        }
    }

    /**
     * Draw a border for the widget using the styling information, with a separate radius per corner. Only the top
     * color is used for the rounded path.
     */
    protected void drawAdvancedBorder(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // Like drawSimpleBorder, this draws nothing when all four widths are zero.
        checkGC(gc);

        int index = getStateIndex(info);
        int top = borderWidth[TOP_INDEX][index];
        int right = borderWidth[RIGHT_INDEX][index];
        int bottom = borderWidth[BOTTOM_INDEX][index];
        int left = borderWidth[LEFT_INDEX][index];

        if (top == 0 && right == 0 && bottom == 0 && left == 0) {
            // no border
            return;
        }


        // When all four corners have equal radii, the work goes to drawSimpleBorder, which draws
        // per-side colors. Only uneven corners reach the path below, and that path is stroked in
        // the top color alone.
        if (arcWidth[TOP_LEFT_INDEX][index] == arcWidth[TOP_RIGHT_INDEX][index]
                && arcWidth[TOP_LEFT_INDEX][index] == arcWidth[BOTTOM_RIGHT_INDEX][index]
                && arcWidth[TOP_LEFT_INDEX][index] == arcWidth[BOTTOM_LEFT_INDEX][index]
                && arcHeight[TOP_LEFT_INDEX][index] == arcHeight[TOP_RIGHT_INDEX][index]
                && arcHeight[TOP_LEFT_INDEX][index] == arcHeight[BOTTOM_RIGHT_INDEX][index]
                && arcHeight[TOP_LEFT_INDEX][index] == arcHeight[BOTTOM_LEFT_INDEX][index]) {
            drawSimpleBorder(gc, bounds, info);
            return;
        }

        // The path is a native resource and is disposed after drawing. It is built one pixel
        // smaller than bounds so the stroke stays inside.
        Path path = new Path(display);
        buildRoundedPath(path, new Rectangle(bounds.x, bounds.y, bounds.width - 1,
                bounds.height - 1), index);

        // Clipping is set to bounds before stroking and stays set on the GC after this method
        // returns.
        gc.setClipping(bounds);
        gc.setForeground(borderColor[TOP_INDEX][index]);
        gc.drawPath(path);

        path.dispose();
    }

    /**
     * Draw a background for this drawable based on styling information. This has been simplified to support gradients.
     *
     * @param bounds
     *            bounds for which the width is otherwise unknown
     */
    protected void drawAdvancedBackground(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        checkGC(gc);

        // Zero width or zero height draws nothing.
        if ((bounds.height == 0) || (bounds.width == 0)) {
            return;
        }

        // When all four corners are equal, drawSimpleBackground handles the fill and also draws
        // bgImage. The path route below fills only the color or the gradient.
        int index = getStateIndex(info);

        // quick check to see if this is a simple case
        if ((arcWidth[TOP_LEFT_INDEX][index] == arcWidth[TOP_RIGHT_INDEX][index])
                && (arcWidth[TOP_LEFT_INDEX][index] == arcWidth[BOTTOM_RIGHT_INDEX][index])
                && (arcWidth[TOP_LEFT_INDEX][index] == arcWidth[BOTTOM_LEFT_INDEX][index])
                && (arcHeight[TOP_LEFT_INDEX][index] == arcHeight[TOP_RIGHT_INDEX][index])
                && (arcHeight[TOP_LEFT_INDEX][index] == arcHeight[BOTTOM_RIGHT_INDEX][index])
                && (arcHeight[TOP_LEFT_INDEX][index] == arcHeight[BOTTOM_LEFT_INDEX][index])) {
            drawSimpleBackground(gc, bounds, info);

            return;
        }

        checkGC(gc);            // force this to be set to the default

        // A gradient is used only if the GC actually entered advanced mode. Otherwise the solid
        // bgColor is used.
        boolean antialiasing = gc.getAdvanced();

        Path path = new Path(display);
        // The fill rectangle is shifted one pixel right and down, with width reduced by one and
        // height kept; bounds of (0, 0, 40, 20) give (1, 1, 39, 20). The rounded path built from
        // it clips the fill.
        Rectangle rect = new Rectangle(bounds.x + 1, bounds.y + 1, bounds.width - 1,
                bounds.height);
        buildRoundedPath(path, rect, index);

        // A transparent state skips the fill entirely, but the path is still disposed below.
        if (!backgroundTransparent[index]) {
            Color color = bgColor[index];
            Color[] colors = bgGradColor != null ? bgGradColor[index] : null;
            int[] percents = bgGradPercent != null ? bgGradPercent[index] : null;

            if ((colors != null) && antialiasing) {
                // The image is bounds.y pixels taller than the area, and the gradient is painted
                // starting at row bounds.y. This keeps the gradient rows at the same y as the area
                // being filled when the image is used as a pattern.
                Image image = new Image(display, bounds.width, bounds.height
                        + bounds.y);
                GC igc = new GC(image);

                GraphicsUtil.fillGradient(igc, new Rectangle(0, bounds.y, bounds.width,
                        bounds.height), colors, percents, true);

                Pattern pattern = new Pattern(null, image);

                gc.setBackgroundPattern(pattern);
                // Clipping to the path limits the rectangle fill to the rounded outline. The clip
                // stays set on the GC afterwards.
                gc.setClipping(path);
                gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);

                // The pattern, the image GC and the image are disposed only after the fill has
                // used them.
                pattern.dispose();
                igc.dispose();
                image.dispose();
            } else {
                // Without a gradient, or when advanced mode is off, the same clipped rectangle is
                // filled with the state's solid color.
                gc.setBackground(color);
                gc.setClipping(path);
                gc.fillRectangle(rect.x, rect.y, rect.width, rect.height);
            }

        }

        path.dispose();
    }

    /**
     * Traces the outline counterclockwise. It starts on the left edge just below the top-left
     * corner, runs down the left side, around bottom left (slot 0), along the bottom, around
     * bottom right (slot 1), up the right side, around top right (slot 2), back along the top and
     * around top left (slot 3). SWT arc angles are in degrees, counterclockwise from three
     * o'clock.
     */
    protected void buildRoundedPath(Path path, Rectangle bounds, int index) {
        // Straight edges stop half an arc size from each corner because the arc box holds the full
        // ellipse. With arcHeight 8, the left edge starts 4 pixels below the top.
        path.moveTo(bounds.x, bounds.y + arcHeight[3][index] / 2);
        path.lineTo(bounds.x, bounds.y + bounds.height - arcHeight[0][index] / 2);

        // bottom left arc
        path.addArc(bounds.x, bounds.y + bounds.height - arcHeight[0][index],
                arcWidth[0][index], arcHeight[0][index], 180, 90);
        // The bottom-left arc ends at the bottom edge, and the line runs right to the start of the
        // bottom-right arc.
        path.lineTo(bounds.x + bounds.width - arcWidth[1][index] / 2, bounds.y
                + bounds.height);

        // bottom right arc
        path.addArc(bounds.x + bounds.width - arcWidth[1][index],
                bounds.y + bounds.height - arcHeight[1][index], arcWidth[1][index],
                arcHeight[1][index], -90, 90);
        path.lineTo(bounds.x + bounds.width, bounds.y + arcHeight[2][index] / 2);

        // top right arc
        path.addArc(bounds.x + bounds.width - arcWidth[2][index], bounds.y,
                arcWidth[2][index], arcHeight[2][index], 0, 90);
        // The top-left arc sweeps from 90 to 180 degrees and ends at the starting point on the
        // left edge, so the outline comes back to where it began.
        path.lineTo(bounds.x + arcWidth[3][index] / 2, bounds.y);

        // top left arc
        path.addArc(bounds.x, bounds.y, arcWidth[3][index], arcHeight[3][index],
                90, 90);
    }

    /**
     * Draw a background for this drawable based on syling information. This has been simplified to support gradients.
     *
     * @param bounds
     *            bounds for which the width is otherwise unknown
     */
    protected void drawSimpleBackground(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // Fills a plain rectangle or a uniformly rounded rectangle for the state, then draws the
        // state's background image. Zero width or zero height draws nothing at all.
        if ((bounds.height == 0) || (bounds.width == 0)) {
            return;
        }

        checkGC(gc);

        boolean antialiasing = gc.getAdvanced();
        int index = getStateIndex(info);

        // A transparent state skips the fill but still gets bgImage below.
        if (!backgroundTransparent[index]) {
            Color color = bgColor[index];
            Color[] colors = bgGradColor != null ? bgGradColor[index] : null;
            int[] percents = bgGradPercent != null ? bgGradPercent[index] : null;

            if ((colors != null) && antialiasing) {
                // With square corners, the gradient is painted straight onto the GC. Rounded
                // corners need the pattern route so that fillRoundRectangle can shape the
                // gradient.
                if ((arcWidth[TOP_INDEX][index] == 0)
                        && (arcHeight[TOP_INDEX][index] == 0)) {
                    GraphicsUtil.fillGradient(gc, bounds, colors, percents, true);
                } else {
                    // Uses the same image layout as drawAdvancedBackground: the rows above
                    // bounds.y are left unpainted so the gradient rows line up with the target
                    // rows.
                    Image image = new Image(display, bounds.width, bounds.y
                            + bounds.height);
                    GC igc = new GC(image);

                    GraphicsUtil.fillGradient(igc, new Rectangle(0, bounds.y, bounds.width,
                            bounds.height), colors, percents, true);

                    Pattern pattern = new Pattern(display, image);

                    gc.setBackgroundPattern(pattern);
                    fillRoundRectangle(gc, bounds, arcWidth[TOP_INDEX][index], arcHeight[TOP_INDEX][index]);

                    pattern.dispose();
                    igc.dispose();
                    image.dispose();
                }
            } else {
                // Without a gradient, or when advanced mode is off, the solid state color fills
                // the same shape.
                gc.setBackground(color);
                fillRoundRectangle(gc, bounds, arcWidth[TOP_INDEX][index], arcHeight[TOP_INDEX][index]);
            }

        }

        // The image is drawn at its natural size from the top-left of bounds and is not scaled to
        // fit.
        if (bgImage[index] != null) {
            gc.drawImage(bgImage[index], bounds.x, bounds.y);
        }
    }

    /**
     * Draw a round rectangle correctly for zero height / widths.
     */
    protected void fillRoundRectangle(GC gc, Rectangle bounds, int width, int height) {
        // Rounding happens only when both arc dimensions are positive. Zero or a negative value in
        // either gives a plain rectangle.
        if (width > 0 && height > 0) {
            gc.fillRoundRectangle(bounds.x, bounds.y, bounds.width, bounds.height, width, height);
        } else {
            gc.fillRectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * Draw a simple arrow. This procedure takes into account the state and direction of the arrow.
     */
    protected void drawArrow(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        checkGC(gc);
        int index = getStateIndex(info);
        // pass in the bounds to draw the arrow inside of, and
        // the kind of arrow to draw. An arrow is normally done
        // in foreground color.

        final int offset;
        // Bit 2 of the state, which getStateIndex maps to pressed, moves the whole glyph one pixel
        // right and down.
        if ((info.state & 2) == 2) {
            offset = 1;
        } else {
            offset = 0;
        }

        // High contrast fills a triangle that covers the full bounds. fillPolygon paints with the
        // background color, so the state foreground is set as background.
        if (display.getHighContrast()) {
            gc.setBackground(foregroundColor[index]);
            // Direction bits are tested in the order 1, 8, 4, and anything else falls to the last
            // branch. Bit 1 puts the tip at top centre, 8 at right middle, 4 at left middle, and
            // the last case at bottom centre.
            if ((info.direction & 1) == 1) {
                gc.fillPolygon(new int[] {
                        bounds.x + offset + bounds.width / 2, bounds.y + offset,
                        bounds.x + offset + bounds.width, bounds.y + bounds.height + offset,
                        bounds.x + offset, bounds.y + bounds.height + offset });

            } else if ((info.direction & 8) == 8) {
                gc.fillPolygon(new int[] {
                        bounds.x + offset, bounds.y + offset,
                        bounds.x + offset, bounds.y + bounds.height + offset,
                        bounds.x + bounds.width + offset, bounds.y + bounds.height / 2 + offset });

            } else if ((info.direction & 4) == 4) {
                gc.fillPolygon(new int[] {
                        bounds.x + offset, bounds.y + bounds.height / 2 + offset,
                        bounds.x + bounds.width + offset, bounds.y + offset,
                        bounds.x + bounds.width + offset, bounds.y + bounds.height + offset });
            } else {
                gc.fillPolygon(new int[] {
                        bounds.x + offset, bounds.y + offset,
                        bounds.x + offset + bounds.width, bounds.y + offset,
                        bounds.x + offset + bounds.width / 2, bounds.y + bounds.height });
            }
        } else {
            // The pixel version draws rows or columns of 1, 3 and 5 pixels for the 5 by 3 box from
            // getSize. In a 5-wide box at x = 0, the up arrow is a point at 2, a line from 1 to 3
            // and a line from 0 to 4.
            gc.setForeground(foregroundColor[index]);
            // based off of the direction, draw the arrow

            if ((info.direction & 1) == 1) {
                gc.drawPoint(bounds.x + bounds.width / 2 + offset, bounds.y + offset);
                gc.drawLine(bounds.x + 1 + offset, bounds.y + offset + 1, bounds.x + offset + bounds.width - 2, bounds.y + offset
                        + 1);
                gc.drawLine(bounds.x + offset, bounds.y + offset + 2, bounds.x + offset + bounds.width - 1, bounds.y
                        + offset + 2);

            } else if ((info.direction & 8) == 8) {

                // The right arrow is drawn as three columns: full height, then one pixel shorter
                // at each end, then a single point at middle height.
                gc.drawLine(bounds.x + offset, bounds.y + offset, bounds.x + offset, bounds.y + bounds.height - 1 + offset);
                gc
                        .drawLine(bounds.x + 1 + offset, bounds.y + 1 + offset, bounds.x + 1 + offset, bounds.y + bounds.height - 2 + offset);
                gc.drawPoint(bounds.x + 2 + offset, bounds.y + bounds.height / 2 + offset);

            } else if ((info.direction & 4) == 4) {
                // The left arrow mirrors the right one: the point comes first and the full-height
                // column last.
                gc.drawPoint(bounds.x + offset, bounds.y + bounds.height / 2 + offset);
                gc.drawLine(bounds.x + 1 + offset, bounds.y + 1 + offset, bounds.x + 1 + offset, bounds.y + bounds.height - 2 + offset);
                gc.drawLine(bounds.x + 2 + offset, bounds.y + offset, bounds.x + 2 + offset, bounds.y + bounds.height - 1 + offset);

            } else {
                // draw an down arrow
                gc
                        .drawLine(bounds.x + offset, bounds.y + offset, bounds.x + offset + bounds.width - 1, bounds.y
                                + offset);
                gc
                        .drawLine(bounds.x + 1 + offset, bounds.y + 1 + offset, bounds.x + offset + bounds.width - 2, bounds.y
                                + offset + 1);
                // The tip uses a fixed x + 2 rather than half the width, which places it at the
                // centre of the 5-pixel-wide box.
                gc.drawPoint(bounds.x + 2 + offset, bounds.y + 2 + offset);
            }
        }
    }

    /**
     * Only the normal, hover and selected states draw anything; every other slot leaves the area
     * blank. Bit 0x100 of the state chooses a glyph of two overlapping small windows, otherwise a
     * single 7 by 9 window with a title line.
     */
    private void drawMaximize(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // MAXIMIZE
        if ((bounds.width == 0) || (bounds.height == 0)) {
            return;
        }
        Color borderColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        // digits is always 3, so the glyph origin is bounds.x + 2 and bounds.y + 3. Bounds at (10,
        // 20) put it at (12, 23).
        int digits = Math.max(1, 3);
        int realminX = bounds.x + digits - 1;
        int realminY = bounds.y + digits;
        int index = getStateIndex(info);
        boolean maximized = ((info.state & 0x100) == 0x100);
        switch (index) {
        case AbstractStyledSkin.HOVER_INDEX: {
            // A new Color is created from MINMAX_FILL and disposed before the case ends, so
            // nothing stays allocated between draws.
            Color fillColor = new Color(display, MINMAX_FILL);
            if (maximized) {
                gc.setBackground(fillColor);
                // Each small window is filled first and outlined afterwards, so the border is
                // drawn over the fill. The two lines mark a title row in each window.
                gc.fillRectangle(realminX, realminY + 3, 5, 4);
                gc.fillRectangle(realminX + 2, realminY, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY + 3, 5, 4);
                gc.drawRectangle(realminX + 2, realminY, 5, 4);
                gc.drawLine(realminX + 3, realminY + 1, realminX + 6, realminY + 1);
                gc.drawLine(realminX + 1, realminY + 4, realminX + 4, realminY + 4);
            } else {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX, realminY, 7, 9);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY, 7, 9);
                gc.drawLine(realminX + 1, realminY + 2, realminX + 6, realminY + 2);
            }
            fillColor.dispose();
        }       break ;
        // The selected state draws the same shapes one pixel right and down.
        case AbstractStyledSkin.SELECTED_INDEX: {
            Color fillColor = new Color(display, MINMAX_FILL);
            if (maximized) {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX + 1, realminY + 4, 5, 4);
                gc.fillRectangle(realminX + 3, realminY + 1, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX + 1, realminY + 4, 5, 4);
                gc.drawRectangle(realminX + 3, realminY + 1, 5, 4);
                gc.drawLine(realminX + 4, realminY + 2, realminX + 7, realminY + 2);
                gc.drawLine(realminX + 2, realminY + 5, realminX + 5, realminY + 5);
            } else {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX + 1, realminY + 1, 7, 9);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX + 1, realminY + 1, 7, 9);
                gc.drawLine(realminX + 2, realminY + 3, realminX + 7, realminY + 3);
            }
            fillColor.dispose();
        }
        break ;
        // The normal state fills with the list background system color. System colors are owned by
        // the display, so no Color is created or disposed here.
        case AbstractStyledSkin.NORMAL_INDEX: {
            if (maximized) {
                gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                gc.fillRectangle(realminX, realminY + 3, 5, 4);
                gc.fillRectangle(realminX + 2, realminY, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY + 3, 5, 4);
                gc.drawRectangle(realminX + 2, realminY, 5, 4);
                gc.drawLine(realminX + 3, realminY + 1, realminX + 6, realminY + 1);
                gc.drawLine(realminX + 1, realminY + 4, realminX + 4, realminY + 4);
            } else {
                gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                gc.fillRectangle(realminX, realminY, 7, 9);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY, 7, 9);
                gc.drawLine(realminX + 1, realminY + 2, realminX + 6, realminY + 2);
            }
        }
        break ;
        default:
            break;
        }

    }

    /**
     * Uses the same layout and state handling as drawMaximize. When bit 0x100 is clear it draws a
     * 9 by 3 bar; when it is set it draws the same two-window glyph as drawMaximize.
     */
    private void drawMinimize(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // MINIMIZE
        if ((bounds.width == 0) || (bounds.height == 0)) {
            return;
        }
        Color borderColor = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
        // Gives the same origin as drawMaximize: bounds at (10, 20) put the bar's top-left corner
        // at (12, 23).
        int digits = Math.max(1, 3);
        int realminX = bounds.x + digits - 1;
        int realminY = bounds.y + digits;
        int index = getStateIndex(info);
        boolean maximized = ((info.state & 0x100) == 0x100);
        switch (index) {
        case AbstractStyledSkin.HOVER_INDEX: {
            Color fillColor = new Color(display, MINMAX_FILL);
            if (maximized) {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX, realminY + 3, 5, 4);
                gc.fillRectangle(realminX + 2, realminY, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY + 3, 5, 4);
                gc.drawRectangle(realminX + 2, realminY, 5, 4);
                gc.drawLine(realminX + 3, realminY + 1, realminX + 6, realminY + 1);
                gc.drawLine(realminX + 1, realminY + 4, realminX + 4, realminY + 4);
            } else {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX, realminY, 9, 3);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY, 9, 3);
            }
            fillColor.dispose();
        }       break ;
        case AbstractStyledSkin.SELECTED_INDEX: {
            // draw the minimized button differently for selected (i.e. pressed down)
            // by offsetting
            Color fillColor = new Color(display, MINMAX_FILL);
            if (maximized) {
                gc.setBackground(fillColor);
                gc.fillRectangle(realminX + 1, realminY + 4, 5, 4);
                gc.fillRectangle(realminX + 3, realminY + 1, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX + 1, realminY + 4, 5, 4);
                gc.drawRectangle(realminX + 3, realminY + 1, 5, 4);
                gc.drawLine(realminX + 4, realminY + 2, realminX + 7, realminY + 2);
                gc.drawLine(realminX + 2, realminY + 5, realminX + 5, realminY + 5);
            } else {
                gc.setBackground(fillColor);
                // The selected bar is the normal bar moved one pixel right and down.
                gc.fillRectangle(realminX + 1, realminY + 1, 9, 3);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX + 1, realminY + 1, 9, 3);
            }
            fillColor.dispose();
        }
        break ;
        case AbstractStyledSkin.NORMAL_INDEX: {
              // draw the normal version (i.e. raised)
            if (maximized) {
                gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                gc.fillRectangle(realminX, realminY + 3, 5, 4);
                gc.fillRectangle(realminX + 2, realminY, 5, 4);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY + 3, 5, 4);
                gc.drawRectangle(realminX + 2, realminY, 5, 4);
                gc.drawLine(realminX + 3, realminY + 1, realminX + 6, realminY + 1);
                gc.drawLine(realminX + 1, realminY + 4, realminX + 4, realminY + 4);
            } else {
                gc.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
                gc.fillRectangle(realminX, realminY, 9, 3);
                gc.setForeground(borderColor);
                gc.drawRectangle(realminX, realminY, 9, 3);
            }
        }
        break ;
        default:
            break;
        }

    }
    /**
     * Draw the chevron as the state defines, taking the state and direction into account.
     */
    private void drawChevron(GC gc, Rectangle bounds, AbstractSkinInfo info) {
        // Bit 2 of the state moves the chevron one pixel right and down, as in drawArrow. No
        // checkGC call is made, so the GC's current antialias setting stays in effect outside the
        // high-contrast branch.
        final int offset;
        if ((info.state & 2) == 2) {
            offset = 1;
        } else {
            offset = 0;
        }
        // High contrast turns antialiasing off while drawing single pixels, restores the earlier
        // value afterwards, and always uses the normal-state foreground whatever the state.
        if (display.getHighContrast()) {
            // draw high contrast chevron
            int antialias = gc.getAntialias();
           gc.setAntialias(SWT.OFF);
            gc.setForeground(foregroundColor[NORMAL_INDEX]);

            // Rows 12 to 6 above centre form a filled triangle whose rows narrow from 13 pixels to
            // 1. Below it come two V shapes made of points, each 9 pixels wide with its apex 4
            // rows below its top.
            gc.drawLine(bounds.x + bounds.width / 2 - 6 + offset, bounds.y + bounds.height / 2  - 12 + offset, bounds.x + bounds.width / 2 - 6 + offset + 12, bounds.y + bounds.height / 2 - 12 + offset);
            gc.drawLine(bounds.x + bounds.width / 2 - 5 + offset, bounds.y + bounds.height / 2 - 11 + offset, bounds.x + bounds.width / 2 - 6 + offset + 11, bounds.y + bounds.height / 2 - 11 + offset);
            gc.drawLine(bounds.x + bounds.width / 2 - 4 + offset, bounds.y + bounds.height / 2 - 10 + offset, bounds.x + bounds.width / 2 - 4 + offset + 8, bounds.y + bounds.height / 2 - 10 + offset);
            gc.drawLine(bounds.x + bounds.width / 2 - 3 + offset, bounds.y + bounds.height / 2 - 9 + offset, bounds.x + bounds.width / 2 - 4 + offset + 7, bounds.y + bounds.height / 2 - 9 + offset);
            gc.drawLine(bounds.x + bounds.width / 2 - 2 + offset, bounds.y + bounds.height / 2 - 8 + offset, bounds.x + bounds.width / 2 - 2 + offset + 4, bounds.y + bounds.height / 2 - 8 + offset);
            gc.drawLine(bounds.x + bounds.width / 2 - 1 + offset, bounds.y + bounds.height / 2 - 7 + offset, bounds.x + bounds.width / 2 - 1 + offset + 2, bounds.y + bounds.height / 2 - 7 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 - 6 + offset);
            
            gc.drawPoint(bounds.x + bounds.width / 2  - 4 + offset, bounds.y + bounds.height / 2 - 2 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 4 + offset, bounds.y + bounds.height / 2 - 2 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 3 + offset, bounds.y + bounds.height / 2 - 1 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 3 + offset, bounds.y + bounds.height / 2 - 1 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 2 + offset, bounds.y + bounds.height / 2 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 2 + offset, bounds.y + bounds.height / 2 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 1 + offset, bounds.y + bounds.height / 2 + 1 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 1 + offset, bounds.y + bounds.height / 2 + 1 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 + 2 + offset);

            gc.drawPoint(bounds.x + bounds.width / 2  - 4 + offset, bounds.y + bounds.height / 2 + 6 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 4 + offset, bounds.y + bounds.height / 2 + 6 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 3 + offset, bounds.y + bounds.height / 2 + 7 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 3 + offset, bounds.y + bounds.height / 2 + 7 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 2 + offset, bounds.y + bounds.height / 2 + 8 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 2 + offset, bounds.y + bounds.height / 2 + 8 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  - 1 + offset, bounds.y + bounds.height / 2 + 9 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + 1 + offset, bounds.y + bounds.height / 2 + 9 + offset);
            gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 + 10 + offset);
            
            gc.setAntialias(antialias);
        } else {
               // Normal contrast draws two five-point chevrons centred on bounds in the state
               // foreground, the second 4 pixels further on. Direction 512 points them to the
               // right; any other direction points them down.
               int index = getStateIndex(info);
               gc.setForeground(foregroundColor[index]);
               if (info.direction != 512) {
                   // draw the small up
                   gc.drawPoint(bounds.x + bounds.width / 2 - 2 + offset, bounds.y + bounds.height / 2 - 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 2 + offset, bounds.y + bounds.height / 2 - 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 - 1 + offset, bounds.y + bounds.height / 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 1 + offset, bounds.y + bounds.height / 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 + 1 + offset);

                   // draw the larger up
                   gc.drawPoint(bounds.x + bounds.width / 2 - 2 + offset, bounds.y + bounds.height / 2 + 3 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 2 + offset, bounds.y + bounds.height / 2 + 3 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 - 1 + offset, bounds.y + bounds.height / 2 + 4 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 1 + offset, bounds.y + bounds.height / 2 + 4 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 + 5 + offset);
             } else {
                   // draw the small version
                   gc.drawPoint(bounds.x + bounds.width / 2 - 1 + offset, bounds.y + bounds.height / 2 - 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 - 1 + offset, bounds.y + bounds.height / 2 + 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 - 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2  + offset, bounds.y + bounds.height / 2 + 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 1 + offset, bounds.y + bounds.height / 2 + + offset);

                   // draw the larger version
                   gc.drawPoint(bounds.x + bounds.width / 2 + 3 + offset, bounds.y + bounds.height / 2 - 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 3 + offset, bounds.y + bounds.height / 2 + 2 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 4 + offset, bounds.y + bounds.height / 2 - 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 4 + offset, bounds.y + bounds.height / 2 + 1 + offset);
                   gc.drawPoint(bounds.x + bounds.width / 2 + 5 + offset, bounds.y + bounds.height / 2 + offset);
             }
        }
    }

    /**
     * Updates one state slot from a map of named properties. Keys that are absent leave the stored
     * value, so repeated calls add up. A null map resets every state to the defaults.
     */
    public void setStyles(StyledElement element, Map values) {
        if (values == null) {
            initDefaultStyles();
            return;
        }

        int index = -1;

        String pseudoClassName = element.getPseudoClassName();

        // A null pseudo-class counts as normal, which also keeps the indexOf calls below from
        // running on null. A combined name such as "hover:selected" (any name holding a colon and
        // both words) maps to hover-selected. Any other name leaves index at -1, and the whole map
        // is ignored.
        if ((pseudoClassName == null) || "normal".equals(pseudoClassName)) {
            index = AbstractStyledSkin.NORMAL_INDEX;
        } else if ("hover".equals(pseudoClassName)) {
            index = AbstractStyledSkin.HOVER_INDEX;
        } else if ("selected".equals(pseudoClassName)) {
            index = AbstractStyledSkin.SELECTED_INDEX;
        } else if ("pressed".equals(pseudoClassName)) {
            index = AbstractStyledSkin.PRESSED_INDEX;
        } else if ("disabled".equals(pseudoClassName)) {
            index = AbstractStyledSkin.DISABLED_INDEX;
        } else if ((pseudoClassName.indexOf(':') >= 0)
                && (pseudoClassName.indexOf("hover") >= 0)
                && (pseudoClassName.indexOf("selected") >= 0)) {
            // combined hover and selected pseudo class
            index = AbstractStyledSkin.HOVER_SELECTED_INDEX;
        }

        if (index == -1) {
            // Ignore the values if not relative to this element
            return;
        }


        // The gradient colors are copied into a new array, so later changes to the caller's array
        // do not reach the skin. Percents are read only when colors are present and are truncated
        // to int, so 33.9 becomes 33.
        Color[] bgGradientColor = (Color[]) values.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
        if (bgGradientColor != null) {
            bgGradColor[index] = new Color[bgGradientColor.length];
            for (int k = 0; k < bgGradientColor.length; k++) {
                bgGradColor[index][k] = bgGradientColor[k];
            }

            Float[] gradPercent = (Float[]) values.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
            if (gradPercent != null) {
                bgGradPercent[index] = new int[gradPercent.length];
                for (int k = 0; k < gradPercent.length; k++) {
                    bgGradPercent[index][k] = gradPercent[k].intValue();
                }
            }

            // Giving a gradient also makes the state opaque again.
            backgroundTransparent[index] = false;
        }

        // This key is read after the gradient, so a solid color in the same map wins and clears
        // any gradient, including one set just above.
        Color color = (Color) values.get("BACKGROUND_COLOR_PROPERTY");
        if (color != null) {
            bgColor[index] = color;
            bgGradColor[index] = null;
            bgGradPercent[index] = null;
            backgroundTransparent[index] = false;
        }

        // This key is read after both color keys, so an explicit transparency flag overrides the
        // false that either of them set.
        Boolean transparent = (Boolean) values.get("BACKGROUND_COLOR_TRANSPARENT_PROPERTY");
        if (transparent != null) {
            backgroundTransparent[index] = transparent.booleanValue();
        }

        // Images, the foreground and the font are stored as the same references passed in, with no
        // copy.
        Image image = (Image) values.get("BACKGROUND_IMAGE_PROPERTY");
        if (image != null) {
            bgImage[index] = image;
        }

        Image listImg = (Image) values.get("LIST_STYLE_IMAGE_PROPERTY");
        if (listImg != null) {
            listImage[index] = listImg;
        }

        Color foreground = (Color) values.get("COLOR_PROPERTY");
        if (foreground != null) {
            foregroundColor[index] = foreground;
        }

        Font font = (Font) values.get("FONT_PROPERTY");
        if (font != null) {
            fonts[index] = font;
        }

        // Margins, padding and border widths arrive as Points, and only x is used. Sides are
        // stored in the order top, right, bottom, left, the same order getRect reads them back.
        Point p = (Point) values.get("MARGIN_TOP_PROPERTY");
        if (p != null) {
            margin[0][index] = p.x;
        }

        p = (Point) values.get("MARGIN_RIGHT_PROPERTY");
        if (p != null) {
            margin[1][index] = p.x;
        }

        p = (Point) values.get("MARGIN_BOTTOM_PROPERTY");
        if (p != null) {
            margin[2][index] = p.x;
        }

        p = (Point) values.get("MARGIN_LEFT_PROPERTY");
        if (p != null) {
            margin[3][index] = p.x;
        }

        p = (Point) values.get("PADDING_TOP_PROPERTY");
        if (p != null) {
            padding[0][index] = p.x;
        }

        p = (Point) values.get("PADDING_RIGHT_PROPERTY");
        if (p != null) {
            padding[1][index] = p.x;
        }

        p = (Point) values.get("PADDING_BOTTOM_PROPERTY");
        if (p != null) {
            padding[2][index] = p.x;
        }

        p = (Point) values.get("PADDING_LEFT_PROPERTY");
        if (p != null) {
            padding[3][index] = p.x;
        }

        // The common radius fills all four corners first. The per-corner keys are read afterwards
        // and override it. In each Point, x is the ellipse width and y its height.
        p = (Point) values.get("BORDER_RADIUS_PROPERTY");
        if (p != null) {
            arcWidth[0][index] = p.x;
            arcHeight[0][index] = p.y;
            arcWidth[1][index] = p.x;
            arcHeight[1][index] = p.y;
            arcWidth[2][index] = p.x;
            arcHeight[2][index] = p.y;
            arcWidth[3][index] = p.x;
            arcHeight[3][index] = p.y;
        }

        p = (Point) values.get("BORDER_BOTTOM_LEFT_RADIUS_PROPERTY");
        if (p != null) {
            arcWidth[0][index] = p.x;
            arcHeight[0][index] = p.y;
        }

        p = (Point) values.get("BORDER_BOTTOM_RIGHT_RADIUS_PROPERTY");
        if (p != null) {
            arcWidth[1][index] = p.x;
            arcHeight[1][index] = p.y;
        }

        p = (Point) values.get("BORDER_TOP_RIGHT_RADIUS_PROPERTY");
        if (p != null) {
            arcWidth[2][index] = p.x;
            arcHeight[2][index] = p.y;
        }

        p = (Point) values.get("BORDER_TOP_LEFT_RADIUS_PROPERTY");
        if (p != null) {
            arcWidth[3][index] = p.x;
            arcHeight[3][index] = p.y;
        }

        p = (Point) values.get("BORDER_TOP_WIDTH_PROPERTY");
        if (p != null) {
            borderWidth[0][index] = p.x;
        }

        p = (Point) values.get("BORDER_RIGHT_WIDTH_PROPERTY");
        if (p != null) {
            borderWidth[1][index] = p.x;
        }

        p = (Point) values.get("BORDER_BOTTOM_WIDTH_PROPERTY");
        if (p != null) {
            borderWidth[2][index] = p.x;
        }

        p = (Point) values.get("BORDER_LEFT_WIDTH_PROPERTY");
        if (p != null) {
            borderWidth[3][index] = p.x;
        }

        // Side colors are stored only when given. Sides left null take the previous side's color
        // in drawSimpleBorder.
        Color c = (Color) values.get("TOP_BORDER_COLOR_PROPERTY");
        if (c != null) {
            borderColor[0][index] = c;
        }

        c = (Color) values.get("RIGHT_BORDER_COLOR_PROPERTY");
        if (c != null) {
            borderColor[1][index] = c;
        }

        c = (Color) values.get("BOTTOM_BORDER_COLOR_PROPERTY");
        if (c != null) {
            borderColor[2][index] = c;
        }

        c = (Color) values.get("LEFT_BORDER_COLOR_PROPERTY");
        if (c != null) {
            borderColor[3][index] = c;
        }

    }

    public Font getFont(AbstractSkinInfo info) {
        // Returns the font for the state slot, which is the display system font unless setStyles
        // replaced it.
        int index = getStateIndex(info);
        return fonts[index];
    }

    public FontMetrics getFontMetrics(GC gc) {
        // The measurement is taken with advanced mode switched off. Advanced mode is switched back
        // on only if it was on before, so the caller's mode is unchanged.
        boolean advanced = gc.getAdvanced();

        if (advanced) {
            gc.setAdvanced(false);
        }

        FontMetrics fontMetrics = gc.getFontMetrics();

        if (advanced) {
            gc.setAdvanced(true);
        }

        return fontMetrics;
    }

    public Point textExtent(GC gc, String text) {
        // Measures with advanced mode off and restores it the same way as getFontMetrics.
        boolean advanced = gc.getAdvanced();

        if (advanced) {
            gc.setAdvanced(false);
        }

        Point point = gc.textExtent(text);

        if (advanced) {
            gc.setAdvanced(true);
        }

        return point;
    }

    public Point textExtent(GC gc, String text, int flags) {
        // Does the same as the two-argument form, and passes the SWT text flags through to
        // textExtent.
        boolean advanced = gc.getAdvanced();

        if (advanced) {
            gc.setAdvanced(false);
        }

        Point point = gc.textExtent(text, flags);

        if (advanced) {
            gc.setAdvanced(true);
        }

        return point;
    }

    /**
     * Maps the state flags of the skin info to one of the style state indexes.
     */
    protected final int getStateIndex(AbstractSkinInfo info) {
        // Pressed (bit 2) takes priority over all others, then hover (bit 8), which becomes
        // hover-selected when bit 4 is also set, then selected (bit 4), then disabled (bit 1);
        // otherwise the state is normal. For example, state 12 gives HOVER_SELECTED_INDEX and
        // state 6 gives PRESSED_INDEX.
        int index = AbstractStyledSkin.NORMAL_INDEX;

        if ((info.state & 2) == 2) {
            index = AbstractStyledSkin.PRESSED_INDEX;
        } else if ((info.state & 8) == 8) {
            if ((info.state & 4) == 4) {
                index = AbstractStyledSkin.HOVER_SELECTED_INDEX;
            } else {
                index = AbstractStyledSkin.HOVER_INDEX;
            }
        } else if ((info.state & 4) == 4) {
            index = AbstractStyledSkin.SELECTED_INDEX;
        } else if ((info.state & 1) == 1) {
            index = AbstractStyledSkin.DISABLED_INDEX;
        } else if ((info.state & 2) == 2) {
            index = AbstractStyledSkin.FOCUS_IDNEX;
        }
        return index;
    }


}
