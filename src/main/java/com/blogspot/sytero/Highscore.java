package com.blogspot.sytero;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The high-score table: 10 entries, best first, kept in SharedPreferences so it survives a
 * relaunch. An empty entry has no name and a score of 0.
 */
public class Highscore {
	public static final int SIZE = 10;
	private SharedPreferences prefs;
	private String[] names = new String[SIZE];
	private int[] scores = new int[SIZE];

	public Highscore(Context context) {
		prefs = context.getSharedPreferences("highscore", Context.MODE_PRIVATE);
		for (int i = 0; i < SIZE; i++) {
			names[i] = prefs.getString("name" + i, "");
			scores[i] = prefs.getInt("score" + i, 0);
		}
	}

	public int getScore(int i) {
		return scores[i];
	}

	/**
	 * True when the score would enter the table, that is when it beats the last entry.
	 */
	public boolean inHighscore(int score) {
		return score > scores[SIZE - 1];
	}

	/**
	 * Inserts the entry in order, drops the last one and saves the table. A score that doesn't
	 * beat the last entry is not added.
	 */
	public void addScore(String name, int score) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = SIZE - 1; i >= 0; i--) {
			if (i > 0 && score > scores[i - 1]) {
				// Shifts the better-than entries down to make room.
				names[i] = names[i - 1];
				scores[i] = scores[i - 1];
			} else if (score > scores[i]) {
				names[i] = name;
				scores[i] = score;
			}
			editor.putString("name" + i, names[i]);
			editor.putInt("score" + i, scores[i]);
		}
		editor.commit();
	}

	/**
	 * One line per saved entry, best first.
	 */
	public String toString() {
		StringBuilder table = new StringBuilder();
		for (int i = 0; i < SIZE && names[i].length() > 0; i++) {
			table.append(i + 1).append(". ").append(names[i]).append("  ").append(scores[i]).append('\n');
		}
		return table.toString();
	}
}
