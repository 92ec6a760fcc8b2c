package it.belverio.games.sortout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import it.belverio.games.sortout.facebook.SimpleUser;
import it.belverio.games.sortout.logic.Engine;
import it.belverio.games.sortout.logic.Level;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	MainActivity2 game;

	/** Each test is a new start of the app: no Engine yet, a player signed in. */
	@Before
	public void newStart() throws Exception {
		Field instance = Engine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SimpleUser.setInstance(new SimpleUser("sorter", ""));
	}

	MainActivity2 startGame() {
		game = Robolectric.buildActivity(MainActivity2.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	Level level() {
		return Engine.getEngineInstance(null).getLevel();
	}

	void tap(int x, int y) {
		GridView grid = (GridView) game.findViewById(R.id.mainGrid);
		grid.performItemClick(null, y * Level.MAX_COLUMN + x, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView text(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	/** Lets the score dialog's background task post its medal. */
	static void waitFor(Dialog dialog, int id) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!dialog.findViewById(id).isEnabled() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dialog.findViewById(id).isEnabled());
	}

	@Test
	public void signInOpensTheGameWithTheNickname() {
		SimpleUser.setInstance(null);
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.userNickName)).setText("sorter");
		login.findViewById(R.id.loginAnon).performClick();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
		assertEquals("sorter", SimpleUser.getInstance().getNick());
		assertEquals("", SimpleUser.getInstance().getId());
	}

	@Test
	public void tutorialShowsItsTextAndClosesOnItsButton() {
		startGame();
		Dialog wizard = ShadowDialog.getLatestDialog();
		assertTrue(wizard.isShowing());
		assertTrue(text(wizard, R.id.textViewTutorial).getText().toString().startsWith("Tap a pin"));
		assertNotNull(((ImageView) wizard.findViewById(R.id.imageViewTutorial)).getDrawable());

		wizard.findViewById(R.id.buttonWizardAhead).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(wizard.isShowing());
	}

	@Test
	public void tapsMoveAPieceAndRefusedMovesChangeNothing() throws Exception {
		startGame();
		GridView grid = (GridView) game.findViewById(R.id.mainGrid);
		ImageView cell = (ImageView) grid.getAdapter().getView(7 * Level.MAX_COLUMN + 5, null, grid);
		assertEquals(R.drawable.pushpin_red, shadowOf(cell.getDrawable()).getCreatedFromResId());

		tap(4, 7);
		tap(5, 7);
		tap(4, 7);
		assertEquals(R.drawable.pushpin_red, level().getImageId(4, 7));
		assertEquals(-1, level().getImageId(5, 7));
		assertEquals(1, level().getMoves());
		cell = (ImageView) grid.getAdapter().getView(7 * Level.MAX_COLUMN + 5, null, grid);
		assertEquals(null, cell.getDrawable());

		assertFalse(level().move(new Point(4, 5), new Point(4, 8)));
		assertEquals(R.drawable.pushpin_red, level().getImageId(4, 5));
		assertEquals(R.drawable.pushpin_blue, level().getImageId(4, 8));
		assertEquals(1, level().getMoves());
	}

	@Test
	public void clearingTheLevelOpensTheScoreDialog() throws Exception {
		startGame();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonWizardAhead).performClick();
		tap(5, 7);
		tap(4, 7);
		tap(3, 10);
		tap(4, 10);

		Dialog score = ShadowDialog.getLatestDialog();
		assertTrue(score.isShowing());
		assertEquals("2 Moves!", text(score, R.id.textViewMovesScore).getText().toString());
		assertEquals("Level 1 Cleared!", text(score, R.id.textViewLevelCleared).getText().toString());
		assertTrue(text(score, R.id.textViewScoreElapsedTime).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		waitFor(score, R.id.buttonScoreAhead);
	}
}
