package com.jb.hive.android;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class RulesActivity extends AppCompatActivity {

    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);
        this.webView = this.findViewById(R.id.rules);
        this.webView.getSettings().setJavaScriptEnabled(true);
        final String ruleUrl = this.getString(R.string.rules_url);
        // The rules document is shown through the Google Docs viewer, which needs JavaScript, so it
        // is enabled on this WebView for it.
        this.webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + ruleUrl);
    }
}
