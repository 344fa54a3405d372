/*
 * Photo picker panel, sized 210 through the base class, that hosts a CameraSelectView and acts as
 * its click listener. Camera and album taps go to NewFunctionCallBack with the matching
 * function-name strings. The photo list reloads on each resume, and sending turns every chosen
 * image into a picture message.
 */
package cn.xiaoneng.chatoperator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.xiaoneng.album.cameraselect.bean.Image;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.funcplus.NewFunctionCallBack;
import cn.xiaoneng.uiview.CameraSelectView;
import cn.xiaoneng.utils.NtLog;

import com.xiaoneng.xnchatui.R;

import java.util.List;

/**
 * 照片选择
 */

public class CameraSelectFragment extends BaseChatExtensionFragment implements CameraSelectView.OnCameraClickListener {
    private CameraSelectView cameraSelectView;

    @Override
    protected void initCustomData(Bundle savedInstanceState) {

    }
    /**
     * 所需要展示的容器高度
     */
    public int getContainerHeight() {
        // The base class passes this to dip2px when it sizes the root view.
        return 210;
    }
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nt_fragment_camera_select, container, false);
        cameraSelectView = (CameraSelectView) view.findViewById(R.id.xn_camera_select);
        return view;
    }

    @Override
    protected void initListener() {
        // Runs in onViewCreated, after initView has found cameraSelectView.
        cameraSelectView.setCameraClickListener(this);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 回收资源
     */
    protected void recycle() {
    }

    @Override
    public void onClickCamera() {
        NewFunctionCallBack.getInstance()
                .xiaonengCallBack(getActivity(), getActivity().getResources().getString(R.string.xn_function_camera));

    }

    @Override
    public void onClickAlbum() {
        NewFunctionCallBack.getInstance()
                .xiaonengCallBack(getActivity(), getActivity().getResources().getString(R.string.xn_function_album));
    }

    @Override
    public void onResume() {
        super.onResume();
        NtLog.i_logic("loadPhoto");
        // loadPhoto is called on every resume, not only on the first one.
        cameraSelectView.loadPhoto();
    }

    @Override
    public void onClickSendPhoto(List<Image> images) {
        // A null or empty list sends nothing; otherwise one picture message goes out per image,
        // with the same path given as both path arguments and 0 as the last.
        if (images != null && images.size() > 0) {
            for (Image image : images) {
                NSDKMsgUtils.getInstance().sendPicMsg(image.path,image.path,0);
            }

        }
    }
}
