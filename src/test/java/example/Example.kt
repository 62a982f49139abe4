/*
 * Drives the message router by hand and prints each call's input and outcome rather than
 * asserting. After the focus, text, event, factory, continuation and helper calls, it runs a
 * scripted sequence of Firestore messages on one app, where each network switch and client
 * termination shapes the next answer.
 */
package example

import android.app.Activity
import android.os.Looper
import android.widget.EditText
import app.callback.CallbackHost
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestoreException
import components.ComponentLookup
import firestore.Instances
import firestore.Messages
import firestore.Messages.AggregateSpec
import firestore.Messages.AggregateType
import firestore.Messages.SourceOption
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plugin.pigeon.MessageRouter
import rpc.Status
import rpc.StatusError

// The start: does the Flutter engine's part (makes the handlers, hands each a message and a Reply)
// and prints what comes back. Run with: mvn -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
@RunWith(RobolectricTestRunner::class)
class Example {
    /**
     * Prints the result or the caught Exception; Errors still end the run.
     */
    private fun show(call: String, input: Any?, run: () -> Any?) {
        val result = try { run() } catch (e: Exception) { "threw $e" }
        println("$call  $input\n    -> $result")
    }

    /**
     * The future carries a reply that may come from another thread; with no reply, get throws
     * TimeoutException after ten seconds.
     */
    private fun send(kind: Int, message: Any?): Any? {
        val answer = CompletableFuture<Any?>()
        MessageRouter(kind).onMessage(message, object : channel.Reply {
            override fun reply(reply: Any?) { answer.complete(reply) }
        })
        return answer.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val focused = EditText(activity)
        val other = EditText(activity)
        activity.setContentView(android.widget.LinearLayout(activity).apply { addView(focused); addView(other) })
        // callTo is expected to give true for focused, false for other, and NullPointerException
        // for null.
        focused.requestFocus()
        show("callTo", "focused view") { MessageRouter(0).callTo(focused) }
        show("callTo", "other view") { MessageRouter(0).callTo(other) }
        show("callTo", "null view") { MessageRouter(0).callTo(null) }

        // 42 makes show print a ClassCastException; strings and null are taken.
        for (message in listOf("hello", null, 42)) show("onMessage", message) { MessageRouter(0).onMessage(message) }

        val container = object : ComponentLookup {}
        // Each call builds a new installations object, so the two ids differ.
        show("create", "container") { (MessageRouter(0).create(container) as com.google.firebase.installations.FirebaseInstallations).id }
        show("create", "container again") { (MessageRouter(0).create(container) as com.google.firebase.installations.FirebaseInstallations).id }
        show("createAuthClient", "activity") { MessageRouter(0).createAuthClient(activity)!!.options }
        show("createAuthClient", "activity again") { MessageRouter(0).createAuthClient(activity)!!.options }

        // CallbacksTest expects a null first element to throw NullPointerException for kinds 16
        // and 21, and the other events to pass.
        for (kind in listOf(16, 21, 30)) {
            for (event in listOf(listOf("bad", "failed", null), listOf(null), "not a list", listOf(null, "no code", null))) {
                show("onEvent kind $kind", event) { MessageRouter(kind).onEvent(event) }
            }
        }

        // Status 14 maps by position to UNAVAILABLE and 5 to NOT_FOUND; a Firestore exception
        // passes through, and an IllegalStateException becomes UNKNOWN with it as cause.
        val failures = listOf(null, StatusError(Status(5, "no such thing")), rpc.CheckedStatusError(Status(14, "offline")),
            FirebaseFirestoreException("aborted", FirebaseFirestoreException.Code.ABORTED, null), IllegalStateException("broken"))
        for (failure in failures) {
            val task = if (failure == null) Tasks.forResult<Any?>(null) else Tasks.forException<Any?>(failure)
            val next = task.continueWith(MessageRouter(0))
            // continueWith without an executor runs on the main thread, which Robolectric holds
            // until idled.
            shadowOf(Looper.getMainLooper()).idle()
            show("continueWith", failure ?: "success") {
                if (next.isSuccessful) next.result else next.exception.let { "$it (code ${(it as FirebaseFirestoreException).code}, cause ${it.cause})" }
            }
        }

        for (direction in listOf(1, 2, 3)) show("toSign", direction) { MessageRouter.toSign(direction) }
        show("concat", "\"ab\", \"cd\"") { MessageRouter.concat("ab", "cd") }
        // reportChannelError returns normally here, as CallbacksTest also expects.
        show("reportChannelError", "channel-error") { MessageRouter.reportChannelError("channel-error", "unreachable", "") }

        show("handle", "with owner") { app.callback.ReferenceCallback(object : CallbackHost {}).handle(null, null) }
        // A null owner makes handle throw NullPointerException.
        show("handle", "null owner") { app.callback.ReferenceCallback(null).handle(null, null) }

        val app = Messages.AppHandle("example")
        // This is the app's backend store, so it outlives the client terminated below.
        val documents = Instances.forApp(app).documents
        documents["users/ada"] = mapOf("city" to "London", "age" to 36, "stats" to mapOf("score" to 9))
        documents["users/alan"] = mapOf("city" to "London", "age" to 41, "stats" to mapOf("score" to 7))
        documents["users/grace"] = mapOf("city" to "New York", "age" to 85)
        // Its collection is users/ada/users, so only the group query on users matches it.
        documents["users/ada/users/note"] = mapOf("city" to "London", "age" to 1)
        println("backend documents: $documents")
        val server = Messages.RequestOptions(SourceOption.SERVER)
        show("kind 2", "users/ada, SERVER") { send(2, arrayListOf(app, "users/ada", server)) }
        show("kind 2", "users/nobody, CACHE") { send(2, arrayListOf(app, "users/nobody", Messages.RequestOptions(SourceOption.CACHE))) }
        show("kind 4", "disable network") { send(4, arrayListOf(app)) }
        show("kind 2", "users/ada, SERVER, offline") { send(2, arrayListOf(app, "users/ada", server)) }
        // Offline, DEFAULT and CACHE count all four documents; SERVER answers [UNAVAILABLE,
        // message, null].
        for (source in SourceOption.values()) show("kind 7", "$source, offline") { send(7, arrayListOf(app, source)) }
        show("kind 5", "enable network") { send(5, arrayListOf(app)) }
        show("kind 7", "SERVER, online") { send(7, arrayListOf(app, SourceOption.SERVER)) }
        show("kind 4", "disable network") { send(4, arrayListOf(app)) }
        show("kind 3", "terminate") { send(3, arrayListOf(app)) }
        // The new client starts online and still reads all four documents.
        show("kind 8", "SERVER, new client") { send(8, arrayListOf(app, SourceOption.SERVER)) }
        val specs = arrayListOf(AggregateSpec(AggregateType.COUNT, null), AggregateSpec(AggregateType.SUM, "age"),
            AggregateSpec(null, "age"), AggregateSpec(AggregateType.AVERAGE, "stats.score"))
        val london = Messages.QueryParameters(mapOf("city" to "London"))
        // Ada and alan match: count 2, sum 36 + 41 = 77.0, average score (9 + 7) / 2 = 8.0; the
        // untyped spec gets no entry.
        show("aggregate", "users, city = London") { send(0, arrayListOf(app, "users", london, 0, specs, false)) }
        // Adds the nested note (age 1, no stats): count 3, sum 78.0, average still 8.0.
        show("aggregate", "group users, city = London") { send(1, arrayListOf(app, "users", london, 0, specs, true)) }
        // Throws IndexOutOfBoundsException before any reply; show prints it.
        show("aggregate", "no specs") { send(0, arrayListOf(app, "users", london, 0, arrayListOf<AggregateSpec>(), false)) }
        show("kind 6", "delete users/grace") { send(6, arrayListOf(app, "users/grace")) }
        // Three documents remain after grace's deletion.
        show("kind 8", "DEFAULT") { send(8, arrayListOf(app, SourceOption.DEFAULT)) }
    }
}
