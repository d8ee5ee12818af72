/*
 * Robolectric tests that drive Principal end to end against the in-memory Servidor, which answers
 * over HTTP on 127.0.0.1. Each test seeds the server, opens Principal through Arranque the way the
 * launcher would, and clicks views. It then checks the dialog texts, the values Principal shows
 * and keeps in static fields, and the server's users, counters and history lines. The fields s and
 * clave are set in antes and used by the helpers. Most reads and writes of server state hold
 * synchronized(s), the lock the server holds while answering. Arranque.esperar must run after any
 * action that sends requests, or the assertions run before the replies arrive.
 */
package com.alrira.guessit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrira.guessit.servidor.Arranque;
import com.alrira.guessit.servidor.Servidor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {
    /**
     * Stored as the device's ANDROID_ID, so the app logs in as this id and the seeded user must be
     * keyed by it.
     */
    static final String ID = "dispositivo1";
    Servidor s;
    /**
     * Built the same way as the server's day key, idUser|idApp|fecha, with today's date as
     * yyyyMMdd. Locale.US keeps the digits ASCII. It matches the server's anuncios and accesos
     * entries only if the app sends the date in that same form.
     */
    String clave;

    @Before
    public void antes() throws Exception {
        // These Principal fields are static, so a value left by an earlier test would otherwise
        // still be there when the next test opens Principal.
        Principal.puntosActuales = Principal.puntosTotales = Principal.puntosGastados = Principal.anunciosVistos = 0;
        Principal.publicidad = Principal.esferasPromocion = Principal.nombre_usuario = "";
        // Builds a fresh Servidor on a free port for every test, so users, counters and history
        // never carry over between tests.
        Arranque.prepararHost(ID);
        s = Arranque.servidor;
        clave = ID + "|AP00000005|" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * Stops the HTTP server that antes started, so its port and threads are released before the
     * next test starts another one.
     */
    @After
    public void despues() { Arranque.servidor.parar(); }

    /**
     * Seeds the user the app will find for this device, with puntos and puntosTotales equal.
     * yaEntroHoy stores one access for today. wsPrimerAccesoDia then merges that into 2 on the
     * first open, so the visit is not the first of the day and gives no daily reward.
     */
    Servidor.Usuario usuario(String alias, int puntos, String publi, boolean yaEntroHoy) {
        Servidor.Usuario u = new Servidor.Usuario(ID, alias);
        u.puntos = u.puntosTotales = puntos;
        u.publicidadGuessit = publi;
        // With only this app listed, wsUsuarioOtrasApp counts 0 other apps. Adding one more app,
        // as the bonus test does, makes the count 1.
        u.apps.add(Servidor.ID_APP);
        // Taken on the server object because its handler thread updates these maps inside the same
        // lock.
        synchronized (s) {
            s.usuarios.put(ID, u);
            if (yaEntroHoy) s.accesos.put(clave, 1);
        }
        return u;
    }

    /** Texts of the dialogs shown (and still showing) since mark desde, one "a|b|c" line each. */
    static List<String> dialogos(int desde) {
        List<String> r = new ArrayList<>();
        List<Dialog> l = ShadowDialog.getShownDialogs();
        // Starting at desde skips the dialogs that were already shown when marca was taken. The
        // isShowing check drops dialogs that have since been dismissed.
        for (int i = desde; i < l.size(); i++)
            if (l.get(i).isShowing()) r.add(String.join("|", Arranque.textos(l.get(i).getWindow().getDecorView())));
        return r;
    }

    /**
     * The count of dialogs shown so far. Passing it to dialogos later returns only the dialogs
     * opened after this point.
     */
    static int marca() { return ShadowDialog.getShownDialogs().size(); }

    /**
     * Returns "observaciones|cantidad" for this device's history lines with the given movimiento.
     * For example, the line ID|AP00000005|date|time|Cambio de nombre|Ana --> Pepe Gil|0 gives "Ana
     * --> Pepe Gil|0".
     */
    List<String> historial(String movimiento) {
        List<String> r = new ArrayList<>();
        synchronized (s) {
            for (String h : s.historial) {
                // The limit -1 keeps empty fields, so an empty observaciones still gives seven
                // columns and reads back as "|0".
                String[] c = h.split("\\|", -1);
                if (c[0].equals(ID) && c[4].equals(movimiento)) r.add(c[5] + "|" + c[6]);
            }
        }
        return r;
    }

    static String esferas() { return Principal.txt_numero_esferas.getText().toString(); }

    /**
     * Clicks a view inside a dialog, then waits until the requests the click sent are answered and
     * the main looper is idle.
     */
    static void pulsar(Dialog d, int id) throws Exception { d.findViewById(id).performClick(); Arranque.esperar(); }

    static void positivo(AlertDialog a) throws Exception { a.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); Arranque.esperar(); }

    static String titulo(AlertDialog a) { return shadowOf(a).getTitle().toString(); }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call returns the
     * next browser or store launch in order.
     */
    static Intent siguienteVista(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i;
    }

    // Job 1: a new device gets a stand-in user (USER, ads on) and the welcome dialog.
    @Test
    public void dispositivoNuevoCreaUsuarioConBienvenida() throws Exception {
        // No user is seeded, so the app finds none for this device and creates one.
        Principal p = Arranque.abrirPrincipal();
        synchronized (s) {
            Servidor.Usuario u = s.usuarios.get(ID);
            assertNotNull(u);
            assertEquals("USER", u.alias);
            assertEquals("SI", u.publicidadGuessit);
            assertTrue(u.apps.contains(Servidor.ID_APP));
        }
        assertEquals("USER", p.bt_sesion.getText().toString());
        assertEquals("SI", Principal.publicidad);
        assertEquals(View.VISIBLE, Principal.lay_publi.getVisibility());
        // The full list of dialog texts is passed as the message, so a failure shows every dialog
        // that was showing.
        assertTrue(dialogos(0).toString(), dialogos(0).contains("¡Bienvenido!|Te regalamos esferas para empezar|0|Aceptar"));
        assertEquals(List.of("GUESS IT|0"), historial(Principal.TAG_USUARIO_CREADO));
        assertEquals(1, historial(Principal.TAG_SESION_INICIADA).size());
    }

    // Jobs 1+2: a known device shows its alias, spheres and no ads; 15 spheres once a day, added to the lifetime total.
    @Test
    public void dispositivoConocidoConRecompensaDiariaUnaVezAlDia() throws Exception {
        // yaEntroHoy is false, so this open is the day's first access and earns the reward.
        Servidor.Usuario u = usuario("Ana", 500, "NO", false);
        // Set apart from puntos to show that the reward is added to both: 500 becomes 515 and 800
        // becomes 815.
        u.puntosTotales = 800;
        Principal p = Arranque.abrirPrincipal();
        assertEquals("Ana", p.bt_sesion.getText().toString());
        assertEquals("515", esferas());
        assertEquals(View.GONE, Principal.lay_publi.getVisibility());
        assertEquals(List.of("¡Recompensa!|Has conseguido tu recompensa diaria de esferas|15|Aceptar"), dialogos(0));
        synchronized (s) {
            assertEquals(515, u.puntos);
            assertEquals(815, u.puntosTotales);
            // The device user keeps its own key, and no separate entry is stored under the default
            // alias.
            assertNull(s.usuarios.get("USER"));
        }
        assertEquals(List.of("RECOMPENSA|15"), historial("Recompensa Diaria"));

        int m = marca();
        // A second open on the same day merges the access count to 2, so no reward dialog appears
        // and the points stay at 515.
        Principal otra = Arranque.abrirPrincipal();
        assertEquals(List.of(), dialogos(m));
        assertEquals("515", esferas());
        assertEquals("Ana", otra.bt_sesion.getText().toString());
        synchronized (s) {
            assertEquals(515, u.puntos);
            assertEquals(2, (int) s.accesos.get(clave));
        }
        assertEquals(1, historial("Recompensa Diaria").size());
    }

    // Job 3: a user of exactly one other app gets this app's spheres (not the last app's), or its promotion.
    @Test
    public void bonoBienvenidaDeOtraAppConYSinPromocion() throws Exception {
        // yaEntroHoy keeps the daily reward out of this test, so only the bonus changes the
        // points.
        Servidor.Usuario u = usuario("Ana", 100, "SI", true);
        // A second app in the user's list makes the other-app count exactly 1.
        synchronized (s) { u.apps.add("AP00000001"); u.puntosTotales = 400; }
        Arranque.abrirPrincipal();
        assertEquals(List.of("¡Bienvenido!|Te regalamos esferas para empezar|50|Aceptar"), dialogos(0));
        // Trace: 100 + 50 = 150 points, and 400 + 50 = 450 lifetime.
        assertEquals("150", esferas());
        synchronized (s) {
            assertEquals(150, u.puntos);
            assertEquals(450, u.puntosTotales);
            for (Servidor.App a : s.apps)
                if (a.idApp.equals("AP00000005")) { a.promocion = "SI"; a.esferasPromocion = "300"; }
        }

        int m = marca();
        Arranque.abrirPrincipal();
        assertEquals(List.of("¡Bienvenido!|Te regalamos esferas para empezar|300|Aceptar"), dialogos(m));
        // The bonus is granted again on this open: 150 + 300 = 450 points, and 450 + 300 = 750
        // lifetime.
        assertEquals("450", esferas());
        synchronized (s) {
            assertEquals(450, u.puntos);
            assertEquals(750, u.puntosTotales);
        }
    }

    // Job 4: a free alias is stored and shown; one held by another user gives the alert.
    @Test
    public void cambioDeAlias() throws Exception {
        Servidor.Usuario u = usuario("Ana", 0, "SI", true);
        // A second user holds "Luis", so wsExisteAlias answers EXISTE when this device asks for
        // it.
        synchronized (s) { s.usuarios.put("otro", new Servidor.Usuario("otro", "Luis")); }
        Principal p = Arranque.abrirPrincipal();

        p.bt_sesion.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_cambio_nombre)).setText("Pepe Gil");
        pulsar(d, R.id.bt_cambio_nombre);
        assertFalse(d.isShowing());
        assertEquals("Pepe Gil", p.bt_sesion.getText().toString());
        assertEquals("Pepe Gil", Principal.nombre_usuario);
        synchronized (s) { assertEquals("Pepe Gil", u.alias); }
        // The history records the old and the new alias, with a quantity of 0.
        assertEquals(List.of("Ana --> Pepe Gil|0"), historial("Cambio de nombre"));

        p.bt_sesion.performClick();
        d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.txt_cambio_nombre)).setText("Luis");
        // A clash leaves the server alias unchanged, because wsExisteAlias stores the new alias
        // only when no other id holds it.
        pulsar(d, R.id.bt_cambio_nombre);
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(a.isShowing());
        assertEquals("Ese alias ya existe", titulo(a));
        assertEquals("Pepe Gil", p.bt_sesion.getText().toString());
        synchronized (s) {
            assertEquals("Pepe Gil", u.alias);
            assertEquals("Luis", s.usuarios.get("otro").alias);
        }
    }

    // Job 5: a video gives 1..9 spheres and counts; at 10 a day it gives nothing; apps opens the store.
    @Test
    public void videoConRecompensaHastaDiezAlDiaYTienda() throws Exception {
        Servidor.Usuario u = usuario("Ana", 100, "SI", true);
        // Nine videos already counted for today, so the next one is the tenth and last that pays.
        synchronized (s) { s.anuncios.put(clave, 9); }
        Principal p = Arranque.abrirPrincipal();
        assertEquals(9, Principal.anunciosVistos);

        // The rewarded-ad stub grants its reward as soon as the ad is shown, so one click gives
        // the whole reward flow.
        p.findViewById(R.id.bt_esferas).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        int m = marca();
        pulsar(d, R.id.bt_ver_video);
        assertFalse(d.isShowing());
        List<String> vistos = dialogos(m);
        assertEquals(1, vistos.size());
        String[] t = vistos.get(0).split("\\|");
        assertEquals("¡Recompensa!|Has conseguido esferas por ver el vídeo", t[0] + "|" + t[1]);
        // The reward is random, so the later checks are written in terms of r rather than a fixed
        // number.
        int r = Integer.parseInt(t[2]);
        assertTrue(r >= 1 && r <= 9);
        assertEquals(String.valueOf(100 + r), esferas());
        assertEquals(10, Principal.anunciosVistos);
        synchronized (s) {
            assertEquals(100 + r, u.puntos);
            assertEquals(100 + r, u.puntosTotales);
            assertEquals(10, (int) s.anuncios.get(clave));
        }
        assertEquals(List.of("RECOMPENSA|" + r), historial("Anuncio visto"));

        p.findViewById(R.id.bt_esferas).performClick();
        d = ShadowDialog.getLatestDialog();
        m = marca();
        // With the count at 10, the dialog stays open and nothing is granted or counted.
        pulsar(d, R.id.bt_ver_video);
        assertTrue(d.isShowing());
        assertEquals(List.of(), dialogos(m));
        assertEquals(String.valueOf(100 + r), esferas());
        synchronized (s) {
            assertEquals(100 + r, u.puntos);
            assertEquals(10, (int) s.anuncios.get(clave));
        }
        assertEquals(1, historial("Anuncio visto").size());

        // The apps button sits in the same spheres dialog and opens the store through an
        // ACTION_VIEW intent.
        pulsar(d, R.id.bt_apps);
        assertEquals("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=es&gl=US", siguienteVista(p).getDataString());
        assertEquals(1, historial("Acceso a Apps").size());
    }

    // Job 6: exactly 20000 spheres remove the ads; 19999 gives the alert; "get spheres" opens its dialog.
    @Test
    public void quitarPublicidadPorVeinteMilEsferas() throws Exception {
        // Exactly the price, which tests the boundary where the exchange is allowed.
        Servidor.Usuario u = usuario("Ana", 20000, "SI", true);
        Principal p = Arranque.abrirPrincipal();
        p.findViewById(R.id.bt_quitar_publi).performClick();
        pulsar(ShadowDialog.getLatestDialog(), R.id.bt_canjear_esferas);
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Canjear 20000 esferas por quitar la publicidad?", titulo(a));
        positivo(a);
        assertTrue(p.isFinishing());
        assertEquals("0", esferas());
        synchronized (s) {
            assertEquals(0, u.puntos);
            assertEquals(20000, u.puntosGastados);
            // Spending does not lower the lifetime total. Only puntos drops to 0, and
            // puntosGastados grows by 20000.
            assertEquals(20000, u.puntosTotales);
            assertEquals("NO", u.publicidadGuessit);
        }
        assertEquals(List.of("COMPRA|20000"), historial("Quitar Publicidad"));

        // Resets the server user so that the reopened Principal shows ads again and has one sphere
        // too few.
        synchronized (s) { u.puntos = 19999; u.puntosGastados = 0; u.publicidadGuessit = "SI"; }
        p = Arranque.abrirPrincipal();
        assertEquals(View.VISIBLE, Principal.lay_publi.getVisibility());
        p.findViewById(R.id.bt_quitar_publi).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        pulsar(d, R.id.bt_canjear_esferas);
        a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No tienes esferas suficientes", titulo(a));
        positivo(a);
        assertFalse(p.isFinishing());
        assertEquals("19999", esferas());
        synchronized (s) {
            assertEquals(19999, u.puntos);
            assertEquals(0, u.puntosGastados);
            assertEquals("SI", u.publicidadGuessit);
        }
        assertEquals(1, historial("Quitar Publicidad").size());
        // One access is logged each time the remove-ads dialog is opened, once in each half of the
        // test.
        assertEquals(2, historial("Acceso a quitar publicidad").size());

        pulsar(d, R.id.bt_consigue_esferas);
        assertFalse(d.isShowing());
        Dialog e = ShadowDialog.getLatestDialog();
        assertTrue(e.isShowing());
        // The new dialog has no exchange button but has a video button, which tells it apart from
        // the remove-ads dialog.
        assertNull(e.findViewById(R.id.bt_canjear_esferas));
        assertNotNull(e.findViewById(R.id.bt_ver_video));
    }

    // Job 7: news (by language) and help open the browser; exit asks and finishes.
    @Test
    public void novedadesAyudaYSalir() throws Exception {
        usuario("Ana", 0, "SI", true);
        Principal p = Arranque.abrirPrincipal();
        assertEquals("en", FullscreenActivity.idioma);
        // The news link depends on FullscreenActivity.idioma. Changing it to "es" below switches
        // to the other address.
        p.findViewById(R.id.bt_novedades).performClick();
        assertEquals("https://appsite.example/blog", siguienteVista(p).getDataString());
        FullscreenActivity.idioma = "es";
        p.findViewById(R.id.bt_novedades).performClick();
        assertEquals("https://appweb.example/guess-it-adivina-la-carta", siguienteVista(p).getDataString());
        p.findViewById(R.id.bt_ayuda).performClick();
        assertEquals("https://appweb.example/guess-it-adivina-la-carta-app/", siguienteVista(p).getDataString());
        // These clicks do not go through pulsar, so this waits for their history requests to be
        // answered before the counts are checked.
        Arranque.esperar();
        assertEquals(2, historial("Acceso a novedades").size());
        assertEquals(1, historial("Acceso a ayuda").size());

        p.findViewById(R.id.bt_salir).performClick();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Quieres salir del juego?", titulo(a));
        // Only confirming the dialog finishes the activity. Showing it does not.
        assertFalse(p.isFinishing());
        positivo(a);
        assertTrue(p.isFinishing());
    }

    // Job 8: a failed Google sign-in falls back to the device login; signOut logs out and in again.
    @Test
    public void googleSignInFallidoYCierreDeSesion() throws Exception {
        Servidor.Usuario u = usuario("Ana", 40, "SI", true);
        Principal p = Arranque.abrirPrincipal();
        assertEquals(1, historial(Principal.TAG_SESION_INICIADA).size());

        // A RESULT_OK with no data is treated as a failed sign-in, and the app logs in again by
        // device id, adding a second session-start line.
        p.onActivityResult(Principal.RC_SIGN_IN, Activity.RESULT_OK, null);
        Arranque.esperar();
        assertEquals(2, historial(Principal.TAG_SESION_INICIADA).size());
        assertEquals(ID, Principal.id_user);
        assertEquals("Ana", p.bt_sesion.getText().toString());
        assertEquals("40", esferas());

        p.signOut();
        // Runs the main-looper work that signOut posts, so the requests it starts are sent before
        // esperar begins counting them.
        shadowOf(Looper.getMainLooper()).idle();
        Arranque.esperar();
        // The logout line has empty observaciones and a quantity of 0, and after it the app logs
        // in again, giving the third session start.
        assertEquals(List.of("|0"), historial(Principal.TAG_CIERRE_SESION));
        assertEquals(3, historial(Principal.TAG_SESION_INICIADA).size());
        assertEquals("Ana", p.bt_sesion.getText().toString());
        synchronized (s) { assertEquals(40, u.puntos); }
    }
}
