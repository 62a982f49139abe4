// Stand-in for a Cloud Firestore aggregate field: a field path (segments) and its operator.
package com.google.firebase.firestore

open class a_2(val field: List<String>?, val operator: String) {
    class b_2(field: List<String>?, operator: String) : a_2(field, operator)

    class c_2(field: List<String>?, operator: String) : a_2(field, operator)

    class a_3(field: List<String>?, operator: String) : a_2(field, operator)
}
