/*
 * Single-method callback invoked to handle an application-not-responding error.
 */
package cn.xiaoneng.manager.io;

/**
 * ANR 处理。
 */
public interface NANRErrorListener {

    void handleAnrError();
}
