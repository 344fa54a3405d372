/*
 * Settings screen with three toggle or link rows: showing the agent name, the input guide, and a
 * link to the window theme screen. initView reads the current state of each toggle into its row's
 * selected flag. onClick then flips that flag and passes the new value on, so the row's selected
 * state is both what is shown and the source of the value saved.
 */
package cn.xiaoneng.nsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.inputguide.InputGuidePresenterImpl;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.xiaoneng.xnchatui.R;

public class NtSettingsActivity extends NBaseActivity implements View.OnClickListener {
    private RelativeLayout mIg;
    private RelativeLayout nt_rl_showKFName;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        RelativeLayout rl_windowSettings = $(R.id.nt_rl_windowsettings);
        $(R.id.back).setOnClickListener(this);
        rl_windowSettings.setOnClickListener(this);
        nt_rl_showKFName = $(R.id.nt_rl_showKFName);
        nt_rl_showKFName.setOnClickListener(this);
        // With no GlobalUtil instance the agent-name row starts unselected rather than failing.
        GlobalUtil mGlobalUtil = GlobalUtilFactory.getGlobalUtil();
        if (mGlobalUtil != null) {
            nt_rl_showKFName.setSelected(mGlobalUtil.isShowKFName);
        } else {
            nt_rl_showKFName.setSelected(false);
        }

        mIg = $(R.id.nt_rl_igsettings);
        mIg.setOnClickListener(this);
        // The input-guide row shows the value last passed to toggleEnableInputGuideLocal.
        mIg.setSelected(InputGuidePresenterImpl.isEnableInputGuideLocal());
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.nt_rl_showKFName == vId) {
            // The new value is the inverse of what the row shows, so two taps return to the start
            // state.
            boolean b = !nt_rl_showKFName.isSelected();
            nt_rl_showKFName.setSelected(b);
            // A fresh LocalConfig carries only isShowKFName; any other fields keep the values a
            // new LocalConfig gets by default.
            LocalConfig localConfig = new LocalConfig();
            localConfig.isShowKFName = b;
            NSDKMsgUtils.getInstance().saveLocalConfig(localConfig);

        } else if (R.id.nt_rl_igsettings == vId) {
            boolean b = !mIg.isSelected();
            mIg.setSelected(b);
            InputGuidePresenterImpl.toggleEnableInputGuideLocal(b);
        } else if (R.id.nt_rl_windowsettings == vId) {
            // Opens the theme picker; nothing here waits for its result.
            startActivity(new Intent(this, NtWindowSettings.class));

        } else if (R.id.back == vId) {
            onBackPressed();
        }
    }
}
