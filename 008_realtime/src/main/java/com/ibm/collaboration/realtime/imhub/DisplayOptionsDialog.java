/*
 * Shows a dialog where the user picks the buddy-list font, nine colors and several icon flags,
 * then applies and saves those choices. A caller seeds the public fields or setters before opening
 * the dialog, and createDialogArea reads them to fill each swatch, checkbox and the font label. An
 * unset value falls back to black, to white, or to the tree's current font. While the dialog is
 * open, each Change button replaces one RGB field and its swatch Color, and icon-related edits
 * raise iconsNeedRegenerating. On OK, okPressed pushes every non-null choice into ImHub and
 * ImageMgr, writes string properties, rebuilds cached icons when flagged, refreshes the tree and
 * saves the configuration before closing.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.ui.ImageMgr;
import com.ibm.collaboration.realtime.ui.util.RGBSerializer;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * class that implements the dialog for changing display options
 * for the application
 */
class DisplayOptionsDialog extends Dialog
{
    /**
     * Named after the package rather than the class, so it shares handlers and levels with other
     * loggers of that package. It is used only for FINE messages when a combo item fails to parse
     * in okPressed.
     */
    private static final Logger logger = Logger.getLogger(DisplayOptionsDialog.class.getPackage().getName());

    /**
     * Singleton fetched in the constructor. okPressed stores the new Color and Font objects and
     * the string properties on it, then asks it to save its configuration.
     */
    private final ImHub  imHub;
    /**
     * Shell of the owning view. Its Display creates every Color and Font made here, both the
     * swatch backgrounds and the objects handed to imHub.
     */
    private final Shell  _shell;

    /**
     * Serves as both input and output. createDialogArea copies it into the status-text checkbox,
     * and okPressed overwrites it with the checkbox state, so callers set it before open and read
     * it after OK.
     */
    public boolean _appendStatusText;
    /**
     * Same input and output role for the voiceJam overlay checkbox. It starts true, so the box is
     * checked unless the caller clears it before opening.
     */
    public boolean showVoiceJamOverlay = true;

    /**
     * Swatch labels, one per color. Each shows its color as its background and owns that Color,
     * which is disposed when it is replaced or when the label is disposed.
     */
    private Label      _label_BackgroundCurrentColor;
    private Label      _label_GroupCurrentColor;
    private Label      _label_CurrentFont;
    private Label      _label_DnDCurrentColor;
    private Label      _label_OnlineCurrentColor;
    private Label      _label_AwayCurrentColor;
    private Label      _label_NotUsingCurrentColor;
    private Label      _label_OfflineCurrentColor;
    private Label      _label_InvalidCurrentColor;
    private Label      _label_UnknownCurrentColor;
    /**
     * Raised by any change that can alter icon appearance: a new background color, any toggle of
     * the three icon checkboxes, or a changed offset or transparency in okPressed. When set,
     * okPressed rebuilds the cached group images and refreshes every tree node icon. Toggling a
     * box twice still leaves it raised.
     */
    protected boolean  iconsNeedRegenerating = false;

    /**
     * Checkbox widgets are read in okPressed before super.okPressed runs, because they are
     * disposed once the dialog closes.
     */
    private Button _check_showMessagingSystemIcon;
    private Button _check_showStatusIcon;
    private Button _check_showStatusText;
    private Button _check_showVoiceJamIcon;
    /**
     * okPressed checks it for null and for a selection before parsing the selected item as the
     * icon offset.
     */
    private Combo  _combo_Offset;
    /**
     * Read-only drop-down of the percentages 0 to 100 in steps of 10. Its enabled state follows
     * the messaging system icon checkbox.
     */
    private Combo  _combo_Transparency;
    private Label  _label_Transparency;

    /**
     * Null until the caller or the font dialog supplies one. While null, the label shows the
     * tree's current font and okPressed leaves the fonts in imHub untouched.
     */
    public FontData _fontdata_CurrentFont = null;
    /**
     * Chosen colors. Null means not set: the swatch then shows black (white for background), and
     * okPressed skips that color entirely, so no Color or property is written for it.
     */
    public RGB      _onlineColor          = null;
    public RGB      _awayColor            = null;
    public RGB      _notUsingColor        = null;
    public RGB      _dndColor             = null;
    public RGB      _offlineColor         = null;
    public RGB      _invalidColor         = null;
    public RGB      _unknownColor         = null;
    public RGB      _groupColor           = null;
    public RGB      _backgroundColor      = null;

    /**
     * class constructor to create the dialog on the shell of the
     * given view.
     */
    DisplayOptionsDialog( final ImHubView view )
    {
        // Parents the dialog to the view's shell; the same shell is kept in _shell for its
        // Display.
        super( view.getShell() );
        imHub = ImHub.getDefault();
        _shell = view.getShell();
    }

    /**
     * method to set the caption of the dialog
     */
    @Override
    protected void configureShell( final Shell shell )
    {
        // Lets the base class set up the shell before the title text is applied.
        super.configureShell( shell );
        shell.setText( "Display Options" );
    }

    /**
     * method that handles external event request to create all the sub
     * widget items for display and update.
     */
    @Override
    protected Control createDialogArea( Composite parent )
    {
        // dialog-area
        final Composite dialogArea = ( Composite )super.createDialogArea( parent );
        // The cast holds because the JFace dialog area is built with a GridLayout. The margins
        // shrink to 1 pixel so the groups sit close to the dialog border.
        final GridLayout dialogLayout = ( GridLayout )dialogArea.getLayout();
        dialogLayout.marginWidth = 1;
        dialogLayout.marginHeight = 1;

        // This composite fills the dialog area and uses a FormLayout, so the three groups can be
        // stacked by the attachments set further down.
        final Composite contentComposite = new Composite( dialogArea, SWT.NONE );
        final GridData contentLayoutData = new GridData( GridData.FILL_BOTH );
        contentLayoutData.grabExcessHorizontalSpace = true;
        contentLayoutData.grabExcessVerticalSpace = true;
        contentComposite.setLayoutData( contentLayoutData );
        contentComposite.setLayout( new org.eclipse.swt.layout.FormLayout() );

        final Group fontGroup = new Group( contentComposite, SWT.NONE );
        final GridLayout fontGroupLayout = new GridLayout();
        // Three columns give each row a caption, a bordered value label and a Change button. The
        // widgets must therefore be created in exactly this order, or the rows shift.
        fontGroupLayout.numColumns = 3;
        fontGroup.setLayout( fontGroupLayout );
        fontGroup.setText( "Font" );
        final Label _label_CurrentFontLabel = new Label( fontGroup, SWT.NONE );
        _label_CurrentFontLabel.setText( "Font  " );
        _label_CurrentFont = new Label( fontGroup, SWT.BORDER );
        final Button fontChangeButton = new Button( fontGroup, SWT.NONE );
        fontChangeButton.setText( "Change" );
        fontChangeButton.setData( dialogArea );
        fontChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Opens the platform font dialog, preselected with the current choice.
                final FontDialog fontDlg = new FontDialog( getShell() );
                fontDlg.setFontData( _fontdata_CurrentFont );

                final FontData fontdata = fontDlg.open();

                // open returns null on cancel, and the field and label are then left unchanged.
                if ( fontdata != null )
                {
                    _fontdata_CurrentFont = fontdata;

                    // set the label with the new font info
                    String lbl_text = _fontdata_CurrentFont.getName() + "," + _fontdata_CurrentFont.getHeight();

                    // Label text is the name and height plus style suffixes tested by bit mask.
                    // For example, a bold italic 10-point font named Sans reads "Sans,10, Bold,
                    // Italic".
                    if ( ( _fontdata_CurrentFont.getStyle() & SWT.BOLD ) != 0 )
                    {
                        lbl_text += ", Bold";
                    }
                    if ( ( _fontdata_CurrentFont.getStyle() & SWT.ITALIC ) != 0 )
                    {
                        lbl_text += ", Italic";
                    }
                    _label_CurrentFont.setText( lbl_text );
                }
            }
        } );

        final Group colorGroup = new Group( contentComposite, SWT.NONE );
        final GridLayout colorGroupLayout = new GridLayout();
        // Same three-column rule as the font group: each color adds a caption, a swatch and a
        // button, in that order.
        colorGroupLayout.numColumns = 3;
        colorGroup.setLayout( colorGroupLayout );
        colorGroup.setText( "Colors" );
        final Label onlineColorLabel = new Label( colorGroup, SWT.NONE );
        onlineColorLabel.setText( "Online Color " );
        _label_OnlineCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button onlineChangeButton = new Button( colorGroup, SWT.NONE );
        onlineChangeButton.setText( "Change" );
        onlineChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Every Change handler follows the same steps. It opens a ColorDialog seeded with
                // the current RGB and ignores a null result from cancel. It then disposes the
                // swatch's old Color, stores the new RGB and gives the swatch a new Color.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _onlineColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_OnlineCurrentColor.getBackground() != null )
                        _label_OnlineCurrentColor.getBackground().dispose();

                    // Updating the field matters, because okPressed applies and saves only the
                    // fields; the swatch is just a preview.
                    _onlineColor = rgb;
                    // The new Color comes from _shell's display. It is freed by the next change or
                    // by the dispose listener when the dialog closes.
                    _label_OnlineCurrentColor.setBackground( new Color( _shell.getDisplay(), _onlineColor ) );
                }
            }
        } );

        final Label awayColorLabel = new Label( colorGroup, SWT.NONE );
        awayColorLabel.setText( "Away Color " );
        _label_AwayCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button awayChangeButton = new Button( colorGroup, SWT.NONE );
        awayChangeButton.setText( "Change" );
        awayChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the away color; only the field and swatch differ.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _awayColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_AwayCurrentColor.getBackground() != null )
                        _label_AwayCurrentColor.getBackground().dispose();

                    _awayColor = rgb;
                    _label_AwayCurrentColor.setBackground( new Color( _shell.getDisplay(), _awayColor ) );
                }
            }
        } );

        final Label notUsingColorLabel = new Label( colorGroup, SWT.NONE );
        notUsingColorLabel.setText( "Auto-away Color " );
        _label_NotUsingCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button notUsingChangeButton = new Button( colorGroup, SWT.NONE );
        notUsingChangeButton.setText( "Change" );
        notUsingChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the color labelled Auto-away, stored in _notUsingColor and
                // saved under colorNotUsing.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _notUsingColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_NotUsingCurrentColor.getBackground() != null )
                        _label_NotUsingCurrentColor.getBackground().dispose();

                    _notUsingColor = rgb;
                    _label_NotUsingCurrentColor.setBackground( new Color( _shell.getDisplay(), _notUsingColor ) );
                }
            }
        } );

        final Label dndLabel = new Label( colorGroup, SWT.NONE );
        dndLabel.setText( "DnD Color " );
        _label_DnDCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button dndChangeButton = new Button( colorGroup, SWT.NONE );
        dndChangeButton.setText( "Change" );
        dndChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the DnD color.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _dndColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_DnDCurrentColor.getBackground() != null )
                        _label_DnDCurrentColor.getBackground().dispose();

                    _dndColor = rgb;
                    _label_DnDCurrentColor.setBackground( new Color( _shell.getDisplay(), _dndColor ) );
                }
            }
        } );

        final Label offlineLabel = new Label( colorGroup, SWT.NONE );
        offlineLabel.setText( "Offline Color " );
        _label_OfflineCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button offlineChangeButton = new Button( colorGroup, SWT.NONE );
        offlineChangeButton.setText( "Change" );
        offlineChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the offline color.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _offlineColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_OfflineCurrentColor.getBackground() != null )
                        _label_OfflineCurrentColor.getBackground().dispose();

                    _offlineColor = rgb;
                    _label_OfflineCurrentColor.setBackground( new Color( _shell.getDisplay(), _offlineColor ) );
                }
            }
        } );

        final Label invalidLabel = new Label( colorGroup, SWT.NONE );
        invalidLabel.setText( "Invalid Color " );
        _label_InvalidCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button invalidChangeButton = new Button( colorGroup, SWT.NONE );
        invalidChangeButton.setText( "Change" );
        invalidChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the invalid color.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _invalidColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_InvalidCurrentColor.getBackground() != null )
                        _label_InvalidCurrentColor.getBackground().dispose();

                    _invalidColor = rgb;
                    _label_InvalidCurrentColor.setBackground( new Color( _shell.getDisplay(), _invalidColor ) );
                }
            }
        } );

        final Label unknownLabel = new Label( colorGroup, SWT.NONE );
        unknownLabel.setText( "Unknown Color " );
        _label_UnknownCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button unknownChangeButton = new Button( colorGroup, SWT.NONE );
        unknownChangeButton.setText( "Change" );
        unknownChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the unknown color.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _unknownColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_UnknownCurrentColor.getBackground() != null )
                        _label_UnknownCurrentColor.getBackground().dispose();

                    _unknownColor = rgb;
                    _label_UnknownCurrentColor.setBackground( new Color( _shell.getDisplay(), _unknownColor ) );
                }
            }
        } );

        final Label groupColorLabel = new Label( colorGroup, SWT.NONE );
        groupColorLabel.setText( "Group Color " );
        _label_GroupCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button groupChangeButton = new Button( colorGroup, SWT.NONE );
        groupChangeButton.setText( "Change" );
        groupChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the group color. Picking it does not raise
                // iconsNeedRegenerating.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _groupColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // dispose of the existing to prevent a leak.
                    if ( _label_GroupCurrentColor.getBackground() != null )
                        _label_GroupCurrentColor.getBackground().dispose();

                    _groupColor = rgb;
                    _label_GroupCurrentColor.setBackground( new Color( _shell.getDisplay(), _groupColor ) );
                }
            }
        } );

        final Label backgroundColorLabel = new Label( colorGroup, SWT.NONE );
        backgroundColorLabel.setText( "Background Color " );
        _label_BackgroundCurrentColor = new Label( colorGroup, SWT.BORDER );
        final Button backgroundChangeButton = new Button( colorGroup, SWT.NONE );
        backgroundChangeButton.setText( "Change" );
        backgroundChangeButton.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Same pattern for the background color, with one extra step below.
                final ColorDialog colorDlg = new ColorDialog( getShell() );
                colorDlg.setRGB( _backgroundColor );

                final RGB rgb = colorDlg.open();
                if ( rgb != null )
                {
                    // Of the nine color handlers, only this one raises iconsNeedRegenerating. A
                    // new background therefore also rebuilds the cached group images and node
                    // icons on OK.
                    iconsNeedRegenerating = true;

                    // dispose of the existing to prevent a leak.
                    if ( _label_BackgroundCurrentColor.getBackground() != null )
                        _label_BackgroundCurrentColor.getBackground().dispose();

                    _backgroundColor = rgb;
                    _label_BackgroundCurrentColor.setBackground( new Color( _shell.getDisplay(), _backgroundColor ) );
                }
            }
        } );

        final Group otherOptionsGroup = new Group( contentComposite, SWT.NONE );
        // A FormLayout here lets each checkbox be attached below the previous one.
        otherOptionsGroup.setLayout( new org.eclipse.swt.layout.FormLayout() );
        otherOptionsGroup.setText( "Other Options" );

        _check_showStatusText = new Button( otherOptionsGroup, SWT.CHECK );
        _check_showStatusText.setText( "Append current status to partner name" );

        _check_showMessagingSystemIcon = new Button( otherOptionsGroup, SWT.CHECK );
        _check_showMessagingSystemIcon.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Toggling the messaging system icon marks icons for rebuild.
                iconsNeedRegenerating = true;

                // disable/enable the transparency percent combo box.
                _combo_Transparency.setEnabled( _check_showMessagingSystemIcon.getSelection() );
            }
        } );
        _check_showMessagingSystemIcon.setText( "Show messaging system icon" );

        _check_showStatusIcon = new Button( otherOptionsGroup, SWT.CHECK );
        _check_showStatusIcon.setText( "Show online status overlay" );
        _check_showStatusIcon.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Any toggle of the status overlay marks icons for rebuild, even if it is toggled
                // back.
                iconsNeedRegenerating = true;
            }
        } );

        _check_showVoiceJamIcon = new Button( otherOptionsGroup, SWT.CHECK );
        _check_showVoiceJamIcon.setText( "Show voiceJam availability overlay" );
        _check_showVoiceJamIcon.addSelectionListener( new SelectionAdapter() {
            public void widgetSelected( SelectionEvent e )
            {
                // Any toggle of the voiceJam overlay marks icons for rebuild, even if it is
                // toggled back.
                iconsNeedRegenerating = true;
            }
        } );

        // READ_ONLY prevents free text, so every selectable item is one of the numeric strings
        // added below.
        _combo_Transparency = new Combo( otherOptionsGroup, SWT.DROP_DOWN | SWT.READ_ONLY );
        _combo_Transparency.add( "0" );
        _combo_Transparency.add( "10" );
        _combo_Transparency.add( "20" );
        _combo_Transparency.add( "30" );
        _combo_Transparency.add( "40" );
        _combo_Transparency.add( "50" );
        _combo_Transparency.add( "60" );
        _combo_Transparency.add( "70" );
        _combo_Transparency.add( "80" );
        _combo_Transparency.add( "90" );
        _combo_Transparency.add( "100" );
        // The index is the current percent divided by 10: 30 selects index 3, item "30", and 35
        // also selects "30" by integer division. An index above 10 is out of range and SWT ignores
        // it, leaving no selection, so okPressed then writes no transparency.
        _combo_Transparency.select( ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent() / 10 );

        _label_Transparency = new Label( otherOptionsGroup, SWT.NONE );
        _label_Transparency.setText( "Messaging system icon transparency percent " );

        // lay out the widgets
        {
            final FormData fontGroupLayoutData = new FormData();
            // The font group is inset 7 pixels from the left, top and right of the content
            // composite. The other two groups copy its left and right edges so all three line up.
            fontGroupLayoutData.left = new FormAttachment( 0, 7 );
            fontGroupLayoutData.top = new FormAttachment( 0, 7 );
            fontGroupLayoutData.right = new FormAttachment( 100, -7 );
            fontGroup.setLayoutData( fontGroupLayoutData );

            final FormData colorGroupLayoutData = new FormData();
            colorGroupLayoutData.left = new FormAttachment( fontGroup, 0, SWT.LEFT );
            // Placed 4 pixels below the font group.
            colorGroupLayoutData.top = new FormAttachment( fontGroup, 4 );
            colorGroupLayoutData.right = new FormAttachment( fontGroup, 0, SWT.RIGHT );
            colorGroup.setLayoutData( colorGroupLayoutData );

            final FormData otherGroupLayoutData = new FormData();
            otherGroupLayoutData.left = new FormAttachment( fontGroup, 0, SWT.LEFT );
            // Placed 4 pixels below the color group, which makes it the last of the three.
            otherGroupLayoutData.top = new FormAttachment( colorGroup, 4 );
            otherGroupLayoutData.right = new FormAttachment( fontGroup, 0, SWT.RIGHT );
            otherOptionsGroup.setLayoutData( otherGroupLayoutData );

            // label positions
            final GridData gd1 = new GridData();
            // A 150-pixel width hint gives the font label a fixed preferred width.
            gd1.widthHint = 150;
            _label_CurrentFont.setLayoutData( gd1 );

            // Swatches grab and fill the spare width of their column, so each color bar stretches
            // with the dialog.
            final GridData gd2 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_OnlineCurrentColor.setLayoutData( gd2 );

            final GridData gd3 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_AwayCurrentColor.setLayoutData( gd3 );

            final GridData gd6 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_NotUsingCurrentColor.setLayoutData( gd6 );

            final GridData gd4= new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_DnDCurrentColor.setLayoutData( gd4 );

            final GridData gd5 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_OfflineCurrentColor.setLayoutData( gd5 );

            final GridData gd7 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_InvalidCurrentColor.setLayoutData( gd7 );

            final GridData gd8 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_UnknownCurrentColor.setLayoutData( gd8 );

            final GridData gd9 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_GroupCurrentColor.setLayoutData( gd9 );

            final GridData gd10 = new GridData( GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL );
            _label_BackgroundCurrentColor.setLayoutData( gd10 );

            final FormData layoutData = new FormData();
            // The first checkbox sits 7 pixels in from the group's top-left corner. Each later
            // control attaches 4 pixels below the one before it, so these attachments set the
            // vertical order.
            layoutData.left = new FormAttachment( 0, 7 );
            layoutData.top = new FormAttachment( 0, 7 );
            _check_showStatusText.setLayoutData( layoutData );

            final FormData layoutData1 = new FormData();
            layoutData1.left = new FormAttachment( 0, 7 );
            layoutData1.top = new FormAttachment( _check_showStatusText, 4 );
            _check_showMessagingSystemIcon.setLayoutData( layoutData1 );

            final FormData layoutData2 = new FormData();
            layoutData2.left = new FormAttachment( 0, 7 );
            layoutData2.top = new FormAttachment( _check_showMessagingSystemIcon, 4 );
            _check_showStatusIcon.setLayoutData( layoutData2 );

            final FormData layoutData4 = new FormData();
            layoutData4.left = new FormAttachment( 0, 7 );
            layoutData4.top = new FormAttachment( _check_showStatusIcon, 4 );
            _check_showVoiceJamIcon.setLayoutData( layoutData4 );

            final FormData layoutData6 = new FormData();
            layoutData6.left = new FormAttachment( 0, 7 );
            layoutData6.top = new FormAttachment( _check_showVoiceJamIcon, 4 );
            _label_Transparency.setLayoutData( layoutData6 );

            final FormData layoutData7 = new FormData();
            // The combo sits 4 pixels right of its caption and is aligned to the caption's centre.
            // Its width is fixed at 25 pixels.
            layoutData7.left = new FormAttachment( _label_Transparency, 4 );
            layoutData7.top = new FormAttachment( _label_Transparency, 7, SWT.CENTER );
            layoutData7.width = 25;
            _combo_Transparency.setLayoutData( layoutData7 );
        }

        // set initial values
        if ( _onlineColor != null )
        {
            // Swatches show the caller's color, or black when unset. These Colors are owned by the
            // labels and freed through disposeBackgroundOnClose below.
            _label_OnlineCurrentColor.setBackground( new Color( _shell.getDisplay(), _onlineColor ) );
        }
        else
        {
            _label_OnlineCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _awayColor != null )
        {
            _label_AwayCurrentColor.setBackground( new Color( _shell.getDisplay(), _awayColor ) );
        }
        else
        {
            _label_AwayCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _notUsingColor != null )
        {
            _label_NotUsingCurrentColor.setBackground( new Color( _shell.getDisplay(), _notUsingColor ) );
        }
        else
        {
            _label_NotUsingCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _dndColor != null )
        {
            _label_DnDCurrentColor.setBackground( new Color( _shell.getDisplay(), _dndColor ) );
        }
        else
        {
            _label_DnDCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _offlineColor != null )
        {
            _label_OfflineCurrentColor.setBackground( new Color( _shell.getDisplay(), _offlineColor ) );
        }
        else
        {
            _label_OfflineCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _invalidColor != null )
        {
            _label_InvalidCurrentColor.setBackground( new Color( _shell.getDisplay(), _invalidColor ) );
        }
        else
        {
            _label_InvalidCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _unknownColor != null )
        {
            _label_UnknownCurrentColor.setBackground( new Color( _shell.getDisplay(), _unknownColor ) );
        }
        else
        {
            _label_UnknownCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _groupColor != null )
        {
            _label_GroupCurrentColor.setBackground( new Color( _shell.getDisplay(), _groupColor ) );
        }
        else
        {
            _label_GroupCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 0, 0, 0 ) ) );
        }

        if ( _backgroundColor != null )
        {
            _label_BackgroundCurrentColor.setBackground( new Color( _shell.getDisplay(), _backgroundColor ) );
        }
        else
        {
            // Unlike the status colors, the background swatch defaults to white.
            _label_BackgroundCurrentColor.setBackground( new Color( _shell.getDisplay(), new RGB( 255, 255, 255 ) ) );
        }

        if ( _fontdata_CurrentFont != null )
        {
            // Same format as the font dialog handler, but here the suffixes have no space, e.g.
            // "Sans,10,Bold".
            String lbl_text = _fontdata_CurrentFont.getName() + "," + _fontdata_CurrentFont.getHeight();

            if ( ( _fontdata_CurrentFont.getStyle() & SWT.BOLD ) != 0 )
            {
                lbl_text += ",Bold";
            }
            if ( ( _fontdata_CurrentFont.getStyle() & SWT.ITALIC ) != 0 )
            {
                lbl_text += ",Italic";
            }
            _label_CurrentFont.setText( lbl_text );
        }
        else
        {
            // Without a stored font, the label shows the first FontData of the tree control's
            // current font, with no style suffix. The field stays null, so okPressed keeps the
            // fonts as they are.
            final FontData fontData = BuddyListMgr.getInstance().getImHubTreeMgr().getControl().getFont().getFontData()[0];
            final String lbl_text = fontData.getName() + "," + fontData.getHeight();
            _label_CurrentFont.setText( lbl_text );
        }

        // The listener reads the background at disposal time, so it frees whichever Color the last
        // Change handler set, not the initial one.
        disposeBackgroundOnClose( _label_OnlineCurrentColor );
        disposeBackgroundOnClose( _label_AwayCurrentColor );
        disposeBackgroundOnClose( _label_NotUsingCurrentColor );
        disposeBackgroundOnClose( _label_DnDCurrentColor );
        disposeBackgroundOnClose( _label_OfflineCurrentColor );
        disposeBackgroundOnClose( _label_InvalidCurrentColor );
        disposeBackgroundOnClose( _label_UnknownCurrentColor );
        disposeBackgroundOnClose( _label_GroupCurrentColor );
        disposeBackgroundOnClose( _label_BackgroundCurrentColor );

        // The status-text and voiceJam boxes start from the caller's fields; the status overlay
        // and messaging icon boxes start from ImageMgr.
        _check_showStatusText.setSelection( _appendStatusText );
        _check_showStatusIcon.setSelection( ImageMgr.getInstance().showStatusOverlay() );
        _check_showMessagingSystemIcon.setSelection( ImageMgr.getInstance().showChatSystemIcon() );
        _check_showVoiceJamIcon.setSelection( showVoiceJamOverlay );
        // The combo's initial enabled state mirrors the messaging icon setting, matching the
        // checkbox listener.
        _combo_Transparency.setEnabled( ImageMgr.getInstance().showChatSystemIcon() );

        return dialogArea;
    }

    /**
     * releases the background color of the given label when the label goes away
     */
    private void disposeBackgroundOnClose( final Label label )
    {
        // Adds a dispose listener that disposes the label's background Color when the label itself
        // is disposed, which happens when the dialog closes. A label without a background is
        // skipped.
        label.addDisposeListener( new DisposeListener() {
            public void widgetDisposed( DisposeEvent e )
            {
                final Color color = label.getBackground();
                if ( color != null )
                    color.dispose();
            }
        } );
    }

    /**
     * method to set the result flag and notify that the user selected
     * ok button on the properties dialog
     */
    @Override
    protected void okPressed()
    {
        // save the results and call the parent to continue close operations
        if ( _onlineColor != null )
        {
            // Each non-null color is applied the same way. The Color held by imHub is disposed
            // before a new one built from the RGB replaces it, and the RGB is saved as a string
            // property through RGBSerializer. A null field skips both steps, leaving imHub's color
            // and property as they were.
            if ( imHub.getColorOnline() != null )
                imHub.getColorOnline().dispose();
            imHub.setColorOnline( new Color( _shell.getDisplay(), _onlineColor ) );
            imHub.setProperty( "colorOnline", RGBSerializer.toString( _onlineColor ) );
        }

        if ( _awayColor != null )
        {
            // Away color, saved under colorAway.
            if ( imHub.getColorAway() != null )
                imHub.getColorAway().dispose();
            imHub.setColorAway( new Color( _shell.getDisplay(), _awayColor ) );
            imHub.setProperty( "colorAway", RGBSerializer.toString( _awayColor ) );
        }

        if ( _notUsingColor != null )
        {
            // Auto-away color, saved under colorNotUsing.
            if ( imHub.getColorNotUsing() != null )
                imHub.getColorNotUsing().dispose();
            imHub.setColorNotUsing( new Color( _shell.getDisplay(), _notUsingColor ) );
            imHub.setProperty( "colorNotUsing", RGBSerializer.toString( _notUsingColor ) );
        }

        if ( _dndColor != null )
        {
            // DnD color, saved under colorDnD.
            if ( imHub.getColorDnD() != null )
                imHub.getColorDnD().dispose();
            imHub.setColorDnD( new Color( _shell.getDisplay(), _dndColor ) );
            imHub.setProperty( "colorDnD", RGBSerializer.toString( _dndColor ) );
        }

        if ( _invalidColor != null )
        {
            // Invalid color, saved under colorInvalid.
            if ( imHub.getColorInvalid() != null )
                imHub.getColorInvalid().dispose();
            imHub.setColorInvalid( new Color( _shell.getDisplay(), _invalidColor ) );
            imHub.setProperty( "colorInvalid", RGBSerializer.toString( _invalidColor ) );
        }

        if ( _unknownColor != null )
        {
            // Unknown color, saved under colorUnknown.
            if ( imHub.getColorUnknown() != null )
                imHub.getColorUnknown().dispose();
            imHub.setColorUnknown( new Color( _shell.getDisplay(), _unknownColor ) );
            imHub.setProperty( "colorUnknown", RGBSerializer.toString( _unknownColor ) );
        }

        if ( _offlineColor != null )
        {
            // Offline color, saved under colorOffline.
            if ( imHub.getColorOffline() != null )
                imHub.getColorOffline().dispose();
            imHub.setColorOffline( new Color( _shell.getDisplay(), _offlineColor ) );
            imHub.setProperty( "colorOffline", RGBSerializer.toString( _offlineColor ) );
        }

        if ( _groupColor != null )
        {
            // Group color, saved under colorGroup.
            if ( imHub.getColorGroup() != null )
                imHub.getColorGroup().dispose();
            imHub.setColorGroup( new Color( _shell.getDisplay(), _groupColor ) );
            imHub.setProperty( "colorGroup", RGBSerializer.toString( _groupColor ) );
        }

        if ( _backgroundColor != null )
        {
            // Background color, saved under colorBackground.
            if ( imHub.getColorBackground() != null )
                imHub.getColorBackground().dispose();
            imHub.setColorBackground( new Color( _shell.getDisplay(), _backgroundColor ) );
            imHub.setProperty( "colorBackground", RGBSerializer.toString( _backgroundColor ) );
        }

        if ( _fontdata_CurrentFont != null )
        {
            // The normal and bold fonts are both disposed and rebuilt from the chosen FontData.
            if ( imHub.getTextFont() != null )
                imHub.getTextFont().dispose();
            if ( imHub.getBoldTextFont() != null )
                imHub.getBoldTextFont().dispose();
            imHub.setTextFont( new Font( _shell.getDisplay(), _fontdata_CurrentFont ) );
            // The property joins the name, height and SWT style bits with colons; a normal
            // 10-point Sans is stored as "Sans:10:0".
            imHub.setProperty( "fontDefault", _fontdata_CurrentFont.getName() + ":" + _fontdata_CurrentFont.getHeight() + ":" + _fontdata_CurrentFont.getStyle() );
            // The bold variant always uses SWT.BOLD alone, whatever style was chosen.
            imHub.setBoldTextFont( new Font( _shell.getDisplay(), _fontdata_CurrentFont.getName(), _fontdata_CurrentFont.getHeight(), SWT.BOLD ) );
        }

        // save the append status text flag
        imHub.setProperty( "appendStatusTextToName", _check_showStatusText.getSelection() ? "true" : "false" );
        // The flag is saved as the string "true" or "false" and mirrored into the public field, so
        // the caller can read it after the dialog closes.
        _appendStatusText = _check_showStatusText.getSelection();

        // set the preference and show status flag
        imHub.setProperty( "showChatSystemIcon", _check_showMessagingSystemIcon.getSelection() ? "true" : "false" );
        // ImageMgr gets the new flags right away, so the icon rebuild further down already uses
        // them.
        ImageMgr.getInstance().setShowChatSystemIcon( _check_showMessagingSystemIcon.getSelection() );
        imHub.setProperty( "showStatusOverlay", _check_showStatusIcon.getSelection() ? "true" : "false" );
        ImageMgr.getInstance().setShowStatusOverlay( _check_showStatusIcon.getSelection() );
        imHub.setProperty( "showVoiceJamOverlay", _check_showVoiceJamIcon.getSelection() ? "true" : "false" );
        // Mirrored into the public field for the caller, alongside the saved string property.
        showVoiceJamOverlay = _check_showVoiceJamIcon.getSelection();

        try
        {
            // Runs only when the offset combo exists and has a selection. The value is saved,
            // compared with ImageMgr's current offset and then applied. The comparison must come
            // before setIconOffset, or it would always match and never flag a rebuild.
            if ( ( _combo_Offset != null ) && ( _combo_Offset.getSelectionIndex() != -1 ) )
            {
                // get the offset
                final String selectedValue = _combo_Offset.getItem( _combo_Offset.getSelectionIndex() );
                final int offset = Integer.parseInt( selectedValue );
                imHub.setProperty( "iconOffset", Integer.toString( offset ) );
                if ( offset != ImageMgr.getInstance().getIconOffset() )
                    iconsNeedRegenerating = true;
                ImageMgr.getInstance().setIconOffset( offset );
            }
        }
        catch ( final NumberFormatException e )
        {
            // A non-numeric item ends this step with only a FINE log and nothing saved; the
            // transparency step below still runs.
            if ( logger.isLoggable( Level.FINE ) )
                logger.fine( LogMessages.DisplayOptionsDialog_74 );
        }

        try
        {
            // Skipped when the combo has no selection, for example when the starting percent was
            // above 100.
            if ( ( _combo_Transparency.getSelectionIndex() != -1 ) )
            {
                // get the transparency percent
                final String selectedValue = _combo_Transparency.getItem( _combo_Transparency.getSelectionIndex() );
                // Choosing "50" while ImageMgr holds 30 saves "50", flags regeneration and applies
                // 50.
                final int offset = Integer.parseInt( selectedValue );
                imHub.setProperty( "chatIconTransparency", Integer.toString( offset ) );
                // Compared before the setter runs, so only a real change flags regeneration.
                if ( offset != ImageMgr.getInstance().getDefaultBaseImgTransparencyPercent() )
                    iconsNeedRegenerating = true;
                ImageMgr.getInstance().setDefaultBaseImgTransparencyPercent( offset );
            }
        }
        catch ( final NumberFormatException e )
        {
            // Logged at FINE only; the rest of okPressed continues.
            if ( logger.isLoggable( Level.FINE ) )
                logger.fine( LogMessages.DisplayOptionsDialog_76 );
        }

        // if an icon appearance changed, rebuild all the cached icons to reflect
        // the change
        if ( iconsNeedRegenerating )
        {
            // re-create the cached group icons
            ImageMgr imageMgr = ImageMgr.getInstance();

            // Rebuilds four cached group images under fixed keys. Three have no overlay, and the
            // invalid group uses the offline overlay, so later lookups under these keys get images
            // made with the settings just applied.
            imageMgr.putOverlaidImage( "dynamicGroup", imageMgr.createImageOverlay( imageMgr.getDynamicGroupImage(), null ) );
            imageMgr.putOverlaidImage( "publicGroup", imageMgr.createImageOverlay( imageMgr.getPublicGroupImage(), null ) );
            imageMgr.putOverlaidImage( "baseGroup", imageMgr.createImageOverlay( imageMgr.getGroupImage(), null ) );
            imageMgr.putOverlaidImage( "invalidGroup", imageMgr.createImageOverlay( imageMgr.getGroupImage(), imageMgr.getOfflineOverlay() ) );

            // cause the image registry to be repopulated with the new styles
            CommunityUtil.getCommunityProviders();

            // walk the tree updating images
            GroupNode[] items = BuddyListMgr.getInstance().getImHubTreeMgr().getRootGroups();

            // Null-checked walk: each root group refreshes its icon, and so does each node in its
            // recursive children.
            if ( items != null )
                for ( int i=0; i < items.length; ++i )
                {
                    items[i].refreshIcon();
                    Node[] node_items = items[i].getChildrenRecursive();
                    if ( node_items != null )
                        for ( int j=0; j < node_items.length; ++j )
                            node_items[j].refreshIcon();
                }
        }

        // apply display changes to the tree itself
        BuddyListMgr.getInstance().getImHubTreeMgr().applyDisplayChanges();
        // Together with applyDisplayChanges, this runs on every OK whether or not icons changed,
        // so new colors and fonts reach the tree.
        BuddyListMgr.getInstance().getImHubTreeMgr().refreshModel();

        // encode and save it.
        imHub.saveConfig();

        // Called last because it closes the dialog and disposes its widgets, which the checkbox
        // and combo reads above depend on.
        super.okPressed();
    }

    /**
     * Holds the caller's value, or the last RGB picked in the dialog; null if neither.
     */
    public RGB getOnlineColor()
    {
        return _onlineColor;
    }

    /**
     * Must be called before open, because createDialogArea reads the field when it colors the
     * swatch. A null leaves the swatch black and makes okPressed skip this color.
     */
    public void setOnlineColor( final RGB color )
    {
        _onlineColor = color;
    }

    /**
     * Caller's value or the last pick; null if neither.
     */
    public RGB getAwayColor()
    {
        return _awayColor;
    }

    /**
     * Value behind the Auto-away swatch; null if never set or picked.
     */
    public RGB getNotUsingColor()
    {
        return _notUsingColor;
    }

    /**
     * Caller's value or the last pick for DnD; null if neither.
     */
    public RGB getDndColor()
    {
        return _dndColor;
    }

    /**
     * Caller's value or the last pick for invalid; null if neither.
     */
    public RGB getInvalidColor()
    {
        return _invalidColor;
    }

    /**
     * Caller's value or the last pick for unknown; null if neither.
     */
    public RGB getUnknownColor()
    {
        return _unknownColor;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setAwayColor( final RGB color )
    {
        _awayColor = color;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setNotUsingColor( final RGB color )
    {
        _notUsingColor = color;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setDndColor( final RGB color )
    {
        _dndColor = color;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setInvalidColor( final RGB color )
    {
        _invalidColor = color;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setUnknownColor( final RGB color )
    {
        _unknownColor = color;
    }

    /**
     * Caller's value or the last background pick; null if neither.
     */
    public RGB getBackgroundColor()
    {
        return _backgroundColor;
    }

    /**
     * Caller's value or the last offline pick; null if neither.
     */
    public RGB getOfflineColor()
    {
        return _offlineColor;
    }

    /**
     * Set before open; a null shows a white swatch and is skipped on OK.
     */
    public void setBackgroundColor( final RGB color )
    {
        _backgroundColor = color;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setOfflineColor( final RGB color )
    {
        _offlineColor = color;
    }

    /**
     * Null unless the caller set a font or the user picked one in the font dialog.
     */
    public FontData getCurrentFont()
    {
        return _fontdata_CurrentFont;
    }

    /**
     * Set before open so the label shows this font. A null makes the label show the tree's font
     * and leaves the fonts unchanged on OK.
     */
    public void setCurrentFont( final FontData currentFont )
    {
        _fontdata_CurrentFont = currentFont;
    }

    /**
     * Caller's value or the last group pick; null if neither.
     */
    public RGB getGroupColor()
    {
        return _groupColor;
    }

    /**
     * Set before open; a null shows black and is skipped on OK.
     */
    public void setGroupColor( final RGB color )
    {
        _groupColor = color;
    }
}
