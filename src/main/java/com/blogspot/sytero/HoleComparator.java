/*
 * Orders rectangles by ascending top edge and breaks ties by ascending right edge; it returns 0
 * only when both values match.
 */
package com.blogspot.sytero;

import android.graphics.RectF;

import java.util.Comparator;

public class HoleComparator implements Comparator<RectF> {

	@Override
	public int compare(RectF object1, RectF object2) {
		if ((object1.top < object2.top) ||
			((object1.top == object2.top) && (object1.right < object2.right)))
		{
			return -1;
		}
		else if ((object1.top > object2.top) ||
				((object1.top == object2.top) && (object1.right > object2.right)))
		{
			return 1;
		}
		return 0;
	}

}
