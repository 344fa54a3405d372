package cn.xiaoneng.utils;

/**
 * config 表的列名, 每列保存一个 JSON 对象 (见 NtConfigDbHelper)。
 */
public enum ConfigDBKeyName {
    callback,
    token,
    ntid,
    app,
    localConfig,
    NMachineid,
    chatwindowsettings,
    saveServer,
    ntloginuserinfo,
    UPLOAD_PUSH
}
