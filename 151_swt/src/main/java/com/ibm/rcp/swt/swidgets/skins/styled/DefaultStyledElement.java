package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.swidgets.CachedStyledElement;
import com.ibm.rcp.swt.swidgets.StyledElement;

import java.util.Map;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Widget;

/** 
 * A basic implementation of the CachedStyledElement interface.
 */
public class DefaultStyledElement implements CachedStyledElement {

    /** The class name for this element. */
    private String clazz;

    /** The pseudo-class name for this element. */
    private String pseudoClass;    

    /** The element name of this element. */
    private String element;

    /** The id for this element. */
    private String id;

    /** The parent element of this element. */
    private StyledElement parentElement;

    /** The pseudo-element for this element. */
    private String pseudoElement;
    
    /**
     * setStyles dereferences this, so a null skin makes setStyles throw.
     */
    private StyledSkin skin;

    private Control control;
    
    /**
     * Constructs a new <code>StyledElement</code> with the given parameters.
     *
     * @param element The element name of this element.
     * @param pseudoElement The pseudo-element of this element.
     * @param clazz The class of this element.
     * @param pseudoClass The pseudo-class of this element.
     * @param id The id of this element. 
     * @param skin The skin that the styled element will tap into.
     * @param control The control thie skin is for.
     */
    public DefaultStyledElement(String element, String pseudoElement, String clazz, String pseudoClass, String id, StyledSkin skin, Control control) {
        // With a null parent, toString has no " > " prefix and the chain ends here.
        this(null, element, pseudoElement, clazz, pseudoClass, id, skin, control);
    }
    
    /**
     * Constructs a new <code>StyledElement</code> with the given parameters.
     *
     * @param parentElement The parent element of this element.
     * @param element The element name of this element.
     * @param pseudoElement The pseudo-element of this element.
     * @param clazz The class of this element.
     * @param pseudoClass The pseudo-class of this element.
     * @param id The id of this element.
     * @param skin The skin that the styled element will tap into.
     * @param control The control thie skin is for.
     */
    public DefaultStyledElement(StyledElement parentElement, String element, String pseudoElement, String clazz, String pseudoClass, String id, StyledSkin skin, Control control) {
        this.element = element;
        this.parentElement = parentElement;
        this.pseudoElement = pseudoElement;
        this.clazz = clazz;
        this.pseudoClass = pseudoClass;
        this.id = id;
        this.skin = skin;
        this.control = control;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getClassName()
     */
    public String getClassName() {
        return clazz;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getId()
     */
    public String getId() {
        return id;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getElementName()
     */
    public String getElementName() {
        return element;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getParentElement()
     */
    public StyledElement getParentElement() {
        return parentElement;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getPseudoClassName()
     */
    public String getPseudoClassName() {
        return pseudoClass;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.StyledElement#getPseudoElementName()
     */
    public String getPseudoElementName() {
        return pseudoElement;
    }

    /** {@inheritDoc}
     *  
     * @see com.ibm.rcp.swt.swidgets.CachedStyledElement#setStyles(java.util.Map)
     */
    public void setStyles(Map styles) {
        // The skin gets the new styles before the control repaints, so the redraw already uses
        // them.
        skin.setStyles(this, styles);
        control.redraw();
    }
    
    /**
     * Returns the widget's "class" data only when it is a String; an unset key or a value of any
     * other type gives null.
     */
    public static String getElementClassFromWidget(Widget control) {
        final Object data = control.getData("class");
        String className = null;
        if (data instanceof String) {
        	className = (String) data;
        }
        return className;
    }

    /**
     * Returns the widget's "id" data only when it is a String; an unset key or a value of any
     * other type gives null.
     */
    public static String getElementIdFromWidget(Widget control) {
        final Object data = control.getData("id");
        String elementId = null;
        if (data instanceof String) {
        	elementId = (String) data;
        }
        return elementId;
    }
    
	/**
	 * {@inheritDoc}
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Builds a selector-like path. For example, parent "menu", element "item", class "bold"
		// and pseudo-class "hover" give "menu > item.bold:hover". Id and pseudo-element are never
		// included, and null parts are skipped, so an element with all fields null gives "".
		StringBuffer b = new StringBuffer();
		
		if (parentElement != null) {
			// Recurses up the parent chain, so ancestors come first.
			b.append(parentElement.toString() + " > ");
		}
		if (element != null) {
			b.append(element);
		}
		if (clazz != null) {
			b.append("." + clazz);
		}
		if (pseudoClass != null) {
			b.append(":" + pseudoClass);
		}
		
		return b.toString();
	}
}
