// Stand-in for the Mobile Ads SDK's InterstitialAd: loading hands an ad for the unit id to the
// callback on the main thread, and showing it opens a plain dialog that names the unit id.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

	private final String adUnitId;
	private FullScreenContentCallback callback = new FullScreenContentCallback() {};

	private InterstitialAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public static void load(Context context, String adUnitId, AdRequest request,
			InterstitialAdLoadCallback loadCallback) {
		new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd(adUnitId)));
	}

	public void setFullScreenContentCallback(FullScreenContentCallback callback) {
		this.callback = callback;
	}

	public void show(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("Ad")
				.setMessage("Interstitial ad " + adUnitId)
				.setPositiveButton("Close", null)
				.setOnDismissListener(dialog -> callback.onAdDismissedFullScreenContent())
				.show();
		callback.onAdShowedFullScreenContent();
	}
}
