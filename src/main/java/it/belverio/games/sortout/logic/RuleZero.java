/*
 * Decides whether all counted pieces sit in a single line of the grid's first index. Each piece
 * type must form one contiguous run, no type may repeat, and each run must be at least as long as
 * the run before it in scan order. checkLineV1 scans lines and cells upward, while checkLineV2
 * scans both downward, so runs that grow in either direction pass. Cells that are empty or marked
 * "ignore" are skipped.
 */
package it.belverio.games.sortout.logic;

import android.graphics.Point;

import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class RuleZero implements IRules {

	/**
	 * Static and shared by both scans; it is cleared only at the start of a scan, so types from
	 * earlier lines stay seen.
	 */
	private static Set<Integer> seenTypes = new TreeSet<Integer>();
	
	/**
	 * maxColumn is the size of the first index. For the line A,A,B,B,B read backwards, the scan
	 * sees B,B,B then A,A; the runs are 3 then 2, so it returns false, while checkLineV1 on the
	 * same line accepts runs 2 then 3.
	 */
	protected static boolean checkLineV2( Integer[][] grid, int maxColumn, int maxRow, int entries, Map<Integer, String> itemProperties ) {
		seenTypes.clear();
		
		for (int x = maxColumn - 1; x >= 0; x--) {
			Integer previousType = null;
			int previousTypeCount = 0;
			int typeCount = 0;
			int cellCount = 0;
			
			for (int y = maxRow - 1; y >= 0; y--) {
				
				if (grid[x][y] == null || (itemProperties.get( grid[x][y] ) != null && "ignore".equals( itemProperties.get( grid[x][y] ) ))) {
					continue;
				}
				
				if (previousType == null) {
					typeCount++;
					previousType = grid[x][y];
					seenTypes.add(previousType);
				} else if (previousType.equals( grid[x][y] )) {
					typeCount++;
				} else if (typeCount < previousTypeCount) {
					return false;
				} else if (seenTypes.contains( grid[x][y] )) {
					return false;
				} else {
					seenTypes.add(grid[x][y]);
					previousTypeCount = typeCount;
					typeCount = 1;
					previousType = grid[x][y];
				}
				cellCount++;
			}
			
			if (typeCount < previousTypeCount) {
				return false;
			}
			

			// True only when this one line holds every counted piece. Any earlier non-empty line
			// makes that impossible.
			if (cellCount == entries) {
				return true;
			}
		}
		return false;
	}
	
	
	protected static boolean checkLineV1( Integer[][] grid, int maxColumn, int maxRow, int entries, Map<Integer, String> itemProperties ) {
		seenTypes.clear();

		for (int x = 0; x < maxColumn; x++) {
			Integer previousType = null;
			int previousTypeCount = 0;
			int typeCount = 0;
			int cellCount = 0;
			
			for (int y = 0; y < maxRow; y++) {
				
				if (grid[x][y] == null || (itemProperties.get( grid[x][y] ) != null && "ignore".equals( itemProperties.get( grid[x][y] ) ))) {
					continue;
				}
				
				if (previousType == null) {
					typeCount++;
					previousType = grid[x][y];
					seenTypes.add(previousType);
				} else if (previousType.equals( grid[x][y] )) {
					typeCount++;
				} else if (typeCount < previousTypeCount) {
					return false;
				} else if (seenTypes.contains( grid[x][y] )) {
					return false;
				} else {
					seenTypes.add(grid[x][y]);
					previousTypeCount = typeCount;
					typeCount = 1;
					previousType = grid[x][y];
				}
				cellCount++;
			}
			
			if (typeCount < previousTypeCount) {
				return false;
			}
			

			if (cellCount == entries) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean check( Point p1, Point p2, Level level ) {
		return RuleZero.checkLineV1( level.grid, Level.MAX_COLUMN, Level.MAX_ROW, level.entries, level.itemProperties ) || RuleZero.checkLineV2( level.grid, Level.MAX_COLUMN, Level.MAX_ROW, level.entries, level.itemProperties );
	}
}
