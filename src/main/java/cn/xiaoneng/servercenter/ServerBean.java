/*
 * Checks and flattens the gateway's server address JSON into a flat string map whose keys
 * NServersManager caches and saves. isEmpty accepts a reply only when it holds a serverAddr object
 * with at least one entry. parseServer then picks fields according to the global client type: 2
 * for the visitor side and 1 for the service side. Along the way it sets the global clock offset
 * from the reply's serverTime. The nested classes are plain field holders that the two methods do
 * not fill.
 */
package cn.xiaoneng.servercenter;

import android.text.TextUtils;

import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerBean {
    public ServerBean(){

    }

    /**
     * 判断获取到的server地址是否为空
     */
    public boolean isEmpty(String server) {

        // Stays true for empty input, malformed JSON, a missing serverAddr, or a serverAddr with
        // no keys.
        boolean isEmpty = true;

        if (!TextUtils.isEmpty(server)) {
            try {
                JSONObject jso_null = new JSONObject(server);
                JSONObject jsonObjectServerAddr = jso_null.getJSONObject("serverAddr");
                NtLog.i_logic("获取服务器地址成功  " + jsonObjectServerAddr.toString() + " length=" + jsonObjectServerAddr.length());
                isEmpty = jsonObjectServerAddr.length() > 0 ? false : true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isEmpty;
    }

    //kpi
    public class NPantherServer {
        String httpServer;
        String socketServer;
    }

    public class NAccountServer {
        String httpServer;
        String socketServer;
    }

    public class NSettingServer {
        String httpServer;
        String socketServer;
    }

    public class NFileServer {
        String httpServer;
        String socketServer;
    }

    public class NSkyEyeServer {
        String httpServer;
        String socketServer;
    }

    //im服务器
    public class NPigeonServer {
        String httpServer;
        String socketServer;
    }

    public class ServerAddress {
        NSettingServer settingServer;
        NPantherServer kpiServer;
        NAccountServer acountServer;
        NPigeonServer imServer;
        NFileServer fileServer;
        NSkyEyeServer trailServer;
    }

    /**
     * 通用配置
     */
    public class CommonConfig {
        String TrailEnabled;
        String WindowOpenMode;
        String MessageNotificationMode;
        String TrailEventLevel;
    }

    //产品信息
    public class ProductInfo {
        String npanther;
        String npigeon;
        String ndolphin;
        String nskyEye;
    }

    /**
     * 解析传进来的server地址，返回server地址；解析异常时返回已解析的部分
     */
    public Map<String, String> parseServer(String server) {
        // The map is created before the try, so an exception partway through returns the keys
        // gathered so far instead of null.
        Map<String, String> serverMap = new HashMap<>();
        try {

            // Null is returned only for empty input or a missing global utility; other failures
            // return the map.
            if (TextUtils.isEmpty(server)) {
                return null;
            }

            JSONObject jsonObjectTemp = new JSONObject(server);

            GlobalUtil global = GlobalUtilFactory.getGlobalUtil();
            if (global == null) {
                return null;
            }

            if(global.clientType == 2){//访客端的服务器地址

                // In the visitor branch, sections read with getJSONObject are required, and a
                // missing one ends parsing with the keys gathered so far. For example, without
                // NTSettingServer the map stops at im_http.
                JSONObject jso_product = jsonObjectTemp.getJSONObject("productInfo");
                serverMap.put("npanther",jso_product.optString("NPanther"));
                serverMap.put("npigeon",jso_product.optString("NPigeon"));
                serverMap.put("nskyEye",jso_product.optString("NSkyEye"));
                serverMap.put("ndolphin",jso_product.optString("NDolphin"));

                //服务器地址
                JSONObject jso_serverAddress = jsonObjectTemp.getJSONObject("serverAddr");
                JSONObject jso_dolphin = jso_serverAddress.optJSONObject("NDolphinServer");
                // Map keys differ from the JSON names: NDolphinServer becomes waiterServer and
                // NMagicServer becomes magicServer.
                serverMap.put("waiterServer",jso_dolphin.optString("httpServer",""));//获取接待组地址

                JSONObject jso_magic = jso_serverAddress.optJSONObject("NMagicServer");//魔法猫地址
                serverMap.put("magicServer",jso_magic.optString("httpServer",""));

                JSONObject jso_imstatus = null;
                // In this branch pushServer is added only when NImstatusServer is present.
                if(jso_serverAddress.has("NImstatusServer")){//消息状态
                    jso_imstatus = jso_serverAddress.optJSONObject("NImstatusServer");//消息状态地址
                    serverMap.put("pushServer",jso_imstatus.optString("httpServer",""));
                }

                //获取httpServer_acount
                JSONObject jso_acount = jso_serverAddress.getJSONObject("NTAccountCenter-Visitant");//账户
                serverMap.put("httpServer_acount",jso_acount.optString("httpServer"));

                //获取im的相关server
                JSONObject jso_im = jso_serverAddress.getJSONObject("NPigeonServer");//im
                String socketServer_im = jso_im.optString("socketServer");//获取socket地址
                if (socketServer_im.contains("tcp")) {
                    String im = socketServer_im.substring(socketServer_im.indexOf("tcp"));
                    if (im.contains(";")) {
                        im = im.substring(0, im.indexOf(";"));
                    }
                    serverMap.put("im_server", im);
                }
                String httpServer = jso_im.optString("httpServer");//im_http
                serverMap.put("im_http",httpServer);

                //setting_server
                JSONObject jso_setting = jso_serverAddress.getJSONObject("NTSettingServer");//setting
                String setting_server = jso_setting.optString("httpServer");
                serverMap.put("setting_server",setting_server);

                //trail_server
                JSONObject jso_trail = jso_serverAddress.getJSONObject("NSkyEyeServer");//skyeye
                String trail_server = jso_trail.optString("httpServer");
                serverMap.put("trail_server",trail_server);

                //配置参数
                JSONObject jso_config = jsonObjectTemp.getJSONObject("commonConfig");//配置的相关参数信息
                String trailEnabled = jso_config.optString("TrailEnabled");//轨迹相关配置
                serverMap.put("trailEnabled",trailEnabled);
                String messageNotificationMode = jso_config.optString("MessageNotificationMode");
                // TrailEventLevel is stored as trailEventLevel and TrailEnabled as trailEnabled,
                // while MessageNotificationMode keeps its JSON name.
                serverMap.put("trailEventLevel",jso_config.optString("TrailEventLevel"));
                serverMap.put("MessageNotificationMode",messageNotificationMode);

                //file_server
                JSONObject jso_file = jso_serverAddress.getJSONObject("NFileServer");//file
                String file_server = jso_file.optString("httpServer");
                serverMap.put("file_server",file_server);

                long serverTime = jsonObjectTemp.optLong("serverTime",0);

                if (serverTime != 0) {

                    // The offset is server time minus local time: a server 1000 ms ahead gives
                    // +1000. It is also saved as a string so that
                    // NServersManager.createTimeCorrect can restore it from a cached copy.
                    global.serverTime_correct = serverTime - System.currentTimeMillis();
                    serverMap.put("serverTimeCorrect", global.serverTime_correct + "");
                    NtLog.e_logic("server  时间矫正参数 : " + global.serverTime_correct);
                }

                return serverMap;
            }else if(global.clientType == 1){//客服端的服务器地址

                // In the service branch each section passes through orEmpty, so a missing section
                // gives "" for its key instead of stopping the parse. A missing serverAddr ends in
                // the catch with an empty map.
                JSONObject jsonObjectTemp_ServerAddress = jsonObjectTemp.optJSONObject("serverAddr");

                // 获取各个服务器地址
                JSONObject jsonObjectTemp_kpi = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NPantherServer"));
                serverMap.put("kpiServer",jsonObjectTemp_kpi.optString("httpServer", ""));

                JSONObject jsonObjectTemp_client = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NClientInitServer"));
                serverMap.put("clientServer",jsonObjectTemp_client.optString("httpServer", ""));//clientInit地址

                JSONObject jso_dolphin_server = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NDolphinServer"));
                serverMap.put("waiterServer", jso_dolphin_server.optString("httpServer", ""));//获取接待组地址

                JSONObject jsonObjectTemp_httpServer_acount = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NAccountServer"));
                serverMap.put("httpServer_acount", jsonObjectTemp_httpServer_acount.optString("httpServer", ""));

                JSONObject jsonObjectTemp_im = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NPigeonServer"));
                String httpServer = jsonObjectTemp_im.optString("httpServer", "");
                serverMap.put("im_http", httpServer);

                String socketServer_im = jsonObjectTemp_im.optString("socketServer", "");
                // im_server is cut the same way as in the visitor branch.
                if (socketServer_im.contains("tcp")) {
                    String im = socketServer_im.substring(socketServer_im.indexOf("tcp"));
                    if (im.contains(";")) {
                        im = im.substring(0, im.indexOf(";"));
                    }
                    serverMap.put("im_server", im);
                }

                JSONObject jsonObjectTemp_box = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NRegionServer"));
                String box_http = jsonObjectTemp_box.optString("httpServer", "");
                serverMap.put("box_http", box_http);

                JSONObject jsonObjectTemp_open = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NApiGatewayServer"));
                String apiGateWayServer = jsonObjectTemp_open.optString("httpServer", "");
                serverMap.put("apiGateWayServer", apiGateWayServer);

                JSONObject jsonObjectTemp_storage = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NStorageProvider"));
                serverMap.put("storage_server", jsonObjectTemp_storage.optString("httpServer", ""));

                JSONObject jsonObjectTemp_kf = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("KFServer"));
                serverMap.put("kf_server", jsonObjectTemp_kf.optString("httpServer", ""));

                JSONObject jso_setting = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NSettingServer"));
                serverMap.put("setting_server", jso_setting.optString("httpServer", ""));

                JSONObject jso_file = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NFileServer"));
                serverMap.put("file_server", jso_file.optString("httpServer", ""));

                JSONObject jso_imstatus = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NImstatusServer"));//消息状态地址
                // Unlike the visitor branch, pushServer is always present here, as "" when the
                // section is missing.
                serverMap.put("pushServer",jso_imstatus.optString("httpServer",""));

                JSONObject jso_trail = orEmpty(jsonObjectTemp_ServerAddress.optJSONObject("NSkyEyeServer"));//skyeye
                serverMap.put("trail_server",jso_trail.optString("httpServer", ""));

                long serverTime = jsonObjectTemp.optLong("serverTime",0);
                if (serverTime != 0) {

                    global.serverTime_correct = serverTime - System.currentTimeMillis();
                    serverMap.put("serverTimeCorrect", global.serverTime_correct + "");
                    NtLog.e_logic("server  时间矫正参数 : " + global.serverTime_correct);
                }

                return serverMap;
            }

        } catch (Exception e) {
            NtLog.e_logic("server地址解析异常");
            e.printStackTrace();
        }

        // Reached for any client type other than 1 or 2, giving an empty map, or after an
        // exception, giving a partial map.
        return serverMap;
    }

    /**
     * Swaps a missing section for an empty object, so optString calls fall back to their defaults.
     */
    private static JSONObject orEmpty(JSONObject obj) {
        return obj != null ? obj : new JSONObject();
    }
}
