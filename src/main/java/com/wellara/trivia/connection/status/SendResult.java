/*
 * Process-wide channel for send outcomes. sendWithCode publishes each result on one shared
 * PublishSubject, and observeByKey gives a stream narrowed to one key. A PublishSubject delivers
 * only to current subscribers, so a result published before someone subscribes is lost to them.
 */
package com.wellara.trivia.connection.status;

import com.wellara.trivia.connection.core.primitives.UInt16;
import com.quavatro.ingkee.base.utils.ObjectUtils;
import com.quavatro.ingkee.base.utils.text.StringUtils;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class SendResult {

    private static final PublishSubject<SendResult> resultSubject = PublishSubject.create();

    public String key = "";
    public int state;
    public String response = "";
    public UInt16 resCode = UInt16.of(0);

    public static Observable<SendResult> observeByKey(final String key) {
        // Every subscriber sees the whole stream and discards results whose key differs;
        // onBackpressureBuffer holds results a slow subscriber has not yet requested.
        return resultSubject
                .asObservable()
                .filter(new Func1<SendResult, Boolean>() {
                    @Override
                    public Boolean call(SendResult result) {
                        return ObjectUtils.equal(key, result.key);
                    }
                })
                .onBackpressureBuffer();
    }

    public static void send(String key, int state, String msg) {
        // Plain sends report response code 0.
        sendWithCode(key, UInt16.of(0), state, msg);
    }

    public static void sendWithCode(String key, UInt16 resCode, int state, String msg) {
        // A result is published only when StringUtils.isEmpty reports neither key nor msg as
        // empty; otherwise nothing is emitted.
        boolean allValid = !StringUtils.isEmpty(key) && !StringUtils.isEmpty(msg);
        // Subscribers run on the calling thread unless they switch schedulers.
        if (allValid)
            resultSubject.onNext(new SendResult(key, resCode, state, msg));
    }

    public SendResult(String key, UInt16 resCode, int state, String response) {
        this.key = key;
        this.state = state;
        this.response = response;
        this.resCode = resCode;
    }

    @Override
    public String toString() {
        return "SendResult{" +
                "key='" + key + '\'' +
                ", state=" + state +
                ", response='" + response + '\'' +
                ", resCode=" + resCode +
                '}';
    }
}
