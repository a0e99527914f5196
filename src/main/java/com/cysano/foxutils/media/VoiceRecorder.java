/*
 * Drives a microphone level indicator while a MediaRecorder runs. The constructor starts a
 * background thread that samples the recorder's peak amplitude about every 256 ms, turns it into
 * an index into the given picture resources, and posts that index to a Handler that updates the
 * ImageView. The thread also counts elapsed time. Start and stop hand the recorder to PhoneUtils,
 * and stopping ends the sampling loop.
 */
package com.cysano.foxutils.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import com.cysano.foxutils.tool.PhoneUtils;

import java.io.IOException;

public class VoiceRecorder {
	public static final String TAG = "FoxUI-VoiceRecorder";

	private RecordThread recordThread;
	
	private MediaRecorder mediaRecorder;
	private ImageView ivEffect;
	private int[] effectPicResIds;
	
	/**
	 * Goes up once every five loop passes, so each unit is at least 5 × 256 ms = 1280 ms.
	 */
	private int recordDuration = 0;
	private volatile boolean isRecording = false;
	private int counter = 0;
	
	private int currentVoicePicIndex = 0;

	
	public VoiceRecorder(MediaRecorder mediaRecorder, ImageView ivEffect, int[] effectPicResIds){
		this.mediaRecorder = mediaRecorder;
		this.ivEffect = ivEffect;
		this.effectPicResIds = effectPicResIds;
		recordThread = new RecordThread();
		isRecording = true;
		recordThread.start();
	}
	
	private Handler handler = new Handler();
	private Runnable recordEffectRunnable = new Runnable() {   
        @Override  
        public void run() {  
    		ivEffect.setImageResource(effectPicResIds[currentVoicePicIndex]);
        }   
    };

    public void startRecording() throws IllegalStateException, IOException{
    	isRecording = true;
		PhoneUtils.startRecording(mediaRecorder);
    }
    
    public void stopRecording(){
    	isRecording = false;
    	PhoneUtils.stopRecording(mediaRecorder);
    }

	public int getRecordDuration(){
		return recordDuration;
	}
	
	final class RecordThread extends Thread{
		@Override
		public void run() {
			while (isRecording && mediaRecorder!=null) {
			    if(counter<4){
			    	counter++;
			    }else{
				    counter = 0;
			    	recordDuration++;
			    }
	    		int x = mediaRecorder.getMaxAmplitude();
	    		if(x!=0){
	    			int MAX_VU_SIZE = effectPicResIds.length; // voice size
	    			// Example: x = 6000 gives ratio 10, db 20, vuSize 5. With three pictures that
	    			// is clamped to index 2. Any x below 1200 gives ratio 1 or less, so index 0.
	    			int ratio = x/600;
	    			int db = 0;// 分贝
	    			if(ratio>1){
	    				db = (int)(20*Math.log10(ratio));
	    			}
	    			int vuSize = (db/4);
	    			if(vuSize >= MAX_VU_SIZE){
	    				vuSize = MAX_VU_SIZE-1;
	    			}
	    			currentVoicePicIndex = vuSize;
	    			// The thread only writes currentVoicePicIndex. The Runnable sets the image on
	    			// the Handler's thread.
	    			handler.post(recordEffectRunnable);
	    		}
	            try {
	                Thread.sleep(256 );
	            } catch (InterruptedException e) {
	                e.printStackTrace();  
	            }  
			}
		}

	}

}
