/*
 * Same flow as ShareTemplateView1 but inflated from image_share_template_2. The head is loaded at
 * 48dp square, the background at 335 by 667 dp, and the content is rendered as HTML. setBackground
 * is enough to fill both images, because the base class requests the head once the background is
 * drawn. The finish listener then fires after the head is set.
 */
package com.wellara.trivia.share.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;

public class ShareTemplateView2 extends AbstractShareTemplate {
    private ImageView headView;
    private ImageView backgroundView;
    private TextView contentView;

    public ShareTemplateView2(Context context) {
        super(context);
        // attachToRoot true puts the layout's views under this LinearLayout, which the lookups
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.image_share_template_2, this, true);
        headView = (ImageView) findViewById(R.id.iv_head);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        contentView = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void setHead(String url) {
        loadImage(url, headView, DisplayUtil.dp2px(getContext(), 48.0F), DisplayUtil.dp2px(getContext(), 48.0F));

    }

    public void setBackground(String url) {
        loadBackground(url, backgroundView, DisplayUtil.dp2px(getContext(), 335.0F), DisplayUtil.dp2px(getContext(), 667.0F));

    }

    public void setContent(String content) {
        renderHtml(content, contentView);
    }
}
