/*
 * Finds the first regular-expression match in text, such as a meeting room reference in an entry
 * body. main runs it on its first argument and logs the outcome.
 */
package com.ibm.collaboration.realtime.calendar.common.utils;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeetingRoomExtractor {

	Pattern pattern = null;

	private static final Logger _logger = Logger.getLogger(MeetingRoomExtractor.class.getPackage().getName());

	/**
	 * An invalid expression throws PatternSyntaxException here.
	 */
	public MeetingRoomExtractor(String pattern) {
		this.pattern = Pattern.compile(pattern);
	}

	/**
	 * Returns the whole first match, or an empty string (never null) when nothing matches.
	 */
	public String findMeetingRoom(String body) {

		String location = "";

		Matcher matcher = pattern.matcher(body);

		if (matcher.find()) {
			location = matcher.group();
		}

		return location;
	}

	public static void main(String args[]) {

		String location = new MeetingRoomExtractor(CalendarEntry.MEETING_ROOM_EXPRESSION).findMeetingRoom(args[0]);

		if (location != null && location.length() > 0) {
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO, "found room url of: " + location);
		} else {
			if (_logger.isLoggable(Level.INFO))
				_logger.log(Level.INFO, "no room found");
		}

	}
}
