/*
 * Builds visitor trail records as JSON and posts them to the trail server taken from the server
 * map. upLoadTrail checks which page titles the current ntid has already uploaded, builds a record
 * with createJson, appends it to mList and hands the list to uploadTrailInfo, which posts the
 * newest entry on a pool thread. A response holding key "10" records the titles in trailMap, so
 * later calls with those titles are refused. getConfigfromTrailCloud sets trailConfig, which
 * createJson reads to decide whether to build records at all.
 */
package cn.xiaoneng.trailcollector;

import android.text.TextUtils;

import cn.xiaoneng.account.XNAccountManager;
import cn.xiaoneng.conversation.msgutil.NJSONObject;
import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.push.PushManagerFactory;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrailManager {
    private static TrailManager manager = null;
    /**
     * Maps an ntid from XNAccountManager to the titles whose upload got a "10" response.
     * upLoadTrail reads it to reject repeats and the upload callback writes it from another
     * thread, both while holding a lock on this map.
     */
    private Map<String, List<String>> trailMap = new HashMap<>();
    /**
     * Holds records built by upLoadTrail in call order; each upload posts only the last entry.
     */
    public List<JSONObject> mList = new ArrayList<>();
    /**
     * Set from the server's "status" value; createJson returns null when it is 0, and any other
     * value lets records be built.
     */
    int trailConfig = 1; //是否在集成时,判断需要发送哪些轨迹, 默认全部发送

    /**
     * 单例模式,获取该类实例
     */
    public static TrailManager getInstance() {
        if (manager == null) {
            manager = new TrailManager();
        }
        return manager;
    }

    /**
     * 销毁已经存在的单例
     */
    public void destroyInstance() {
        // Clears only the static reference, so the next getInstance builds a new object with an
        // empty trailMap and mList and trailConfig back at 1.
        if (manager != null) {
            manager = null;
        }
    }

    private TrailManager() {

    }

    /**
     * 从轨迹服务器获取配置信息
     */
    public void getConfigfromTrailCloud() {
        Map server = NServersManager.getInstance().getServer();
        if (server != null) {
            String url = server.get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/collector";
            Map<String, String> rev_map;
            // The response map is read directly from this call, so the calling thread waits for
            // the request to finish.
            rev_map = NHttpUitls.getInstance().doGet(url);
            // Only a non-empty entry under "10" is parsed. A missing entry or invalid JSON resets
            // trailConfig to 1, and a null server map leaves it unchanged.
            if (!TextUtils.isEmpty(rev_map.get("10"))) {
                try {
                    JSONObject config = new JSONObject(rev_map.get("10"));
                    // optInt gives 0 when "status" is absent, which stops createJson from building
                    // records.
                    trailConfig = config.optInt("status");
                    NtLog.i_logic("轨迹Trail,获取轨迹配置成功" + config);
                } catch (Exception e) {
                    trailConfig = 1;
                    NtLog.e_logic("轨迹Trail,获取轨迹配置失败1,采用默认全部发送");
                }
            } else {
                trailConfig = 1;
                NtLog.e_logic("轨迹Trail,获取轨迹配置失败2,采用默认全部发送");
            }
        }
    }

    /**
     * 上传轨迹
     *
     * @param trailType    轨迹类型
     * @param list         需要上传的信息
     * @param trailCollect 轨迹信息
     */
    private int uploadTrailInfo(final TrailType trailType, final List<JSONObject> list, final TrailCollector[] trailCollect) {
        try {
            // Return codes: 0 for an empty list; 1 once the post is queued, not when it succeeds;
            // 2 for a missing server map, a null last entry or an exception.
            if (list == null || list.size() == 0) {
                return 0;
            }
            Map server = NServersManager.getInstance().getServer();
            if (server != null) {
                //拼接轨迹服务器地址
                final String url = server.get("trail_server") + "/enterprises/" + GlobalUtilFactory.siteId + "/collector/handler";
                JSONArray jsonArray = new JSONArray();
                for (JSONObject object : list) {
                    if (object != null) {
                        jsonArray.put(object);
                    }
                }

                // Only the newest record is sent, as the "param" value next to action "json". When
                // createJson returned null, for example with trailConfig 0, this entry is null and
                // 2 is returned.
                final JSONObject final_json = list.get(list.size() - 1);
                if (final_json == null) {
                    return 2;
                }
                final Map params = new HashMap();
                params.put("action", "json");
                params.put("param", final_json.toString());
                // The post runs on a pool thread, so its outcome shows up later only through
                // trailMap and pushEnable.
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> sign_Info_rev;
                        sign_Info_rev = NHttpUitls.getInstance().doPost(url, params);

                        NtLog.i_logic("轨迹Trail,上传轨迹返回的信息" + sign_Info_rev
                                + "     轨迹参数:" + params.toString()
                        );
                        // A response containing "10" counts as success, and the titles of every
                        // collector in this call are appended to the current ntid's list.
                        if (sign_Info_rev.containsKey("10")) {
                            NtLog.i_logic("轨迹Trail,上传轨迹成功" + sign_Info_rev.get("10"));
                            synchronized (trailMap) {
                                for (TrailCollector collectors : trailCollect) {
                                    // The ntid is read when the response arrives, not when the
                                    // record was built.
                                    List<String> tainlList = trailMap.get(XNAccountManager.getInstance().getNtid());
                                    if (tainlList == null) {
                                        tainlList = new ArrayList<String>();
                                    }
                                    tainlList.add(collectors.title);
                                    trailMap.put(XNAccountManager.getInstance().getNtid(), tainlList);
                                }
                            }
                            /**
                             * 如果是推送轨迹，则给该标志置为true
                             */
                            if (trailType == TrailType.push) {
                                // Marks that a push-type trail reached the server.
                                GlobalUtilFactory.pushEnable = true;
                                NtLog.i_logic("轨迹Trail,上传推送轨迹成功" + sign_Info_rev.get("10"));
                            }
                        }
                    }
                });
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 2;
    }


    /**
     * 上传轨迹的接口
     */
    public int upLoadTrail(TrailType trailType, TrailCollector... trail) {

        String ntid = SDKCoreManager.getInstance().getNtid();
        String token = SDKCoreManager.getInstance().getToken();
        String siteid = GlobalUtilFactory.siteId;
        // Rejects the whole call with -1 if any one collector's title is already recorded for the
        // current ntid. For example, titles "A" and "B" with "B" recorded give -1 and nothing is
        // sent.
        synchronized (trailMap) {
            List<String> tainlList = trailMap.get(XNAccountManager.getInstance().getNtid());
            for (TrailCollector collectors : trail) {
                if (tainlList != null && tainlList.contains(collectors.title)) {
                    return -1;
                }
            }
        }
        // A missing ntid, site id or token also gives -1, before any record is built.
        if (TextUtils.isEmpty(ntid) || TextUtils.isEmpty(siteid) || TextUtils.isEmpty(token))
            return -1;
        NJSONObject json = createJson(ntid, token, siteid, trail);

        // The record is appended even when it is null, and uploadTrailInfo then sends only this
        // newest entry.
        mList.add(json);
        // Returns -1 when refused above, otherwise the 0, 1 or 2 code from uploadTrailInfo.
        int flag = uploadTrailInfo(trailType, mList, trail);
        return flag;
    }


    /**
     * 新封装轨迹对象 为jsonobject
     */
    private NJSONObject createJson(String ntid, String token, String siteid, TrailCollector... collector) {
        // Builds one record with sections other, body, navigation (Web, Terminal, Event, Order,
        // Product, IP, Source) and custom. Any exception makes the result null.
        NJSONObject jsonObject = null;
        try {
            jsonObject = new NJSONObject();

            NJSONObject other = new NJSONObject();
            NJSONObject body = new NJSONObject();
            NJSONObject navigation = new NJSONObject();

            NJSONObject web = new NJSONObject();
            NJSONObject terminal = new NJSONObject();
            JSONArray event = new JSONArray();
            JSONArray order = new JSONArray();
            JSONArray product = new JSONArray();
            NJSONObject ip = new NJSONObject();
            NJSONObject source = new NJSONObject();
            NJSONObject custom = new NJSONObject();

            // Scalar sections are filled under fixed keys, so with several collectors the last
            // non-null one overwrites earlier values. Order, product and event get one array
            // element per collector.
            for (TrailCollector collectors : collector) {
                if ((collectors != null ? collectors : null) != null) {
                    // The check sits inside the loop, so trailConfig 0 yields null only when some
                    // collector is non-null. With only null collectors an object is still
                    // returned.
                    if (trailConfig == 0) {
                        return null;
                    }
                    /**
                     * other字段
                     */
                    other.put("siteid", siteid); //siteid
                    other.put("sid", GlobalUtilFactory.getGlobalUtil().getTrail_sid()); //sid
                    other.put("uname", SDKCoreManager.getInstance().getUserName()); //用户名字
                    other.put("ulevel", GlobalUtilFactory.getGlobalUtil().ulevel); //用户级别
                    other.put("oname", collectors.oname); //公司名(临时)
                    other.put("landing", collectors.landing);
                    other.put("devicetype", "android");
                    other.put("apppushtype", GlobalUtilFactory.pushType); //推送类型

                    // devicetoken is added only when a push manager instance exists.
                    if (PushManagerFactory.getInstance() != null) {
                        other.put("devicetoken", PushManagerFactory.getInstance().getDeviceToken(GlobalUtilFactory.appContext));//推送token
                    }

                    /**
                     * body字段
                     */
                    body.put("nt", ntid);
                    // login is added only when the SDK user id differs from the default id, which
                    // is always sent as cookie.
                    if (!GlobalUtilFactory.getGlobalUtil().getDefaultUserId().equals(SDKCoreManager.getInstance().getUserId())) {
                        body.put("login", SDKCoreManager.getInstance().getUserId());
                    }
                    body.put("qq", collectors.qq); //qq
                    body.put("wechat", collectors.wechat); //微信
                    body.put("cookie", GlobalUtilFactory.getGlobalUtil().getDefaultUserId());
                    body.put("phone", collectors.phone); //手机号
                    body.put("email", collectors.email); //邮箱
                    // Uses the trail sign id when it is non-empty, otherwise the device IMEI.
                    body.put("imei", GlobalUtilFactory.getGlobalUtil().getTrailSignId().length() == 0 ? GlobalUtilFactory.getGlobalUtil().getImei() : GlobalUtilFactory.getGlobalUtil().getTrailSignId()); //imei

                    /**
                     * web 字段
                     */
                    web.put("ttl", collectors.title); //页面名称,标题
                    web.put("keylevel", collectors.pagelevel); //级别
                    // Appends the current millis to pageid, e.g. pageid "12" at millis 1000 gives
                    // "121000", and a null pageid gives "null1000".
                    web.put("pgid", collectors.pageid + "" + System.currentTimeMillis()); //页面id

                    /**
                     * terminal字段
                     */
                    terminal.put("an", GlobalUtilFactory.getGlobalUtil().getAppPageName());//包名也就是页面,聊天页面or商品页
                    terminal.put("fl", GlobalUtilFactory.getGlobalUtil().appVersion);//包的版本
                    terminal.put("dv", "Phone");//android设备或者pc
                    terminal.put("tml", "Android App");//设备类型
                    terminal.put("lang", GlobalUtilFactory.getGlobalUtil().getDefaultLanguage());//语言
                    terminal.put("sys", GlobalUtilFactory.getGlobalUtil().getDeviceInfo());//操作系统
                    terminal.put("ua", collectors.ua);//http请求首部的user-agent字段
                    // Sends the pixel count as a string, e.g. 1080 by 1920 gives "2073600".
                    terminal.put("scs", GlobalUtilFactory.getGlobalUtil().getScreenWidth() * GlobalUtilFactory.getGlobalUtil().getScreenHeight() + "");//屏幕分辨率


                    /**
                     * order字段
                     */
                    NJSONObject order1 = new NJSONObject();
                    order1.put("oi", collectors.orderid); //订单id
                    order1.put("op", collectors.orderprice); //订单价格
                    order.put(order1);


                    /**
                     * product字段
                     */
                    NJSONObject product1 = new NJSONObject();
                    product1.put("prid", collectors.productid); //商品id
                    product1.put("pn", collectors.productname); //商品名称
                    product1.put("mp", collectors.marketprice); //市场价
                    product1.put("sp", collectors.siteprice); //网站价
                    product1.put("iu", collectors.imageurl); //图片url
                    product1.put("ca", collectors.category); //类别
                    product1.put("br", collectors.brand); //品牌
                    product.put(product1);


                    /**
                     * event字段
                     */
                    NJSONObject event1 = new NJSONObject();
                    event1.put("pgid", collectors.eventpageid); //页面id
                    event1.put("eh", collectors.eventurlpath); //点击元素的href，包括锚点信息,也就是点击商品
                    event1.put("ep", collectors.eleposition); //元素所在的页面位置
                    event1.put("ei", collectors.eleindexposition); //元素在网页中的index值
                    event1.put("ev", collectors.eventtype); //事件发生的视图id
                    event1.put("et", collectors.eventclicktype); //事件类型
                    event.put(event1);


                    /**
                     * ip字段
                     */
                    ip.put("ip", collectors.ip); //ip


                    /**
                     * source字段
                     */
                    source.put("ref", collectors.ref); //上次访问网站的url
                    source.put("source", "android");

                    // Copies only entries whose key and value are both non-empty, and later
                    // collectors overwrite keys set by earlier ones.
                    if (!collectors.customTrail.isEmpty()) {
                        for (Map.Entry<String, String> entry : collectors.customTrail.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue()))
                                custom.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            // Web and Terminal are attached even when empty, so navigation is never empty and
            // always appears in the result.
            navigation.put("Web", web);
            navigation.put("Terminal", terminal);
            // Event, Order and Product arrays are attached only when their first element has at
            // least one field; later elements are not checked.
            if (!(event.length() == 0 || event.getJSONObject(0).length() == 0))
                navigation.put("Event", event);
            if (!(order.length() == 0 || order.getJSONObject(0).length() == 0))
                navigation.put("Order", order);
            if (!(product.length() == 0 || product.getJSONObject(0).length() == 0))
                navigation.put("Product", product);
            if (!(ip.length() == 0))
                navigation.put("IP", ip);
            if (!(source.length() == 0))
                navigation.put("Source", source);

            // Top-level sections are attached only when they hold at least one field.
            if (!(other.length() == 0))
                jsonObject.put("other", other);
            if (!(body.length() == 0))
                jsonObject.put("body", body);
            if (!(navigation.length() == 0))
                jsonObject.put("navigation", navigation);
            if (!(custom == null || custom.length() == 0))
                jsonObject.put("custom", custom);
        } catch (Exception e) {
            jsonObject = null;
        }
        return jsonObject;
    }
}
