/*
 * Application module whose init hook only delegates to BaseApplication, adding no setup of its
 * own.
 */
package com.wellara.trivia.rn_update;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.module.BaseApplication;

public class RnUpdateApplication extends BaseApplication {

	@Override
	public void onAppInit(@NonNull Application application) {
		super.onAppInit(application);
	}
}
