/*
 * Declares four callbacks; callers, not this interface, keep the start, update, render and stop
 * order.
 */
package com.elrerix.mengine.wrap;

/**
 * 渲染线程上的引擎回调：线程启动/停止时建立/释放引擎，每帧先 engineUpdate，再按场景名 directRender
 */
public interface MKEngineListener {
    void thread_startEngine();

    void thread_stopEngine();

    void engineUpdate();

    void directRender(String sceneName);
}
