/*
 * Shows a turn's cards as fila_ver_cartas rows, colouring each name by its level, and for cards
 * played in the turn lets the user move a card between the current team's guessed list and the
 * turn's wrong list. Both lists are '#'-delimited strings in Partida's static fields:
 * acertadasEquipo, indexed by Partida.turnoEquipo - 1, and cartasErroneasTurno. The row tap, the
 * remove button and the add button all edit them the same way.
 */
package com.alrira.guessit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterVerCarta extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<VerCarta> items;

    public Context context;

    public AdapterVerCarta(Activity activity, ArrayList<VerCarta> items) {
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
        return 0;
    }





    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        // Recycled rows are rebound completely, and both buttons are hidden first so that a row
        // reused from a played card does not keep them for a card with a level.
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.fila_ver_cartas, null);
        }

        final VerCarta carta = items.get(position);
        try {
            context = v.getContext();
            final ImageButton quitar = v.findViewById(R.id.bt_eliminar);
            final ImageButton add = v.findViewById(R.id.bt_add);
            quitar.setVisibility(View.GONE);
            add.setVisibility(View.GONE);

            final TextView nombre = v.findViewById(R.id.txt_ver_cartas_nombre);
            nombre.setText(carta.getNombre());

            // Levels "f", "n" and "d" get a fixed colour and no buttons; any other level counts as
            // a played card, shown red with the add button when "#name#" is in
            // Partida.cartasErroneasTurno and blue with the remove button otherwise.
            if (carta.getNivel().equals("f")) {
                nombre.setBackgroundColor(Color.parseColor("#77DD77"));
            } else if(carta.getNivel().equals("n")) {
                nombre.setBackgroundColor(Color.parseColor("#EFA94A"));
            }else if(carta.getNivel().equals("d")) {
                nombre.setBackgroundColor(Color.parseColor("#C23B22"));
            }else{
                if(Partida.cartasErroneasTurno.contains("#"+carta.getNombre()+"#") ){
                    nombre.setBackgroundColor(Color.parseColor("#DB5856"));
                    add.setVisibility(View.VISIBLE);
                    quitar.setVisibility(View.GONE);
                }else {
                    nombre.setBackgroundColor(Color.parseColor("#4d6be3"));
                    add.setVisibility(View.GONE);
                    quitar.setVisibility(View.VISIBLE);
                }

            }

            LinearLayout layo = v.findViewById(R.id.fila_contenido);

            View.OnClickListener eventoTouch = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Row taps act only when the level is exactly empty, and use whichever button
                    // is visible as the current state of the card.
                    if(carta.getNivel().equals("") ){

                        if(quitar.getVisibility()==View.VISIBLE){
                            add.setVisibility(View.VISIBLE);
                            quitar.setVisibility(View.GONE);
                            // Marking a card wrong removes every "#name#" token from the team's
                            // guessed string and appends one to the wrong string: with
                            // "#Gato##Perro#" and Perro, the team string becomes "#Gato#" and
                            // "#Perro#" is added to the wrong string.
                            Partida.acertadasEquipo[Partida.turnoEquipo-1]=Partida.acertadasEquipo[Partida.turnoEquipo-1].replace("#"+carta.getNombre()+"#","");
                            Partida.cartasErroneasTurno = Partida.cartasErroneasTurno +"#"+carta.getNombre()+"#";
                            nombre.setBackgroundColor(Color.parseColor("#DB5856"));

                        }else{
                            add.setVisibility(View.GONE);
                            quitar.setVisibility(View.VISIBLE);
                            Partida.acertadasEquipo[Partida.turnoEquipo-1]=Partida.acertadasEquipo[Partida.turnoEquipo-1]+"#"+carta.getNombre()+"#";
                            Partida.cartasErroneasTurno = Partida.cartasErroneasTurno.replace("#"+carta.getNombre()+"#","");
                            nombre.setBackgroundColor(Color.parseColor("#4d6be3"));
                        }
                    }
                }
            };

            // The remove and add buttons repeat the two branches of the row tap without checking
            // the level; they are only made visible on rows whose level fell through to the last
            // branch above.
            quitar.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    add.setVisibility(View.VISIBLE);
                    quitar.setVisibility(View.GONE);
                    Partida.acertadasEquipo[Partida.turnoEquipo-1]=Partida.acertadasEquipo[Partida.turnoEquipo-1].replace("#"+carta.getNombre()+"#","");
                    Partida.cartasErroneasTurno = Partida.cartasErroneasTurno +"#"+carta.getNombre()+"#";
                    nombre.setBackgroundColor(Color.parseColor("#DB5856"));


                }
            });


            add.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    add.setVisibility(View.GONE);
                    quitar.setVisibility(View.VISIBLE);
                    Partida.acertadasEquipo[Partida.turnoEquipo-1]=Partida.acertadasEquipo[Partida.turnoEquipo-1]+"#"+carta.getNombre()+"#";
                    Partida.cartasErroneasTurno = Partida.cartasErroneasTurno.replace("#"+carta.getNombre()+"#","");
                    nombre.setBackgroundColor(Color.parseColor("#4d6be3"));


                }
            });
            layo.setOnClickListener(eventoTouch);



        }catch(Exception e){
        }
        return v;
    }
}
