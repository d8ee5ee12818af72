/*
 * Full-screen menu of card categories, where each category button stores a category id in
 * FullscreenActivity.categoriaSel and opens contenido, and the continue button closes the screen.
 * The id is later read elsewhere, for example by AdapterMazo.actualizarNumeroCartas. A banner is
 * loaded only when Principal.publicidad is not "NO", and only once the ad container has been laid
 * out so that its width can size the banner. The Volley queue created in onCreate is stopped in
 * onDestroy, along with the banner.
 */
package com.alrira.guessit;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class Cartas extends AppCompatActivity {
    /**
     * Static, so switching to the test unit when FullscreenActivity.enPruebas is set stays in
     * effect for later instances of this screen.
     */
    public static String idAnuncio = "ca-app-pub-0000000000000000/0000000000";

    public static FrameLayout adContainerView;

    /**
     * Static, so it holds the banner most recently built by cargarBanner; onDestroy frees it from
     * here.
     */
    public static AdView adview;

    /**
     * Static reference to the selected-characters count view, reachable from other classes without
     * a reference to this activity.
     */
    public static TextView mazos_personajes_numCartas;

    /**
     * Created in onCreate and stopped in onDestroy; no request is added to it in this class.
     */
    public static RequestQueue request;
    public static JsonObjectRequest json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cartas);


        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        request = Volley.newRequestQueue(getBaseContext());

        mazos_personajes_numCartas = findViewById(R.id.txt_mazos_personajes_sel);

        // Banner
        adContainerView = findViewById(R.id.ad_view_container);
        // Hide banner when ads are disabled
        if(Principal.publicidad.equals("NO")){
            // INVISIBLE rather than GONE keeps the container's space in the layout.
            adContainerView.setVisibility(View.INVISIBLE);
        }else{
            if(FullscreenActivity.enPruebas) idAnuncio="ca-app-pub-3940256099942544/6300978111";
            // Posting to the container runs cargarBanner after the pending layout pass, so
            // getAdSize can read the container's measured width.
            adContainerView.post(new Runnable() {
                @Override
                public void run() {
                    cargarBanner();
                }
            });
        }






        final Button btContinuar = findViewById(R.id.bt_cartas_continuar);
        btContinuar.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();


            }
        });




        // Each category button sets only FullscreenActivity.categoriaSel before starting
        // contenido; the intent carries no extras, and this screen stays underneath.
        final Button btPersonajes = findViewById(R.id.bt_personajes);
        btPersonajes.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000001";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);


            }
        });


        final Button btPeliculas = findViewById(R.id.bt_peliculas);
        btPeliculas.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000002";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);


            }
        });

        final Button btFauna = findViewById(R.id.bt_fauna);
        btFauna.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000003";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);


            }
        });


        final Button btGeografia = findViewById(R.id.bt_geografia);
        btGeografia.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000004";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);

            }
        });

        final Button btVideojuegos = findViewById(R.id.bt_videojuegos);
        btVideojuegos.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000005";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);

            }
        });

        final Button btCiencia = findViewById(R.id.bt_ciencia);
        btCiencia.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000006";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);

            }
        });



        // CT00000007 is not among the ids matched in AdapterMazo.actualizarNumeroCartas, so for
        // this category only the total counter changes there.
        final Button btPokemon = findViewById(R.id.bt_pokemon);
        btPokemon.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {

                FullscreenActivity.categoriaSel = "CT00000007";

                Intent intent = new Intent(Cartas.this, contenido.class);
                startActivity(intent);

            }
        });



    }



    /**
     * Builds a new AdView on every call and replaces whatever the container held, then sizes it as
     * an anchored adaptive banner and loads a request whose mediation extras ask for a native
     * banner.
     */
    public void cargarBanner(){

        adview = new AdView(this);
        adview.setAdUnitId(idAnuncio);

        adContainerView.removeAllViews();
        adContainerView.addView(adview);

        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adview.setAdSize(adSize);

        // Create the extras bundle for the Facebook mediation adapter.
        Bundle extras = new FacebookExtras()
                .setNativeBanner(true)
                .build();

        // Add the extras bundle to an AdRequest.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(FacebookAdapter.class, extras)
                .build();

        // Load the AdRequest like you normally would.

        adview.loadAd(adRequest);

    }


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

        // The adaptive size takes a width in dp, so pixels are divided by density and truncated:
        // 1080 px at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                this, adWidth);
    }

    @Override
    public void onDestroy() {
        // adview is set only when cargarBanner runs, so it is still null when ads are disabled or
        // when the screen closes before the posted load runs.
        if (adview != null) {
            adview.destroy();
        }
        // request is assigned in onCreate before anything else uses it, so it needs no null check
        // here.
        request.stop();
        super.onDestroy();
    }


}
