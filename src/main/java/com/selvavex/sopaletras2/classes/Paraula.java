package com.selvavex.sopaletras2.classes;

/**
 * A word placed on the board, from its first cell (x1, y1) to its last (x2, y2).
 */
public class Paraula {
	public String paraula;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public boolean trobada = false;
	public MapLine line = null;
}
