package com.garmenia.caifuquan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.garmenia.caifuquan.R;

/**
 * 启动页: shows the logo briefly, then opens the main screen.
 */
public class SplashActivity extends AppCompatActivity {
    private static final long DELAY_MS = 1500;
    private final Handler handler = new Handler();
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openMain, DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early (Back) must not open the main screen afterwards.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
