package com.selvavex.sopaletras2.classes;

import android.graphics.Color;

/**
 * A line between two cells, [col][lin]. A new line is grey until it is given a word's colour.
 */
public class MapLine {
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public int color = Color.argb(85, 85, 85, 85);

	public MapLine(int x1, int y1, int x2, int y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}
}
