// Stand-in for Firebase's RemoteMessage (com.google.firebase.messaging, not served here; FCM is
// Google's service): one push message and its data payload.
package com.google.firebase.messaging

class RemoteMessage(data: Map<String, String>) {

    private val payload: Map<String, String> = LinkedHashMap(data)

    /** The message's key/value data; an unmodifiable copy of what the message was made with. */
    fun getData(): Map<String, String> = java.util.Collections.unmodifiableMap(payload)

    override fun toString(): String = "RemoteMessage(data=$payload)"
}
