/*
 * Shows the information layout, fixed in portrait. Its close button finishes the activity, so the
 * user returns to the screen that opened it.
 */
package com.quadatia.airhorn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class info_screen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_screen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
	
		Button close = findViewById(R.id.closebt);
	        
		close.setOnClickListener(new OnClickListener(){
	 			@Override
	 			public void onClick(View v) {
	 				finish();	
	 			}
	 	});
	}
	
	

}
