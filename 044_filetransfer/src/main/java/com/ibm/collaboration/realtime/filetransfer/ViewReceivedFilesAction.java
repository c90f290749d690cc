/*
 * Toggle action in a one-to-one chat window that shows or hides a ReceivedFilesView popup and
 * keeps its checked state in step with it. It registers as a popup listener when bound to a
 * handler and unregisters on dispose.
 */
package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.PopupAddOnListener;

public class ViewReceivedFilesAction extends ChatWindowAction implements PopupAddOnListener {
    
    public ViewReceivedFilesAction(){
        super(2);
    }
    
    @Override
        public void setChatWindowHandler(ChatWindowHandler chatWindowHandler) {
            //an one to one action can only support one to one chat window
            super.setChatWindowHandler(chatWindowHandler);
            // A null handler skips registration, and dispose likewise removes the listener only
            // when a handler is present.
            if (chatWindowHandler != null) {
                getChatWindowHandlerInternal().addPopupAddOnListener(this);
            }
        }
    
    @Override
        public void dispose() {
            ImChatWindowHandler handler = getChatWindowHandlerInternal();
            if (handler != null) {
                handler.removePopupAddOnListener(this);
            }
            super.dispose();
        }

    @Override
    public void run() {
        ImChatWindowHandler handler = getChatWindowHandlerInternal();
        // When the view is already showing, a click closes it and unchecks the action.
        if (handler.isPopupShowing(ReceivedFilesView.class.getName()))
        {
            handler.closePopup(ReceivedFilesView.class.getName());
            setChecked(false);
        }
        else
        {   
            // need to refresh the file list
            handler.closePopup(ReceivedFilesView.class.getName());
            handler.createPopupMessageArea(new ReceivedFilesView());
            setChecked(true);
        }
    }

    /**
     * A hide notification always unchecks the action. On a show, the check reflects whether the
     * showing popup is ReceivedFilesView.
     */
    public void handlePopupVisibility(boolean isVisible) {
        if (!isVisible)
        {
            setChecked(false);
        }
        else
        {
            boolean isShowing = getChatWindowHandlerInternal().isPopupShowing(ReceivedFilesView.class.getName());
            setChecked(isShowing);
        }
    }

    /**
     * Disabled in multi-party chats. Otherwise it is enabled only when the plugin holds a
     * non-empty preference under the name derived from the partner's contact id; null and empty
     * both count as absent.
     */
    @Override
    public boolean isEnabled() {
        ImChatWindowHandler imChatWindowHandler = getChatWindowHandlerInternal();
        if(imChatWindowHandler.isMultiChat()){
        	return false;
        }
        
        String cId = imChatWindowHandler.getFirstPartner().getContactId();
        String pref = FiletransferPlugin.getDefault().getPref(
                FiletransferPlugin.getPrefName(cId));
        if (pref!=null && pref.length()>0) {
            return true;
        }
        return false;
    }
    
}
