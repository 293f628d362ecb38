package com.pridevel.azurlane;

import android.view.View;

import com.mivinor.WjdlryoJ;

/**
 * Click listener whose onClick is native. The static block passes 12 to classes2ab0 when the class
 * is first used.
 */
class PrePermissionActivity$3 implements View.OnClickListener {
	final PrePermissionActivity this$0;

	@Override
	public native void onClick(View view);

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06d8\u06ec\u06dfO\u06e8\u06d9\u06e6\u06d8\u06e6\u06d6\u06df\u06e5\u06dc\u06d9\u06e7\u06e2\u06e7\u06da\u06eb\u06d6\u06ec\u06e6\u06e6\u06d8\u06e6\u06e4\u06db\u06da\u06d6\u06e0\u06e6\u06dc\u06e4\u06da\u06e2\u06e1\u06d8\u06d6\u06da\u06e7\u06db\u06d6\u06d7\u06e6\u06da\u06d6\u06eb\u06db";
		// The loop exits only when the XOR of the key's hashCode with these constants equals
		// 1189217105. Any other result loops forever.
		while (true) {
			switch (key.hashCode() ^ 0x113 ^ 0x3e3 ^ 0x3d7 ^ 0xf3fdf462) {
				case 332248695:
					WjdlryoJ.classes2ab0(12);
					// Swapping the key keeps this call from repeating.
					key = "\u06dc\u06e1\u06db\u06d9\u06d9\u06e2\u06e2\u06d8\u06e4\u06db\u06d6\u06d7\u06e6\u06e4\u06e8\u06e7\u06e5\u06e8\u06d8\u06e5\u06e6\u06d7\u06e8\u06e4\u06e5\u06d8\u06d7\u06e2\u06d6\u06e6\u06e2\u06e8\u06d6\u06e2\u06d9\u06d9";
					continue;
				case 1189217105:
					break;
				default:
					continue;
			}
			break;
		}
	}

	PrePermissionActivity$3(PrePermissionActivity activity) {
		this$0 = activity;
	}
}
