/*
 * Reports whether the running app's own package is marked debuggable, by reading its
 * ApplicationInfo from the package manager.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/* アプリケーション配置ユーティリティ */
public class DeployUtil {
	/*
	 * ＶＭが有効なデバッグを行えるか調べる
	 */
	public static boolean isDebuggable(Context context) {
		boolean boolDebuggable = false;
		PackageManager manager = context.getPackageManager();
		ApplicationInfo appInfo;
		try {
			appInfo = manager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			//自分自身なので死ぬはずないが一応
			return false;
		}
		// True only when the FLAG_DEBUGGABLE bit is set in the flags.
		boolDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 
				ApplicationInfo.FLAG_DEBUGGABLE;
		return boolDebuggable;
	}
}
