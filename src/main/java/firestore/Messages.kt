/*
 * Groups the message types the runnables take: app handles, read sources, equality filters and
 * aggregation specs, all held in read-only properties.
 */
package firestore

class Messages {
    class AppHandle(val appName: String)

    enum class SourceOption { DEFAULT, SERVER, CACHE }

    class RequestOptions(val source: SourceOption)

    // Equality filters: field -> value.
    class QueryParameters(val where: Map<String, Any?>)

    enum class AggregateSource { SERVER }

    enum class AggregateType { COUNT, SUM, AVERAGE }

    class AggregateSpec(val type: AggregateType?, val field: String?)
}
