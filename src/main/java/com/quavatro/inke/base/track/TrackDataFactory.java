/*
 * Reads the event's annotation metadata and fields, then asks the caller-supplied suppliers for
 * environment values at call time, so each record reflects the state when create runs. chk is
 * computed last so that it sees every other field.
 */
package com.quavatro.inke.base.track;

import com.quavatro.ingkee.base.utils.guava.Supplier;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import rx.functions.Func1;

/**
 * 由事件对象生成 TrackData：@TrackEvent 给出类别与 key，事件的 public 实例字段成为 data，
 * 再填上页面路径、uid、logId、会话与时间，最后用 chk 函数算出校验值。
 */
public class TrackDataFactory {

    private final Supplier<String> pathSupplier;
    private final Supplier<Integer> uidSupplier;
    private final Supplier<String> logIdSupplier;
    private final Func1<TrackData, String> chkFunction;

    public TrackDataFactory(Supplier<String> pathSupplier, Supplier<Integer> uidSupplier,
                            Supplier<String> logIdSupplier, Func1<TrackData, String> chkFunction) {
        this.pathSupplier = pathSupplier;
        this.uidSupplier = uidSupplier;
        this.logIdSupplier = logIdSupplier;
        this.chkFunction = chkFunction;
    }

    public TrackData create(TrackEvent meta, Object event) {
        TrackData trackData = new TrackData();
        trackData.type = meta.type().name();
        trackData.key = meta.key();
        trackData.important = meta.important();
        trackData.debug = meta.debug();
        // getFields lists public fields, inherited ones included; static ones are skipped so
        // constants don't become data.
        for (Field field : event.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                trackData.data.put(field.getName(), field.get(event));
            } catch (IllegalAccessException e) {
                // An access failure becomes unchecked, so track() callers need not handle it.
                throw new IllegalStateException(e);
            }
        }
        trackData.path = pathSupplier.get();
        Integer uid = uidSupplier.get();
        trackData.userId = uid == null ? 0 : uid;
        trackData.logId = logIdSupplier.get();
        trackData.session = TrackSession.getSessionId();
        trackData.when = String.valueOf(System.currentTimeMillis());
        // Must stay after when and session are set, because the chk function receives the finished
        // record.
        trackData.chk = chkFunction.call(trackData);
        return trackData;
    }
}
