/*
 * Lets the player set up a new game: number of teams (2 to 4), round time (20 to 45 in steps of
 * 5), number of cards (steps of 5) and one of five levels, then requests random cards from a web
 * service and opens Equipos. All settings are static fields, so they outlive the activity
 * instance, and onResume re-syncs the buttons with them through comprobarEstado.
 * habilitarDificultad decides which levels the card counts in Principal can fill.
 * comprobarMaximoCartas splits numeroCartas into per-tier counts for the chosen level. The
 * continue button passes those counts to obtenerCartasRandom, whose responses append card names to
 * cartasPartida as they arrive.
 */
package com.alrira.guessit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NuevaPartida extends AppCompatActivity {

    /**
     * Static view references, bound again on every onCreate; the handlers and helper methods reach
     * the current screen through them.
     */
    public static TextView equipos,tiempo, totalCartas;

    /**
     * Cards for the game, changed in steps of 5; comprobarEstado lowers it to
     * Principal.numCartasTotales when fewer cards exist.
     */
    public static int numeroCartas = 45;
    /**
     * Upper bound that hides the plus-cards button; comprobarEstado and comprobarMaximoCartas
     * lower it, and mostrarDialogo copies it into numeroCartas.
     */
    public static int maximoCartas = 65;
    /**
     * Per-tier card counts filled by comprobarMaximoCartas for the chosen level; tiers the level
     * does not use stay 0.
     */
    public static int totalFaciles;
    public static int totalNormales;
    public static int totalDificiles;
    public static int numeroEquipos = 2;
    public static int tiempoPartida = 30;

    /**
     * Holds one of the five keys matched by the switches: "MuyFacil", "Facil", "Normal", "Dificil"
     * or "MuyDificil".
     */
    public static String nivel="Normal";

    public static Button bt_sel_muy_facil,bt_sel_facil,bt_sel_normal,bt_sel_dificil,bt_sel_muy_dificil;
    public static Button bt_mas_equipos, bt_menos_equipos, bt_mas_tiempo, bt_menos_tiempo, bt_mas_cartas, bt_menos_cartas;

    /**
     * Level availability flags written by habilitarDificultad; they start true, so every level can
     * be picked until the first recalculation.
     */
    public static boolean facil = true, normal = true, dificil = true, muyDificil = true, muyFacil = true ;

    public static RequestQueue request;
    public static JsonObjectRequest json;
    /**
     * Card names joined with '#', built up by the responses in obtenerCartasRandom and emptied
     * before each new request round.
     */
    public static String cartasPartida = "";

    public static AdView adview;
    public static FrameLayout adContainerView;
    /**
     * Replaced with another unit id in onCreate when FullscreenActivity.enPruebas is true.
     */
    public static String idAnuncio = "ca-app-pub-0000000000000000/0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nueva_partida);
        // Sets the window fullscreen, so the configuration screen has no status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adContainerView = findViewById(R.id.ad_view_container);
        // When Principal.publicidad is "NO" the banner is never loaded; INVISIBLE still keeps the
        // container's space in the layout.
        if(Principal.publicidad.equals("NO")){
            adContainerView.setVisibility(View.INVISIBLE);
        } else{
            if(FullscreenActivity.enPruebas){
                idAnuncio = "ca-app-pub-3940256099942544/6300978111";
            }
            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    cargarBanner();
                }
            });
        }

        // The queue is kept in a static field because the static obtenerCartasRandom sends through
        // it, so onCreate must run before any request; onDestroy stops it.
        request = Volley.newRequestQueue(getBaseContext());

        totalCartas=findViewById(R.id.txt_numero_cartas_partida);
        equipos=findViewById(R.id.txt_numero_equipos);
        equipos.setText(String.valueOf(numeroEquipos));
        tiempo=findViewById(R.id.txt_tiempo_partida);
        tiempo.setText(String.valueOf(tiempoPartida));

        bt_mas_equipos = findViewById(R.id.bt_sumar_equipos);
        bt_menos_equipos = findViewById(R.id.bt_restar_equipos);
        bt_mas_cartas = findViewById(R.id.bt_sumar_cartas_partida);
        bt_menos_cartas = findViewById(R.id.bt_restar_cartas_partida);

        totalCartas.setText(String.valueOf(numeroCartas));

        bt_mas_tiempo = findViewById(R.id.bt_sumar_tiempo_partida);
        bt_menos_tiempo = findViewById(R.id.bt_restar_tiempo_partida);

        bt_sel_muy_facil = findViewById(R.id.bt_sel_muy_facil);
        bt_sel_facil = findViewById(R.id.bt_sel_facil);
        bt_sel_normal = findViewById(R.id.bt_sel_normal);
        bt_sel_dificil = findViewById(R.id.bt_sel_dificil);
        bt_sel_muy_dificil = findViewById(R.id.bt_sel_muy_dificil);

        Button bt_continuar_nueva_partida = findViewById(R.id.bt_nueva_partida_continuar);
        bt_continuar_nueva_partida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recomputes totalFaciles, totalNormales and totalDificiles from the current count
                // and level before they are sent; clearing cartasPartida keeps names from an
                // earlier round out of the new one.
                comprobarMaximoCartas();
                cartasPartida ="";

                // Each case checks its flag and sends one request per tier its level uses. For
                // example, "Normal" with 45 cards asks for 4 easy, 37 normal and 4 difficult
                // cards.
                switch (nivel){
                    case "MuyFacil":
                        if(muyFacil) {
                            obtenerCartasRandom("f", String.valueOf(totalFaciles), "");
                            // The requests are only queued here, so Equipos starts at once and
                            // cartasPartida fills later, as each response is delivered.
                            Intent nuevaPartida_i = new Intent(NuevaPartida.this, Equipos.class);
                            startActivity(nuevaPartida_i);
                        } else{
                            mostrarDialogoNivel();
                        }
                        break;
                    case "Facil":
                        if(facil) {
                            obtenerCartasRandom("f", String.valueOf(totalFaciles), "");
                            obtenerCartasRandom("n", String.valueOf(totalNormales), "");
                            Intent nuevaPartida_i = new Intent(NuevaPartida.this, Equipos.class);
                            startActivity(nuevaPartida_i);
                        } else{
                            mostrarDialogoNivel();
                        }
                        break;
                    case "Normal":
                        if(normal) {
                            obtenerCartasRandom("f", String.valueOf(totalFaciles), "");
                            obtenerCartasRandom("n", String.valueOf(totalNormales), "");
                            obtenerCartasRandom("d", String.valueOf(totalDificiles), "");
                            Intent nuevaPartida_i = new Intent(NuevaPartida.this, Equipos.class);
                            startActivity(nuevaPartida_i);
                        } else{
                            mostrarDialogoNivel();
                        }
                        break;
                    case "Dificil":
                        if(dificil) {
                            obtenerCartasRandom("n", String.valueOf(totalNormales), "");
                            obtenerCartasRandom("d", String.valueOf(totalDificiles), "");
                            Intent nuevaPartida_i = new Intent(NuevaPartida.this, Equipos.class);
                            startActivity(nuevaPartida_i);
                        } else{
                            mostrarDialogoNivel();
                        }
                        break;
                    case "MuyDificil":
                        if(muyDificil) {
                            obtenerCartasRandom("d", String.valueOf(totalDificiles), "");
                            Intent nuevaPartida_i = new Intent(NuevaPartida.this, Equipos.class);
                            startActivity(nuevaPartida_i);
                        } else{
                            mostrarDialogoNivel();
                        }
                        break;
                }

            }
        });

        bt_mas_equipos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Teams range from 2 to 4: reaching 4 hides the plus button, and anything above 2
                // shows the minus button again.
                numeroEquipos++;

                equipos.setText(String.valueOf(numeroEquipos));

                if(numeroEquipos>2){
                    bt_menos_equipos.setVisibility(View.VISIBLE);
                }
                if(numeroEquipos==4){
                    bt_mas_equipos.setVisibility(View.INVISIBLE);
                }

            }
        });

        bt_menos_equipos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirror of the plus handler: reaching 2 hides minus, and anything below 4 brings
                // plus back.
                numeroEquipos--;

                equipos.setText(String.valueOf(numeroEquipos));

                if(numeroEquipos==2){
                    bt_menos_equipos.setVisibility(View.INVISIBLE);
                }
                if(numeroEquipos<4){
                    bt_mas_equipos.setVisibility(View.VISIBLE);
                }

            }
        });

        bt_mas_cartas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cards grow by 5; at or above maximoCartas the plus button is hidden.
                numeroCartas=numeroCartas+5;
                totalCartas.setText(String.valueOf(numeroCartas));

                if(numeroCartas>10){
                    bt_menos_cartas.setVisibility(View.VISIBLE);
                }
                if(numeroCartas>=maximoCartas){
                    bt_mas_cartas.setVisibility(View.INVISIBLE);
                }

                // Recomputes which levels fit the new count. nivel itself is not changed, so a
                // selected level that no longer fits is caught by its flag when the player
                // continues.
                habilitarDificultad();

                // Hides plus when one more step would pass the total; for example, with 58 cards
                // in total and 55 chosen, 58 < 60 hides it.
                if((Principal.numCartasTotales)<numeroCartas+5){
                    bt_mas_cartas.setVisibility(View.INVISIBLE);
                }
            }
        });

        bt_menos_cartas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cards shrink by 5; at 10 or below minus is hidden, and plus comes back once the
                // count is at or under maximoCartas.
                numeroCartas=numeroCartas-5;
                totalCartas.setText(String.valueOf(numeroCartas));

                if(numeroCartas<=10){
                    bt_menos_cartas.setVisibility(View.INVISIBLE);
                }
                if(numeroCartas<=maximoCartas){
                    bt_mas_cartas.setVisibility(View.VISIBLE);
                }

                habilitarDificultad();

            }
        });

        bt_mas_tiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Time moves in steps of 5. The same checks run in both time handlers: minus is
                // hidden at 20, plus is hidden at 45, and each shows again inside the range.
                tiempoPartida = tiempoPartida +5;

                tiempo.setText(String.valueOf(tiempoPartida));

                if(tiempoPartida>20){
                    bt_menos_tiempo.setVisibility(View.VISIBLE);
                } else if (tiempoPartida==20){
                    bt_menos_tiempo.setVisibility(View.INVISIBLE);
                }

                if(tiempoPartida==45){
                    bt_mas_tiempo.setVisibility(View.INVISIBLE);
                } else if(tiempoPartida<45){
                    bt_mas_tiempo.setVisibility(View.VISIBLE);
                }

            }
        });

        bt_menos_tiempo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses the same visibility rules as the plus-time handler, so either button leaves
                // both in a consistent state.
                tiempoPartida = tiempoPartida -5;

                tiempo.setText(String.valueOf(tiempoPartida));

                if(tiempoPartida>20){
                    bt_menos_tiempo.setVisibility(View.VISIBLE);
                } else if (tiempoPartida==20){
                    bt_menos_tiempo.setVisibility(View.INVISIBLE);
                }

                if(tiempoPartida==45){
                    bt_mas_tiempo.setVisibility(View.INVISIBLE);
                } else if(tiempoPartida<45){
                    bt_mas_tiempo.setVisibility(View.VISIBLE);
                }

            }
        });

        bt_sel_muy_facil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting a level clears every checkmark, draws one at the left of this button,
                // stores the key, and runs comprobarMaximoCartas, which may lower the maximum and
                // show the cards dialog. Unavailable levels only show a notice.
                if(muyFacil) {
                    limpiarSeleccion();

                    Drawable img = bt_sel_muy_facil.getContext().getResources().getDrawable(R.mipmap.ic_check_circle);

                    bt_sel_muy_facil.setCompoundDrawablesWithIntrinsicBounds( img, null, null, null);

                    nivel = "MuyFacil";

                    comprobarMaximoCartas();
                } else{
                    mostrarDialogoNivel();
                }
            }
        });

        bt_sel_facil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same selection steps as the handler above, for the "Facil" key.
                if(facil) {
                    limpiarSeleccion();

                    Drawable img = bt_sel_facil.getContext().getResources().getDrawable(R.mipmap.ic_check_circle);

                    bt_sel_facil.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    nivel = "Facil";

                    comprobarMaximoCartas();
                } else{
                    mostrarDialogoNivel();
                }
            }
        });

        bt_sel_normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same selection steps, for the "Normal" key.
                if(normal) {

                    limpiarSeleccion();

                    Drawable img = bt_sel_normal.getContext().getResources().getDrawable(R.mipmap.ic_check_circle);

                    bt_sel_normal.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    nivel = "Normal";

                    comprobarMaximoCartas();
                } else{
                    mostrarDialogoNivel();
                }
            }
        });

        bt_sel_dificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same selection steps, for the "Dificil" key.
                if(dificil) {
                    limpiarSeleccion();

                    Drawable img = bt_sel_dificil.getContext().getResources().getDrawable(R.mipmap.ic_check_circle);

                    bt_sel_dificil.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    nivel = "Dificil";

                    comprobarMaximoCartas();
                } else{
                    mostrarDialogoNivel();
                }
            }
        });

        bt_sel_muy_dificil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same selection steps, for the "MuyDificil" key.
                if(muyDificil) {
                    limpiarSeleccion();

                    Drawable img = bt_sel_muy_dificil.getContext().getResources().getDrawable(R.mipmap.ic_check_circle);

                    bt_sel_muy_dificil.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);

                    nivel = "MuyDificil";

                    comprobarMaximoCartas();
                }else{
                    mostrarDialogoNivel();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings are static and the totals in Principal can change between visits, so the
        // controls are re-synced every time the screen comes back.
        comprobarEstado();

    }

    @Override
    public void onDestroy() {
        // Stopping the queue stops its dispatchers, so requests still pending are not processed
        // after the activity goes away.
        request.stop();
        super.onDestroy();
    }

    public void comprobarEstado(){

        System.out.println("//TRACEO NUEVA PARTIDA COMPROBAMOS ESTADO");

        cartasPartida = "";

        // Clamps the count to the cards that exist. For example, with 37 cards in total and 45
        // chosen, both the count and maximoCartas become 37, so the count can end up off the
        // 5-step grid.
        if(Principal.numCartasTotales < numeroCartas){
            numeroCartas = Principal.numCartasTotales;

            totalCartas.setText(String.valueOf(numeroCartas));
            maximoCartas = numeroCartas;
            bt_mas_cartas.setVisibility(View.INVISIBLE);
        }
        // Rebuilds both team button states from numeroEquipos alone, using the same limits as the
        // team handlers.
        if(numeroEquipos>2){
            bt_menos_equipos.setVisibility(View.VISIBLE);
        }
        if(numeroEquipos==4){
            bt_mas_equipos.setVisibility(View.INVISIBLE);
        }
        if(numeroEquipos==2){
            bt_menos_equipos.setVisibility(View.INVISIBLE);
        }
        if(numeroEquipos<4){
            bt_mas_equipos.setVisibility(View.VISIBLE);
        }
        // Same minus-cards rules as the handlers: visible above 10, hidden at 10 or below.
        if(numeroCartas>10){
            bt_menos_cartas.setVisibility(View.VISIBLE);
        }
        if(numeroCartas>=maximoCartas){
            bt_mas_cartas.setVisibility(View.INVISIBLE);
        }
        if(numeroCartas<=10){
            bt_menos_cartas.setVisibility(View.INVISIBLE);
        }
        // Shows the plus button again below maximoCartas. The check just below hides it again if
        // the next step of 5 would pass the total.
        if(numeroCartas<maximoCartas){
            bt_mas_cartas.setVisibility(View.VISIBLE);
        }
        if (Principal.numCartasTotales< numeroCartas +5){
            bt_mas_cartas.setVisibility(View.INVISIBLE);
        }

        // Recalculates the level flags for the possibly clamped count before any level is chosen.
        habilitarDificultad();

        // Same time-button rules as the two time handlers.
        if(tiempoPartida>20){
            bt_menos_tiempo.setVisibility(View.VISIBLE);
        } else if (tiempoPartida==20){
            bt_menos_tiempo.setVisibility(View.INVISIBLE);
        }
        if(tiempoPartida==45){
            bt_mas_tiempo.setVisibility(View.INVISIBLE);
        } else if(tiempoPartida<45){
            bt_mas_tiempo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from the posted Runnable after the container is laid out, so getAdSize can read a real
     * width.
     */
    public void cargarBanner() {
        // Create the ad view and an ad request.
        adview = new AdView(this);
        adview.setAdUnitId(idAnuncio);
        // Removing earlier children keeps repeated loads from stacking several banners in the
        // container.
        adContainerView.removeAllViews();
        adContainerView.addView(adview);
        // The ad unit and size must both be set before loadAd is called.
        AdSize adSize = getAdSize();
        adview.setAdSize(adSize);


        // Extras bundle for the Facebook mediation adapter, asking it for its native banner
        // format.
        Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
        AdRequest request = builder.build();


        // Start loading the ad in the background.
        adview.loadAd(request);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        // The width is in pixels; it is divided by density below to get the dp value the adaptive
        // size needs.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // For example, a 1080 px width at density 2.75 gives 392 dp after the float is truncated.
        int adWidth = (int) (adWidthPixels / density);

        // Pass in the ad width to get the size.

        return AdSize
                .getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Removes the left checkmark, and every other compound drawable, from all five level buttons.
     */
    public void limpiarSeleccion(){
        bt_sel_muy_facil.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
        bt_sel_facil.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
        bt_sel_normal.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
        bt_sel_dificil.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
        bt_sel_muy_dificil.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
    }

    public void comprobarMaximoCartas(){

        // Zeroing first means the continue handler sends 0 for any tier the chosen level leaves
        // out.
        totalFaciles = 0;
        totalNormales = 0;
        totalDificiles = 0;

        totalCartas.setText(String.valueOf(numeroCartas));

        if (totalCartas.getText().equals("10")){
            bt_menos_cartas.setVisibility(View.INVISIBLE);
        }

        System.out.println("//TRACEO NUM CARTAS FACILES--> " + Principal.numCartasFaciles);
        System.out.println("//TRACEO NUM CARTAS NORMALES--> " + Principal.numCartasNormales);
        System.out.println("//TRACEO NUM CARTAS DIFICILES--> " + Principal.numCartasDificiles);
        System.out.println("//TRACEO NUM CARTAS TOTALES--> " + Principal.numCartasTotales);

        // Each case splits numeroCartas with integer division and puts the remainder on the
        // dominant tier, matching habilitarDificultad. When the available cards fall short, it
        // lowers maximoCartas, hides plus and asks the player to accept the cap.
        switch (nivel){
            case "MuyFacil":
                    // "MuyFacil" draws every card from the easy tier; for example, with 40 easy
                    // cards and 45 chosen, the maximum becomes 40.
                    if((Principal.numCartasFaciles) < numeroCartas){
                        maximoCartas=Principal.numCartasFaciles;
                        bt_mas_cartas.setVisibility(View.INVISIBLE);
                        mostrarDialogo();
                    } else{
                        totalFaciles = numeroCartas;
                    }
                break;
            case "Facil":
                // A 70/30 split; with 45 cards, 13 are normal and 31 are easy, and the 1 left over
                // goes to easy for 32.
                totalNormales = numeroCartas * 30 / 100;
                totalFaciles = numeroCartas * 70 / 100;
                int resto = numeroCartas - (totalFaciles + totalNormales);
                totalFaciles += resto;

                // The cap and dialog happen only when both tiers are short at the same time.
                if(((Principal.numCartasFaciles) < totalFaciles) && ((Principal.numCartasNormales)< totalNormales)){
                    maximoCartas=totalFaciles + totalNormales;
                    bt_mas_cartas.setVisibility(View.INVISIBLE);
                    mostrarDialogo();
                }
                System.out.println("//TRACEO NUM CARTAS 70/30 FACIL--> " + totalFaciles + totalNormales);
                break;
            case "Normal":
                // A 10/80/10 split; with 45 cards, 4 are easy, 36 are normal and 4 are difficult,
                // and the 1 left over raises normal to 37.
                totalFaciles = numeroCartas * 10 / 100;
                totalNormales = numeroCartas * 80 / 100;
                totalDificiles = numeroCartas * 10 / 100;
                resto = numeroCartas - (totalFaciles + totalNormales + totalDificiles);
                totalNormales += resto;

                // The cap and dialog happen only when all three tiers are short at the same time.
                if(((Principal.numCartasFaciles) < totalFaciles) && ((Principal.numCartasNormales)< totalNormales) && ((Principal.numCartasDificiles)< totalDificiles)){
                    maximoCartas=totalFaciles + totalNormales + totalDificiles;
                    bt_mas_cartas.setVisibility(View.INVISIBLE);
                    mostrarDialogo();
                }
                System.out.println("//TRACEO NUM CARTAS 80/10/10 NORMAL--> " + String.valueOf(totalFaciles + totalNormales + totalDificiles));
                break;
            case "Dificil":
                // A 30/70 split; with 45 cards, 13 are normal and 31 are difficult, and the 1 left
                // over raises difficult to 32.
                totalNormales = numeroCartas * 30 / 100;
                totalDificiles = numeroCartas * 70 / 100;
                resto = numeroCartas - (totalNormales + totalDificiles);
                totalDificiles += resto;

                // The cap and dialog happen only when both tiers are short at the same time.
                if(((Principal.numCartasNormales)< totalNormales) && ((Principal.numCartasDificiles)< totalDificiles)){
                    maximoCartas=totalNormales + totalDificiles;
                    bt_mas_cartas.setVisibility(View.INVISIBLE);
                    mostrarDialogo();
                }
                System.out.println("//TRACEO NUM CARTAS 70/30 DIFICIL--> " + maximoCartas);
                break;
            case "MuyDificil":
                    // "MuyDificil" draws every card from the difficult tier, capped at that tier's
                    // size.
                    if((Principal.numCartasDificiles) < numeroCartas){
                        maximoCartas=Principal.numCartasDificiles;
                        bt_mas_cartas.setVisibility(View.INVISIBLE);
                        mostrarDialogo();
                    }else{
                        totalDificiles = numeroCartas;
                    }
                break;
        }
    }

    /**
     * Recomputes which levels can be chosen for the current numeroCartas, comparing the available
     * counts per tier in Principal against each level's split, with the remainder on the same tier
     * as comprobarMaximoCartas puts it.
     */
    public void habilitarDificultad() {


        // "MuyFacil" fits only if the easy tier alone covers the whole count.
        if((Principal.numCartasFaciles) >= numeroCartas){
            muyFacil = true;
        } else{
            muyFacil = false;
        }

        // Same 70/30 split as comprobarMaximoCartas; for example, 45 cards needs 32 easy and 13
        // normal.
        int normales = numeroCartas * 30 / 100;
        int faciles = numeroCartas * 70 / 100;
        faciles += numeroCartas - (normales + faciles);

        System.out.println("//TRACEO 30% NORMALES--> " + normales);
        System.out.println("//TRACEO 70% FACILES--> " + faciles);


        // "Facil" fits when each of its two tiers has at least its share.
        if(((Principal.numCartasFaciles) >= faciles) && ((Principal.numCartasNormales)>= normales) ){
            facil = true;
        } else{
            facil = false;
        }

        // Same 10/80/10 split, remainder on normal; for example, 45 cards needs 4, 37 and 4.
        faciles = numeroCartas * 10 / 100;
        normales = numeroCartas * 80 / 100;
        int  dificiles = numeroCartas * 10 / 100;
        normales += numeroCartas - (faciles + normales + dificiles);


        System.out.println("//TRACEO 10% FACILES--> " + faciles);
        System.out.println("//TRACEO 80% NORMALES--> " + normales);
        System.out.println("//TRACEO 10% DIFICILES--> " + dificiles);



        if(((Principal.numCartasFaciles) >= faciles) && ((Principal.numCartasNormales)>= normales) && ((Principal.numCartasDificiles)>= dificiles)){
            normal = true;
        } else{
            normal = false;
        }

         // Same 30/70 split, remainder on difficult; for example, 45 cards needs 13 normal and 32
         // difficult.
         normales = numeroCartas * 30 / 100;
         dificiles = numeroCartas * 70 / 100;
         dificiles += numeroCartas - (normales + dificiles);

        System.out.println("//TRACEO 30% NORMALES--> " + normales);
        System.out.println("//TRACEO 70% DIFICILES--> " + dificiles);

        if(((Principal.numCartasNormales)>= normales) && ((Principal.numCartasDificiles)>= dificiles)){
            dificil = true;
        } else{
            dificil = false;
        }

        // "MuyDificil" fits only if the difficult tier alone covers the whole count.
        if((Principal.numCartasDificiles) >= numeroCartas){
            muyDificil = true;
        }else{
            muyDificil = false;
        }

        System.out.println("//TRACEO DIFICULTADES HABILITADAS--> MUY FACIL: " + muyFacil + " FACIL: " + facil + " NORMAL: " + normal + " DIFICIL: " + dificil + " MUY DIFICIL: " + muyDificil);
    }

    /**
     * Notice only: its button does nothing, and nivel keeps its earlier value.
     */
    public void mostrarDialogoNivel(){
        new AlertDialog.Builder(NuevaPartida.this)
                .setTitle(R.string.aviso)
                .setMessage(R.string.aviso_nivel_no_disponible)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                })
                .show();
    }

    /**
     * The new cap takes effect only when the player accepts; until then numeroCartas can be above
     * maximoCartas.
     */
    public void mostrarDialogo(){
        new AlertDialog.Builder(NuevaPartida.this)
                .setTitle(R.string.aviso)
                .setMessage(R.string.aviso_max_cartas)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Applies the cap to the count and its label.
                        numeroCartas = maximoCartas;
                        totalCartas.setText(String.valueOf(maximoCartas));
                    }
                })
                .show();
    }

    public static void obtenerCartasRandom(String nivel, String cartas, String repeticion){

        // Principal.mazosActivos uses '#' as its separator, and the service takes a
        // comma-separated list.
        String mazos = Principal.mazosActivos.replace("#", ",");

        // nivel here is a tier letter ("f", "n" or "d"), cantidad is the count for that tier, and
        // revancha is sent empty by every call in this class.
        String url =Principal.url + "wsObtenerCartasRandom.php?mazos=" + mazos + "&nivel=" +nivel + "&cantidad=" + cartas + "&idioma=" + FullscreenActivity.idioma + "&revancha=" + repeticion;

        // Spaces are the only characters encoded; other characters in the values go into the URL
        // unchanged.
        url = url.replace(" ","%20");

        System.out.println("//TRACEO URL --> " + url);

        // The static json field is overwritten on each call, but each request object is queued on
        // its own, so several calls in a row all go out.
        json=new JsonObjectRequest(Request.Method.GET,url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // optJSONArray returns null when "cartas" is missing or is not an array; a null or
                // empty array appends nothing.
                JSONArray jsonArray = response.optJSONArray("cartas");

                try{

                    if(jsonArray != null && jsonArray.length()>0){
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject jsonobject = jsonArray.getJSONObject(i);
                            // Each name is followed by '#'; for example, two cards X and Y append
                            // "X#Y#". With several tier requests, names are added in the order the
                            // responses arrive.
                            cartasPartida = cartasPartida + jsonobject.getString("nombre_ca") + "#";
                        }

                        System.out.println("//TRACEO CARTAS PARTIDA --> " + cartasPartida);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and cartasPartida stays as it was.
                System.out.println("//TRACEO ERROR obtenerCartasRandom --> " + error.getMessage());
            }
        });

        request.add(json);
    }

}
