/*
 * Shows a web page inside this activity, chosen by a title string read from Principal.titulo, or
 * from FullscreenActivity.titulo when the first is empty. Each recognised title maps to one fixed
 * address, or to Principal.URL for "app"; any other title loads nothing and leaves the view blank.
 */
package com.alrira.guessit;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class Cookies extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookies);

        String titulo = Principal.titulo;

        if(titulo.equals(""))
        {
            titulo = FullscreenActivity.titulo;
        }

        WebView miweb = findViewById(R.id.webView);
        miweb.getSettings().setJavaScriptEnabled(true);
        miweb.getSettings().setBuiltInZoomControls(true);

        // Titles are matched exactly and case-sensitively, so "Policy" matches no branch and
        // nothing is loaded.
        if (titulo.equals("politicas")) {
            miweb.loadUrl("https://appsite-es.example/politicas-aplicaciones/");
        }
        else if(titulo.equals("policy"))
        {
            miweb.loadUrl("https://appsite-site.example/application-policies/");
        }
        else if(titulo.equals("appsite-es.example"))
        {
            miweb.loadUrl("https://appsite-es.example/");
        }
        else if (titulo.equals("appsite-site.example")) {
            miweb.loadUrl("https://appsite-site.example/");
        }
        else if (titulo.equals("novedades")) {
            miweb.loadUrl("https://appsite-es.example/blog/");
        }
        else if (titulo.equals("news")) {
            miweb.loadUrl("https://appsite-site.example/blog/");
        }
        else if (titulo.equals("app")) {
            // The address here is whatever Principal.URL holds at this moment, not a fixed one.
            miweb.loadUrl(Principal.URL);
        }

        // it will load url in webview itself and will not go to browser
        miweb.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView miweb, WebResourceRequest request) {
                // The base WebViewClient returns false, which lets this WebView load the link
                // itself.
                return super.shouldOverrideUrlLoading(miweb,request);
            }
        });
    }
}
