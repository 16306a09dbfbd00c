// Stand-in for the Mobile Ads SDK's AdError.
package com.google.android.gms.ads;

public class AdError {}
