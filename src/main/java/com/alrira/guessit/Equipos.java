package com.alrira.guessit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects player names for up to four teams, one screen per team, before a match starts.
 */
public class Equipos extends AppCompatActivity {

    //Establecemos las variables estáticas
    public static InterstitialAd mInterstitialAd;
    /**
     * Ranges from 1 to NuevaPartida.numeroEquipos and is used as a 1-based index into contenido.
     */
    public static int equipoActual = 1;
    /**
     * Keys are "txt_jugador1" to "txt_jugador10", matching layout ids looked up by name.
     */
    public static Map<String, EditText> textosJugadores = new HashMap<String,EditText>();
    public static Map<String, LinearLayout> layJugadores = new HashMap<String,LinearLayout>();
    /**
     * One row per team, ten name slots per row; an empty string marks an unused slot.
     */
    public static ArrayList<String[]> contenido = new ArrayList<String[]>();
    public static int contEquipo1 = 0, contEquipo2 = 0, contEquipo3 = 0, contEquipo4 = 0;
    /**
     * While true, the TextWatchers ignore edits, so setText calls made while switching teams or
     * reordering are not stored as typed names.
     */
    public static boolean actualizando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Cargamos los elementos de la UI
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equipos);

        //Oculta la barra de estado
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Cargamos el intersticial
        cargarIntersticial();
        // Four rows are always added, so all four teams can be counted later even when fewer take
        // part.
        String [] linea1 = {"","","","","","","","","",""};
        String [] linea2 = {"","","","","","","","","",""};
        String [] linea3 = {"","","","","","","","","",""};
        String [] linea4 = {"","","","","","","","","",""};
        // The list is static, so the rows of an earlier game are dropped before the new ones go in.
        contenido.clear();
        contenido.add(linea1);
        contenido.add(linea2);
        contenido.add(linea3);
        contenido.add(linea4);

        //Obtenemos los elementos de la UI
        final LinearLayout equipo = findViewById(R.id.lay_equipo);
        final TextView team = findViewById(R.id.txt_team);
        final Button siguiente = findViewById(R.id.bt_siguiente);
        final Button atras = findViewById(R.id.bt_atras);
        final Button continuar = findViewById(R.id.bt_continuar);

        //Mapeamos los elementos UI en un mapa de Java para acceder a ellos de forma genérica
        for (int i = 1; i < 11; i++)
        {
            String cadenaTexto = "txt_jugador" + i, cadenaLay = "lay_jugador" + i;
            // getIdentifier resolves the ids by name; a missing id gives 0 and findViewById then
            // returns null.
            final int nombreIndicadorTexto = getResources().getIdentifier(cadenaTexto, "id", getPackageName());
            final int nombreIndicadorLay = getResources().getIdentifier(cadenaLay, "id", getPackageName());
            textosJugadores.put(cadenaTexto, findViewById(nombreIndicadorTexto));
            layJugadores.put(cadenaLay, findViewById(nombreIndicadorLay));
            // Copied to a final local so the anonymous watcher can capture which slot it serves (1
            // to 10).
            final int finalI = i;

            //TextWachers que saltará cada vez que el usuario teclea o borra un nombre
            textosJugadores.get(cadenaTexto).addTextChangedListener(new TextWatcher() {

                //Sin uso
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                //Sin uso
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                //Guarda el nombre tecleado o reordena la lista al borrarlo
                @Override
                public void afterTextChanged(Editable s) {

                    System.out.println("//TRACEO AFTER TEXT --> " + s.length());

                    //Evitamos usar el TextWatcher si el aplicativo está cambiando entre equipos
                    if(!actualizando)
                    {
                        // Typing in slot n stores the name and reveals slot n+1; slot 10 has no
                        // next box.
                        if(s.length()!=0)
                        {
                            //Muestra el siguiente recuadro
                            if (finalI < 10)
                                layJugadores.get("lay_jugador" + (finalI+1)).setVisibility(View.VISIBLE);
                            contenido.get(equipoActual-1)[finalI-1] = textosJugadores.get("txt_jugador" + finalI).getText().toString();
                            System.out.println("//TRACEO NOMBRE AÑADIDO--> " + contenido.get(equipoActual-1)[finalI-1]);
                        }
                        else
                        {
                            // Clearing a slot blanks it and compacts the team so the filled names
                            // stay contiguous.
                            contenido.get(equipoActual-1)[finalI-1] = "";
                            //Ordenamos la lista y ocultamos los recuadros vacios
                            actualizando = true;
                            reordenar();
                        }
                    }
                }
            });
        }

        //Establecemos el equipo actual a 1 y llamamos al método que actualiza la UI para que muestre dicho equipo
        equipoActual = 1;
        // The flag must be raised before cambioEquipo so loading team 1 into the boxes does not
        // write back.
        actualizando = true;
        cambioEquipo();

        //Botón que pasa al siguiente equipo
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button is hidden on the last team, so equipoActual never goes past
                // numeroEquipos here.
                equipoActual++;

                //Muestra el botón de atras si nos encontramos en algún equipo ajeno al primero
                if(equipoActual>1)
                    atras.setVisibility(View.VISIBLE);

                //Cambia el botón de siguiente por el de continuar cuando nos encontramos ya en el último equipo
                if(equipoActual == NuevaPartida.numeroEquipos)
                {
                    siguiente.setVisibility(View.INVISIBLE);
                    continuar.setVisibility(View.VISIBLE);
                }

                //Cambia colores y nombres para mostrar el equipo actual
                switch (equipoActual)
                {
                    case (1):
                        team.setText(getString(R.string.equipo_rojo));
                        equipo.setBackgroundColor(Color.parseColor("#DB5856"));
                        break;
                    case (2):
                        team.setText(getString(R.string.equipo_azul));
                        equipo.setBackgroundColor(Color.parseColor("#78b1e0"));
                        break;
                    case (3):
                        team.setText(getString(R.string.equipo_verde));
                        equipo.setBackgroundColor(Color.parseColor("#77DD77"));
                        break;
                    case (4):
                        team.setText(getString(R.string.equipo_morado));
                        equipo.setBackgroundColor(Color.parseColor("#b29eb4"));
                }

                //Volvemos a esablecer que estamos cambiando el equipo, ocultar elementos, y volver a mostrar los relevantes
                actualizando = true;
                cambioEquipo();
            }
        });

        //Botón que vuelve al equipo anterior
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back button is hidden on team 1, so equipoActual stays at or above 1.
                equipoActual--;

                //Oculta el botón de atras si nos encontramos en el primer equipo
                if(equipoActual == 1)
                    atras.setVisibility(View.INVISIBLE);

                //Cambia el botón de continuar por el de siguiente cuando nos encontramos retrocedemos y ya no estamos en el último equipo
                if(equipoActual < NuevaPartida.numeroEquipos)
                {
                    siguiente.setVisibility(View.VISIBLE);
                    continuar.setVisibility(View.INVISIBLE);
                }

                //Cambia colores y nombres para mostrar el equipo actual
                switch (equipoActual)
                {
                    case (1):
                        team.setText(getString(R.string.equipo_rojo));
                        equipo.setBackgroundColor(Color.parseColor("#DB5856"));
                        break;
                    case (2):
                        team.setText(getString(R.string.equipo_azul));
                        equipo.setBackgroundColor(Color.parseColor("#78b1e0"));
                        break;
                    case (3):
                        team.setText(getString(R.string.equipo_verde));
                        equipo.setBackgroundColor(Color.parseColor("#77DD77"));
                        break;
                    case (4):
                        team.setText(getString(R.string.equipo_morado));
                        equipo.setBackgroundColor(Color.parseColor("#b29eb4"));
                }

                //Volvemos a esablecer que estamos cambiando el equipo, ocultar elementos, y volver a mostrar los relevantes
                actualizando = true;
                cambioEquipo();
            }
        });

        //Botón que comprueba que se cumplen los requisitos para jugar la partida y la inicia; distingue el número de equipos y de jugadores
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Muestra un anuncio tras pulsar el botón
                if (Principal.publicidad.equals("SI") && mInterstitialAd != null) {
                    mInterstitialAd.show(Equipos.this);
                }

                boolean equiposCompletos = false;
                contEquipo1 = 0;
                contEquipo2 = 0;
                contEquipo3 = 0;
                contEquipo4 = 0;
                // Counts non-empty slots per team; the counts never decrease below zero and top
                // out at ten.
                for (int i = 0; i < 10; i++)
                {
                    if(!contenido.get(0)[i].equals(""))
                        contEquipo1++;
                    if(!contenido.get(1)[i].equals(""))
                        contEquipo2++;
                    if(!contenido.get(2)[i].equals(""))
                        contEquipo3++;
                    if(!contenido.get(3)[i].equals(""))
                        contEquipo4++;
                }

                // Only 2, 3 and 4 teams are checked; any other value leaves equiposCompletos false and
                // shows the warning.
                switch (NuevaPartida.numeroEquipos)
                {
                    case 4:
                        if(contEquipo1>=2 && contEquipo2>=2 && contEquipo3>=2 && contEquipo4>=2)
                            equiposCompletos=true;
                        break;
                    case 3:
                        if(contEquipo1>=2 && contEquipo2>=2 && contEquipo3>=2)
                            equiposCompletos=true;
                        break;
                    case 2:
                        if(contEquipo1>=2 && contEquipo2>=2)
                            equiposCompletos=true;
                        break;
                }

                if(equiposCompletos)
                {
                    //Abre un diálogo explicativo con las reglas
                    final Dialog descripcion = new Dialog(v.getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    descripcion.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    descripcion.setCancelable(true);
                    descripcion.setContentView(R.layout.dialogo_cambio_ronda);
                    TextView titulo = descripcion.findViewById(R.id.txt_titulo_ronda);
                    TextView texto = descripcion.findViewById(R.id.txt_contenido_ronda);
                    // The game always opens at round 1 with the first player of team 1 taking the
                    // turn.
                    titulo.setText(getString(R.string.ronda) + " 1");
                    texto.setText(getString(R.string.ronda1));
                    Button ok = descripcion.findViewById(R.id.bt_ok);

                    //Botón para continuar desde dentro del diálogo
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            //Inicializa el diálogo de turno en cada partida
                            final Dialog descripcionTurno = new Dialog(v.getContext(),android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                            descripcionTurno.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            descripcionTurno.setCancelable(true);
                            descripcionTurno.setContentView(R.layout.dialogo_turno);
                            TextView titulo = descripcionTurno.findViewById(R.id.txt_titulo_ronda);
                            TextView jugador = descripcionTurno.findViewById(R.id.txt_nombre_jugador);
                            LinearLayout fondo = descripcionTurno.findViewById(R.id.lay_turno);
                            titulo.setText(getString(R.string.ronda) + " 1");
                            jugador.setText(contenido.get(0)[0]);
                            fondo.setBackgroundColor(Color.parseColor("#d95d4e"));
                            Button ok = descripcionTurno.findViewById(R.id.bt_ok);

                            //Botón para continuar desde dentro del diálogo
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Any exception from clearing or shuffling is swallowed, so
                                    // the game screen opens regardless.
                                    try {
                                        Partida.limpiar();
                                        Partida.barajar();
                                    }
                                    catch (Exception e)
                                    {
                                        //Ignoramos los errores a veces vacios
                                    }

                                    Intent intent = new Intent(Equipos.this,Partida.class);
                                    startActivity(intent);
                                    descripcionTurno.dismiss();
                                }
                            });
                            descripcionTurno.show();
                            // The turn dialog is shown before the rules dialog is dismissed, so
                            // the screen never goes bare between them.
                            descripcion.dismiss();
                        }
                    });

                    descripcion.show();
                }
                else
                {
                    //Si no se cumplen los minimos indicamos el error por medio del AlertDialog
                    new AlertDialog.Builder(Equipos.this)
                            .setTitle(R.string.aviso)
                            .setMessage(R.string.aviso_numero_jugadores)
                            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                }
            }
        });
    }

    //Al eliminar partes del equipo hacemos uso de este método, que ordena el array asociado al usuario
    public static void reordenar() {
        // Compacts the current team's names to the front, keeping their order; e.g.
        // {"A","","B",...} becomes {"A","B","",...}.
        String [] temporal = {"","","","","","","","","",""};
        int j = 0;

        //Ordenamos todos los elementos del array y los guardamos en nuestro array temporal
        //Evitamos guardar elementos vacios
        for (int i = 0; i < 10; i++) {
            if (!contenido.get(equipoActual-1)[i].equals("")) {
                temporal[j] = contenido.get(equipoActual-1)[i];
                System.out.println("//TRACEO CADENA --> " + temporal[j]);
                j++;
            }
            //Ocultamos el recuadro del jugador desde el tercero en adelante para evitar problemas con el ordenamiento
            if (i>1)
                layJugadores.get("lay_jugador" + (i + 1)).setVisibility(View.INVISIBLE);
        }

        //Actualizamos los textos de la UI y el array auxiliar asociado al equipo
        for (int i = 0; i < 10; i++) {
            textosJugadores.get("txt_jugador" + (i + 1)).setText(temporal[i]);
            contenido.get(equipoActual-1)[i] = temporal[i];
            //Esta vez ordenamos los recuadros para evitar que desaparezcan antiguos entre vacios
            if (!temporal[i].equals("") && i < 9)
                layJugadores.get("lay_jugador" + (i + 2)).setVisibility(View.VISIBLE);
        }

        //Permitimos al TextWatcher interactuar con la UI y borrar o introducir contenido
        actualizando = false;
    }

    /**
     * Loads the current team's names into the boxes and shows one empty box after the last filled
     * slot.
     */
    public static void cambioEquipo()
    {
        System.out.println("//TRACEO EQUIPO ACTUAL --> " + equipoActual);
        int i;
        for (i = 0; i < 10; i++) {
            System.out.println("//TRACEO CONTENIDO EQUIPO--> " + contenido.get(equipoActual-1)[i]);
            textosJugadores.get("txt_jugador"+(i+1)).setText(contenido.get(equipoActual-1)[i]);
            //Si existe un jugador previamente añadido en esta ubicación establecemos el siguiente campo como visible, de lo contrario lo ocultamos
            if(i>0 && i<9)
            {
                if(contenido.get(equipoActual-1)[i].equals(""))
                {
                    layJugadores.get("lay_jugador" + (i + 2)).setVisibility(View.INVISIBLE);
                }
                else
                {
                    layJugadores.get("lay_jugador" + (i + 2)).setVisibility(View.VISIBLE);
                }

            }
        }

        //Permitimos al TextWatcher interactuar con la UI y borrar o introducir contenido
        actualizando = false;
    }

    public void cerrarEquipos(){

        //Cierre del Activity
        finish();
    }

    //Función que carga el intersticial
    public void cargarIntersticial()
    {
        //Callback de intersticial que nulifica la variable mInterstitialAd para indicar que debe cargarse un nuevo anuncio
        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                mInterstitialAd = null;
            }
        };

        //Selección del identificador del anuncio, sea de pruebas o de producción
        String adUnitId;
        // enPruebas selects the test ad unit instead of the production one.
        if(FullscreenActivity.enPruebas)
            adUnitId = "ca-app-pub-3940256099942544/1033173712";
        else
            adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

        //Añadimos los extras de Facebook a la petición
        Bundle extras = new FacebookExtras().setNativeBanner(true).build();
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        InterstitialAd.load(Equipos.this, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Dismissing the ad clears mInterstitialAd, so it is shown at most once;
                        // no reload follows here.
                        mInterstitialAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }

                    // A failed load leaves mInterstitialAd null, and the continue button then
                    // skips the ad.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                });
    }
}
