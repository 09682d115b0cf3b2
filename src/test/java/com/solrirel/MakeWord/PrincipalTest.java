/*
 * Checks the menu screen. menu() starts it through LaunchMenu.launch(), so LaunchMenu.controller
 * always points at the newest menu. Arrow clicks step each choice and wrap at the ends, Play
 * copies the choices into the application object and starts Main, and the options menu shows
 * statistics, clears them or exits. Choices and statistics are written to shared preferences when
 * the activity pauses and read back by the next menu, which the last two tests check.
 */
package com.solrirel.MakeWord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** What the menu screen does, with Principal started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

	static Principal menu() throws Exception {
		return (Principal) LaunchMenu.launch();
	}

	/** Opens the options menu from the activity's own menu resource and picks an item. */
	static void selectMenu(Activity activity, int id) {
		// The options menu is inflated from the activity's own resource and must have exactly
		// three items.
		RoboMenu options = new RoboMenu(activity);
		activity.onCreateOptionsMenu(options);
		assertEquals(3, options.size());
		activity.onOptionsItemSelected(options.findItem(id));
	}

	static String dialogMessage() {
		// Reads the message of the most recent dialog, whichever screen showed it; it fails if no
		// dialog was shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startShowsTitleStoredChoicesAndAd() throws Exception {
		Principal p = menu();
		assertEquals(8, p.layoutTitol.getChildCount());
		assertEquals("K", ((BigTextButton) p.layoutTitol.getChildAt(2)).getText().toString());
		// Defaults with nothing stored are one dictionary, Challenge, 4 letters and 1 minute, with
		// the length and time rows hidden in Challenge.
		assertEquals("English (SOWPODS)", p.diccionariView.getText().toString());
		assertEquals("Challenge", p.modeView.getText().toString());
		assertEquals("4 letters", p.wordLengthView.getText().toString());
		assertEquals("1 minute", p.timeView.getText().toString());
		assertEquals(View.INVISIBLE, p.layoutTamany.getVisibility());
		assertEquals(View.INVISIBLE, p.layoutTemps.getVisibility());
		LinearLayout ads = p.findViewById(R.id.adsLayoutPrincipal);
		assertSame(p.adView, ads.getChildAt(0));
	}

	@Test
	public void dictionaryArrowsWrap() throws Exception {
		Principal p = menu();
		// There is only one dictionary, so both arrows wrap to index 0.
		p.nextDictionary.performClick();
		assertEquals(0, p.indexDictionary);
		p.prevDictionary.performClick();
		assertEquals(0, p.indexDictionary);
		assertEquals("English (SOWPODS)", p.diccionariView.getText().toString());
	}

	@Test
	public void modeArrowsWrapAndShowRows() throws Exception {
		Principal p = menu();
		// There are two modes, so prev from Challenge wraps to Custom, which shows the length and
		// time rows.
		p.prevMode.performClick();
		assertEquals("Custom", p.modeView.getText().toString());
		assertEquals(View.VISIBLE, p.layoutTamany.getVisibility());
		assertEquals(View.VISIBLE, p.layoutTemps.getVisibility());
		p.nextMode.performClick();
		assertEquals("Challenge", p.modeView.getText().toString());
		assertEquals(View.INVISIBLE, p.layoutTamany.getVisibility());
	}

	@Test
	public void lengthArrowsWrap() throws Exception {
		Principal p = menu();
		// Lengths run from 3 to 10: two prev presses from 4 wrap past 3 to 10, and next from 10
		// wraps back to 3.
		p.prevLength.performClick();
		p.prevLength.performClick();
		assertEquals("10 letters", p.wordLengthView.getText().toString());
		p.nextLength.performClick();
		assertEquals("3 letters", p.wordLengthView.getText().toString());
	}

	@Test
	public void timeArrowsWrap() throws Exception {
		Principal p = menu();
		// prev from 1 minute wraps to no time limit.
		p.prevTime.performClick();
		assertEquals("No time limit", p.timeView.getText().toString());
		p.nextTime.performClick();
		assertEquals("1 minute", p.timeView.getText().toString());
	}

	@Test
	public void playSetsChallengeAndOpensGame() throws Exception {
		Principal p = menu();
		p.nextTime.performClick();
		// Challenge sets 4 letters, 3 rows and middle row 1, then shows a loading toast before
		// starting Main.
		p.btnPlay.performClick();
		assertEquals("sowpods", p.aplic.dictionary);
		assertEquals(0, p.aplic.mode);
		assertEquals(4, p.aplic.wordLength);
		assertEquals(3, p.aplic.num_linies);
		assertEquals(1, p.aplic.linia_central);
		assertEquals(120000, p.aplic.time);
		assertFalse(p.aplic.noTime);
		assertEquals("Loading dictionary…", ShadowToast.getTextOfLatestToast());
		assertEquals(Main.class.getName(),
			shadowOf(p).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playInCustomModeTakesChosenLengthAndTime() throws Exception {
		Principal p = menu();
		p.nextMode.performClick();
		p.prevLength.performClick();
		p.btnPlay.performClick();
		// Custom takes the chosen length and a time in milliseconds; no limit stores 0 and sets
		// noTime.
		assertEquals(1, p.aplic.mode);
		assertEquals(3, p.aplic.wordLength);
		assertEquals(60000, p.aplic.time);
		assertFalse(p.aplic.noTime);
		p.prevTime.performClick();
		p.btnPlay.performClick();
		assertEquals(0, p.aplic.time);
		assertTrue(p.aplic.noTime);
	}

	@Test
	public void exitButtonAndMenuCloseButBackDoesNot() throws Exception {
		Principal p = menu();
		// Back does nothing; only the Exit button or the exit menu item closes the menu.
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(p.isFinishing());
		p.btnExit.performClick();
		assertTrue(p.isFinishing());
		Principal q = menu();
		selectMenu(q, R.id.exit);
		assertTrue(q.isFinishing());
	}

	@Test
	public void statisticsShowGamesAndHighScores() throws Exception {
		Principal p = menu();
		p.aplic.gamesPlayed = 3;
		p.aplic.highScores.put("sowpods", 5);
		selectMenu(p, R.id.statistics);
		assertEquals("\nGames played: 3\n\nEnglish (SOWPODS)\nHigh score: 5", dialogMessage());
	}

	@Test
	public void deleteStatisticsStartsAgainFromZero() throws Exception {
		Principal p = menu();
		p.aplic.gamesPlayed = 3;
		p.aplic.highScores.put("sowpods", 5);
		// Deleting resets games played and every high score to 0.
		selectMenu(p, R.id.deleteStatistics);
		selectMenu(p, R.id.statistics);
		assertEquals("\nGames played: 0\n\nEnglish (SOWPODS)\nHigh score: 0", dialogMessage());
	}

	@Test
	public void choicesAndStatisticsComeBackEvenIfKilledInBackground() throws Exception {
		Principal p = menu();
		p.nextMode.performClick();
		p.nextLength.performClick();
		p.nextTime.performClick();
		p.aplic.gamesPlayed = 4;
		p.aplic.highScores.put("sowpods", 6);
		// pause().stop() saves the choices and statistics. Clearing the fields afterwards makes
		// the new menu read them from storage, as after the process is killed.
		LaunchMenu.controller.pause().stop();
		p.aplic.gamesPlayed = 0;
		p.aplic.highScores = new HashMap<String, Integer>();
		Principal q = menu();
		assertEquals("Custom", q.modeView.getText().toString());
		assertEquals("5 letters", q.wordLengthView.getText().toString());
		assertEquals("2 minutes", q.timeView.getText().toString());
		assertEquals(4, q.aplic.gamesPlayed);
		assertEquals(Integer.valueOf(6), q.aplic.highScores.get("sowpods"));
	}

	@Test
	public void deletedScoresAreRemovedFromStorageAndBadIndexesReset() throws Exception {
		Principal p = menu();
		p.aplic.highScores.put("sowpods", 5);
		LaunchMenu.controller.pause();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p.aplic);
		// High scores are stored under highScore_ plus the dictionary name, and deleting them
		// removes the key at the next pause.
		assertEquals(5, prefs.getInt("highScore_sowpods", 0));
		selectMenu(menu(), R.id.deleteStatistics);
		LaunchMenu.controller.pause();
		assertFalse(prefs.contains("highScore_sowpods"));
		// Stored indexes out of range fall back to the first length, 3 letters, and to Challenge.
		prefs.edit().putInt("indexLength", 99).putInt("indexMode", 5).commit();
		Principal q = menu();
		assertEquals("3 letters", q.wordLengthView.getText().toString());
		assertEquals("Challenge", q.modeView.getText().toString());
	}
}
