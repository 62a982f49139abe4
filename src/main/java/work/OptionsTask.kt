package work

import firestore.Instances
import firestore.Messages

// Work 3: the fields of the document at `path`, read from the options' source.
class OptionsTask(
    val app: Messages.AppHandle?,
    val path: String?,
    val reply: firestore.OptionsReply,
    val options: Messages.RequestOptions?,
    val number: Int
) : Runnable {
    override fun run() {
        reply.answer {
            Instances.forApp(app).read(options!!.source == Messages.SourceOption.SERVER)[path]
        }
    }
}
