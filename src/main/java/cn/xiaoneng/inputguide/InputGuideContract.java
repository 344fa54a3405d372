/*
 * Declares the input-guide model, view and presenter interfaces with their tunable constants. The
 * view reports its edit text and shows guide lists, the presenter decides when to request, and the
 * model fetches guides and answers through onGuideResult.
 */
package cn.xiaoneng.inputguide;

import android.graphics.Color;

import cn.xiaoneng.base.BaseModel;
import cn.xiaoneng.base.BasePresenter;
import cn.xiaoneng.base.BaseView;

/**
 * 下面所有需要重写的方法是需要重写的, 需要留出的"口子"也具体设置了初始值,
 * 可以通过重写来修改口子处方法的实现.
 * 因为接口定义必须使用public, 在继承关系自行重写时
 * 修改访问权限宽度即可.
 */
public class InputGuideContract {

    /**
     * Implementations answer through the presenter's onGuideResult, since requestGuide itself
     * returns nothing.
     */
    public interface InputGuideModel<P extends InputGuidePresenter> extends BaseModel {
        /**
         * 发起指定请求, 拼接指定的请求url和参数, 异步请求得到结果后必须回调 m3 的响应结果回调函数
         */
        void requestGuide();

        /* 用于配置拼接请求url的KEY和后缀 */
        String INPUT_GUIDE_QUERY_URL_KEY = "";
        String INPUT_GUIDE_QUERY_URL_SUFFIX = "/guide";
    }

    /**
     * getEditContent supplies the text that a returned guide list must match before it is shown.
     */
    public interface InputGuideView<P extends InputGuidePresenter> extends BaseView {
        /* 设置或更新(重新生成)引导列表, 在sendMessage来源的回调中调用 */
        void onGuideUpdate(InputGuideBean bean);

        /* 用选择的引导替换指定用户输入框, 在用户点击了指定的Item中调用 */
        void replaceEditContentByGuideItem(String item);

        String getEditContent();
    }
    /**
     * MIN_KEYWORD_LENGTH is compared with the trimmed input length. TIME_INTERVAL, in
     * milliseconds, is both the minimum gap between immediate requests and the delay of a
     * throttled one.
     */
    public interface InputGuidePresenter<M extends InputGuideModel, V extends InputGuideView> extends BasePresenter {

        /* 当用户指定Presenter的开和关后在这里执行时调用 */
        void setEnableInputGuideLocal(boolean enable);

        /* 将用户输入内容传递给 Presenter 以便满足动态控制引导列表显示/隐藏/更新等功能时调用 */
        void onEditContentChanged(String content);

        /* 当 m3 的响应回调回来时, 传值给当前 Presenter 的时调用 */
        void onGuideResult(InputGuideBean bean);

        /* 配置Presenter默认开启的引导条数 */
        int MAX_GUIDE_ITEM_COUNT = 5;

        /* 配置用于自动判断的限定频率 */
        long TIME_INTERVAL = 3000;

        /* 配置最小的进行有效关键词刷新的关键词长度 */
        int MIN_KEYWORD_LENGTH = 2;

        /* 配置引导回复的关键词是否进行着色标记功能, 开关 ! */
        boolean NEED_SPAN_KEYWORD = true;

        /* 配置当关键词组高亮状态时, 使用的高亮颜色, 值为#XXXXXX十六进制色值 */
        int SPAN_COLOR = Color.parseColor("#0684EA");

        /* 用于配置拼接开关请求的KEY和后缀 */
        String INPUT_GUIDE_ENABLE_URL_KEY = "";
        String INPUT_GUIDE_ENABLE_URL_SUFFIX = "";
    }
}
