// Stand-in for the Cloud Firestore exception: message, code and cause.
package com.google.firebase.firestore

class FirebaseFirestoreException(message: String?, val code: Code, cause: Throwable?) : Exception(message, cause) {
    // The codes in gRPC's order, OK = 0 to UNAUTHENTICATED = 16.
    enum class Code {
        OK, CANCELLED, UNKNOWN, INVALID_ARGUMENT, DEADLINE_EXCEEDED, NOT_FOUND, ALREADY_EXISTS,
        PERMISSION_DENIED, RESOURCE_EXHAUSTED, FAILED_PRECONDITION, ABORTED, OUT_OF_RANGE,
        UNIMPLEMENTED, INTERNAL, UNAVAILABLE, DATA_LOSS, UNAUTHENTICATED
    }
}
