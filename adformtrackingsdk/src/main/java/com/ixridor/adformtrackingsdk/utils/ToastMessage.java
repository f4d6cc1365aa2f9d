/*
 * Shows the message as a short toast in the given context.
 */
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastMessage {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

	}

}
