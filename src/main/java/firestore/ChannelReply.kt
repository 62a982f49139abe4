package firestore

import com.google.firebase.firestore.FirebaseFirestoreException

typealias OptionsReply = ChannelReply
typealias AppTaskReply = ChannelReply
typealias AppVoidReply = ChannelReply
typealias AppResultReply = ChannelReply
typealias TextReply = ChannelReply
typealias SourceReply = ChannelReply
typealias SourceFetchReply = ChannelReply
typealias AggregateReply = ChannelReply

/**
 * Answers one message: `[result]` when the work succeeds, `[code, message, details]` when it
 * throws. `wrapped` starts empty.
 */
class ChannelReply(val wrapped: ArrayList<Any?>, val reply: channel.Reply) {
    fun answer(work: () -> Any?) {
        try {
            wrapped.add(work())
        } catch (e: Exception) {
            val code = if (e is FirebaseFirestoreException) e.code.name else e.javaClass.simpleName
            wrapped.addAll(listOf(code, e.message, null))
        }
        reply.reply(wrapped)
    }
}
