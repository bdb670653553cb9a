/*
 * Specialises the game host for a build that also drives BeldelinSNS. initApp records the install
 * and a conversion before starting the SDK, with no package check. initSDk chains BeldelinSNS
 * startup onto the Beldelin init callback, so the social SDK starts only after the main SDK.
 * SubmitData sends role data to BeldelinSNS instead of BeldelinProxy, LevelUp reports level
 * events, and show opens the social panel. Lifecycle forwarding still runs through the parent's
 * overrides.
 */
package com.beldelin.smsy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinProxy;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterPositionEnum;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show.FacebookCenterShowRespondBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRequestBean;
import com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo.FacebookCenterUpdateRoleInfoRespondBean;
import com.beldelin.sns.core.BeldelinSNS;
import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;
import com.beldelin.sns.net_engine.my_network_engine.IRespondBeanAsyncResponseListener;
import com.beldelin.sns.net_engine.my_network_engine.net_error_handle.BeldelinSNSErrorBean;

import java.util.HashMap;
import java.util.Map;

/**
 * This variant sends attribution and conversion events and drives BeldelinSNS alongside the Beldelin
 * SDK. Its exit prompt is in English.
 */
public class MainActivityEnMy extends MainActivity {
	@Override
	public void initApp(){
		Log.i("zyx", "MainActivityEnMy initApp ");
		// Tracking is sent before initSDk, so it does not wait for the Beldelin SDK to finish.
		AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
		AppsFlyerLib.sendTracking(getApplicationContext());
		AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
				"YOUR_CONVERSION_ID", "YOUR_CONVERSION_LABEL", "0.00", false);
		
		initSDk();
	}
	
    /**
     * Every call sends af_level_achieved with the level. The nine milestone levels (2, 5, 10, 20,
     * 30, 50, 60, 75 and 85) also send a named event. Level 10 therefore produces two events, and
     * level 11 produces one.
     */
    public void LevelUp(int level){
    	Log.i("zyx", "LevelUp:" + level );
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	eventValue.put("af_level", level);
		AppsFlyerLib.trackEvent(this, "af_level_achieved", eventValue);
		
    	if(level == 2){
    		AppsFlyerLib.trackEvent(this, "LV2_game", null);
    	}else if(level == 5){
    		AppsFlyerLib.trackEvent(this, "LV5_game", null);
    	}else if(level == 10){
    		AppsFlyerLib.trackEvent(this, "LV10_game", null);
    	}else if(level == 20){
    		AppsFlyerLib.trackEvent(this, "LV20_game", null);
    	}else if(level ==30){
    		AppsFlyerLib.trackEvent(this, "LV30_game", null);
    	}else if(level == 50){
    		AppsFlyerLib.trackEvent(this, "LV50_game", null);
    	}else if(level == 60){
    		AppsFlyerLib.trackEvent(this, "LV60_game", null);
    	}else if(level == 75){
    		AppsFlyerLib.trackEvent(this, "LV75_game", null);
    	}else if(level ==85){
    		AppsFlyerLib.trackEvent(this, "LV85_game", null);
    	}
    }
    
	public void SubmitData(String datastring, String rolename) {
		Log.i("zyx", "facebook SubmitData:" + datastring + " rolename:"
				+ rolename);
		// Only the second field of the first two pairs is used; their keys are ignored.
		// "id,1001|lv,12|x,y" gives ROLE_ID 1001 and ROLE_LEVEL 12 and drops the third pair. Fewer
		// than two pairs, or a pair without a comma, throws ArrayIndexOutOfBoundsException.
		Map<BeldelinSNSRoleInfoEnum, String> roleInfos = new HashMap<BeldelinSNSRoleInfoEnum, String>();
		String[] pairarr = datastring.split("\\|");
		String[] valuearr = pairarr[0].split("\\,");
		roleInfos.put(BeldelinSNSRoleInfoEnum.ROLE_ID, valuearr[1]);
		valuearr = pairarr[1].split("\\,");
		roleInfos.put(BeldelinSNSRoleInfoEnum.ROLE_LEVEL, valuearr[1]);
		roleInfos.put(BeldelinSNSRoleInfoEnum.ROLE_NAME,
				rolename);
		FacebookCenterUpdateRoleInfoRequestBean updateRoleInfoRequestBean = new FacebookCenterUpdateRoleInfoRequestBean(
				roleInfos);
		// This does not call super, so in this variant BeldelinProxy.submitRoleInfo is never
		// reached. Success and failure are only logged.
		BeldelinSNS.getInstance.requestCommand(updateRoleInfoRequestBean,
				new IRespondBeanAsyncResponseListener<FacebookCenterUpdateRoleInfoRespondBean>() {
					@Override
					public void onSuccess(
							FacebookCenterUpdateRoleInfoRespondBean respondBean) {
						Log.i("zyx", "facebook put roleinfo ok");
					}

					@Override
					public void onFailure(BeldelinSNSErrorBean errorBean) {
						Log.i("zyx", "facebook put roleinfo error:"
								+ errorBean.getMsg());
					}
				});
	}

	/**
	 * The View parameter is unused, which lets the method serve as a layout click handler. It asks
	 * BeldelinSNS to show the panel at LEFT_CENTER, and the result is only logged.
	 */
	public void show(View view) {
		Log.i("zyx", "facebook show");
		FacebookCenterShowRequestBean requestBean = new FacebookCenterShowRequestBean(
				this, FacebookCenterPositionEnum.LEFT_CENTER);
		BeldelinSNS.getInstance.requestCommand(requestBean,
				new IRespondBeanAsyncResponseListener<FacebookCenterShowRespondBean>() {
					@Override
					public void onSuccess(
							FacebookCenterShowRespondBean respondBean) {
						Log.i("zyx", "facebook show  ok");
					}

					@Override
					public void onFailure(BeldelinSNSErrorBean errorBean) {
						Log.i("zyx", "facebook show  error:"
								+ errorBean.getMsg());
					}
				});
	}

	@Override
	public void initSDk() {
		// The same guard as the parent's, with the same limit: the flag is set only when the
		// Beldelin callback arrives.
		if (this.sdkinitFlag) {
			Log.i("zyx", "has init");
			return;
		}
		Log.i("zyx", "begin init sdk");
		BeldelinProxy.getInstance().init(this, new Beldelin.initCallback() {
			@Override
			public void onComplete(int retCode, Object retMsg) {
				Log.i("zyx", "init sdk ok:arg0" + retCode);
				// BeldelinSNS starts only after the Beldelin SDK reports back. The hasInited check
				// keeps repeated Beldelin callbacks from initialising it twice.
				sdkinitFlag = true;
				if (BeldelinSNS.getInstance.hasInited()) {
					Log.i("zyx", "BeldelinSNS has inited");
					return;
				}
				Log.i("zyx", "init BeldelinSNS");
				BeldelinSNS.getInstance.initSDK(MainActivityEnMy.this,
						new IRespondBeanAsyncResponseListener<String>() {
							/**
							 * 初始化BeldelinSNS SDK 成功回调
							 */
							@Override
							public void onSuccess(String successBean) {
								Log.i("zyx", "init BeldelinSNS ok");
							}

							/**
							 * 初始化BeldelinSNS SDK 失败回调
							 * 
							 * @param errorBean
							 *            错误对象
							 */
							@Override
							public void onFailure(
									BeldelinSNSErrorBean errorBean) {
								// The failure is only logged with its code and message.
								// sdkinitFlag stays true, so a later initSDk call returns early
								// and BeldelinSNS is not retried from here.
								Log.i("zyx",
										"\ufffd\ufffd\ufffd\ufffd\ufffd\u7f7bSDK\ufffd\ufffd\u02bc\ufffd\ufffd\u02a7\ufffd\ufffd,\u052d\ufffd\ufffd----->"
												+ "\n"
												+ "code: "
												+ errorBean.getCode()
												+ "\n"
												+ "msg:"
												+ errorBean
														.getMsg());
							}
						});

			}
		});
	}

	public void Quit() {
		Log.i("zyx", "facebook Quit:");
		// Mirrors the parent's exit flow. The only change is the English title of the fallback
		// dialog.
		BeldelinProxy.getInstance().exit(this, new Beldelin.ExitCallback() {

			@Override
			public void onComplete() {
				MainActivityEnMy.this.finish();
			}

			@Override
			public void onNodialog() {
				AlertDialog dialog = new AlertDialog.Builder(m_activity)
						.setTitle("Quit the game?")
						.setNegativeButton(Beldelin.NOTICE_LANAGE_3, null)
						.setPositiveButton(Beldelin.NOTICE_LANAGE_2,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										MainActivityEnMy.this.finish();
									}
								}).create();
				dialog.show();
			}
		});
	}

	@Override
	public void onRestart() {
		
		Log.i("zyx", "facebook onRestart");
		// super still forwards to BeldelinProxy.onRestart, so only the log differs.
		super.onRestart();
	}

	@Override
    public void onStop() {
		Log.i("zyx", "facebook onStop");
		// super still forwards to BeldelinProxy.onStop before the platform stop.
		super.onStop();
	}
}
