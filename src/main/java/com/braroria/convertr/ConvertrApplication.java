/*
 * Application subclass holding process-wide static state shared by all app components.
 */
package com.braroria.convertr;

import android.app.Application;

import com.braroria.convertr.model.Category;

public class ConvertrApplication extends Application {
	
	public static Category ALL_CATEGORIES[];
	/**
	 * Static and not persisted, so it starts false again whenever the process restarts.
	 */
	public static boolean isCurrencyUpdated = false;

}
