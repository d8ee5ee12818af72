/*
 * Sets the device id, language code and today's date into public static fields in onCreate. Its
 * two buttons then start either Cookies, after setting titulo, or Principal. Other screens read
 * these statics, so they hold values only once this screen has been created.
 */
package com.alrira.guessit;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pantalla de inicio: guarda los datos del dispositivo que leen las demás pantallas y abre la
 * política de privacidad o el juego.
 */
public class FullscreenActivity extends AppCompatActivity {
    /**
     * All start empty; ListadoCartas and contenido build their request URLs from idioma, mazoSel
     * and categoriaSel.
     */
    public static String titulo = "", id_disp = "", fecha = "", hora = "", idioma = "", categoriaSel = "", mazoSel = "", nombreMazoSel = "";
    public static boolean enPruebas = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        id_disp = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Any default language other than Spanish falls back to "en", so "fr" gives "en".
        idioma = Locale.getDefault().getLanguage().equals("es") ? "es" : "en";
        // Locale.US keeps the eight yyyyMMdd digits ASCII whatever the device locale is.
        fecha = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());

        Button bt_politicas = findViewById(R.id.bt_politicas);
        bt_politicas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titulo = idioma.equals("es") ? "politicas" : "policy";
                startActivity(new Intent(FullscreenActivity.this, Cookies.class));
            }
        });

        Button bt_empezar = findViewById(R.id.bt_empezar);
        bt_empezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FullscreenActivity.this, Principal.class));
            }
        });
    }
}
