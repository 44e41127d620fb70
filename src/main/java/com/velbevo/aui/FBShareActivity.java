package com.velbevo.aui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velbevo.views.VgoFloatView;

/**
 * @说明: Facebook分享
 * Shares the link in the extra "SharePageLink" as text, to the Facebook app when it is installed,
 * else through the chooser, then finishes.
 */
public class FBShareActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra("SharePageLink"));
        if (VgoFloatView.hasApplication(this, "com.facebook.katana")) {
            intent.setPackage("com.facebook.katana");
            startActivity(intent);
        } else {
            startActivity(Intent.createChooser(intent, null));
        }
        finish();
    }
}
