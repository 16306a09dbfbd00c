/*
 * Plays a looping horn sound chosen from a spinner, with optional vibration, a shaking bell image
 * and ads. onCreate collects raw sound and image resource IDs by reflection, restores the saved
 * sound and lock choice, wires the buttons and starts a background thread that reads remote
 * key:value settings before the banner is built. playsound and stopsound drive a single SoundPool
 * that spstop releases each time. sumCount counts plays and info opens and posts an interstitial
 * load once the count passes a threshold that the remote settings can change. onPause and onResume
 * pause and resume playback unless lock is on.
 */
package com.quadatia.airhorn;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;

public class WhipActivity extends Activity {
	
	private String DEBUG_TAG = "Siren";
	
	//CONTROLL VARS
	boolean okplay=false; boolean oklock = false; boolean vibe = false;
	/**
	 * countclick counts plays and info-button opens since the last ad, totalclick is the threshold
	 * and nextclick is how much it grows each time. Both ad unit fields may be replaced by the
	 * remote settings before the banner and the interstitial read them.
	 */
	int countclick=0; int spinselect=0;int lockselect=0; int totalclick=50; int nextclick=100; String std_id = "BANNER_AD_UNIT_ID"; String int_id = "INTERSTITIAL_AD_UNIT_ID";
	/**
	 * msg holds the remote notice text, and an empty msg means no dialog is shown. isAdNotShowed
	 * gates the interstitial load in runnable.
	 */
	String msg = ""; boolean isAdNotShowed=true;

	//THREAD ART	
	TranslateAnimation animation; 
	ScaleAnimation animation_size;
	
	//SOUND ART
	SoundPool soundPool; int soundId; int playid;
	/**
	 * clickpool plays the short button click and lives for the whole activity, unlike soundPool,
	 * which playsound rebuilds on every start.
	 */
	SoundPool clickpool; int soundId2; int playid2;
	Spinner spinner;
	
	//MSG REFELXION
	String text, link;
	
	//ARRAY FOR AUTOMATIC ID
	ArrayList<Integer> vocArray = new ArrayList<Integer>();
	/**
	 * vocArray holds the raw IDs of the horn sounds and bkArray holds the bell images. Both are
	 * filled by rawReflection and indexed by the spinner position, so their order has to line up
	 * with the spinner's item list.
	 */
	ArrayList<Integer> bkArray = new ArrayList<Integer>();
	
	//ADS
	private AdRequest adRequest;
	private AdView adView;
	Intent BaroLoggerService=null;
	
	//INTER AD
	InterstitialAd mInterstitialAd;
	private Handler handler=new Handler();
	/**
	 * Posted by sumCount, this loads an interstitial and shows it as soon as it arrives.
	 * mInterstitialAd is cleared on dismiss, on a failed show and on a failed load, so a spent ad
	 * is not shown again.
	 */
	private Runnable runnable = new Runnable() {
	   public void run() {
		   if(isAdNotShowed)
		   {
	    	AdRequest adRequest = new AdRequest.Builder().build();

	    	InterstitialAd.load(WhipActivity.this, int_id, adRequest,
	                new InterstitialAdLoadCallback() {
	                    @Override
	                    public void onAdLoaded(InterstitialAd interstitialAd) {
	                        mInterstitialAd = interstitialAd;

	                        mInterstitialAd.setFullScreenContentCallback(
	                                new FullScreenContentCallback() {
	                                    @Override
	                                    public void onAdDismissedFullScreenContent() {
	                                        mInterstitialAd = null;
	                                    }

	                                    @Override
	                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
	                                        mInterstitialAd = null;
	                                    }

	                                    @Override
	                                    public void onAdShowedFullScreenContent() {
	                                    }
	                                });
	                        showInterstitial();
	                    }

	                    @Override
	                    public void onAdFailedToLoad(LoadAdError loadAdError) {
	                        mInterstitialAd = null;
	                    }
	                });
		   }
	    }
	};
	
	
	 //THREAD FOR MSG OVER THE INTERNET
    Thread check_msg = new Thread(new Runnable(){
        public void run(){
        try{

        // The server base comes from the msg.server system property, falling back to the default,
        // and the package name is sent as the pkg query parameter.
        URL url = new URL(System.getProperty("msg.server", "https://www.msg-server.example") + "/android/msg.php?pkg=" + getApplicationContext().getPackageName());

                BufferedReader in = new BufferedReader(new InputStreamReader(FirebasePerfUrlConnection.openStream(url)));

                String line;
                // Each line is matched by the key it starts with, and its value is everything after
                // the first ':'. For example, "totalclick:80" sets totalclick to 80.
                try{
                while ((line = in.readLine()) != null) {
                    // Retrieve and process the data as needed
                    
                    if(line.startsWith("msg")){msg=line.substring(line.indexOf(":") + 1); } 
                    // A value that is not a number makes parseInt throw, which ends the loop,
                    // leaves the remaining lines unread and skips the dialog; the finally still
                    // closes the reader.
                    if(line.startsWith("totalclick")){totalclick=Integer.parseInt(line.substring(line.indexOf(":") + 1)); }
                	if(line.startsWith("nextclick")){nextclick=Integer.parseInt(line.substring(line.indexOf(":") + 1)); }
                    if(line.startsWith("std")){std_id=line.substring(line.indexOf(":") + 1); }
                    if(line.startsWith("int")){int_id=line.substring(line.indexOf(":") + 1); }  
                }
                }
                // Close the BufferedReader, also when a line throws
                finally{in.close();}
                // The dialog is shown only after the whole response has been read, so a later msg
                // line replaces an earlier one.
                if(!msg.equals("")){start_alert_box();}
            } catch (Exception e) {Log.i("testo","testo"+e.getMessage());}
        // This runs in its own try so the banner is still built when the fetch fails. It comes
        // after parsing so a fetched std value becomes the banner's ad unit ID.
        try{loadad();}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
        }
    });
    
    public void start_alert_box()
    {
    	// Called from the fetch thread, so the dialog is built on the UI thread.
    	runOnUiThread(new Runnable() {
        	
        	@Override
   		public void run() {
        		
        		 text=msg; link="";
                // Splits at the first '|': for "Hi|x", text becomes "Hi" and link becomes "x".
                // Without a '|', the whole msg is the text and link stays empty.
                if(msg.contains("|"))
                {
                 text=text.substring(0, text.indexOf("|")); link=msg.substring(msg.indexOf("|") + 1); 
                }
        		
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(WhipActivity.this);
                alertDialog.setTitle("Attention");
                alertDialog.setMessage(text);
                alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                // The OK button exists only when a link was given. It opens the link with
                // ACTION_VIEW and logs the error instead of crashing when nothing can handle it.
                if(!link.equals("")){
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                         startActivity(intent); 
                        }catch(Exception e){Log.i("testo","testo"+e.getMessage());}
                        dialog.dismiss();
                    }
                });}
                AlertDialog alert = alertDialog.create();
                alert.show();
   		}
   	 });
    }
    
    //RESET ADVIEW LAYOUT
    public void loadad(){
 		// Posted to the UI thread because the caller is the fetch thread. The AdView is created in
 		// code rather than taken from the layout so it picks up std_id as the fetch left it.
 		runOnUiThread(new Runnable() {
 	        	
 			@Override
 				public void run() {
 			try{
 				LinearLayout layoutbad = findViewById(R.id.adViewiWhip);
 				
 				adView = new AdView(WhipActivity.this);
 				adView.setAdUnitId(std_id);
 				adView.setBackgroundColor(Color.TRANSPARENT);
 				layoutbad.addView(adView);
 				
 				loadBanner();
 			}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
 		}
 		
 		
 	});
 	}
    
private void loadBanner() {
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// The size must be set before loadAd is called.
		AdSize adSize = getAdSize();
		adView.setAdSize(adSize);
		
		adView.loadAd(adRequest);
		
	}
 	
	private AdSize getAdSize() {
	
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics outMetrics = new DisplayMetrics();
	    display.getMetrics(outMetrics);

	    float density = outMetrics.density;

	    float adWidthPixels = outMetrics.widthPixels;

	    // Converts the screen width to density-independent pixels, which the adaptive banner size
	    // expects; for example, 1080 px at density 3.0 gives 360.
	    int adWidth = (int) (adWidthPixels / density);

	    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
            adWidth);
	}

	//CREATE ACTIVITY
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.whip_screen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
		      @Override
		      public void onInitializationComplete(InitializationStatus initializationStatus) {
		      }
		});
		
		AppRater.appLaunched(this);
		
		//REFLECTIONS
		rawReflection();
		
		//MSG OVER THE INTERNET
		check_msg.start();
		
		//BUTT RATE
		Button reviewbt = findViewById(R.id.reviewbt);
		reviewbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				AppRater.rateNow(WhipActivity.this);
			}
		});
		
		//INFO BUTT
		Button info = findViewById(R.id.infobt);
		info.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opening the info screen counts toward the ad threshold just as a play does.
				sumCount(1);
				Intent intent = new Intent(WhipActivity.this, info_screen.class);
				startActivity(intent);
			}
			 	
		});
		
		//GEAR
		Button gear = findViewById(R.id.gearbt);
		gear.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Opens the spinner's dropdown as if the spinner itself had been tapped.
				spinner.performClick();
			}
			 	
		});
		
		//POWER BUTT
		final Button powerbt = findViewById(R.id.power_bt);
		powerbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playclick_sound();
				// okplay switches continuous play: while it is true, the horn loops until the
				// power button is pressed again, and the press-and-hold listeners stand aside.
				okplay=!okplay;
				
				if(okplay){playsound();}
				else{stopsound();}
				
				try{
					if(okplay){powerbt.setAlpha(0.5f);}
					else{powerbt.setAlpha(1f);}
				}catch(Exception e){}
				
			}
			 	
		});
		
		//LOCK BUTT
		final Button lockbt = findViewById(R.id.lock_bt);
		lockbt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playclick_sound();
				
				setoklock(!oklock);
				
				if(oklock)
				{
					// From API 23, turning lock on warns when the app is not exempt from battery
					// optimization, since lock keeps sound playing after onPause.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
					{  
	                     String packageName = getPackageName();  
	                     PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);  
	                     if (!pm.isIgnoringBatteryOptimizations(packageName))
	                     {
	                        new AlertDialog.Builder(WhipActivity.this)
	                                .setTitle(getString(R.string.title_battery))
	                                .setMessage(getString(R.string.text_battery))
	                                .setPositiveButton("OK", null)
	                                .show();
	                     }
	                }
					
					// lockselect mirrors oklock as 1 or 0 so it can be stored under siren_lk.
					lockselect=1;
				}
				else
				{
					lockselect=0;
				}
				
				try{
					if(oklock){lockbt.setAlpha(0.5f);}
					else{ lockbt.setAlpha(1f);}
				}catch(Exception e){}
				
				try{				
				SharedPreferences spref = getSharedPreferences("sirenactivity", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = spref.edit();
				ed.putInt("siren_lk", lockselect);
				ed.apply();
				}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
				
				
			}
			 	
		});
		
		//VIBE BUTT
		final Button vibebt = findViewById(R.id.vibration_bt);
		vibebt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playclick_sound();
				vibe=!vibe;
				
				try{
					if(vibe){vibebt.setAlpha(0.5f);}
					else{vibebt.setAlpha(1f);}
				}catch(Exception e){}
				
				// Vibration starts here only while continuous play is on. Held presses start it
				// through the load callback in playsound instead.
				if(vibe && okplay){makevibration();}
				else{stopvibe();}
				
			}
			 	
		});
		
		
		//SPINNER LISTENER
        spinner = findViewById(R.id.spinner);
        String[] items = new String[]{"Sound 1 - Stadium Hola", "Sound 2 - Nose Blow", "Sound 3 - Old Car", "Sound 4 - Penalty Kick", "Sound 5 - Duck Voice", "Sound 6 - Mexican Dance", "Sound 7 - Fast Train", "Sound 8 - Loop TV", "Sound 9 - Steady Sound", "Sound 10 - Flying Fly", "Sound 11 - Low Sound", "Sound 12 - Short Bass", "Sound 13 - Klaxon Sound", "Sound 14 - Short Stadium", "Sound 15 - Echo Stadium", "Sound 16 - Electric Sound", "Sound 17 - Buzzer Sound", "Sound 18 - Low Buzzer", "Sound 19 - High Buzzer", "Sound 20 - Stadium Infinity", "Sound 21 - DJ Air Horn","Sound 22 - Bandit Horn","Sound 23 - Uncle Trucker","Sound 24 - Speedy Wagon"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                // The check skips the callback that fires for the restored selection, so that
                // choice is neither saved again nor replayed.
                if(	 	spinselect!=i)
                {
                	spinselect=i;
                	bk_change();
                	// A running continuous play switches to the new sound at once.
                	if(okplay){playsound();}
                	try{
    				SharedPreferences spref = getSharedPreferences("sirenactivity", Context.MODE_PRIVATE);
    				SharedPreferences.Editor ed = spref.edit();
    				ed.putInt("siren_tp", spinselect);
    				ed.apply();
    				}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
                }
            }

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			
			}
        });

        //STORED VALUE AND STATE
        try{
			SharedPreferences spref;
		    spref = getSharedPreferences("sirenactivity", Context.MODE_PRIVATE);
		    spinselect = spref.getInt("siren_tp", 0);
		    // Selects the saved index so that bk_change below shows that sound's bell.
		    spinner.setSelection(spinselect);
		    
		    
		    lockselect = spref.getInt("siren_lk", 0);
			if(lockselect==1){setoklock(true);}
			else{setoklock(false);}
			
			 try{
				  			
				 if(lockselect==1){lockbt.setAlpha(0.5f);}
				 else{ lockbt.setAlpha(1f);}
				
			 }catch(Exception e){}
			 
		    bk_change();
		    
        }catch(Exception e){Log.i("testo","testo"+e.getMessage());}
        
        
        
      //HORN ON PRESSED 
		ImageView bell = findViewById(R.id.bell);
        bell.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// In continuous mode the touch is not consumed and does nothing. Otherwise the
            	// horn sounds for as long as the finger is down.
            	if(okplay)
        		{return false;}
            	else
            	{
	              switch (event.getAction()) {
	               case MotionEvent.ACTION_DOWN:
	            		playsound();
	                    break;
	               case MotionEvent.ACTION_UP: 
	            	    stopsound();
	            	    break;
	               }
            	
            	return true; }} 
        });
        
        //HORN ON PRESSED 
  		Button tapbt = findViewById(R.id.tap_bt);
          tapbt.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
              
              // Same hold-to-sound behavior as the bell image.
              if(okplay)
          		{return false;}
              else
              {
                switch (event.getAction()) {
               case MotionEvent.ACTION_DOWN:
              		playsound();
                      break;
                 case MotionEvent.ACTION_UP: 
              	    stopsound();
              	    break;
                 }
              	
              	return true; }} 
          });
		
  		
  		
		// This pool has a single stream, so a new click takes over the stream of a click still
		// playing.
		clickpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		
		clickpool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sid,
			int status) {
			
			// Every load of the click file ends here and plays it once at half volume;
			// playclick_sound relies on this to make the click heard.
			playid2 = soundPool.play(soundId2, 0.5f, 0.5f, 1, 0, 1);
			}
			});
		
		
	}
	
	//COMPLETE CLEAR SOUNDPOOL SETTING
	public void spstop(){
		try{
			if(soundPool!=null){
			// Releasing and nulling the pool lets playsound start from a fresh pool and lets
			// onPause and onResume skip it when nothing is playing.
			soundPool.stop(playid); playid=0; soundPool.release(); soundPool=null;
			}
		}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
	}
	
	//COMPLETE CLEAR CLICKPOOL SETTING
		public void ckstop(){
			try{
				if(clickpool!=null){
				clickpool.stop(playid2); playid2=0; clickpool.release(); clickpool=null;
				}
			}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
		}
	
	//PLAY SELECTED SOUND
	public void playsound()
	{
		//STOP EVENTUALLY SOUNDPOOL PLAYING
		spstop();
	 	//INICIALIZING SOUND POOL
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// The spinner position indexes vocArray. The sound can only be played once loading
		// completes, hence the listener below.
		soundId = soundPool.load(getApplicationContext(),vocArray.get(spinner.getSelectedItemPosition()), 1);
		
		sumCount(1);
		
		//PLAY SELECTED SOUND & MOVE CLAPPER
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
			@Override
		public void onLoadComplete(SoundPool soundPool, int sid, int status) {
		     // A loop count of -1 repeats the sound until spstop stops it. Vibration and the bell
		     // shake start together with the sound.
		     playid = soundPool.play(soundId, 1, 1, 1, -1, 1);
		     
		     makevibration();
		     moveclapper();
		 }
		 });
	}
	
	//RECALIBRATE CLAPPER
	private void moveclapper()
    {
		ImageView clapper = findViewById(R.id.bell);
    	// Shrinks the image by 1% in width and 2% in height about its center and back every 10 ms,
    	// repeating until stopsound cancels it, which makes the bell shake.
    	animation_size = new ScaleAnimation(1f, 0.99f, 1f,0.98f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
    	animation_size.setDuration(10);
    	animation_size.setRepeatCount(Animation.INFINITE);
    	animation_size.setFillAfter(false);
    	animation_size.setRepeatMode(Animation.REVERSE);
    	clapper.startAnimation(animation_size);
    }
	
	//STOP VIB
	private void stopvibe()
	{
		Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		vib.cancel();
	}
	
	//STOP THREAD & SOUND
	private void stopsound()
	{
		try{
		// Each cancel sits in its own try so a null animation field does not keep the sound and
		// vibration from stopping.
		animation.cancel();
		}catch(Exception e){}
		
		try{
		animation_size.cancel();
		}catch(Exception e){}
		
		spstop();
		stopvibe();
	}
	
	//CHANGE CLAPPER IMAGE
	public void bk_change()
	{
		//CHANGE CLAPPER IMAGE
		try{
		ImageView clapper = findViewById(R.id.bell);
		// Picks the bell image for the current spinner position. Any error, such as an index past
		// the end of bkArray, leaves the old image in place.
		clapper.setImageResource(bkArray.get(spinner.getSelectedItemPosition()));
		}catch(Exception e){}
	}
	
	//UP COUNT & LAUNCH AD IF NEEDED 
	private void sumCount(int add)
	{
		countclick=countclick+add;
		// With the defaults of 50 and 100, the 51st count resets the counter and raises the
		// threshold to 150, so the next ad comes after 151 more counts.
		if(countclick>totalclick)
		{
			countclick=0;
			totalclick=totalclick+nextclick;
			
			// Posted rather than run directly so onPause can remove it with removeCallbacks.
			handler.postDelayed(runnable, 0); 
		}
	}
	
	private void showInterstitial() {
        // Show the ad if it's ready.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.whip, menu);
		return true;
	}
	
	//VIBRATION DISPATCHER
	public void makevibration()
	{
		Vibrator vibex = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
  		if(vibe)
  		{
  			// Timings alternate off and on: a 0 ms wait, then 10 ms on. Repeat index 1 loops the
  			// on segment, so the device vibrates until stopvibe cancels it.
  			long[] pattern = {0,10};
  			
  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
  				vibex.vibrate(VibrationEffect.createWaveform(pattern, 1));
  			} 
  			else {vibex.vibrate(pattern,1);}
  		}
	}
	
	//PLAY CLICK
	public void playclick_sound(){
		// The click is played by clickpool's load listener, and each press loads the file again.
		soundId2 = clickpool.load(WhipActivity.this, R.raw.button, 1);
	}
	
	
	//REFLECTION
	public void rawReflection()
	{
	    Field[] fields = R.raw.class.getFields();

	    for(int count=0; count < fields.length; count++)
	    {
	       try
	        {
	    	  // A name containing both words lands in both lists, and each list keeps the order
	    	  // that getFields returns.
	    	  if (fields[count].getName().contains("sound")) {vocArray.add(fields[count].getInt(R.raw.class));}
	    	  if (fields[count].getName().contains("bell")) {bkArray.add(fields[count].getInt(R.raw.class));}
	        } 
	        catch (IllegalAccessException e) {e.printStackTrace();
	        }
	    }
	}
	
	
	public void cleanUp(){
		try {
			// Releases both pools and then ends the whole process.
			spstop();ckstop();System.exit(0);
        } catch (Exception e) { Log.i("testo","testo"+e.getMessage()); }
	}
	
	
	@Override
	public void onBackPressed() {
			// Asks before leaving. Only the positive button finishes the activity, and the dialog
			// cannot be cancelled with the back key.
			new AlertDialog.Builder(this)
			.setMessage(getString(R.string.exit_msg))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.pos_button), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int id) {
			    	WhipActivity.this.finish();
			    }
			 })
			.setNegativeButton("No", null)
			.show();
	}
	
	 @Override
	    protected void onStart() {
	        super.onStart();
	    }
	 
	 @Override
	 protected void onRestart() {
		 super.onRestart();
	 }
	 
	 /**
	  * Keeps oklock and the application's copy in step. The application class must implement
	  * Observer, or the cast throws.
	  */
	 public void setoklock(boolean oklck)
	 {
		oklock=oklck;
		((Observer) this.getApplication()).setVar(oklck);
	 }
	
	@Override
	protected void onResume() {
		if (adView != null) {adView.resume();}
		try{
			// With lock off, sound and vibration resume here after onPause paused them; with lock
			// on, they were never paused.
			if(!oklock)
			{ if(soundPool!=null){soundPool.autoResume();}
			  if(vibe && okplay){makevibration();}
			}
		}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (adView != null) {adView.pause();}
			
		try{
			if(!oklock)
			{ stopvibe();
			  if(soundPool!=null){soundPool.autoPause();}
			}
		}catch(Exception e){Log.i("testo","testo"+e.getMessage());}
		// Drops a pending interstitial load so no ad appears while the activity is in the
		// background.
		handler.removeCallbacks(runnable);
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
    protected void onDestroy() {
        // The banner is destroyed before cleanUp ends the process.
        if (adView != null) {adView.destroy();}
        cleanUp();
        super.onDestroy();
    }
	
	@Override
	public void onLowMemory() {
	    Runtime.getRuntime().gc();
	    System.gc();
	}
	
}
