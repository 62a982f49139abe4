package parser

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import firestore.Messages

object QueryParser {
    /**
     * A query on the collection at `path`, or with `isCollectionGroup` on every collection whose id
     * is `path`, filtered by the parameters' equality filters.
     */
    fun parse(
        firestore: FirebaseFirestore,
        path: String?,
        isCollectionGroup: Boolean?,
        parameters: Messages.QueryParameters?
    ): Query {
        return Query(firestore, path!!, isCollectionGroup!!, parameters!!.where)
    }
}
