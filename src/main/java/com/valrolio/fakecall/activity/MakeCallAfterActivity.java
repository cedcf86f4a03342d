/*
 * Lets the user pick when a fake incoming call should arrive and schedules IncomingCallActivity
 * through AlarmManager. Preset buttons pass a delay in seconds to startAlarm, which forwards the
 * caller bundle received under FAKE_CALL_FRAGMENT_BUNDLE. The custom button opens a date-time
 * picker and schedules the chosen absolute time with no bundle. Either path then finishes this
 * screen and broadcasts FINISH_ACT. A banner is loaded into rlAdvertisement, which is hidden on
 * error and shown once an ad loads.
 */
package com.valrolio.fakecall.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.utils.Constant;
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.zer.android.ZAndroidSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MakeCallAfterActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "MakeCallAfterActivity";
    private TextView btn10s;
    private TextView btn30s;
    private TextView btn1min;
    private TextView btn5min;
    private TextView btn15min;
    private TextView btn30min;
    private TextView btnNow;
    private TextView btnCustom;
    /**
     * Absolute time in epoch milliseconds chosen in the custom picker; startAlarm's parameter of
     * the same name is a delay in seconds instead.
     */
    private long time;
    private RelativeLayout rlAdvertisement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_call_after);

        initView();

        // The SDK is initialised on each onCreate, before the banner request below.
        ZAndroidSDK.init(this);
        Ads.loadBanner(this, rlAdvertisement, new Ads.OnAdsError() {
            @Override
            public void onError() {
                rlAdvertisement.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                rlAdvertisement.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initView() {
        rlAdvertisement = (RelativeLayout) findViewById(R.id.rl_advertisement);

        btn10s = (TextView) findViewById(R.id.btn_time_10s);
        btn30s = (TextView) findViewById(R.id.btn_time_30s);
        btn1min = (TextView) findViewById(R.id.btn_time_1min);
        btn5min = (TextView) findViewById(R.id.btn_time_5min);
        btn15min = (TextView) findViewById(R.id.btn_time_15min);
        btn30min = (TextView) findViewById(R.id.btn_time_30min);
        btnNow = (TextView) findViewById(R.id.btn_time_now);
        btnCustom = (TextView) findViewById(R.id.btn_time_custom);

        btn10s.setOnClickListener(this);
        btn30s.setOnClickListener(this);
        btn1min.setOnClickListener(this);
        btn5min.setOnClickListener(this);
        btn15min.setOnClickListener(this);
        btn30min.setOnClickListener(this);
        btnNow.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
    }

    /**
     * Converts the delay to milliseconds and adds it to the wall clock: startAlarm(300) fires at
     * now + 300000 ms, five minutes on, and 0 fires at once. Request code 0 with
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for IncomingCallActivity, so the new
     * one carries the current bundle. A null bundle is passed through, leaving
     * IncomingCallActivity on its default caller.
     */
    public void startAlarm(long time) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = getIntent();
        Bundle bundleNext = intent.getBundleExtra(Constant.FAKE_CALL_FRAGMENT_BUNDLE);

        Intent intentNext = new Intent(this, IncomingCallActivity.class);
        intentNext.putExtra(Constant.INCOMING_CALL_BUNDLE, bundleNext);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentNext, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (time*1000), pendingIntent);
        finish();
        Intent intent1 = new Intent(Constant.FINISH_ACT);
        sendBroadcast(intent1);
    }

    @Override
    public void onClick(View view) {
        // Each preset maps to a delay in seconds (10, 30, 60, 300, 900, 1800), or 0 for now.
        switch (view.getId()){
            case R.id.btn_time_10s:
                startAlarm(10);
                break;
            case R.id.btn_time_30s:
                startAlarm(30);
                break;
            case R.id.btn_time_1min:
                startAlarm(60);
                break;
            case R.id.btn_time_5min:
                startAlarm(300);
                break;
            case R.id.btn_time_15min:
                startAlarm(900);
                break;
            case R.id.btn_time_30min:
                startAlarm(1800);
                break;
            case R.id.btn_time_now:
                startAlarm(0);
                break;
            case R.id.btn_time_custom:
                final SwitchDateTimeDialogFragment dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                        "Title example",
                        "OK",
                        "Cancel"
                );

                dateTimeDialogFragment.startAtCalendarView();
                dateTimeDialogFragment.set24HoursMode(true);
                // The picker only allows dates from 1 January 2015 through 31 December of next year.
                dateTimeDialogFragment.setMinimumDateTime(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime());
                dateTimeDialogFragment.setMaximumDateTime(new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31).getTime());
                dateTimeDialogFragment.setDefaultDateTime(new GregorianCalendar(2017, Calendar.JULY, 15, 15, 20).getTime());

                try {
                    // Month names follow the device locale; if the library rejects the pattern,
                    // the error is logged and the dialog is still shown.
                    dateTimeDialogFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
                } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
                    Log.e(TAG, e.getMessage());
                }

                dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Date date) {
                        // The picked Date is used as an absolute trigger time rather than a delay,
                        // and AlarmManager fires at once if that time has already passed. No
                        // caller bundle is attached here.
                        time = date.getTime();
                        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        Intent intent = new Intent(MakeCallAfterActivity.this, IncomingCallActivity.class);
                        // Request code 0 and FLAG_CANCEL_CURRENT match the preset path, so this
                        // replaces a PendingIntent made there.
                        PendingIntent pendingIntent = PendingIntent.getActivity(MakeCallAfterActivity.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
                        finish();
                        Intent intent1 = new Intent(Constant.FINISH_ACT);
                        sendBroadcast(intent1);
                    }
                    @Override
                    public void onNegativeButtonClick(Date date) {
                    }
                });
                dateTimeDialogFragment.show(getSupportFragmentManager(), "dialog_time");
                break;
        }
    }
}
