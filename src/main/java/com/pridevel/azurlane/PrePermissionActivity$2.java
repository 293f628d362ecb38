package com.pridevel.azurlane;

import android.view.View;

import com.mivinor.WjdlryoJ;

/**
 * Click listener whose onClick is native. The static block passes 10 to classes2ab0 when the class
 * is first used.
 */
class PrePermissionActivity$2 implements View.OnClickListener {
	final PrePermissionActivity this$0;

	@Override
	public native void onClick(View view);

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06e4\u06e6\u06d8\u06da\u06df\u06e4\u06dc\u06d9\u06e0\u06e6\u06e2\u06e0\u06e5\u06d8\u06d8\u06d8\u06d7\u06e7\u06d6\u06d8\u06e5\u06e7\u06e0\u06db\u06e0\u06e2\u06d7\u06e0\u06d8\u06e7\u06e6\u06eb\u06d6\u06ec\u06d6\u06e6\u06eb\u06ec\u06d6\u06e7\u06e5\u06d8\u06e2\u06eb\u06e5\u06d8\u06e8\u06e1\u06e1\u06d8\u06e5\u06e7\u06d6\u06e4\u06e8\u06d8\u06e8\u06e5\u06db";
		// The loop exits only when the XOR of the key's hashCode with these constants equals
		// -222869792. An unmatched value keeps the default branch spinning.
		while (true) {
			switch (key.hashCode() ^ 0x32 ^ 0xf5 ^ 0x79 ^ 0xd2cae5f) {
				case -1119923171:
					WjdlryoJ.classes2ab0(10);
					// The key changes so that the call above runs once.
					key = "\u06df\u06eb\u06e6\u06e7\u06e2\u06e8\u06e8\u06d8\u06e5\u06d7\u06da\u06e8\u06d8\u06e4\u06d7\u06e0\u06e6\u06e6\u06ec\u06db\u06eb\u06e7\u06d6\u06e7\u06e6\u06da\u06e0\u06dc\u06d8\u06d9\u06dc\u06d8";
					continue;
				case -222869792:
					break;
				default:
					continue;
			}
			break;
		}
	}

	PrePermissionActivity$2(PrePermissionActivity activity) {
		this$0 = activity;
	}
}
