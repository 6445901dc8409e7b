package unnamed;

/**
 * The desktop edition's music player: it plays as AudioPlayer does.
 */
public final class SilentAudio extends AudioPlayer {
}
