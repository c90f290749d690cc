package com.ibm.collaboration.realtime.filetransfer.p2p;

import java.io.BufferedInputStream;
import java.util.zip.CRC32;

class FileTransferInfo {
  // true if the connection established using reverse connect
  boolean isReverseConnect = false;
  // true if the receiver accepted the transfer
  boolean transferAccepted = false;
  // indicates the current status of the transaction
   FileTransferStatus transferStatus= FileTransferStatus.FT_NOTSTARTED;
  BufferedInputStream fileInputStream;
  // checksum to verify a successful file transmission
  CRC32 fileCRC32;
  long lastUpateTime = 0;
  long fileBytesSent=0;
}
