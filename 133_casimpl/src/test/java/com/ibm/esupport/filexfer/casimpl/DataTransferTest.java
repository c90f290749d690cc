/*
 * Writes requests and responses through DataTransfer into a byte buffer and reads them back,
 * checking that fields and the request ID survive the trip. It also checks that DataTransferQueue,
 * holding a queued data packet of a put, returns only the cancel of that put.
 */
package com.ibm.esupport.filexfer.casimpl;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;

import org.junit.jupiter.api.Test;

/** Requests and responses go over the wire and come back as the same messages. */
class DataTransferTest {

	@Test
	void browseRequestAndResponseRoundTrip() throws Exception {
		RequestBrowse browse = new RequestBrowse(InetAddress.getLoopbackAddress(), 9510, "/tmp", 1, "user", "pw".toCharArray());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataTransfer.write(browse, out);
		// read returns a general message, so the caller casts it to the type it expects.
		RequestBrowse read = (RequestBrowse) DataTransfer.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("/tmp", read.getFileName());
		assertEquals("user", read.getUsername());
		// The ID must survive the trip, because the response below carries it to point back at
		// this request.
		assertEquals(browse.getID(), read.getID());

		out.reset();
		DataTransfer.write(new Response(browse.getID(), "listing"), out);
		Response response = (Response) DataTransfer.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(browse.getID(), response.getID());
		assertEquals("listing", response.getResponse());
	}

	@Test
	void cancelOfAPutWithOneQueuedPacketLeavesOnlyTheCancel() {
		InetAddress host = InetAddress.getLoopbackAddress();
		RequestPut put = new RequestPut(host, 9510, "/tmp/a", "/tmp/b", false, "user", "pw".toCharArray());
		DataTransferQueue queue = new DataTransferQueue();
		// The packet is tied to the put only through the put's ID.
		queue.queue(new RequestPutPacket(host, 9510, put.getID(), new byte[] { 1 }));
		RequestCancel cancel = new RequestCancel(put);
		queue.queue(cancel);
		// After the cancel is queued, the put's packet is gone: the queue hands out the cancel,
		// and then null because it is empty.
		assertSame(cancel, queue.getNext());
		assertNull(queue.getNext());
	}
}
