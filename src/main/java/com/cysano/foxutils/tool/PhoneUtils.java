package com.cysano.foxutils.tool;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;

public class PhoneUtils {

	/**
	 * 播放一段音频文件
	 *
	 * @param audioPath Audio file path.
	 * 音频文件路径，可以是一个本地的，或网络路径
	 *
	 * @throws IllegalArgumentException Exceptions
	 * @throws SecurityException Exceptions
	 * @throws IllegalStateException Exceptions
	 * @throws IOException Exceptions
	 */
	public static void playAudio(String audioPath)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		// Each call uses a new player, which is released when playback completes or fails.
		MediaPlayer mp = new MediaPlayer();
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		try {
			playAudio(mp, audioPath);
		} catch (IOException | RuntimeException e) {
			mp.release();
			throw e;
		}
	}

	/**
	 * 播放一段音频文件
	 *
	 * @param mediaPlayer The player used to play audio files.
	 * @param audioPath Audio file path.
	 * @throws IllegalArgumentException Exceptions
	 * @throws SecurityException Exceptions
	 * @throws IllegalStateException Exceptions
	 * @throws IOException Exceptions
	 */
	public static void playAudio(MediaPlayer mediaPlayer, String audioPath)
			throws IllegalArgumentException, SecurityException,
			IllegalStateException, IOException {
		mediaPlayer.setDataSource(audioPath);
		// prepare blocks until the source is ready, which for a network path can take a while.
		// start is only valid after it.
		mediaPlayer.prepare();
		mediaPlayer.start();
	}

	/**
	 * 开始录音，建立一个录音对象，并配置其录音参数
	 *
	 * @param mediaRecorder The recorder for record audio files.
	 * @param audioSamplingRate Sampling rate
	 * @param outputFormat Output audio files format
	 * @param audioEncoder Audio encoder
	 * @param outputFile Output file path
	 *
	 * @throws IllegalStateException Exceptions
	 * @throws IOException Exceptions
	 */
	public static void startRecording(MediaRecorder mediaRecorder, int audioSamplingRate, int outputFormat, int audioEncoder, String outputFile) throws IllegalStateException, IOException {
		// setAudioSource must come before setOutputFormat, and the encoder and output file after
		// it, or MediaRecorder throws IllegalStateException.
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setAudioSamplingRate(audioSamplingRate);
		mediaRecorder.setOutputFormat(outputFormat);
		mediaRecorder.setAudioEncoder(audioEncoder);
		mediaRecorder.setOutputFile(outputFile);
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/**
	 * 开始录音
	 *
	 * @param mediaRecorder The recorder for record audio files.
	 */
	public static void startRecording(MediaRecorder mediaRecorder)
			throws IllegalStateException, IOException {
		// The recorder must already have its source, format, encoder and output file set. prepare
		// must come before start.
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	/**
	 * 停止录音
	 *
	 * @param mediaRecorder The recorder for record audio files.
	 */
	public static void stopRecording(MediaRecorder mediaRecorder) {
		// A null recorder is ignored. After release the recorder cannot be used again, so each
		// recording needs a new MediaRecorder.
		if (mediaRecorder != null) {
			mediaRecorder.stop();
			mediaRecorder.release();
		}
	}
	
	/**
	 * 获取屏幕宽度
	 *
	 * @param activity 当前屏幕的Activity
	 * @return 当前屏幕的宽度
	 */
	public static int getWindowWidth(Activity activity) {
		// Returns the size in pixels of the default display.
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}
	
	/**
	 * 获取屏幕高度
	 *
	 * @param activity 当前屏幕的Activity
	 * @return 当前屏幕的高度
	 */
	public static int getWindowHeight(Activity activity){
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}
	
	
	/**
	 * 获取当前手机系统的SDK版本
	 * @return 当前手机系统的SDK版本
	 */
	public static int getPhoneAndroidSDKVersion(){
		return Integer.valueOf(Build.VERSION.SDK_INT);
	}
	

}
