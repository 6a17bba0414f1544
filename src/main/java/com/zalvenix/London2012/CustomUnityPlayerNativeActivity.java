package com.zalvenix.London2012;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.feelingk.iap.IAPActivity;
import com.feelingk.iap.IAPLib;
import com.feelingk.iap.IAPLibSetting;
import com.feelingk.iap.net.ItemAuth;
import com.feelingk.iap.net.ItemAuthInfo;
import com.feelingk.iap.net.ItemUse;
import com.unity3d.player.UnityPlayer;

/**
 * Native-activity host for the Unity player, with the same in-app purchase bridge and callbacks as
 * CustomUnityPlayerActivity.
 */
public class CustomUnityPlayerNativeActivity extends IAPActivity {

	protected UnityPlayer mUnityPlayer;

	/**
	 * Null until onCreate finishes. It then points at the newest created activity.
	 */
	public static CustomUnityPlayerNativeActivity _instance = null;

	public String sendMsgObjName;
	public String PID;
	public String __PPPID;
	public String __TID;
	public String __BPDATA;
	public String __SENDBPDATA;
	public String __PCData;

	String AppID;
	String BP_IP = null;
	int BP_Port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The player and the no-title request both come before the base onCreate, so the window
		// feature is requested before any content exists.
		mUnityPlayer = new UnityPlayer(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
        getWindow().takeSurface(null);

		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Sets the window to a 16-bit RGB_565 pixel format.
		getWindow().setFormat(PixelFormat.RGB_565);

		// Check setting of preferences for window creation flags (fullscreen)
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
			getWindow()
					.setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// If gles_mode is not set, mode 1 is used.
		int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
		mUnityPlayer.init(
				glesMode,
				false);

		View playerView = mUnityPlayer.getView();
		// The player view becomes the content only after init.
		setContentView(playerView);
		playerView.requestFocus();

		// Set last, so the static reference never exposes a half-built activity.
		_instance = this;
	}

	// Quit Unity
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Unity is stopped after the base teardown.
		mUnityPlayer.quit();
	}

	// Pause Unity
	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
	}

	// Resume Unity
	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
	}

	// Notify Unity of the configuration change.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key results come from the player, so keys it does not consume fall through.
		return mUnityPlayer.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	// 뒤로가기 버튼은 무시한다
	@Override
	public void onBackPressed()
	{

	}


	public void _popPurchaseDlg( String _pID, String _pppID, String pName, String pTID, String pBPData) {
		// Stored on the calling thread before the dialog is posted, for later use by
		// onItemQueryComplete and onItemPurchaseComplete.
		__TID = pTID;
		__BPDATA = pBPData;
		__PPPID = _pppID;
		this.runOnUiThread(new Runnable() {
			  public void run() {
					PID = _pID;
					// A null or empty name goes to the dialog as null.
					if (pName != null && pName.length() > 0) {
						popPurchaseDlg(_pID, pName, pTID, pBPData);
					} else {
						popPurchaseDlg(_pID, null, pTID, pBPData);
					}
			  }
		});
	}
	
	public void _sendItemAuth(String _pID) {
		// PID is set before the request, so onItemAuthInfo reports this id.
		PID = _pID;
		this.runOnUiThread(new Runnable() {
			  public void run() {
				 
				  sendItemAuth(_pID);
			  }
		});
	}
	public void _sendItemWholeAuth() {	
		this.runOnUiThread(new Runnable() {
			  public void run() {
				 
				  sendItemWholeAuth();
			  }
		});
	}
	
	/**
	 * PID is left unchanged, so auth info keeps the previous id.
	 */
	public void _sendItemUse(String _pID) {
		this.runOnUiThread(new Runnable() {
			  public void run() {
				 
				  sendItemUse(_pID);
			  }
		});
	}
	
	
	//inapp
	IAPLib.OnClientListener mClientListener = new IAPLib.OnClientListener() {
		/**
		 * Trigger.<br>
		 * onItemQueryComplete() - 게임으로 부터 BP Data를 IAP로 전송하여 BP Data를 Server에 전달합니다.<br>
		 * onItemPurchaseComplete() - 결제 완료 후, IAP SDK로 부터 게임으로 TID정보 전달합니다.<br>
		 * onWholeQuery() - ItemAuth 함수 호출 결과 값을 받습니다.<br>
		 * onItemUseQuery() - ItemUse 함수 호출 결과 값을 받습니다.<br>
		 * onItemAuthInfo() - ItemAuth 함수 호출 결과 값을 받습니다.<br>
		 * onError(..) - IAP SDK 사용중에 발생한 에러를 받습니다.( Dialog를 제외한 에러 )<br>
		 * onDlg ##( ) - 각 종 Dialog가 pop 된 후, 취소할 경우 return 됩니다.<br>
		 */
		/**************************************************************************
		 * onItemQueryComplete
		 * 
		 * 기능 : 게임으로 부터 받은 BP Data를 IAP로 전달하고, 그 응답을 '}' 앞까지 잘라
		 * 게임으로 전달합니다.
		 * 
		 *************************************************************************/
		@Override
		public Boolean onItemQueryComplete() {
			// Needs __BPDATA from an earlier _popPurchaseDlg. It is encoded with the platform
			// default charset.
			byte[] pBPData = __BPDATA.getBytes();
			byte[] bpRet = sendBPData(pBPData);

			__SENDBPDATA = new String(bpRet);
			// Keeps the text before the first '}', without the brace. For example, "ab}cd" becomes
			// "ab". With no '}', the full response is sent.
			int i = __SENDBPDATA.indexOf('}');
			if (i != -1) {
				__SENDBPDATA = __SENDBPDATA.substring(0, i);
			}

			UnityPlayer.UnitySendMessage(sendMsgObjName,
					"OnItemQueryComplete", __SENDBPDATA);
			return true;
		}
		/**************************************************************************
		 * onItemPurchaseComplete
		 * 
		 * 기능 : 결제 완료 후 PID, PPPID, BP 응답, 트랜잭션 ID를 '$'로 이어 게임으로 전달합니다.
		 * 
		 *************************************************************************/
		@Override
		public void onItemPurchaseComplete() {
			// Four '$'-joined fields. For example, "p1", "q", "x" and "t" give "p1$q$x$t". A null
			// value prints as "null", and a '$' within a value shifts the fields.
			__PCData = String.format("%s$%s$%s$%s", PID, __PPPID, __SENDBPDATA, __TID);
			UnityPlayer.UnitySendMessage(sendMsgObjName,
					"OnItemPurchaseComplete", __PCData);
		}
		/**************************************************************************
		 * onWholeQuery
		 * 
		 * 기능 : ItemAuth 조회 결과를 토스트로 표시합니다.
		 * 
		 *************************************************************************/
		@Override
		public void onWholeQuery(ItemAuth[] pReturn) {
			String pStr = "";
			// An empty result array shows an empty toast.
			int count = pReturn.length;
			for (int i = 0; i < count; i++) {
				pStr += pReturn[i].pId + " : " + pReturn[i].pName + "\n";
			}
			ShowToast(getApplicationContext(), pStr);
		}
		/**************************************************************************
		 * onItemUseQuery
		 * 
		 * 기능 : ItemUse 조회 결과를 토스트로 표시합니다.
		 * 
		 *************************************************************************/
		@Override
		public void onItemUseQuery(ItemUse pItem) {
			String pStr = "";
			pStr += pItem.pId + " : " + pItem.pName + " : " + pItem.pCount;
			ShowToast(getApplicationContext(), pStr);
		}
		/**************************************************************************
		 * onItemAuthInfo
		 * 
		 * 기능 : 아이템 인증 정보(PID, 개수, 만료일, 토큰)를 게임으로 전달합니다.
		 * 
		 *************************************************************************/
		@Override
		public void onItemAuthInfo(ItemAuthInfo pItemAuth ) {
			String pStr;
			// A missing token becomes the literal "null", keeping four comma fields, for example
			// "p1,3,<date>,null".
			if (pItemAuth.pToken != null) {
				// PID is the stored field, not taken from pItemAuth. pExpireDate is always
				// converted.
				pStr = String.format("%s,%d,%s,%s", PID, pItemAuth.pCount, new String(pItemAuth.pExpireDate), new String(pItemAuth.pToken));
				
			}
			else
			{
				pStr = String.format("%s,%d,%s,null", PID, pItemAuth.pCount, new String(pItemAuth.pExpireDate));
				
			}
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnItemAuthInfo", pStr);
		}
		/**************************************************************************
		 * onError
		 * 
		 * 기능 : 에러 코드와 상세 코드를 게임으로 전달합니다.( Dialog를 제외한 에러 )
		 * 
		 *************************************************************************/
		@Override
		public void onError(int errorcode, int detailCode) {
			 // Sent as "errorcode,detailCode", for example "3,12".
			 String pStr = String.format("%d,%d", errorcode, detailCode);
			 UnityPlayer.UnitySendMessage(sendMsgObjName, "OnError", pStr);		
			switch (errorcode) {
			default:
				break;
			}
		}

		/**************************************************************************
		 * onDlg ##
		 * 
		 * 기능 : Dialog 에러 및 취소 이벤트를 게임으로 전달합니다.
		 * 
		 *************************************************************************/
		@Override
		public void onDlgError() {
			// Dialog callbacks pass an empty message argument.
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnDlgError", "");
		}

		@Override
		public void onDlgPurchaseCancel() {
			UnityPlayer
					.UnitySendMessage(sendMsgObjName, "OnDlgPurchaseCancel", "");
		}

		@Override
		public void onJuminNumberDlgCancel() {
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnJuminNumberDlgCancel", "");
		}

		@Override
		public void onDlgAutoPurchaseInfoCancel() {
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnDlgAutoPurchaseInfoCancel", "");
		}
		
		@Override
		public void onJoinDialogCancel() {
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnJoinDialogCancel", "");
		}
		
		@Override
		public void onPurchaseDismiss() {
			UnityPlayer.UnitySendMessage(sendMsgObjName, "OnPurchaseDismiss", "");
		}
	};
	
	/**
	 * Sets the Unity object that all callbacks message, so call this before any purchase request.
	 */
	public void initIAP(String objName, String appID, String bpIP, int bpPort) {
		sendMsgObjName = objName;
		AppID = appID;
		BP_IP = bpIP;
		BP_Port = bpPort;
		// Set Parameter
		IAPLibSetting iapLibSetting = new IAPLibSetting();
		iapLibSetting.AppID = AppID;
		// The text "null" clears the BP address. A null bpIP itself would fail on equals.
		if ( BP_IP.equals("null")) {
			iapLibSetting.BP_IP = null;
		} else {
			iapLibSetting.BP_IP = BP_IP;
		}
		iapLibSetting.BP_Port = BP_Port;
		iapLibSetting.ClientListener = mClientListener;
		// Init
		IAPLibInit(iapLibSetting);
				
	}
	
	public void ShowToast(Context context, String str) {
		// A long toast shown in the given context.
		Toast.makeText(context, str, Toast.LENGTH_LONG).show();
	}

	

}
