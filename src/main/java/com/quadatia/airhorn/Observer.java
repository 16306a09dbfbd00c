package com.quadatia.airhorn;

import android.app.Application;

/**
 * The app's Application. It keeps the lock state that WhipActivity hands it through setVar.
 */
public class Observer extends Application {

	boolean oklock = false;

	public void setVar(boolean oklck)
	{
		oklock = oklck;
	}
}
