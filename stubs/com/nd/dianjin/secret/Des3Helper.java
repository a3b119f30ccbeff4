package com.nd.dianjin.secret;

import java.security.SecureRandom;

/**
 * Stand-in for a part of the offer-wall (ad) SDK that is not in this app: makes and keeps the random key of a session.
 */
public class Des3Helper {

	static byte[] key;

	public static void generateKey(int length) {
		key = new byte[length];
		new SecureRandom().nextBytes(key);
	}
}
