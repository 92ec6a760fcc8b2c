/*
 * Plays the app under Robolectric the way a player would. Taps reach the grid by position and
 * buttons are clicked on the dialogs shown. The results are read back from the Engine's level, the
 * saved level and the dialog views. newStart drops the Engine singleton by reflection and signs a
 * player in, so each test, and each second start inside one, begins like a fresh launch. The score
 * dialog's medal arrives through an AsyncTask, which clear waits for with finishTasks. Tests that
 * need records route HTTP to a local RecordServer through proxy properties, which stopServer
 * clears after each test.
 */
package it.belverio.games.sortout;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.widget.ProfilePictureView;

import it.belverio.games.sortout.facebook.SimpleUser;
import it.belverio.games.sortout.logic.Engine;
import it.belverio.games.sortout.logic.Level;

import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.RecordServer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	MainActivity2 game;
	RecordServer server;

	/** Each test is a new start of the app: no Engine yet, a player signed in. */
	@Before
	public void newStart() throws Exception {
		// Nulling the private static field makes the next getEngineInstance build a new Engine;
		// the activity's preferences are left alone, so within one test the saved level survives a
		// new start.
		Field instance = Engine.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		SimpleUser.setInstance(new SimpleUser("sorter", ""));
	}

	void startGame() {
		// setup takes the activity through onCreate to resume, so level 1, or the saved level, is
		// already shown.
		game = Robolectric.buildActivity(MainActivity2.class).setup().get();
		// Idling runs the posted dialog fragment transaction, so the tutorial is showing when this
		// returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	Level level() {
		return Engine.getEngineInstance(null).getLevel();
	}

	void tap(int x, int y) {
		GridView grid = (GridView) game.findViewById(R.id.mainGrid);
		// Goes through MainActivity2's tap listener with the adapter's position y * MAX_COLUMN +
		// x; the listener reads only the position.
		grid.performItemClick(null, y * Level.MAX_COLUMN + x, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps each pair of cells in turn: a piece, then an empty cell. */
	void play(int... cells) {
		for (int i = 0; i < cells.length; i += 2) {
			tap(cells[i], cells[i + 1]);
		}
	}

	/** Clears the level shown in the fewest moves, and gives the score dialog once it has its medal. */
	Dialog clear(int level) throws Exception {
		// Row level - 1 holds the taps, x then y, that clear that level from its start layout: two
		// moves for levels 1 and 2, and four for level 3.
		int[][] solutions = { { 5, 7, 4, 7, 3, 10, 4, 10 }, { 4, 2, 4, 7, 7, 10, 5, 7 },
				{ 5, 4, 4, 4, 7, 9, 4, 6, 0, 8, 4, 8, 6, 12, 4, 10 } };
		play(solutions[level - 1]);
		finishTasks();
		return ShadowDialog.getLatestDialog();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static TextView text(Dialog dialog, int id) {
		return (TextView) dialog.findViewById(id);
	}

	/** Waits for the AsyncTasks started so far, such as the score dialog's medal, and runs what they post. */
	static void finishTasks() throws Exception {
		// The serial executor runs tasks one at a time in order, so this empty task finishes only
		// after every AsyncTask queued before it. Waiting on it, for at most 10 s, therefore waits
		// for them, and idling the looper then delivers what they posted.
		FutureTask<Void> last = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void startServer() throws IOException {
		// Port 0 lets the system pick a free port, which getPort reads back.
		server = new RecordServer(0);
		// These proxy properties make HttpURLConnection send every plain http request to the local
		// server, whatever host the app's URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// System properties last for the whole JVM, so they are cleared before the next test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (server != null) {
			server.stop();
		}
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

		// (4, 7) is empty and nothing is picked, so the first tap is ignored; (5, 7) then picks
		// the red pin and the second tap on (4, 7) moves it, one move in all.
		tap(4, 7);
		tap(5, 7);
		tap(4, 7);
		assertEquals(R.drawable.pushpin_red, level().getImageId(4, 7));
		assertEquals(-1, level().getImageId(5, 7));
		assertEquals(1, level().getMoves());
		cell = (ImageView) grid.getAdapter().getView(7 * Level.MAX_COLUMN + 5, null, grid);
		assertEquals(null, cell.getDrawable());

		// A refused move returns false without throwing, and leaves both pins and the count of 1
		// as they were.
		assertFalse(level().move(new Point(4, 5), new Point(4, 8)));
		assertEquals(R.drawable.pushpin_red, level().getImageId(4, 5));
		assertEquals(R.drawable.pushpin_blue, level().getImageId(4, 8));
		assertEquals(1, level().getMoves());
	}

	@Test
	public void clearingTheLevelOpensTheScoreDialog() throws Exception {
		startGame();
		click(ShadowDialog.getLatestDialog(), R.id.buttonWizardAhead);
		Dialog score = clear(1);
		assertTrue(score.isShowing());
		assertEquals("2 Moves!", text(score, R.id.textViewMovesScore).getText().toString());
		assertEquals("Level 1 Cleared!", text(score, R.id.textViewLevelCleared).getText().toString());
		assertTrue(text(score, R.id.textViewScoreElapsedTime).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
		assertTrue(score.findViewById(R.id.buttonScoreAhead).isEnabled());
	}

	@Test
	public void offlineTheMedalIsWonAgainstTheDefaultBest() throws Exception {
		startGame();
		// Each round takes the red pin from (5, 7) to (9, 0) and back, two moves, so ten rounds
		// plus the two-move solution give the 22 moves checked below.
		for (int i = 0; i < 10; i++) {
			play(5, 7, 9, 0, 9, 0, 5, 7);
		}
		Dialog score = clear(1);
		assertEquals("22 Moves!", text(score, R.id.textViewMovesScore).getText().toString());
		assertEquals(View.VISIBLE, score.findViewById(R.id.textViewFail).getVisibility());
		assertEquals("Level 1", text(score, R.id.textViewLevelCleared).getText().toString());
		assertEquals("Not enough..", text(score, R.id.textViewScorePlatinumAwards).getText().toString());
		// After a failed score Ahead does nothing: the dialog stays open and the Engine stays on
		// level 1.
		click(score, R.id.buttonScoreAhead);
		assertTrue(score.isShowing());
		assertEquals(1, Engine.getEngineInstance(null).getCurrentLevel());

		// Retry restores level 1's start, so the solution now clears it in 2 moves and earns
		// platinum.
		click(score, R.id.buttonScoreRetry);
		score = clear(1);
		assertEquals(View.VISIBLE, score.findViewById(R.id.imageViewPlatinum).getVisibility());
		assertEquals(View.GONE, score.findViewById(R.id.imageViewGold).getVisibility());
		assertEquals(View.GONE, score.findViewById(R.id.textViewFail).getVisibility());
		assertEquals("Great!! you Beat \"sorter\"\n you are the best in the world.",
				text(score, R.id.textViewScorePlatinumAwards).getText().toString());
		assertEquals(View.VISIBLE, score.findViewById(R.id.relativeViewfacebookTopPlayer).getVisibility());
		assertEquals("sorter", text(score, R.id.textViewFacebookBestPLayer).getText().toString());
	}

	@Test
	public void aheadLoadsTheNextLevelAndRetryStartsItAgain() throws Exception {
		startGame();
		click(clear(1), R.id.buttonScoreAhead);
		assertEquals(2, Engine.getEngineInstance(null).getCurrentLevel());
		assertEquals(R.drawable.pushpin_black, level().getImageId(2, 7));
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.textViewTutorial).getText().toString().startsWith("The black pin"));

		play(2, 7, 2, 8, 5, 5, 5, 6);
		Dialog score = clear(2);
		assertEquals("Level 2 Cleared!", text(score, R.id.textViewLevelCleared).getText().toString());
		click(score, R.id.buttonScoreRetry);
		assertFalse(score.isShowing());
		// Retry restores the start layout and a zero count: the green pin that the solution moves
		// from (4, 2) to (4, 7) is back at (4, 2).
		assertEquals(0, level().getMoves());
		assertEquals(R.drawable.pushpin_green, level().getImageId(4, 2));
		assertEquals(-1, level().getImageId(4, 7));

		click(clear(2), R.id.buttonScoreAhead);
		click(ShadowDialog.getLatestDialog(), R.id.buttonWizardAhead);
		// None of these taps adds a move, so each one is refused or ignored.
		play(5, 4, 3, 4, 5, 4, 6, 6, 4, 7, 5, 8, 4, 9, 4, 11);
		assertEquals(0, level().getMoves());
		click(clear(3), R.id.buttonScoreAhead);
		// Ahead after the last level ends the game, because nextLevel finishes the activity when
		// no next level loads.
		assertTrue(game.isFinishing());
	}

	@Test
	public void aNewStartResumesAtTheLevelReached() throws Exception {
		startGame();
		click(clear(1), R.id.buttonScoreAhead);
		game.finish();

		// A new start drops the Engine but not the preferences, so the game resumes at the level 2
		// that nextLevel saved.
		newStart();
		startGame();
		assertEquals(2, Engine.getEngineInstance(null).getCurrentLevel());
		assertEquals(R.drawable.pushpin_black, level().getImageId(2, 7));
	}

	@Test
	public void theMedalIsWonAgainstTheBestOnRecord() throws Exception {
		startServer();
		SimpleUser.setInstance(new SimpleUser("alice", ""));
		startGame();
		play(5, 7, 9, 0, 9, 0, 5, 7);
		Dialog score = clear(1);
		Map<String, String> posted = new HashMap<String, String>(server.records.get(0));
		// Each tap appears as x.y. in order: the two wasted moves first, which make alice's count
		// 4, then the solution.
		String record = "5.7.9.0.9.0.5.7.5.7.4.7.3.10.4.10.";
		assertTrue(posted.remove("time").matches("\\d+"));
		// The key must be the hex MD5 of a fixed prefix followed by the record.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("SCORE_SALT_PLACEHOLDER14" + record).getBytes(UTF_8));
		assertEquals(HexFormat.of().formatHex(md5), posted.remove("key"));
		assertEquals(Map.of("nick", "alice", "fbid", "", "level", "1", "move", "4", "record", record), posted);
		// As the first record on level 1, the server answers alice with her own record.
		assertEquals("Once a little step to\n win the world cup.", text(score, R.id.textViewScorePlatinumAwards).getText().toString());

		newStart();
		SimpleUser.setInstance(new SimpleUser("bob", ""));
		startGame();
		// bob's 2 moves beat alice's best of 4, so he gets platinum and she is named as the player
		// beaten.
		score = clear(1);
		assertEquals(View.VISIBLE, score.findViewById(R.id.imageViewPlatinum).getVisibility());
		assertEquals("Great!! you Beat \"alice\"\n you are the best in the world.",
				text(score, R.id.textViewScorePlatinumAwards).getText().toString());
		assertEquals("alice", text(score, R.id.textViewFacebookBestPLayer).getText().toString());

		newStart();
		SimpleUser.setInstance(new SimpleUser("carol", ""));
		startGame();
		play(5, 7, 9, 0, 9, 0, 5, 7);
		score = clear(1);
		// carol's 4 moves lose to bob's best of 2: she gets this text and a bronze medal at full
		// alpha, and bob is shown as the best.
		assertEquals("Com'on!!!", text(score, R.id.textViewScorePlatinumAwards).getText().toString());
		assertEquals(1f, score.findViewById(R.id.imageViewBronze).getAlpha(), 0);
		assertEquals(View.VISIBLE, score.findViewById(R.id.relativeViewfacebookTopPlayer).getVisibility());
		assertEquals("bob", text(score, R.id.textViewFacebookBestPLayer).getText().toString());
		assertEquals(3, server.records.size());
	}

	@Test
	public void theLeaderboardListsTheServersPlayers() throws Exception {
		startServer();
		// The server is stopped at once, so the proxy leads to a closed port and the leaderboard
		// request fails.
		server.stop();
		ActivityController<RecordActivity> down = Robolectric.buildActivity(RecordActivity.class).setup();
		finishTasks();
		assertNull(((ListView) down.get().findViewById(R.id.listview)).getAdapter());
		down.stop();
		List<String> tracked = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker")) {
			tracked.add(item.msg);
		}
		assertEquals(List.of("activityStart RecordActivity", "activityStop RecordActivity"), tracked);

		startServer();
		// Two players: bob with one level and sorting with two, so sorting ranks first.
		server.records.add(Map.of("nick", "bob", "fbid", "7", "level", "1"));
		server.records.add(Map.of("nick", "sorting", "fbid", "42", "level", "1"));
		server.records.add(Map.of("nick", "sorting", "fbid", "42", "level", "2"));
		ListView list = (ListView) Robolectric.setupActivity(RecordActivity.class).findViewById(R.id.listview);
		finishTasks();
		assertEquals(2, list.getAdapter().getCount());
		// Each row gives the rank, the nickname over its level count, and the profile id;
		// "sorting" is expected shortened to "sortin".
		String[][] rows = { { "# 1", "sortin\n2", "42" }, { "# 2", "bob\n1", "7" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.textViewRecordScore)).getText().toString());
			assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.secondLine)).getText().toString());
			assertEquals(rows[i][2], ((ProfilePictureView) row.findViewById(R.id.profilepic)).getProfileId());
		}
	}
}
