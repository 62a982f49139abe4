// Stand-in for a Cloud Firestore aggregate field: a field path (segments) and its operator.
package com.google.firebase.firestore

open class AggregateField(val field: List<String>?, val operator: String) {
    class CountAggregateField(field: List<String>?, operator: String) : AggregateField(field, operator)

    class SumAggregateField(field: List<String>?, operator: String) : AggregateField(field, operator)

    class AverageAggregateField(field: List<String>?, operator: String) : AggregateField(field, operator)
}
