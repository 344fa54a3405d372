/*
 * Theme picker that previews a theme on each tap and keeps it only after confirmation. initView
 * first scans the assets for skin packages so the optional rows and the flags isHaveS1 and
 * isHaveS2 are set. It then marks the theme that e.b returns for "theme" (default 0). Each preview
 * tap goes through saveTheme, which records themeValue, moves the check mark and applies the theme
 * through XNThemeManager. Confirm passes themeValue to e.a and sets isConfirm. Leaving any other
 * way goes through onBackPressed, which re-applies the earlier theme.
 */
package cn.xiaoneng.nsettings;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.common.XNThemeManager;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

import java.io.IOException;

import solid.ren.skinlibrary.b.e;
import solid.ren.skinlibrary.c;

public class NtWindowSettings extends NBaseActivity implements View.OnClickListener {
    private ImageView mIvPreviewClassical;
    private ImageView mIvPreviewXuancai;
    private ImageView mIvPreviewFenhong;
    /**
     * Last theme applied through saveTheme. It starts as the stored theme, so confirming
     * without a tap passes the stored theme to e.a.
     */
    private int themeValue;
    /**
     * Set only by the confirm button; onBackPressed reads it to decide whether to undo the
     * preview.
     */
    private boolean isConfirm;
    private XNThemeManager themeManager;
    /**
     * True when the skin asset folder holds a name starting with "skin_1"; CheckTheme reads this
     * flag and the next one, so upSkin must run before it.
     */
    private boolean isHaveS1;
    private boolean isHaveS2;
    private RelativeLayout mRlPreviewXuancai;
    private RelativeLayout mRlPreviewFenhong;

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_window;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        ImageView back = $(R.id.back);
        Button confirm = $(R.id.confirm);
        TextView preview_classical = $(R.id.preview_classical);
        TextView preview_xuancai = $(R.id.preview_xuancai);
        TextView preview_fenhong = $(R.id.preview_fenhong);
        mIvPreviewClassical = $(R.id.iv_preview_classical);
        mIvPreviewXuancai = $(R.id.iv_preview_xuancai);
        mIvPreviewFenhong = $(R.id.iv_preview_fenhong);
        mRlPreviewXuancai = $(R.id.rl_preview_xuancai);
        mRlPreviewFenhong = $(R.id.rl_preview_fenhong);
        back.setOnClickListener(this);
        preview_classical.setOnClickListener(this);
        preview_xuancai.setOnClickListener(this);
        preview_fenhong.setOnClickListener(this);
        confirm.setOnClickListener(this);
        themeManager = new XNThemeManager();
        // Runs before the theme switch below so CheckTheme sees the asset flags.
        upSkin(context);
        int theme = e.b(context, "theme", 0);
        themeValue = theme;
        // A value other than 0, 1 or 2 matches no case, so no row gets a check mark.
        switch (theme) {
            case 0:
                setCheck(0);
                break;

            case 1:
                CheckTheme(1);
                break;

            case 2:
                CheckTheme(2);
                break;
        }
    }

    /**
     * Lists the "skin" asset folder and reveals the second row for a name starting with "skin_1"
     * and the third for "skin_2". If listing throws IOException, both rows keep the visibility the
     * layout gives them and both flags stay false.
     */
    private void upSkin(Context context) {
        AssetManager mAssetManager = context.getAssets();
        try {
            String[] skins = mAssetManager.list("skin");
            for (String skin : skins) {
                if (skin.startsWith("skin_1")) {
                    isHaveS1=true;
                    mRlPreviewXuancai.setVisibility(View.VISIBLE);
                }
                if (skin.startsWith("skin_2")) {
                    isHaveS2=true;
                    mRlPreviewFenhong.setVisibility(View.VISIBLE);
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 判断指定的皮肤包是否正常存在，若不存在，就将选中项显示为经典主题
     */
    private void CheckTheme(int skinPosition) {
        // Example: skinPosition 2, the string e.b returns for "skin_2" differs from c.a(context),
        // and no "skin_2" asset exists, so the classical row is marked instead.
        boolean isOk = false;
        String packageName = e.b(context, "skin_" + skinPosition, "");
        if(!packageName.equals(c.a(context))){
            if((skinPosition==1 &&!isHaveS1) ||(skinPosition==2 &&!isHaveS2) ){
                setCheck(0);
                isOk=false;
            }else{
                isOk = true;
            }

        }else {
            isOk = true;
        }
        // When accepted, the mark comes from a fresh read of "theme" rather than from
        // skinPosition; in initView both hold the same number.
        if(isOk){
            int i = e.b(context, "theme", 0);
            setCheck(i);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            onBackPressed();
        } else if (v.getId() == R.id.preview_classical) {
            saveTheme(0); // 切换回本地资源id
        } else if (v.getId() == R.id.preview_xuancai) {
            saveTheme(1);
        } else if (v.getId() == R.id.preview_fenhong) {
            saveTheme(2);
        } else if (v.getId() == R.id.confirm) { // 点击确认后更新sp的值。
            // With no preview tap since opening, themeValue still holds the value read in
            // initView, so that same value is passed on.
            e.a(context, "theme", themeValue); // themeValue是点击后切换的主题
            ToastUtils.getInstance().showToast(this, "设置成功");
            isConfirm = true;
            // Tells observers registered under CHAT_AVATAR about the change with code 1003.
            ObserverTools.getInstance(ObMsgBean.CHAT_AVATAR).setMsg(1003);
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() { // 本页面的主题选择只有确认后才会永久保存
        // The revert runs after the super call. Example: the user previews theme 2, the stored
        // value is 0, and back is pressed, so saveTheme(0) re-applies classical. The confirm path
        // sets isConfirm first, so it skips this revert.
        super.onBackPressed();
        if (!isConfirm) { // 如果没有确认过而要销毁页面
            saveTheme(e.b(context, "theme", 0)); // 还原回sp中保存的主题
        }
    }

    /**
     * themeValue is set first so a later confirm writes the theme that was last applied.
     */
    private void saveTheme(int theme) {
        themeValue = theme;
        setCheck(theme);
        themeManager.changeTheme(theme);
    }

    /**
     * All three marks are cleared before one is set, so at most one row shows as selected.
     */
    private void setCheck(int type) {
        mIvPreviewClassical.setImageResource(R.drawable.nt_camera_select_none);
        mIvPreviewFenhong.setImageResource(R.drawable.nt_camera_select_none);
        mIvPreviewXuancai.setImageResource(R.drawable.nt_camera_select_none);
        switch (type) {
            case 0:
                mIvPreviewClassical.setImageResource(R.drawable.nt_camera_select);
                break;
            case 1:
                mIvPreviewXuancai.setImageResource(R.drawable.nt_camera_select);
                break;
            case 2:
                mIvPreviewFenhong.setImageResource(R.drawable.nt_camera_select);
                break;
        }
    }
}
