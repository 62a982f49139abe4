package support

import com.google.firebase.firestore.FirebaseFirestoreException

object StatusErrors {
    // The status's number is its code's position in FirebaseFirestoreException.Code, as gRPC
    // numbers them.
    fun toException(status: rpc.Status): FirebaseFirestoreException {
        return FirebaseFirestoreException(
            status.description, FirebaseFirestoreException.Code.values()[status.code], null
        )
    }
}
