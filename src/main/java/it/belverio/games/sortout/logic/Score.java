/*
 * Carries one level result to the score service and turns it into form parameters.
 * getPostParameters calls toString on level, move and elapsed, so those setters must have been
 * called first; Engine.getStars does this.
 */
package it.belverio.games.sortout.logic;

import it.belverio.games.sortout.util.CryptoUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Score {

	private String nick;
	private Integer level;
	private String fbid;
	private Integer move;
	private String record;
	private Long elapsedLastLevelFromUi;
	

	public String getNick() {
		return nick;
	}

	public void setNick( String nick ) {
		this.nick = nick;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel( Integer level ) {
		this.level = level;
	}

	public String getFbid() {
		return fbid;
	}

	public void setFbid( String fbid ) {
		this.fbid = fbid;
	}

	public Integer getMove() {
		return move;
	}

	public void setMove( Integer move ) {
		this.move = move;
	}

	public String getRecord() {
		return record;
	}

	public void setRecord( String record ) {
		this.record = record;
	}
	
	public ArrayList<NameValuePair> getPostParameters() {
		ArrayList<NameValuePair> postArrayParam = new ArrayList<NameValuePair>();
		postArrayParam.add( new BasicNameValuePair( "nick", getNick() ) );
		postArrayParam.add( new BasicNameValuePair( "fbid", getFbid() ) );
		postArrayParam.add( new BasicNameValuePair( "record", getRecord() ) );
		postArrayParam.add( new BasicNameValuePair( "level", getLevel().toString() ) );
		postArrayParam.add( new BasicNameValuePair( "move", getMove().toString() ) );
		postArrayParam.add( new BasicNameValuePair( "time", this.elapsedLastLevelFromUi.toString() ) );
		// The key hashes a fixed prefix followed by the concatenated level, move and record. For
		// example, level 3, move 12 and record "0.1.0.2." give prefix + "3120.1.0.2.".
		postArrayParam.add( new BasicNameValuePair( "key", CryptoUtil.getMd5Hash( "SCORE_SALT_PLACEHOLDER" + this.level + this.move + this.record ) ) );

		return postArrayParam;
	}

	public void setElapsed( Long elapsedLastLevelFromUi ) {
		this.elapsedLastLevelFromUi = elapsedLastLevelFromUi;
	}
}
