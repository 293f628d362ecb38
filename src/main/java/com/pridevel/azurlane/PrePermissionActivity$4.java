package com.pridevel.azurlane;

import android.view.View;

import com.mivinor.WjdlryoJ;

/**
 * Click listener whose onClick is native. The static block passes 13 to classes2ab0 when the class
 * is first used.
 */
class PrePermissionActivity$4 implements View.OnClickListener {
	final PrePermissionActivity this$0;

	@Override
	public native void onClick(View view);

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06d9\u06dc\u06d6\u06e6\u06da\u06df\u06e2\u06e0\u06d8\u06d8\u06df\u06da\u06d8\u06d8\u06d7\u06da\u06d6\u06d8\u06e2\u06e1\u06da\u06db\u06dc\u06d8\u06d8\u06db\u06d8\u06eb\u06e8\u06db\u06e4\u06e5\u06e7\u06d8\u06ec\u06dc\u06e7\u06e2\u06ec\u06e7";
		// The loop exits only when the XOR of the key's hashCode with these constants equals
		// -449592316. A key matching neither case never changes, so the loop never ends.
		while (true) {
			switch (key.hashCode() ^ 0x1a0 ^ 0x1e2 ^ 0x27 ^ 0xcfd4e905) {
				case -2027091789:
					WjdlryoJ.classes2ab0(13);
					// The new key makes this call run only once.
					key = "\u06e7\u06d9\u06db\u06e6\u06df\u06d7\u06e7\u06d7\u06e2\u06dc\u06e1\u06e1\u06d8\u06d9\u06eb\u06e6\u06d8\u06e2\u06e1\u06e7\u06e2\u06ec\u06e2\u06eb\u06d7\u06df\u06e4\u06df\u06e8\u06d8\u06df\u06ec\u06e5\u06d8\u06e1\u06e5\u06e5\u06d8\u06da\u06ec\u06d8\u06e7\u06e4\u06e1\u06d7\u06e5\u06e8\u06e7\u06e5\u06db\u06d8\u06e0\u06e5\u06d8\u06df\u06e6\u06d6\u06e2\u06d8\u06e5";
					continue;
				case -449592316:
					break;
				default:
					continue;
			}
			break;
		}
	}

	PrePermissionActivity$4(PrePermissionActivity activity) {
		this$0 = activity;
	}
}
