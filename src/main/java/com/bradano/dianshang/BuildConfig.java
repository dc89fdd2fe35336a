package com.bradano.dianshang;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
