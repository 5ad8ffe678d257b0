package jad.whistle.camera.free;

import android.os.Handler;
import android.os.Looper;

/**
 * Listens to a RecorderThread for a whistle: a loud, steady tone of 1 to 4 kHz held over several
 * frames in a row. On the first one it stops the recorder, tells its listener on the main thread
 * and ends; it also ends when its recorder stops.
 */
public class DetectorThread extends Thread {

	/** Whistle frames in a row that make a whistle, about a fifth of a second. */
	static final int WHISTLE_FRAMES = 8;
	/** Loudness (root mean square of the 16-bit samples) below which a frame is quiet. */
	static final double MIN_LEVEL = 1000;
	/**
	 * Both bounds are inclusive.
	 */
	static final double MIN_HZ = 1000, MAX_HZ = 4000;
	/** How far the gaps between zero crossings may spread, against their mean, in a tone. */
	static final double MAX_SPREAD = 0.2;

	private final RecorderThread recorder;
	private volatile OnSignalsDetectedListener listener;

	public DetectorThread(RecorderThread recorder) {
		this.recorder = recorder;
	}

	public void setOnSignalsDetectedListener(OnSignalsDetectedListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		// Whistle frames in a row. A poll that times out with no frame neither adds to the run nor
		// resets it.
		int whistleFrames = 0;
		try {
			while (true) {
				short[] frame = recorder.nextFrame();
				if (frame == null) {
					// An empty poll while still recording means the next frame is late, so keep
					// polling.
					if (!recorder.isRecording()) {
						return;
					}
				} else if (Main_Activity.selectedDetection == Main_Activity.DETECT_WHISTLE
						&& isWhistle(frame)) {
					// The recorder is stopped before the listener is told, so no more frames are
					// recorded after a whistle.
					if (++whistleFrames == WHISTLE_FRAMES) {
						recorder.stopRecording();
						// The listener is read when the post runs on the main thread, so one set
						// after detection is still called.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// none until the camera screen is shown
								if (listener != null) {
									listener.onWhistleDetected();
								}
							}
						});
						return;
					}
				} else {
					// Any other frame ends the run, including every frame when whistle detection
					// is not selected.
					whistleFrames = 0;
				}
			}
		} catch (InterruptedException e) {
			// nothing more to listen to
		}
	}

	/** A loud frame whose zero crossings come at the even pace of one tone of 1 to 4 kHz. */
	static boolean isWhistle(short[] frame) {
		double energy = 0;
		for (short sample : frame) {
			// The product is an int. 32768 * 32768 = 1073741824 still fits.
			energy += sample * sample;
		}
		if (Math.sqrt(energy / frame.length) < MIN_LEVEL) {
			return false;
		}
		int gaps = 0, previous = -1;
		double sum = 0, sumOfSquares = 0;
		for (int i = 1; i < frame.length; i++) {
			// A sign change between neighbours is a crossing; zero counts as non-negative.
			if ((frame[i - 1] < 0) != (frame[i] < 0)) {
				// The first crossing only marks a start, so n crossings make n - 1 gaps.
				if (previous >= 0) {
					int gap = i - previous;
					sum += gap;
					sumOfSquares += gap * gap;
					gaps++;
				}
				previous = i;
			}
		}
		// An empty or crossing-poor frame gives no pace to judge.
		if (gaps < 2) {
			return false;
		}
		// A gap between crossings is half a period.
		double mean = sum / gaps;
		// A 2 kHz tone has a mean gap of 11.025 samples, and 44100 / 22.05 = 2000.
		double hz = RecorderThread.SAMPLE_RATE / (2 * mean);
		// Standard deviation over mean. max(0, …) keeps rounding from taking a root of a negative.
		double spread = Math.sqrt(Math.max(0, sumOfSquares / gaps - mean * mean)) / mean;
		return hz >= MIN_HZ && hz <= MAX_HZ && spread < MAX_SPREAD;
	}
}
