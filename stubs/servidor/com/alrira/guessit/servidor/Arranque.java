// The start: plays the host's part for the app under Robolectric, and no more. It starts the
// backend stand-in (Servidor) on 127.0.0.1, points Principal.url at it, gives the device an
// ANDROID_ID, launches the launcher's activity from the manifest, presses its start control, brings
// up the Principal that this starts, waits for the replies and prints what Principal shows.
// Run it with: mvn -q test -Dtest=Arranque
package com.alrira.guessit.servidor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrira.guessit.Principal;
import com.alrira.guessit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Arranque {
    public static Servidor servidor;

    /** Starts the backend stand-in, points the app at it and gives the device its ANDROID_ID. */
    public static void prepararHost(String idDispositivo) throws Exception {
        servidor = new Servidor(0);
        servidor.iniciar();
        Principal.url = "http://127.0.0.1:" + servidor.puerto() + "/";
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, idDispositivo);
    }

    /** Launches the app as the launcher does, presses its start control and returns the Principal it opens. */
    public static Principal abrirPrincipal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity inicio = abrir(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        inicio.findViewById(R.id.bt_empezar).performClick();
        return (Principal) abrir(shadowOf(inicio).getNextStartedActivity());
    }

    /** Creates, starts and shows the activity that an intent names, then waits for its replies. */
    @SuppressWarnings("unchecked")
    public static Activity abrir(Intent intent) throws Exception {
        Class<Activity> clase = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(clase, intent).setup().get();
        esperar();
        return activity;
    }

    /** Runs the main looper until the stand-in has had no request for a while (10 s at most). */
    public static void esperar() throws InterruptedException {
        long fin = System.currentTimeMillis() + 10000;
        int vistas = -1, quietas = 0;
        while (quietas < 6 && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            int atendidas = servidor.atendidas();
            quietas = atendidas == vistas ? quietas + 1 : 0;
            vistas = atendidas;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of every TextView (buttons too) under a view, in layout order. */
    public static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista instanceof TextView && vista.isShown()) textos.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
        }
        return textos;
    }

    @Test
    public void arrancar() throws Exception {
        prepararHost("a1b2c3d4e5f60718");
        Principal principal = abrirPrincipal();
        System.out.println("== Principal ==");
        System.out.println("Alias: " + principal.bt_sesion.getText());
        System.out.println("Esferas: " + Principal.txt_numero_esferas.getText());
        for (Dialog dialogo : ShadowDialog.getShownDialogs()) {
            if (dialogo.isShowing()) System.out.println("Diálogo: " + textos(dialogo.getWindow().getDecorView()));
        }
        servidor.parar();
    }
}
