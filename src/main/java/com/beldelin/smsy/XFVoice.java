/*
 * Turns Mandarin speech into text through the iFlytek cloud speech SDK, either with the SDK's
 * recognizer dialog or by feeding a stored PCM file into the recognizer. Callers set the data
 * directory first, because it opens the log and fixes where voice files are found, then call init
 * with an Activity, then IatStart or pcm2Txt. Recognition runs asynchronously: recognizerListener
 * appends text to m_strIatResultAll and sets the finished and success flags, which callers poll
 * through the getters. reset clears that state and cancels any running session before each start,
 * and EnableXunFei(false) makes the methods skip SDK calls.
 */
package com.beldelin.smsy;

import android.app.Activity;
import android.media.AudioFormat;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class XFVoice {	

	/**
	 * Sent to the SDK as "appid=" plus this value when init creates the speech utility.
	 */
	public static String xfvoice_android_appid="YOUR_XFVOICE_APPID";
	
	private static int sampleRateInHz = 16000;  
	private static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;     //音频数据编码
    
	private SpeechRecognizer mIat;

    
	String m_strVoiceDatDir;
	String m_strLogsDir;
	String m_strLogFilePath;
	
	String app_tag="xfvoice";
	
	/**
	 * Set this before init: the SDK objects are created in init only while it is true, and later
	 * methods use mIat whenever it is true.
	 */
	boolean m_bEnableXunFei=true;
	
	void showErr(String str)
	{
		LogWriter.writeLog2("showErr:"+str);
	}
	
    void showTip(String str) {		
		LogWriter.writeLog2("Tip:"
				+ str);
	}
    
	void ShowDbgInfo(String str) {
		LogWriter.writeLog2("Dbg:"+ str);
	}
	
	

	/**
	 * Cancels any session before destroying the recognizer; nulling the field makes a second call
	 * do nothing.
	 */
	public void destroy()
	{
		LogWriter.writeLog2("xfvoice destroying.");
		if(m_bEnableXunFei)
		{
			if( null != mIat ){
			// 退出时释放连接
			mIat.cancel();
			mIat.destroy();
			
			mIat=null;
			}
		}
	}
	
	/**
	 * Returns 0 when disabled, otherwise the SDK's code; the audio is only taken as input after
	 * IatStart(false) has set AUDIO_SOURCE to -1.
	 */
	int writeAudio(byte data[],int buffer_length)
	{
		int iRet=0;
		if(m_bEnableXunFei)
		{
		   iRet=mIat.writeAudio(data, 0, buffer_length);
		}
		return iRet;
	}
	
	/**
	 * For example, "/data/app" gives the voice directory "/data/app/voicedata/" and the log file
	 * "/data/app/logs/xunfeivoice.log"; the slash is added after mkdirs so pcm2Txt can append the
	 * voice id directly.
	 */
	public void setDataDir(String strDataDir)
	{
	    m_strVoiceDatDir=strDataDir+"/voicedata";
		
		File ffVoiceDir=new File(m_strVoiceDatDir);
		if(!ffVoiceDir.exists())
		{
			ffVoiceDir.mkdirs();
		}
		m_strVoiceDatDir+="/";
		
		
		m_strLogsDir=strDataDir+"/logs";
		File ffLogs=new File(m_strLogsDir);
		if(!ffLogs.exists())
		{	
			ffLogs.mkdirs();
		}
		m_strLogsDir+="/";
		
		m_strLogFilePath=m_strLogsDir+"xunfeivoice.log";
		
        LogWriter.open(m_strLogFilePath, true);
	
		ShowDbgInfo("xfvoice setDataDir:"+strDataDir);
	}
	
	public void EnableXunFei(boolean bEnable)
	{
		m_bEnableXunFei=bEnable;
	}

	public void init(Activity activityInit)
	{
		ShowDbgInfo("xfvoice init.");
		if(m_bEnableXunFei)
		{
			// The utility is created before the recognizer and the dialog, which both use the same
			// Activity and mInitListener.
			SpeechUtility.createUtility(activityInit, "appid="+xfvoice_android_appid);


			mIat = SpeechRecognizer.createRecognizer(activityInit, mInitListener);

			iatDialog = new RecognizerDialog(activityInit, mInitListener);

		}
	}
	/**
	 * 初始化听写监听。
	 */
	private InitListener mInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			if(m_bEnableXunFei){
				ShowDbgInfo("SpeechRecognizer init() code = " + code);
				if (code != ErrorCode.SUCCESS) {
					ShowDbgInfo("初始化失败,错误码："+code);
				}
			}
		}
	};
	
    private String mEngineType =  "cloud";
    
	// 参数设置
	void setParam(boolean bShowDialog){
		if(m_bEnableXunFei)
		{		
			// 清空参数
			mIat.setParameter(SpeechConstant.PARAMS, null);

			if(!bShowDialog)
			{
				// 设置听写引擎
				mIat.setParameter(SpeechConstant.DOMAIN, "iat");
				mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
			}


			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置方言
			mIat.setParameter(SpeechConstant.ACCENT, "mandarin");

			// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
			mIat.setParameter(SpeechConstant.VAD_BOS, "5000");

			// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
			mIat.setParameter(SpeechConstant.VAD_EOS, "2000");
			// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
			mIat.setParameter(SpeechConstant.ASR_PTT, "1");

			// Dialog mode records from the microphone and saves a copy to a file; otherwise audio
			// comes only from writeAudio calls.
			if(bShowDialog)
			{
				// 设置音频保存路径
				mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, m_strVoiceDatDir+"/wavaudioyy.pcm");
			}
			else
			{
				// 音频由 writeAudio 写入
				mIat.setParameter(SpeechConstant.AUDIO_SOURCE, "-1");         
			}	

			mIat.setParameter(SpeechConstant.ASR_DWA, "1");
		}
	}

	/**
	 * Only logs results, so in dialog mode m_strIatResultAll and the finished flags are not
	 * updated.
	 */
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener(){
		//RecognizerResult包含了语音识别结果内容，isLast 表示是否是最后一条结果，
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());

			
		    if(isLast) {
		    	showTip("iat result Last:"+text);
		    } else {
		    	showTip("iat result:"+text);
		    }
		}

		/**识别回调错误.
		 */
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}

	};
	
	// 听写监听器
		private RecognizerListener recognizerListener = new RecognizerListener() {

			//开始录音
			public void onBeginOfSpeech() {
				showTip("iat 开始说话");
			}

			// An error ends the session as finished but not successful.
			public void onError(SpeechError error) {
				showTip("iat RecognizerListener SpeechError:"+error.getPlainDescription(true));
				OnIatFinished(false);
			}

			public void onEndOfSpeech() {
				// 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
				showTip("iat 结束说话");
			}

			// Partial results are joined in order, so "你好" then "。" gives "你好。"; the last one
			// marks success.
			public void onResult(RecognizerResult results, boolean isLast) {

				String strTxt=JsonParser.parseIatResult(results.getResultString());
				m_strIatResultAll+=strTxt;
				
				if(isLast) {
					showTip("iat 解析：结束:"+m_strIatResultAll);
					OnIatFinished(true);
				} else {
					
				    showTip("iat 解析：部分返回。"+m_strIatResultAll);
				}				
			}

			public void onVolumeChanged(int volume) {
				// 记录当前音量
				ShowDbgInfo("当前正在说话，音量大小：" + volume);
				m_iVolume=volume;
			}

			public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			}
		};
		
		/**
		 * Holds the most recently reported volume.
		 */
		int m_iVolume=0;
		boolean m_isRecognizeFinished=false;
		String m_strIatResultAll="";
		boolean m_isAllRecognized=false;
		
		RecognizerDialog iatDialog;
		/**
		 * Stop and cancel both just reset, discarding any result gathered so far.
		 */
		public void IatStop() {
			showTip("IatStop.");
		   reset();	
		}
		public void IatCancel() {
			showTip("IatCancel.");			
		   reset();
		}
		
		void OnIatFinished(boolean bSuccess)
		{
			m_isRecognizeFinished=true;
			m_isAllRecognized=bSuccess;
		}
		
		/**
		 * Returns 0 on success or when disabled, and -5 when startListening fails, which also
		 * marks the session finished unsuccessfully.
		 */
		public int IatStart(boolean isShowDialog) {
			int iRet=0;
			
			showTip("IatStart.");			
		    reset();
		    
			if(m_bEnableXunFei)
			{
				setParam(isShowDialog);
							
				if(isShowDialog)
				{					
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
				else
				{
					// 开始听写，返回 0 表示成功；其他为错误码
					int ret = mIat.startListening(recognizerListener);
					if (ret != ErrorCode.SUCCESS) {						
						iRet=-5;						
						showTip("IatStart failed.听写失败,错误码：" + ret);
						OnIatFinished(false);
					}				
					else
					{
						iRet=0;
						showTip("IatStart ok.");
					}
				}
			}

			return iRet;
		}
		
		/**
		 * The result and flags are cleared before the SDK session is cancelled.
		 */
		void reset()
		{
			m_isRecognizeFinished=false;
			m_isAllRecognized=false;
			m_strIatResultAll="";
			if(m_bEnableXunFei)
			{
				mIat.cancel();
				if(mIat.isListening())
				{
					mIat.stopListening();
				}
			}
			
		}

		/**
		 * Returns 0 once the audio has been submitted or when disabled, the negative IatStart code
		 * if starting fails, and -1 if the file is missing; the text arrives later through
		 * recognizerListener. For voice id "abc" the file read is the voice directory plus
		 * "abc.pcm".
		 */
		int pcm2Txt(String voice_id) {
			showTip("pcm2Txt start:"+voice_id);
			int iRet=0;
			String strAudioFilePath="";
			File file;
			
			if(!m_bEnableXunFei)
				return iRet;
			
			iRet=IatStart(false);
		    if(iRet<0)
			{	
		    	showTip(String.format("pcm2Txt iat start err voiceid:%s ret:%d.",voice_id,iRet));
				return iRet;
			}
		    
		    strAudioFilePath=m_strVoiceDatDir+voice_id+".pcm";
			ShowDbgInfo(String.format("pcm2Txt strAudioFilePath:%s",strAudioFilePath));
			file = new File(strAudioFilePath);
		
			if(!file.exists())
			{
				ShowDbgInfo(String.format("pcm2Txt not exites.strAudioFilePath:%s",strAudioFilePath));
				OnIatFinished(false);
				iRet=-1;
				return iRet;
			}

			int iLenTotal=0;
			try {
				FileInputStream fis = new FileInputStream(strAudioFilePath);
				// The buffer is sized from available() and filled by one read, sending the whole
				// file in one writeAudio call.
				iLenTotal = fis.available();
				byte[] buf = new byte[iLenTotal]; // 存放音频数据

				DataInputStream dis = new DataInputStream(new BufferedInputStream(
						fis));


					int iRet1 = 0;

					dis.read(buf); // 读取录音文件到缓存
					dis.close();
					iRet1 = mIat.writeAudio(buf, 0, buf.length);
					ShowDbgInfo(String
							.format("writeAudio len:%d iRet:%d", buf.length, iRet1));

					
			}
			catch (Exception e) {
				// Exceptions are only logged; iRet stays 0 and stopListening still runs.
				LogWriter.writeLog2("pcm2Txt exception:" + e.getStackTrace().toString());
				
			}

			// Tells the SDK no more audio follows, so it can return the final result.
			mIat.stopListening();
			ShowDbgInfo(String.format(
					"pcm2Txt all written.iLenTotal:%d strAudioFilePath:%s",
					iLenTotal, strAudioFilePath));

		    return iRet;
		}

		public String getIatResultAll() {
			return m_strIatResultAll;
		}

		public boolean isRecognizeFinished() {
			return m_isRecognizeFinished;
		}

		public boolean isAllRecognized() {
			return m_isAllRecognized;
		}
}
