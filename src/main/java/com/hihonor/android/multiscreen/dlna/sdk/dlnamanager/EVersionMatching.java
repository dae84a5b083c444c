/*
 * A three-way match result read from an int: valueof maps 0, -1 and 1 to the three constants, and
 * any other value, such as 5, falls back to Matched.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dlnamanager;

public enum EVersionMatching {
	Matched(0), HighterMatch(-1), LowerMather(1);
	
	int value = 0;
	
	private EVersionMatching(int i) {
		this.value = i;
	}
	
	public static EVersionMatching valueof(int i) {
		if (i == 0) {
			return EVersionMatching.Matched;
		}
		if (i == -1) {
			return EVersionMatching.HighterMatch;
		}
		if (i == 1) {
			return EVersionMatching.LowerMather;
		}
		
		return EVersionMatching.Matched;
		
	}
}
