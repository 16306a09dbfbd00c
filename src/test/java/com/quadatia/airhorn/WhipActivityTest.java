/*
 * Each test starts WhipActivity through launch(), which waits for the activity's check_msg thread
 * and drains the main looper, so assertions see the state after startup. launchWithMessage wraps
 * that with a server answering with the given lines at msg.server, and clears the property
 * afterwards so that a later plain launch() reaches no server. Launches within one test add up,
 * both in the saved preferences and in the "apprater" launch count.
 */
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import msgserver.MsgServer;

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
	/**
	 * The activity keeps the chosen sound here under siren_tp and the lock under siren_lk, as the
	 * tests below seed and read them.
	 */
	final SharedPreferences prefs = app.getSharedPreferences("sirenactivity", Context.MODE_PRIVATE);
	/**
	 * This holds the controller of the latest launch, so pause and resume in a test act on the
	 * activity that launch() returned last.
	 */
	ActivityController<WhipActivity> controller;

	WhipActivity launch() throws InterruptedException {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WhipActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(WhipActivity.class, intent).setup();
		// setup() takes the activity through create, start and resume. Joining check_msg and then
		// idling lets the message check end and runs whatever is queued on the main looper.
		controller.get().check_msg.join();
		idle();
		return controller.get();
	}

	WhipActivity launchWithMessage(String lines) throws Exception {
		Path file = Files.createTempFile("msg", ".txt");
		Files.writeString(file, lines);
		HttpServer server = MsgServer.start(file);
		// The property is set before launch() so the activity's check sees this server. The
		// finally clears it and stops the server even when the launch fails an assertion.
		System.setProperty("msg.server", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			return launch();
		} finally {
			System.clearProperty("msg.server");
			server.stop(0);
		}
	}

	static String banner(WhipActivity a) {
		LinearLayout layout = a.findViewById(R.id.adViewiWhip);
		// Exactly one child is expected: the AdView the activity adds to the container.
		assertEquals(1, layout.getChildCount());
		return ((AdView) layout.getChildAt(0)).getAdUnitId();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowSoundPool.Playback loaded(SoundPool pool, int resId) {
		// ShadowSoundPool reports nothing until a load is signalled. After that, exactly one
		// playback is expected, meaning the sound was played once it loaded; a loop value of -1
		// means it repeats forever.
		shadowOf(pool).notifyResourceLoaded(resId, true);
		assertEquals(1, shadowOf(pool).getResourcePlaybacks(resId).size());
		return shadowOf(pool).getResourcePlaybacks(resId).get(0);
	}

	static boolean touch(View view, int action) {
		// The down and up times are 0 and the point is (10, 10). The result is whether the view
		// consumed the event.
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
		// commit() writes synchronously, so the values are in place before the launch reads them.
		prefs.edit().putInt("siren_tp", 7).putInt("siren_lk", 1).commit();
		WhipActivity a = launch();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(24, a.spinner.getCount());
		assertEquals(7, a.spinner.getSelectedItemPosition());
		// Positions count from 0 and images from 01, so stored position 7 shows bell08.
		assertEquals(R.raw.bell08, bellImage(a));
		// The stored lock reaches both the activity and the Observer application, and the lock
		// button is dimmed to half alpha.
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
		// Position 3 gives bell04 and is stored at once. With power off nothing plays, so no pool
		// exists.
		assertEquals(R.raw.bell04, bellImage(a));
		assertEquals(3, prefs.getInt("siren_tp", -1));
		assertNull(a.soundPool);

		a.findViewById(R.id.power_bt).performClick();
		a.spinner.setSelection(5);
		idle();
		// With power on, a new choice starts its sound looping right away: position 5 plays
		// sound06.
		assertEquals(-1, loaded(a.soundPool, R.raw.sound06).loop);
		// A fresh launch reads the stored choice back.
		assertEquals(5, launch().spinner.getSelectedItemPosition());
	}

	@Test
	public void holdingTheBellOrTapPlaysUntilReleaseUnlessPowerIsOn() throws Exception {
		WhipActivity a = launch();
		for (int id : new int[] {R.id.bell, R.id.tap_bt}) {
			assertTrue(touch(a.findViewById(id), MotionEvent.ACTION_DOWN));
			SoundPool pool = a.soundPool;
			// Pressing starts the default sound, sound01, looping and animates the bell; releasing
			// frees the pool.
			assertEquals(-1, loaded(pool, R.raw.sound01).loop);
			assertTrue(a.findViewById(R.id.bell).getAnimation() != null);
			assertTrue(touch(a.findViewById(id), MotionEvent.ACTION_UP));
			assertNull(a.soundPool);
		}
		a.findViewById(R.id.power_bt).performClick();
		SoundPool looping = a.soundPool;
		touch(a.findViewById(R.id.bell), MotionEvent.ACTION_DOWN);
		touch(a.findViewById(R.id.tap_bt), MotionEvent.ACTION_UP);
		// With power on, a press and release leave the looping pool untouched, even when they land
		// on the two different views.
		assertSame(looping, a.soundPool);
	}

	@Test
	public void powerClicksAndTogglesTheLoopingSound() throws Exception {
		WhipActivity a = launch();
		View power = a.findViewById(R.id.power_bt);
		power.performClick();
		loaded(a.clickpool, R.raw.button);
		assertEquals(-1, loaded(a.soundPool, R.raw.sound01).loop);
		// Half alpha marks power on; the second click stops the sound and restores full alpha.
		assertEquals(0.5f, power.getAlpha(), 0);
		power.performClick();
		assertNull(a.soundPool);
		assertEquals(1f, power.getAlpha(), 0);
	}

	@Test
	public void lockTellsObserverWarnsAboutBatteryAndStoresTheState() throws Exception {
		WhipActivity a = launch();
		a.findViewById(R.id.lock_bt).performClick();
		assertTrue(((Observer) app).oklock);
		assertEquals(1, prefs.getInt("siren_lk", 0));
		// Locking asks about battery use while the app is still subject to battery optimisation.
		assertEquals(a.getString(R.string.text_battery), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		a.findViewById(R.id.lock_bt).performClick();
		assertFalse(((Observer) app).oklock);
		assertEquals(0, prefs.getInt("siren_lk", 1));

		ShadowAlertDialog.reset();
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		a.findViewById(R.id.lock_bt).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void leavingTheScreenPausesSoundAndVibrationUnlessLocked() throws Exception {
		WhipActivity a = launch();
		a.findViewById(R.id.vibration_bt).performClick();
		a.findViewById(R.id.power_bt).performClick();
		loaded(a.soundPool, R.raw.sound01);
		// With vibration and power on, pausing stops the vibrator and resuming starts it again.
		controller.pause();
		assertFalse(shadowOf(vibrator()).isVibrating());
		controller.resume();
		assertTrue(shadowOf(vibrator()).isVibrating());

		a.findViewById(R.id.lock_bt).performClick();
		controller.pause();
		// After locking, pausing keeps both the vibration and the looping sound.
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertTrue(a.soundPool != null);
	}

	@Test
	public void vibrationRunsWhileASoundPlays() throws Exception {
		WhipActivity a = launch();
		View vibration = a.findViewById(R.id.vibration_bt);
		vibration.performClick();
		assertFalse(shadowOf(vibrator()).isVibrating());
		touch(a.findViewById(R.id.bell), MotionEvent.ACTION_DOWN);
		loaded(a.soundPool, R.raw.sound01);
		assertTrue(shadowOf(vibrator()).isVibrating());
		// Android's pattern starts with a 0 ms wait, then 10 ms on. Repeat index 1 restarts the
		// pattern from its 10 ms entry until it is cancelled.
		assertArrayEquals(new long[] {0, 10}, shadowOf(vibrator()).getPattern());
		assertEquals(1, shadowOf(vibrator()).getRepeat());
		touch(a.findViewById(R.id.bell), MotionEvent.ACTION_UP);
		assertFalse(shadowOf(vibrator()).isVibrating());

		a.findViewById(R.id.power_bt).performClick();
		loaded(a.soundPool, R.raw.sound01);
		vibration.performClick();
		assertFalse(shadowOf(vibrator()).isVibrating());
		vibration.performClick();
		// While a sound loops, turning vibration off and on stops and restarts it, and half alpha
		// marks it as on.
		assertTrue(shadowOf(vibrator()).isVibrating());
		assertEquals(0.5f, vibration.getAlpha(), 0);
	}

	@Test
	public void infoOpensTheInfoScreenAndCloseReturns() throws Exception {
		WhipActivity a = launch();
		a.findViewById(R.id.infobt).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(info_screen.class.getName(), next.getComponent().getClassName());
		info_screen info = Robolectric.buildActivity(info_screen.class, next).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
		info.findViewById(R.id.closebt).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void rateOpensTheStorePageAndThePromptComesAtTheFifthLaunch() throws Exception {
		Intent store = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=com.quadatia.airhorn"));
		WhipActivity a = launch();
		a.findViewById(R.id.reviewbt).performClick();
		assertTrue(store.filterEquals(shadowOf(a).getNextStartedActivity()));
		// The first launch above counted as 1, so these are launches 2 to 4, and none of them
		// prompts.
		for (int i = 2; i <= 4; i++) {
			launch();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth launch shows the rating prompt, and its Rate button opens the same store page.
		a = launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(store.filterEquals(shadowOf(a).getNextStartedActivity()));
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void countedActionsPastTheThresholdShowAnInterstitial() throws Exception {
		WhipActivity a = launch();
		for (int i = 0; i < 51; i++) {
			a.findViewById(R.id.infobt).performClick();
		}
		// The test pins these values after 51 counted info clicks: countclick back at 0 and
		// totalclick at 150. A pause and resume still bring no ad.
		assertEquals(0, a.countclick);
		assertEquals(150, a.totalclick);
		controller.pause();
		controller.resume();
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		for (int i = 0; i < 151; i++) {
			a.findViewById(R.id.infobt).performClick();
		}
		idle();
		// 151 further clicks bring totalclick to 250 and show an interstitial, whose dialog text
		// names the unit id it was loaded for.
		assertEquals(250, a.totalclick);
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Interstitial ad INTERSTITIAL_AD_UNIT_ID", shadowOf(ad).getMessage());
		ad.dismiss();
		idle();
		assertNull(a.mInterstitialAd);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		WhipActivity a = launch();
		a.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exit_msg), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(a.isFinishing());
		a.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void theServerMessageIsShownAndItsValuesUsed() throws Exception {
		// Lines are key:value pairs. msg carries the text and, after |, a link; totalclick,
		// nextclick, std and int set the counters, the banner unit and the interstitial unit.
		WhipActivity a = launchWithMessage("msg:New horns|https://horns.example/new\ntotalclick:7\nnextclick:9\nstd:banner-1\nint:inter-1\n");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attention", shadowOf(dialog).getTitle());
		assertEquals("New horns", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://horns.example/new", link.getDataString());
		assertEquals(7, a.totalclick);
		assertEquals(9, a.nextclick);
		assertEquals("inter-1", a.int_id);
		assertEquals("banner-1", banner(a));
		assertEquals(a.getResources().getConfiguration().screenWidthDp, ((AdView) ((LinearLayout) a.findViewById(R.id.adViewiWhip)).getChildAt(0)).getAdSize().getWidth());

		// Key order does not matter, and a message without | has no link.
		a = launchWithMessage("int:inter-2\nmsg:Paint the new horns\n");
		assertEquals("Paint the new horns", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("inter-2", a.int_id);
	}

	@Test
	public void aMessageWithoutLinkOnlyCancelsAndAFaultyOrMissingOneShowsNothingButTheBanner() throws Exception {
		launchWithMessage("msg:Plain text\n");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Plain text", shadowOf(dialog).getMessage());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// Each pair is a reply and the banner unit expected for it. An empty msg shows nothing but
		// still applies std. A non-numeric totalclick drops the whole reply and leaves the default
		// banner, and no server at all does the same.
		String[][] cases = {{"msg:\nstd:banner-2\n", "banner-2"}, {"msg:Hi\ntotalclick:many\nstd:banner-3\n", "BANNER_AD_UNIT_ID"}, {null, "BANNER_AD_UNIT_ID"}};
		for (String[] c : cases) {
			ShadowAlertDialog.reset();
			WhipActivity a = c[0] == null ? launch() : launchWithMessage(c[0]);
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(c[1], banner(a));
		}
	}
}
