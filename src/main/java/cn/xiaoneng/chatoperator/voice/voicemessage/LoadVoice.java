/*
 * Downloads a file with an HTTP GET on a background thread into the global audio directory, then
 * notifies the OnPostLoad listener on the main thread. params[0] is the URL and params[1] is the
 * target file name, so both are required. The listener is called for every outcome and is not
 * given the Boolean result.
 */
package cn.xiaoneng.chatoperator.voice.voicemessage;

import android.os.AsyncTask;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadVoice extends AsyncTask<String, Void, Boolean> {
    public interface OnPostLoad {
        void onPost();
    }

    public OnPostLoad load;

    public LoadVoice(OnPostLoad load) {
        super();

        this.load = load;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        InputStream in = null;
        FileOutputStream os = null;
        File file = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // Only the connect phase has a 6000 ms limit; no read timeout is set.
            conn.setConnectTimeout(6000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            File parentFile = new File(GlobalUtilFactory.getGlobalUtil().audiodir);
            if (!parentFile.exists())
                parentFile.mkdirs();
            file = new File(parentFile, params[1]);
            // Any status other than 200 writes no file at all.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                os = new FileOutputStream(file);
                in = conn.getInputStream();
                // Copies the body in chunks of up to 1024 bytes, writing only the len bytes each
                // read returned.
                byte[] bs = new byte[1024];
                int len = -1;
                while ((len = in.read(bs)) != -1) {
                    os.write(bs, 0, len);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Drop a partially written file so it is not taken as a cached voice.
            if (os != null && file != null) {
                file.delete();
            }
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A null listener is allowed; callers learn the outcome only by checking the file
        // afterwards.
        if (load != null) {
            load.onPost();
        }
    }
}
