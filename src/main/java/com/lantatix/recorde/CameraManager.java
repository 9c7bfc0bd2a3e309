/*
 * Opens, configures and releases one camera for a RecordeView, and switches between camera ids 0
 * and 1. onResume opens the camera for mCameraId, starts a preview whose frames go to the
 * RecordeView through the preview callback, and then binds the surface. onPause stops the preview
 * and releases the camera, and changeCamera runs both around an id swap. The static block records
 * when the class loads how many cameras exist and which facings are present. mContext must be an
 * Activity, because the display rotation is read from its window.
 */
package com.lantatix.recorde;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraManager {
	
	public static int CAMERA_NUMBER=1;
	public static boolean HAS_FRONT_CAMERA=true;
	public static boolean HAS_BACK_CAMERA=true;
	private Camera mCamera=null;
	private RecordeView mRecordeView=null;
	private boolean mPreviewing=false;
	private int mCameraId=0;
	private Context mContext=null;
	private boolean mHasFrontCamera=false;
	
	static{
		CAMERA_NUMBER=Camera.getNumberOfCameras();	
        if(CAMERA_NUMBER==2){
        	HAS_FRONT_CAMERA=true;
        	HAS_BACK_CAMERA=true;
        }else if(CAMERA_NUMBER==0){//没有摄像头
        	HAS_FRONT_CAMERA=false;
        	HAS_BACK_CAMERA=false;
        }else{  //只有一个摄像头
        	// Any count other than 0 or 2, including 3 or more, is judged by camera 0 alone.
        	Camera.CameraInfo mCameraInfo=new Camera.CameraInfo();
    		Camera.getCameraInfo(0, mCameraInfo);
    		if(mCameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
    			HAS_FRONT_CAMERA=true;
    			HAS_BACK_CAMERA=false;
    		}else{
    			HAS_FRONT_CAMERA=false;
    			HAS_BACK_CAMERA=true;
    		}
        }
	}
	
	/**
	 * 摄像头管理
	 * @param mContext
	 * @param mRecordeView
	 */
	public CameraManager(Context mContext, RecordeView mRecordeView) {
		this.mContext = mContext;
		this.mRecordeView = mRecordeView;
	}

	/**
	 * 打开摄像头
	 */
	private void openCamera() {
		// Releases any camera already held before opening, so a switch never holds two cameras.
		closeCamera();
		mCamera = Camera.open(mCameraId);
	}
	
	/**
	 * 获取
	 */
	public Camera getCamera(){
		return mCamera;
	}
	
	/**
	 * 设置摄像头Id
	 * @param cameraId
	 */
	public void setCameraId(int cameraId){
		this.mCameraId=cameraId;
	}
	
	/**
	 * 初始化相机配置
	 */
	private void setCameraParameters() {
		Camera.Parameters para = mCamera.getParameters(); 
		//设置fps的时候最小值和最大值都需要设置
		List<int[]> loadFps = para.getSupportedPreviewFpsRange();
		// Takes the first supported range, with both bounds from the same entry; the preview size
		// is fixed at 640x480.
		para.setPreviewFpsRange(loadFps.get(0)[0], loadFps.get(0)[1]);
		para.setPreviewSize(640, 480);  //设置预览分辨率
		//设置聚焦
		CameraUtil.setFocusModeForCamera(para);
        //设置属性
		mCamera.setParameters(para);
	}
	
	/**
	 * 开始预览
	 */
	private void startPreview() {
		// A running preview is stopped before it is reconfigured. Orientation, the callback to
		// mRecordeView and the parameters are then set before the preview starts.
		if(mPreviewing){
			stopPreview();
		}
		//获取传感器方向
		setCameraDisplayOrientation();
		//获取数据
		mCamera.setPreviewCallback(mRecordeView);
		//设置参数
		setCameraParameters();
		//开始预览
		mCamera.startPreview();
		mPreviewing=true;
	}

	/**停止预览*/
	private void stopPreview() {
		if(mCamera!=null){
			// All three callback kinds are cleared so that no further frame reaches the view after
			// stopping.
			mCamera.setPreviewCallback(null);
			mCamera.setPreviewCallbackWithBuffer(null);
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mPreviewing=false;
		}
	}
	
	/**
	 * 切换摄像头
	 * @param surfaceHolder
	 */
	public void changeCamera(SurfaceHolder surfaceHolder) {
		// Swaps the id: 0 becomes 1, and any other id becomes 0.
		if (mCameraId==0){
			setCameraId(1);
		} else{
			setCameraId(0);
		}
		onPause();
		onResume(surfaceHolder);
 	}
	
	/**
	 * 屏幕发生变化
	 */
	private void setCameraDisplayOrientation() {
		if(mCamera!=null){
			// 设置角度
			mCamera.setDisplayOrientation(getCameraDisplayOrientation());
		}
	}
	
	/**
	 * APP传感器角度发生变化
	 * @return
	 */
	private int getCameraDisplayOrientation() {
		//获取摄像头信息
		Camera.CameraInfo info = new Camera.CameraInfo();
		//获取具体摄像头数据
		Camera.getCameraInfo(mCameraId, info);
		//获取设备当前角度
		int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front-camera angle is negated to make up for the mirrored preview. For example,
			// an orientation of 270 at rotation 90 gives (270+90)%360 = 0, then (360-0)%360 = 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;
			// mHasFrontCamera is updated only here, as a side effect of computing the orientation.
			mHasFrontCamera=true;
		} else {
			// Back camera example: an orientation of 90 at rotation 0 gives (90-0+360)%360 = 90.
			result = (info.orientation - degrees + 360) % 360;
			mHasFrontCamera=false;
		}
		return result;
	}
	
	/**
	 * 当前是否有前置摄像头
	 * @return
	 */
	public boolean hasFrontCamera(){
		// Reflects the camera of the last started preview, and is false before the first preview.
		return mHasFrontCamera;
	}

	
	/**
	 * Any IOException is printed and ignored, so the preview keeps running without a surface.
	 */
	public void onSurfaceChanged(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}
	
	/** 关闭摄像头*/
	private void closeCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
			mPreviewing = false;
		}
	}

	/**
	 * RecordeView－onPause事件
	 */
	public boolean onPause(){
		stopPreview();
		closeCamera();
		return true;
	}
	
	/**
	 * RecordeView－onResume事件
	 */
	public void onResume(SurfaceHolder surfaceHolder){
		openCamera();
		startPreview();
		// The surface is bound after the preview has started, following the order of the preceding
		// calls.
		onSurfaceChanged(surfaceHolder);
	}
	
	/**
	 * 当前设备是否存在LED灯
	 */
	public boolean hasLED(Context context){
		boolean hasLEDflag=false;
		PackageManager packageManager=context.getPackageManager();
        FeatureInfo[] featureArray = packageManager.getSystemAvailableFeatures();
        // Scans the system feature list for the camera flash feature of the given context, not
        // mContext.
        for(FeatureInfo f : featureArray){
            if(PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)){
            	hasLEDflag=true;
            	break;
            }
        }
        return hasLEDflag;
	}
}
