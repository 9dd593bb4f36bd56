package com.zennotec.susong51.mobile;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("false");
}
