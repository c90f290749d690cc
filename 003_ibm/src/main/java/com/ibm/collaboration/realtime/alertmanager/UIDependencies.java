/*
 * Ties one button's selection to four optional groups of controls. When the button is selected,
 * the enabled group is enabled and the disabled group is disabled; when it is cleared, both are
 * reversed. The visible and invisible groups follow the same pattern for visibility. The
 * constructor adds the selection listener and then applies the current selection once, so the
 * controls start in step with the button. A null group is skipped.
 */
package com.ibm.collaboration.realtime.alertmanager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class UIDependencies {
	
	  Button owner;
	  Control[] visibleRelations;
	  Control[] enabledRelations;
	  Control[] invisibleRelations;
	  Control[] disabledRelations;
	  
	  public UIDependencies( Button owner, Control[] enabledRelations, Control[] disabledRelations,
			                 Control[] visibleRelations, Control[] invisibleRelations)
	  {
	    this.owner = owner;
	    this.enabledRelations = enabledRelations; 
	    this.visibleRelations = visibleRelations;
	    this.disabledRelations = disabledRelations;
	    this.invisibleRelations = invisibleRelations;
	    addDependenciesListener();
	    // This first sync reads the button's state at construction time, so controls that are
	    // created already enabled or visible match a button that starts cleared.
	    enableControlRelations( owner, owner.getSelection());  
	    setVisibleControlRelations(owner, owner.getSelection());
	  }
	  
	  
	  
	  public void addDependenciesListener(){
	    owner.addSelectionListener(new SelectionAdapter(){
	      public void widgetSelected(SelectionEvent e) {
	        enableControlRelations( owner, owner.getSelection());  
	        setVisibleControlRelations( owner, owner.getSelection());
	      }
	    });
	    

	  }
	  
	  /**
	   * The key argument is not read; both loops take their state only from enabled. An exception
	   * from one control is caught and ignored, so the rest of the group is still updated.
	   */
	  public void enableControlRelations( Control key, boolean enabled ) {
		  
	    if( enabledRelations != null ) {
	      for( int i = 0 ; i < enabledRelations.length ; i++ ) {
	    	  try {
	    		  enabledRelations[ i ].setEnabled( enabled );
	    	  }
	    	  catch (Exception e) {
	    		  
	    	  }
	      }
	    }
	    if(disabledRelations != null) {
	    	for(int i = 0; i < disabledRelations.length; i++) {
	    		try {
	    			disabledRelations[i].setEnabled( !enabled );
	    		}
	    		catch (Exception e) {
	    			
	    		}
	    	}
	    }
	  }
	  

	  
	  
	  /**
	   * Visibility version of enableControlRelations, with the same per-control exception
	   * handling; key is likewise unused.
	   */
	  public void setVisibleControlRelations( Control key, boolean visible ) {
		    
		    if( visibleRelations != null ) {
		      for( int i = 0 ; i < visibleRelations.length ; i++ ) {
		        try {
		        	visibleRelations[ i ].setVisible( visible );
		        }
		        catch (Exception e) {
		        	
		        }
		      }
		    }   
		    if(invisibleRelations != null) {
		    	for(int i = 0; i < invisibleRelations.length; i++) {
		    		try {
		    			invisibleRelations[i].setVisible( !visible );
		    		}
		    		catch (Exception e) {
		    			
		    		}
		    	}
		    }
		  }

}
