package jobs

import firestore.Instances
import firestore.Messages

// Work 20 disables the app's client's network, work 21 enables it.
class AppRunnable(val number: Int, val app: Messages.AppHandle?, val reply: firestore.AppVoidReply) : Runnable {
    override fun run() {
        reply.answer {
            Instances.forApp(app).networkEnabled = number == 21
            null
        }
    }
}
