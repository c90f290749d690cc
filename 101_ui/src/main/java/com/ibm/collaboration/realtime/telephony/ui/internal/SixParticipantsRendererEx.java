/*
 * Lays out, paints and keyboard-navigates a single row of per-participant renderers for a call of
 * at most six participants. The constructor creates one CallParticipantRendererEx per call
 * participant, skipping nulls and IDs already present (compared case-insensitively), focuses the
 * first one's live-names area and registers a key listener on the viewer. The inner layout places
 * renderers left to right and caches a size, which computeSize then reports, so computeSize gives
 * 0x0 until layout has run. Arrow keys move focus between renderers, wrapping at the ends, or
 * between a renderer's live-names and floor-control areas. dispose releases the renderers and
 * removes the listener.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorConstants;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

/** 
 * This class displays up to 6 participants' audio/video media, placed in a single row.
 */
public class SixParticipantsRendererEx implements ICallParticipantsRenderer, PositionConstants, FontColorConstants {
  /**
   * Layouts the contents of the viewer.
   */
  private class InternalLayout extends Layout {
    /** Last computed size of the layout */
    private Point size;

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
     */
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
      // Starts from the size cached by the last layout run and widens it to any hint that is
      // larger; SWT.DEFAULT (-1) is ignored. Example: cached 600x120 with wHint 800 gives 800x120,
      // and with wHint -1 it gives 600x120.
      int x = 0;
      int y = 0;
      if (size != null) {
        x = size.x;
        y = size.y;
      }
      if (-1 != wHint && wHint > x) {
        x = wHint;
      }
      if (-1 != hHint && hHint > y) {
        y = hHint;
      }
      return new Point(x, y);
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
     */
    @Override
    protected void layout(Composite composite, boolean flushCache) {
      Rectangle clientArea = composite.getClientArea();
      Rectangle bounds = new Rectangle(clientArea.x, clientArea.y, clientArea.width, clientArea.height);
      // Each renderer gets a fixed-width column offset from the client origin, with the height
      // reduced by 34 pixels.
      bounds.x += CALLPARTICIPANT_INITX;
      bounds.y += CALLPARTICIPANT_INITY;
      bounds.width =  CALLPARTICIPANT_WIDTH;
      bounds.height -= 34;
      Iterator<CallParticipantRendererEx> i = _renderers.iterator();
      while (i.hasNext()) {
        CallParticipantRendererEx renderer = i.next();
        renderer.layout(bounds, flushCache);
        // Columns step 145 pixels apart.
        bounds.x += 145;
      }
      
      // Rendering size
      int numparts = _viewer.getCallWindow().getParticipantCount();
      // Width is computed from the call window's participant count, not from the renderer count: N
      // columns, N-1 gaps and the initial offset on both sides, so 3 participants give 3 widths, 2
      // gaps and 2 offsets.
      int xsize = (CALLPARTICIPANT_WIDTH * numparts) + (CALLPARTICIPANT_XGAP * (numparts - 1) + CALLPARTICIPANT_INITX + CALLPARTICIPANT_INITX);
      int ysize = clientArea.height;
      // The cached height is always the fixed participant height.
      ysize = CALLPARTICIPANT_HEIGHT; 
      // Once the Point exists it is updated in place.
      if (size == null) {
        size = new Point(xsize, ysize);
      } else {
        size.x = xsize;
        size.y = ysize;
      }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.swt.widgets.Layout#flushCache(org.eclipse.swt.widgets.Control)
     */
    @Override
    protected boolean flushCache(Control control) {
      // Asks every renderer to drop its cached data and reports true for any control.
      Iterator<CallParticipantRendererEx> i = _renderers.iterator();
      while (i.hasNext()) {
        i.next().flushCache();
      }
      return true;
    }
  }
  
  /** Reference to the viewer */
  private CallParticipantsViewerEx _viewer;
  
  /** Collaborators renderers */
  private List<CallParticipantRendererEx> _renderers;
  
  /** Layout */
  private InternalLayout _layout;
  
  /** Selected viewer element */
  private CallParticipantRendererEx _selected;
  
  /**
   * The renderer holding keyboard focus. It is set as soon as any renderer exists, and the move
   * methods dereference it.
   */
  private CallParticipantRendererEx _rendererFocused;
  
  /**
   * Kept so dispose can remove the same listener instance from the viewer.
   */
  private KeyListener _kl;
  
  /**
   * Read once at construction; movedown and moveup do nothing when it is false.
   */
  private boolean _localusermoderator;

  public SixParticipantsRendererEx(CallParticipantsViewerEx viewer) {
    _viewer = viewer;
    // The layout and the list must exist before addParticipantRenderer runs, since it uses both.
    _layout = new InternalLayout();
    _renderers = new ArrayList<CallParticipantRendererEx>();
    ICallParticipant[] participants = _viewer.getCallWindow().getCallParticipants();
    for (int i = 0; i < participants.length; i++) {
      addParticipantRenderer(participants[i]);                                                            
    }
    _localusermoderator = viewer.getCallWindow().getLocaluserParticipant().isModerator();
    // Initial focus is the first renderer's live-names area, with its floor controls unfocused.
    if(!_renderers.isEmpty()) {
      _rendererFocused = _renderers.get(0);
      _rendererFocused.setFocusedLivenames(true);
      _rendererFocused.setFocusedFloorControls(false);
    }
    
    _kl = new KeyListener() {
      @Override
      public void keyReleased(KeyEvent event) {
      }
      
      // Up and down both toggle the vertical focus. Left and right swap under a bidi UI so the
      // focus moves in the visual direction. The viewer is redrawn after every key, handled or
      // not.
      public void keyPressed(KeyEvent event) {
        switch(event.keyCode){
          case SWT.ARROW_UP: {
            moveup();
            break;
          }
          case SWT.ARROW_DOWN: {
            movedown();
            break;
          }
          case SWT.ARROW_LEFT: {
            if(!SwtUtils.isRunningBidiUI()) {
              moveleft();  
            } else {
              moveright();
            }
            break;
          }
          case SWT.ARROW_RIGHT: {
            if(!SwtUtils.isRunningBidiUI()) {
              moveright();  
            } else {
              moveleft();
            }
            break;
          }    
          default:{
              break;
          }
        }
        _viewer.redraw();
      }
    };

    _viewer.addKeyListener(_kl);
  }
  
  public ICallParticipant getSelectedParticipant() {
    return _selected != null ? _selected.getParticipant() : null;
  }
  
  public Layout getLayout() {
    return _layout;
  }
  
  public void paint(GC gc) {
    // Paint renderers
    Iterator<CallParticipantRendererEx> i = _renderers.iterator();
    while (i.hasNext()) {
      CallParticipantRendererEx renderer = i.next();
      renderer.paint(gc);
    }
  }
  
  public void participantAdded(ICallParticipant participant) {
    addParticipantRenderer(participant);
    // Focus goes to the first renderer only when nothing was focused yet, for example when the
    // call started empty.
    if (_rendererFocused == null && !_renderers.isEmpty()) {
      _rendererFocused = _renderers.get(0);
      _rendererFocused.setFocusedLivenames(true);
      _rendererFocused.setFocusedFloorControls(false);
    }
  }
  
  public boolean isSupported(ICallParticipant[] participants) {
    // Accepts 0 to 6 participants; null or seven and more give false.
    if (participants == null || participants.length > 6) {
      return false;
    } else {
      return true;
    }
  }
  
  public boolean isSupportedOnGoingCall(){
    boolean ret = false;
    // An ongoing call can use this renderer only while its call window is in image view.
    if (_viewer.getCallWindow().isImageView()) {
      ret = true;
    }
    return ret;
  }

  public void dispose() {
    Iterator<CallParticipantRendererEx> i = _renderers.iterator();
    while (i.hasNext()) {
      i.next().dispose();
    }
    _renderers.clear();
    // After this, getParticipantCanvas returns null.
    _renderers = null;
    _viewer.removeKeyListener(_kl);
    _kl = null;
  }
  
  public boolean isMouseClickedInsideClickableArea(Point point) {
    return false;
  }

  public boolean isMouseInsideClickableArea(Point point) {
    return false;
  }

  /**
   * Matches participant IDs case-insensitively. Returns null when no renderer matches or after
   * dispose.
   */
  public CallParticipantCanvas getParticipantCanvas(String participantID) {
    if (_renderers != null) {
      CallParticipantRendererEx found = null;
      boolean fnd = false;
      Iterator<CallParticipantRendererEx> i = _renderers.iterator();
      while (i.hasNext()) {
        found = i.next();
        if (found.getParticipant().getParticipantId().equalsIgnoreCase(participantID)) {
          fnd = true;
          break;
        }
      }
      if (fnd) {
        return (CallParticipantCanvas)found.getCanvas();
      } else {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Creates a renderer for the specified participant
   * 
   * @param participant
   */
  private void addParticipantRenderer(ICallParticipant participant) {
    // Each new renderer triggers a flushing layout pass and then a viewer relayout, so the columns
    // and the cached size include it.
    if (participant != null && !hasRendererAlready(participant)) {
      boolean incoming = _viewer.getCallWindow().isIncomingCall();
      _renderers.add(new CallParticipantRendererEx(_viewer, participant, incoming,
          true));
      _layout.layout(_viewer, true);
      _viewer.layout(true);
    }
  }
  
  /**
   * Informs if there is an renderer created already for the participant
   * 
   * @param participant
   * @return <code>true</code> if a renderer exists already for the participant, <code>false</code> otherwise
   */
  private boolean hasRendererAlready(ICallParticipant participant) {
    boolean exists = false;
    CallParticipantRendererEx chk = null;
    Iterator<CallParticipantRendererEx> i = _renderers.iterator();
    while (i.hasNext()) {
      chk = i.next();
      // Duplicate detection is by case-insensitive participant ID.
      if (chk.getParticipant().getParticipantId().equalsIgnoreCase(participant.getParticipantId())) {
        exists = true;
        break;
      }
    }
    return exists;
  }
  
  protected void moveup(){
    // With only two vertical targets, up is the same toggle as down.
    movedown();            
  }
  
  protected void movedown(){
    if(!_localusermoderator) return;
    
    if(_rendererFocused.allowsVerticalMovement()){
      // Both flags are read before either is changed. If floor controls were focused, only the
      // first branch runs, because the second tests the old live-names value. If neither was
      // focused, nothing changes.
      boolean fc = _rendererFocused.isFocusedFloorControls();
      boolean ln = _rendererFocused.isFocusedLivenames();    
      
      if(fc){
        _rendererFocused.setFocusedFloorControls(false);
        _rendererFocused.setFocusedLivenames(true);
      }
      
      if(ln){
        _rendererFocused.setFocusedFloorControls(true);
        _rendererFocused.setFocusedLivenames(false);
      }
    } 
  }
  
  protected void moveleft(){
    int s = _renderers.size();
    // Focus is cleared on the old renderer, and its area (live names or floor controls) is carried
    // over to the new one.
    int l = _renderers.lastIndexOf(_rendererFocused);
    boolean fc = _rendererFocused.isFocusedFloorControls();
    boolean ln = _rendererFocused.isFocusedLivenames();
    
    _rendererFocused.setFocusedFloorControls(false);
    _rendererFocused.setFocusedLivenames(false);
    
    CallParticipantRendererEx nextfocus;
    
    // Wraps from index 0 to the last renderer: with 4 renderers, left from 0 goes to 3.
    if(l == 0){
      nextfocus = _renderers.get(s-1);
    }else{
      nextfocus = _renderers.get(l-1);
    }
    
    // If floor controls are focused and the target renderer disallows vertical movement, focus
    // jumps to the last renderer instead.
    if(!nextfocus.allowsVerticalMovement()&&fc){
      nextfocus = _renderers.get(s-1);
    }
      
    _rendererFocused = nextfocus;
    _rendererFocused.setFocusedFloorControls(fc);
    _rendererFocused.setFocusedLivenames(ln);
  }
  
  protected void moveright(){
    int s = _renderers.size();
    int l = _renderers.lastIndexOf(_rendererFocused);
    boolean fc = _rendererFocused.isFocusedFloorControls();
    boolean ln = _rendererFocused.isFocusedLivenames();
    
    _rendererFocused.setFocusedFloorControls(false);
    _rendererFocused.setFocusedLivenames(false);
    
    CallParticipantRendererEx nextfocus;
    
    // Wraps past the end to index 0: with 3 renderers, right from 2 goes to 0.
    if(l < s-1){
      nextfocus = _renderers.get(l+1);
    }else{
      nextfocus = _renderers.get(0);
    }
    
    if(!nextfocus.allowsVerticalMovement()&&fc){
      // With floor controls focused, a target that disallows vertical movement is replaced by the
      // renderer at index 1.
      nextfocus = _renderers.get(1);
    }
      
    _rendererFocused = nextfocus;
    _rendererFocused.setFocusedFloorControls(fc);
    _rendererFocused.setFocusedLivenames(ln);
  }
  
  public String getAccessibleText(){
    // Returns the text of the last renderer with either area focused, or an empty string if none
    // has focus.
    String act = "";
    Iterator<CallParticipantRendererEx> i = _renderers.iterator();
    while (i.hasNext()) {
      CallParticipantRendererEx renderer = i.next();
      if(renderer.isFocusedFloorControls()|| renderer.isFocusedLivenames()){
        act = renderer.getFocusAccessibleText();
      }
    }
    return act;
  }

}
