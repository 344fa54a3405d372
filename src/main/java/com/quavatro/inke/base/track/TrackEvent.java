/*
 * Runtime retention lets Tracker read it with getAnnotation. With the default key "", every
 * sampled event that has no key shares one sample counter.
 */
package com.quavatro.inke.base.track;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标在埋点事件类上；事件对象的 public 字段就是这条日志的内容。
 * <ul>
 * <li>realTime：立刻上传，不等下一个批次；</li>
 * <li>sampled：抽样，每 {@link Tracker#SAMPLE_EVERY} 条里只记一条；</li>
 * <li>important、debug：随数据上报，由服务端区分。</li>
 * </ul>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackEvent {
    /**
     * Its name() becomes TrackData.type.
     */
    LogType type() default LogType.Action;

    String key() default "";

    boolean important() default false;

    boolean debug() default false;

    boolean realTime() default false;

    boolean sampled() default false;
}
