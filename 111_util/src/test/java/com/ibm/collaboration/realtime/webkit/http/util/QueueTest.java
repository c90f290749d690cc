/*
 * Checks that Queue pops items in push order, skips a pushed null, and answers null once empty.
 */
package com.ibm.collaboration.realtime.webkit.http.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class QueueTest
{
	@Test
	void itemsComeOutFirstInFirstOutAndNullsAreDropped()
	{
		Queue q = new Queue();
		q.push("a");
		q.push(null);
		q.push("b");
		assertEquals("a", q.pop());
		assertEquals("b", q.pop());
		assertTrue(q.isEmpty());
		assertNull(q.pop());
	}
}
