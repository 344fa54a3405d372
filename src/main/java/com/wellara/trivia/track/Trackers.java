/*
 * Holds the app-wide Tracker and the suppliers its factory uses to stamp each record: an empty
 * path, the current user id, a service log id, and a per-record check value. Class loading
 * installs a session-id generator and refreshes the session. sendTrackData is the entry point for
 * events. Any throwable raised while tracking is printed and reported to Bugly as a caught
 * exception instead of reaching the caller.
 */
package com.wellara.trivia.track;

import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.user.UserManager;
import com.wellara.trivia.util.ChannelConfig;
import com.quavatro.ingkee.base.utils.ProguardKeep;
import com.quavatro.ingkee.base.utils.digest.DigestUtils;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;
import com.quavatro.ingkee.seven.CryptoUtil;
import com.quavatro.inke.base.track.TrackData;
import com.quavatro.inke.base.track.TrackDataFactory;
import com.quavatro.inke.base.track.TrackSession;
import com.quavatro.inke.base.track.Tracker;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import rx.functions.Func1;

public class Trackers implements ProguardKeep {

    static final Supplier<String> pathSupplier = new Supplier<String>() {
        @Override
        public String get() {
            return "";
        }
    };
    static final Supplier<Integer> uidSupplier = new Supplier<Integer>() {
        @Override
        public Integer get() {
            return UserManager.getInstance().getUid();
        }
    };

    static final Supplier<String> logIdSupplier = new Supplier<String>() {
        @Override
        public String get() {
            return com.wellara.trivia.serviceinfo.ServiceInfoManager.getInstance().getLogId();
        }
    };

    static {
        TrackSession.setSessionIdGenerator(new TrackSession.SessionIdGenerator() {
            @Override
            public String generate() {
                // The id joins characters 8 to 23 of two hex digests, the client version's and a
                // random UUID's. With 32-character digests that gives 16 plus 16, a 32-character
                // id whose first half is the same for every session on one version. A digest
                // shorter than 24 characters would make substring throw.
                String phoneMobile = DigestUtils.hexDigest(ChannelConfig.getClientVersion());
                String sessionUUID = DigestUtils.hexDigest(UUID.randomUUID().toString());
                String firstHalf = phoneMobile.substring(8, 24);
                String latterHalf = sessionUUID.substring(8, 24);
                return firstHalf + latterHalf;
            }
        });

        // The session is refreshed after the generator is set, so the session in use from here on
        // comes from it.
        TrackSession.refresh();
    }

    static final Func1<TrackData, String> chkSupplier = new Func1<TrackData, String>() {
        @Override
        public String call(TrackData trackData) {
            // The record's when field must hold a decimal number, or parseLong throws
            // NumberFormatException.
            return CryptoUtil.getInstance().encrypt(Long.parseLong(trackData.when), trackData.userId, trackData.session, NetworkConfig.cryptoKey);
        }
    };

    private static final Supplier<Tracker> trackerSupplier = Suppliers.b(Suppliers.a(new Supplier<Tracker>() {
        @Override
        public Tracker get() {
            // The Tracker gets 15 seconds converted to 15000 milliseconds, the uploader, and a
            // factory built from the four suppliers above.
            return new Tracker(
                    TimeUnit.SECONDS.toMillis(15),
                    new TrackDataUploader()
                    , new TrackDataFactory(pathSupplier, uidSupplier, logIdSupplier, chkSupplier)
            );
        }
    }));

    private Trackers() {
    }

    /**
     * The body is empty; calling it forces this class to load and run its static block, which
     * installs the session generator.
     */
    public static void init() {
    }

    public static Tracker getTracker() {
        return trackerSupplier.get();
    }

    public static void sendTrackData(Object log) {
        try {
            // Throwables from tracking stop here and are reported under the message 埋点加密异常, so a
            // failed event never breaks the caller's flow.
            getTracker().track(log);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            CrashReport.postCatchedException(new RuntimeException("埋点加密异常", throwable));
        }
    }
}
