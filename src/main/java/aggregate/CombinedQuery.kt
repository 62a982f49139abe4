/*
 * Computes aggregations over one query's server documents: each field's path segments are walked
 * through nested maps, missing or non-numeric values are skipped, and the operator picks count,
 * sum or average.
 */
package aggregate

import com.google.firebase.firestore.Query
import com.google.firebase.firestore.AggregateField

object FieldPaths {
    // "a.b" -> [a, b]
    fun fromDotted(dotted: String?): List<String> {
        return dotted!!.split('.')
    }
}

class AggregateFieldList : ArrayList<AggregateField>()

// Reads the query's documents from the server and computes each aggregation over them.
class CombinedQuery(val query: Query, val fields: AggregateFieldList) {
    fun get(): List<Any?> {
        val documents = query.get(true)
        return fields.map { aggregation ->
            val numbers = documents.mapNotNull { document ->
                aggregation.field?.fold<String, Any?>(document) { value, segment -> (value as? Map<*, *>)?.get(segment) } as? Number
            }
            // Count counts every matched document; any other operator averages, giving null when
            // no value is numeric, so [9, 7] gives 8.0.
            when (aggregation.operator) {
                "count" -> documents.size.toLong()
                "sum" -> numbers.sumOf { it.toDouble() }
                else -> if (numbers.isEmpty()) null else numbers.sumOf { it.toDouble() } / numbers.size
            }
        }
    }
}
