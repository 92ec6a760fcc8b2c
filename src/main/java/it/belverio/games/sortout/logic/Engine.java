/*
 * Keeps one shared game engine that tracks the current level number and its Level, and rebuilds
 * that Level when the player advances or retries. The first call to either getEngineInstance
 * creates the instance, and later calls return it unchanged, whatever resources or level number
 * they pass. After a level ends, getStars builds a Score, posts it through HttpUtils and reads the
 * best moves, nick and fbid from the reply. It then grades the player's move count against that
 * best count. If the call fails, the default best of 8 is used.
 */
package it.belverio.games.sortout.logic;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import it.belverio.games.sortout.facebook.SimpleUser;
import it.belverio.games.sortout.util.Couple;
import it.belverio.games.sortout.util.HttpUtils;

import org.json.JSONObject;

public class Engine implements Parcelable {

	private static final String TAG = Engine.class.getSimpleName();
	private int currentLevel = 1;
	private Level level;
	private Resources resources;
	/**
	 * Time of the last finished level, set by the UI and sent with the score in getStars.
	 */
	private Long elapsedLastLevelFromUi = 0L;

	/**
	 * Shared instance; it is created lazily and never reset here.
	 */
	private static Engine instance;
	
	
	
	private static final String RHC_URL = "http://scores.example/record";
	
	private Engine( Resources resources ) {
		this.resources = resources;
		this.level = new Level( resources, this.currentLevel );
	}
	
	
	private Engine( Resources resources, int restorelevel ) {
		this.resources = resources;
		this.currentLevel = restorelevel;
		this.level = new Level( resources, this.currentLevel );
	}
	
	/**
	 * Used when restoring, so the first Level loaded is restorelevel rather than 1.
	 */
	public static Engine getEngineInstance(Resources resources, int restorelevel) {
		
		if (instance == null) {
			instance = new Engine(resources, restorelevel);
		}
		return instance;
	}
	
	
	public static Engine getEngineInstance( Resources resources ) {
		
		if (instance == null) {
			instance = new Engine( resources );
		}
		return instance;
	}


	public int getCurrentLevel() {
		return currentLevel;
	}
	
	
	public Level getLevel() {
		return this.level;
	}
	
	
	/**
	 * The number is incremented before loading, so a level_NNN resource must exist for the new
	 * number or the Level constructor fails.
	 */
	public void goToTheNextLevel() {
		this.currentLevel++;
	
		this.level = new Level( this.resources, this.currentLevel );
	}
	
	
	/**
	 * A new Level resets the move count and the move history, so a retry starts from zero.
	 */
	public void goToTheSameLevel() {
		this.level = new Level( this.resources, this.currentLevel );
	}


	public Long getElapsedLastLevelFromUi() {
		return elapsedLastLevelFromUi;
	}
	
	
	public void setElapsedLastLevelFromUi( Long elapsedLastLevelFromUi ) {
		this.elapsedLastLevelFromUi = elapsedLastLevelFromUi;
	}
	
	
	/**
	 * The thresholds scale with the best count b: PLATINUM below b, GOLD up to b+round(0.1b),
	 * SILVER up to b+round(0.6b), BRONZE up to b+round(1.6b), otherwise SHIT. With b=8 the limits
	 * are under 8, 9, 13 and 21 moves.
	 */
	public Couple<Star, Score> getStars() {

		int bestResolutionMoves = 8;
		String nick = "";
		String fbid = "";
		
		// Without a SimpleUser, the literal "ignore" is sent as both nick and fbid.
		if (SimpleUser.getInstance() != null) {	
			nick = SimpleUser.getInstance().getNick();
			fbid = SimpleUser.getInstance().getId();
		} else {
			nick = "ignore";
			fbid = "ignore";
		}
		int userMoves = this.level.getMoves();
		Score score = new Score();
		
		// Any exception, such as a network error, a null reply or a missing key, is only logged.
		// If "moves" was already read when a later key fails, the grading uses the new best while
		// score keeps the player's values.
		try {
			JSONObject json;
			score.setNick(nick);
			score.setFbid(fbid);
			score.setLevel(currentLevel);
			score.setMove(userMoves);
			score.setElapsed(elapsedLastLevelFromUi);
			score.setRecord(level.getStringMoves());
			json = HttpUtils.getInstance().getJson(score, RHC_URL);
			bestResolutionMoves = json.getInt("moves");
			nick = json.getString("nick");
			fbid = json.getString("fbid");
			// On success the returned Score describes the best result from the reply, not the
			// player's own result.
			score.setFbid(fbid);
			score.setNick(nick);
			score.setMove(bestResolutionMoves);
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e));
		}
		
		if (userMoves < bestResolutionMoves) {
			return new Couple<Star, Score>(Star.PLATINUM, score);
		} else if (userMoves <= bestResolutionMoves + (int) Math.round(bestResolutionMoves*0.1)) {
			return new Couple<Star, Score>(Star.GOLD, score);
		} else if (userMoves <= bestResolutionMoves + (int) Math.round(bestResolutionMoves*0.6)) {
			return new Couple<Star, Score>(Star.SILVER, score);
		} else if (userMoves <= bestResolutionMoves + (int) Math.round(bestResolutionMoves*1.6)) {
			return new Couple<Star, Score>(Star.BRONZE, score);
		} else {
			return new Couple<Star, Score>(Star.SHIT, score);
		}
	}


	/**
	 * No file descriptors are involved, so 0 is returned.
	 */
	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		
	}
}
