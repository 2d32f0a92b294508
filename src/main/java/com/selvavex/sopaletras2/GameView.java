/*
 * Runs a word-search board on a SurfaceView. On the first draw it either restores a saved Mapa
 * from JSON or sizes a new grid from the screen and the difficulty, then fills it with dictionary
 * words on a background thread limited by a tick countdown. A 10 ms TimerEx drives the game clock
 * and that countdown and asks for redraws, while touches build a MapLine between cells that is
 * checked against the placed words. All drawing goes through refresh(), which locks the surface
 * canvas and calls onDraw, and it is reached from the timer, touch and generator threads.
 */
package com.selvavex.sopaletras2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.math.RandomEx;
import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.StringUtils;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.selvavex.sopaletras2.classes.MapLine;
import com.selvavex.sopaletras2.classes.Mapa;
import com.selvavex.sopaletras2.classes.Paraula;
import com.selvavex.sopaletras2.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable {

	/**
	 * Timer ticks the generator thread may run before the countdown in onTimer sets complited;
	 * with the 10 ms timer that is about four seconds.
	 */
	public final int NUM_TIME_WORKING = 400;
	
	// colors semi transparents
	public int[] COLORS = {
			Color.argb(85, 191,   0,   0), 
			Color.argb(85, 191,   0, 136), 
			Color.argb(85, 191,   0, 191), 
			Color.argb(85, 191, 136,   0),
			Color.argb(85, 191, 136, 136),
			Color.argb(85, 191, 136, 191),
			Color.argb(85, 191, 191,   0),	
			Color.argb(85, 136,   0, 191),
			Color.argb(85, 136, 136,   0),
			Color.argb(85, 136, 136, 191),
			Color.argb(85, 136, 191,   0),
			Color.argb(85, 136, 191, 136),
			Color.argb(85, 136, 191, 191),
			Color.argb(85,   0,   0, 136),
			Color.argb(85,   0,   0, 191),
			Color.argb(85,   0, 136,   0),
			Color.argb(85,   0, 136, 136),
			Color.argb(85,   0, 136, 191),
			Color.argb(85,   0, 191,   0),
			Color.argb(85,   0, 191, 136),
			Color.argb(85,   0, 191, 191),
	};
	
	private TimerEx timer=null;
	private SurfaceHolder holder;

	private Vector diccionari = null;

	/**
	 * -1 means initSize has not run yet; onDraw checks screenWidth for this so that sizing and map
	 * building wait until the view has real dimensions.
	 */
	private int screenWidth = -1;
	private int screenHeight = -1;
	private int cellWidth = -1;
	private int cellHeight = -1;
	private int infoPanelSize = -1;

	private boolean canvasCreated = false;
	/**
	 * Written by the timer countdown and by the generator thread, and read in the generator loop,
	 * so it is volatile; once true it stays true.
	 */
	private volatile boolean complited = false;

	public boolean needRefresh = false;
	/**
	 * Drops by one per timer tick while generatorStarted is set; reaching 0 sets complited.
	 */
	public int complitedCounter = NUM_TIME_WORKING;
	public volatile boolean generatorStarted = false;

	private Mapa mapa = null;
	private int dificultat = 0;
	private int paraules = 0;
	private int ajuda = 0;
	private String partidaJson = null;
	private String titolTema = null;
	private MainActivity activity;
	private int numMinParaules = 0;

	/**
	 * Last canvas locked by refresh; onTimer treats a non-null value as a sign that drawing has
	 * started before it advances the clock.
	 */
	private Canvas canvas = null;
	private Bitmap fonsBitmap = null;
	private Rect rectFonsBitmap = null;
	private Rect rectScreen = null;
	private Rect rectInfoPanel = null;
	private Rect rectInfoPanelSepara = null;


	/**
	 * partidaJson, when non-null, is a saved map that initSize tries to restore instead of
	 * generating a new one; the timer starts here, before the surface exists.
	 */
	public GameView(MainActivity context, String titolTema, Vector diccionari, int dificultat, int ajuda, int paraules, String partidaJson) {
		super(context);
		activity = context;
		this.diccionari = diccionari;
		this.titolTema = titolTema;
		this.ajuda = ajuda;
		this.dificultat = dificultat;
		this.paraules = paraules;
		this.partidaJson = partidaJson; 
		fonsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fons);
		rectFonsBitmap = new Rect(0, 0, fonsBitmap.getWidth(), fonsBitmap.getHeight());

		timer = new TimerEx();
		timer.start(this, 10);
		getHolder().addCallback(this);
	}

	@Override
	public void onTimer(TimerEx sender) {
		int numSegons;

		// a 10 ms actualitzem el comptador
		if (canvas != null && !isGameOver() && mapa != null) {
			// mapa.time counts hundredths of a second, one per 10 ms tick, and a redraw is asked
			// for only when the whole-second value changes: going from 199 to 200 turns 1 into 2
			// and refreshes, while 200 to 201 does not.
			numSegons = mapa.time/100;
			mapa.time ++;
			if (numSegons != mapa.time/100) {
				needRefresh = true;
			}
		}
		// While the generator runs, each tick spends one unit of its budget; at 0 complited is
		// set, which ends the generator loop even if fewer words than the maximum were placed.
		if (generatorStarted) {
			if (complitedCounter>0) {
				complitedCounter--;
			} else {
				complited = true;
			}
		}
		if (needRefresh) {
			refresh();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		resize();
		refresh();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		start();
		refresh();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		stop();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			// First draw: the view now knows its size, so the grid and the map are built here
			// rather than in the constructor.
			if (screenWidth == -1) {
				initSize();
			}
			drawGame(canvas);
			needRefresh = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		MapLine line;
		int action = (event.getAction() & MotionEvent.ACTION_MASK);
		int indexX;
		int indexY;
		int lastX;
		int lastY;

		// Touches are ignored until the map exists and generation has finished; mapa.preparat is
		// set last by the generator thread.
		if (canvasCreated && mapa.preparat) {
			// Integer division maps pixels to a cell, e.g. x = 130 with cellWidth 45 gives column
			// 2; touches in the info panel give a row at or past mapa.lins and fail the bounds
			// check below.
			indexX = ((int) event.getX()) / cellWidth;
			indexY = ((int) event.getY()) / cellHeight;
			line = mapa.getLine();

			if ((indexX >= 0 && indexY >= 0) && (indexX < mapa.cols && indexY < mapa.lins)) {
				// A move with no current line, as after a found word cleared it, starts a new
				// single-cell line under the finger just like a press.
				if (action == MotionEvent.ACTION_DOWN || (line==null && action == MotionEvent.ACTION_MOVE)) {
					mapa.setLine(new MapLine(indexX, indexY, indexX, indexY));
					needRefresh = true;
				} else if (action == MotionEvent.ACTION_MOVE) {
					lastX = line.x2;
					lastY = line.y2;
					calculaLinea(line, indexX, indexY);
					// Redraw only when the snapped end point actually moved to another cell.
					if (line.x2!=lastX || line.y2!=lastY) {
						needRefresh = true;
					}
					// buscar el punt que li falta per fer una línea
				} else if (action == MotionEvent.ACTION_UP) {
					// Lifting the finger drops an unmatched selection; found words keep their own
					// line in Paraula.
					mapa.setLine(null);
					needRefresh = true;
				}
			}
		}

		if (needRefresh) {
			refresh();
		}
		return true;
	}
	
	/**
	 * Snaps the line end to the valid cell closest to the touched cell, by Euclidean distance in
	 * cell units, then asks the map whether the line now spells a placed word. Valid cells come
	 * from mapa.valids; the strict comparison keeps the first candidate in column-major order on
	 * ties, and with no valid cell the end point stays as it was.
	 */
	private void calculaLinea(MapLine line, int indexX, int indexY) {
		int trobatX=-1, trobatY=-1;
		double lastDist = Double.MAX_VALUE;

		for (int col=0 ; col<mapa.cols ; col++)
			for (int lin=0 ; lin<mapa.lins ; lin++)
				if (mapa.valids[col][lin]) {
					int distX = indexX - col; 
					int distY = indexY - lin;
					double dist = Math.sqrt(distX*distX + distY*distY);
					if (dist<lastDist) {
						lastDist = dist;
						trobatX = col;
						trobatY = lin;
					}
				}
		if (trobatX!=-1 && trobatY!=-1) {
			line.x2 = trobatX;
			line.y2 = trobatY;
		}
		Paraula paraula = mapa.comprobaParaula(line);
		// trobada makes each word count once. When the count reaches 0 the timer stops, so the
		// clock freezes, and the activity is told the game ended.
		if (paraula != null && !paraula.trobada) {
			mapa.numParaules--;
			if (mapa.numParaules==0) {
				stop();
				activity.onGameEnd();
			}
			paraula.trobada = true;
			// Clearing the current line lets the next move start a fresh selection.
			mapa.setLine(null);
		}
	}
	
	private int getPixels(int dps) {
		return activity.getPixels(dps);
	}
	
	/**
	 * Fits whole cells to the surface: cell width is screen width over columns, cell height is the
	 * height left after the info panel over rows, and the panel then takes the leftover pixels.
	 * Example: height 800, panel 150 and 14 rows give cellHeight 46, and the panel grows to 800 -
	 * 644 = 156. Needs mapa to exist.
	 */
	private void resize() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		cellWidth = screenWidth/mapa.cols;
		cellHeight = (screenHeight-infoPanelSize)/mapa.lins;
		
		// ajustem la mida del infoPanel i del mapa
		infoPanelSize = screenHeight-cellHeight*mapa.lins;

		// generem els rects de referencia, per si arriba mentre estem dibuixant
		rectScreen = new Rect(0,0,screenWidth,screenHeight);
		rectInfoPanel = new Rect(0,screenHeight-infoPanelSize,screenWidth,screenHeight);
		rectInfoPanelSepara = new Rect(0,screenHeight-infoPanelSize,screenWidth,screenHeight-infoPanelSize+1);
}
	
	private void initSize() {
		int numCols;
		int numLins;
		int numMaxParaules;

		screenWidth = getWidth();
		screenHeight = getHeight();
		// 50 dp is set aside for the bottom info panel before the grid is sized; resize later
		// grows it by the remainder.
		infoPanelSize = getPixels(50);
		
		// ajustem la mida de la cel·la
		if (partidaJson!=null) {
			// Any parse failure leaves mapa null, so a fresh game is generated instead.
			try {
				mapa = activity.getJson().fromJson(partidaJson, Mapa.class);
			} catch (JsonSyntaxException e) {
				mapa = null;
			} catch (JsonIOException e) {
				mapa = null;
			} catch (IllegalArgumentException e) {
				mapa = null;
			}
		}
		if (mapa==null) {
			// Harder levels use smaller cells and so more of them: 32, 40 or 45 dp for dificultat
			// 2, 1 or 0. Example: a 1080 px wide screen at 3 px per dp with dificultat 1 gives 120
			// px cells and 9 columns.
			if (dificultat == 2) {
				cellWidth = getPixels(32);
			} else if (dificultat == 1) {
				cellWidth = getPixels(40);
			} else if (dificultat == 0) {
				cellWidth = getPixels(45);
			}
			cellHeight = cellWidth;
			// ajustem la mida del infoPanel i del mapa
			numCols = screenWidth/cellWidth;
			numLins = (screenHeight-infoPanelSize)/cellHeight;
			mapa = new Mapa(numCols, numLins);
			// ajuda 0 turns on the on-screen list of words still to find.
			mapa.showAjuda = ajuda==0;
			mapa.numParaules = 0;
			mapa.clearMapa();
			
			// el minim de paraules
			numMinParaules = mapa.cols*mapa.lins / 10;
			if (numMinParaules < 4) {
				numMinParaules = 4;
			}
			// paraules 1 means placing words until the tick budget runs out; otherwise generation
			// stops at the minimum.
			if (paraules == 1) {
				numMaxParaules = Integer.MAX_VALUE;
			} else {
				numMaxParaules = numMinParaules;
			}
	
			// Generation runs off the UI thread so the surface can show the starting message
			// meanwhile; it shares mapa, complited and generatorStarted with the timer thread.
			new Thread(new Runnable() {
				// afegim paraules fins completar les caselles
				public void run() {
					boolean primeraParaula = true;
					Map<Integer, Paraula> paraules = new HashMap<Integer, Paraula>();
					Paraula paraula;
					int random;
					String paraulaStr;
	
					generatorStarted = true;
					// Runs until the countdown sets complited or numParaules reaches numMaxParaules.
					while (!complited && mapa.numParaules<numMaxParaules) {
						// The map of placed words is keyed by dictionary index, so the same entry
						// is never placed twice, and blank entries are skipped; when colocaParaula
						// returns null the loop just tries another word.
						random = RandomEx.random(diccionari.size());
						paraulaStr = (String)diccionari.get(random);
						paraulaStr = StringUtils.toUpperCase(paraulaStr.trim());
						if (!paraules.containsKey(random) && StringUtils.isNotEmpty(paraulaStr)) {
							// primeraParaula is true only until the first word is placed.
							paraula = mapa.colocaParaula(paraulaStr, primeraParaula);
							if (paraula!=null) {
								paraules.put(random, paraula);
								primeraParaula = false;
								mapa.numParaules = paraules.size();
							}
						}
					}
	
					// Set here so the timer countdown also stops when the loop ended by reaching
					// numMaxParaules.
					complited = true;
					generatorStarted = false;
					// totalParaules fixes how many words this board holds; numParaules then counts
					// down as words are found, and isValidRecord compares the total with the
					// minimum.
					mapa.totalParaules = mapa.numParaules;
					mapa.setParaules(paraules);
					mapa.fillCelesBuides(); // aquesta línea omple les altres caselles buides
					// Set only after filling, so touches and letter drawing never see a half-built
					// grid.
					mapa.preparat = true;
					needRefresh = true;
					refresh();
				}
			}).start();
		} else {
			// A restored game keeps the minimum for its size, as a new one does.
			numMinParaules = Math.max(4, mapa.cols*mapa.lins / 10);
		}

		// resize takes cell sizes from the map's own column and row counts, which also fits a
		// restored map to this screen.
		resize();
		canvasCreated = true;
	}

	/**
	 * Draws a round-capped stroke from the centre of the start cell to the centre of the end cell,
	 * 70% of a cell wide; it relies on mapa.rect being filled by drawGame in the same pass.
	 */
	private void drawLine(Canvas canvas, MapLine line) {
		int x, y;
		Path path;
		Paint paint;
		int halfWidth = cellWidth/2;
		int halfHeight = cellHeight/2;
		int lineWidth = (int)(cellWidth * 0.7);

		if (line!=null) {
			path = new Path();
			x = mapa.rect[line.x1][line.y1].left + halfWidth;
			y = mapa.rect[line.x1][line.y1].top + halfHeight;
			path.moveTo(x, y);
			x = mapa.rect[line.x2][line.y2].left + halfWidth;
			y = mapa.rect[line.x2][line.y2].top + halfHeight;
			path.lineTo(x, y);

			paint = new Paint();
			paint.setColor(line.color);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(lineWidth);
			canvas.drawPath(path, paint);
		}
		
	}
	
	/**
	 * Paints the background, then the cells column by column while storing each cell's rectangle,
	 * then the found-word strokes and the current selection on top, and last the info panel.
	 */
	private void drawGame(Canvas canvas) {
		int x, y;
		Paint paint;
		String text;
		Rect rect; // només l'utilitzo per generar-la
		final Paraula[] paraules;

		int textSize = (int)(cellWidth * 0.6);
		canvas.drawBitmap(fonsBitmap, rectFonsBitmap, rectScreen, null);

		// pintem les celes
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint paintRect = new Paint();
		paintRect.setColor(Color.WHITE);
		x = 0;
		y = 0;
		for (int col=0 ; col<mapa.cols ; col++) {
			for (int lin=0 ; lin<mapa.lins ; lin++) {
				// A one-pixel inset on each side leaves a background grid line between cells.
				rect = new Rect(x+1,y+1,cellWidth+x-1,cellHeight+y-1);
				canvas.drawRect(rect, paintRect);
				mapa.rect[col][lin] = rect;
				if (mapa.preparat) {
					text = Character.toString(mapa.mapa[col][lin]);
					// The baseline centres the glyph vertically: with cellHeight 120 and textSize
					// 72 it sits at y + 96.
					canvas.drawText(text, cellWidth/2+x, (cellHeight+y-(cellHeight-textSize)/2), paint);
					if (StringUtils.isEmpty(text)) {
						canvas.drawText("@", cellWidth/2+x, (cellHeight+y-(cellHeight-textSize)/2), paint);			    	  
					}
				}
				y += cellHeight;
			}
			y = 0;
			x += cellWidth;
		}

		paraules = mapa.paraules;
		if (paraules!=null) {
			int i=0;
			for (int cont1=0 ; cont1<paraules.length ; cont1++) {
				Paraula paraula = paraules[cont1];
				if (paraula!=null && paraula.trobada) {
					// The stroke and its colour are made once per found word and kept on the
					// Paraula, so a word keeps its colour across redraws.
					if (paraula.line==null) {
						paraula.line = new MapLine(paraula.x1, paraula.y1, paraula.x2, paraula.y2);
						paraula.line.color = COLORS[i];
					}
					drawLine(canvas, paraula.line);
				}
				// The colour index moves on for every slot, found or not, so a word's colour
				// depends on its place in the array and wraps after 21.
				i++;
				if (i>=COLORS.length) {
					i=0;
				}
			}

			MapLine line = mapa.getLine();
			drawLine(canvas, line);
		}

		// Panel text uses 60% of the letter size; the width of "A" serves as the gap between
		// listed words.
		textSize = (int)(textSize*0.6);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.LEFT);
		int separaWidth = (int)paint.measureText("A");
		x = getPixels(4);
		y = (screenHeight-infoPanelSize)+textSize+getPixels(2);

		// pintem el panel
		Paint paintInfoPanel = new Paint();
		paintInfoPanel.setColor(Color.argb(170, 51, 51, 85));
		canvas.drawRect(rectInfoPanel, paintInfoPanel);

		paintInfoPanel.setColor(Color.WHITE);
		canvas.drawRect(rectInfoPanelSepara, paintInfoPanel);

		if (mapa.preparat) {
			// Help mode lists the words not yet found, wrapping to a new row when the next word
			// would pass the right margin and skipping words that would fall below the bottom; the
			// time goes on the line after the last row.
			if (mapa.showAjuda && paraules != null) {
				Paraula paraula;
				for (int cont1=0 ; cont1<paraules.length ; cont1++) {
					paraula = paraules[cont1];
					if (paraula!=null && !paraula.trobada) {
						int width = (int)paint.measureText(paraula.paraula);
						if (x+width+getPixels(4)>screenWidth) {
							x = getPixels(4);
							y = y+textSize+getPixels(2);
						}
						if (y<=(screenHeight-getPixels(4))) {
							canvas.drawText(paraula.paraula, x, y, paint);
						}
						x += width+separaWidth;
					}
				}
				canvas.drawText(activity.getResources().getString(R.string.temps)+": "+AppUtils.tempsAsString(mapa.time, false) ,getPixels(4), y+textSize+getPixels(2), paint);
			} else {
				// Without help only the count still to find, the theme title and the elapsed time
				// are shown.
				canvas.drawText(activity.getResources().getString(R.string.falten)+" "+mapa.numParaules+" "+titolTema, separaWidth, y, paint);
				canvas.drawText(activity.getResources().getString(R.string.temps)+": "+AppUtils.tempsAsString(mapa.time, false), separaWidth, y+textSize+getPixels(4), paint);
			}
		} else {
			canvas.drawText(activity.getResources().getString(R.string.iniciant_partida), separaWidth, y, paint);
		}
	}
	
	public int getTime() {
		int res = 0;
		
		if (mapa!=null) {
			res = mapa.time;
		}
		return res;
	}

	/**
	 * Also true before any word is placed, since numParaules starts at 0, so onTimer keeps the
	 * clock still until the board has words.
	 */
	public boolean isGameOver() {
		boolean res=false;
		
		if (mapa==null || mapa.numParaules==0) {
			res = true;
		}
		return res;
	}
	
	/**
	 * A board counts for records only if it holds at least the minimum for its size; the countdown
	 * can end generation with fewer.
	 */
	public boolean isValidRecord() {
		return (mapa.totalParaules >= numMinParaules);
	}
	
	/**
	 * Returns null if serialisation throws.
	 */
	public String getJsonMapa() {
		String jSonStr = null;
		try {
			jSonStr = activity.getJson().toJson(mapa);
		} catch (Exception e) {
			
		}
		return jSonStr;
	}

	/**
	 * lockCanvas returns null while the surface is unavailable, and then nothing is drawn; the
	 * canvas is posted in finally so it is released even if drawing throws.
	 */
	public void refresh() {
		holder = getHolder();
		if (holder!=null) {
			try {
				canvas = holder.lockCanvas();
				if (canvas!=null) {
					synchronized (holder) {
						onDraw(canvas);
						needRefresh = false;
					}
				}
			} finally {
				if (canvas!=null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void stop() {
		timer.stop();
	}

	public void start() {
		timer.start(this, 10);
	}
}
