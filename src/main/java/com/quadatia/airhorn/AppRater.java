package com.quadatia.airhorn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Counts the app's launches and, at the fifth, asks the user to rate it on its store page.
 */
public class AppRater {

	private final static int LAUNCHES_UNTIL_PROMPT = 5;

	public static void appLaunched(final Context context)
	{
		SharedPreferences spref = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		int launches = spref.getInt("launch_count", 0) + 1;
		spref.edit().putInt("launch_count", launches).apply();

		// The count keeps growing past 5, so equality prompts only once: the sixth launch stores 6
		// and shows nothing.
		if(launches == LAUNCHES_UNTIL_PROMPT)
		{
			new AlertDialog.Builder(context)
			.setTitle("Rate this app")
			.setMessage("If you enjoy the air horn, please take a moment to rate it.")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					rateNow(context);
				}
			})
			.setNegativeButton("No, thanks", null)
			.show();
		}
	}

	public static void rateNow(Context context)
	{
		try{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
			context.startActivity(intent);
		}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
	}
}
