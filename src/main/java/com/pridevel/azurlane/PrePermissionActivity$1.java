package com.pridevel.azurlane;

import android.view.View;

import com.mivinor.WjdlryoJ;

/**
 * Click listener whose onClick is native. The static block passes 9 to classes2ab0 when the class
 * is first used.
 */
class PrePermissionActivity$1 implements View.OnClickListener {
	final PrePermissionActivity this$0;

	@Override
	public native void onClick(View view);

	static {
		// Flattened control flow: runs the native hook once, then leaves the loop
		String key = "\u06e7\u06e8\u06e5\u06d8\u06db\u06e2\u06e4\u06da\u06e2\u06e8\u06d6\u06e4\u06db\u06e2\u06e8\u06e1\u06e8\u06e4\u06d7\u06db\u06eb\u06e7\u06d9\u06d9\u06d7\u06ec\u06df\u06df\u06da\u06e4\u06e6\u06df\u06db\u06e5\u06d8\u06e0\u06dc\u06db\u06dc\u06e5\u06d7\u06d6\u06df\u06e6\u06df\u06d6\u06e5\u06d8\u06eb\u06e6\u06df";
		// The loop exits only when the XOR of the key's hashCode with these constants equals
		// 1109541412. Any other result loops forever with the key unchanged.
		while (true) {
			switch (key.hashCode() ^ 0x351 ^ 0x1b5 ^ 0x7e ^ 0x91072065) {
				case 1109541412:
					break;
				case 1881272158:
					WjdlryoJ.classes2ab0(9);
					// Replacing the key keeps this call from running a second time.
					key = "\u06e2\u06d6\u06e8\u06e1\u06e7\u06dc\u06d8\u06e6\u06d8\u06e8\u06e1\u06d6\u06d6\u06d9\u06eb\u06d7\u06d8\u06d8\u06e1\u06e1\u06e6\u06d8\u06e8\u06e8\u06e7\u06e2\u06e0\u06d8\u06e2\u06da\u06e5\u06eb\u06e6\u06ec\u06e1\u06d6\u06d8\u06e2\u06e1\u06d9\u06df\u06e8\u06e5\u06d8\u06d7\u06e2\u06da\u06d6\u06ec\u06e0";
					continue;
				default:
					continue;
			}
			break;
		}
	}

	PrePermissionActivity$1(PrePermissionActivity activity) {
		this$0 = activity;
	}
}
