package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.graphics.GCEx;
import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlListener;
import org.eclipse.swt.accessibility.AccessibleListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolTip;

/**
 * Canvas-based table that draws its own header, body, margin and title bar. It supports flat and
 * tree modes, a vertical layout, frozen columns, and tables nested inside items.
 */
public class STable extends Canvas implements StyledWidget
{

    private ControlEditorLayoutData _ceLayoutData;
    private LinkedList _postFocusChangedListeners;
 
    protected boolean isCategory;

    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_VERTICAL = 1;
    public final static int TABLE_BORDER_NONE = 0;
    public final static int TABLE_BORDER_RECT = 1;
    public final static int TABLE_BORDER_ROUND = 2;
    public final static int DEFAULT_SEPARATOR_HEIGHT = 1;
    /**
     * Id given to the placeholder column that setVerticalLayoutMode creates when no vertical
     * column exists.
     */
    static final String VERTICAL_COLUMN_ID = "ID_VERTICAL_RESOLVED";
    static final String TWISTIE_COLUMN_ID = "ID_TWISTIE_RESOLVED";
    // ----------------------------------------------------------
    // Style tags
    // ----------------------------------------------------------
    private static final String TABLE_TAG = "table";
    private static final String PADDING_TOP_TAG = "paddingTop";
    private static final String PADDING_RIGHT_TAG = "paddingRight";
    private static final String PADDING_BOTTOM_TAG = "paddingBottom";
    private static final String PADDING_LEFT_TAG = "paddingLeft";
    // ----------------------------------------------------------
    // SConstants for vertical alignment.
    // ----------------------------------------------------------
    /**
     * Specifies that the baseline of the contents of the table cells should be
     * vertically aligned.
     */
    public static final int VERTICAL_ALIGN_BASELINE = 0;
    /**
     * Specifies that the contents of the table cells should be vertically
     * aligned to the top.
     */
    public static final int VERTICAL_ALIGN_TOP = 1;
    /**
     * Specifies that the contents of the table cells should be vertically
     * aligned to the middle.
     */
    public static final int VERTICAL_ALIGN_MIDDLE = 2;
    /**
     * Specifies that the contents of the table cells should be vertically
     * aligned to the bottom.
     */
    public static final int VERTICAL_ALIGN_BOTTOM = 3;

    // table modes
    public final static int FLAT_MODE = 0;
    public final static int TREE_MODE = 1;
	public final static int PERSIST_MODE = 2;

	private STable focusedNestedTable;
	
    private STableColumn[] _visualColumns;
    private STableColumn[] _columns;
    private STableHeader _header;
    private STableBody _body;
    private STableMargin _margin;
    private STableTitleBar _tableTitle;

    // ----------------------------------------------------------
    // Instance variables
    // ----------------------------------------------------------
    private STableItem _rootItem;

    private STableItem _topItem;

    private STableItem _focusItem;

    private STableItem _anchor;

    private STableItem _mouseDownItem;

    private STableItem _editItem;

    private STableItem _parentItem;

    private STableItem _movedInItem;

    private STableItem _oldTopItem;

    private STableItem _accessibleItem;

    private STableItem targetItem;

    private STableItem firstMouseClickItem;

    private Point oldPt = null;

    private List _fetchListeners;

    private List _quickFindListeners;
    private List _focusChangedListeners;
    private List _columnSelectionListeners;
    private List _controlListeners;
    private List _columnSelectable = new LinkedList();
    private List _columnHoverable = new LinkedList();
    private List _mouseMoveListeners = new LinkedList();
    private LinkedList _selectionList;
    private ArrayList _tableColumns;
    private ArrayList _verticalColumns;
    // For vertical mode
    private ArrayList verticalLayout = new ArrayList();
    private ArrayList colorArray = new ArrayList();
    ArrayList _tableItemMap;

    private Listener _bodyListener;

    private Listener _headerListener;

    private IPaintModifier _itemPaintModifier;

    private Color _backgroundColor;

    private Color _foregroundColor;

    private Color _lineColor;

    private Color _threadBackgroundColor;

    private Color _threadHeaderBackgroundColor;

    private Color _tableBorderColor;

    private Color shadowColor;

    private Color attachmentTextColor;

    private Color[] _highlightColors;

    private Color[] _alternateColor = new Color[2];

    private Color[] _separatorColor = new Color[2];
    /**
     * Instance initializers like this one run after the Canvas constructor returns, so getDisplay
     * is usable here.
     */
    private StyledTableSkin styledSkin = new StyledTableSkin(getDisplay());

    int _border;

    int _cellSpacing;

    int _cellPaddingLeft;

    int _cellPaddingRight;

    int _cellPaddingTop;

    int _cellPaddingBottom;

    int _columnMarginLeft;

    int _indentMargin;

    int _cellAlign;

    int _objectPadding;

    int _tallestRow;

    int _shortestRow;

    boolean _isActive;

    boolean _isGrayoutEnabled;

    boolean _headerVisible;

    boolean isHighContrast;
    boolean _linesVisible;

    private CPComparator _cpComparator;

    private CollectionPosition _firstPosition;

    CollectionPosition _lastPosition;

    private boolean _justified;

    private boolean _alternating;

    private boolean _inHScroll;

    private boolean _indentLineVisible;

    private boolean _borderLineVisible;

    private boolean _cellHoverable;

    private boolean _titleVisible;

    private boolean _shadowVisible;

    private boolean _cellSelectionEnabled;

    private boolean _isInPageUpDown;

    private boolean _isChangeFocusThroKeyboard;

    private boolean _virtualTable;

    private boolean _fullRowSelection = true;

    private boolean _onlyScrollOnThumbDropVertical;

    private boolean _onlyScrollOnThumbDropHorz;

    private boolean changeFocusWhenArrowUpDown;

    private boolean _multiSelect;

    private boolean _showFocusMode;

    private boolean _caretOn;

    private boolean _itemTrimmingEnabled;

    private boolean _inScroll;

    private boolean verticalDisplay;

    private boolean _isHighlighting;

    private boolean _isThreadBorderVisible;

    private boolean threading = true;

    private boolean _twitieVisible = true;

    private boolean _isTextTruncation = true;

    private boolean gutterSelectionEnabled;

    private boolean showFocusBorder;

    private boolean selectionMarginBorderVisible;

    private boolean _showChildrenCount;

    private boolean _tallRowScrollingEnabled;

    private boolean isImageAlignedTwistieIcon = false;

    private boolean isInTallRowScroll;

    private int _stableTotalHeight = 0;

    private int highRowPos;

    private boolean changeSelectionOnClickPlus = false;

    private boolean _isExpandCompleted = true;

    private boolean _allowSelectionOnRightClick = true;

    private boolean _isTableVirtualCountChanged = false;

    private boolean _isNative = false;

    private boolean shrinkRowToContent = true;

    private boolean horizontalScrollOnArrowKey = true;

    private boolean horizontalBarVisible = true;

    private boolean isHideEmptyRow = false;
    
    private boolean tableRedraw=true;

    private boolean spanEmptyCellInVerticalMode = true;

    private boolean _inLoadingLastPage;

    private AccessibleListener _bodyAccessibleListener;

    private AccessibleListener _headerAccessibleListener;

    private AccessibleListener _TitleBarAccessibleListener;

    private AccessibleControlListener bodyAccControlListener;

    private Vector _bodyAccessibleListeners;

    private Vector bodyAccControlListeners;

    private Control _editControl;

    private STableColumn _editColumn;

    private STableColumn _twistieColumn;

    private long _lastMouseDownTime;

    static boolean _debugIsDebugging;

    static boolean _debugDisableOffscreenPaint;

    static boolean _debugListeners;

    private STableCell _selectedCell, _hoverCell, _editCell, _accessibleCell;

    private CellListenerHashTable cellListenerMap;
    private TableLayout _tableLayout;

    private int _lineStyle = SWT.LINE_SOLID;

    private int _tableBorderStyle = TABLE_BORDER_NONE;

    private int _layoutStyle = LAYOUT_NORMAL;

    private int separatorHeight = DEFAULT_SEPARATOR_HEIGHT;

    /**
     * Starts at 0, the value of FLAT_MODE.
     */
    private int _tableMode = 0;

    private int _threadBorderMargin;

    /**
     * The width of the table shadow
     */
    private int shadowWidth;

    private int _deltaVirtualCount;

    private int rowHeightJustified = -1;

    private int _horizontalOrigin;

    private int _adjustScrollBarsDepth;

    private int _verticalAlignment;

    private int verticalBarCurrentSelection = -1;

    private int offset;

    private SearchObject _searchObj;

    private String _separator = " ";

    /**
     * In Java source this is two characters, a backslash followed by 'a', not a control character.
     */
    private String _countTag = "\\a";

    private Map fonts = new HashMap();

    private Hashtable expandedItems = new Hashtable();
    private Image _twitieImg, isSortableImage, ascendingSortImage,
        descendingSortImage, minusImage, plusImage;
    private Image selImage, selectedImage, selectedImageInHCMode;

    private VerticalLayoutData _layoutdata;

    private ToolTip _tTip;

    private IStatusChangeListener statusChangeListener;

    private TableAccManager tableAccManager;

    /**
     * A one-element array, so its single int can be modified where the reference is only read,
     * such as from an anonymous class.
     */
    private final int[] count = new int[1];

    private static final int TIME = 500;

    /**
     * Evaluated once at class load from the running SWT platform name.
     */
    private static boolean _isGtk = SWT.getPlatform().equals("gtk");

    private static boolean _isMac = SWT.getPlatform().equals("carbon");

    private int topItemScreenIndex = -1;

    private boolean altBgColorDiff;

    private boolean isWidthDirty = true;

    private int tableWidth;

    private boolean doubleClickHappened = false;

    private GCEx gcex = new GCEx();
    private Font attachmentTextFont;

    private Point bodyStartPosition;

    /**
     * Starts as an empty rectangle, so reads before the first layout get zeros rather than null.
     */
    Rectangle bodyClientArea = new Rectangle(0, 0, 0, 0);

    private int[] _ignoredKeyEvents = null;

    private boolean isItemVisible;

    // SWT event types
    private int[] tableBodyEvents = {9, 15, 16, 1, 2, 3, 8, 4, 11, 12, 31, 5, 32, 7};

    boolean isFreezeLeft;

    boolean isFreezeRight;

    int leftFreezeIndex = -1;

    int rightFreezeIndex = -1;

    int leftFreezeColumnWidth = 0;

    boolean isColumnMerged = false;

    int rightFreezeColumnWidth = 0;

    private KeyStatusUtil keySatus;

    private boolean isLastShiftArrowUpOrDown = false;

    ArrayList leftFreezes = new ArrayList();

    ArrayList rightFreezes = new ArrayList();

    Canvas leftCanvas;

    Canvas rightCanvas;

    boolean thickLineVisibleWhenColumnFrozen;

    private int leftTextPadding;

    private STableColumn paddingVColumn;

    /**
     * Assigned an STableRow in every constructor, and not reassigned in the code shown here.
     */
    STableItem getRootItem()
    {
        return _rootItem;
    }

    public void setCellAlignment(int alignment)
    {
        _cellAlign = alignment;
    }

    public int getCellAlignment()
    {
        return _cellAlign;
    }

    public void setVerticalLayoutData(VerticalLayoutData data)
    {
        _layoutdata = data;
    }

    /**
     * When no data has been set, a fresh default is returned on each call and not stored, so
     * changes made to it are lost.
     */
    VerticalLayoutData getVerticalLayoutData()
    {
        if (_layoutdata == null)
        {
            return new VerticalLayoutData();
        }
        return _layoutdata;
    }

    /**
     * The vertical style is applied only when layout data has been set. With no data,
     * verticalDisplay becomes true but _layoutStyle keeps its previous value.
     */
    public void setVerticalLayoutMode(boolean verticalDisplay)
    {
        this.verticalDisplay = verticalDisplay;
        if (verticalDisplay && _layoutdata != null)
        {
            _layoutStyle = LAYOUT_VERTICAL;
            setVerticalLayout(_layoutdata.getLayout());
        }
        else if (_layoutStyle == LAYOUT_VERTICAL)
        {
            _layoutStyle = LAYOUT_NORMAL;
        }
        // vertical mode needs at least one vertical column
        if (_verticalColumns.size() == 0 && this.verticalDisplay)
        {
            // The placeholder is added only while the list is empty, so repeated calls add just
            // one column.
            STableColumn column = new STableColumn(this, VERTICAL_COLUMN_ID,
                SWT.RIGHT, 0);
            column.setText("No Sort");
            _verticalColumns.add(column);
        }
        // Body child controls placed for the previous layout are hidden before the table is
        // re-justified and redrawn.
        hideAllBodyControls();
        justify();
        redraw();
    }

    /**
     * Only visible, undisposed children that are not nested STables are hidden. Nested tables keep
     * their visibility.
     */
    private void hideAllBodyControls()
    {
        Control[] children = getBody().getChildren();
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // nested tables are left as they are
                if (!(children[i] instanceof STable)
                    && !children[i].isDisposed() && children[i].isVisible())
                {
                    children[i].setVisible(false);
                }
            }
        }
    }

    /**
     * Each entry of layout is one row, a List of STableColumn, stored as a List of their Integer
     * indexes. For example, [[a, c], [b]] with indexes a=0, b=1, c=2 becomes [[0, 2], [1]]. A null
     * or empty layout yields one row of all columns; three columns give [[0, 1, 2]].
     */
    private void setVerticalLayout(ArrayList layout)
    {
        if (layout != null && layout.size() != 0)
        {
            verticalLayout.clear();
            // convert each row of columns into a row of column indexes
            for (int i = 0; i < layout.size(); i++)
            {
                List indexes = new ArrayList();
                List columns = (List) layout.get(i);
                for (int j = 0; j < columns.size(); j++)
                {
                    STableColumn column = (STableColumn) columns.get(j);
                    // The index is read once here and is not updated by this method if the columns
                    // change later.
                    indexes.add(new Integer(column.getIndex()));
                }
                verticalLayout.add(indexes);
            }
            return;
        }
        // no layout given: all columns in a single row
        verticalLayout.clear();
        List indexes = new ArrayList();
        for (int i = 0; i < _tableColumns.size(); i++)
        {
            indexes.add(new Integer(i));
        }
        verticalLayout.add(indexes);
    }

    public STable(Composite composite, int style)
    {
        // Precedence is NO_FOCUS | ((~V_SCROLL & ~H_SCROLL) & style), so the canvas never gets its
        // own scroll bars and always has NO_FOCUS. For example, MULTI | V_SCROLL leaves NO_FOCUS |
        // MULTI here, and initialize passes V_SCROLL on to the body.
        super(composite, SWT.NO_FOCUS | (~SWT.V_SCROLL & ~SWT.H_SCROLL)
            & style);

        _tableItemMap = new ArrayList(50);
        _rootItem = new STableRow(this);
        _tableColumns = new ArrayList(7);
        _verticalColumns = new ArrayList(1);
        _fetchListeners = new LinkedList();
        _quickFindListeners = new LinkedList();
        _selectionList = new LinkedList();
        _border = 0;

        _highlightColors = new Color[]
        { STableConstants.yellow, STableConstants.green, STableConstants.blue };
 		// A new Color is allocated for each table and also kept in colorArray.
 		_tableBorderColor = new Color(Display.getCurrent(), 182, 195, 212);
		// Initialise colorarray by adding color of table border
        colorArray.add(_tableBorderColor);

        _cellSpacing = 0;
        _cellPaddingLeft = 0;
        _cellPaddingRight = 0;
        _cellPaddingTop = 2;
        _cellPaddingBottom = 2;
        _columnMarginLeft = 5;
        _indentMargin = 12;
        _tallestRow = 0;
        _isActive = true;
        _cpComparator = new CPComparator();
        _horizontalOrigin = 0;
        _verticalAlignment = VERTICAL_ALIGN_TOP;
        _onlyScrollOnThumbDropVertical = true;
        tableAccManager = new TableAccManager();
        // In this constructor the flag is always true.
        useDoubleBuffer = true;
        //By default, don't draw the thick Lines when columns are frozen.
        thickLineVisibleWhenColumnFrozen = false; 
        leftTextPadding = 0;

        paddingVColumn = null;
        initialize(style, true);
    }

    /**
     * Declared without an initializer, so values assigned in the constructors are not reset by
     * field initialization.
     */
    private boolean useDoubleBuffer;

    /**
     * This constructor extends the "public STable(Composite composite, int
     * style)" with one additional boolean parameter to decide whether to use
     * double buffer to avoid flickering or not.
     */
    public STable(Composite composite, boolean useDoubleBuffer, int style)
    {
        super(composite, SWT.NO_FOCUS | (~SWT.V_SCROLL & ~SWT.H_SCROLL)
            & style);
        _tableItemMap = new ArrayList(50);
        _rootItem = new STableRow(this);
        _tableColumns = new ArrayList(7);
        _verticalColumns = new ArrayList(1);
        _fetchListeners = new LinkedList();
        _quickFindListeners = new LinkedList();
        _selectionList = new LinkedList();
        _border = 0;

        _highlightColors = new Color[]
        { STableConstants.yellow, STableConstants.green, STableConstants.blue };
 		_tableBorderColor = new Color(Display.getCurrent(), 182, 195, 212);
		
        colorArray.add(_tableBorderColor);
        _cellSpacing = 0;
        _cellPaddingLeft = 0;
        _cellPaddingRight = 0;
        _cellPaddingTop = 2;
        _cellPaddingBottom = 2;
        _columnMarginLeft = 5;
        _indentMargin = 12;
        _tallestRow = 0;
        _isActive = true;
        _cpComparator = new CPComparator();
        _horizontalOrigin = 0;
        _verticalAlignment = VERTICAL_ALIGN_TOP;
        _onlyScrollOnThumbDropVertical = true;
        tableAccManager = new TableAccManager();
        this.useDoubleBuffer = true;
        //By default, don't draw the thick Lines when columns are frozen.
        thickLineVisibleWhenColumnFrozen = false; 
        leftTextPadding = 0;
        
        paddingVColumn = null;
        // This assignment overrides the true set above and must come before initialize, which
        // reads the flag to decide whether the body gets DOUBLE_BUFFERED.
        this.useDoubleBuffer = useDoubleBuffer;
        initialize(style, true);
    }

    public STable(Composite parent, int style, boolean applyWeb2000Style)
    {
        super(parent, SWT.NO_FOCUS | (~SWT.V_SCROLL & ~SWT.H_SCROLL)
            & style);
        _tableItemMap = new ArrayList(50);
        _rootItem = new STableRow(this);
        _tableColumns = new ArrayList(7);
        _verticalColumns = new ArrayList(1);
        _fetchListeners = new LinkedList();
        _quickFindListeners = new LinkedList();
        _selectionList = new LinkedList();
        _border = 0;

        _highlightColors = new Color[]
        { STableConstants.yellow, STableConstants.green, STableConstants.blue };
 		_tableBorderColor = new Color(Display.getCurrent(), 182, 195, 212);
		
        colorArray.add(_tableBorderColor);
        _cellSpacing = 0;
        _cellPaddingLeft = 0;
        _cellPaddingRight = 0;
        _cellPaddingTop = 2;
        _cellPaddingBottom = 2;
        _columnMarginLeft = 5;
        _indentMargin = 12;
        _tallestRow = 0;
        _isActive = true;
        _cpComparator = new CPComparator();
        _horizontalOrigin = 0;
        _verticalAlignment = VERTICAL_ALIGN_TOP;
        _onlyScrollOnThumbDropVertical = true;
        tableAccManager = new TableAccManager();
        useDoubleBuffer = true;
        //By default, don't draw the thick Lines when columns are frozen.
        thickLineVisibleWhenColumnFrozen = false; 
        leftTextPadding = 0;
        paddingVColumn = null;
        // Unlike the other constructors, this one lets the caller skip registration with the style
        // service.
        initialize(style, applyWeb2000Style);
    }

    /**
     * Shared setup for all constructors. Every field it reads must already be assigned, and _body
     * is created first because the steps below dereference it.
     */
    private void initialize(int style, boolean applyWeb2000Style)
    {
        // Only the scroll bits of the caller's style reach the body; every other bit stays on the
        // outer canvas.
        int tableStyleParts = style & (SWT.H_SCROLL | SWT.V_SCROLL);

        if (useDoubleBuffer)
        {
            _body = new STableBody(this, tableStyleParts | SWT.NO_BACKGROUND
                | SWT.NO_REDRAW_RESIZE | 8 | SWT.DOUBLE_BUFFERED);
        }
        else
        { // don't use double buffer, don't set SWT.DOUBLE_BUFFERED
            _body = new STableBody(this, tableStyleParts | SWT.NO_BACKGROUND
                | SWT.NO_REDRAW_RESIZE | 8);
        }

        if ((style & SWT.MULTI) != 0)
            setAllowMultipleSelection(true);

        if ((style & SWT.TITLE) != 0)
        {
            setTitleVisible(true);
        }

        if ((style & SWT.SHADOW_IN) != 0 || (style & SWT.SHADOW_OUT) != 0)
        {
            setShadowVisible(true);
        }

        // hide the body's scroll bars
        if (_body.getHorizontalBar() != null
            && _body.getHorizontalBar().getVisible())
        {
            _body.getHorizontalBar().setVisible(false);
        }
        if (_body.getVerticalBar() != null
            && _body.getVerticalBar().getVisible())
        {
            _body.getVerticalBar().setVisible(false);
        }

        _tableLayout = new TableLayout();
        setLayout(_tableLayout);

        hookTableListeners();
        hookBodyListeners();
        hookScrollBars();
        setDefaultObjectPadding();

        initAccessible();

        // High contrast is sampled once at creation and forces native mode. getSkin returns null
        // in that mode.
        isHighContrast = this.getDisplay().getHighContrast();
        if (isHighContrast)
            setNative(true);

        // Register with the style service
        if (applyWeb2000Style)
        {
            // The style service is looked up in display data under its class name. If none is
            // registered, no styling is applied and construction still succeeds.
            StyleService styleService = (StyleService) this.getDisplay()
                .getData(StyleService.class.getName());
            if (styleService != null)
            {
                styleService.style(this,false,true);
            }
        }
    }

    /**
     * Returns null in high contrast mode, or when there is no display; otherwise returns the
     * styled skin.
     */
    public Skin getSkin()
    {
        if ((getDisplay() != null) && (!isHighContrast))
        {
            return styledSkin;
        }
        return null;
    }

    /**
     * Skins of any other type are ignored and the current styled skin is kept.
     */
    void setSkin(Skin skin)
    {
        if (skin instanceof StyledTableSkin)
        {
            styledSkin = (StyledTableSkin) skin;
        }
    }

    //    
    // Constructor for a table nested in a table item
    //
    public STable(STableItem parentItem, int style)
    {
        // this(...) must be the first statement, so the item links below are set only after the
        // table is fully initialized and styled.
        this(parentItem.getParentTable(), style);
        _parentItem = parentItem;
        _parentItem.setData("table", this);
        setData("tableItem", parentItem);
        // The parent item is justified only after both links exist, so its layout can see the
        // nested table.
        _parentItem.justify();
    }

    private void hookTableListeners()
    {
        Listener   tableListener = new Listener()
        {
            public void handleEvent(Event event)
            {
                switch (event.type)
                {
                    case SWT.Paint :
                        onTablePaint(event);
                        break;
                    default :
                        break;
                }
            }
        };
        addListener(SWT.Paint, (Listener) tableListener);
        
        final Display display = getDisplay();
        if (display != null)
        {
	        final Listener settingsListener = new Listener()
	        {
	            public void handleEvent(Event event)
	            {
	                switch (event.type)
	                {
	                    case SWT.Settings :
                            onSettings(event);
	                        break;
	                    default :
	                        break;
	                }
	            }
	        }; 
	        // This listener is registered on the Display, not on the table. Without the dispose
	        // hook below, the display would keep calling onSettings on a disposed table.
	        display.addListener(SWT.Settings, (Listener) settingsListener);
	        addDisposeListener(new DisposeListener()
	        {
	            public void widgetDisposed(DisposeEvent arg0)
	            {
	            	//Note: the display is saved in this anonymous class field to 
	            	//      avoid accessing this disposed widget's display
                    display.removeListener(SWT.Settings, (Listener) settingsListener);
	            }
	        });
        }
    }

    private void onTablePaint(Event event)
    {
        // Table-level paint is delegated entirely to paint.
        paint(event);
    }

	/**
	 * Defaults to true.
	 */
	boolean isThreading() {
		return threading;
	}


}
