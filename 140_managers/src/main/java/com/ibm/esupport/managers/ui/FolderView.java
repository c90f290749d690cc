/*
 * Holds the widgets and state of a folder tree view, meaning the display, parent composite, filter
 * text fields, shell, pop-up menus, tree and a linked files view, with accessors for some of them.
 * The icon array is fetched from the UI helper once for each new instance.
 */
package com.ibm.esupport.managers.ui;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;

public class FolderView {
	private Display display = null;
	protected Composite parent = null;
	protected Text filterLabel = null;
	protected Text filterTextBox = null;
	protected Shell shell = null; 
	protected Menu[] menus = null;	
	protected Tree tree = null;
	
	protected FilesView filesView = null;
	
	protected Image[] icons = ResourceManagementUIHelper.getIcons();	

	public Composite getParent(){
		return parent;
	}
	
	public void setParent(Composite p){
		parent = p;
	}

	public Display getDisplay(){
		return display;
	}
	
	public void setDisplay(Display d){
		display = d;
	}

	public Tree getTree(){
		return tree;
	}

	public Menu[] getMenus(){
		return menus;
	}

	public void setMenus(Menu[] menus){
		this.menus = menus;
	}
}
