// Stand-in for Cloud Firestore, client and backend in one, in memory: the backend keeps each app's
// documents (path -> fields); each client has a network switch, and a read from the server fails
// UNAVAILABLE while its network is off.
package com.google.firebase.firestore

import java.util.concurrent.ConcurrentHashMap

class FirebaseFirestore(appName: String) {
    val documents: MutableMap<String, Map<String, Any?>> = backend.getOrPut(appName) { ConcurrentHashMap() }

    @Volatile
    var networkEnabled = true

    // The documents seen from the server, or from the cache (which holds what the backend holds).
    fun read(fromServer: Boolean): Map<String, Map<String, Any?>> {
        if (fromServer && !networkEnabled) {
            throw FirebaseFirestoreException(
                "Failed to get documents from server: the client is offline.",
                FirebaseFirestoreException.Code.UNAVAILABLE, null
            )
        }
        return HashMap(documents)
    }

    companion object {
        private val backend = ConcurrentHashMap<String, MutableMap<String, Map<String, Any?>>>()
    }
}
