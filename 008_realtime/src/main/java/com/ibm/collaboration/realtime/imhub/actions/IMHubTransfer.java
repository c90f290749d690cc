/*
 * Serializes a structured selection of contact-list nodes into a custom clipboard and drag format.
 * javaToNative accepts only an IMHubTransferContents and writes its copy type as an int, then
 * writes each PartnerNode or GroupNode as a kind tag, a byte length and the id bytes; nodes of
 * other types are skipped. nativeToJava returns the raw bytes without parsing them, so a reader
 * must decode the same layout. One shared instance is reached through getInstance.
 */
package com.ibm.collaboration.realtime.imhub.actions;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class IMHubTransfer extends ByteArrayTransfer {

  /**
   * Kind tags written before each node's id to tell a user record from a group record.
   */
  public static final int IMHUB_CLIPBOARD_USER               = 1;
  public static final int IMHUB_CLIPBOARD_GROUP              = 2;
  
  /**
   * Copy-type values that callers store in IMHubTransferContents; javaToNative writes the chosen
   * one unchanged as the first int.
   */
  public static final int IMHUB_CLIPBOARD_COPYTYPE_COPY      = 1;
  public static final int IMHUB_CLIPBOARD_COPYTYPE_CUT       = 2;
  
  private static final String IMHUBTYPENAME = "IMHubTransferType";
  /**
   * Registered once when the class loads; getTypeIds and getTypeNames return matching
   * single-element arrays built from this id and name.
   */
  private static final int IMHUBTYPEID = registerType(IMHUBTYPENAME);
  
  private static IMHubTransfer _instance = new IMHubTransfer();
  
  private IMHubTransfer() {
    super();
  }

  public static IMHubTransfer getInstance() {
    return _instance;
  }
  
  protected int[] getTypeIds() {
    return new int[] {IMHUBTYPEID};
  }

  protected String[] getTypeNames() {
    return new String[] {IMHUBTYPENAME};
  }

  public void javaToNative(Object object, TransferData transferData) {
    // Objects of any other class are ignored and nothing is placed on the transfer.
    if (!(object instanceof IMHubTransferContents)) return;
    if (isSupportedType(transferData)) {
      IMHubTransferContents transferObject = (IMHubTransferContents) object;
      IStructuredSelection selection = transferObject.selection;
      try {
        List<Node> nodeList = selection.toList();
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream writeOut = new DataOutputStream(out);
                
        // Layout example: a cut of one user whose id is "ab" gives the ints 2, 1 and 2 followed by
        // the two id bytes, 14 bytes in all, assuming the default charset encodes "ab" as two
        // bytes.
        writeOut.writeInt(transferObject.copyType);
        Iterator<Node> nodeItr = nodeList.iterator();
        while (nodeItr.hasNext()) {
          Node node = nodeItr.next();          
          appendNode(node, writeOut);        
        }
        // Reading the buffer before close loses nothing, because DataOutputStream writes straight
        // through to the ByteArrayOutputStream without buffering.
        byte[] buffer = out.toByteArray();
        writeOut.close();

        super.javaToNative(buffer, transferData);
      } catch (IOException e) {
      }
    }
  }

  private void appendNode(Node node, DataOutputStream writeOut)
    throws IOException
  {
    if (node instanceof PartnerNode) {
      PartnerNode usrNode = (PartnerNode)node;
      writeOut.writeInt(IMHUB_CLIPBOARD_USER);
      // getBytes uses the platform default charset, so the reader must decode with the same one.
      byte[] usrId = usrNode.getNodeId().getBytes();
      // The length prefix is what lets a reader split consecutive ids apart.
      writeOut.writeInt(usrId.length);
      writeOut.write(usrId);
    } else if (node instanceof GroupNode) {
      GroupNode groupNode = (GroupNode)node;
      writeOut.writeInt(IMHUB_CLIPBOARD_GROUP);
      byte[] groupId = groupNode.getNodeId().getBytes();
      writeOut.writeInt(groupId.length);
      writeOut.write(groupId);
    }
  }
  
    public Object nativeToJava(TransferData transferData) {
      if (isSupportedType(transferData)) {
        // The bytes are handed back as they are; the copy type and node records are not decoded
        // here.
        byte[] buffer = (byte[]) super.nativeToJava(transferData);
        if (buffer == null) return null;
        return buffer;
      }
      return null;
    }

}
