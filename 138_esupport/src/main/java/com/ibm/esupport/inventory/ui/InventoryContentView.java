/*
 * Builds a tree display of a software inventory inside a parent Composite, or an error panel when
 * the data cannot be shown. createView reads the whole input stream into memory, parses it with
 * ResourceCollectionParser, and wraps the result in an InventoryInstance that becomes the
 * TreeViewer input. A node is shown only when its detail level is at most displayLevel; both a
 * viewer filter and hasChildren apply this test, and setDisplayLevel refreshes the tree. Labels
 * and values are translated through RcfProperties with a shared miss cache, then formatted with
 * MessageFormat patterns from UIStrings.
 */
package com.ibm.esupport.inventory.ui;

import com.ibm.esupport.internal.inventory.ui.nls.Messages;
import com.ibm.esupport.internal.inventory.ui.nls.RcfProperties;
import com.ibm.esupport.internal.inventory.ui.nls.UIStrings;
import com.ibm.esupport.inventory.model.InventoryInstance;
import com.ibm.esupport.inventory.model.Node;
import com.ibm.sysmgmt.resource.collection.ResourceCollection;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InventoryContentView {

    /**
     * createView sets this to parent in both branches, so it equals parent after that call and is
     * null before it.
     */
    private Composite view; // the root container

    private Composite parent; // the root container

    // Used to process the ResourceCollectionFile
    private InputStream rcfInputStream;

    private ResourceCollection rc = null;  //server model
    /**
     * Holds the latest failure from reading, wrapping or parsing, with each new failure replacing
     * the one before. Its stack trace appears only when the error panel is built.
     */
    private Throwable rce = null; //parse error
    /**
     * Set only when reading the stream fails; a parse failure leaves it null, so no reason text
     * appears in that case.
     */
    private String failMsg = null;

    private TreeViewer tv = null;


    /**
     * Nodes whose detail level exceeds this are hidden; it starts at 4 and setDisplayLevel changes
     * it.
     */
    int displayLevel = 4;

    /**
     * Shared by every instance and its label provider, and wrapped by synchronizedSet so
     * concurrent contains and add calls stay consistent. Entries are only ever added here, one for
     * each translation key found missing.
     */
    static Set missCache = Collections
        .synchronizedSet( new HashSet( 250 ) );


    private static final String CLS = InventoryContentView.class.getName();
    /**
     * Source class name used when the anonymous label provider logs.
     */
    static final String CLSLP = new StringBuffer( CLS )
                                       .append( "LabelProvider" )
                                       .toString();


    private static final String CRV = "CreateView"; //$NON-NLS-1$
    private static final String GETTEXT = "getText"; //$NON-NLS-1$




    /**
     * Both formatters are built once when the class loads; labeledNodeValue receives the
     * translated label as {0} and the value as {1}, while nodeValue receives only the value as
     * {0}.
     */
    static MessageFormat nodeValueFormatter =
        new MessageFormat( UIStrings.nodeValue );

    static MessageFormat labeledNodeValueFormatter =
        new MessageFormat( UIStrings.labeledNodeValue );


    public InventoryContentView ( Composite parent,
                                  InputStream rcfInputStream ) {

        super();

        this.parent = parent;
        this.rcfInputStream = rcfInputStream;

    }

    /**
     * Use the tree viewer to display Software Product Inventory content
     * or this composite to display a message.
     *
     */
    public void createView () {

          // Read data from the input stream and write to output stream
          ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
          // Reads in 4 KB chunks and copies only readCount bytes of each, since a read can fill
          // just part of the buffer.
          byte[] buffer = new byte[ 4*1024 ];
          int readCount;

          try {

             // Example: a 10,000-byte stream takes reads of 4096, 4096 and 1808 bytes, then -1
             // ends the loop.
             while ( -1 != ( readCount = rcfInputStream.read(
                                       buffer,
                                       0,
                                       buffer.length ) ) ) {

                outputStream.write( buffer, 0, readCount );
            }

          } catch ( IOException ioe ) {

             // Bytes read before the error stay in outputStream and are still parsed below.
             failMsg = Messages.IOException;
             rce = ioe;
             Log.logger.logp( Level.SEVERE,
                              CLS,
                              CRV,
                              failMsg,
                              rce );
          }

          try {

              // Parsing runs even after a read failure, on whatever bytes arrived. A top-level
              // result that is not a ResourceCollection leaves the field null, which later selects
              // the error panel.
              Object top_ = ResourceCollectionParser.parse(
                                            outputStream.toByteArray() );
              if ( top_ instanceof ResourceCollection ) {

                  rc = (ResourceCollection) top_;
              }

          } catch ( ResourceCollectionException rcbe ) {

              rce = rcbe;
              Log.logger.logp( Level.SEVERE,
                               CLS,
                               CRV,
                               Messages.ResourceCollectionException,
                               rce );
          }

          InventoryInstance ii = null;

          try {

              // Built even when parsing failed, so the constructor may receive null; any
              // RuntimeException or Error it throws is stored for the error panel instead of
              // propagating.
              ii = new InventoryInstance( rc );

          } catch ( RuntimeException ex) {

              rce = ex;

          } catch ( Error er /* e.g., OutOfMemoryError */ ) {

              rce = er;
          }


          // The tree is shown only when both parsing and wrapping succeeded; otherwise the error
          // panel is built in the same parent.
          if ( (rc != null) && (ii != null) ) {

               // Display the data in the resource collection.
               view = parent;
               GridLayout gl = new GridLayout( 1, false );
               view.setLayout( gl );

               tv = new TreeViewer( view );
               tv.getTree().setLayoutData(
                         new GridData( GridData.FILL_BOTH ) );

               // Every element is cast to Node, including the input, so the InventoryInstance
               // passed to setInput must be a Node. getElements supplies the top level from the
               // input's children, and getChildren supplies each deeper level.
               tv.setContentProvider( new ITreeContentProvider() {


                      public Object[] getChildren ( Object parent_ ) {

                             Object[] result;

                             Node [] children =
                                 ((Node)parent_).getChildren();

                             // A null children array is returned as is here, unlike in
                             // getElements, which replaces null with an empty array.
                             result = children;

                             return result;
                      }


                     /* (non-Javadoc)
                      * @see org.eclipse.jface.viewers.IContentProvider#dispose()
                      */
                     public void dispose () {

                     }

                     /* (non-Javadoc)
                      * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
                      */
                     public void inputChanged ( Viewer viewer,
                                                Object oldInput,
                                                Object newInput ) {

                     }


                     /* (non-Javadoc)
                      * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
                      */
                     public Object getParent ( Object element_ ) {

                         return ((Node)element_).getParent();
                     }


                     /* (non-Javadoc)
                      * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
                      */
                     public boolean hasChildren ( Object parent_ ) {

                         // A node reports children only if at least one child passes the filter's
                         // detail-level test, so nodes whose children are all hidden get no expand
                         // arrow. Example: with displayLevel 4 and children at levels 5 and 6, the
                         // result is false.
                         boolean result = true;

                         Node [] children = ((Node)parent_).getChildren();
                                                 
                         if ( (children != null) &&
                              (children.length != 0) ) {

                             result = false;
                             for ( int i = 0; i < children.length; i++ ) {

                                 if ( children[i].getDetailLevel() <=
                                             InventoryContentView
                                                .this
                                                .displayLevel ) {

                                     result = true;
                                     break;
                                 }
                             }

                         } else {

                             result = false;
                         }

                         return result;
                    }

                     /* (non-Javadoc)
                      * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
                      */
                    public Object[] getElements ( Object inputElement_ ) {

                        Object[] result;
                        
                        Node[] children = 
                            ( (Node) inputElement_ ).getChildren();
                        
                        if ( children == null ) {
                            
                            // Turning null into an empty array lets the viewer show an empty tree
                            // instead of failing on the root.
                            result = new Object[ 0 ];
                            
                        } else {
                            
                            result = children;    
                        }                       
                        
                        return result;
                    }
               });


               tv.setLabelProvider(new LabelProvider() {


                   /* (non-Javadoc)
                    * @see
                    * org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
                    */
                   public Image getImage ( Object element_ ) {

                       // findIcon always returns null, so no node gets an image.
                       String[] ihint = ((Node)element_).getIconHints();
                       return findIcon( ihint );
                   }


                   public String getText ( Object node_ ) {

                       String result;

                       final Node node = (Node) node_;
                       final String nodeLabel = node.getLabel();
                       String nodeValue = node.getValue();
                       // Only nodes that ask for translation have their value looked up; the
                       // others keep the raw value.
                       if ( node.translateValue() ) {

                           try {

                               // Try to find a translation for the value.
                               // But, make the lookup unique
                               // by concatenating a label with the value.
                               String value_ = nodeValue;
                               // Example: label Version with value "1.0 beta" gives the key
                               // InventoryUI.Version%1.0+beta, because URLEncoder turns the space
                               // into a plus sign. Value keys use "InventoryUI." and label keys
                               // use "InventoryUI%", so the two kinds never collide.
                               String key =
                                   new StringBuffer( "InventoryUI." ) //$NON-NLS-1$
                                       .append( nodeLabel )
                                       .append( "%" ) // escape mark
                                       .append( URLEncoder.encode(
                                                         nodeValue,
                                                         "UTF-8" ) )
                                       .toString();

                               // The raw value is the fallback, and misses go into missCache so
                               // repeated rows skip the bundle exception.
                               nodeValue = RcfProperties.tryString(
                                                   key,
                                                   value_,
                                                   missCache );

                           } catch ( UnsupportedEncodingException uee ) {

                               // If the UTF-8 encoding is unavailable, the raw value is kept and a
                               // warning is logged.
                               Log.logger.logp( Level.WARNING,
                                                CLSLP,
                                                GETTEXT,
                                                new StringBuffer( "!1.!" ) //$NON-NLS-1$
                                                      .append( Messages.UnsupportedEncodingException )
                                                      .toString(),
                                                uee );
                           }
                       }


                       // A null or empty label selects the one-argument format. Otherwise the
                       // label is itself translated under InventoryUI% plus the label, and the raw
                       // label is used when no translation exists.
                       if ( (nodeLabel != null) &&
                             (! "".equals( nodeLabel )) ) {

                           Object[] formatArgs = {
                                   RcfProperties.tryString(
                                           new StringBuffer( "InventoryUI%" ) //$NON-NLS-1$
                                               .append( nodeLabel )
                                               .toString(),
                                           nodeLabel,
                                           missCache ),
                                         nodeValue
                                        };

                           result =
                                labeledNodeValueFormatter.format( formatArgs );

                       } else {

                           result = nodeValueFormatter
                                        .format( new Object[] { nodeValue } );
                       }

                       return result;
                    }
               });

               tv.setSorter(new ViewerSorter() {
                   // Nodes sort by their category number first, and non-Node elements fall into
                   // category 0; within a category, ViewerSorter compares the label text.
                   public int category(Object icg_) {
                                 
                       if (icg_ instanceof Node) {
                           return ((Node)(icg_)).getCategory();
                       } else {
                           return 0;
                       }
                  } // category
               });

               tv.addFilter( new ViewerFilter() {
                  public boolean select( Viewer v,
                                         Object parent_,
                                         Object element_ ) {

                      boolean result;

                      // Example: a node at level 5 is hidden at the default of 4 but shown after
                      // setDisplayLevel(5).
                      if (((Node)element_).getDetailLevel() <=
                           InventoryContentView
                             .this
                             .displayLevel) {

                           result = true;
                      }
                      else {

                           result = false;
                      }

                      return result;
                  }
                });

               // The input is set last, so the providers, sorter and filter are all in place when
               // the tree first fills.
               tv.setInput( ii );

          } else {

               // Show a message indicating the error.
               view = parent;
               FillLayout gl = new FillLayout( SWT.VERTICAL );
               view.setLayout( gl );
               // The margins and spacing still apply after setLayout, because FillLayout reads
               // them when it lays out the children.
               gl.marginWidth = 3;
               gl.marginHeight = 5;
               gl.spacing = 3;

               // Present a general message.
               Label msg = new Label( view, SWT.BORDER );
               msg.setText( UIStrings.SwProdInvDisplayFailed );


               // Specify exact problem.
               if ( failMsg != null ) {

                    // Reason text appears only for read failures, the one case that sets failMsg.
                    Text reason = new Text(view, SWT.MULTI );
                    reason.setText( failMsg );
               }

               if ( rce != null ) {

                    Text trace = new Text( view, SWT.MULTI |
                                                 SWT.H_SCROLL |
                                                 SWT.V_SCROLL );
                    StringWriter sw = new StringWriter();
                    // The stored Throwable's full stack trace is captured as text for a scrollable
                    // control.
                    rce.printStackTrace( new PrintWriter( sw ) );
                    trace.setText( sw.getBuffer().toString() );
               }
          }
     }


     /**
      * Map icon hints to an icon.
      * Return null to use the default icon.
      *
      * @param ihint
      * @return
      */
     final Image findIcon ( String[] ihint ) {

          return null;
     }


     public int getDisplayLevel () {

          return displayLevel;
     }


     public void setDisplayLevel ( int level ) {

          this.displayLevel = level;
          // Before the tree exists, or when the error panel was shown, only the field changes;
          // otherwise refresh reruns the filter and hasChildren with the new level.
          if ( tv != null ) {

               tv.refresh();
          }
     }
}
