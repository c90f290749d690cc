package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.participants.Participant;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * User information table provided for debugging support
 * 
 */
public class FloatingUserInfoShell {

	private Shell shell = null;
	private Table infoTable = null;
	
	/**
	 * Creates a new shell used for displaying participant data
	 */
	public FloatingUserInfoShell(){
		// The shell is created on the default display in the constructor, so the constructor must
		// run on the UI thread.
		shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
		shell.setText("User Information");
		
		FillLayout layout = new FillLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		shell.setLayout(layout);
		infoTable = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
		infoTable.setLinesVisible(true);
		infoTable.setHeaderVisible(true);
		
		TableColumn column = new TableColumn(infoTable, SWT.LEFT);
		column.setResizable(true);
		column.setMoveable(false);
		column.setText("Attribute");
		column.pack();

		column = new TableColumn(infoTable, SWT.LEFT);
		column.setResizable(true);
		column.setMoveable(false);
		column.setText("Value");
		column.pack();
	}
	
	/**
	 * Disposes of the shell
	 */
	public void close(){
		// The reference is cleared after dispose, and isDisposed treats a null shell as disposed.
		if(shell != null && !shell.isDisposed()){
			shell.dispose();
			shell = null;
		}
	}
	
	/**
	 * Returns whether the shell has been disposed of
	 * 
	 * @return <code>true</code> the shell is disposed, otherwise <code>false</code>
	 */
	public boolean isDisposed(){
		boolean isDisposed = false;
		if(shell == null || shell.isDisposed()){
			isDisposed = true;
		}
		return isDisposed;
	}
	
	/**
	 * Makes the shell visible
	 */
	public void open(){
		// Off the UI thread the call is posted asynchronously and returns before the shell is
		// shown.
		if(Thread.currentThread() == Display.getDefault().getThread()){
			doOpen();
		} else {
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					doOpen();
				}
			});			
		}
	}
	
	/**
	 * Makes the shell visible in the current thread
	 */
	private void doOpen(){
		// The 300x200 size is applied on each open from a hidden state, overriding any size the
		// user set before.
		if(!isDisposed() && !shell.isVisible()){
			// Give the shell a readable initial size
			shell.setSize(300, 200); 
			shell.layout();
			shell.open();
		}
	}
	
	/**
	 * Sets the participant whose data will be displayed in the table
	 * 
	 * @param participant
	 */
	public void setParticipant(final Participant participant){
		if(Thread.currentThread() == Display.getDefault().getThread()){
			doSetParticipant(participant);
		} else {
			Display.getDefault().asyncExec(new Runnable(){
				public void run(){
					doSetParticipant(participant);
				}
			});			
		}
	}
	
	/**
	 * Sets the participant whose data will be displayed in the table in the current thread
	 * 
	 * @param participant
	 */
	private void doSetParticipant(final Participant participant){
		
		// The shell may have been disposed between posting the update and running it.
		if(isDisposed()) {
			return;
		}
		// The table is fully rebuilt on each call, so rows from the previous participant never
		// remain.
		infoTable.clearAll();
		infoTable.removeAll();
		
		TableItem item;
		// Rows follow the attribute map's key iteration order.
		for(String key : participant.getAttributes().keySet()){
			if(!key.equals("userInfo")){ // skip over userInfo on purpose since tooltip is set to userInfo
				item = new TableItem(infoTable, SWT.NONE);
				Object data = participant.getAttributeValue(key);
				item.setText(0, key);
				item.setText(1, data.toString());
			}
		}
		
		// The two fixed rows always come after the attribute rows.
		item = new TableItem(infoTable, SWT.NONE);
		item.setText(0, "Name (constructor)");
		item.setText(1, participant.getName());
		
		item = new TableItem(infoTable, SWT.NONE);
		item.setText(0, "Display Name");
		item.setText(1, participant.getDisplayName());
		
		// The columns are repacked so their widths fit the new content.
		infoTable.getColumn(0).pack();
		infoTable.getColumn(1).pack();
		
		shell.redraw();
	}
}
