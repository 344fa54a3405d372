/*
 * Shows a full-screen, sensor-rotated portrait screen with two buttons: one starts AppActivity,
 * the other loads a game into the gamecontainer layout through InteractionGameExchange. About ten
 * seconds after each such click the engine is stopped, and 100 ms later the view is exited and the
 * container emptied. A per-click counter keeps an older click's teardown from closing a newer
 * game.
 */
package com.wellara.wolf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Set in onCreate and cleared in onDestroy only by that same instance, so an older instance
     * being destroyed does not wipe a newer one's reference.
     */
    static SplashActivity activity=null;


	private Cocos2dxGLSurfaceView mGLSurfaceView=null;
	/**
	 * Only grows; each JS click takes the next number for its teardown steps to compare against.
	 */
	private int jsGameOpenCount=0;
	
	@Override
    protected void onCreate( Bundle icicle ) {
        super.onCreate( icicle );
        activity=this;
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

      //竖屏，随传感器旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        setContentView(R.layout.wolf_activity_splash);



       findViewById(R.id.enterLua_btn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent intent=new Intent(activity,AppActivity.class);
               startActivity(intent);
           }
       });
       findViewById(R.id.enterJs_btn).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Every click opens another game and schedules its own pair of teardown steps;
               // a newer click makes the pairs of earlier clicks do nothing.
               final int opened=++jsGameOpenCount;
               openJSGame();
               final FrameLayout ff=(FrameLayout)findViewById(R.id.gamecontainer);
               ff.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       // Example: clicks at 0 s and 5 s get numbers 1 and 2; at 10 s the first
                       // click's steps see the counter at 2 and return, so the second game runs
                       // until 15 s.
                       if (opened!=jsGameOpenCount) return;
                       InteractionGameExchange.getInstance().stopEngine();
                   }
               },10000);
               // Scheduled 100 ms after stopEngine so the engine is stopped before the view is
               // exited and the container cleared.
               ff.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       if (opened!=jsGameOpenCount) return;
                       InteractionGameExchange.getInstance().exitView();
                       ff.removeAllViews();
                   }
               },10100);
            
           }
       });
	}
	
	/**
	 * Clears colour and depth buffers on every frame and logs a running frame number;
	 * onSurfaceChanged sizes the viewport to the whole surface.
	 */
	class ClearRenderer implements GLSurfaceView.Renderer
	{
		int frameCount=0;
	     @Override
	     public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	     	Log.d("----->","onSurfaceCreated");
	     }
	     @Override
	     public void onSurfaceChanged(GL10 gl, int width, int height) {
	        gl.glViewport(0, 0, width, height);
	     }
	     @Override
	     public void onDrawFrame(GL10 gl) {
	        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	        Log.d("----->","刷新"+frameCount++);
	     }

	}

	public void openJSGame(){


		JSONObject paramsJSON=new JSONObject();
		try {
			paramsJSON.put("path","cranego");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Passes the same container that the delayed teardown later empties.
		InteractionGameExchange.getInstance().openGame(this,(FrameLayout)findViewById(R.id.gamecontainer),paramsJSON);
	}
	

  
    @Override
    public void onResume() {
        super.onResume();
    }
  
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity==this) activity=null;
    }
}
