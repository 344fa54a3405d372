package com.wellara.trivia.rn_update;

import android.app.Application;
import android.support.annotation.NonNull;

import com.wellara.trivia.app.BaseApplication;

public class RnUpdateApplication extends BaseApplication {

	@Override
	public void onAppCreate(@NonNull Application application) {
		super.onAppCreate(application);
	}
}
