package com.ixvetor.plugin.shop;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
