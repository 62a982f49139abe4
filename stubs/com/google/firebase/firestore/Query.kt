// Stand-in for a Cloud Firestore query: the collection at `path` (or with `collectionGroup` every
// collection with that id), filtered by field -> value equality, run over the backend's documents.
package com.google.firebase.firestore

class Query(
    val firestore: FirebaseFirestore,
    val path: String,
    val collectionGroup: Boolean,
    val filters: Map<String, Any?>
) {
    fun get(fromServer: Boolean): List<Map<String, Any?>> {
        return firestore.read(fromServer).filter { (documentPath, fields) ->
            val collection = documentPath.substringBeforeLast('/')
            (if (collectionGroup) collection.substringAfterLast('/') == path else collection == path) &&
                filters.all { (field, value) -> fields[field] == value }
        }.values.toList()
    }
}
