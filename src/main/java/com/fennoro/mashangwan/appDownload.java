/*
 * Downloads one APK and hands it to the system installer. The constructor shows a progress dialog
 * and starts the download thread at once. The thread streams the file to external storage and
 * posts progress, finish or failure to a main-looper handler, which updates the dialog and, on
 * success, opens the install screen. The cancel button sets a shared flag that the thread checks
 * between reads, and it notifies the caller's handler. A cancelled download deletes its partial
 * file and posts nothing.
 */
package com.fennoro.mashangwan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk到存储卡并打开安装界面; 下载时显示进度对话框, 取消时向调用者发MSG_DOWNLOAD_CANCEL
 */
public class appDownload {
	private static final int DOWNLOAD = 1;// 下载中
	private static final int DOWNLOAD_FINISH = 2;// 下载结束
	private static final int DOWNLOAD_FAIL = 3;// 下载失败

	private Context mContext;
	private Handler mCaller;
	private String mUrl;
	private File mApkFile;
	private ProgressDialog mDialog;
	/**
	 * The cancel button sets this on the UI thread and the download thread reads it. Once it is
	 * true, the read loop stops and no finish or failure message is sent.
	 */
	private boolean cancelUpdate = false;

	public appDownload(String strTitle, String strUrl, String apkFileName, Handler handler, Context context) {
		mContext = context;
		mCaller = handler;
		mUrl = strUrl;
		// The file sits at the root of external storage, and an existing file of that name is
		// overwritten.
		mApkFile = new File(Environment.getExternalStorageDirectory(), apkFileName);
		showDownloadDialog(strTitle);
		new downloadApkThread().start();
	}

	/**
	 * Bound to the main looper, so the dialog and toast calls run on the UI thread whichever
	 * thread posts.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mDialog.setProgress(msg.arg1);
				break;
			case DOWNLOAD_FINISH:
				mDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDialog.dismiss();
				Toast.makeText(mContext, "下载失败,请稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private void showDownloadDialog(String strTitle) {
		mDialog = new ProgressDialog(mContext);
		mDialog.setTitle(strTitle);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
				mCaller.sendEmptyMessage(MsgDefine.MSG_DOWNLOAD_CANCEL);
			}
		});
		mDialog.show();
	}

	private class downloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(10000);
				// Any status other than 200 goes to the catch, like a network error, and shows the
				// failure toast unless the download was cancelled.
				if (conn.getResponseCode() != 200) {
					throw new Exception("http " + conn.getResponseCode());
				}
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				mApkFile.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(mApkFile);
				int count = 0;
				byte buf[] = new byte[4096];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Percent done, computed in long so that count*100 cannot overflow an int:
						// 2,500,000 of 10,000,000 bytes gives 25. Without a Content-Length, length
						// is -1, no progress is posted and the bar stays at 0.
						mHandler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				if (cancelUpdate) {
					mApkFile.delete();
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				Log.e("appDownload", "download " + mUrl + " failed", e);
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				}
			}
		}
	}

	// 打开安装界面
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}

	// 是否安装了该包名的应用
	public static boolean IsExistPackage(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 卸载该包名的应用
	public static void uninstallApk(Context context, String pkgName) {
		Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName));
		context.startActivity(intent);
	}
}
