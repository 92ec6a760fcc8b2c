/*
 * Contract for a board that applies one move and signals completion with newLevelException.
 */
package it.belverio.games.sortout.logic;

import android.graphics.Point;

public interface ILevel {

	boolean move( Point from, Point to ) throws newLevelException;
}
