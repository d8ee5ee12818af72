/*
 * Robolectric tests for the launcher screen, the apps dialog opened from Principal and the
 * messaging service. Each test starts from a host prepared for device id "dispositivo1" with two
 * of Principal's static fields reset. Screens are driven by performing clicks, and a started
 * activity is followed by passing its Intent to Arranque.abrir. After each test the server is
 * stopped and the default locale restored, because the first test changes the locale and static
 * state is shared across tests in one run.
 */
package com.alrira.guessit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrira.guessit.servidor.Arranque;
import com.alrira.guessit.servidor.Servidor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {
    /**
     * Captured when the test instance is built, before any test calls Locale.setDefault, so cerrar
     * can put the runner's locale back and later tests don't inherit Spanish or US.
     */
    private final Locale local = Locale.getDefault();

    @Before
    public void preparar() throws Exception {
        Arranque.prepararHost("dispositivo1");
        // Principal's fields are static and survive between tests, so they are set again before
        // every test; otherwise a value left by an earlier test would change what the screens
        // show.
        Principal.titulo = "";
        Principal.appsInstaladas = "#AP00000005#";
    }

    @After
    public void cerrar() {
        Arranque.servidor.parar();
        Locale.setDefault(local);
    }

    private Activity lanzar() throws Exception {
        // Resolves the package's launcher Intent from the package manager, so the test opens
        // whatever activity the manifest marks as launcher instead of naming a class.
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.alrira.guessit");
        return Arranque.abrir(lanzador);
    }

    // Job 1: the launcher's screen stores the device data, opens the policy page and Principal.
    @Test
    public void inicioGuardaDispositivoYAbrePoliticaYPrincipal() throws Exception {
        Locale.setDefault(new Locale("es", "ES"));
        Activity inicio = lanzar();
        assertEquals("dispositivo1", FullscreenActivity.id_disp);
        assertEquals("es", FullscreenActivity.idioma);
        // Today's date is formatted with Locale.US so the expected digits don't depend on the
        // Spanish default set above.
        assertEquals(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), FullscreenActivity.fecha);
        inicio.findViewById(R.id.bt_politicas).performClick();
        // The policy button starts another activity; opening its Intent lets the test read the URL
        // that activity's WebView last loaded.
        Activity cookies = Arranque.abrir(shadowOf(inicio).getNextStartedActivity());
        WebView web = cookies.findViewById(R.id.webView);
        assertEquals("https://appsite-es.example/politicas-aplicaciones/", shadowOf(web).getLastLoadedUrl());
        inicio.findViewById(R.id.bt_empezar).performClick();
        assertEquals(Principal.class.getName(), shadowOf(inicio).getNextStartedActivity().getComponent().getClassName());

        // A second launch under a US locale must replace idioma and the title, so these values are
        // recomputed on each launch rather than kept from the Spanish one.
        Locale.setDefault(Locale.US);
        inicio = lanzar();
        assertEquals("en", FullscreenActivity.idioma);
        inicio.findViewById(R.id.bt_politicas).performClick();
        assertEquals("policy", FullscreenActivity.titulo);
    }

    // Job 11: the apps dialog lists the active apps the user has not installed; a row opens its page.
    @Test
    public void mostrarAppsListaLasNoInstaladas() throws Exception {
        Principal principal = Arranque.abrirPrincipal();
        principal.mostrarApps();
        // Waits for the work mostrarApps started before the dialog and its list are read.
        Arranque.esperar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        ListView lista = dialogo.findViewById(R.id.pager_app);
        assertEquals(View.GONE, dialogo.findViewById(R.id.txt_todas_instaladas).getVisibility());
        assertEquals(3, lista.getAdapter().getCount());
        // Row 1 is built with a null convertView, so getView inflates a fresh row whose texts,
        // background and click can be checked.
        View fila = lista.getAdapter().getView(1, null, lista);
        assertEquals("Sopa de Letras", ((TextView) fila.findViewById(R.id.txt_app_titulo)).getText().toString());
        assertEquals("Encuentra las palabras", ((TextView) fila.findViewById(R.id.txt_app_subtitulo)).getText().toString());
        assertEquals("150", ((TextView) fila.findViewById(R.id.txt_app_esferas)).getText().toString());
        assertEquals(Color.parseColor("#4CAF50"), ((ColorDrawable) fila.findViewById(R.id.lay_fila_app).getBackground()).getColor());
        fila.findViewById(R.id.lay_fila_app).performClick();
        // The row click starts an ACTION_VIEW Intent for a store page, not an activity of this
        // app; getNextStartedActivity still records it.
        Intent pagina = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pagina.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app2", pagina.getDataString());
    }

    @Test
    public void mostrarAppsConTodasInstaladas() throws Exception {
        // A server user for the same device whose apps list holds AP00000005 and three more ids,
        // so the dialog must show the all-installed text and hide the list.
        Servidor.Usuario usuario = new Servidor.Usuario("dispositivo1", "Ana");
        usuario.apps.addAll(Arrays.asList("AP00000005", "AP00000001", "AP00000002", "AP00000003"));
        Arranque.servidor.usuarios.put("dispositivo1", usuario);
        Principal principal = Arranque.abrirPrincipal();
        principal.mostrarApps();
        Arranque.esperar();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.txt_todas_instaladas).getVisibility());
        assertEquals(View.GONE, dialogo.findViewById(R.id.pager_app).getVisibility());
    }

    // Job 12: the messaging service is declared for Firebase's event and handles a message.
    @Test
    public void servicioDeMensajesDeclaradoYRecibe() {
        // Limited to this package so queryIntentServices returns only services this app declares
        // for the Firebase messaging action.
        Intent mensaje = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.alrira.guessit");
        List<ResolveInfo> servicios = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(mensaje, 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), servicios.get(0).serviceInfo.name);
        mensaje.putExtra("titulo", "Novedades");
        // Runs one start command with the message Intent carrying a titulo extra; the service must
        // then have stopped itself.
        MyFirebaseMessagingService servicio = Robolectric.buildService(MyFirebaseMessagingService.class, mensaje).create().startCommand(0, 1).get();
        assertTrue(shadowOf(servicio).isStoppedBySelf());
    }
}
