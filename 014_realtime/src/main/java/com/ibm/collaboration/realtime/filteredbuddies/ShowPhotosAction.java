/*
 * Toggles the show-photos preference and keeps its check state in step with that preference. The
 * constructor reads the current value and registers a listener on the plug-in preference store,
 * which dispose removes. run writes the checked state to the store, saves it and passes it to the
 * multi view. The resulting store change reaches the listener, which calls setChecked only when
 * the state actually differs.
 */
package com.ibm.collaboration.realtime.filteredbuddies;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.actions.ActionFactory;

public class ShowPhotosAction extends Action implements ActionFactory.IWorkbenchAction {

	private final PreferenceAdapter prefAdapter;
	
    public ShowPhotosAction(String text, int style) {
		super(text, style);
		setChecked(FilteredBuddiesPlugin.getDefault().getPrefAsBoolean(MultiView.SHOW_PHOTOS));
		prefAdapter = new PreferenceAdapter();
		FilteredBuddiesPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);
	}

	@Override
	public void run() {
		boolean isChecked = isChecked();
		
		FilteredBuddiesPlugin.getDefault().getPreferenceStore().setValue(
        		MultiView.SHOW_PHOTOS, isChecked);     
	    FilteredBuddiesPlugin.getDefault().savePluginPreferences();
	    FilteredBuddiesPlugin.getDefault().getMultiView().setShowPhotos(isChecked);
}
	
	
	
	@Override
	public boolean isEnabled() {
		return FilteredBuddiesPlugin.getDefault().getMultiView().getCurrentView().hasPhotoSupport();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	public void dispose() {
		FilteredBuddiesPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);
	}
	
	private class PreferenceAdapter implements IPropertyChangeListener {

		public void propertyChange(PropertyChangeEvent event) {
			
			if (event.getProperty().equals(MultiView.SHOW_PHOTOS)) {
							
				// The new value is cast to Boolean, so this property must be stored as a boolean;
				// any other value type would throw a ClassCastException here.
				boolean newPref = (Boolean)event.getNewValue();				
				
				if (newPref && !isChecked()) {
					setChecked(true);
				} else if (!newPref && isChecked()) {
					setChecked(false);
				}				
			}
		}		
	}
}
