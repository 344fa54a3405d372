/*
 * Plain holder of one trail point, with public fields for page, contact, order, product and event
 * data, plus free key-value pairs in customTrail.
 */
package cn.xiaoneng.trailcollector;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个轨迹点 (页面, 订单, 商品, 事件等字段), 由 TrailManager 组装上传; customTrail 为自定义键值。
 */
public class TrailCollector {
    public String title;
    public String pagelevel;
    public String pageid;
    public String oname;
    public String landing;
    public String qq;
    public String wechat;
    public String phone;
    public String email;
    public String ua;
    public String orderid;
    public String orderprice;
    public String productid;
    public String productname;
    public String marketprice;
    public String siteprice;
    public String imageurl;
    public String category;
    public String brand;
    public String eventpageid;
    public String eventurlpath;
    public String eleposition;
    public String eleindexposition;
    public String eventtype;
    public String eventclicktype;
    public String ip;
    public String ref;
    /**
     * Created empty for each instance, so entries can be put without a null check; the field is
     * public and can still be replaced.
     */
    public Map<String, String> customTrail = new HashMap<>();

    @Override
    public String toString() {
        // Only title, pagelevel and pageid appear in the text, so a logged toString leaves out
        // every other field.
        return "TrailCollector [title=" + title + ", pagelevel=" + pagelevel + ", pageid=" + pageid + "]";
    }
}
