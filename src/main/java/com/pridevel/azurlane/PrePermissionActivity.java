package com.pridevel.azurlane;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinor.WjdlryoJ;
import com.pridevel.azurlane.base.BaseActivity;

public class PrePermissionActivity extends BaseActivity {
	private Button sureBtn;
	private Button cancelBtn;
	private TextView tipsTxt;
	private LinearLayout tipsBar;
	private Context mContext;

	private native void showPermissionUI(boolean bShow, int permissionFlag);

	private native void openUnityActivity();

	@Override
	public native void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults);

	@Override
	protected native void onCreate(Bundle savedInstanceState);

	protected native void hideBottomUIMenu();

	// Accessor used by the click listener classes
	static Context access$000(PrePermissionActivity activity) {
		return activity.mContext;
	}

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06e5\u06d7\u06e4\u06dc\u06e6\u06e4\u06e6\u06e8\u06d8\u06e1\u06e1\u06d6\u06d8\u06ec\u06d8\u06ec\u06e5\u06e0\u06df\u06e6\u06da\u06d6\u06d7\u06e5\u06da\u06eb\u06e4\u06df\u06e2\u06df\u06e8\u06dc\u06d9\u06d6\u06d8\u06e2\u06da\u06e8\u06d9\u06eb\u06d6\u06d8\u06d9\u06e4\u06e2\u06e5\u06dc\u06d6\u06d6\u06da";
		// The loop leaves only when the XOR of the key's hashCode with these constants equals
		// -655960984. Any value matching neither case loops forever with the key unchanged, so the
		// strings and constants must be edited together.
		while (true) {
			switch (key.hashCode() ^ 0x29E ^ 0x1FA ^ 0x1DC ^ 0x63A22A84) {
				case -1509464654:
					// Runs at most once per class load, because the key is replaced before
					// continuing.
					WjdlryoJ.classes2ab0(0);
					key = "\u06da\u06da\u06e2\u06e2\u06eb\u06e8\u06e6\u06d9\u06d7\u06e7\u06d9\u06d8\u06e5\u06e1\u06e8\u06e4\u06e4\u06e1\u06d8\u06e8\u06e1\u06df\u06db\u06d9\u06e1\u06d8\u06e2\u06e6\u06e1\u06d9\u06e1\u06d8\u06dc\u06e5\u06d9\u06e4\u06d6\u06ec";
					continue;
				case -655960984:
					break;
				default:
					continue;
			}
			break;
		}
	}
}
