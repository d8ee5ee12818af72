/*
 * Robolectric tests of the deck screens, run against the Servidor that Arranque prepares for
 * device "dispositivo1". Each test seeds a user with spheres, an ads flag and deck states, opens
 * Principal and taps its settings button to reach Cartas. A category button then leads to
 * contenido or on to the card list. Rows and counters are compared with numbers computed from the
 * server's mazos and cartas. Taps are checked against what the server stores and against
 * Principal's static counts.
 */
package com.alrira.guessit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrira.guessit.servidor.Arranque;
import com.alrira.guessit.servidor.Servidor;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every test runs at a screen height of 1000dp unless it sets its own qualifiers, as
 * bannerSegunPublicidad does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CartasTest {
    private static final String ID = "dispositivo1";
    private static final String CT1 = "CT00000001";
    private Servidor servidor;

    @Before
    public void preparar() throws Exception {
        // Principal's fields are static and outlive a test in the same JVM, so each test starts
        // from zero counts, no decks and no ads flag.
        Principal.numCartasTotales = Principal.numCartasFaciles = Principal.numCartasNormales = Principal.numCartasDificiles = 0;
        Principal.mazosActivos = "";
        Principal.mazosComprados = "";
        Principal.puntosActuales = 0;
        Principal.publicidad = "";
        Arranque.prepararHost(ID);
        // Kept so that helpers and assertions all use the instance Arranque holds at this point.
        servidor = Arranque.servidor;
    }

    @After
    public void cerrar() {
        Arranque.servidor.parar();
    }

    // A known user (no daily reward, no other apps) with its spheres, ads flag and decks "MZ..=SI|NO".
    private Cartas entrar(int puntos, String publi, String... compras) throws Exception {
        // Seeding happens under the server's monitor, the same one that guardado and the
        // assertions take when reading its maps.
        synchronized (servidor) {
            Servidor.Usuario u = new Servidor.Usuario(ID, "Ana");
            u.puntos = u.puntosTotales = puntos;
            u.publicidadGuessit = publi;
            u.apps.add(Servidor.ID_APP);
            servidor.usuarios.put(ID, u);
            // The access key joins the device id, the app id and today's date, in the yyyyMMdd
            // format that FullscreenActivity.fecha also uses.
            servidor.accesos.put(ID + "|" + Servidor.ID_APP + "|" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()), 1);
            Map<String, String> m = new LinkedHashMap<>();
            // Each argument such as "MZ00000002=SI" splits on '=' into a deck id and a state.
            // LinkedHashMap keeps the given order, and an argument without '=' throws.
            for (String c : compras) m.put(c.split("=")[0], c.split("=")[1]);
            servidor.adquiridos.put(ID, m);
        }
        Principal principal = Arranque.abrirPrincipal();
        principal.findViewById(R.id.bt_ajustes).performClick();
        // The activity started by the settings tap is opened and cast to Cartas; a different class
        // would fail with ClassCastException.
        return (Cartas) Arranque.abrir(shadowOf(principal).getNextStartedActivity());
    }

    private Activity categoria(Cartas cartas, int boton) throws Exception {
        cartas.findViewById(boton).performClick();
        return Arranque.abrir(shadowOf(cartas).getNextStartedActivity());
    }

    private View fila(Activity contenido, String idMZ) {
        RecyclerView rv = contenido.findViewById(R.id.lista_mazos);
        // When there are no children yet, the main looper is idled so queued work runs. A fixed
        // 1080x2400 px measure and layout then makes the RecyclerView create its rows, which are
        // searched by the id shown in txt_id_contenido.
        if (rv.getChildCount() == 0) {
            shadowOf(Looper.getMainLooper()).idle();
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 2400);
        }
        for (int i = 0; i < rv.getChildCount(); i++)
            if (texto(rv.getChildAt(i), R.id.txt_id_contenido).equals(idMZ)) return rv.getChildAt(i);
        // fail throws AssertionError, so the return below only satisfies the compiler.
        fail("sin fila " + idMZ);
        return null;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Counts the seed cards of a deck; a null level counts every level, while cuenta(id, "f")
     * counts only those at level "f".
     */
    private int cuenta(String idMZ, String nivel) {
        int n = 0;
        for (Servidor.Carta c : servidor.cartas) if (c.idMZ.equals(idMZ) && (nivel == null || c.nivel.equals(nivel))) n++;
        return n;
    }

    private String guardado(String idMZ) {
        // Null when the server never stored a state for that deck.
        synchronized (servidor) { return servidor.adquiridos.get(ID).get(idMZ); }
    }

    private void contadores(Activity contenido, int total) {
        // Both the total counter and the category counter must show the same number.
        assertEquals(String.valueOf(total), texto(contenido.getWindow().getDecorView(), R.id.txt_total_cartas));
        assertEquals(String.valueOf(total), texto(contenido.getWindow().getDecorView(), R.id.txt_cartas_categoria));
    }

    // Principal's global counts equal the seed's counts of the given decks.
    private void globales(String... mazos) {
        int f = 0, n = 0, d = 0;
        // Per-level sums over the given decks; with no decks, every expected count is 0.
        for (String m : mazos) { f += cuenta(m, "f"); n += cuenta(m, "n"); d += cuenta(m, "d"); }
        assertEquals(f, Principal.numCartasFaciles);
        assertEquals(n, Principal.numCartasNormales);
        assertEquals(d, Principal.numCartasDificiles);
        assertEquals(f + n + d, Principal.numCartasTotales);
    }

    private Dialog tocarSinComprar(View fila) {
        // Taps the lay_item_mazo area rather than the row itself, which the toggle tests click
        // directly.
        fila.findViewById(R.id.lay_item_mazo).performClick();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        return dialogo;
    }

    // Job 8: each category lists its seed decks with counts and prices; counters sum the active ones.
    @Test
    public void categoriasListanSusMazosYContadores() throws Exception {
        // MZ00000002 is owned and active, and MZ00000003 is owned but switched off, so the global
        // counts hold only MZ00000002's cards.
        Cartas cartas = entrar(0, "SI", "MZ00000002=SI", "MZ00000003=NO");
        globales("MZ00000002");
        int[] botones = {R.id.bt_personajes, R.id.bt_peliculas, R.id.bt_fauna, R.id.bt_geografia,
                R.id.bt_videojuegos, R.id.bt_ciencia, R.id.bt_pokemon};
        for (int i = 0; i < botones.length; i++) {
            // Category ids follow button order, so the seventh button (i = 6) gives "CT00000007";
            // the single-digit suffix holds for these seven buttons.
            String ct = "CT0000000" + (i + 1);
            Activity contenido = categoria(cartas, botones[i]);
            assertEquals(ct, FullscreenActivity.categoriaSel);
            RecyclerView rv = contenido.findViewById(R.id.lista_mazos);
            int mazos = 0;
            for (Servidor.Mazo m : servidor.mazos) {
                if (!m.idCT.equals(ct)) continue;
                mazos++;
                View f = fila(contenido, m.idMZ);
                boolean comprado = m.idMZ.equals("MZ00000002") || m.idMZ.equals("MZ00000003");
                assertEquals(m.nombre, texto(f, R.id.txt_nombre_contenido));
                assertEquals(String.valueOf(cuenta(m.idMZ, null)), texto(f, R.id.txt_num_cartas));
                assertEquals(String.valueOf(cuenta(m.idMZ, "f")), texto(f, R.id.txt_num_facil));
                assertEquals(String.valueOf(cuenta(m.idMZ, "n")), texto(f, R.id.txt_num_medio));
                assertEquals(String.valueOf(cuenta(m.idMZ, "d")), texto(f, R.id.txt_num_dificil));
                assertEquals(String.valueOf(m.precio), texto(f, R.id.txt_num_esferas));
                // The price label shows only for a paid deck not yet bought, so an owned deck
                // stored as "NO" still hides its price.
                assertEquals(m.precio > 0 && !comprado ? View.VISIBLE : View.INVISIBLE, f.findViewById(R.id.txt_num_esferas).getVisibility());
                assertEquals(m.idMZ.equals("MZ00000002") ? View.VISIBLE : View.INVISIBLE, f.findViewById(R.id.bt_activo).getVisibility());
            }
            // Each category has at least two decks, and every one must be laid out as a child, so
            // all rows must fit the 2400 px layout.
            assertTrue(mazos >= 2);
            assertEquals(mazos, rv.getAdapter().getItemCount());
            assertEquals(mazos, rv.getChildCount());
            // Only the first category holds MZ00000002, whose 12 cards are the only active ones;
            // the other categories show "0" in their category counter.
            if (i == 0) contadores(contenido, 12);
            else assertEquals("0", texto(contenido.getWindow().getDecorView(), R.id.txt_cartas_categoria));
        }
    }

    // Job 8: short of spheres hides "buy"; buying stores the deck and the spheres, activates and counts it; a free deck with 0 spheres.
    @Test
    public void comprarMazoConEsferasYGratisSinEsferas() throws Exception {
        // The user has 150 spheres and no decks on the first category, so both counters start at
        // 0.
        Activity contenido = categoria(entrar(150, "SI"), R.id.bt_personajes);
        contadores(contenido, 0);
        // MZ00000003 costs 300 against the 150 held, so the buy button is hidden and the dialog
        // can only be closed.
        Dialog dialogo = tocarSinComprar(fila(contenido, "MZ00000003"));
        assertEquals("Personajes históricos", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_mazo));
        assertEquals("300", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_num_precio));
        assertEquals("150", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_num_tienes));
        assertEquals(View.INVISIBLE, dialogo.findViewById(R.id.bt_dialogo_compra_si).getVisibility());
        dialogo.findViewById(R.id.bt_dialogo_compra_no).performClick();
        assertFalse(dialogo.isShowing());

        View deportistas = fila(contenido, "MZ00000002");
        dialogo = tocarSinComprar(deportistas);
        // MZ00000002 costs exactly the 150 held, so buying is allowed; it leaves 0 spheres and
        // records 150 as spent.
        assertEquals("150", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_num_precio));
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.bt_dialogo_compra_si).getVisibility());
        dialogo.findViewById(R.id.bt_dialogo_compra_si).performClick();
        // Every tap that reaches the server is followed by Arranque.esperar before any stored
        // state is read.
        Arranque.esperar();
        assertFalse(dialogo.isShowing());
        assertEquals("SI", guardado("MZ00000002"));
        assertEquals(null, guardado("MZ00000003"));
        synchronized (servidor) {
            assertEquals(0, servidor.usuarios.get(ID).puntos);
            assertEquals(150, servidor.usuarios.get(ID).puntosGastados);
        }
        assertEquals(0, Principal.puntosActuales);
        assertEquals("0", Principal.txt_numero_esferas.getText().toString());
        // The bought deck's row turns active at once, and the counters show its 12 cards.
        assertEquals(View.VISIBLE, deportistas.findViewById(R.id.bt_activo).getVisibility());
        contadores(contenido, 12);
        globales("MZ00000002");

        View famosos = fila(contenido, "MZ00000001");
        // MZ00000001 is free, so its price label is hidden and the dialog offers buying with 0
        // spheres.
        assertEquals(View.INVISIBLE, famosos.findViewById(R.id.txt_num_esferas).getVisibility());
        dialogo = tocarSinComprar(famosos);
        assertEquals("0", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_num_precio));
        assertEquals("0", texto(dialogo.getWindow().getDecorView(), R.id.txt_dialogo_compra_num_tienes));
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.bt_dialogo_compra_si).getVisibility());
        dialogo.findViewById(R.id.bt_dialogo_compra_si).performClick();
        Arranque.esperar();
        assertEquals("SI", guardado("MZ00000001"));
        synchronized (servidor) { assertEquals(0, servidor.usuarios.get(ID).puntos); }
        assertEquals(View.VISIBLE, famosos.findViewById(R.id.bt_activo).getVisibility());
        // The counters reach 42 after MZ00000001 joins MZ00000002's 12, so MZ00000001 holds 30
        // cards; the spheres stay at 0.
        contadores(contenido, 42);
        globales("MZ00000001", "MZ00000002");
        assertTrue(Principal.mazosComprados.contains("MZ00000001") && Principal.mazosComprados.contains("MZ00000002"));
    }

    // Job 8: tapping a bought deck switches it off/on, stored in the stand-in; counters and Principal's counts follow.
    @Test
    public void mazoCompradoSeDesactivaYActiva() throws Exception {
        // Starts with MZ00000001 and MZ00000002 active (30 + 12 = 42) and MZ00000003 owned but
        // off.
        Activity contenido = categoria(entrar(0, "SI", "MZ00000001=SI", "MZ00000002=SI", "MZ00000003=NO"), R.id.bt_personajes);
        contadores(contenido, 42);
        globales("MZ00000001", "MZ00000002");
        View deportistas = fila(contenido, "MZ00000002"), historicos = fila(contenido, "MZ00000003"), famosos = fila(contenido, "MZ00000001");

        // A click on the whole row of a bought deck toggles it without a dialog, and the counters
        // change before the server is awaited.
        deportistas.performClick();
        assertEquals(View.INVISIBLE, deportistas.findViewById(R.id.bt_activo).getVisibility());
        // 42 - 12 = 30, the cards of MZ00000001 alone.
        contadores(contenido, 30);
        Arranque.esperar();
        assertEquals("NO", guardado("MZ00000002"));
        globales("MZ00000001");

        historicos.performClick();
        assertEquals(View.VISIBLE, historicos.findViewById(R.id.bt_activo).getVisibility());
        // Getting back to 42 means MZ00000003 also holds 12 cards.
        contadores(contenido, 42);
        Arranque.esperar();
        assertEquals("SI", guardado("MZ00000003"));
        globales("MZ00000001", "MZ00000003");
        assertEquals(null, ShadowDialog.getLatestDialog());

        famosos.performClick();
        Arranque.esperar();
        historicos.performClick();
        Arranque.esperar();
        // With every deck off, the counters, the stored states, mazosActivos and each global count
        // drop to zero or empty.
        contadores(contenido, 0);
        assertEquals("NO", guardado("MZ00000001"));
        assertEquals("NO", guardado("MZ00000003"));
        assertEquals("", Principal.mazosActivos);
        globales();
    }

    // Job 8: binding an active deck's row again (relayout, scroll, after a switch) counts its cards once, in both adapters.
    @Test
    public void filaActivaEnlazadaDeNuevoCuentaUnaVez() throws Exception {
        Activity pantalla = categoria(entrar(0, "SI", "MZ00000002=SI"), R.id.bt_personajes);
        fila(pantalla, "MZ00000002");
        RecyclerView rv = pantalla.findViewById(R.id.lista_mazos);
        // Two rounds of rebinding through notifyDataSetChanged and a new layout must still show 12
        // rather than a sum of binds. Switching the deck off and on must leave the same count for
        // the next round.
        for (int i = 0; i < 2; i++) {
            rv.getAdapter().notifyDataSetChanged();
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 2400);
            contadores(pantalla, 12);
            View deportistas = fila(pantalla, "MZ00000002");
            deportistas.performClick();
            Arranque.esperar();
            contadores(pantalla, 0);
            deportistas.performClick();
            Arranque.esperar();
        }
        // Here contenido names the activity class, so these lines reset its static counters before
        // AdapterMazo is bound directly.
        contenido.total_numCartas.setText("0");
        contenido.personajes_numCartas.setText("0");
        ArrayList<Mazos> mazos = new ArrayList<>(List.of(new Mazos(CT1, "MZ00000002", "Deportistas", 150, 4, 4, 4, 12)));
        AdapterMazo adapter = new AdapterMazo(pantalla, mazos);
        View primera = adapter.getView(0, null, rv);
        // The second getView reuses the first view as convertView; counting the deck twice would
        // show 24 instead of 12.
        adapter.getView(0, primera, rv);
        contadores(pantalla, 12);
    }

    // Job 8: "Ver cartas" opens the deck's card list, coloured by level.
    @Test
    public void verCartasMuestraLasDelMazo() throws Exception {
        Activity contenido = categoria(entrar(0, "SI"), R.id.bt_personajes);
        fila(contenido, "MZ00000003").findViewById(R.id.bt_mostrar_cartas).performClick();
        // The row's button must start ListadoCartas for MZ00000003, titled with the deck's name.
        Activity listado = Arranque.abrir(shadowOf(contenido).getNextStartedActivity());
        assertEquals(ListadoCartas.class, listado.getClass());
        assertEquals("Personajes históricos", texto(listado.getWindow().getDecorView(), R.id.txt_nombre_mazo));
        ListView lista = listado.findViewById(R.id.lista_cartas);
        ListAdapter adapter = lista.getAdapter();
        List<String> esperadas = new ArrayList<>(), vistas = new ArrayList<>();
        for (Servidor.Carta c : servidor.cartas) if (c.idMZ.equals("MZ00000003")) esperadas.add(c.nombre);
        // Each row is built with a null convertView and read back, so the names must equal the
        // seed's MZ00000003 cards in seed order.
        for (int i = 0; i < adapter.getCount(); i++) vistas.add(texto(adapter.getView(i, null, lista), R.id.txt_ver_cartas_nombre));
        assertEquals(cuenta("MZ00000003", null), adapter.getCount());
        assertEquals(esperadas, vistas);
        TextView primera = adapter.getView(0, null, lista).findViewById(R.id.txt_ver_cartas_nombre);
        // Row backgrounds are exact ARGB colours set on the name view, checked on the first card
        // and on the last.
        assertEquals(0xFF77DD77, ((ColorDrawable) primera.getBackground()).getColor());
        TextView ultima = adapter.getView(adapter.getCount() - 1, null, lista).findViewById(R.id.txt_ver_cartas_nombre);
        assertEquals(0xFFC23B22, ((ColorDrawable) ultima.getBackground()).getColor());
    }

    // Job 8: Cartas shows the banner unless the user removed ads.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void bannerSegunPublicidad() throws Exception {
        // Phone-sized qualifiers replace the class's 1000dp height for this test, and the main
        // looper is idled before the banner container is inspected.
        Cartas cartas = entrar(0, "SI");
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout contenedor = cartas.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, contenedor.getVisibility());
        assertEquals(1, contenedor.getChildCount());
        AdView banner = (AdView) contenedor.getChildAt(0);
        assertNotNull(banner.cargado);
        assertNotNull(banner.adSize);
        // At a phone's size the banner leaves the categories their room.
        View categorias = (View) cartas.findViewById(R.id.bt_personajes).getParent().getParent();
        assertTrue(categorias.getHeight() > 0);

        // Turning ads off on the server and reopening Principal makes Principal.publicidad read
        // "NO". The next Cartas then hides its container and adds no banner.
        synchronized (servidor) { servidor.usuarios.get(ID).publicidadGuessit = "NO"; }
        Principal principal = Arranque.abrirPrincipal();
        assertEquals("NO", Principal.publicidad);
        principal.findViewById(R.id.bt_ajustes).performClick();
        Activity sinPubli = Arranque.abrir(shadowOf(principal).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        contenedor = sinPubli.findViewById(R.id.ad_view_container);
        assertEquals(View.INVISIBLE, contenedor.getVisibility());
        assertEquals(0, contenedor.getChildCount());
    }
}
