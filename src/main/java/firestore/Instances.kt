package firestore

import com.google.firebase.firestore.FirebaseFirestore
import java.util.concurrent.ConcurrentHashMap

// The Firestore client of each app, made on first use and kept until it is terminated.
object Instances {
    private val clients = ConcurrentHashMap<String, FirebaseFirestore>()

    fun forApp(app: Messages.AppHandle?): FirebaseFirestore {
        return clients.getOrPut(app!!.appName) { FirebaseFirestore(app.appName) }
    }

    fun terminate(app: Messages.AppHandle?) {
        clients.remove(app!!.appName)
    }
}
