/*
 * Loads the push manager class by name and calls its static getInstance through reflection,
 * caching the result in a static field. Any reflection failure returns null and leaves the cache
 * unset, so a later call tries again.
 */
package cn.xiaoneng.push;

import cn.xiaoneng.utils.NtLog;

/**
 * 通过反射创建推送管理对象
 */
public class PushManagerFactory {

    private static IPushManager iPushManager;

    /**
     * 返回一个实例对象，创建失败时返回null
     */
    public static IPushManager getInstance() {

        try {

            if (null == iPushManager) {

                NtLog.i_logic("PushManagerFactory","创建push对象");
                iPushManager = (IPushManager) Class.forName("cn.xiaoneng.xiaonengchatpush.PushManager")
                        .getMethod("getInstance")
                        .invoke(null,(Object[])null);
            }

        } catch (Exception e) {
            return null;
        }

        return iPushManager;
    }
}
