/*
 * Runs the game's main menu: it identifies the player, loads their sphere balance, decks and ad
 * state from a PHP web service, and sends the menu buttons to dialogs, web pages and other
 * screens. Every server call is a GET built by string concatenation and added to one shared Volley
 * queue, so results arrive later through anonymous listeners that write into static fields and
 * widgets. Start-up runs onCreate, then login, which starts the user-data, installed-apps and deck
 * queries; deck queries lead into card counting, and user data leads into the daily and welcome
 * rewards. Point changes are applied locally first and then sent with actualizarPuntos or
 * quitarPublicidad, and most actions also log a row through historial.
 */
package com.alrira.guessit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class also implements Volley's listener interfaces, but every request built here passes its
 * own anonymous listeners; the class-level callbacks only toast an error or do nothing.
 */
public class Principal extends AppCompatActivity implements Response.Listener<JSONObject>, Response.ErrorListener {
    public static final String TAG = "// TRACEO --> ";
    private static final String APP = "GUESS IT: ";
    /**
     * One '#'-separated string per app to advertise, filled by mostrarApps and handed to
     * appAdapter; mostrarApps and recompensaBienvenida both clear it before querying.
     */
    public ArrayList<String> enlace = new ArrayList<>();
    public Button bt_sesion;
    /**
     * The single Volley queue, created in onCreate; every request method adds to it, so none of
     * them may run before onCreate has assigned it.
     */
    public static RequestQueue request;
    /**
     * Holds only the most recently built request: each method overwrites it and queues it at once,
     * so reassigning it does not affect requests already in the queue.
     */
    public static JsonObjectRequest json;
    /**
     * Session state shared by the static methods. id_user is the key in every server URL;
     * mazosActivos and mazosComprados hold deck IDs joined with '#'; appsInstaladas holds IDs each
     * wrapped as '#id#' and starts with this app's own ID, so mostrarApps never offers the running
     * app; esferasPromocion stays empty until a promotion row is found.
     */
    public static String titulo = "", conexiones = "", id_user = "", nombre_usuario = "", URL = "", consulta = "", respuesta = "",
            esferasPromocion = "", appsInstaladas = "#AP00000005#", mazosActivos = "", mazosComprados = "";
    public static Button obtener_esferas;
    /**
     * Base address put in front of every web-service script name in this class.
     */
    public static String url = "https://bd.appsite.example/";
    /**
     * The balance is kept in three counters: each earning adds to puntosActuales and
     * puntosTotales, each spend moves the amount from puntosActuales into puntosGastados, and
     * actualizarPuntos sends all three to the server.
     */
    public static int puntosActuales;
    public static int puntosTotales;
    public static int puntosGastados;
    /**
     * Rewarded videos counted for the current date, loaded by controlAnuncios and increased in
     * obtenerRecompensa; the video buttons refuse to show an ad once it reaches 10.
     */
    public static int anunciosVistos;
    /**
     * Card counts by difficulty, summed over the active decks by consultarCantidadCartas; only a
     * numCartasTotales above zero lets a new game start.
     */
    public static int numCartasDificiles, numCartasFaciles, numCartasNormales, numCartasTotales;
    public static String publicidad = ""; // indica con SI o NO si el usuario tiene quitada la publicidad por precio
    /**
     * The loaded rewarded ad, or null while none is ready; it is set on load and cleared when the
     * ad is dismissed, so each showing needs a fresh load.
     */
    private RewardedAd mRewardedVideoAd;
    /**
     * Container for the banner; cargarBanner and getAdSize both read it, so it must be assigned
     * before either runs.
     */
    public static FrameLayout adContainerView;
    /**
     * Shows the balance; several reward paths parse its text back into puntosActuales, so it must
     * always hold a plain integer.
     */
    public static TextView txt_numero_esferas;
    /**
     * Ad unit used by the banner that cargarBanner builds.
     */
    public static String idAnuncio = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    /**
     * AdView
     */
    public static AdView adview;
    /**
     * Holds the advertising area, hidden when the user record says publicidad is NO.
     */
    public static LinearLayout lay_publi;
    /**
     * Fixed movement labels passed as the first argument of historial, so each kind of action is
     * stored under the same name.
     */
    public static final String TAG_INICIAR_PARTIDA = "Partida iniciada";
    public static final String TAG_ABORTAR_PARTIDA = "Abortar Partida";
    public static final String TAG_USUARIO_CREADO = "Usuario creado";
    public static final String TAG_SESION_INICIADA = "Sesion iniciada";
    public static final String TAG_PARTIDA_FINALIZADA = "Fin partida";
    public static final String TAG_CIERRE_SESION = "Sesion cerrada";
    public static final String TAG_RECOMPENSA_DIARIA = "Recompensa diaria recogida";
    public static final String TAG_COMPRA_MAZO = "Compra mazo";
    public static final String TAG_QUITAR_PUBLICIDAD = "Quitar publicidad";
    public static final String TAG_VER_CARTAS_MAZO = "Ver cartas mazo";
    /**
     * Sign-in client with default options; in this class only signOut uses it.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Builds the menu and starts the session. The request queue is created before login because
     * login queues history and data requests at once. The balance TextView is looked up after
     * login; this works because Volley delivers responses on the main thread only after onCreate
     * has returned. Each button builds its dialog on every click, so no dialog state carries over
     * between openings.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);
        mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Full-screen flag for the window; hideSystemUI adds the navigation bar once the window
        // has focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN); // quitamos la barra de estado
        // Starts loading a rewarded video early so one may be ready when a spheres dialog opens;
        // the dialogs load again because a shown ad is discarded when it is dismissed.
        cargarVideoRecompensa();
        request = Volley.newRequestQueue(getBaseContext());
        lay_publi = findViewById(R.id.lay_publi);
        bt_sesion = findViewById(R.id.bt_sesion);
        // Shows whatever name is stored from an earlier session until login and the user query
        // replace it.
        bt_sesion.setText(nombre_usuario);
        obtenerHora();
        login();

        obtener_esferas = findViewById(R.id.bt_esferas);
        obtener_esferas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each opening asks for a fresh video, since the previous one is set to null once
                // dismissed.
                cargarVideoRecompensa();
                final Dialog customDialog = new Dialog(Principal.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.setCancelable(true);
                customDialog.setContentView(R.layout.dialogo_esferas);
                Button video = customDialog.findViewById(R.id.bt_ver_video);
                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        // The ad is shown only when one has loaded and fewer than 10 have been
                        // watched for the date; otherwise the tap does nothing and the dialog
                        // stays open. The reward callback runs obtenerRecompensa, which credits
                        // the spheres and counts the view.
                        if (mRewardedVideoAd != null) {
                            if(anunciosVistos < 10) {
                                mRewardedVideoAd.show(Principal.this,
                                        item -> obtenerRecompensa());
                                customDialog.dismiss();
                            }
                        }
                    }
                });

                Button bt_apps = customDialog.findViewById(R.id.bt_apps);
                bt_apps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        // Logs the visit, then opens the developer page in the store through an
                        // ACTION_VIEW intent.
                        historial("Acceso a Apps", "", "0");
                        String direccionWeb = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=es&gl=US";
                        Uri uri = Uri.parse(direccionWeb);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });

                customDialog.show();
            }
        });

        txt_numero_esferas = findViewById(R.id.txt_num_esferas);

        bt_sesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Alias dialog: the entered text goes to cambioAlias, which changes the button
                // only if the server accepts it.
                final Dialog customDialog = new Dialog(Principal.this);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setCancelable(true);
                customDialog.setContentView(R.layout.dialogo_cambio_nombre);
                Button bt_cancelar = customDialog.findViewById(R.id.bt_cancelar_cambio);
                final EditText ali = customDialog.findViewById(R.id.txt_cambio_nombre);

                Button aceptar = customDialog.findViewById(R.id.bt_cambio_nombre);
                aceptar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        cambioAlias(ali.getText().toString());
                        // cambioAlias only queues a request, so at this point the button still
                        // shows the old alias and the log stores "old --> new"; the entry is
                        // written even if the server later rejects the alias.
                        Principal.historial("Cambio de nombre", bt_sesion.getText().toString()+" --> "+ ali.getText().toString(), "0");
                        customDialog.dismiss();
                    }
                });

                bt_cancelar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        customDialog.dismiss();
                    }
                });

                customDialog.show();
            }
        });

        findViewById(R.id.bt_quitar_publi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a video in case the user reaches the video button from this dialog, and
                // logs the visit before the dialog is built.
                cargarVideoRecompensa();
                historial("Acceso a quitar publicidad", "", "0");
                final Dialog customDialog = new Dialog(Principal.this);
                customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDialog.setCancelable(true);
                customDialog.setContentView(R.layout.dialogo_quitar_publicidad);

                // Botón para canjear las esferas por la retirada de la publicidad
                Button bt_canjear_esferas = customDialog.findViewById(R.id.bt_canjear_esferas);
                bt_canjear_esferas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        // Removing ads costs 20000 spheres, checked against the local balance:
                        // 25000 leaves 5000 and adds 20000 to puntosGastados.
                        if(puntosActuales >= 20000) {
                            new AlertDialog.Builder(Principal.this)
                                    .setTitle(R.string.confirmacion_canjear)
                                    .setPositiveButton(R.string.SI, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The counters change before quitarPublicidad because
                                            // that method sends their current values; after
                                            // logging, the menu activity is closed.
                                            puntosActuales = puntosActuales - 20000;
                                            puntosGastados = puntosGastados + 20000;
                                            quitarPublicidad();
                                            historial("Quitar Publicidad", "COMPRA", "20000");
                                            Principal.this.finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.NO, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) { }
                                    })
                                    .show();
                        } else {
                            // With fewer than 20000 spheres only an informational alert is shown
                            // and nothing changes.
                            new AlertDialog.Builder(Principal.this)
                                    .setTitle(R.string.no_hay_esferas)
                                    .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {  }
                                    }).show();
                        }
                    }
                });

                Button bt_publi_cancel = customDialog.findViewById(R.id.bt_cancelar_publicidad);
                bt_publi_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        customDialog.dismiss();
                    }
                });

                // Vamos al cuadro emergente para canjear más esferas
                Button bt_publi_obtener_esferas = customDialog.findViewById(R.id.bt_consigue_esferas);
                bt_publi_obtener_esferas.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        // Closes this dialog first, then clicks the spheres button in code so its
                        // dialog takes this one's place.
                        customDialog.dismiss();
                        obtener_esferas.callOnClick(); // Abrimos el cuadro de conseguir esferas
                    }
                });

                Button bt_publi_video = customDialog.findViewById(R.id.bt_ver_video);
                bt_publi_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        // Same rule as the spheres dialog: show only a loaded ad while fewer than
                        // 10 have been watched, and close the dialog only when an ad was shown.
                        if (mRewardedVideoAd != null) {
                            if(anunciosVistos < 10) {
                                mRewardedVideoAd.show(Principal.this, item -> obtenerRecompensa());
                                customDialog.dismiss();
                            }
                        }
                    }
                });

                Button bt_publi_apps = customDialog.findViewById(R.id.bt_apps);
                bt_publi_apps.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View vista) {
                        historial("Acceso a Apps", "", "0");
                        String direccionWeb = "https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID&hl=es&gl=US";
                        Uri uri = Uri.parse(direccionWeb);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);

                    }
                });

                customDialog.show();
            }

        });

        Button bt_novedades = findViewById(R.id.bt_novedades);
        bt_novedades.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String direccionWeb;
                // The news page depends on the language code held in FullscreenActivity; only "es"
                // gets the first address.
                if(FullscreenActivity.idioma.equals("es"))
                    direccionWeb = "https://appweb.example/guess-it-adivina-la-carta";
                else
                    direccionWeb = "https://appsite.example/blog";

                historial("Acceso a novedades", "", "0");
                Uri uri = Uri.parse(direccionWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        Button bt_ayuda = findViewById(R.id.bt_ayuda);
        bt_ayuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String direccionWeb;
                // Both branches open the same help page, whatever the language.
                if(FullscreenActivity.idioma.equals("es"))
                    direccionWeb = "https://appweb.example/guess-it-adivina-la-carta-app/";
                else
                    direccionWeb = "https://appweb.example/guess-it-adivina-la-carta-app/";

                historial("Acceso a ayuda", "", "0");
                Uri uri = Uri.parse(direccionWeb);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        final Button bt_salir = findViewById(R.id.bt_salir);
        bt_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(Principal.this)
                        .setTitle(R.string.titulo_salir)
                        .setPositiveButton(R.string.aceptar_politicas, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishing the activity after confirmation leaves the menu
                                // screen.
                                Principal.this.finish();
                            }
                        })
                        .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
            }
        });

        final Button bt_ajustes = findViewById(R.id.bt_ajustes);
        bt_ajustes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings button opens the Cartas screen.
                Intent intent = new Intent(Principal.this, Cartas.class);
                startActivity(intent);
            }
        });

        final Button bt_nueva_partida = findViewById(R.id.bt_nueva_partida);
        bt_nueva_partida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("//TRACEO NUMCARTASTOTALES --> " + Principal.numCartasTotales);
                // A game starts only when the active decks hold at least one card. The count is
                // filled asynchronously by consultarCantidadCartas, so a tap before its response
                // arrives sees the previous value, which starts at 0 and leads to the warning.
                if(Principal.numCartasTotales >0) {
                    Intent intent = new Intent(Principal.this, NuevaPartida.class);
                    startActivity(intent);
                } else {
                    new AlertDialog.Builder(Principal.this)
                            .setTitle(R.string.aviso)
                            .setMessage(R.string.aviso_mazos_activos)
                            .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Applies immersive mode again whenever the window regains focus, for example after a dialog
     * or another app covered it, since the system bars can return in those cases.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            hideSystemUI();
        }
    }

    private void hideSystemUI() {
        // Sticky immersive flags hide both the status and navigation bars while content is laid
        // out as if they were absent; a swipe shows the bars briefly without clearing the flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Device-based session: the user key is the device identifier from FullscreenActivity and the
     * name is fixed to "USER" until the server record supplies the alias. It then queues history,
     * user data, installed apps and both deck queries, whose responses can arrive in any order.
     */
    public void login(){
        id_user = FullscreenActivity.id_disp;
        nombre_usuario = "USER";

        Log.d(Principal.TAG, "DATOS USUARIO: " + id_user + " - " + nombre_usuario);
        this.bt_sesion.setText(nombre_usuario);
        historial(Principal.TAG_SESION_INICIADA, "", "0");
        cargarDatosUser();
        appsInstaladasUser();
        consultarMazosComprados();
        consultarMazosAdquiridos();
    }

    /**
     * Request code that onActivityResult checks to recognise a sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;

    /**
     * Handles only results that carry RC_SIGN_IN; all others go to the superclass alone.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * Reads the account from the finished sign-in task, using its ID as the server key and its
     * display name as the alias, then reloads the same data as login except the installed-apps
     * query. On ApiException it falls back to login, so the session goes on under the device
     * identifier.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            id_user = account.getId();
            nombre_usuario = account.getDisplayName();

            // With no display name, the name is "USER" followed by FullscreenActivity.fecha and
            // hora; at 09:05:07 the time part is "090507".
            if(nombre_usuario == null || nombre_usuario.equals(""))
                nombre_usuario = "USER" + FullscreenActivity.fecha + FullscreenActivity.hora;

            Log.d(Principal.TAG, "DATOS USUARIO: " + id_user + " - " + nombre_usuario);
            this.bt_sesion.setText(nombre_usuario);
            historial(Principal.TAG_SESION_INICIADA, "", "0");
            cargarDatosUser();
            consultarMazosComprados();
            consultarMazosAdquiridos();

        } catch (ApiException e) {
            Log.w(Principal.TAG, "signInResult:failed code=" + e.getStatusCode());
            login();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Shows the Volley error text in a long toast.
        Toast.makeText(getBaseContext(),error.toString(),Toast.LENGTH_LONG).show();
    }

    // Funciones

    /**
     * Función que inserta en la tabla histórico el registro de las acciones realizadas
     * @param movimiento
     * @param observaciones
     * @param cantidad
     */
    public static void historial(final String movimiento, final String observaciones, final String cantidad)
    {
        // Refreshes hora just before the URL is built, so each entry gets the time of the action;
        // fecha is whatever FullscreenActivity holds.
        Principal.obtenerHora();
        // Only observaciones is percent-encoded with Uri.encode; movimiento and cantidad go in
        // raw, and only their spaces are replaced afterwards.
        String URL = Principal.url + "wsHistorial.php?"+
                "id=" +Principal.id_user+
                "&idApp=AP00000005" +
                "&fecha=" +FullscreenActivity.fecha+
                "&hora=" +FullscreenActivity.hora +
                "&movimiento=" +movimiento +
                "&observaciones=" +Uri.encode(observaciones) +
                "&cantidad=" +cantidad;
        // Spaces left in the raw parameters, such as in "Sesion iniciada", become %20 so the URL
        // can be requested.
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        // Both listeners are empty, so a failed log entry is neither retried nor reported.
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {

            }
        },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) { }
                });
        request.add(json);
    }

    /**
     * Función para obtener la información del usuario en particular. Si existe cargará los datos,
     * si no lo creará en la BD
     *
     */
    public void cargarDatosUser() {
        // The server answers with a "usuarios" array whose first row has id "0" when no user with
        // this key exists.
        String URL = Principal.url+"wsExisteUsuario.php?id=" + Principal.id_user;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("usuarios");
                JSONObject jsonObject = null;

                try {
                    jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    // An id of "0" sends the flow to crearUsuario, which registers the user and
                    // shows the welcome dialog; any other id means the row holds alias, balance
                    // and ad flag.
                    if (jsonObject.getString("id").equals("0")) {
                        crearUsuario();
                    } else {
                        bt_sesion.setText(jsonObject.getString("alias"));
                        txt_numero_esferas.setText(jsonObject.getString("puntos"));
                        // These assignments overwrite the local counters with the server values.
                        puntosActuales = jsonObject.getInt("puntos");
                        puntosTotales = jsonObject.getInt("puntosTotales");
                        puntosGastados = jsonObject.getInt("puntosGastados");
                        publicidad = jsonObject.getString("publicidadGuessit"); // SI, no ha quitado la publicidad. NO, si la ha quitado
                        if (publicidad.equals("NO")) {
                            lay_publi.setVisibility(View.GONE);
                        } else {
                            lay_publi.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs in both branches, so the daily and welcome checks are queued only after
                    // this response, though crearUsuario's own request may still be pending.
                    recompensaDiaria();
                    usuarioDeOtraApp();

                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
        // controlAnuncios is queued right after the user query, not from its response, so both
        // requests are in flight together.
        controlAnuncios(); // una vez cargada la consulta de los datos del usuario, consultamos los anuncios vistos
    }

    /**
     * Loads the ad count for this user, app and date; a first row with idUser "0" means no record,
     * and anunciosVistos then keeps its current value.
     */
    public void controlAnuncios() {
        String URL = Principal.url+"wsControlAnuncios.php?idUser=" + Principal.id_user +
                "&idApp=AP00000005" +
                "&fecha=" + FullscreenActivity.fecha;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("anuncios");
                JSONObject jsonObject = null;

                try {
                    jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    if (!jsonObject.getString("idUser").equals("0")) {
                        anunciosVistos = jsonObject.getInt("anunciosVistos");
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que actualiza la tabla ver anuncios para actualizar los vistos
     */
    public static void actualizarControlAnuncios(){
        // Sends the local anunciosVistos as the new total for the date, so obtenerRecompensa
        // increments it before calling this; the response is ignored.
        String URL = Principal.url+"wsActualizarControlAnuncios.php?" +
                "idUser=" +Principal.id_user +
                "&idApp=AP00000005" +
                "&fecha=" + FullscreenActivity.fecha +
                "&cantidad=" + String.valueOf(anunciosVistos);
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Builds mazosComprados from every deck the user owns, active or not. It is reset before the
     * request is queued, so between the call and the response it reads as empty.
     */
    public static void consultarMazosComprados() {
        String URL = Principal.url+"wsConsultarMazosAdquiridos.php?idUser=" + Principal.id_user ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        mazosComprados="";

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("resultado");
                JSONObject jsonObject = null;

                try {
                    // An empty result leaves mazosComprados empty, since it was cleared before the
                    // request.
                    if(json.length() > 0){
                        for(int i=0; i<json.length(); i++) {
                            // cargo las variables con los datos del archivo json
                            jsonObject = json.getJSONObject(i);
                            mazosComprados += jsonObject.getString("idMZ")+"#";
                        }
                        // Drops the trailing '#': rows A and B give "A#B#", stored as "A#B".
                        if(!mazosComprados.equals(""))
                            mazosComprados = mazosComprados.substring(0, mazosComprados.length()-1);
                        System.out.println("//TRACEO MAZOS COMPRADOS --> " + mazosComprados);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR consultarMazosComprados --> " + error.getMessage());

            }
        });
        request.add(json);
    }

    /**
     * Queries the same owned-decks script but keeps only rows whose activo is "SI", then recounts
     * the cards of those decks.
     */
    public static void consultarMazosAdquiridos() {
        String URL = Principal.url+"wsConsultarMazosAdquiridos.php?idUser=" + Principal.id_user ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("resultado");
                JSONObject jsonObject = null;
                mazosActivos =""; // con cada respuesta, para no juntar dos consultas seguidas

                try {
                    // With no rows mazosActivos stays empty, and the recount then matches no deck
                    // and leaves every counter at zero.
                    if(json.length() > 0){
                        for(int i=0; i<json.length(); i++) {
                            // cargo las variables con los datos del archivo json
                            jsonObject = json.getJSONObject(i);
                            // Rows A (SI), B (NO) and C (SI) give "A#C#", trimmed below to "A#C".
                            if(jsonObject.getString("activo").equals("SI")) {
                                mazosActivos += jsonObject.getString("idMZ") + "#";
                            }
                        }
                        if(!mazosActivos.equals("")) {
                            mazosActivos = mazosActivos.substring(0, mazosActivos.length() - 1);
                        }
                        System.out.println("//TRACEO MAZOS ACTIVOS --> " + mazosActivos);
                    }
                    consultarCantidadCartas(); // también sin mazos activos, para dejar los contadores a cero
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR consultarMazosAdquiridos --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Sends the new active flag for one deck in the selected category; on success it reloads the
     * active decks, which lead into consultarCantidadCartas so the card totals follow the change.
     * On failure nothing is reloaded.
     */
    public static void activarDesactivarMazos(String idMazo, String activo) {
        String URL = Principal.url+"wsActivarDesactivarMazos.php?" +
                "idUser=" +Principal.id_user +
                "&idCT=" +FullscreenActivity.categoriaSel +
                "&idMZ=" +idMazo +
                "&activo=" +activo;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                consultarMazosAdquiridos();
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que registra en el servidor la compra del mazo y descuenta su coste
     * @param idMazo
     * @param coste
     */
    public static void comprarMazo(String idMazo, int coste) {
        // Registers the purchase on the server for the selected category; the response is ignored.
        String URL = Principal.url+"wsComprarMazos.php?" +
                "idUser=" +Principal.id_user +
                "&idCT=" +FullscreenActivity.categoriaSel +
                "&idMZ=" +idMazo;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
        // The cost is deducted as soon as the request is queued, without waiting for the server,
        // and the new values reach the server only through actualizarPuntos or quitarPublicidad. A
        // balance of 500 and a cost of 300 leave 200 and add 300 to puntosGastados.
        puntosActuales = puntosActuales - coste;
        puntosGastados = puntosGastados + coste;
    }

    /**
     * Función que actualiza en el servidor los puntos del usuario
     */
    public static void actualizarPuntos(){
        // The three counters are read when the URL is built, so a later local change needs another
        // call to be sent.
        String URL = Principal.url+"wsActualizarPuntos.php?" +
                "idUser=" +Principal.id_user +
                "&puntos=" +String.valueOf(puntosActuales) +
                "&puntosGastados=" +String.valueOf(puntosGastados)+
                "&puntosTotales=" +String.valueOf(puntosTotales);
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) { }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) { System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage()); }
        });
        // The label shows the new balance before the request is queued, whatever the server
        // answers.
        txt_numero_esferas.setText(String.valueOf(Principal.puntosActuales));
        request.add(json);
    }

    /**
     * Función para crear el usuario y asignar el alias correspondiente
     */
    public void crearUsuario() {
        // Registration is sent only for a non-empty user ID; otherwise a login error alert
        // appears.
        if (!id_user.equals("") && id_user != null) {
            String URL = Principal.url+"wsNuevoUsuario.php?" +
                    "id=" +id_user +
                    "&alias=" +nombre_usuario +
                    "&idioma=" +FullscreenActivity.idioma +
                    "&app=GUESSIT";
            URL = URL.replace(" ", "%20");
            System.out.println("//TRACEO URL --> " + URL);

            json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
                @Override
                public void onResponse(JSONObject response) {
                    JSONArray json = response.optJSONArray("usuarios");
                    JSONObject jsonObject = null;

                    try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                        // A returned row whose id is not "0" holds the new record, which replaces
                        // alias, balance and ad flag; the history entry is written whether or not
                        // the row had data.
                        if(!jsonObject.getString("id").equals("0")) {
                            bt_sesion.setText(jsonObject.getString("alias"));
                            txt_numero_esferas.setText(jsonObject.getString("puntos"));
                            puntosActuales = jsonObject.getInt("puntos");
                            puntosTotales = jsonObject.getInt("puntosTotales");
                            puntosGastados = jsonObject.getInt("puntosGastados");
                            publicidad = jsonObject.getString("publicidadGuessit");
                        }
                        Principal.historial(TAG_USUARIO_CREADO, "GUESS IT", "0");
                    } catch (JSONException e) { e.printStackTrace(); }
                }
            },new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
                }
            });
            request.add(json);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.titulo_error_login)
                    .setMessage(R.string.error_usuario)
                    .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {  }
                    }).show();
        }
        // The welcome dialog is shown in both branches and at once, without waiting for the
        // registration response.
        final Dialog customDialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialogo_bienvenida);
        Button bt_bienvenida_ok = customDialog.findViewById(R.id.bt_bienvenida_ok);
        bt_bienvenida_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vista) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Función que consulta la hora y la guarda en la variable FullscreenActivity.hora.
     */
    public static void obtenerHora(){
        // Builds hora as six digits HHmmss with each part zero-padded: 9:05:07 gives "090507" and
        // 14:30:00 gives "143000".
        Calendar cal = Calendar.getInstance();
        FullscreenActivity.hora = cal.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) : String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        FullscreenActivity.hora += cal.get(Calendar.MINUTE)< 10 ? "0" + String.valueOf(cal.get(Calendar.MINUTE)) : String.valueOf(cal.get(Calendar.MINUTE));
        FullscreenActivity.hora += cal.get(Calendar.SECOND)< 10 ? "0" + String.valueOf(cal.get(Calendar.SECOND)) : String.valueOf(cal.get(Calendar.SECOND));
    }

    /**
     * Función que comprueba las apps que esta instaladas
     */
    public void appsInstaladasUser() {
        // Appends each app the user has installed to appsInstaladas as "#id#"; with a row X the
        // string becomes "#AP00000005##X#". Each response appends without clearing, so a second
        // call repeats IDs, which the indexOf test in mostrarApps still finds.
        String URL = Principal.url+"wsConsultarAppsUsuario.php?idioma="+FullscreenActivity.idioma+"&idUser="+ Principal.id_user;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("resumen");
                JSONObject jsonObject = null;

                try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    System.out.println("//TRACEO REGISTROS APPS --> " + json.length());
                    if(json.length() > 0){
                        for(int i=0; i<json.length(); i++) {
                            // cargo las variables con los datos del archivo json
                            jsonObject = json.getJSONObject(i);
                            appsInstaladas += "#" +jsonObject.getString("idApp")+"#";
                        }
                        System.out.println("//TRACEO APPS INTALADAS --> " + appsInstaladas);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que determina si es el primer acceso y muestra un diálogo de bienvenida con la imagen y los puntos
     */
    public void recompensaDiaria() {
        // The server returns count(idUser) for this user, app and date; a count of exactly 1
        // counts as the first access of the day and grants 15 spheres.
        String URL = Principal.url+"wsPrimerAccesoDia.php?idUser=" + Principal.id_user + "&idApp=AP00000005" + "&fecha="+ FullscreenActivity.fecha ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("accesos");
                JSONObject jsonObject = null;

                try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    System.out.println("//TRACEO CONTADOR DE ACCESOS --> " + jsonObject.getInt("count(idUser)"));
                    if(jsonObject.getInt("count(idUser)")==1) {
                        final Dialog customDialog = new Dialog(Principal.this);
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        customDialog.setCancelable(true);
                        customDialog.setContentView(R.layout.dialogo_bienvenida);
                        TextView txt_titulo = customDialog.findViewById(R.id.txt_titulo_dialogo_bienvenida);
                        txt_titulo.setText(getString(R.string.recompensa));
                        TextView txt_desc = customDialog.findViewById(R.id.txt_desc_dialogo_bienvenida);
                        txt_desc.setText(getString(R.string.recompensa_diaria));
                        TextView txt_cantidad = customDialog.findViewById(R.id.txt_bienvenida_cantidad);
                        // The new balance starts from the displayed number, not from
                        // puntosActuales: a label showing 120 gives 135. puntosTotales also rises
                        // by 15, and the counters are sent before the history row is queued.
                        puntosActuales = Integer.parseInt(txt_numero_esferas.getText().toString()) + 15;
                        puntosTotales = puntosTotales + 15;
                        actualizarPuntos();
                        historial("Recompensa Diaria", "RECOMPENSA", "15");
                        txt_cantidad.setText("15");

                        Button bt_dialogo_ok = customDialog.findViewById(R.id.bt_bienvenida_ok);

                        bt_dialogo_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View vista) {
                                customDialog.dismiss();
                            }
                        });

                        customDialog.show();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     *  Función que determina si el usuario ha instalado alguna vez otra app diferente a la actual
     */
    public void usuarioDeOtraApp() {
        // When the returned count(idUser) equals the string "1", recompensaBienvenida grants the
        // welcome spheres; any other count does nothing.
        String URL = Principal.url+"wsUsuarioOtrasApp.php?idUser=" + Principal.id_user + "&idApp=AP00000005" ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("usuarios");
                JSONObject jsonObject = null;

                try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    System.out.println("//TRACEO USUARIO OTRA APP --> " + jsonObject.getString("count(idUser)"));
                    if(jsonObject.getString("count(idUser)").equals("1")) {
                        recompensaBienvenida();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que le da esferas de regalo si ya ha instalado otra app diferente a la actual.
     */
    public void recompensaBienvenida() {
        // Reads the app catalogue to find this app's own reward: esferas is the normal welcome
        // amount and, when promocion is "SI", esferasPromocion takes its place.
        String URL = Principal.url+"wsConsultarApps.php?idioma="+ FullscreenActivity.idioma ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        enlace.clear();

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("apps");
                JSONObject jsonObject = null;

                try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    System.out.println("//TRACEO REGISTROS APPS --> " + json.length());
                    if(json.length() > 0){
                        // esferasApp stays 0 if no row carries this app's ID, and the dialog then
                        // shows 0.
                        int esferasApp=0;
                        for(int i=0; i<json.length(); i++) {
                            // cargo las variables con los datos del archivo json
                            jsonObject = json.getJSONObject(i);
                            if(jsonObject.getString("idApp").equals("AP00000005")) {
                                esferasApp = Integer.parseInt(jsonObject.getString("esferas"), 10);
                                System.out.println("//TRACEO VALOR ESFERAS APP --> " + esferasApp);
                                if(jsonObject.getString("promocion").equals("SI"))
                                    esferasPromocion = jsonObject.getString("esferasPromocion");
                            }
                        }
                        final Dialog customDialog = new Dialog(Principal.this);
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialog.setCancelable(true);
                        customDialog.setContentView(R.layout.dialogo_bienvenida);
                        TextView txt_cantidad = customDialog.findViewById(R.id.txt_bienvenida_cantidad);
                        // esferasPromocion is static and only set, never cleared, so once a
                        // promotion has been seen it applies to later calls too. With a promotion
                        // its amount is added to puntosActuales; without one the base is the
                        // displayed balance, so a label of 100 with esferasApp 50 gives 150.
                        if(!esferasPromocion.equals("")) {	// si existe disponible una promoción
                            txt_cantidad.setText(esferasPromocion);
                            puntosActuales = puntosActuales + Integer.parseInt(esferasPromocion, 10);
                            puntosTotales = puntosTotales + Integer.parseInt(esferasPromocion, 10);
                        } else {	// si no existen promociones
                            System.out.println("//TRACEO ESFERAS BIENVENIDA --> " + esferasApp);
                            puntosActuales = Integer.parseInt(txt_numero_esferas.getText().toString()) + esferasApp;
                            puntosTotales = puntosTotales + esferasApp;
                            txt_cantidad.setText(String.valueOf(esferasApp));
                            actualizarPuntos();
                        }

                        Button bt_dialogo_ok = customDialog.findViewById(R.id.bt_bienvenida_ok);

                        bt_dialogo_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View vista) {
                                customDialog.dismiss();
                            }
                        });

                        customDialog.show();
                        txt_numero_esferas.setText(String.valueOf(puntosActuales));
                        System.out.println("//TRACEO ESFERAS --> " + txt_numero_esferas.getText());
                        // Refreshes the label and sends the counters for both branches; the
                        // promotion branch relies on this call alone to reach the server.
                        actualizarPuntos();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que consulta las apps activas en el servidor
     */
    public void mostrarApps() {
        // Lists active apps the user does not have yet: each row with activo "SI" whose "#idApp#"
        // is absent from appsInstaladas becomes one '#'-joined line of ten fields, from title to
        // idApp, with icon path and file name joined into one field.
        String URL = Principal.url+"wsConsultarApps.php?idioma="+ FullscreenActivity.idioma ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);
        enlace.clear();

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("apps");
                JSONObject jsonObject = null;

                try {
                    jsonObject = json.getJSONObject(0); // guardamos todos los datos de la tabla
                    System.out.println("//TRACEO REGISTROS APPS --> " + json.length());
                    if(json.length() > 0){
                        for(int i=0; i<json.length(); i++) {
                            // cargo las variables con los datos del archivo json
                            jsonObject = json.getJSONObject(i);
                            if(jsonObject.getString("activo").equals("SI") &&
                                    appsInstaladas.indexOf("#" + jsonObject.getString("idApp") + "#") == -1) {
                                String linea=""; // en esta variable se guardan los datos de la app

                                linea += jsonObject.getString("titulo");
                                linea += "#" + jsonObject.getString("subtitulo");
                                linea += "#" + jsonObject.getString("rutaIcono") + jsonObject.getString("icono");
                                linea += "#" + jsonObject.getString("color");
                                linea += "#" + jsonObject.getString("esferas");
                                linea += "#" + jsonObject.getString("promocion");
                                linea += "#" + jsonObject.getString("esferasPromocion");
                                linea += "#" + jsonObject.getString("validez");
                                linea += "#" + jsonObject.getString("enlace");
                                linea += "#" + jsonObject.getString("idApp");

                                enlace.add(linea);
                                System.out.println("//TRACEO ENLACES --> " + linea);
                            }
                        }

                        final Dialog customDialog = new Dialog(Principal.this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialog.setCancelable(true);
                        customDialog.setContentView(R.layout.dialogo_apps);
                        ListView lsl_apps = customDialog.findViewById(R.id.pager_app);
                        TextView txt_todas_instaladas = customDialog.findViewById(R.id.txt_todas_instaladas);

                        // When every app is already installed the list is hidden and a message
                        // shown instead; the adapter is still attached, with the empty list.
                        if(enlace.size() == 0) {
                            lsl_apps.setVisibility(View.GONE);
                            txt_todas_instaladas.setVisibility(View.VISIBLE);
                        } else {
                            lsl_apps.setVisibility(View.VISIBLE);
                            txt_todas_instaladas.setVisibility(View.GONE);
                        }

                        // appAdapter receives the shared enlace list itself, built in the field
                        // order above.
                        lsl_apps.setAdapter(new appAdapter(Principal.this, enlace));

                        Button bt_dialogo_esfera_cancel = customDialog.findViewById(R.id.bt_dialogo_esferas_cancel);

                        bt_dialogo_esfera_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View vista) {
                                customDialog.dismiss();
                            }
                        });

                        customDialog.show();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que consulta si existe el alias introducido por el usuario. Si es así le mandamos un error
     * y si no existe lo cambiamos en la BD
     *
     * @param alias -> Alias ingresado por el usuario
     */
    public void cambioAlias(final String alias) {
        // Only the alias is percent-encoded. The first row's alias field is "MODIFICADO" when the
        // change was stored; any other value is treated as the alias being taken.
        String URL = Principal.url+"wsExisteAlias.php?idUser=" + Principal.id_user + "&alias="+ Uri.encode(alias) ;
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("usuarios");
                JSONObject jsonObject = null;

                try {	jsonObject = json.getJSONObject(0); // guardamos la información de la tabla en un array
                    if(jsonObject.getString("alias").equals("MODIFICADO")) {
                        // The button and nombre_usuario change only after the server accepts, so a
                        // rejected alias leaves the session name as it was.
                        bt_sesion.setText(alias);
                        nombre_usuario = alias;
                    } else {
                        new AlertDialog.Builder(Principal.this)
                                .setTitle(R.string.alias_existente)
                                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {  }
                                }).show();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que registra en el servidor la no presencia de publicidad (cuando se canjean
     * las esferas por la retirada de esta)
     */
    public static void quitarPublicidad() {
        // Sends the balance already reduced by the caller together with this app's ID; the
        // counters are read here, so the caller changes them before calling.
        String URL = Principal.url+"wsQuitarPublicidad.php?idUser="+Principal.id_user
                + "&puntos=" + String.valueOf(puntosActuales)
                + "&puntosGastados=" + String.valueOf(puntosGastados)
                + "&puntosTotales=" + String.valueOf(puntosTotales)
                + "&idApp=" + "AP00000005";
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) { }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
        System.out.println("//TRACEO ESFERAS --> " + txt_numero_esferas.getText());
        // The label shows the reduced balance at once, whatever the server answers.
        txt_numero_esferas.setText(String.valueOf(Principal.puntosActuales));

    }

    /**
     * Función que consulta todas las carta existentes por cada mazo activo y cuenta los
     * totales y por cada dificultad
     */
    public static void consultarCantidadCartas() {
        // The idCT parameter is left empty; the "resumen" rows give card counts per deck, and only
        // decks found in mazosActivos are summed.
        String URL = Principal.url+"wsConsultarResumenMazos.php?idioma="+ FullscreenActivity.idioma+"&idCT=";
        URL = URL.replace(" ", "%20");
        System.out.println("//TRACEO URL --> " + URL);

        json = new JsonObjectRequest( Request.Method.GET, URL, null, new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                JSONArray json = response.optJSONArray("resumen");
                JSONObject jsonObject = null;
                // Se recuentan desde cero con cada respuesta, aunque lleguen varias seguidas
                numCartasTotales = numCartasFaciles = numCartasNormales = numCartasDificiles = 0;

                try {
                    System.out.println("// TRACEO --> LONGITUD: " + json.length());
                    if(json.length() > 0) {
                        for(int i=0; i<json.length(); i++) {
                            jsonObject = json.getJSONObject(i);
                            // The match is a substring search in the '#'-joined string: with
                            // "A#C", decks A and C are summed and B is skipped.
                            if (Principal.mazosActivos.indexOf(jsonObject.getString("idMZ")) != -1) {
                                numCartasDificiles = numCartasDificiles + jsonObject.getInt("contD");
                                numCartasNormales = numCartasNormales + jsonObject.getInt("contN");
                                numCartasFaciles = numCartasFaciles + jsonObject.getInt("contF");
                                numCartasTotales = numCartasTotales + jsonObject.getInt("contTotal");
                            }
                        }
                        System.out.println("// TRACEO --> NUM CARTAS: " + Principal.numCartasTotales);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }

    /**
     * Función que cierra la sesión iniciada previamente para poder iniciar otra con otra cuenta
     */
    public void signOut() {
        // Signs out of the account and, once that completes, logs the closure and runs the
        // device-based login again, which reloads all data.
        mGoogleSignInClient.signOut().addOnCompleteListener(this,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        historial(TAG_CIERRE_SESION, "", "0");
                        login();
                    }
                });
    }

    /**
     * Función que carga el anuncio de video con recompensa
     */
    public void cargarVideoRecompensa()
    {
        // Clearing the ad on dismissal means a new load must finish before the next showing; the
        // shown callback does nothing.
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed. Set the ad reference to null so the
                        // ad isn't shown a second time.
                        mRewardedVideoAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                };

        // Extra parameters for the FacebookAdapter mediation network, attached to the ad request.
        final Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        // Only a successful load is handled; a failed load leaves mRewardedVideoAd as it was, so
        // the video buttons stay inactive while it is null.
        RewardedAd.load(this,"ca-app-pub-3940256099942544/5224354917",
                new AdRequest.Builder().addNetworkExtrasBundle(FacebookAdapter.class, extras).build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedVideoAd = rewardedAd;
                        mRewardedVideoAd.setFullScreenContentCallback(fullScreenContentCallback);
                    }
                });
    }

    /**
     * Función que añade las esferas por video
     */
    public void obtenerRecompensa()
    {
        final Dialog customDialog = new Dialog(this);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setContentView(R.layout.dialogo_bienvenida);
        TextView txt_titulo = customDialog.findViewById(R.id.txt_titulo_dialogo_bienvenida);
        txt_titulo.setText(getString(R.string.recompensa));
        TextView txt_desc = customDialog.findViewById(R.id.txt_desc_dialogo_bienvenida);
        txt_desc.setText(getString(R.string.recompensa_video));
        TextView txt_cantidad = customDialog.findViewById(R.id.txt_bienvenida_cantidad);

        // Math.random() lies in [0,1), so the expression lies in [1,10) and the floor gives 1 to
        // 9; 0.5 gives 5.5 and a reward of 5.
        int recompensa = (int) Math.floor(Math.random()*9+1);
        // The counters are sent first, then the ad count is increased before
        // actualizarControlAnuncios sends it, and finally the reward is logged with its amount.
        puntosActuales = puntosActuales + recompensa;
        puntosTotales = puntosTotales + recompensa;
        actualizarPuntos();
        anunciosVistos = anunciosVistos + 1;
        actualizarControlAnuncios();
        historial("Anuncio visto", "RECOMPENSA", String.valueOf(recompensa));

        txt_cantidad.setText(String.valueOf(recompensa));

        Button bt_dialogo_ok = customDialog.findViewById(R.id.bt_bienvenida_ok);

        bt_dialogo_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View vista) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Funciones para publicidad
     */

    public void cargarBanner() {
        // Each call puts a new AdView in place of any earlier one in the container; the static
        // adview is the one the lifecycle methods pause, resume and destroy.
        adview = new AdView(this);
        adview.setAdUnitId(idAnuncio);
        adContainerView.removeAllViews();
        adContainerView.addView(adview);
        AdSize adSize = getAdSize();
        adview.setAdSize(adSize);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adview.loadAd(adRequest);
    }

    /**
     * Picks an anchored adaptive banner as wide as the container in dp. If the container is not
     * laid out yet its width is 0 and the full screen width is used: 1080 px at density 2.75 gives
     * 392 dp after truncation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The banner pauses before the activity pauses, resumes after it resumes and is destroyed
     * before it is destroyed; all three steps are skipped when no banner was built.
     */
    @Override
    public void onPause() {
        if (adview != null) {
            adview.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adview != null) {
            adview.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adview != null) {
            adview.destroy();
        }
        super.onDestroy();
    }

    /**
     * Empty callback required by Response.Listener; the requests in this class use their own
     * listeners.
     */
    @Override
    public void onResponse(JSONObject response) { }
}
