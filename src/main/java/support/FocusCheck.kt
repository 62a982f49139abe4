/*
 * Declares a check on an Android view that answers true or false.
 */
package support

import android.view.View

interface FocusCheck {
    fun callTo(view: View?): Boolean
}
