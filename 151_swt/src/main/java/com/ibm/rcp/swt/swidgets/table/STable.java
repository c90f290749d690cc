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
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import java.util.ListIterator;
import java.util.Iterator;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import com.ibm.rcp.swt.events.FocusChangedEvent;
import com.ibm.rcp.swt.events.IFocusChangedListener;
import com.ibm.rcp.swt.events.CellEvent;
import com.ibm.rcp.swt.events.ICellListener;
import com.ibm.rcp.swt.events.IMouseMoveListener;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.widgets.TypedListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.swt.events.ControlListener;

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
    private int _tableMode = FLAT_MODE;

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
        addListener(SWT.Paint, tableListener);
        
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
	        display.addListener(SWT.Settings, settingsListener);
	        addDisposeListener(new DisposeListener()
	        {
	            public void widgetDisposed(DisposeEvent arg0)
	            {
	            	//Note: the display is saved in this anonymous class field to 
	            	//      avoid accessing this disposed widget's display
                    display.removeListener(SWT.Settings, settingsListener);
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
    /******************************* End: Instance variables **************************************/

    /*
     * Listener that translates the SWT events that take place on the body to the corresponding
     * table operations.
     */
    private void hookBodyListeners()
    {
        _bodyListener = new Listener()
        {
            public void handleEvent(Event e)
            {
                // processRequested fires gutter status events and cellRequested notifies the cell
                // listeners. Key down, mouse down and double click set both. Hover sets only
                // cellRequested, and only when cells are hoverable.
                boolean processRequested = false;
                boolean cellRequested = false;

                switch (e.type) {
                    case SWT.Resize:
                        onBodyResize(e);
                        break;
                    case SWT.Paint:
                        onBodyPaint(e);
                        break;
                    case SWT.Dispose:
                        onBodyDispose();
                        break;
                    case SWT.KeyDown:
                        onBodyKeyDown(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.Traverse:
                        onBodyTraverse(e);
                        break;
                    case SWT.FocusIn:
                        onBodyFocusIn(e);
                        break;
                    case SWT.FocusOut:
                        onBodyFocusOut(e);
                        break;
                    case SWT.MouseDoubleClick:
                        onBodyMouseDoubleClick(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.MouseDown:
                        onBodyMouseDown(e);
                        processRequested = true;
                        cellRequested = true;
                        break;
                    case SWT.MouseUp:
                        onBodyMouseUp(e);
                        break;

                    case SWT.MouseMove:
                        onBodyMove(e);
                        break;

                    case SWT.DragDetect:
                        onBodyDragDetect(e);
                        break;
                    case SWT.MouseExit:
                        if(_cellHoverable)
                        	onBodyExit(e);
                        break;
                    case SWT.MouseHover:
                    	if(_cellHoverable)
                    	{
	                    	onBodyHover(e);
	                    	cellRequested = true;
                    	}
                    	break;
                }

                //fire the status events if the gutter-selection is enabled
                if (processRequested && gutterSelectionEnabled)
                {
                    Point p = new Point(e.x, e.y);
                    STableItem item = getItem(p);
                    if (item != null)
                    {
                        // The item under the pointer is placed on the event so that the listeners
                        // receive the row.
                        e.item = item;
                        item.initStatus();
                        fireStatusChangeEvent(e);
                    }
                }
                //fire the cell listener
                if (cellRequested && cellListenerMap != null && !cellListenerMap.isEmpty())
                {
                    STableItem item = getItem(new Point(e.x, e.y));
                    if (item != null)
                    {
                        e.item = item;
                        notifyCellListener(e, item);
                    }
                }
            }
        };
        for (int i = 0; i < tableBodyEvents.length; i++)
            _body.addListener(tableBodyEvents[i], _bodyListener);

    }
    
    
    private void onBodyHover(Event event)
	{
		STableCell curCell= getCell(new Point(event.x, event.y));
        if (curCell == null)
            return;
        // On carbon, hover events whose position, mapped into table coordinates, falls outside the
        // body bounds are ignored.
        if (SWT.getPlatform().equals("carbon")){
			// Check to see if the event occured within the table
			Point location = getDisplay().map(
					getBody(), this, new Point(event.x, event.y));
			if (location != null && !getBody().getBounds().contains(location)) {
				return;
			}
        }            
        // Columns are only added while the list is empty, so columns created afterwards are not
        // added to it.
        if(_columnHoverable.size() == 0)
    	{
    		for(int i = 0; i < getColumnCount(); i++)
				_columnHoverable.add(new Integer(i));
    	}
        // column does not have sticky hover properties
		if(!_columnHoverable.contains(new Integer(curCell._parentColumn.getIndex())))
			return;
        // if we are hovering over the same cell that is still being hovered on just return
		if(curCell == _hoverCell)
			return;
		_hoverCell = curCell;
	}
	
	private void onBodyExit(Event event)
	{
			// The tooltip is hidden on exit everywhere except on carbon.
			if (!_isMac && _tTip != null && !_tTip.isDisposed())
				_tTip.setVisible(false);
	}
    
    /**
     * This method returns all columns of the table which have non none sort indicator.
     * @return STableColumn[] -Array of Table columns.All columns of the table which have non none
     *         sort indicator.
     */
    STableColumn[] getSortCols()
    {
        STableColumn column = null;
        /* Getting all the columns of the table. */
        List sortChildren = new ArrayList();
        int count = _tableColumns.size();
        for (int i = 0; i < count; i++) {
            column = (STableColumn) _tableColumns.get(i);
            if (column.getSortIndicator() != SortIndicator.None)
                sortChildren.add(column);
        }
        // An empty array is returned when no column has a sort indicator.
        return (STableColumn[]) sortChildren.toArray(new STableColumn[0]);
    }

    /**
     * Sets the scroll bars allowing to scroll the table content.
     */
    private void hookScrollBars()
    {
        // A bar is absent when the body has no scroll style for it. Selection and default
        // selection both go to the same handler.
        if (getBody().getHorizontalBar() != null) {
            getBody().getHorizontalBar().addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    onHorizontalScrollBar(e);
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    onHorizontalScrollBar(e);
                }
            });
        }

        if (getBody().getVerticalBar() != null) {
            getBody().getVerticalBar().addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    onVerticalScrollBar(e);
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                    onVerticalScrollBar(e);
                }
            });
        }
    }

    /**
     * <P>
     * Description:Method that handles the selection events of the vertical scrollbar. Depending on
     * the detail constant (SWT.DRAG, ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END) the table
     * scrolls to the scrollbar position, by a line, by a page or to the first or last page.
     * </P>
     */
    private void onVerticalScrollBar(SelectionEvent event)
    {
        if (!isTableActive())
            return;
        ScrollBar bar = (ScrollBar) event.getSource();
        boolean restoreSelection = false;
        // In tall-row scrolling the view moves by pixels inside a row. restoreSelection then pins
        // the thumb back to its last known position instead of letting it advance by an item. On
        // carbon, a PAGE_DOWN that moved the bar by exactly 1 counts as an arrow down.
        if (isTallRowScrolling()) {
            if (event.detail == SWT.ARROW_DOWN
                    || (SWT.getPlatform().equals("carbon") && event.detail == SWT.PAGE_DOWN && bar
                            .getSelection() - verticalBarCurrentSelection == 1)) {

                if (isInTallRowScroll) {
                    restoreSelection = true;
                }
                // check is passed the last pixel for large rows.
                else if (!isInTallRowScroll && highRowPos == 0)
                    restoreSelection = true;
                // Check whether the scroll is making too many ARROW_DOWN scroll DOWN operations
                // than necessary.
                int xtraAreaHeight = bodyClientArea.height - getTopItem().getDisplayHeight();
                if (xtraAreaHeight < 0 && xtraAreaHeight == highRowPos)
                    restoreSelection = false;

            } else {
                if (isInTallRowScroll)
                    restoreSelection = true;
            }
            // reset the position of the scrollbar to the previous position.
            if (restoreSelection && verticalBarCurrentSelection != -1)
                bar.setSelection(verticalBarCurrentSelection);
        }
        if (bar != null) {
            // While a vertical scroll is pending, new bar events are dropped and the thumb is held
            // in place. _inScroll is cleared in the job scheduled by verticalScrollComplete.
            if (_inScroll) {
                if (verticalBarCurrentSelection != -1)
                    bar.setSelection(verticalBarCurrentSelection);
                return;
            }
            // On carbon, page events are reclassified by how far the bar moved. +1 becomes an
            // arrow down and -1 an arrow up. 0 is ignored. Any other distance becomes detail 0,
            // which scrolls to the bar position.
            if (SWT.getPlatform().equals("carbon")
                    && (event.detail == SWT.PAGE_DOWN || event.detail == SWT.PAGE_UP)) {
                switch (bar.getSelection() - verticalBarCurrentSelection) {
                    case 1:
                        event.detail = SWT.ARROW_DOWN;
                        break;
                    case -1:
                        event.detail = SWT.ARROW_UP;
                        break;
                    case 0:
                        return;
                    default:
                        event.detail = 0;
                        break;
                }
            }
            // This is stored for the next event, which compares against it to find the distance
            // moved.
            verticalBarCurrentSelection = bar.getSelection();
        }
        // The top item is captured before any scrolling changes it.
        _oldTopItem = getTopItem();

        switch (event.detail) {
            // DRAG falls through to case 0 unless scrolling only happens on thumb drop.
            case SWT.DRAG:
                // only scroll when thumb drop has occurred
                if (_onlyScrollOnThumbDropVertical)
                    return;
            case 0:
                if (bar != null && bar.isVisible()) {

                    scrollToPosition(bar.getSelection());
                }
                break;
            case SWT.ARROW_UP:
                scrollLineUp();
                break;
            case SWT.ARROW_DOWN:
                scrollLineDown();
                break;
            case SWT.PAGE_UP:
                scrollPageUp();
                break;
            case SWT.PAGE_DOWN:
                scrollPageDown();
                break;
            case SWT.HOME:
                scrollToFirstPage();
                break;
            case SWT.END:
                scrollToLastPage();
                break;
        }
    }

    /**
     * Schedules a UI job that finishes a vertical scroll once the last position is at the bottom.
     */
    private void verticalScrollComplete()
    {
        verticalScrollComplete(false);
    }

    private void verticalScrollComplete(final boolean isScroll)
    {
        ensureLastPositionAtBottom(0, new DisplayUIJob("verticalScrollCompletePostUIJob")
        {
            // The job runs later, so the body may already be disposed by then. _inScroll is
            // cleared last, which reopens onVerticalScrollBar for new events.
            public void runInUIThread()
            {
                if (getBody() == null || getBody().isDisposed())
                    return;

                // isScroll selects a pixel shift through scrollToY. Otherwise the view is
                // justified and the whole body is redrawn.
                if (isScroll) {

                    scrollToY();
                } else {

                    justify(false);
                    getBody().redraw();
                }

                if (gutterSelectionEnabled)
                    getSelectionMargin().redraw();

                adjustEditControl();
                _inScroll = false;
            }
        });
    }
    
	void scrollToY()
	{
		// A zero offset means nothing to move and nothing to repaint.
		if (offset == 0)
			return;
		Rectangle bounds = getCopy(bodyClientArea);
		Rectangle rectangle = new Rectangle(bounds.x, bounds.y, bounds.width,
				bounds.height);
		Point destOrigin = new Point(0, 0);
		int height = Math.abs(offset);
		Rectangle damage = new Rectangle(0, 0, bounds.width, height);
		// A positive offset moves the content up: the block starting at y=height is copied to y=0
		// and the strip left at the bottom is repainted. With a height of 300 and an offset of 40,
		// rows 40..299 move to 0..259 and the damage strip is y=260, height 40. A negative offset
		// moves the content down, and the damage strip is at the top.
		if (offset > 0) {
			damage.y = bounds.height - height;
			rectangle.y += height;
			rectangle.height = bounds.height - height;
		}
		else {
			rectangle.height = bounds.height - offset;
			destOrigin.y += height;
		}
		
		// Freeze the canvas and move them up to the parent so that they don't interfere
		// with the scrolling.
		if (isFreezeLeft)
		{
			getLeftCanvas().setParent(this);
			getLeftCanvas().moveAbove(getBody());
		}
		if (isFreezeRight)
		{
			getRightCanvas().setParent(this);
			getRightCanvas().moveAbove(getBody());
		}
		// With offset > 0, the body is scrolled with all=false, so its children stay put. Only
		// children whose top lies above height are moved, and they move up by rectangle.y. With
		// offset < 0, all=true lets SWT move every child.
		if (offset > 0) {
			getBody().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, rectangle.width, rectangle.height, false);
			Control[] children = getBody().getChildren();
			for (int i = 0; i < children.length; i++) {
				Point location = children[i].getLocation();
				if (location.y < height) {
					children[i].setLocation(location.x, location.y
							- rectangle.y);
				}
			}
		} else {
			getBody().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, rectangle.width, rectangle.height, true);
		}
		
		// Attach the canvas back and translate them.
		if (isFreezeLeft)
		{
			getLeftCanvas().setParent(getBody());
			getLeftCanvas().scroll(destOrigin.x, destOrigin.y, rectangle.x, rectangle.y, getLeftFreezeColumnWidth(), rectangle.height, true);
		}
		if (isFreezeRight)
		{
			getRightCanvas().setParent(getBody());
			// The right frozen canvas is aligned to the narrower of the table width and the body
			// client width. With a width of 500, a body width of 480 and a frozen width of 100, x
			// is 380.
			int x = Math.min(getWidth(), bounds.width) - getRightFreezeColumnWidth();
			getRightCanvas().scroll(x, destOrigin.y, rectangle.x, rectangle.y, getRightFreezeColumnWidth(), rectangle.height, true);
		}
		// Only the exposed strip is repainted, together with the children that overlap it.
		_body.redraw(damage.x, damage.y, damage.width, damage.height, true);
	}
    
    void scrollToY(int initialOffset)
    {
        // The offset is kept in the field, so later calls to scrollToY() reuse it.
        this.offset = initialOffset;
        scrollToY();   
    }
    
	/**
	 * Returns a new instance of the argument rectangle.
	 */
	Rectangle getCopy(Rectangle rectangle) {
		return new Rectangle(rectangle.x, rectangle.y, rectangle.width,
				rectangle.height);
	}

    /**
     * <P>
     * Description:Method that handles the selection events of the horizontal scrollbar. Depending
     * on the detail constant (SWT.DRAG, ARROW_UP, ARROW_DOWN, PAGE_UP, PAGE_DOWN, HOME, END) the
     * table scrolls to the scrollbar position, by a line, by a page or to the first or last page.
     * </P>
     */
    private void onHorizontalScrollBar(SelectionEvent event)
    {
        // Horizontal bar events that arrive while one is being handled are ignored. The flag is
        // reset here only when a drag is skipped in thumb-drop mode.
        if (_inHScroll)
            return;
        _inHScroll = true;

        switch (event.detail) {
            case SWT.DRAG:
                // only scroll when thumb drop has occurred
                if (_onlyScrollOnThumbDropHorz) {
                    _inHScroll = false;
                    break;
                }
            case 0:
                ScrollBar bar = (ScrollBar) event.getSource();

                if (bar != null && bar.isVisible()) {
                    // The table scrolls by the difference between the bar and the current origin.
                    // With a selection of 120 and an origin of 80 it scrolls by 40.
                    scrollHorizontal(bar.getSelection() - getHorizontalOrigin());
                }
                break;

            // ARROW_UP and ARROW_DOWN on the horizontal bar mean left and right.
            case SWT.ARROW_UP:
                scrollLineLeft();
                break;
            case SWT.ARROW_DOWN:
                scrollLineRight();
                break;
            case SWT.PAGE_UP:
                scrollPageLeft();
                break;
            case SWT.PAGE_DOWN:
                scrollPageRight();
                break;
            case SWT.HOME:
                scrollToFirstPage();
                break;
            case SWT.END:
                scrollToLastPage();
                break;
        }
        // The body and gutter are redrawn for every event, including a drag skipped in thumb-drop
        // mode.
        getBody().redraw();
        // redraw the gutter as well
        redrawGutter();
    }

    /** redraws the gutter when changes happen */
    private void redrawGutter()
    {
        if (gutterSelectionEnabled)
            getSelectionMargin().redraw();
    }

    /**
     * <P>
     * Description:Creates a FetchEvent and fires it.
     * </P>
     */
    private void fireFetchEvent(Object id, Object parent, int index, int level, Object startOffset,
            FetchCompleteListener eventTarget)
    {

        // The FetchEvent keeps its default async setting.
        fireFetchEvent(new FetchEvent(id, parent, index, level, startOffset, eventTarget));
    }

    /**
     * Creates a FetchEvent, marks whether it is asynchronous and fires it.
     * 
     * @param id -the context the data is fetched for
     * @param parent -the parent element of the element for which the data is fetched.
     * @param index -the index where the fetching should start.
     * @param level -the level of the data to be fetched
     * @param startOffset -the offset from the index parameter.
     * @param isAsync -whether the fetch is asynchronous
     * @param eventTarget -the listener notified when the fetch is complete
     */
    public void fireFetchEvent(Object id, Object parent, int index, int level, Object startOffset,
            boolean isAsync, FetchCompleteListener eventTarget)
    {
        FetchEvent event = new FetchEvent(id, parent, index, level, startOffset, eventTarget);
        // The async flag is set on the event before any listener sees it.
        event._isAsync = isAsync;
        fireFetchEvent(event);
    }

    /**
     * Passes the given fetch event to all registered fetch listeners.
     */
    private void fireFetchEvent(FetchEvent event)
    {
        // Listeners are called one after another, in list order, on the calling thread. An empty
        // list fires nothing.
        int count = _fetchListeners.size();
        if (count == 0)
            return;
        for (int i = 0; i < count; i++) {
            FetchListener listener = (FetchListener) _fetchListeners.get(i);
            listener.fetchData(event);
        }
        return;
    }

    /**
     * <P>
     * Description: Computes the bounds of the table covering the title bar, the header, the body
     * and the selection margin.
     * </P>
     * 
     * @return the table bounds
     */
    private Rectangle computeTableRect()
    {
        // Layout runs first so that the child bounds read below are current.
        layout(false);
        Rectangle rect = new Rectangle(0, 0, 0, 0);
        // to include the selection margin
        if (gutterSelectionEnabled)
            rect.x = getSelectionMargin().getBounds().x;
        else
            rect.x = getBody().getBounds().x;
        rect.width = getBody().getBounds().width;
        if (gutterSelectionEnabled)
            rect.width += getSelectionMargin().getBounds().width;
        // The top is the first visible part among the title, the header and the body. The height
        // adds each visible part to the body height.
        if (_titleVisible)
            rect.y = getTitleBar().getBounds().y;
        else if (_headerVisible)
            rect.y = getHeader().getBounds().y;
        else
            rect.y = getBody().getBounds().y;
        rect.height = getBody().getBounds().height;
        if (_titleVisible)
            rect.height += getTitleBar().getBounds().height;
        if (_headerVisible)
            rect.height += getHeader().getBounds().height;
        return rect;
    }

    /**
     * <P>
     * Description:Paints the body of the table.
     * <P>
     * 
     * @param e
     */
    protected void onBodyPaint(Event e)
    {
        // reset the flag while paint. to make for the dynamic skin change.
        isHighContrast = getDisplay().getHighContrast();
        ((STableBody) getBody()).paint(e);

    }

    /**
     * <P>
     * Description:Draw border of the Table
     * </P>
     * 
     * @param e
     * @param rect -Rectangle of the table.
     */
    private void drawTableBorder(Event e, Rectangle rect)
    {
        // no border
        if (_tableBorderStyle == TABLE_BORDER_NONE)
            return;

        GC gc = e.gc;
        // store current colors so can restore later
        Color currentFgColor = gc.getForeground();
        Color currentBgColor = gc.getBackground();
        Rectangle borderRect = null;
        Skin skin = getSkin();
        AbstractSkinInfo stableSkinInfo = new STableSkinInfo();
        if ((_tableBorderColor != null) && (!_tableBorderColor.isDisposed()))
            gc.setForeground(_tableBorderColor);

        // single pixel border
        if (_tableBorderStyle == TABLE_BORDER_RECT) {
            // The rectangle is grown one pixel left and up, so the outline falls just outside it.
            // For (10,10,100,50) the border is (9,9,101,51).
            borderRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
            borderRect.x -= 1;
            borderRect.y -= 1;
            borderRect.width += 1;
            borderRect.height += 1;
            if (skin != null)
            {
                stableSkinInfo.part = 1;
                stableSkinInfo.state = 0;
                skin.drawBorder(gc, borderRect, stableSkinInfo);
            }
            else
                gc.drawRectangle(borderRect);
        // rounded corner border
        } else if (_tableBorderStyle == TABLE_BORDER_ROUND) {
            // The rounded border reaches 5 pixels above the rectangle and 4 below it, leaving room
            // for the arcs.
            borderRect = new Rectangle(rect.x, rect.y, rect.width, rect.height);
            borderRect.x -= 1;
            borderRect.y -= 5;
            borderRect.width += 1;
            borderRect.height += 9;

            /*
             * draws titlebar and footer background
             */
            gc.setBackground(getBackground());

            if (skin != null)
            {
                if (_titleVisible)
                    stableSkinInfo.part = 39;
                else
                    stableSkinInfo.part = 38;
                stableSkinInfo.state = 0;
                skin.drawBackground(gc, borderRect, stableSkinInfo);
            }
            else
            {
                /* fill rect with table background */
                int footerWidth = 24;
                gc.fillRoundRectangle(borderRect.x, borderRect.y + borderRect.height - footerWidth,
                        borderRect.width, footerWidth, 8, 8);

                if (_titleVisible) {
                    /* fill rect with the title bar background color */
                    if (getTitleBar().getBarFgColor() != null)
                        gc.setBackground(getTitleBar().getBarFgColor());
                    else
                        gc.setBackground(getTitleBar().getBackground());
    
                    gc.fillRoundRectangle(borderRect.x, borderRect.y, borderRect.width, footerWidth,
                            8, 8);
                }
            }
            /*
             * draw the border over the backgrounds
             */
            if (skin != null)
            {
                stableSkinInfo.part = 36;
                stableSkinInfo.state = 0;
                skin.drawBorder(gc, borderRect, stableSkinInfo);
            }
            else
                gc.drawRoundRectangle(borderRect.x, borderRect.y, borderRect.width,
                        borderRect.height, 8, 8);

        }
        // The colors saved at entry are restored for the caller.
        gc.setForeground(currentFgColor);
        gc.setBackground(currentBgColor);

    }

    /**
     * <P>
     * Description:Draw Table Drop Shadow Effect, either through the skin or with the shadow color
     * (or the system widget shadow color) depending on the table border style.
     * </P>
     * 
     * @param e
     * @param rect
     */
    private void drawTableShadow(Event e, Rectangle rect)
    {
        Skin skin = getSkin();
        STableSkinInfo stableSkinInfo = new STableSkinInfo();

        if (!_shadowVisible)
            return;
        GC gc = e.gc;
        /* Storing the current foreground colour to restore at the end */
        Color currentFgColor = gc.getForeground();
        Rectangle pixelGroup = null;
        Color frColor = null;
        // A disposed shadowColor is not used. The system widget shadow color is used instead.
        if (shadowColor != null && ! shadowColor.isDisposed() )
        {
        	frColor =  shadowColor;
            gc.setForeground(frColor);
        }
        else{
            frColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
            gc.setForeground(frColor);
        }

        pixelGroup = new Rectangle(rect.x, rect.y, rect.width, rect.height);
        // single pixel border
        if (_tableBorderStyle == TABLE_BORDER_RECT) {
	        if (skin != null)
	        {
	            stableSkinInfo.part = 34;
	            stableSkinInfo.state = 0;
	            skin.drawBackground(gc, pixelGroup, stableSkinInfo);
	        }
	        else
	        {
	            gcex.paintRoundRectangleShadow(gc, pixelGroup.x, pixelGroup.y, pixelGroup.width,
	                    pixelGroup.height, 0, 0, getShadowWidth(), 255, 0);
	        }
        // rounded corner border
        } else if (_tableBorderStyle == TABLE_BORDER_ROUND) {
        	if (skin != null)
	        {
	            stableSkinInfo.part = 35;
	            stableSkinInfo.state = 0;
	            skin.drawBackground(gc, pixelGroup, stableSkinInfo);
	        }
	        else
	        {	
	            // Without a skin, the rounded shadow reaches 4 pixels above and below the table
	            // rectangle.
	            pixelGroup.y-=4;
	            pixelGroup.height+=8;
	            gcex.paintRoundRectangleShadow(gc, pixelGroup.x, pixelGroup.y, pixelGroup.width,
	                    pixelGroup.height, 8, 8, getShadowWidth(), 255, 0);
	        }
        }
        gc.setForeground(currentFgColor);
    }

    /**
     * <P>
     * Description:Called when body gets focus
     * </P>
     * 
     * @param e
     */
    protected void onBodyFocusIn(Event e)
    {
        // The accessibility event is fired before the repaint.
        fireFocusAccessibilityEvent();

        // just redraw the focus item
        STableItem focusItem = getFocusItem();
        // Only the focus item and the selected items are repainted, not the whole body.
        if (focusItem != null &&
                !focusItem.isDisposed())
            focusItem.redraw();
        redrawSelectedItems();
    }

    /**
     * <P>
     * Description:Called when body loses focus
     * </P>
     * 
     * @param e
     */
    protected void onBodyFocusOut(Event e)
    {
        // The data "tableItem" marks this table as nested inside a row of a parent table. The
        // parent is then told that this nested table had focus; otherwise the record is cleared.
        Object data = getData("tableItem");

        if(data != null && data instanceof STableItem)
        {
            STableItem item = (STableItem)data;
            STable parentTable = item.getParentTable();
            parentTable.setFocusedNestedTable(this);
        }
        else
        	setFocusedNestedTable(null);

        // just redraw the focus item
        STableItem focusItem = getFocusItem();
        if (focusItem != null &&
                !focusItem.isDisposed())
            focusItem.redraw();
        redrawSelectedItems();
    }

    /**
     * Redraws the selected items
     */
    private void redrawSelectedItems()
    {
        // Null or disposed entries in the selection are skipped.
        STableItem[] selection = getSelection();
        if (selection != null && selection.length > 0) {
            for (int i = 0; i < selection.length; i++) {
                if(selection[i] != null &&
                        !selection[i].isDisposed())
                    selection[i].redraw();
            }
        }
    }

    /**
     * <p>Description: The function used to determine if this is an item for a linked table
     * check if item is not null and table exists in data to this
     * and is in the expanded state.
     */
    boolean isControlItem(STableItem item)
    {
       // This is true only for a live row whose "table" data is a live STable and whose row is
       // expanded. Other data under "table" makes the cast throw.
       if(     item != null &&
               ! item.isDisposed() &&
               item.getData("table") != null &&
               ! ((STable) item.getData("table")).isDisposed() &&
               item.isExpanded()
               )
           return true;

       return false;
    }
    
	/**
	 * Scroll context class used to store data passed to scrollAndSelect
	 */
	private static class ScrollContext {
		/**
		 * Table item from which the scroll is to start from
		 */
		STableItem item = null;

		/**
		 * Collection position used for scrolling
		 */
		CollectionPosition pos = null;

		/**
		 * Amount to scroll, in pixels
		 */
		int scrollAmount = 0;

		/**
		 * boolean flag to indicate whether partial items should be included at
		 * the end of the scroll
		 */
		boolean partialItem = true;

		/**
		 * boolean flag to indicate whether to change selection during scroll
		 */
		boolean changeSelection = false;

		/**
		 * boolean flag to indicate whether to change selection from anchor
		 */
		boolean selectFromAnchor = false;

		/**
		 * boolean flag to indicate whether to reset the selection
		 */
		boolean resetSelection = false;
		
		/**
		 * internal parameter used for number of recursive calls that have
		 * occurred because of fetches
		 */
		int recurseCount = 0;

		/*
		 * determines whether the focus is changed
		 */
		boolean changeFocus = false;
		
		ScrollContext() {
		}
	}
	
	/**
	 * Moves one row up or down from item and returns the destination row. Returns null when rows
	 * beyond the loaded range must be fetched first; the move then continues in scrollAndSelect
	 * after the fetch, without changing selection.
	 */
	private STableItem moveOneLineAndFetch(final STableItem item, boolean next) {
		// The step is one pixel more than the row height so the scroll crosses into the adjacent
		// row; a 20-pixel row scrolls 21 pixels, negated for an upward move.
		int scrollAmount = item.getHeight() + 1;
		if (!next)
			scrollAmount = -scrollAmount;

		STableItem dest = null;
		int height = bodyClientArea.height;
		int recurseCount = 0;		
		try {
			dest = calcDestItem(item, scrollAmount, true);		
		} catch (NoSuchTableItemException e) {			
			// convert heightScrolled to amount of items
			// one more to account for modulus
			int items = convertPixelsToItems(height) + 1;			
			final ScrollContext scrollCtx = new ScrollContext();
			scrollCtx.item = item;
			scrollCtx.scrollAmount = scrollAmount;
			scrollCtx.partialItem = true;
			scrollCtx.changeSelection = false;
			scrollCtx.selectFromAnchor = false;
			scrollCtx.resetSelection = false;
			scrollCtx.recurseCount = recurseCount;
			
			// Requests a page's worth of rows rather than just the one needed, so the follow-up
			// scroll has rows to land on.
			fireFetchEvent(e.parent, e.lastItem, items, e.type, null,
						new FetchCompleteListener() {
							public void fetchComplete(Object index) {								
								// recurseCount is raised by one so scrollAndSelect can tell this
								// call came from a completed fetch.
								scrollAndSelect(scrollCtx.item, scrollCtx.scrollAmount,
										scrollCtx.partialItem, scrollCtx.changeSelection,
										scrollCtx.selectFromAnchor, scrollCtx.resetSelection, scrollCtx.recurseCount + 1, false);
							}
							public void fetchInterruptted() {							
							}
						}
					);
			// dest is still null on this path, so the finally block below shows nothing.
			return dest;
		}finally{
			// Runs on both paths; scrolls only when the destination lies above the top item or
			// below the bottom item.
			if (dest != null && (dest.isBefore(getTopItem()) ||
					getBottomItem(false).isBefore(dest))){
				showItem(dest);
			}
		}
		return dest;
	}
    
    /**
     * In horizontal display a cell is hidden exactly when its column is hidden. In vertical
     * display the cell is visible only if its column index appears in some row of the vertical
     * layout; any exception while reading the layout counts as not visible.
     */
    private boolean isNotVisible(STableCell cell) {
        if (!isVerticalDisplay()) {
            return cell._parentColumn.isHidden();

        }
        // Vertical case
        {
            int columnIdx = cell._parentColumn.getIndex();
            int rowCount = getVerticalLayout().size();
            try {
                for (int row = 0; row < rowCount; row++) {
                    List rowList = (List) getVerticalLayout().get(row);

                    for (int col = 0; col < rowList.size(); col++) {
                        if (((Integer)rowList.get(col)).intValue() == columnIdx)
                            return false;
                    }
                }
            } catch (Exception e) {
                return true;
            }
        }
        return true;
    }
    
    /**
     * Moves the selected cell one step for an arrow key and does nothing when no cell is selected.
     * Up and down keep the column; left and right skip hidden cells and wrap to the previous or
     * next row at either edge.
     */
    private void moveCellSelection(int keycode) {
		if (_selectedCell == null)
			return;

		STableItem item = _selectedCell.getParentRow();
		int type = -1;

		int columnIdx;
		// Horizontal display uses the visual index so left and right follow the drawn column
		// order; vertical display uses the model index, which is what the vertical layout stores.
		if (!isVerticalDisplay())
			columnIdx = _selectedCell._parentColumn.getVisualIndex();
		else
			columnIdx = _selectedCell._parentColumn.getIndex();

		STableCell nextCell = null;
		switch (keycode) {

		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			STableItem destItem = moveOneLineAndFetch(item, (keycode == SWT.ARROW_DOWN));
			if (destItem != null)
				nextCell = destItem.getCell(columnIdx);
			break;

		case SWT.ARROW_LEFT:
			if (columnIdx > 0) {
				// Stops at column 0 even if that cell is hidden; the visibility check below then
				// falls through to wrapping.
				do {
					columnIdx--;
					nextCell = item.getCell(columnIdx);
				} while (columnIdx > 0 && isNotVisible(nextCell));

				if (!isNotVisible(nextCell)) {
					setSelectedCell(nextCell);
					return;
				}
			}

			if (columnIdx == 0) {
				STableItem previous = moveOneLineAndFetch(item, false);
				if (previous != null && previous != item) {
					int previousColumnCount = previous.getCellCount() - 1;
					do {
						nextCell = previous.getCell(previousColumnCount--);
					} while (previousColumnCount > 0 && isNotVisible(nextCell));
					setSelectedCell(nextCell);
				} else {
					return;
				}
			}

			break;
		case SWT.ARROW_RIGHT:
			// Starts as the current cell so the final setSelectedCell keeps it when there is
			// nowhere to move.
			nextCell = _selectedCell;
			if (columnIdx < item.getCellCount() - 1) {
				do {
					columnIdx++;
					nextCell = item.getCell(columnIdx);
				} while (columnIdx < item.getCellCount() - 1 && isNotVisible(nextCell));

				if (!isNotVisible(nextCell)) {
					setSelectedCell(nextCell);
					return;
				}
			}

			if (columnIdx == item.getCellCount() - 1) {
				STableItem next = moveOneLineAndFetch(item, true);
				if (next != null && next != item) {
					int nextColumnCount = 0;
					do {
						nextCell = next.getCell(nextColumnCount++);
					} while (nextColumnCount < item.getCellCount() - 1 && isNotVisible(nextCell));
					setSelectedCell(nextCell);
				} else {
					return;
				}
			}
			break;
		}
		if (nextCell != null) {
			setSelectedCell(nextCell);
		}
	}
    
	/**
	 * Handles keys in the table body. Returns early when the table is inactive, there is no focus
	 * item, or the key code is listed in _ignoredKeyEvents.
	 */
	private void onBodyKeyDown(Event event) {
		if (!isTableActive())
			return;
        final STableItem item = getFocusItem();

		if (item == null)
			return;
		if (_ignoredKeyEvents != null) {
			for (int i = 0; i < _ignoredKeyEvents.length; i++)
				if (event.keyCode == _ignoredKeyEvents[i])
					return;
		}

		boolean shift = (event.stateMask & SWT.MOD2) != 0; //SHIFT
		boolean ctrl = (event.stateMask & SWT.MOD1) != 0; // COMMAND on Mac
		// A single-selection table treats Shift and Ctrl/Command as unpressed, so every key acts
		// as a plain move.
		if (!allowsMultipleSelection()) {
			shift = false;
			ctrl = false;
		}

		final boolean isShiftExtend = shift;
		final boolean isMultiSelectSwitch = ctrl;

		switch (event.keyCode) {
		case SWT.SHIFT:
		case SWT.CONTROL:
			setShowFocusMode(true);
			showFocus();
			break;
		// cursor keys
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			{
				// While _isInPageUpDown is set, further up/down and page keys are ignored, so a
				// move still waiting on a fetch is not stacked with another.
				if (_isInPageUpDown)
					return;

				// With tall rows a key may scroll inside the current row; when the helper does
				// that, focus stays on the same row.
				if (_tallRowScrollingEnabled) {
					if (event.keyCode == SWT.ARROW_UP) {
						if (ScrollHelper.isScrollUpTallTableItem(this, true))
							return;
					} else if (ScrollHelper.isScrollDownTallTableItem(this)) {
						return;
					}
				}

				final boolean next = (event.keyCode == SWT.ARROW_DOWN);
				_isInPageUpDown = true;
				_isChangeFocusThroKeyboard = true;

				// The cell moves before the row move below.
				if (_cellSelectionEnabled)
					moveCellSelection(event.keyCode);

				// with gutter selection, shift + up/down toggles the adjacent item
				if (gutterSelectionEnabled) {
					if (isShiftExtend) {
						toggleSelectNextPrev(event, item, next, true);
					} else {
						moveToNextPrev(item, next, isShiftExtend, isMultiSelectSwitch);
					}
				} else {
					hideOldVisibleControls();
					moveToNextPrev(item, next, isShiftExtend, isMultiSelectSwitch);
				}
				break;
			}
		case SWT.ARROW_LEFT:
			{
				if (horizontalScrollOnArrowKey) {
					if (_cellSelectionEnabled)
						moveCellSelection(event.keyCode);
					if (isMultiSelectSwitch)
						scrollPageLeft();
					else
						scrollLineLeft(false);
					getBody().redraw();
				}
				break;
			}
		case SWT.ARROW_RIGHT:
			{
				if (horizontalScrollOnArrowKey) {
					if (_cellSelectionEnabled)
						moveCellSelection(event.keyCode);
					if (isMultiSelectSwitch)
						scrollPageRight();
					else
						scrollLineRight(false);
					getBody().redraw();
				}
				break;
			}
		case SWT.PAGE_UP:
		case SWT.PAGE_DOWN:
			{
				if (_isInPageUpDown)
					return;

				if (_tallRowScrollingEnabled) {
					if (event.keyCode == SWT.PAGE_UP) {
						if (ScrollHelper.isScrollPageUpTallTableItem(this, true))
							return;
					} else if (ScrollHelper.isScrollPageDownTallTableItem(this)) {
						return;
					}
				}

				_isInPageUpDown = true;
				_isChangeFocusThroKeyboard = true;

				// if page is extend, we will set this as the anchor item
				if (!isShiftExtend && !isMultiSelectSwitch) {
					// A plain page key clears the anchor; with a modifier the existing anchor is
					// kept, or the focus item becomes the anchor.
					setAnchorItem(null);
				} else if (getAnchorItem() == null) {
					setAnchorItem(getFocusItem());
				}

				final STableItem currentFocus = item;
				final STableItem fromItem;
				// Page down works from the last visible row, page up from the first.
				if (event.keyCode == SWT.PAGE_DOWN) {
					fromItem = getBottomItem(false);
				} else {
					fromItem = getTopItemInternal();
				}
				hideOldVisibleControls();

				if (currentFocus == fromItem){
					// the focus already is on the edge item, so scroll a page
					int scrollAmount = bodyClientArea.height;
					boolean partialItem = false;
					if (event.keyCode == SWT.PAGE_UP) {
						scrollAmount = -scrollAmount;
						partialItem = false;
					}

					final boolean ischangeSelection = true;
					final boolean isSetTopItem = (event.keyCode == SWT.PAGE_DOWN);
					final int recurseCount = 0;
					final int fScrollAmount = scrollAmount;
					final boolean fPartialItem = partialItem;

					if (isShiftExtend) {
						// On Mac the selecting scroll runs in a scheduled DisplayUIJob instead of
						// inside this key handler.
						if (_isMac && ischangeSelection){
							new DisplayUIJob("onBodyKeyDownPostUIJob") {
								public void runInUIThread() {
									scrollAndSelect(fromItem, fScrollAmount, fPartialItem,
											ischangeSelection, isShiftExtend, ischangeSelection, recurseCount, isSetTopItem);
								}
							}.schedule();
						}else{
							scrollAndSelect(fromItem, scrollAmount, partialItem,
								ischangeSelection, isShiftExtend, ischangeSelection, recurseCount, isSetTopItem);
						}
					} else {
						// Treat ctrl + PG_DN and PG_DN the same if gutter
						// selection is not enabled
						final boolean isChangeSel = (getGutterSelectionEnabled()) ? false : isMultiSelectSwitch == false;
						if (isChangeSel) {
							if (_isMac) {
								new DisplayUIJob("onBodyKeyDownPostUIJob") {
									public void runInUIThread() {
										scrollAndSelect(fromItem, fScrollAmount, fPartialItem,
												isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
									}
								}.schedule();
							}else{
								scrollAndSelect(fromItem, scrollAmount, partialItem,
									isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
							}
						} else {
							// When selection is not to change, only the focus moves.
							scrollAndSetFocus(fromItem, scrollAmount, partialItem,
									isChangeSel, isShiftExtend, isChangeSel, recurseCount, isSetTopItem);
						}
					}
				} else {
					// move to the edge item of the visible page first
					if (!isShiftExtend && (getGutterSelectionEnabled() || isMultiSelectSwitch))
						setFocusItem(fromItem);
					else {
						// A row holding a nested table under the "table" data key has that table
						// scrolled back to its top before the row is selected.
						if (isControlItem(fromItem)) {
							STable subTable = (STable) fromItem.getData("table");
							subTable.setLocation(subTable.getLocation().x, 0);
							fromItem.setControlScrollAmount(0);
							justify();
							redraw();
						}
						internalSelect(event, fromItem, isShiftExtend, true, true, true);
					}
					// This branch completes without a fetch, so the flag is cleared here.
					_isInPageUpDown = false;
				}
				break;
			}
		case SWT.HOME:
			{
				// Set the anchor if an SWT.MOD1 or SWT.MOD2 bit is
				// is set in the mask
				if (!isShiftExtend && !isMultiSelectSwitch) {
					setAnchorItem(null);
				} else {
					if (getAnchorItem() == null && !getGutterSelectionEnabled())
						setAnchorItem(getFocusItem());
					if (isMultiSelectSwitch && getGutterSelectionEnabled() && !isShiftExtend) {
						setAnchorItem(null);
					}
				}

				if (isShiftExtend) {
					final DisplayUIJob homeJob = new DisplayUIJob("onBodyKeyDownPostUIJob") {
						public void runInUIThread() {
							scrollToPositionAndSelect(getFirstCollectionPosition(), true, isShiftExtend, true);
							adjustScrollBars();
						}
					};
					// Shift+Home needs every row from the first position to the anchor loaded;
					// homeJob runs once ensureItems has them. This relies on an anchor item being
					// set.
					ensureItems(getFirstCollectionPosition(), getAnchorItem().getCollectionPosition(), homeJob);
				} else {
					final boolean isChangeSel = getGutterSelectionEnabled() ? false : !isMultiSelectSwitch;
					if (_isMac && isChangeSel) {
						new DisplayUIJob("onBodyKeyDownPostUIJob") {
							public void runInUIThread() {
								scrollToPositionAndSelect(getFirstCollectionPosition(), isChangeSel, isShiftExtend, isChangeSel);
							}
						}.schedule();
					}else{
						scrollToPositionAndSelect(getFirstCollectionPosition(), isChangeSel, isShiftExtend, isChangeSel);
					}
				}
				break;
			}
		case SWT.END:
			{
				// Set the anchor if an SWT.MOD1 or SWT.MOD2 bit is
				// is set in the mask
				if (!isShiftExtend && !isMultiSelectSwitch) {
					setAnchorItem(null);
				} else {
					if (getAnchorItem() == null && !getGutterSelectionEnabled())
						setAnchorItem(getFocusItem());
					if (isMultiSelectSwitch && getGutterSelectionEnabled() && !isShiftExtend) {
						setAnchorItem(null);
					}
				}

				if (isShiftExtend) {
					final DisplayUIJob endJob = new DisplayUIJob("onBodyKeyDownPostUIJob") {
						public void runInUIThread() {
							// End extends to the last position of the last expanded item.
							STableItem lastItem = getLastExpandedItem();
							scrollToPositionInternal(lastItem, lastItem.getLastPosition(), true, isShiftExtend, true, true);
							adjustScrollBars();
						}
					};
					// the anchor item might not be in the visible range, we
					// need to make sure it's present for selection
					ensureItems(getAnchorItem().getCollectionPosition(), getLastCollectionPosition(), endJob);
				} else {
					// select the last item on the table
					final boolean isChangeSel = getGutterSelectionEnabled() ? false : !isMultiSelectSwitch;
					final STableItem lastExpandedItem = getLastExpandedItem();
					if (_isMac && isChangeSel) {
						new DisplayUIJob("onBodyKeyDownPostUIJob") {
							public void runInUIThread() {
								scrollToPositionInternal(lastExpandedItem, lastExpandedItem.getLastPosition(), isChangeSel, isShiftExtend, isChangeSel, true);
							}
						}.schedule();
					}else{
						scrollToPositionInternal(lastExpandedItem, lastExpandedItem.getLastPosition(), isChangeSel, isShiftExtend, isChangeSel, true);
					}
				}
				break;
			}
		default:
			{
				switch (event.character) {
				case ' ':
					{
						// shift + space does nothing
						if ((event.stateMask & SWT.MOD2) != 0) {
							return;
						}

						if (isMultiSelectSwitch) {
							toggleSelectionState(event, getFocusItem());
							setAnchorItem(getFocusItem());

							_isChangeFocusThroKeyboard = false;

                            adjustScrollBars();
							return;

						} else if (getGutterSelectionEnabled()) {
							gutterToggleState(event, getFocusItem());
							setAnchorItem(getFocusItem());
							_isChangeFocusThroKeyboard = false;

                            adjustScrollBars();
							return;
						}
					}

					// The event is given MOD1 before selection, as if Ctrl/Command were held.
					event.stateMask |= SWT.MOD1;
					STableItem currentFocus = getFocusItem();
					if (currentFocus != null && !currentFocus.isDisposed() && !currentFocus.isSelected()) {
						internalSelect(event, currentFocus, false, false, true, true);
						setAnchorItem(getFocusItem());
					}

					_isChangeFocusThroKeyboard = false;

					break;
				}

				break;
			}
		}

		// Reset after every key so later focus changes are not treated as keyboard driven.
		_isChangeFocusThroKeyboard = false;

        adjustScrollBars();
	}

	/**
	 * Clears stateMask so gutterToggleState sees no modifiers. If both ends are already selected,
	 * the start item is toggled off when it is in _selectionList; otherwise each unselected end
	 * not yet in the list is toggled on.
	 */
	private void gutterShiftToggleSelectionState(Event event, STableItem startItem, STableItem endItem) {
		// for Gutter
		event.stateMask = 0;
		if (endItem.isSelected() && startItem.isSelected()) {
			if (_selectionList.contains(startItem)) {
				gutterToggleState(event, startItem);
			}
		} else {
			if (!endItem.isSelected()) {
				if (!_selectionList.contains(endItem)) {
					gutterToggleState(event, endItem);
				}
			}
			if (!startItem.isSelected()) {
				if (!_selectionList.contains(startItem)) {
					gutterToggleState(event, startItem);
				}
			}
		}
		
		// redraw the startItem & endItem
		startItem.redraw();
		endItem.redraw();
	}

	/**
	 * Moves toScrollAmount pixels from item and toggles the destination. A null item, zero amount
	 * or no movement clears _isInPageUpDown and returns. When rows must be fetched, this retries
	 * after the fetch, and an interrupted fetch clears the flag.
	 */
	void toggleAndScroll(Event event, STableItem item, int toScrollAmount, final boolean useShift, final boolean toggle) {
		if (item == null || toScrollAmount == 0) {
			_isInPageUpDown = false;
			return;
		}

		STableItem next = null;
		int height = bodyClientArea.height;
		try {
			next = calcDestItem(item, toScrollAmount, true);
			if (next == item) {
				_isInPageUpDown = false;
				return;
			}
		} catch (NoSuchTableItemException e) {
			// convert heightScrolled to amount of items
			// one more to account for modulus
			int items = convertPixelsToItems(height) + 1;
			final ScrollContext scrollCtx = new ScrollContext();
			scrollCtx.item = item;
			scrollCtx.scrollAmount = toScrollAmount;
			fireFetchEvent(e.parent, e.lastItem, items, e.type, null, new FetchCompleteListener() {
				public void fetchComplete(Object index) {
					toggleAndScroll(event, scrollCtx.item, scrollCtx.scrollAmount, useShift, toggle);
				}

				public void fetchInterruptted() {
					_isInPageUpDown = false;
				}
			});
			return;
		}
		_isInPageUpDown = false;
		// With shift the destination becomes both focus and anchor and the range ends are toggled;
		// otherwise the destination is set to match toggle.
		if (useShift) {
			setFocusItem(next);
			setAnchorItem(next);
			gutterShiftToggleSelectionState(event, item, next);
		} else {
			gutterMouseMoveToggleSelectionState(event, toggle, next);
		}
		showItem(next);

	}

	private void toggleSelectNextPrev(Event event, STableItem item, boolean next, boolean isShift) {
		if (item == null) {
			_isInPageUpDown = false;
			return;
		}

		int toScrollAmount = item.getHeight() + 1;
		if (next == false)
			toScrollAmount = -toScrollAmount;

		toggleAndScroll(event, item, toScrollAmount, isShift, false);
	}

	private void moveToNextPrev(STableItem item, boolean next, boolean isShift, boolean isMultiSelectSwitch) {
		// also works for shift key when using just the keyboard
		if (!isShift && !isMultiSelectSwitch) {
			setAnchorItem(null);
		} else {
			if (getAnchorItem() == null) {
				setAnchorItem(getFocusItem());
			}
		}
		if (item == null) {
			return;
		}
		int scrollAmount = item.getHeight() + 1;
		if (next == false)
			scrollAmount = -scrollAmount;
				
		// Gutter selection with auto scroll moves without changing selection.
		if (gutterSelectionEnabled && isAutoScroll(false)) {
			// for Gutter, auto scrolling without change selection
			scrollAndSelect(item, scrollAmount, true, false, isShift, false, 0, false);
			return;
		}
		
		if (gutterSelectionEnabled && !isMultiSelectSwitch) {
			scrollAndSetFocus(item, scrollAmount, true, false, isShift, false, 0, false);
		} else if (!isMultiSelectSwitch && !(changeFocusWhenArrowUpDown) || isShift) {
			if (isShift && !isMultiSelectSwitch) {
				// Records direction and modifiers for a shift extend without Ctrl/Command.
				keySatus = new KeyStatusUtil(next, isShift, isMultiSelectSwitch);				
			}
			// change selection together with the focus
			scrollAndSelect(item, scrollAmount, true, true, isShift, true, 0, false);
		} else {
			// move only the focus, keep the selection
			scrollAndSetFocus(item, scrollAmount, true, false, isShift, false, 0, false);
		}
	}

	public void arrowDown() {
		STableItem item = getFocusItem();
		if (item == null)
			return;
		moveToNextPrev(item, true, false, false);
	}

	public void arrowUp() {
		STableItem item = getFocusItem();
		if (item == null)
			return;
		moveToNextPrev(item, false, false, false);
	}

    // toggle the selection state of the item without moving
	void toggleSelectionState(Event event, STableItem item) {
		if (item == null)
			return;
				
		if (item.isSelected())
			internalDeselect(event, item, true);
		else{
			internalSelect(event, item, false, false, true, true);
		}
	}
	
	void gutterMouseMoveToggleSelectionState(Event event, boolean toggleState, STableItem item) {
		if (item == null)
			return;
		// Toggles only when the item's state differs from toggleState, so rows that already match
		// are left alone.
		if (toggleState != item.isSelected()) {
			gutterToggleState(event, item);
		}
	}
	
    /**
     * Must run on the UI thread, since Display.getCurrent() is null elsewhere. The count is read
     * once, so listeners added during the loop are not notified now; a listener that throws is
     * removed.
     */
    protected void fireQuickFind(final String inputString) {
		final int count = _quickFindListeners.size();
		if (count == 0)
			return;

		// notify each listener asynchronously
		for (int i = 0; i < count; i++) {
			final IQuickFindListener l = (IQuickFindListener) _quickFindListeners.get(i);
			Display.getCurrent().asyncExec(new Runnable() {
				public void run() {
					try {
						l.quickFind(inputString);
					} catch (Exception e) {
						// the listener might have been disposed, drop it
						removeQuickFindListener(l);
					}
				}
			});
		}
	}
	
	private void onBodyTraverse(Event event) {		
		// Lets Tab, Shift+Tab and Escape traverse out of the body instead of being consumed.
		if(event.detail ==SWT.TRAVERSE_TAB_NEXT || event.detail ==SWT.TRAVERSE_TAB_PREVIOUS || event.detail == SWT.TRAVERSE_ESCAPE){
			event.doit = true;			
		}
	}

	/**
	 * Fires DefaultSelection for the item hit by the first click, once per recorded double click;
	 * the flag is cleared only when that item is still present and not disposed.
	 */
	private void onBodyMouseDoubleClick(Event event) {
		if(!doubleClickHappened)
			return;
		
        final STableItem item = firstMouseClickItem;
     
		if (item == null || item.isDisposed())
			return;

		doubleClickHappened = false;
		
		Event evt = new Event();
		evt.button = event.button;
		evt.time = event.time;
		evt.item = item;
		if (evt.item != null)
			evt.data = evt.item.getData();

		getBody().notifyListeners(SWT.DefaultSelection, evt);
	}
	
	//Whether the mouse's coordinates is on the plus or not
	public boolean isOverTwistie(STableItem item, Point pt) {
		// The hit test uses strict bounds. With a start of 20 and an image 9 wide, only x from 21
		// to 28 counts.
		return isInPlus(item, pt);
	}

	//Whether the mouse on the twistie or not
	private boolean isInPlus(STableItem item, Point pt) {
		if (item == null)
			return false;

		Image toUse = null;
		if (isTwistieVisible() && getTwistieImage() != null) {
			toUse = getTwistieImage();
		}

		// Per-item twistie images take priority over the table's twistie. Index 2 is used only for
		// a selected item in a three-image array, otherwise index 1.
		Image[] twistieImages = item.getTwistieImages();

		if (twistieImages != null && twistieImages.length >= 2) {
			if (item.isSelected() && twistieImages.length == 3
					&& twistieImages[2] != null) {
				toUse = twistieImages[2];
			} else {
				if (twistieImages[1] != null)
					toUse = twistieImages[1];
			}
		}
		int plusStartx = 0;
		if (item.hasExpandState() && item.isTwistieVisible()) {
			STableCell expcell = item.getExpanableCell();
			if (expcell != null) {
				plusStartx = expcell._twistleImageStartx;
				int plusWidth = toUse == null ? 0 : toUse.getBounds().width;
				if (pt.x > plusStartx && pt.x < plusStartx + plusWidth) {
					return true;
				}
				return false;
			}
			return false;
		} else {
			return false;
		}
	}

	//When twistie is clicked, the item is expanding or collapsing depending on its status.
	public void onHandleExpandEvent(STableItem item, Event e, int type,
			final boolean forceFetch) {
		// Expand and collapse do not nest. The flag stays false until expandEventCompleted or
		// fetchInterruptted clears it, and events in between are dropped.
		if (!_isExpandCompleted)
			return;
		try {
			_isExpandCompleted = false;
			if (item != null && !item.isDisposed()) {
				Object dataObj = item.getData();
				if (dataObj != null){
					if (type == SWT.Expand)
						expandedItems.put(dataObj, dataObj);
					else if (type == SWT.Collapse)
						expandedItems.remove(dataObj);
				}
				item.notifyExpandListeners(type, e);
			}
		} catch (NoSuchTableItemException ex) {
			doNoSuchTableItemException(item, e, type, ex, forceFetch);
			return;
		}
		expandEventCompleted(item);
	}
	
	//Fetches the missing items before the expand/collapse is completed.
	void doNoSuchTableItemException(
		STableItem item,
		Event e,
		int type,
		NoSuchTableItemException ex, 
		boolean forceFetch) {
		int fetchEventType = 0; 
		int startIndex = 0;
		// When the exception names the last loaded item, fetching continues from that item with a
		// start index of -1 instead of from the clicked item.
		if (ex.lastItem instanceof STableItem) {
			item = (STableItem) ex.lastItem;
			startIndex = -1;
		}

		// With no fetch listeners nothing can load the missing items, so the expansion is
		// completed at once to release the guard flag.
		if (_fetchListeners == null || _fetchListeners.size() == 0) {
			expandEventCompleted(item);
			return;
		}

		if (type == SWT.Expand) {
			// These event type constants are passed through to fireFetchEvent unchanged.
			fetchEventType = -2147483647;

			fireFetchEvent(item, item.getFirstPosition(), startIndex,
					fetchEventType, item, forceFetch,
					new FetchCompleteListener() {
						public void fetchComplete(Object data) {
							STableItem targetItem = (STableItem) data;
							expandEventCompleted(targetItem);
						}
						public void fetchInterruptted() {
							_isExpandCompleted = true;
						}
					});
		} else if (type == SWT.Collapse) {
			fetchEventType = 32;

			fireFetchEvent(item, item.getFirstPosition(), startIndex,
					fetchEventType, item, forceFetch,
					new FetchCompleteListener() {
						public void fetchComplete(Object data) {
							STableItem targetItem = (STableItem) data;
							expandEventCompleted(targetItem);
						}
						public void fetchInterruptted() {
							_isExpandCompleted = true;
						}
					});
		}
	}

	private void expandEventCompleted(STableItem item) {
		_isExpandCompleted = true;
		_isTableVirtualCountChanged = true;
		// The item count may have changed, so the view is first scrolled to keep the last position
		// at the bottom, then justified and redrawn in the UI job.
		ensureLastPositionAtBottom(0, new DisplayUIJob("expandEventCompletedPostUIJob") {
			public void runInUIThread() {
				justify();
				redraw();
			}
		});
	}

	//When mouse move over.
	private void onBodyMove(Event e) {
		Point pt = new Point(e.x, e.y);
		if (_mouseMoveListeners.size() > 0) {
			STableItem _item = getItem(pt);
			if (_item == null)
				return;
			fireMouseMoveListener(_movedInItem, _item);
			_movedInItem = _item;
		}
		if (_cellHoverable) {
			STableCell cell = getCell(pt);
			if (cell == _hoverCell) {
				return;
			}
			if (_tTip != null && !_tTip.isDisposed())
				_tTip.setVisible(false);
		}	
	}

	//When selected the items on the canvas will be selection model.
	//The function including multi-selection will make an effect.
	private void onBodyMouseDown(Event e) {
		doubleClickHappened = false;
		// Clicks on the right frozen canvas arrive in that canvas's coordinates. Shifting by the
		// visible body width less the frozen width maps them into body coordinates. For example,
		// width 500 with 100 frozen adds 400 to x.
		if (e.widget == getRightCanvas()) {
			e.x = e.x
					+ Math.min(bodyClientArea.width, getWidth())
					- getRightFreezeColumnWidth();
		}
		Point pt = new Point(e.x, e.y);
		STableItem item = getItem(pt);
		if (item == null)
			return;
		// The flag is set whenever the pressed item equals the previous click's item, whatever the
		// timing.
		if (item.equals(firstMouseClickItem))
			doubleClickHappened = true;
		if (e.button == 1) { // Left-clicking
			// The int event time is read as an unsigned 32-bit count so that it stays comparable
			// with the stored time across the sign boundary.
			long currentTime = e.time & 0xFFFFFFFFL;
			long diff = currentTime - _lastMouseDownTime;
			long swtClickTime = currentTime;
			// the event time wrapped around
			if (diff < 0) {
				diff = swtClickTime + (0xFFFFFFFFL - _lastMouseDownTime);
			}
			// A second click within the double-click time on the same item or at the same point
			// returns early, so the first click's item and point are kept.
			if (diff < Display.getCurrent().getDoubleClickTime()) {
				if (item.equals(firstMouseClickItem)){
					return;
				}
				if (pt.equals(oldPt))
					return;
			}
		}
		firstMouseClickItem = item;
		oldPt = pt;

		if (!item.isSelectable() && !item.isFocusable())
			return;
		//Select it even when user right clicked, if allowed.
		if ((e.button != 3 && (SWT.CTRL == SWT.MOD1 
				|| (e.stateMask & SWT.CTRL) == 0 || e.button != 1))
				|| isAllowSelectionOnRightClick()) {
			//Expand or Collapse twistie has higher presence than select the items.
			if (isInPlus(item, pt)) {
				if(getGutterSelectionEnabled()){
					setFocusItem(item);
				}
				if (isChangeSelectionOnClickPlus()) {
					deselectAll();
					select(item);
					setFocusItem(item);
				}
				Event clickEvent = new Event();
				clickEvent.button = e.button;
				clickEvent.time = e.time;
				//click on collapse, it is expand
				int toggleType = SWT.Expand;
				//click on expand, it is collapse
				if (item.isExpanded())
					toggleType = SWT.Collapse;
				onHandleExpandEvent(item, clickEvent, toggleType, true);
				clickEvent.item = item;
				if (clickEvent.item != null) {
					clickEvent.data = clickEvent.item.getData();
				}
				if (isChangeSelectionOnClickPlus()) {
					getBody().notifyListeners(SWT.Selection, clickEvent);
				}
				return;
			}
			//Cell selection mode: select the clicked cell
			if (_cellSelectionEnabled) {
				STableCell selCell = getCell(pt);
				if (selCell == null)
					return;
				if (isCellSelectable(selCell)) {
					if (!selCell.isSelected()) {
						setSelectedCell(selCell);

						// XXX move this into setSelectedCell
						int oldType = e.type;
						e.type = SWT.Selection;
						notifyCellListener(e, item);
						e.type = oldType;
					}
				}
				return;
			}
			//Shift is pressed, then run the selection code
			boolean shift = (e.stateMask & SWT.MOD2) != 0;
			//Control is pressed, then run the selection code
			boolean control = (e.stateMask & SWT.MOD1) != 0;
			// Shift keeps an existing anchor, or takes the focus item as the new one. Any other
			// click drops the anchor.
			if (shift) {
				if (getAnchorItem() == null)
					setAnchorItem(getFocusItem());
			} else
				setAnchorItem(null);
			//If the current item is selected
			if (item.isSelected() && !gutterSelectionEnabled) {
				setFocusItem(item);
				setMouseDownItem(item);
				_lastMouseDownTime = e.time;
				return;
			}

			_lastMouseDownTime = e.time;

			if (!isControlItem(item))
				mouseDownAction(e, item, shift, control);
		} else {
			//setFocusItem () does not cause selection to be refreshed, 
			//but just switch the "selected" state
			setFocusItem(item);
		}
	}

	private void onBodyMouseUp(Event e) {
		STableItem item = getMouseDownItem();
		if (item != null && !item.isSelectable())
			return;
		// only Mouse with Button 1 here
		if ((e.stateMask & SWT.BUTTON1) != 0 && item != null) {
			boolean shift = (e.stateMask & SWT.MOD2) != 0;
			boolean control = (e.stateMask & SWT.MOD1) != 0;
			STableItem current = getItem(new Point(e.x, e.y));
			// Releasing over another item, or over one that is no longer the focus item, cancels
			// the deferred action.
			if (current == null || current != item || current != getFocusItem()){
				setMouseDownItem(null);
				return;
			}
			if (!isControlItem(item))
				mouseDownAction(e, current, shift, control);
		}
		setMouseDownItem(null);
		if ((e.stateMask & SWT.BUTTON3) != 0) {
			Event me = new Event();
			me.button = e.button;
			me.stateMask = e.stateMask;
			me.x = e.x;
			me.y = e.y;
			me.widget = this;
			me.time = e.time;
			Menu m = getMenu();
			if (m != null)
				m.setVisible(true);
		}

	}
	void mouseDownAction(
		final Event e,
		final STableItem item,
		final boolean shift,
		final boolean control) {

		if (control && e.button == 1 && !shift) {
			toggleSelectionState(e, item);
			//setFocusItem () does not cause selection to be refreshed, but just switch the "selected" state
			setFocusItem(item);
		} else if (shift && e.button == 1) {
			// A shift range can reach items that are not yet loaded. The items between the two
			// positions are ensured first, and the selection runs in the job afterwards.
			CollectionPosition p1 = item.getCollectionPosition();
			CollectionPosition p2 =
				getAnchorItem().getCollectionPosition();

			DisplayUIJob ddjob1 =
				new DisplayUIJob("onBodyKeyDownPostUIJob") {
				public void runInUIThread() {
					// Without Ctrl the old selection is cleared before the range is selected. With
					// Ctrl the range is added to it.
					if (!control) {
						internalSelect(
							e,
							item,
							shift,
							true,
							true,
							true);
					} else {
						internalSelect(
							e,
							item,
							shift,
							false,
							true,
							true);
					}
				}
			};
			ensureItems(p1, p2, ddjob1);

		} else {
			if (gutterSelectionEnabled) {
				STableItem previousFocusItem = null;
				if (getFocusItem() != null)
					previousFocusItem = getFocusItem();
				setFocusItem(item);
				setAnchorItem(null);
				if(previousFocusItem!=item){
					//Redraw the previous focus item and current focus item
					item.redraw();
					if(previousFocusItem!=null)
						previousFocusItem.redraw();
				}
			} else {
				internalSelect(e, item, shift, true, true, true);
			}
		}
	}

	// Whether targetItem lies within the area height, starting from topItem
	private boolean isItemVisibleInTable(
		STableItem targetItem,
		STableItem topItem,
		Rectangle area) {
		int bodyHeight = area.height;

		if (topItem == null)
			return false;
		int totalHeight = 0;

		ListIterator itr =
			getItemListIterator(topItem, false);

		// An item counts as visible if it starts above the area's bottom edge, even if only partly
		// shown. With 20-pixel rows and a 50-pixel area, the rows at offsets 0, 20 and 40 match.
		while (totalHeight < bodyHeight && itr.hasNext()) {
			STableItem element =
				(STableItem) itr.next();
			if (element.equals(targetItem)) {
				return true;
			}

			totalHeight += element.getHeight();
		}
		return false;
	}

	public boolean isFocusItemVisibleBeforeResize() {
		return isItemVisible;
	}

	void onBodyResize(Event e) {
		// This must run before bodyClientArea is updated, so that isFocusItemVisibleBeforeResize
		// reports the pre-resize state.
		isItemVisible =
			isItemVisibleInTable(
				getFocusItem(),
				getTopItem(),
				bodyClientArea);
		bodyClientArea = getBody().getClientArea();
		isHighContrast = getDisplay().getHighContrast();

		Object callerobj = getData("tableItem");
		if(callerobj !=null && callerobj instanceof STableItem){
			((STableItem)callerobj).justify();
		}
		
		//If it's not resize, but move
		Point ptLeft = getBody().toDisplay(0, 0);

		// An unchanged origin means a true resize. If that leaves spare space below the last row,
		// the table scrolls to fill it and the job does the layout.
		if (ptLeft.equals(bodyStartPosition)) {
			if(isSpaceLargerThanOneLineAtBottom()){
				ensureLastPositionAtBottom(0,
						new DisplayUIJob("verticalScrollCompletePostUIJob") {
							public void runInUIThread() {
								if (getBody() != null
										&& !getBody().isDisposed()) {
									justify(false);
									redraw();
								}
							}
						});
				return;
			}
		} else {
			bodyStartPosition = ptLeft;
		}

		if (isInTallRowScroll()) {
			isInTallRowScroll = false;
			highRowPos = 0;
		}

		justify(false);
		redraw();
	}

	void internalSelect(
		final STableItem item,
		final boolean shift,
		final boolean ctrlKey,
		final boolean reveal,
		final boolean notify) {
			internalSelect(null, item, shift, ctrlKey, reveal, notify);
	}

	private void internalSelect(
		Event trigger,
		final STableItem item,
		final boolean shift,
		final boolean ctrlKey,
		final boolean reveal,
		final boolean notify) {
		
		// A non-null keySatus marks a keyboard-driven call. It is cleared at the end, so it
		// affects only this one call.
		int stateKey = 0;
		if(keySatus != null){
			stateKey = 1;
		}else{
			stateKey = 0;
		}
			
		if (ctrlKey|| 
			!allowsMultipleSelection()) {
			// After a keyboard Shift+Up/Down call, the next keyboard call keeps the current
			// selection instead of clearing it.
			if(!(stateKey == 1 && isLastShiftArrowUpOrDown))
				//Clean all the items which are in selected status
				clearSelection();
		}
		Event newTrigger = null;
		
		if (notify && item != null) {
			newTrigger = new Event();
			if(trigger != null){
				newTrigger.detail = trigger.button;
				newTrigger.x = trigger.x;
				newTrigger.y = trigger.y;
				newTrigger.stateMask = trigger.stateMask;
			}
			
			newTrigger.item = item;
			if( shift == true )
			{
				newTrigger.stateMask |= SWT.MOD2;
			}
			if( newTrigger.item != null )
			{
				newTrigger.data = newTrigger.item.getData();				
			}
			// In gutter mode listeners are notified before the selection changes. Otherwise they
			// are notified after, at the end of this method.
			if (gutterSelectionEnabled) {
			getBody().notifyListeners(SWT.Selection, newTrigger);
			}
		}
		
		if (item != null && shift && allowsMultipleSelection()) {
			STableItem anchor = getAnchorItem();
			if (anchor != null ) {
				//Select the range of elements anchor-item
				if(stateKey == 1 && isLastShiftArrowUpOrDown){
					select(item, anchor, true);					
				}else{
					select(item, anchor);					
				}
			}
			setFocusItem(item);
			if (reveal)
				showSelection();
		} else if (item != null) {
			select(item);
			setFocusItem(item);
			if (reveal)
				showSelection();
		}
		if(!gutterSelectionEnabled){
			if(newTrigger!=null){
				getBody().notifyListeners(SWT.Selection, newTrigger);
			}
		}
		if(stateKey == 1){
			isLastShiftArrowUpOrDown = true;
		}else {
			isLastShiftArrowUpOrDown = false;
		}
		if(keySatus != null){
			keySatus = null;
		}
	}

	void gutterToggleState(Event trigger, final STableItem item) {
		if (item == null || item.isDisposed())
			return;
		if (!item.isSelected()) {
			addToSelection(item);
			item.redraw();
		} else {
			removeFromSelection(item);
			item.redraw();
		}
		Event notifyTrig = new Event();
		if(trigger != null){
			notifyTrig.detail = trigger.button;
			notifyTrig.x = trigger.x;
			notifyTrig.y = trigger.y;
			notifyTrig.stateMask = trigger.stateMask;
		}
		notifyTrig.item = item;
		// MOD1 is added so listeners see the toggle as a Ctrl-modified selection.
		notifyTrig.stateMask |= SWT.MOD1;
		if( notifyTrig.item != null )
		{
			notifyTrig.data = notifyTrig.item.getData();				
		}			
		getBody().notifyListeners(SWT.Selection, notifyTrig);
	}
	
	private void internalDeselect(Event trigger,
			final STableItem item,
			final boolean notify) {
		if (item == null)
			return;
		if (!item.isSelected())
			return;
		removeFromSelection(item);
		item.redraw();
		if (notify) {
			Event newTrigger = new Event();
			newTrigger.item = item;
			if( trigger != null )
			{
				newTrigger.detail = trigger.button;
				newTrigger.x = trigger.x;
				newTrigger.y = trigger.y;
				newTrigger.stateMask = trigger.stateMask;				
			}
			if( newTrigger.item != null )
			{
				newTrigger.data = newTrigger.item.getData();				
			}			
			getBody().notifyListeners(SWT.Selection, newTrigger);
		}
	}

	void addColumn(STableColumn tableColumn, int columnIndex) {
		//Directly return, not insert to list
		if ("ID_VERTICAL_RESOLVED".equals(tableColumn.getId())) {
			return;
		}
		_tableColumns.add(columnIndex, tableColumn);
		_visualColumns = getVisualColumns();
		_columns = getColumns();
		// Columns after the insertion point shift by one, so their indices are rewritten to match
		// their list positions.
		for(int i = columnIndex + 1; i < _tableColumns.size(); i++) {
			STableColumn col = (STableColumn)_tableColumns.get(i);
			col.setIndex(i);
		}
		setJustified(false);
		
	}

	/**
	 * Answer the color used for the receiver's foreground.
	 *
	 * @return a Color representing the foreground color of the receiver.
	 */
	public Color getForeground(){
		if(_foregroundColor!=null)
			return _foregroundColor;
		return getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}

	/**
	 * Set the color used for the foreground of the composite.
	 */
	public void setForeground(Color color){
		_foregroundColor=color;
		super.setForeground(color);
	}
	
	/**
	 * Answer the color used for the receiver's background.
	 *
	 * @return a Color representing the background color of the receiver.
	 */
	public Color getBackground(){
		// High contrast ignores any custom background.
		if(isHighContrast)
		{
			return getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}
		else
		{
			if(_backgroundColor!=null)
				return _backgroundColor;
			return getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		}
	}

	/**
	 * Set the color used for the background of the composite and its body.
	 * In high contrast mode the system list background is used instead.
	 */
	public void setBackground(Color color) {
		// In high contrast the given color is not stored, so getBackground cannot return it later.
		if(isHighContrast)
		{
			_body.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			super.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		}
		else
		{
			_backgroundColor=color;
			_body.setBackground(color);
			super.setBackground(color);
		}
	}
	
	Font getTableFont(){
		return this.getParent().getFont();
	}

	/** 
	 * Get the currently set object padding
	 * @return int the object padding
	 */
	public int getObjectPadding() {
		return _objectPadding;
	}

	/** 
	* Sets the object padding.
	* @param padding the number of pixels to be buffered around the table
	*/
	public void setObjectPadding(int padding) {
		_objectPadding = padding;
	}
	
	/**
	 * Return the bounds of a table cell with respect to the
	 * origin of the table.
	 */
	public Rectangle getCellBounds(STableItem item, STableColumn column) {
		Rectangle itemBounds = getItemBounds(item);
		
		//Ensure that item has been justified.
		if(item .isJustified()){
			itemBounds.height = item.getJustifyData().getHeight();
		} else {
			itemBounds.height = item.justify ().getHeight();
		}
		
		if(verticalDisplay){
			int i = column.getIndex();
			int n = verticalLayout.size();
			if(n == 0)
				return itemBounds;
			
			int x;
			int y = 0;
			int width = 0;
			int height;
			int maxColumn;
			List columnIndex;
			columnIndex = null;
			for(int j = 0; j < n; j++){
				columnIndex = (List)verticalLayout.get(j);
				maxColumn = columnIndex.size();
				for(int k = 0; k < maxColumn; k++){
					if(i==((Integer)columnIndex.get(k)).intValue()){
						// Each vertical layout row gets an equal band of the item height. With a
						// height of 60 and 3 rows, (60 + 3) / 3 = 21, so a column in row 1 starts
						// 21 pixels down. A column found in no row keeps y = 0.
						height = (itemBounds.height + n) / n;
						y = j * height;
					}
				}
			}	
			x = getVerticalColumnStart(column.getIndex());
			height = (itemBounds.height + n) / n;
			width = column.getWidth();
			itemBounds.x = x;
			itemBounds.y += y;
			itemBounds.height = height;
			itemBounds.width = width;
		} else {
			int endPosition;
			int startColumnIndex;
			int endColumnIndex;
			int x;
			int j;
			STableColumn column_;
			if(isColumnMerged && column.parentColumn!=null){//resolved column
				// A resolved column starts where the cell in the previous visual column ends.
				endColumnIndex = column.getVisualIndex()-1;
				endPosition = item.getCell(endColumnIndex).endPosition;
				x = endPosition;
				itemBounds.width = column.getWidth();
				itemBounds.x = x ;
			}else if(isColumnMerged && column.childrenColumn!=null){//merged column
				startColumnIndex = column.getVisualIndex();
				x = getColumnStart(startColumnIndex);
				itemBounds.width = column.getMergedWidth();
				itemBounds.x = x ;
			} else {
				startColumnIndex = column.getVisualIndex();
				x = getColumnStart(startColumnIndex);

				endColumnIndex = item.getColumnSpan(startColumnIndex) - 1;
				int width = 0;
				// A spanning cell's width is the sum of the non-hidden columns it covers. The
				// first of them is the given column itself.
				for(j = 0; j <= endColumnIndex; j++) {
					column_ = (j == 0) ? column : getColumn(startColumnIndex + j);
					
					if(column_ != null && !column_.isHidden())
						width += column_.getWidth();
				}
				itemBounds.width = width ;
				itemBounds.x = x ;
			}
		}
		return itemBounds;
	}
	
	/**
	 * Return the bounds of the column with respect to the
	 * table.
	 */
	public Rectangle getCellBounds(STableColumn column) {
		Rectangle cellB = new Rectangle(0, 0, 0 ,0);
		int x = 0;
		
		if(isVerticalDisplay())
			x = x + getVerticalColumnStart(column.getIndex() );
		else
			x = x + getColumnStart(column.getVisualIndex());
		cellB.width = column.getWidth();
		cellB.x = x ;
		return cellB;
	}
	
	/**
	 * Return the bounds of a table item relative to the current
	 * top item of the table.
	 */
	public Rectangle getItemBounds(STableItem item) {
		Rectangle clientA = _body.getClientArea();
		// x is shifted by the horizontal scroll origin, so bounds follow horizontal scrolling.
		int x = - getHorizontalOrigin();
		int y = 0;
		
		int width;
		if (getFullRowSelection()) {
			width = Math.max(clientA.width, getWidth());
		} else {
			width = getWidth();
		}
		int height = item.getHeight();
		Rectangle itemBounds = new Rectangle(x, y, width, height);
		
		int distance = 0;
		STableItem topItem = getTopItemInternal();
		try {
			distance = calcDistance(topItem, item, false);
		} catch (NoSuchTableItemException e) {
			// An item that cannot be reached from the top item is placed at Integer.MAX_VALUE or
			// MIN_VALUE, after or before the top item, so it lies outside any visible area.
			if(topItem == null){
				y = 0;
			} else {
				CPComparator cmp = getCpComparator();
				if(cmp.compare(item, topItem) >= 0) {
					y = Integer.MAX_VALUE;
				} else {
					y = Integer.MIN_VALUE;
				}
			}
			itemBounds.y = y;
			return itemBounds;
		} 
		
		// For items above the top item, the distance is corrected by the difference in height
		// between the two items. For example, -30 with heights 20 and 25 gives -25.
		if(distance < 0){
			distance -= item.getHeight();
			distance += topItem.getHeight();
		}
		y = distance;
		itemBounds.y = y;
		return itemBounds;
	}

	/**
	 * Result of an internal justify: the last item laid out and
	 * the total height taken by the laid out items.
	 */
	private static class InternalJusitfyData {
		STableItem lastItem;
		int totalHeight;

		InternalJusitfyData(STableItem lastItem, int totalHeight) {
			this.lastItem = lastItem;
			this.totalHeight = totalHeight;
		}
	}

	/**
	 * With no item at the index, returns a row-high rectangle at y 0, shifted by the horizontal
	 * scroll. Under full row selection it is at least as wide as the body client area.
	 */
	Rectangle getItemBounds(int index) {
		STableItem item = getItem(index);
		if (item == null) {
			Rectangle clientArea = _body.getClientArea();
			int horizontalOrigin = getHorizontalOrigin();
			int max;
			if (getFullRowSelection()) {
				max = Math.max(clientArea.width, getWidth());
			} else {
				max = getWidth();
			}
			return new Rectangle(-horizontalOrigin, 0, max, getItemHeight());
		}
		return getItemBounds(item);
	}

	public Canvas getBody() {
		return _body;
	}

	public Canvas getHeader() {
		return _header;
	}

	/**
	 * Rebuilds _tableItemMap with only the rows that fit in bodyClientArea, starting at the top
	 * item. The caller must refresh bodyClientArea first. Returns the last item laid out and the
	 * pixel height used. With no iterator these are null and 0.
	 */
	private InternalJusitfyData internalJustify() {
		int tallestRow = 0;
		int shortestRow = 0, spacing = 0;
		int t0 = bodyClientArea.height;

		_tableItemMap.clear();
		cleanItemControls();
		STableItem topItem = getTopItemInternal();
		ListIterator iterator = getItemListIterator(topItem);
		// Screen indexes continue from the top item's own index, or from 0 when there is no usable
		// top item.
		int index = topItem == null || topItem.isDisposed() ? 0 : topItem._showIndex;
		STableItem item = null;

		if (iterator != null) {
			while (iterator.hasNext()) {
				item = (STableItem) iterator.next();

				if (item == null || !item.isVisible()) {
					continue;
				}

				adjustControlLocation(topItem, item, spacing);

				if (!item.isJustified() || item.getJustifyData() == null) {
					item.justify();
				}

				int itemHeight = item.getDisplayHeight();

				// Zero means "not set yet", so the first visible row seeds the shortest height.
				if (shortestRow == 0) {
					shortestRow = itemHeight;
				}

				if (itemHeight > tallestRow) {
					tallestRow = itemHeight;
				}

				if (itemHeight < shortestRow) {
					shortestRow = itemHeight;
				}

				item._showIndex = index++;
				_tableItemMap.add(item);

				spacing += itemHeight;

				//stop once the visible area is filled
				if (spacing >= t0) {
					break;
				}
			}
		}

		if (_topItem == null || _topItem.isDisposed()) {
			if (index > 0) {
				_topItem = getItem(0);
				setTopItemInternal(_topItem);
			}
		}

		// setTallestRow only ever raises the stored value, so the tallest row never shrinks across
		// justifies.
		setTallestRow(tallestRow);
		setShortestRow(shortestRow);
		setJustified(true);
		adjustScrollBars();

		return new InternalJusitfyData(item, spacing);

	}

	private void hideBodyControls() {
		Control[] children = getBody().getChildren();

		if (children == null || children.length <= 0) {
			return;
		}

		for (int i = 0; i < children.length; i++) {
			children[i].setVisible(false);
		}
	}

	/**
	 * Causes a call to the justify method of all items
	 * setRejustifyAll set to true, and all table canvas controls hidden.
	 */
	public void justify() {
		justify(true);
	}

	/**
	 * Causes a call to the justify method of all items. 
	 * Used to tell the table to "fix" its screen layout.
	 * Hides all canvases first to prevent the drawing of cells 
	 * that have been recycled from overlapping. 
	 */
	public void justify(boolean rejustify) {
		if (getBody() == null || getBody().isDisposed()) {
			return;
		}

		bodyClientArea = getBody().getClientArea();

		int t0 = bodyClientArea.height;

		// Canvases are hidden before layout so recycled cells are not drawn over each other. The
		// visible ones are shown again during layout.
		hideAllCanvasControls();

		if (rejustify) {
			setRejustifyAll();
		}

		InternalJusitfyData data = internalJustify();

		int totalHeight = data.totalHeight;
		STableItem lastItem = data.lastItem;

		//Fetch more items when the known items do not fill the visible area
		//and the last item of the table has not been reached yet.
		if (getRootItem().getVirtualItemCount() > getItemCount() && totalHeight < t0 && !isLastestItem(lastItem, getRootItem())) {

			//determine start item
			STableItem startFetchItem = getStartFetchItem(lastItem);
			//find the number of items that need to be fetched
			int itemCount = convertPixelsToItems(t0);

			//fire fetch event
			fireFetchEvent(startFetchItem.getParent(), startFetchItem, itemCount, 1, null, new FetchCompleteListener() {
				// Fetched items may change row heights, so every item is rejustified before the
				// redraw. An interrupted fetch leaves the current layout as is.
				public void fetchComplete(Object data) {
					setRejustifyAll();
					internalJustify();
					redraw();
				}

				public void fetchInterruptted() {

				}
			});

		}

	}

	/**
	 * Hides every embedded STable that belongs to an item. adjustControlLocation then shows only
	 * the ones laid out in this pass.
	 */
	private void cleanItemControls() {
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			Control control = children[i];
			if ((control instanceof STable) && (control.getData("tableItem") != null)) {
				control.setVisible(false);
			}
		}
	}

	/**
	 * Only control items carry an embedded table. Only the top item keeps a scroll amount; every
	 * other item is reset to 0. A negative amount on the top item places the table above the body
	 * top instead of at the row's y. The parent table's header height is added in both cases.
	 */
	private void adjustControlLocation(STableItem topItem, STableItem item, int spacing) {
		int locationY;

		if (isControlItem(item)) {
			STable table = (STable) item.getData("table");
			int horizontalOrigin = getHorizontalOrigin();
			if (topItem != item) {
				item.setControlScrollAmount(0);
			}

			int locationYOffset = 0;
			if (item.getParentTable().getHeaderVisible()) {
				locationYOffset = item.getParentTable().getHeaderHeight();
			}

			if (item.getControlScrollAmount() < 0) {
				locationY = item.getControlScrollAmount();
				table.setLocation(-horizontalOrigin, locationY + locationYOffset);
			} else {
				table.setLocation(-horizontalOrigin, spacing + locationYOffset);
			}

			table.setVisible(true);
			// Raises the embedded table to the top of the sibling order so it paints above the
			// body.
			table.moveAbove(null);
		}
	}

	/**
	 * Climbs from the last laid-out item through ancestors whose fetch is complete. It stops at a
	 * root-level item or at the first parent still fetching, so the fetch resumes at the deepest
	 * incomplete level.
	 */
	private STableItem getStartFetchItem(STableItem lastItem) {

		//If the item is null there is no item to start the fetch from
		if (lastItem == null) {
			return null;
		}
		STableItem startItem = lastItem;

		STableItem rootItem = getRootItem();
		while (!rootItem.equals(startItem.getParent())) {
			//Parent is not root
			if (startItem.getParent().isFetchCompleted(true)) {
				startItem = startItem.getParent();
			} else {
				break;
			}
		}

		return startItem;
	}

	/**
	 * Convenience method to check if the table is virtual.
	 * @return boolean whether or not the table is virtual
	 */
	private boolean isVirtualTable() {
		return _virtualTable;
	}

	/**
	 * Gets the left margin for column headers 
	 * and all items.
	 * @return column left margin
	 */
	public int getColumnMarginLeft() {
		return _columnMarginLeft;
	}

	/**
	 * Sets the left margin for column headers 
	 * and all items.
	 * @param columnMarginLeft
	 */
	public void setColumnMarginLeft(int columnMarginLeft) {
		_columnMarginLeft = columnMarginLeft;
	}

	/**
	 * Gets the padding length between the bottom of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingBottom() {
		return _cellPaddingBottom;
	}

	/**
	 * Gets the padding length between the left of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingLeft() {
		return _cellPaddingLeft;
	}

	/**
	 * Gets the padding length between the right of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingRight() {
		return _cellPaddingRight;
	}

	/**
	 * Gets the padding length between the top of the cell and its contents.
	 * @return Padding amount in pixels
	 */
	public int getCellPaddingTop() {
		return _cellPaddingTop;
	}

	/**
	 * Sets the padding length between the bottom of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingBottom(int paddingAmount) {
		_cellPaddingBottom = paddingAmount;
	}

	/**
	 * Sets the padding length between the left of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingLeft(int paddingAmount) {
		_cellPaddingLeft = paddingAmount;
	}

	/**
	 * Sets the padding length between the right of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingRight(int paddingAmount) {
		_cellPaddingRight = paddingAmount;
	}

	/**
	 * Sets the padding length between the top of the cell and its contents.
	 * @param paddingAmount Padding amount in pixels
	 */
	public void setCellPaddingTop(int paddingAmount) {
		_cellPaddingTop = paddingAmount;
	}

	/**
	 * @return Returns tallestRow.
	 */
	public int getTallestRow() {
		return _tallestRow;
	}

	/**
	 * Raises the tallest row to the given height if it is taller.
	 * @param tallestRow The tallestRow to set.
	 */
	private void setTallestRow(int tallestRow) {

		if (_tallestRow < tallestRow) {
			_tallestRow = tallestRow;
		}
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when a branch of the tree is collapsed or expanded,
	 * by sending it one of the messages defined in the TreeListener
	 * interface. A null listener is ignored.
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see TreeListener
	 */
	public void addTreeListener(TreeListener listener) {
		if (listener == null)
			return;
		// One typed listener is registered on the body for both events, so tree events come from
		// the body canvas, not the table itself.
		TypedListener typedListener = new TypedListener(listener);
		getBody().addListener(SWT.Expand, typedListener);
		getBody().addListener(SWT.Collapse, typedListener);
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when items need to be fetched, that is,
	 * details of the parent or visible children needed for display,
	 * by sending it one of the messages defined in the FetchListener
	 * interface.
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see FetchListener
	 */
	public void addFetchListener(FetchListener listener) {
		_fetchListeners.add(listener);
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when quick find is invoked. 
	 *
	 * @param listener the listener which should be notified
	 * 
	 * @see IQuickFindListener
	 */
	void addQuickFindListener(IQuickFindListener listener) {
		_quickFindListeners.add(listener);
	}

	/**
	 * Removes the listener from the quick find listeners.
	 * 
	 * @param listener the listener which should no longer be notified
	 */
	void removeQuickFindListener(IQuickFindListener listener) {
		if (listener != null) {
			_quickFindListeners.remove(listener);
		}
	}

	/**
	 * Removes all the columns from the list of 
	 * available columns.
	 */
	public void removeAllColumns() {
		// Nulling the cached arrays makes getVisualColumn return null until columns are set up
		// again.
		_tableColumns.clear();
		_columns = null;
		_twistieColumn = null;
		_visualColumns = null;
	}

	/**
	 * Adds the listener to the collection of listeners who will
	 * be notified when items are selected in the table, or when
	 * default selection occurs. A null listener is ignored.
	 *
	 * @param listener the listener which should be notified
	 *
	 * @see SelectionListener
	 */
	public void addSelectionListener(SelectionListener listener) {
		if (listener == null)
			return;
		// As with tree listeners, selection events are registered on and sent from the body.
		TypedListener typedListener = new TypedListener(listener);
		getBody().addListener(SWT.Selection, typedListener);
		getBody().addListener(SWT.DefaultSelection, typedListener);
	}

	/**
	 * Deselects an item of the receiver.  If the item was already
	 * deselected, it remains deselected.
	 *
	 * @param item the item to be deselected
	 */
	public void deselect(STableItem item) {
		removeFromSelection(item);
	}

	/**
	 * Deselects the given items in the receiver. If an item is not
	 * selected, it remains deselected. A null array is ignored.
	 *
	 * @param items the array of items to remove from the selection
	 */
	public void deselect(STableItem[] items) {
		for (int i = 0; (items != null) && (i < items.length); i++) {
			deselect(items[i]);
		}
	}

	/**
	 * Deselects an item of the receiver.  If the item at the given
	 * zero-relative index in the receiver is selected, it is
	 * deselected.  If the item was already deselected, it remains
	 * deselected.  An index that is out of range is ignored.
	 *
	 * @param index the index of the item to deselect
	 */
	public void deselect(int index) {
		if ((index >= 0) && (index < getItemCount())) {
			removeFromSelection(getItem(index));
		}
	}

	/**
	 * Deselects the items at the given zero-relative indices in the receiver.
	 * If the item at the given zero-relative index in the receiver is selected,
	 * it is deselected.  If the item at the index was already deselected, it remains
	 * deselected.  Indices that are out of range are ignored.
	 *
	 * @param indices the array of indices for the items to deselect
	 */
	public void deselect(int[] indices) {
		// Each index goes through deselect(int), which ignores values out of range.
		for (int i = 0; i < indices.length; i++) {
			deselect(indices[i]);
		}
	}

	/**
	 * Deselects the items in the range specified by the given zero-relative
	 * indices in the receiver.  The range of indices is inclusive.
	 * <p>
	 * Indices that are out of range are ignored and no items will be deselected
	 * if start is greater than end.
	 *
	 * @param start the start index of the items to deselect
	 * @param end the end index of the items to deselect
	 *
	 */
	public void deselect(int start, int end) {
		for (int index = start; index <= end; index++) {
			deselect(index);
		}
	}

	/**
	 * Deselects all selected items in the receiver.
	 */
	public void deselectAll() {
		clearSelection();
		// The body may already be disposed during teardown. The gutter is redrawn in either case.
		if (!getBody().isDisposed()) {
			getBody().redraw();
		}
		redrawGutter();
	}

	public STableColumn getColumn(int logicalIndex) {
		if ((logicalIndex < 0) || (logicalIndex >= _tableColumns.size())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		if (logicalIndex > _tableColumns.size() - 1) {
			return (STableColumn) _tableColumns.get(_tableColumns.size() - 1);
		}
		return (STableColumn) _tableColumns.get(logicalIndex);
	}

	
	/**
	 * Gets the column at the specified visual index in the receiver.
	 * @param visualIndex the visual index of the column to return, which must be greater than or equal to 0 and less than the number of columns
	 * @return the column at the specified visual index
	 */
	public STableColumn getVisualColumn(int visualIndex) {
		checkWidget();
		if ((visualIndex < 0) || (visualIndex >= _tableColumns.size())) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}

		// Returns null after removeAllColumns has cleared the column arrays, even for an index
		// that passed the range check.
		if (_columns == null) {
			return null;
		}

		return _visualColumns[visualIndex];
	}
	
	/**
	 * Only one slot is written. Moving a column needs a matching call for the column it displaces,
	 * so that each column keeps exactly one slot.
	 */
	void updateVisualIndex(STableColumn column, int visualIndex){
		_visualColumns[visualIndex] = column;
	}
	
	/**
	 * Gets the column at the given point in the receiver, or null if there is none.
	 * @param point the point used to locate the column, in the coordinate system of the receiver.
	 * @return the column at the given point
	 */
	public STableColumn getColumn(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		int columnCount = getColumnCount();

		int position = -getHorizontalOrigin();
		STableColumn[] visualColumns = getVisualColumns();

		//check frozen columns first
		if (isFreezeLeft || isFreezeRight) {
			// Frozen columns are measured from fixed edges and take priority over the scrolling
			// columns under them. Their right edges are inclusive, unlike the strict < used for
			// scrolling columns.
			if (isFreezeLeft && point.x >= 0 && point.x <= getLeftFreezeColumnWidth()) {
				ArrayList leftFreezes = getLeftFreezes();
				int w = 0;
				for (Iterator iterator = leftFreezes.iterator(); iterator.hasNext();) {
					STableColumn column = (STableColumn) iterator.next();
					if (!column.isHidden()) {
						w += column.getWidth();
					} else {
						continue;
					}

					if (w >= point.x) {
						return column;
					}

				}
			}

			if (isFreezeRight) {
				// The right-frozen block ends at the narrower of the table width and the body
				// client width, and extends left by its total width.
				int end = Math.min(getWidth(), bodyClientArea.width);
				int start = end - getRightFreezeColumnWidth();

				if (point.x >= start && point.x <= end) {
					ArrayList rightFreezes = getRightFreezes();
					int w = start;
					for (Iterator iterator = rightFreezes.iterator(); iterator.hasNext();) {
						STableColumn column = (STableColumn) iterator.next();
						if (!column.isHidden()) {
							w += column.getWidth();
						} else {
							continue;
						}

						if (w >= point.x) {
							return column;
						}

					}
				}
			}
			for (int index = 0; index < columnCount; index++) {
				if (!visualColumns[index].isHidden()) {
					if (visualColumns[index].childrenColumn != null) {
						position += visualColumns[index].getMergedWidth();

						if (point.x < position) {
							return visualColumns[index];
						} else {
							// A merged column covers its children's width, so their indexes are
							// skipped once the point lies past it.
							index += visualColumns[index].childrenColumn.size();
						}
					} else {
						position += visualColumns[index].getWidth();
						if (point.x < position) {
							return visualColumns[index];
						}
					}
				}
			}
		} else {
			for (int index = 0; index < columnCount; index++) {
				if (!visualColumns[index].isHidden()) {
					if (visualColumns[index].childrenColumn != null) {
						position += visualColumns[index].getMergedWidth();
						if (point.x < position) {
							return visualColumns[index];
						} else {
							index += visualColumns[index].childrenColumn.size();
						}
					} else {
						position += visualColumns[index].getWidth();
						if (point.x < position) {
							return visualColumns[index];
						}
					}
				} else if (isColumnMerged && (visualColumns[index].childrenColumn != null) && visualColumns[index].getFirstMergedVisualIndex() != -1) {
					//the column is hidden, but its child is visual
					position += visualColumns[index].getMergedWidth();
					if (point.x < position) {
						return visualColumns[index];
					} else {
						index += visualColumns[index].childrenColumn.size();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the column of the given item at the given point in the receiver
	 * or null if no such column exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param stableItem the item whose cells are used to locate the column
	 * @param point the point used to locate the column
	 * @return the column at the given point
	 */
	public STableColumn getColumn(STableItem stableItem, Point point) {

		int position = -getHorizontalOrigin();
		STableCell[] stableCells = stableItem.getCells();

		if (verticalDisplay == false) {
			if (isFreezeLeft && point.x >= 0 && point.x <= getLeftFreezeColumnWidth()) {
				ArrayList leftFreezes = getLeftFreezes();
				int w = 0;
				for (Iterator iterator = leftFreezes.iterator(); iterator.hasNext();) {
					STableColumn column = (STableColumn) iterator.next();
					if (!column.isHidden()) {
						w += column.getWidth();
					} else {
						continue;
					}

					if (w >= point.x) {
						return column;
					}

				}
			}

			if (isFreezeRight) {
				int end = Math.min(getWidth(), bodyClientArea.width);
				int start = end - getRightFreezeColumnWidth();

				if (point.x >= start && point.x <= end) {
					ArrayList rightFreezes = getRightFreezes();
					int w = start;
					for (Iterator iterator = rightFreezes.iterator(); iterator.hasNext();) {
						STableColumn column = (STableColumn) iterator.next();
						if (!column.isHidden()) {
							w += column.getWidth();
						} else {
							continue;
						}

						if (w >= point.x) {
							return column;
						}

					}
				}
			}

			for (int index = 0; index < stableCells.length; index++) {
				STableColumn column = stableCells[index]._parentColumn;

				if (!column.isHidden()) {
					// Inside a merged span the parent wins up to its own cell end. After that, the
					// child cells are searched by their end positions.
					if (isColumnMerged && column.childrenColumn != null) {
						int mergedEnd = position + column.getMergedWidth();
						if (point.x < mergedEnd) {
							if (point.x < stableCells[index].endPosition) {
								return stableCells[index]._parentColumn;
							} else {
								// The child cell list is built once from the children's visual
								// indexes and cached on the cell.
								if (stableCells[index].childCellList == null) {
									ArrayList childrenColumn = column.childrenColumn;
									ArrayList list = new ArrayList();
									for (int i = 0; i < childrenColumn.size(); i++) {//children columns are linked list
										STableCell cell = stableCells[((STableColumn) childrenColumn.get(i)).getVisualIndex()];
										list.add(cell);
									}

									stableCells[index].childCellList = list;
								}
								for (Iterator iterator = stableCells[index].childCellList.iterator(); iterator.hasNext();) {
									STableCell cell = (STableCell) iterator.next();
									if (point.x < cell.endPosition) {
										return cell.getParentColumn();
									}
								}
								//no child cell matched, fall through to the plain column width
							}
						} else {
							position = mergedEnd;
							index += column.childrenColumn.size();
							continue;
						}
					}

					position += column.getWidth();

					// Following spanned cells widen this cell's hit area by their columns' widths.
					int j = 1;
					while (index + j < stableCells.length) {
						STableCell cell = stableCells[index + j];
						if (cell.isSpanned()) {
							position += cell._parentColumn.getWidth();
							j++;
						} else {
							break;
						}
					}

					if (point.x < position) {
						return stableCells[index]._parentColumn;
					}
				}
			}
			return null;
		} else {
			int rows = verticalLayout.size();
			boolean found = false;
			List cellList = null;
			Rectangle bounds = getItemBounds(stableItem);
			int xOffset = 0;
			//Get row offset for y coordinate
			int rowHeight = stableItem.getHeight() / rows;
			int row = (point.y - bounds.y) / rowHeight;

			if (row < 0 || row >= rows) {
				return null;
			}

			cellList = (List) verticalLayout.get(row);
			int colsOnLine = cellList.size();
			int xPos = -getHorizontalOrigin();

			for (int i = 0; i < colsOnLine; i++) {
				STableColumn col = stableCells[((Integer) cellList.get(i)).intValue()]._parentColumn;
				if (col.isHidden()) {
					continue;
				}
				xPos += col.getWidth();

				// A right-aligned last column on a line also takes any point beyond its edge.
				if ((point.x < xPos) || ((i == (colsOnLine - 1)) && (col.getAlignment() == SWT.RIGHT))) {
					return col;
				}
			}
			return null;
		}
	}

	/**
	 * Returns the column at the given id.
	 * @param id the id string of the column which to be returned
	 * @return the column by the given id
	 */
	public STableColumn getColumn(String id) {
		STableColumn stableColumn = null;
		STableColumn[] columns = getColumns();

		for (int i = 0; i < columns.length; i++) {
			STableColumn column = columns[i];
			// Every column needs a non-null id. The first match wins, and a null id matches
			// nothing.
			if (column.getId().equals(id)) {
				stableColumn = column;
				break;
			}
		}

		return stableColumn;
	}

	/**
	 * Returns the number of columns contained in the receiver.
	 *
	 * @return the number of columns
	 */
	public int getColumnCount() {
		return _tableColumns.size();
	}

	/**
	 * Returns an array of the columns contained in the receiver.
	 *
	 * @return the columns of the receiver
	 */
	public STableColumn[] getColumns() {
		// Returns a new array on each call, so changing it does not change the table's columns.
		STableColumn[] setColumns = new STableColumn[_tableColumns.size()];
		setColumns = (STableColumn[]) _tableColumns.toArray(setColumns);
		return setColumns;
	}

	/**
	 * Returns the width in pixels of a grid line.
	 *
	 * @return the width of a grid line in pixels
	 */
	public int getGridLineWidth() {
		return 1;
	}

	/**
	 * Returns the height of the receiver's header 
	 *
	 * @return the height of the header or zero if the header is not visible
	 * 
	 */
	public int getHeaderHeight() {
		if ((_headerVisible) && (_header != null)) {
			return _header.getHeight();
		} else {
			return 0;
		}
	}

	/**
	 * Returns <code>true</code> if the receiver's header is visible,
	 * and <code>false</code> otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some
	 * other condition makes the receiver not visible, this method
	 * may still indicate that it is considered visible even though
	 * it may not actually be showing.
	 * </p>
	 *
	 * @return the receiver's header's visibility state
	 */
	public boolean getHeaderVisible() {
		return _headerVisible;
	}

	/**
	 * Returns the item at the given, zero-relative index in the
	 * receiver, or null if there are no items or the index is
	 * past the last item.
	 *
	 * @param index the index of the item to return
	 *
	 */
	public STableItem getItem(int index) {
		if ((getRootItem().getItemCount() == 0) || (index >= getRootItem().getItemCount())) {
			return null;
		} else {
			return getRootItem().getItem(index);
		}
	}

	STableItem getItem(CollectionPosition position) {
		return getRootItem().getItem(position);
	}

	/**
	 * Maps a row number on screen to an item by walking the loaded items in tree order. It assumes
	 * nesting shallower than the 100 preallocated parent slots.
	 */
	private STableItem getItemByScreenIndex(int screenIndex, CollectionPosition position) {
		ListIterator iterator = getItemListIterator(false, true);
		int addLevel = 0;
		int index = 0;
		STableItem item = null;
		ArrayList parents = new ArrayList();

		//ensure enough space for entries
		int i;
		for (i = 0; i < 100; i++) {
			parents.add(null);
		}

		while (iterator.hasNext()) {
			int parentIndex = 0;

			item = (STableItem) iterator.next();

			int itemLevel = item.getCollectionPosition().getLevel();

			// When an item arrives at level L, every open entry at L or deeper is closed. Each
			// closed expanded item adds its virtual child count, so rows of children not yet
			// loaded are still counted.
			i = itemLevel;
			while (parents.get(i) != null) {
				STableItem parentItem = (STableItem) parents.get(i);
				if (parentItem.isExpanded()) {
					addLevel += parentItem.getVirtualItemCount();
				}
				parents.set(i, null);
				i++;
			}

			parents.set(itemLevel, item);

			for (i = 0; i < itemLevel; i++) {
				STableItem parentItem = (STableItem) parents.get(i);
				parentIndex += parentItem.getCollectionPosition().getOffset() + 1;
			}

			// Row = sum over ancestors of (offset + 1) + own offset + rows of closed expanded
			// subtrees. With root items 0..3 and item 1 expanded with two children, root item 3
			// lands on row 0 + 3 + 2 = 5, and child 1 of item 1 on row (1 + 1) + 1 = 3.
			index = parentIndex + item.getCollectionPosition().getOffset();
			index += addLevel;

			// check if the index has been reached
			if (index == screenIndex) {
				return item;
			} else if (index > screenIndex) {
				break;
			}
		}

		//If the search stopped before the end and expanded items were passed,
		//return the top level ancestor of the last item reached.
		if (iterator.hasNext() && addLevel > 0) {
			while (item.getParent() != getRootItem()) {
				item = item.getParent();
			}
			return item;
		}

		//Set item to null and leave position
		item = null;
		position.setOffset(screenIndex - addLevel);
		position.setLevel(0);

		return item;
	}

	/**
	 * Returns the item at the given point in the receiver
	 * or null if no such item exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param point the point used to locate the item
	 * @return the item at the given point
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the point is null</li>
	 * </ul>
	 */
	public STableItem getItem(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		int spacing = 0;
		STableItem item = null;

		ListIterator iterator = getItemListIterator(getTopItemInternal());

		// The y values are summed from 0 at the top item, skipping hidden rows. A point exactly on
		// a boundary belongs to the lower row. A point below the last row gives null.
		while (iterator.hasNext()) {
			STableItem next = (STableItem) iterator.next();

			if (!next.isVisible()) {
				continue;
			}

			int height = next.getDisplayHeight();
			if ((spacing + height) > point.y) {
				item = next;
				break;
			}

			spacing += height;
		}
		return item;
	}

	/**
	 * Returns the cell at the given point in the receiver
	 * or null if no such cell exists. The point is in the
	 * coordinate system of the receiver.
	 *
	 * @param point the point used to locate the cell
	 * @return the cell at the given point
	 *
	 * @exception IllegalArgumentException <ul>
	 *    <li>ERROR_NULL_ARGUMENT - if the point is null</li>
	 * </ul>
	 */
	public STableCell getCell(Point point) {
		checkWidget();
		if (point == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}

		//first get item, then the column within it
		STableItem item = getItem(point);
		if (item == null) {
			return null;
		}

		STableColumn column = getColumn(item, point);
		if (column == null) {
			return null;
		}

		int index = -1;
		// Cells are indexed by logical column index in vertical display and by visual index
		// otherwise, matching how getColumn located the column.
		if (isVerticalDisplay()) {
			index = column.getIndex();
		} else {
			index = column.getVisualIndex();
		}

		return item.getCell(index);
	}

	/**
	 * Returns the number of items contained in the receiver
	 * that are at the root level in the tree.
	 *
	 * @return the number of items
	 */
	public int getItemCount() {
		return getRootItem().getItemCount();
	}

	/**
	 * Returns the height of the area which can be used by a cell.
	 *
	 * @return the height of a row of a cell in the receiver
	 */
	public int getItemHeight() {
		int height = 0;

		// The metrics are read before the GC is disposed. The height is font height plus top and
		// bottom padding, e.g. 15 + 2 + 3 = 20.
		GC gc = new GC(getBody());

		FontMetrics fontMetrics = gc.getFontMetrics();

		if (gc != null) {
			gc.dispose();
		}

		height = fontMetrics.getHeight();
		return height + getCellPaddingTop() + getCellPaddingBottom();
	}

	/**
	 * Returns an array of the items in the receiver.
	 *
	 * @return the items in the receiver 
	 */
	public STableItem[] getItems() {
		ArrayList children = new ArrayList(0);
		// Lists every item in iteration order, not only the root-level ones counted by
		// getItemCount.
		ListIterator iterator = getItemListIterator(true, true);

		while (iterator.hasNext()) {
			children.add(iterator.next());
		}

		STableItem[] items = new STableItem[children.size()];
		children.toArray(items);
		return items;
	}

	/**
	 * Returns <code>true</code> if the receiver's lines are visible,
	 * and <code>false</code> otherwise.
	 * <p>
	 * If one of the receiver's ancestors is not visible or some
	 * other condition makes the receiver not visible, this method
	 * may still indicate that it is considered visible even though
	 * it may not actually be showing.
	 * </p>
	 *
	 * @return the visibility state of the widget
	 */
	public boolean getLinesVisible() {
		return _linesVisible;
	}

	/**
	 * Returns an iterator through the items in the receiver with 
	 * real and virtual items.
	 *
	 * @param startItem first item in the iterator, or null for the first item of the table
	 * @param allVirtual passed on to the root item's virtual iterator
	 * @return item iterator of the table
	 */
	STableItem.TreeVirtualIterator getItemVirtualIterator(STableItem startItem, boolean allVirtual) {
		// A null start begins at the first root item.
		if (startItem == null) {
			startItem = getRootItem().getItem(0);
		}
		return getRootItem().getTreeVirtualIterator(startItem, allVirtual);
	}

	ListIterator getItemListIterator() {
		return getItemListIterator(getRootItem().getItem(0));
	}

	ListIterator getItemListIterator(STableItem startItem) {
		return getItemListIterator(startItem, false);
	}

	/**
	 * Returns a list iterator through the items in the receiver
	 * starting at the given item.
	 *
	 * @param startItem first item in the iterator
	 * @return item iterator of the table 
	 */
	ListIterator getItemListIterator(STableItem startItem, boolean allItems) {
		return getItemListIterator(startItem, allItems, false);
	}

	/**
	 * Get a iterator of the table items given a starting point.
	 */
	ListIterator getItemListIterator(STableItem startingPoint,
			boolean includetreeCollapsed, boolean includeFilteroutItems) {
		return getRootItem().getTreeIterator(startingPoint,
				includetreeCollapsed, includeFilteroutItems);
	}

	/**
	 * Get a iterator of the table items starting at the first item.
	 */
	ListIterator getItemListIterator(boolean includetreeCollapsed,
			boolean includeFilteroutItems) {
		return getItemListIterator(getRootItem().getItem(0),
				includetreeCollapsed, includeFilteroutItems);
	}

	/**
	 * Get a iterator of the table items.
	 */
	public ListIterator getItemIterator() {
		return getItemListIterator(true, true);
	}

	private STableItem[] getSelectionItem() {
		STableItem[] result = new STableItem[_selectionList.size()];
		return (STableItem[]) _selectionList.toArray(result);
	}

	/**
	 * Get an array of items that are selected.
	 */
	public STableItem[] getSelection() {
		STableItem[] selection = getSelectionItem();
		// with gutter selection enabled, hand back an empty array rather than
		// an empty or missing selection
		if (getGutterSelectionEnabled()) {
			if (selection != null && selection.length > 0) {
				return selection;
			} else {
				return new STableItem[0];
			}
		}
		return selection;
	}

	/**
	 * Get the number of items that are currently selected.
	 * 
	 * <p>
	 * This call is performance sensitive, and should be used instead of
	 * <code>getSelection().length</code>.
	 * </p>
	 */
	public int getSelectionCount() {
		return _selectionList.size();
	}

	/**
	 * Get the index of the focused selected item, or of the first selected
	 * item.
	 */
	public int getSelectionIndex() {
		if (getSelectionCount() > 0) {
			// The focus item is preferred when it is selected; otherwise the earliest item added
			// to the selection list is used.
			STableItem tableItem = getFocusItem();
			if (tableItem != null && tableItem.isSelected()) {
				return indexOfScreen(tableItem);
			} else {
				return indexOfScreen((STableItem) _selectionList.get(0));
			}
		} else {
			return -1;
		}
	}

	/**
	 * Get the index of all selected items.
	 */
	public int[] getSelectionIndices() {
		int[] retArray = new int[_selectionList.size()];
		ListIterator listIterator = _selectionList.listIterator();
		int arrayCount = 0;
		while (listIterator.hasNext()) {
			retArray[arrayCount++] = indexOfScreen((STableItem) listIterator
					.next());
		}
		return retArray;
	}

	/**
	 * Get the index of first visible item in the table.
	 */
	public int getTopIndex() {
		STableItem item = getTopItemInternal();
		// When there is no top item, the result is 0.
		return (item != null) ? indexOfScreen(item) : 0;
	}

	/**
	 * Returns the width of the table.
	 */
	public int getWidth() {
		// In vertical display the width is the body's client width, and it is pushed to the layout
		// data as the wrap width on every call; the column sum and its cache are skipped.
		if (verticalDisplay) {
			int wrapWidth = bodyClientArea.width;
			getVerticalLayoutData().setWrapWidth(wrapWidth);
			return wrapWidth;
		}
		// The cached sum is reused until isWidthDirty is set again; this method only ever clears
		// it.
		if (!isWidthDirty)
			return tableWidth;
		int width = 0;
		STableColumn tablecolumns[] = getColumns();
		for (int i = 0; i < tablecolumns.length; i++) {
			if (tablecolumns[i].isHidden())
				continue;
			// Hidden columns count nothing. With merged columns, a column with children adds its
			// merged width, a column under a parent adds nothing, and any other column adds its
			// own width. For example, unmerged widths 100, hidden 50 and 80 give 180.
			if (!isColumnMerged) {
				width += tablecolumns[i].getWidth();
			} else {
				if (tablecolumns[i].childrenColumn != null)
					width += tablecolumns[i].getMergedWidth();
				else if (tablecolumns[i].parentColumn == null)
					width += tablecolumns[i].getWidth();
			}
		}
		tableWidth = width;
		isWidthDirty = false;
		return width;
	}

	/**
	 * Returns the height of this Table.
	 */
	int getHeight() {
		ListIterator iter = getItemListIterator();
		int height = 0;
		while (iter.hasNext()) {
			STableItem item = (STableItem) iter.next();
			height += item.getDisplayHeight();
		}
		return height;
	}

	/**
	 * Returns the zero-relative index of the given column, or -1 if the
	 * column is disposed.
	 */
	public int indexOf(STableColumn column) {
		checkWidget();
		if (column == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		// A disposed column gives -1, but a null column raises an error.
		if (column.isDisposed())
			return -1;
		return column.getIndex();
	}

	/**
	 * Returns the zero-relative index of the given item within the root item.
	 */
	public int indexOf(STableItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		return getRootItem().indexOf(item);
	}

	public int indexOf(CollectionPosition position) {
		return getRootItem().indexOf(position);
	}

	/**
	 * A null or disposed item gives 0, as does any table mode other than 0, 1 or 2.
	 */
	int indexOfScreen(STableItem item) {
		if (item == null || item.isDisposed()) {
			return 0;
		}
		int index = 0;
		switch (getTableMode()) {
		case FLAT_MODE:
		case PERSIST_MODE:
			index = item.getCollectionPosition().getOffset();
			break;
		case TREE_MODE:
			// hierarchical: add up the rows shown above the item
			ListIterator iter = getItemListIterator(false, true);
			while (iter.hasNext()) {
				STableItem currentItem = (STableItem) iter.next();

				if (currentItem.equals(item))
					return index
							+ currentItem.getCollectionPosition().getOffset();
				// Each ancestor of the item adds its offset plus one for its own row. Each
				// expanded row that is not an ancestor adds its virtual child count.
				if (item.isOffspring(currentItem)) {
					index += currentItem.getCollectionPosition().getOffset() + 1;
				} else if (currentItem.isExpanded()) {
					index += currentItem.getVirtualItemCount();
				}
			}
		}

		return index;
	}

	/**
	 * Removes the given item from the receiver.
	 */
	public void remove(STableItem removeItem) {

		if (removeItem == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (removeItem.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);

		STableItem topItem = null;

		// find the next sibling if one exists
		topItem = removeItem.getNextSibling(false, false);

		//if the next item(sibling) didn't exist,get the previous one
		if (topItem == null) {
			topItem = removeItem.getPreviousSibling(false, false);
		}

		if (removeItem.getParent() != null) {
			removeItem.getParent().remove(removeItem);
		} else {
			getRootItem().remove(removeItem);
		}

		// remove the item from the select list
		if (removeItem.isSelected())
			removeFromSelection(removeItem);

		if (removeItem == null || removeItem.equals(getTopItemInternal())) {
			setTopItemInternal(topItem);
		}
		// move the focus off the removed item
		if (removeItem == null || removeItem.equals(getFocusItem())) {
			setFocusItem(topItem);
		}

		// Anchor and mouse-down item are cleared on every removal, not only when they pointed at
		// the removed item.
		setAnchorItem(null);
		setMouseDownItem(null);
		justify();

		//calling redraw on the table to reset the view correctly.
		redraw();
	}

	/**
	 * Removes all of the items from the receiver.
	 */
	public void removeAll() {
		checkWidget();
		getRootItem().removeAll();
		_tableItemMap.clear();
		setJustified(false);

		redraw();
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeFetchListener(FetchListener listener) {
		if (_fetchListeners != null)
			_fetchListeners.remove(listener);
	}

	/**
	 * Removes the listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeSelectionListener(SelectionListener listener) {
		TypedListener internalListener = new TypedListener(listener);
		getBody().removeListener(SWT.Selection, internalListener);
		getBody().removeListener(SWT.DefaultSelection, internalListener);
	}

	/**
	 * Adds the given item to the selection.
	 */
	public void select(STableItem item) {
		checkWidget();
		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (item.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		select(item, true);
	}

	private void unselect(STableItem item) {
		checkWidget();

		if (item == null)
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		if (item.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		select(item, false);
	}

	private void select(STableItem item, boolean select) {
		if (item != null) {
			if (select)
				addToSelection(item);
			else
				removeFromSelection(item);
		}
	}

	private void select(STableItem startItem, STableItem endItem, boolean select) {
		STableItem start = startItem;
		STableItem end = endItem;
		if (start.isDisposed() || end.isDisposed() || keySatus == null)
			return;

		// This extends a keyboard range selection from the current focus item. It depends on the
		// arrow direction and on whether the focus item is first or last among its siblings.
		boolean rangedown = keySatus.isArrowDown();
		STableItem currentAnchor = getFocusItem();
		boolean startItemIsFirst = isFirstItem(currentAnchor, currentAnchor
				.getParent());
		boolean endItemIsLast = isLastestItem(currentAnchor, currentAnchor
				.getParent());

		if (start.isBefore(end)) {
			if (rangedown || start.equals(end)) {
				if (!endItemIsLast) {
					if (!(startItemIsFirst && start.equals(end)))
						unselect(currentAnchor);
				}
			} else {
				// going from end to start
				if (!start.isSelected())
					select(start);
			}
		} else { // start is after end.
			if (rangedown) {

				if (!start.isSelected())
					select(start);

			} else if (!startItemIsFirst)
				unselect(currentAnchor);

		}
	}

	private void select(STableItem startItem, STableItem endItem) {
		STableItem start = startItem;
		STableItem end = endItem;

		// start from the other end when the start item is gone
		if (start.isDisposed()) {
			STableItem tempItem = start;
			start = end;
			end = tempItem;
		}
		if (start.isDisposed())
			return;

		ListIterator iter;
		if (start.isBefore(end)) {
			iter = getItemListIterator(start, true, true);
			while (iter.hasNext()) {
				STableItem theItem = (STableItem) iter.next();
				select(theItem);
				if (theItem.equals(end))
					break;
			}
		} else {
			iter = getItemListIterator(start, true, true);
			while (iter.hasPrevious()) {
				STableItem theItem = (STableItem) iter.previous();
				select(theItem);
				if (theItem.equals(end))
					break;
			}
		}
	}

	/**
	 * Selects all of the items in the receiver.
	 */
	public void selectAll() {
		// In single-selection mode selectAll does nothing at all.
		if (!allowsMultipleSelection())
			return;
		if (isVirtualTable()) {
			int firstIndex = getFirstCollectionPosition().getOffset();
			int lastIndex = getLastCollectionPosition().getOffset();
			// For example, first and last offsets 10 and 59 request 50 items.
			int fetchCount = lastIndex - firstIndex + 1;
			fireFetchEvent(getRootItem(), getRootItem().getFirst(false, false),
					fetchCount, -2147483647, null, new FetchCompleteListener() {

						public void fetchComplete(Object context) {
							setSelection(getRootItem().getFirst(false, false),
									getRootItem().getLast(false, false));
						}

						public void fetchInterruptted() {
						}

					});
			// The selection is applied now and again when the fetch completes, so that fetched
			// items are included.
			setSelection(getRootItem().getFirst(false, false), getRootItem().getLast(
					false, false));
		} else
			setSelection(getRootItem().getFirst(false, false), getRootItem().getLast(
					false, false));
	}

	/**
	 * Passes the focus on to the table body.
	 */
	public boolean forceFocus() {
		return getBody().forceFocus();
	}

	/**
	 * Overriding Control.setFont() to trigger table rejustification
	 */
	public void setFont(Font font) {
		
		// In high-contrast mode the font cannot be changed, and getFont always returns the system
		// font.
		if (isHighContrast)
			return;
		
		super.setFont(font);
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableCellFont(font);
		setRejustifyAll();
	}

	/**
	 * Overriding Control.getFont() to provide intelligent default.
	 */
	public Font getFont() {
		if (isHighContrast)
			return getDisplay().getSystemFont();
		Font font = null;
		Skin skin = getSkin();
		// The skin's cell font takes precedence over the control's own font.
		if (skin != null  && skin instanceof StyledTableSkin)
			font = ((StyledTableSkin) skin).getTableCellFont();
		if (font == null)
			font = super.getFont();
		return font;
	}

	void setRejustifyAll() {
		setJustified(false);
		//need to set the status for each item
		ListIterator iter = getItemIterator();
		if (iter != null) {
			STableItem item = null;
			while (iter.hasNext()) {
				item = (STableItem) iter.next();
				item.setJustified(false);
			}
		}
	}

	/**
	 * This is used to show the table header.
	 */
	public void setHeaderVisible(boolean show) {
		if (show != _headerVisible) {

			if (show) {
				// A new header is created each time it is shown and disposed when hidden, so the
				// header listener is hooked again each time.
				_header = new STableHeader(this, 538705928);
				_headerVisible = true;
				hookHeaderListeners();
				initAccessibleHeader();
			} else {
				_header.dispose();
				_header = null;
				_headerVisible = false;
			}
			// set the table margin header visibility.
			if (gutterSelectionEnabled)
				getSelectionMargin().setTableMarginHeaderVisible(show);

			layout(false);
		}
	}

	public void setVirtualRange(CollectionPosition firstPosition,
			CollectionPosition secondPosition) {
		// When the range is reversed only the item count is zeroed. The stored positions and the
		// virtual flag keep their previous values.
		if (firstPosition.compareTo(secondPosition) > 0) {
			// first should not be greater than second; set the size to 0
			getRootItem().setVirtualItemCount(0);
			return;
		}

		_virtualTable = true;
		_firstPosition = firstPosition;
		_lastPosition = secondPosition;
		_deltaVirtualCount = 0;

		// The range is inclusive. For example, offsets 5 and 14 give 10 virtual items.
		getRootItem().setVirtualItemCount(
				_lastPosition.getOffset() - _firstPosition.getOffset() + 1);
	}

	/**
	 * Adjust scrollbars.
	 * 
	 * <p>
	 * Adjust the max, min, thumb and page increments.
	 */
	public void adjustScrollBars() {
		// guard against deeply re-entrant adjustment
		if (_adjustScrollBarsDepth > 2) {
			return;
		}

		ScrollBar verticalBar = getBody().getVerticalBar();
		boolean showVBar = false;
		ScrollBar horizontalBar = getBody().getHorizontalBar();
		boolean showHBar = false;

		// Adjust the HBar: show it when the table is wider than the body.
		if ((horizontalBar) != null) {
			//get the width of the table header.
			int headerWidth = bodyClientArea.width;
			// get the total width of the table.
			int totlTableWidth = getWidth();

			if (totlTableWidth > headerWidth) {
				showHBar = true;
			}

			if (showHBar && horizontalBarVisible) {
				if (horizontalBar.isEnabled() == false) {
					horizontalBar.setEnabled(true);
				}
				int maxWidth = totlTableWidth;
				//if horizontal offset + presently displayed width is
				// greater than the new width
				//then scroll left to show the rightmost column of the
				// table.
				int displayStartX = getHorizontalOrigin();
				int minimum = 0;
				int maximum = maxWidth; // total table width
				int thumb = headerWidth;
				int increment = 50;// default increment.
				int pageIncrement = headerWidth;
				// If the visible window would run past the table's right edge, scroll by the gap
				// between the bar's current selection and the stored origin.
				if ((displayStartX + pageIncrement) > maximum) {
					scrollHorizontal(horizontalBar.getSelection()
							- getHorizontalOrigin());
				}
				horizontalBar.setValues(displayStartX, minimum, maximum,
						thumb, increment, pageIncrement);

				if (!horizontalBar.getVisible()) {
					horizontalBar.setVisible(true);
				}
			}
			else if (horizontalBar != null && horizontalBar.getVisible()) {
				// Scroll back by one page increment before hiding the bar.
				scrollHorizontal(-horizontalBar.getPageIncrement());
				horizontalBar.setVisible(false);
			}
		}
		// An inactive table only disables the vertical bar and skips all vertical sizing below.
		if (isTableActive() == false && getBody().getVerticalBar() != null) {
			getBody().getVerticalBar().setEnabled(false);
			return;
		}

		STableItem topChild = getTopItemInternal();
		STableItem bottomChild = getBottomItem(false);
		int rowCount = getVirtualTableCount(false);
		int topIndex = getTopIndex();
		int presentlyDisplayedRows = bodyClientArea.height;

		if(getTallestRow()==0) {
			if (verticalBar != null && !verticalBar.isDisposed() && verticalBar.isVisible()) {
				verticalBar.setVisible(false);
			}
			return;
		}

		if (topChild == null || topChild.isDisposed() || bottomChild == null
				|| bottomChild.isDisposed()) {
			if (verticalBar != null && !verticalBar.isDisposed()) {
				verticalBar.setVisible(false);
			}
			return;
		}

		// getTallestRow() cannot be zero here because that case returned above. For example, a 200
		// pixel body with a tallest row of 20 gives a pageSize of 10.
		int pageSize = presentlyDisplayedRows / getTallestRow();

		// This is the number of rows from the top item to the bottom item inclusive. For example,
		// show indices 4 to 13 give 10; the same value is used below as both the thumb and the
		// page increment.
		int count = bottomChild._showIndex - topChild._showIndex + 1;

		int bottomRowCount = rowCount - count;

		if (verticalBar == null && horizontalBar == null)
			return;

		// This is raised only after every early return above, so it stays balanced. Any call that
		// re-enters while it is raised sees the higher depth, and the check at the top stops
		// nesting past depth 2.
		_adjustScrollBarsDepth++;

		// show the VBar when there are rows beneath the viewable area or the
		// table is scrolled down.
		if (verticalBar != null && bottomRowCount > 0 && count > 0
				&& (rowCount > pageSize || topIndex > 0))
			showVBar = true;
		if (showVBar) {

			//make sure the vertical bar is enabled.
			if (verticalBar.isEnabled() == false) {
				verticalBar.setEnabled(true);
			}
			int displayStartY = Math.max(count, 0);
			int newSelect = topIndex;
			int minimum = 0;

			int maximum = rowCount;
			int thumb = displayStartY;
			int increment = 1;
			int pageIncrement = displayStartY;

			verticalBarCurrentSelection = newSelect;
			verticalBar.setValues(newSelect, minimum, maximum, thumb,
					increment, pageIncrement);
			if (verticalBar.getVisible() == false) {
				verticalBar.setVisible(true);
			}

		} else {
			if (verticalBar != null && verticalBar.getVisible()) {
				verticalBar.setVisible(false);
			}
			// Without a vertical bar the view always starts at the first item.
			topChild = getRootItem().getFirst(false, false);
			setTopItemInternal(topChild);
		}
		_adjustScrollBarsDepth--;
	}

	/**
	 * Gets the horizontal offset.
	 * 
	 * @return the horizontal offset
	 */
	public int getHorizontalOrigin() {
		return _horizontalOrigin;
	}

	/**
	 * Gives the bottom-most item within the table. If the items overflow the
	 * visible area and allowPartial is false, the item is moved back by up to
	 * two rows.
	 */
	public STableItem getBottomItem(boolean allowPartial) {
		int h = bodyClientArea.height;
		STableItem top = getTopItem();
		if (top == null) {
			return null;
		}
		ListIterator iter = getItemListIterator(top, false);
		int height = 0;
		STableItem item = top;
		while (height < h && iter.hasNext()) {
			item = (STableItem) iter.next();
			height += item.getHeight();
		}
		// When the last counted row overflows the body and partial rows are not allowed, the
		// iterator steps back by calling previous() at most twice.
		if (item != top && !allowPartial && height > h) {
			iter = getItemListIterator(item, false);
			int count = 0;
			while (iter.hasPrevious() && count < 2) {
				item = (STableItem) iter.previous();
				count++;
			}
		}
		return item;
	}

	//-----------------------------------------------------------------------------
	// OnHeader methods start
	//-----------------------------------------------------------------------------

	private void hookHeaderListeners() {
		_headerListener = new Listener() {
			/**
			 * Dispatches the events of the table header.
			 */
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Paint:
					onHeaderPaint(event);
					break;
				default:
				}
			}
		};
		
		int[] headerEvents = new int[] { SWT.Paint };
		for (int i = 0; i < headerEvents.length; i++) {
			_header.addListener(headerEvents[i], _headerListener);
		}
	}

	/** Notification that header needs to be displayed. */
	protected void onHeaderPaint(Event event) {
		// call STableHeader paint.
		if (getHeaderVisible()) {
			((STableHeader) getHeader()).paint(event);
		}
	}

	/**
	 * This is used to show the lines that surround the table items.
	 */
	public void setLinesVisible(boolean show) {

		_linesVisible = show;
	}

	/**
	 * Specifies the line style of Table header border.<br>
	 * Only SWT.LINE_SOLID or SWT.LINE_DOT is supported. DotForm can be only
	 * used when rowTemplate is not used.
	 */
	public void setLineStyle(int style) {
		_lineStyle = style;
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableRowBorderStyle(style);
	}

	/**
	 * Provides the style of line which surrounds table items.
	 */
	public int getLineStyle() {
		return _lineStyle;
	}

	/**
	 * Sets the color of the lines surrounding table items.
	 * 
	 * @param c
	 *            the color of the lines surrounding table items.
	 */
	public void setLineColor(Color c) {
		_lineColor = c;
		Skin skin = getSkin();
		if (skin != null  && skin instanceof StyledTableSkin) {
			((StyledTableSkin) skin).setTableCellBorderColor(c);
		}
	}

	/**
	 * Provides the color of lines which surrounds table items;
	 */
	public Color getLineColor() {
		if (_lineColor == null)
			return getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);

		return _lineColor;
	}	

	/**
	 * Sets the number of lines in the table header.<br>
	 * 
	 * @param n
	 *            the number of lines in the table header.
	 */
	public void setHeaderLines(int n) {
		// Requires the header to be visible, because _header is null while it is hidden. The same
		// applies to the other header accessors below.
		_header.setLines(n);
	}

	/**
	 * Provides the number of lines in the table header;
	 */
	public int getHeaderLines() {
		return _header.getLines();
	}

	/**
	 * Sets the style of the table header. Only SWT.NONE, SWT.HEAVY or
	 * SWT.COLOR_LIST_BACKGROUND are supported.<br>
	 * 
	 * @param n
	 *            the style of the table header.
	 */
	public void setHeaderStyles(int n) {
		_header.setHeaderStyle(n);
	}

	/**
	 * Provides the style of the table header.
	 */
	public int getHeaderStyles() {
		return _header.getHeaderStyle();
	}

	/**
	 * Sets the background color of the table header.<br>
	 * Only native color is supported.
	 * 
	 * @param c
	 *            the background color of the table header.
	 */
	public void setHeaderBackground(Color c) {
		_header.setBackground(c);
		Skin skin = getSkin();
		if (skin != null   && skin instanceof StyledTableSkin)
			((StyledTableSkin) skin).setTableHeaderBackgroundColor(c);
		
	}

	/**
	 * Selects only the item at the given index and gives it the focus.
	 */
	public void select(int index) {
		deselectAll();
		select(getItem(index));
		// An index of -1 clears the selection and leaves the focus unchanged.
		if (index != -1)
			setFocusItem(getItem(index));
		showSelection();
	}

	private void setSelection(STableItem startItem, STableItem endItem) {
		STableItem start = startItem;
		STableItem end = endItem;

		deselectAll();
		select(start, end);
		// In single-selection mode the focus goes to the end item.
		if (!allowsMultipleSelection())
			start = end;
		if (start != null)
			setFocusItem(start);
		showSelection();
	}

	/**
	 * Selects an array of table items, optionally showing the selection.
	 */
	public void select(STableItem[] itemsToSelect, boolean setTopIndex) {
		select(itemsToSelect);
		if (setTopIndex) {
			showSelection();
		}
	}

	/**
	 * Adds an array of table items to be selected
	 */
	public void addSelection(STableItem[] itemsToSelect) {
		if (itemsToSelect == null)
			return;
		int length = itemsToSelect.length;
		if (length == 0)
			return;

		// In single-selection mode nothing is added if anything is already selected, and only the
		// first array entry is considered.
		if (!allowsMultipleSelection()) {
			if (_selectionList != null && _selectionList.size() > 0)
				return;
			length = 1;
		}

		STableItem firstItem = null;
		// The array is walked backwards so that firstItem ends as the lowest-index non-null entry.
		for (int i = length - 1; i >= 0; --i) {
			if (itemsToSelect[i] != null) {
				firstItem = itemsToSelect[i];
				select(itemsToSelect[i]);
			}
		}

		// Focus and anchor move only when there is no live focus item.
		if ((_focusItem == null || _focusItem.isDisposed()) && firstItem != null
				&& !firstItem.isDisposed()) {
			setFocusItem(firstItem);
			setAnchorItem(firstItem);
		}
	}

	/**
	 * Replaces the selection with the given array of table items.
	 */
	public void select(STableItem[] itemsToSelect) {
		if (itemsToSelect == null)
			return;
		//first unselect all old selections.
		deselectAll();

		int length = itemsToSelect.length;
		if (length == 0)
			return;

		// In single-selection mode only the entry at index 0 is used; if it is null, nothing is
		// selected.
		if (!allowsMultipleSelection()) {
			length = 1;
		}

		STableItem firstItem = null;

		for (int i = 0; i < length; ++i) {
			if (itemsToSelect[i] != null) {
				if (firstItem == null)
					firstItem = itemsToSelect[i];
				select(itemsToSelect[i]);
			}
		}

		// With gutter selection enabled the focus and anchor are never moved here.
		if (firstItem != null && !firstItem.isDisposed()
				&& (_focusItem == null || _focusItem.isDisposed())
				&& !gutterSelectionEnabled) {
			setFocusItem(firstItem);
			setAnchorItem(firstItem);
		}
	}

	public void setTopIndex(int i) {
		setTopItem(getItem(i));
	}

	public void setTopItem(STableItem item) {
		setTopItemInternal(item);
		
	}

	/**
	 * shows the table item if it is not visible, and resets the top index.
	 */
	public void showItem(STableItem showItem) {
		showItem(showItem, 0);
	}
    
    /**
     * Recursion depth is counted so a fetch completion can call back in at most once.
     */
    void showItem( STableItem item, int recurseCount )   { 
        if (item == null) return;
        // Prevent infinite recursion
        if( recurseCount > 1 ){
            return;
        }
        
        Rectangle itemBounds = getItemBounds(item);
        
        Rectangle area = getCopy(bodyClientArea);
        STableItem temp = null;
        
        //if the item is in the gutter area
        if (itemBounds.y == Integer.MIN_VALUE) {
            //Scroll down to the item to show the beginning of the item.
            try{
                temp = calcDestItem(item,area.height,true);
            } catch( NoSuchTableItemException nstie ) {
                final int count = convertPixelsToItems(area.height);
                fireFetchEvent(nstie.parent, nstie.lastItem, count, nstie.type, item, new FetchCompleteListener() {
                    public void fetchComplete(Object result){                   
                        setTopItemInternal((STableItem)result);
                        checkTopItemBeforePainting();
                        justify();
                        adjustEditControl();
                    }  
                    public void fetchInterruptted(){}
                });
            }
            // Runs even when a fetch was started; the fetch listener later moves the top item
            // again to the fetched result.
            setTopItemInternal( item );
            checkTopItemBeforePainting();
            justify();
            adjustEditControl();
            return;
        } else if (itemBounds.y == Integer.MAX_VALUE) { //Item is in the iSearch area. 
            //Scroll to show all items in the disappeared area.
            //Scroll to show the tail of the item.
            STableItem lastItem = null;
            try{
                // Moving up by the area height minus the item's height and one pixel puts the
                // item's tail at the bottom edge. With area 200 and item 20 this moves up 181
                // pixels.
                lastItem = calcDestItem(item,-area.height+item.getHeight() -1 , false);	
            }catch(NoSuchTableItemException nstie) {
                final int count = convertPixelsToItems(area.height);
                ScrollContext context = new ScrollContext();
                context.item = item;
                context.recurseCount = recurseCount;
                // The listener casts the result back to ScrollContext, so the context object must
                // be the fetch data here.
                fireFetchEvent( nstie.parent, nstie.lastItem, count, 2, context, new FetchCompleteListener() {
                    public void fetchComplete( Object result ){
                        ScrollContext context = (ScrollContext)result;
                        STableItem item = context.item;
                        
                        int scrollAmount  = bodyClientArea.height-item.getHeight();
                        STableItem temp = null;
                        try{
                            temp = calcDestItem(item,-scrollAmount,false);	
                        } catch( NoSuchTableItemException nstie ) {
                            return;
                        }

                        setTopItemInternal(temp);
                        getBody().redraw();
                        redrawGutter();
                        // Retry with depth + 1 now that items above have been fetched; the depth
                        // guard stops a second retry.
                        showItem( item, context.recurseCount+1 );
                    }
                    public void fetchInterruptted(){}
                });
            }
            try{
                // Only checks that the item and one pixel beyond it are loaded; the returned item
                // is not used.
                calcDestItem(item,item.getHeight()+1,true);	
            } catch( NoSuchTableItemException nstie ) {
                fireFetchEvent( nstie.parent, nstie.lastItem, 1,
                                1, item, new FetchCompleteListener() {
                    public void fetchComplete( Object result ){
                        getBody().redraw();
                        redrawGutter();
                        adjustEditControl();
                        adjustScrollBars();
                    }
                    public void fetchInterruptted(){}
                });
            }
            if( lastItem != null ) {
                setTopItemInternal( lastItem );
                getBody().redraw();
                redrawGutter();        
            }
            
        } else if (itemBounds.y < 0 || (itemBounds.y + item.getHeight() >= area.height)) { //item is not in visible area
            
            if (itemBounds.y > 0) { //item is over dragging down
                //Check scroll distance: item's height plus distance between bottom item and it should be large than visible area
                STableItem bottomItem = getBottomItem(false);
                try{
                    // Positive when the item's bottom edge lies below the current bottom item's
                    // bottom edge.
                    int scrollAmount = calcDistance(bottomItem,item,false) + item.getHeight() - bottomItem.getHeight();
                    if (scrollAmount > 0 ){
                        temp = calcDestItem(item,-area.height,false);
                        if (temp != null) {
                            // Beyond one and a half pages the table jumps instead of scrolling.
                            // With a 200-pixel area that is y > 300.
                            if( itemBounds.y > area.height * 3 / 2 ) {
                                // item will be far out of view, just reposition
                                setTopItemInternal( temp );
                                justify(false);
                                adjustEditControl();
                                getBody().redraw();
                            }
                            else { // standard scroll only far enough to bring item into view
                                Rectangle tempBounds = temp.getBounds();
                                Rectangle topItemBounds = getTopItem().getBounds();
                                // Pixel distance between the new and old top items, used by
                                // scrollToY() to move existing pixels.
                                offset = tempBounds.y - topItemBounds.y ;
                                scrollToY();
                                setTopItemInternal(temp);
                                justify(false);
                            }
                        }
                    }
                }
                catch(NoSuchTableItemException nstie) {
                    // not enough items available to scroll
                    return;
                }
            }
            else if (itemBounds.y < 0) { //item is over dragging up
                // Less than half a page above the view is scrolled smoothly. With a 200-pixel
                // area, y = -60 scrolls and y = -120 jumps.
                if (-1 * itemBounds.y < (area.height>>1) ) {
                    offset = itemBounds.y ;
                    scrollToY();
                    setTopItemInternal( item );  
                    justify(false);
                }
                else {
                    setTopItemInternal( item );
                    checkTopItemBeforePainting();
                    justify(false);
                    adjustEditControl();
                    getBody().redraw();
                }
            }
        }
        redrawGutter();
    } 
    
    /**
     * Scrolls the table to make sure that the focus item or selected items are visible
     * 
     */
    public void showSelection() {
        STableItem item = null;
        item = getFocusItem();
        // With gutter selection enabled this runs even when there is no focus item or it is
        // unselected.
        if( (item != null && item.isSelected())
            || (getGutterSelectionEnabled()) )
        {
            showItem(item);
        }
    } 
    
    /**
      * Checks the top item against the treeSize to make sure there is no
      * whitespace at the bottom of the table.
      * 
      * 
      */
    public void checkTopItemBeforePainting() {  
        // The job runs later on the UI thread, so the body may already be disposed when it
        // executes.
        ensureLastPositionAtBottom(0,new DisplayUIJob("checkTopItemBeforePaintingUIJob") {  //$NON-NLS-1$
            public void runInUIThread() {
                if( getBody() != null && !getBody().isDisposed() ) {
                    getBody().redraw();
                    redrawGutter();
                    adjustEditControl();
    
                }
            }
        });
    }
    
    /**
     * Returns the value of the active state of the table
     * 
     * @return boolean - the new value
     */
    public boolean isTableActive() {
        return _isActive;
    }
    
    /**
     * Enables or disables the grayout of the table
     * 
     * @param isEnabled
     */
    public void enabledGrayout(boolean isEnabled){
    	_isGrayoutEnabled = isEnabled;
    }
    
    /**
     * Set the value of the active state of the table. Enabling/disabling of the gutter follows the table state.
     * 
     * @param value - Will disable table if value is false, otherwise will enable it
     */
    public void setTableActive(boolean value) {
        _isActive = value;
        if (getBody().getVerticalBar() != null)
            getBody().getVerticalBar().setEnabled(value);
        if (_margin != null && !_margin.isDisposed()) {
            _margin.setEnabled(value);
        }
    }  
    
    public static boolean debugDisableOffscreenPaint() {
        return _debugDisableOffscreenPaint;
    }
    
    public static boolean isDebugging() {
        return _debugIsDebugging;
    }
    
    /**
     * Set the default row height of the table items. Values that are not positive are ignored.
     */
    public void setRowHeight(int rowHeightPixels) {
        // Zero and negative heights are ignored, leaving the previous value in place.
        if (rowHeightPixels > 0) {
            Skin skin = getSkin();
            if (skin != null && skin instanceof StyledTableSkin) {
                ((StyledTableSkin) skin).setRowHeight(rowHeightPixels);
            }
            // Kept even when a styled skin also holds the height, so getRowHeight still has a
            // value without such a skin.
            rowHeightJustified = rowHeightPixels;
        }
    }
    
    /**
     * Returns the default row height of table items. This value will return
     * the set table item height or -1 if the height is not set.
     */
    public int getRowHeight() {
        int finalHeight = rowHeightJustified;
        
        // A styled skin's height takes precedence over the stored value.
        Skin skin = getSkin();
        if (skin != null && skin instanceof StyledTableSkin) {
            finalHeight =  ((StyledTableSkin) skin).getRowHeight();
        }
        
        if (finalHeight > 0)
            return finalHeight;
        else
            return -1; // could not be set
    }
    
    /**
     * calcDestItem API : <p>
     *  @param item The reference item <p>
     *  @param amountToMove The number of pixels to move; positive moves down, negative moves up<p>                     
     *  @param includePartial if false, the item that only partly fits in the distance is not returned
     *  @return and item given it's reference item and scroll amount and direction, return the destination
     * item using scrolling pixels rules.<p>              
     * 
     */
   STableItem calcDestItem(STableItem item, int amountToMove, boolean includePartial) throws NoSuchTableItemException {
       // A null reference item is reported as missing instead of being returned.
       if (item == null) {
           throw new NoSuchTableItemException();
       }
       if (amountToMove == 0) {
           return item;
       }
       
       int absVal = Math.abs(amountToMove);
       int pixelCount = 0;
       // Walks the virtual sequence in the direction given by the sign; invisible items are passed
       // over without adding height.
       STableItem.TreeVirtualIterator itemIterator = getItemVirtualIterator(item, false);
       STableItem destItem = item;
       boolean topDown = amountToMove > 0;
       
       boolean noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
   
       while (!noMoreElements) {
           destItem = topDown? (STableItem) itemIterator.next(): (STableItem) itemIterator.previous();
           if (destItem != null && destItem.isVisible()) {
               // Heights of items not yet justified may be unknown, so each is justified before
               // its height is added.
               if (!destItem.isJustified() || destItem.getJustifyData() == null) {
            	   // make sure the item's height is known
            	   destItem.justify();
               }
               pixelCount += destItem.getHeight();
               // Overshoot case. With 20-pixel rows and a move of 50, the sums are 20, 40 and 60,
               // so the third item overshoots; with includePartial false the second is returned
               // instead.
               if (pixelCount > absVal) {
                   // Control items are returned even when only partly covered.
                   if (isControlItem(destItem))
                       return destItem;
                   if (destItem != item && !includePartial) {
                       // step back to the neighbouring item that fits completely
                       ListIterator listIterator = getItemListIterator(destItem, false);
                       if (!topDown) {
                           listIterator.next();
                           if (listIterator.hasNext()) {
                               destItem = (STableItem) listIterator.next();
                           }
                           return destItem;
                       }
                       listIterator.previous();
                       if (listIterator.hasPrevious()) {
                           destItem = (STableItem) listIterator.previous();
                       }
                       return destItem;
                   }                  
                   if( topDown ) // move to next item
                       itemIterator.next(); 
                   else          // move to previous item
                       itemIterator.previous();
                   return destItem;
               }
               
               // An exact fit returns the item whose edge lands on the distance, whatever
               // includePartial says.
               if (pixelCount == absVal) {
                   return destItem;
               }
           }
           noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       }
       
       // Running out of items returns the last item the iterator gave, which may cover less than
       // the requested distance.
       return destItem;
       
   }
    
   public void setJustified(boolean justified) {
       _justified = justified;
   }
    
    public boolean isJustified() {
        return _justified;
    }
     
   /**
     * 
    * @param reference reference item
    * @param destinated destinations item
    * @param isItem (true: item: false return distance in pixel numbers
    * @return the distance(in STableItem) from reference to destinated tableitem<p>
    * positve value means destinated item is downside of the reference.           
    */
   int calcDistance (STableItem reference, STableItem destination, boolean isItem) throws NoSuchTableItemException 
   {
       // Disposed items are treated like missing ones.
       if (reference == null || destination == null || reference.isDisposed() || destination.isDisposed() ) {
           throw new NoSuchTableItemException();
       }
   
       if (reference.equals(destination)) {
           return 0;
       }
   
       // Items passed on the way are counted; the destination's own height is never included.
       // Moving upward, distance and count are negative.
       boolean topDown = reference.isBefore(destination);
       int distance = 0;
       int count = 0;
   
       STableItem destItem = reference;
       ListIterator itemIterator = getItemListIterator(reference, false);
   
       boolean noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       while (!noMoreElements) {
           destItem = (STableItem) (topDown? itemIterator.next(): itemIterator.previous());
           if (destItem.equals(destination)) {
               break;
           }    
           else {
               if (topDown) {
                   distance += destItem.getDisplayHeight();
                   count++;
               }
               else {
                   distance -= destItem.getDisplayHeight();
                   count--;
               }
           }
           
           noMoreElements = topDown? !itemIterator.hasNext(): !itemIterator.hasPrevious();
       }
       
       // Reaching the end of the sequence without meeting the destination reports the last item
       // seen.
       if (!destItem.equals(destination)) {
           throw new NoSuchTableItemException(destItem);
       }
   
       return isItem ? count : distance;
   }
   
   public int getPageSize() {
       int page = convertPixelsToItems( bodyClientArea.height );
       
       return page;
   }
   
   private int convertPixelsToItems( int pixelsAvailable ) {
       int height = getItemHeight();
       // Any remainder adds one row for a partial item. With 205 pixels and 20-pixel rows this
       // gives 10 + 1 = 11.
       int extra = Math.min( pixelsAvailable % height, 1 ); 
       int count = ( pixelsAvailable / height ) + extra;
       
       return count;
   }
   
   private int getAveCharWidth() {
       GC gc = new GC(getBody());
       FontMetrics fm = gc.getFontMetrics();    
       
       if (gc != null)
           gc.dispose();
   
       // The metrics were read before the GC was disposed.
       return fm.getAverageCharWidth();
   }

   /**
    *  scroll table up one line
    */
   public void scrollLineUp() {
       // Blocks re-entry while an earlier scroll or its fetch is still pending.
       if (_inScroll)
           return;    

       // Flushes pending paints so the scroll copies up-to-date pixels.
       _body.update();
   
       // Support for scrolling over tall rows
       if(_tallRowScrollingEnabled){
           if (ScrollHelper.isScrollUpTallTableItem(this, false )){
               return ;
           }
       }
       
       _inScroll = true;
       STableItem temp = getTopItemInternal();
       if( temp != null && !isFirstItem(temp, getRootItem()) ) {
           // One pixel past the top item's height makes sure the previous item is loaded too.
           int scrollAmount = temp.getHeight() + 1; 
           try {
               // verify that it is possible to scroll a given distance
               calcDestItem(temp, -scrollAmount, true); 
           }
           catch (NoSuchTableItemException nstie) {        
               // fetch enough items to fill the client area + 1 (for the partial bottom item),
               // but no more than the items above the top item
               int count = convertPixelsToItems( bodyClientArea.height )+1 ;                  
               int offset = (temp.getCollectionPosition().getOffset());
               // The fetch may not ask for more items than precede the top item in its collection.
               if( count > offset ) {
                   count = offset - 1;
               }
               
               fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, null,
                                !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {
                   public void fetchComplete( Object result ) {
                       STableItem topItem = getTopItemInternal();
                       if( topItem != null && !topItem.isDisposed() ) {                
                           scrollLineUpComplete( topItem, topItem.getHeight() ); 
                       } 
                       else {
                           // Every path that ends the scroll must clear _inScroll, or later scroll
                           // requests are ignored.
                           _inScroll = false;
                       }
                   }
                   public void fetchInterruptted() {
                       _inScroll = false;
                   }
               });
            
               return;
           }
           scrollLineUpComplete( temp, temp.getHeight() );
       }
       else {  //no scroll up, but top item might out of visible area 
           offset = 0;
           verticalScrollComplete();
       }
   
   }

   private void scrollLineUpComplete( STableItem temp, int scrollAmount ) {
       if( temp != null ) {
        // A false result means an embedded control absorbed the step, so the outer table does not
        // move.
        if(adjustControlScrollAmount(temp, null, SWT.ARROW_UP, true) )
        {
         boolean isEndReached = true;
         ListIterator iter = getItemListIterator(temp);
         // The first previous() passes back over temp itself; the second reaches the item above
         // it.
         if (iter.hasPrevious()) iter.previous();
   
         if (iter.hasPrevious()) {
             temp = (STableItem) iter.previous();
   
             if (temp != null) {
                 // The newly exposed row's height, negated to shift content down.
                 offset = -temp.getHeight();              
                 isEndReached = false;
                 verticalScrollComplete(true);
                 setTopItemInternal(temp);
                 justify(false);    
             } 
             //top item rule
            adjustControlScrollAmount(_oldTopItem, getTopItem(), SWT.ARROW_UP, false);
         }
         
         // Only cleared here when there was no earlier item to scroll to.
         if (isEndReached) _inScroll = false;
        }
       }
   }        
    
    
    /**
     *  scroll table down one line
     */
   public void scrollLineDown() {
       if (_inScroll)
           return;
   
       _body.update();
       
       // Support for scrolling over tall rows
       if(_tallRowScrollingEnabled){          
           if (ScrollHelper.isScrollDownTallTableItem(this)){
               return ;
           }
       }
               
       
       STableItem item = getBottomItem(false);
       // do not scroll when the bottom item is already the last item
       if(item != null && !item.isDisposed()) {	 
           STableItem rootItem = getRootItem();
           if ( rootItem != null && !rootItem.isDisposed() ) {
               if (isLastestItem(item, rootItem)) {
                   return;
               }
           }
       }
       
   
       _inScroll = true;
       
       if( item != null && !isLastestItem(item, getRootItem()) ) {
           /*
            * Save off refs for FetchCompleteListener
            */   
           final STableItem topItem = getTopItemInternal();
           // Captured as final so the fetch listener scrolls from the state at request time.
           final int scrollAmount = topItem.getHeight();
           try{
               // Check to be sure there are enough items to be able to scroll a given distance
               calcDestItem( getBottomItem(true), scrollAmount+1, true); 
           }catch( NoSuchTableItemException nstie ) {
               int count = convertPixelsToItems( bodyClientArea.height ) + 1;
               fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, null, 
                               !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {
                   public void fetchComplete( Object result ) {
                       scrollLineDownComplete( topItem, scrollAmount );
                   }
                   public void fetchInterruptted() {
                       _inScroll = false;
                   }
               });
            
               return;
           }
           scrollLineDownComplete( topItem, scrollAmount );
       }
       else {
           offset = 0;
           verticalScrollComplete();
       }
     
   } 
   
   protected boolean isFirstItem(STableItem item, STableItem root) {
       if (root == null)
           return false;
       return root.isFirstItem(item);
   }
   
   protected boolean isLastestItem(STableItem testItem, STableItem rootItem){
       if (rootItem == null) return false;
       return rootItem.isLastItem(testItem);
   }
   
   private int getVirtualTableCount(boolean bPreference)
   {
       /*
        *  if the table count has not been changed, just return the previous
        *  value. 
        */
   
       if (!_isTableVirtualCountChanged && _deltaVirtualCount >0)
           return _deltaVirtualCount;
       
       //reset to false
       _isTableVirtualCountChanged = false;
       
       int virtualRowCount = getRootItem().getVirtualItemCount();
       
       // In mode 1, children are added for expanded top-level items, or for all of them when
       // bPreference is set.
       if (_tableMode == TREE_MODE) {
           
           int expandRowCount = 0;           
           // Loop thru all items and add the sub item count of the expanded ones
           ListIterator iter = getItemListIterator(false,true);
           STableItem item = null;
           while ((iter).hasNext()) {
               item = (STableItem) iter.next();
               if (bPreference || item.isExpanded()) 
                   expandRowCount += item.getVirtualItemCount();
           }
           virtualRowCount += expandRowCount;
       }   
       _deltaVirtualCount = virtualRowCount;
       return _deltaVirtualCount;       
   }
   
   private void scrollLineDownComplete( STableItem temp, int scrollAmount ) {
       boolean isEndReached = true;
       if( !isLastestItem(temp, getRootItem()))
       {
        if( adjustControlScrollAmount(temp, null, SWT.ARROW_DOWN, true) )
        {       
           ListIterator iter = getItemListIterator(temp);
           if (iter.hasNext())
               iter.next();
   
           if (iter.hasNext() ) {
               temp = (STableItem)iter.next();
               if( temp != null ) {
                   // The shift equals the height of the top row that scrolls out of view.
                   offset = _topItem.getHeight();
                   isEndReached = false;
                   verticalScrollComplete(true);
                   setTopItemInternal(temp);
                   justify(false);
               }
           }        
        }
       }
       if (isEndReached) _inScroll = false;
   }   
   
  private boolean adjustControlScrollAmount(STableItem old, STableItem curr, int nId, boolean first){
   // Only control items are adjusted; for other items the result is always true and the outer
   // table scrolls normally.
   if ((isControlItem(curr)&&!first)||(isControlItem(old)&&first)){
       STable tb = null;
       if (first) {
           // A control item keeps its embedded STable under the "table" data key.
           tb = (STable)old.getData("table"); //$NON-NLS-1$
       } else {
           tb = (STable)curr.getData("table"); //$NON-NLS-1$
       }
       
       boolean ok = true;
       switch (nId)
       {
       case SWT.ARROW_UP:
           if (first) {
               if (isControlItem(old)){
                   int h = tb.getItemHeight();
                   final int y = tb.getLocation().y;
                   // While the embedded table sits partly above the view, one row is given back
                   // per step and the outer scroll is held. From -50 with 20-pixel rows this gives
                   // -30; from -10 the sum would pass zero, so it is clamped to 0.
                   if (y < 0) {
                       int tamount = old.getControlScrollAmount() + h;
                       if (tamount>0) {
                           old.setControlScrollAmount(0);
                       } else {
                           old.setControlScrollAmount(tamount);
                       }
                       ok=false;
                   } else{
                       old.setControlScrollAmount(0);
                   }
               }  
           } else{
               if (curr!=old) {
                   tb = (STable)curr.getData("table"); //$NON-NLS-1$
                   int h = tb.getItemHeight();
                   // A control item newly at the top starts scrolled so only its last row shows.
                   curr.setControlScrollAmount(-tb.getBounds().height + h);
               }
           }
           
           break;
       case SWT.ARROW_DOWN:
           if (first) {
               int h = tb.getBounds().height;
               int y = tb.getBounds().y;
               int oh = tb.getItemHeight();
               // While rows of the embedded table remain below one row height, it scrolls by one
               // row and the outer table holds.
               if (y+h-oh >0) {
                   old.setControlScrollAmount(old.getControlScrollAmount()-oh);
                   ok=false;
               } else{
                   old.setControlScrollAmount(0);
               }
           }
           
           break;
       }
       return ok;
   }
  return true;
  }
   
   //item could be selection, could be focus item. Use "item" instead of "_focusItem"
   
   STableItem autoScroll(STableItem curItem, STableItem item, int md) {
       moveToNextPrev(item, 1024==md, true, false);
   
       // Falls back to curItem if either item was disposed during the move.
       if ( (item != null && item.isDisposed()) || (targetItem != null && targetItem.isDisposed()) ) {
           return curItem; 
       }
       else return targetItem;
   }    
   
   /** 
    * Scrolls this viewport UpPage step. 
    * 
    */
   public void scrollPageUp() { 
       if( _inScroll )
           return;  
       
       _inScroll = true;
       scrollPageUpInternal( 0 );
   }
   
   /**
    * Each fetch round retries with retryCount + 1; after three rounds (0 to 2) the scroll
    * completes where it is.
    */
   void scrollPageUpInternal( int retryCount ) {
       if(_tallRowScrollingEnabled && ScrollHelper.isScrollPageUpTallTableItem(this,false)){
           _inScroll = false;
           return;
       } 
       STableItem element = getTopItemInternal();
       _oldTopItem = element;
       if (element == null || isFirstItem(element, getRootItem())) {
           verticalScrollComplete();
           return;
       }
   
       // maximum retry count
       if( retryCount > 2 ) {
           verticalScrollComplete();
           return;
       }
       
       int areaHeight = bodyClientArea.height;
       
       STableItem destElement = null;
       try{
           // One pixel more than a page, excluding partial items, keeps the old top row from
           // staying at the top.
           destElement = calcDestItem(element, -areaHeight-1, false);
       } catch( NoSuchTableItemException nstie ) {
           int count = convertPixelsToItems( areaHeight );   
           // The retry count is the fetch data and comes back as the listener's result.
           fireFetchEvent( nstie.parent, nstie.lastItem, count, nstie.type, new Integer(retryCount),
                           new FetchCompleteListener() {
               public void fetchComplete( Object result ) {                              
                   Integer temp =(Integer)result;              
                   scrollPageUpInternal( temp.intValue()+1 );
               }
               public void fetchInterruptted() {
                   _inScroll = false;                    
               }
           });
           return;
       }
       
       // When a single item above is taller than the page, move at least one item so the scroll
       // makes progress.
       if( element == destElement ) {
           destElement = getPrevItem (element);
           if( destElement == null || destElement.isDisposed() ) {
               destElement = element;
           }
       }
       scrollPageUpComplete( destElement );
   }

   private void scrollPageUpComplete( STableItem destElement ) {
       setTopItemInternal( destElement );       
       // Controls embedded in rows of the previous page are hidden before repainting.
       hideOldVisibleControls();
       verticalScrollComplete();
   }

    /**
     * Scrolls the Table down a single page
     */
    public void scrollPageDown() {
        // Blocks re-entry while an earlier scroll, possibly waiting for an asynchronous fetch, is
        // still running. fetchInterruptted clears the flag.
        if (_inScroll) {
            return;
        }
        // Special case where we cannot scroll
        if (_tallRowScrollingEnabled && ScrollHelper.isScrollPageDownTallTableItem(this)) {
            _inScroll = false;
            return;
        }
        _inScroll = true;
        final STableItem bottomItem = getBottomItem(false);
        // Nothing is below, but verticalScrollComplete still runs as it does for a completed
        // scroll.
        if (bottomItem == null || isLastestItem(bottomItem, getRootItem())) {
            // no move if the bottom Item is the last Item or null
            verticalScrollComplete();
            return;
        }
        // One page is the body's current height in pixels.
        final int moveDist = bodyClientArea.height;
        // compute items in a page
        try {
            // The returned item is discarded; the call only checks that a full page below the
            // bottom item is already loaded. If it is not, the fetch runs first and the page down
            // completes in the callback.
            calcDestItem(getBottomItem(true), moveDist, true);
        } catch (NoSuchTableItemException e) {
            int itemsToFetch = convertPixelsToItems(moveDist);
            // If we get here then the move distance down will hit an unfetched
            // region or cross a parent / child boundary.
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            scrollPageDownComplete();
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }

                    });
            return;
        }
        scrollPageDownComplete();
    }

    /**
     * Performs necessary processing upon completion of page down operation.
     * Should be called internally only.
     */
    private void scrollPageDownComplete() {
        // The bottom item, partial or not, becomes the new top. When one tall item fills the view
        // (bottom equals top), the next item is used instead so the page down still moves.
        final STableItem bottomItem = getBottomItem(true);
        final STableItem topItem = getTopItem();
        _oldTopItem = topItem;
        if (bottomItem == topItem) {
            final STableItem nextItem = getNextItem(bottomItem);
            if ((nextItem != null) && !nextItem.isDisposed()) {
                // sets the top item to the next item
                setTopItemInternal(nextItem);
            }
        } else {
            // sets the top item to the last item in a view
            setTopItemInternal(getBottomItem(true));
        }

        hideOldVisibleControls();
        verticalScrollComplete();
    }

    /**
     * Scrolls the Table to the first page. The horizontal position is
     * unaffected.
     */
    public void scrollToFirstPage() {
        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPosition(getFirstCollectionPosition());
    }

    /**
     * Scrolls the Table to the last page. The horizontal position is
     * unaffected
     */
    public void scrollToLastPage() {
        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPosition(getLastCollectionPosition());
    }

    public void scrollLineLeft() {
        scrollLineLeft(true);
    }

    private void scrollLineLeft(boolean selectionTraverse) {
        // In cell selection mode without traversal, the view scrolls only enough to bring the
        // selected cell fully into view. The public overload passes true, so it always scrolls by
        // one line.
        if (_cellSelectionEnabled && (_selectedCell != null) && !selectionTraverse) {
            Rectangle bounds = getCellBounds(_selectedCell.getParentRow(),
                    _selectedCell._parentColumn);
            if (bounds.x < 0) {
                scrollHorizontal(bounds.x);
            } else if ((bounds.x + bounds.width) > bodyClientArea.width) {
                scrollHorizontal((bounds.x + bounds.width) - bodyClientArea.width);
            }
        } else {
            if (getBody().getHorizontalBar() != null) {
                scrollHorizontal(-getBody().getHorizontalBar().getIncrement());
            } else {
                // With no horizontal bar, one line is the average character width.
                scrollHorizontal(-getAveCharWidth());
            }
        }
    }

    public void scrollLineRight() {
        scrollLineRight(true);
    }

    private void scrollLineRight(boolean selectionTraverse) {
        if (_cellSelectionEnabled && (_selectedCell != null) && !selectionTraverse) {
            Rectangle bounds = getCellBounds(_selectedCell.getParentRow(),
                    _selectedCell._parentColumn);
            if (bounds.x < 0) {
                scrollHorizontal(bounds.x);
            } else if ((bounds.x + bounds.width) > bodyClientArea.width) {
                scrollHorizontal((bounds.x + bounds.width) - bodyClientArea.width);
            }
        } else {
            if (getBody().getHorizontalBar() != null) {
                scrollHorizontal(getBody().getHorizontalBar().getIncrement());
            } else {
                scrollHorizontal(getAveCharWidth());
            }
        }
    }

    public void scrollPageLeft() {
        if ((getBody() == null) || getBody().isDisposed()) {
            return;
        }
        final ScrollBar scrollBar = getBody().getHorizontalBar();
        // Does nothing when the body is disposed or the horizontal bar is missing or hidden. One
        // page is the body width.
        if ((scrollBar == null) || scrollBar.isDisposed() || !scrollBar.isVisible()) {
            return;
        }
        scrollHorizontal(-bodyClientArea.width);
    }

    public void scrollPageRight() {
        if ((getBody() == null) || getBody().isDisposed()) {
            return;
        }
        final ScrollBar scrollBar = getBody().getHorizontalBar();
        if ((scrollBar == null) || scrollBar.isDisposed() || !scrollBar.isVisible()) {
            return;
        }
        scrollHorizontal(bodyClientArea.width);
    }

    void scrollAndSelect(final STableItem fromItem, final int scrollAmount,
            final boolean partialItem, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final int recurseCount,
            final boolean setTopItem) {
        // recurseCount rises only when a fetch completes and the scroll is retried, so a scroll
        // gets at most three fetch attempts (counts 0, 1 and 2). Separator retries pass the same
        // count, so they are bounded only by the first and last item checks.
        if ((fromItem == null) || (scrollAmount == 0) || (recurseCount > 2)) {
            // bad parameters or too many recursions, abort scroll
            _isInPageUpDown = false;
            return;
        }
        _oldTopItem = getTopItem();
        Object data = null;
        STableItem destItem = null;
        STableItem curItem = fromItem;
        int moveDist = scrollAmount;
        final int viewHeight = bodyClientArea.height;
        try {
            // calculate an item based on current item and move distance
            destItem = calcDestItem(curItem, moveDist, partialItem);
        } catch (NoSuchTableItemException e) {
            // One item more than a full page is requested.
            int itemsToFetch = convertPixelsToItems(viewHeight) + 1;
            if (moveDist <= 0) {
                int offset = curItem.getCollectionPosition().getOffset();
                if (itemsToFetch > offset) {
                    // An upward scroll fetches no more than the rows above the current item. For
                    // example, a page of 10 items asks for 11, and from offset 5 that is cut to 4.
                    itemsToFetch = offset - 1;
                }
            }
            // If we get here then the move distance down will hit an unfetched
            // region or cross a
            // parent / child boundary.
            if (gutterSelectionEnabled && !isAutoScroll(true)) {
                // The selection margin's autoscroll is set to 0 while the fetch runs unless
                // isAutoScroll(true) holds, and also when the fetch is interrupted.
                getSelectionMargin().setAutoScroll(0);
            }
            // setTopItem is not stored here; the callback captures it from the final parameter.
            final ScrollContext scrollCtx = new ScrollContext();
            scrollCtx.item = fromItem;
            scrollCtx.scrollAmount = scrollAmount;
            scrollCtx.partialItem = partialItem;
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.recurseCount = recurseCount;
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            // The direction comes from the sign of the saved amount. A zero amount
                            // never gets here because of the guard at the top.
                            handleFetchComplete(scrollCtx.scrollAmount >= 0 ? SWT.DOWN : SWT.UP,
                                    scrollCtx.item);
                            scrollAndSelect(scrollCtx.item, scrollCtx.scrollAmount,
                                    scrollCtx.partialItem, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.recurseCount + 1, setTopItem);
                        }

                        public void fetchInterruptted() {
                            _isInPageUpDown = false;
                            if (gutterSelectionEnabled) {
                                getSelectionMargin().setAutoScroll(0);
                            }
                        }
                    });
            return;
        }

        _isInPageUpDown = false;
        if ((fromItem == destItem) && (scrollAmount < 0)) {
            final STableItem newDestItem = getPrevItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then simply set to the
                // previous
                // item
                destItem = newDestItem;
            }
        }
        if ((fromItem == destItem) && (scrollAmount > 0)) {
            final STableItem newDestItem = getNextItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then there is only one
                // item left in view.
                // scroll the last item to top
                curItem = newDestItem;
                destItem = curItem;
            }
        }
        // A destination that can be neither selected nor focused ends the scroll with the view
        // unchanged, and targetItem keeps its old value.
        if (destItem != null && !destItem.isSelectable() && !destItem.isFocusable()) {
            return;
        } else if ((destItem != null) && destItem.isSeparator()) {
            // do another recursive scroll if we hit a separator
            // move an increment in the direction of scroll
            if (scrollAmount > 0) {
                if (!getRootItem().isLastItem(destItem)) {
                    // Adding the separator's height moves the next attempt past it. At the last or
                    // first item the scroll stops without moving.
                    scrollAndSelect(curItem, scrollAmount + destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            } else {
                if (!getRootItem().isFirstItem(destItem)) {
                    scrollAndSelect(curItem, scrollAmount - destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            }
            return;
        }

        if (changeSelection && (destItem != null)) {
            internalSelect(destItem, selectFromAnchor, resetSelection, false, true);
        }

        if (!setTopItem) {
            // sets the bottom item to the last item in a page or first item in
            // a
            // page
            if (destItem != null) {
                showItem(destItem);
            }
        } else {
            // curItem is fromItem unless the single-item case above advanced it.
            setTopItemInternal(curItem);

            // if at the last item, keep the last position at the bottom
            if (isLastestItem(destItem, getRootItem())) {
                ensureLastPositionAtBottom(SWT.NONE, null);
            }

            // In case the new top item is partially visible
            justify(false);

            // necessary in case we scrolled below the bottom
            redraw();
        }

        // Recorded on every path that completes the move, whether or not setTopItem is set.
        targetItem = destItem;
    }

    void scrollAndSetFocus(final STableItem fromItem, final int scrollAmount,
            final boolean partialItem, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final int recurseCount,
            final boolean setTopItem) {
        // Same flow as scrollAndSelect, but it moves focus instead of selection. It does not cap
        // upward fetches, check whether the item is selectable, or call handleFetchComplete.
        if ((fromItem == null) || (scrollAmount == 0) || (recurseCount > 2)) {
            // bad parameters or too many recursions, abort scroll
            _isInPageUpDown = false;
            return;
        }
        _oldTopItem = getTopItem();
        Object data = null;
        STableItem destItem = null;
        STableItem curItem = fromItem;
        final int moveDist = scrollAmount;
        final int viewHeight = bodyClientArea.height;
        try {
            // calculate an item based on current item and move distance
            destItem = calcDestItem(curItem, moveDist, partialItem);
        } catch (NoSuchTableItemException e) {
            final int itemsToFetch = convertPixelsToItems(viewHeight) + 1;
            // If we get here then the move distance down will hit an unfetched
            // region or cross a
            // parent / child boundary.
            final ScrollContext scrollCtx = new ScrollContext();
            scrollCtx.item = fromItem;
            scrollCtx.scrollAmount = scrollAmount;
            scrollCtx.partialItem = partialItem;
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.recurseCount = recurseCount;
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, e.type, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            scrollAndSetFocus(scrollCtx.item, scrollCtx.scrollAmount,
                                    scrollCtx.partialItem, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.recurseCount + 1, setTopItem);
                        }

                        public void fetchInterruptted() {
                            _isInPageUpDown = false;
                        }
                    });
            return;
        }

        _isInPageUpDown = false;
        if ((fromItem == destItem) && (scrollAmount < 0)) {
            final STableItem newDestItem = getPrevItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then simply set to the
                // previous
                // item
                destItem = newDestItem;
            }
        }
        if ((fromItem == destItem) && (scrollAmount > 0)) {
            final STableItem newDestItem = getNextItem(fromItem);
            if ((newDestItem != null) && !newDestItem.isDisposed()) {
                // if the destItem is the seed item, then there is only one
                // item left in view.
                // scroll the last item to top
                curItem = newDestItem;
                destItem = curItem;
            }
        }

        // do another recursive scroll if we hit a separator
        if ((destItem != null) && destItem.isSeparator()) {
            // move an increment in the direction of scroll
            if (scrollAmount > 0) {
                if (!getRootItem().isLastItem(destItem)) {
                    scrollAndSetFocus(curItem, scrollAmount + destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            } else {
                if (!getRootItem().isFirstItem(destItem)) {
                    scrollAndSetFocus(curItem, scrollAmount - destItem.getHeight(), partialItem,
                            changeSelection, selectFromAnchor, resetSelection, recurseCount,
                            setTopItem);
                }
            }
            return;
        }

        if (!setTopItem) {
            if (destItem != null) {
                // Focus is set before the view moves in both branches.
                setFocusItem(destItem);
                showItem(destItem);
            }
        } else {
            if (destItem != null) {
                setFocusItem(destItem);
            }

            setTopItemInternal(curItem);

            // if at the last item, keep the last position at the bottom
            if (isLastestItem(destItem, getRootItem())) {
                ensureLastPositionAtBottom(SWT.NONE, null);
            }

            // In case the new top item is partially visible
            justify(false);

            // necessary in case we scrolled below the bottom
            redraw();
        }

        targetItem = destItem;
    }

    public void scrollHorizontal(int scrollAmount) {
        scrollHorizontal(scrollAmount, false);
    }

    public void scrollHorizontal(int scrollAmount, boolean ignoreInVisible) {

        // Only scroll if the horizontal bar is visible,
        // or if we are asked to ignore the visibility then scroll any way
        ScrollBar verticalBar = null;
        // Holds the body's horizontal bar. Unless ignoreInVisible is set, a missing or hidden bar
        // means no scroll.
        verticalBar = getBody().getHorizontalBar();

        if (!ignoreInVisible
                && ((verticalBar == null) || (verticalBar != null && !verticalBar.isVisible()))) {
            return;
        }

        final int oldHorizontalOrigin = getHorizontalOrigin();
        int newHorizontalOrigin = oldHorizontalOrigin + scrollAmount;

        // test the one boundary condition (starting bounds)
        if (newHorizontalOrigin < 0) {
            newHorizontalOrigin = 0;
        }

        final int viewWidth = bodyClientArea.width;
        final int viewHeight = bodyClientArea.height;

        // test the other boundary condition (ending bounds)
        final int totalWidth = getWidth();
        // The origin cannot exceed totalWidth - viewWidth. For example, total 800, view 300 and
        // origin 450 + 100 gives 500. If content is narrower than the view this is negative, and
        // setHorizontalOrigin raises it to 0.
        if (newHorizontalOrigin > (totalWidth - viewWidth)) {
            newHorizontalOrigin = totalWidth - viewWidth;
        }
        // The shift is always non-negative, and scrollAmount's sign gives the direction. With a
        // view 300 wide, a shift of 150 or more is repainted rather than copied.
        final int shift = Math.abs(newHorizontalOrigin - getHorizontalOrigin());
        // Do not use scroll when the table is in vertical mode
        if (shift >= (viewWidth >> 1) || isVerticalDisplay()) {
            // if they scroll more than half of the screen at a time
            // then we will not gain any performance using scroll(4..)
            setHorizontalOrigin(newHorizontalOrigin);

            getBody().redraw();
            if (getHeaderVisible()) {
                getHeader().redraw();
            }
            redrawGutter();

            _inHScroll = false;
            return;
        }

        // Pending paints are flushed before pixels are copied so stale damage is not shifted with
        // them. The focus indicator is hidden so it is not copied, and it is shown again after the
        // origin changes.
        getBody().update();

        hideFocus();
        final int leftFreeColumnWidth = getLeftFreezeColumnWidth();
        final int rightFreeColumnWidth = getRightFreezeColumnWidth();
        final boolean isFreezeColumnScrolled = isFreezeLeft || isFreezeRight;

        // Refresh exposed regions.
        if (scrollAmount > 0) {
            if (!isFreezeColumnScrolled) {
                // Moving right copies the body content left by shift and exposes a strip on the
                // right. With frozen columns the body is not copied and is repainted in full
                // below.
                getBody().scroll(0, 0, shift, 0, viewWidth - shift, viewHeight, true);
            }
            if (getHeaderVisible()) {
                final Canvas header = getHeader();
                final Rectangle headerBounds = header.getClientArea();
                // The copied header region starts after the left frozen columns and excludes the
                // right ones, so frozen headers stay fixed. For example, width 500, shift 40, left
                // 100 and right 60 copies 300 pixels from x=140 to x=100.
                header.scroll(leftFreeColumnWidth, 0, shift + leftFreeColumnWidth, 0,
                        bodyClientArea.width - shift - leftFreeColumnWidth
                                - rightFreeColumnWidth, headerBounds.height, true);
            }
        } else {
            if (!isFreezeColumnScrolled) {
                getBody().scroll(shift, 0, 0, 0, viewWidth - shift, viewHeight, true);
            }
            if (getHeaderVisible()) {
                final Rectangle headerBounds = getHeader().getClientArea();
                getHeader().scroll(shift + leftFreeColumnWidth, 0, leftFreeColumnWidth, 0,
                        bodyClientArea.width - shift - leftFreeColumnWidth
                                - rightFreeColumnWidth, headerBounds.height, true);
            }
        }

        setHorizontalOrigin(newHorizontalOrigin);

        showFocus();
        if (getHeaderVisible()) {
            getHeader().redraw();
        }
        // On carbon, or with frozen columns, repaint the whole body
        if (SWT.getPlatform().equals("carbon") || isFreezeColumnScrolled) {
            getBody().redraw();
            redrawGutter();
        }
        _inHScroll = false;
    }

    /**
     * Keeps the origin within 0 to max(totalWidth - viewWidth, 0). For example, total 200 and view
     * 300 gives 0.
     */
    private void setHorizontalOrigin(int aHorizontalOrigin) {
        _horizontalOrigin = aHorizontalOrigin;
        if (_horizontalOrigin < 0) {
            _horizontalOrigin = 0;
        }
        // test the other boundary condition (ending bounds)
        final int viewWidth = bodyClientArea.width;
        final int totalWidth = getWidth();
        if (_horizontalOrigin > (totalWidth - viewWidth)) {
            _horizontalOrigin = Math.max(totalWidth - viewWidth, 0);
        }
    }

    public void scrollToPosition(final int screenPosition) {

        if (_inScroll) {
            return;
        }
        _inScroll = true;
        scrollToPositionInternal(screenPosition, false, false, false, false);
    }

    /**
     * True when the thumb reaches the end of the range. For example, maximum 100, page increment
     * 20 and position 80 gives 100 >= 100, so the last item is the target.
     */
    private boolean scrollToBottom(int scrollbarPosition) {
        Canvas body = this.getBody();
        ScrollBar vbar = body.getVerticalBar();

        int maxSlider = vbar.getMaximum();
        int hiddenArea = vbar.getPageIncrement();
        if (hiddenArea + scrollbarPosition >= maxSlider) {
            return true;
        }
        return false;

    }

    /**
     * Should be used internally only. It will be called on the SWT event
     * thread. Although it is defined as a non-private method so that the
     * ScrollPositionHandler can utilize this method.
     */
    void scrollToPositionInternal(final int scrollbarPosition, final boolean changeSelection,
            final boolean selectFromAnchor, final boolean resetSelection, final boolean changeFocus) {
        STableItem item = null;
        CollectionPosition pos = new CollectionPosition(0, 0);

        final boolean scrollToBottom = scrollToBottom(scrollbarPosition);

        if (scrollToBottom) {
            STableItem parent = getRootItem();
            Object children = null;
            STableItem tempItem = null;
            // Descends through the last child of each expanded parent to reach the deepest last
            // row. If a last position is not yet fetched, the loop stops with pos set to that
            // position, item stays null, and the fetch below uses pos.
            do {
                pos = parent.getLastPosition();
                tempItem = parent.getItem(pos);
                if (tempItem != null) {
                    parent = tempItem;
                }
            } while ((tempItem != null) && parent.hasChildren() && parent.isExpanded());

            // tempItem is null only when the last position is not loaded yet, so item stays null
            // and a fetch follows.
            if (tempItem != null) {
                item = tempItem;
            }
        } else {
            item = getItemByScreenIndex(scrollbarPosition, pos);
        }

        int dist = bodyClientArea.height;
        if (item == null) {
            // we need to fetch items
            int fetchType = Integer.MIN_VALUE;

            final STableItem topItem = getTopItem();
            CollectionPosition topPos = topItem.getCollectionPosition();
            // A top item without a position counts as equal, so bit 1 is chosen unless the scroll
            // goes to the end.
            int compare = topPos == null ? 0 : topPos.compareTo(pos);
            if (!scrollToBottom && compare <= 0) {
                fetchType |= 1;
            } else {
                fetchType |= 2;
            }

            final int initialDist = dist;
            final int itemsToFetch = convertPixelsToItems(initialDist);
            final CollectionPosition fixedPos = pos;
            final ScrollContext scrollCtx = new ScrollContext();
            final STableItem parent = getRootItem();
            scrollCtx.changeSelection = changeSelection;
            scrollCtx.selectFromAnchor = selectFromAnchor;
            scrollCtx.resetSelection = resetSelection;
            scrollCtx.changeFocus = changeFocus;

            // If the size of compareTo's result exceeds the page's item count, the fetch is
            // anchored at the target position; otherwise it is anchored at the current top item.
            fireFetchEvent(parent, (Math.abs(compare) > itemsToFetch ? fixedPos : topItem),
                    itemsToFetch, fetchType, null, !SWT.getPlatform().equals("carbon"),
                    new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            STableItem item1 = parent.getItem(fixedPos);
                            // When the end was requested and the fetched position is still
                            // missing, the last item is used instead.
                            if (scrollToBottom && !parent.getLastPosition().equals(fixedPos)
                                    && item1 == null) {
                                // fall back to the last item when the requested
                                // position is no longer present
                                item1 = parent.getLast(true, true);
                            }
                            scrollToPositionComplete(item1, scrollCtx.changeSelection,
                                    scrollCtx.selectFromAnchor, scrollCtx.resetSelection,
                                    scrollCtx.changeFocus);
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }
                    });
            return;
        }

        // When the target is at the end, the distance is made negative so calcDestItem walks one
        // page up from the last item and that item becomes the top. A full last page then stays
        // visible.
        if (scrollToBottom(scrollbarPosition)) {
            // If the destination row should be the last item in the table
            // then scroll upwards from it by a page
            dist = -dist;
        }

        try {
            if (dist < 0) {
                item = calcDestItem(item, dist, false);
            } else {
                // A downward result is discarded; the call only confirms a page below the target
                // is loaded, and item stays the one to show at the top.
                calcDestItem(item, dist, true);
            }
        } catch (NoSuchTableItemException e) {
            int itemsToFetch = convertPixelsToItems(Math.abs(dist));
            final ScrollContext context = new ScrollContext();
            context.item = item;
            context.changeSelection = changeSelection;
            context.selectFromAnchor = selectFromAnchor;
            context.resetSelection = resetSelection;
            context.changeFocus = changeFocus;

            int fetchType = Integer.MIN_VALUE;
            if (dist >= 0) {
                fetchType |= 1;
            } else {
                fetchType |= 2;
            }
            fireFetchEvent(e.parent, e.lastItem, itemsToFetch, fetchType, null,
                    !SWT.getPlatform().equals("carbon"), new FetchCompleteListener() {

                        public void fetchComplete(Object result) {
                            // Completes with the original target item, not the destination
                            // computed above. The fetch only loads the rows that completing needs.
                            scrollToPositionComplete(context.item, context.changeSelection,
                                    context.selectFromAnchor, context.resetSelection,
                                    context.changeFocus);
                        }

                        public void fetchInterruptted() {
                            _inScroll = false;
                        }
                    });
            return;
        }

        scrollToPositionComplete(item, changeSelection, selectFromAnchor, resetSelection,
                changeFocus);
    }

    /**
     * Show the row or scroll the table to show the row located at the specified
     * position in the table.
     * 
     */
    public void scrollToPosition(CollectionPosition position) {

        // Unlike the int overload, this neither checks nor sets _inScroll.
        scrollToPositionInternal(getRootItem(), position, false, false, false, false);
    }

    /**
     * Helper method to scroll to a position and fire select if needed.
     * 
     * @param position {@link CollectionPosition} whose item should be scrolled
     *            to
     * @param selection if true, select the item at the specified position
     * @param anchor if selectFromAnchor was true, then the group of selected
     *            items should be selected from the anchor to the location
     *            specified by the position. Else just select from last row
     *            selected
     * @param resetSelection if true, clear all selections except the one that
     *            was selected
     */
    private void scrollToPositionAndSelect(CollectionPosition position, boolean selection,
            boolean anchor, boolean resetSelection) {

        scrollToPositionInternal(getRootItem(), position, selection, anchor, resetSelection, true);
    }

    // Scroll to the position of the given item. This method will complete the
    // fetch if needed to get to the right position.
    void scrollToPositionInternal( final STableItem parent,
            final CollectionPosition cp,
            boolean changeSelection,
            boolean selectFromAnchor,
            boolean resetSelection,
            boolean changeFocus )
    {
        // No parent means the table can't be scrolled
        if( parent == null ) {
            return;
        }
        STableItem lastExpandedItem = getLastExpandedItem();
        // True only when cp is the last position under the deepest expanded last item, which is
        // the very end of the table as currently expanded.
        final boolean scrollBottom = parent.equals( lastExpandedItem )
                                     && cp.equals( parent.getLastPosition() );
        STableItem item1 = parent.getItem( cp );
        // One body client area is the height that must be loaded next to the destination.
        int heightToScroll = bodyClientArea.height;
        // The item is not loaded yet. A screenful of items is requested and the scroll finishes in
        // the fetch callback. The method returns at once, so selection and focus change only
        // later, in the callback.
        if( item1 == null ) {
            // High bit set, plus 2 when fetching at the bottom, 1 otherwise
            int flags = Integer.MIN_VALUE;
            final int count = convertPixelsToItems( heightToScroll );
            final ScrollContext context = new ScrollContext();
            // For example, scrollBottom gives flags 0x80000002 and any other target gives
            // 0x80000001.
            if( scrollBottom ) {
                flags |= 2;
            } else {
                flags |= 1;
            }
            context.pos = cp;
            context.changeSelection = changeSelection;
            context.selectFromAnchor = selectFromAnchor;
            context.resetSelection = resetSelection;
            context.changeFocus = changeFocus;
            // The boolean argument is false only on the "carbon" platform.
            fireFetchEvent( parent,
                            cp,
                            count,
                            flags,
                            null,
                            !SWT.getPlatform().equals( "carbon" ),
                            new FetchCompleteListener()
                            {

                                public void fetchComplete( Object parentElement ) {
                                    STableItem item = parent.getItem( cp );
                                    // When scrolling to the end and the exact position still did
                                    // not arrive, the last loaded child of parent is used so the
                                    // table still ends at the bottom.
                                    if( scrollBottom
                                        && !parent.getLastPosition().equals( cp )
                                        && item == null )
                                    {
                                        item = parent.getLast( true, true );
                                    }
                                    scrollToPositionComplete( item,
                                                              context.changeSelection,
                                                              context.selectFromAnchor,
                                                              context.resetSelection,
                                                              context.changeFocus );
                                }

                                // An interrupted fetch only clears _inScroll. The top item,
                                // selection and focus stay unchanged and verticalScrollComplete is
                                // not called.
                                public void fetchInterruptted() {
                                    _inScroll = false;
                                }
                            } );
            return;
        }
        // For the last collection position, the screen above the item is checked instead of the
        // one below. For example, a body height of 300 becomes -300.
        if( cp.equals( getLastCollectionPosition() ) ) {
            heightToScroll = -heightToScroll;
        }
        // The returned item is not used; only the exception matters here.
        try {
            // Only checks that the items within the scrolled height are available
            calcDestItem( item1, heightToScroll, true );
        } catch( NoSuchTableItemException exc ) {
            // The exception names the parent and item where loading must resume, and its type is
            // ORed into the high bit as above.
            final int count = convertPixelsToItems( Math.abs( heightToScroll ) );
            final ScrollContext context = new ScrollContext();
            int flags = 0x80000000 | exc.type;
            context.pos = cp;
            context.changeSelection = changeSelection;
            context.selectFromAnchor = selectFromAnchor;
            context.resetSelection = resetSelection;
            context.changeFocus = changeFocus;
            fireFetchEvent( exc.parent,
                            exc.lastItem,
                            count,
                            flags,
                            null,
                            !SWT.getPlatform().equals( "carbon" ),
                            new FetchCompleteListener() {
                                public void fetchComplete( Object parentElement ) {
                                    // Here the item is looked up through the table by context.pos.
                                    // A null result still completes the scroll, without moving the
                                    // top item.
                                    STableItem item2 = getItem( context.pos );
                                    scrollToPositionComplete( item2,
                                                              context.changeSelection,
                                                              context.selectFromAnchor,
                                                              context.resetSelection,
                                                              context.changeFocus );
                                }

                                public void fetchInterruptted() {
                                    _inScroll = false;
                                }
                            } );
            return;
        }
        scrollToPositionComplete( item1,
                                  changeSelection,
                                  selectFromAnchor,
                                  resetSelection,
                                  changeFocus );
    }

    // Retrieve the last currently expanded item at the end of the table.
    private STableItem getLastExpandedItem() {
        // Follows last children down while they are expanded and returns the deepest expanded one.
        // Example: root, then last child A expanded, then A's last child B collapsed, gives A.
        // With no items, or a collapsed last item, root is returned.
        STableItem parent = getRootItem();
        STableItem last = parent.getLast( true, true );
        while( last != null && last.isExpanded() ) {
            parent = last;
            last = parent.getLast( true, true );
        }
        return parent;
    }

    // Method completing the scroll to position call
    private void scrollToPositionComplete( STableItem item,
                                           boolean changeSelection,
                                           boolean selectFromAnchor,
                                           boolean resetSelection,
                                           boolean changeFocus )
    {
        // Done before the top item changes, even when item is null.
        hideOldVisibleControls();
        // A null item leaves top item, selection and focus unchanged, but the scroll is still
        // completed.
        if( item != null ) {
            setTopItemInternal( item );
            // Selection takes precedence: focus is set directly only when no selection change is
            // asked for.
            if( changeSelection ) {
                internalSelect( item,
                                selectFromAnchor,
                                resetSelection,
                                true,
                                true );
            } else if( changeFocus ) {
                setFocusItem( item );
            }
        }
        // Reached on every completion path, including a null item.
        verticalScrollComplete();
    }

    /**
     * Scroll the table by the required amount, expressed in pixels. Scroll either
     * downwards (positive values) or upwards (negative) values. If the table is
     * already scrolled to its bottom (or top), the table does not scroll.
     * 
     * @param toScroll
     *            Amount to scroll, in pixels.
     * @param useFullItems
     *            if true, a downward scroll that falls short of the amount moves
     *            on by one more item.
     */
    public void scrollVertical( int toScroll, boolean useFullItems ) {
        if( toScroll == 0 ) {
            return;
        }
        int yShift = 0;
        STableItem item1 = getTopItemInternal();
        if( item1 == null ) {
            return;
        }
        STableItem item = null;
        // A downward scroll shorter than the top item's height moves exactly one item, to its next
        // sibling.
        if( toScroll > 0 && toScroll < item1.getHeight() ) {
            item = item1.getNextSibling( false, false );
        } else {
            try {
                // One extra pixel in the scroll direction: 40 becomes 41, -40 becomes -41.
                item = calcDestItem( item1,
                                     toScroll > 0 ? toScroll + 1 : toScroll - 1,
                                     true );
            } catch( NoSuchTableItemException e ) {
                return;
            }
        }
        if( item == null ) {
            return;
        }
        try {
            yShift = calcDistance( item1, item, false );
            // Upward distances are corrected by the height difference of the two items. Example:
            // distance -60, new item 20, old top 30 gives -60 - 20 + 30 = -50.
            if( yShift < 0 ) {
                yShift = yShift - item.getDisplayHeight()
                         + item1.getDisplayHeight();
            }
            // Example: toScroll 50 reaching only yShift 40 with a 20-pixel item moves one item
            // further, so yShift becomes 60.
            if( useFullItems && toScroll > 0 && yShift < toScroll ) {
                yShift += item.getDisplayHeight();
                item = getNextItem( item );
            }
        } catch( NoSuchTableItemException exc ) {
            return;
        }
        // The top item is replaced and focus hidden before the body is shifted by yShift pixels.
        setTopItemInternal( item );
        internalJustify();
        hideFocus();
        scrollToY( yShift );
        redrawGutter();
    }

    public void scrollVertical( int toScroll ) {
        scrollVertical( toScroll, false );
    }

    /**
     * Return the STableItem representing the first visible row of this table.
     * This is often referred to as the 'top item' when scrolling vertically.
     * 
     * @return STableItem representing the first visible row of this table, or
     *         null if there is none.
     */
    public STableItem getTopItem() {
        return getTopItemInternal();
    }

    private STableItem getTopItemInternal() {
        return _topItem;
    }

    private void setTopItemInternal( STableItem item ) {
        // The previous top item is remembered and its scrolled bounds cleared before the new one
        // is stored.
        _oldTopItem = _topItem;
        if( _oldTopItem != null ) {
            _oldTopItem.setScrolledBounds( null ); // remove scrolled bounds
        }
        highRowPos = 0;
        _topItem = item;
        // The screen index is updated only when alternating rows use differing colours; otherwise
        // topItemScreenIndex keeps its last value.
        if( _alternating && altBgColorDiff ) {
            topItemScreenIndex = indexOfScreen( item );
        }
    }

    private CollectionPosition getFirstCollectionPosition() {
        // Created on first use and always holds position 0, 0.
        if( _firstPosition == null ) {
            _firstPosition = new CollectionPosition( 0, 0 );
        }
        return _firstPosition;
    }

    private CollectionPosition getLastCollectionPosition() {
        // Cached on first use from the item count at that time. Example: 5 items give index 4, and
        // 0 items are clamped to 0.
        if( _lastPosition == null ) {
            int lastIndex = Math.max( 0, getItemCount() - 1 );
            _lastPosition = new CollectionPosition( 0, lastIndex );
        }
        return _lastPosition;
    }

    CPComparator getCpComparator() {
        return _cpComparator;
    }

    /**
     * Get the IPaintModifier that the table is using during item painting. This
     * method will return null if no modifier has been set.
     */
    public IPaintModifier getItemPaintModifier() {
        return _itemPaintModifier;
    }

    /**
     * Sets the provided IPaintModifier to be used during item painting. A value of
     * null is acceptable and removes the current modifier. A replaced modifier is
     * disposed.
     */
    public void setItemPaintModifier( IPaintModifier modifier ) {
        // The old modifier is disposed even when the same instance is passed again.
        if( _itemPaintModifier != null ) {
            _itemPaintModifier.dispose();
        }
        _itemPaintModifier = modifier;
    }

    private void onBodyDragDetect( Event arg0 ) {
        // Forget the item under the mouse down once a drag is detected
        setMouseDownItem( null );
    }

    private void onBodyDispose() {
        // The table is hidden before its parts are disposed.
        setVisible( false );
        // Dispose our modifier, if we have one
        if( _itemPaintModifier != null ) {
            _itemPaintModifier.dispose();
        }
        // Dispose all of our items, columns and header
        STableItem item;
        for( ListIterator it = getItemListIterator(); it.hasNext(); ) {
            item = ( STableItem )it.next();
            item.dispose();
        }
        STableColumn[] allCols = getColumns();
        for( int bx = 0; bx < allCols.length; bx++ ) {
            allCols[ bx ].dispose();
        }
        // Vertical columns are disposed separately only in vertical display, and the array may be
        // null.
        if( isVerticalDisplay() ) {
            STableColumn[] vc = getVerticalColumns();
            if( vc != null ) {
                for( int bx = 0; bx < vc.length; bx++ ) {
                    vc[ bx ].dispose();
                }
            }
        }
        if( _header != null && !_header.isDisposed() ) {
            _header.dispose();
        }
        // tool tip
        if( _tTip != null ) {
            boolean ttipDisposed = _tTip.isDisposed();
            if( !ttipDisposed ) {
                _tTip.setVisible( false );
                _tTip.dispose();
                _tTip = null;
            }
        }
        // fonts is set to null afterwards, so any later use must allow null.
        if( fonts != null ) {
            for( Font font : ( Collection<Font> )fonts.values() ) {
                if( font != null && !font.isDisposed() ) {
                    font.dispose();
                }
            }
            fonts.clear();
            fonts = null;
        }
        // These colours belong to the table and are disposed here.
        for( int bx = 0; bx < colorArray.size(); bx++ ) {
            Color col = ( Color )colorArray.get( bx );
            if( col != null && !col.isDisposed() ) {
                col.dispose();
            }
        }
        if( !gcex.isDisposed() ) {
            gcex.dispose();
        }
        if( styledSkin != null ) {
            styledSkin.dispose();
        }
        // Every event type the body listener handles must be listed in tableBodyEvents to be
        // removed here.
        for( int bx = 0; bx < tableBodyEvents.length; bx++ ) {
            _body.removeListener( tableBodyEvents[ bx ], _bodyListener );
        }
    }

    @Override
    public void redraw() {
        // Does nothing once the table or its body is disposed.
        if( isDisposed() || getBody().isDisposed() ) {
            return;
        }
        getBody().redraw();
        if( getHeaderVisible() && !getHeader().isDisposed() ) {
            getHeader().redraw();
        }
        if( gutterSelectionEnabled && !getSelectionMargin().isDisposed() ) {
            getSelectionMargin().redraw();
        }
        if( _titleVisible && !getTitleBar().isDisposed() ) {
            getTitleBar().redraw();
        }
    }

    // Paints the table shadow and border.
    void paint( Event event ) {
        Rectangle tableRect = computeTableRect();
        drawTableShadow( event, tableRect );
        drawTableBorder( event, tableRect );
    }

    @Override
    public void redraw( int x, int y, int width, int height, boolean all ) {
        // Unlike redraw(), this overload checks no disposal state and does not redraw the title
        // bar.
        getBody().redraw( x, y, width, height, all );
        if( getHeaderVisible() ) {
            getHeader().redraw( x, y, width, height, all );
        }
        if( gutterSelectionEnabled ) {
            getSelectionMargin().redraw( x, y, width, height, all );
        }
    }

    /**
     * Reads an XML document from the reader and sets the format data of the table
     * accordingly. Leading comment nodes of the document are skipped; the first
     * other node must be the <code>table</code> element. Parsing and reading
     * problems make the method return without applying a format.
     * 
     * @param reader
     *            reader with the table format data
     */
    public void loadFormat( Reader reader ) {
        Document document = null;
        ClassLoader currentClassLoader = null;
        Thread currentThread = null;
        currentThread = Thread.currentThread();
        currentClassLoader = currentThread.getContextClassLoader();
        // The context class loader is switched to this class's loader for the parser factory
        // lookup and restored in finally, whatever the outcome.
        currentThread.setContextClassLoader( getClass().getClassLoader() );
        try {
            // This is where we load, parse, and execute the format.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs
            docFactory.setExpandEntityReferences( false );
            try {
                docFactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                docFactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                docFactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            } catch( ParserConfigurationException e ) {
            }
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            InputSource input = new InputSource( reader );
            document = docBuilder.parse( input );
            // find the root node and remove any comments at the start
            Node root = document.getFirstChild();
            // Leading comments are removed so the first child is the table element. Any other
            // non-element first node makes the cast throw ClassCastException, which is not caught
            // here.
            while( root.getNodeType() == Node.COMMENT_NODE ) {
                document.removeChild( root );
                root = document.getFirstChild();
            }
            loadFormat( document, ( Element )root );
        } catch( ParserConfigurationException e ) {
            return;
        } catch( IOException e ) {
            return;
        } catch( SAXException exc ) {
            return;
        } finally {
            currentThread.setContextClassLoader( currentClassLoader );
        }
    }

    /**
     * Reads the format information from the file with given name, read as utf-8.
     * See <code>loadFormat(Reader)</code> method description for details.
     * 
     * @param fileName
     *            the format file name
     * @exception IOException
     *                when the file cannot be opened.
     */
    public void loadFormat( String fileName ) throws IOException {
        BufferedReader reader = null;
        try {
            FileInputStream fs = new FileInputStream( fileName );
            // Read as UTF-8 whatever the platform encoding. Closing the reader in finally also
            // closes the file stream.
            reader = new BufferedReader( new InputStreamReader( fs, "utf-8" ) );
            loadFormat( reader );
        } finally {
            if( reader != null ) {
                try {
                    reader.close();
                } catch( IOException ee ) {
                }
            }
        }
    }

    /**
     * This method loads the table's format from the given <code>table</code>
     * element. Other elements are ignored.
     */
    public void loadFormat( Document doc, Element node ) {
        // Padding is applied before columns are rebuilt.
        if( !"table".equals( node.getTagName() ) ) {
            return;
        }
        setCellPadding( doc, node );
        applyColumnFormat( doc, node );
    }

    /**
     * Writes the table format information to the given writer as XML. See
     * <code>appendFormat(Document, Node)</code> method description for details.
     * 
     * Throws the IOException if an I/O error occurs during writing
     */
    public void saveFormat( Writer writer ) throws IOException {
        // Configuration and transformation errors are swallowed, so the writer may receive no
        // output and no exception is raised.
        try {
            // This is where we create, fill, and save the format.
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            appendFormat( doc, doc );
            // save the format
            // Use a Transformer for conversion into XML type format
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            DOMSource source = new DOMSource( doc );
            StreamResult result = new StreamResult( writer );
            transformer.transform( source, result );
        } catch( ParserConfigurationException e ) {
        } catch( TransformerFactoryConfigurationError e ) {
        } catch( TransformerException e ) {
        }
    }

    /**
     * Saves the table format information into the file with given name. See
     * <code>appendFormat(Document, Node)</code> method description for details.
     * Standard implementation writes the format as UTF-8 encoded XML file.
     * 
     * Throws the IOException if an I/O error occurs during writing
     */
    public void saveFormat( String fileName ) throws IOException {
        OutputStreamWriter writer = null;
        try {
            FileOutputStream fs = new FileOutputStream( fileName );
            // Written as UTF-8. Output is flushed only when the writer is closed in finally.
            writer = new OutputStreamWriter( fs, "utf-8" );
            saveFormat( writer );
        } finally {
            if( writer != null ) {
                try {
                    writer.close();
                } catch( IOException ee ) {
                }
            }
        }
    }

    /**
     * Appends format properties of table to the provided xml document.
     * 
     * @param doc
     *            document receiving the table format
     * @param parentNode
     *            node where the table format should be appended
     */
    public void appendFormat( Document doc, Node parentNode ) {
        // The version attribute is written but not read by loadFormat.
        Element table = doc.createElement( "table" );
        table.setAttribute( "version", "1.0" );
        parentNode.appendChild( table );
        // Each padding becomes an element holding a length with a value, such as "2", followed by
        // units "px".
        appendIntegerLengthValue( doc,
                                  table,
                                  "paddingTop",
                                  new Integer( getCellPaddingTop() ) );
        appendIntegerLengthValue( doc,
                                  table,
                                  "paddingLeft",
                                  new Integer( getCellPaddingLeft() ) );
        appendIntegerLengthValue( doc,
                                  table,
                                  "paddingBottom",
                                  new Integer( getCellPaddingBottom() ) );
        appendIntegerLengthValue( doc,
                                  table,
                                  "paddingRight",
                                  new Integer( getCellPaddingRight() ) );
        // Save the column formatting data
        int columnCount = getColumnCount();
        // Columns are written in index order.
        for( int i = 0; i < columnCount; i++ ) {
            STableColumn current = getColumn( i );
            current.appendFormat( doc, table );
        }
    }

    // Store a simple length with units Pixels
    static void appendIntegerLengthValue( Document doc,
                                          Node parentNode,
                                          String elementName,
                                          Integer valueData )
    {
        Element newNode = doc.createElement( elementName );
        parentNode.appendChild( newNode );
        // Store the length value
        Element lengthNode = doc.createElement( "length" );
        // The value element must precede units; getIntegerLengthValue reads them by position.
        newNode.appendChild( lengthNode );
        Element valueNode = doc.createElement( "value" );
        lengthNode.appendChild( valueNode );
        Text textNode = doc.createTextNode( String.valueOf( valueData.intValue() ) );
        valueNode.appendChild( textNode );
        // Store the length units
        Element unitsNode = doc.createElement( "units" );
        lengthNode.appendChild( unitsNode );
        textNode = doc.createTextNode( "px" );
        unitsNode.appendChild( textNode );
    }

    // Store simple boolean
    static void appendBoolean( Document doc,
                               Node parentNode,
                               String elementName,
                               boolean value )
    {
        Element newNode = doc.createElement( elementName );
        parentNode.appendChild( newNode );
        Text textNode = null;
        textNode = doc.createTextNode( value ? "true" : "false" );
        newNode.appendChild( textNode );
    }

    private void setCellPadding( Document doc, Node node ) {
        setCellPaddingTop( getIntegerLengthValue( doc, node, "paddingTop" ) );
        setCellPaddingLeft( getIntegerLengthValue( doc, node, "paddingLeft" ) );
        setCellPaddingBottom( getIntegerLengthValue( doc,
                                                     node,
                                                     "paddingBottom" ) );
        setCellPaddingRight( getIntegerLengthValue( doc, node, "paddingRight" ) );
    }

    // Load a simple length with units
    static int getIntegerLengthValue( Document doc, Node node, String tagName ) {
        if( node.getNodeType() != Node.ELEMENT_NODE ) {
            return 0;
        }
        // Locate the named element
        Element element = ( Element )node;
        // getElementsByTagName searches all descendants, so a same-named element nested deeper,
        // for example inside a table-column, makes the count 2 and the result 0.
        NodeList nodeList = element.getElementsByTagName( tagName );
        if( nodeList.getLength() != 1 ) {
            return 0;
        }
        // Get the value and units elements of the length element
        node = nodeList.item( 0 ).getFirstChild().getFirstChild();
        Node valueNode = node.getNextSibling();
        Node valueData = node.getFirstChild();
        Node unitsData = valueNode.getFirstChild();
        if( valueData.getNodeType() != Node.TEXT_NODE
            || unitsData.getNodeType() != Node.TEXT_NODE )
        {
            return 0;
        }
        // Determine the length units
        Text text = ( Text )unitsData;
        if( !"px".equals( text.getData() ) ) {
            // Only pixel lengths are accepted
            return 0;
        }
        text = ( Text )valueData;
        // Non-numeric value text makes new Integer throw NumberFormatException, which is not
        // caught here.
        return ( new Integer( text.getData() ) ).intValue();
    }

    // Load the table's column formatting from the document. The column format
    // replaces the current columns of this table.
    private void applyColumnFormat( Document doc, Node node ) {
        // The lookup runs over the whole document, not just node, so every table-column element
        // anywhere in it becomes a column, in document order.
        NodeList nodeList = doc.getElementsByTagName( "table-column" );
        int numberOfColumns = nodeList.getLength();
        if( numberOfColumns == 0 ) {
            // No column format, so the current columns are kept.
            return;
        }
        // Remove the current columns
        removeAllColumns();
        // Create the sub-columns
        for( int i = 0; i < numberOfColumns; i++ ) {
            // Get the new column node
            Node columnNode = nodeList.item( i );
            // Create another column and read in its data.
            STableColumn newColumn = new STableColumn( this, SWT.NONE );
            newColumn.setColumnFormat( doc, columnNode );
        }
        // Get the new columns
        _columns = getColumns();
        _visualColumns = getVisualColumns();
    }

    static boolean getBoolean( Document doc, Node node, String elementName ) {
        if( node.getNodeType() != Node.ELEMENT_NODE ) {
            return false;
        }
        // Locate the named element
        Element ancestor = ( Element )node;
        NodeList nodeList = ancestor.getElementsByTagName( elementName );
        if( nodeList.getLength() != 1 ) {
            return false;
        }
        // Get the boolean text
        node = nodeList.item( 0 ).getFirstChild();
        if( node.getNodeType() != Node.TEXT_NODE ) {
            return false;
        }
        // Only the exact text "true" yields true; any other text, such as "TRUE", gives false.
        return "true".equals( ( ( Text )node ).getData() );
    }

    /**
     * Get the vertical alignment of items when they don't fill table height.
     * 
     * @return the vertical alignment value.
     * @see org.eclipse.swt.SWT#CENTER
     * @see org.eclipse.swt.SWT#BOTTOM
     */
    public int getVerticalAlignment() {
        return _verticalAlignment;
    }

    /**
     * Set the vertical alignment of items when they don't fill table height.
     * Reasonable values are SWT.CENTER and SWT.BOTTOM.
     */
    public void setVerticalAlignment( int alignment ) {
        _verticalAlignment = alignment;
    }

    /**
     * Controls whether a whole row is selected. Vertical display and cell
     * selection take precedence over this setting.
     * 
     * @param fullRow
     *            true to select full rows.
     */
    public void setFullRowSelection( boolean fullRow ) {
        _fullRowSelection = fullRow;
    }

    /**
     * Returns true if the full row selection mode is on. It is always on in
     * vertical display and off when cell selection is enabled.
     * 
     * @return true if full rows are selected. Default value is true.
     */
    public boolean getFullRowSelection() {
        // Vertical display forces full rows, and cell selection turns them off, whatever the
        // stored flag.
        if( isVerticalDisplay() ) {
            return true;
        }
        if( _cellSelectionEnabled ) {
            return false;
        }
        return _fullRowSelection;
    }

    /**
     * Answer whether scrolling in the table only takes place when the user
     * finishes dragging a thumb.
     * 
     * @param orientation
     *            <code>SWT.HORIZONTAL</code> or <code>SWT.VERTICAL</code>.
     * @return if true then scrolling does not take place during a drag, but only on
     *         mouse-up. Default is to scroll during the drag.
     */
    public boolean getOnlyScrollOnThumbDrop( int orientation ) {
        if( orientation == SWT.VERTICAL ) {
            return _onlyScrollOnThumbDropVertical;
        }
        return _onlyScrollOnThumbDropHorz;
    }

    /**
     * Specify whether scrolling in the table only takes place when the user finishes
     * dragging a thumb, or if the table follows the drag.
     * 
     * @param orientation
     *            <code>SWT.HORIZONTAL</code> or <code>SWT.VERTICAL</code>.
     * @param value
     *            if true then scrolling does not take place during a drag, but only
     *            on mouse-up.
     */
    public void setOnlyScrollOnThumbDrop( int orientation, boolean value ) {
        if( orientation == SWT.VERTICAL ) {
            _onlyScrollOnThumbDropVertical = value;
        } else {
            _onlyScrollOnThumbDropHorz = value;
        }
    }

    /**
     * Returns the item with the focus. If none is set, the first item gets the
     * focus unless it is a separator or gutter selection is enabled.
     */
    public STableItem getFocusItem() {
        // This getter may assign focus: item 0 becomes the focus item unless it is a separator or
        // gutter selection is enabled.
        if( _focusItem == null
            && getItemCount() > 0
            && !getItem( 0 ).isSeparator()
            && !gutterSelectionEnabled )
        {
            setFocusItem( getItem( 0 ) );
        }
        return _focusItem;
    }

    void showFocus() {
        showFocus( null, null );
    }

    void showFocus( GC gc, Rectangle rectangle ) {
        // The caret flag is set only when a focus item exists, and a second call while the caret
        // is on does nothing.
        if( isShowFocusMode() && !isCaretOn() && showFocus( gc, rectangle, false ) ) {
            setCaretOn( true );
        }
    }

    // Returns true if there is a focus item; a GC on the body is created and
    // disposed when none is given.
    boolean showFocus( GC gc, Rectangle rectangle, boolean hide ) {
        if( getFocusItem() == null ) {
            return false;
        }
        GC focusGc = gc;
        boolean createdGc = false;
        // A GC is created only when none is given and is disposed before returning. A GC that is
        // passed in stays with its owner.
        if( focusGc == null ) {
            focusGc = new GC( getBody() );
            createdGc = true;
        }
        if( focusGc == null ) {
            return false;
        }
        if( createdGc ) {
            focusGc.dispose();
        }
        return true;
    }

    private static boolean isGtk() {
        return _isGtk;
    }

    void hideFocus() {
        hideFocus( null, null );
    }

    void hideFocus( GC gc, Rectangle rectangle ) {
        if( isShowFocusMode() && isCaretOn() ) {
            // On GTK the focus item's area, or the given rectangle, is redrawn. Other platforms
            // call showFocus with hide set to true.
            if( isGtk() ) {
                // On GTK the focus item's area is redrawn
                STableItem focusItem = getFocusItem();
                if( focusItem != null ) {
                    Rectangle bounds = rectangle;
                    if( bounds == null ) {
                        bounds = focusItem.getBounds();
                    }
                    getBody().redraw( bounds.x, bounds.y, bounds.width, bounds.height, false );
                }
            } else {
                showFocus( gc, rectangle, true );
            }
            // Cleared even when GTK found no focus item.
            setCaretOn( false );
        }
    }
 
    /**
     * Sets the item that the user has most recently chosen for keyboard
     * operations. A separator never becomes the focus item.
     * 
     * @param newFocus the focus item, or null to only remove the focus from
     *            the current focus item
     */
    public void setFocusItem(STableItem newFocus)
    {
        // Setting the same item again does not hide and redraw the focus. It only marks the item
        // focused again and refires both events.
        if (_focusItem == newFocus)
        {
            if (newFocus != null)
            {
            	newFocus.setFocused(true);
            }
            fireFocusAccessibilityEvent();
            fireFocusChangedEvent();
            return;
        }
        
        // remove focus from current focused Item
        if (_focusItem != null)
        {
        	_focusItem.setFocused(false);
        }
        hideFocus();
        
        // set asked item as new focused item
        if (newFocus != null && !newFocus.isSeparator())
        {
            _focusItem = newFocus;
            _focusItem.setFocused(true);
        }

        showFocus();
        fireFocusAccessibilityEvent();
        fireFocusChangedEvent();
        
        if (getGutterSelectionEnabled())
        {
            getSelectionCount();
        }
    }

    /**
     * Focus changed event must be fired to update the accessibility interface.
     */
    void fireFocusAccessibilityEvent()
    {
        int var_childID = ACC.CHILDID_NONE;
        // In cell mode the accessible child is the parent row of the selected cell. It stays
        // CHILDID_NONE when that row has no collection position.
        if (_cellSelectionEnabled && _selectedCell != null)
        {
            _accessibleCell = _selectedCell;
            if(_selectedCell.getParentRow().getCollectionPosition()!=null)
            	var_childID=_selectedCell.getParentRow().getUniqueID();
        }
        else
        {
            STableItem var_item = getFocusItem();
            if (var_item != null)
            {
                _accessibleItem = var_item;
                var_childID = _accessibleItem.getUniqueID();
    	        // The item is registered before focus is reported, so getItemByACCId can resolve
    	        // the same ID when the accessibility client calls back.
    	        addItemToAccManager(var_childID,_accessibleItem);
            }
        }
        getBody().getAccessible().setFocus(var_childID);
    }

    /**
     * Fires a focus changed event so listeners can update their registrations
     * or focus cue positions.
     */
    @SuppressWarnings("all")
	private void fireFocusChangedEvent()
    {
        if (_focusChangedListeners != null && _focusChangedListeners.size() > 0)
        {
            STableItem focusItem = getFocusItem();
            Rectangle focusBounds;
            if (focusItem == null)
                focusBounds = new Rectangle(0, 0, 0, 0);
            else
                focusBounds = getItemBounds(focusItem);

            FocusChangedEvent focusEvent = new FocusChangedEvent(this, focusItem, focusBounds);
            int size =  _focusChangedListeners.size();
            if (size == 0)
                return;
            // The size is read again on every pass, so a listener added during notification is
            // also called in this round.
            for (int idx = 0; idx < _focusChangedListeners.size(); idx++)
            {
                IFocusChangedListener listener = (IFocusChangedListener) _focusChangedListeners.get(idx);
                listener.focusChanged(focusEvent);

            }
        }

        if (_postFocusChangedListeners != null && _postFocusChangedListeners.size() > 0)
        {
        	// Each focus change bumps the counter, so a Lock built for an earlier change sees a
        	// different value when it runs and drops out. The comparison is only for equality, so
        	// it still works if the counter wraps past the int range.
        	count[0]++;
        	/**
        	 * Notifies the post focus changed listeners, unless another focus
        	 * change happened since it was created.
        	 */
        	class Lock implements Runnable
        	{

        		final int id;
				public Lock(){this.id= count[0];}
				
				public void run()
        		{
        			// Only the newest scheduled notification gets past this check. For example,
        			// three arrow presses within 500 ms queue three Locks, but only the third one
        			// notifies listeners.
        			if(id!=count[0]) return;
        			//if page up or page down, no need to do the rest.
        			if(_isInPageUpDown)
        			{
        				return;
        			}
        			// The focus item and its bounds are read when the notification runs, not when
        			// the focus changed. The table or the item may have been disposed during the
        			// delay, so an empty rectangle and a null item are sent in that case.
        			STableItem focusItem = null;
        			Rectangle focusBounds = new Rectangle( 0, 0, 0, 0);
        			if(!isDisposed())
        			{
        				focusItem = getFocusItem();
        				if(focusItem != null && !focusItem.isDisposed())
        					focusBounds = getItemBounds(focusItem);
        			}
        			FocusChangedEvent focusEvent = new FocusChangedEvent(STable.this, focusItem, focusBounds);
        			int size =  _postFocusChangedListeners.size();
        			if (size == 0)
        				return;
        			for (int idx = 0; idx <  _postFocusChangedListeners.size(); idx++)
        			{
        				IFocusChangedListener listener = (IFocusChangedListener) _postFocusChangedListeners.get(idx);
        				listener.focusChanged(focusEvent);
        			}
        		}

        	}
        	final Runnable toRun = new Lock();
        	// For keyboard focus changes, the timer is armed from an asyncExec, so the 500 ms
        	// delay starts after the current event has finished. Otherwise the notification runs
        	// at once through syncExec.
        	if (_isChangeFocusThroKeyboard)
        	{
        		Display.getCurrent().asyncExec(new Runnable()
        		{
        			public void run()
        			{
        				Display.getCurrent().timerExec(500,toRun);
        			}
        		});


        	}
        	else
        	{
        		Display.getCurrent().syncExec(toRun);
        	}
        }
    }

    /**
     * The anchor item represents the item in a multiple-selection table where
     * the previous range selection was started. If no anchor item has been
     * set, the focus item becomes the anchor item, or the first item of the
     * table if there is no focus item.
     * 
     * @return the anchor item, or null if there is none
     */
    public STableItem getAnchorItem()
    {
        // The anchor is filled in lazily and then kept. Later focus changes do not move it until
        // setAnchorItem is called, and passing null brings back the lazy default.
        if (_anchor == null)
        {
            _anchor = getFocusItem();
            /* select the first item if there is no focus item */
            if (_anchor == null && getItemCount() > 0)
                _anchor = getItem(0);
        }

        return _anchor;
    }

    /**
     * Returns true if the anchor item has been set.
     * 
     * @return true if the anchor item has been set already
     */
    boolean isAnchorItemSetted()
    {
        return _anchor != null;
    }

    /**
     * The anchor item represents the item in a selection table where a selected
     * range was started.
     * 
     * @param newAnchor the new anchor item for a multiple selection table
     */
    public void setAnchorItem(STableItem newAnchor)
    {
        _anchor = newAnchor;
    }

    /**
     * @return Returns the multiSelect.
     */
    public boolean allowsMultipleSelection()
    {
        return _multiSelect;
    }

    /**
     * Control whether a STable allow multiple selection.
     *
     * @param multiSelect The multiSelect to set.
     */
    public void setAllowMultipleSelection(boolean multiSelect)
    {
        this._multiSelect = multiSelect;
    }

    private void clearSelection()
    {
        for ( ListIterator _iterator = _selectionList.listIterator(); _iterator.hasNext(); ) 
        {
            STableItem item = (STableItem)_iterator.next();
            item.setSelected(false);
            // The gutter status flag is touched only when gutter selection is enabled, matching
            // addToSelection and removeFromSelection.
            if(gutterSelectionEnabled){
                item.setStatusSelected(false);
            }
        }
        _selectionList.clear();
    }
   
    /**
     * Remove the item from the selected list. In the meanwhile it will be unselected.
     * @param item
     */
    void removeFromSelection(STableItem item)
    {
        item.setSelected(false);
        if(gutterSelectionEnabled){
            item.setStatusSelected(false);
        }
        for (ListIterator _iterator = _selectionList.listIterator(); _iterator.hasNext(); ) 
        {
            if (item.equals(_iterator.next())) 
            {
                _iterator.remove();
                break;
            }
        }
    }
    
    /**
     * Add the item into the selected list. In the meanwhile it will be selected.
     * @param item
     */
    void addToSelection(STableItem item)
    {
        if (item == null || item.isDisposed() || item.isSeparator())
		{
		    return;
		}
		// Items that are not selectable are skipped silently. Null, disposed and separator items
		// are rejected before this check.
		if (item.isSelectable())
		{
		    item.setSelected(true);
		    if(gutterSelectionEnabled){
	            item.setStatusSelected(true);
	        }
		    
		    _selectionList.add(item);
		}
    }
	
    private boolean isShowFocusMode()
    {
        return _showFocusMode;
    }

    private void setShowFocusMode(boolean showFocusMode)
    {
        this._showFocusMode = showFocusMode;
    }


    /**
     * @return the collection position ranges covered by the items of the table
     */
    public CollectionPositionRange[] getCollectionPositionRanges()
    {
        if (getItemCount() == 0)
            return new CollectionPositionRange[0];

        ArrayList collectionRanges = new ArrayList();
        if (isVirtualTable())
        {
        	ListIterator iterator = null;
        	STableItem last = null;
        	
            // An expanded item may sit between items of a range -- so, ranges do not have
            // continuous placement values
            for (STableItem item = getRootItem().getFirst(false, false); item != null; item = last
                .getNextSibling(false, false))
            {
                CollectionPosition start = null;
                CollectionPosition end = null;
                STableItem first = null;
                last = null;
                for (iterator = this.getItemListIterator(item); iterator.hasNext();)
                {
                    first = (STableItem) iterator.next();
                    if (start == null)
                        start = first.getCollectionPosition();
                    last = first;
                }

                if (last == null)
                    end = start;
                else
                    end = last.getCollectionPosition();

                // Stopping here also keeps the loop from advancing through a null last item,
                // because an empty iterator leaves both start and end null.
                if (start == null && end == null)
                    break;

                CollectionPositionRange range = new CollectionPositionRange(start, end);
                collectionRanges.add(range);
            }
        }
        else
        {
            // A table that is not virtual always reports exactly one range, from its first to its
            // last collection position.
            CollectionPositionRange range = new CollectionPositionRange(getFirstCollectionPosition(),
                                                                        getLastCollectionPosition());
            collectionRanges.add(range);
        }

        return (CollectionPositionRange[]) collectionRanges.toArray(new CollectionPositionRange[collectionRanges.size()]);
    }

    /**
     * @return true if caret is on
     */
    boolean isCaretOn()
    {
        return _caretOn;
    }

    /**
     * Set whether caret is on.
     * 
     * @param on
     */
    void setCaretOn(boolean on)
    {
        this._caretOn = on;
    }

    /**
     * Create a font which has the same size, name, attributes, but different
     * style with current font.
     * 
     * @param oldFont
     * @param style
     * @return the newly created font.
     */
    Font createNewFont(Font oldFont, int style)
    {
        if (oldFont == null || oldFont.isDisposed())
            return null;

        FontData[] fontDatas = oldFont.getFontData();
        // Only the first FontData of the font is used, so the style is derived from that entry
        // alone.
        FontData fontData = fontDatas[0];
        if (fontData == null)
            return null;

        int oldStyle = fontData.getStyle();
        // The same Font object is returned when no style change is needed. Callers get either
        // oldFont itself or a font cached in the map, so the result is shared.
        if (oldStyle == style)
            return oldFont;

        if (fonts == null)
			return null;

        // The style is switched only long enough to look up the cache and is then restored, so
        // fontData is left with its original style.
        fontData.setStyle(style);
		Font font = (Font)fonts.get(fontData);
		
		fontData.setStyle(oldStyle);
        
        if ( font != null && !font.isDisposed() ) // reuse the font.
        	return font;
      
        // A separate copy becomes the map key. Keys must not change after insertion, because
        // FontData equality depends on its style.
        FontData tempFontData = new FontData(fontData.toString());
        tempFontData.setStyle(style);

        font = new Font(getBody().getDisplay(), tempFontData );
        fonts.put( tempFontData, font ); // store the new font for reusing
        return font;
    }

    /**
     * @param sortIndicator
     * @return return proper sort image
     */
    Image getSortImage(SortIndicator sortIndicator)
    {
    	Image sortImage = isSortableImage;

    	// A null or unrecognised indicator falls through to the "sortable" image. The equals call
    	// is made on the constant, so null is accepted.
    	if(SortIndicator.None.equals(sortIndicator))
    	{
    		sortImage = null;
    	}
    	else if (SortIndicator.Ascending.equals(sortIndicator))
        {
            sortImage = ascendingSortImage;
        }
        else if (SortIndicator.Descending.equals(sortIndicator))
        {
            sortImage = descendingSortImage;
        }
        return sortImage;
    }

    /**
     * Set default object padding.
     */
    public void setDefaultObjectPadding()
    {
		int padding = 0;
		GC gc = null;
		try
		{
			gc = new GC(getBody());

			if (gc != null)
				padding = gc.getAdvanceWidth(' ');
		}
		finally
		{
			if (gc != null)
				gc.dispose();
		}
        setObjectPadding(padding);
    }
    
    private void ensureItems(CollectionPosition topCollectionPosition, CollectionPosition bottomCollectionPosition, DisplayUIJob displayUIJob)
    {
        if(getItemCount()!=0 && isVirtualTable() && topCollectionPosition!=null && bottomCollectionPosition!=null)
        {
            displayUIJob.schedule();
        }
        else
        {
            if(displayUIJob!=null)
            {
                displayUIJob.schedule();
            }
        }
    }
  
    /*
     * Accessibility
     */
    private void initAccessible()
    {
        initBodyAccessibleListener();
        
        Accessible accessible = getBody().getAccessible();
        bodyAccControlListener = new AccessibleControlAdapter() 
        {
	        /**
	         * We override the getChildAtPoint to return the child ID of the cell
	         * or the item the point.
	         */
	        public void getChildAtPoint(AccessibleControlEvent e)  
	        {
	            // Accessibility events carry display coordinates. Hit testing needs body-relative
	            // coordinates.
	            Point clientPoint = getBody().toControl(new Point(e.x, e.y));
	            if (_cellSelectionEnabled) 
	            {
	                _accessibleCell = getCell(clientPoint);
	                if (_accessibleCell == null) 
	                {      
	                    // A point inside the body that hits no cell or row reports the table
	                    // itself. A point outside the body reports no child.
	                    if (new Rectangle(0, 0, getBody().getSize().x, getBody().getSize().y).contains(clientPoint))
	                        e.childID = ACC.CHILDID_SELF;
	                    else
	                        e.childID = ACC.CHILDID_NONE;
	                }
	                else 
	                {    
	                    // Rows without a collection position cannot be addressed as children, so
	                    // the table itself is reported instead.
	                    if (_accessibleCell.getParentRow().getCollectionPosition() != null) 
	                    {
	                        e.childID = _accessibleCell.getParentRow().getUniqueID();
	        		        addItemToAccManager(e.childID,_accessibleCell.getParentRow());    
	                    }
	                    else
	                        e.childID = ACC.CHILDID_SELF;
	                }
	            }
	            else 
	            {
	                STableItem item = getItem(clientPoint);
	                if (item == null) 
	                {   
	                    if (new Rectangle(0, 0, getBody().getSize().x, getBody().getSize().y).contains(clientPoint))
	                        e.childID = ACC.CHILDID_SELF;
	                    else
	                        e.childID = ACC.CHILDID_NONE;
	                }
	                else 
	                {
	                    // A child can be another STable hiding the children of the
	                    // item.
	                    STable childTable = (STable) item.getData("table");
	                    // When an expanded item shows its children in a nested STable, no child is
	                    // reported here, so the nested table answers for that area.
	                    if (childTable != null && !childTable.isDisposed() && item.isExpanded()) 
	                    {   
	                        e.childID = ACC.CHILDID_NONE;
	                    }
	                    else if (item.getCollectionPosition() != null) 
	                    {  
	                        e.childID = item.getUniqueID();
	        		        addItemToAccManager(e.childID,item);
	                    }
	                    else
	                        e.childID = ACC.CHILDID_SELF;
	                }
	            }
	        }
	        
	        /**
	         * We override getLocation, so we could return the location of the cell or 
	         * row the child is representing.
	         */
	        public void getLocation(AccessibleControlEvent e) 
	        {
	            Rectangle location = getBody().getBounds();
	            if (_cellSelectionEnabled) 
	            {
	                // Cell bounds come from _accessibleCell, the cell last set by getChildAtPoint
	                // or by a focus change, not from e.childID.
	                if (_accessibleCell != null) 
	                {
	                    location = getCellBounds(_accessibleCell.getParentRow(), _accessibleCell._parentColumn);
	   	                Point pt = getBody().toDisplay(location.x, location.y);
	   	                e.x = pt.x;
	   	                e.y = pt.y;
	   	                e.width = location.width;
	   	                e.height = location.height;
	                }
	            }
	            else 
	            {
	                if (e.childID != ACC.CHILDID_SELF && e.childID != ACC.CHILDID_NONE)
	                {
	                    STableItem item;
	                    item = getItemByACCId(e.childID);
	
	                    if (item != null && !item.isDisposed()) 
	                    {
	                        location = item.getBounds();
	                        // With a selection margin, the rectangle is extended left to cover the
	                        // margin. For example, an item at x=20 with width 100 and a 16-pixel
	                        // margin gives x=4 and width 116.
	                        if(getSelectionMargin()!=null)
	                        {
	                            Rectangle rectMargin = item.getMarginItem().getBounds();
	                            location.x-=rectMargin.width;
	                            location.width+=rectMargin.width;
	                        }
	                        Point pt = getBody().toDisplay(location.x, location.y);
	                        
	        	            e.x = pt.x;
	        	            e.y = pt.y;
	        	            e.width = location.width;
	        	            e.height = location.height;
	                    }
	                }
	            }
	        }
	        
	        /**
	         * We override getChildCount to be only overridden if the child is SELF, simply
	         * return the number of children from the table.
	         */
	        public void getChildCount(AccessibleControlEvent e)  
	        {
	            // The count is reported only for the table itself. Items answer nothing, so they
	            // have no accessible children.
	            if (e.childID == ACC.CHILDID_SELF) 
	            {
	                e.detail = getVirtualTableCount(false);
	            }
	        }
	        
	        /**
	         * We override getDefaultAction if the child is part of the table body.
	         * The default action of a table cell is Press and for a table item the
	         * default action depends on if the item has children or not.   
	         */
	        public void getDefaultAction(AccessibleControlEvent e)  
		    {
	            if (e.childID != ACC.CHILDID_SELF && e.childID != ACC.CHILDID_NONE) 
	            {
	                STableItem item;
	                item = getItemByACCId(e.childID);
	                
			     	if (item != null && !item.isDisposed()) 
			     	{
			     	    if (_cellSelectionEnabled && _accessibleCell != null)
			     	        e.result = Messages.getString("str.stable.accessibility.result.press"); //$NON-NLS-1$
			     	    else if (!_cellSelectionEnabled) 
			     	    {
				     		if (item.hasChildren()) 
				     		{
				     			if (item.isExpanded())
				     				e.result = Messages.getString("str.stable.accessibility.result.collapse"); //$NON-NLS-1$
				     			else
				     				e.result = Messages.getString("str.stable.accessibility.result.expand"); //$NON-NLS-1$
				     		} 
				     		else
				     		    e.result = Messages.getString("str.stable.accessibility.result.press"); //$NON-NLS-1$
				     	}
			     	}
			     		
			     }
		     }
	        
	        /**
	         * Returns the child ID of the focus item while the table is active
	         * and its body has the focus.
	         */
	        public void getFocus(AccessibleControlEvent e) 
	        {
	            if (isTableActive() && getBody().isFocusControl()) 
	            {
	                STableItem focusItem = getFocusItem();
	                if (focusItem != null && !focusItem.isDisposed())
	        		{
	                    e.childID = focusItem.getUniqueID();
	        	        addItemToAccManager(e.childID,focusItem);
	                }
	            }
	        }
	        
	        /**
	         * Provide the role of the table or of a child, depending on whether
	         * cells or rows are selected.
	         */
	        public void getRole(AccessibleControlEvent e)  
	        {
	            if (e.childID == ACC.CHILDID_SELF)
			    {
	            	if(_cellSelectionEnabled)
	            		e.detail = ACC.ROLE_TABLE;
	            	else
	            		e.detail = ACC.ROLE_LIST;
	            }
	            else if (e.childID != ACC.CHILDID_NONE) 
	            {
	            	if(_cellSelectionEnabled)
	            		e.detail = ACC.ROLE_TABLECELL;
	            	else
	            		e.detail = ACC.ROLE_LISTITEM;
	            }
	        }
	        
	        /**
	         * Returns the current selection of the table, or the children ID of the
	         * item that is selected.
	         * The current selection is an array of either a STableCell or a STableItem.
	         */
	        public void getSelection(AccessibleControlEvent e)  
	        {
	        	if(_cellSelectionEnabled)
	        	{
	        		// In cell mode only element 0 is set. An existing children array of length 1
	        		// or more is reused as it is.
	        		if(e.children == null || e.children.length < 1)
	        		    e.children = new Object[1];
	        		e.children[0]=_selectedCell;
	        	}
	        	else
	        	{
		            STableItem[] selection = STable.this.getSelection();
		            if (selection.length > 1) 
		            {
				        e.childID = ACC.CHILDID_MULTIPLE;
				        e.children = new Integer[selection.length];
				        for (int i = 0; i < selection.length; i++) 
				        {
				            e.children[i] = new Integer(selection[i].getUniqueID());
				            addItemToAccManager(selection[i].getUniqueID(),selection[i]);
				        }
		            }
		            else if (selection.length == 0)
		                e.childID = ACC.CHILDID_NONE;
		            else if (selection.length == 1) 
		            {
		                e.childID = selection[0].getUniqueID();
				        addItemToAccManager(e.childID,selection[0]);
		            }
	        	}
	        }
	        
	        /**
	         * This method returns the current state of a child chunk of the table,
	         * be it the table itself or an item/row.
	         * The table itself is focusable.
	         * The state of the item will be focusable, selectable, and possibly
	         * multiselectable, focused, selected, collapsed or expanded.
	         */
	        public void getState(AccessibleControlEvent e) 
	        {
	            STableItem item = null;

	            if (e.childID == ACC.CHILDID_SELF) 
	            {
	                e.detail = ACC.STATE_FOCUSABLE;
	            }
	            else 
	            {
	            	e.detail = ACC.STATE_FOCUSABLE | ACC.STATE_SELECTABLE;
	                if (_cellSelectionEnabled && _accessibleCell != null) 
	                {
	                    if (_accessibleCell == _selectedCell)
	                        e.detail |= ACC.STATE_FOCUSED | ACC.STATE_SELECTED;
	                }
	                else if (!_cellSelectionEnabled && e.childID != ACC.CHILDID_NONE)
	                {
	                    item = getItemByACCId(e.childID);	                    
	                    if (item == null || item.isDisposed())
	                        return;
	                }
	                
	                // In cell mode the item is never looked up, so cells stop here with only the
	                // focusable, selectable and possibly focused/selected flags.
	                if (item == null)
	                    return;
	                
                    if ((getStyle() & SWT.MULTI) != 0)
                        e.detail |= ACC.STATE_MULTISELECTABLE;
	                
	                if (item.isSelected())
	                    e.detail |= ACC.STATE_SELECTED;
	                
	                if (item.isFocused())
	                    e.detail |= ACC.STATE_FOCUSED;
	                
	                // The expanded and collapsed states are reported only when the item can expand
	                // and its twistie is shown.
	                if (item.hasExpandState() && item.isTwistieVisible()) 
	                {
	                    if (item.isExpanded())
	                        e.detail |= ACC.STATE_EXPANDED;
	                    else
	                        e.detail |= ACC.STATE_COLLAPSED;
	                }
	            }
	        }
	        
	        /**
	         * Get all the children of the table that are of type STableItem.
	         * These children, and only these, will have their accessibility exposed.
	         */
	        public void getChildren(AccessibleControlEvent e)  
	        {
	            // In order to return only the children items that exist in the table
	            // we collect all the children items, then return each one managed.
	            ListIterator iterator = getItemIterator();
	            Vector children = new Vector();
	            while (iterator.hasNext()) 
	            {
	                STableItem item = (STableItem) iterator.next();
	                if (item != null && !item.isDisposed())
	                	children.add(item);
	            }
	            // When no live items exist, e.children is left untouched.
	            if (children.size() > 0) 
	            {
	            	e.children = new Object[children.size()];
	            	for (int i = 0; i < children.size(); i++) 
	            	{
	            	    STableItem item = (STableItem) children.get(i);
	            	    e.children[i] = new Integer(item.getUniqueID());
		                addItemToAccManager(item.getUniqueID(),item);
	            	}
	            }
	        }
	        
	        /**
	         * Return the level of nesting of the item in the tree.  The value of the table
	         * is 0, and the nesting level of the items are 0 based. 
	         */
	        public void getValue(AccessibleControlEvent e)  
	        {
	        	// The table itself, and any child that cannot be resolved, reports nesting level
	        	// 0.
	        	e.result = "0"; //$NON-NLS-1$
	            if (_cellSelectionEnabled && _accessibleCell != null) 
	            {
	                e.result = String.valueOf(_accessibleCell.getParentRow().getIndentLevel());
	            }
	            else if (!_cellSelectionEnabled && e.childID != ACC.CHILDID_NONE && e.childID != ACC.CHILDID_SELF) 
	            {
	                STableItem item = getItemByACCId(e.childID);
	                if (item != null && !item.isDisposed())
	                    e.result = String.valueOf(item.getIndentLevel());
	            }
	        }
	    };
	    
	    accessible.addAccessibleControlListener(bodyAccControlListener);
	    
	    // Header and title bar accessibility are set up only if they are visible when this runs.
	    if(getHeaderVisible())
	    	initAccessibleHeader();	

	    if (getTitleBar() != null && !getTitleBar().isDisposed() && getTitleBar().isVisible())
	    	initAccessibleTitleBar();	
    }

	/**
	 * initialize accessible header
	 * 
	 */
	private void initAccessibleHeader() {
		initHeaderAccessibleListener();
		getHeader().getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					// In vertical display the header is reported as a single child, the first
					// vertical column.
					public void getChildAtPoint(AccessibleControlEvent e) {
						STableColumn column = null;

						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}
						} else {
							Point pt = getHeader().toControl(
									new Point(e.x, e.y));
							column = getColumn(pt);
						}

						if (column != null && !column.isDisposed()) {
							e.childID = column.getIndex();
						} else {
							e.childID = -1;
						}
					}

					public void getLocation(AccessibleControlEvent e) {
						Rectangle location = new Rectangle(0, 0, getHeader().getSize().x, getHeader().getSize().y);
						// In vertical display the whole header is reported, or an empty rectangle
						// when the header is hidden; an out-of-range childID also falls back to
						// the header bounds.
						if (isVerticalDisplay()) {
							if (!getHeader().isVisible())
								location = new Rectangle(0, 0, 0, 0);
						} else {
							if (e.childID >= 0
									&& e.childID < getColumnCount()) {
								location = getColumnBounds(e.childID);
							}
						}
						Point pt = getHeader().toDisplay(
								new Point(location.x, location.y));
						e.x = pt.x;
						e.y = pt.y;
						e.width = location.width;
						e.height = location.height;
					}

					public void getChildCount(AccessibleControlEvent e) {
						if (isVerticalDisplay()) {
							STableColumn cols[] = getVerticalColumns();
							if (cols != null) {
								e.detail = cols.length;
							}
						} else {
							e.detail = getColumnCount();
						}
					}

					public void getDefaultAction(AccessibleControlEvent e) {
						if (e.childID >= 0 && e.childID < getColumnCount()) {
							STableColumn column = getColumn(e.childID);
							if (column.isClickable()) {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.click");
							}
						}
					}

					public void getRole(AccessibleControlEvent e) {
						// A negative childID is the header itself and gets a different role from
						// its columns.
						if (e.childID < 0) {
							e.detail = 33;
						} else
							e.detail = 25;
					}

					public void getState(AccessibleControlEvent e) {
						if (e.childID < 0)
							return;

						STableColumn column = null;
						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}

							if (column == null || column.isDisposed()) {
								return;
							}

							// In vertical display the sort state reflects whether the header has
							// any sorted column, not one column.
							if (_header.hasSortedColumn()) {
								e.detail = 2097154;
							} else if (column.getSortIndicator() != SortIndicator.None) {
								e.detail = 2097152;
							} else {
								e.detail = 64;
							}
						} else {
							column = getColumn(e.childID);

							if (column == null || column.isDisposed()) {
								return;
							}

							if (_header.isSortedColumn(column)) {
								e.detail = 2097154;
							} else if (column.getSortIndicator() != SortIndicator.None) {
								e.detail = 2097152;
							} else {
								e.detail = 64;
							}
						}
					}

					public void getChildren(AccessibleControlEvent e) {
						STableColumn[] columns = null;

						if (isVerticalDisplay()) {
							columns = getVerticalColumns();
						} else {
							columns = getColumns();
						}

						if (columns != null) {
							e.children = new Object[columns.length];
							for (int i = 0; i < columns.length; i++) {
								// Children are reported as their positions 0 to n-1.
								e.children[i] = new Integer(i);
							}
							return;
						}

					}

					public void getValue(AccessibleControlEvent e) {
						if (e.childID < 0) {
							return;
						}

						STableColumn column = null;

						if (isVerticalDisplay()) {
							STableColumn[] cols = getVerticalColumns();
							if (cols != null && cols.length > 0) {
								column = cols[0];
							}

							if (column == null || column.isDisposed()) {
								return;
							}

							// A sorted column whose indicator is neither ascending nor descending
							// leaves the result unchanged.
							if (_header.hasSortedColumn()) {
								if (column.getSortIndicator() == SortIndicator.Ascending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.ascending.sorted");
								} else if (column.getSortIndicator() == SortIndicator.Descending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.descending.sorted");
								}
							} else {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.unsorted");
							}
						} else {
							column = getColumn(e.childID);
							if (column == null || column.isDisposed()) {
								return;
							}

							if (_header.isSortedColumn(column)) {

								if (column.getSortIndicator() == SortIndicator.Ascending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.ascending.sorted");
								} else if (column.getSortIndicator() == SortIndicator.Descending) {
									e
											.result = Messages
											.getString("str.stable.accessibility.result.descending.sorted");
								}
							} else {
								e
										.result = Messages
										.getString("str.stable.accessibility.result.unsorted");
							}
						}
					}

				});
	}

	/**
	 * initialize accessible listener for titlebar
	 * 
	 */
	private void initTitleBarAccessibleListener() {
		Accessible acc = getTitleBar().getAccessible();
		_TitleBarAccessibleListener = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = getTitleBar().getTitle();
			}

			public void getDescription(AccessibleEvent e) {
				e.result = getTitleBar().getTitle();
			}
		};
		acc.addAccessibleListener(_TitleBarAccessibleListener);
	}

	/**
	 * set accessible control listener for accessibility
	 * 
	 */
	private void initAccessibleTitleBar() {
		initTitleBarAccessibleListener();
		getTitleBar().getAccessible().addAccessibleControlListener(
				new AccessibleControlAdapter() {
					public void getLocation(AccessibleControlEvent e) {
						Rectangle location = new Rectangle(0, 0, getTitleBar().getSize().x, getTitleBar().getSize().y);
						Point pt = getTitleBar().toDisplay(
								new Point(location.x, location.y));
						e.x = pt.x;
						e.y = pt.y;
						e.width = location.width;
						e.height = location.height;
					};

					public void getRole(AccessibleControlEvent e) {
						e.detail = 25;
					}

					public void getState(AccessibleControlEvent e) {
						e.detail = 64;
					}
				});
	}

	/**
	 * return item string for accessible
	 * 
	 * @param item
	 * @return
	 */
	private String getItemText(STableItem item) {
		StringBuffer sbResult = new StringBuffer("");
		STableCell[] cells = item.getCells();
		String result = "";

		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null || cells[i].isDisposed()) {
				continue;
			}

			if (cells[i].isThreadCell()) {
				// Thread cells of expandable rows with a visible twistie are prefixed by " - "
				// when expanded and " + " when collapsed.
				if (cells[i].getParentRow().hasExpandState()
						&& cells[i].getParentRow().isTwistieVisible()) {
					if (cells[i].getParentRow().isExpanded()) {
						sbResult.append(" - ");
					} else {
						sbResult.append(" + ");
					}
				}
			}

			if (cells[i].getText() == null || cells[i].getText().equals("")) {
				continue;
			}

			// Count texts hold _countTag after the last separator; the tag is dropped and the
			// count kept, so the reader hears the number without the marker.
			if (cells[i].getText().indexOf(_countTag) > -1) {
				String s = cells[i].getText().trim();
				String count = s.substring(s.lastIndexOf(getSeparator()) + 1);
				if (count != null && count.startsWith(_countTag)) {
					sbResult
							.append(cells[i].getText().substring(
									0,
									cells[i].getText()
											.lastIndexOf(count)).concat(
									count.substring(_countTag.length())));
				} else {
					sbResult.append(cells[i].getText());
				}
			} else {
				sbResult.append(cells[i].getText());
			}
			if (i < cells.length - 1) {
				sbResult.append(" ");
			}
		}

		if (sbResult.toString() != null) {
			// Every backspace character is removed by splitting on it and joining the pieces.
			if (sbResult.indexOf("\b") > -1) {
				String[] split = sbResult.toString().split("\b");
				for (int i = 0; i < split.length; i++) {
					result += split[i];
				}
			} else
				result = sbResult.toString();
		}
		return result;
	}

	/**
	 * initialize body accessible listener
	 * 
	 */
	private void initBodyAccessibleListener() {
		final Accessible acc = getBody().getAccessible();
		_bodyAccessibleListener = new AccessibleAdapter() {
			/*
			 * <p>Return the name that a screen reader will speak for the
			 * table or for one of its items.</p>
			 */
			public void getName(AccessibleEvent e) {
				// childID -1 is the table itself, -2 is skipped; other IDs map to items.
				if (e.childID == -1) {
					e.result = Messages
							.getString("str.stable.accessibility.table.widget");
				} else if (e.childID != -2) {
					STableItem item = getItemByACCId(e.childID);
					if (item == null || item.isDisposed()) {
						return;
					}
					// With cell selection on, only the accessible cell's text is spoken; without
					// such a cell the result is left unset.
					if (isCellSelectionEnabled() && _accessibleCell != null) {
						e.result = _accessibleCell.getText();
					} else {
						if (!_cellSelectionEnabled) {
							e.result = getItemText(item);
						}
					}
				}
			}

			/*
			 * <p>Return the description that a screen reader will speak for
			 * the table or for one of its items.</p>
			 */
			public void getDescription(AccessibleEvent e) {
				if (e.childID == -1) {
					e.result = Messages
							.getString("str.stable.accessibility.table.widget");
				} else if (e.childID != -2) {
					STableItem item = getItemByACCId(e.childID);
					if (item == null || item.isDisposed()) {
						return;
					}
					if (isCellSelectionEnabled() && _accessibleCell != null) {
						e.result = _accessibleCell.getText();
					} else {
						if (!_cellSelectionEnabled) {
							e.result = getItemText(item);
						}
					}
				}
			}
		};

		acc.addAccessibleListener(_bodyAccessibleListener);
	}

	/**
	 * set header's accessible listener for accessibility
	 * 
	 */
	private void initHeaderAccessibleListener() {
		Accessible acc = getHeader().getAccessible();
		_headerAccessibleListener = new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				STableColumn column = null;
				if (isVerticalDisplay()) {
					STableColumn[] cols = getVerticalColumns();
					if (cols != null && cols.length > 0) {
						column = getVerticalColumns()[0];
					}
				} else {
					if (e.childID >= 0 && e.childID < getColumnCount()) {
						column = getColumn(e.childID);
					}
				}

				// Hidden or disposed columns get no name.
				if (column == null || column.isDisposed() || column.isHidden()) {
					return;
				}

				e.result = column.getText(false);
			};

		};
		acc.addAccessibleListener(_headerAccessibleListener);
	}

	/**
	 * Get the bounds of the specified column
	 * 
	 * @param columnIndex
	 * @return
	 */
	public Rectangle getColumnBounds(int columnIndex) {
		// y and height come from the header, or are zero when it is hidden; width is the column's
		// only for a valid index, else the header's width stays.
		int start = getColumnStart(columnIndex);
		Rectangle headerBounds = null;
		if (getHeaderVisible())
			headerBounds = getHeader().getBounds();
		else
			headerBounds = new Rectangle(0, 0, 0, 0);
		headerBounds.x = start;
		if (columnIndex >= 0 && columnIndex < getColumnCount()) {
			headerBounds.width = getColumn(columnIndex).getWidth();
		}
		return headerBounds;
	}

	/**
	 * Return the starting point of the specified column
	 * 
	 * @param columnIndex
	 * @return
	 */
	int getColumnStart(int columnIndex) {
		// The result is in scrolled coordinates: with origin 10 and earlier visible widths 50 and
		// 80 the start is -10 + 50 + 80 = 120.
		int start = -getHorizontalOrigin();
		STableColumn[] columns = _visualColumns;
		if (columns == null)
			columns = getVisualColumns();

		for (int i = 0; i < columns.length && i != columnIndex; i++) {
			if (!columns[i].isHidden()) {
				// A merged parent contributes its merged width once and its children are skipped,
				// so they are not counted twice.
				if (columns[i].childrenColumn != null) {
					start += columns[i].getMergedWidth();
					i += columns[i].childrenColumn.size();
				} else {
					start += columns[i].getWidth();
				}
			} else{
				// A hidden merged parent still takes space when merging is on and it has a first
				// merged visual index.
				if (isColumnMerged && columns[i].childrenColumn!=null && columns[i].getFirstMergedVisualIndex()!=-1){
					start += columns[i].getMergedWidth();
					i += columns[i].childrenColumn.size();
				}
			}
		}
		return start;
	}

	int getVerticalColumnStart(int columnIndex) {
		int start = -getHorizontalOrigin();
		int alignedWidth = 0;
		int alignIndex = -1;
		STableColumn[] columns = getColumns();
		STableColumn alignColumn = getVerticalLayoutData().getAlignColumn();
		if (alignColumn != null) {
			alignIndex = alignColumn.getIndex();
		}
		// Each row of the vertical layout starts again at the left edge; rows after the first are
		// shifted by alignedWidth.
		for (int k = 0; k < getVerticalLayout().size(); k++) {
			List columnsList = (List) getVerticalLayout().get(k);
			Integer[] colsIndices = (Integer[]) columnsList
					.toArray(new Integer[columnsList.size()]);
			start = -getHorizontalOrigin();
			for (int i = 0; i < colsIndices.length; i++) {
				int index = colsIndices[i];
				if (columnIndex == index) {
					if (k > 0) {
						start += alignedWidth;
					}
					return start;
				}
				// alignedWidth is taken only from the first row: the align column's start plus the
				// align offset.
				if (alignIndex == index && k == 0) {
					alignedWidth = start + getVerticalLayoutData().getAlignOffset();
				}
				if (!columns[index].isHidden()) {
					start += columns[index].getWidth();
				}
			}
		}
		// A column in no row gets the end of the last row.
		return start;
	}

	/**
	 * Returns the column with the given visual index, or <code>null</code> if
	 * an error occurs.
	 * 
	 * @param visualIndex
	 *            the visual index of a column, <code>visualIndex</code>
	 * @return the column with the given visual index, or <code>null</code> if
	 *         an error occurs
	 */
	private STableColumn getColumnByVisualIndex(int visualIndex) {
		STableColumn[] columns = getColumns();
		// Linear scan; returns null when no column has that visual index.
		for (int index = 0; index < columns.length; index++) {
			if (columns[index].getVisualIndex() == visualIndex) {
				return columns[index];
			}
		}
		return null;
	}

	/**
	 * Set the explicit listener
	 * 
	 * @param body
	 * @param header
	 */
	public void setDefaultAccessibleListener(boolean body, boolean header) {

		// Listeners are created only when absent, so repeated calls never register one twice.
		if (body) {
			if (_bodyAccessibleListener == null) {
				initBodyAccessibleListener();
			}
		} else {
			if (_bodyAccessibleListener != null) {
				getBody().getAccessible().removeAccessibleListener(
						_bodyAccessibleListener);
				_bodyAccessibleListener = null;
			}
		}

		if (header) {
			if (_headerAccessibleListener == null) {
				initHeaderAccessibleListener();
			}
		} else {
			if (_headerAccessibleListener != null) {
				getHeader().getAccessible().removeAccessibleListener(
						_headerAccessibleListener);
				_headerAccessibleListener = null;
			}
		}
	}

	/**
	 * Make sure the last item is properly positioned at the bottom of the list
	 * but not go before the top item. <br>
	 * Since this method runs across turn of the event loop by the definition of
	 * fireFetchEvent signature, the caller of this method has to pass the
	 * postUIJob which will be executed in synchronized mode after the in-order
	 * fetches is done.
	 * 
	 */
	void ensureLastPositionAtBottom(int requestedLoadingPageNumber,
			DisplayUIJob postUIJob) {

		if (_inLoadingLastPage)
			return;

		// Only page 1 may start a fetch. fetchComplete calls back with the page number it receives
		// plus one, so when that equals the page passed in, the second call lands here, runs
		// postUIJob and stops, so there is at most one extra fetch round.
		if (requestedLoadingPageNumber > 1) {
			if (postUIJob != null)
				postUIJob.scheduleSync();
			return;
		}
		STableItem topItem = getTopItemInternal();

		if (topItem != null && !isFirstItem(topItem, getRootItem())) {
			STableItem bottomItem = getBottomItem(false);
			if (bottomItem == null) {
				if (postUIJob != null)
					postUIJob.scheduleSync();
				return;
			}
			if (isLastestItem(bottomItem, getRootItem())
					&& isSpaceLargerThanOneLineAtBottom()) {
				// try to see if there is more items to load
				STableItem lastItem = null;
				// numRows is a pixel height, not a row count: calcDestItem gets it negated to walk
				// upward from the bottom item, and convertPixelsToItems turns it into the item
				// count asked from the fetch.
				int numRows = bodyClientArea.height;
				try {
					lastItem = calcDestItem(bottomItem, -numRows, false);
				} catch (NoSuchTableItemException ex) {
					// fire event to try loading more items
					_inLoadingLastPage = true;
					int numItems = convertPixelsToItems(numRows);
					fireFetchEvent(ex.parent, ex.lastItem, numItems, ex.type,
							new Integer(requestedLoadingPageNumber),
							new FetchCompleteListener() {
								public void fetchInterruptted() {
									_inLoadingLastPage = false;
								}

								public void fetchComplete(Object data) {
									_inLoadingLastPage = false;
									Integer pageNuber = (Integer) data;
									ensureLastPositionAtBottom(
											pageNuber.intValue() + 1,
											postUIJob);
								}
							});
					return;
				}

				// Only move the top upward, so the last item sits at the bottom without scrolling
				// past the current top.
				if (lastItem != null && lastItem.isBefore(topItem)) {
					setTopItemInternal(lastItem);
				}
			}
			// Every path that does not hand postUIJob to a fetch callback runs it here or in the
			// branches above.
			if (postUIJob != null)
				postUIJob.scheduleSync();
		} else {
			if (postUIJob != null)
				postUIJob.scheduleSync();
		}
	}

	/**
	 * Add focus changed listener, which will be notified when focus in
	 * <code>STable</code> is changed.
	 * 
	 * @param listener
	 *            The focus changed listener
	 */
	public void addFocusChangedListener(IFocusChangedListener listener) {
		// The list is created on first use; the same listener added twice is kept twice.
		if (_focusChangedListeners == null) {
			_focusChangedListeners = new LinkedList();
		}
		_focusChangedListeners.add(listener);
	}

	/**
	 * Remove focus changed listener, which will no longer be notified when
	 * focus in <code>STable</code> is changed.
	 * 
	 * @param listener
	 *            The focus changed listener
	 */
	public void removeFocusChangedListener(IFocusChangedListener listener) {
		if (_focusChangedListeners != null) {
			_focusChangedListeners.remove(listener);
		}
	}

	/**
	 * @param itemTrimming
	 */
	public void setItemTrimming(boolean itemTrimming) {
		_itemTrimmingEnabled = itemTrimming;
	}

	/**
	 * 
	 * @return boolean
	 */
	public boolean getItemTrimming() {
		return _itemTrimmingEnabled;
	}

	/**
	 * Trim all items after the given item from its parent's children.
	 * @param item
	 */
	public void trimItems(STableItem item) {
		if (item == null || item.isDisposed())
			return;
		// Children are held as a linked list of ArrayList groups; the running sum of group sizes
		// locates the group at the item's flat index.
		int index = item.getParent().indexOf(item);

		ListIterator iter = item.getParent().getChildrenList().getLinkedList()
				.listIterator();
		int sum = 0;
		ArrayList group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			if (sum >= index) {
				break;
			}
		}
		// drop the groups following the one holding the item
		while (iter.hasNext()) {
			iter.next();
			iter.remove();
		}
		if (group != null && group.size() > 0) {
			int groupIndex = group.indexOf(item);
			int size = group.size();
			// Removes at the fixed position groupIndex + 1 because ArrayList shifts the remaining
			// elements left; with a group of 5 and groupIndex 1, three removals leave 2 items.
			for (int i = groupIndex + 1; i < size; i++) {
				group.remove(groupIndex + 1);
			}
		}
	}

	/**
	 * Trim items from start to end.
	 * @param start
	 * @param end
	 */
	private synchronized void trimItems(STableItem start, STableItem end) {
		if (end == null || start == null)
			return;
		int startIndex = start.getParent().indexOf(start);
		int endIndex = end.getParent().indexOf(end);

		ListIterator iter = end.getParent().getChildrenList().getLinkedList()
				.listIterator();
		int sum = 0;
		ArrayList group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			// Stops on the group holding end: with group sizes 3 and 4 and endIndex 4, the sum
			// reaches 7 > 4 on the second group.
			if (sum > endIndex) {
				break;
			}
		}
		// Groups after end's group are candidates; trimItems(group) decides whether each is
		// dropped.
		if (iter.hasNext()) {
			STableItem last = (STableItem) group.get(group.size() - 1);
			CollectionPosition lastCP = last.getCollectionPosition();

			boolean firstOne = true;

			while (iter.hasNext()) {
				group = (ArrayList) iter.next();
				if (firstOne) {
					firstOne = false;
					
					STableItem item = (STableItem) group.get(0);
					CollectionPosition position = item.getCollectionPosition();
					
					// The group right after end's group is trimmed only when the comparator result
					// for its first position against end's group's last position is not +1 or -1.
					if (Math.abs(getCpComparator().compare(position, lastCP)) != 1) {
						if (trimItems(group)) {
							iter.remove();
						}
					}
				} else {
					if (trimItems(group)) {
						iter.remove();
					}
				}
			}
		}

		iter = start.getParent().getChildrenList().getLinkedList()
				.listIterator();
		
		sum = 0;
		int count = 0;
		group = null;
		while (iter.hasNext()) {
			group = (ArrayList) iter.next();
			sum += group.size();
			if (sum > startIndex) {
				break;
			}
			count++;
		}
		// count is the number of groups wholly before start's group; with none there is nothing
		// above to trim.
		if (count < 1) {
			return;
		}
		// Steps back over start's group so the backward walk begins with the group before it.
		iter.previous();

		STableItem first = (STableItem) group.get(0);
		CollectionPosition firstCP = first.getCollectionPosition();
		boolean firstOne = true;

		while (iter.hasPrevious()) {
			group = (ArrayList) iter.previous();
			if (firstOne) {
				firstOne = false;
				
				STableItem item = (STableItem) group.get(group.size() - 1);
				CollectionPosition position = item.getCollectionPosition();
				
				// Mirror of the rule above: the group just before start's group is kept when its
				// last position compares as +1 or -1 against start's group's first position.
				if (Math.abs(getCpComparator().compare(firstCP, position)) != 1) {
					if (trimItems(group)) {
						iter.remove();
					}
				}
			} else {
				if (trimItems(group)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Trim items from top to bottom.
	 */
	public void trimItems() {
		// Only virtual tables with trimming enabled drop items; everything outside the visible
		// top-to-bottom range is a candidate.
		if (!isVirtualTable() || !_itemTrimmingEnabled)
			return;

		STableItem top = getTopItem();
		STableItem bottom = getBottomItem(true);
		trimItems(top, bottom);
		
		// Layout is recomputed after the child lists may have shrunk.
		internalJustify();
	}
	
	/**
	 * Trimming is all or nothing. If any item in the pool is selected, focused, pressed, the top
	 * item, or expanded with children, nothing is disposed and false is returned. Otherwise every
	 * item is removed from the pool and disposed, and the table is marked not justified. An empty
	 * pool returns true and changes nothing.
	 */
	private boolean trimItems(ArrayList pool) {
		// never throw out "special" items, i.e. selected or focused
		if (hasSpecialItem(pool)) {
			return false;
		}
		for (ListIterator iter = pool.listIterator(); iter.hasNext(); ) {
			STableItem item = (STableItem) iter.next();
			iter.remove();
			
			item.removeAll();
			item.dispose();
			setJustified(false);
		}
		return true;
	}
	
	private boolean hasSpecialItem(ArrayList items) {
		for (int i = 0; i < items.size(); i++) {
			if (isSpecialItem((STableItem)items.get(i))) {
				return true;
			}
		}
		
		return false;
	}
	
	private boolean isSpecialItem(STableItem item) {
		boolean result = false;
		
		if (item.isSelected() || item.isFocused() || item.equals(getMouseDownItem()) || item.equals(getTopItemInternal()) || (item.isExpanded() && item.hasChildren())) {
			result = true;
		}
		
		return result;    
	}
	
	@Override
	public void update() {
		if (getHeaderVisible()) {
			getHeader().update();
		}
		
		getBody().update();
	}

	/**
	 * Sets the table item that is used to specify the editor associated with the control.
	 * @param editControl The editor control.
	 * @param layoutData The layout data of the editor.
	 * @param editItem The table item to edit.
	 * @param editColumn The column in which to edit
	 */
	public void setEditor(Control editControl, ControlEditorLayoutData layoutData, STableItem editItem, int editColumn) {
		_editControl = editControl;
		_ceLayoutData = layoutData;
		_editItem = editItem;
		_editColumn = getColumn(editColumn);
		
		adjustEditControl();
		
		if (editControl != null && !editControl.isDisposed()) {
			editControl.setVisible(true);
			ensureEditorIsVisible();
		}
	}

	public void setEditor(Control editControl, ControlEditorLayoutData ceLayoutData, STableItem editItem, STableCell editCell) {
		_editControl = editControl;
		_ceLayoutData = ceLayoutData;
		_editItem = editItem;
		_editCell = editCell;
		
		adjustEditControl();
		
		if (editControl != null && !editControl.isDisposed()) {
			editControl.setVisible(true);
			ensureEditorIsVisible();
		}
	}
	
	public void setEditCell(STableCell editCell) {
		_editCell = editCell;
	}
	
	/**
	 * For cell editing, make sure that the editor is always visible.
	 */
	private void ensureEditorIsVisible() {
		if (_editControl == null || _editColumn == null ||_editItem == null) {
			return;
		}
	
		Rectangle editorBounds = _editControl.getBounds();
		int targetX = 0;

		boolean scroll = false;
		Rectangle clientArea = getCopy(bodyClientArea);		

		if (editorBounds.x < 0) {
			Rectangle cellBounds = getCellBounds(_editItem, _editColumn);

			scroll = true;
			if (editorBounds.width > clientArea.width || cellBounds.width > clientArea.width) {
				// For super wide columns, line up the left edges.
				targetX = editorBounds.x;
			} else {
				// Use the minimum and take the blank space on the right if possible.
				targetX = Math.min(editorBounds.x, cellBounds.x);
			}
		} else {
			Rectangle cellBounds = getCellBounds(_editItem, _editColumn);
			
			if (((editorBounds.x + editorBounds.width) > clientArea.width) || ((cellBounds.x + cellBounds.width) > clientArea.width)) {
				scroll = true;
				if (editorBounds.width > clientArea.width || cellBounds.width > clientArea.width) {
					// Prefer showing the left edge.
					targetX = editorBounds.x;
				} else {
					// Use the maximum so that the right edges become visible.
					int rightSide = Math.max(editorBounds.x + editorBounds.width, cellBounds.x + cellBounds.width);
					targetX = rightSide - clientArea.width;
				}
			}
		}
		
		// After scrolling, the horizontal origin has changed, so the editor must be laid out again
		// before the scroll bars are updated.
		if (scroll) {
			scrollHorizontal(targetX, true);
			adjustEditControl();
			adjustScrollBars();
		}
	}
	
	/**
	 * Check if the table has an editor.
	 */
	public boolean hasEditor() {
		if (_editControl != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns the editor control.
	 */
	public Control getEditor() {
		return _editControl;
	}
	
	/**
	 * Returns the control editor layout data.
	 */
	ControlEditorLayoutData getControlEditorLayoutData() {
		return _ceLayoutData;
	}
	
	/**
	 * Adjusts editor.
	 */
	void adjustEditControl() {
		if (_editControl == null || _editControl.isDisposed() || _editItem == null || _editItem.isDisposed() || _ceLayoutData == null) {
			return;
		}

		STableCell cell = _editItem.getCell(_editColumn.getVisualIndex());
		if (cell == null) {
			return;
		}
		Rectangle contentBounds = cell.getContentBounds(getCellBounds(_editItem, _editColumn));
		Rectangle clientArea = getCopy(bodyClientArea);

		// Support offsetting editor from image.
		if (getControlEditorLayoutData().isOffsetFromImage()) {
			Object nullImage = null;
			Rectangle imageSize = _editItem.getImageBounds(_editColumn.getIndex());
			if (!imageSize.isEmpty()) {
				// Starts the editor after the image. For example, content x 10 and width 100 with
				// image x 12 and width 16 give an offset of 2, a new x of 28 and a width of 82.
				int imageOffset = imageSize.x - contentBounds.x;
				contentBounds.x = contentBounds.x + imageOffset + imageSize.width;
				contentBounds.width = contentBounds.width - imageOffset - imageSize.width;
			}
		}
		
		// Vertical shifting.
		if (isVerticalDisplay()) {
			int offset = 0;
			Integer offsetInt = (Integer)cell.getData("v_offset");
			if (offsetInt != null) {
				offset = offsetInt.intValue();
			}
			contentBounds.x = contentBounds.x + offset;
			contentBounds.height = contentBounds.height + getCellPaddingBottom() + getCellPaddingTop();
		}
		
		// Clip to the client area.
		if ((contentBounds.x + contentBounds.width) > clientArea.width) {
		    contentBounds.width = Math.max(0, clientArea.width - contentBounds.x);
		}
		if ((contentBounds.y + contentBounds.height) > clientArea.height) {
		    contentBounds.height = Math.max(0, clientArea.height - contentBounds.y);
		}
			
		// Set the layout x,y to the current loc.
		Rectangle newBounds = new Rectangle(contentBounds.x, contentBounds.y, _ceLayoutData.getMinimumWidth(), _ceLayoutData.getMinimumHeight());
		// A minimum of SWT.DEFAULT means the editor's preferred size is used in that dimension.
		if (newBounds.width == SWT.DEFAULT || newBounds.height == SWT.DEFAULT) {			
			Point prefSize = _editControl.computeSize(newBounds.width, newBounds.height);
			if (newBounds.width == SWT.DEFAULT) {
				newBounds.width = prefSize.x;
			}
			if (newBounds.height == SWT.DEFAULT) {
				newBounds.height = prefSize.y;
			}
		}
		
		// Grabbing fills the content area but never shrinks below the minimum, so the editor can
		// still extend past the clipped area.
		if (_ceLayoutData.getGrabHorizontal()) {
			newBounds.width = Math.max(contentBounds.width, _ceLayoutData.getMinimumWidth());
		}
		
		if (_ceLayoutData.getGrabVertical()) {
			newBounds.height = Math.max(contentBounds.height, _ceLayoutData.getMinimumHeight());
		}
		
		// When the editor is wider than the content, RIGHT and CENTER move x left of the content.
		// CENTER uses integer division, so an odd remainder is dropped.
		if (_ceLayoutData.getHorizontalAlignment() != SWT.LEFT) {
			if (_ceLayoutData.getHorizontalAlignment() == SWT.RIGHT) {
				newBounds.x = contentBounds.x + contentBounds.width - newBounds.width;
			} else if (_ceLayoutData.getHorizontalAlignment() == SWT.CENTER) {
				newBounds.x = contentBounds.x + (contentBounds.width - newBounds.width) / 2;
			}
		}
		// Any other vertical alignment keeps the editor at the content's top.
		if (_ceLayoutData.getVerticalAlignment() == SWT.CENTER) {
			newBounds.y = contentBounds.y + (contentBounds.height - newBounds.height) / 2;
		} else if (_ceLayoutData.getVerticalAlignment() == SWT.BOTTOM) {
			newBounds.y = contentBounds.y + contentBounds.height - newBounds.height;
		}
		
		_editControl.setBounds(newBounds);
	}
	
	/**
	 * Get the table item being edited.
	 * @return the STableItem of the cell being edited.
	 */
	public STableItem getEditItem() {
		return _editItem;
	}
	
	/**
	 * Get the column being edited.
	 */
	public int getEditColumn() {
		// Returns -1 when no column is being edited or that column is disposed.
		if (_editColumn == null || _editColumn.isDisposed()) {
			return -1;
		}
		return _editColumn.getIndex();
	}
	
	private STableItem getMouseDownItem() {
        return _mouseDownItem;
    }

    private void setMouseDownItem(STableItem mouseDownItem) {
        _mouseDownItem = mouseDownItem;
    }

    /**
     * Returns whether or not the table uses the vertical display.
     */
    public boolean isVerticalDisplay() {
    	return verticalDisplay;
    }

	private void initSelectedCell() {
		if (_focusItem != null && !_focusItem.isDisposed()) {
			setSelectedCell(_focusItem.getCell(0));
		}
	}
	
	/**
	 * Registers a listener for the specified user event targeted at a certain column in the table.
	 * @param eventType SWT.MouseEnter, SWT.MouseExit, SWT.MouseHover, SWT.Selection
	 * @param columnIndex The column to which the event should listen, -1 if the event is for any column.
	 * @param data An object to associate with the listener.
	 * @param listener The cell listener to call back when the defined cell event is fired.
	 */
	public void addCellListener(int eventType, int columnIndex, Object data, ICellListener listener) {
		if (cellListenerMap == null) {
			cellListenerMap = new CellListenerHashTable();
		}
		
		// Selection and hover listeners also record which columns react to them. For -1, this is
		// every column that exists at the time of the call; columns added later are not included.
		// Repeated calls add duplicate entries.
		cellListenerMap.addCellListener(columnIndex, eventType, data, listener);
		if (eventType == SWT.Selection) {
			_cellSelectionEnabled = true;
			// Enabling cell selection selects the first cell of the focused item, if there is one.
			initSelectedCell();
			if (columnIndex == -1) {
				for (int i = 0 ; i < getColumnCount(); i++) {
					_columnSelectable.add(new Integer(i));
				}
			} else {
				_columnSelectable.add(new Integer(columnIndex));
			}
		} 		
		if (eventType == SWT.MouseHover) {
			_cellHoverable = true;
			if (columnIndex == -1) {
				for (int i = 0 ; i < getColumnCount(); i++) {
					_columnHoverable.add(new Integer(i));
				}
			} else {
				_columnHoverable.add(new Integer(columnIndex));
			}
		}
	}
	
	/**
	 * Removes a listener from the cell listener list.
	 * @param listener The listener to remove.
	 */
	public void removeCellListener(ICellListener listener) {
		if (cellListenerMap != null) {
			cellListenerMap.remove(listener);
		}
	}

	// Given the Event and the widget the event is being sent to, this method creates the CellEvent and
	// send it to the interested listener.
	void notifyCellListener(Event event, Widget widget) {
		// On carbon, an event whose location lies outside the body bounds is dropped.
		if (SWT.getPlatform().equals("carbon")) { //$NON-NLS-1$
			Point eventLoc = getDisplay().map(getBody(), this, new Point(event.x, event.y));
			if (eventLoc != null && !getBody().getBounds().contains(eventLoc)) {
				// when event is over the edge, do not send cell property
				return;
			}
		}
		
		if (cellListenerMap != null) {
			STableColumn column = null;		
			if (widget == null || widget.isDisposed() || (!(widget instanceof STableItem))) {
				// For a header check-box event, the target item is taken from the table's
				// "tableItem" data.
				if (event.widget instanceof STableTitleBar) {
					// special handling of header mouse events on check box itself
					if (getData("tableItem") != null) {
						widget = (Widget)getData("tableItem");
						column = getColumn((STableItem)widget, new Point(event.x, event.y));
					}
				} else {
					column = getColumn(new Point(event.x, event.y));
				}
			} else {
				column = getColumn((STableItem)widget, new Point(event.x, event.y));
			}
			
			if (column == null)
				return;

			CellEvent cellEvent = new CellEvent(event, column.getIndex(), widget, widget.getData());
			
			// Listeners are called only when the target is an STableItem.
			if (widget instanceof STableItem) {
				ICellListener listeners[] = cellListenerMap.getCellListener(cellEvent.column, cellEvent.data, event.type);
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].cellResponse(cellEvent);
				}
			} else {
				// If it's not STableItem or it's disposed.
				return;
			}
		}
	}
	
    /**
     * Moves a given column from a current visual (not index) position to another visual position.
     * This does not change the index of the StableColumn.
     * 
     * @param sourceIndex The current visual position viz. current visual order, of the column to move
     * @param targetIndex The new visual position of the column
     * 
     */
    void moveColumn(int sourceIndex, int targetIndex) {      
        STableColumn[] visualColumns = getVisualColumns();
        
        // A child of a merged group is never moved alone; the move is redirected to its parent so
        // the whole group travels together.
        if (visualColumns[sourceIndex].parentColumn != null) {
        	sourceIndex = visualColumns[sourceIndex].parentColumn.getVisualIndex();
        }

        // A merged group occupies childrenSize + 1 consecutive slots starting at sourceIndex.
        // Moving right, targetIndex is the group's last slot. For example, source 1 with 2
        // children and target 5: columns at 4 and 5 shift to 1 and 2, and the group takes 3, 4 and
        // 5.
        if (visualColumns[sourceIndex].childrenColumn != null) {
			int childrenSize = visualColumns[sourceIndex].childrenColumn.size();
			if (sourceIndex < targetIndex) {
				for (int i = sourceIndex+childrenSize+1; i <= targetIndex; i++) {
					visualColumns[i].setVisualIndex(i-childrenSize-1);
				}
				for (int i = childrenSize; i >=0; i--) {
					visualColumns[sourceIndex+i].setVisualIndex(targetIndex+i-childrenSize);
				}
			} else {
				// Moving left, targetIndex is the group's first slot. For example, source 4 with 1
				// child and target 1: columns 1..3 shift to 3..5, and the group takes 1 and 2.
				for (int i = targetIndex; i < sourceIndex; i++) {
					visualColumns[i].setVisualIndex(i+childrenSize+1);
				}
				for (int i = 0; i <= childrenSize; i++) {
					visualColumns[sourceIndex+i].setVisualIndex(targetIndex+i);
				}				
			}			
		} else {
	        // visualColumns is a snapshot taken before any index changes, so the order of the
	        // setVisualIndex calls does not matter. For example, source 1 and target 3: columns 2
	        // and 3 become 1 and 2, and the source becomes 3.
	        if (sourceIndex < targetIndex) {
	            for (int i = sourceIndex; i < targetIndex; i++) {
	                visualColumns[i+1].setVisualIndex(i);
	            }
	        } else {
	            for (int i = targetIndex; i < sourceIndex; i++) {
	                visualColumns[i].setVisualIndex(i+1);
	            }
	        }
	        visualColumns[sourceIndex].setVisualIndex(targetIndex);
		}
        redraw();
    }
    
	public STableColumn[] getVerticalColumns() {
		// Returns an empty array unless the vertical display is on.
		if (isVerticalDisplay()) {
			STableColumn[] verticalColumns = new STableColumn[_verticalColumns.size()];
			_verticalColumns.toArray(verticalColumns);
			return verticalColumns;
		} else {
			return new STableColumn[0];
		}
	}
	
	public STableColumn[] getVisualColumns() {
		STableColumn[] visualColumns = new STableColumn[_tableColumns.size()];
		// The array always has one entry per column, filled by visual position.
		for (int i = 0; i < visualColumns.length; i++) {
			STableColumn column = getColumnByVisualIndex(i);
			visualColumns[i] = column;
		}
		return visualColumns;
	}

	public STableColumn getVisualColumn(Point loc) {
		int numColumns = getColumnCount();
		int x = -getHorizontalOrigin();
		
		STableColumn[] columns = getVisualColumns();
		
		// Frozen areas are checked first, in body coordinates that are not shifted by the
		// horizontal origin. The right frozen area starts at the narrower of the client width and
		// the table width, minus the right freeze width.
		if (isFreezeLeft || isFreezeRight) {
			int rightStart = (Math.min(bodyClientArea.width, getWidth()) - getRightFreezeColumnWidth());
			// check to see whether the loc is in left freeze columns
			if (loc.x >= 0 && loc.x <= getLeftFreezeColumnWidth()) {
				ArrayList columnList = getLeftFreezes();
				int xx = 0;
				for (int i=0; i<columnList.size(); i++) {
					STableColumn column = (STableColumn)columnList.get(i);
					// Hidden frozen columns take no space. A point past all visible frozen columns
					// gives null.
					if (!column.isHidden()) {
						xx += column.getWidth();
						if (loc.x < xx) {
							return column;
						}
					}
				}
				return null;
			} else if (loc.x >= rightStart && loc.x <= (Math.min(bodyClientArea.width, getWidth()))) {
				ArrayList columnList = getRightFreezes();
				int xx = (Math.min(bodyClientArea.width, getWidth()) - getRightFreezeColumnWidth());
				for (int i=0; i<columnList.size(); i++) {
					STableColumn column = (STableColumn)columnList.get(i);
					if (!column.isHidden()) {
						xx += column.getWidth();
						if (loc.x < xx) {
							return column;
						}
					}
				}
				return null;
			}
			x = -getHorizontalOrigin();
			for (int i = 0; i < numColumns; i++) {
				if (!columns[i].isHidden()) {
				// A merged parent covers its merged width, and its children are skipped so they
				// are never returned on their own.
				if (columns[i].childrenColumn != null) {
					x += columns[i].getMergedWidth();
					if (loc.x < x) {
						return columns[i];
					}
					i += columns[i].childrenColumn.size();
				} else {				
					x += columns[i].getWidth();								
					if (loc.x < x) {
						return columns[i];
					}
				}
			}
			}
			// if loc is not within displayable space do nothing
			return null;
		}
		
		for (int i = 0; i < numColumns; i++) {
			if (!columns[i].isHidden()) {
				if (columns[i].childrenColumn != null) {
					x += columns[i].getMergedWidth();
					if (loc.x < x) {
						return columns[i];
					}
					i += columns[i].childrenColumn.size();
				} else {				
					x += columns[i].getWidth();								
					if (loc.x < x) {
						return columns[i];
					}
				}
			} else if (isColumnMerged && columns[i].childrenColumn != null && columns[i].getFirstMergedVisualIndex() != -1) {
				x += columns[i].getMergedWidth();
				if (loc.x < x) {
					return columns[i];
				}
				i += columns[i].childrenColumn.size();
			}
		}
		
		// No column matches the given location.
		return null;
	} 

    /**
     * Returns the last column in terms of visual ordering.
     * 
     * @return STableColumn
     */
	STableColumn getLastVisualColumn() {
		// Requires at least one column; with none, the array index is -1 and an exception is
		// thrown.
		return getVisualColumns()[getColumnCount() - 1];
	}
	
	// keep track the order of all columns in a vertical grid in bottom up
	public ArrayList getVerticalLayout() {
		return verticalLayout;
	}
    
	// Clear all GUI items, selections, and focus. All other states, such as
	// column width, are maintained.
	public void init() {
		// Clear selection items.
		_topItem = null;
		_firstPosition = null;
		_lastPosition = null;
		_focusItem = null;
		_anchor = null;
		_mouseDownItem = null;
		_caretOn = false;
		_deltaVirtualCount = 0;
		_justified = false;
		_tallestRow = 0;
		
		// The fields above are reset even when there is no selection list. Items in the list lose
		// their selected and focused state, and their gutter state when gutter selection is on.
		if (_selectionList == null) {
			return;
		}
		
		for (ListIterator iter = _selectionList.listIterator(); iter.hasNext(); ){
			STableItem item = (STableItem) iter.next();
			item.setSelected(false);
			item.setFocused(false);
			if (gutterSelectionEnabled) {
				item.setStatusSelected(false);
			}
		}
		_selectionList.clear();			
	}
	
	/**
	 * Sets the alternate background color to be used when drawing table rows.
	 * @param color1 The color to use for even rows.
	 * @param color2 The color to use for odd rows.
	 * @param alternating whether rows are drawn in alternating colors
	 */
	public void setAlternateBackgroundColor(Color color1, Color color2, boolean alternating) {
		_alternateColor[0] = color1;
		_alternateColor[1] = color2;
		// True only when both colors are set and differ.
		altBgColorDiff = ((color1 != null) && (color2 != null) && !color1.equals(color2));
		_alternating = alternating;
	}
	
	/**
	 * Returns true if the table is drawing rows alternating colors.
	 * @return boolean
	 */
	public boolean isAlternateBackground() {
		return _alternating;
	}
	
	/**
	 * Returns the alternate color for the specified row.
	 * @param row The row for which to query the alternate color.
	 * @return Color
	 */
	public Color getAlternateColor(int row) {
		// Only rows 0 and 1 have colors; any other row returns null.
		if ((row <= 1) && (row >= 0)) {
			return _alternateColor[row];
		} else {
			return null;
		}
	}
	
	/**
	 * Sets if table cells should be highlighted by search.
	 * @param on boolean
	 */
	public void setHighlighting(boolean on) {
		_isHighlighting = on;
		// Only switching highlighting off repaints; switching it on waits for the next
		// highlighting call, which repaints.
		if (!_isHighlighting) {
			redraw();
		}
	}

	/**
	 * Returns true if table cells can be highlighted by search.
	 * @return boolean
	 */
	public boolean isHightlighting() {
		return _isHighlighting;
	}

	/**
	 * Sets the foreground colors for highlighting.
	 * @param colors Color[]
	 */
	public void setHightlightingColor(Color[] colors) {
		_highlightColors = colors;
	}

	/**
	 * Sets the search filter string.
	 * @param hltStrs String[]
	 */
	public void highlighting(String[] hltStrs) {
    	// default behaviour is a case independent search
		highlighting(hltStrs, true);
	}

    /**
     * Requires setHightlightingColor to have been called, because the color array is read here.
     * Null strings are skipped, and a repeated string keeps the color of its last occurrence.
     */
    public void highlighting(String[] hltStrs, boolean ignoreCase) {
    	HashMap newStrTbl = new HashMap();
    	
    	// associate the highlighting colors with the filter strings
    	int minLen = Math.min(hltStrs.length, _highlightColors.length);    	
		for (int i = 0; i < minLen; i++) {
			if (hltStrs[i] != null) {
				newStrTbl.put(hltStrs[i], _highlightColors[i]);
			}
		}
		
		// If there are more hltStrs than specified Colors, the remaining strings
		// take the colors from the start of _highlightColors[]
		for (int i = 0; i < (hltStrs.length - minLen); i++) {
			if (hltStrs[minLen + i] != null) {
				newStrTbl.put(hltStrs[minLen + i], _highlightColors[i]);
			}
		}

		_isHighlighting = true;
    	highlighting(newStrTbl, ignoreCase);
    }

    void highlighting(HashMap newStrTbl, boolean ignoreCase) {
    	// The map is copied so later changes by the caller do not alter the active keywords. The
    	// flag is passed through unchanged as the ignore-case setting.
    	HashMap keywords = (HashMap)newStrTbl.clone();
   	
		boolean matchCase = ignoreCase;

		if (_searchObj == null) {
			_searchObj = new SearchObject(keywords, matchCase);
		} else {
			_searchObj.setKeywords(keywords);
			_searchObj._ignoreCase = matchCase;
		}
		
		redraw();
    }
    
    /**
     * Find the given keyboard data in the given TableItem.
     * 
     * @param findColumns columns to search in by STableColumn ID
     * @param findString The string, characters, or numbers to look for (cannot be <code>null</code>).
     * @param searchRoot Initial STableItem from which to begin search (can be <code>null</code>).
     * @param goForward The direction of the search.
     * @param findOnce <code>true</code> if need to find once, <code>false</code> otherwise.   
     * @return the next STableItem whose text (or that of its subitems) matches the first given searchString
     * 
     */
    public STableItem doQuickFind(String[] findColumns, String findString, STableItem searchRoot, boolean goForward, boolean findOnce) 
		throws NoSuchTableItemException {
    	STableItem result = searchRoot;
		STableItem.TreeVirtualIterator iterator = getItemVirtualIterator(searchRoot, false);
		
		boolean noMoreItems;
		// check to start
		if (goForward) {
			if (findOnce) {
				if (iterator.hasNext()) {
					iterator.next();
				}		
			}
			noMoreItems = iterator.hasNext() ? false : true;
		} else {
			if (findOnce) {
				if (iterator.hasPrevious()) {
					iterator.previous();
				}		
			}
			noMoreItems = iterator.hasPrevious() ? false : true;
		}
		
		while (!noMoreItems) {
			if (goForward) {
				result = (STableItem) iterator.next();
			} else {
				result = (STableItem) iterator.previous();
			}
			STableItem item = result;
			
			// When no columns are given, the list is built from all column ids on the first item
			// and reused for the rest.
			if (findColumns == null) {
				// all columns will be searched
				STableColumn[] columns = getColumns();
				if (columns == null) {
					return null;
				}
				findColumns = new String[columns.length];
				for (int i = 0; i < columns.length; i++) {
					findColumns[i] = (columns[i] == null) ? null : columns[i].getId();
				}
			}

			boolean found = false;
			for (int i = 0; i < findColumns.length; i++) {
				// An id with no matching column becomes -1, which searches every cell of the item.
				int column = -1;
				if (findColumns[i] != null) {
					STableColumn stableColumn = getColumn(findColumns[i]);
					if (stableColumn != null) {
						column = stableColumn.getIndex();
					}
				}
				
				// Matching here is always case-insensitive and starts at offset 0 of the cell
				// text.
				found = doItemQuickFind(item, column, findString, true, 0);
				if (found) {
					return item;
				}
			}

			// prepare to go to next item
			if (goForward) {
				noMoreItems = iterator.hasNext() ? false : true;	
			} else {
				noMoreItems = iterator.hasPrevious() ? false : true;	
			}
		}

		// When nothing matches, this returns the last item visited, or searchRoot if none was
		// visited, not null.
		return result;
    }

    // find the given string in the given TableItem
    private boolean doItemQuickFind(STableItem item, int searchColumn, String findString, 
            boolean ignoreCase, int keyPressCount) {
		if (findString == null) {
			return false;
		}
		// never search an entirely null item
		if (item == null) {
			return false;
		}
		
		boolean found = false;
		
		// search all columns
		if (searchColumn < 0) {
			for (int colIndex=0 ; colIndex < item.getCellCount(); colIndex++) {
				STableCell cell = item.getCell(colIndex);
				
				found = doCellQuickFind(cell, findString, ignoreCase, keyPressCount);
				if (found) {
					break;
				}
			}
		} else {
			STableCell cell = item.getCell(searchColumn);
			
			found = doCellQuickFind(cell, findString, ignoreCase, keyPressCount);
		}
		
		return found;
	}

	private boolean doCellQuickFind(STableCell cell, String findString, boolean ignoreCase, int keyPressCount) {
		if (cell == null) {
			return false;
		}
		
		String cellSrc = cell.getText();
		String searchSrc = findString;
		if (ignoreCase) {
			searchSrc = findString.toUpperCase();
			cellSrc = cellSrc.toUpperCase();
		}
		
		// keyPressCount is the offset in the cell text where the substring search begins.
		// Upper-casing uses the default locale.
		if (cellSrc.indexOf(searchSrc, keyPressCount)!=-1) {
			return true;
		}
		
		return false;		
	}

	public STableCell getEditCell() {
		return _editCell;
	}

	/**
	 * Sets the Left margin of the table
	 * 
	 * @param val
	 *            Left margin value
	 */
	public void setLeftMargin(int val) {
		// This writes straight into the layout and does not call layout() or redraw(). The same
		// holds for the other margin setters below.
		_tableLayout._leftMargin = val;
	}

	/**
	 * Sets the top margin of the table. This area is occupied by table column
	 * headers. Table headers may be invisible, but the margin would be present
	 * for that purpose.
	 * 
	 * @param val
	 *            - top margin value
	 */
	public void setTopMargin(int val) {
		_tableLayout._topMargin = val;
	}

	/**
	 * Sets the bottom margin of the table.
	 * 
	 * @param val
	 *            bottom margin
	 */
	public void setBottomMargin(int val) {
		_tableLayout._bottomMargin = val;
	}

	/**
	 * Sets the right margin of the table
	 * 
	 * @param val
	 *            right margin
	 */
	public void setRightMargin(int val) {
		_tableLayout._rightMargin = val;
	}

	/**
	 * Sets the header margin of the table
	 * 
	 * @param val
	 *            header margin value
	 */
	public void setBelowHeaderMargin(int val) {
		_tableLayout._belowHeader = val;
	}

	/**
	 * Sets the color of the table margin
	 * 
	 * @param color
	 *            color to be set
	 * 
	 */
	public void setMarginColor(Color color) {
		// The margin color is the canvas background, which shows around the body.
		setBackground(color);
	}

	/**
	 * Sets the background color of the Table
	 * 
	 * @param color
	 *            background color to be set for the table
	 */
	public void setBodyBackground(Color color) {

		// In high contrast the requested color is ignored and the system list background is used
		// instead.
		if (isHighContrast) {
			_body.setBackground(getDisplay().getSystemColor(
					SWT.COLOR_LIST_BACKGROUND));
		} else {
			_body.setBackground(color);
		}

	}

	/**
	 * Sets the twistie visible/invisible.
	 * 
	 * @param val
	 *            is true when twistie is to be visible else false.
	 */
	public void setTwistieVisible(boolean val) {
		_twitieVisible = val;
	}

	/**
	 * Returns the twistie visibilty
	 * 
	 * @return boolean - returns either true or false.
	 * 
	 */
	public boolean isTwistieVisible() {
		return _twitieVisible;
	}

	/**
	 * Specifies the image to be used for resolved column, which will indicate
	 * whether that row is a parent or a child.
	 * 
	 * @param img
	 *            Twistie image.
	 */
	public void setTwistieImage(Image img) {
		_twitieImg = img;
	}

	/**
	 * Returns the twistie Image
	 * 
	 * @return image
	 * 
	 */
	public Image getTwistieImage() {
		return _twitieImg;
	}

	/**
	 * Sets the thread line visible / invisible
	 * 
	 * @param val
	 *            - Whether to make the line visible or invisible
	 */
	void setThreadLineVisible(boolean val) {
		_indentLineVisible = val;
	}

	/**
	 * Indicates whether the thread line (indent line) is visible or not.
	 * 
	 * @return Whether the thread line is visible or not.
	 */
	boolean isThreadLineVisible() {
		return _indentLineVisible;
	}

	/**
	 * Sets the indent margin value
	 * 
	 * @param value
	 */
	public void setIndentMargin(int value) {
		_indentMargin = value;
	}

	/**
	 * Gets the indent margin value
	 * 
	 * @return int indent margin
	 */
	public int getIndentMargin() {
		return _indentMargin;
	}

	/**
	 * Sets the status line information on the TableMargin objects.
	 * 
	 * @param data
	 *            Array of status info objects to be set on a table margin
	 *            object.
	 */
	public void setStatus(TableMarginStatus[] data) {
		// This does nothing while gutter selection is disabled or no margin exists. The data is
		// given to the margin first, so each item's initStatus() runs after the margin already
		// holds it. Layout and redraw run after all items are re-initialised.
		if (!gutterSelectionEnabled)
			return;
		if (_margin != null) {
			_margin.setStatus(data);

			for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
				STableItem item = (STableItem) vl.next();
				item.initStatus();
			}

			layout();
			redraw();
		}
	}

	/**
	 * Returning early when the value is unchanged keeps a second margin from being created over
	 * the first, and keeps a disable call from reaching dispose() on a null margin.
	 */
	public void setGutterSelection(boolean gutterSelectionEnabled) {
		if (this.gutterSelectionEnabled == gutterSelectionEnabled)
			return;
		this.gutterSelectionEnabled = gutterSelectionEnabled;

		// The new margin copies the header visibility. Existing items are then pointed at it, so
		// items created before gutter selection was turned on use this margin.
		if (gutterSelectionEnabled) {
			_margin = new STableMargin(this, 1310728);
			if (getHeaderVisible()) {
				_margin.setTableMarginHeaderVisible(true);
			}

			hookMarginItemStatus();

			layout();
			redraw();
		} else {
			// The margin is disposed and then nulled, so getSelectionMargin() and
			// getSelectionMarginBounds() return null afterwards. Item status is cleared after
			// that.
			_margin.dispose();
			_margin = null;

			removeItemStatus();
			layout();
			redraw();
		}
	}

	/**
	 * Method to set Tall Row Scrolling Enable/Disable
	 * 
	 * @param value
	 *            boolean to indicate whether Tall row scrolling is enabled or
	 *            disabled
	 */
	public void setTallRowScrolling(boolean value) {
		if (_tallRowScrollingEnabled != value)
			_tallRowScrollingEnabled = value;
	}

	/**
	 * Method to check if Tall row Scrolling enabled or not. Default is disabled
	 * 
	 * @return true if enabled, else false
	 */
	public boolean isTallRowScrolling() {
		return _tallRowScrollingEnabled;
	}

	/**
	 * Sets whether TallRowScrolling is in progress
	 * 
	 * @param value whether tall row scrolling is in progress
	 */
	void setInTallRowScroll(boolean value) {
		this.isInTallRowScroll = value;
	}
	
	/**
	 * Returns isInTallRowScroll flag
	 * 
	 * @return boolean isInTallRowScroll flag
	 */
	boolean isInTallRowScroll() {
		return isInTallRowScroll;
	}

	private void hookMarginItemStatus() {
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();

			STableMarginItem marginItem = item.getMarginItem();
			// Items without a margin item are skipped rather than given one.
			if (marginItem == null)
				continue;

			marginItem.setParentMargin(_margin);
		}
	}

	private void removeItemStatus() {
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();

			item.clearStatus();
		}
	}

	public boolean getGutterSelectionEnabled() {
		return gutterSelectionEnabled;
	}

	/**
	 * Returns the selection margin for the table.
	 * 
	 * @return Selection margin for the table.
	 */
	STableMargin getSelectionMargin() {
		return _margin;
	}

	/**
	 * Return the bounds that the selection margin occupies.
	 * 
	 * @return Bounds that the selection margin occupies.
	 */
	public Rectangle getSelectionMarginBounds() {
		// This returns null while gutter selection is disabled.
		if (_margin != null)
			return _margin.getBounds();
		return null;
	}

	public void setSelectionMarginBorderVisible(boolean value) {
		selectionMarginBorderVisible = value;
	}

	/**
	 * Check wether the selection margin border is visible
	 * 
	 * @return Border visible
	 */
	boolean getSelectionMarginBorderVisible() {
		return selectionMarginBorderVisible;
	}

	/**
	 * Get the image for the selected row.
	 * 
	 * @return Image for the selected row
	 */
	Image getSelectedImage() {
		return selectedImage;
	}

	/**
	 * This is ignored while gutter selection is disabled, so gutter selection has to be turned on
	 * before a listener is registered. Unlike setStatus, it calls layout() but not redraw().
	 */
	public void setStatusListener(IStatusChangeListener value) {
		if (!gutterSelectionEnabled)
			return;
		statusChangeListener = value;
		for (ListIterator vl = this.getItemListIterator(); vl.hasNext();) {
			STableItem item = (STableItem) vl.next();
			item.initStatus();
		}
		layout();
	}

	/**
	 * Compares two instances of TableMarginStatus[].
	 * 
	 * @param a
	 *            Array 1
	 * @param b
	 *            Array 2
	 * @return True if the same.
	 */
	boolean equalsTableMarginStatus(TableMarginStatus[] a, TableMarginStatus[] b) {
		// Null on either side counts as not equal, even when both are null. Arrays of different
		// length are never equal. The elements of a must be non-null, because each is compared
		// with equals(). The result is false if any single pair differs.
		if (a == null || b == null)
			return false;
		if (a.length != b.length)
			return false;
		boolean same = true;
		for (int i = 0; i < a.length; i++) {
			if (a[i].equals(b[i]) == false) {
				same = false;
			}
		}
		return same;
	}

	/**
	 * This always returns true, whether or not the status changed. With no listener, or when the
	 * listener returns null, the item keeps its current status. The item is only updated and
	 * redrawn when the returned array differs from the current one. A null current status never
	 * compares equal, so any non-null result is applied in that case. e.item must be an
	 * STableItem, or the cast fails.
	 */
	boolean fireStatusChangeEvent(Event e) {
		if (statusChangeListener == null) {
			return true;
		}
		boolean applied = false;
		STableItem item = (STableItem) e.item;
		TableMarginStatus[] before = item.getStatus();
		TableMarginStatus[] after = statusChangeListener.StatusChanged(e);
		if (after == null) {
			return true;
		}
		applied = !equalsTableMarginStatus(before, after);
		if (applied) {
			item.setStatus(after);
			item.redraw();
		}
		return true;
	}

	/**
	 * Sets whether focus border should be drawn around selected cells.
	 * 
	 * @param value
	 *            Flag to indicate whether to draw the focus border or not.
	 */
	public void setShowFocusBorder(boolean value) {
		showFocusBorder = value;
	}

	/**
	 * Returns whether focus border should be drawn around selected cells.
	 * 
	 * @return Flag to indicate whether to draw the focus border or not.
	 */
	boolean getShowFocusBorder() {
		return showFocusBorder;
	}

	/**
	 * Returns the status change listener for the table.
	 * 
	 * @return the status change listener for the table. Could be null if none
	 *         registered.
	 */
	IStatusChangeListener getStatusChangeListener() {
		return statusChangeListener;
	}

	/**
	 * Sets the thread visible / invisible. Currently the thread is mean to draw
	 * the border of the thread
	 * 
	 * @param val
	 *            - Whether to make the line visible or invisible
	 */
	void setThreadBorderVisible(boolean val) {
		_isThreadBorderVisible = val;
	}

	/**
	 * Sets the background color of the thread.
	 * 
	 * @param color
	 * 
	 */
	void setThreadBackgroundColor(Color color) {
		_threadBackgroundColor = color;

	}

	/**
	 * Sets the background color of the thread header.
	 * 
	 * @param color
	 * 
	 */
	void setThreadHeaderBackgroundColor(Color color) {
		_threadHeaderBackgroundColor = color;

	}

	/**
	 * Sets the margin of a thread border
	 * 
	 * @param value
	 */
	void setThreadBorderMargin(int value) {
		_threadBorderMargin = value;
	}

	/**
	 * Gets the thread border margin value
	 * 
	 * @return int Thread border margin
	 */
	int getThreadBorderMargin() {
		return _threadBorderMargin;
	}

	/**
	 * This method indicates whether the thread is visible or not.
	 * 
	 * @return Whether the thread is visible or not.
	 */
	boolean isThreadBorderVisible() {
		return _isThreadBorderVisible;
	}

	/**
	 * @return Color Returns color used in background of the Thread.
	 */
	Color getThreadBackgroundColor() {
		return _threadBackgroundColor;
	}

	/**
	 * @return Color Returns color used in background of the Thread headers
	 */
	Color getThreadHeaderBackgroundColor() {
		return _threadHeaderBackgroundColor;
	}

	/**
	 * Determines whether this table uses text truncation.
	 * 
	 * @return boolean True if text would be truncated.
	 */
	public boolean isTextTruncation() {
		return _isTextTruncation;
	}

	/**
	 * Sets whether this table uses text truncation.
	 * 
	 * @param value
	 *            True if text would be truncated.
	 */
	public void setTextTruncation(boolean value) {
		_isTextTruncation = value;
	}

	/**
	 * Verifies if the cell passed is selectable or not.
	 * 
	 * @param tableCell
	 *            Cell to be verified.
	 * @return Whether the cell is selectable or not.
	 */
	private boolean isCellSelectable(STableCell tableCell) {
		// _columnSelectable holds Integer column indices. An entry of -1 makes every column
		// selectable wherever it appears in the list. An empty list means no cell is selectable.
		int cellIndex = tableCell._parentColumn.getIndex();
		int listSize = _columnSelectable.size();
		for (int i = 0; i < listSize; i++) {
			Integer intObject = (Integer) _columnSelectable.get(i);
			if (intObject.intValue() == cellIndex)
				return true;
			else if (intObject.intValue() == -1) // Check if all columns are
													// selectable was set
				return true;
		}
		return false;

	}

	/**
	 * Calls for re-rendering the cell that has been selected.
	 * 
	 * @param tableCell
	 *            Cell to redraw.
	 */
	private void setSelectedCell(STableCell tableCell) {
		// The previous cell is deselected, and its row redrawn, before the new one is marked.
		// Passing the currently selected cell leaves it selected. tableCell must not be null.
		if (_selectedCell != null) {
			_selectedCell.setSelected(false);
			_selectedCell.getParentRow().redraw();
		}
		_selectedCell = tableCell;
		tableCell.setSelected(true);
		tableCell.getParentRow().redraw();

		// fire Focus accessibility event
		fireFocusAccessibilityEvent();
	}

	/**
	 * Method to check if Cell Selection is enabled or not.
	 * 
	 * @return true if enabled, else false
	 */
	public boolean isCellSelectionEnabled() {
		return _cellSelectionEnabled;
	}

	/**
	 * Method to disable Cell selection
	 * 
	 */
	public void disableCellSelection() {
		_cellSelectionEnabled = false;
	}

	/**
	 * Method to disable cell hover
	 * 
	 */
	public void disableCellHover() {
		_cellHoverable = false;
	}

	/**
	 * Sets whether cells can be hovered.
	 * 
	 * @param value
	 *            boolean to indicate value that cellhover should be set
	 */
	public void setCellHoverable(boolean value) {
		_cellHoverable = value;
	}

	/**
	 * Sets the images to be displayed in the header of a sort enabled column.
	 * 
	 * @param img1
	 *            Image to be shown when column is clickable but not sorted
	 * @param img2
	 *            Image to be shown when column is sorted (ASCENDING)
	 * @param img3
	 *            Image to be shown when column is sorted (DESCENDING)
	 */
	public void setSortIndicatorImage(Image img1, Image img2, Image img3) {
		// A null argument keeps the previous image, so a single sort image can be replaced on its
		// own.
		if (img1 != null)
			isSortableImage = img1;
		if (img2 != null)
			ascendingSortImage = img2;
		if (img3 != null)
			descendingSortImage = img3;
	}

	/**
	 * Sets the type of the twistie image to be used.
	 * 
	 * @param img1
	 *            Minus twistie image
	 * @param img2
	 *            Plus twistie image
	 */
	public void setTwistieImages(Image img1, Image img2) {
		// A null argument keeps the previous twistie image.
		if (img1 != null)
			minusImage = img1;
		if (img2 != null)
			plusImage = img2;
	}

	/**
	 * Sets the type of the twistie image to be used.
	 * 
	 * @param img1
	 *            Minus twistie image
	 * @param img2
	 *            Plus twistie image
	 * @param img3
	 *            Twistie image for the selection
	 */
	public void setTwistieImages(Image img1, Image img2, Image img3) {
		setTwistieImages(img1, img2);
		// Unlike the other two images, the selection image is assigned even when it is null.
		selImage = img3;
	}

	/**
	 * Sets the image to be displayed as highlighted for the selected rows in
	 * the margin.
	 * 
	 * @param img
	 *            Image to be shown as the highlight.
	 */
	public void setSelectedImage(Image img) {
		// Null is ignored, and the previous image is kept.
		if (img != null)
			selectedImage = img;
	}

	/**
	 * Returns the minus twistie image.
	 * 
	 * @return Minus twistie image.
	 */
	Image getMinusImage() {
		return minusImage;
	}

	/**
	 * Returns the plus twistie image.
	 * 
	 * @return Plus twistie image.
	 */
	Image getPlusImage() {
		return plusImage;
	}

	/**
	 * Returns the twistie image for the selection.
	 * 
	 * @return Twistie image for the selection.
	 */
	Image getSelImage() {
		return selImage;
	}

	/**
	 * Adds the listener to the collection of listeners who will be notified
	 * when a column is changed, by sending it one of the messages defined in
	 * the listener interface.
	 * 
	 * @param listener
	 *            Listener to be notified
	 */
	@SuppressWarnings("unchecked")
	void addColumnSelectionListener(Listener listener) {
		// The list is created on first use, so it stays null until a listener is added.
		if (_columnSelectionListeners == null)
			_columnSelectionListeners = new LinkedList();

		_columnSelectionListeners.add(listener);
	}

	/**
	 * This method sets the table title visible/invisible.
	 * 
	 * @param val
	 *            Whether to make the table title visible or invisible
	 */
	public void setTitleVisible(boolean val) {
		_titleVisible = val;

		// Each call with true creates a new title bar. False only changes the flag and the redraw,
		// so getTitleBar() still returns any existing bar.
		if (val == true) {
			_tableTitle = new STableTitleBar(this, 0);
		}
		redraw();
	}

	/**
	 * Sets the table border style. Valid styles are 0, 1 and 2; other values
	 * are ignored.
	 * 
	 * @param style
	 *            Table border style.
	 */
	public void setTableBorderStyle(int style) {
		// Any other value leaves the current border style unchanged.
		if (style == TABLE_BORDER_NONE || style == TABLE_BORDER_RECT || style == TABLE_BORDER_ROUND) {
			_tableBorderStyle = style;
		}
	}

	/**
	 * Determines whether the table shadow effect is on or off.
	 * 
	 * @return boolean True if shadow effect is on.
	 */
	boolean getShadowVisible() {
		return _shadowVisible;
	}

	/**
	 * Makes a request to set the table style as 3D.
	 * 
	 * @param val
	 *            Whether 3D style is required or not.
	 */
	public void setShadowVisible(boolean val) {
		_shadowVisible = val;
	}

	/**
	 * Returns the STableTitleBar item. If titlebar is not visible then a null
	 * is returned.
	 * 
	 * @return title bar for the table.
	 */
	public STableTitleBar getTitleBar() {
		return _tableTitle;
	}

	boolean isTitleVisible() {
		return _titleVisible;
	}

	/**
	 * Returns the table border style as an integer.
	 * 
	 * @return Table border style as an integer.
	 */
	int getBorderStyle() {
		return _tableBorderStyle;
	}

	/**
	 * This method adds the listener to the collection of listeners who will be
	 * notified when a mouse over happens on Table Item
	 * 
	 * @param listener
	 *            listener to be added.
	 * 
	 */
	public void addMouseMoveListener(IMouseMoveListener listener) {
		_mouseMoveListeners.add(listener);
	}

	/**
	 * This method removes the listener to the collection of listeners who will
	 * be notified when a mouse over happens on Table Item
	 * 
	 * @param listener
	 *            listener to be removed.
	 */
	public void removeMouseMoveListener(IMouseMoveListener listener) {
		_mouseMoveListeners.remove(listener);
	}

	/**
	 * This method sends the mouse enter and exit events to the listeners
	 * 
	 * @param exitedItem
	 *            Table Item that lost the focus.
	 * @param enteredItem
	 *            Table Item that was hovered.
	 */
	private void fireMouseMoveListener(STableItem exitedItem,
			STableItem enteredItem) {
		// fire the listeners mouseEnter() and mouseExit() to the registered
		// listeners.
		Event enterEvent = new Event();
		enterEvent.item = enteredItem;

		Event exitEvent = new Event();
		exitEvent.item = exitedItem;

		// Each listener gets the enter event and then the exit event in the same pass, before the
		// next listener is called. Each event's item is whatever was passed in, null included.
		for (int i = 0; i < _mouseMoveListeners.size(); i++) {
			IMouseMoveListener listener = (IMouseMoveListener) _mouseMoveListeners
					.get(i);
			listener.mouseEnter(enterEvent);
			listener.mouseExit(exitEvent);
		}
	}

	/**
	 * This method will create a twistie column at the specified position, the
	 * twistie event is handled and the expand / collapse are the operations
	 * which are performed internally on the click on a Column Header of this
	 * certain column
	 * 
	 * @param colNum
	 *            int This is the column number where the twistie column has to
	 *            be inserted.
	 * 
	 */
	public void createTwistieColumn(int colNum) {
		// insert column only if colNum is between 0 to aboundary
		if (_tableColumns != null && colNum >= 0
				&& colNum <= _tableColumns.size()) {
			// set the twistie column attributes like width, height etc.
			_twistieColumn = new STableColumn(this,
					"ID_TWISTIE_RESOLVED", SWT.NONE,
					colNum);
			// This block only runs when colNum is from 0 to the current column count inclusive.
			// Passing the count appends the twistie column. Out-of-range values, or no column
			// list, leave _twistieColumn as it was.
			_twistieColumn.setExpandable(true); // set whether the twistie column
												// is expandable (to show or
												// hide children)
			_twistieColumn.setHidden(false);
			_twistieColumn.setIndentable(true);
			// The initial width is 50 pixels. The header is not clickable, but the user can still
			// resize the column.
			_twistieColumn.setWidth(50);
			_twistieColumn.setClickable(false);
			_twistieColumn.setResizable(true);
			_twistieColumn.setText("");
		}
	}

	/**
	 * @return Returns the search object associated with this table.
	 */
	SearchObject getSearchObject() {
		return _searchObj;
	}

	/**
	 * Returns the maximum allowed height of the container for a new control in
	 * this table.
	 * 
	 * @return Maximum allowed height of the container for a new control in this
	 *         table.
	 */
	int getMaxControlHeight() {
		// Body height - current row height.
		return bodyClientArea.height - getItemHeight();
	}

	/**
	 * Call for displaying children count for a root level row instead of twisty
	 * image.
	 * 
	 * @param value
	 *            boolean to indicate value for Whether to display children or
	 *            not.
	 */
	public void showChildrenCount(boolean value) {
		_showChildrenCount = value;
	}

	/**
	 * Determines whether to show children count instead of twisty image for a
	 * root level row.
	 * 
	 * @return Whether to show the count of children or not.
	 */
	public boolean isShowChildrenCount() {
		return _showChildrenCount;
	}

	/**
	 * Method which sets data for the table. Especially used for setting class
	 * and ID for CSS styling.
	 * 
	 * @see org.eclipse.swt.widgets.Widget#setData(java.lang.String,
	 *      java.lang.Object)
	 */
	@Override
	public void setData(String key, Object value) {
		super.setData(key, value);
		// The key is matched case-insensitively, so "Class" and "ID" also restyle the table. Only
		// String values update the skin's top item. Other keys are just stored by the superclass.
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) {
			if (styledSkin != null && value instanceof String) {
				styledSkin.setTopItem((String) value);
			}

			// The StyleService is looked up by its class name in the display's data. Without one,
			// nothing is restyled.
			StyleService styleService = (StyleService) getDisplay().getData(
					StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}

	}
	
	/**
	 * Returns all styled elements within this table.
	 * 
	 * @return all styled elements within this table.
	 */
	public StyledElement[] getStyledElements() {
		// Get the class and id from this table (if set).
		String topItemCls = DefaultStyledElement.getElementClassFromWidget(this);
		String topItemId = DefaultStyledElement.getElementIdFromWidget(this);

		String topPseudoClass = null;
		if (styledSkin != null) {
			topPseudoClass = styledSkin.getTopItem();
		}
		// When the skin has no top item, "table" is used as the top-level element name.
		if (topPseudoClass == null) {
			topPseudoClass = "table";
		}

		final DefaultStyledElement topItem = new DefaultStyledElement(
				topPseudoClass, null, topItemCls, "normal", topItemId, styledSkin,
				this);
		final DefaultStyledElement rowItem = new DefaultStyledElement(topItem,
				"row", null, topItemCls, "normal", topItemId,
				styledSkin, this);
		final DefaultStyledElement rowItemFocus = new DefaultStyledElement(
				topItem, "row", null, topItemCls, "focus",
				topItemId, styledSkin, this);
		final DefaultStyledElement selectionItem = new DefaultStyledElement(
				rowItem, "primarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement selectionItemSecondary = new DefaultStyledElement(
				rowItem, "secondarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement gutterSelectionItem = new DefaultStyledElement(
				rowItem, "gutterPrimarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement gutterSelectionItemSecondary = new DefaultStyledElement(
				rowItem, "gutterSecondarySelection", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement rowHoverItem = new DefaultStyledElement(
				topItem, "row", null, topItemCls,
				"hover", topItemId, styledSkin,
				this);
		final DefaultStyledElement separatorItem = new DefaultStyledElement(
				topItem, "separator", null, topItemCls,
				"normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnHeaderItem = new DefaultStyledElement(
				topItem, "columnheader", null, topItemCls,
				"normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnItem = new DefaultStyledElement(
				columnHeaderItem, "column", null,
				topItemCls, "normal", topItemId, styledSkin, this);
		final DefaultStyledElement columnHoverItem = new DefaultStyledElement(
				columnHeaderItem, "column", null,
				topItemCls, "hover", topItemId,
				styledSkin, this);
		final DefaultStyledElement columnSortedItem = new DefaultStyledElement(
				columnItem, "sorted", null, topItemCls,
				"normal", topItemId, styledSkin, this);

		// These elements form a tree through their parent arguments. Row, separator and
		// column-header elements hang under topItem, selection elements under rowItem, column
		// elements under columnHeaderItem, and sorted under columnItem.
		return new StyledElement[] { topItem, rowItem, rowItemFocus,
				selectionItem, selectionItemSecondary, gutterSelectionItem,
				gutterSelectionItemSecondary, rowHoverItem, separatorItem,
				columnHeaderItem, columnItem, columnHoverItem, columnSortedItem };
	}

	/**
	 * Function to set whether native table used or not
	 * 
	 * @param value
	 *            boolean to indicate whether native or not
	 */
	public void setNative(boolean value) {
		// Only the flag is stored. Nothing else is changed here.
		_isNative = value;

	}

	@Override
	public void setVisible(boolean value) {
		// The parent item's justified flag is cleared before the visibility changes, whichever way
		// it changes.
		if (_parentItem != null) {
			_parentItem.setJustified(false);
		}
		super.setVisible(value);
	}

	/**
	 * Accessor method to get the column which has isExpandale as true.
	 * 
	 * @return STableColumn that is expandable, else null if none of the column
	 *         is expandable
	 */
	STableColumn getExpandedColumn() {
		// This returns the first expandable, non-hidden column in getColumns() order, so a hidden
		// expandable column is passed over.
		STableColumn columns[] = this.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].isExpandable() && !columns[i].isHidden())
				return columns[i];
		}
		return null;
	}

	/**
	 * Method to return Twistie Column
	 * 
	 * @return STableColumn
	 */
	public STableColumn getTwistieColumn() {
		return this._twistieColumn;
	}

	/**
	 * Enable/Disable making visible Horizontal bottom line for each row of table
	 * 
	 * @param val
	 *            true/false to enable/disable horizontal bottom line
	 */
	public void setBottomLineVisible(boolean val) {
		_borderLineVisible = val;
	}

	/**
	 * Gives status of Visible/Invisible
	 * 
	 * @return <code>true</code> if a horizontal bottom line is set visible
	 *         <code>false</code> if a horizontal bottom line is set invisible
	 */
	boolean getBottomLineVisible() {
		return _borderLineVisible;
	}

	/**
	 * Returns the string used to display an empty value. A default string value
	 * ' ' (Empty Space) is set by default.
	 * 
	 * @return This method returns the empty value String of the table else, no
	 *         value ' ' is returned in case of none.
	 */
	public String getSeparator() {
		return _separator;
	}

	/**
	 * Sets the string which is to be used for easy readability to fill values
	 * of cells supposedly 'empty'. A default String is set by default (One " "
	 * Character). Using this methods allows more than one character String to
	 * be named.
	 * 
	 * @param sep
	 *            String that is to be used for presentation.
	 */
	public void setSeparator(String sep) {
		_separator = sep;
	}

	/**
	 * Returns whether this table allows table selection on right click or not.
	 * 
	 * @return Whether this table allows table selection on right click or not.
	 */
	public boolean isAllowSelectionOnRightClick() {
		return _allowSelectionOnRightClick;
	}

	/**
	 * Sets whether this table allows table selection on right click or not.
	 * 
	 * @param value
	 *            Whether this table allows table selection on right click or
	 *            not.
	 */
	public void setAllowSelectionOnRightClick(boolean value) {
		_allowSelectionOnRightClick = value;
	}
	
	/**
	 * Attempts to display the specified text in the tool tip.
	 * 
	 * @param str
	 *            String to be displayed.
	 * @param style
	 *            Style of the tool tip. Valid styles are ICON_ERROR,
	 *            ICON_WARNING, ICON_INFORMATION, and none.
	 *            e.g. SWT.ICON_ERROR
	 */
	public void displayToolTipText(String str, int style) {
		this.displayToolTipText(str, style, null);
	}
	
	/**
	 * Attempts to display the specified text in the tool tip.
	 * 
	 * @param str
	 *            String to be displayed.
	 * @param style
	 *            Style of the tool tip. Valid styles are ICON_ERROR,
	 *            ICON_WARNING, ICON_INFORMATION, and none.
	 *            e.g. SWT.ICON_ERROR
	 * @param tipLocation
	 *            Point at which the tooltip should be located. Can be null.
	 */
	public void displayToolTipText(String str, int style, Point tipLocation) {
		// The tooltip is created lazily and recreated only after it has been disposed. The style
		// is fixed when it is created, so a different style passed later is ignored while the same
		// tooltip lives.
		if (_tTip == null || _tTip.isDisposed()) {
			_tTip = new ToolTip(getShell(), style);
		}
		// While the tooltip is showing, new text and location are dropped rather than queued.
		if (_tTip.isVisible()) {
			return;
		}
		
		// A null location keeps whatever location the tooltip already had.
		if (tipLocation != null) {
			_tTip.setLocation(tipLocation);
		}
		_tTip.setMessage(str);
		_tTip.setVisible(true);
	}
	
	/**
	 * Get control listeners added for this table.
	 * 
	 * @return control listeners added for this table.
	 */
	public ControlListener[] getControlListeners() {
		// This returns an empty array, never null, when no listener was ever added.
		if (_controlListeners == null) {
			return new ControlListener[0];
		}
		
		return (ControlListener[]) _controlListeners.toArray(new ControlListener[0]);
	}

	/**
	 * Adds ControlListener to the table
	 * 
	 * @param listener
	 *            listener to be added
	 */
	@Override
	public void addControlListener(ControlListener listener) {
		// The list is created on first use. The remove methods check for null because of this.
		if (_controlListeners == null) {
			_controlListeners = new LinkedList();
		}

		_controlListeners.add(listener);
	}

	/**
	 * Removes ControlListener from the table
	 * 
	 * @param listener
	 *            listener to be removed
	 */
	@Override
	public void removeControlListener(ControlListener listener) {
		if (_controlListeners != null)
			_controlListeners.remove(listener);
	}

	/**
	 * Adds ColumnLayoutListener to the table
	 * 
	 * @param listener
	 *            listener to be added
	 */
	public void addColumnLayoutListener(ControlListener listener) {
		// Column layout listeners go into the same list as control listeners. getControlListeners
		// therefore returns both kinds, and removing a listener through either remove method takes
		// it out of that shared list.
		if (_controlListeners == null) {
			_controlListeners = new LinkedList();
		}

		_controlListeners.add(listener);
	}

	/**
	 * Removes ColumnLayoutListener from the table
	 * 
	 * @param listener
	 *            listener to be removed
	 */
	public void removeColumnLayoutListener(ControlListener listener) {
		if (_controlListeners != null)
			_controlListeners.remove(listener);
	}

	/**
	 * Check if the item is expanded or collapsed
	 * 
	 * @param item
	 *            the item to be checked for collapsed/expanded
	 * @return true if the item is expanded, false otherwise
	 */
	public boolean isExpanded(STableItem item) {
		// Expansion state is keyed by the item's data object, not by the item itself. An item with
		// null data always reports collapsed. Two items whose data objects are equal under
		// equals() and hashCode() share one expansion state.
		if (item == null || item.isDisposed() || item.getData() == null) {
			return false;
		}

		Object obj = item.getData();
		return expandedItems.containsKey(obj);
	}

	/**
	 * Sets the color to be used for table borders.
	 * 
	 * @param color
	 *            Color of the table.
	 */
	public void setTableBorderColor(Color color) {
		this._tableBorderColor = color;
		Skin skin = getSkin();
		// The color is stored in the field either way. The skin is only updated when it is a
		// StyledTableSkin.
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setTableBorderColor(color);
		}
	}

	/**
	 * Gets the shadow width for this table.
	 * 
	 * @return Shadow width, in pixels.
	 */
	public int getShadowWidth() {
		// This returns 8 only while no width has been set. setShadowWidth maps any value of 0 or
		// less to 4. For example, a table that was never set reports 8, setShadowWidth(-3) then
		// makes it report 4, and setShadowWidth(12) makes it report 12.
		if (shadowWidth > 0) {
			return shadowWidth;
		}
		return 8;
	}

	/**
	 * Sets the shadow width for this table.
	 * 
	 * @param value
	 *            Shadow width, in pixels.
	 */
	public void setShadowWidth(int value) {
		if (value <= 0) {
			shadowWidth = 4;
		} else {
			shadowWidth = value;
		}

		// The skin is told the normalised width, for example 4 rather than -3.
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setShadowWidth(shadowWidth);
		}
	}

	/**
	 * Sets the color to be used for drawing the shadow.
	 * 
	 * @param color
	 *            Shadow color.
	 */
	public void setShadowColor(Color color) {
		this.shadowColor = color;
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin styledTableSkin = (StyledTableSkin) skin;
			styledTableSkin.setTableShadowBackgroundColor(color);
		}
	}
    
    public Color[] getTableSeparatorColor() {
    	// Missing entries are filled with the STableConstants defaults on read. The returned array
    	// is the table's own, so writing into it changes the separator colors.
    	if (_separatorColor[0] == null) {
    		_separatorColor[0] = STableConstants.dark_gray;
    	}
    	if (_separatorColor[1] == null) {
    		_separatorColor[1] = STableConstants.gray;
    	}
    	return _separatorColor;
    }

    public void setTableSeparatorColor(Color topColor, Color bottomColor) {
    	// Nulls are kept as given. With a StyledTableSkin they are replaced by the display's
    	// system gray colors before reaching the skin. Otherwise the getter substitutes the
    	// STableConstants defaults.
    	_separatorColor[0] = topColor;
    	_separatorColor[1] = bottomColor;
    	
		// skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			if (_separatorColor[0] == null) {
				_separatorColor[0] = getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY);
			}
			if (_separatorColor[1] == null) {
				_separatorColor[1] = getDisplay().getSystemColor(SWT.COLOR_GRAY);
			}
			tableSkin.setTableSeparatorTopColor(_separatorColor[0]);
			tableSkin.setTableSeparatorBottomColor(_separatorColor[1]);
		}
    }

    public int getTableSeparatorHeight() {
    	return this.separatorHeight;
    }

    public void setTableSeparatorHeight(int height) {
    	this.separatorHeight = height;
    }
    
    private void onSettings(Event e) {
        // The high contrast flag is refreshed before justify so the layout sees the font it
        // implies. In high contrast the attachment font falls back to the table font.
        isHighContrast = e.display.getHighContrast();
        justify();
    }

    public boolean isChangeSelectionOnClickPlus() {
        return changeSelectionOnClickPlus;
    }

    public void setChangeSelectionOnClickPlus(boolean change) {
        this.changeSelectionOnClickPlus = change;
    }

    public STableItem getItemByACCId(int id) {
        STableItem item = null;
        // Only mode 1 keeps an id map, filled by addItemToAccManager. In other modes the id is
        // used as the second value of a CollectionPosition whose first value is 0.
        if (getTableMode() == TREE_MODE) {
            item = tableAccManager.getAccItemById(id);
        } else {
            item = getItem(new CollectionPosition(0, id));
        }
        return item;
    }

    public void setChangeFocusWhenArrowUpDown(boolean flag) {
        changeFocusWhenArrowUpDown = flag;
    }

    public boolean getChangeFocusWhenArrowUpDown() {
        return changeFocusWhenArrowUpDown;
    }

    boolean isShrinkRowToContent() {
        return shrinkRowToContent;
    }

    public void setShrinkRowToContent(boolean isShrink) {
        this.shrinkRowToContent = isShrink;
    }

    public void setEnableHorizontalScrollOnArrowKey(boolean isEnable) {
        horizontalScrollOnArrowKey = isEnable;
    }

    STable getFocusedNestedTable() {
        return focusedNestedTable;
    }

    private void setFocusedNestedTable(STable nestedTable) {
        focusedNestedTable = nestedTable;
    }

    public ToolTip getToolTip() {
        return _tTip;
    }

    // returns null for a null item or when there is no next item
    public STableItem getNextItem(STableItem item) {
        if (item == null) {
            return null;
        }
        STableItem next = null;
        // The first next() consumes one element before the successor is read. If nothing follows,
        // the result is null.
        ListIterator iter = getItemListIterator(item, false);
        iter.next();
        if (iter.hasNext()) {
            next = (STableItem)iter.next();
        }
        return next;
    }

    public STableItem getPrevItem(STableItem item) {
        if (item == null) {
            return null;
        }
        STableItem prev = null;
        // This mirrors getNextItem. It gives null when the item has no predecessor.
        ListIterator iter = getItemListIterator(item, false);
        iter.previous();
        if (iter.hasPrevious()) {
            prev = (STableItem)iter.previous();
        }
        return prev;
    }

    void setTableVirtualCountChanged(boolean isChange) {
        _isTableVirtualCountChanged = isChange;
    }

    protected Color getAttachmentTextColor() {
        return this.attachmentTextColor;
    }

    public void setAttachmentTextColor(Color color) {
        // The color is always stored here, but it is pushed to the skin only for a
        // StyledTableSkin.
        this.attachmentTextColor = color;
		// skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			tableSkin.setTableCellAttachTextColor(color);
		}
    }

    protected Font getAttachmentTextFont() {
        if (isHighContrast) {
            return this.getFont();
        }
        return this.attachmentTextFont;
    }

    public void setAttachmentTextFont(Font font) {
        this.attachmentTextFont = font;
    }

    private void setShortestRow(int space) {
        _shortestRow = space;
    }

    private int getShortestRow() {
        return _shortestRow;
    }

    // true when the space below the bottom item is larger than the shortest row
    private boolean isSpaceLargerThanOneLineAtBottom() {
        boolean retVal = false;

        int oneLineSpace = getShortestRow();

        STableItem last = getBottomItem(false);
        if (last != null && !last.isDisposed()) {
            Rectangle bounds = last.getBounds();
            // The bottom item plus one shortest row must still end above the client height. With
            // y=100, height 20, shortest row 18 and client height 150, 138 < 150 gives true. With
            // no bottom item, or a disposed one, the answer is false.
            if (bounds.y + bounds.height + oneLineSpace < bodyClientArea.height) {
                retVal = true;
            }
        }
        return retVal;
    }

    public void setHorizontalBarVisible(boolean visible) {
        // Scroll bars are recomputed only when the value actually changes.
        if (visible != horizontalBarVisible) {
            horizontalBarVisible = visible;
            adjustScrollBars();
        }
    }

    public void setHideEmptyRowInVerticalMode(boolean hide) {
        isHideEmptyRow = hide;
    }

    protected boolean isHideEmptyRowInVerticalMode() {
        return isHideEmptyRow;
    }

    public void setHeaderForeground(Color color) {
		// Without a StyledTableSkin this setter does nothing, and the getter below returns null.
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			tableSkin.setTableHeaderColumnFontColor(color);
		}
    }

    public Color getHeaderForeground() {
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			return tableSkin.getTableHeaderColumnFontColor();
		}
		return null;
    }

    /**
     *  Returns the STableConstants of the skin for customization, or null when the skin is not a StyledTableSkin.
     */
    public STableConstants getTableConstants() {
        // skinable
		Skin skin = getSkin();
		if (skin != null && skin instanceof StyledTableSkin) {
			StyledTableSkin tableSkin = (StyledTableSkin)skin;
			return tableSkin.getTableSkinConstants();
		}
		return null;
    }

    public void setTableMode(int mode) {
        // Values other than 0, 1 and 2 are ignored and leave the mode as it was.
        if ((mode == FLAT_MODE) || (mode == TREE_MODE) || (mode == PERSIST_MODE)) {
            _tableMode = mode;
        }
    }

    int getTableMode() {
        return _tableMode;
    }

    private void addItemToAccManager(int id, STableItem item) {
        if (getTableMode() == TREE_MODE) {
            tableAccManager.addAccItemToMap(id, item);
        }
    }

    public void setTableRedraw(boolean flag) {
        tableRedraw = flag;
    }

    protected boolean isTableRedraw() {
        return tableRedraw;
    }
    private boolean isAutoScroll(boolean allowMark) {
        // Auto scroll applies only while gutter selection is enabled.
        if (gutterSelectionEnabled)
            return getSelectionMargin().isAutoScroll(allowMark);
        return false;
    }

    private void handleFetchComplete(int itemIndex, STableItem item) {
        if (gutterSelectionEnabled && isAutoScroll(false))
            getSelectionMargin().setAutoScroll(itemIndex);
    }

    public void setSpanEmptyCellInVerticalMode(boolean span) {
        spanEmptyCellInVerticalMode = span;
    }

    public boolean isSpanEmptyCellInVerticalMode() {
        return spanEmptyCellInVerticalMode;
    }

    public boolean isNative() {
        return _isNative;
    }

    public void setIgnoredKeyEvents(int[] keyEvents) {
        // The array is stored as given, not copied. Null is allowed and is the initial value.
        _ignoredKeyEvents = keyEvents;
    }

    public void addPostFocusChangedListener(IFocusChangedListener listener) {
        // The list is created on first use. The same listener added twice is kept twice, and
        // remove drops one occurrence.
        if (_postFocusChangedListeners == null) {
            _postFocusChangedListeners = new LinkedList();
        }
        _postFocusChangedListeners.add(listener);
    }

    public void removePostFocusChangedListener(IFocusChangedListener listener) {
        if (_postFocusChangedListeners != null) {
            _postFocusChangedListeners.remove(listener);
        }
    }

    Image getSelectedImageInHCMode() {
        return selectedImageInHCMode;
    }

    public void setSelectedImageInHCMode(Image image) {
        selectedImageInHCMode = image;
    }

    int getTopItemScreenIndex() {
        return topItemScreenIndex;
    }

    boolean isAltBgColorDifferent() {
        return altBgColorDiff;
    }

    void setWidthDirty(boolean dirty) {
        this.isWidthDirty = dirty;
    }

    boolean isWidthDirty() {
        return isWidthDirty;
    }

    AccessibleListener getBodyAccListener() {
        return _bodyAccessibleListener;
    }

    AccessibleControlListener getBodyAccControlListener() {
        return bodyAccControlListener;
    }

    Vector getBodyAccListeners() {
        return _bodyAccessibleListeners;
    }

    Vector getBodyAccControlListeners() {
        return bodyAccControlListeners;
    }

    public void addBodyAccListener(AccessibleListener listener) {
        // The listener is attached to the body and, when there is one, to the selection margin's
        // body. It is also recorded in the vector exposed by getBodyAccListeners.
        getBody().getAccessible().addAccessibleListener(listener);
        if (_bodyAccessibleListeners == null) {
            _bodyAccessibleListeners = new Vector();
        }
        _bodyAccessibleListeners.add(listener);
        if (getSelectionMargin() != null) {
            getSelectionMargin().getMarginBody().getAccessible().addAccessibleListener(listener);
        }
    }

    public void addBodyAccControlListener(AccessibleControlListener listener) {
        getBody().getAccessible().addAccessibleControlListener(listener);
        if (bodyAccControlListeners == null) {
            bodyAccControlListeners = new Vector();
        }
        bodyAccControlListeners.add(listener);
        if (getSelectionMargin() != null) {
            getSelectionMargin().getMarginBody().getAccessible().addAccessibleControlListener(listener);
        }
    }

    public void removeBodyAccListener(AccessibleListener listener) {
        // SWT.error with ERROR_NULL_ARGUMENT throws an IllegalArgumentException.
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        _bodyAccessibleListeners.removeElement(listener);
    }

    public void removeBodyAccControlListener(AccessibleControlListener listener) {
        if (listener == null) {
            SWT.error(SWT.ERROR_NULL_ARGUMENT);
        }
        bodyAccControlListeners.removeElement(listener);
    }

    void setHighRowPos(int pos) {
        highRowPos = pos;
    }

    int getHighRowPos() {
        return highRowPos;
    }

    ArrayList getLeftFreezes() {
        if (leftFreezes.size() > 0) {
            return leftFreezes;
        } else {
            // The list is built once, on the first call while it is empty, from columns 0 through
            // leftFreezeIndex inclusive. With the index at -1 it stays empty. Only cancelFreeze
            // clears it, so a later setLeftFreezeIndex is not reflected before that.
            for (int i=0; i<=leftFreezeIndex; i++) {
                leftFreezes.add(getColumn(i));
            }
            return leftFreezes;  
        }
    }
    
    ArrayList getRightFreezes() {
        // An index of 0 or below returns the list without filling it, so column 0 can never start
        // a right-frozen group. Otherwise the list holds every column from the index to the last
        // one.
        if (rightFreezes.size() > 0 || rightFreezeIndex<=0) {
            return rightFreezes;
        } else {
            for (int i=rightFreezeIndex; i<getColumnCount(); i++) {
                rightFreezes.add(getColumn(i));
            }
            return rightFreezes;  
        }
    }
    
    public void setColumnMerged(boolean isMerged){
        // This and setColumnMergingEnabled set the same flag.
        this.isColumnMerged = isMerged;
    }
    
    public void setColumnMergingEnabled(boolean isMerged){
        this.isColumnMerged = isMerged;
    }

    
    int getLeftFreezeColumnWidth() {
        if (isFreezeLeft == false) {
            return 0;
        }
        // The cached width is only reset by cancelFreeze, so changing the freeze index or a column
        // width keeps the old sum until then.
        if (leftFreezeColumnWidth > 0) {
            return leftFreezeColumnWidth;
        }
        // Only non-hidden columns from 0 to leftFreezeIndex inclusive count. With widths 50, 70
        // (hidden) and 30 the result is 80.
        for (int i=0; i<=leftFreezeIndex; i++) {
            if (getColumn(i).isHidden() == false) {
                leftFreezeColumnWidth+=getColumn(i).getWidth();
            }
        }  
        return leftFreezeColumnWidth;
    }
    int getRightFreezeColumnWidth() {
        if (isFreezeRight == false)
            return 0;
        if (rightFreezeIndex < 0) 
            return 0;
        // The sum is cached, and 0 means "not computed", so a frozen set that is all hidden is
        // summed again on every call. cancelFreeze resets the cache to 0.
        if (rightFreezeColumnWidth > 0) {
            return rightFreezeColumnWidth;
        }
        // The start is clamped to the last column, so an index past the end still sums the last
        // column. With 5 columns and rightFreezeIndex 7 the loop covers column 4 only. With no
        // columns the start becomes -1 and the loop does not run, giving 0.
        for (int i=Math.min(rightFreezeIndex, getColumnCount()-1); i<getColumnCount(); i++) {
            if (getColumn(i).isHidden() == false) {
                rightFreezeColumnWidth+=getColumn(i).getWidth();
            }
        }  
        return rightFreezeColumnWidth;
    }
    
    void setLeftColumnsFreeze(boolean isL) {
        this.isFreezeLeft = isL;
    }
    
    void setRightColumnsFreeze(boolean isR) {
        this.isFreezeRight = isR;
    }

    int getLeftFreezeIndex() {
        return this.leftFreezeIndex;
    }

    void setLeftFreezeIndex(int index) {
        this.leftFreezeIndex = index;
    }
    
    int getRightFreezeIndex() {
        return rightFreezeIndex;
    }
    
    void setRightFreezeIndex(int index) {
        rightFreezeIndex = index;
    }
    Canvas getLeftCanvas() {
        // The canvas is created on first use as a child of the body, so the body must already
        // exist.
        if (leftCanvas == null) {
            leftCanvas = new Canvas(_body, 0x20140008);
        }
        return leftCanvas;
    }
    Canvas getRightCanvas() {
        if (rightCanvas == null) {
            rightCanvas = new Canvas(_body, 0x20140008);
        }
        return rightCanvas;
    }

private void hideAllCanvasControls() {
    // Only the canvases of frozen sides are touched. Calling this can create a canvas that did not
    // exist yet.
    if (isFreezeLeft == true) {
        Control[] children = getLeftCanvas().getChildren();
        if (children != null) {
            for (int i=0; i<children.length; i++) {
                children[i].setVisible(false);
            }
        }
    }
    if (isFreezeRight == true) {
        Control[] children = getRightCanvas().getChildren();
        if (children != null) {
            for (int i=0; i<children.length; i++) {
                children[i].setVisible(false);
            }
        }
    }
}

int getStableTotalHeight() {
    return _stableTotalHeight;
}

void setStableTotalHeight(int totalHeight) {
	_stableTotalHeight = totalHeight;
}


    void hideOldVisibleControls() {
        // Children of the body are checked first, then those of each frozen side's canvas.
        Control[] children = getBody().getChildren();
        hideOldVisibleControls(children);
        
        if (isFreezeLeft) {
            children = getLeftCanvas().getChildren();
            hideOldVisibleControls(children);            
        }
        if (isFreezeRight) {
            children = getRightCanvas().getChildren();
            hideOldVisibleControls(children);            
        }
    }
    
void hideOldVisibleControls(Control[] children) {
    for (int i=0; i<children.length; i++) {
        Control child = children[i];
        if (child instanceof STable) {
            Rectangle childBounds = child.getBounds();
            // A nested table is hidden when its bottom edge or its top edge falls inside the
            // body's vertical client range, with both ends counted. With the client area at y=0
            // and height 200, a child at y=190 with height 40 is hidden (its top is inside). A
            // child at y=-10 with height 300 straddles both edges and stays visible.
            if ((childBounds.y + childBounds.height >= bodyClientArea.y) && (childBounds.y + childBounds.height <= bodyClientArea.y + bodyClientArea.height)) {
                child.setVisible(false);
            } else {
                if ((childBounds.y >= bodyClientArea.y) && (childBounds.y <= bodyClientArea.y + bodyClientArea.height)) {
                    child.setVisible(false);
                }
            }
        }
    }
    
} 
    public void cancelFreeze() {
        isFreezeLeft = false;
        isFreezeRight = false; 
        leftCanvas.setSize(0, 0);
        rightCanvas.setSize(0, 0);
        // Zero widths and index -1 mark the cached freeze widths and freeze lists as empty, so
        // they are rebuilt from the columns when freezing is set up again.
        leftFreezeColumnWidth = 0;
        rightFreezeColumnWidth = 0;
        leftFreezeIndex = -1;
        rightFreezeIndex = -1;
        leftFreezes.clear();
        rightFreezes.clear();
        STableColumn[] columns = getColumns();
        for (int i=0; i<columns.length; i++) {
            STableColumn column = columns[i];
            column.setLeftFreeze(false);
            column.setRightFreeze(false);
        }
    }
public void setThickLineVisibleWhenColumnFrozen(boolean isVisible){
    thickLineVisibleWhenColumnFrozen = isVisible;
}

public void cancelMerge() {
    // Both links are cleared on every column before the merged flag is dropped.
    STableColumn[] columns = getColumns();
    for (int i=0; i<columns.length; i++) {
        STableColumn column = columns[i];
        column.childrenColumn = null;
        column.parentColumn = null;
    }
    this.setColumnMerged(false);
}

public void setColumnImageAlignedWithTwistieIcon(boolean isImageAlignedTwistieIcon) {
	this.isImageAlignedTwistieIcon = isImageAlignedTwistieIcon;
}

public boolean isColumnImageAlignedWithTwistieIcon() {
	return isImageAlignedTwistieIcon;
}

// check if the column to paint leftTextPadding space first.
boolean isVisibleColumnWithPadding(STableColumn visibleColumn) {
	 // Columns are compared with equals against the one chosen in setCellLeftPadding. With none
	 // chosen every column answers false.
	 if (paddingVColumn !=null && paddingVColumn.equals(visibleColumn))
     		return true;
     else {
     		return false;
     		}
}

/**
 * get the visible column instance.
 * @param visibleColumnIndex
 * @return the column, or null if no visible column is found.
 */
STableColumn getVisibleColumn(int visibleColumnIndex) {
	 // SWT.error throws here, so the index must be below the total column count. Because hidden
	 // columns are skipped, even an index in that range can give null.
	 if (visibleColumnIndex < 0 || visibleColumnIndex >= _tableColumns.size()) {
		 SWT.error(SWT.ERROR_INVALID_RANGE);
	 }
	 if (visibleColumnIndex > _tableColumns.size() - 1) {
		 for (int i = _tableColumns.size() -1; i >= 0; i--) {
			 if (!((STableColumn)_tableColumns.get(i)).isHidden())
				 return (STableColumn) _tableColumns.get(i);
		 }
		 return null;
	 }
	// Only non-hidden columns are counted. With columns A (hidden), B and C, index 1 returns C.
	int count = 0; 
	for (int index = 0; index < this.getColumns().length; index++) {
       if (this.getColumn(index).isHidden() == false) {
    	   if (count == visibleColumnIndex) {
    		   return getColumn(index);
    	   }
           count++;
       }     
	}
	return null;
}

// Set the left padding amount to a cell hence set the index location of column to set this padding for cell.
/**
 * @param columnIndex specify the column index 
 * @param leftPadding set cell left padding length
 */
public void setCellLeftPadding(int columnIndex, int leftPadding) {
	leftTextPadding = leftPadding;
	// The visible index is turned into a column now. Hiding or showing columns later does not move
	// the padding, and a new call replaces both the amount and the column. If no visible column
	// matches, the column is null and no column gets padding.
	paddingVColumn=getVisibleColumn(columnIndex);
}

public void setCellLeftPadding(int leftPadding) {
	// Index 0 means the first non-hidden column.
	setCellLeftPadding(0, leftPadding);
}   /**
    * Get the left padding width of cells in column
    */
   public int getCellLeftPadding() {
	   return leftTextPadding;
   }
}
