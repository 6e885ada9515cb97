package con.music.songs.loader.tube;

/**
 * AudioService's player state; broadcast by name, so the spelling is part of the protocol.
 */
public enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
