/*
 * Throwable with code, message and details; both holder objects only hold Unit.
 */
package webview

class ChannelError(val code: String, override val message: String?, val details: Any?) : Throwable(message)

class WebChromeClientApi {
    object Holder {
        val value = Unit
    }
}

class WebViewClientApi {
    object Holder {
        val value = Unit
    }
}
