/*
 * Opens the system gallery as soon as it is created, resolves the picked image to a file path,
 * makes a thumbnail, sends both as a picture message and then closes itself. Every exit path
 * finishes the activity, and failures show a toast.
 */
package cn.xiaoneng.album;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.utils.imageutil.BitmapUtil;

import com.xiaoneng.xnchatui.R;

import java.io.File;

/**
 * 启动系统相册页面
 */
public class ShowAlbumActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		openSystemAlbum();
	}
	
	/**
	 * 启动系统相册
	 */
	private void openSystemAlbum(){
		try {
			Intent choosePictureIntent = null;
			// Below API 19 a generic content picker filtered to images is used; from API 19 the
			// pick targets the external images provider. Both use request code 1000, which
			// onActivityResult checks.
			if (Build.VERSION.SDK_INT < 19) {
				choosePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
				choosePictureIntent.setType("image/*");
			} else {
				choosePictureIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			startActivityForResult(choosePictureIntent, 1000);

		}catch(Exception e){
			e.printStackTrace();
			// If the picker cannot be started the activity closes at once.
			finish();
		}
	}
	
	
	/**
	 * 获取相册图片并发送
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Cancelled picks, other request codes and empty results all close without sending.
			if (resultCode != RESULT_OK) {
				this.finishActivity(1000);
				this.finish();
				return;
			}
			if (requestCode != 1000) {
				this.finishActivity(1000);
				this.finish();
				return;
			}
			if (data == null) {
				this.finishActivity(1000);
				this.finish();
				return;
			}
			Uri selectedImage = data.getData();
			if (selectedImage == null) {
				this.finishActivity(1000);
				this.finish();
				return;
			}
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			
			String picturePath = "";
			Cursor cursor = null;
			try {
				cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					// Every column is scanned and the last value starting with "/" is taken as the
					// path; with only the DATA column requested this is normally that column.
					cursor.moveToFirst();									
					for(int i = 0;i < cursor.getColumnCount(); i++){
						if(cursor.getString(i).startsWith("/")){
							picturePath = cursor.getString(i);
						}
					}
					if (picturePath == null || picturePath.trim().length() == 0 || picturePath.equals("null")) {
						showGetPicturefailedTips(R.string.xn_toast_getpicturefailed);
						this.finishActivity(1000);
						this.finish();				
						return;
					}
				} else {
					// With no cursor the uri path itself is tried as a file path and must exist.
					File file = new File(selectedImage.getPath());
					if(!file.exists()){
						showGetPicturefailedTips(R.string.xn_toast_getpicturefailed);
						this.finishActivity(1000);
						this.finish();				
						return;
					}
					picturePath = file.getAbsolutePath();
				}
			} catch (Exception e) {				
				picturePath = selectedImage.toString().replace("file://", "");
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}	
			
			// The thumbnail is built from the full picture path with a size argument of 160, and
			// its path is sent with the original.
			String smallPicturePath = BitmapUtil.getImageThumbnail(picturePath, 160);
			
			//发送图片
			NSDKMsgUtils.getInstance().sendPicMsg(picturePath, smallPicturePath, 0);
			this.finishActivity(1000);
			this.finish();
			
		} catch (Exception e) {
			e.printStackTrace();
			showGetPicturefailedTips(R.string.xn_toast_sendfail);
			this.finishActivity(1000);
			this.finish();
		}		
	}
	
	/**
	 * 
	 * 功能：显示取图片失败提示
	 */
	private void showGetPicturefailedTips(int prompt) {
		Toast.makeText(this.getBaseContext(), this.getResources().getString(prompt), Toast.LENGTH_SHORT).show();
	}
	
}
