/*
 * Win share card. At construction it fills in the nickname, today's date and the amount from
 * WinMoneyHolder, leaving the head, background and HTML content to the setters. It reuses
 * image_share_template_2 with a 40dp head, and setBackground triggers the head load with the
 * current user's portrait through the base class.
 */
package com.wellara.trivia.share.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.share.WinMoneyHolder;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.user.account.UserModel;
import com.quavatro.ingkee.base.ui.util.DisplayUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ShareTemplateViewWin extends AbstractShareTemplate {
    private ImageView headView;
    private ImageView backgroundView;
    private TextView dateView;
    private TextView nickView;
    private TextView moneyView;
    private TextView contentView;
    private UserModel user;

    public ShareTemplateViewWin(Context context) {
        super(context);
        // A non-null root with the two-argument inflate attaches the layout to this view.
        LayoutInflater.from(getContext()).inflate(R.layout.image_share_template_2, this);
        backgroundView = (ImageView) findViewById(R.id.iv_bg);
        headView = (ImageView) findViewById(R.id.iv_head);
        nickView = (TextView) findViewById(R.id.tv_nick);
        dateView = (TextView) findViewById(R.id.tv_date);
        moneyView = (TextView) findViewById(R.id.tv_money);
        contentView = (TextView) findViewById(R.id.tv_content);

        // Read once here; with no current user the nick view keeps the layout's text.
        user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            nickView.setText(user.nick + "于");
        }

        // Formats the construction time as year.month.day with the default locale, so a card kept
        // past midnight still shows the earlier day.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd");
        Date curDate = new Date(System.currentTimeMillis());
        dateView.setText(formatter.format(curDate));

        float money = WinMoneyHolder.getInstance().getMoney();
        // Always two decimals: 12.5 becomes ¥12.50 and 3 becomes ¥3.00.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        moneyView.setText("¥" + decimalFormat.format(money));
    }

    @Override
    public void setHead(String url) {
        loadImage(url, headView, DisplayUtil.dp2px(getContext(), 40.0F), DisplayUtil.dp2px(getContext(), 40.0F));
    }

    public void setBackground(String url) {
        loadBackground(url, backgroundView, DisplayUtil.dp2px(getContext(), 335.0F), DisplayUtil.dp2px(getContext(), 667.0F));
    }

    public void setContent(String content) {
        renderHtml(content, contentView);
    }
}
