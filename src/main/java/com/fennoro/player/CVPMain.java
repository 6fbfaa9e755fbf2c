/*
 * Polls an SDLActivity for playback state on a worker thread and reports through a Handler with
 * numeric message codes. After a 2.5 s delay, run sends code 16 and then loops until the static
 * bExit is set. While playing, it sends code 8 with empty text, checks dropped frames and waits
 * about 5 s. While stalled, it sends a code 8 countdown once a second, then code 17 each second.
 * Because bExit is static, stopping one instance stops every instance, and a later run loops only
 * after setbExit(false).
 */
package com.fennoro.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.libsdl.app.SDLActivity;

class CVPMain implements Runnable {
	private Handler mhandler;
	private String mzt = "";
	private SDLActivity mSoftPlayer;
	private static volatile boolean bExit = false;
	private static final String TAG = "exit";
	private int picture = 0;

	CVPMain(Handler handler, SDLActivity SoftPlayer) {
		mhandler = handler;
		mSoftPlayer = SoftPlayer;
	}

	public void setbExit(boolean bv) {
		bExit = bv;
	}

	synchronized public void stopCurrentThread() {
		bExit = true;
	}

	public void SendMsg(int nMsgId, String szContent) {
		Message msg = new Message();
		msg.what = nMsgId;
		msg.obj = szContent;
		mhandler.sendMessage(msg);
	}

	// 测试网络状态，两次检测之间丢帧数达到120时提示并通知退出LGPlayer
	public void TestDropFrames(int iDropsCur, int iDropsLast) {
		// Example: 350 drops now against 200 at the previous check gives 150, which is at least
		// 120, so the notice is sent, the worker blocks 3 s and code 18 follows; bExit is not set
		// here.
		if (iDropsCur - iDropsLast >= 120) {
			SendMsg(8, "当前网络环境较差 \n程序即将退出");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.v(TAG, "CVPMain Interrupt +++++++++++++++++++++");
			}
			Log.v(TAG, "bad network, LGPlayer will exit!");
			picture = 1;
			// exit LGPlayer
			SendMsg(18, "");
		}
		Log.v("drop", "drop: " + iDropsCur + " last: " + iDropsLast);
	}

	public void run() {
		try {
			Thread.sleep(2500);
		} catch (InterruptedException e) {
			Log.v(TAG, "CVPMain Interrupt +++++++++++++++++++++");
		}

		Message msg = new Message();
		msg.what = 16;
		mhandler.sendMessage(msg);

		// djs resets to 5 whenever playback is seen, so only consecutive stalls count down: 5, 4,
		// 3, 2, 1, then code 17 on every later stalled pass.
		int djs = 5;
		int iDropsLast = 0, iDropsCur = 0, iSkip = 200;
		while (!bExit) {
			boolean bIs_Playing = mSoftPlayer.isPlaying();
			if (bIs_Playing) {
				Log.d("zt", "正常");
				djs = 5;
				Message msgNormal = new Message();
				msgNormal.what = 8;
				msgNormal.obj = "";
				mhandler.sendMessage(msgNormal);

				// 测试网络环境
				iDropsCur = mSoftPlayer.DropFrame();
				TestDropFrames(iDropsCur, iDropsLast);
				iDropsLast = iDropsCur;

				// Twenty-five waits of 200 ms give about 5 s between checks, and bExit is polled
				// at each step, so a stop takes effect within one step.
				for (int i = 0; i < 25; i++) {
					try {
						Thread.sleep(iSkip);
					} catch (InterruptedException e) {
						Log.v(TAG, "CVPMain Interrupt +++++++++++++++++++++");
						break;
					}
					if (bExit) {
						break;
					}
				}
			} else {
				Log.d("zt", "断流");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.v(TAG, "CVPMain Interrupt +++++++++++++++++++++"); 
				}

				if (djs > 0) {
					Message msg1 = new Message();
					msg1.what = 8;
					msg1.obj = "推流已中断\n" + djs + "秒后将返回登录页";
					mhandler.sendMessage(msg1);
			
					djs--;
				} else {
					Log.v(TAG, "ts stream is broken!!");
					Message msg1 = new Message();
					msg1.what = 17;
					mhandler.sendMessage(msg1);
				}
			}

		}
		Log.v(TAG, "exit CVPMain");
	}
}
