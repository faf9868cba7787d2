/*
 * Holds a game state's access and data strings, with getters, setters and a copy method.
 */
package io.pelradex.sdk.models.userdata.gamestate;

public class GameState {
	private String access;
	private String data;

	public GameState (String access) {
		this.access = access;
	}
	
	/**
	 * Clones the gamestate object to a new gamestate object.
	 */
	public GameState clone() {
		GameState copy = new GameState(this.access);
		// The constructor takes only the access value, so data is copied in separately.
		copy.setData(this.data);

		return copy;
	}

	public String getAccess() {
		return access;
	}
	
	public String getData() {
		return data;
	}

	public void setAccess(String access) {
		this.access = access;
	}
	
	public void setData(String data) {
		this.data = data;
	}
}
