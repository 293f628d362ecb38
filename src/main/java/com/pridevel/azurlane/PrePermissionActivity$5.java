package com.pridevel.azurlane;

import android.view.View;

import com.mivinor.WjdlryoJ;

/**
 * Click listener whose onClick is native. The static block passes 14 to classes2ab0 when the class
 * is first used.
 */
class PrePermissionActivity$5 implements View.OnClickListener {
	final PrePermissionActivity this$0;

	@Override
	public native void onClick(View view);

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06d8\u06d9\u06d6\u06d8\u06e2\u06e1\u06df\u06e4\u06e7\u06dc\u06d8\u06e0\u06d6\u06d6\u06d8\u06d8\u06d9\u06ec\u06db\u06db\u06e5\u06e2\u06e0\u06da\u06e8\u06e7\u06db\u06e6\u06dc\u06d8\u06da\u06e8\u06da\u06e4\u06da\u06e8\u06d8\u06df\u06e4";
		// The loop exits only when the XOR of the key's hashCode with these constants equals
		// -481943133. Any unmatched value loops forever.
		while (true) {
			switch (key.hashCode() ^ 0x3c8 ^ 0x1c5 ^ 0x1fd ^ 0xb2e04ef5) {
				case -481943133:
					break;
				case 2039015430:
					WjdlryoJ.classes2ab0(14);
					// The key is replaced so the call above is not repeated.
					key = "\u06e6\u06e1\u06d9\u06e7\u06e6\u06df\u06df\u06e6\u06e7\u06d8\u06db\u06e8\u06e7\u06d8\u06db\u06e0\u06e0\u06e1\u06d6\u06eb\u06e0\u06e8\u06e8\u06d8\u06e6\u06e0\u06e8\u06d8\u06da\u06e0\u06e2\u06e0\u06d8\u06d7\u06e1\u06ec\u06dc\u06d8\u06d9\u06e0\u06e7\u06db\u06eb\u06e7\u06dc";
					continue;
				default:
					continue;
			}
			break;
		}
	}

	PrePermissionActivity$5(PrePermissionActivity activity) {
		this$0 = activity;
	}
}
