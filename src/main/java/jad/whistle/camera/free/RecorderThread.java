package jad.whistle.camera.free;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records the microphone and hands its frames to a DetectorThread. The phone has one microphone,
 * so starting a recorder stops the one that records before it.
 */
public class RecorderThread extends Thread {

	static final int SAMPLE_RATE = 44100;
	/** Samples in a frame, about 23 ms. */
	static final int FRAME_SIZE = 1024;

	/**
	 * Read and written only under the class lock.
	 */
	private static RecorderThread current;

	/**
	 * Holds up to 4 frames, about 93 ms. When it is full, put waits for the detector.
	 */
	private final BlockingQueue<short[]> frames = new ArrayBlockingQueue<short[]>(4);
	private volatile boolean recording = true;

	@Override
	public void start() {
		// Only one recorder can hold the microphone, so the previous one is stopped before this
		// one starts.
		synchronized (RecorderThread.class) {
			if (current != null) {
				current.stopRecording();
			}
			current = this;
		}
		super.start();
	}

	@Override
	public void run() {
		// At least two frames' worth: 1024 samples * 2 bytes = 2048 bytes.
		int bufferSize = Math.max(FRAME_SIZE * 2, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		try {
			audioRecord.startRecording();
			while (recording) {
				short[] frame = new short[FRAME_SIZE];
				// A read may return fewer samples than asked, so read until the frame is full. A
				// negative count is an error and ends recording.
				for (int read = 0; read < FRAME_SIZE; ) {
					int count = audioRecord.read(frame, read, FRAME_SIZE - read);
					if (count < 0) {
						return;
					}
					read += count;
				}
				frames.put(frame);
			}
		} catch (InterruptedException e) {
			// stopped while the detector was behind
		} finally {
			// Cleared on every way out, so a detector polling for frames sees that recording
			// ended.
			recording = false;
			audioRecord.release();
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void stopRecording() {
		recording = false;
		// The interrupt wakes a put that is waiting on a full queue.
		interrupt();
	}

	/** The next recorded frame, or null when none came within a tenth of a second. */
	public short[] nextFrame() throws InterruptedException {
		// The timeout lets the detector check isRecording while no frames come.
		return frames.poll(100, TimeUnit.MILLISECONDS);
	}
}
