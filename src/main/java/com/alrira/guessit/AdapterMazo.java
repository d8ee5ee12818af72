/*
 * Binds each deck (Mazos) to a fila_contenido row showing its id, name, card counts by difficulty
 * and price, and lets the user switch bought decks on and off or buy one through a full-screen
 * dialog. State is shared through static fields: Principal.mazosComprados and
 * Principal.mazosActivos decide how a row looks, Principal's card counters change when a deck is
 * toggled, and actualizarNumeroCartas edits contenido's static count TextViews for the category in
 * FullscreenActivity.categoriaSel. Every getView call rebinds the row and reattaches its
 * listeners, and mazosContados keeps a rebind from counting an active deck twice.
 */
package com.alrira.guessit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

public class AdapterMazo extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<Mazos> items;
    // Mazos cuyas cartas ya suman en los contadores de la pantalla, para no sumarlas otra vez al volver a enlazar su fila
    protected HashSet<String> mazosContados = new HashSet<>();

    /**
     * Set from the row's view on each bind and read later by the show-cards listener to start
     * ListadoCartas, so it holds the context of whichever row was bound last.
     */
    public Context context;

    public AdapterMazo(Activity activity, ArrayList<Mazos> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart; rows are identified only by
        // position through getItem.
        return 0;
    }





    /**
     * Reuses convertView when the list passes one and otherwise inflates a new row, then rebinds
     * every text, colour and listener, because a recycled row still carries the previous deck's
     * values and click handlers.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.fila_contenido, null);
        }

        // Final so the click listeners created below can read this deck's counts, price and name.
        final Mazos mazo = items.get(position);
        try {
            context = v.getContext();
            final TextView id = v.findViewById(R.id.txt_id_contenido);
            id.setText(mazo.getIdMZ());

            final TextView nombre = v.findViewById(R.id.txt_nombre_contenido);
            nombre.setText(mazo.getNombreMZ());

            final TextView numCartas = v.findViewById(R.id.txt_num_cartas);
            numCartas.setText(String.valueOf(mazo.getContTotal()));

            TextView numFacil = v.findViewById(R.id.txt_num_facil);
            numFacil.setText(String.valueOf(mazo.getContF()));

            TextView numNormal = v.findViewById(R.id.txt_num_medio);
            numNormal.setText(String.valueOf(mazo.getContN()));

            TextView numDificil = v.findViewById(R.id.txt_num_dificil);
            numDificil.setText(String.valueOf(mazo.getContD()));


            final TextView coste = v.findViewById(R.id.txt_num_esferas);
            coste.setText(String.valueOf(mazo.getPrecio()));


            // A deck counts as bought when its id, read back from the id TextView, is found in
            // Principal.mazosComprados; bought decks hide their price.
            if(Principal.mazosComprados.indexOf(id.getText().toString()) != -1){
                coste.setVisibility(View.INVISIBLE);

            }else{
                coste.setVisibility(View.VISIBLE);
            }

            ImageView imgEsferas = v.findViewById(R.id.img_esferas);

            // Price and sphere icon show only for an unbought deck with a non-zero price: a deck
            // priced 0 shows neither even when not bought, and a bought deck priced 50 shows
            // neither because the branch above already hid the price.
            if ((mazo.getPrecio() == 0) || (coste.getVisibility() == View.INVISIBLE)){
                coste.setVisibility(View.INVISIBLE);
                imgEsferas.setVisibility(View.INVISIBLE);

            }else{
                coste.setVisibility(View.VISIBLE);
                imgEsferas.setVisibility(View.VISIBLE);
            }


            // Parsed from the text just set from getContTotal(), so it holds the same count; a
            // non-numeric value would throw and leave the row half bound.
            final long totalCartas = Long.parseLong(numCartas.getText().toString());



            // layo is the row's tappable background and activo is the marker for an active deck;
            // their colour and visibility also serve as the toggle state read by the tap handler
            // below.
            final LinearLayout layo = v.findViewById(R.id.fila_contenido);
            final Button activo = v.findViewById(R.id.bt_activo);



            System.out.println("//TRACEO MAZOS ACTIVOS -->"+ Principal.mazosActivos);
            System.out.println("//TRACEO MAZOS COMPRADOS -->"+ Principal.mazosComprados);

            // An active deck adds its cards to the screen totals the first time its row is bound;
            // binding it again adds nothing.
            if(Principal.mazosActivos.indexOf(id.getText().toString())!=-1){
                layo.setBackgroundColor(Color.parseColor("#1abc9c"));
                activo.setVisibility(View.VISIBLE);
                // HashSet.add returns true only for an id not yet present, so a deck already
                // counted by an earlier bind, a toggle or a purchase is skipped.
                if(mazosContados.add(id.getText().toString()))
                    actualizarNumeroCartas(totalCartas, true);
            }else{
                layo.setBackgroundColor(Color.parseColor("#868789"));
                activo.setVisibility(View.INVISIBLE);
            }



            Button mostrar_cartas = v.findViewById(R.id.bt_mostrar_cartas);
            // The intent carries no extras; the chosen deck reaches ListadoCartas only through
            // FullscreenActivity.mazoSel and nombreMazoSel, which must be set before the activity
            // starts.
            mostrar_cartas.setOnClickListener(new Button.OnClickListener(){

                @Override
                public void onClick(View view) {
                    FullscreenActivity.mazoSel = mazo.getIdMZ();
                    FullscreenActivity.nombreMazoSel = mazo.getNombreMZ();
                    System.out.println("//TRACEO MAZO SEL -->"+ FullscreenActivity.mazoSel+" - "+ FullscreenActivity.nombreMazoSel);
                    Intent intent = new Intent(context.getApplicationContext(), ListadoCartas.class);
                    context.startActivity(intent);
                }
            });




            // One tap handler per bind covers both cases: a bought deck toggles between active and
            // inactive, and an unbought deck opens the purchase dialog.
            View.OnClickListener eventoTouch = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if(Principal.mazosComprados.indexOf(id.getText().toString())!= -1){

                        // Visible activo means the deck is active, so this branch deactivates it:
                        // it subtracts the deck's easy, normal, hard and total counts from
                        // Principal's counters, removes its cards from the screen totals and its
                        // id from mazosContados, and saves "NO" through
                        // Principal.activarDesactivarMazos.
                        if(activo.getVisibility()==View.VISIBLE){

                            activo.setVisibility(View.INVISIBLE);
                            layo.setBackgroundColor(Color.parseColor("#868789"));
                            actualizarNumeroCartas(totalCartas, false);
                            mazosContados.remove(id.getText().toString());

                            Principal.numCartasFaciles = Principal.numCartasFaciles - mazo.getContF();
                            Principal.numCartasNormales = Principal.numCartasNormales - mazo.getContN();
                            Principal.numCartasDificiles = Principal.numCartasDificiles - mazo.getContD();
                            Principal.numCartasTotales = Principal.numCartasTotales - mazo.getContTotal();
                            Principal.activarDesactivarMazos(id.getText().toString(), "NO");

                        }else {

                            // Activation mirrors the branch above with additions and "SI"; adding
                            // the id to mazosContados keeps a later rebind of this row from adding
                            // the same cards again.
                            activo.setVisibility(View.VISIBLE);
                            layo.setBackgroundColor(Color.parseColor("#1abc9c"));
                            actualizarNumeroCartas(totalCartas, true);
                            mazosContados.add(id.getText().toString());
                            Principal.numCartasFaciles = Principal.numCartasFaciles + mazo.getContF();
                            Principal.numCartasNormales = Principal.numCartasNormales + mazo.getContN();
                            Principal.numCartasDificiles = Principal.numCartasDificiles + mazo.getContD();
                            Principal.numCartasTotales = Principal.numCartasTotales + mazo.getContTotal();
                            Principal.activarDesactivarMazos(id.getText().toString(), "SI");

                        }
                    }else{

                        // Full-screen, cancelable dialog showing the deck name, its price and the
                        // user's current points from Principal.puntosActuales.
                        final Dialog customDialog = new Dialog(v.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        customDialog.setCancelable(true);
                        customDialog.setContentView(R.layout.dialogo_compra);



                        TextView txt_dialog = customDialog.findViewById(R.id.txt_dialogo_compra_mazo);
                        txt_dialog.setText(nombre.getText());

                        txt_dialog = customDialog.findViewById(R.id.txt_dialogo_compra_num_precio);
                        txt_dialog.setText(coste.getText());

                        txt_dialog = customDialog.findViewById(R.id.txt_dialogo_compra_num_tienes);
                        txt_dialog.setText(String.valueOf(Principal.puntosActuales));


                        Button accion=customDialog.findViewById(R.id.bt_dialogo_compra_si);


                        // The price is parsed back from the row's price text, which holds
                        // getPrecio(); with too few points, for example 30 against a price of 50,
                        // the buy button is hidden so the purchase can't be confirmed.
                        int precio_dialogo = Integer.parseInt(coste.getText().toString(),10);
                        if(Principal.puntosActuales < precio_dialogo)
                            accion.setVisibility(View.INVISIBLE);
                        else
                            accion.setVisibility(View.VISIBLE);

                        // establezco el evento click del botón
                        accion.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // Buys through Principal, refreshes points and the bought and
                                // acquired deck lists, and logs the purchase under
                                // TAG_COMPRA_MAZO; the row is then shown as active and its cards
                                // are added to the screen totals.
                                Principal.comprarMazo(id.getText().toString(), mazo.getPrecio());
                                Principal.actualizarPuntos();
                                Principal.consultarMazosAdquiridos();
                                Principal.historial(Principal.TAG_COMPRA_MAZO,id.getText().toString(),"0");
                                layo.setBackgroundColor(Color.parseColor("#1abc9c"));
                                activo.setVisibility(View.VISIBLE);
                                actualizarNumeroCartas(totalCartas, true);
                                mazosContados.add(id.getText().toString());
                                Principal.consultarMazosComprados();
                                Principal.consultarMazosAdquiridos();
                                customDialog.dismiss();
                            }
                        });



                        // establezco el evento click del botón cancelar
                        accion=customDialog.findViewById(R.id.bt_dialogo_compra_no);
                        accion.setOnClickListener(new Button.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                // descarto el dialog
                                customDialog.dismiss();
                            }
                        });


                        customDialog.show();
                    }

                }};


            // Only the row background carries the tap handler; setOnClickListener replaces the
            // handler left on a recycled row by its previous bind.
            layo.setOnClickListener(eventoTouch);


        }catch(Exception e){
        }
        // The row is returned even when binding threw, because the catch above ignores the
        // exception, so it may still show values from its previous deck.
        return v;
    }


    // Consultar Categoria y sumar las cartas correspondientes
    public void actualizarNumeroCartas(long contMazo, boolean sumar){
        // Removal negates the count so that one addition serves both directions: a total of "40"
        // with contMazo 12 and sumar false becomes 40 - 12 = 28.
        if(!sumar) contMazo = contMazo*-1;
        // The counters exist only as text in contenido's static TextViews, so each is parsed,
        // changed and written back; the total changes on every call.
        long dato = Integer.parseInt(contenido.total_numCartas.getText().toString()) + contMazo;
        contenido.total_numCartas.setText(String.valueOf(dato));

        // Only the counter of the category in FullscreenActivity.categoriaSel changes as well; the
        // six ids checked match the Cartas buttons from personajes to ciencia, and any other id,
        // such as CT00000007 from the pokemon button, changes only the total.
        if(FullscreenActivity.categoriaSel.equals("CT00000001")){
            dato = Integer.parseInt(contenido.personajes_numCartas.getText().toString()) + contMazo;
            contenido.personajes_numCartas.setText(String.valueOf(dato));
        }else if(FullscreenActivity.categoriaSel.equals("CT00000002")){
            dato = Integer.parseInt(contenido.peliculas_numCartas.getText().toString()) + contMazo;
            contenido.peliculas_numCartas.setText(String.valueOf(dato));
        }else if(FullscreenActivity.categoriaSel.equals("CT00000003")){
            dato = Integer.parseInt(contenido.fauna_numCartas.getText().toString()) + contMazo;
            contenido.fauna_numCartas.setText(String.valueOf(dato));
        }else if(FullscreenActivity.categoriaSel.equals("CT00000004")){
            dato = Integer.parseInt(contenido.geografia_numCartas.getText().toString()) + contMazo;
            contenido.geografia_numCartas.setText(String.valueOf(dato));
        }else if(FullscreenActivity.categoriaSel.equals("CT00000005")){
            dato = Integer.parseInt(contenido.videojuegos_numCartas.getText().toString()) + contMazo;
            contenido.videojuegos_numCartas.setText(String.valueOf(dato));
        }else if(FullscreenActivity.categoriaSel.equals("CT00000006")){
            dato = Integer.parseInt(contenido.ciencia_numCartas.getText().toString()) + contMazo;
            contenido.ciencia_numCartas.setText(String.valueOf(dato));
        }
    }
}
