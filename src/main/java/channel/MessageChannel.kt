package channel

class MessageChannel {
    interface MessageHandler<T> {
        fun onMessage(message: T, reply: Reply)
    }

    interface ReplyHandler<T> {
        fun onMessage(message: T)
    }
}

// Handed in by the Flutter engine: takes the answer to one message.
interface Reply {
    fun reply(reply: Any?)
}
