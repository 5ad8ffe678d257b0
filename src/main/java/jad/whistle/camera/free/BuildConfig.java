package jad.whistle.camera.free;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
