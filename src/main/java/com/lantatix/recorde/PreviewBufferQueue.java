/*
 * A pool of preallocated preview frame buffers: get takes a free buffer, offer returns it after
 * use, and clear drops the whole pool.
 */
package com.lantatix.recorde;

import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

////数据流（流动性）
public class PreviewBufferQueue {
	private int mHeight;
	private int mWidth;
	private byte[][] mBuffers;
	private ConcurrentLinkedQueue<byte[]> mPreviewBufferQueue=new ConcurrentLinkedQueue<byte[]>();
	
	/**
	 * 初始化Buffer
	 * @param width  宽度
	 * @param height  高度
	 * @param count
	 */
	public PreviewBufferQueue(int width,int height,int count){
		this.mWidth=width;
		this.mHeight=height;
		int num=count-mPreviewBufferQueue.size();
		// Each buffer holds width*height*3/2 bytes, the size of a 4:2:0 YUV frame; for example,
		// 640x480 gives 460800 bytes. num equals count because the queue starts empty.
		mBuffers=new byte[num][this.mWidth*this.mHeight*3/2];
		for(int i=0;i<mBuffers.length;i++){
			mPreviewBufferQueue.offer(mBuffers[i]);
		}
	}
	
	/**
	 * 清空
	 */
	public void clear(){
		if(mPreviewBufferQueue!=null){
			mPreviewBufferQueue.clear();
			// After clear, isEmpty reports true, while get and offer throw because the queue is
			// null.
			mPreviewBufferQueue=null;
			mBuffers=null;
			System.gc();
		}
	}
	/**
	 * 获取一个有效的Buffer数据
	 * @return
	 */
	public synchronized byte[] get(){
		// Returns null when no buffer is free.
		return mPreviewBufferQueue.poll();
	}
	
	/**
	 * 判断当前是否有空闲的Buffer
	 * @return
	 */
	public boolean isEmpty(){
		return mPreviewBufferQueue==null?true:mPreviewBufferQueue.isEmpty();
	}
	
	/**
	 * 添加已经被处理的Buffer
	 * @param buffer
	 */
	public void offer(byte[] buffer){
		mPreviewBufferQueue.offer(buffer);
		Log.d("DEBUG", "添加成功! SIZE:"+mPreviewBufferQueue.size());
	}
	
}
