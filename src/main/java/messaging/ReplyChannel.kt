/*
 * Declares a generic event callback taking one message of type T.
 */
package messaging

class ReplyChannel {
    interface EventHandler<T> {
        fun onEvent(message: T)
    }
}
