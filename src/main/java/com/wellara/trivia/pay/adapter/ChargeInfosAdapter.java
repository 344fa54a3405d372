/*
 * Shows purchasable payment packages as a list, one row per PaymentInfo, and highlights the row
 * whose position equals selectedPosition. The ArrayListAdapter base asks createViewHolder for
 * holders. Each DiamondViewHolder finds its views once. On every bind it reads the enclosing
 * adapter's selectedPosition and context to pick selected or normal colours, then fills in the
 * package label and its price converted from cents. setSelectedPosition only stores the index, so
 * a new highlight appears when rows are bound again. PayChannelEnum holds a table of payment
 * channels with icon and label resources.
 */
package com.wellara.trivia.pay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.pay.model.PaymentInfo;
import com.quavatro.ingkee.base.ui.listview.adapter.ArrayListAdapter;
import com.quavatro.ingkee.base.utils.ContextUtils;

import java.text.DecimalFormat;

public class ChargeInfosAdapter extends ArrayListAdapter<PaymentInfo> {
    public final static String TAG = ChargeInfosAdapter.class.getSimpleName();
    /**
     * Kept from the constructor's activity so bind can resolve colour resources.
     */
    private Context context;

    public ChargeInfosAdapter(Activity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    protected ViewHolder<PaymentInfo> createViewHolder(int viewType, LayoutInflater inflater) {
        // Every view type gets the same holder, so viewType is not used.
        return new DiamondViewHolder(inflater);
    }

    class DiamondViewHolder extends BaseViewHolder<PaymentInfo> {
        private TextView diamondText;
        private TextView moneyText;
        private ImageView productBg;

        DiamondViewHolder(LayoutInflater inflater) {
            super(inflater);
            diamondText = (TextView) findView(R.id.txt_cell_diamond);
            moneyText = (TextView) findView(R.id.txt_cell_charge_money);
            productBg = (ImageView) findView(R.id.product_bg);
        }

        @Override
        public int getLayoutId() {
            return R.layout.charge_view_diamond_item;
        }

        @Override
        public void bind(PaymentInfo info, int position) {

            // Both branches set all three views because holders are reused across positions;
            // setting only the highlighted case would leave a recycled row looking selected. With
            // the default selectedPosition of -1, no row matches.
            if (selectedPosition == position) {
                productBg.setSelected(true);
                diamondText.setTextColor(context.getResources().getColor(R.color.white));
                moneyText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                productBg.setSelected(false);
                diamondText.setTextColor(context.getResources().getColor(R.color.inke_color_100));
                moneyText.setTextColor(context.getResources().getColor(R.color.charge_color_02));
            }
            diamondText.setText(info.num_str);
            // pay_money is read as cents: 1990 goes through formatPriceCents as 19.9f and becomes
            // "19.90", which fills the charge_money string.
            moneyText.setText(ContextUtils.getString(R.string.charge_money,formatPriceCents(info.pay_money)));
        }
        public String formatPriceCents(int cents) {
            return String.valueOf(formatPrice(cents / 100.0f));
        }

        public String formatPrice(float f) {

            // The 0.00 pattern always prints two decimals and at least one integer digit, e.g.
            // 0.05f gives "0.05" and 12f gives "12.00".
            DecimalFormat mDF = new DecimalFormat("0.00");
            return mDF.format(f);
        }
    }

    private boolean hasSelection = false;
    /**
     * -1 means no row is selected, since list positions start at 0.
     */
    private int selectedPosition = -1;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Both constants use the three-argument constructor, so their tip string id stays -1 and their
     * package name and URLs stay null.
     */
    public enum PayChannelEnum {

        WECHATPAY(0, R.drawable.charge_view_wechat_icon, R.string.charge_view_wechat_pay),
        ALIPAY(0, R.drawable.charge_view_alipay_icon, R.string.charge_view_ali_pay)
        ;
        private int type = 0;
        private int drawableId = -1;
        private int stringId = -1;
        private int stringTipId = -1;
        private int bg_id = R.drawable.charge_view_pay_item_corner;
        /**
         * These three fields are public and not final. Enum constants are single shared instances,
         * so a value assigned at run time is seen everywhere.
         */
        public String packageName = null;
        public String scheme_url = null;
        public String http_url = null;

        private PayChannelEnum(int type, int drawableId, int stringId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
        }

        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
        }
        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.http_url = http_url;
        }

        private PayChannelEnum(int type, int drawableId, int stringId, int stringTipId, String packageName, String scheme_url, String http_url) {
            this.type = type;
            this.drawableId = drawableId;
            this.stringId = stringId;
            this.stringTipId = stringTipId;
            this.packageName = packageName;
            this.scheme_url = scheme_url;
            this.http_url = http_url;
        }

        public int getType() {
            return type;
        }
    }


}
