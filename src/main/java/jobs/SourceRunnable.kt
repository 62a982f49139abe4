package jobs

import firestore.Instances
import firestore.Messages

// Work 9: every document that a read from `source` sees, path -> fields.
class SourceRunnable(
    val app: Messages.AppHandle?,
    val source: Messages.SourceOption?,
    val reply: firestore.SourceFetchReply,
    val number: Int
) : Runnable {
    override fun run() {
        reply.answer { Instances.forApp(app).read(source == Messages.SourceOption.SERVER) }
    }
}
