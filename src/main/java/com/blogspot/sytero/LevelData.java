/*
 * Builds the hole layout and timing for one level, then tracks which holes hold a creature, when
 * it rose, when it was hit, and the good and bad hit tallies. newLevel is the entry point: it runs
 * the constructor, which lays out the hand-placed levels, then overrides timing from the level
 * number and, for levels flagged in RANDOM_LEVELS, picks hole positions. During play,
 * newRandomCreature fills an empty hole, hit matches taps against hole rectangles, and
 * getImgOffset both computes how far a creature is sunk and clears holes whose rise-pause-fall
 * cycle has ended, so holes free up only while it is polled. The four TreeMaps keyed by hole index
 * are the shared state; setDifficulty changes pauseFactor and baddyProbability for later calls.
 */
package com.blogspot.sytero;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class LevelData {
  
  /**
   * Indexed by level number minus one: 1 marks a level whose holes newLevel generates, 0 a
   * hand-placed layout from the constructor. Its length, 16, is also the last level number and the
   * divisor in newLevel's timing ramps.
   */
  public static final int[] RANDOM_LEVELS = {0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 1};
  
  /**
   * Hole count per level, indexed by level number minus one; newLevel copies it over whatever the
   * constructor set.
   */
  public static final int[] LEVEL_HOLE_COUNTS = {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 16, 17, 18, 19};
  
  /**
   * This and MAX_CREATURE_DELAY bound the linear ramp newLevel uses for maxCreatureDelay.
   */
  public static final int MIN_CREATURE_DELAY = 320;
  
  public static final int MAX_CREATURE_DELAY = 600;
  
  /**
   * Bounds for newLevel's linear ramp of creaturePauseTime, in milliseconds, since getImgOffset
   * compares it with currentTimeMillis differences.
   */
  public static final int MIN_CREATURE_PAUSE_TIME = 420;
  
  public static final int MAX_CREATURE_PAUSE_TIME = 900;
  
  public static final int COMMON_LEVEL_TIME = 15000;
  
  public static final float LEVEL_PASS_PCT = 75f;
  
  /**
   * Set to 3 in the constructor; newLevel raises it to 7 on the last level.
   */
  private int badHitCountLimit;
  
  // Default settings.
  static final int PAUSETIME = 500;
  /**
   * The PAUSEFACTOR values are stored in pauseFactor by setDifficulty; a factor above 1 keeps
   * creatures up longer.
   */
  static final float PAUSEFACTOR = 1;
  
  // EASY settings
  static final int PAUSETIME_EASY = 700;
  static final float PAUSEFACTOR_EASY = 1.2f;
  
  // HARD settings
  static final int PAUSETIME_HARD = 350;
  static final float PAUSEFACTOR_HARD = 0.8f;
  
  /**
   * Chance per spawn, checked against nextFloat in newRandomCreature, that the creature is a bad
   * one with type 0.
   */
  static final float BADDY_PROB = 0.22f;
  
  // DIFFICULTY settings
  static final float BADDY_PROB_EASY = 0.11f;
  static final float BADDY_PROB_HARD = 0.33f;
  
  /**
   * Starts at 1, so the constructor timings that multiply by it come out unscaled; setDifficulty
   * changes it and getImgOffset applies it.
   */
  private float pauseFactor = 1;
  
  private int levelNumber;
  private int levelNum;
  private int goodHit;
  private int goodCount;
  private int badHit;
  private int badCount;
  /**
   * Hole index to the currentTimeMillis at which its creature started rising; a key here means the
   * hole is occupied.
   */
  private TreeMap<Integer, Long> activeHoles;
  /**
   * Hole index to the time its creature was hit; a hole with an entry here can't be hit again
   * until it is cleared.
   */
  private TreeMap<Integer, Long> hitHoles;
  /**
   * Hole index to creature type: 0 is a bad creature and anything above 0 a good one, as hit
   * counts them.
   */
  private TreeMap<Integer, Integer> creatureTypeInHoles;
  /**
   * Hole index to helmet type, reset to 0 by clearHelmet; clearHole leaves these entries, so they
   * stay until the next creature in that hole overwrites them.
   */
  private TreeMap<Integer, Integer> helmetTypeInHoles;
  private PointF scoreLoc;
  private int creatureRiseTime;
  private int creaturePauseTime;
  private int levelTime;
  private int levelHoleCount;
  /**
   * Hole rectangles in the same index order that the maps and hit use; each one spans holeSize, 30
   * by 20.
   */
  private RectF[] levelHoles;
  private RectF holeSize;
  private Random gen;
  private float baddyProbability;
  
  private int difficulty;
  /**
   * How long, in ms, a hit creature stays before clearHitCreature removes it.
   */
  private int msHitDelay;
  private Bitmap mBackgroundImage;
  
  /**
   * Returned by getCreatureDelay; newLevel recomputes it from the level number.
   */
  private int maxCreatureDelay;
  private int minCreatureDelay;
  
  /**
   * Creates the empty maps and, for level -1 or a hand-placed level, fills levelHoles, scoreLoc
   * and timing; any other number leaves levelHoles null for newLevel to fill.
   */
  public LevelData(int levelNum) {
    this.levelNum = levelNum;
    gen = new Random();
    activeHoles = new TreeMap<Integer, Long>();
    hitHoles = new TreeMap<Integer, Long>();
    creatureTypeInHoles = new TreeMap<Integer, Integer>();
    helmetTypeInHoles = new TreeMap<Integer, Integer>();
    badHitCountLimit = 3;
    msHitDelay = 1000;
    // Collects the level numbers whose RANDOM_LEVELS flag is 0; with the table above that gives 1
    // to 7, 9, 11 and 15, so get(0) through get(9) map to those ten levels.
    ArrayList<Integer> predefinedLevels = new ArrayList<Integer>();
    for (int i = 0; i < RANDOM_LEVELS.length; i++) {
      if (RANDOM_LEVELS[i] == 0) {
        predefinedLevels.add(i+1);
      }
    }
    // Must be set before the layouts below, which size every hole from it.
    holeSize = new RectF(0, 0, 30, 20);
    
    // Level -1 has its own five-hole layout and uses the default PAUSETIME.
    if (levelNum == -1) {
      levelHoleCount = 5;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(6.4f, 60.3f, 6.4f + holeSize.right, 60.3f + holeSize.bottom);
      levelHoles[1] = new RectF(39, 60.3f, 39 + holeSize.right, 60.3f + holeSize.bottom);
      levelHoles[2] = new RectF(70, 60.3f, 70 + holeSize.right, 60.3f + holeSize.bottom);
      levelHoles[3] = new RectF(19.5f, 74.3f, 19.5f + holeSize.right, 74.3f + holeSize.bottom);
      levelHoles[4] = new RectF(55.3f, 74.3f, 55.3f + holeSize.right, 74.3f + holeSize.bottom);
      scoreLoc = new PointF(70, 2);
      this.maxCreatureDelay = 1000;
      this.minCreatureDelay = 200;
      this.creatureRiseTime = 200;
      // pauseFactor is still 1 here, so this yields 500.
      this.creaturePauseTime = (int) (PAUSETIME * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    // predefinedLevels.get(0) is level 1; since the list holds distinct numbers, at most one of
    // these branches matches.
    if (levelNum == predefinedLevels.get(0).intValue()) {
      levelHoleCount = 5;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(2.3f, 65.4f, 2.3f + holeSize.right, 65.4f + holeSize.bottom);
      levelHoles[1] = new RectF(35.5f, 65.5f, 35.5f + holeSize.right, 65.5f + holeSize.bottom);
      levelHoles[2] = new RectF(68.0f, 65.6f, 68.0f + holeSize.right, 65.6f + holeSize.bottom);
      levelHoles[3] = new RectF(18.5f, 73.5f, 18.5f + holeSize.right, 73.5f + holeSize.bottom);
      levelHoles[4] = new RectF(51.6f, 73.3f, 51.6f + holeSize.right, 73.3f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 500;
      this.minCreatureDelay = 725;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (900 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    if (levelNum == predefinedLevels.get(1).intValue()) {
      levelHoleCount = 6;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(68.5f, 61.9f, 68.5f + holeSize.right, 61.9f + holeSize.bottom);
      levelHoles[1] = new RectF(19.1f, 69.0f, 19.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[2] = new RectF(52.1f, 69.0f, 52.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[3] = new RectF(2.7f, 76.9f, 2.7f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[4] = new RectF(35.5f, 76.9f, 35.5f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[5] = new RectF(68.5f, 76.9f, 68.5f + holeSize.right, 76.9f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 500;
      this.minCreatureDelay = 725;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (900 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    if (levelNum == predefinedLevels.get(2).intValue()) {
      levelHoleCount = 7;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(35.5f, 61.7f, 35.5f + holeSize.right, 61.7f + holeSize.bottom);
      levelHoles[1] = new RectF(68.5f, 61.9f, 68.5f + holeSize.right, 61.9f + holeSize.bottom);
      levelHoles[2] = new RectF(19.1f, 69.0f, 19.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[3] = new RectF(52.1f, 69.0f, 52.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[4] = new RectF(2.7f, 76.9f, 2.7f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[5] = new RectF(35.5f, 76.9f, 35.5f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[6] = new RectF(68.5f, 76.9f, 68.5f + holeSize.right, 76.9f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 500;
      this.minCreatureDelay = 725;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (900 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    if (levelNum == predefinedLevels.get(3).intValue()) {
      levelHoleCount = 8;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(2.8f, 61.5f, 2.8f + holeSize.right, 61.5f + holeSize.bottom);
      levelHoles[1] = new RectF(35.5f, 61.7f, 35.5f + holeSize.right, 61.7f + holeSize.bottom);
      levelHoles[2] = new RectF(68.5f, 61.9f, 68.5f + holeSize.right, 61.9f + holeSize.bottom);
      levelHoles[3] = new RectF(19.1f, 69.0f, 19.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[4] = new RectF(52.1f, 69.0f, 52.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[5] = new RectF(2.7f, 76.9f, 2.7f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[6] = new RectF(35.5f, 76.9f, 35.5f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[7] = new RectF(68.5f, 76.9f, 68.5f + holeSize.right, 76.9f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 650;
      this.minCreatureDelay = 400;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (800 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    // From here the branches are chained with else; get(4) through get(9) are levels 5, 6, 7, 9,
    // 11 and 15.
    if (levelNum == predefinedLevels.get(4).intValue()) {
      levelHoleCount = 9;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(19.1f, 54.5f, 19.1f + holeSize.right, 54.5f + holeSize.bottom);
      levelHoles[1] = new RectF(2.8f, 61.5f, 2.8f + holeSize.right, 61.5f + holeSize.bottom);
      levelHoles[2] = new RectF(35.5f, 61.7f, 35.5f + holeSize.right, 61.7f + holeSize.bottom);
      levelHoles[3] = new RectF(68.5f, 61.9f, 68.5f + holeSize.right, 61.9f + holeSize.bottom);
      levelHoles[4] = new RectF(19.1f, 69.0f, 19.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[5] = new RectF(52.1f, 69.0f, 52.1f + holeSize.right, 69.0f + holeSize.bottom);
      levelHoles[6] = new RectF(2.7f, 76.9f, 2.7f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[7] = new RectF(35.5f, 76.9f, 35.5f + holeSize.right, 76.9f + holeSize.bottom);
      levelHoles[8] = new RectF(68.5f, 76.9f, 68.5f + holeSize.right, 76.9f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 650;
      this.minCreatureDelay = 400;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (800 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    else if (levelNum == predefinedLevels.get(5).intValue()) {
      levelHoleCount = 10;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(20, 48.4f, 20 + holeSize.right, 48.4f + holeSize.bottom);
      levelHoles[1] = new RectF(4.2f, 57.4f, 4.2f + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[2] = new RectF(36, 57.4f, 36 + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[3] = new RectF(67.2f, 57.4f, 67.2f + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[4] = new RectF(4.2f, 66.4f, 4.2f + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[5] = new RectF(36, 66.4f, 36 + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[6] = new RectF(67.2f, 66.4f, 67.2f + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[7] = new RectF(4.0f, 76.1f, 4.0f + holeSize.right, 76.1f + holeSize.bottom);
      levelHoles[8] = new RectF(35.5f, 76.1f, 35.5f + holeSize.right, 76.1f + holeSize.bottom);
      levelHoles[9] = new RectF(67f, 76.1f, 67f + holeSize.right, 76.1f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 575;
      this.minCreatureDelay = 300;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (700 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    else if (levelNum == predefinedLevels.get(6).intValue()) {
      levelHoleCount = 11;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(20f, 48.4f, 20f + holeSize.right, 48.4f + holeSize.bottom);
      levelHoles[1] = new RectF(51f, 48.4f, 51f + holeSize.right, 48.4f + holeSize.bottom);
      levelHoles[2] = new RectF(4.2f, 57.4f, 4.2f + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[3] = new RectF(36, 57.4f, 36f + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[4] = new RectF(67.2f, 57.4f, 67.2f + holeSize.right, 57.4f + holeSize.bottom);
      levelHoles[5] = new RectF(4.2f, 66.4f, 4.2f + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[6] = new RectF(36, 66.4f, 36f + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[7] = new RectF(67.2f, 66.4f, 67.2f + holeSize.right, 66.4f + holeSize.bottom);
      levelHoles[8] = new RectF(4.0f, 76.1f, 4.0f + holeSize.right, 76.1f + holeSize.bottom);
      levelHoles[9] = new RectF(35.5f, 76.1f, 35.5f + holeSize.right, 76.1f + holeSize.bottom);
      levelHoles[10] = new RectF(67f, 76.1f, 67f + holeSize.right, 76.1f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 575;
      this.minCreatureDelay = 300;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (700 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    
    else if (levelNum == predefinedLevels.get(7).intValue()) {
      // Level 9: 13 holes in rows of 3, 3, 2, 3 and 2.
      levelHoleCount = 13;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(3.9f, 44.5f, 3.9f + holeSize.right, 44.5f + holeSize.bottom);
      levelHoles[1] = new RectF(35.4f, 44.5f, 35.4f + holeSize.right, 44.5f + holeSize.bottom);
      levelHoles[2] = new RectF(66.1f, 44.5f, 66.1f + holeSize.right, 44.5f + holeSize.bottom);
      levelHoles[3] = new RectF(3.9f, 52.5f, 3.9f + holeSize.right, 52.5f + holeSize.bottom);
      levelHoles[4] = new RectF(35.4f, 52.5f, 35.4f + holeSize.right, 52.5f + holeSize.bottom);
      levelHoles[5] = new RectF(66.1f, 52.5f, 66.1f + holeSize.right, 52.5f + holeSize.bottom);
      levelHoles[6] = new RectF(19.9f, 60.5f, 19.9f + holeSize.right, 60.5f + holeSize.bottom);
      levelHoles[7] = new RectF(50f, 60.5f, 50f + holeSize.right, 60.5f + holeSize.bottom);
      levelHoles[8] = new RectF(3f, 68f, 3f + holeSize.right, 68f + holeSize.bottom);
      levelHoles[9] = new RectF(35.2f, 68f, 35.2f + holeSize.right, 68f + holeSize.bottom);
      levelHoles[10] = new RectF(66.1f, 68f, 66.1f + holeSize.right, 68f + holeSize.bottom);
      levelHoles[11] = new RectF(19.9f, 76f, 19.9f + holeSize.right, 76f + holeSize.bottom);
      levelHoles[12] = new RectF(50f, 76f, 50f + holeSize.right, 76f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 510;
      this.minCreatureDelay = 200;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (600 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    else if (levelNum == predefinedLevels.get(8).intValue()) {
      levelHoleCount = 15;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(4.0f, 38.5f, 4.0f + holeSize.right, 38.5f + holeSize.bottom);
      levelHoles[1] = new RectF(35f, 38.5f, 35.0f + holeSize.right, 38.5f + holeSize.bottom);
      levelHoles[2] = new RectF(67f, 38.6f, 67f + holeSize.right, 38.6f + holeSize.bottom);
      levelHoles[3] = new RectF(4.0f, 47.5f, 4.0f + holeSize.right, 47.5f + holeSize.bottom);
      levelHoles[4] = new RectF(35.1f, 47.7f, 35.1f + holeSize.right, 47.7f + holeSize.bottom);
      levelHoles[5] = new RectF(67f, 47.5f, 67f + holeSize.right, 47.5f + holeSize.bottom);
      levelHoles[6] = new RectF(4.0f, 56.0f, 4.0f + holeSize.right, 56f + holeSize.bottom);
      levelHoles[7] = new RectF(35.2f, 56f, 35.2f + holeSize.right, 56f + holeSize.bottom);
      levelHoles[8] = new RectF(67f, 56f, 67f + holeSize.right, 56f + holeSize.bottom);
      levelHoles[9] = new RectF(4f, 65.5f, 4.0f + holeSize.right, 65.5f + holeSize.bottom);
      levelHoles[10] = new RectF(35.3f, 65.5f, 35.3f + holeSize.right, 65.5f + holeSize.bottom);
      levelHoles[11] = new RectF(67f, 65.5f, 67f + holeSize.right, 65.5f + holeSize.bottom);
      levelHoles[12] = new RectF(4.0f, 74.8f, 4.0f + holeSize.right, 74.8f + holeSize.bottom);
      levelHoles[13] = new RectF(35.4f, 74.8f, 35.4f + holeSize.right, 74.8f + holeSize.bottom);
      levelHoles[14] = new RectF(67f, 74.8f, 67f + holeSize.right, 74.8f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 475;
      this.minCreatureDelay = 150;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (500 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
    else if (levelNum == predefinedLevels.get(9).intValue()) {
      levelHoleCount = 18;
      levelHoles = new RectF[levelHoleCount];
      levelHoles[0] = new RectF(1.5f, 32.9f, 1.5f + holeSize.right, 32.9f + holeSize.bottom);
      levelHoles[1] = new RectF(35f, 32.9f, 35f + holeSize.right, 32.9f + holeSize.bottom);
      levelHoles[2] = new RectF(68f, 32.9f, 68f + holeSize.right, 32.9f + holeSize.bottom);
      levelHoles[3] = new RectF(19.1f, 39.5f, 19.1f + holeSize.right, 39.5f + holeSize.bottom);
      levelHoles[4] = new RectF(52f, 39.8f, 52f + holeSize.right, 39.8f + holeSize.bottom);
      levelHoles[5] = new RectF(1.5f, 46f, 1.5f + holeSize.right, 46f + holeSize.bottom);
      levelHoles[6] = new RectF(35f, 46.2f, 35f + holeSize.right, 46.2f + holeSize.bottom);
      levelHoles[7] = new RectF(68f, 46.2f, 68f + holeSize.right, 46.2f + holeSize.bottom);
      levelHoles[8] = new RectF(19.2f, 52.5f, 19.2f + holeSize.right, 52.5f + holeSize.bottom);
      levelHoles[9] = new RectF(52f, 52.5f, 52f + holeSize.right, 52.5f + holeSize.bottom);
      levelHoles[10] = new RectF(1.5f, 59.2f, 1.5f + holeSize.right, 59.2f + holeSize.bottom);
      levelHoles[11] = new RectF(35f, 59f, 35f + holeSize.right, 59f + holeSize.bottom);
      levelHoles[12] = new RectF(68f, 59f, 68f + holeSize.right, 59f + holeSize.bottom);
      levelHoles[13] = new RectF(19.3f, 65.2f, 19.3f + holeSize.right, 65.2f + holeSize.bottom);
      levelHoles[14] = new RectF(52f, 65.2f, 52f + holeSize.right, 65.2f + holeSize.bottom);
      levelHoles[15] = new RectF(1.5f, 71.2f, 1.5f + holeSize.right, 71.2f + holeSize.bottom);
      levelHoles[16] = new RectF(35f, 71.2f, 35f + holeSize.right, 71.2f + holeSize.bottom);
      levelHoles[17] = new RectF(68f, 71.2f, 68f + holeSize.right, 71.2f + holeSize.bottom);
      scoreLoc = new PointF(50, 5);
      this.maxCreatureDelay = 450;
      this.minCreatureDelay = 100;
      this.creatureRiseTime = 200;
      this.creaturePauseTime = (int) (450 * pauseFactor);
      this.levelTime = COMMON_LEVEL_TIME;
    }
  }
  
  /**
   * Builds a level for numbers 1 to RANDOM_LEVELS.length; a number outside that range throws
   * ArrayIndexOutOfBoundsException at the LEVEL_HOLE_COUNTS lookup. The constructor supplies
   * hand-placed holes, then the assignments below override count, timing and score position for
   * every level.
   */
  public static LevelData newLevel(int levelNum) {
    LevelData level = new LevelData(levelNum);
    level.levelHoleCount = LEVEL_HOLE_COUNTS[levelNum-1];
    level.levelNumber = levelNum;
    level.scoreLoc = new PointF(50, 5);
    level.creatureRiseTime = 180;
    // Pause falls linearly from 900 toward 420 ms, with integer division after the multiply; level
    // 5 gives 900 - (4*480)/16 = 780, level 16 gives 900 - 450 = 450.
    level.creaturePauseTime = MAX_CREATURE_PAUSE_TIME -
      ((levelNum - 1) * (MAX_CREATURE_PAUSE_TIME - MIN_CREATURE_PAUSE_TIME)/RANDOM_LEVELS.length);
    // Same ramp for the delay: level 5 gives 600 - (4*280)/16 = 530, and level 16 gives 600 -
    // 4200/16 = 600 - 262 = 338.
    level.maxCreatureDelay = MAX_CREATURE_DELAY -
      ((levelNum - 1) * (MAX_CREATURE_DELAY - MIN_CREATURE_DELAY)/RANDOM_LEVELS.length);
    level.levelTime = COMMON_LEVEL_TIME;
    level.holeSize = new RectF(0, 0, 30, 20);
    // Probability and difficulty are reset to normal here, so setDifficulty has to run after this
    // to change them.
    level.baddyProbability = BADDY_PROB;
    level.difficulty = FaceGame.MENU_NORMAL;
    // The last level runs longer and allows more bad hits.
    if (levelNum == RANDOM_LEVELS.length) {
      level.levelTime = 65000;
      level.badHitCountLimit = 7;
    }
    // Generated levels, which are 8, 10, 12, 13, 14 and 16 with the table above, replace the
    // constructor's null holes; hand-placed levels keep theirs.
    if (RANDOM_LEVELS[levelNum - 1] == 1) {
      // Free placement is taken only for a count of one or less; the generated levels in the table
      // have 12 to 19 holes, so they take the fixed-position branch.
      if (level.levelHoleCount <= 1) {
      
        ArrayList<RectF> levelHoles = new ArrayList<RectF>();
        float x = 10, y = 40;
        for (int i = 0; i < level.levelHoleCount; i++) {
          // Up to 100 tries to find a position that fits on screen and overlaps no earlier hole.
          tries: for (int c = 0; c < 100; c++) {
            x = level.gen.nextFloat();
            y = level.gen.nextFloat();
            // Shifts low draws down: y below 0.2 becomes 0.3 to 0.5, so no hole starts above 20.
            if (y < 0.2) {
              y += 0.3;
            }
            x *= 100;
            y *= 100;
            // Rejects spots where the 30 by 20 hole would cross the 100 edge.
            if ((x + level.holeSize.right) > 100.0f || (y + level.holeSize.bottom) > 100.0f)
              continue;
            for (int j = 0; j < i; j++) {
              RectF hole = levelHoles.get(j);
              // Rejects the spot if any of the candidate's four corners falls inside an earlier
              // hole, edges included.
              if ((((x >= hole.left && x <= hole.right) &&
                    (y >= hole.top && y <= hole.bottom)) ||
                  ((x + level.holeSize.right >= hole.left &&
                    x + level.holeSize.right <= hole.right ) &&
                   (y >= hole.top && y <= hole.bottom)) ||
                  ((x + level.holeSize.right >= hole.left &&
                   x + level.holeSize.right <= hole.right ) &&
                   (y + level.holeSize.bottom >= hole.top &&
                    y + level.holeSize.bottom <= hole.bottom)) ||
                  ((x >= hole.left && x <= hole.right) &&
                    (y + level.holeSize.bottom >= hole.top ) &&
                    (y + level.holeSize.bottom <= hole.bottom))))
                continue tries;
            }
            break tries;
          }
          // Reached after a break or after the 100th try, so the last candidate is added even if
          // it failed the checks.
          levelHoles.add(new RectF(x, y, x + level.holeSize.right, y + level.holeSize.bottom));
        }
        // toArray allocates a larger array when the list holds more than one hole.
        level.levelHoles = new RectF[1];
        level.levelHoles = levelHoles.toArray(level.levelHoles);
        level.levelHoleCount = levelHoles.size();
        Comparator<RectF> comp = new HoleComparator();
        Arrays.sort(level.levelHoles, comp);
      }
      else {
        // Draws from this level's own gen, so no other Random is shared.
        level.levelHoles = level.getRandomHolesFromFixedPos(level.levelHoleCount);
      }
    }
    
    return level;
  }
  
  /**
   * Picks holeCount distinct spots from a fixed table of 20 and returns them as holeSize
   * rectangles.
   */
  public RectF[] getRandomHolesFromFixedPos(int holeCount) {
    // Listed in non-decreasing y, so sorted indices give holes ordered top to bottom.
    PointF[] fixedHoles = { 	new PointF(19, 33),
      						new PointF(52, 33),
      						new PointF(1.5f, 39),
      						new PointF(35, 39),
							new PointF(68, 39),
							new PointF(19.1f, 46),
							new PointF(52, 46),
							new PointF(1.5f, 52),
							new PointF(35, 52),
							new PointF(68, 52),
							new PointF(19.2f, 58.5f),
							new PointF(52, 58.5f),
							new PointF(1.5f, 65),
							new PointF(35, 65),
							new PointF(68, 65),
							new PointF(19.3f, 71),
							new PointF(52, 71),
							new PointF(1.5f, 77.2f),
							new PointF(35, 77.2f),
							new PointF(68, 77.2f), };
    // Caps the count at 20 so the distinct-index loop below can finish.
    if (holeCount > fixedHoles.length) {
    	System.out.println("Error, max of " + fixedHoles.length + " holes has been set.");
    	holeCount = fixedHoles.length;
    }
    ArrayList<Integer> selectedIndices = new ArrayList<Integer>();
    // Draws indices until holeCount distinct ones are found; duplicates are thrown away and
    // redrawn.
    while (selectedIndices.size() < holeCount) {
      int randInd = gen.nextInt(fixedHoles.length);
      if (!selectedIndices.contains(randInd)) {
       selectedIndices.add(randInd);
      }
    }
    Collections.sort(selectedIndices);
    RectF[] holes = new RectF[holeCount];
    for (int i = 0; i < holes.length; i++) {
      PointF point = fixedHoles[selectedIndices.get(i).intValue()];
      holes[i] = new RectF(point.x, point.y, point.x + holeSize.right, point.y + holeSize.bottom);
    }
    return holes;
  }
  
  /**
   * Valid for level numbers 1 to 16; levelNum is the constructor's argument.
   */
  public boolean isGeneratedLevel() {
    return (RANDOM_LEVELS[levelNum-1] == 1);
  }
  
  /**
   * Zeroes the tallies only; occupied holes in the maps are left as they are.
   */
  public void resetLevel() {
    goodHit = 0;
    goodCount = 0;
    badHit = 0;
    badCount = 0;
  }
  
  public int getBadHitCountLimit() {
    return badHitCountLimit;
  }
  
  /**
   * Takes FaceGame's menu ids: MENU_HARD, MENU_EASY, and any other value is the default. Call this
   * after newLevel, which resets baddyProbability.
   */
  public void setDifficulty(int difficulty) {
    if (difficulty == FaceGame.MENU_HARD) {
      pauseFactor = PAUSEFACTOR_HARD;
      baddyProbability = BADDY_PROB_HARD;
    }
    else if (difficulty == FaceGame.MENU_EASY) {
      pauseFactor = PAUSEFACTOR_EASY;
      baddyProbability = BADDY_PROB_EASY;
    }
    else {
      pauseFactor = PAUSEFACTOR;
      baddyProbability = BADDY_PROB;
    }
  }
  
  /**
   * Tries up to 10 random holes and fills the first empty one, so it can return false while empty
   * holes remain. levelNum and helmetCount must make Math.min positive, or nextInt throws
   * IllegalArgumentException.
   */
  public boolean newRandomCreature(int creatureCount, int helmetCount) {
    for (int i = 0; i < 10; i++) {
      int hole = gen.nextInt(levelHoleCount);
      if (holeIsEmpty(hole)) {
        // Records the rise start; getImgOffset times the whole animation from this moment.
        activeHoles.put(hole, System.currentTimeMillis());
        
        int creatureInd = 0;
        // Bad creatures keep type 0; good ones get 1 to creatureCount - 1, so creatureCount 4
        // gives 1, 2 or 3. With creatureCount of 1 or less the type stays 0.
        if (gen.nextFloat() < baddyProbability) {
          badCount++;
        } else {
          if (creatureCount > 1) {
            creatureInd = gen.nextInt(creatureCount - 1) + 1;
          }
          goodCount++;
        }
        creatureTypeInHoles.put(hole, creatureInd);
        
        int helmetIndex = 0;
        // About 70% of creatures get a helmet index from 0 to min(levelNum, helmetCount) - 1, so
        // level 2 with 5 helmet types draws only 0 or 1; the rest get 0.
        if (gen.nextDouble() < 0.7) {
          helmetIndex = gen.nextInt(Math.min(levelNum, helmetCount));
        }
        helmetTypeInHoles.put(hole, helmetIndex);
        return true;
      }
    }
    return false;
  }
  
  public int getCreatureRiseTime() {
    return creatureRiseTime;
  }
  
  public int getCreaturePauseTime() {
    return creaturePauseTime;
  }
  
  public boolean holeIsEmpty(int which) {
    return !activeHoles.containsKey(which);
  }
  
  /**
   * Frees the hole for newRandomCreature by dropping its start time, hit time and creature type.
   */
  public void clearHole(int which) {
    activeHoles.remove(which);
    hitHoles.remove(which);
    creatureTypeInHoles.remove(which);
  }
  
  /**
   * Clears a hit creature only once msHitDelay has passed since the hit: a hit at time t is
   * removed on the first call after t + 1000.
   */
  public void clearHitCreature(int which) {
    if (hitHoles.containsKey(which) &&
      hitHoles.get(which).longValue() + msHitDelay < System.currentTimeMillis()) {
      activeHoles.remove(which);
      hitHoles.remove(which);
      creatureTypeInHoles.remove(which);
    }
  }
  
  public void clearHelmet(int which) {
    helmetTypeInHoles.put(which, 0);
  }
  
  /**
   * Checks holes from last index to first, so where rectangles overlap the higher index wins, and
   * scores only an occupied hole not yet hit. Returns that hole's index, or -1.
   */
  public int hit(float x, float y) {
    long now = System.currentTimeMillis();
    for (int i = levelHoles.length - 1; i >= 0; i--) {
      // The hit area reaches 6 units below the hole's bottom.
      RectF currentHole = new RectF(levelHoles[i].left, levelHoles[i].top, levelHoles[i].right, levelHoles[i].bottom + 6);
      if (currentHole.contains(x, y)) {
        if (activeHoles.containsKey(i) && !hitHoles.containsKey(i)) {
          // Type 0 counts as a bad hit and any other type as a good one.
          if (creatureTypeInHoles.get(i).intValue() > 0) {
            goodHit++;
          } else {
            badHit++;
          }
          // Marks the hole so getImgOffset starts the creature's fall from this moment.
          hitHoles.put(i, now);
          return i;
        }
      }
    }
    return -1;
  }
  
  /**
   * Returns the map the object itself uses, so changes through it affect hit and getImgOffset.
   */
  public Map getHitHoles() {
    return hitHoles;
  }
  
  public void setHitHoles(TreeMap<Integer, Long> hitHoles) {
    this.hitHoles = hitHoles;
  }
  
  /**
   * Returns maxCreatureDelay whatever timeRunning is.
   */
  public int getCreatureDelay(float timeRunning) {
    return maxCreatureDelay;
  }
  
  public int getLevelTime() {
    return levelTime;
  }
  
  public int getGoodHitCount() {
    return goodHit;
  }
  
  public int getGoodCount() {
    return goodCount;
  }
  
  public int getBadHitCount() {
    return badHit;
  }
  
  public int getBadCount() {
    return badCount;
  }
  
  public PointF getScoreLoc() {
    return scoreLoc;
  }
  
  public void setScoreLoc(PointF loc) {
    this.scoreLoc = loc;
  }
  
  /**
   * Returns how far the creature in a hole is sunk below its shown position: holeSize.bottom + 3,
   * which is 23, when hidden, and 0 when fully up. It also clears finished holes, so callers must
   * keep polling it for holes to free up.
   */
  public float getImgOffset(int hole) {
    
    if (activeHoles.containsKey(hole)) {
      long elapsed = System.currentTimeMillis() - activeHoles.get(hole).longValue();
      // pauseFactor is applied here, not in newLevel. For example, a pause of 900 on easy (1.2)
      // lasts 1080 ms.
      int pauseTime = (int) (creaturePauseTime * pauseFactor);
      // A hit skips to the fall phase: elapsed is set as if the pause had ended at the hit time.
      if (hitHoles.containsKey(hole)) {
        elapsed = creatureRiseTime +
          pauseTime +
          System.currentTimeMillis() - hitHoles.get(hole).longValue();
        // Removes the creature once msHitDelay has passed; with the rise times set here, 180 to
        // 200 ms, the fall finishes well before that 1000 ms delay.
        clearHitCreature(hole);
      }
      // Rising phase: with a rise time of 180, elapsed 90 gives 23 - 23*90/180 = 11.5.
      if (elapsed < creatureRiseTime) {
        return (holeSize.bottom + 3) - (((holeSize.bottom + 3) * elapsed) / creatureRiseTime);
      } else if (elapsed < creatureRiseTime + pauseTime) {
        return 0;
      } else if (elapsed < creatureRiseTime + pauseTime + creatureRiseTime) {
        // Falling mirrors rising: the offset grows from 0 back to 23 over creatureRiseTime.
        return ((holeSize.bottom + 3) * (elapsed - creatureRiseTime - pauseTime)) / creatureRiseTime;
      } else {
        // Once the cycle is over, frees the hole and reports it fully hidden.
        clearHole(hole);
        return holeSize.bottom + 3;
      }
    }
    
    // Empty holes report 0.
    return 0;
  }
  
  /**
   * Returns -1 for a hole with no creature type recorded.
   */
  public int getCreatureType(int which) {
    return (creatureTypeInHoles.containsKey(which)) ? creatureTypeInHoles.get(which).intValue() : -1;
  }
  
  public int getHelmetType(int which) {
    return (helmetTypeInHoles.containsKey(which)) ? helmetTypeInHoles.get(which).intValue() : -1;
  }
  
  public RectF[] getLevelHoles() {
    return levelHoles;
  }
  
  public int getLevelHoleCount() {
    return levelHoleCount;
  }
  
  public RectF getHoleSize() {
    return holeSize;
  }
  
  public Bitmap getMBackgroundImage() {
    return mBackgroundImage;
  }
  
  public void setMBackgroundImage(Bitmap mBackgroundImage) {
    this.mBackgroundImage = mBackgroundImage;
  }
}
