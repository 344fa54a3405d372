/*
 * A variant of the elimination share dialog with its own layout, adding title, subtitle and head
 * image views to the base close button and share items. The views are found in initViews, which
 * the base constructor calls, so setShareText works right after construction.
 */
package com.wellara.trivia.hq.goldfinger.dialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.hq.goldfinger.model.HqTextModel;

/**
 * desction: 淘汰分享状态提示窗口
 */

public class EliminateNormalDialog extends EliminateShareDialog {

    private TextView titleView;
    private TextView contentView;
    private ImageView headImg;

    public EliminateNormalDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_eliminate_normal_dialog;
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView = (TextView) findViewById(R.id.share_title);
        contentView = (TextView) findViewById(R.id.share_content);
        headImg = (ImageView) findViewById(R.id.head_img);
    }

    /**
     * 设置淘汰文案：标题和副标题
     */
    public void setShareText(HqTextModel shareText) {
        // shareText must not be null; when its content is null, the title and subtitle keep their
        // current text.
        if (shareText.content != null) {
            titleView.setText(shareText.content.title);
            contentView.setText(shareText.content.subtitle);
        }
    }
}
