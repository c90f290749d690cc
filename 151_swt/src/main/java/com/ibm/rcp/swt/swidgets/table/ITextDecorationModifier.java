package com.ibm.rcp.swt.swidgets.table;

/**
 * Support underline and strike through.
 * 
 */
public interface ITextDecorationModifier extends IFontStyleProvider {
	/**
	 * Returns whether label text should be struck through or not.
	 *
	 * @param element
	 *            the model object to query
	 * @return <code>true</code> when struck through; otherwise <code>false</code>
	 */
	boolean isTextStrikeThrough(Object element);
	
	
	/**
	 * Returns whether label text should be underlined or not.  
	 * 
	 * @param element the model object to query
	 * @return <code>true</code> for underlined
	 */
	boolean isTextUnderLine(Object element);
}
