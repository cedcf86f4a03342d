/*
 * Turns any broadcast it receives into a second broadcast carrying the
 * FINISH_ACTIVITY_INCOMING_CALL action.
 */
package com.valrolio.fakecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.valrolio.fakecall.utils.Constant;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("Alarm Receiver", "Da vao");

        // Only an action is set, with no component or extras, so any receiver registered for that
        // action gets it.
        Intent finishActIncomingCall = new Intent(Constant.FINISH_ACTIVITY_INCOMING_CALL);
        context.sendBroadcast(finishActIncomingCall);


    }
}
