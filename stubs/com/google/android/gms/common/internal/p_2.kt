// Stand-in for the null check of Google Play services, handed on to its Preconditions.
package com.google.android.gms.common.internal

object p_2 {
    fun <T> f(reference: T): T {
        return Preconditions.checkNotNull(reference)
    }
}
