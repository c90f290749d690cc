package com.ibm.rcp.swt.swidgets.table;
import com.ibm.rcp.swt.graphics.GCEx;
import com.ibm.rcp.swt.swidgets.StyledWidget;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolTip;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class STable extends Canvas implements StyledWidget {
    /** Internal reference to the header canvas for this table. */
    private STableHeader _header;

    /** Internal reference to the body canvas for this table. */
    private STableBody _body;

    /**
     * The topItem contains the first visible STableItem/STableColumn on the
     * screen. It is not necessarily a top level item of the table, it could be a
     * child.
     */
    private STableItem _topItem;

    private STableItem _focusItem;

    private STableItem _oldTopItem;

    /**
     * Stores colors used by table. The colors are disposed together with the
     * table body.
     */
    private ArrayList colorArray = new ArrayList();

    /**
     * Used to keep track of the table's body listener for removal when disposed.
     */
    private Listener _bodyListener;

    /** Modifier used to affect how items are drawn. */
    private IPaintModifier _itemPaintModifier;

    private StyledTableSkin styledSkin = new StyledTableSkin( getDisplay() );

    private CPComparator _cpComparator;

    /** Collection position of first item of table. */
    private CollectionPosition _firstPosition;

    /** Collection position of last item of table. */
    CollectionPosition _lastPosition;

    private boolean _alternating;

    private boolean _titleVisible;

    private boolean _cellSelectionEnabled;

    /**
     * Default true; see getFullRowSelection for what overrides it.
     */
    private boolean _fullRowSelection = true;

    private boolean _onlyScrollOnThumbDropVertical;

    private boolean _onlyScrollOnThumbDropHorz;

    /** Whether a scroll is in progress. */
    private boolean _inScroll;

    private boolean gutterSelectionEnabled;

    private int highRowPos;

    private STableColumn[] _visualColumns;

    private STableColumn[] _columns;

    /** Alignment of table items when they don't fill table height. */
    private int _verticalAlignment;

    private Map fonts = new HashMap();

    private ToolTip _tTip;

    /**
     * The platform is checked once per class load.
     */
    private static boolean _isGtk = SWT.getPlatform().equals("gtk");

    /**
     * Stays -1 until the top item's screen index is computed in setTopItemInternal.
     */
    private int topItemScreenIndex = -1;

    private boolean altBgColorDiff;

    private GCEx gcex = new GCEx();

    /**
     * Its height counts as one screen when scrolling to a position.
     */
    Rectangle bodyClientArea = new Rectangle( 0, 0, 0, 0 );

    /**
     * Event types whose body listener is removed when the body is disposed.
     */
    private int[] tableBodyEvents = new int[] {
        SWT.Paint, SWT.FocusIn, SWT.FocusOut, SWT.KeyDown, SWT.KeyUp
    , SWT.MouseDown, SWT.MouseDoubleClick, SWT.MouseUp, SWT.Resize, SWT.Dispose
    , SWT.Traverse, SWT.MouseMove, SWT.MouseHover, SWT.MouseExit
    };

    /**
     * Holds the arguments of a scroll so the fetch callbacks can complete it later.
     */
    private static class ScrollContext {
        STableItem item = null;
        CollectionPosition pos = null;
        int scrollAmount = 0;
        boolean partialItem = true;
        boolean changeSelection = false;
        boolean selectFromAnchor = false;
        boolean resetSelection = false;
        int recurseCount = 0;
        boolean changeFocus = false;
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
}
