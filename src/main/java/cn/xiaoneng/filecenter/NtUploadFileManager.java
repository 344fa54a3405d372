/*
 * Uploads a local file to the file server chosen by its type and returns the address string the
 * server reports, or null. getInstance returns one lazily created shared instance. upLoadFile
 * checks the path, then builds a multipart body holding the file under "file" and a "path" field
 * of "/guest". It posts that body through NHttpUitls to an endpoint built from the "file_server"
 * entry of NServersManager.
 */
package cn.xiaoneng.filecenter;

import android.os.Looper;
import android.text.TextUtils;

import cn.xiaoneng.http.NHttpUitls;
import cn.xiaoneng.servercenter.NServersManager;
import cn.xiaoneng.utils.NtLog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NtUploadFileManager {
	public enum FileType {
		PICTURE,VOICE,VEDIO,FILE
	}
	
	/**
	 * Created on the first getInstance call and then held in this static field.
	 */
	private static NtUploadFileManager manager = null;
	
	private NtUploadFileManager() {
		
	}
	
    public static NtUploadFileManager getInstance() {
        if (manager == null) {
        	manager = new NtUploadFileManager();
        }
        return manager;
    }
    
    /**
     * Returns null for a null or empty path, a missing or zero-length file, the FILE type, or any
     * exception while posting or reading the response. Otherwise it returns the value the response
     * map holds under key "10".
     */
    public String upLoadFile(String filePath,FileType type) {
    	String resulturl = null;
    	if (!TextUtils.isEmpty(filePath)) {
    		File file = new File(filePath);
    		if (!file.exists() || file.length() <= 0) {
    			return null;
    		}
    		Map<String,File> params = new HashMap<String,File>();
			Map<String,String> urlparams = new HashMap<String,String>();
			params.put("file", file);
			urlparams.put("path", "/guest");
			
    		// Only the three media types have an endpoint, and they differ only in the URL suffix;
    		// the video URL also carries a terminal=android query.
    		switch (type) {
				case VOICE:
					//发送语音
					String url1 = NServersManager.getInstance().getServer().get("file_server") + "/file/voice";
					try {
						Map<String, String> result = NHttpUitls.getInstance().doPostFile(url1, params,urlparams);
						NtLog.i_ui("上传文件服务器，发送语音，postfile,result=" + result + ",url=" + url1);
						resulturl = result.get("10");
					} catch (Exception e) {
						e.printStackTrace();
						resulturl = null; 
					}
					break;
				case VEDIO:
					//发送视频
					String url2 = NServersManager.getInstance().getServer().get("file_server") + "/file/smallVideo?terminal=android";
					try {
						params.put("file", file);
						urlparams.put("path", "/guest");
						
						Map<String, String> result = NHttpUitls.getInstance().doPostFile(url2, params,urlparams);
						NtLog.i_ui("上传文件服务器，发送视频，postfile,result=" + result + ",url=" + url2);
						resulturl = result.get("10");
					} catch (Exception e) {
						e.printStackTrace();
						resulturl = null; 
					}
					break;
				case PICTURE:
					//发送图片
					String url = NServersManager.getInstance().getServer().get("file_server") + "/file/image";
					try {
						Map<String, String> result = NHttpUitls.getInstance().doPostFile(url, params,urlparams);
						NtLog.i_ui("上传文件服务器，发送图片，postfile,result=" + result + ",url=" + url);
						resulturl = result.get("10");
					} catch (Exception e) {
						e.printStackTrace();
						resulturl = null;
					}
					break;
				case FILE:
				default:
					break;
			}
		}
		return resulturl;
    }
}
