/*
 * Holds a point with an amount and an offset that starts at zero.
 */
package com.blogspot.sytero;

import android.graphics.PointF;

public class PointInfo {
	public PointF loc;
	public int amount;
	public int offset;	
	public PointInfo(PointF p, int a) {
		loc = p;
		amount = a;
		offset = 0;
	}
}
