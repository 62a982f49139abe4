package support

import com.google.firebase.firestore.f_2

object StatusErrors {
    // The status's number is its code's position in f_2.a_2, as gRPC numbers them.
    fun toException(status: rpc.Status): f_2 {
        return f_2(status.description, f_2.a_2.values()[status.code], null)
    }
}
