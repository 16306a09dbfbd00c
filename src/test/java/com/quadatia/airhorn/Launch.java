/*
 * The msg.server property is set to the local server's port before the activity is built, so the
 * launch's message check reaches that server. The test then waits for the check_msg thread, drains
 * the main looper and stops the server before it reads anything. The activity class comes from the
 * launcher intent that the package manager resolves, not from a fixed name. printButtons walks the
 * decor view tree to list button labels.
 */
package com.quadatia.airhorn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import msgserver.MsgServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (mvn test -Dtest=Launch): runs the message server stand-in with stubs/msg.txt, opens
 * the app's launcher activity under Robolectric as the phone's launcher would, and prints what the
 * screen holds. The activity is never destroyed, since its onDestroy ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		HttpServer server = MsgServer.start(Paths.get("stubs/msg.txt"));
		System.setProperty("msg.server", "http://127.0.0.1:" + server.getAddress().getPort());
		Context context = RuntimeEnvironment.getApplication();
		// This is null if the manifest declares no launcher activity, and then the next line
		// throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		WhipActivity whip = (WhipActivity) activity;
		// Joining first means the thread's work is done, so the idle below runs whatever it left
		// queued on the main looper before the server goes away.
		whip.check_msg.join();
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);

		System.out.println("Screen: " + launch.getComponent().flattenToShortString());
		// The bell image is named by the resource that the ImageView's drawable was created from,
		// as Robolectric records it.
		System.out.println("Sounds: " + whip.spinner.getCount() + ", selected: " + whip.spinner.getSelectedItem()
				+ ", bell image: " + context.getResources().getResourceEntryName(
				shadowOf(((ImageView) activity.findViewById(R.id.bell)).getDrawable()).getCreatedFromResId()));
		System.out.println("Banner unit: " + ((AdView) ((ViewGroup) activity.findViewById(R.id.adViewiWhip)).getChildAt(0)).getAdUnitId());
		StringBuilder buttons = new StringBuilder("Buttons:");
		printButtons(activity.getWindow().getDecorView(), buttons);
		System.out.println(buttons);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// This is null when no AlertDialog was shown during the run.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage()
					+ " [" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] ["
					+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
	}

	/**
	 * The walk is depth-first: a Button is printed and not descended into, a ViewGroup's children
	 * are visited in index order, and other views add nothing.
	 */
	private static void printButtons(View view, StringBuilder out) {
		if (view instanceof Button) {
			out.append(" [").append(((Button) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
