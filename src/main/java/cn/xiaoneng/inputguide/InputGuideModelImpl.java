/*
 * Fetches guide suggestions for one keyword and hands them to the presenter. Each instance is
 * built with the presenter and a keyword, and run or requestGuide sends a GET with that keyword
 * and session ids on a pool thread. A successful response is parsed into an InputGuideBean tagged
 * with the same keyword and passed to onGuideResult. The presenter link is released after either
 * success or failure.
 */
package cn.xiaoneng.inputguide;

import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuideModel;
import cn.xiaoneng.inputguide.InputGuideContract.InputGuidePresenter;
import cn.xiaoneng.inputguide.baseimpl.BaseModleImpl;
import cn.xiaoneng.inputguide.net.NetCallback;
import cn.xiaoneng.inputguide.net.NetResponse;
import cn.xiaoneng.inputguide.net.NetUtil;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputGuideModelImpl extends BaseModleImpl<InputGuidePresenter> implements InputGuideModel<InputGuidePresenter>, Runnable {
    private static final String TEST_RESULT = "{\"code\": 0,\"msg\": \"success\",\"data\": {\"guideList\": [{\"order\": \"1\",\"question\": \"在不在?\",\"question_id\": \"111\",\"kbName\": \"售后库\"}, {\"order\": \"2\",\"question\": \"在不?\",\"question_id\": \"222\",\"kbName\": \"售后库\"}, {\"order\": \"3\",\"question\": \"卧槽, 到底在不在?\",\"question_id\": \"333\",\"kbName\": \"售后库\"}]}}";

    /**
     * Fixed at construction. It is sent as the question parameter and attached to the result so
     * the presenter can match it against the current input.
     */
    private String mKeyword;

    public InputGuideModelImpl(InputGuidePresenter bridge, String keyword) {
        super(bridge);
        this.mKeyword = keyword;
    }

    @Override
    public void requestGuide() {
        // 从线程池中申请一个线程, 异步发起请求
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NetUtil.get(makeGuideUrl(), makeGuideParamsMap(mKeyword), new NetCallback() {
                    @Override
                    public void onSuccess(NetResponse response) {
                        NtLog.i_logic("InputGuide, Request guide response succeeded, result: " + response.string());

                        parseSuccessResult(response.string());

                        // Called after parsing, because parseSuccessResult still reaches the
                        // presenter through getBridge().
                        releaseBridge();
                    }

                    @Override
                    public void onFailed(NetResponse response) {
                        if (response.e() != null) {
                            NtLog.e_logic("InputGuide, Request guide exception: " + response.e());
                        } else {
                            NtLog.e_logic("InputGuide, Request guide response failed, code: " + response.code());
                        }

                        // The bridge is released on failure as well, and no result reaches the
                        // presenter.
                        releaseBridge();
                    }
                });
            }
        });
    }

    /**
     * The presenter posts this object to its handler. run then hands the work to the pool, and
     * requestGuide hands it on again, so the request never runs on the handler's thread.
     */
    @Override
    public void run() {
        // 用于配合线程池的特性, 实现定时/延时进行数据请求的功能
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                requestGuide();
            }
        });
    }

    private String makeGuideUrl() {
        String url = NServersManager.getInstance().getServer().get(InputGuideModel.INPUT_GUIDE_QUERY_URL_KEY) + InputGuideModel.INPUT_GUIDE_QUERY_URL_SUFFIX;

        // 实际请求使用固定的引导地址
        NtLog.e_logic(new StringBuilder().append("InputGuide, Request guide, url:\n\t").append("https://robot-agent-std.example/guide").toString());

        return "https://robot-agent-std.example/guide";
    }

    /*  参数:
     *  question: String 用户输入的片段
     *  robotId: String 机器人Id
     *  sessionId: String 会话Id
     *  senderId: String 用户Id
     *  siteid: String 站点Id */

    private Map<String, String> makeGuideParamsMap(String keyword) {
        Map<String, String> map = new HashMap<>();
        // These values are read when the request runs, not when the model was built, so they
        // reflect the conversation current at that moment.
        map.put("question", keyword);
        map.put("robotId", SDKCoreManager.getInstance().getCurrenctConversationManager().waiterId);
        map.put("sessionId", GlobalUtilFactory.getGlobalUtil().converId);
        map.put("senderId", GlobalUtilFactory.getGlobalUtil().getMachineId());
        map.put("siteid", GlobalUtilFactory.siteId);

        NtLog.e_logic("InputGuide, GetParams : " + map.toString());

        return map;
    }

        /*  返回:
         *  guideList: 列表(question：问题)
         *  kbname 知识库名称
         *  question_id 问题 id   */

    private void parseSuccessResult(String resultJson) {
        try {
            NtLog.e_logic("InputGuide, succeeded result json : " + resultJson);

            JSONObject rootObject = new JSONObject(resultJson);

            // A missing code reads as 0 and counts as success.
            int code = rootObject.optInt("code");
            if (code == 0) {
                JSONObject dataObject = rootObject.optJSONObject("data");

                if (dataObject != null) {
                    JSONArray listArray = dataObject.optJSONArray("guideList");

                    // A missing or empty guideList ends here without calling the presenter.
                    if (listArray != null && listArray.length() > 0) {
                        InputGuideBean bean = new InputGuideBean(mKeyword, new ArrayList<String>());

                        JSONObject itemObject;
                        String question;
                        for (int i = 0; i < listArray.length(); i++) {
                            itemObject = listArray.getJSONObject(i);
                            // A missing question adds an empty string. For example, three items
                            // give a three-entry list in server order.
                            question = itemObject.optString("question");
                            bean.getGuideList().add(question);
                        }

                        NtLog.e_ui("InputGuide m3 update");

                        // MODEL 中获取得到请求的数据后, 调用 Presenter 能接收到的公用处理方法
                        getBridge().onGuideResult(bean);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a list entry that is not an object lands here, and the presenter
            // gets no result.
            NtLog.e_logic("InputGuide, succeeded result parse exception : " + e);
            e.printStackTrace();
        }
    }
}
