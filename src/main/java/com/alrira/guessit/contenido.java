/*
 * Lists the decks of the category in FullscreenActivity.categoriaSel by requesting a summary from
 * the server in the current language. Each deck carries its per-level card counts, its total and
 * its price. The request is sent from onCreate, and its response builds Mazos objects that
 * MazosAdapter renders in a vertical RecyclerView. The static counter TextViews are set here
 * before the request, so code reading them through the class finds this screen's views once
 * onCreate has run.
 */
package com.alrira.guessit;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
 * Mazos de la categoría FullscreenActivity.categoriaSel, con los contadores de cartas activas.
 */
public class contenido extends AppCompatActivity {
    // Las seis categorías comparten el contador de la pantalla: solo se actualiza el de la seleccionada
    public static TextView total_numCartas, personajes_numCartas, peliculas_numCartas, fauna_numCartas,
            geografia_numCartas, videojuegos_numCartas, ciencia_numCartas;
    public static RequestQueue request;
    public static JsonObjectRequest json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contenido);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        total_numCartas = findViewById(R.id.txt_total_cartas);
        personajes_numCartas = findViewById(R.id.txt_cartas_categoria);
        // These assignments make the five other names refer to the same view as
        // personajes_numCartas, so text set through any of them appears in the one category
        // counter.
        peliculas_numCartas = personajes_numCartas;
        fauna_numCartas = personajes_numCartas;
        geografia_numCartas = personajes_numCartas;
        videojuegos_numCartas = personajes_numCartas;
        ciencia_numCartas = personajes_numCartas;

        final RecyclerView lista = findViewById(R.id.lista_mazos);
        lista.setLayoutManager(new LinearLayoutManager(this));
        // A new queue is made on each creation and kept in the static field.
        request = Volley.newRequestQueue(getBaseContext());

        String URL = Principal.url + "wsConsultarResumenMazos.php?idioma=" + FullscreenActivity.idioma + "&idCT=" + FullscreenActivity.categoriaSel;
        System.out.println("//TRACEO URL --> " + URL);
        json = new JsonObjectRequest(Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A missing "resumen" gives null and so an empty deck list.
                JSONArray json = response.optJSONArray("resumen");
                ArrayList<Mazos> mazos = new ArrayList<>();
                try {
                    for (int i = 0; json != null && i < json.length(); i++) {
                        JSONObject mazo = json.getJSONObject(i);
                        // getString and getInt throw JSONException on a missing or non-numeric
                        // field, which ends the loop; decks read before it are still shown.
                        mazos.add(new Mazos(mazo.getString("idCT"), mazo.getString("idMZ"), mazo.getString("nombreMZ"),
                                mazo.getInt("precio"), mazo.getInt("contF"), mazo.getInt("contN"), mazo.getInt("contD"), mazo.getInt("contTotal")));
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                lista.setAdapter(new MazosAdapter(mazos));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only prints a trace, and no adapter is set.
                System.out.println("//TRACEO ERROR CONSULTA --> " + error.getMessage());
            }
        });
        request.add(json);
    }
}
