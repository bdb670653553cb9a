/*
 * Records 16 kHz mono 16-bit PCM from the microphone, keeps it in memory and optionally in a file,
 * and passes it to an XFVoice object for speech recognition. init calls setDataDir, which builds
 * the audio and log directories that every file path here depends on, so it must run first.
 * RecorderStart resets state and creates the recorder. Each RecorderUpdate call reads one buffer,
 * updates the volume index, writes the file, appends the data to audiodataAll and, in streaming
 * mode, feeds XFVoice. RecorderStop releases the recorder and starts recognition from the file.
 * pcm2AAC encodes a saved take to AAC or M4A, and playPCM and playAAC play takes back.
 */
package com.beldelin.smsy;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import com.todoroo.aacenc.AACEncoder;
import com.todoroo.aacenc.AACToM4A;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class Xunfei
{
	private  static String TAG = "xfvoice";
	/**
	 * Static, so every Xunfei instance shares one recorder. Start, stop, cancel, reset and
	 * OnRecordFinished each stop it, release it and set it to null.
	 */
	private static AudioRecord mRecord;
	/**
	 * The same format is used to record, to play back in playPCM and to encode in pcm2AAC, which
	 * passes 1 channel and 16 bits directly.
	 */
	private static int sampleRateInHz = 16000;
	private static int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Read buffer of bufSize bytes, allocated by RecorderStart and set to null by RecorderStop.
	 */
	byte[] m_recorder_audiodata;
	
	XFVoice m_XFVoice = new XFVoice();
	/**
	 * When true, RecorderStart calls IatStart and each read is passed to writeAudio. When false,
	 * recognition runs later from the file through pcm2txtAuto.
	 */
	boolean  m_bWriteAudioOnRecording = false;
	
	 /**
	  * Volume index in the range 0..4 from the latest read. It is 0 when there is no recorder or
	  * nothing was read.
	  */
	 public int m_volume =0;
	private int bufSize = 0;
	private int audioSource = MediaRecorder.AudioSource.MIC;

	int MAX_RECORD_SECONDS = 10;
	/**
	 * Whole seconds elapsed since RecorderStart, recomputed on each RecorderUpdate.
	 */
	int m_iRecordSeconds = 0;
	/**
	 * Every byte read since RecorderStart. It grows on each read, so its length is the sum of all
	 * positive read sizes.
	 */
	byte[] audiodataAll = null;
	/**录音总长度*/
	int m_audiolen = 0;
	/**是否需要录音*/
	boolean m_bRecordNeeded = false;
	/**播放类*/
	PlayTask player = null;
	
	/**
	 * Set by setDataDir. Each directory string ends in "/".
	 */
	String m_strLogsDir;

	String m_strLogFilePath;
	String m_strAudioRecordDir;
	String m_strDataDir;

	/**
	 * Number of reads that returned data. It is used only in debug logs.
	 */
	private int m_iRecordCnt = 0;

	public void destroy()
	{
		LogWriter.writeLog2("xunfeiVoice destroying.");
		m_XFVoice.destroy();
	}
	
	private  void writeLog(String strCatalog,String strTxt)
	{
		LogWriter.writeLog2(String.format("[%s] %s",strCatalog, strTxt));
	}
	 /**
	  * Returns len if LogWriter.writeBytes reports success and 0 otherwise, so
	  * m_recorder_iWriteCnt counts only bytes that were written.
	  */
	 private int writeAudioData(String fileName,byte[] data, int len)
	    {
		 int ret = 0; 
		 if(!LogWriter.writeBytes(fileName, data, len, false))
		 {
			 ret = 0; 	 
		 } else
		 {
			 ret =len;
		 }
		 return ret;
	    }
	 
	/**
	 * Returns -1 if the .pcm file for voice_id is missing. Otherwise it configures a PlayTask with
	 * the recording format, calls execute and returns 0.
	 */
	public int playPCM(String voice_id)
	{
		int ret = 0;
		String strAudioFilePath = getVoiceFilePath(voice_id);
		writeLog("debug",String.format("playPCM strAudioFilePath:%s",voice_id));
		File file = new File(strAudioFilePath);
		if(false == file.exists())
		{
			writeLog("debug",String.format("playAudioDataFile not exites.strAudioFilePath:%s",strAudioFilePath));
			ret = -1;
		} else
		{
			player = new PlayTask();
			player.audioFile = strAudioFilePath;
			player.frequence = sampleRateInHz; 
			player.channelConfig = channelConfig;
			player.audioEncoding = audioFormat; 
			player.execute();
		}
		return ret;
	}
	
	
	 /**
	  * Buckets a level in steps of 20, capped at 4: for example 57 gives 57/20 = 2, and 130 gives
	  * 6, which is capped to 4.
	  */
	 int GetVolumeImageIndex(int iVolume)
	 {
		 int iIdx = 0;
		 iIdx = iVolume/20;
		 if(iIdx >4)
		 {
			 iIdx  = 4;
		 }
		 return iIdx;
	 }
	/**
	 * Averages the absolute values of the first iLen signed bytes and maps the result through
	 * GetVolumeImageIndex. For example, bytes 10 and -30 sum to 40, the mean is 20, and the index
	 * is 1.
	 */
	void updateVolume(byte[] buf,int iLen)
	{
		m_volume = 0;
		if(null == mRecord)
		{
			return;
		}
		// RecorderUpdate calls this before it checks for errors, so this guard also covers
		// negative error codes returned by read.
		if(iLen <=0)
		{
			return;
		}
		long v = 0;
        for (int i=0; i<iLen; i++) 
        { 
        	v += Math.abs(buf[i]);
        }
        int volume = (int)(v / iLen);

        // 平方和
        v = 0;
        for (int i=0; i<iLen; i++) 
        { 
        	v += buf[i]*buf[i];
        } 
        // volume2 and volume3 are only logged. With all-zero data, log10(0) is -Infinity, and the
        // int cast turns it into Integer.MIN_VALUE.
        int volume2 = (int)(10* Math.log10((double)v/iLen));   
        int volume3 = Math.abs((int)((float)v/iLen)/10000) >> 1;
        
        m_volume = GetVolumeImageIndex(volume);
        showDebugLog(String.format("volume:%d volume2:%d volume3:%d idx:%d.",volume,volume2,volume3,m_volume));
	}
	public int getRecordVolume()
	{
		return m_volume;
	}

	/**
	 * Per-take state that RecorderStart sets and RecorderUpdate reads.
	 */
	long m_recorderliTimeBegin = 0;
	long m_recorderliLastSec = 0;
	boolean m_recorder_bRecordToFile=false;
	int m_recorder_iWriteCnt = 0;
	String m_recorder_strAudioFilePath = "";
	

	/**
	 * Reads up to bufSize bytes per call. Returns false after ERROR_INVALID_OPERATION or any
	 * exception, by which point OnRecordFinished has already released the recorder. With no
	 * recorder it does nothing and returns true.
	 */
	public boolean RecorderUpdate() 
	{
    	boolean bStillRead = true;
    	
    	if (mRecord != null) 
    	{
    		long liNow = System.currentTimeMillis();
        	// Integer division truncates, so 2500 ms gives second 2.
        	long liSecond = (liNow - m_recorderliTimeBegin)/1000;
        	
        	m_iRecordSeconds  = (int)liSecond;
        	
        	if(liSecond != m_recorderliLastSec)
        	{
        		m_recorderliLastSec = liSecond;
        		showDebugLog(String.format("second:%d.",m_recorderliLastSec ));
        	}
			try
			{
				int readsize = mRecord.read(m_recorder_audiodata, 0, bufSize);	//数组用来保存数据
				
				updateVolume(m_recorder_audiodata,readsize);
				// Only ERROR_INVALID_OPERATION ends reading. Other negative codes and zero-length
				// reads are logged, and reading continues.
				if (readsize != AudioRecord.ERROR_INVALID_OPERATION)
				{
					if(readsize>0)
					{
						m_iRecordCnt++;
						
						if(m_recorder_bRecordToFile)
						{
							// Order per read: append to the file, add to the in-memory copy, then
							// stream to XFVoice if streaming is enabled.
							m_recorder_iWriteCnt += writeAudioData(m_recorder_strAudioFilePath,m_recorder_audiodata,readsize);
						}
						
						audiodataAll = AppendVoiceData(audiodataAll,m_recorder_audiodata,readsize);
						
						if(m_bWriteAudioOnRecording == true)
						{
							int iRet = m_XFVoice.writeAudio(m_recorder_audiodata,readsize);
							showDebugLog(String.format("read readsize:%d state:%d iIdx:%d.writeAudio ret:%d.",readsize, mRecord.getState(),m_iRecordCnt,iRet ));
						}
					} else
					{
						showDebugLog(String.format("read readsize:%d state:%d iIdx:%d.",readsize, mRecord.getState(),m_iRecordCnt ));
					}
				} else
				{
					bStillRead = false;
					showDebugLog(String.format("read error.readsize:%d state:%d iIdx:%d.",readsize, mRecord.getState(),m_iRecordCnt ));
					OnRecordFinished(bStillRead);
				}
			}catch(Exception e) {
				bStillRead = false;
				showErr("RecorderUpdate an error occured :"+e.getMessage()+".");
				OnRecordFinished(bStillRead);
			}catch(final Throwable ex)
			{
				bStillRead = false;
				showErr("RecorderUpdate read exception."+Log.getStackTraceString(ex));
				//close reader if exception occured
				OnRecordFinished(bStillRead);
        	}
			
				
        }
    	return bStillRead;
    }
    
	/**
	 * bInit changes only the log text. Until this runs, m_strAudioRecordDir is null, and string
	 * concatenation makes getVoiceFilePath return a path starting with "null".
	 */
	public void setDataDir(String strDataDir,Boolean bInit)
    {		
    	m_strDataDir = strDataDir;
    	if(bInit)
    	{
    		Log.i(TAG,"xunfeiVoice init setDataDir.strDataDir:"+strDataDir);
    	}else
    	{
    		Log.i(TAG,"xunfeiVoice setDataDir.strDataDir:"+strDataDir);
    	}
    	m_strAudioRecordDir = m_strDataDir + "/voicedata";
		File ffAudio = new File(m_strAudioRecordDir);
		if(false == ffAudio.exists())
		{
			ffAudio.mkdirs();
		}
		m_strAudioRecordDir = m_strAudioRecordDir +"/";
		
		m_strLogsDir = m_strDataDir + "/logs";
		File ffLogs = new File(m_strLogsDir);
		if(false == ffLogs.exists())
		{
			ffLogs.mkdirs();
		}
		m_strLogsDir = m_strLogsDir +"/";
		
		m_strLogFilePath = m_strLogsDir + "xunfeivoice.log";

		// The log file is opened only after the logs directory has been created.
		LogWriter.open(m_strLogFilePath, true);
		
		
		if(bInit)
    	{
	        Log.i(TAG,"xunfeiVoice init setDataDir ok.strDataDir:"+strDataDir);
	        

    		LogWriter.writeLog2("xunfeiVoice init .setDataDir.dataDir:"+m_strDataDir);
    	}else
    	{
	        Log.i(TAG,"xunfeiVoice  setDataDir ok.strDataDir:"+strDataDir);
			LogWriter.writeLog2("xunfeiVoice setDataDir.dataDir:"+m_strDataDir);
    	}
		// XFVoice receives the base directory unchanged, not the voicedata subdirectory.
		m_XFVoice.setDataDir(strDataDir);
		
    }
    /**
     * Uses the app's external cache directory as the data directory. If getExternalCacheDir
     * returns null, the resulting exception is caught and logged and setDataDir is not called, but
     * m_XFVoice.init has already run.
     */
    public void init(Activity activity)
    {
    	LogWriter.writeLog2("xunfei init 11.");
    	m_XFVoice.init(activity);
		try
        {
			File ff = activity.getExternalCacheDir();
			String strDataDir = ff.getPath();
			
			if(false == ff.exists())
			{
				ff.mkdirs();
			}
			setDataDir(strDataDir,true);
			
        }
        catch(Exception e)
        {
	      Log.i(TAG,"exception Exception e:"+e.getMessage()+".");
        }
		

    }
    
    /**
     * Unlike RecorderStop, this skips recognition and cancels XFVoice. audiodataAll is left as it
     * is.
     */
    public void RecorderCancel()
    {
    	m_bRecordNeeded = false;
    	showTip("RecordCancel");
    	if (mRecord != null)
    	{
	    	mRecord.stop();
	    	mRecord.release();
	    	mRecord = null;
    	}
    	
		m_XFVoice.IatCancel();
    	
    }
    /**
     * Releases the recorder and resets XFVoice without starting recognition.
     */
    public void resetAudio()
    {
    	writeLog("debug","resetAudio");
    	if (mRecord != null)
    	{
	    	mRecord.stop();
	    	mRecord.release();
	    	mRecord = null;
    	}
    	
    	m_XFVoice.reset();
    	m_bRecordNeeded = false;
    }
    /**
     * m_audiolen becomes the number of bytes captured. For example, 3 s at 16000 Hz with 2 bytes
     * per sample gives 96000.
     */
    public void RecorderStop()
    {
    	m_bRecordNeeded = false;
    	showTip("RecorderStop");
    	if (mRecord != null)
    	{
	    	mRecord.stop();
	    	mRecord.release();
	    	mRecord = null;
    	}

    	showDebugLog(String.format("RecorderStop second:%d voiceLen:%d ." ,m_recorderliLastSec,audiodataAll!=null?audiodataAll.length:0));
		
		m_recorder_audiodata = null;
		
		m_audiolen=audiodataAll!=null?audiodataAll.length:0;
    	pcm2txtAuto();
    }
    

	boolean m_bM4A = false;
	
	String m_strLastStartVoiceId = "";
	//iSeconds：录音的最大秒数
    public int RecorderStart(String voice_id,int iSeconds,boolean bRecordToFile)
    {
        m_strLastStartVoiceId = voice_id;
    	int iRet = 0;
        try
		{
        	
        	m_recorder_bRecordToFile = bRecordToFile;
        	
        	LogWriter.writeLog2("RecorderStart x1.");
        	
        	m_audiolen=0;
        	m_recorder_iWriteCnt = 0;
        	m_iRecordCnt = 0;

        	m_recorder_strAudioFilePath = getVoiceFilePath(voice_id);
        	// An earlier file for the same voice_id is deleted only when this take will be written
        	// to a file.
        	if(bRecordToFile)
        	{
			    File file = new File(m_recorder_strAudioFilePath);
			    if(file.exists())
			    {
			    	file.delete();
			    }
        	}
			//recorder stopped or not started
			showDebugLog("RecorderStart x2");
			m_iRecordSeconds = 0;
			MAX_RECORD_SECONDS = iSeconds;
			
			// A recorder left over from an earlier take, possibly started by another instance, is
			// released before a new one is created.
			if(mRecord != null)
			{
				mRecord.stop();
				mRecord.release();
				mRecord = null;
			}
			
			m_XFVoice.reset();
			showDebugLog("RecorderStart x3");
			bufSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,audioFormat);     
			mRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufSize);
			
			showDebugLog(String.format("RecorderStart bufSize:%d.",bufSize));
			audiodataAll = null;
			
			//开始录音
			m_bRecordNeeded = true;
            
			m_recorderliTimeBegin = System.currentTimeMillis();
            m_recorderliLastSec = 0;
            m_iRecordCnt = 0;
            m_recorder_audiodata=new byte[bufSize];
            // IatStart must succeed before startRecording. On failure the recorder is released and
            // never started.
            if(m_bWriteAudioOnRecording == true)
            {
	            iRet = m_XFVoice.IatStart(false);
	            if(iRet < 0)
	            {
	        		showErr("recorder failed iatstart.");
				    //close reader on failure
				    OnRecordFinished(false);
					return iRet;
	            }
            }
			mRecord.startRecording();
			iRet = 0;
        }catch(Exception e)
		{
			showErr("RecorderStart an error occured :"+e.getMessage()+".");
		    //close reader on failure
		    OnRecordFinished(false);
		    iRet = -10;
		}
		
		return iRet;
    
    }
    /**
     * Builds the .pcm path for voice_id inside the voicedata directory that setDataDir created.
     */
    String getVoiceFilePath(String voice_id)
    {
    	return m_strAudioRecordDir+voice_id+".pcm";
    }
    
    private void showErr(String str )
    {
    	LogWriter.writeLog2("showErr:"+str);
    }
  
    private void showDebugLog(String str )
    {
    	LogWriter.writeLog2("showDebugLog:"+str);
    }
  
    private void showTip(String str  )
    {
    	LogWriter.writeLog2("showTip:"+str);
    }
    
    
	/**
	 * Returns a new array of the old length plus iLen, for example 4000 + 1280 = 5280. The first
	 * call copies only the first iLen bytes of audiodata.
	 */
	byte[]  AppendVoiceData(byte[] audiodataAll,byte[] audiodata,int iLen)
	{
    	byte[]  adNew;
    	
			
			if(audiodataAll!= null)
			{
				adNew = new byte[audiodataAll.length + iLen];
				
				for(int i=0;i<audiodataAll.length;i++)
				{
					adNew[i]=audiodataAll[i];
				}
				for(int i = 0;i<iLen;i++)
				{
					adNew[i + audiodataAll.length]=audiodata[i];
				}
			}else
			{
				adNew = Arrays.copyOf(audiodata, iLen);
			}
			
		return adNew;
		
    }
	    
    /**
     * Only releases the recorder. The captured audio, the write count and the XFVoice state are
     * unchanged.
     */
    void OnRecordFinished( boolean bOK)
    {

		showTip("OnRecordFinished.");
    	if (mRecord != null)
    	{
	    	mRecord.stop();
	    	mRecord.release(); // /释放资源
	    	mRecord = null;
    	}
    	

    }
    
	/**
	 * Reads the whole .pcm file and encodes it to .aac at bitRate (1 channel, sampleRateInHz, 16
	 * bits). When m_bM4A is set it also writes a .m4a file. Returns 0, -10 if the source is
	 * missing, -20 if reading fails, or -5 if the M4A conversion fails.
	 */
	public int pcm2AAC(Context ctx,String voice_id,int bitRate)
	{
		int ret = 0;
    	String srcFile = m_strAudioRecordDir+ "/" +voice_id + ".pcm";
        String targetAAC = m_strAudioRecordDir + "/" +voice_id + ".aac";
        String targetM4A = m_strAudioRecordDir + "/" +voice_id + ".m4a";
        
        File f = new File(srcFile);
        if(false == f.exists())
        {
        	ret = -10;
        } else
        {
        	byte[] data ; 
        	try 
        	{
        		DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
        		int iLen = dis.available();
	            data = new byte[iLen];
	            dis.read(data, 0, iLen);
	        	dis.close();
        		
        	} catch(Exception e)
        	{
        		 ret = -20;
        		 showErr("pcm2AAC Exception："+e.getMessage());
        		 return ret;
        	}
        	
        	
            AACEncoder encoder = new AACEncoder();

            // The encoder is always uninitialized after encoding, so the .aac file is finished
            // before any M4A conversion reads it.
            encoder.init(bitRate,  1,  sampleRateInHz, 16, targetAAC);
            encoder.encode(data);
            encoder.uninit();
            
            if(m_bM4A)
            {
            	 try {
	 				new AACToM4A().convert(ctx,targetAAC, targetM4A);
	 			} catch (IOException e) {
	 				showErr("error converting aac=>m4a："+e.getMessage());
	 				ret = -5;
	 				
	 			}
            }
        }        
        return ret;
	}

	/**
	 * Returns the extension that playAAC uses to locate the encoded file.
	 */
	public String getAudioPostFix()
	{
		String strPostFix = "aac";
		if(m_bM4A)
		{
			strPostFix = "m4a";
		}
		return strPostFix;
	}
	/**
	 * The extension comes from m_bM4A, so it must match the setting used when pcm2AAC produced the
	 * file. Returns -10, -20 or -30 according to the exception caught. The player is released when
	 * the clip completes or fails to start.
	 */
	public int playAAC(String voice_id)
	{
		int ret = 0;
        
        String strPath = m_strAudioRecordDir + "/" +voice_id + "."+getAudioPostFix();

        final MediaPlayer mediaPlayer = new MediaPlayer();

        writeLog("debug",String.format("playAAC voice_id:%s",voice_id));
        try 
        {

			// If the file is missing or unreadable, setDataSource or prepare throws an
			// IOException, which leads to -30.
			mediaPlayer.setDataSource(strPath);
			// 装载媒体资源
			mediaPlayer.prepare();  
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			// 开始播放
			mediaPlayer.start();
			
		} catch (IllegalArgumentException e) 
		{
			showErr("playAAC IllegalArgumentException："+e.getMessage());
			ret = -10;
		}catch (IllegalStateException e) 
		{
			showErr("playAAC IllegalStateException："+e.getMessage());
			ret = -20;
		}
        catch (IOException e) 
		{
			showErr("playAAC IOException："+e.getMessage());
			ret = -30;
		}
        if(ret != 0)
        {
        	mediaPlayer.release();
        }
        return ret;
	}
    
    /**
     * These methods only forward to the per-instance m_XFVoice, which RecorderStart resets and
     * RecorderCancel cancels.
     */
    public int pcm2Txt(String voice_id)
    {
		return m_XFVoice.pcm2Txt(voice_id);
    }
    
    public String getIatResultAll()
    {
       return m_XFVoice.getIatResultAll();
    }
   
	
    public boolean isRecognizeFinished()
    {
    	return m_XFVoice.isRecognizeFinished();
    }
    public boolean isAllRecognized()
	{
		return m_XFVoice.isAllRecognized();
	}
	
	/**自动调用iat来转换voicedata为文字 */
	void pcm2txtAuto()
    {
    	if(m_bWriteAudioOnRecording == false)
        {
    		m_XFVoice.pcm2Txt(m_strLastStartVoiceId);
        }
    }
}
