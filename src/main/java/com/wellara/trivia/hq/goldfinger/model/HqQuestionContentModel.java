package com.wellara.trivia.hq.goldfinger.model;

import com.wellara.trivia.network.BaseModel;

import java.util.List;

/**
 * HqQuestionMessageModel 中 question 的模型
 */
public class HqQuestionContentModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String survivor_num; //晋级人数
    public String total; //参与人数
    public String serial_num; // 第几题
    public String countdown;  // 倒计时
    public String id; //题目id
    public String desc;//题目内容
    public String type;//题目类型
    public List<String> answer;//答案
    public List<HqQuestionItemModel> options;//选项数据，数组的元素
    public String token;  //答题验证用的token
    public String window_show_time;  //服务器时间
    /**
     * Starts at 0, meaning off; only 1 turns anti-OCR on.
     */
    public int anti_ocr = 0; //是否打开防OCR ：1 打开，0 关闭
    /**
     * Only 1 asks for shuffled options; any other value does not.
     */
    public int options_random; //选项是否随机排序 1表示需要随机排序
}
