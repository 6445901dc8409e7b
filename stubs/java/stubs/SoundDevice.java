/*
 * Stand-in for a sound device, for machines that have none: a javax.sound mixer whose clips take
 * the sound data, stay active for its length and have a master gain, but play nothing aloud.
 * It is on the classpath of the tests and of the README's start command, never in the game's jar.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "stubs", "A mixer that plays nothing aloud", "1") {};
	static final Line.Info CLIP_INFO = new DataLine.Info(Clip.class, null);

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] {INFO};
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO)
			throw new IllegalArgumentException(String.valueOf(info));
		return new StandInMixer();
	}

	static class StandInLine implements Line {
		boolean open;

		public Line.Info getLineInfo() {
			return CLIP_INFO;
		}

		public void open() throws LineUnavailableException {
			open = true;
		}

		public void close() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type type) {
			return false;
		}

		public Control getControl(Control.Type type) {
			throw new IllegalArgumentException(String.valueOf(type));
		}

		/**
		 * Listeners are dropped here, so no OPEN, START or STOP event ever reaches them, whereas a
		 * javax.sound line sends such events to its listeners.
		 */
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}
	}

	static class StandInMixer extends StandInLine implements Mixer {
		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] {CLIP_INFO};
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.getLineClass().isAssignableFrom(Clip.class);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info))
				throw new IllegalArgumentException(String.valueOf(info));
			return new StandInClip();
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public Line[] getSourceLines() {
			return new Line[0];
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("no synchronization");
		}

		public void unsynchronize(Line[] lines) {
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}
	}

	/**
	 * Holds the sound data; active from start() for the data's length, or until stop() while
	 * it loops.
	 */
	static class StandInClip extends StandInLine implements Clip {
		private AudioFormat format;
		private byte[] data = new byte[0];
		private int frames;
		private int position;
		private boolean running;
		private int loops;
		private long startNanos;
		private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6f, 0.01f, -1, 0f, "dB") {};

		/**
		 * Opening an already open clip just replaces its data here, where a javax.sound Clip
		 * throws IllegalStateException.
		 */
		public void open(AudioFormat format, byte[] data, int offset, int bufferSize) {
			this.format = format;
			this.data = new byte[bufferSize];
			System.arraycopy(data, offset, this.data, 0, bufferSize);
			frames = bufferSize / format.getFrameSize();
			position = 0;
			open = true;
		}

		public void open(AudioInputStream stream) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			stream.transferTo(out);
			byte[] bytes = out.toByteArray();
			open(stream.getFormat(), bytes, 0, bytes.length);
		}

		public void close() {
			stop();
			open = false;
		}

		public Control[] getControls() {
			return new Control[] {gain};
		}

		public boolean isControlSupported(Control.Type type) {
			return type == FloatControl.Type.MASTER_GAIN;
		}

		public Control getControl(Control.Type type) {
			if (type != FloatControl.Type.MASTER_GAIN)
				throw new IllegalArgumentException(String.valueOf(type));
			return gain;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(Clip.class, format);
		}

		public int getFrameLength() {
			return frames;
		}

		public long getMicrosecondLength() {
			return (long) (frames * 1000000L / format.getFrameRate());
		}

		public void setFramePosition(int frames) {
			position = frames;
		}

		public void setMicrosecondPosition(long microseconds) {
			position = (int) (microseconds * format.getFrameRate() / 1000000L);
		}

		/**
		 * Loop points are ignored, so each loop spans from the position to the end of the data,
		 * unlike a javax.sound Clip, which loops between the given frames.
		 */
		public void setLoopPoints(int start, int end) {
		}

		public void loop(int count) {
			loops = count;
			running = true;
			startNanos = System.nanoTime();
		}

		public void start() {
			loop(0);
		}

		public void stop() {
			running = false;
		}

		public boolean isRunning() {
			return isActive();
		}

		public boolean isActive() {
			if (!running || !open)
				return false;
			if (loops == LOOP_CONTINUOUSLY)
				return true;
			long playedMicros = (System.nanoTime() - startNanos) / 1000;
			return playedMicros < (getMicrosecondLength() - position * 1000000L / (long) format.getFrameRate()) * (loops + 1);
		}

		public void drain() {
		}

		public void flush() {
		}

		public AudioFormat getFormat() {
			return format;
		}

		public int getBufferSize() {
			return data.length;
		}

		public int available() {
			return 0;
		}

		/**
		 * The position never advances while the clip is active, unlike a javax.sound Clip, whose
		 * frame position moves as it plays.
		 */
		public int getFramePosition() {
			return position;
		}

		public long getLongFramePosition() {
			return position;
		}

		public long getMicrosecondPosition() {
			return (long) (position * 1000000L / format.getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}
	}
}
