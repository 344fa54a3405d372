/*
 * Mutable settings holder for one IM connection: identity (user id, name, app key, token,
 * portrait), the HTTP polling URL, the MQTT broker URL and client id, the user's IP, a device
 * description and a local message version. It has no logic beyond getters, setters and toString.
 * The HTTP transport combines the server URL and app key into request paths and sends the token as
 * a header, and NIMClient keys its connection cache on the user id.
 */
package cn.xiaoneng.network.config;

public class NIMClientConfig {
    /**
     * Empty by default; NIMClient.init stops early while this stays empty.
     */
    private String _userId = "";
    private String _userName;
    private String _appkey = "";
    /**
     * Copied into the HTTP token header when IMHttpConnection is constructed, so later changes
     * here do not reach an existing connection.
     */
    private String _token = "";
    private String _portraitUri;//头像
    public Device _device = new Device();
    /**
     * Requests go to this URL plus /app/<appkey>/handshake, /publish or /pullmessage.
     */
    private String _http_serverUrl = "";         //客户端轮询请求的HTTP服务器url
    private String _mqtt_brokerUrl = "";        //客户端连接IM的MQTT接入点
    private String ip = "";                //用户ip地址
    /**
     * volatile so a write from one thread is seen by reads on other threads; starts at 0.
     */
    public volatile long _localMaxVersion = 0l;
    private String _mqtt_clientId;
    /**
     * 获取用户ip地址
     **/
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public long get_localMaxVersion() {
        return _localMaxVersion;
    }
    public String get_mqtt_clientId() {
        return _mqtt_clientId;
    }

    public String get_http_serverUrl() {
        return _http_serverUrl;
    }

    public String get_userId() {
        return _userId;
    }

    public String get_userName() {
        return _userName;
    }

    public void set_userName(String _userName) {
        this._userName = _userName;
    }

    public String get_appkey() {
        return _appkey;
    }

    public void set_appkey(String _appkey) {
        this._appkey = _appkey;
    }

    public String get_token() {
        return _token;
    }

    public void set_token(String _token) {
        this._token = _token;
    }

    public String get_portraitUri() {
        return _portraitUri;
    }

    public void set_portraitUri(String _portraitUri) {
        this._portraitUri = _portraitUri;
    }

    public Device get_device() {
        return _device;
    }

    public void set_device(Device _device) {
        this._device = _device;
    }

    public String get_mqtt_brokerUrl() {
        return _mqtt_brokerUrl;
    }

    public void set_mqtt_brokerUrl(String _mqtt_brokerUrl) {
        this._mqtt_brokerUrl = _mqtt_brokerUrl;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
    }

    public void set_http_serverUrl(String _http_serverUrl) {
        this._http_serverUrl = _http_serverUrl;
    }

    public void set_localMaxVersion(long _localMaxVersion) {
        this._localMaxVersion = _localMaxVersion;
    }

    public void set_mqtt_clientId(String _mqtt_clientId) {
        this._mqtt_clientId = _mqtt_clientId;
    }

    @Override
    public String toString() {
        return "NIMClientConfig [_userId=" + _userId + ", _userName=" + _userName + ", _appkey=" + _appkey
                + ", _token=" + _token + ", _portraitUri=" + _portraitUri + ", _device=" + _device
                + ", _http_serverUrl=" + _http_serverUrl + ", _mqtt_brokerUrl=" + _mqtt_brokerUrl + ", ip=" + ip
                + ", _localMaxVersion=" + _localMaxVersion + ", _mqtt_clientId=" + _mqtt_clientId + "]";
    }
}
