/*
 * Shows up to two voice input pages in a swipe pager: a voice-message page, shown when the global
 * enable_voiceInfo flag is on, and a speech-recognition page, shown when the recognition flag is
 * on and an STT kernel exists. Two tab labels switch pages and are recoloured to match the current
 * page. initData builds the page list and adapter and uses the views found by initView, so it must
 * run after it. Each page gets this fragment as its VoicePageScrollListener; startRecorder and
 * stopRecorder lock swiping and hide the tabs, then restore them.
 */
package cn.xiaoneng.chatoperator.voice;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.xiaoneng.chatoperator.BaseChatExtensionFragment;
import cn.xiaoneng.chatoperator.voice.voicemessage.VoiceMessageFragment;
import cn.xiaoneng.chatoperator.voice.voicereco.VoiceRecoFragment;
import cn.xiaoneng.chatoperator.voice.wave.VoicePageScrollListener;
import cn.xiaoneng.stt.SttProxy;
import cn.xiaoneng.uiview.NoScrollViewPager;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;

public class VoiceFragment extends BaseChatExtensionFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, VoicePageScrollListener {

    private NoScrollViewPager voicePager;
    private TextView voiceMessageTv;
    private TextView voiceRecoTv;
    private ArrayList<Fragment> fragments;

    public VoiceFragment() {
    }

    @Override
    public int getContainerHeight() {
        // Fixed value that does not depend on how many pages are shown.
        return 240;
    }

    @Override
    protected void initCustomData(Bundle savedInstanceState) {
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.nt_fragment_voice, container, false);
        voicePager = rootView.findViewById(R.id.nt_voice_pager);
        voiceMessageTv = rootView.findViewById(R.id.nt_tv_voice_message);
        voiceRecoTv = rootView.findViewById(R.id.nt_tv_voice_recognition);
        return rootView;
    }

    @Override
    protected void initData() {
        super.initData();
        fragments = new ArrayList<>();
        VoiceMessageFragment voiceMessageFragment = new VoiceMessageFragment(this);
        VoiceRecoFragment voiceRecoFragment = new VoiceRecoFragment(this);
        // Any non-zero flag value counts as enabled.
        boolean isShowVoiceMessage = GlobalUtilFactory.getGlobalUtil().enable_voiceInfo != 0;
        if (isShowVoiceMessage) {
            // The message page is added first, so when both pages exist it sits at index 0 and
            // recognition at index 1, the indices used by onClick and onPageSelected.
            fragments.add(voiceMessageFragment);
            voiceMessageFragment.setChatArguments(1, null, mEditTextToControl);
        }
        // Recognition needs both the flag and a live STT kernel, so with the flag on but no kernel
        // the page is left out.
        boolean isShowVoiceReco = GlobalUtilFactory.getGlobalUtil().enable_voice_recognition != 0 && SttProxy.kernal() != null;
        if (isShowVoiceReco) {
            voiceRecoFragment.setChatArguments(1, null, mEditTextToControl);
            fragments.add(voiceRecoFragment);
        }
        VoicePagerAdapter voicePagerAdapter = new VoicePagerAdapter(getChildFragmentManager(), fragments);
        voicePager.setAdapter(voicePagerAdapter);
        // The limit equals the page count, so with two pages both stay alive while the other is
        // shown.
        voicePager.setOffscreenPageLimit(fragments.size());
        // Tabs are shown only when there are two pages; with a single page both are INVISIBLE,
        // which keeps their layout space.
        voiceMessageTv.setVisibility(isShowVoiceMessage && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        voiceRecoTv.setVisibility(isShowVoiceReco && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        selectVoiceMessagTv();
    }

    @Override
    public void startRecorder() {
        setPagerScroll(false);
    }

    @Override
    public void stopRecorder() {
        setPagerScroll(true);
    }

    /**
     * With isAllow false, swiping is disabled and both tabs are hidden. With isAllow true, both
     * tabs return only when there are two pages, which can only happen when both flags were on, so
     * this matches the visibility set in initData.
     */
    private void setPagerScroll(boolean isAllow) {
        if (voicePager != null) {
            voicePager.setScroll(isAllow);
        }
        voiceMessageTv.setVisibility(isAllow && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        voiceRecoTv.setVisibility(isAllow && fragments.size() > 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void initListener() {
        voiceMessageTv.setOnClickListener(this);
        voiceRecoTv.setOnClickListener(this);
        voicePager.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Tabs map to fixed indices 0 and 1. This matches the page order because tabs are visible
        // only when both pages exist.
        int id = v.getId();
        if (id == R.id.nt_tv_voice_message) {
            voicePager.setCurrentItem(0);
            selectVoiceMessagTv();
        } else if (id == R.id.nt_tv_voice_recognition) {
            voicePager.setCurrentItem(1);
            selectRecodeTv();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab colours in step when the user swipes instead of tapping; positions other
        // than 0 and 1 leave the colours unchanged.
        switch (position) {
            case 0:
                selectVoiceMessagTv();
                break;
            case 1:
                selectRecodeTv();
                break;
            default:
                break;
        }
    }

    /**
     * The selected tab gets the highlight colour and the other tab is reset to black, so exactly
     * one tab is highlighted.
     */
    private void selectRecodeTv() {
        voiceRecoTv.setTextColor(getResources().getColor(R.color.xn_sdk_voice_select_tv_color));
        voiceMessageTv.setTextColor(getResources().getColor(R.color.xn_black));
    }

    private void selectVoiceMessagTv() {
        voiceMessageTv.setTextColor(getResources().getColor(R.color.xn_sdk_voice_select_tv_color));
        voiceRecoTv.setTextColor(getResources().getColor(R.color.xn_black));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
