/*
 * Solved when RuleZero's test passes on columns, or when the same test passes on the transposed
 * grid, which checks rows.
 */
package it.belverio.games.sortout.logic;

import android.graphics.Point;

public class RuleOne extends RuleZero implements IRules {
	
	@Override
	public boolean check( Point p1, Point p2, Level level ) {
		boolean result = super.check( p1, p2, level );
		// gridT is passed with MAX_ROW as its first size, so each scanned line is a row of the
		// board.
		result |= RuleOne.checkLineV1( level.gridT, Level.MAX_ROW, Level.MAX_COLUMN, level.entries, level.itemProperties ) || RuleOne.checkLineV2( level.gridT, Level.MAX_ROW, Level.MAX_COLUMN, level.entries, level.itemProperties );
		return result;
	}
}
