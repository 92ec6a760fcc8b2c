/*
 * Holds a player's nickname and id, plus one static current player that setInstance replaces and
 * getInstance reads; it stays null until setInstance is first called.
 */
package it.belverio.games.sortout.facebook;

/**
 * The signed-in player: a nickname and a Facebook id, "" for a player known by nickname only.
 */
public class SimpleUser {

	private static SimpleUser instance;
	private String nick;
	private String id;

	public SimpleUser(String nick, String id) {
		this.nick = nick;
		this.id = id;
	}

	public static SimpleUser getInstance() {
		return instance;
	}

	public static void setInstance(SimpleUser user) {
		instance = user;
	}

	public String getNick() {
		return nick;
	}

	public String getId() {
		return id;
	}
}
