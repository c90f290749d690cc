/*
 * Builds the call history view and keeps it in step with CallLogManager. The constructor stacks
 * these rows in one column: the toolbar, two coloured strips, the call table, a status bar, and a
 * zero-height composite used only for accessibility. It then loads the current call logs and
 * registers the panel as a property change listener, which a dispose listener removes again.
 * Manager events are replayed on the display thread to rebuild or extend the table, update toolbar
 * enablement and possibly minimise the history window. The show and remove methods forward to the
 * table or the manager; the remove methods never edit table rows themselves.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.CustomAccessibleEvent;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

public class CallHistoryPanel extends Composite implements PropertyChangeListener
{
   private CallHistoryToolbar _toolbar;
   private CallHistoryTable _table;
   private Composite _statusbar;

   public CallHistoryPanel( Composite parent, int style )
   {
      super( parent, style );

      // The table must exist before the initial logs are added, so createContents runs first; a
      // null list from the manager leaves the table empty.
      createContents( this );

      CallLogManager manager = CallLogManager.getInstance();
      List callLogs = manager.getCallLogs();
      if( callLogs != null )
         _table.add( callLogs.toArray() );

      // listen for changes to the underlying call logs.
      manager.addPropertyChangeListener( this );

      // Removing the listener on dispose stops the manager from calling propertyChange on a
      // disposed panel; event.widget is this panel because the listener is added to it.
      addDisposeListener( new DisposeListener()
      {

         public void widgetDisposed( DisposeEvent event )
         {
            CallLogManager manager = CallLogManager.getInstance();
            manager.removePropertyChangeListener( ( CallHistoryPanel ) event.widget );

         }
      } );

   }

   /**
    * Get the call log table composite
    * 
    * @return the call log table composite
    */
   public CallHistoryTable getCallHistoryTable()
   {
      return _table;
   }

   /**
    * Get the call log toolbar
    * 
    * @return the call log toolbar
    */
   public CallHistoryToolbar getCallHistoryToolbar()
   {
      return _toolbar;
   }

   /**
    * Get the current show mode for the call log table
    * 
    * @return the current show mode for the call log table
    */
   public int getShowFlag()
   {
      // Delegates to the table; the same value is what removeCurrent passes to deleteAll.
      return _table.getShowFlag();
   }

   /**
    * Every child goes into one grid column with no margins or spacing, so the strips and bars
    * touch each other and the panel edges, and their creation order is their vertical order.
    */
   private void createContents( Composite parent )
   {
      GridLayout gridLayout = new GridLayout();
      gridLayout.horizontalSpacing = 0;
      gridLayout.verticalSpacing = 0;
      gridLayout.marginWidth = 0;
      gridLayout.marginHeight = 0;
      parent.setLayout( gridLayout );

      _toolbar = new CallHistoryToolbar( this, parent );
      _toolbar.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
      _toolbar.setBackground( Display.getCurrent().getSystemColor( SWT.COLOR_BLACK ) );

      // draw a thick line
      Composite panel = new Composite( parent, SWT.NONE );
      // Each strip owns a Color built from RGB values, which SWT does not free on its own, so it
      // is disposed together with the strip's composite.
      final Color thickColor = new Color( Display.getDefault(), 14, 154, 213 );
      panel.setBackground( thickColor );
      panel.addDisposeListener( new DisposeListener()
      {
         public void widgetDisposed( DisposeEvent event )
         {
            thickColor.dispose();
         }
      } );
      GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
      // The thick strip is fixed at 3 pixels high and the thin one below it at 1 pixel, both
      // stretched across the panel width.
      gridData.heightHint = 3;
      panel.setLayoutData( gridData );

      // draw a thin line
      panel = new Composite( parent, SWT.NONE );
      final Color thinColor = new Color( Display.getDefault(), 1, 117, 163 );
      panel.setBackground( thinColor );
      panel.addDisposeListener( new DisposeListener()
      {
         public void widgetDisposed( DisposeEvent event )
         {
            thinColor.dispose();
         }
      } );
      gridData = new GridData( GridData.FILL_HORIZONTAL );
      gridData.heightHint = 1;
      panel.setLayoutData( gridData );
      
      _table = new CallHistoryTable( parent );
      // Only the table widget gets FILL_BOTH, so it takes all the height the other rows leave.
      _table.getTable().setLayoutData( new GridData( GridData.FILL_BOTH ) );
      _table.setCallHistoryToolbar( _toolbar );

      _statusbar = createStatusbar( parent );
      _statusbar.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

      // Selecting rows recomputes which toolbar actions are enabled; propertyChange does the same
      // after model changes.
      _table.getTable().addSelectionListener( new SelectionAdapter()
      {
         @Override
         public void widgetSelected( SelectionEvent e )
         {
            TableItem[] items = _table.getTable().getSelection();
           
            _toolbar.setEnabledFor( items );
         }
      } );
      
      // The composite used for announcing message on focus gain.
      final Composite accessibleComposite = new Composite (parent, 0);
      // A height hint of 0 keeps the composite out of sight in the layout while it still exists as
      // an accessible object.
      GridData accessibleForTableData = new GridData();
      accessibleForTableData.heightHint = 0;
      accessibleComposite.setLayoutData (accessibleForTableData);
      // A screen reader asking this composite for its value gets the auto-delete message filled
      // with the configured maximum number of days, computed fresh on each request.
      accessibleComposite.getAccessible().addAccessibleControlListener(new AccessibleControlAdapter()
      {
         public void getValue(AccessibleControlEvent e)
         {
            CallHistoryActivator instance = CallHistoryActivator.getDefault();
            
            int maxDays = instance.getMaximumDays();
            e.result = NLS.bind( Messages.label_auto_delete,maxDays);
         }
         
      });
      _table.getTable().addFocusListener( new FocusListener(){

		public void focusGained( FocusEvent arg0 ) 
		{			
			// Each focus gain notifies through the hidden composite, whose getValue above supplies
			// the text; the two constants are passed on unchanged and focusLost does nothing.
			CustomAccessibleEvent.notifyEvent (accessibleComposite, -839909668, -34812433);
			
		}

		public void focusLost( FocusEvent arg0 ) 
		{			
			
		}
    	  
      });

   }

   /**
    * The work is queued with asyncExec so widgets are touched only on the display thread; the
    * early disposal check skips queuing once the table is gone.
    */
   public void propertyChange( final PropertyChangeEvent event )
   {
      if( _table.getTable().isDisposed() )
         return;

      DisplayLoop.getDisplay().asyncExec( new Runnable()
      {

         public void run()
         {
            // The panel can be disposed between queuing and running, so disposal is checked again
            // inside the runnable.
            if( _table.getTable().isDisposed() )
               return;

            // call_log_list replaces every row with the new array and call_log_added appends one
            // value; any other property name changes no rows but still runs the toolbar and
            // minimise steps below.
            if( "call_log_list".equals( event.getPropertyName() ) )
            {
               _table.removeAll();
               
               // For call_log_list the new value must be an Object[], otherwise this cast throws.
               Object[] callLogs = ( Object[] ) event.getNewValue();
               _table.add( callLogs );
            }
            else
               if( "call_log_added".equals( event.getPropertyName() ) )
               {
                  Object newValue = event.getNewValue();
                  _table.add( newValue );
                  
                  Object[] items = _table.getTableItems();
                  if( items.length > 0 )
                  {
                     // ensure last item draws fully
                     _table.refresh( items[items.length - 1] );
                  }
               }

            // Rows can change without a selection event, so toolbar enablement is recomputed from
            // the current selection here.
            TableItem[] items = _table.getSelectedItems();
            _toolbar.setEnabledFor( items );

            // Only the first row is considered, and only when it is a TableCallLog; otherwise
            // nothing is minimised.
            final Object[] itemz = _table.getTableItems();
            if( itemz != null && itemz.length >= 1 && itemz[0] instanceof TableCallLog )
            {
               final TableCallLog tableItem = ( TableCallLog ) itemz[0];
               focusCallWindowAndMinimizeCallHistory( tableItem.getCallLog() );
            }
         }
         

      } );
   }

   /**
    * Each show method only delegates to the table.
    */
   protected void showMissedCalls()
   {
      _table.showMissedCalls();
   }

   protected void showIncomingCalls()
   {
      _table.showIncomingCalls();
   }

   protected void showOutgoingCalls()
   {
      _table.showOutgoingCalls();
   }

   protected void showUnansweredCalls()
   {
      _table.showUnansweredCalls();
   }

   protected void showAllCalls()
   {
      _table.showAllCalls();
   }

   /**
    * Removes the selected call logs from the table and the plugin store, after
    * confirmation from the user.
    */
   protected void removeSelected()
   {
      // Nothing is deleted unless the user confirms the dialog.
      if( _table.confirmRemoveHistory( Messages.dialog_delete_history_entry_title,
            Messages.dialog_delete_history_selected ) )
      {
         Table table = _table.getTable();
         // Selection indices are read before the delete so the next selection can be derived from
         // the first selected index.
         int[] sel = table.getSelectionIndices();
         TableItem[] items = table.getSelection();

         // The array has one slot per selected row, so a skipped row leaves a null entry in what
         // is passed to delete.
         CallLog[] logs = new CallLog[items.length];

         for( int i = 0; i < items.length; i++ )
         {
            // Participant rows of a conference hold no call log of their own and are skipped.
            if( items[i].getData() instanceof TableCallLog )
               logs[i] = ( ( TableCallLog ) items[i].getData() ).getCallLog();
         }

         CallLogManager.getInstance().delete( logs );

         // -1 for the removed item
         int count = table.getItemCount() - 1;

         // Only the first selected index decides which row gets selected next. For example, with 5
         // rows and the last row (index 4) removed, count is 4, so index becomes 3 and row 3 is
         // selected.
         int index = sel[0];

         // if the last item is removed, select the previous item
         if( index >= count )
         {
            index = count - 1;
         }

         // if there are still items, set the selection to the correct item.
         if( count > 0 )
         {
            // With count at 0, for example after removing the only row, no selection is set.
            _table.setSelectedIndex( index );
         }
      }
   }

   protected void removeCurrent()
   {
      if( _table.confirmRemoveHistory( Messages.dialog_delete_history_entries_title,
            Messages.dialog_delete_history_current ) )
      {
         // deleteAll receives the table's current show flag, where removeAll passes 0.
         CallLogManager.getInstance().deleteAll( _table.getShowFlag() );
      }
   }

   /**
    * Remove all call log entries.
    */
   protected void removeAll()
   {
      if( _table.confirmRemoveHistory( Messages.dialog_delete_history_entries_title,
            Messages.dialog_delete_history_all ) )
      {
         // Uses 0 as the flag instead of the table's current show flag.
         CallLogManager.getInstance().deleteAll( 0 );
      }
   }

   /**
    * Create the statusbar that provides text such as how long entries are kept
    * for.
    * 
    * @param parent
    *           The parent composite in which to create this statusbar.
    * @return The statusbar of the call log table.
    */
   private Composite createStatusbar( Composite parent )
   {
      // The caches are populated before the named colour is looked up; in high contrast mode the
      // system widget background replaces that colour.
      FontColorUtils.populateAllCaches();
      Color color = ColorCache.getCachedColor( "INCOMING_CALL_WINDOW_BUTTONBAR_COLOR" );
      if (SwtUtils.usingHighContrast())
      {
    	  color = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
      }

      Composite statusBar = new Composite( parent, SWT.NONE );
      statusBar.setBackground( color );

      GridLayout gridLayout = new GridLayout();
      gridLayout.marginHeight = 4;
      gridLayout.marginBottom = 4;
      gridLayout.marginRight = 4;
      gridLayout.marginLeft = 4;
      statusBar.setLayout( gridLayout );

      // The text is read-only and wraps, and it takes the bar's background colour.
      Text text = new Text( statusBar, SWT.WRAP | SWT.READ_ONLY );
      text.setBackground( color );

      CallHistoryActivator instance = CallHistoryActivator.getDefault();
      int maxDays = instance.getMaximumDays();
      // The maxDays value is filled in once when the bar is built, so a later change to the
      // maximum does not update this text, unlike the accessible value.
      String autoDeleteString = MessageFormat.format( Messages.label_auto_delete, maxDays );
      text.setText( autoDeleteString );
      text.setToolTipText( autoDeleteString );
      text.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );

      statusBar.pack();
      return statusBar;
   }
   
   /**
    * Minimizes the Call History window if it is visible and not minimized
    * while the Call Window of the given call is visible.
    */
   private void focusCallWindowAndMinimizeCallHistory(final CallLog cl)
   {
	   // run in the UI thread after a 100ms delay
	   new UIJob("callhistory - minize call history window") //$NON-NLS-1$
	   {
		   @Override
		   public IStatus runInUIThread(IProgressMonitor monitor)
		   {		   
			   // The history window is minimised only when it exists, has a shell, is visible and
			   // not already minimised, and the call window found by the log's id has a visible
			   // shell; in every other case the job does nothing and returns OK.
			   if (CallHistoryWindow.getWindow()!= null && 
				   CallHistoryWindow.getWindow().getShell()!=null && 
				   CallHistoryWindow.getWindow().getShell().isVisible() &&
				   !CallHistoryWindow.getWindow().getShell().getMinimized())
			   {
				   ICallWindow originalCallWindow =  CallWindowHandler.getCallWindow(cl.getId());						 
				   if (originalCallWindow!=null &&
					   originalCallWindow.getShell()!=null &&
					   originalCallWindow.getShell().isVisible())
				   {				
					   // minimize call history window
					   CallHistoryWindow.getWindow().getShell().setMinimized(true);
				   }
			   }
            return Status.OK_STATUS;
         
         }
      }.schedule( 100 );
   }
}
