/*
 * Drives the profile edit screen: it calls ProfileRepository and ImageUploader and reports each
 * outcome back to the view. The gender picked in the dialog and the URL returned by a portrait
 * upload are kept in fields. They are sent to the server only when saveNick runs, together with
 * the nickname, so an upload must succeed before saveNick for the new portrait to be saved. After
 * a successful save or load, the cached current user in UserManager is updated too. call clears
 * the subscription set.
 */
package com.wellara.trivia.profile;

import android.content.Context;
import android.text.TextUtils;

import com.wellara.trivia.login.LoginCallback;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.profile.dialog.GenderEditDialog;
import com.wellara.trivia.profile.entity.UploadPortraitModel;
import com.wellara.trivia.profile.model.ProfileRepository;
import com.wellara.trivia.profile.model.ProfileRepositoryImpl;
import com.wellara.trivia.profile.util.ImageUploader;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.utils.json.JsonUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * 用户资料
 */

public class ProfilePresenter implements ProfileContract.Presenter {
    private ProfileContract.View view;
    private ProfileRepository profileModel = new ProfileRepositoryImpl();
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private GenderEditDialog genderDialog;
    private String portraitUrl;
    /**
     * 0 means no gender was chosen in the dialog; it is still passed to updateProfile but is not
     * copied into the cached user.
     */
    private int gender;

    public ProfilePresenter(ProfileContract.View view) {
        this.view = view;
    }

    @Override
    public void call() {
        // clear all subscritions
        subscriptions.clear();
    }


    @Override
    public void saveNick(final String nick) {
        profileModel.updateProfile(nick, gender, portraitUrl, new LoginCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel baseModel) {
                UserModel model = UserManager.getInstance().getCurrentUser();
                if (model != null) {
                    model.nick = nick;
                    // Only a non-empty uploaded URL and a non-zero gender overwrite the cached
                    // user, so saving without a new pick keeps the cached portrait and sex.
                    if (!TextUtils.isEmpty(portraitUrl)) {
                        model.portrait = portraitUrl;
                    }
                    if (gender != 0) {
                        model.sex = gender;
                    }
                    UserManager.getInstance().updateUser(model);
                }
                view.onSaveSuccess();
            }

            @Override
            public void onFail(String msg) {
                view.showToast(msg);
            }
        });
    }

    @Override
    public void showGenderDialog(Context context) {
        // An open dialog is dismissed before a new one replaces the field, so two never stack.
        if (genderDialog != null && genderDialog.isShowing()) {
            genderDialog.dismiss();
        }
        genderDialog = new GenderEditDialog(context);
        genderDialog.setListener(new GenderEditDialog.GenderListener() {
            @Override
            public void onGenderConfirmed(boolean ischecked, int sex) {
                // An unchecked confirmation changes nothing; a checked one stores the sex for the
                // next saveNick and updates the view.
                if (ischecked) {
                    gender = sex;
                    if (view != null) {
                        view.showGender(sex);
                    }
                }
            }
        });
        genderDialog.show();
    }

    @Override
    public void loadUserInfo() {
        profileModel.getUserInfo(new LoginCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel userModel) {
                if (userModel != null) {
                    UserManager.getInstance().updateUser(userModel);
                }
                view.showUserInfo(userModel);
            }

            @Override
            public void onFail(String msg) {
                view.onLoadError(msg);
            }
        });
    }

    @Override
    public void uploadPortrait(String localUrl) {
        ImageUploader.getInstance().upload(new ImageUploader.UploadCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                // The upload response body is parsed as JSON; its url is kept for the next
                // saveNick, and if parsing yields null nothing happens.
                UploadPortraitModel model = JsonUtils.fromJson(msg, UploadPortraitModel.class);
                        if (model != null) {
                            ProfilePresenter.this.portraitUrl = model.url;
                            view.onSaveTakeEffect(portraitUrl);
                        }
            }

            @Override
            public void onFailure(int code, String msg, Throwable e) {
                view.showError(msg);
            }
        }, ServiceInfoManager.getInstance().getServerUrl("IMAGE_UPLOAD"), localUrl);
    }
}
