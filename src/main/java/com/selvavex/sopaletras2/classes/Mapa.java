package com.selvavex.sopaletras2.classes;

import android.graphics.Rect;

import cat.lib.math.RandomEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The board: its letters by [col][lin], the placed words and the line being dragged.
 */
public class Mapa {
	private static final char BUIDA = ' ';
	// across, down and both diagonals, each either way
	private static final int[][] DIRECCIONS = {
			{1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}
	};

	public int cols;
	public int lins;
	public int numParaules = 0;
	public int totalParaules = 0;
	public int time = 0;
	public boolean showAjuda = true;
	public boolean preparat = false;
	public char[][] mapa;
	public Rect[][] rect;
	public boolean[][] valids;
	public Paraula[] paraules = null;
	private MapLine line = null;

	public Mapa(int cols, int lins) {
		this.cols = cols;
		this.lins = lins;
		mapa = new char[cols][lins];
		rect = new Rect[cols][lins];
		valids = new boolean[cols][lins];
	}

	public void clearMapa() {
		for (int col=0 ; col<cols ; col++) {
			for (int lin=0 ; lin<lins ; lin++) {
				mapa[col][lin] = BUIDA;
			}
		}
		paraules = null;
		setLine(null);
	}

	/**
	 * Tries every cell and direction in random order. A word after the first must cross a letter
	 * already on the board and may not lie wholly on such letters. Returns null when it fits
	 * nowhere.
	 */
	public Paraula colocaParaula(String paraula, boolean primeraParaula) {
		int len = paraula.length();
		List<int[]> llocs = new ArrayList<int[]>();

		for (int col=0 ; col<cols ; col++)
			for (int lin=0 ; lin<lins ; lin++)
				for (int dir=0 ; dir<DIRECCIONS.length ; dir++)
					llocs.add(new int[] {col, lin, DIRECCIONS[dir][0], DIRECCIONS[dir][1]});
		Collections.shuffle(llocs);

		for (int[] lloc : llocs) {
			int x2 = lloc[0] + lloc[2]*(len-1);
			int y2 = lloc[1] + lloc[3]*(len-1);
			if (x2 >= 0 && x2 < cols && y2 >= 0 && y2 < lins) {
				int creuades = 0;
				boolean cap = true;
				for (int i=0 ; cap && i<len ; i++) {
					char c = mapa[lloc[0] + lloc[2]*i][lloc[1] + lloc[3]*i];
					if (c == paraula.charAt(i)) {
						creuades++;
					} else if (c != BUIDA) {
						cap = false;
					}
				}
				if (cap && (primeraParaula || (creuades > 0 && creuades < len))) {
					for (int i=0 ; i<len ; i++) {
						mapa[lloc[0] + lloc[2]*i][lloc[1] + lloc[3]*i] = paraula.charAt(i);
					}
					Paraula res = new Paraula();
					res.paraula = paraula;
					res.x1 = lloc[0];
					res.y1 = lloc[1];
					res.x2 = x2;
					res.y2 = y2;
					return res;
				}
			}
		}
		return null;
	}

	public void setParaules(Map<Integer, Paraula> paraules) {
		this.paraules = paraules.values().toArray(new Paraula[paraules.size()]);
	}

	public void fillCelesBuides() {
		for (int col=0 ; col<cols ; col++) {
			for (int lin=0 ; lin<lins ; lin++) {
				if (mapa[col][lin] == BUIDA) {
					mapa[col][lin] = (char) ('A' + RandomEx.random(26));
				}
			}
		}
	}

	public MapLine getLine() {
		return line;
	}

	/**
	 * Marks as valid the cells on the same row, column or diagonal as the line's first cell; null
	 * clears the selection.
	 */
	public void setLine(MapLine line) {
		this.line = line;
		for (int col=0 ; col<cols ; col++) {
			for (int lin=0 ; lin<lins ; lin++) {
				valids[col][lin] = line != null && (col == line.x1 || lin == line.y1
						|| Math.abs(col - line.x1) == Math.abs(lin - line.y1));
			}
		}
	}

	/**
	 * The word whose ends are the line's ends, in either order, else null.
	 */
	public Paraula comprobaParaula(MapLine line) {
		if (paraules != null && line != null) {
			for (Paraula paraula : paraules) {
				if ((paraula.x1 == line.x1 && paraula.y1 == line.y1 && paraula.x2 == line.x2 && paraula.y2 == line.y2)
						|| (paraula.x1 == line.x2 && paraula.y1 == line.y2 && paraula.x2 == line.x1 && paraula.y2 == line.y1)) {
					return paraula;
				}
			}
		}
		return null;
	}
}
