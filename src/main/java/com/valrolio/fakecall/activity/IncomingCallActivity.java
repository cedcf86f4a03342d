/*
 * Shows a full-screen fake incoming call with the caller's name and number from the launching
 * bundle (or fixed defaults), a stored or default avatar, a ringtone and 30 seconds of vibration,
 * and sets an alarm that broadcasts to AlarmReceiver after 30 seconds. Accepting records the call,
 * opens ListenToCallActivity after 500 ms and closes once that screen broadcasts
 * FINISH_ACTIVITY_LISTEN_TO_CALL. Refusing records the call, posts a notification with the
 * caller's details and closes after 500 ms. A FINISH_ACTIVITY_INCOMING_CALL broadcast stops the
 * ringtone, closes the screen, posts the same notification and records the call. The player and
 * vibrator are shared fields stopped by each of these paths, and onDestroy unregisters whichever
 * receivers were set up.
 */
package com.valrolio.fakecall.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.database.ScheduleDatabase;
import com.valrolio.fakecall.item.ItemSchedule;
import com.valrolio.fakecall.receiver.AlarmReceiver;
import com.valrolio.fakecall.utils.Constant;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.skyfishjy.library.RippleBackground;

import java.text.SimpleDateFormat;
import java.util.Date;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener {
    private RippleBackground rippleBackground;
    private RippleBackground rippleBackgroundRefuse;
    private TextView tvTitle;
    private TextView tvName;
    private TextView tvNumber;
    private CircularImageView avatar;
    private Vibrator vib;
    /**
     * Caller bundle from the launching intent, possibly null; on Accept it is forwarded unchanged
     * to ListenToCallActivity.
     */
    private Bundle bundle;
    /**
     * Created and started in initView; released by the finish receiver, by either button path and
     * again in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Intent intent;
    private ScheduleDatabase database;
    /**
     * Registered in onCreate for FINISH_ACTIVITY_INCOMING_CALL and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;
    /**
     * Stays null unless Accept ran, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver finishReceiver;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because the platform rejects window feature requests
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_incoming_call);

        initView();

        destroyAfterThirtySeconds();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.FINISH_ACTIVITY_INCOMING_CALL);
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The notification below reads the name and number already on screen, so it shows
                // the same caller that initView displayed.
                mediaPlayer.stop();
                mediaPlayer.release();
                finish();
                Intent intentNotify = new Intent(getApplicationContext(), MainActivity.class);

                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intentNotify,PendingIntent.FLAG_UPDATE_CURRENT);

                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.phone_missed)
                        .setContentTitle(tvName.getText().toString())
                        .setContentText(tvNumber.getText().toString())
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.MediaStyle())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Id 0 is shared with the Refuse path, so a later notification replaces an earlier
                // one rather than stacking.
                notificationManager.notify(0, notification);
                // This path records the call too, just as both buttons do.
                saveToDatabase();
            }
        };
        this.registerReceiver(receiver, filter);
    }

    /**
     * Schedules a one-shot RTC_WAKEUP broadcast to AlarmReceiver at now + 30 × 1000 = 30000 ms.
     * With request code 0 and flags 0, every call returns the same PendingIntent, so AlarmManager
     * replaces any alarm set earlier this way instead of adding a second one.
     */
    private void destroyAfterThirtySeconds() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (30 * 1000), pendingIntent);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.incoming_call_tv_title);
        tvName = (TextView) findViewById(R.id.incoming_call_tv_name);
        tvNumber = (TextView) findViewById(R.id.incoming_call_tv_number);
        avatar = (CircularImageView) findViewById(R.id.incoming_call_imv_avatar);
        rippleBackground = (RippleBackground) findViewById(R.id.ripple_background);
        rippleBackgroundRefuse = (RippleBackground) findViewById(R.id.ripple_background_refuse);

        ImageView btnAccept = (ImageView) findViewById(R.id.incoming_call_btn_accept);
        ImageView btnRefuse = (ImageView) findViewById(R.id.incoming_call_btn_refuse);
        btnAccept.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A non-empty value is decoded by Constant.getBase64Img into the avatar bitmap; a missing
        // or empty value falls back to ic_ava. ListenToCallActivity clears this key after showing
        // it.
        String stringImage = sharedPreferences.getString("987", "");
        if (!"".equals(stringImage)){
            avatar.setImageBitmap(Constant.getBase64Img(stringImage));
        }else {
            avatar.setImageResource(R.drawable.ic_ava);
        }

        intent = getIntent();
        bundle = intent.getBundleExtra(Constant.INCOMING_CALL_BUNDLE);
        // These defaults are shown when the intent carries no bundle, as with the custom-time
        // alarm in MakeCallAfterActivity. With a bundle, a missing key makes getString return
        // null, which replaces the default.
        String name = "Brack Obama";
        String number = "88888888";
        if (bundle!=null){
            name = bundle.getString(Constant.MAIN_ACTIVITY_TV_NAME);
            number = bundle.getString(Constant.MAIN_ACTIVITY_TV_NUMBER);
        }

        tvName.setText(name);
        tvNumber.setText(number);

        // MediaPlayer.create returns an already prepared player, so start can be called straight
        // away.
        mediaPlayer = MediaPlayer.create(this, R.raw.perfectstrangers);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.start();

        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 30000 ms, the same window as the alarm set in destroyAfterThirtySeconds.
        vib.vibrate(30000);
    }

    /**
     * Builds an ItemSchedule from the on-screen name and the current moment, split into a date
     * string (day/month/year with literal slashes, where y prints the whole year) and a 24-hour
     * HH:mm time such as 14:07. It then inserts the item and stores the returned row id on it.
     */
    public void saveToDatabase(){
        String  name = tvName.getText().toString();
        long time = System.currentTimeMillis();

        Date curDateTime = new Date(time);

        SimpleDateFormat formatterDate = new SimpleDateFormat("dd'/'MM'/'y");
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm");

        String curDate = formatterDate.format(curDateTime);
        String curTime = formatterTime.format(curDateTime);

        System.out.println("Name : " + name);
        System.out.println("Time : " + curTime);
        System.out.println("Date : " + curDate);

        ItemSchedule itemSchedule = new ItemSchedule(name, curTime, curDate);
        database = new ScheduleDatabase();
        long id = database.insert(itemSchedule);

        itemSchedule.setId(id);
    }

    /**
     * Both buttons share this handler and branch on the view id.
     */
    @Override
    public void onClick(View view) {
        // One tap decides the call; a second would record it again and stop a released player.
        findViewById(R.id.incoming_call_btn_accept).setOnClickListener(null);
        findViewById(R.id.incoming_call_btn_refuse).setOnClickListener(null);
        switch (view.getId()){
            case R.id.incoming_call_btn_accept:
                saveToDatabase();
                // The same bundle is passed on under LISTEN_TO_CALL_BUNDLE, the key that
                // ListenToCallActivity reads.
                final Intent intentNext = new Intent(this, ListenToCallActivity.class);
                intentNext.putExtra(Constant.LISTEN_TO_CALL_BUNDLE, bundle);
                rippleBackground.startRippleAnimation();
                vib.cancel();
                mediaPlayer.stop();
                mediaPlayer.release();

                // The 500 ms delay leaves the accept ripple on screen before the next screen
                // opens; the ringtone and vibration have already stopped.
                Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(intentNext);
                        // Registered in the same main-thread task as startActivity, so it is in
                        // place before ListenToCallActivity runs onCreate and sends
                        // FINISH_ACTIVITY_LISTEN_TO_CALL, which resets the avatar and closes this
                        // screen.
                        finishReceiver = new BroadcastReceiver() {

                            @Override
                            public void onReceive(Context context, Intent intent) {
                                avatar.setImageResource(R.drawable.ic_ava);
                                finish();
                            }
                        };
                        registerReceiver(finishReceiver, new IntentFilter(Constant.FINISH_ACTIVITY_LISTEN_TO_CALL));
                    }
                }, 500);
                break;
            case R.id.incoming_call_btn_refuse:
                saveToDatabase();
                Intent intentRefuse = new Intent(this, MainActivity.class);

                PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intentRefuse,PendingIntent.FLAG_UPDATE_CURRENT);

                // The same notification the finish receiver builds, posted at once while the
                // screen itself closes 500 ms later.
                Notification notification = new NotificationCompat.Builder(getApplicationContext())
                        .setVisibility(Notification.VISIBILITY_PUBLIC)
                        .setSmallIcon(R.drawable.phone_missed)
                        .setContentTitle(tvName.getText().toString())
                        .setContentText(tvNumber.getText().toString())
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.MediaStyle())
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .build();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(0, notification);

                rippleBackgroundRefuse.startRippleAnimation();
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Vibration, ringtone and this screen are torn down only after the refuse
                        // ripple has played for 500 ms.
                        vib.cancel();
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        avatar.setImageResource(R.drawable.ic_ava);
                        finish();
                        Intent intent = new Intent(Constant.FINISH_ACTIVITY_LISTEN_TO_CALL);
                        sendBroadcast(intent);
                    }
                }, 500);
                break;
        }
    }

    /**
     * finishReceiver exists only after Accept, while receiver is registered in every onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null){
            unregisterReceiver(finishReceiver);
        }
        if (receiver!=null){
            unregisterReceiver(receiver);
        }
        // Silences a call left with the back button; releasing again is harmless.
        vib.cancel();
        mediaPlayer.release();
    }
}
