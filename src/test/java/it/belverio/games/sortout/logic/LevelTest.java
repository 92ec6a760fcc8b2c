/*
 * Checks Level's move rules and line rules on level 1, loaded from the app's resources.
 * assertMoves sets the red pin's property in itemProperties and asks isAValidMove about moves from
 * (5, 7). play makes moves that must all be accepted, and it lets a clearing newLevelException
 * through to its caller.
 */
package it.belverio.games.sortout.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Point;

import it.belverio.games.sortout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {

	/**
	 * JUnit builds a new instance for each test, so every test starts from a freshly loaded level.
	 */
	Level level = new Level(RuntimeEnvironment.getApplication().getResources(), 1);

	void assertMoves(String property, boolean valid, int... xy) {
		level.itemProperties.put(R.drawable.pushpin_red, property);
		for (int i = 0; i < xy.length; i += 2) {
			assertEquals(property + " to " + xy[i] + "." + xy[i + 1], valid,
					level.isAValidMove(new Point(5, 7), new Point(xy[i], xy[i + 1])));
		}
	}

	@Test
	public void movesFollowThePieceProperty() {
		// From (5, 7), a pin with no property reaches any free cell, even the corners, but not the
		// occupied (4, 6). A king moves one step, a tower along its row or column, a bishop along
		// the diagonals, and a queen along both.
		assertMoves(null, true, 0, 0, 9, 14);
		assertMoves(null, false, 4, 6);
		assertMoves("block", false, 6, 7);
		assertMoves("ignore", false, 6, 7);
		assertMoves("king", true, 4, 7, 6, 8, 5, 8);
		assertMoves("king", false, 7, 7, 5, 9, 3, 9);
		assertMoves("tower", true, 5, 0, 9, 7, 0, 7);
		assertMoves("tower", false, 6, 8, 7, 9);
		assertMoves("bishop", true, 7, 9, 3, 9, 6, 6, 9, 3);
		assertMoves("bishop", false, 5, 8, 7, 8);
		assertMoves("queen", true, 9, 7, 5, 14, 8, 10, 2, 4);
		assertMoves("queen", false, 7, 8, 6, 14);
	}

	@Test
	public void aRefusedMoveChangesNothing() throws Exception {
		level.itemProperties.put(R.drawable.pushpin_red, "block");
		assertFalse(level.move(new Point(5, 7), new Point(4, 7)));
		assertEquals(R.drawable.pushpin_red, level.getImageId(5, 7));
		assertEquals(-1, level.getImageId(4, 7));
		assertEquals(0, level.getMoves());
		assertEquals("", level.getStringMoves());
	}

	void play(int... moves) throws newLevelException {
		for (int i = 0; i < moves.length; i += 4) {
			assertTrue(level.move(new Point(moves[i], moves[i + 1]), new Point(moves[i + 2], moves[i + 3])));
		}
	}

	@Test
	public void rulesWantOneLineWithTheColoursTogether() throws Exception {
		// red to 0.0 1.0 2.0, blue to 3.0 4.0, the last blue stays at 3.10
		play(5, 7, 0, 0, 4, 5, 1, 0, 4, 6, 2, 0, 4, 8, 3, 0, 4, 9, 4, 0);
		// Moving the last blue from (3, 10) to (5, 0) completes three reds then three blues in row
		// 0, which RuleOne accepts and RuleZero does not.
		assertFalse(new RuleOne().check(null, null, level));
		play(3, 10, 5, 0);
		assertFalse(new RuleZero().check(null, null, level));
		assertTrue(new RuleOne().check(null, null, level));

		// red, red, blue, blue, blue, _, red
		play(2, 0, 6, 0, 5, 0, 2, 0);
		assertFalse(new RuleOne().check(null, null, level));

		// Moves the six pins into column 5, rows 5 to 10, reds above blues; the sixth move lines
		// them up and throws.
		play(0, 0, 5, 5, 1, 0, 5, 6, 6, 0, 5, 7, 2, 0, 5, 8, 3, 0, 5, 9);
		try {
			play(4, 0, 5, 10);
			fail("column 5 is lined up");
		} catch (newLevelException e) {
			assertTrue(new RuleOne().check(null, null, level));
		}
	}
}
