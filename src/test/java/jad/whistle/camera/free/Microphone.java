package jad.whistle.camera.free;

import java.util.Random;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The sound a test feeds to the microphone, at the pace of a real one: silence, but for what it
 * is told to play.
 */
class Microphone implements ShadowAudioRecord.AudioRecordSource {

	/**
	 * A fixed seed makes the noise the same in every run.
	 */
	private final Random random = new Random(7);
	private double hz;
	private int samplesLeft;
	private long time;

	/** Plays a tone of hz for the given seconds; hz 0 plays noise. */
	synchronized void play(double hz, double seconds) {
		this.hz = hz;
		// A count of samples: 0.5 s is 22050.
		samplesLeft = (int) (seconds * RecorderThread.SAMPLE_RATE);
	}

	@Override
	public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
		synchronized (this) {
			for (int i = offset; i < offset + size; i++, time++) {
				// Once the played sound runs out, the microphone gives silence.
				if (samplesLeft-- <= 0) {
					data[i] = 0;
				} else if (hz == 0) {
					// Loud enough to pass MIN_LEVEL, but its crossings are irregular.
					data[i] = (short) (random.nextGaussian() * 8000);
				} else {
					// Amplitude 12000 gives a root mean square of about 8485, above MIN_LEVEL. The
					// time keeps running across reads, so the phase carries on without a jump.
					data[i] = (short) (12000 * Math.sin(2 * Math.PI * hz * time / RecorderThread.SAMPLE_RATE));
				}
			}
		}
		try {
			// At the pace of a real microphone: 1024 samples take 23 ms.
			Thread.sleep(size * 1000L / RecorderThread.SAMPLE_RATE);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, so the recorder can still see the interrupt.
			Thread.currentThread().interrupt();
		}
		return size;
	}
}
