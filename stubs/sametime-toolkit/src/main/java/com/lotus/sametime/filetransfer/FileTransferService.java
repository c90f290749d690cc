// Stand-in for the community toolkit, written from the client's calls; it talks to the community server stand-in in stubs/community-server.
package com.lotus.sametime.filetransfer;

import java.io.InputStream;

import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.types.STUser;

/** Sends files to users signed in, through the server, and hears files offered. */
public interface FileTransferService extends STCompApi {

	void addFileTransferServiceListener(FileTransferServiceListener listener);

	void removeFileTransferServiceListener(FileTransferServiceListener listener);

	FileTransfer createFileTransfer(STUser partner, InputStream in, String fileName, String fileDesc);
}
