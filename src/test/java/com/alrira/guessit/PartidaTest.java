/*
 * Robolectric tests walking the game flow from Principal's new-game button through NuevaPartida's
 * settings, team entry in Equipos and the turns of Partida to the final score dialog and the
 * history the server records. Static game settings and Principal counters are reset before each
 * test, and a host is prepared for DISP. The helpers chain: inicio seeds the server's acquired
 * decks and opens Principal, nueva follows into NuevaPartida, equipos sets teams and 10 cards and
 * continues into Equipos, partida types names and opens Partida, jugar plays every turn while
 * keeping its own tally, and finalPartida compares that tally with the app's result. Actions that
 * reach the server are followed by Arranque.esperar before anything is checked.
 */
package com.alrira.guessit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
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

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class PartidaTest {
    /**
     * Device id used both when seeding the server and when filtering its history.
     */
    static final String DISP = "dispositivo1";
    /**
     * Expected team colours indexed by team number minus one: red, blue and green teams in the
     * order jugar and finalPartida use.
     */
    static final String[] COLOR = {"#DB5856", "#78b1e0", "#77DD77"};

    @Before
    public void antes() throws Exception {
        // These statics survive between tests, so each one is reset; the 45 cards and 30-second
        // turns are the starting values later tests count on.
        NuevaPartida.numeroCartas = 45; NuevaPartida.maximoCartas = 65; NuevaPartida.numeroEquipos = 2;
        NuevaPartida.tiempoPartida = 30; NuevaPartida.nivel = "Normal"; NuevaPartida.cartasPartida = "";
        // Cleared so names typed in an earlier test's Equipos don't carry over.
        Equipos.contenido.clear();
        Principal.numCartasTotales = Principal.numCartasFaciles = Principal.numCartasNormales = Principal.numCartasDificiles = 0;
        Principal.mazosActivos = ""; Principal.publicidad = ""; Principal.anunciosVistos = 0;
        Arranque.prepararHost(DISP);
    }

    @After
    public void despues() { Arranque.servidor.parar(); }

    /**
     * Each argument is a deck id; its first 10 characters form the key, and any longer string is
     * stored as "NO", a plain 10-character id as "SI". The map is registered for DISP only when
     * ids are given, so inicio() with none seeds nothing. Writing holds the server's monitor, the
     * same lock historial and the card-level count use.
     */
    static Principal inicio(String... activos) throws Exception {
        synchronized (Arranque.servidor) {
            Map<String, String> m = new LinkedHashMap<>();
            // Example: "MZ00000004-" gives key "MZ00000004" with value "NO"; "MZ00000001" gives
            // "SI".
            for (String z : activos) m.put(z.substring(0, 10), z.length() > 10 ? "NO" : "SI");
            if (activos.length > 0) Arranque.servidor.adquiridos.put(DISP, m);
        }
        return Arranque.abrirPrincipal();
    }

    static NuevaPartida nueva() throws Exception {
        // Two decks marked SI; nuevaPartidaLimitesYNiveles shows they give 60 cards in all.
        Principal p = inicio("MZ00000001", "MZ00000004");
        p.findViewById(R.id.bt_nueva_partida).performClick();
        return (NuevaPartida) Arranque.abrir(shadowOf(p).getNextStartedActivity());
    }

    /**
     * Presses the view veces times; zero or fewer presses nothing, as in equipos(2), which passes
     * 0 team presses.
     */
    static void clic(Activity a, int id, int veces) { for (int i = 0; i < veces; i++) a.findViewById(id).performClick(); }

    static String txt(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /**
     * Reads through the decor view so the id is searched in the whole window.
     */
    static String txt(Activity a, int id) { return txt(a.getWindow().getDecorView(), id); }

    static int vis(Activity a, int id) { return a.findViewById(id).getVisibility(); }

    static int color(View v) { return ((ColorDrawable) v.getBackground()).getColor(); }

    /**
     * After the button click the main looper's queued tasks are run, so the listener's effects,
     * such as finishing or history calls, have happened before the caller asserts.
     */
    static void pulsar(AlertDialog a, int boton) {
        a.getButton(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String mensaje() { return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString(); }

    static EditText jugador(Activity a, int k) {
        // Builds the resource name txt_jugadorK at run time, so k must match an existing field;
        // getIdentifier returns 0 for an unknown name.
        return a.findViewById(a.getResources().getIdentifier("txt_jugador" + k, "id", a.getPackageName()));
    }

    static List<String> historial(String movimiento) {
        List<String> r = new ArrayList<>();
        synchronized (Arranque.servidor) {
            for (String h : Arranque.servidor.historial) {
                // Limit -1 keeps trailing empty fields, so the indexes stay fixed. Field 0 is
                // matched to DISP, field 4 to the movement tag, and field 5 is collected in stored
                // order.
                String[] c = h.split("\\|", -1);
                if (c[0].equals(DISP) && c[4].equals(movimiento)) r.add(c[5]);
            }
        }
        return r;
    }

    // Principal -> NuevaPartida with n teams and 10 cards -> continue -> Equipos
    static Equipos equipos(int n) throws Exception {
        NuevaPartida np = nueva();
        // NuevaPartida starts at 2 teams, so n - 2 plus presses reach n teams.
        clic(np, R.id.bt_sumar_equipos, n - 2);
        // The step is 5 cards, so seven minus presses take 45 down to 10.
        clic(np, R.id.bt_restar_cartas_partida, 7);
        assertEquals("10", txt(np, R.id.txt_numero_cartas_partida));
        clic(np, R.id.bt_nueva_partida_continuar, 1);
        Arranque.esperar();
        // Splits the fetched list on '#' and requires 10 distinct names, so no card repeats.
        assertEquals(10, new HashSet<>(Arrays.asList(NuevaPartida.cartasPartida.split("#"))).size());
        return (Equipos) Arranque.abrir(shadowOf(np).getNextStartedActivity());
    }

    // types the names team by team, continues, accepts the rules and turn dialogs and opens Partida
    static Partida partida(Equipos eq, String[][] nombres) throws Exception {
        // Team t's names are typed after t presses of next; the fields start at txt_jugador1.
        for (int t = 0; t < nombres.length; t++) {
            if (t > 0) clic(eq, R.id.bt_siguiente, 1);
            for (int i = 0; i < nombres[t].length; i++) jugador(eq, i + 1).setText(nombres[t][i]);
        }
        clic(eq, R.id.bt_continuar, 1);
        // OK on the rules dialog opens the turn dialog, which must name the first team's first
        // player before Partida is opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
        Dialog turno = ShadowDialog.getLatestDialog();
        assertEquals(nombres[0][0], txt(turno.getWindow().getDecorView(), R.id.txt_nombre_jugador));
        turno.findViewById(R.id.bt_ok).performClick();
        return (Partida) Arranque.abrir(shadowOf(eq).getNextStartedActivity());
    }

    // Plays to the end. A plan "AAF/2" is: guessed, guessed, failed (time-up if cards remain), then flip row 2 in the review.
    static int[] jugar(Partida p, String[][] eq, String[] planes) throws Exception {
        // t is the current team (1-based), k counts turns to choose a plan, total is the deck size
        // at the start and queda the cards the test expects still in the deck this round; pts and
        // idx hold each team's score and next player index.
        int n = eq.length, t = 1, ronda = 1, k = 0, total = Partida.mazo.size(), queda = total;
        int[] pts = new int[n], idx = new int[n];
        String jug = eq[0][idx[0]++];
        TextView carta = p.findViewById(R.id.txt_carta);
        ListView lv = p.findViewById(R.id.lv_cartas_turno);
        while (true) {
            assertEquals(jug, txt(p, R.id.txt_jugador));
            assertEquals(p.getString(new int[]{R.string.equipo_rojo, R.string.equipo_azul, R.string.equipo_verde}[t - 1]), txt(p, R.id.txt_equipo));
            assertEquals("Ronda " + ronda, txt(p, R.id.txt_ronda));
            assertEquals(Color.parseColor(COLOR[t - 1]), color(p.findViewById(R.id.lay_cabecera)));
            // Limit -1 makes "AAA/" yield an empty correction part; without it the split would
            // drop it and plan[1] would not exist.
            String[] plan = planes[k++ % planes.length].split("/", -1);
            List<String> jugadas = new ArrayList<>();
            StringBuilder estado = new StringBuilder();
            // 'A' presses guessed and any other letter failed, each on the card shown, which must
            // be the deck head. The loop stops once the deck is empty, so a long plan such as
            // twelve A's only plays what is left.
            for (char c : plan[0].toCharArray()) {
                if (Partida.mazo.isEmpty()) break;
                assertEquals(Partida.mazo.get(0), carta.getText().toString());
                jugadas.add(carta.getText().toString());
                estado.append(c);
                clic(p, c == 'A' ? R.id.bt_acertada : R.id.bt_fallada, 1);
            }
            // Cards remain, so the turn ends by time: the looper is advanced by the full turn
            // time, the timer must read 0, and the unplayed card on screen stays at the deck head.
            if (!Partida.mazo.isEmpty()) {
                String vista = carta.getText().toString();
                int resto = Partida.mazo.size();
                assertEquals(View.VISIBLE, vis(p, R.id.lay_juego));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(NuevaPartida.tiempoPartida));
                assertEquals("0", txt(p, R.id.txt_tiempo));
                assertEquals(resto, Partida.mazo.size());
                assertEquals(vista, Partida.mazo.get(0));
            }
            assertEquals(View.VISIBLE, vis(p, R.id.lay_fin_turno));
            assertEquals(View.GONE, vis(p, R.id.lay_juego));
            assertEquals(jugadas.size(), lv.getAdapter().getCount());
            // A ListView creates child rows only when measured and laid out, so it gets 1080x5000
            // pixels, tall enough for every played card to be a child getChildAt can return.
            lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
            lv.layout(0, 0, 1080, 5000);
            for (int i = 0; i < jugadas.size(); i++) {
                View f = lv.getChildAt(i);
                boolean a = estado.charAt(i) == 'A';
                assertEquals(jugadas.get(i), txt(f, R.id.txt_ver_cartas_nombre));
                // A guessed row offers remove (bt_eliminar) and a failed row offers add (bt_add).
                assertEquals(a ? View.VISIBLE : View.GONE, f.findViewById(R.id.bt_eliminar).getVisibility());
                assertEquals(a ? View.GONE : View.VISIBLE, f.findViewById(R.id.bt_add).getVisibility());
            }
            // Each digit is a row index to flip, and indexes past the rows played are skipped.
            // Example: "AAF/2" turns row 2 from F into A, so the turn nets 3 cards.
            for (char c : plan[1].toCharArray()) {
                int i = c - '0';
                if (i >= jugadas.size()) continue;
                boolean a = estado.charAt(i) == 'A';
                lv.getChildAt(i).findViewById(a ? R.id.bt_eliminar : R.id.bt_add).performClick();
                assertEquals(a ? View.VISIBLE : View.GONE, lv.getChildAt(i).findViewById(R.id.bt_add).getVisibility());
                estado.setCharAt(i, a ? 'F' : 'A');
            }
            // Net cards are the A's left after corrections; they score for the team and leave the
            // deck.
            int netos = estado.toString().replace("F", "").length();
            pts[t - 1] += netos;
            queda -= netos;
            clic(p, R.id.bt_continuar_turno, 1);
            // After continuing, the deck holds queda cards, except when a round 1 or 2 ends, when
            // it is refilled to total.
            assertEquals(queda > 0 || ronda == 3 ? queda : total, Partida.mazo.size());
            // In round 3 an empty deck ends the game and returns the tally; otherwise the next
            // round's rules dialog is checked and accepted before the turn dialog.
            if (queda == 0) {
                if (ronda == 3) return pts;
                ronda++;
                queda = total;
                Dialog d = ShadowDialog.getLatestDialog();
                assertEquals("Ronda " + ronda, txt(d.getWindow().getDecorView(), R.id.txt_titulo_ronda));
                assertEquals(p.getString(ronda == 2 ? R.string.ronda2 : R.string.ronda3), txt(d.getWindow().getDecorView(), R.id.txt_contenido_ronda));
                d.findViewById(R.id.bt_ok).performClick();
            }
            // Teams rotate 1..n: with n = 3, t goes 1, 2, 3, 1. Players rotate within a team
            // through idx modulo its size, so a two-player team gives Ana, Bea, Ana.
            t = t % n + 1;
            jug = eq[t - 1][idx[t - 1]++ % eq[t - 1].length];
            // The next turn's dialog must be showing with the round, player and team colour, and
            // after OK the timer shows the full turn time again.
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            assertEquals("Ronda " + ronda, txt(d.getWindow().getDecorView(), R.id.txt_titulo_ronda));
            assertEquals(jug, txt(d.getWindow().getDecorView(), R.id.txt_nombre_jugador));
            assertEquals(Color.parseColor(COLOR[t - 1]), color(d.findViewById(R.id.lay_turno)));
            d.findViewById(R.id.bt_ok).performClick();
            assertEquals(String.valueOf(NuevaPartida.tiempoPartida), txt(p, R.id.txt_tiempo));
        }
    }

    // checks the final dialog against the test's own tally, accepts it and checks the history
    static void finalPartida(Partida p, int[] pts) throws Exception {
        String[] nombres = {"Equipo rojo", "Equipo azul", "Equipo verde"};
        StringBuilder esperado = new StringBuilder();
        // Tracks the highest score and how many teams share it. Example: {6, 3, 21} sets max 6 at
        // team 0, then 21 at team 2 with emp 1, so there is no tie.
        int max = -1, gana = 0, emp = 0;
        for (int i = 0; i < pts.length; i++) {
            esperado.append(nombres[i]).append(": ").append(pts[i]).append(" puntos\n");
            assertEquals(pts[i], Partida.puntos[i]);
            if (pts[i] > max) { max = pts[i]; gana = i; emp = 1; } else if (pts[i] == max) emp++;
        }
        assertEquals(1, emp);
        String veredicto = "Ganador: " + nombres[gana];
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Puntuación final", shadowOf(a).getTitle().toString());
        // One "Name: N puntos" line per team, a blank line, then the verdict; {18, 12} gives
        // "Equipo rojo: 18 puntos\nEquipo azul: 12 puntos\n\nGanador: Equipo rojo".
        assertEquals(esperado + "\n" + veredicto, shadowOf(a).getMessage().toString());
        pulsar(a, DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        Arranque.esperar();
        // Exactly one start entry with the team and card counts, and one finish entry whose detail
        // is the verdict.
        assertEquals(List.of("Equipos: " + pts.length + " Cartas: 10"), historial(Principal.TAG_INICIAR_PARTIDA));
        assertEquals(List.of(veredicto), historial(Principal.TAG_PARTIDA_FINALIZADA));
    }

    // Job 9 start: no active deck -> warning; active decks (inactive ones not counted) -> NuevaPartida; all switched off -> warning
    @Test
    public void nuevaPartidaPideMazosActivos() throws Exception {
        // Nothing is seeded, so the button must show the active-decks warning and start no
        // activity.
        Principal p = inicio();
        p.findViewById(R.id.bt_nueva_partida).performClick();
        assertEquals(p.getString(R.string.aviso_mazos_activos), mensaje());
        assertNull(shadowOf(p).getNextStartedActivity());
        // The second deck is stored as NO, so only the first deck counts: 30 cards.
        p = inicio("MZ00000001", "MZ00000004-");
        assertEquals(30, Principal.numCartasTotales);
        p.findViewById(R.id.bt_nueva_partida).performClick();
        NuevaPartida np = (NuevaPartida) Arranque.abrir(shadowOf(p).getNextStartedActivity());
        assertEquals("30", txt(np, R.id.txt_numero_cartas_partida));
        // The 45 set in antes is capped to the 30 available, and plus is hidden at that cap.
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_sumar_cartas_partida));
        // Both decks NO: no cards, and the button starts nothing.
        p = inicio("MZ00000001-", "MZ00000004-");
        assertEquals(0, Principal.numCartasTotales);
        p.findViewById(R.id.bt_nueva_partida).performClick();
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    // NuevaPartida's +/- limits and the levels the active decks allow (8 f / 44 n / 8 d, 60 in all)
    @Test
    public void nuevaPartidaLimitesYNiveles() throws Exception {
        NuevaPartida np = nueva();
        assertEquals(60, Principal.numCartasTotales);
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_restar_equipos));
        // The team range is 2 to 4: two presses reach 4 and hide plus.
        clic(np, R.id.bt_sumar_equipos, 2);
        assertEquals("4", txt(np, R.id.txt_numero_equipos));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_sumar_equipos));
        assertEquals(View.VISIBLE, vis(np, R.id.bt_restar_equipos));
        clic(np, R.id.bt_restar_equipos, 2);
        assertEquals("2", txt(np, R.id.txt_numero_equipos));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_restar_equipos));
        // The time step is 5: three presses take 30 to 45, the top, and five presses take it down
        // to 20, the bottom.
        clic(np, R.id.bt_sumar_tiempo_partida, 3);
        assertEquals("45", txt(np, R.id.txt_tiempo_partida));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_sumar_tiempo_partida));
        clic(np, R.id.bt_restar_tiempo_partida, 5);
        assertEquals("20", txt(np, R.id.txt_tiempo_partida));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_restar_tiempo_partida));
        assertEquals(View.VISIBLE, vis(np, R.id.bt_sumar_tiempo_partida));
        // 45 plus three steps of 5 gives 60, every card the active decks hold, so plus hides.
        clic(np, R.id.bt_sumar_cartas_partida, 3);
        assertEquals("60", txt(np, R.id.txt_numero_cartas_partida));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_sumar_cartas_partida));
        clic(np, R.id.bt_nueva_partida_continuar, 1);  // Normal with 60 needs 48 n: refused
        assertEquals(np.getString(R.string.aviso_nivel_no_disponible), mensaje());
        assertNull(shadowOf(np).getNextStartedActivity());
        // 60 minus ten steps of 5 gives the floor of 10.
        clic(np, R.id.bt_restar_cartas_partida, 10);
        assertEquals("10", txt(np, R.id.txt_numero_cartas_partida));
        assertEquals(View.INVISIBLE, vis(np, R.id.bt_restar_cartas_partida));
        assertEquals(View.VISIBLE, vis(np, R.id.bt_sumar_cartas_partida));
        // After the reset, mensaje can only read a dialog opened by the next click, not the
        // earlier warning.
        ShadowAlertDialog.reset();
        clic(np, R.id.bt_sel_muy_facil, 1);
        assertEquals(np.getString(R.string.aviso_nivel_no_disponible), mensaje());
        // The very hard button leaves the level at Normal.
        clic(np, R.id.bt_sel_muy_dificil, 1);
        assertEquals("Normal", NuevaPartida.nivel);
        clic(np, R.id.bt_sel_normal, 1);
        // The selected level shows a left compound drawable; the others show none.
        assertNotNull(((TextView) np.findViewById(R.id.bt_sel_normal)).getCompoundDrawables()[0]);
        assertNull(((TextView) np.findViewById(R.id.bt_sel_muy_facil)).getCompoundDrawables()[0]);
    }

    // continue fetches the random cards in the level split and opens Equipos; the splits of the other levels
    @Test
    public void nuevaPartidaContinuarPideCartasPorNivel() throws Exception {
        NuevaPartida np = nueva();
        clic(np, R.id.bt_nueva_partida_continuar, 1);
        Arranque.esperar();
        assertEquals(Equipos.class.getName(), shadowOf(np).getNextStartedActivity().getComponent().getClassName());
        List<String> nombres = Arrays.asList(NuevaPartida.cartasPartida.split("#"));
        assertEquals(45, new HashSet<>(nombres).size());
        assertEquals(45, nombres.size());
        Map<String, Integer> porNivel = new HashMap<>();
        // Counts the fetched cards of the two decks by level: Normal with 45 cards gives 4 easy,
        // 37 normal and 4 hard.
        synchronized (Arranque.servidor) {
            for (Servidor.Carta c : Arranque.servidor.cartas)
                if (nombres.contains(c.nombre) && (c.idMZ.equals("MZ00000001") || c.idMZ.equals("MZ00000004"))) porNivel.merge(c.nivel, 1, Integer::sum);
        }
        assertEquals(Map.of("f", 4, "n", 37, "d", 4), porNivel);
        // comprobarMaximoCartas recomputes the easy, normal and hard totals for the level set just
        // before each call.
        int[][] repartos = {{32, 13, 0}, {0, 13, 32}};
        String[] niveles = {"Facil", "Dificil"};
        for (int i = 0; i < 2; i++) {
            NuevaPartida.nivel = niveles[i];
            np.comprobarMaximoCartas();
            assertArrayEquals(repartos[i], new int[]{NuevaPartida.totalFaciles, NuevaPartida.totalNormales, NuevaPartida.totalDificiles});
        }
    }

    // Equipos: names per team, navigation, fewer than 2 players warns, then rules dialog, turn dialog, Partida
    @Test
    public void equiposPreparaLaPartida() throws Exception {
        Equipos eq = equipos(2);
        // On the first team, back and continue are hidden.
        assertEquals(View.INVISIBLE, vis(eq, R.id.bt_atras));
        assertEquals(View.INVISIBLE, vis(eq, R.id.bt_continuar));
        jugador(eq, 1).setText("Ana");
        jugador(eq, 2).setText("Bea");
        // Typing two names shows a third field.
        assertEquals(View.VISIBLE, vis(eq, R.id.lay_jugador3));
        clic(eq, R.id.bt_siguiente, 1);
        // Next moves to the blue team with empty fields; being the last team, it shows continue
        // instead of next.
        assertEquals("Equipo azul", txt(eq, R.id.txt_team));
        assertEquals(Color.parseColor("#78b1e0"), color(eq.findViewById(R.id.lay_equipo)));
        assertEquals("", jugador(eq, 1).getText().toString());
        assertEquals(View.INVISIBLE, vis(eq, R.id.bt_siguiente));
        assertEquals(View.VISIBLE, vis(eq, R.id.bt_continuar));
        jugador(eq, 1).setText("Dani");
        clic(eq, R.id.bt_continuar, 1);
        // Blue has only one player, so continue warns and starts nothing.
        assertEquals(eq.getString(R.string.aviso_numero_jugadores), mensaje());
        assertNull(shadowOf(eq).getNextStartedActivity());
        clic(eq, R.id.bt_atras, 1);
        // Back returns to red with its names kept.
        assertEquals("Equipo rojo", txt(eq, R.id.txt_team));
        assertEquals("Bea", jugador(eq, 2).getText().toString());
        jugador(eq, 1).setText("");  // clearing compacts the team
        assertEquals("Bea", jugador(eq, 1).getText().toString());
        // Each team's entry holds 10 name slots, filled from the start.
        assertArrayEquals(new String[]{"Bea", "", "", "", "", "", "", "", "", ""}, Equipos.contenido.get(0));
        jugador(eq, 2).setText("Ana");
        clic(eq, R.id.bt_siguiente, 1);
        jugador(eq, 2).setText("Eva");
        clic(eq, R.id.bt_continuar, 1);
        // With enough players, continue shows the round 1 rules dialog, and its OK replaces it
        // with the turn dialog for red's first player, now Bea.
        Dialog reglas = ShadowDialog.getLatestDialog();
        assertEquals("Ronda 1", txt(reglas.getWindow().getDecorView(), R.id.txt_titulo_ronda));
        assertEquals(eq.getString(R.string.ronda1), txt(reglas.getWindow().getDecorView(), R.id.txt_contenido_ronda));
        reglas.findViewById(R.id.bt_ok).performClick();
        Dialog turno = ShadowDialog.getLatestDialog();
        assertFalse(reglas.isShowing());
        assertEquals("Bea", txt(turno.getWindow().getDecorView(), R.id.txt_nombre_jugador));
        turno.findViewById(R.id.bt_ok).performClick();
        Partida p = (Partida) Arranque.abrir(shadowOf(eq).getNextStartedActivity());
        assertEquals(10, Partida.mazo.size());
        assertEquals(Partida.mazo.get(0), txt(p, R.id.txt_carta));
        assertEquals("Bea", txt(p, R.id.txt_jugador));
        assertEquals("30", txt(p, R.id.txt_tiempo));
        assertEquals(List.of("Equipos: 2 Cartas: 10"), historial(Principal.TAG_INICIAR_PARTIDA));
        Equipos otra = (Equipos) Arranque.abrir(new Intent(eq, Equipos.class));  // the next game's teams start empty
        assertEquals("", jugador(otra, 1).getText().toString());
        // Opening Equipos again starts with an empty field and 4 team entries.
        assertEquals(4, Equipos.contenido.size());
    }

    // a whole 2-team game from the start: rotation, time-up, corrections, 3 rounds, scores, winner, history
    @Test
    public void partidaCompletaDosEquipos() throws Exception {
        String[][] eq = {{"Ana", "Bea", "Carla"}, {"Dani", "Eva"}};
        Partida p = partida(equipos(2), eq);
        // Turn k uses plan k mod 5, so over later cycles each team gets different plans; the tally
        // from jugar must equal {18, 12}.
        int[] pts = jugar(p, eq, new String[]{"AAF/2", "AF/0", "AAA/", "FA/", "AAAAAAAAAAAA/1"});
        assertArrayEquals(new int[]{18, 12}, pts);
        finalPartida(p, pts);
    }

    // a whole 3-team game with a longer turn time
    @Test
    public void partidaCompletaTresEquipos() throws Exception {
        // 40 seconds also sets how far jugar advances the looper on a time-up and the timer text
        // it expects after each turn dialog.
        NuevaPartida.tiempoPartida = 40;
        String[][] eq = {{"Ana", "Bea"}, {"Dani", "Eva", "Fede"}, {"Gil", "Hugo"}};
        Partida p = partida(equipos(3), eq);
        assertEquals("40", txt(p, R.id.txt_tiempo));
        // With 3 plans and 3 teams, k and t advance together, so team 1 always plays "AAF/2", team
        // 2 "A/" and team 3 the twelve-A plan.
        int[] pts = jugar(p, eq, new String[]{"AAF/2", "A/", "AAAAAAAAAAAA/1"});
        assertArrayEquals(new int[]{6, 3, 21}, pts);
        finalPartida(p, pts);
    }

    // back mid-game asks; NO keeps playing, SI stores "Abortar Partida" and finishes
    @Test
    public void abortarPartida() throws Exception {
        Partida p = partida(equipos(2), new String[][]{{"Ana", "Bea"}, {"Dani", "Eva"}});
        // One guessed card leaves 9 in the deck.
        clic(p, R.id.bt_acertada, 1);
        p.onBackPressed();
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(p.getString(R.string.abandonar_partida), mensaje());
        // NO keeps the game running with the deck unchanged.
        pulsar(a, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(p.isFinishing());
        assertEquals(9, Partida.mazo.size());
        p.onBackPressed();
        // SI finishes the activity; the history gets one abort entry with the round and no finish
        // entry.
        pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(p.isFinishing());
        Arranque.esperar();
        assertEquals(List.of("Ronda 1"), historial(Principal.TAG_ABORTAR_PARTIDA));
        assertTrue(historial(Principal.TAG_PARTIDA_FINALIZADA).isEmpty());
    }
}
