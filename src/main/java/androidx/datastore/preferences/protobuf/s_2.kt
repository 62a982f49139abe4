package androidx.datastore.preferences.protobuf

import firestore.Messages

object s_2 {
    // The aggregate type's index: COUNT 0, SUM 1, AVERAGE 2; -1 for none.
    fun c(type: Messages.AggregateType?): Int {
        return type?.ordinal ?: -1
    }
}
