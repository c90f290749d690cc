/*
 * Finds a transfer service contributed to the extension point, creates it, calls init, and adapts
 * it to IFileTransferService. Service turns calls into provider transfers and wraps each one in a
 * Transfer. Transfer registers itself as the listener of the provider's transfer and passes state
 * changes on to the caller's listener. When asked, it deletes a local source file once its upload
 * completes. putFiles runs the uploads one by one on a daemon thread.
 */
package com.ibm.esupport.filexfer;

import com.ibm.esupport.filexfer.provider.ITransfer;
import com.ibm.esupport.filexfer.provider.ITransferListener;
import com.ibm.esupport.filexfer.provider.ITransferServiceV2;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Finds the transfer services contributed to {@code com.ibm.esupport.filexfer.transferService}.
 */
public class FileTransferServiceFactory {

	public static final String EXTENSION_POINT = "com.ibm.esupport.filexfer.transferService"; //$NON-NLS-1$

	private static final Logger logger = Logger.getLogger(FileTransferServiceFactory.class.getName());

	private FileTransferServiceFactory() {
	}

	/**
	 * @param id the id of the service, or null for the first one contributed
	 * @return the service, or null when none is contributed under that id
	 */
	public static IFileTransferService getFileTransferService(String id) {
		// Each call looks the elements up again and creates a new service instance, so repeated
		// calls never share a provider object.
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT);
		for (int i = 0; i < elements.length; i++) {
			// With a null id, the first element whose class can be created and is an
			// ITransferServiceV2 is used.
			if (id != null && !id.equals(elements[i].getAttribute("id"))) { //$NON-NLS-1$
				continue;
			}
			try {
				// An object that is not an ITransferServiceV2 is skipped without a log entry, and
				// the loop goes on to the next element.
				Object service = elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				if (service instanceof ITransferServiceV2) {
					((ITransferServiceV2) service).init();
					return new Service((ITransferServiceV2) service);
				}
			} catch (CoreException e) {
				// A class that cannot be created is logged under its class name, and the search
				// continues with the next element.
				logger.log(Level.WARNING, elements[i].getAttribute("class"), e); //$NON-NLS-1$
			}
		}
		return null;
	}

	private static class Service implements IFileTransferService {

		private final ITransferServiceV2 provider;

		Service(ITransferServiceV2 provider) {
			this.provider = provider;
		}

		public IFileTransfer getFile(String remoteFile, String localFile, InetAddress host, String username, char[] password) {
			// Asks for a one-file transfer and keeps the first element of the returned array; the
			// wrapper gets no listener and never deletes the source.
			return new Transfer(provider.getFiles(new String[] { remoteFile }, new String[] { localFile }, host, 0, username,
					password, new Properties())[0], null, false);
		}

		public void putFiles(String[] localFiles, String[] remoteFiles, InetAddress host, int port,
				IFileTransferListener listener, boolean verbose, int packetSize, String username, char[] password,
				boolean deleteSourceAfterFinish, Properties props) {
			// Overwrite is always requested from the provider, and a null props is replaced by an
			// empty Properties.
			final ITransfer[] transfers = provider.putFiles(localFiles, remoteFiles, host, port, username, password, true,
					props == null ? new Properties() : props);
			// Wrapping happens before the thread starts, so each provider transfer already reports
			// to its wrapper when its turn comes.
			final Transfer[] wrapped = new Transfer[transfers.length];
			for (int i = 0; i < transfers.length; i++) {
				wrapped[i] = new Transfer(transfers[i], listener, deleteSourceAfterFinish);
			}
			// Transfers run strictly in array order. The first one that throws ends the loop, so
			// later files are not tried. The exception goes no further, since putFiles has already
			// returned to its caller.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					for (int i = 0; i < wrapped.length; i++) {
						try {
							wrapped[i].transfer();
						} catch (FileTransferException e) {
							return;
						}
					}
				}
			}, "File transfer to " + host); //$NON-NLS-1$
			// A daemon thread does not keep the JVM alive, so transfers still running at exit are
			// dropped.
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * Acts both as the caller-facing transfer and as the listener of the provider's transfer.
	 */
	private static class Transfer implements IFileTransfer, ITransferListener {

		private final ITransfer transfer;
		private final IFileTransferListener listener;
		private final boolean deleteSource;

		Transfer(ITransfer transfer, IFileTransferListener listener, boolean deleteSource) {
			this.transfer = transfer;
			this.listener = listener;
			this.deleteSource = deleteSource;
			// From here on, every state change of the provider's transfer comes through notify
			// below.
			transfer.setListener(this);
		}

		public void notify(int newState, int oldState, ITransfer t) {
			// Deletes the source only after completion, only when asked, and only for uploads. It
			// runs before the caller's listener is told, so a listener reacting to completion
			// finds the local file already deleted.
			if (newState == Constants.STATE_COMPLETE && deleteSource && !t.isFromRemoteSystem()) {
				new File(t.getSourceFileName()).delete();
			}
			if (listener != null) {
				// The caller's listener receives this wrapper rather than the provider's transfer,
				// with the new and old states in its first two arguments.
				listener.notify(newState, oldState, this);
			}
		}

		public void transfer() throws FileTransferException {
			// Counts as failed only if the provider has set a failure reason by the time start
			// returns; a StateException from start passes straight through.
			transfer.start();
			if (transfer.getFailureReason() != null) {
				throw transfer.getFailureReason();
			}
		}

		public String getSourceFileName() {
			return transfer.getSourceFileName();
		}

		public String getTargetFileName() {
			return transfer.getTargetFileName();
		}

		public long getBytesTransferred() throws NotSupportedException {
			return transfer.getBytesTransferred();
		}

		public long getTotalBytes(int timeoutSeconds) throws NotSupportedException, TimeoutException,
				OperationInterruptedException {
			return transfer.getTotalBytes();
		}

		public FileTransferException getFailureReason() {
			return transfer.getFailureReason();
		}
	}
}
