/*
 * Stands in for a message event handler declared in an extension element and decides whether and
 * when an event reaches the real handler class, which is only created on first use. The
 * constructor reads the general condition children, the messageEvent children with their codes and
 * per-code conditions, and the loadRule children. registerEvents subscribes to each declared code.
 * handleMessageEvent first checks every general condition, then the conditions tied to the event's
 * code. It then either schedules a delayed job or calls the lazily loaded delegate directly.
 */
package com.ibm.collaboration.realtime.magiccarpet;

import com.ibm.collaboration.realtime.ext.Condition;
import com.ibm.collaboration.realtime.magiccarpet.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.Initializable;
import com.ibm.collaboration.realtime.servicehub.internal.LoadRule;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

public class MessageEventHandlerProxy extends MessageEventAdapter {
	private static final Logger logger = Logger.getLogger(MessageEventHandlerProxy.class.getPackage().getName());
	private final IConfigurationElement configElmt;
	private MessageEventAdapter delegate;
	private final String id;
	private final String clazz;
	private final String bundleId;
	private ArrayList<MessageEventCode> msgEventCodes;
	/**
	 * Per-code conditions keyed by the exact code string; null until some code declares a
	 * condition.
	 */
	private HashMap<String, List<Condition>> conditionsByMsgEvent;
	private ArrayList<Condition> conditions;
	/**
	 * Null when the element has no loadRule children.
	 */
	protected LoadRule [] loadRules;
	
	public MessageEventHandlerProxy(IConfigurationElement configElmt) {
		this.configElmt = configElmt;
		this.id = configElmt.getAttribute("id");
		this.clazz = configElmt.getAttribute("class");
		this.bundleId = configElmt.getDeclaringExtension().getNamespaceIdentifier();
		
		// Preprocess any condition elements under this extension
		IConfigurationElement[] elms = configElmt.getChildren("condition");
		if (elms != null && elms.length > 0) {
			this.processConditions(elms);
		}		
		
		// Create an array of eventCodes filters for this extension
		// (ie. the handler will only be dispatched to if the incoming
		// event code matches one of these filters (perhaps a direct
		//  match, or perhaps an indirect one (since is supports hierarchical codes.))
		elms = configElmt.getChildren("messageEvent");
		// Without messageEvent children, msgEventCodes stays null and registerEvents adds no code
		// of its own.
		if (elms != null && elms.length > 0) {
			this.processMessageEventCodes(elms);
		}
        // Process any loadrule elements 
        elms = configElmt.getChildren("loadRule");
        if (elms != null && elms.length > 0) {
            this.loadRules = new LoadRule[elms.length];
            for (int i = 0; i < elms.length; ++i) {
                IConfigurationElement elm = elms[i];
                this.loadRules[i] = new LoadRule(elm);
            }
        }
	}
	
	private void processMessageEventCodes(IConfigurationElement [] elms) {
		this.msgEventCodes = new ArrayList<MessageEventCode>(elms.length);
		for (IConfigurationElement elm : elms) {
			// Create the event code
			String code = elm.getAttribute("code");
			
			this.msgEventCodes.add(new MessageEventCode(code));

			// See if there are any conditions to be matched (based on event code)
			IConfigurationElement [] eventCodeCondElms = elm.getChildren();
			if (eventCodeCondElms != null && eventCodeCondElms.length > 0) {
				// If the same code appears twice with conditions, the later list replaces the
				// earlier one in the map.
				ArrayList<Condition> evtCodeConds = new ArrayList<Condition>(eventCodeCondElms.length);
				for (IConfigurationElement condElmt : eventCodeCondElms) {					
					evtCodeConds.add(new Condition(condElmt));
				}				
				// Store the conditions associated with the evtCode
				this.getMessageEventConditions().put(code, evtCodeConds);
			}			
		}			
	}
	
	private void processConditions(IConfigurationElement [] elms) {
		this.conditions = new ArrayList<Condition>(elms.length);
		for (IConfigurationElement elm : elms) {
			this.conditions.add(new Condition(elm));
		}
	}
	
	/**
	 * Created lazily so the map stays null when no code declares conditions, which lets
	 * checkConditions skip the per-code step.
	 */
	private HashMap<String, List<Condition>> getMessageEventConditions() {
		if (this.conditionsByMsgEvent == null)
			this.conditionsByMsgEvent = new HashMap<String, List<Condition>>();
			
		return this.conditionsByMsgEvent;
	}
	
	protected void registerEvents() {
		super.registerEvents();
		
		// Register interest in the specific events
		if (msgEventCodes != null)
			for (MessageEventCode msgEventCode : msgEventCodes) 
				registerEventListener(msgEventCode);
	}
	
	protected void deRegisterEvents() {
		super.deRegisterEvents();
		
		// De-register interest in the specific events
		if (msgEventCodes != null)
			for (MessageEventCode msgEventCode : msgEventCodes)
				this.deRegisterEventListener(msgEventCode);
	}
	
	/**
	 * Returns false when a condition fails or no delegate could be made. A delayed event returns
	 * true at once, whatever the delegate later returns.
	 */
	public boolean handleMessageEvent(final MessageEvent event) {
		boolean result = false;
		
		if (this.checkConditions(event)) {
            LoadRule lr = this.getLoadRule(event);
            // Only a rule with a positive delay defers the event; a matching rule with zero delay
            // takes the direct path.
            if (lr != null && lr.getDelay() > 0) {
                result = true;
                Job job = new Job("MessageEventHandlerProxyDelayedMessageEventJob") {
                    protected IStatus run(IProgressMonitor progressMonitor) {
                        // The delegate is looked up, and possibly created, on the job's thread
                        // when the job runs, not when the event arrives.
                        MessageEventAdapter d = getDelegate();
                        if (d != null)
                            d.handleMessageEvent(event);
                        return Status.OK_STATUS;
                    }
                };
                // Job.schedule reads the delay as milliseconds.
                job.schedule(lr.getDelay());
            }
            else {
                MessageEventAdapter d = this.getDelegate();
                // Short-circuits so handleMessageEvent is never called on a null delegate.
                result = d != null && d.handleMessageEvent(event);
            }
		}
		
		return result;
	}
	
	private boolean checkConditions(MessageEvent event) {
		// Check any general conditions
		boolean conditionsAllMet = true;
		
		if (this.conditions != null) {
			for (Condition c : this.conditions) {
				// The assignment keeps the last result, and the loop stops at the first unmet
				// condition. With conditions A met, B unmet and C, C is never checked, the method
				// returns false and the per-code conditions are skipped.
				if  (!(conditionsAllMet = c.isMet())) {
					// short circuit
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest(NLS.bind(LogMessages.failedToMeetCondition, new String [] {c.getId(), this.id}));
					}
					break;
				}
			}
		}

		if (this.conditionsByMsgEvent != null && conditionsAllMet) {
			// Now check any event based conditions
			String codeString = event.getMessageEventCodeString();
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest(NLS.bind(LogMessages.checkingMsgEventConditions, new String [] {codeString, this.id}));
			}
			// The lookup needs the event's code string to equal a declared code exactly; an event
			// whose code has no entry passes this step.
			List<Condition> conds = this.conditionsByMsgEvent.get(codeString);
			// Event codes without conditions of their own are always met
			if (conds != null) {
				for (Condition cond : conds) {
					if (!(conditionsAllMet = cond.isMet())) {
						if (logger.isLoggable(Level.FINEST)) {
							logger.finest(NLS.bind(LogMessages.failedToMeetCondition, new String [] {cond.getId(), this.id}));
						}
						break;
					}
				}
			}
		}

		return conditionsAllMet;
	}

    /**
     * Returns the first rule whose code matches the event code ignoring case, or null. Rules
     * without a code never match.
     */
    protected LoadRule getLoadRule(MessageEvent event) {
        LoadRule lr = null;
        if (this.loadRules != null && this.loadRules.length > 0) {
            for (LoadRule loadRule : this.loadRules) {
                String evtString = event.getMessageEventCodeString();
                String msgEvt = loadRule.getMessageEventCode();
                if (msgEvt != null && msgEvt.equalsIgnoreCase(evtString)) {
                    lr = loadRule;
                    break;
                }
            }
        }
        return lr;
    }
    
	/**
	 * Synchronized so that concurrent events and delayed jobs create at most one delegate. A
	 * failed load leaves null and is retried on the next event.
	 */
	private synchronized MessageEventAdapter getDelegate() {
		if (this.delegate == null)
			this.delegate = this.loadMagicCarpetListenerDelegate();
		return this.delegate;
	}
	
	/**
	 * Always reports that the handled event can be consumed.
	 */
	public boolean canBeConsumed() {
		return true;
	}
	
	private MessageEventAdapter loadMagicCarpetListenerDelegate() {
		MessageEventAdapter delegate = null;
		Object [] args = null;
		try {
			if (logger.isLoggable(Level.FINE)) {
				args = new Object [] { 
						this.clazz, 
						this.bundleId, 
						PlatformUtil.getBundleStateDesc(this.bundleId)
				};
				logger.fine(NLS.bind(LogMessages.loadingMagicCarpetDelegate, args));
			}

			// A failed cast or construction is caught below and leaves the delegate null, so setId
			// is skipped.
			delegate = (MessageEventAdapter)this.configElmt.createExecutableExtension("class");
			delegate.setId(this.id);
		} catch (Throwable e) {
			if (logger.isLoggable(Level.WARNING)) {
				args = new Object [] { this.clazz };
				logger.log(Level.WARNING, 
							NLS.bind("Exception creating magiccarpet listener delegate [{0}]", args),
							e);
			}
		}
		
		// An init failure is only logged; the delegate is still returned and receives events.
		if (delegate instanceof Initializable) {
			try {
				((Initializable) delegate).init();
			} catch (Throwable e) {
				if (logger.isLoggable(Level.WARNING)) {
					args = new Object [] { this.clazz };
					logger.log(
							Level.WARNING, 
							NLS.bind("Exception initializing magiccarpet listener delegate [{0}]", args), 
							e);
				}
			}
		}
		return delegate;
	}

	public String getID() {
		return this.id;
	}			
}
