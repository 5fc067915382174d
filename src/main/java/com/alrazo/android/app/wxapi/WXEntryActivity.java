/*
 * Receives callbacks from the WeChat Open SDK. On creation it builds an API object for APP_ID and
 * passes it the launching intent, which the SDK sends back to onReq or onResp. A response shows a
 * short toast when a share succeeds or is cancelled, and the activity finishes after every
 * response.
 */
package com.alrazo.android.app.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI iwxapi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The third argument, true, asks the SDK to check the app signature before it handles the
		// intent.
		iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, true);
		iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("yc", "onReq:" + req.toString());
	}

	@Override
	public void onResp(BaseResp baseResp) {
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
	        	if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
	        		Message msg = Message.obtain();
	        		msg.obj = baseResp;
	        	} else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
	                Toast.makeText(this, "성공 공유", Toast.LENGTH_SHORT).show();
	        	}
	            break;
	        case BaseResp.ErrCode.ERR_USER_CANCEL:
	        	if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
	                Toast.makeText(this, "공유취소", Toast.LENGTH_SHORT).show();
	        	}
	            break;
		}
		
		// Runs for every error code, including codes that no case matches, so the activity closes
		// whatever the result.
		finish();
	}
}
