/*
 * Checks HoleComparator's ordering of RectF holes, including that identical rects compare as 0.
 */
package com.blogspot.sytero;

import static org.junit.Assert.assertEquals;

import android.graphics.RectF;

import org.junit.Test;

public class HoleComparatorTest {
	@Test
	public void topComesFirstThenTheRightEdge() {
		HoleComparator order = new HoleComparator();
		// A smaller top comes first even when its left edge lies further right.
		assertEquals(-1, order.compare(new RectF(50, 10, 80, 30), new RectF(0, 20, 30, 40)));
		// With equal tops, the larger right edge sorts later.
		assertEquals(1, order.compare(new RectF(40, 10, 70, 30), new RectF(0, 10, 30, 30)));
		assertEquals(0, order.compare(new RectF(0, 10, 30, 30), new RectF(0, 10, 30, 30)));
	}
}
