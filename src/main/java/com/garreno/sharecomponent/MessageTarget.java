package com.garreno.sharecomponent;

/**
 * Where the other app should post a shared message: to a chat (TO_TALK) or to the user's feed
 * (TO_RENREN).
 */
public enum MessageTarget {
	TO_TALK, TO_RENREN
}
