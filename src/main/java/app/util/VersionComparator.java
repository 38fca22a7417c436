/*
 * Compares dotted version strings part by part and returns 1, 0 or -1. compareVersions puts the
 * longer list of parts first and negates the result when it swaps them.
 */
package app.util;

public abstract class VersionComparator {

	/**
	 * 두개의 버전을 비교하엿 다른지 비교한다.
	 * 
	 * @param version1
	 * @param version2
	 * @return 같을경우 0, 크거나 변경된 경우 1 구버전일경우 -1
	 */
	public static int compareVersions(String version1, String version2) {
		int res = 0;
		try {
			// Null, blank or the text "null" counts as "1.0.0", and any exception makes the result
			// 1.
			if (version1 == null || version1.trim().equals("null")
					|| version1.trim().equals("")) {
				version1 = "1.0.0";
			}
			if (version2 == null || version2.trim().equals("null")
					|| version2.trim().equals("")) {
				version2 = "1.0.0";
			}

			String[] version1Array = version1.split("\\.");
			String[] version2Array = version2.split("\\.");
			if (version1Array.length < version2Array.length) {
				res = compareVersionParts(version2Array, version1Array);
				res = res * -1;
			} else {
				res = compareVersionParts(version1Array, version2Array);
			}
		} catch (Exception e) {
			res = 1;
		}

		return res;
	}

	public static int compareVersionParts(String[] part1, String[] part2) {
		int res = 0;
		for (int i = 0; i < part1.length; i++) {
			if (res == 0) {
				// An extra part in the longer list counts as newer even when it is zero, so
				// "1.0.0" against "1.0" gives 1. The || stops before part2[i] is read past its
				// end.
				if ((res == 0 && (i + 1) > part2.length)
						|| (UiUtils.parseIntSafe(part1[i]) > UiUtils.parseIntSafe(part2[i]))) {
					res = 1;
				} else if (UiUtils.parseIntSafe(part1[i]) < UiUtils.parseIntSafe(part2[i])) {
					res = -1;
				} else {
					res = 0;
				}
			}
		}
		return res;
	}
}
