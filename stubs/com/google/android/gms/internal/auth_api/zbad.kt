// Plain stand-in for the Google sign-in client: it holds its context and options.
package com.google.android.gms.internal.auth_api

import android.content.Context

class zbad(val context: Context, val options: auth.ClientOptions)
