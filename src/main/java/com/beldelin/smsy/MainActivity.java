/*
 * Hosts a Unity game on Android and exposes public methods that the game calls by name. Login,
 * logout, payment, role data and quit go through the BeldelinProxy singleton, while voice
 * recording and playback go to a Xunfei instance and asset reads go to a Unity3dHelper. onCreate
 * must run first, since it sets m_activity and m_activityManager, starts the SDK, initialises both
 * helpers and registers a battery receiver whose cached readings the getters return. Login and
 * logout results flow back to the game through UnityPlayer.UnitySendMessage to "Main GameObject".
 * Each lifecycle callback is forwarded to BeldelinProxy, and onDestroy releases what onCreate set
 * up.
 */
package com.beldelin.smsy;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.util.Log;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.platform.android.BeldelinToastUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	public static ClipboardManager clipboard = null;
	/**
	 * Prepares a Looper first, so this can be called from a thread that has none, and quits only
	 * that one. The manager is kept in the static field.
	 */
	public	void	copyToClipboard(String str){
		boolean bOwnLooper = Looper.myLooper() == null;
		if(bOwnLooper){
			Looper.prepare();
		}
		// m_activity is assigned in onCreate, so this needs the activity to have been created
		// first.
		clipboard = (ClipboardManager) m_activity.getSystemService(CLIPBOARD_SERVICE);
		ClipData textCd = ClipData.newPlainText("data",str);
			
		clipboard.setPrimaryClip(textCd);
		if(bOwnLooper){
			Looper.myLooper().quit();
		}
	}
	
	Activity m_activity;
	ActivityManager m_activityManager;
	private int m_battery = 0;
	private int m_temperature = 0;
	Xunfei	m_xunfei = new Xunfei();
	Unity3dHelper	m_helper = new Unity3dHelper();
	BatteryReceiver batteryReceiver;
	 
	/**
	 * Arms an RTC alarm that relaunches MainActivity 100 ms from now, then ends the process. The
	 * alarm must be set before System.exit, or nothing would start the app again.
	 * FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request id, so
	 * repeated calls leave only one relaunch pending.
	 */
	void Restart(){
	    Intent mStartActivity = new Intent(getBaseContext(), MainActivity.class);
	    int mPendingIntentId = 123456;
	    PendingIntent mPendingIntent = PendingIntent.getActivity(getBaseContext(), mPendingIntentId, mStartActivity,PendingIntent.FLAG_CANCEL_CURRENT);
	    AlarmManager mgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	    mgr.set(AlarmManager.RTC, System.currentTimeMillis()+100,mPendingIntent);
	    System.exit(0);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initApp and the helpers run, because they and the later SDK callbacks use
		// m_activity as their context.
		m_activity = this;
		m_activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		printPackinfo();
		initApp();
	
		BeldelinProxy.getInstance().setLogoutListener(logoutListener);
		
		Log.i("zyx", "init xunfei");
		m_xunfei.init(this);
		m_helper.init(m_activity);
		
		// The receiver is registered once here and unregistered in onDestroy. Until the first
		// broadcast arrives, GetBattery and GetBatteryTemp return 0.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, intentFilter);
	}
	
	public void initApp(){
		// The package name selects the SDK path. For the one package named here, SDK init is
		// skipped at startup; subclasses override this method entirely.
		if(!"com.beldelin.smsy.uc".equals(getPackageName())){
			initSDk();
		}
	}
	
	void printPackinfo(){
	    PackageInfo info;
		// A lookup failure is only printed, so startup continues without the version log.
		try {
			info = this.getPackageManager().getPackageInfo(getPackageName(),0);
			String packageNames = info.packageName;
			Log.i("zyx", "package:" + packageNames + " versionCode:"+ info.versionCode + " versionName:"+ info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * An inner class so that onReceive can write the activity's battery fields directly. Those
	 * values are read back by GetBattery and GetBatteryTemp.
	 */
	class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
             
        		int level = intent.getIntExtra("level", 0);
        		int scale = intent.getIntExtra("scale", 100);
             
        		// The temperature extra is stored unscaled, exactly as the intent supplies it.
        		m_temperature = intent.getIntExtra("temperature", 0);
        		// Converts to a percentage. For example, level 45 with scale 50 gives 4500/50 =
        		// 90. Integer division truncates, so level 1 with scale 3 gives 33.
        		m_battery = (level*100)/scale;
        	}
        }
	
	}

    @Override
    public void onStop() {
    	Log.i("zyx","onStop");
        // Pause and stop forward to the proxy before the platform call, and resume and restart
        // forward after it. The SDK therefore sees the activity while it is still or already
        // running.
        BeldelinProxy.getInstance().onStop(this);
        super.onStop();
    }
    
    @Override
    public void onResume() {
    	Log.i("zyx","onResume");
        super.onResume();
        BeldelinProxy.getInstance().onResume(this);
    }
    
    @Override
    public void onPause() {
    	Log.i("zyx","onPause");
        BeldelinProxy.getInstance().onPause(this);
        super.onPause();
    }
    
    @Override
    public void onRestart() {
    	Log.i("zyx","onRestart");
        super.onRestart();
        BeldelinProxy.getInstance().onRestart(this);
    }
    
    @Override
    protected void onDestroy() {
    	Log.i("zyx","onDestroy");
        // Teardown runs in reverse of onCreate: the Unity player, Xunfei and the battery receiver
        // are released before the proxy and the platform destroy.
        mUnityPlayer.quit();
        m_xunfei.destroy();
        unregisterReceiver(batteryReceiver);
        BeldelinProxy.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BeldelinProxy.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }
 
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.i("zyx", "key down " + keyCode);
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	Log.i("zyx", "key down back");
        	// Back never reaches the platform handler; it starts Quit and the method still returns
        	// false.
        	Quit();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    // datastring: key,value|key,value|...
    public void SubmitData(String datastring, String rolename){
    	Log.i("zyx","main SubmitData:" + datastring + " rolename:" + rolename);
    	Bundle gameRoleInfo = new Bundle();
    	// Each pair splits on the first two comma fields, so "level,5|zone,3" yields level=5 and
    	// zone=3, and any third field is ignored. A pair without a comma, including an empty
    	// datastring, makes valuearr[1] throw ArrayIndexOutOfBoundsException. A duplicate key
    	// keeps its last value.
    	String[] pairarr = datastring.split("\\|"); 
    	for(int i=0; i < pairarr.length; i++){
    		String[] valuearr = pairarr[i].split("\\,");
    		gameRoleInfo.putString(valuearr[0], valuearr[1]); 
    	}
    	// Written after the pairs, so it overrides any "roleName" pair in datastring.
    	gameRoleInfo.putString("roleName", rolename);
    	BeldelinProxy.getInstance().submitRoleInfo(m_activity,
				gameRoleInfo);
    }
    
    
    /**
     * Does nothing in this class; MainActivityEnMy overrides it with event tracking.
     */
    public void LevelUp(int level){
    	
    }

    /**
     * Shared by Login and Relogin, so both routes end here. On retCode 0 the entity is kept and
     * the game receives "sso,username,userid" as one comma-joined string. Any other code clears
     * the entity and shows retMsg in a toast.
     */
    private Beldelin.LoginListener loginListener = new Beldelin.LoginListener() {
		@Override
		public void onComplete(int retCode, String retMsg, BeldelinEntity data) {
			if (retCode == 0) {
				login_info_entity = data;
				
				String sso = data.getKLSSO();
				String username = data.getUname();
				String userid = data.getUserId();
				Log.i("zyx", String.format("login sucess username:%s userid:%s",  username, userid));
				
				UnityPlayer.UnitySendMessage("Main GameObject", "LoginSuccess", sso + "," + username + "," + userid);
			} else {
				Log.i("zyx", "login err:retCode:" + retCode +"retMsg:" + retMsg);
				login_info_entity = null;
				BeldelinToastUtil.showMessage(m_activity, retMsg);
			}
		}
    };

	/**
	 * Holds the entity from the last successful login; a failed login or a logout sets it back to
	 * null.
	 */
	public BeldelinEntity login_info_entity;
	/**
	 * Registered with the proxy in onCreate. On logout it clears the stored entity and passes
	 * obj.toString() to the game's LoginOut handler.
	 */
	private Beldelin.LogoutListener logoutListener = new Beldelin.LogoutListener() {
		@Override
		public void onLogout(Object obj) {
			Log.i("zyx", "login out" + obj.toString());
			login_info_entity = null;
			UnityPlayer.UnitySendMessage("Main GameObject", "LoginOut", obj.toString());
		}
	};
	/**
	 * Set to true only inside the init callback, so a second initSDk call made before that
	 * callback arrives passes the guard and calls init again.
	 */
	public boolean sdkinitFlag = false;
    public void initSDk(){
    	if(sdkinitFlag){
    		Log.i("zyx", "has init");
    		return;
    	}
    	Log.i("zyx", "begin init sdk");
		BeldelinProxy.getInstance().init(this, new Beldelin.initCallback() {
			@Override
			public void onComplete(int arg0,Object arg1) {
				Log.i("zyx", "init sdk ok:arg0" +arg0 + " arg1:" + arg1);
				sdkinitFlag = true;
			}
		});
    }
    
    public void Login(){
    	Log.i("zyx", "Login");
    	BeldelinProxy.getInstance().doLogin(this, loginListener);
    }
    
    public void Relogin(){
    	Log.i("zyx", "Relogin:");
    	BeldelinProxy.getInstance().reLogin(this, loginListener);
    }
    
    public void SetBeldelinServerId(String serverId){
    	Log.i("zyx", "SetBeldelinServerId:" + serverId);
    	BeldelinProxy.getInstance().setBeldelinServerId(serverId);
    }
    
    public void doPay(String itemname, int price, String mark){
    	Log.i("zyx", "dopay:" + itemname + "price:" + price + "mark:" + mark);
    	// The outcome is only logged; nothing is sent back to the game.
    	BeldelinProxy.getInstance().purchase(m_activity,
				itemname,
				price,
                10,
				mark, new Beldelin.PurchaseDialogListener() {
					@Override
					public void onComplete(int arg0,String arg1) {
						Log.i("zyx", "dopay onComplete:"+ arg0 + "arg1:" + arg1);
					}

				});
    }
    
    public void Quit(){
    	Log.i("zyx", "Quit:");
    	// If the SDK shows its own exit flow, onComplete finishes the activity. If it has none,
    	// onNodialog shows a local confirmation, where the negative button has no listener and
    	// only dismisses.
    	BeldelinProxy.getInstance().exit(this, new Beldelin.ExitCallback() {
			
			@Override
			public void onComplete() {
				finish();
			}
			
			@Override
			public void onNodialog() {
		    	   AlertDialog dialog = new AlertDialog.Builder(m_activity)
		    	    .setTitle("您确定要退出游戏吗？")
		    	    .setNegativeButton(Beldelin.NOTICE_LANAGE_3, null)
		    	   .setPositiveButton(Beldelin.NOTICE_LANAGE_2,  new DialogInterface.OnClickListener() {
		    	      @Override
		    	      public void onClick(DialogInterface dialog, int which) {
		    	    	  finish();
		    	      }
		    	    }).create();
		    	    dialog.show();
			}
		});
    }
    
    public int GetBattery(){
    	return m_battery;
    }
   
    public int GetBatteryTemp(){
    	return m_temperature;
    }
    
    /**
     * getTotalPrivateDirty is in kilobytes for the whole process, and dividing by 1024 gives
     * megabytes, so 51200 KB returns 50.0.
     */
    public float GetThreadMem(){
    	int pid = android.os.Process.myPid();
    	Debug.MemoryInfo[] memoryInfoArray = m_activityManager.getProcessMemoryInfo(new int[]{pid});
    	float usemem;
    	usemem = memoryInfoArray[0].getTotalPrivateDirty()/1024.0f;
    	Log.i("zyx","usemem:" + usemem); 
    	return usemem;
    }
    
    public int GetMaxMem(){
    	// The large memory class, in megabytes, that the system reports for this device.
    	return m_activityManager.getLargeMemoryClass(); 
    }
    
    public void GetSystemMem() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		m_activityManager.getMemoryInfo(mi);
	}
    
    public void initXunFei(String strDataDir){
    	Log.i("xfvoice", "initXunFei");
    	m_xunfei.setDataDir(strDataDir, false);
    }
    
    public byte[] getBytes(String path){
    	return m_helper.getBytes(path);
    }
    
    public String getString(String path){
    	return m_helper.getString(path);
    }
    
    public boolean IsAssertExit(String path){
    	return m_helper.isFileExists(path);
    }
    
    
    /**
     * Maps the active network to a label. Wi-Fi gives "wifi", and otherwise only the subtype is
     * checked: CDMA gives "sTwoG", EVDO 0/A/B give "sThreeG", GPRS and EDGE give "TwoG", and UMTS
     * and HSDPA give "lThreeG". Any other subtype, such as LTE or HSPA, and no active network,
     * both give "none".
     */
    public String GetNetType(){
		ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = connectMgr.getActiveNetworkInfo();
		if(netInfo == null){
			return "none";
		}
		String type = null ;
		if(netInfo.getType()==ConnectivityManager.TYPE_WIFI){
			type = "wifi";
		}else if(netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_CDMA){
			type = "sTwoG";
		}else if(	netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_0 ||
					netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_A ||
					netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EVDO_B){
			type = "sThreeG";
		}else if(	netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS ||
					netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE){
				type = "TwoG";
		}else if(	netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_UMTS ||
					netInfo.getSubtype()==TelephonyManager.NETWORK_TYPE_HSDPA){
			type = "lThreeG";
		}else{
				type = "none";
		}
 
		return type;
    }
    
    
    public void DownLoadAndInstall(String url){
    	Log.i("zyx", "DownLoadAndInstall:" + url);
        Intent i= new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://"+url), "application/vnd.android.package-archive");  
    	startActivity(i);
    }

//xfvoice
    
    public void RecorderCancel(){
    	m_xunfei.RecorderCancel();
    }
    
    public void RecorderStop(){
    	m_xunfei.RecorderStop();
    }
    
    public boolean isRecognizeFinished(){
    	return m_xunfei.isRecognizeFinished();
    }
    
    public boolean isAllRecognized(){
    	return m_xunfei.isAllRecognized();
    }
    
    public void resetAudio(){
    	m_xunfei.resetAudio();
    }   
    
    public int getRecordVolume(){
    	return m_xunfei.getRecordVolume();
    }
    
    /**
     * The flag picks the decoder, and the Xunfei return code is passed back unchanged.
     */
    public int playAudioDataFile(String voice_id, boolean bAAC){
    	if(bAAC)
    		return m_xunfei.playAAC(voice_id);
    	else
    		return m_xunfei.playPCM(voice_id);
    }
    
    public int RecorderStart(String voice_id, int iSeconds, boolean bRecordToFile){
    	return m_xunfei.RecorderStart(voice_id, iSeconds, bRecordToFile);
    }
    
    public boolean RecorderUpdate(){
    	return m_xunfei.RecorderUpdate();
    }
    
    public String getIatResultAll(){
    	return m_xunfei.getIatResultAll();	
    }
    
    public String getAudioPostFix(){
    	return m_xunfei.getAudioPostFix();
    }
    
    /**
     * Unlike playAudioDataFile, this discards the return code from playAAC.
     */
    public void playAAC(String voice_id){
    	m_xunfei.playAAC(voice_id);
    }
    
    public int pcm2AAC(String voice_id){
    	// The bit rate is fixed at 16000 for every conversion.
    	int bitRate = 16000;
    	return m_xunfei.pcm2AAC(m_activity.getBaseContext(), voice_id, bitRate);
    }
    
    public int pcm2Txt(String voice_id){
    	return m_xunfei.pcm2Txt(voice_id);
    }
}
