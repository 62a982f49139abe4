// Plain stand-in for the Firebase Installations service: each instance has its own random id.
package com.google.firebase.installations

import java.util.UUID

class FirebaseInstallations {
    val id = UUID.randomUUID().toString()
}

object FirebaseInstallationsRegistrar {
    fun a(container: components.ComponentLookup): Any {
        return FirebaseInstallations()
    }
}
