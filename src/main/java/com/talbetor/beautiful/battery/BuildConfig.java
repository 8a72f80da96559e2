package com.talbetor.beautiful.battery;

public final class BuildConfig {
	/** Whether the build type is debug or not. */
	public static final boolean DEBUG = Boolean.parseBoolean("true");
}
