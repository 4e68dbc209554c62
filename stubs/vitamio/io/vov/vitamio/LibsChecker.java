/*
 * Stand-in for the Vitamio video player's library check. Vitamio is not rebuilt here and has no
 * native libraries to check, so the answer is always yes.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity ctx) {
		// Vitamio's own check can return false while its native libraries are not ready; this stub
		// never does.
		return true;
	}
}
