/*
 * Activity that shows the bundled help page in a WebView and closes itself when its return handler
 * is called.
 */
package com.talvidex.pimacroworks;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class HelpPage extends Activity {

    WebView myWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_page);
        myWebView = (WebView) findViewById(R.id.webviewHelp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page is loaded again on every resume, not only when the activity is created.
        myWebView.loadUrl("file:///android_asset/help.html");
        myWebView.getSettings().setBuiltInZoomControls(true);
    }

    public void ReturntoSlideshow(View v) {
        finish();
    }
}
