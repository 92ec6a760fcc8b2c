/*
 * Checked exception thrown by Level.move when the rule reports a solved board.
 */
package it.belverio.games.sortout.logic;

public class newLevelException extends Exception {

	public newLevelException() {
		super();
	}
}
