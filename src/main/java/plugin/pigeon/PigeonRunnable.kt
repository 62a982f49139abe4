package plugin.pigeon

import firestore.Instances
import firestore.Messages

// Work 4 deletes the document at the path `argument`; work 7 counts the documents that a read from
// the source `argument` sees.
class PigeonRunnable(
    val app: Messages.AppHandle?,
    val argument: Any?,
    val reply: firestore.TextReply,
    val number: Int
) : Runnable {
    override fun run() {
        reply.answer {
            val client = Instances.forApp(app)
            when (number) {
                4 -> {
                    client.documents.remove(argument as String)
                    null
                }

                else -> client.read(argument == Messages.SourceOption.SERVER).size.toLong()
            }
        }
    }
}
