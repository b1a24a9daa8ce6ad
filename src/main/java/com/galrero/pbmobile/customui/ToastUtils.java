/*
 * Shows short toasts through one shared Toast built on the application context, so a new message
 * replaces the text on screen instead of queuing another toast. The first call creates it; later
 * calls reuse it and call setText only when the text differs from the stored last message.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.widget.Toast;

import com.galrero.pbmobile.PbMobileApplication;

public class ToastUtils {
	private static Toast toast = null;
	private static long lastShowTime = 0;
	private static String lastMessage;
	private static long currentTime = 0;
    
    public static void showToast(String content) {
    	Context context = PbMobileApplication.getInstance();
    	if (null == toast) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			currentTime = System.currentTimeMillis();
			if (content.equals(lastMessage)) {
				if (currentTime - lastShowTime > 0) {
					toast.show();
				}
			} else {
				lastMessage = content;
				toast.setText(content);
				toast.show();
			}
		}
		lastShowTime = currentTime;
    }
}
