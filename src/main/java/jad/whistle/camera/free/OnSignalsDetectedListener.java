/*
 * Callback that a detector implements to report that a whistle was heard.
 */
package jad.whistle.camera.free;

public interface OnSignalsDetectedListener {
	void onWhistleDetected();

}
