// Stand-in for Firebase Instance ID (its server can't be had; not on Maven Central): makes and
// keeps the instance id and its tokens locally.
package com.google.firebase.iid;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	private String id;
	private long creationTime;
	private final Map<String, String> tokens = new HashMap<>();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getId() {
		if (id == null) {
			id = UUID.randomUUID().toString();
			creationTime = System.currentTimeMillis();
		}
		return id;
	}

	public synchronized long getCreationTime() {
		getId();
		return creationTime;
	}

	/**
	 * Makes a token at once; Firebase's no-argument getToken may return null while fetching.
	 */
	public synchronized String getToken() {
		return tokens.computeIfAbsent("*", k -> getId() + ":" + UUID.randomUUID());
	}

	/**
	 * Never reaches a server or throws IOException here, unlike Firebase.
	 */
	public synchronized String getToken(String authorizedEntity, String scope) throws IOException {
		return tokens.computeIfAbsent(authorizedEntity + "/" + scope, k -> getId() + ":" + UUID.randomUUID());
	}

	public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
		tokens.remove(authorizedEntity + "/" + scope);
	}

	public synchronized void deleteInstanceId() throws IOException {
		id = null;
		tokens.clear();
	}
}
