/*
 * Profile-completion screen: it shows the uid and version and lets the user edit nickname, gender
 * and portrait, saving through ProfilePresenter. onCreate asks the presenter to load the user and
 * registers with EventBus; onDestroy unregisters. Tapping the head checks camera permissions and
 * then shows UserPortraitGetDialog. The chosen file path comes back as a TextHolder event, is
 * uploaded through the presenter and is shown in the avatar at once. Save first checks the
 * nickname locally. The presenter then sends nickname, gender and uploaded URL, and on success the
 * main page opens and the host activity finishes.
 */
package com.wellara.trivia.profile;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.wellara.trivia.R;
import com.wellara.trivia.login.ui.InkeEditText;
import com.wellara.trivia.mainpage.MainPageActivity;
import com.wellara.trivia.network.Network;
import com.wellara.trivia.profile.dialog.UserPortraitGetDialog;
import com.wellara.trivia.profile.holder.TextHolder;
import com.wellara.trivia.profile.util.CameraHelper;
import com.wellara.trivia.rn_update.RnUpdateManager;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.DraweeViewUtils;
import com.wellara.trivia.util.ImageLoadUtils;
import com.wellara.trivia.util.toast.ToastHelper;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.base.utils.android.AppVersionUtils;
import com.quavatro.ingkee.base.utils.permission.InkePermission;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

/**
 * 用户资料填写页面
 */

public class UserProfileFragment extends Fragment implements View.OnClickListener, ProfileContract.View {

    private TextView genderText;
    private SimpleDraweeView avatarView;
    private InkeEditText nickInput;
    private Button saveButton;
    private ImageView portraitUpdateIcon;
    private FrameLayout headContainer;
    private TextView uidText;
    private TextView versionText;

    private String portraitPath;
    /**
     * Built at field initialisation with this fragment as its view, so it exists before onCreate
     * calls loadUserInfo; setPresenter can replace it.
     */
    private ProfileContract.Presenter presenter = new ProfilePresenter(this);


    public static Fragment newInstance() {
        return new UserProfileFragment();
    }

    /////////////////////////////////////////////////////////////////////////
    // life cycle.
    /////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // showUserInfo and onLoadError write to views assigned in onViewCreated, so this load
        // relies on its result arriving after the view has been created.
        presenter.loadUserInfo();
        // Registering lets onEventMainThread receive TextHolder events; onDestroy unregisters, and
        // the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.btn_page_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        genderText = (TextView) view.findViewById(R.id.et_gender);
        genderText.setOnClickListener(this);
        TextView pageTitle = (TextView) view.findViewById(R.id.tv_page_title);
        pageTitle.setText("填写资料");
        avatarView = (SimpleDraweeView) view.findViewById(R.id.iv_head);
        nickInput = (InkeEditText) view.findViewById(R.id.et_nick);
        nickInput.addTextChangedListener(nickWatcher);
        saveButton = (Button) view.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        headContainer = (FrameLayout) view.findViewById(R.id.fl_head_container);
        headContainer.setOnClickListener(this);
        portraitUpdateIcon = (ImageView) view.findViewById(R.id.iv_portrait_update);
        portraitUpdateIcon.setOnClickListener(this);
        uidText = (TextView) view.findViewById(R.id.tv_uid);
        uidText.setText(String.valueOf(UserManager.getInstance().getUid()));
        TextView mTvPrivacy = (TextView) view.findViewById(R.id.tv_privacy);
        // setFlags replaces all of the paint's flags rather than adding one, so anti-aliasing is
        // switched back on in the next line.
        mTvPrivacy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvPrivacy.getPaint().setAntiAlias(true);
        mTvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a WebActivity page; the server URL stored under the key
                // MEDUSA_PRIVACY_POLICY is handed to the WebKitParam.
                WebKitParam param = new WebKitParam();
                param.setUrl("隐私政策");
                param.setToken(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_PRIVACY_POLICY"));
                WebActivity.openLink(getActivity(), param, false);
            }
        });
        versionText = (TextView) view.findViewById(R.id.tv_version);
        // Joins the app version name with getRnApiVersion and getRnVersion using underscores, e.g.
        // 1.2.0, 3 and 15 give "V 1.2.0_3_15".
        versionText.setText("V ".concat(AppVersionUtils.getVersionName(getContext())).
                concat("_").concat(String.valueOf(RnUpdateManager.getInstance().getRnApiVersion())).concat("_").concat(String.valueOf(RnUpdateManager.getInstance().getRnVersion())));

    }

    /////////////////////////////////////////////////////////////////////////
    // view functions.
    /////////////////////////////////////////////////////////////////////////
    private TextWatcher nickWatcher = new TextWatcher() {
        // All three callbacks are empty, so typing triggers nothing; the nickname is checked only
        // in submitNick.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Without a network connection the save is refused with a toast before any
                // validation.
                if (Network.isNetworkAvailable(getContext())) {
                    submitNick();
                } else {
                    ToastHelper.showText(ContextUtils.getString(R.string.network_no_avaliable_check));
                }
                break;
            case R.id.et_gender:
                if (presenter != null && getActivity() != null) {
                    presenter.showGenderDialog(getActivity());
                }
                break;
            case R.id.iv_portrait_update:
            // The portrait icon and the head container share one path.
            case R.id.fl_head_container:
                // Without camera permissions, they are requested with request code 100, but only
                // when the host is UserProfileActivity, which opens the picker once they are
                // granted. Under any other host the click does nothing. With the permissions
                // already held, the picker opens at once.
                if (!InkePermission.hasPermissions(CameraHelper.CAMERA_PERMISSIONS)) {
                    if (getActivity() != null &&
                            getActivity() instanceof UserProfileActivity) {
                        InkePermission.requestPermissions(getActivity(), ContextUtils.getString(R.string.apply_for_permission),
                                100, CameraHelper.CAMERA_PERMISSIONS);
                    }
                } else {
                    showPortraitPicker();
                }
                break;
        }
    }

    private void submitNick() {
        String nickString = nickInput.getEditableText().toString();
        // An invalid nickname stops here with a toast and never reaches the presenter.
        if (!isValidNick(nickString)) {
            ToastHelper.showText("昵称只能包含汉字、字母、数字");
            return;
        }
        presenter.saveNick(nickString);
    }

    private boolean isValidNick(String nick) {
        try {
            // Accepts one or more characters from the CJK range U+4E00 to U+9FA5, ASCII letters
            // and digits: "Tom2" passes, while "Tom 2", "Tom_2" and the empty string fail.
            Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FA5A-Za-z0-9]+$");
            Matcher matcher = pattern.matcher(nick);
            return matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setPresenter(ProfileContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSaveSuccess() {
        ToastHelper.showText("保存成功");
        // The main page is started from this fragment's context before the host activity finishes.
        Intent intent = new Intent(getContext(), MainPageActivity.class);
        getContext().startActivity(intent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastHelper.showText(msg);
    }

    @Override
    public void showUserInfo(UserModel user) {
        nickInput.setText(user.nick);
        nickInput.requestFocus();
        // Only sex values 1 and 2 are written as text; any other value shows the none_gender hint
        // instead.
        if (user.sex == 1 || user.sex == 2) {
            GenderTextUtil.setGenderText(user.sex, genderText);
        } else {
            genderText.setHint(ContextUtils.getString(R.string.none_gender));
        }
        if (!TextUtils.isEmpty(user.nick)) {
            // Puts the cursor after the last character of the loaded nickname; skipped when it is
            // empty.
            nickInput.setSelection(user.nick.length());
        }
        if (!TextUtils.isEmpty(user.portrait)) {
            ImageLoadUtils.loadImageInDp(user.portrait, avatarView, R.drawable.default_avatar, 125, 125);
        } else {
            DraweeViewUtils.setImageUrlForced(avatarView, "res://com.wellara.trivia/2130837718", ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * Public so UserProfileActivity can open it after permissions are granted; the dialog receives
     * the last picked local path, which is null before any pick.
     */
    public void showPortraitPicker() {
        UserPortraitGetDialog dialog = new UserPortraitGetDialog(getContext(), portraitPath);
        dialog.show();
    }

    @Override
    public void onLoadError(String msg) {
        ToastHelper.showText("获取信息失败");
        DraweeViewUtils.setImageUrlForced(avatarView, "res://com.wellara.trivia/2130837718", ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    public void onSaveTakeEffect(String url) {
        // Only a toast: the avatar already shows the local file, and the presenter keeps the URL
        // for the next save.
        ToastHelper.showText("保存后生效");
    }

    @Override
    public void showError(String msg) {
        ToastHelper.showText(msg);
    }

    @Override
    public void showGender(int sex) {
        GenderTextUtil.setGenderText(sex, genderText);
    }

    ///////////////////////////////////////////////////////////////////////////
    // photo gallery callback/////////////////////////////////////////////////////////////////////////
    public void onEventMainThread(TextHolder holder) {
        // EventBus calls this method on the main thread. Null or empty paths are ignored, and a
        // missing network or a nonexistent file ends the pick with a toast before any upload.
        if (holder != null && !TextUtils.isEmpty(holder.text)) {
            if (!Network.isNetworkAvailable(getActivity())) {
                ToastHelper.showText(ContextUtils.getString(R.string.network_no_avaliable_check));
                return;
            }
            File file = new File(holder.text);
            if (!file.exists()) {
                ToastHelper.showText("图片不存在");
                return;
            }
            // The upload starts, the path is remembered for the next picker, and the local file is
            // shown in the avatar without waiting for the upload; passing the old controller lets
            // Fresco reuse it.
            presenter.uploadPortrait(holder.text);
            this.portraitPath = holder.text;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(file))
                    .setCacheChoice(ImageRequest.CacheChoice.DEFAULT)
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().
                    setImageRequest(request).
                    setOldController(avatarView.getController()).build();
            avatarView.setController(controller);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear
        EventBus.getDefault().unregister(this);
    }
}
