/*
 * Fetches the cards of the deck chosen in FullscreenActivity.mazoSel, in the current language, and
 * lists them under the title held in nombreMazoSel. The request goes out from onCreate on a fresh
 * Volley queue. Its response callback, delivered on the main thread, turns the "cartas" array into
 * VerCarta items for AdapterVerCarta.
 */
package com.alrira.guessit;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Cartas del mazo FullscreenActivity.mazoSel, coloreadas por nivel.
 */
public class ListadoCartas extends AppCompatActivity {
    /**
     * These are static, so every onCreate replaces the queue and request left by the previous
     * screen instance.
     */
    public static RequestQueue request;
    public static JsonObjectRequest json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listado_cartas);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView txt_nombre_mazo = findViewById(R.id.txt_nombre_mazo);
        txt_nombre_mazo.setText(FullscreenActivity.nombreMazoSel);
        final ListView lista = findViewById(R.id.lista_cartas);
        request = Volley.newRequestQueue(getBaseContext());

        String URL = Principal.url + "wsConsultarCartas.php?idMZ=" + FullscreenActivity.mazoSel + "&idioma=" + FullscreenActivity.idioma;
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optJSONArray yields null when "cartas" is missing or not an array, and the loop
                // guard then leaves the list empty; this local array shadows the static field
                // json.
                JSONArray json = response.optJSONArray("cartas");
                ArrayList<VerCarta> cartas = new ArrayList<>();
                // A card lacking nombre_ca or nivel throws and ends the loop, keeping the cards
                // read before it.
                try {
                    for (int i = 0; json != null && i < json.length(); i++) {
                        cartas.add(new VerCarta(json.getJSONObject(i).getString("nombre_ca"), json.getJSONObject(i).getString("nivel")));
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                // The adapter is set even when the list is empty or cut short.
                lista.setAdapter(new AdapterVerCarta(ListadoCartas.this, cartas));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request only a trace is printed and the list is left without an
                // adapter.
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }
}
