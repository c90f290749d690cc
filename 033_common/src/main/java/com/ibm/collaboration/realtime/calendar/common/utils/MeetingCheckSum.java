/*
 * Computes CRC32 checksums over a meeting's identifying text.
 */
package com.ibm.collaboration.realtime.calendar.common.utils;

import java.util.zip.CRC32;

public class MeetingCheckSum {

	public static long checkSum(long id, long startTime, String dialVia, String topic, String host,
			String inviteText) {
		// Only id, topic, host and inviteText are fed in, in that order. startTime and dialVia do
		// not affect the result. getBytes uses the platform default charset.
		CRC32 crc32 = new CRC32();
		crc32.update(Long.toString(id).getBytes());
		crc32.update(topic.getBytes());
		crc32.update(host.getBytes());
		crc32.update(inviteText.getBytes());
		return crc32.getValue();

	}

	public static long checkSum(long id, long startTime, String dialVia, String topic, String host) {
		CRC32 crc32 = new CRC32();
		crc32.update(Long.toString(id).getBytes());
		crc32.update(topic.getBytes());
		crc32.update(host.getBytes());
		return crc32.getValue();

	}
}
