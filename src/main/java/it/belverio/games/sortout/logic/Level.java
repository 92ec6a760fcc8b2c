/*
 * Loads one level's board from a raw properties resource and applies the move rules for each
 * piece. The drawable ids go into a grid indexed [x][y], and a transposed copy is kept. move
 * checks validity, swaps the two cells, counts and records the move, then asks the IRules class
 * named in the file whether the board is solved. A solved board is reported by throwing
 * newLevelException. The Properties object is static and cleared by every constructor, so all
 * Levels share it while loading.
 */
package it.belverio.games.sortout.logic;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.Log;

import it.belverio.games.sortout.R;
import it.belverio.games.sortout.util.ReflectionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Level implements ILevel {

	private String TAG = Level.class.getSimpleName();
	public static final int MAX_COLUMN = 10;
	public static final int MAX_ROW = 15;
	private static Properties properties = new Properties();
	/**
	 * First index is below MAX_COLUMN (10), second below MAX_ROW (15); null marks an empty cell.
	 */
	protected Integer[][] grid;
	// transposed copy of grid, kept in sync by swap()
	protected Integer[][] gridT;
	/**
	 * Keyed by drawable id, so every piece with the same image shares one property, and the last
	 * one loaded wins.
	 */
	protected Map<Integer, String> itemProperties;
	private IRules rule;
	/**
	 * Number of pieces the rule checks must find in a single line; pieces marked "ignore" are not
	 * counted.
	 */
	protected int entries;
	protected int moves;
	private String wizard;
	/**
	 * Each valid move appends "fromX.fromY.toX.toY."; this text is sent as the score record.
	 */
	private StringBuffer historyMoves;

	public Level( Resources resources, int level ) {
		this.grid = new Integer[MAX_COLUMN][MAX_ROW];
		this.gridT = new Integer[MAX_ROW][MAX_COLUMN];

		itemProperties = new HashMap<Integer, String>();
		entries = 0;
		moves = 0;
		properties.clear();
		historyMoves = new StringBuffer();
		
		try {
			// For example, level 7 gives the resource name "level_007".
			String filename = "level_" + String.format("%03d", level);
			InputStream inputStream = resources.openRawResource( ReflectionUtils.getResurceId(this, R.raw.class, filename) );
			try {
				properties.load( inputStream );
			} finally {
				inputStream.close();
			}

			System.out.println( "The properties are now loaded" );
			System.out.println( "properties: " + properties );

			// wizard and rule_class are removed so that the loop below sees only cell keys.
			this.wizard = (String) properties.remove( "wizard" );
			String ruleClass = (String) properties.remove( "rule_class" );

			try {
				// The class must implement IRules and have a public no-arg constructor. A missing
				// key or a failed load becomes a RuntimeException, which the IOException handler
				// does not catch.
				this.rule = (IRules) getClass().getClassLoader().loadClass( ruleClass.trim() ).newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException( ruleClass + "cannot be loaded" );
			}

			// keys are "row.column", values are "drawable[,property]"
			for (String key : properties.stringPropertyNames()) {
				String value = null;
				int x, y;
				
				// Key "3.5" with value "red,king" puts the drawable red at grid[3][5] with
				// property king. An index out of range throws.
				String[] pt = key.split( "\\." );
				x = Integer.parseInt( pt[0] );
				y = Integer.parseInt( pt[1] );
				value = properties.getProperty( key );
				String[] prop = value.split( "," );
				grid[x][y] = ReflectionUtils.getResurceId(this, R.drawable.class, prop[0]);
				gridT[y][x] = grid[x][y];

				if (prop.length > 1) {
					itemProperties.put( grid[x][y], prop[1] );
					// The decrement cancels the increment below, so ignored pieces leave entries
					// unchanged.
					if ("ignore".equals( prop[1] ))
						entries--;
				}
				entries++;
			}

		} catch (IOException e) {
			System.err.println( "Failed to open microlog property file" );
			e.printStackTrace();
		}
	}
	
	public int getMoves() {
		return moves;
	}

	public String getWizard() {
		return wizard;
	}

	@Override
	public boolean move( Point p, Point currentClick ) throws newLevelException {
		
		if (!isAValidMove( p, currentClick )) {
			return false;
		}
		
		moves++;
		swap( p, currentClick );
	
		
		Log.d( TAG, "moved from" + p + "->" + currentClick );
		historyMoves.append(p.x).append(".").append(p.y).append(".").append(currentClick.x).append(".").append(currentClick.y).append(".");
		
		final long start = System.currentTimeMillis();
		// The check runs after the swap, so the rule sees the new board.
		if (rule.check( p, currentClick, this )) {
			throw new newLevelException();
		}

		Log.i( TAG, "elapsed 4 check" + (System.currentTimeMillis() - start) );

		return true;
	}
	
	
	/**
	 * The destination must be empty, and pieces marked ignore or block never move. A king moves
	 * one step in any direction, a tower along one line, a bishop diagonally, and a queen either
	 * way. Paths are not checked, and pieces with any other property may move to any empty cell.
	 * The long queen and bishop conditions reduce to |dx| == |dy|. For example, (2,3) to (5,6)
	 * gives dx = dy = -3, which is diagonal.
	 */
	public boolean isAValidMove( Point p, Point currentClick ) {
		boolean result = true;
		
		String prop = itemProperties.get( grid[p.x][p.y] );
		if (grid[currentClick.x][currentClick.y] != null) {
			result = false;
		}

		if ("ignore".equals( prop )) {
			result = false;
		}
		if ("block".equals( prop )) {
			result = false;
		}

		// chess
		if ("king".equals( prop )) {
			if (Math.abs(p.x - currentClick.x) >= 2 || Math.abs(p.y - currentClick.y) >= 2) {
				result = false;
			}
		}

		if ("queen".equals( prop )) {
			if (p.x != currentClick.x && p.y != currentClick.y && (p.x - currentClick.x) != (p.y - currentClick.y) && (p.x - currentClick.x) != (currentClick.y - p.y) && (currentClick.x - p.x) != (p.y - currentClick.y) && (currentClick.x - p.x) != (currentClick.y - p.y)) {
				result = false;
			}
		}

		if ("tower".equals( prop )) {
			if (p.x != currentClick.x && p.y != currentClick.y) {
				result = false;
			}
		}

		if ("bishop".equals( prop )) {
			if ((p.x - currentClick.x) != (p.y - currentClick.y) && (p.x - currentClick.x) != (currentClick.y - p.y) && (currentClick.x - p.x) != (p.y - currentClick.y) && (currentClick.x - p.x) != (currentClick.y - p.y)) {
				result = false;
			}
		}
		
		return result;
	}

	
	/**
	 * Both grids are swapped so that RuleOne, which scans gridT, sees the same board.
	 */
	private void swap( Point p, Point currentClick ) {
		Integer tmp;
		
    	tmp = this.grid[currentClick.x][currentClick.y];
    	this.grid[currentClick.x][currentClick.y] = this.grid[p.x][p.y];
    	this.grid[p.x][p.y] = tmp;
    	
    	tmp = this.gridT[currentClick.y][currentClick.x];
    	this.gridT[currentClick.y][currentClick.x] = this.gridT[p.y][p.x];
    	this.gridT[p.y][p.x] = tmp;
		
	}
	
	
	/**
	 * Returns -1 for an empty cell or for a coordinate at or beyond the upper bounds.
	 */
	public int getImageId( int x, int y ) {
		if (y < MAX_ROW && x < MAX_COLUMN && grid[x][y] != null) {
			return grid[x][y];
		} else {
			return -1;
		}
	}

	
	public String getStringMoves() {
		return historyMoves.toString();
	}
}
