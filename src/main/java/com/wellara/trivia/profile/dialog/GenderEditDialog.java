/*
 * Lets the current user pick female or male in a bottom sheet and saves the choice to the server.
 * onCreate loads the user's stored sex into the sex field and paints the two option images. Taps
 * on the options change sex only locally, and the confirm button sends it through
 * ProfileRepositoryImpl, reports it to the GenderListener and dismisses. Every Rx subscription
 * lives in one CompositeSubscription that dismiss clears, so a reply arriving after the dialog
 * closes is dropped.
 */
package com.wellara.trivia.profile.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellara.trivia.R;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.profile.model.ProfileRepositoryImpl;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.wellara.trivia.util.toast.ToastHelper;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.quavatro.ingkee.network.http.response.HttpResult;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class GenderEditDialog extends Dialog implements View.OnClickListener {

    private ImageView femaleImage;
    private ImageView maleImage;
    /**
     * Pending choice: 1 paints the female option as on and 2 the male one. Any other value,
     * including this starting 3, counts as no choice in confirmSelection.
     */
    private int sex = 3;
    private GenderListener listener;
    private View femaleChoice;
    private View maleChoice;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private DismissListener dismissListener;

    public interface GenderListener {
        void onGenderConfirmed(boolean success, int newSex);
    }
    public interface DismissListener {
        void onDialogDismissed(int sex);
    }

    public GenderEditDialog(@NonNull Context context) {
        super(context, R.style.BottomShowDialog);
    }

    public void setListener(GenderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        this.setContentView(R.layout.gender_edit_layout);
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ContextUtils.getDisplayMetrics().widthPixels;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setWindowAnimations(R.style.dialogBottomAnim); // 添加动画
            window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM); // 底部
            this.setCancelable(true);
        }

        loadSexFromUser();

        // initialize views
        View sure = findViewById(R.id.sure);
        sure.setOnClickListener(this);
        femaleImage = (ImageView) findViewById(R.id.img_female);
        femaleChoice = findViewById(R.id.choice_femal);
        femaleChoice.setOnClickListener(this);
        maleImage = (ImageView) findViewById(R.id.img_male);
        maleChoice = findViewById(R.id.choice_male);
        maleChoice.setOnClickListener(this);

        // check current sex
        UserModel user = UserManager.getInstance().getCurrentUser();
        int sexVal = 3;

        if (user != null) {
            sexVal = user.sex;
        }

        updateGenderImages(sexVal);
    }

    /**
     * Only 1 and 2 change the images. Any other value leaves both images as the layout set them,
     * so there is no neutral state to paint.
     */
    private void updateGenderImages(int sex) {
        if (sex == 1) {
            femaleImage.setImageResource(R.drawable.pop_see_female_on);
            maleImage.setImageResource(R.drawable.pop_see_male_off);
        } else if (sex == 2) {
            femaleImage.setImageResource(R.drawable.pop_see_female_off);
            maleImage.setImageResource(R.drawable.pop_see_male_on);
        }
    }

    private void selectFemale() {
        sex = 1;
        updateGenderImages(sex);
    }

    private void selectMale() {
        sex = 2;
        updateGenderImages(sex);
    }

    private void loadSexFromUser() {
        UserModel user = UserManager.getInstance().getCurrentUser();

        if (user != null) {
            sex = user.sex;
        }
    }

    private void confirmSelection() {

        // Only a real choice goes to the server. The reply is observed on the main thread because
        // the callback touches the listener and dismisses the dialog.
        if (sex == 2 || sex == 1) {
            Subscription s = new ProfileRepositoryImpl().updateSex(sex).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Action1<HttpResult<BaseModel>>() {
                @Override
                public void call(HttpResult<BaseModel> baseModelHttpResult) {
                    // sex is re-read from UserManager's current user before the listener gets it.
                    // The listener therefore receives whatever that user model holds at this
                    // moment, which can differ from the value that was tapped.
                    loadSexFromUser();
                    if(listener!=null){
                        listener.onGenderConfirmed(true , sex);
                    }
                    dismiss();
                }
            }).subscribe(new DefaultSubscriber("dialog sureGender"));
            // Tracking the subscription lets dismiss cancel the callback when the dialog is closed
            // before the reply arrives.
            subscriptions.add(s);

        } else {
            // With no choice, the listener is still told success together with the unchosen value,
            // for example 3, and the dialog closes after a toast.
            if (listener != null) {
                listener.onGenderConfirmed(true, sex);
            }
            ToastHelper.showText("您没有选择性别");
            dismiss();
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                confirmSelection();
                break;
            case R.id.choice_femal:
                UserModel female = UserManager.getInstance().getCurrentUser();
                // The tap is skipped only when the stored sex is already 1 and the pending sex is
                // also 1. For example, stored 2 with pending 2 still switches to female. A missing
                // user ignores the tap.
                if (female != null && (1 != female.sex || sex != female.sex)) {
                    selectFemale();
                }
                break;
            case R.id.choice_male:
                UserModel male = UserManager.getInstance().getCurrentUser();
                // Mirrors the female case with 2: the tap is skipped only when both the stored and
                // the pending sex are already 2.
                if (male != null && (2 != male.sex || sex != male.sex)) {
                    selectMale();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {
        // Any exception thrown while showing is printed and swallowed, so callers never see a
        // failed show.
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // The dismiss listener, when set, receives the pending sex before teardown, even if that
        // value was never saved.
        if(dismissListener !=null){
            dismissListener.onDialogDismissed(sex);
        }
        try {
            // Clearing first unsubscribes any pending updateSex call so its callback cannot run on
            // a closed dialog. Exceptions from super.dismiss are printed and ignored.
            subscriptions.clear();
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
