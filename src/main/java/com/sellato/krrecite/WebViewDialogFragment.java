/*
 * Shows one word and its dictionary page in a dialog with a title-less window. setData must run
 * before the view is built, since onCreateView reads word and url from the fields; without it the
 * title is "" and loadUrl gets "". The static bCreated flag is shared by every instance and is
 * reset only by onDestroy.
 */
package com.sellato.krrecite;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows a word and its web dictionary page. bCreated is true from onCreate until onDestroy, so
 * callers open only one at a time.
 */
public class WebViewDialogFragment extends DialogFragment {

    public static boolean bCreated = false;
    String word = "";
    String url = "";

    /**
     * Only stores the values; nothing is shown until onCreateView runs, so a call after the view
     * exists changes nothing on screen.
     */
    public void setData(String word, String url) {
        this.word = word;
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already true while the dialog is being built.
        bCreated = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        bCreated = false;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features have to be requested before the dialog gets content, and onCreateView
        // runs before that happens.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.webviewdialogfragment, container, false);
        ((TextView) view.findViewById(R.id.tv_word)).setText(word);
        WebView webview = (WebView) view.findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        // With its own WebViewClient, links tapped on the page load inside this WebView instead of
        // handing off to another app.
        webview.setWebViewClient(new WebViewClient());
        webview.loadUrl(url);
        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing ends this fragment, and its onDestroy then clears bCreated for the
                // next caller.
                dismiss();
            }
        });
        return view;
    }
}
