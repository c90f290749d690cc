/*
 * Holds the display state of one row in a matrix list: text, icon, an extra augment image,
 * selection and visibility flags, font and colour hints, secondary and hover text, and two
 * attached objects. getGreyedImage builds a grey copy of the icon on first use and caches it. The
 * item owns that copy, so setImage and dispose release it, and dispose must be called once the
 * item is gone or the grey image stays allocated. getText can show a partner name instead of the
 * stored text when the attached data is a PrimaryBuddy.
 */
package com.ibm.collaboration.realtime.matrixlist;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class MatrixListItem {
	
	private String itsText = null;
	private Image itsImage = null;
	private boolean itsIsSelected = false;
	private Image itsAugImg = null;
	private boolean itsIsVisible = true;
	/**
	 * General payload; getText and dispose handle it specially when it is a PrimaryBuddy.
	 */
	private Object itsData = null;
	private boolean itsUseGreyImage = false;
	private boolean itsUseBoldFont = false;
	private boolean itsUseItalicFont = false;
	private RGB itsForeColor = null;
	/**
	 * Selection payload; setSelData wraps a Person in a PartnerNode and stores anything else as
	 * given.
	 */
	private Object itsSelData = null;
	private RGB itsSecondaryColor = null;
	private String itsSecondaryText = null;
	private String itsHoverText = null;

	/**
	 * Cached grey version of itsImage, null until getGreyedImage first asks for it, and disposed
	 * by setImage and dispose.
	 */
	private Image itsGreyedImage = null;
	
	// Construct the item via its text and image.
	public MatrixListItem(String theText, Image theImage) {
		this.itsText = theText;
		this.itsImage = theImage;
	}
	
	/**
	 * Copies every field except the cached greyed image, so the copy builds and disposes its own
	 * grey image; the images and data objects are shared references with the source, not
	 * duplicated.
	 */
	public MatrixListItem(MatrixListItem item) {
		this.itsText = item.itsText;
		this.itsImage = item.itsImage ;
		this.itsIsSelected = item.itsIsSelected ;
		this.itsAugImg = item.itsAugImg;
		this.itsIsVisible = item.itsIsVisible;
		this.itsData = item.itsData;
		this.itsUseGreyImage = item.itsUseGreyImage;
		this.itsUseBoldFont = item.itsUseBoldFont;
		this.itsUseItalicFont = item.itsUseItalicFont;
		this.itsForeColor = item.itsForeColor;
		this.itsSelData = item.itsSelData;
		this.itsSecondaryColor = item.itsSecondaryColor;
		this.itsSecondaryText = item.itsSecondaryText;
		this.itsHoverText = item.itsHoverText;
	}

	/**
	 * Returns null when there is no icon; otherwise creates the grey copy on the default display
	 * on the first call and returns that same instance afterwards, so callers must not dispose it
	 * themselves.
	 */
	public Image getGreyedImage() {
		Image greyed = null;
		
		if (this.itsImage != null) {
			if (this.itsGreyedImage == null) {
				this.itsGreyedImage = new Image (Display.getDefault(), this.itsImage, SWT.IMAGE_GRAY) ;
			}
			greyed = this.itsGreyedImage;
		}
		
		return greyed;
	}
	
	/**
	 * Releases the cached grey image and, when the payload is a PrimaryBuddy, disposes that buddy
	 * as well; itsImage and itsAugImg are not disposed here.
	 */
	public void dispose() {
		if (this.itsGreyedImage != null) {
			this.itsGreyedImage.dispose();
			this.itsGreyedImage = null;
		}
		if (this.getData() instanceof PrimaryBuddy)
			((PrimaryBuddy)this.getData()).dispose();
	}
	
	public Image getImage() {
		return this.itsImage;
	}

	/**
	 * Disposing the old grey copy keeps getGreyedImage from returning a grey version of the
	 * previous icon; the previous itsImage itself is not disposed.
	 */
	public void setImage(Image image) {
		this.itsImage = image;
		// Clear the greyed out image after changing it.
		if (this.itsGreyedImage != null) {
			this.itsGreyedImage.dispose();
			this.itsGreyedImage = null;
		}
	}

	public boolean isSelected() {
		return this.itsIsSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.itsIsSelected = isSelected;
	}

	/**
	 * With the showShortNames preference on and a PrimaryBuddy payload whose person is non-null,
	 * returns the partner-list text for that person instead of itsText. In every other case it
	 * returns itsText, so the value passed to setText may not be what is displayed.
	 */
	public String getText() {
		if (ImHub.getDefault().getPrefAsBoolean("showShortNames"))  {
			Person person = null;
			if (this.getData() instanceof PrimaryBuddy)
				person = ((PrimaryBuddy)this.getData()).getPerson();
			if (person != null) {
				// A new PartnerNode is built on each call only to ask the content provider for its
				// text.
				PartnerNode node = new PartnerNode(person, false);
				return PartnerListContentProvider.getInstance().getPartnerText(node);
			}
		}
		return this.itsText;
	}

	public void setText(String text) {
		this.itsText = text;
	}

	public Image getAugImg() {
		return this.itsAugImg;
	}

	public void setAugImg(Image augImg) {
		this.itsAugImg = augImg;
	}

	public boolean isVisible() {
		return this.itsIsVisible;
	}

	public void setIsVisible(boolean isVisible) {
		this.itsIsVisible = isVisible;
	}

	public Object getData() {
		return this.itsData;
	}

	public void setData(Object data) {
		this.itsData = data;
	}

	public Object getSelData() {
		return this.itsSelData;
	}

	/**
	 * Example: passing a Person stores new PartnerNode(person, false), so getSelData returns the
	 * node, not the Person; any other object, including null, is stored unchanged.
	 */
	public void setSelData(Object selData) {
		if (selData instanceof Person)
			this.itsSelData = new PartnerNode((Person)selData, false);
		else
			this.itsSelData = selData;
	}

	public boolean isUseGreyImage() {
		return itsUseGreyImage;
	}

	public void setUseGreyImage(boolean itsUseGreyImage) {
		this.itsUseGreyImage = itsUseGreyImage;
	}

	public RGB getForeColor() {
		return itsForeColor;
	}

	public void setForeColor(RGB itsForeColor) {
		this.itsForeColor = itsForeColor;
	}

	public boolean isUseBoldFont() {
		return itsUseBoldFont;
	}

	public boolean isUseItalicFont() {
		return itsUseItalicFont;
	}

	public void setUseBoldFont(boolean useBoldFont) {
		this.itsUseBoldFont = useBoldFont;
	}

	public void setUseItalicFont(boolean useItalicFont) {
		this.itsUseItalicFont = useItalicFont;
	}

	public RGB getSecondaryColor() {
		return itsSecondaryColor;
	}

	public void setSecondaryColor(RGB secondaryColor) {
		this.itsSecondaryColor = secondaryColor;
	}

	public String getSecondaryText() {
		return itsSecondaryText;
	}

	public void setSecondaryText(String itsSecondaryText) {
		this.itsSecondaryText = itsSecondaryText;
	}
	public String getHoverText() {
		return itsHoverText;
	}

	public void setHoverText(String hoverText) {
		this.itsHoverText = hoverText;
	}

}
