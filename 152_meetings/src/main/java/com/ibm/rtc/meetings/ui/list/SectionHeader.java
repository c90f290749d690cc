package com.ibm.rtc.meetings.ui.list;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.list.model.SectionData;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Table viewer section display
 * implementation to display sections within a table viewer
 */
public class SectionHeader extends Composite implements DisposeListener
{
	private static final String IMAGE_PREFIX = "ST9_arrow_white_";
	private static final String IMAGE_SUFFIX = ".png";
	private static final String IMAGE_EXPANDED = "down";
	private static final String IMAGE_COLLAPSED = "right";
	private static final String IMAGE_COLLAPSED_BIDI = "left";
	private static final boolean OPEN = true;

	/**
	 * Section configuration information
	 */
	private SectionData sectionData = null;
	
	/**
	 * Section text (which section of the group this is)
	 */
	private Text sectionText = null;
	
	/**
	 * List of section toggle listeners which are notified on section open and close
	 */
	private List<SectionToggleListener> toggleListeners = null;
	
	/**
	 * Color for the background of this composite
	 */
	private Color backgroundColor = null;
	
	/**
	 * Icon container for the section's open/closed toggle arrow
	 */
	private Composite toggleImageComposite = null;
	
	/**
	 * The current open/closed state
	 */
	private boolean sectionToggleState = OPEN;
	
	/**
	 * The size of the previous viewer elements contained within this section
	 */
	private int previousSize = 0;

	/**
	 * Constructor
	 * 
	 * @param parent
	 * 			the parent Composite class
	 * @param style
	 * 			the SWT style type to pass to super
	 */
	public SectionHeader(Composite parent, int style)
	{
		// The Composite constructor must run before any widget call on this instance.
		super(parent, style);
		// Registered first so widgetDisposed can dispose backgroundColor and clear the listeners
		// once this header goes away.
		addDisposeListener(this);
		// Gives 12 pixels of indent on the left and 8 pixels above and below the arrow and the
		// text.
		FormLayout layout = new FormLayout();
		layout.marginLeft = 12;
		layout.marginTop = 8;
		layout.marginBottom = 8;
		setLayout(layout);
		if(Display.getDefault().getHighContrast()){
			// Both branches create a new Color that this header owns and must dispose in
			// widgetDisposed.
			backgroundColor = new Color(Display.getDefault(), Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB());
		}else{
			backgroundColor = new Color(Display.getDefault(), 118, 118, 118);
		}
		setBackground(backgroundColor);
		// Lets the child controls show this header's grey background.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		toggleImageComposite = new Composite(this, SWT.NONE);
		
		sectionText = new Text(this, SWT.LEFT | SWT.READ_ONLY);
		// In high contrast the text background is not set, so only the foreground changes.
		if(Display.getDefault().getHighContrast()){
			sectionText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
		}else{
			sectionText.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			sectionText.setBackground(backgroundColor);
		}
		
		toggleImageComposite.addPaintListener(new PaintListener(){
			public void paintControl(PaintEvent e)
			{
				// The image name is worked out at paint time from sectionToggleState, so a state
				// change needs only a repaint.
				e.gc.drawImage(MeetingsUIPlugin.getDefault().getImage(getToggleImageString()), 0, 0);
			}
		});
		// The arrow area is fixed at 7 by 15 pixels at the left edge, to hold the toggle image.
		FormData data = new FormData();
		data.left = new FormAttachment(0,0);
		data.height = 15;
		data.width = 7;
		toggleImageComposite.setLayoutData(data);
	
		FormData sectionData = new FormData();
		// The text starts 4 pixels right of the arrow and stretches to the right edge.
		sectionData.left = new FormAttachment(toggleImageComposite, 4);
		sectionData.top = new FormAttachment(0,0);
		sectionData.right = new FormAttachment(100,0);
		sectionText.setLayoutData(sectionData);
		
		toggleListeners = new ArrayList<SectionToggleListener>();
		
		sectionText.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				// Only the left button toggles, and only when it is released.
				if(e.button == 1){
					toggleSectionVisible();
				}
			}
		});
		sectionText.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				// Enter and space toggle the section; doit = false stops the Text from also
				// handling the key. All other keys pass through.
				if(e.keyCode == SWT.CR || e.keyCode == ' '){
					toggleSectionVisible();
					e.doit = false;
				}else{
					e.doit = true;
				}
			}
		}); 
		
		toggleImageComposite.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				if(e.keyCode == SWT.CR || e.keyCode == ' '){
					toggleSectionVisible();
					e.doit = false;
				}else{
					e.doit = true;
				}
			}
		});
		
		toggleImageComposite.addTraverseListener(new TraverseListener(){
			public void keyTraversed(TraverseEvent e)
			{
				// Every traversal except Return is allowed, so Tab and arrow keys can move focus
				// off the arrow. Return keeps SWT's default handling.
				if(e.detail != SWT.TRAVERSE_RETURN)
					e.doit = true;
			}
		});
		
		toggleImageComposite.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				if(e.button == 1){
					toggleSectionVisible();
				}
			}
		});
		
		
		// Repaints on focus change so the arrow's drawing matches the new focus state.
		toggleImageComposite.addFocusListener(new FocusListener(){
			public void focusGained(FocusEvent event)
			{
				setToggleImage();
			}
			public void focusLost(FocusEvent event)
			{
				setToggleImage();
			}
		});
	}
	
	/**
	 * Toggle the visibility of this section
	 */
	private void toggleSectionVisible()
	{
		// The state flips before listeners run, so isContentsVisible already returns the new value
		// when they are called.
		sectionToggleState = !sectionToggleState;
		
		handleSectionVisibleState();
	}
	
	/**
	 * Get the image name of the toggle image to display based upon the 
	 * open/closed state of the section
	 * @return
	 * 		String value of the image toggle name
	 */
	private String getToggleImageString()
	{
		// Example: when collapsed in a bidi UI the name is "ST9_arrow_white_left.png", and when
		// open it is "ST9_arrow_white_down.png".
		StringBuffer buffer = new StringBuffer();
		buffer.append(IMAGE_PREFIX);
		if(sectionToggleState == OPEN){
			buffer.append(IMAGE_EXPANDED);
		}else{
			// In a right-to-left UI the collapsed arrow points left, toward where the text
			// continues.
			if(SwtUtils.isRunningBidiUI())
				buffer.append(IMAGE_COLLAPSED_BIDI);
			else
				buffer.append(IMAGE_COLLAPSED);
		}
		buffer.append(IMAGE_SUFFIX);
		return (buffer.toString());
	}
	
	/**
	 * Set the toggle image state
	 */
	private void setToggleImage()
	{
		toggleImageComposite.redraw();
	}
	
	/**
	 * Handle a change in the Section open/closed state
	 */
	private void handleSectionVisibleState()
	{
		setToggleImage();
		// Listeners run in the order they were added. A listener added twice is notified twice.
		for(SectionToggleListener listener : toggleListeners){
			listener.sectionToggleStateChanged();
		}
	}

	/**
	 * Get this section's previous size
	 * 
	 * @return
	 * 		the previous size of this section
	 */
	public int getPreviousSize()
	{
		return previousSize;
	}

	/**
	 * Set this section's previous size when it has changed
	 * 
	 * @param previousSize
	 */
	public void setPreviousSize(int previousSize)
	{
		this.previousSize = previousSize;
	}

	/**
	 * Set the number of items contained within this grouped List
	 * Set also moves the current size to previous size
	 * 
	 * @param size
	 * 		the corrent size of this list
	 */
	public void setItemCount(int size)
	{
		
		// The old count is saved before it is overwritten. Example: a count of 5 followed by
		// setItemCount(8) leaves previousSize 5 and the count 8. setSectionData must have been
		// called first.
		setPreviousSize(getItemCount());
		getSectionData().setItemCount(size);
		
		
		// The display name is refreshed here, so it can reflect the new count.
		sectionText.setText(getSectionData().getDisplayName());
	}
	
	/**
	 * Get the size of this section
	 * 
	 * @return
	 * 		integer representing the size of the section group
	 */
	public int getItemCount()
	{
		return getSectionData().getItemCount();
	}
	
	/**
	 * Add a listener for section open and close
	 * 
	 * @param listener
	 * 		section listener to notify of changes in this group
	 */
	public void addSectionToggleListener(SectionToggleListener listener)
	{
		toggleListeners.add(listener);
	}
	
	/**
	 * Determine if the object is contained within this section
	 * 
	 * @param object
	 * 		the object to check if it is contained within the section
	 * @return
	 * 		boolean value indicating if the object is in this section	
	 */
	public boolean isInSection(Object object)
	{
		// With no SectionData yet, nothing belongs to this section.
		if(sectionData != null){
			return sectionData.isInSection(object);
		}
		return false;
	}
	
	/**
	 * Determine if the section header should be visible
	 * 
	 * @return
	 * 		boolean value indicating if the section header is visible
	 */
	public boolean isHeaderVisible()
	{
		if(sectionData != null){
			return sectionData.shouldDisplayHeader();
		}
		// With no SectionData yet, the header is shown.
		return true;
	}
	
	/**
	 * Determine if the section contents should be visible
	 * 
	 * @return
	 *      boolean value indicating if the section contents should be visible
	 */
	public boolean isContentsVisible()
	{
		
		boolean visible = sectionToggleState;
		if(sectionData != null){
			// Contents show only when the section is open and the SectionData allows items.
			// Closing the section hides them either way.
			visible = (visible && sectionData.shouldDisplayItems());
		}
		return visible;
	}
	
	/**
	 * Set the SectionData display details for this section
	 * 
	 * @param sectionData
	 * 		the sectionData information for this section
	 */
	public void setSectionData(SectionData sectionData)
	{
		this.sectionData = sectionData;
	
		// The argument must not be null. Unlike isInSection, this uses it without a check.
		sectionText.setText(this.sectionData.getDisplayName());
		setToggleImage();
		redraw();
	}
	
	/**
	 * Get the SectionData information used to draw this section
	 * 
	 * @return sectionData
	 * 		the sectionData being used by this section
	 */
	public SectionData getSectionData()
	{
		return sectionData;
	}
	
	/**
	 * Handle the widget disposal to clear the listeners and dispose the background color
	 */
	public void widgetDisposed(DisposeEvent e)
	{
		// Clearing the list stops any later notification. The Color was created in the
		// constructor, so it is disposed here.
		toggleListeners.clear();
		backgroundColor.dispose();
	}

	/**
	 * Set the section toggle contents to be visible
	 * @param b
	 * 		if true is passed the section toggles will be displayed; if false they will not
	 */
	public void setToggleVisible(boolean b)
	{
		// This hides only the arrow. Clicking the text or pressing Enter or space on it still
		// toggles the section.
		toggleImageComposite.setVisible(b);
	}
	
}
