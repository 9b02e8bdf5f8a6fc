/*
 * Tests drive the real FaceGame activity through Robolectric. Each test clicks the same buttons
 * and menu items a player would, taps holes by pixel and checks the thread's state. Because
 * setState posts its UI work, helpers idle the main looper or poll until the game thread moves on.
 * Level helpers change LevelData directly while holding the thread's lock, so the running loop
 * cannot spawn creatures or end the level in between. Modes are checked as raw numbers: 1 lose, 2
 * pause, 3 ready, 4 running, 5 win.
 */
package com.blogspot.sytero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * One test a job, each played through FaceGame's own controls, menu and taps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceGameTest {
	private ActivityController<FaceGame> controller;
	private FaceGame game;
	private FaceGameView view;
	private FaceGameView.FaceGameThread thread;

	@Before
	public void launch() {
		// setup takes the activity through create, start and resume, so the view and its thread
		// exist before each test.
		controller = Robolectric.buildActivity(FaceGame.class).setup();
		game = controller.get();
		view = game.getView();
		thread = view.getThread();
	}

	private void idle() {
		// This runs the Runnables setState posted, such as status text and control visibility.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 10 seconds and polls every 10 ms.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			idle();
		}
		// A last idle flushes the post the game thread made just as the condition came true.
		idle();
	}

	private String status() {
		// This reads the status line that the game's messages go to.
		return ((TextView) game.findViewById(R.id.text)).getText().toString();
	}

	private boolean shown(View v) {
		return v.getVisibility() == View.VISIBLE;
	}

	/** Select Picture, cancelled, shows Select Famous; a tap there, then one on the first face. */
	private void chooseFamousFace() {
		view.buttonSelectPic.performClick();
		// A cancelled pick still returns to the activity, which brings up Select Famous, as the
		// photo test confirms.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		view.buttonSelectFamous.performClick();
		// The first famous face moves into gallery2, so newGame finds one face.
		view.gallery1.performItemClick(null, 0, 0);
	}

	private void play() {
		chooseFamousFace();
		view.buttonPlay.performClick();
		idle();
	}

	private void tap(int hole) {
		RectF rect = thread.mLevel.getLevelHoles()[hole];
		// This is the reverse of onTouchEvent's scaling. A hole centred at 50 on a 480 px wide
		// view is tapped at x = 240.
		float x = rect.centerX() * view.getWidth() / 100;
		float y = rect.centerY() * view.getHeight() / 100;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// This checks that the tap actually counted as a hit on that hole.
		assertTrue(thread.mLevel.getHitHoles().containsKey(hole));
	}

	/** Brings up one creature as the level does, the only one up, and gives its hole. */
	private int bringUp() {
		LevelData level = thread.mLevel;
		for (int i = 0; i < level.getLevelHoles().length; i++) {
			// Clearing every hole first makes the first non-empty hole the new creature's.
			level.clearHole(i);
		}
		level.newRandomCreature(2, 2);
		int hole = 0;
		while (level.holeIsEmpty(hole)) {
			hole++;
		}
		return hole;
	}

	/**
	 * Plays the level out: whacks every creature until the given bad hits, then hits good ones up to
	 * the given good hits and misses the given number more; then time runs out.
	 */
	private void finishLevel(int goodHits, int badHits, int missed) throws Exception {
		synchronized (thread) {
			LevelData level = thread.mLevel;
			// The level's counters are reset, so only the hits and misses made here decide the
			// outcome.
			level.resetLevel();
			while (level.getBadHitCount() < badHits) {
				// Every creature is whacked until the bad-hit count is reached, so good hits can
				// pile up here as well.
				tap(bringUp());
			}
			// A good creature brought up and not tapped counts as missed, because it adds to the
			// good count but not to the good hits.
			while (level.getGoodHitCount() < goodHits || level.getGoodCount() - level.getGoodHitCount() < missed) {
				int hole = bringUp();
				if (level.getCreatureType(hole) > 0 && level.getGoodHitCount() < goodHits) {
					tap(hole);
				}
			}
			// Moving the start back by the level's length leaves no time, so the game thread's
			// next tick ends the level.
			thread.mLevelStart -= level.getLevelTime();
		}
		// The wait ends once the thread leaves mode 4, running, by winning or losing.
		waitFor(() -> thread.getMode() != 4);
	}

	@Test
	public void launchShowsTheTitleWithEveryControlWired() {
		assertEquals(3, thread.getMode());
		assertEquals(game.getString(R.string.mode_ready), status());
		assertTrue(shown(view.buttonSelectPic) && shown(view.buttonPlay) && shown(view.buttonViewHighScores));
		assertTrue(!shown(view.buttonPlayAgain) && !shown(view.buttonNextLevel) && !shown(view.buttonSelectFamous));
		assertTrue(!shown(view.gallery1) && !shown(view.gallery2) && !shown(view.galleryText1) && !shown(view.galleryText2));
		View[] controls = {view.buttonSelectPic, view.buttonSelectFamous, view.buttonPlay, view.buttonPlayAgain,
			view.buttonNextLevel, view.buttonShare, view.buttonFacebookShare, view.userName,
			view.buttonDoneEnteringName, view.buttonViewHighScores};
		for (View control : controls) {
			// Every control needs a listener, since all of them route to the view's onClick.
			assertTrue(control.hasOnClickListeners());
		}
	}

	@Test
	public void pickedPhotoBecomesAFaceAndNoImageAddsNothing() throws Exception {
		view.buttonSelectPic.performClick();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(0, started.requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		Uri junk = Uri.parse("content://media/external/images/media/1");
		// These bytes are not an image, so decoding yields no bitmap and the picture is refused.
		shadowOf(game.getContentResolver()).registerInputStream(junk, new ByteArrayInputStream("no image".getBytes()));
		shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(junk));
		assertEquals("That picture could not be read", status());
		assertTrue(shown(view.buttonSelectFamous));
		view.buttonPlay.performClick();
		// With no face chosen, Play leaves the title (mode 3) as it is.
		assertEquals(3, thread.getMode());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG is small but decodable, so this photo becomes a face.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri photo = Uri.parse("content://media/external/images/media/2");
		shadowOf(game.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		view.buttonSelectPic.performClick();
		// The activity is stopped and restarted while the pick is open, checking that the result
		// still arrives afterwards.
		controller.pause().stop();
		assertTrue(!game.isFinishing());
		controller.restart().start();
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
			new Intent().setData(photo));
		controller.resume();
		idle();
		view.buttonPlay.performClick();
		assertEquals(4, thread.getMode());
		assertEquals(1, thread.mFaces.size());
	}

	@Test
	public void famousFacesMoveBetweenGalleriesAndTheLastStaysLocked() {
		chooseFamousFace();
		assertTrue(shown(view.gallery1) && shown(view.gallery2) && shown(view.galleryText1) && shown(view.galleryText2));
		assertEquals((long) R.drawable.pirate, view.gallery2.getAdapter().getItem(0));
		int last = view.gallery1.getAdapter().getCount() - 1;
		assertEquals((long) R.drawable.yoda_locked, view.gallery1.getAdapter().getItem(last));
		// The locked last face is tapped and must not join gallery2, which keeps its one face.
		view.gallery1.performItemClick(null, last, last);
		assertEquals(1, view.gallery2.getAdapter().getCount());
		view.gallery2.performItemClick(null, 0, 0);
		assertEquals(0, view.gallery2.getAdapter().getCount());

		// A high score of 50000 unlocks the fifth famous face on the next launch.
		new Highscore(game).addScore("Ann", 50000);
		game = Robolectric.buildActivity(FaceGame.class).setup().get();
		assertEquals((long) R.drawable.yoda, game.getView().gallery1.getAdapter().getItem(4));
	}

	@Test
	public void playStartsLevelOneWithTheChosenFacesOrSaysNoneIsChosen() {
		// Play with no face must refuse and keep the title.
		view.buttonPlay.performClick();
		assertEquals(3, thread.getMode());
		assertTrue(status().startsWith("Choose a face"));
		play();
		assertEquals(4, thread.getMode());
		assertEquals(1, thread.mLevelNum);
		assertEquals(0, thread.mScore);
		assertEquals(1, thread.mFaces.size());
		// While a level runs, the menu panel is hidden.
		assertTrue(!shown(view.mainView));
	}

	@Test
	public void whackScoresAGoodHitKnocksItsHelmetOffAndABaddyCosts() throws Exception {
		play();
		// After the reset, no good creature is brought up, so the level counts as won, and the
		// next step plays level 2, where a hit is worth 200.
		finishLevel(0, 0, 0);
		view.buttonNextLevel.performClick();
		idle();
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		synchronized (thread) {
			LevelData level = thread.mLevel;
			int hole = bringUp();
			// The loop keeps bringing up creatures until a face wearing a helmet is up.
			while (level.getCreatureType(hole) == 0 || level.getHelmetType(hole) == 0) {
				hole = bringUp();
			}
			tap(hole);
			assertEquals(200, thread.mScore);
			assertEquals(0, level.getHelmetType(hole));
			assertEquals(200, thread.mPoints.get(0).amount);
			hole = bringUp();
			while (level.getCreatureType(hole) != 0) {
				hole = bringUp();
			}
			tap(hole);
			// The baddy's -200 takes the score back to 0.
			assertEquals(0, thread.mScore);
			assertEquals(-200, thread.mPoints.get(1).amount);
		}
		// The sleep lets the game loop tick, so the second mark has begun to rise.
		Thread.sleep(200);
		synchronized (thread) {
			assertTrue(thread.mPoints.get(1).offset > 0);
			view.draw(new Canvas(screen));
		}
		// A corner pixel from a real draw shows the level background was painted.
		assertEquals(0xFFA8781A, screen.getPixel(1, view.getHeight() - 1));
	}

	@Test
	public void levelEndsWonOnlyWithEnoughGoodHitsAndFewBadHits() throws Exception {
		play();
		// Three good hits and one miss pass level 1.
		finishLevel(3, 0, 1);
		assertEquals(5, thread.getMode());
		assertTrue(status().startsWith("Level 1 cleared!"));
		assertTrue(shown(view.buttonNextLevel) && !shown(view.buttonPlayAgain));
		view.buttonNextLevel.performClick();
		idle();
		// Two bad hits still pass level 2.
		finishLevel(0, 2, 0);
		assertEquals(5, thread.getMode());
		view.buttonNextLevel.performClick();
		idle();
		// Two good hits and one miss fail level 3, which ends the game in mode 1.
		finishLevel(2, 0, 1);
		assertEquals(1, thread.getMode());
		assertTrue(status().startsWith(game.getString(R.string.mode_lose)));
		view.buttonPlayAgain.performClick();
		idle();
		// Three bad hits lose a fresh level 1.
		finishLevel(0, 3, 0);
		assertEquals(1, thread.getMode());
	}

	@Test
	public void nextLevelKeepsTheScoreThroughGeneratedLevelsAndLevelSixteenEndsTheGame() throws Exception {
		play();
		for (int level = 1; level <= 16; level++) {
			assertEquals(level, thread.mLevelNum);
			// Each level's hole count must match the level table.
			assertEquals(LevelData.LEVEL_HOLE_COUNTS[level - 1], thread.mLevel.getLevelHoles().length);
			finishLevel(1, 0, 0);
			assertEquals(5, thread.getMode());
			if (level < 16) {
				view.buttonNextLevel.performClick();
				idle();
			}
		}
		// One good hit per level scores 100 times the level number, so the total is 100 * (1 + 2 +
		// ... + 16) = 13600.
		assertEquals(100 * 16 * 17 / 2, thread.mScore);
		assertTrue(!shown(view.buttonNextLevel) && shown(view.buttonPlayAgain));
	}

	@Test
	public void playAgainAfterALostLevelStartsANewGame() throws Exception {
		play();
		// One good hit and one miss lose level 1, so the game ends with 100 points.
		finishLevel(1, 0, 1);
		assertEquals(1, thread.getMode());
		assertTrue(shown(view.buttonPlayAgain) && shown(view.buttonShare) && shown(view.buttonFacebookShare));
		view.buttonPlayAgain.performClick();
		idle();
		assertEquals(4, thread.getMode());
		assertEquals(1, thread.mLevelNum);
		assertEquals(0, thread.mScore);
	}

	@Test
	public void aQualifyingScoreIsSavedUnderTheNameEntered() throws Exception {
		play();
		// A score of 0 does not beat an empty table's 0, so no name entry is offered.
		finishLevel(0, 0, 1);
		assertTrue(!shown(view.userName) && !shown(view.buttonDoneEnteringName));
		view.buttonPlayAgain.performClick();
		idle();
		finishLevel(1, 0, 1);
		assertTrue(shown(view.userName) && shown(view.buttonDoneEnteringName));
		view.userName.performClick();
		InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		view.userName.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// Enter in the name field closes the keyboard.
		assertTrue(!shadowOf(keyboard).isSoftInputVisible());
		view.buttonDoneEnteringName.performClick();
		// A blank name is refused, and nothing is saved.
		assertEquals("Enter your name first", status());
		assertEquals(0, new Highscore(game).getScore(0));
		view.userName.setText("Ann");
		view.buttonDoneEnteringName.performClick();
		assertEquals(100, new Highscore(game).getScore(0));
		assertEquals("1. Ann  100\n", status());
		assertTrue(!shown(view.userName) && !shown(view.buttonDoneEnteringName));
	}

	@Test
	public void highScoresShowBestFirstAfterARelaunch() {
		new Highscore(game).addScore("Ann", 300);
		new Highscore(game).addScore("Bob", 500);
		game = Robolectric.buildActivity(FaceGame.class).setup().get();
		game.getView().buttonViewHighScores.performClick();
		// After a relaunch the table is read back in score order, not in the order the entries
		// were added.
		assertEquals("1. Bob  500\n2. Ann  300\n", status());
	}

	@Test
	public void shareSendsTheScoreThroughAChooserAndFacebookViewsItsSharePage() throws Exception {
		play();
		finishLevel(1, 0, 1);
		view.buttonShare.performClick();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("100"));
		view.buttonFacebookShare.performClick();
		Intent facebook = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("www.facebook.com", facebook.getData().getHost());
		// The t parameter, once decoded, matches the chooser text exactly.
		assertEquals(text, facebook.getData().getQueryParameter("t"));
	}

	@Test
	public void menuPausesAndResumeGoesOnWithThePausedLevel() throws Exception {
		play();
		game.openOptionsMenu();
		idle();
		// Opening the options menu pauses the level (mode 2).
		assertEquals(2, thread.getMode());
		assertEquals(game.getString(R.string.mode_pause), status());
		long left = thread.timeLeft();
		Thread.sleep(300);
		shadowOf(game).clickMenuItem(FaceGame.MENU_RESUME);
		idle();
		assertEquals(4, thread.getMode());
		// The 300 ms spent paused must not count, so the time left may drop by no more than the
		// 200 ms allowed for work.
		assertTrue(thread.timeLeft() > left - 200);
		assertSame(view, game.findViewById(R.id.facegame));
		shadowOf(game).clickMenuItem(FaceGame.MENU_STOP);
		idle();
		assertEquals(1, thread.getMode());
		// Stop ends the level as a loss with a Stopped message.
		assertTrue(status().endsWith("Stopped"));
		shadowOf(game).clickMenuItem(FaceGame.MENU_START);
		idle();
		// Start replays the stopped level from its number.
		assertEquals(4, thread.getMode());
		assertEquals(1, thread.mLevelNum);
	}

	@Test
	public void pauseThenResumeOfTheActivityGoesBackToTheTitle() {
		play();
		controller.pause();
		// Pausing the activity pauses the level; resuming it goes back to the title with no level,
		// while the loop thread keeps running.
		assertEquals(2, thread.getMode());
		controller.resume();
		idle();
		assertEquals(3, thread.getMode());
		assertEquals(null, thread.mLevel);
		assertTrue(shown(view.mainView) && shown(view.buttonPlay));
		assertTrue(thread.isAlive());
	}

	/** Brings up many creatures as the level that runs does, and checks the share of baddies. */
	private void assertBaddyShare(float probability) {
		synchronized (thread) {
			LevelData level = thread.mLevel;
			level.resetLevel();
			// 3000 samples with a tolerance of 0.04 make the check on the baddy share stable.
			for (int i = 0; i < 3000; i++) {
				bringUp();
			}
			assertEquals(probability, level.getBadCount() / 3000f, 0.04f);
		}
	}

	@Test
	public void difficultyIsAppliedToEveryLevel() throws Exception {
		// Hard is chosen before Play and must apply on level 1 and again on level 2.
		shadowOf(game).clickMenuItem(FaceGame.MENU_HARD);
		play();
		assertBaddyShare(LevelData.BADDY_PROB_HARD);
		finishLevel(0, 0, 0);
		view.buttonNextLevel.performClick();
		idle();
		assertBaddyShare(LevelData.BADDY_PROB_HARD);
	}

	@Test
	public void theAdStandInTakesItsPlaceInTheLayout() {
		View ad = game.findViewById(R.id.ad);
		// The ad view must be laid out inside the main container with a height above zero.
		assertTrue(ad instanceof AdView);
		assertSame(game.findViewById(R.id.main), ad.getParent());
		assertTrue(ad.getHeight() > 0);
	}
}
