/*
 * Starts the app through its manifest launcher intent under Robolectric and prints the menu
 * screen's title letters, choices, buttons and ad area. The other test classes use launch() to
 * open the menu. It keeps the controller in a static field so that later code can pause, stop or
 * recreate the activity, and each call replaces the stored controller. start() asserts nothing and
 * only prints.
 */
package com.solrirel.MakeWord;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app the way a launcher does and prints what the menu screen shows. The default test
 * run leaves it out (its name ends in no "Test"); the README gives the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchMenu {

	/** The last activity that launch() started, to pause, recreate or destroy it. */
	static ActivityController<? extends Activity> controller;

	/** Builds and sets up the manifest's launcher activity, as a launcher starts the app. */
	public static Activity launch() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher activity; if there is none it is
		// null, and the next line fails.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
			Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes its window
		// visible; the controller is kept so tests can pause, stop or recreate the activity later.
		controller = Robolectric.buildActivity(launcher, intent).setup();
		return controller.get();
	}

	@Test
	public void start() throws Exception {
		// The cast assumes the launcher activity is Principal.
		Principal menu = (Principal) launch();
		StringBuilder title = new StringBuilder();
		for (int i = 0; i < menu.layoutTitol.getChildCount(); i++)
			title.append('[').append(((Button) menu.layoutTitol.getChildAt(i)).getText()).append(']');
		System.out.println("Screen: " + menu.getClass().getSimpleName());
		System.out.println("Title: " + title);
		System.out.println("Dictionary: < " + menu.diccionariView.getText() + " >");
		System.out.println("Mode: < " + menu.modeView.getText() + " >");
		System.out.println("Word length: < " + menu.wordLengthView.getText() + " >"
			+ (menu.layoutTamany.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		System.out.println("Time: < " + menu.timeView.getText() + " >"
			+ (menu.layoutTemps.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		System.out.println("Buttons: [" + menu.btnPlay.getText() + "] [" + menu.btnExit.getText() + "]");
		LinearLayout ads = menu.findViewById(R.id.adsLayoutPrincipal);
		System.out.println("Ad area: " + ads.getChildAt(0).getClass().getName() + " (stand-in)");
	}
}
