/*
 * Wraps one Clip and plays it from the first frame. It returns false, without playing, when no
 * clip is set or the clip is already playing.
 */
package unnamed;

import javax.sound.sampled.Clip;

/**
 * Sound manager for a single audio file.
 */
public final class ClipPlayer extends Sound {

    public Clip clip;

    public ClipPlayer() {
        super();
        clip = null;
    }

    public boolean play() {
        if (clip == null) {
            return false;
        }

        if (clip.isActive()) {
            return false;
        }

        clip.setFramePosition(0);
        clip.start();

        return true;
    }

}
