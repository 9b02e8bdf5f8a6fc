/*
 * Checks under Robolectric, which supplies a real Context, that Highscore keeps only the ten best
 * scores in descending order and that a new instance on the same Context reads them back.
 */
package com.blogspot.sytero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {
	@Test
	public void theTableKeepsTheTenBestInOrderAcrossInstances() {
		Context context = RuntimeEnvironment.getApplication();
		Highscore table = new Highscore(context);
		assertEquals(0, table.getScore(0));
		for (int score = 100; score <= 1100; score += 100) {
			table.addScore("p" + score, score);
		}
		// The table now holds 200 to 1100, so 150 falls below the tenth place and must not enter.
		table.addScore("low", 150);
		Highscore reloaded = new Highscore(context);
		assertEquals(1100, reloaded.getScore(0));
		assertEquals(200, reloaded.getScore(9));
		// A score equal to the tenth (200) does not qualify; only a higher one, such as 201, does.
		assertFalse(reloaded.inHighscore(200));
		assertTrue(reloaded.inHighscore(201));
		assertTrue(reloaded.toString().startsWith("1. p1100  1100\n2. p1000  1000\n"));
	}
}
