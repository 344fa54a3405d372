/*
 * Turns a list of FunctionSettingsBody items into plus-menu rows, each showing the item's icon
 * from XNThemeManager and its name. The adapter works on the caller's list directly, so addItem
 * and removeItem change that list. Rows are recycled through a ViewFolder stored as the view's
 * tag.
 */
package cn.xiaoneng.funcplus;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.utils.common.XNThemeManager;
import cn.xiaoneng.utils.common.XNUIUtils;

import com.xiaoneng.xnchatui.R;

import java.util.List;

public class FunctionPlusAdapter extends BaseAdapter {
    Context mContext;
    List<FunctionSettingsBody> mData;
    LayoutInflater inflater;
    int notTotoast = 0;

    public FunctionPlusAdapter(Context context, List<FunctionSettingsBody> data) {
        this.mContext = context;
        this.mData = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Changes only the data; the caller must call notifyDataSetChanged for the displayed rows to
     * update.
     */
    public void addItem(FunctionSettingsBody info) {
        mData.add(info);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0..getCount()-1, as List.remove
     * does.
     */
    public void removeItem(int position) {
        mData.remove(position);
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    /**
     * The position is used as the id, so an item's id shifts after addItem or removeItem.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewFolder viewFolder;
        FunctionSettingsBody information = (FunctionSettingsBody) getItem(position);
        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // holder from its tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nt_function_plus_item, null);
            viewFolder = new ViewFolder();
            viewFolder.imagebtn = (ImageView) convertView.findViewById(R.id.messageFunctionBtn);
            viewFolder.txtView = (TextView) convertView.findViewById(R.id.messageFunctionName);
            viewFolder.rl_messageFunctionBtn = (RelativeLayout)convertView.findViewById(R.id.rl_messageFunctionBtn);
            convertView.setTag(viewFolder);
        } else {
            viewFolder = (ViewFolder) convertView.getTag();
        }
        if(mData.size() > 0){
            viewFolder.txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        }else {
            ViewGroup.LayoutParams params = viewFolder.imagebtn.getLayoutParams();
            params.height = XNUIUtils.dip2px(convertView.getContext(), 58);
            params.width = XNUIUtils.dip2px(convertView.getContext(), 58);
            viewFolder.imagebtn.setLayoutParams(params);
        }
        // The icon is resolved by resource id on every bind, so a recycled row shows the current
        // item's icon rather than the previous one.
        viewFolder.imagebtn.setImageDrawable(XNThemeManager.getDrawable(information.functionIcon));
        // An empty or null name clears the TextView, so a recycled row does not keep the
        // previous item's text.
        if (!TextUtils.isEmpty(information.functionName)) {
            viewFolder.txtView.setText(information.functionName);
        } else {
            viewFolder.txtView.setText("");
        }
        return convertView;
    }

    /**
     * Caches one row's child views so getView can rebind them without searching the view tree.
     */
    class ViewFolder {
        ImageView imagebtn;
        TextView txtView;
        RelativeLayout rl_messageFunctionBtn;

    }

}
