// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player), which is not served.
// A plain player without decoding: prepareAsync opens the data source on the main looper (a
// local file, file://, http(s):// or an rtmp:// server that accepts a connection) and reads the
// size and duration an FLV source declares in its header. Then, as the real player does, it fires
// onPrepared; start() fires onInfo
// MEDIA_INFO_VIDEO_RENDERING_START, and onCompletion once the declared duration has played (a live
// source declares none and never completes). A source that can't be opened fires onError, and
// onCompletion when the error listener does not handle it.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class IjkMediaPlayer implements IMediaPlayer {

    private static final int TIMEOUT_MS = 3000;
    private static final int HEADER_BYTES = 8192;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_COMPLETED = 7;
    private static final int STATE_ERROR = 8;
    private static final int STATE_END = 9;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    /** Bumped by stop, reset and release, so callbacks queued before them are dropped. */
    private int generation;
    private String dataSource;
    private int videoWidth;
    private int videoHeight;
    private long durationMs;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    /** The fork's one-time global set-up: nothing to set up here. */
    public static void psglobal_init(String path) {
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (state != STATE_IDLE) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("empty data source");
        }
        dataSource = path;
        state = STATE_INITIALIZED;
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        final int token = generation;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (token != generation) {
                    return;
                }
                openSource(token);
            }
        });
    }

    private void openSource(int token) {
        byte[] header = new byte[HEADER_BYTES];
        int length;
        try {
            length = readHeader(dataSource, header);
        } catch (UnsupportedOperationException e) {
            fail(token, MEDIA_ERROR_UNSUPPORTED);
            return;
        } catch (IOException e) {
            fail(token, MEDIA_ERROR_IO);
            return;
        }
        // Width, height and duration come only from an FLV header's script data in this stub, so
        // any other source reports a size of 0. ijkplayer reports the size of the video it
        // decodes.
        if (length >= 3 && header[0] == 'F' && header[1] == 'L' && header[2] == 'V') {
            videoWidth = (int) Math.max(0, amfNumber(header, length, "width"));
            videoHeight = (int) Math.max(0, amfNumber(header, length, "height"));
            durationMs = (long) (Math.max(0, amfNumber(header, length, "duration")) * 1000);
        }
        state = STATE_PREPARED;
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    /** Opens the source and reads its first bytes; returns how many were read. */
    private static int readHeader(String source, byte[] header) throws IOException {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            try {
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code);
                }
                return readFully(connection.getInputStream(), header);
            } finally {
                connection.disconnect();
            }
        } else if (source.startsWith("rtmp://")) {
            URI uri = URI.create(source);
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() > 0 ? uri.getPort() : 1935), TIMEOUT_MS);
            } finally {
                socket.close();
            }
            return 0;
        } else if (source.startsWith("file://") || source.startsWith("/")) {
            String path = source.startsWith("file://") ? URI.create(source).getPath() : source;
            InputStream in = new FileInputStream(path);
            try {
                return readFully(in, header);
            } finally {
                in.close();
            }
        }
        throw new UnsupportedOperationException(source);
    }

    private static int readFully(InputStream in, byte[] buffer) throws IOException {
        int total = 0;
        try {
            int n;
            while (total < buffer.length && (n = in.read(buffer, total, buffer.length - total)) > 0) {
                total += n;
            }
        } catch (SocketTimeoutException e) {
            // A live stream keeps the connection open: what arrived so far is the header.
        }
        return total;
    }

    /** The AMF0 number stored under key in FLV script data, or -1 when absent. */
    private static double amfNumber(byte[] data, int length, String key) {
        byte[] name = key.getBytes(StandardCharsets.US_ASCII);
        for (int i = 2; i + name.length + 9 <= length; i++) {
            if (data[i - 2] != 0 || data[i - 1] != name.length) {
                continue;
            }
            boolean match = true;
            for (int j = 0; j < name.length && match; j++) {
                match = data[i + j] == name[j];
            }
            if (match && data[i + name.length] == 0) {
                long bits = 0;
                for (int j = 0; j < 8; j++) {
                    bits = (bits << 8) | (data[i + name.length + 1 + j] & 0xff);
                }
                return Double.longBitsToDouble(bits);
            }
        }
        return -1;
    }

    private void fail(int token, int extra) {
        state = STATE_ERROR;
        boolean handled = onErrorListener != null && onErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, extra);
        if (!handled && token == generation && onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void start() {
        if (state != STATE_PREPARED && state != STATE_COMPLETED) {
            throw new IllegalStateException("start in state " + state);
        }
        // Rendering start is posted at once, without any frame being decoded. This stub never
        // fires MEDIA_INFO_BUFFERING_START or MEDIA_INFO_BUFFERING_END, though ijkplayer does.
        final boolean firstFrame = state == STATE_PREPARED;
        state = STATE_STARTED;
        final int token = ++generation;
        if (firstFrame) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (token == generation && onInfoListener != null) {
                        onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
        // Completion comes from a timer set to the declared duration, not from the stream actually
        // reaching its end as in ijkplayer.
        if (durationMs > 0) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (token != generation) {
                        return;
                    }
                    state = STATE_COMPLETED;
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(IjkMediaPlayer.this);
                    }
                }
            }, durationMs);
        }
    }

    @Override
    public void stop() {
        if (state == STATE_IDLE || state == STATE_END) {
            return;
        }
        generation++;
        state = STATE_STOPPED;
    }

    @Override
    public void reset() {
        generation++;
        state = STATE_IDLE;
        dataSource = null;
        videoWidth = 0;
        videoHeight = 0;
        durationMs = 0;
    }

    @Override
    public void release() {
        reset();
        state = STATE_END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    /** No frames are drawn: the surface is not used. */
    @Override
    public void setSurface(Surface surface) {
    }

    /**
     * The holder is ignored as well, so nothing is drawn; ijkplayer renders onto the holder's
     * surface.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
