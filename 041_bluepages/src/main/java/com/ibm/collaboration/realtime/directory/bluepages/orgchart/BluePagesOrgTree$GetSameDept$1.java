/*
 * Runnable wrapper that, when run, calls updateDept on the GetSameDept instance given to its
 * constructor.
 */
package com.ibm.collaboration.realtime.directory.bluepages.orgchart;

class BluePagesOrgTree$GetSameDept$1 implements Runnable {
   final BluePagesOrgTree.GetSameDept owner;

   BluePagesOrgTree$GetSameDept$1(BluePagesOrgTree.GetSameDept owner) {
      this.owner = owner;
   }

   public void run() {
      this.owner.updateDept();
   }
}
