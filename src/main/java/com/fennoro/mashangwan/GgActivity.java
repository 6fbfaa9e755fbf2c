/*
 * Shows a title and a JavaScript-enabled WebView, both filled from UserData when the activity is
 * created, and turns the back key into a jump to MainActivity.
 */
package com.fennoro.mashangwan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.utils.UserData;

public class GgActivity extends AppCompatActivity{
    private TextView ggTitle;
    private WebView web;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gg);
        MyApplication.getInstance().addActivity(this);
        initView();

    }

    private void initView() {
        ggTitle = (TextView) findViewById(R.id.gg_title);
        ggTitle.setText(UserData.getGgTitle());
        web = (WebView) findViewById(R.id.gg_web);
        web.getSettings().setJavaScriptEnabled(true);
        // The page address is read from UserData only here, so a later change there shows only
        // after this activity is created again.
        web.loadUrl(UserData.getAdvertisementInfoPage());

    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean dealed =false;
        // Back opens MainActivity and finishes this screen; returning true keeps the default back
        // handling from also running.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            dealed =true;
        } else {
            dealed = super.onKeyDown(keyCode, event);
        }
        return dealed;
    }

}
