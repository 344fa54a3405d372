/*
 * Declares the key-link request. fetchKeyLink wraps an UpdateKeyLink entity in an observable whose
 * result parses into KeyLinkModel. ApiPath names the URL key, asks for common parameters and
 * selects InkeDefaultURLBuilder.
 */
package com.wellara.trivia.network.keylink;

import com.wellara.trivia.network.RequestHelper;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.result.ModelResult;

import rx.Observable;

class WebService {
    static Observable<ModelResult<KeyLinkModel>> fetchKeyLink() {
        // The byte argument 0 equals InkeDefaultURLBuilder's getReqType value.
        return RequestHelper.requestObservable(new UpdateKeyLink(), new ModelResult<>(KeyLinkModel.class), (byte) 0);
    }

    @ApiPath(urlKey = "TIMER_GAME_CONFIG", withCommonParams = true, builder = InkeDefaultURLBuilder.class)
    private static class UpdateKeyLink extends ParamEntity {
    }
}
