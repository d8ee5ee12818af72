// Stand-in for Firebase Cloud Messaging (not served by the registries here): a received message,
// its data taken from the delivering intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    public final Bundle datos;

    public RemoteMessage(Bundle datos) {
        this.datos = datos;
    }
}
