/*
 * Picks which stacked business-card layout to build. The nested enum pairs each layout with a
 * constructor lambda, and createFactory returns one of those lambdas without building anything
 * yet. The scrollable layout is chosen only when persistent chat is enabled and the conversation
 * list is scrollable. In every other case, the non-scrollable layout with a more button is used.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import com.ibm.collaboration.realtime.core.CorePlugin;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;

import org.eclipse.swt.widgets.Composite;

public class BizCardLayoutFactory {
    
    /**
    * The available bizcard layouts and their instantiators.
    */
    public enum LayoutType {
        
        SCROLLABLELAYOUT(
                (Composite parent, int style) -> 
                        new ScrollableStackedBizCards(parent, style)),
        NONSCROLLABLELAYOUT(
                (Composite parent, int style) -> 
                        new StackedBizCardsWithMoreButton(parent, style));
        
        private final BizCardLayoutInstantiator constructor;
        
        public BizCardLayoutInstantiator getConstructor() {
            
            return constructor;
        }
        
        LayoutType(BizCardLayoutInstantiator constructor) {
            
            this.constructor = constructor;
        }
        
        /**
         * Delegates to valueOf, so an unknown name throws IllegalArgumentException and a null name
         * throws NullPointerException.
         */
        public static LayoutType typeOf(String name) {
            
            return LayoutType.valueOf(name);
        }
        
    }
    
    /**
    * @return true when persistent chat is enabled.
    */
    public static boolean isEnabled() {
        
        //Only enable wrapup bizCard by preference when persistent chat is enabled
        return CorePlugin.getDefault().isImPersistentChatEnabled();    
    }
    
    /**
    * @return the instantiator for the bizcard layout to use.
    */
    public static BizCardLayoutInstantiator createFactory() {
        
        BizCardLayoutInstantiator constructor;
        if (isEnabled()) {
            // The chosen constant goes through toString and back through typeOf. Neither constant
            // overrides toString, so this yields the same constant.
            constructor = LayoutType.typeOf(
                    PeoplePlugin.isConversationListScrollable() ? 
                            LayoutType.SCROLLABLELAYOUT.toString() :
                            LayoutType.NONSCROLLABLELAYOUT.toString()).
                             getConstructor();
        }
        else {
            constructor = LayoutType.typeOf(
                    LayoutType.NONSCROLLABLELAYOUT.toString()).getConstructor();
        }
        
        return constructor;
    }
}
