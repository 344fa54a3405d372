/*
 * A full-screen sheet that shows the current user's portrait, or a given local file, as a square
 * as wide as the screen, with actions to replace it. The album button opens PickLocalImageDialog
 * and the camera button starts the camera, both with request code 2035. Either action closes this
 * dialog, as do the back button and a tap on the portrait.
 */
package com.wellara.trivia.profile.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.wellara.trivia.R;
import com.wellara.trivia.profile.util.CameraHelper;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.DraweeViewUtils;
import com.wellara.trivia.util.ImageUrlUtils;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;

public class UserPortraitGetDialog extends Dialog implements View.OnClickListener {

    private UserModel user = null;
    private ImageView backButton;
    private SimpleDraweeView portraitView;
    private Button albumButton;
    private Button takePhotoButton;
    private Activity activity;


    public UserPortraitGetDialog(Context context, String filePath) {
        super(context, R.style.BottomShowDialog);
        // The context must be an Activity. It is kept for the screen width and to launch the
        // picker and the camera.
        this.activity = (Activity) context;
        setContentView(R.layout.user_portrait_get);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setBackgroundDrawable(new ColorDrawable());
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        user = UserManager.getInstance().getCurrentUser();
        // Without a logged-in user, the dialog dismisses itself at once and none of the views are
        // wired.
        if (user == null) {
            dismiss();
        } else {
            setContentView(R.layout.user_portrait_get);
            backButton = (ImageView) findViewById(R.id.btn_back);
            backButton.setOnClickListener(this);
            portraitView = (SimpleDraweeView) findViewById(R.id.img_portrait);
            // Width and height both take the screen width, so the portrait fills a square across
            // the screen.
            int windowWidth = DisplayUtil.getScreenWidth(activity);
            portraitView.setOnClickListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portraitView.getLayoutParams();
            params.width = windowWidth;
            params.height = windowWidth;
            portraitView.setLayoutParams(params);
            albumButton = (Button) findViewById(R.id.btn_photoalbum);
            albumButton.setOnClickListener(this);
            takePhotoButton = (Button) findViewById(R.id.btn_take_photo);
            takePhotoButton.setOnClickListener(this);
            // An empty or null filePath shows the user's stored portrait; otherwise the given
            // local file is shown through a file URI.
            if (TextUtils.isEmpty(filePath)) {
                // 用drawee加载头像。
                loadPortrait(user.portrait);
            } else {
                portraitView.setImageURI(Uri.parse("file://" + filePath));
            }
        }
    }


    public UserPortraitGetDialog(Context context) {
        this(context, null);
    }

    private void loadPortrait(String portrait) {
        // The portrait address is mapped to its thumbnail URL before loading.
        String thumbUrl = ImageUrlUtils.thumbnailUrl(portrait);
        DraweeViewUtils.setImageUrl(portraitView, thumbUrl, ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.img_portrait:
                dismiss();
                break;
            case R.id.btn_photoalbum:
                // 2035 makes the picker use startCamera and crop mode 3. The picker is shown
                // before this dialog closes.
                PickLocalImageDialog dialog = new PickLocalImageDialog(activity);
                dialog.setRequestCode(2035);
                dialog.show();
                dismiss();
                break;
            case R.id.btn_take_photo:
                // The camera is started with the Activity captured in the constructor, before this
                // dialog dismisses.
                CameraHelper.startCamera(activity, 2035);
                dismiss();
                break;
        }
    }

}
