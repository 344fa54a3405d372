/*
 * Brackets an update check: onStart when it begins, onFinish when the flow ends.
 */
package com.wellara.trivia.rn_update;

public interface RnUpdateCallback {
	void onStart();

	void onFinish();

}
