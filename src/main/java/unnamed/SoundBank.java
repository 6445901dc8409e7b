/*
 * Loads sound files into one Clip per numeric code and hands out ClipPlayer objects that play
 * those clips. loadSound opens each code at most once; if the system cannot open the file's own
 * format as a Clip, it converts the stream to 16-bit signed little-endian PCM. getSound wraps the
 * stored clip and sets its master gain from the shared volume. setVolume only stores the value, so
 * the new gain reaches a clip on the next getSound call for that code.
 */
package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;

/**
 * A BGM/SFX player.
 */
public final class SoundBank extends BaseWidget {

    /**
     * One clip per sound code, maxSounds entries in all; an empty entry is null.
     */
    private Clip[] clips;
    private double volume;

    private static Class clipClass;

    /**
     * Constructor.
     */
    public SoundBank() {
        clips = new Clip[maxSounds];

        for (int i = 0; i < maxSounds; i++) {
            clips[i] = null;
        }

        volume = 1.0;
    }

    public boolean loadSound(final int code, final String name) {
        // Codes outside 0..maxSounds-1 are rejected. An already loaded code returns true without
        // reopening, so a different name given later for the same code is ignored.
        if (code < 0 || code >= maxSounds) {
            return false;
        }

        if (clips[code] != null) {
            return true;
        }

        Clip clip = null;

        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(GameApplet.instance.logic.resolveUrl(name));
            AudioFormat format = in.getFormat();

            // The Clip class object is looked up once and then cached in the static clipClass.
            DataLine.Info info = new DataLine.Info((clipClass == null) ? (clipClass = classForName("javax.sound.sampled.Clip")) : clipClass, format, AudioSystem.NOT_SPECIFIED);

            if (!AudioSystem.isLineSupported(info)) {
                // The fallback keeps the sample rate and channel count, uses 2 bytes per channel
                // per frame, and sets the frame rate equal to the sample rate. For example, 22050
                // Hz stereo gives 4-byte frames at 22050 frames per second.
                format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(), format.getChannels() << 1, format.getSampleRate(), false);
                in = AudioSystem.getAudioInputStream(format, in);
                info = new DataLine.Info(clipClass, format, AudioSystem.NOT_SPECIFIED);
            }

            clip = (Clip)AudioSystem.getLine(info);
            clip.open(in);

            in.close();
        } catch (Exception e) {
            // Any failure while opening or converting leaves the slot empty, and the method
            // returns false.
            clip = null;
        }

        if (clip == null) {
            return false;
        }

        clips[code] = clip;

        return true;
    }

    /**
     * Set the general sound volume.
     *
     * @param        volume        the linear volume
     */
    public void setVolume(final double volume) {
        this.volume = volume;
    }

    public Sound getSound(final int code) {
        final ClipPlayer player = new ClipPlayer();

        // An unloaded code yields a player with a null clip, and that player's play returns false.
        player.clip = clips[code];

        if (player.clip != null) {
            // Gain in decibels is 20 × log10(volume): 1.0 gives 0 dB and 0.5 about −6 dB. Any
            // exception, such as a missing MASTER_GAIN control or a value outside the control's
            // range, is ignored, and the clip keeps its previous gain.
            try {
                ((FloatControl)player.clip.getControl(FloatControl.Type.MASTER_GAIN)).setValue((float)(Math.log(volume) / Math.log(10.0) * 20.0));
            } catch (Exception e) {

            }
        }

        return player;
    }

        /**
         * Looks up a class by name.
         *
         * @param        className        the class name
         *
         * @return        the class object
         */
        private static Class classForName(final String className) {
            try {
                // A missing class becomes NoClassDefFoundError, an Error that loadSound's catch of
                // Exception does not intercept.
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

}
