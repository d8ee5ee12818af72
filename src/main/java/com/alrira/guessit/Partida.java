package com.alrira.guessit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Game screen: three rounds over the same cards; in each turn one player of the team in turn
 * describes cards against the clock, and an empty deck ends the round.
 */
public class Partida extends AppCompatActivity {

    //Establecemos las variables estáticas
    /** Cards failed this turn, each wrapped in '#' ("#a##b#"); AdapterVerCarta edits it. */
    public static String cartasErroneasTurno = "";
    /** Cards guessed this round by each team (index = team - 1), each wrapped in '#'. */
    public static String[] acertadasEquipo = {"", "", "", ""};
    /** Team in turn, from 1 to NuevaPartida.numeroEquipos. */
    public static int turnoEquipo = 1;
    /** Cards still to be guessed in this round; the card shown is always mazo.get(0). */
    public static ArrayList<String> mazo = new ArrayList<String>();
    /** Cards played this turn (guessed or failed), in play order. */
    public static ArrayList<String> cartasTurno = new ArrayList<String>();
    /** Current round, 1 to 3. */
    public static int ronda = 1;
    /** Points of each team (index = team - 1), added at the end of every round. */
    public static int[] puntos = {0, 0, 0, 0};
    /** Slot in Equipos.contenido of the next player of each team (index = team - 1). */
    public static int[] indiceJugador = {0, 0, 0, 0};
    /**
     * Name shown for this turn; it is "" when the team has no named slot.
     */
    public static String jugadorActual = "";
    /** True while the countdown runs and the card buttons count. */
    public static boolean enTurno = false;

    /**
     * Header colour per team, indexed by team - 1 in the same order as nombreEquipo; there are
     * only four entries.
     */
    public static final String[] COLORES = {"#DB5856", "#78b1e0", "#77DD77", "#b29eb4"};

    public CountDownTimer temporizador;
    public Dialog dialogo;
    public LinearLayout cabecera, layJuego, layFinTurno;
    public TextView txtEquipo, txtRonda, txtJugador, txtTiempo, txtCarta;
    public ListView listaCartas;

    //Reinicia todos los datos de la partida
    public static void limpiar() {
        cartasErroneasTurno = "";
        // New arrays rather than cleared ones, so anything still holding the old arrays keeps the
        // old values.
        acertadasEquipo = new String[]{"", "", "", ""};
        turnoEquipo = 1;
        mazo = new ArrayList<String>();
        cartasTurno = new ArrayList<String>();
        ronda = 1;
        puntos = new int[]{0, 0, 0, 0};
        indiceJugador = new int[]{0, 0, 0, 0};
        jugadorActual = "";
        enTurno = false;
    }

    //Construye el mazo de la ronda con las cartas de la partida en orden aleatorio
    public static void barajar() {
        mazo = new ArrayList<String>();
        // Empty pieces come from the '#' wrapping: "#a##b#" splits into "", "a", "", "b", so they
        // are skipped.
        for (String carta : NuevaPartida.cartasPartida.split("#")) {
            if (!carta.equals(""))
                mazo.add(carta);
        }
        // Every rebuild gives a new random order, so a round does not repeat the previous one's
        // sequence.
        Collections.shuffle(mazo);
    }

    //Devuelve el siguiente jugador del equipo (1..4), recorriendo en ciclo sus huecos con nombre
    public static String proximoJugador(int equipo) {
        String[] nombres = Equipos.contenido.get(equipo - 1);
        for (int i = 0; i < nombres.length; i++) {
            // Starts at the saved slot and wraps: with 4 slots and index 3 it tries 3, 0, 1, 2.
            int j = (indiceJugador[equipo - 1] + i) % nombres.length;
            if (!nombres[j].equals("")) {
                // Saves the slot after the one returned; with slots {"A","","B",""} and index 0,
                // successive calls give A, B, A.
                indiceJugador[equipo - 1] = (j + 1) % nombres.length;
                return nombres[j];
            }
        }
        // No named slot: "" is returned and the saved index is left unchanged.
        return "";
    }

    //Número de cartas ("#nombre#") de una cadena
    public static int contarCartas(String cartas) {
        int total = 0;
        // "#a##b#" counts 2; an empty string counts 0.
        for (String carta : cartas.split("#")) {
            if (!carta.equals(""))
                total++;
        }
        return total;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Cargamos los elementos de la UI
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partida);

        //Oculta la barra de estado
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        cabecera = findViewById(R.id.lay_cabecera);
        layJuego = findViewById(R.id.lay_juego);
        layFinTurno = findViewById(R.id.lay_fin_turno);
        txtEquipo = findViewById(R.id.txt_equipo);
        txtRonda = findViewById(R.id.txt_ronda);
        txtJugador = findViewById(R.id.txt_jugador);
        txtTiempo = findViewById(R.id.txt_tiempo);
        txtCarta = findViewById(R.id.txt_carta);
        listaCartas = findViewById(R.id.lv_cartas_turno);

        //Botón de carta acertada: la carta pasa a las acertadas del equipo
        findViewById(R.id.bt_acertada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps after the turn has ended or with no card left do nothing, so a late tap
                // cannot move a card.
                if (!enTurno || mazo.isEmpty())
                    return;
                // The card on screen is always index 0, so this removes exactly the card the
                // player saw.
                String carta = mazo.remove(0);
                acertadasEquipo[turnoEquipo - 1] = acertadasEquipo[turnoEquipo - 1] + "#" + carta + "#";
                cartasTurno.add(carta);
                siguienteCarta();
            }
        });

        //Botón de carta fallada: la carta vuelve al mazo al terminar el turno
        findViewById(R.id.bt_fallada).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!enTurno || mazo.isEmpty())
                    return;
                String carta = mazo.remove(0);
                cartasErroneasTurno = cartasErroneasTurno + "#" + carta + "#";
                cartasTurno.add(carta);
                siguienteCarta();
            }
        });

        //Botón que cierra la revisión del turno: devuelve las falladas al mazo y sigue la partida
        findViewById(R.id.bt_continuar_turno).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cards still marked as failed go back; the marks may have changed during the
                // review.
                for (String carta : cartasTurno) {
                    if (cartasErroneasTurno.contains("#" + carta + "#"))
                        mazo.add(carta);
                }
                // Shuffled after the failed cards are added, so they are not all left at the end
                // of the deck.
                Collections.shuffle(mazo);
                cartasErroneasTurno = "";
                cartasTurno = new ArrayList<String>();
                // An empty deck after the review means every card of the round was guessed.
                if (mazo.isEmpty())
                    finRonda();
                else
                    siguienteTurno();
            }
        });

        // Cards requested by NuevaPartida may arrive after Equipos shuffled, so an empty deck is
        // built again here.
        if (mazo.isEmpty())
            barajar();

        // The size is read after the possible rebuild above, so it logs the real number of cards.
        Principal.historial(Principal.TAG_INICIAR_PARTIDA, "Equipos: " + NuevaPartida.numeroEquipos + " Cartas: " + mazo.size(), "0");

        //Equipos ya mostró la ronda 1 y el turno del primer jugador del equipo 1
        jugadorActual = proximoJugador(turnoEquipo);
        iniciarTurno();
    }

    //Empieza el turno del jugador actual con la cuenta atrás
    public void iniciarTurno() {
        // Also cleared here because the first turn comes from onCreate, not through the continue
        // button.
        cartasTurno = new ArrayList<String>();
        cartasErroneasTurno = "";
        cabecera.setBackgroundColor(Color.parseColor(COLORES[turnoEquipo - 1]));
        txtEquipo.setText(nombreEquipo(turnoEquipo));
        txtRonda.setText(getString(R.string.ronda) + " " + ronda);
        txtJugador.setText(jugadorActual);
        txtTiempo.setText(String.valueOf(NuevaPartida.tiempoPartida));
        layFinTurno.setVisibility(View.GONE);
        layJuego.setVisibility(View.VISIBLE);
        enTurno = true;

        // Any earlier timer is stopped so that two countdowns never run and end the turn twice.
        if (temporizador != null)
            temporizador.cancel();
        // Seconds to milliseconds as a long; e.g. 60 gives 60000 ms, ticking every 1000 ms.
        temporizador = new CountDownTimer(NuevaPartida.tiempoPartida * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the display starts at the full time: 59999 ms shows 60 and 1 ms
                // shows 1.
                txtTiempo.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            //Se acaba el tiempo: la carta en pantalla sigue en el mazo
            @Override
            public void onFinish() {
                txtTiempo.setText("0");
                // Cleared before finTurno so it does not cancel a timer that has already finished.
                temporizador = null;
                finTurno();
            }
        };
        temporizador.start();
        // Shows the first card; with an empty deck this ends the turn at once.
        siguienteCarta();
    }

    //Muestra la carta de arriba del mazo, o termina el turno si no quedan
    public void siguienteCarta() {
        if (mazo.isEmpty())
            finTurno();
        else
            txtCarta.setText(mazo.get(0));
    }

    //Detiene el turno y muestra sus cartas para que el jugador pueda corregirlas
    public void finTurno() {
        // Both the timer and the last card can end the turn; only the first call counts.
        if (!enTurno)
            return;
        enTurno = false;
        if (temporizador != null) {
            temporizador.cancel();
            temporizador = null;
        }
        ArrayList<VerCarta> lista = new ArrayList<VerCarta>();
        for (String carta : cartasTurno)
            lista.add(new VerCarta(carta, ""));
        listaCartas.setAdapter(new AdapterVerCarta(this, lista));
        layJuego.setVisibility(View.GONE);
        layFinTurno.setVisibility(View.VISIBLE);
    }

    //Pasa al siguiente equipo (en ciclo) y a su siguiente jugador
    public void siguienteTurno() {
        // Cycles through 1..numeroEquipos: with 3 teams, 3 goes to 1 (3 % 3 + 1) and 1 goes to 2.
        turnoEquipo = turnoEquipo % NuevaPartida.numeroEquipos + 1;
        jugadorActual = proximoJugador(turnoEquipo);
        mostrarDialogoTurno();
    }

    //Diálogo que anuncia la ronda, el jugador y el color de su equipo; su botón empieza el turno
    public void mostrarDialogoTurno() {
        dialogo = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back cannot skip the start of the turn; only bt_ok closes it.
        dialogo.setCancelable(false);
        dialogo.setContentView(R.layout.dialogo_turno);
        TextView titulo = dialogo.findViewById(R.id.txt_titulo_ronda);
        TextView jugador = dialogo.findViewById(R.id.txt_nombre_jugador);
        LinearLayout fondo = dialogo.findViewById(R.id.lay_turno);
        titulo.setText(getString(R.string.ronda) + " " + ronda);
        jugador.setText(jugadorActual);
        fondo.setBackgroundColor(Color.parseColor(COLORES[turnoEquipo - 1]));
        // Final copy for the listener, because dialogo is overwritten by later dialogs.
        final Dialog turno = dialogo;
        dialogo.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turno.dismiss();
                iniciarTurno();
            }
        });
        dialogo.show();
    }

    //Fin de ronda: cada equipo suma sus acertadas; tras la tercera ronda termina la partida
    public void finRonda() {
        // Only playing teams are scored; the other slots stay at zero.
        for (int i = 0; i < NuevaPartida.numeroEquipos; i++)
            puntos[i] += contarCartas(acertadasEquipo[i]);
        // Cleared each round so each round's guessed cards are counted only once.
        acertadasEquipo = new String[]{"", "", "", ""};
        if (ronda >= 3) {
            finPartida();
            return;
        }
        ronda++;
        // Each new round starts again from all of the game's cards.
        barajar();

        dialogo = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogo.setCancelable(false);
        dialogo.setContentView(R.layout.dialogo_cambio_ronda);
        TextView titulo = dialogo.findViewById(R.id.txt_titulo_ronda);
        TextView texto = dialogo.findViewById(R.id.txt_contenido_ronda);
        titulo.setText(getString(R.string.ronda) + " " + ronda);
        // Runs only for rounds 2 and 3, since the game ends after round 3.
        texto.setText(getString(ronda == 2 ? R.string.ronda2 : R.string.ronda3));
        final Dialog cambio = dialogo;
        dialogo.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cambio.dismiss();
                // The new round opens with the team after the one that emptied the deck.
                siguienteTurno();
            }
        });
        dialogo.show();
    }

    //Muestra las puntuaciones finales y el ganador; su botón cierra la partida
    public void finPartida() {
        String resultado = "";
        // maximo starts at -1 so the first team always sets it; points are never negative.
        int maximo = -1, ganador = 0, empatados = 0;
        for (int i = 1; i <= NuevaPartida.numeroEquipos; i++) {
            resultado += getString(nombreEquipo(i)) + ": " + puntos[i - 1] + " " + getString(R.string.puntos) + "\n";
            if (puntos[i - 1] > maximo) {
                maximo = puntos[i - 1];
                ganador = i;
                // empatados counts the teams sharing the best score so far; a higher score resets
                // it to 1.
                empatados = 1;
            } else if (puntos[i - 1] == maximo) {
                empatados++;
            }
        }
        // A tie for the top score names no winner; e.g. 5, 7, 7 is a tie.
        String veredicto = empatados > 1 ? getString(R.string.empate)
                : getString(R.string.ganador) + ": " + getString(nombreEquipo(ganador));
        resultado += "\n" + veredicto;
        Principal.historial(Principal.TAG_PARTIDA_FINALIZADA, veredicto, "0");

        new AlertDialog.Builder(Partida.this)
                .setTitle(R.string.puntuacion_final)
                .setMessage(resultado)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).show();
    }

    //Salir a mitad de partida pide confirmación
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(Partida.this)
                .setTitle(R.string.aviso)
                .setMessage(R.string.abandonar_partida)
                .setPositiveButton(R.string.SI, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Principal.historial(Principal.TAG_ABORTAR_PARTIDA, "Ronda " + ronda, "0");
                        finish();
                    }
                })
                .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it cannot end a turn on a destroyed screen.
        if (temporizador != null) {
            temporizador.cancel();
            temporizador = null;
        }
        // Static, so it is reset here and does not stay true after this screen is gone.
        enTurno = false;
        if (dialogo != null && dialogo.isShowing())
            dialogo.dismiss();
        super.onDestroy();
    }

    //Nombre del equipo (1..4)
    public static int nombreEquipo(int equipo) {
        int[] nombres = {R.string.equipo_rojo, R.string.equipo_azul, R.string.equipo_verde, R.string.equipo_morado};
        // Valid only for 1..4; any other value throws ArrayIndexOutOfBoundsException.
        return nombres[equipo - 1];
    }
}
