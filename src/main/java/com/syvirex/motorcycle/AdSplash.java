package com.syvirex.motorcycle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

/**
 * The game-ad splash. As the exit ad (Dialog_is_exit, true unless the caller says otherwise) its
 * close button ends the game; otherwise it only closes the splash.
 */
public class AdSplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_splash);
        final boolean isExit = getIntent().getBooleanExtra("Dialog_is_exit", true);
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            finish();
            if (isExit) {
                postState(5);
            }
        });
        findViewById(R.id.btn_more2).setOnClickListener(v -> postState(4));
        findViewById(R.id.btn_download).setOnClickListener(
                v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GameAd.getGameUrl()))));
    }

    private void postState(int state) {
        Message msg = FlowTapActivity.mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("STATE", state);
        msg.setData(bundle);
        FlowTapActivity.mHandler.sendMessage(msg);
    }
}
