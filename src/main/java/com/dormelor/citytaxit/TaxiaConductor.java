/*
 * Installs a process-wide handler for uncaught exceptions that saves the taximeter's fare and
 * distance into preferences before ending the process.
 */
package com.dormelor.citytaxit;

import android.app.Application;
import android.content.Context;

import app.model.AppHelper;

import servicios.NewTaximeterService;

public class TaxiaConductor extends Application {

	private Context appContext;
	private AppHelper preferences;


	private void initialize(){
		this.preferences = new AppHelper();
		this.appContext=TaxiaConductor.this;
	}


	// Saves the current fare and distance before the process exits on an uncaught exception
	private void handleCrash(Thread paramThread, Throwable paramThrowable) {
		try{
			// Values are saved as strings; any other state saves "0" for both, and any exception
			// here is swallowed so System.exit(0) still runs.
			if(preferences.getPreference(appContext, "state_service").equals("finish")) {
				double  total= NewTaximeterService.calculator.getRoundedCost();
				double distance = NewTaximeterService.calculator.getDistance();
				preferences.persistValue(appContext, "value_before_crash", total+"");
				preferences.persistValue(appContext, "distance_before_crash", distance+"");
			}else{
				preferences.persistValue(appContext, "value_before_crash", "0");
				preferences.persistValue(appContext, "distance_before_crash", "0");
			}
		}catch(Exception e){}
		System.exit(0);
	}


	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
		// initialize must run first because the handler reads preferences and appContext.
		Thread.setDefaultUncaughtExceptionHandler( (t,e) -> handleCrash(t,e));
	}
}
