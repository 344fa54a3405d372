/*
 * Bottom-sheet settings menu with profile, rules, logout and cancel entries. A click dismisses the
 * sheet and, except for cancel, stores a Runnable in pendingAction; onDismiss runs it, so
 * navigation starts only once the sheet has closed. Logout is the one entry that changes state at
 * click time rather than in the deferred action.
 */
package com.wellara.trivia.mainpage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.login.LoginActivity;
import com.wellara.trivia.profile.UserProfileActivity;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;
import com.rey.material.app.BottomSheetDialog;

public class SettingDialog extends BottomSheetDialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private TextView updateProfileView;
    private TextView introduceView;
    private TextView cancelView;
    private TextView logoutView;
    /**
     * Set by onClick and read in onDismiss; null means dismissing does nothing more.
     */
    private Runnable pendingAction;

    public SettingDialog(Activity context) {
        super(context, R.style.dialog_setting);
        this.setContentView(R.layout.dialog_setting);
        setOwnerActivity(context);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Full width and content height, pinned to the bottom of the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.BOTTOM);
        // An empty ColorDrawable is transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Enter and exit both ease in and out over 200 ms.
        inInterpolator(new AccelerateDecelerateInterpolator());
        outInterpolator(new AccelerateDecelerateInterpolator());
        inDuration(200);
        outDuration(200);
        setContentView(R.layout.dialog_setting);

        updateProfileView = (TextView) findViewById(R.id.tv_update_profile);
        updateProfileView.setOnClickListener(this);

        introduceView = (TextView) findViewById(R.id.tv_introduce);
        introduceView.setOnClickListener(this);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(this);

        logoutView = (TextView) findViewById(R.id.tv_logout);
        logoutView.setOnClickListener(this);

        // The dialog listens to its own dismissal to run the deferred action.
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_introduce:
                dismiss();
                // pendingAction is assigned after dismiss(); this order relies on onDismiss being
                // delivered after this click handler returns.
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        // The page parameters come from the MEDUSA_FAQ server URL, looked up when
                        // the action runs after the sheet has closed.
                        WebKitParam param = new WebKitParam();
                        param.setUrl("活动与奖金规则");
                        param.setToken(ServiceInfoManager.getInstance().getServerUrl("MEDUSA_FAQ"));
                        WebActivity.openLink(getContext(), param, true);
                    }
                };
                break;
            case R.id.tv_update_profile:
                dismiss();
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        getContext().startActivity(new Intent(getContext(), UserProfileActivity.class));
                    }
                };
                break;
            case R.id.tv_logout:
                // Logout happens immediately, before the sheet closes, so the user is signed out
                // before the login screen opens.
                UserManager.getInstance().logout();
                dismiss();
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                        // The owner is set in the constructor; finishing it keeps the old page
                        // from remaining under the login screen.
                        if (getOwnerActivity() != null)
                            getOwnerActivity().finish();
                    }
                };
                break;
            default:
                break;
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Null when the sheet closes through cancel, back press or an outside touch before any
        // action is chosen.
        if (pendingAction != null) {
            pendingAction.run();
        }
    }
}
