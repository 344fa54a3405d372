/*
 * Bottom panel that shows a horizontal strip of device photos, lets the user tick several of them,
 * and passes the ticked ones to a host listener, along with album and camera taps. Photos arrive
 * asynchronously from a PhotoLoader, restarted through the activity's LoaderManager. The loaded
 * list is kept in folders and also given to the adapter, so list positions and adapter rows line
 * up. Item clicks toggle isChecked on those shared Image objects and recount the selection to
 * update the send button and the count label. Sending collects the checked images, hands them
 * over, and then clears every check.
 */
package cn.xiaoneng.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.xiaoneng.album.cameraselect.CameraPhotoAdapter;
import cn.xiaoneng.album.cameraselect.PhotoLoader;
import cn.xiaoneng.album.cameraselect.bean.Image;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.common.XNThemeManager;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 底部，显示拍照或者选取图片后的显示界面
 * 实现接口，相机和相册点击监听
 */
public class CameraSelectView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created only when the context is an Activity. Whenever activity is set, this is set too,
     * which is why the load paths check only activity.
     */
    private CameraPhotoAdapter adapter;       //照片添加进入后，适配器
    private TextView tvSelectNum;     //显示上方选择提示栏
    private Button btnSend;   //发送按钮
    private Activity activity;
    private OnCameraClickListener cameraClickListener;        //点击事件监听
    /**
     * Last list delivered by the loader, and null until the first load completes. Its Image
     * objects carry the checked state, and item clicks index it by position, so its order must
     * match the adapter's rows.
     */
    private List<Image> folders;
    /**
     * 构造方法，调用初始化方法
     * @param context
     */
        public CameraSelectView(Context context) {
            super(context);
            init(context);
        }

    public CameraSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CameraSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 加载图片数据
     */
    public void loadPhoto(){
        // Without an Activity there is no LoaderManager and no adapter, so nothing is loaded.
        if (activity!=null){
            loadData(activity);
        }
    }
    /**
     * 初始化横向列表的，方法，取出点击变量
     * 分别加载横向listview显示
     * 加载导航栏按钮的按钮，分别设置监听器
     * @param context
     */
    private void init(Context context) {
        // Inflating with attachToRoot true makes this LinearLayout the parent of the layout's
        // views, so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.xn_layout_camera_view, this, true);
        btnSend= (Button) findViewById(R.id.xn_btn_send);
        HorizontalListView listPhoto= (HorizontalListView) findViewById(R.id.xn_list_photo);
        TextView tvAlbum= (TextView) findViewById(R.id.xn_tv_album);
        TextView tvCamera= (TextView) findViewById(R.id.xn_tv_camera);
        tvSelectNum= (TextView) findViewById(R.id.xn_tv_select_num);
        tvAlbum.setOnClickListener(this);
        tvCamera.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        // Only an Activity context gets an adapter and an item listener. In any other context the
        // strip stays empty and item clicks never arrive.
        if (context instanceof Activity){
            activity= (Activity) context;
            adapter=new CameraPhotoAdapter(activity);
            listPhoto.setOnItemClickListener(this);
            listPhoto.setAdapter(adapter);
           hasPermission(activity);
        }

    }

    /**
     * 刷新图片数据
     */
    public void refreshData() {
        if (activity!=null){
            loadData(activity);
        }

    }

    /**
     * 使用LoaderManager的方式加载数据
     * @param activity
     */
    private void loadData(Activity activity) {
        // Id 0 is reused on every call, so restartLoader drops any earlier load with that id and
        // starts a fresh one. The callback replaces folders and the adapter's list together,
        // keeping positions aligned.
        activity.getLoaderManager().restartLoader(0, null, new PhotoLoader(activity, new PhotoLoader.LoadPhotoListener() {
            @Override
            public void loadSuccess(List<Image> list) {
                folders=list;
                adapter.setList(list);
            }
        }));
    }

    /**
     * 判断是否有读取存储权限
     * @param activity
     */
    private boolean hasPermission(Activity activity) {
       // checkCallingOrSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, and only
       // the former yields true.
       int code= activity.checkCallingOrSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
        return code== PackageManager.PERMISSION_GRANTED ;
    }

    /**
     * 横向列表，条目被点击了
     * @param parent
     * @param view
     * @param position    //顾客点击的照片是第position个
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes folders directly, which works because the adapter was given this same
        // list in loadData.
        Image image=folders.get(position);  //当前点击的条目
        image.isChecked=!image.isChecked;
        // Recounts all checked images instead of keeping a running total. For example, with 2 of 5
        // photos checked, tapping a third gives count 3 and turns the button blue.
        int count=0;
        for (Image photo:folders) {
            count=photo.isChecked?count+1:count;       //判断选择照片的数量
        }
        setSendClickBable(count,count!=0);      //根据选择数量设置发送按钮状态
        // Redraws the rows so the toggled item shows its new checked look. Changing isChecked
        // alone does not refresh the view.
        adapter.notifyDataSetChanged();
    }

    /**
     *设置当图片不为0的时候，可以发送，设置发送为蓝色背景，
     *设置为0的时候，不可以发送，并显示已选择的数量
     * @param count
     * @param clickable
     */
    private void setSendClickBable(int count,boolean clickable){
        btnSend.setClickable(clickable);
        // Picks the blue or gray drawable through XNThemeManager. The label formats count into the
        // xn_camera_select string with the default locale.
        btnSend.setBackground(XNThemeManager.getDrawable(clickable? R.drawable.nt_fillet_button_blue : R.drawable.nt_radius_gray_gb));
        tvSelectNum.setText(String.format(Locale.getDefault(),activity.getResources().getString(R.string.xn_camera_select),count));


    }
    /**
     * 底部点击拍照，查看图片，发送的点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // With no listener set, all three controls do nothing, including the send reset.
        if (cameraClickListener==null) return;
        int id=v.getId();
        if (id==R.id.xn_tv_album){
                cameraClickListener.onClickAlbum();
        }else if (id==R.id.xn_tv_camera){
                cameraClickListener.onClickCamera();
        }else if (id==R.id.xn_btn_send){
                // folders is null until the first load finishes, so a send before then does
                // nothing.
                if (folders!=null){
                    // Gathers only the checked images, in folders order. The listener receives the
                    // same Image objects that are unchecked right after the callback returns.
                    ArrayList<Image> imageList=new ArrayList<>();
                    for (Image folder:folders) {
                        if (folder.isChecked) {
                            imageList.add(folder);
                        }
                    }
                    NtLog.i_logic(imageList.toString());
                    cameraClickListener.onClickSendPhoto(imageList);
                    // Clearing runs after the callback, so the images are still checked while the
                    // listener handles them.
                    for (Image folder:folders) {
                        folder.isChecked=false;
                    }

                    // Returns the button and the label to the zero state, matching the cleared
                    // checks.
                    setSendClickBable(0,false);
                    adapter.notifyDataSetChanged();
                }
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setCameraClickListener(OnCameraClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * 按钮点击监听，调启相册需要上级接口回调，提交当前图片，提供接口回调。
     */
    public interface OnCameraClickListener{
        void onClickCamera();
        void onClickAlbum();
        /*发送选中的图片*/
        void onClickSendPhoto(List<Image> list);
    }
}
