/*
 * Drives the game screen the way the app reaches it. play() launches the menu, sets the mode and
 * time, presses Play and builds Main from the intent that Play sent, keeping the controller so
 * tests can pause, resume or recreate it. Helpers read board rows and tile backgrounds and set up
 * a position one move from the word. The tests step the main looper's clock with idle() to check
 * the countdown, wins, the solution state and what survives rotation.
 */
package com.solrirel.MakeWord;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** What the game screen does, with Main opened by the menu's Play as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Controller of the Main built by the last play() call; each call replaces it.
	 */
	ActivityController<Main> game;

	/** Starts the app, steps the mode selector modeClicks times, presses Play and opens the game. */
	Main play(int modeClicks, int timeClicks) throws Exception {
		Principal menu = PrincipalTest.menu();
		// These clicks run on the menu before Play: one nextMode click gives Custom, and one
		// prevTime click from 1 minute gives no time limit.
		for (int i = 0; i < modeClicks; i++) menu.nextMode.performClick();
		for (int i = 0; i < timeClicks; i++) menu.prevTime.performClick();
		menu.btnPlay.performClick();
		// Robolectric records the started intent instead of starting it, so the game is built here
		// from that intent.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		game = Robolectric.buildActivity(Main.class, intent).setup();
		return game.get();
	}

	static void idle(long millis) {
		// Runs the main looper's tasks that fall due within the given milliseconds; this is how
		// the game clock ticks in these tests.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String row(Main m, int line) {
		// A row is the first wordLength chars of that line's array.
		return new String(m.lletres_panell[line], 0, m.aplic.wordLength);
	}

	static int background(View v) {
		// Tells tile states apart by the drawable resource the background was created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static int middleTile(Main m, int column) {
		// Tile view ids start at 40 and run row by row: with 4 letters and middle row 1, column 3
		// has id 1*4+3+40 = 47.
		return background(m.findViewById(m.aplic.linia_central * m.aplic.wordLength + column + 40));
	}

	/** Sets the board so that one press of the first up arrow spells the word in the middle row. */
	static void oneMoveFromWord(Main m) {
		// For the word GAME the middle row becomes #AME and the row below starts with G, so column
		// 0's up arrow brings the G into the middle.
		m.paraulaSelected.getChars(1, m.aplic.wordLength, m.lletres_panell[m.aplic.linia_central], 1);
		m.lletres_panell[m.aplic.linia_central][0] = '#';
		m.lletres_panell[m.aplic.linia_central + 1][0] = m.paraulaSelected.charAt(0);
	}

	/** Wins the current word with one arrow press, then presses Next for the next word. */
	static void winAndNext(Main m) {
		oneMoveFromWord(m);
		m.layoutLiniaSuperior.getChildAt(0).performClick();
		m.btnNext.performClick();
	}

	@Test
	public void newGameDealsBoardAndStartsClock() throws Exception {
		Main m = play(0, 0);
		// Challenge deals 4 letters on 3 rows, and the middle row is never already a word.
		assertEquals(4, m.paraulaSelected.length());
		assertTrue(m.aplic.wordList.contains(m.paraulaSelected));
		assertEquals(3, m.layoutLinies.getChildCount());
		assertEquals(4, ((LinearLayout) m.layoutLinies.getChildAt(0)).getChildCount());
		assertEquals(4, m.layoutLiniaSuperior.getChildCount());
		for (int i = 0; i < 4; i++) {
			String column = "" + m.lletres_panell[0][i] + m.lletres_panell[1][i] + m.lletres_panell[2][i];
			// Every column holds its letter of the word somewhere, so the word can always be made.
			assertTrue(column.indexOf(m.paraulaSelected.charAt(i)) >= 0);
		}
		assertFalse(m.aplic.wordList.contains(row(m, 1)));
		assertEquals("0", m.puntsTxt.getText().toString());
		// Challenge starts at 2:00 even though the menu shows 1 minute.
		assertEquals("2:00", m.timeLeftTxt.getText().toString());
		idle(1500);
		assertEquals("1:58", m.timeLeftTxt.getText().toString());
	}

	@Test
	public void arrowMakingWordWinsAndOtherMoveIsNotYet() throws Exception {
		Main m = play(0, 0);
		idle(9500);
		oneMoveFromWord(m);
		// Column 0 now reads '#', '#', first letter from the top. The down press puts a '#' in the
		// middle, and two up presses are needed to spell the word.
		m.lletres_panell[0][0] = '#';
		m.layoutLiniaInferior.getChildAt(0).performClick();
		assertEquals("#" + m.paraulaSelected.substring(1), row(m, 1));
		// A middle row that is not a word shows the column just moved with the push tile.
		assertEquals(R.drawable.anag_letras_push, middleTile(m, 0));
		m.layoutLiniaSuperior.getChildAt(0).performClick();
		m.layoutLiniaSuperior.getChildAt(0).performClick();
		assertEquals(m.paraulaSelected, row(m, 1));
		assertEquals(R.drawable.anag_letras_verd, middleTile(m, 3));
		// A win scores a point, shows 2:10, locks the arrows, animates Next and enables the
		// definition button. 30 s later the clock still reads 2:10, so it stands still until Next
		// is pressed.
		assertEquals("1", m.puntsTxt.getText().toString());
		assertEquals("2:10", m.timeLeftTxt.getText().toString());
		assertFalse(m.layoutLiniaSuperior.getChildAt(0).isClickable());
		assertFalse(m.layoutLiniaInferior.getChildAt(0).isClickable());
		assertTrue(((AnimationDrawable) m.btnNext.getBackground().getCurrent()).isRunning());
		assertTrue(m.btnDefinition.isClickable());
		idle(30000);
		assertEquals("2:10", m.timeLeftTxt.getText().toString());
	}

	@Test
	public void nextShowsSolutionThenBringsNewWord() throws Exception {
		Main m = play(0, 0);
		String word = m.paraulaSelected;
		// Next before a win gives up the word: each letter turns green where it sits in its
		// column, and Next stays locked for 2 s in state 3.
		m.btnNext.performClick();
		for (int i = 0; i < 4; i++) {
			int line = 0;
			while (m.lletres_panell[line][i] != word.charAt(i)) line++;
			assertEquals(R.drawable.anag_letras_verd, background(m.findViewById(line * 4 + i + 40)));
		}
		assertFalse(m.btnNext.isClickable());
		idle(2000);
		assertTrue(m.btnNext.isClickable());
		assertEquals(3, m.estat);
		// Pressing Next in state 3 deals a new word, goes back to state 0 and puts the solve face
		// on the button.
		m.btnNext.performClick();
		assertEquals(0, m.estat);
		assertFalse(m.solved);
		assertEquals(R.drawable.boto_solve_on, background(m.btnNext));
		assertFalse(m.aplic.wordList.contains(row(m, 1)));
	}

	@Test
	public void challengeGrowsLinesEveryThreeAndLettersEveryNinePoints() throws Exception {
		Main m = play(0, 0);
		// Rows after each point: one more row every 3 points up to 5. At 9 points the length grows
		// to 5 and the rows drop back to 3; the middle row is half the row count, except 1 with 4
		// rows.
		int[] lines = {3, 3, 4, 4, 4, 5, 5, 5, 3};
		for (int point = 1; point <= 9; point++) {
			winAndNext(m);
			assertEquals(lines[point - 1], m.aplic.num_linies);
			assertEquals(lines[point - 1] == 4 ? 1 : lines[point - 1] / 2, m.aplic.linia_central);
			assertEquals(m.aplic.num_linies, m.layoutLinies.getChildCount());
		}
		assertEquals(5, m.aplic.wordLength);
		assertEquals(5, m.paraulaSelected.length());
		for (String w : m.aplic.wordList) assertEquals(5, w.length());
	}

	@Test
	public void customModeKeepsItsLengthAndWithoutLimitHasNoClock() throws Exception {
		// Custom with no time limit shows no clock text. Ten minutes of idling open no time-up
		// dialog, and a win changes neither the length nor the rows.
		Main m = play(1, 1);
		assertTrue(m.aplic.noTime);
		assertEquals("", m.timeLeftTxt.getText().toString());
		winAndNext(m);
		idle(600000);
		assertEquals(4, m.aplic.wordLength);
		assertEquals(3, m.aplic.num_linies);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pauseHidesBoardAndStopsClock() throws Exception {
		Main m = play(0, 0);
		// 5.5 s pass, then a minute paused: resuming shows 1:54 and one second later 1:53, so
		// paused time is not counted.
		idle(5500);
		m.btnPause.performClick();
		assertEquals(View.INVISIBLE, m.layoutLinies.getVisibility());
		assertEquals(View.INVISIBLE, m.btnNext.getVisibility());
		idle(60000);
		m.btnPause.performClick();
		assertEquals(View.VISIBLE, m.layoutLinies.getVisibility());
		assertEquals("1:54", m.timeLeftTxt.getText().toString());
		idle(1000);
		assertEquals("1:53", m.timeLeftTxt.getText().toString());
	}

	@Test
	public void definitionOpensBrowserOnWord() throws Exception {
		Main m = play(0, 0);
		m.btnNext.performClick();
		m.btnDefinition.performClick();
		Intent browse = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		// The page opened is the dictionary site's entry for the word in lower case.
		assertEquals("http://www.collinsdictionary.com/dictionary/english/"
			+ m.paraulaSelected.toLowerCase(), browse.getDataString());
	}

	@Test
	public void timeUpShowsScoreAndOffersNewGameOrMenu() throws Exception {
		Main m = play(0, 0);
		winAndNext(m);
		// 141 s is more than the time left after the win, so the time runs out. The score of 1
		// beats the stored 0 and becomes the sowpods high score.
		idle(141000);
		assertEquals("0:00", m.timeLeftTxt.getText().toString());
		assertEquals("\nTime is up!\n\nYour score is:  1\n\nCongratulations, a new high score!\n",
			PrincipalTest.dialogMessage());
		assertEquals(Integer.valueOf(1), m.aplic.highScores.get("sowpods"));
		int games = m.aplic.gamesPlayed;
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("0", m.puntsTxt.getText().toString());
		assertEquals(games + 1, m.aplic.gamesPlayed);
		idle(120000);
		assertEquals("\nTime is up!\n\nYour score is:  0", PrincipalTest.dialogMessage());
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(1);
		assertTrue(m.isFinishing());
	}

	@Test
	public void newGameAfterChallengeGrewStartsAgainAtFourLetters() throws Exception {
		Main m = play(0, 0);
		// Starting at 8 points makes this win the ninth, which grows the length to 5; new_game
		// must go back to 4 letters and a 4-letter word.
		m.punts = 8;
		winAndNext(m);
		assertEquals(5, m.aplic.wordLength);
		m.new_game();
		assertEquals(4, m.paraulaSelected.length());
		assertTrue(m.aplic.wordList.contains(m.paraulaSelected));
	}

	@Test
	public void wordListKeepsOneLengthInCapitalsAndIsCached() throws Exception {
		MakeWordApplication aplic = (MakeWordApplication) RuntimeEnvironment.getApplication();
		// readWords keeps only words of the asked length, in capitals. It returns the same list
		// object when wordList already holds that length, and null for the id after sowpods. A
		// failed read leaves actual_wordLength at the last length read, 7.
		List<String> six = aplic.readWords(R.raw.sowpods, 6);
		assertEquals(12, six.size());
		assertTrue(six.contains("GARDEN"));
		aplic.wordList = six;
		assertSame(six, aplic.readWords(R.raw.sowpods, 6));
		assertNotSame(six, aplic.readWords(R.raw.sowpods, 7));
		assertNull(aplic.readWords(R.raw.sowpods + 1, 4));
		assertEquals(7, aplic.actual_wordLength);
	}

	@Test
	public void menuStatisticsDeleteAndExit() throws Exception {
		Main m = play(0, 0);
		PrincipalTest.selectMenu(m, R.id.deleteStatistics);
		PrincipalTest.selectMenu(m, R.id.statistics);
		assertEquals("\nGames played: 0\n\nEnglish (SOWPODS)\nHigh score: 0", PrincipalTest.dialogMessage());
		PrincipalTest.selectMenu(m, R.id.exit);
		assertTrue(m.isFinishing());
	}

	@Test
	public void leavingStopsClockAndRotationKeepsGame() throws Exception {
		Main m = play(0, 0);
		winAndNext(m);
		idle(9500);
		// Pausing the activity stops the clock, so a minute in the background still leaves 2:10.
		// Recreating keeps the board, score, state 0 and time, and the new activity's clock then
		// ticks.
		game.pause();
		idle(60000);
		game.resume();
		assertEquals("2:10", m.timeLeftTxt.getText().toString());
		String board = row(m, 0) + row(m, 1) + row(m, 2);
		game.recreate();
		Main r = game.get();
		assertNotSame(m, r);
		assertEquals(board, row(r, 0) + row(r, 1) + row(r, 2));
		assertEquals("1", r.puntsTxt.getText().toString());
		assertEquals(0, r.estat);
		assertEquals("2:10", r.timeLeftTxt.getText().toString());
		idle(1000);
		assertEquals("2:09", r.timeLeftTxt.getText().toString());
	}

	@Test
	public void rotationWhileSolutionShownEnablesNext() throws Exception {
		Main m = play(0, 0);
		m.btnNext.performClick();
		// After rotating in state 3, Next is clickable at once instead of after the 2 s wait.
		game.recreate();
		Main r = game.get();
		assertEquals(3, r.estat);
		assertTrue(r.btnNext.isClickable());
		assertTrue(r.solved);
	}

	@Test
	public void backDoesNothingAndLowMemoryWarns() throws Exception {
		Main m = play(0, 0);
		// Back is ignored; the activity and the application both answer low memory with the same
		// toast.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(m.isFinishing());
		m.onLowMemory();
		assertEquals("Low memory", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		m.aplic.onLowMemory();
		assertEquals("Low memory", ShadowToast.getTextOfLatestToast());
	}
}
