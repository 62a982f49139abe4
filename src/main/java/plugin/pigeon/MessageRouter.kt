/*
 * Routes platform-channel traffic and several unrelated callbacks through one class whose integer
 * `kind`, fixed at construction, picks the branch that runs. Firestore-style requests arrive in
 * onMessage as positional argument lists. Each is unpacked by index and wrapped together with the
 * channel `reply` into a reply object. The work is then handed to
 * FlutterFirebasePlugin.cachedThreadPool, so the caller returns at once. Messages for webview
 * channel calls come through onEvent, where a list longer than one element is read as an error
 * triple and anything that is not a list is reported through the shared companion helper
 * reportChannelError. The `then` method turns a failed Task into a FirebaseFirestoreException, and
 * the remaining methods ignore `kind`.
 */
package plugin.pigeon

import android.content.Context
import android.view.View

import com.google.android.gms.internal.auth_api.zbad
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.installations.FirebaseInstallationsRegistrar

import io.flutter.plugins.firebase.core.FlutterFirebasePlugin

import java.util.Arrays

import result.Failures
import result.NoValue

import support.StatusErrors

import webview.ChannelError
import webview.WebChromeClientApi
import webview.WebViewClientApi

import rpc.CheckedStatusError
import rpc.StatusError

// One class serving many callbacks; `kind` selects which behaviour an instance has.
class MessageRouter(val kind: Int) : support.FocusCheck, channel.MessageChannel.MessageHandler<Any?>, Continuation<Any?, Any?>, components.InstanceFactory, channel.MessageChannel.ReplyHandler<Any?>, messaging.ReplyChannel.EventHandler<Any?> {
    constructor(value: Any?, kind: Int) : this(kind)

    /**
     * Reports whether the given view currently holds focus. `view` must be non-null, since `!!`
     * throws NullPointerException before hasFocus is reached.
     */
    override fun callTo(view: View?): Boolean {
        return view!!.hasFocus()
    }

    /**
     * Casts the message to String?, so a non-null value of any other type throws
     * ClassCastException.
     */
    override fun onMessage(message: Any?) {
        message as String?
    }

    /**
     * Dispatches on `kind`. Kinds 2 through 8 each start one pooled task for an app handle plus up
     * to two more arguments. Every other value takes the aggregate-query branch, including the
     * kinds used by onEvent. Each branch builds a fresh ArrayList and passes it with `reply` to a
     * branch-specific reply object. `reply` is used nowhere else, so any answer to the caller has
     * to come through that object. Each branch returns right after scheduling and does not wait
     * for the task.
     */
    override fun onMessage(message: Any?, reply: channel.Reply) {
        when (kind) {
            // Arguments are positional: index 0 is the app handle, 1 the identifier string and 2
            // the request options. OptionsTask takes them in a different order, with the reply
            // object before the options, so keep the constructor order in mind when adding fields.
            2 -> {
                val wrapped0 = ArrayList<Any?>()
                // The message must be a list. A null message fails at `!!` on the next line, and a
                // shorter list throws IndexOutOfBoundsException before anything is scheduled.
                val args0 = message as ArrayList<Any?>?
                val appArg0 = args0!![0] as firestore.Messages.AppHandle?
                val identifierArg1 = args0[1] as String?
                val optionsArg3 = args0[2] as firestore.Messages.RequestOptions?
                val api0 =
                    firestore.OptionsReply(wrapped0, reply)
                // Runs on the shared cached pool from FlutterFirebasePlugin, so the thread that
                // delivered the message is not held while the task works.
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(work.OptionsTask(appArg0, identifierArg1, api0, optionsArg3, 3))
                return
            }

            // Only the app handle at index 0 is read, and any extra list entries are ignored.
            3 -> {
                val wrapped2 = ArrayList<Any?>()
                val args2 = message as ArrayList<Any?>?
                val instanceArg2 = args2!![0] as firestore.Messages.AppHandle?
                val api2 =
                firestore.AppTaskReply(
                        wrapped2, reply
                    )
                // Same shape as kinds 4 and 5, but the work goes to IndexedRunnable, whose first
                // constructor argument is 28.
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        jobs.IndexedRunnable(
                            28, instanceArg2, api2
                        )
                    )
                return
            }

            // Kinds 4 and 5 both use jobs.AppRunnable. They differ only in the first constructor
            // argument (20 versus 21) and in the reply wrapper (AppVoidReply versus
            // AppResultReply).
            4 -> {
                val wrapped3 = ArrayList<Any?>()
                val args3 = message as ArrayList<Any?>?
                val instanceArg3 = args3!![0] as firestore.Messages.AppHandle?
                val api3 =
                firestore.AppVoidReply(
                        wrapped3, reply
                    )
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        jobs.AppRunnable(
                            20, instanceArg3, api3
                        )
                    )
                return
            }

            5 -> {
                val wrapped4 = ArrayList<Any?>()
                val args4 = message as ArrayList<Any?>?
                val instanceArg4 = args4!![0] as firestore.Messages.AppHandle?
                val api4 =
                firestore.AppResultReply(
                        wrapped4, reply
                    )
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        jobs.AppRunnable(
                            21, instanceArg4, api4
                        )
                    )
                return
            }

            // Reads the handle at index 0 and a path string at index 1. This branch and kind 7
            // both use PigeonRunnable and are told apart by the last argument, 4 here and 7 there.
            6 -> {
                val wrapped5 = ArrayList<Any?>()
                val args5 = message as ArrayList<Any?>?
                val instanceArg5 = args5!![0] as firestore.Messages.AppHandle?
                val pathArg6 = args5[1] as String?
                val api5 =
                firestore.TextReply(
                        wrapped5, reply
                    )
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        PigeonRunnable(
                            instanceArg5, pathArg6, api5, 4
                        )
                    )
                return
            }

            // Index 1 holds a SourceOption object rather than a string; otherwise the layout
            // matches kind 6.
            7 -> {
                val wrapped6 = ArrayList<Any?>()
                val args6 = message as ArrayList<Any?>?
                val handleArg7 = args6!![0] as firestore.Messages.AppHandle?
                val sourceArg8 = args6[1] as firestore.Messages.SourceOption?
                val api6 =
                    firestore.SourceReply(wrapped6, reply)
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        PigeonRunnable(
                            handleArg7, sourceArg8, api6, 7
                        )
                    )
                return
            }

            // Takes the same two arguments as kind 7, but the work goes to jobs.SourceRunnable
            // with a SourceFetchReply.
            8 -> {
                val wrapped7 = ArrayList<Any?>()
                val args7 = message as ArrayList<Any?>?
                val appArg8 = args7!![0] as firestore.Messages.AppHandle?
                val sourceArg9 = args7[1] as firestore.Messages.SourceOption?
                val api7 =
                firestore.SourceFetchReply(
                        wrapped7, reply
                    )
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(
                        jobs.SourceRunnable(
                            appArg8, sourceArg9, api7, 9
                        )
                    )
                return
            }

            else -> {
                // Aggregate-query branch, reached by every kind not listed above. Argument layout:
                // 0 app handle, 1 path, 2 query parameters, 3 source ordinal, 4 aggregation specs,
                // 5 collection-group flag.
                val wrapped1 = ArrayList<Any?>()
                val args1 = message as ArrayList<Any?>?
                val appArg1 = args1!![0] as firestore.Messages.AppHandle?
                val pathArg2 = args1[1] as String?
                val dataArg4 = args1[2] as firestore.Messages.QueryParameters?
                val sourceArg5 = firestore.Messages.AggregateSource.values()[args1[3] as Int]
                val aggregationsArg6 = args1[4] as MutableList<firestore.Messages.AggregateSpec>?
                val isCollectionGroupArg7 = args1[5] as Boolean?
                val api1 =
                    firestore.AggregateReply(wrapped1, reply)
                // The query is parsed on the calling thread, before anything is scheduled, using
                // the Firestore instance found for the app handle.
                val realQuery =
                    parser.QueryParser.parse(
                        firestore.Instances.forApp(appArg1),
                        pathArg2, isCollectionGroupArg7, dataArg4
                    )
                // Filled in the same order as the specs. Example: specs [COUNT, a spec with null
                // type, SUM on "a.b"] give [count, sum] here, while aggregationsArg6 still holds
                // all three and is passed unchanged to AggregateTask.
                val aggregations = ArrayList<com.google.firebase.firestore.AggregateField>()
                // The spec list itself must be non-null, or `!!` throws before any aggregation is
                // built.
                for (aggregateSpec in aggregationsArg6!!) {
                    // Only COUNT, SUM and AVERAGE add an aggregation. A spec with no type is skipped
                    // silently, so `aggregations` can be shorter than `aggregationsArg6`.
                    when (aggregateSpec.type) {
                        firestore.Messages.AggregateType.COUNT -> {
                            aggregations.add(
                                com.google.firebase.firestore.AggregateField.CountAggregateField(
                                    null,
                                    "count"
                                )
                            )
                        }

                        firestore.Messages.AggregateType.SUM -> {
                            // SUM and AVERAGE convert the spec's `field` through
                            // FieldPaths.fromDotted, while COUNT passes null. The aliases "count",
                            // "sum" and "average" are fixed, so two SUM specs both carry the alias
                            // "sum".
                            val fieldArg = aggregateSpec.field
                            aggregations.add(
                                com.google.firebase.firestore.AggregateField.SumAggregateField(
                                    aggregate.FieldPaths.fromDotted(fieldArg),
                                    "sum"
                                )
                            )
                        }

                        firestore.Messages.AggregateType.AVERAGE -> {
                            val fieldArg = aggregateSpec.field
                            aggregations.add(
                                com.google.firebase.firestore.AggregateField.AverageAggregateField(
                                    aggregate.FieldPaths.fromDotted(fieldArg),
                                    "average"
                                )
                            )
                        }

                        null -> {}
                    }
                }

                // At least one spec must have a type, because an empty `aggregations` makes index
                // 0 throw IndexOutOfBoundsException. With [count, sum], firstAggregation is count
                // and moreAggregations is [sum]. With a single entry, subList(1, 1) is empty and
                // only the first is added.
                val firstAggregation = aggregations[0]
                val moreAggregations = aggregations.subList(1, aggregations.size).toTypedArray()
                // The first element and then the rest are added in that order, so
                // AggregateFieldList keeps the caller's spec order.
                val aggregateFields = aggregate.AggregateFieldList()
                aggregateFields.add(firstAggregation)
                aggregateFields.addAll(Arrays.asList(*moreAggregations))
                // A null result from the parser throws NullPointerException here, after the
                // aggregations were built but before any task is scheduled.
                val query = aggregate.CombinedQuery(realQuery!!, aggregateFields)
                // Only query building happens in this method; running the aggregation is left to
                // AggregateTask on the pool.
                FlutterFirebasePlugin.cachedThreadPool
                    .execute(work.AggregateTask(query, sourceArg5, aggregationsArg6, api1, 1))
                return
            }
        }
    }

    /**
     * Ignores `kind` and returns whatever FirebaseInstallationsRegistrar.a produces for the given
     * lookup.
     */
    override fun create(container: components.ComponentLookup): Any {
        return FirebaseInstallationsRegistrar.a(container)
    }

    /**
     * Ignores `kind`. checkNotNull throws NullPointerException for a null context before any
     * object is made. Each call creates a new ClientOptions and a new zbad around it.
     */
    fun createAuthClient(context: Context): zbad? {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(context)
        val instance = auth.ClientOptions()
        return zbad(context, instance)
    }

    /**
     * Dispatches on `kind` to one webview channel. Kind 16 is JavaScriptChannel.postMessage, 17 to
     * 20 are WebChromeClient callbacks, and 21 to 26 plus every other value are WebViewClient
     * callbacks. All branches decode a message the same way. They differ only in the channel named
     * in the error text and in which Holder.value they read.
     */
    override fun onEvent(message: Any?) {
        when (kind) {
            // A list with more than one element is taken as an error of [code, message, details],
            // and a list of zero or one elements counts as success. Code and message must be
            // Strings and details may be null. Because index 2 is read, an error list needs at
            // least three entries.
            16 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                } else {
                    NoValue.instance
                }
            } else {
                // Anything that is not a List, null included, is reported as a failed connection.
                // The channel name in the message identifies which callback was involved.
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage'.",
                    ""
                )
            }

            17 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    // From kind 17 on, every path, whether error, success or no connection, also
                    // reads WebChromeClientApi.Holder.value.
                    WebChromeClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebChromeClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onHideCustomView'.",
                    ""
                )
                WebChromeClientApi.Holder.value
            }

            18 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebChromeClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebChromeClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onShowCustomView'.",
                    ""
                )
                WebChromeClientApi.Holder.value
            }

            19 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebChromeClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebChromeClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onGeolocationPermissionsShowPrompt'.",
                    ""
                )
                WebChromeClientApi.Holder.value
            }

            20 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebChromeClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebChromeClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onGeolocationPermissionsHidePrompt'.",
                    ""
                )
                WebChromeClientApi.Holder.value
            }

            21 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    // Kinds 21 onward read WebViewClientApi.Holder.value instead of the
                    // WebChromeClient holder.
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedHttpError'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            22 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedLoginRequest'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            23 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            24 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageCommitVisible'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            25 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onPageFinished'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            26 -> if (message is List<*>) {
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onFormResubmission'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }

            else -> if (message is List<*>) {
                // Default branch: any kind outside 16 to 26 reports against
                // WebViewClient.onScaleChanged, including kinds 2 to 8 that onMessage handles.
                val pigeonVar_list = message
                if (pigeonVar_list.size > 1) {
                    val errorCode = pigeonVar_list[0] as String
                    val errorMessage = pigeonVar_list[1] as String
                    val errorDetails = pigeonVar_list[2] as String?
                    Failures.create(ChannelError(errorCode, errorMessage, errorDetails))
                    WebViewClientApi.Holder.value
                } else {
                    NoValue.instance
                    WebViewClientApi.Holder.value
                }
            } else {
                reportChannelError(
                    "channel-error",
                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebViewClient.onScaleChanged'.",
                    ""
                )
                WebViewClientApi.Holder.value
            }
        }
    }

    /**
     * Continuation that converts a failed task's exception into a FirebaseFirestoreException. The
     * success path returns nothing.
     */
    override fun then(it: Task<Any?>): Any? {
        // On success the result is cast to Void?, so a successful task carrying a non-null value
        // of another type throws ClassCastException here instead of returning it.
        if (it.isSuccessful) {
            return it.result as Void?
        }
        // A failed task is expected to carry an exception. A null one passes both type checks
        // below and reaches the `!!` in the wrapping step, which throws NullPointerException.
        var e = it.exception
        // Both status-error types are mapped through StatusErrors.toException using their status.
        // The mapped exception then goes through the same check below: one that is already a
        // FirebaseFirestoreException is rethrown as is, and any other gets wrapped.
        if (e is CheckedStatusError) {
            e = StatusErrors.toException(e.status)
        } else if (e is StatusError) {
            e = StatusErrors.toException(e.status)
        }
        // A FirebaseFirestoreException is rethrown unchanged, keeping its own code.
        if (e is com.google.firebase.firestore.FirebaseFirestoreException) {
            throw e
        }
        // Any other exception is wrapped with code UNKNOWN, reusing its message and keeping it as
        // the cause. Example: IllegalStateException("x") becomes FirebaseFirestoreException("x",
        // UNKNOWN) with the original attached as cause.
        throw com.google.firebase.firestore.FirebaseFirestoreException(
            e!!.message,
            com.google.firebase.firestore.FirebaseFirestoreException.Code.UNKNOWN,
            e
        )
    }

    companion object {

        /**
         * Maps a direction code to a sign: 1 gives 1 and 2 gives -1. Any other value, 0 included,
         * throws NullPointerException instead of returning a default.
         */
        @JvmStatic
        fun toSign(direction: Int): Int {
            return when (direction) {
                1 -> 1
                2 -> -1
                else -> throw NullPointerException()
            }
        }

        /**
         * Plain concatenation of two non-null Strings, so "ab" and "cd" give "abcd".
         */
        @JvmStatic
        fun concat(string1: String, string2: String): String {
            return string1 + string2
        }

        /**
         * Wraps the three strings in a ChannelError and passes it to Failures.create. onEvent
         * calls it with code "channel-error" and an empty details string whenever a message is not
         * a list.
         */
        @JvmStatic
        fun reportChannelError(code: String, message: String, details: String) {
            Failures.create(ChannelError(code, message, details))
        }
    }
}
