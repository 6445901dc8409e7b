package unnamed;

/**
 * The desktop edition's music player: it plays nothing.
 */
public final class SilentAudio extends AudioPlayer {
	public void play(String resource) {
	}
}
