/*
 * Drives the app end to end under Robolectric: every test starts from the launcher intent, and
 * each screen the app opens is taken from the shadow application's queue of started intents and
 * built with that very intent, so extras arrive as on a device. The helpers chain in the order of
 * a real call: startApp, fillForm for the caller form, a timing button that sets an alarm,
 * fireAlarm to send its PendingIntent, then next to build the IncomingCallActivity it started.
 * Broadcasts, alarms and fragment transactions run on the main looper, so steps that post work
 * idle it before checking the result.
 */
package com.valrolio.fakecall;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.valrolio.fakecall.activity.IncomingCallActivity;
import com.valrolio.fakecall.activity.ListenToCallActivity;
import com.valrolio.fakecall.activity.MainActivity;
import com.valrolio.fakecall.activity.MakeCallAfterActivity;
import com.valrolio.fakecall.database.ScheduleDatabase;
import com.valrolio.fakecall.item.ItemSchedule;
import com.valrolio.fakecall.receiver.AlarmReceiver;
import com.valrolio.fakecall.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test a job of ../shared/JOBS.md, each driven from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    private Application app;
    private AlarmManager alarmManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Fetched from the same application the app uses, so its shadow lists exactly the alarms
        // the app sets during the test.
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // A fresh copy of the bundled database for each test.
        new File(Environment.getDataDirectory(), "data/com.valrolio.fakecall/schedule.sqlite").delete();
        // The device's part: it knows the length of each bundled sound.
        for (int sound : new int[]{R.raw.perfectstrangers, R.raw.shapeofyou}) {
            // ShadowMediaPlayer can only prepare a source it has media info for; the key is the
            // android.resource URI of each raw sound and must match the source the app's players
            // open, and MediaInfo(60000, 0) gives a 60 s length with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Starts the app as a phone's launcher does. */
    private MainActivity startApp() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's launcher entry points anywhere but MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start and resume and makes the window visible, so views report
        // isShown and the finish receiver is registered.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private <T extends Activity> ActivityController<T> next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is consumed
        // once and a later call sees only what the app started afterwards; form relies on this
        // when it expects null.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the app's own intent, so the extras the app put in reach the new screen.
        return Robolectric.buildActivity(type, next).setup();
    }

    private <T extends Activity> T startNext(Class<T> type) {
        return next(type).get();
    }

    /** The back button, then the system destroys the screen. */
    private static void back(ActivityController<? extends Activity> screen) {
        // The screen's own back handling runs first; driving pause, stop and destroy afterwards
        // runs the lifecycle cleanup that ring and talk check on the player and the vibrator.
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
    }

    private MakeCallAfterActivity fillForm(MainActivity main, String name, String number) {
        ((EditText) main.findViewById(R.id.edt_name)).setText(name);
        ((EditText) main.findViewById(R.id.edt_number)).setText(number);
        // A valid form must start MakeCallAfterActivity; startNext fails on any other screen or on
        // none.
        main.findViewById(R.id.btn_save).performClick();
        return startNext(MakeCallAfterActivity.class);
    }

    /** The device's part: the soonest alarm goes off. */
    private ShadowAlarmManager.ScheduledAlarm fireAlarm() throws Exception {
        // getNextScheduledAlarm takes the soonest alarm off the shadow's list, unlike
        // peekNextScheduledAlarm, so a second call reaches the next one: in missed, the first call
        // fires the incoming call and the second the AlarmReceiver alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        // An activity intent is queued as a started activity; a broadcast goes to its receiver
        // through the main looper, which idle() then drains.
        alarm.operation.send();
        shadowOf(getMainLooper()).idle();
        return alarm;
    }

    private ActivityController<IncomingCallActivity> incomingCall() throws Exception {
        // Even the "now" choice goes through an alarm: fireAlarm sends it and the call screen is
        // built from the intent it started.
        fillForm(startApp(), "Anna", "0123").findViewById(R.id.btn_time_now).performClick();
        fireAlarm();
        return next(IncomingCallActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    private void assertRecorded(String name) {
        ArrayList<ItemSchedule> calls = new ScheduleDatabase().getAll();
        // Exactly one row: accept, refuse and missed each record their call once, even when a
        // button is tapped twice.
        assertEquals(1, calls.size());
        assertEquals(name, calls.get(0).getName());
        // The date must be today's in dd/MM/yyyy; the time is only checked for its HH:mm shape, as
        // the exact minute depends on when the test runs.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), calls.get(0).getDate());
        assertTrue(calls.get(0).getTime().matches("\\d\\d:\\d\\d"));
    }

    private void assertMissedCallNotification(String name, String number) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The missed-call notification is posted with id 0; its title carries the caller's name,
        // its text the number and its small icon the phone_missed drawable.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals(name, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(number, notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.phone_missed, notification.getSmallIcon().getResId());
        // Tapping it opens the call history.
        notification.contentIntent.send();
        // Sending the content intent queues MainActivity, which startNext then builds and checks.
        startNext(MainActivity.class);
    }

    @Test
    public void launch() {
        MainActivity main = startApp();
        // Both halves of the launcher screen must be visible: the form's save button and the
        // history list.
        assertTrue(main.findViewById(R.id.btn_save).isShown());
        assertTrue(main.findViewById(R.id.fragment_schedule).isShown());
        // The broadcast reaches MainActivity's receiver only once the main looper runs, so idle()
        // comes before the check.
        app.sendBroadcast(new Intent(Constant.FINISH_ACT));
        shadowOf(getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void form() {
        MainActivity main = startApp();
        // An empty form shows the toast and starts no screen.
        main.findViewById(R.id.btn_save).performClick();
        assertEquals("Bạn vui lòng nhập dữ liệu", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The number may stay empty: a name alone lets the form go on, and the caller travels as a
        // Bundle under FAKE_CALL_FRAGMENT_BUNDLE with the empty number kept as "".
        Bundle caller = fillForm(main, "Anna", "").getIntent().getBundleExtra(Constant.FAKE_CALL_FRAGMENT_BUNDLE);
        assertEquals("Anna", caller.getString(Constant.MAIN_ACTIVITY_TV_NAME));
        assertEquals("", caller.getString(Constant.MAIN_ACTIVITY_TV_NUMBER));
    }

    @Test
    public void photo() throws Exception {
        MainActivity main = startApp();
        ImageView photo = (ImageView) main.findViewById(R.id.circle_imv_photo);
        // Without the storage permission the first tap asks for READ_EXTERNAL_STORAGE instead of
        // opening the chooser.
        photo.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The system's permission screen opens, not the chooser.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());

        // Once granted, each later tap opens the image chooser directly, which crop relies on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A picked image 40 x 20 goes to the cropper, whose result is 20 x 20.
        File picked = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A real 40 x 20 PNG in the cache directory gives the cropper a file it can load.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap cropped = crop(main, Uri.fromFile(picked), Activity.RESULT_OK);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // The photo is kept in the default preferences under key "987" as Base64 text; decoding it
        // with Constant.getBase64Img gives back a 20 px high image.
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("987", "");
        assertEquals(20, Constant.getBase64Img(stored).getHeight());

        // A file that is no image: the cropper reports an error and the photo stays.
        crop(main, Uri.fromFile(new File(app.getCacheDir(), "missing.png")), CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE);
        // After the error, both the stored text and the very Bitmap on the view are unchanged;
        // assertSame checks identity, not just size.
        assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(app).getString("987", ""));
        assertSame(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    /** Picks an image in the chooser, runs the cropper that the app starts and hands back its result. */
    private Bitmap crop(MainActivity main, Uri picked, int expectedResult) {
        // The permission is already granted here, so the tap opens the chooser, whose result the
        // shadow hands back as if an image had been picked.
        main.findViewById(R.id.circle_imv_photo).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Delivered against the chooser's own intent, so the request code matches the one the app
        // asked with.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(getMainLooper()).idle();
        Intent cropIntent = shadowOf(app).getNextStartedActivity();
        // Only create() runs; the assertion below requires the cropper to have set its result by
        // then, OK for a loadable image and the error code for a missing file.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        assertEquals(expectedResult, shadowOf(cropper).getResultCode());
        // The cropper's result goes back under the crop request, where the app either replaces or
        // keeps the photo.
        shadowOf(main).receiveResult(cropIntent, expectedResult, shadowOf(cropper).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // Returns whatever bitmap is on the photo view now, whatever the result was.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.circle_imv_photo)).getDrawable()).getBitmap();
    }

    @Test
    public void schedule() throws Exception {
        MainActivity main = startApp();
        MakeCallAfterActivity first = fillForm(main, "Anna", "0123");
        // The advertisement strip is hidden on the timing screen.
        assertEquals(View.GONE, first.findViewById(R.id.rl_advertisement).getVisibility());
        // Taken before the click, while the upper bound is read after it, so the check holds
        // however long the click takes: the trigger must be 300000 ms (5 min) after some moment
        // within it.
        long before = System.currentTimeMillis();
        first.findViewById(R.id.btn_time_5min).performClick();
        shadowOf(getMainLooper()).idle();
        // Choosing a time closes both the timing screen and the launcher screen beneath it.
        assertTrue(first.isFinishing());
        assertTrue(main.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
        // A wall-clock alarm that also wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 300000 && alarm.triggerAtTime <= System.currentTimeMillis() + 300000);
        // The alarm's PendingIntent starts IncomingCallActivity with the caller's name in
        // INCOMING_CALL_BUNDLE.
        Intent call = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(IncomingCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("Anna", call.getBundleExtra(Constant.INCOMING_CALL_BUNDLE).getString(Constant.MAIN_ACTIVITY_TV_NAME));

        // A later choice replaces the earlier call.
        fillForm(startApp(), "Bob", "0456").findViewById(R.id.btn_time_10s).performClick();
        // Checked on the first alarm's own PendingIntent, which the 10 s choice must cancel rather
        // than merely come before.
        assertTrue(shadowOf(alarm.operation).isCanceled());
        assertEquals("Bob", shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent()
                .getBundleExtra(Constant.INCOMING_CALL_BUNDLE).getString(Constant.MAIN_ACTIVITY_TV_NAME));
    }

    @Test
    public void custom() throws Exception {
        MakeCallAfterActivity timing = fillForm(startApp(), "Anna", "0123");
        AlertDialog dialog = openCustomDialog(timing);
        // The negative button schedules nothing and leaves the timing screen open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
        assertFalse(timing.isFinishing());

        // A moment next year can be chosen.
        AlertDialog later = openCustomDialog(timing);
        // The year comes from the clock, so the chosen date always lies in the future.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        ((DatePicker) field(timing.getSupportFragmentManager().findFragmentByTag("dialog_time"), "datePicker")).updateDate(year, Calendar.MARCH, 5);
        later.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(timing.isFinishing());
        // Only the date was changed, so the time is the dialog's default of 15:20: 5 March next
        // year at 15:20 local time.
        assertEquals(new GregorianCalendar(year, Calendar.MARCH, 5, 15, 20).getTimeInMillis(), shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);

        // A third caller, with the dialog's default moment left untouched.
        openCustomDialog(fillForm(startApp(), "Anna", "0123")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // The dialog's default moment, and no caller: the default caller rings.
        assertEquals(new GregorianCalendar(2017, 6, 15, 15, 20).getTimeInMillis(), fireAlarm().triggerAtTime);
        IncomingCallActivity call = startNext(IncomingCallActivity.class);
        assertEquals("Brack Obama", text(call, R.id.incoming_call_tv_name));
        assertEquals("88888888", text(call, R.id.incoming_call_tv_number));
    }

    private AlertDialog openCustomDialog(MakeCallAfterActivity timing) {
        timing.findViewById(R.id.btn_time_custom).performClick();
        // The dialog fragment is added by a transaction that runs on the main looper, so it can
        // only be found by its tag after idle().
        shadowOf(getMainLooper()).idle();
        SwitchDateTimeDialogFragment fragment = (SwitchDateTimeDialogFragment) timing.getSupportFragmentManager().findFragmentByTag("dialog_time");
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void ring() throws Exception {
        long before = System.currentTimeMillis();
        ActivityController<IncomingCallActivity> ringing = incomingCall();
        IncomingCallActivity call = ringing.get();
        // The call screen's window carries FLAG_FULLSCREEN.
        assertTrue((call.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Anna", text(call, R.id.incoming_call_tv_name));
        assertEquals("0123", text(call, R.id.incoming_call_tv_number));
        ImageView avatar = (ImageView) call.findViewById(R.id.incoming_call_imv_avatar);
        // With no photo stored under "987", the avatar is the ic_ava drawable.
        assertEquals(R.drawable.ic_ava, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        // The ringtone player is read from the screen's private field by reflection.
        assertTrue(((MediaPlayer) field(call, "mediaPlayer")).isPlaying());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        ShadowAlarmManager.ScheduledAlarm end = shadowOf(alarmManager).peekNextScheduledAlarm();
        // The call screen also sets an alarm for AlarmReceiver, bounded like the one in schedule:
        // 30000 ms after some moment between the test's start and this check.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(end.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(end.triggerAtTime >= before + 30000 && end.triggerAtTime <= System.currentTimeMillis() + 30000);

        // Leaving with the back button silences the call.
        back(ringing);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(call, "mediaPlayer")).getState());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void accept() throws Exception {
        IncomingCallActivity call = incomingCall().get();
        // A second tap before the screen changes does nothing more.
        call.findViewById(R.id.incoming_call_btn_accept).performClick();
        // The second tap must neither record a second row nor start a second screen;
        // assertRecorded checks for one row.
        call.findViewById(R.id.incoming_call_btn_accept).performClick();
        assertRecorded("Anna");
        // idleFor moves the main looper's clock on by 500 ms, enough for the delayed opening of
        // the talk screen.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ListenToCallActivity talk = startNext(ListenToCallActivity.class);
        assertEquals("Anna", text(talk, R.id.listen_to_incoming_call_tv_name));
        shadowOf(getMainLooper()).idle();
        // The incoming-call screen finishes once the talk screen has started.
        assertTrue(call.isFinishing());
    }

    @Test
    public void refuse() throws Exception {
        IncomingCallActivity call = incomingCall().get();
        MediaPlayer ringtone = (MediaPlayer) field(call, "mediaPlayer");
        call.findViewById(R.id.incoming_call_btn_refuse).performClick();
        call.findViewById(R.id.incoming_call_btn_refuse).performClick();
        assertRecorded("Anna");
        // The ringtone keeps playing until the 500 ms delay ends; only then is it released and the
        // vibrator stopped.
        assertTrue(ringtone.isPlaying());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(call.isFinishing());
        // A refused call is reported the same way as a missed one.
        assertMissedCallNotification("Anna", "0123");
    }

    @Test
    public void missed() throws Exception {
        IncomingCallActivity call = incomingCall().get();
        MediaPlayer ringtone = (MediaPlayer) field(call, "mediaPlayer");
        // The alarm for AlarmReceiver, 30 s after the call began.
        fireAlarm();
        // AlarmReceiver ends the ringing: the player is released, the screen finishes, and the
        // call is recorded and notified as missed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        assertTrue(call.isFinishing());
        assertRecorded("Anna");
        assertMissedCallNotification("Anna", "0123");
    }

    @Test
    public void talk() throws Exception {
        Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        // A 30 x 30 photo is stored as Base64 before the call, as the photo form would leave it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("987", Constant.encodeImage(photo)).apply();
        IncomingCallActivity call = incomingCall().get();
        call.findViewById(R.id.incoming_call_btn_accept).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ListenToCallActivity talk = startNext(ListenToCallActivity.class);
        assertEquals("Anna", text(talk, R.id.listen_to_incoming_call_tv_name));
        assertEquals("0123", text(talk, R.id.listen_to_incoming_call_tv_number));
        ImageView avatar = (ImageView) talk.findViewById(R.id.listen_to_incoming_call_imv_avatar);
        assertEquals(30, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        // After showing the stored photo, the talk screen clears the key to an empty string.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("987", null));
        MediaPlayer audio = (MediaPlayer) field(talk, "mediaPlayer");
        // The call audio plays from the moment the screen opens.
        assertTrue(audio.isPlaying());

        // The first tick may have run while the screen opened.
        shadowOf(getMainLooper()).idle();
        TextView time = (TextView) talk.findViewById(R.id.listen_to_incoming_call_tv_time);
        // If the first tick already ran during setup, the field shows "00:00"; otherwise the test
        // waits for that tick.
        assertEquals("00:00", time.length() > 0 ? time.getText().toString() : nextTick(talk));
        // Over the minute: each second shows once.
        ReflectionHelpers.setField(talk, "second", 59);
        // From 59 the display crosses the minute without skipping or repeating a second: 00:59,
        // then 01:00, then 01:01.
        assertEquals("00:59", nextTick(talk));
        assertEquals("01:00", nextTick(talk));
        assertEquals("01:01", nextTick(talk));

        // The red button ends the call: after the 500 ms delay the audio is released and the
        // screen finishes.
        talk.findViewById(R.id.listen_to_call_btn_refuse).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(audio).getState());
        assertTrue(talk.isFinishing());

        // Leaving with the back button stops the audio.
        ActivityController<ListenToCallActivity> again = Robolectric.buildActivity(ListenToCallActivity.class, talk.getIntent()).setup();
        back(again);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) field(again.get(), "mediaPlayer")).getState());
    }

    /**
     * Waits for the screen's timer to tick once: the timer thread posts each tick to the main
     * thread, where it moves the second counter. Timers of earlier screens may tick as well.
     */
    private String nextTick(Activity talk) throws InterruptedException {
        Object second = field(talk, "second");
        // At most 150 rounds of 20 ms, about 3 s. The sleep lets the timer thread run, and idle()
        // runs the tick it posted. The loop stops as soon as the boxed counter differs from its
        // value at entry.
        for (int i = 0; i < 150 && second.equals(field(talk, "second")); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // The text is returned even if no tick came, and the caller's assertEquals then fails on
        // the old value.
        return text(talk, R.id.listen_to_incoming_call_tv_time);
    }

    @Test
    public void history() {
        ScheduleDatabase database = new ScheduleDatabase();
        // setUp deleted the file, so it is copied before the rows are written and before the app
        // starts.
        database.copyDatabase(app);
        database.insert(new ItemSchedule("Anna", "09:05", "05/03/2017"));
        database.insert(new ItemSchedule("Bob", "15:20", "06/03/2017"));
        // The history list carries the fragment's id and is the RecyclerView itself.
        RecyclerView list = (RecyclerView) startApp().findViewById(R.id.fragment_schedule);
        assertEquals(2, list.getAdapter().getItemCount());
        // Anna's row comes first because her date, 5 March, is the earlier.
        View row = list.getChildAt(0);
        assertEquals("Anna", ((TextView) row.findViewById(R.id.item_schedule_tv_name)).getText().toString());
        assertEquals("09:05", ((TextView) row.findViewById(R.id.item_schedule_tv_time)).getText().toString());
        assertEquals("05/03/2017", ((TextView) row.findViewById(R.id.item_schedule_tv_date)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.item_schedule_imv_phone);
        // Each row shows the ic_call icon.
        assertEquals(R.drawable.ic_call, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
