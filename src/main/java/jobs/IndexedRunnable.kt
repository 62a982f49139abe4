package jobs

import firestore.Instances
import firestore.Messages

// Work 28: terminates the app's Firestore client; its next call gets a new one.
class IndexedRunnable(val number: Int, val app: Messages.AppHandle?, val reply: firestore.AppTaskReply) : Runnable {
    override fun run() {
        reply.answer {
            Instances.terminate(app)
            null
        }
    }
}
