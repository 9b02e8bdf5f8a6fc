/*
 * Exercises LevelData through its newLevel factory and its per-hole state: layouts, per-level
 * timings, the baddy share under each difficulty, hit scoring and the creature's offset over time.
 * The tests treat each newRandomCreature call as placing one creature, so the clear and fill
 * helpers prepare a level before each check. The timing tests use real sleeps and
 * System.currentTimeMillis, because LevelData works out offsets from the current time.
 */
package com.blogspot.sytero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The level rules that the game rests on: layouts, timings, difficulty, hits and the creature's
 * rise and fall.
 */
public class LevelDataTest {
	/**
	 * Empties every hole but leaves getBadCount running, which the difficulty test divides by its
	 * 3000 draws.
	 */
	private static void clear(LevelData level) {
		for (int hole = 0; hole < level.getLevelHoles().length; hole++) {
			level.clearHole(hole);
		}
	}

	/** Fills every hole of the level. */
	private static void fill(LevelData level, int creatureCount) {
		// Draws 1000 times so that every hole ends up taken.
		for (int i = 0; i < 1000; i++) {
			level.newRandomCreature(creatureCount, 1);
		}
	}

	@Test
	public void handPlacedLayoutsHaveTheirHoleCounts() {
		// RANDOM_LEVELS is indexed from level 1: a 0 marks a hand-placed layout, and a 1 marks a
		// generated one, which the grid test checks.
		for (int n = 1; n <= LevelData.RANDOM_LEVELS.length; n++) {
			if (LevelData.RANDOM_LEVELS[n - 1] == 0) {
				assertEquals("level " + n, LevelData.LEVEL_HOLE_COUNTS[n - 1], LevelData.newLevel(n).getLevelHoles().length);
			}
		}
	}

	@Test
	public void newLevelSetsTheTimingsAndTheLastLevelsLongerTimeAndBadHitLimit() {
		LevelData first = LevelData.newLevel(1);
		LevelData second = LevelData.newLevel(2);
		LevelData last = LevelData.newLevel(16);
		// The pauses fit a 30 ms step per level (900 - 15 × 30 = 450 at level 16), and the first
		// delays fall by about 17.5 ms per level (600, 583, 338).
		assertEquals(900, first.getCreaturePauseTime());
		assertEquals(870, second.getCreaturePauseTime());
		assertEquals(450, last.getCreaturePauseTime());
		assertEquals(600, first.getCreatureDelay(0));
		assertEquals(583, second.getCreatureDelay(0));
		assertEquals(338, last.getCreatureDelay(0));
		assertEquals(15000, second.getLevelTime());
		assertEquals(3, second.getBadHitCountLimit());
		assertEquals(65000, last.getLevelTime());
		assertEquals(7, last.getBadHitCountLimit());
	}

	@Test
	public void generatedLevelsTakeDistinctGridHolesInGridOrder() {
		// A strictly ascending HoleComparator order also rules out duplicate holes, since equal
		// rects compare as 0.
		HoleComparator order = new HoleComparator();
		for (int n = 1; n <= LevelData.RANDOM_LEVELS.length; n++) {
			if (LevelData.RANDOM_LEVELS[n - 1] == 1) {
				RectF[] holes = LevelData.newLevel(n).getLevelHoles();
				assertEquals(LevelData.LEVEL_HOLE_COUNTS[n - 1], holes.length);
				for (int i = 1; i < holes.length; i++) {
					assertTrue("level " + n, order.compare(holes[i - 1], holes[i]) < 0);
				}
			}
		}
	}

	@Test
	public void difficultySetsTheBaddyShareAndThePauseUp() throws Exception {
		// Difficulty 2 pairs with BADDY_PROB_HARD, 3 with BADDY_PROB and 1 with BADDY_PROB_EASY,
		// in the order the sinks are expected.
		int[] difficulties = {2, 3, 1};
		float[] shares = {LevelData.BADDY_PROB_HARD, LevelData.BADDY_PROB, LevelData.BADDY_PROB_EASY};
		LevelData[] levels = new LevelData[3];
		long[] start = new long[3];
		for (int d = 0; d < 3; d++) {
			levels[d] = LevelData.newLevel(1);
			levels[d].setDifficulty(difficulties[d]);
			for (int i = 0; i < 3000; i++) {
				// Clearing before each draw keeps one creature at a time, so 3000 draws estimate
				// the baddy share to within 0.04.
				clear(levels[d]);
				levels[d].newRandomCreature(2, 1);
			}
			assertEquals(shares[d], levels[d].getBadCount() / 3000f, 0.04f);
			clear(levels[d]);
			// Timing starts just before fill, so each sink time is measured from when the
			// creatures are placed.
			start[d] = System.currentTimeMillis();
			fill(levels[d], 2);
		}
		// Up after 180 ms, the pause of 900 ms scales by 0.8 (hard), 1 and 1.2 (easy): they sink in that order.
		Thread.sleep(400);
		long[] sinking = new long[3];
		// Polls every 5 ms until the easy level, the last to sink, is seen. An empty hole also
		// counts, in case a poll misses the sink.
		while (sinking[2] == 0) {
			for (int d = 0; d < 3; d++) {
				if (sinking[d] == 0 && (levels[d].getImgOffset(0) > 0 || levels[d].holeIsEmpty(0))) {
					sinking[d] = System.currentTimeMillis() - start[d];
				}
			}
			Thread.sleep(5);
		}
		String times = Arrays.toString(sinking);
		// Only lower bounds are checked, because polling and scheduling can delay an observed time
		// but never advance it.
		assertTrue(times, sinking[0] >= 180 + 720 && sinking[0] < sinking[1]);
		assertTrue(times, sinking[1] >= 180 + 900 && sinking[1] < sinking[2]);
		assertTrue(times, sinking[2] >= 180 + 1080);
	}

	@Test
	public void hitCountsOnceAndPrefersTheLaterOfOverlappingHoles() {
		LevelData level = LevelData.newLevel(1);
		fill(level, 3);
		// (25, 80) lies in hole 0 and hole 3 of level 1.
		assertEquals(3, level.hit(25, 80));
		// Hole 3 is already hit, so the same point now reaches hole 0; a third hit finds nothing
		// live and returns -1.
		assertEquals(0, level.hit(25, 80));
		assertEquals(-1, level.hit(25, 80));
		// Type 0 is the baddy and any type above 0 is a face, so the two hits split between the
		// good and bad counts.
		int good = (level.getCreatureType(0) > 0 ? 1 : 0) + (level.getCreatureType(3) > 0 ? 1 : 0);
		assertEquals(good, level.getGoodHitCount());
		assertEquals(2 - good, level.getBadHitCount());
	}

	@Test
	public void aCreatureRisesStaysUpSinksAndIsCleared() throws Exception {
		LevelData level = LevelData.newLevel(1);
		fill(level, 2);
		// The creature is still rising, so its offset lies above 0 and at most 23, the fully
		// hidden offset.
		float rising = level.getImgOffset(0);
		assertTrue(rising > 0 && rising <= 23);
		Thread.sleep(400);
		assertEquals(0, level.getImgOffset(0), 0);
		// Back-dating the hit time in the returned map puts the creature mid-sink at 90 ms; at
		// 1500 ms it is fully sunk and the hole is empty.
		level.getHitHoles().put(0, System.currentTimeMillis() - 90);
		float sinking = level.getImgOffset(0);
		assertTrue(sinking > 0 && sinking < 23);
		level.getHitHoles().put(0, System.currentTimeMillis() - 1500);
		assertEquals(23, level.getImgOffset(0), 0);
		assertTrue(level.holeIsEmpty(0));
	}

	@Test
	public void newCreaturesAreTheBaddyOrAFaceFromOneToCountLessOne() {
		LevelData level = LevelData.newLevel(1);
		Set<Integer> types = new HashSet<Integer>();
		int baddies = 0;
		for (int i = 0; i < 500; i++) {
			clear(level);
			level.newRandomCreature(4, 1);
			for (int hole = 0; hole < 5; hole++) {
				// A negative type marks an empty hole.
				if (level.getCreatureType(hole) >= 0) {
					types.add(level.getCreatureType(hole));
					baddies += level.getCreatureType(hole) == 0 ? 1 : 0;
				}
			}
		}
		assertEquals(Set.of(0, 1, 2, 3), types);
		// getBadCount keeps counting across clears, so it matches the tally of type 0 seen after
		// each draw.
		assertEquals(baddies, level.getBadCount());
	}
}
