package work

import aggregate.CombinedQuery
import firestore.Messages

// Work 1: one {type, field, value} map for each spec that has a type, in order.
class AggregateTask(
    val query: CombinedQuery,
    val source: Messages.AggregateSource,
    val specs: List<Messages.AggregateSpec>,
    val reply: firestore.AggregateReply,
    val number: Int
) : Runnable {
    override fun run() {
        reply.answer {
            val values = query.get()
            specs.filter { it.type != null }.mapIndexed { index, spec ->
                mapOf("type" to spec.type, "field" to spec.field, "value" to values[index])
            }
        }
    }
}
