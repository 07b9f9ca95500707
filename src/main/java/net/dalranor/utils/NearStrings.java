package net.dalranor.utils;

import java.util.List;

/**
 * Finds, among the accepted wordings, the one nearest to a text typed by the user (CSV importer),
 * by the Levenshtein distance: the fewest single-letter insertions, deletions and substitutions.
 */
public class NearStrings {

	/**
	 * An accepted wording and the number it stands for; several wordings may share a number.
	 */
	public static class StringNumberPair {
		String m_string;
		int m_number;

		public StringNumberPair(String aString, int aNumber) {
			m_string = aString;
			m_number = aNumber;
		}
	}

	/**
	 * Returns the candidate nearest to aText, the first one on a tie, or "" when there is none.
	 */
	public static String nearString(String aText, List<String> aCandidates) {
		String best = "";
		int bestDist = Integer.MAX_VALUE;
		for (String cand : aCandidates) {
			int dist = distance(aText, cand);
			// Strict less-than keeps the first candidate on a tie; an empty list leaves "" here
			// and -1 below.
			if (dist < bestDist) {
				bestDist = dist;
				best = cand;
			}
		}
		return best;
	}

	/**
	 * Returns the number of the pair whose wording is nearest to aText, or -1 when there is none.
	 */
	public static int nearStringWithPairs(String aText, List<StringNumberPair> aCandidates) {
		int best = -1;
		int bestDist = Integer.MAX_VALUE;
		for (StringNumberPair cand : aCandidates) {
			int dist = distance(aText, cand.m_string);
			if (dist < bestDist) {
				bestDist = dist;
				best = cand.m_number;
			}
		}
		return best;
	}

	/**
	 * Levenshtein distance kept in two rows instead of the full table: "kitten" to "sitting" gives
	 * 3. An empty aFirst skips the loop and returns aSecond.length().
	 */
	private static int distance(String aFirst, String aSecond) {
		int[] prev = new int[aSecond.length() + 1];
		int[] curr = new int[aSecond.length() + 1];
		for (int j = 0; j <= aSecond.length(); j++)
			prev[j] = j;
		for (int i = 1; i <= aFirst.length(); i++) {
			curr[0] = i;
			for (int j = 1; j <= aSecond.length(); j++) {
				int cost = (aFirst.charAt(i - 1) == aSecond.charAt(j - 1)) ? 0 : 1;
				// Insertion, deletion, then substitution, which is free when the letters match.
				curr[j] = Math.min(Math.min(curr[j - 1] + 1, prev[j] + 1), prev[j - 1] + cost);
			}
			int[] tmp = prev;
			prev = curr;
			curr = tmp;
		}
		return prev[aSecond.length()];
	}
}
