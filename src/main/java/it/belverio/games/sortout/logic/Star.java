/*
 * Grades from best to worst; Engine.getStars chooses one by move count.
 */
package it.belverio.games.sortout.logic;

public enum Star {

	PLATINUM, GOLD, SILVER, BRONZE, SHIT
}
