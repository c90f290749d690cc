/*
 * Receives policy-change message events, turns each complete one into a Policy kept per connection
 * in the shared PolicyCache, and for the default community also copies the value into the plugin's
 * preference store. A preference is written only when its stored value differs, and each write
 * asks for a delayed background save. That request reuses and reschedules any save job the job
 * manager already holds, so a burst of changes ends in one save.
 */
package com.ibm.collaboration.realtime.policy.internal;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;
import com.ibm.collaboration.realtime.policy.PolicyPlugin;
import com.ibm.collaboration.realtime.policy.strings.LogMessages;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.preference.IPreferenceStore;

public class PolicyEventHandler extends MessageEventAdapter{
	
	private static final Logger logger = Logger
	.getLogger(PolicyEventHandler.class.getPackage().getName());

	public void registerEvents()
	{
		
	}
	
	/**
	 * Returns true only for PolicyChanged events, telling the caller the event was consumed; any
	 * other event is left unhandled.
	 */
	public boolean handleMessageEvent(MessageEvent event) {
		boolean retVal = false;
		if (event.matches(MessageEventConstants.PolicyChanged)) {
			handlePolicyChanged(event);
			retVal = true;
		}
		return retVal;
	}
	
	private void handlePolicyChanged(MessageEvent event)
	{
		String connectionUID = (String)event.getProperty("connectionUID");
		String policyKey = (String)event.getProperty("policyKey");
		Object policyValue = event.getProperty("policyValue");
		Byte policyType = (Byte)event.getProperty("policyType");
		
		// Events missing any of the four properties are dropped before anything is cached.
		if (policyKey == null || policyValue == null || 
				policyType == null || connectionUID == null)
		{
			return;
		}
		
		Policy policy = new Policy(policyKey, policyValue, policyType.byteValue());
		PolicyCache.getInstance().addPolicy(connectionUID, policy);
		
		// Only default-community policies become preferences; policies for other connections are
		// kept only in the cache.
		if (CommunityUtil.isDefaultCommunity(connectionUID))
		{
			storePolicyAsPref(policy);
		}	
	}
	
	private void storePolicyAsPref(Policy policy)
	{
		try {
			IPreferenceStore store = PolicyPlugin.getDefault().getPreferenceStore();
			boolean changed = false;
			
			Object value = policy.getAttrValue();
			
			// Each supported type is compared with the store's current value, so an unchanged
			// policy neither rewrites the store nor triggers a save; values of any other type are
			// not stored.
			if (value instanceof Boolean) {
				
			    boolean bValue = ((Boolean) policy.getAttrValue()).booleanValue();
			    
		        if (store.getBoolean(policy.getAttrId()) != bValue) 
		        {
		    	    store.setValue(policy.getAttrId(), bValue);
		    	    changed = true;
		        }
		    } 
			else if (value instanceof Integer) 
		    {
				int nValue = ((Integer) policy.getAttrValue()).intValue();
		        
		    	if (store.getInt(policy.getAttrId()) != nValue) 
		    	{
			        store.setValue(policy.getAttrId(), nValue);
			        changed = true;
				}
		    } 
			else if (value instanceof Long)
		    {
				long nValue = ((Long) policy.getAttrValue()).longValue();

		        if (store.getLong(policy.getAttrId()) != nValue) 
		        {
			        store.setValue(policy.getAttrId(), nValue);
			        changed = true;
		        }
		    }
			else if (value instanceof Float)
			{
				float nValue = ((Float) policy.getAttrValue()).floatValue();

			    if (store.getFloat(policy.getAttrId()) != nValue) 
			    {
			        store.setValue(policy.getAttrId(), nValue);
			        changed = true;
				}
	        } 
			else if (value instanceof String) 
		    {
		    	 String sValue = (String)policy.getAttrValue();
		         if (!store.getString(policy.getAttrId()).equals(sValue)) 
		         {
		        	 store.setValue(policy.getAttrId(), sValue);
		        	 changed = true;
		         }
		    }
			
			if (changed)
			{
				scheduleSavePolicyPrefsJob();
			}	
		}
		catch (Exception e)
		{
			// Failures from the store or the casts are swallowed and only logged at FINE, with the
			// policy's attribute id appended to the message.
			if (logger.isLoggable(Level.FINE))
			{
				logger.log(Level.FINE, LogMessages.PolicyEventHandler_4 + policy.getAttrId(), e);
			}
		}
	}	
	
	
	//////////////////////////////////
	// SavePolicyPrefsJob
	//////////////////////////////////
	private class SavePolicyPrefsJob extends Job
	{
		SavePolicyPrefsJob()
		{
			super("SavePolicyPrefsJob");
			// A system job runs without being shown in the progress UI.
			this.setSystem(true);
		}
		
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			PolicyPlugin.getDefault().savePluginPreferences();
			return Status.OK_STATUS;
		}
		
		@Override
		public boolean belongsTo(Object family) {
	  	
			// Puts every save job in the family of any PolicyEventHandler, which is how
			// getSavePolicyPrefsJob finds it through the job manager.
			if (family instanceof PolicyEventHandler)
			{	
				return true;
			}
			return false;
		}	
	}
	
	/**
	 * Synchronized so two callers cannot both miss the existing job and create a second one. The
	 * 2000 ms delay merges changes: changes at 0 s and 1.5 s cancel the first wait and give one
	 * save at about 3.5 s.
	 */
	private synchronized void scheduleSavePolicyPrefsJob()
	{
		SavePolicyPrefsJob job = this.getSavePolicyPrefsJob();
		job.schedule(2000);
	}
	
	private SavePolicyPrefsJob getSavePolicyPrefsJob()
	{
		SavePolicyPrefsJob result = null;
		
		// Takes the first save job found and cancels it so the caller's schedule restarts its
		// delay; a new job is created only when none is found.
		Job[] jobs = Job.getJobManager().find(this);
		for (Job j : jobs)
		{
			if (j instanceof SavePolicyPrefsJob)
			{
				result = (SavePolicyPrefsJob)j;
				result.cancel();
			    break;
			}
		}
		
		if (result == null)
		{
			result = new SavePolicyPrefsJob();
		}
		
		return result;
	}

}
