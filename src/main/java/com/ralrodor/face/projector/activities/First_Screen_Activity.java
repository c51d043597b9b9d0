/*
 * Start screen with two buttons, one leading to MainActivity and one to CreationActivity. A click
 * stores its target in pendingTarget and plays a shared animation. When the animation ends, the
 * listener asks PermissionHelper for storage access, shows an interstitial and then opens the
 * target. If the system permission dialog is answered, onRequestPermissionsResult opens the same
 * target from its grant callback. Back opens an exit screen whose OK result finishes this one, and
 * onDestroy resets the interstitial manager.
 */
package com.ralrodor.face.projector.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrodor.face.projector.R;
import com.ralrodor.face.projector.ads.InterstitialAdManager;
import com.ralrodor.face.projector.ads.NetworkUtils;
import com.ralrodor.face.projector.exitpage.ExitActivity;
import com.ralrodor.face.projector.nativead.NativeAdManager;
import com.ralrodor.face.projector.permission.PermissionHelper;

public class First_Screen_Activity extends AppCompatActivity {

    ImageButton startButton, creationButton;

    /**
     * One Animation instance serves both buttons, so a single end listener reads pendingTarget; a
     * second click before the animation ends changes which screen opens.
     */
    Animation buttonAnimation;
    private int pendingTarget;       // 1 = startButton, 2 = creationButton

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The native ad manager instance is made sure of before the loads below use getInstance.
        NativeAdManager.ensureInstance();

        PermissionHelper.checkPermissions(this, getString(R.string.app_name));

        setContentView(R.layout.activity_first__screen_);

        // Native ad slots 1 and 2 are preloaded only when a network connection is reported.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            NativeAdManager.getInstance().loadAd(getApplicationContext(), 1);
            NativeAdManager.getInstance().loadAd(getApplicationContext(), 2);
        }

        startButton    = findViewById(R.id.start_btn);
        creationButton = findViewById(R.id.creation_btn);

        buttonAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.button_anim);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pendingTarget = 1;
                startButton.startAnimation(buttonAnimation);
            }
        });

        // creationButton click -> starts animation; the action follows when it ends
        creationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pendingTarget = 2;
                creationButton.startAnimation(buttonAnimation);
            }
        });

        // the permission check runs when the button animation ends
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // pendingTarget stays 0 until a button is clicked; 0 matches no case, so nothing
                // happens.
                switch (pendingTarget) {
                    case 1:
                        PermissionHelper.requestStoragePermission(First_Screen_Activity.this, new PermissionHelper.StorageReadyCallback() {
                            @Override
                            public void onStorageReady() {
                                // Passes 0 to showInterstitial here and 1 for the creations
                                // target.
                                InterstitialAdManager.showInterstitial(First_Screen_Activity.this, new InterstitialAdManager.AdCallback() {
                                    @Override
                                    public void onComplete() { openMain(); }
                                }, 0);
                            }
                        });
                        break;
                    case 2:
                        PermissionHelper.requestStoragePermission(First_Screen_Activity.this, new PermissionHelper.StorageReadyCallback() {
                            @Override
                            public void onStorageReady() {
                                InterstitialAdManager.showInterstitial(First_Screen_Activity.this, new InterstitialAdManager.AdCallback() {
                                    @Override
                                    public void onComplete() { openCreations(); }
                                }, 1);
                            }
                        });
                        break;
                }
            }
        });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
    }
    private void openCreations() {
        startActivity(new Intent(this, CreationActivity.class));
    }
    /**
     * Does not call super; this screen finishes only when the exit screen returns RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        Intent exitIntent = new Intent(First_Screen_Activity.this, ExitActivity.class);
        startActivityForResult(exitIntent, 40);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 40 is the request code used for the exit screen; any other result leaves this screen
        // open.
        if (requestCode == 40 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults,
                new PermissionHelper.PermissionListenerAdapter() {
                    @Override
                    public void onStorageGranted() {
                        // On this path the target opens straight from pendingTarget, with no
                        // interstitial call in this method; 0 opens nothing.
                        if (pendingTarget == 1) openMain();
                        else if (pendingTarget == 2) openCreations();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        InterstitialAdManager.reset();
    }
}
