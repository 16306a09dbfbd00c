package com.quadatia.airhorn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.SoundPool;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** The main screen's jobs, run from the app as its launcher starts it. WhipActivity is never destroyed: its onDestroy ends the process. */
@RunWith(RobolectricTestRunner.class)
public class WhipActivityTest {

	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("sirenactivity", Context.MODE_PRIVATE);
	ActivityController<WhipActivity> controller;

	WhipActivity launch() throws InterruptedException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WhipActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(WhipActivity.class, intent).setup();
		controller.get().check_msg.join();
		idle();
		return controller.get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowSoundPool.Playback loaded(SoundPool pool, int resId) {
		shadowOf(pool).notifyResourceLoaded(resId, true);
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(resId).size());
		return shadowOf(pool).getResourcePlaybacks(resId).get(0);
	}

	static boolean touch(View view, int action) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	static int bellImage(WhipActivity a) {
		return shadowOf(((ImageView) a.findViewById(R.id.bell)).getDrawable()).getCreatedFromResId();
	}

	Vibrator vibrator() {
		return (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void startShowsTheStoredSoundAndLock() throws Exception {
		prefs.edit().putInt("siren_tp", 7).putInt("siren_lk", 1).commit();
		WhipActivity a = launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(24, a.spinner.getCount());
		assertEquals(7, a.spinner.getSelectedItemPosition());
		assertEquals(R.raw.bell08, bellImage(a));
		assertTrue(a.oklock && ((Observer) app).oklock);
		assertEquals(0.5f, a.findViewById(R.id.lock_bt).getAlpha(), 0);
		assertTrue(a.onCreateOptionsMenu(new PopupMenu(a, a.spinner).getMenu()));
	}

	@Test
	public void choosingASoundChangesTheBellStoresItAndReplaysWithPowerOn() throws Exception {
		WhipActivity a = launch();
		a.findViewById(R.id.gearbt).performClick();
		assertTrue(shadowOf(app).getLatestListPopupWindow().isShowing());
		a.spinner.setSelection(3);
		idle();
		assertEquals(R.raw.bell04, bellImage(a));
		assertEquals(3, prefs.getInt("siren_tp", -1));
		assertNull(a.soundPool);

		a.findViewById(R.id.power_bt).performClick();
		a.spinner.setSelection(5);
		idle();
		assertEquals(-1, loaded(a.soundPool, R.raw.sound06).loop);
		assertEquals(5, launch().spinner.getSelectedItemPosition());
	}
}
