/*
 * Builds the formatting toolbar that sits above a styled text message area and styles it with
 * colors from a registry shared by every instance. The constructor adds an emoticon palette, bold,
 * italics and underline actions to an SToolBarManager, each bound to the same text area, then
 * creates and restyles the toolbar. The three formatting actions need a shell, so
 * createSessionHandler must be called after construction. setMessagesViewPart adds a
 * copy-transcript action to the view menu, but only when the transcript uses XULRunner.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rtc.meetings.messages.actions.BoldAction;
import com.ibm.rtc.meetings.messages.actions.CopyChatTranscriptAction;
import com.ibm.rtc.meetings.messages.actions.ItalicsAction;
import com.ibm.rtc.meetings.messages.actions.UnderlineAction;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.ViewPart;

public class MessageAreaToolBar {

	private SToolBar toolBar;
	private SToolBarManager toolBarManager;
	

	private MessagesUI transcript=null;
	private PalettesAction emoticonAction;
	protected StyledTextMessagesArea textArea=null;
	private Composite parentComposite=null;
	
	private static final String HOVER_COLOR="hoverColor";
	private static final String EDGE_COLOR="edgeColor";
	private static final String BACKGROUND_COLOR="backgroundColor";
	/**
	 * Static, so every toolbar shares one registry, created on the default display when the class
	 * loads.
	 */
	private static ColorRegistry registry=new ColorRegistry(Display.getDefault());
	/**
	 * Set by the first constructor call, so the three colors are put into the registry only once.
	 */
	private static boolean initialized=false;
	
	SActionContributionItem boldItem;
	SActionContributionItem italicsItem;
	SActionContributionItem underlineItem;
	
	
	public MessageAreaToolBar(Composite parentComp, int style,MessagesUI transcript, StyledTextMessagesArea textArea){
		if(!initialized)
			initializeRegistry();
		parentComposite=parentComp;
		this.transcript=transcript;
		this.textArea=textArea;
		// In high contrast mode the parent keeps its system background instead of the registry
		// gray.
		if(!Display.getDefault().getHighContrast()){
			parentComposite.setBackground(registry.get(BACKGROUND_COLOR));
			parentComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);
		}
		createItems(parentComp, style);

		
	}
	
	/**
	 * The flag is set before the puts, so later constructors skip this even if a put fails.
	 */
	private static void initializeRegistry(){
		initialized=true;
		registry.put(EDGE_COLOR, new RGB(195,195,195));
		registry.put(HOVER_COLOR, new RGB(255,255,255));
		registry.put(BACKGROUND_COLOR, new RGB(220,220,220));
	}
	public void setMessagesViewPart(ViewPart part){
		// With a null transcript, or one not using XULRunner, no menu item is added.
		if(transcript!=null && transcript.isUsingXULrunner()){
			CopyChatTranscriptAction copyChatAction = new CopyChatTranscriptAction(parentComposite, transcript, textArea);
			copyChatAction.createSessionHandler(part.getSite().getWorkbenchWindow().getShell());
			part.getViewSite().getActionBars().getMenuManager().add(copyChatAction);	
		}
		
	}
	protected void createItems(Composite parent, int style) {
		toolBarManager= new SToolBarManager();

		emoticonAction = new PalettesAction(parent, textArea);
        // When the preference is false, the emoticon action is still added to the toolbar but
        // disabled.
        boolean showEmoticons = ImChatPlugin.getDefault().getPrefAsBoolean("showemoticons");
		emoticonAction.setEnabled(showEmoticons);
		toolBarManager.add(emoticonAction);
		
		boldItem = new SActionContributionItem(new BoldAction(textArea));
		toolBarManager.add(boldItem);
		
		italicsItem = new SActionContributionItem(new ItalicsAction(textArea));
		toolBarManager.add(italicsItem);
		
		underlineItem = new SActionContributionItem(new UnderlineAction(textArea));
		toolBarManager.add(underlineItem);
		
		// Builds the control from the items added so far, so every item must be added to the
		// manager before this call.
		toolBar = toolBarManager.createControl2(parent);
		toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolBar.layout();

		styleToolbar(toolBar);		
		
		// The emoticon action only gets the toolbar here, after the control exists.
		emoticonAction.setAssociatedToolBar(toolBar);

	}
	
	
	public void createSessionHandler(Shell shell) {
		// The casts assume all three formatting actions extend AbstractMeetingAction; the items
		// exist only once the constructor has run createItems.
		AbstractMeetingAction boldAction = (AbstractMeetingAction) boldItem.getAction();
		boldAction.init(shell);
		AbstractMeetingAction italicsAction = (AbstractMeetingAction) italicsItem.getAction();
		italicsAction.init(shell);
		AbstractMeetingAction underlineAction = (AbstractMeetingAction) underlineItem.getAction();
		underlineAction.init(shell);

	}
	
	private void styleToolbar(SToolBar slb){
		
		// The "toolbar" element gets a transparent background and zero-width borders on all four
		// sides.
		for(StyledElement element: slb.getStyledElements()){
			if(element.getElementName().equals("toolbar")){
				Map<Object,Object> styleMap= new HashMap<Object,Object>();
				
				styleMap.put ("BACKGROUND_COLOR_TRANSPARENT_PROPERTY", true);				
				styleMap.put("BORDER_BOTTOM_WIDTH_PROPERTY", new Point(0,0));
				styleMap.put("BORDER_TOP_WIDTH_PROPERTY",new Point(0,0));
				styleMap.put("BORDER_LEFT_WIDTH_PROPERTY", new Point(0,0));
				styleMap.put("BORDER_RIGHT_WIDTH_PROPERTY", new Point(0,0));
				element.setStyles(styleMap);
			}
			else if(element.getElementName().equals("toolitem")){
				String pseudoClass=element.getPseudoClassName();
				// A null pseudo class is treated as "", so the equals checks below cannot throw.
				if(pseudoClass==null)
					pseudoClass="";
				Map<Object,Object> styleMap=new HashMap<Object, Object>();
				// Hover, pressed, selected and hover:selected states get edge-colored borders and
				// the hover background; any other state gets an empty style map.
				if(pseudoClass.equals("hover")||pseudoClass.equals("pressed")||pseudoClass.equals("selected")||pseudoClass.equals("hover:selected")){
					styleMap.put ("BOTTOM_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR));
					styleMap.put ("TOP_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR));
					styleMap.put ("LEFT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR));
					styleMap.put ("RIGHT_BORDER_COLOR_PROPERTY", registry.get(EDGE_COLOR));
					styleMap.put("BACKGROUND_COLOR_PROPERTY", registry.get(HOVER_COLOR));
				
				}
				element.setStyles(styleMap);
			}
		}
		
		
	}
	
	public SToolBar getToolBar() {
		return toolBar;
	}
	public Action getEmoticonAction(){
		return emoticonAction;
	}

	public SToolBarManager getToolBarManager(){
		return toolBarManager;
	}
}
