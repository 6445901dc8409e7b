package unnamed;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * The music player of both editions: loops one Ogg Vorbis resource through javax.sound.
 */
public class AudioPlayer {
	Clip clip;
	private double volume = 1.0;

	public void play(String resource) {
		stop();
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(GameApplet.instance.logic.resolveUrl(resource));
			AudioFormat format = in.getFormat();
			format = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, format.getSampleRate(), 16, format.getChannels(), format.getChannels() << 1, format.getSampleRate(), false);
			clip = AudioSystem.getClip();
			clip.open(AudioSystem.getAudioInputStream(format, in));
			setVolume(volume);
			clip.loop(Clip.LOOP_CONTINUOUSLY);
		} catch (Exception e) {
			// Without a sound device or a decoder the game plays on in silence.
			clip = null;
		}
	}

	public void stop() {
		if (clip != null) {
			clip.stop();
			clip.close();
			clip = null;
		}
	}

	/**
	 * Gain in decibels is 20 * log10(volume), as for the sound effects.
	 */
	public void setVolume(double volume) {
		this.volume = volume;
		if (clip != null) {
			try {
				((FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN)).setValue((float)(Math.log(volume) / Math.log(10.0) * 20.0));
			} catch (Exception e) {
			}
		}
	}

	public void pause() {
		if (clip != null)
			clip.stop();
	}

	public void resume() {
		if (clip != null)
			clip.loop(Clip.LOOP_CONTINUOUSLY);
	}
}
