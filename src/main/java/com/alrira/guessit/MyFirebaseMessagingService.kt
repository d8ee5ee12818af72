/*
 * Subclasses FirebaseMessagingService so Firebase Cloud Messaging hands this app's incoming
 * messages to onMessageReceived.
 */
package com.alrira.guessit

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
    }
}
