package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.ui.CallHistoryWindow;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallButton;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite holding just a close button that closes the call history window.
 */
public class CallHistoryClosebar extends Composite
{
   /**
    * Bar holding one close button. The anonymous action keeps the window passed in and calls
    * close() on it each time the button is pressed.
    */
   public CallHistoryClosebar( final CallHistoryWindow window, Composite parent, int sutOptions )
   {
      // The style bits are handed straight to Composite, so callers control the border and other
      // SWT styles of the bar.
      super( parent, sutOptions );

      // make sure that swt cache is loaded
      FontColorUtils.populateAllCaches();

      // Don't need the gradient, but do need the colour of the topmost bit.
      setBackground( ColorCache.getCachedColor( "ACTION_BAR_GRADIENT_TOP" ) );

      // Action for close button.
      Action myAction = new Action()
      {
         @Override
         public void run()
         {
            window.close();
         }
      };

      // RowLayout places children left to right, so the single button sits at the left edge.
      setLayout( new RowLayout() );

      // Close button on the left.
      CallButton closeBtn = new CallButton( this, null, Messages.label_close, null, null, myAction, 0 );
      // An empty RowData keeps the button at its preferred size.
      closeBtn.setLayoutData( new RowData() );

   }

}
