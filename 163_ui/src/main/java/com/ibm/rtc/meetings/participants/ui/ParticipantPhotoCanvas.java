/*
 * Draws meeting participants as a grid of photo tiles on a double-buffered SWT canvas. Nothing is
 * drawn, and computed sizes stay zero, until handleSessionAvailable supplies the participant list
 * controller. Each paint rebuilds participantBoundsMap and puts the chair, if any, in the top-left
 * slot. The remaining current and invited participants follow in collator order, wrapping at a
 * column count derived from the width. Photos are looked up by lower-cased name in imageMap, which
 * owns them.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class ParticipantPhotoCanvas extends Canvas {
	/**
	 * Layout is in pixels: a tile is IMAGE_SIZE plus a border on each side, 37 + 2*2 = 41, and
	 * consecutive tiles are 41 + 12 = 53 apart.
	 */
	private static final int MARGIN_VIEW = 10;
	private static final int IMAGE_BORDER_SIZE = 2;
	private static final int IMAGE_SPACING = 12;
	private static final int IMAGE_SIZE = 37;
	
 
	private Image blankImage = null;

	private ParticipantListController participantListController = null;
	
	private Map<String, Image> imageMap = null;

	private List<Participant> selectedList = null; 
	
	private Map<Participant, Rectangle> participantBoundsMap = null;
	
	private Font boldFont = null;
	
	private Logger logger = Logger.getLogger(ParticipantPhotoCanvas.class.getName());

	private Color selectionColor = new Color(null, 107, 107, 0);

	public ParticipantPhotoCanvas(Composite parent) {
		super(parent, SWT.DOUBLE_BUFFERED);
		
		imageMap = new HashMap<String, Image>();
		participantBoundsMap = new HashMap<Participant, Rectangle>();
		selectedList = new ArrayList<Participant>();
		

		// In high-contrast mode the canvas takes the system widget background.
		if (Display.getDefault().getHighContrast()) {
			this.setBackground(Display.getDefault().getSystemColor(
					SWT.COLOR_WIDGET_BACKGROUND));
		}
		
		
		setBlankImage(Activator.getImage("Silhouette_35x35_2.png"));
		
		this.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				handlePaintControl(e);
			}
		});

		// Builds a bold copy of the parent's font; this canvas owns it and disposes it in dispose.
		FontData[] fd = parent.getFont().getFontData();
		for (int i = 0; i < fd.length; i++) {
			fd[i].setStyle(SWT.BOLD);
		}
		this.setBoldFont(new Font(parent.getDisplay(), fd));
		
		// Routes widget disposal through the dispose override so stored images, the color and the
		// font are released.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		
	}

	/**
	 * Names are lower-cased on both get and set, so names differing only in case share one image.
	 * A miss falls back to the blank silhouette and logs at info on every call.
	 */
	public Image getImage(Participant p) {
		Image image = getImageMap().get(p.getName().toLowerCase());
		if (image == null) {
			logger.info("Participant image is NULL. Getting blank image");
			image = this.getBlankImage();
		}
		return image;
	}
	
	/**
	 * The canvas takes ownership of the image: the one it replaces is disposed, unless it is the
	 * same instance or already disposed.
	 */
	public void setImage(Participant p, Image image) {
		Image old = getImageMap().put(p.getName().toLowerCase(), image);
		if (old != null && old != image && !old.isDisposed()) {
			old.dispose();
		}
	}

	private Map<String, Image> getImageMap() {
		return imageMap;
	}

	public Map<Participant, Rectangle> getParticipantBoundsMap() {
		return participantBoundsMap;
	}

	
	public List<Participant> getSelectedList() {
		return selectedList;
	}


	public void handleSessionAvailable(Session session) {
		this
				.setParticipantListController(ParticipantListController
						.getController(session));
	}	
	
	/**
	 * Returns the first participant in the current (not invited) list that reports isChair, or
	 * null.
	 */
	protected Participant getChair()
	{
		Participant chair = null;

		Participant[] participants = this.getParticipantListController().getParticipants();
		for(int i=0; i<participants.length; i++)
		{
			if(participants[i].isChair())
			{
				chair = participants[i];
				break;
			}
		}
		
		return chair;
	}
	
	/**
	 * With a chair present the area is 10 + 41 + 12 + 10 = 73 wide and 10 + 41 + 12 = 63 high;
	 * computeSize uses only the width, as a fallback.
	 */
	protected Point getChairAreaSize(GC gc)
	{
		Point chairAreaSize = new Point(0, 0);
		if(this.getParticipantListController() != null && this.getChair() != null)
		{
			chairAreaSize.x = (MARGIN_VIEW + (this.getTotalImageSize()) + IMAGE_SPACING + MARGIN_VIEW);
			chairAreaSize.y = (MARGIN_VIEW + ((this.getTotalImageSize())) + IMAGE_SPACING);
		}
		
		return chairAreaSize;
	}
	
	private int getTotalImageSize()
	{
		return (IMAGE_SIZE + (2 * IMAGE_BORDER_SIZE));
	}

	/**
	 * Rounds rather than floors usable width over tile pitch: (300 - 20) / 53 = 5.28 gives 5
	 * columns, (200 - 20) / 53 = 3.40 gives 3.
	 */
	private int getColumns(int widthAvailable)
	{
		int column = 0;
		
		return Math.round((widthAvailable - (2 * MARGIN_VIEW)) / (float)(this.getTotalImageSize() + IMAGE_SPACING)); 
	}
	
	/**
	 * Builds a fresh array on each call from current and invited participants, sorted with
	 * ParticipantCollator; both sizing and painting call it.
	 */
	protected Participant[] getSortedParticipants()
	{
		ArrayList participants = new ArrayList();
		participants.addAll(Arrays.asList(this.getParticipantListController().getParticipants()));
		for(Participant p : (Collection<Participant>) (Collection) this.getParticipantListController().getInvitedParticipants())
		{
			participants.add(p);
		}
		
		Participant[] sorted = (Participant[])participants.toArray(new Participant[]{});
		Arrays.sort(sorted, new ParticipantCollator());

		return sorted;
	}
	
	/**
	 * Width is at least one tile plus margins, 61, and getColumns(61) = round(41 / 53) = 1. Height
	 * is rows times pitch plus both margins: 7 participants in 3 columns give ceil(7/3) = 3 rows
	 * and 3 * 53 + 20 = 179.
	 */
	protected Point getPhotoAreaSize(GC gc, int widthHint)
	{
		Point photoAreaSize = new Point(0, 0);
		if(this.getParticipantListController() != null)
		{
			int numParticipants = this.getSortedParticipants().length;
			if(numParticipants > 0)
			{
				int minWidth = MARGIN_VIEW + this.getTotalImageSize() + MARGIN_VIEW;
				if(widthHint < minWidth)
				{
					photoAreaSize.x = minWidth;
				}
				else
				{
					photoAreaSize.x = widthHint;
				}
				
				int columns = getColumns(photoAreaSize.x);
				int rows = Math.max(1, (int)Math.ceil(numParticipants/(double)columns));
				
				logger.info("Col,Rows: " + columns + ", " + rows);
				
				photoAreaSize.y = (rows * (this.getTotalImageSize() + IMAGE_SPACING)) + (2 * MARGIN_VIEW);
				
			}
		}
		
		return photoAreaSize;
	}
	
	
	/**
	 * hHint is ignored. A default width hint becomes the parent's client width, or the chair area
	 * width when that is 0. A visible vertical bar's width is subtracted before layout, and a
	 * visible horizontal bar's height is subtracted from the result.
	 */
	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		Point viewSize = new Point(0, 0);
		
		GC gc = new GC(this.getParent().getDisplay());
		
		Point chairAreaSize = this.getChairAreaSize(gc);
		
		int widthHint = wHint;
		if (widthHint == SWT.DEFAULT) {
			widthHint = this.getParent().getClientArea().width;
		if (widthHint == 0) {
			widthHint = chairAreaSize.x;	
			}
		}
		
		if(this.getParent().getVerticalBar().isVisible())
			widthHint -= this.getParent().getVerticalBar().getSize().x;
		
		
		
		
		Point photoAreaSize = this.getPhotoAreaSize(gc, widthHint);

		viewSize.x = photoAreaSize.x;
		
		viewSize.y = photoAreaSize.y;


		if(this.getParent().getHorizontalBar().isVisible())
			viewSize.y -= this.getParent().getHorizontalBar().getSize().y;
		
		gc.dispose();
		
		logger.info("Hints: " + wHint + "(" + widthHint + "), " + hHint + " " + "Size: " + viewSize.x + ", " + viewSize.y);

		return viewSize;
	}

	
	/**
	 * Disposes every image stored through setImage; the blankImage field itself is not disposed
	 * here. participantBoundsMap is set to null, so painting or reading bounds after disposal is
	 * not possible.
	 */
	public void dispose() {
		for (Iterator iter = getImageMap().values().iterator(); iter.hasNext();) {
			Image image = (Image) iter.next();
			if(image != null && !image.isDisposed())
			{
				image.dispose();
			}
		}
		getImageMap().clear();
		this.selectionColor.dispose();
		this.getBoldFont().dispose();

		if (this.participantBoundsMap != null)
			this.participantBoundsMap.clear();
		this.participantBoundsMap = null;
		super.dispose();
	}

	/**
	 * Invited participants are drawn at alpha 60 of 255 so they look faded. The previous alpha is
	 * restored afterwards so later drawing is unaffected. The whole source image is scaled into
	 * the tile bounds.
	 */
	private void drawParticipantImage(Participant p, GC gc, Rectangle bounds)
	{
		Image image = this.getImage(p);
		if(image == null || image.isDisposed())
			return;
		
		int currentAlpha = gc.getAlpha();
		if(p.isInvited())
		{
			gc.setAlpha(60);
		}
		
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(
				image,
				0,
				0,
				image.getBounds().width,
				image.getBounds().height,
				bounds.x,
				bounds.y,
				bounds.width,
				bounds.height);
		gc.setAlpha(currentAlpha);

	}
	
	public Image getBlankImage()
	{
		return this.blankImage;
	}
	
	/**
	 * Restores the previous foreground so the selection color does not carry into later drawing.
	 */
	private void paintSelectionRectangle(PaintEvent event, Rectangle rect)
	{
		Color oldColor = event.gc.getForeground();
		event.gc.setForeground(this.selectionColor);
		event.gc.drawRectangle(rect);
		event.gc.setForeground(oldColor);
	}

	
	/**
	 * The chair takes the first slot, with its selection outline at (9, 9), 42 square, and its
	 * photo at (12, 12), 37 square. Its bounds go into participantBoundsMap like every other tile.
	 */
	private void paintChairArea(PaintEvent event, Participant chair)
	{		
		if(getSelectedList().contains(chair))
		{
			Rectangle selectedRect = new Rectangle(
					MARGIN_VIEW - 1,
					MARGIN_VIEW - 1,
					this.getTotalImageSize() + 1,
					this.getTotalImageSize() + 1);
					paintSelectionRectangle(event, selectedRect);
		}
		
	
		Rectangle imageRect = new Rectangle(
				MARGIN_VIEW + IMAGE_BORDER_SIZE,
				MARGIN_VIEW + IMAGE_BORDER_SIZE,
				IMAGE_SIZE,
				IMAGE_SIZE);
		
		this.getParticipantBoundsMap().put(chair, imageRect);
		
		drawParticipantImage(chair, event.gc, imageRect);

		if (chair.isHandRaised()) 
		{
			this.paintHandRaise(event.gc, imageRect);
		}
	}
	
	/**
	 * The icon overlaps the tile's top-right corner: for the chair tile at (12, 12) it is drawn at
	 * (12 + 37 - 10, 12 - 7) = (39, 5). A missing or disposed icon is skipped and logged at finer
	 * level.
	 */
	private void paintHandRaise(GC gc, Rectangle imageBounds) 
	{
		int handX = imageBounds.x + imageBounds.width - 10;
		int handY = imageBounds.y - 7;		
		
		Image handImage = Activator.getImage("hand_13x13.gif"); 
		
		if (handImage != null && ! handImage.isDisposed()) 
		{
			gc.drawImage(handImage, handX, handY);
		} else {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Hand raise image was null or was disposed");
			}
		}
	}
	
	/**
	 * level is the tile pitch, 53, and photoCol is the last used column, already 1 when the chair
	 * took the first slot. Each further participant advances it, or wraps to column 1 of the next
	 * row once it equals columns. A tile's origin is 10 + 53 * (col - 1) + 2 across and 10 + 53 *
	 * (row - 1) + 2 down, so column 3 of row 2 starts at (118, 65).
	 */
	private void paintPhotoArea(PaintEvent event, Participant chair, Participant[] participants)
	{
		int level = this.getTotalImageSize() + IMAGE_SPACING; 
		int photoCol = 0;
		int photoRow = 1;
		
		// Columns here come from the actual client width, not the adjusted hint computeSize used.
		int widthAvailable = this.getClientArea().width;
		int columns = this.getColumns(widthAvailable);
		
		if(chair != null)
		{
			paintChairArea(event, chair);
			photoCol++;
		}
		
		for(int i=0; i < participants.length; i++)
		{
			Participant p = participants[i];
			
			// we've already painted the Chair
			if(p.isChair())
				continue;
			
			
			if(photoCol == columns)
			{
				photoCol = 1;
				photoRow++;
			}
			else
			{
				photoCol++;
			}
			
			if(getSelectedList().contains(p))
			{
				Rectangle selectedRect = new Rectangle(
						MARGIN_VIEW + (level * (photoCol - 1)) - 1,
						((photoRow - 1 )* level) + MARGIN_VIEW - 1,
						this.getTotalImageSize() + 1,
						this.getTotalImageSize() + 1);
				paintSelectionRectangle(event, selectedRect);
			}
			
			Rectangle imageRect = new Rectangle(
					MARGIN_VIEW + (level * (photoCol - 1)) + IMAGE_BORDER_SIZE,
					((photoRow - 1 )* level) + MARGIN_VIEW + IMAGE_BORDER_SIZE,
					IMAGE_SIZE,
					IMAGE_SIZE);
			
			this.getParticipantBoundsMap().put(p, imageRect);
			
			drawParticipantImage(p, event.gc, imageRect);

			if (p.isHandRaised()) 
			{
				this.paintHandRaise(event.gc, imageRect);
			}
		}
	}
	
	/**
	 * Bounds are cleared first so participants no longer listed keep no stale rectangles.
	 */
	protected void handlePaintControl(PaintEvent event) 
	{
		this.getParticipantBoundsMap().clear();
		
		if(this.getParticipantListController() != null 
				)
		{
			
			Participant chair = this.getChair();
			Participant[] participants = this.getSortedParticipants();

			// paint the chair and the participants
			if(participants.length > 0)
			{
				this.paintPhotoArea(event, chair, participants);
			}
		}
	}

	
	public void setBlankImage(Image blankImage) {
		this.blankImage = blankImage;
	}
	
	private void setParticipantListController(
			ParticipantListController participantListController) {
		this.participantListController = participantListController;
	}

	private ParticipantListController getParticipantListController() {
		return participantListController;
	}

	private Font getBoldFont() {
		return boldFont;
	}


	private void setBoldFont(Font boldFont) {
		this.boldFont = boldFont;
	}
}
