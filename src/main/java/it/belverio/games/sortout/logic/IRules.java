/*
 * Decides from a Level's current board whether the level is solved; true ends the level.
 */
package it.belverio.games.sortout.logic;

import android.graphics.Point;

public interface IRules {

	boolean check( Point source, Point destination, Level level );
}
