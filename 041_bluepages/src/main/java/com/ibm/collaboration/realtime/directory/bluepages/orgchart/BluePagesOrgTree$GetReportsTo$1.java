/*
 * Runnable wrapper that, when run, calls loadTree on the GetReportsTo instance it was constructed
 * with.
 */
package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

class BluePagesOrgTree$GetReportsTo$1 implements Runnable {
   final BluePagesOrgTree.GetReportsTo owner;

   BluePagesOrgTree$GetReportsTo$1(BluePagesOrgTree.GetReportsTo owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.loadTree();
   }
}
