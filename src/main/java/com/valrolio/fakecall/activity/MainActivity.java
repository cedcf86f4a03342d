package com.valrolio.fakecall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrolio.fakecall.R;
import com.valrolio.fakecall.database.ScheduleDatabase;
import com.valrolio.fakecall.utils.Constant;

/**
 * The launcher screen: the caller form above the call history. It closes once a call is scheduled.
 */
public class MainActivity extends AppCompatActivity {
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The history fragment reads the database, which must be in place first.
        new ScheduleDatabase().copyDatabase(this);
        setContentView(R.layout.activity_main);

        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(finishReceiver, new IntentFilter(Constant.FINISH_ACT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
