package com.ibm.rtc.meetings.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

/**
 * The Form Navigator Item class represents a button on the Form Navigator 
 * and manages the composite that is associated to this entry.
 * 
 * Clients should use the getViewComposite() method to get a composite
 * to populate the content of the item when this item is selected.
 * 
 *
 */
public class FormNavigatorItem {
	/**
	 * A page entry. Constructing it adds its ToolItem to the navigator at once, unselected, with
	 * error and changed both false.
	 */
	private FormNavigator formNavigator = null;
	private ToolItem toolItem = null;
	private Image defaultImage = null;
	private Image changedImage = null;
	private Image errorImage = null;
	
	private boolean resizable = true;
	
	private String fullText = null;

	/**
	 * Creates the item and adds it to the given FormNavigator
	 * @param formNavigator - the navigator that contains this item.
	 */
	public FormNavigatorItem(FormNavigator formNavigator){
		this.formNavigator = formNavigator;
		createFormNavigatorItem(formNavigator);
	}
	
	/**
	 * Release all of the associated resources.
	 */
	public void dispose(){
		// Only the ToolItem is disposed. The images set on this item stay the caller's to dispose.
		if(toolItem != null){
			toolItem.dispose();
		}
	}
	
	/**
	 * Set the changed state of the FormNavigatorItem, setting this to 
	 * true will set the state of the associated FormNavigator to allow 
	 * changes to be committed.
	 * @param changed
	 */
	public void setChanged(boolean changed){
		getFormNavigator().setChanged(toolItem, changed);
		if(changed){
			// The error image outranks the changed image. While the item is in error, its image is
			// left as it is.
			if((getChangedImage() != null) && !isError()){
				//image will be null unless set by client
				toolItem.setImage(getChangedImage());
			}
		} else if(!isError()){
			// Restore the default image
			toolItem.setImage(getDefaultImage());
		}
	}
	
	/**
	 * Set whether or not this header is in an error state, this 
	 * will set the error flag on the navigator and highlight that
	 * this header is in an error state.
	 * @param error
	 */
	public void setError(boolean error){
		getFormNavigator().setError(toolItem, error);
		// If error is true but no error image is set, the current image stays. Clearing the error
		// shows the changed image when the item is changed and one is set; otherwise it shows the
		// default image, which may be null.
		if(error){ 
			if(getErrorImage() != null){
				toolItem.setImage(getErrorImage());
			}
		} else if(isChanged() && (getChangedImage() != null)){
			toolItem.setImage(getChangedImage());
		} else {
			toolItem.setImage(getDefaultImage());
		}
	}

	/**
	 * Get the container FormNavigator
	 */
	public FormNavigator getFormNavigator(){
		return formNavigator;
	}
	
	/**
	 * Fill out the FormNavigatorItem.
	 * @param formNavigator
	 */
	protected void createFormNavigatorItem(FormNavigator formNavigator){
		// Called from the constructor, so an override runs before the subclass's own fields are
		// initialised.
		toolItem = formNavigator.createToolItem(this);
	}

	/**
	 * Returns this FormNavigatorItem's viewComposite, this is the Composite
	 * that will be shown for the associated FormNavigatorItem when selected
	 * @return
	 */
	public Composite getViewComposite() {
		return getFormNavigator().getViewComposite(toolItem);
	}
	
	/**
	 * The default image for the Form Navigator Item.  Used when there 
	 * is no error condition and it has not been changed.
	 * @return
	 */
	public Image getDefaultImage() {
		return defaultImage;
	}
	
	/**
	 * Sets the default image to be used for the tab.  The image is
	 * installed immediately only if the tool item has no image yet.
	 * @param defaultImage
	 */
	public void setDefaultImage(Image defaultImage) {
		this.defaultImage = defaultImage;
		
		// Once an image is shown, later calls only record the new default. It is displayed when
		// setChanged or setError restores the default image.
		if(toolItem.getImage()==null){// FIXME NO AFFECT if Image has been previously set
			toolItem.setImage(defaultImage);
		}
	}

	/**
	 * The header text
	 * @return
	 */
	public String getText() {
		return toolItem.getText();
	}

	/**
	 * The text header text to display
	 * @param text
	 */
	public void setText(String text) {
		fullText = text;
		// The same text also becomes the tooltip.
		toolItem.setText(fullText);// Given the design of this panel may not show this text, though tooltips will still see it 
		toolItem.setToolTipText(fullText);
	}

	/**
	 * The image to be shown when the header has been changed.
	 * @return
	 */
	public Image getChangedImage() {
		return changedImage;
	}

	/**
	 * The image to be shown when the item has been changed
	 * @param changedHeaderImage
	 */
	public void setChangedImage(Image changedHeaderImage) {
		this.changedImage = changedHeaderImage;
	}

	/**
	 * The image to be shown when the item is in error.
	 * @return
	 */
	public Image getErrorImage() {
		return errorImage;
	}

	/**
	 * The image to be shown when the item is in error, this will override any changed indicator
	 * @param errorHeaderImage
	 */
	public void setErrorImage(Image errorHeaderImage) {
		this.errorImage = errorHeaderImage;
	}

	/**
	 * Whether or not the item has been changed.
	 * @return
	 */
	public boolean isChanged() {
		return getFormNavigator().isChanged(toolItem);
	}

	/**
	 * Whether or not the item is in an error state.
	 * @return
	 */
	public boolean isError() {
		return getFormNavigator().isError(toolItem);
	}

	/**
	 * Whether or not the associated view composite can be resized.
	 * @return boolean - true if the associated view composite can be resized.
	 */
	public boolean isResizable() {
		return resizable;
	}

	/**
	 * Used to determine if the associated view composite can be resized
	 * @param resizable
	 */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * Returns the associated tool item
	 * @return ToolItem for this FormNavigatorItem
	 */
	public ToolItem getToolItem() {
		return toolItem;
	}
	
}
