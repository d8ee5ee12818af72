/*
 * Binds each '#'-separated app line to a fila_app row. It splits the line, shows the title, the
 * subtitle and a sphere count, colours the row, and makes a tap open the line's link with
 * ACTION_VIEW. Rows are recycled through convertView. Every bind installs a fresh listener, so a
 * reused row opens the link of the item it now shows.
 */
package com.alrira.guessit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Filas del diálogo de apps. Cada línea es
 * "titulo#subtitulo#icono#color#esferas#promocion#esferasPromocion#validez#enlace#idApp".
 */
public class appAdapter extends BaseAdapter {
    protected Activity activity;
    protected ArrayList<String> items;

    public appAdapter(Activity activity, ArrayList<String> items) {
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
        if (convertView == null) {
            LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inf.inflate(R.layout.fila_app, null);
        }

        // The -1 limit keeps trailing empty fields, so a line whose last field is empty still
        // yields a slot for it.
        final String[] app = items.get(position).split("#", -1);
        ((TextView) v.findViewById(R.id.txt_app_titulo)).setText(app[0]);
        ((TextView) v.findViewById(R.id.txt_app_subtitulo)).setText(app[1]);
        // Con promoción se muestran las esferas de la promoción
        ((TextView) v.findViewById(R.id.txt_app_esferas)).setText(app[5].equals("SI") ? app[6] : app[4]);
        View fila = v.findViewById(R.id.lay_fila_app);
        // The colour field is stored without '#'; Color.parseColor needs that prefix and throws
        // IllegalArgumentException on a malformed value.
        fila.setBackgroundColor(Color.parseColor("#" + app[3]));
        fila.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vista) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app[8])));
            }
        });
        return v;
    }
}
