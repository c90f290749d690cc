/*
 * Opens a spell-check dialog on the chat window's send area, creating it on first run and
 * reopening the same one on later runs.
 */
package com.ibm.collaboration.realtime.spellchecker;

import com.ibm.collaboration.realtime.chat.actions.ChatWindowAction;

/**
 * Launch the spell checker.
 *
 */
public class SpellCheckWindowAction extends ChatWindowAction
{
    SpellCheckWindow window = null;
    
    public SpellCheckWindowAction()
    {
        super();
    }
    
    public void run()
    {
        if ( window == null )
        {
            window = new SpellCheckWindow( getChatWindowHandlerInternal().getSendArea() );
        }
        window.open();
    }

}
