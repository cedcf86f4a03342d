/*
 * Shows the answered-call screen: the caller name and number from the forwarded bundle, the stored
 * avatar (after which the stored image is cleared), a mm:ss counter that ticks every second and a
 * playing audio track. On creation it broadcasts FINISH_ACTIVITY_LISTEN_TO_CALL, which makes
 * IncomingCallActivity close itself. The Refuse button plays its ripple, then stops the player and
 * finishes after 500 ms. onDestroy cancels the counter's Timer and releases the player on any
 * exit.
 */
package com.valrolio.fakecall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.utils.Constant;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.skyfishjy.library.RippleBackground;

import java.util.Timer;
import java.util.TimerTask;

public class ListenToCallActivity extends AppCompatActivity {
    private RippleBackground rippleBackgroundRefuse;

    private TextView tvTime;
    private TextView tvName;
    private TextView tvNumber;
    private ImageView btnRefuse;
    private CircularImageView imvAvater;

    private MediaPlayer mediaPlayer;
    private Timer timer;
    private SharedPreferences sharedPreferences;

    /**
     * Elapsed-call counter state, changed only on the UI thread by runTime.
     */
    private int second = 0;
    private int minute = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_to_incoming_call);

        initView();
        runTime();
    }

    /**
     * Ticks every 1000 ms on a Timer thread, starting at once, and hops to the UI thread to update
     * the view. Trace: the first branch shows 00:00 through 00:09, the last shows 00:10 through
     * 00:59, then second reaches 60 and the middle branch bumps minute and shows 01:00.
     */
    private void runTime() {
        timer = new Timer();
        timer.scheduleAtFixedRate( new TimerTask(){
            @Override
            public void run() {
                runOnUiThread( new Runnable(){
                    @Override
                    public void run() {
                        // Below 10 the seconds need a padding zero; for example, minute 1 and
                        // second 5 show 01:05.
                        if (second<10){
                            tvTime.setText("0"+minute+":0"+second);
                            second++;
                        }
                        else if (second==60){
                            minute++;
                            tvTime.setText("0"+minute+":00");
                            // ":00" is on screen now, so the next tick shows ":01".
                            second = 1;
                        }else {
                            tvTime.setText("0"+minute+":"+second);
                            second++;
                        }
                    }
                });
            }
        },0 , 1000);
    }

    private void initView() {
        tvTime = (TextView) findViewById(R.id.listen_to_incoming_call_tv_time);
        tvName = (TextView) findViewById(R.id.listen_to_incoming_call_tv_name);
        tvNumber = (TextView) findViewById(R.id.listen_to_incoming_call_tv_number);
        imvAvater = (CircularImageView) findViewById(R.id.listen_to_incoming_call_imv_avatar);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String stringImage = sharedPreferences.getString("987", "");
        if (!"".equals(stringImage)){
            imvAvater.setImageBitmap(Constant.getBase64Img(stringImage));
        }else {
            imvAvater.setImageResource(R.drawable.ic_ava);
        }
        // Clears the stored avatar once it is shown, so the next IncomingCallActivity falls back
        // to ic_ava unless a new image is saved.
        sharedPreferences.edit().putString("987", "").apply();

        rippleBackgroundRefuse = (RippleBackground) findViewById(R.id.listen_to_call_ripple_background_refuse);
        btnRefuse = (ImageView) findViewById(R.id.listen_to_call_btn_refuse);

        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra(Constant.LISTEN_TO_CALL_BUNDLE);

        // The incoming call may have been started without caller details
        if (bundle != null) {
            tvName.setText(bundle.getString(Constant.MAIN_ACTIVITY_TV_NAME));
            tvNumber.setText(bundle.getString(Constant.MAIN_ACTIVITY_TV_NUMBER));
        }

        // create returns a prepared player; it is released on Refuse and again in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.shapeofyou);
        mediaPlayer.start();

        // IncomingCallActivity registered its finish receiver for this action before starting this
        // screen, so this broadcast closes it.
        Intent intent1 = new Intent(Constant.FINISH_ACTIVITY_LISTEN_TO_CALL);
        sendBroadcast(intent1);

        btnRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A second tap would stop the released player.
                btnRefuse.setOnClickListener(null);
                rippleBackgroundRefuse.startRippleAnimation();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        finish();
                    }
                }, 500);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also ends a call left with the back button; releasing again is harmless.
        timer.cancel();
        mediaPlayer.release();
    }
}
