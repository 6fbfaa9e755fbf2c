/*
 * Runs a full-screen landscape Activity that logs into a streaming server, starts a playback
 * thread and forwards touch and key input to the remote side as packets. onCreate reads connection
 * extras, builds the layout, progress dialog, main-thread handler and location updates, then
 * starts UserLoginTask. That task runs web login, NAT traversal and the stream request off the
 * main thread, then posts MSG_TS_READY so that startPlayer launches the CVPMain thread. Results
 * come back as Messages: handler takes codes from the player, login task and location thread, and
 * tsHandler takes codes from CVPMain. Many codes end in exitPro, which puts errno in the result
 * Intent, stops the thread and finishes. Touch forwarding waits for stream_ok, which only
 * MSG_OPEN_OK sets to 1.
 */
package com.fennoro.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.util.Network;
import com.fennoro.util.stuKeyDown;
import com.fennoro.util.stuKeyUp;
import com.fennoro.util.stuMouseDown;
import com.fennoro.util.stuMouseUp;

import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.libsdl.app.SDLActivity;
import org.libsdl.app.SDLSurface;

public class KudouPlayer extends Activity
{

	public static final int TAKE_PHOTO = 1;

	// layout instance
	private FrameLayout 	frameContainer;
	private DisplayMetrics 	dm;
	private View			mProgressView;
	private FrameLayout 	tsLayout;
	private TextView 		ts;
	private TextView 		txtview;

	private ImageView ivWait;

	private int 			screenwidth;
	private int 			screenheight;
	private ImageView 		imageView;
	ProgressDialog          progressDialog;
	private Handler 		handler;
	private String 			TAG = "exit";
	private OutputStream	outputStream;

	private int 			m_appid;
	private String 			m_resPackName;
	private int 			m_debug;
	private String 			m_duration;
	private int 			m_env;
	private String 			m_sevIp;
	private String 			m_strMac;
	private String          m_appkey;
	private String          m_city;


	/**
	 * Reentry guard for exitPro. The first call sets it to 1, so later exit requests from
	 * lifecycle, keys or handlers return at once. Only the first-press branch of the double-press
	 * check resets it to 0.
	 */
	private int 			exiting = 0;

	Timer         tCount;

	// player instance
	private SDLActivity 	mSoftPlayer = null;

	// message related
	public final int 		MSG_CONNECT_ERR 	= 1000;
	/**
	 * Codes below 1100 go into the errno extra of the result Intent when exitPro or exitPro_m ends
	 * the activity. The main handler decides which of them trigger an exit.
	 */
	public final int 		MSG_LOGIN_ERR 		= 1001;
	public final int 		MSG_NAT_THROUGH_ERR = 1002;
	public final int 		MSG_REQUEST_TS_ERR 	= 1003;
	public final int 		USER_EXIT_PLAY 		= 1004;
	public final int 		SYS_KEYCODE_BACK 	= 1005;
	public final int 		SYS_KEYCODE_HOME 	= 1006;
	public final int 		TS_ERROR_EXIT 		= 1007;
	public final int 		USER_LEAVE_HINT 	= 1006;
	public final int 		MSG_OPEN_TS_ERROR 	= 1008;
	public final int 		MSG_PLAY_TIMEOUT 	= 1009;
	public final int 		MSG_DROP_FRAME_HARD	= 1010;
	public final int 		MSG_APP_EXIT		= 1011;
	public final int 		MSG_MAINTAIN_ERR	= 1012;
	public final int 		MSG_TIMEOUT_ERR	    = 1013;
	public final int 		MSG_APPKEY_NONE	    = 1014;

	/**
	 * Codes from 1100 up report progress or data, and the main handler never ends the activity on
	 * them.
	 */
	public final int 		MSG_OPEN_OK			= 1100;
	public final int 		MSG_STREAM_MONITOR	= 1101;
	public final int 		MSG_TS_READY 		= 1102;
	public final int 		MSG_STREAM_DELAY	= 1103;
	public final int 		MSG_COUNT			= 1104;
	public final int 		MSG_GET_LOCATION   	= 1105;

	// LogOn/Out
	private UserLoginTask 	mAuthTask = null;

	/**
	 * Non-null once startPlayer has launched the CVPMain runnable. startPlayer checks it so that
	 * it never starts a second thread.
	 */
	private Thread			mCVPThread;
	private CVPMain			mCVPMain;

	// stream release flag
	private int 			stream_ok = 0;



        private int 					xOffset=0;
        private int 					yOffset=0;

        WindowManager.LayoutParams 		wmParams;
	WindowManager 				wm;


	// messages sent by the CVPMain thread
	Handler tsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			// Codes from CVPMain are handled here. Code 8 carries a warning string: an empty
			// string hides the banner, and any other text is shown in it. Code 9 finishes with
			// RESULT_CANCELED without going through exitPro. Code 16 hides the progress view.
			// Codes 17 and 18 exit with TS_ERROR_EXIT and MSG_DROP_FRAME_HARD. All other codes are
			// ignored.
			switch (msg.what)
			{
			case 8:
				String warn = (String) msg.obj;
				// msg.obj must be a non-null String for code 8, because equals is called on it
				// directly.
				if(warn.equals(""))
				{
					showTs(false);
				}
				else
				{
					showTs(true);
					ts.setText(warn);
				}

				break;
			case 9:
				setResult(RESULT_CANCELED);
				finish();

				break;
			case 16:
				showProgress(false);
				break;
			case 17:
				Log.v("exit","tsHandler recv 11 ");
				exitPro(false,true,TS_ERROR_EXIT);
				break;
			case 18:
				Log.v("exit","tsHandler recv 12 ");
				exitPro(false,true,MSG_DROP_FRAME_HARD);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Incremented on the Timer thread by taskCount and passed to the main thread as arg1 of
	 * MSG_COUNT.
	 */
	private int 		    count_wait = 0;

	/**
	 * The Timer is created here so that onDestroy can cancel it whatever path the activity takes.
	 */
	public KudouPlayer()
	{
		tCount = new Timer();
	}

	/*
	 * Time count TimerTask
	 */
	TimerTask taskCount = new TimerTask()
	{
		public void run()
		{
			// The pre-increment makes the posted values run from 1 to 124. After that the task
			// keeps firing but posts nothing.
			if( ++count_wait <= 124 )
			{
				Message wait = new Message();
				wait.what = MSG_COUNT;
				wait.arg1 = count_wait;
				handler.sendMessage(wait);
			}
		}
	};

	/**
	 * Does the reverse lookup on a new thread so that network I/O stays off the main thread, then
	 * posts MSG_GET_LOCATION. The handler then passes the results to the player. mLatitude,
	 * mLongitude, mBssid, mCity and mProvince are written on this worker thread and read in the
	 * handler.
	 */
	private void showLocation(Location location)
	{
		final Location loc = location;
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					if(loc!=null)
					{
						// A lookup runs only when either coordinate differs from the last one
						// stored, so repeated fixes at the same point do nothing. Both fields
						// start at 0.0.
						if(mLongitude!=loc.getLongitude() ||
								mLatitude!=loc.getLatitude())
						{
							mLongitude = loc.getLongitude();
							mLatitude = loc.getLatitude();
							mBssid = Network.getBSSIDString(getApplicationContext());

							// reverse geocoding, the answer comes wrapped as JSONP
							StringBuilder url = new StringBuilder();
							// Asks for a JSONP answer wrapped in the renderReverse callback, with
							// latitude before longitude and no points of interest.
							url.append("http://api.map.baidu.com/geocoder/v2/?ak=")
							    .append("YOUR_BAIDU_AK")
							    .append("&callback=")
							    .append("renderReverse")
							    .append("&location=")
							    .append(mLatitude).append(",")
							    .append(mLongitude)
							    .append("&output=")
							    .append("json")
							    .append("&pois=")
							    .append("0");
							HttpClient httpClient = new DefaultHttpClient();
							HttpGet httpGet = new HttpGet(url.toString());
							httpGet.addHeader("Accept-Language", "zh-CN");
							HttpResponse response = httpClient.execute(httpGet);
							// A non-200 reply posts nothing and leaves city and province as they
							// were, although the coordinates above are already updated.
							if(response.getStatusLine().getStatusCode()== 200)
							{
								HttpEntity entity = response.getEntity();
								String jsonString = EntityUtils.toString(entity);
								// Strips the JSONP wrapper by taking the text after the first '('
								// and before the next ')'. For example,
								// renderReverse({"status":0,...}) yields the bare object. A body
								// without '(' makes the index 1 access throw, and the catch below
								// absorbs it.
								String[] strValue = (jsonString.split("\\("))[1].split("\\)");
								JSONObject jsonObject = new JSONObject(strValue[0]);
								String status = jsonObject.getString("status");
								Log.v("gps", "status is " + status);
								// The placeholders are set before the status check, so a non-zero
								// status still posts MSG_GET_LOCATION with these defaults.
								mCity = "未知市";
								mProvince = "未知省";
								if(status.equals("0"))
								{
									JSONObject result = jsonObject.getJSONObject("result");
									JSONObject addrComp = result.getJSONObject("addressComponent");
									mCity = addrComp.getString("city");
									mProvince = addrComp.getString("province");
									Log.v("gps", "city " + mCity + " province " + mProvince);
								}

								Message newloc = new Message();
								newloc.what=MSG_GET_LOCATION;
								handler.sendMessage(newloc);
							}
						}
					}

				} catch(Exception e)
				{
					e.printStackTrace();
				}
			}

		}).start();

	}

	 /**
	  * Sets mOperator from the IMSI prefix: 1, 2 or 3 for the matched prefixes, and 0 when there
	  * is no TelephonyManager or the IMSI is null. A non-null IMSI with any other prefix leaves
	  * mOperator unchanged, which is 0 on the first call from onCreate. onCreate calls this before
	  * the login task reads the value.
	  */
	 public void getOperator()
	  {
	    TelephonyManager telManager =  (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

	    if(telManager == null)
	    {
	      mOperator = 0;
	      return;
	    }

	    String imsi = telManager.getSubscriberId();

	    if(imsi != null)
	    {
	      if(imsi.startsWith("46000") || imsi.startsWith("46002"))
	      {
	        //移动
                mOperator = 1;
              }else if(imsi.startsWith("46001"))
	      {
	        //联通
		      mOperator = 2;
	      }else if(imsi.startsWith("46003"))
	      {
	        //电信
		      mOperator = 3;
	      }
	    }else
	    {
	      Log.v("gps", "unknown operator");
	      mOperator = 0;
	    }
	  }


	public void showLog(String msg)
	{
		Log.i(TAG, msg);
	}


	/**
	 * The login task calls this from its background thread. The Message is queued to the handler's
	 * looper, so the reaction happens on the main thread.
	 */
	public void SendSelfMsg(int what, Handler hander)
	{
		Message msg = new Message();
		msg.what = what;
		hander.sendMessage(msg);
	}




	/**
	 * Represents an asynchronous login task that prepares the stream.
	 */
	public class UserLoginTask extends AsyncTask<Void, Integer, Boolean>
	{

		private Handler mhandler = null;

		UserLoginTask(Handler handler)
		{
			mhandler = handler;
		}

		/**
		 * Runs three steps in order: web login, UDP NAT traversal and the stream request. Each
		 * step must return 0 before the next one runs. The first failure posts one error code and
		 * returns false, so onPostExecute posts nothing and the handler drives the exit.
		 */
		@Override
		protected Boolean doInBackground(Void... params)
		{

			int ret = 0;
			Log.v("login","loginToWeb");
			long begin_time = System.currentTimeMillis();

			ret = mSoftPlayer.loginToWeb(m_sevIp, m_strMac, m_appkey, m_appid, m_env, m_debug);
			// Maps the login result: -1 gives MSG_LOGIN_ERR and -8888 gives MSG_TIMEOUT_ERR. -9999
			// stores the maintenance duration for exitPro_m, then posts MSG_MAINTAIN_ERR. Any
			// other non-zero value gives MSG_CONNECT_ERR.
			if (ret != 0)
			{
			    if(ret == -1)
			    {
				SendSelfMsg(MSG_LOGIN_ERR, mhandler); // login failed
			    }else if(ret ==-8888){
				Log.v("exit","loginToWeb -8888");
				SendSelfMsg(MSG_TIMEOUT_ERR, mhandler); // login timeout
			    }else if(ret == -9999){
				//login maintain
				m_duration = mSoftPlayer.getMaintainDuration();
				Log.v("login","duration is " + m_duration);
				SendSelfMsg(MSG_MAINTAIN_ERR, mhandler);
			    } else
			    {
				SendSelfMsg(MSG_CONNECT_ERR, mhandler);
			    }
			    return false;
			}

			// onProgressUpdate reads m_city on the main thread to build the dialog text.
			m_city = mSoftPlayer.getCurrentLGCity();
			Log.v("New" ,  "web is in " + m_city.toString());

			// These values come from fields that onCreate fills before calling execute, so
			// onCreate must keep setting them first.
			mSoftPlayer.setSpeedResult(mSpeed, mDrops, mOrders);
			String phone = Build.MODEL;
			String os = Build.VERSION.RELEASE;
			Log.v("New",phone + " " + os);
      			mSoftPlayer.setPhoneInfo(mOperator, mNetType, phone, os);

			publishProgress(20);
			long time = System.currentTimeMillis();
			Log.v("Time","login_to_web used " + (time-begin_time) + "ms");

			// loginToWeb is ok
			ret = mSoftPlayer.udpThroughNat();
			if (ret != 0)
			{
				SendSelfMsg(MSG_NAT_THROUGH_ERR, mhandler);
				Log.v("login","udp through nat failed!");
				return false;
			}
			publishProgress(50);

			time = System.currentTimeMillis();
			// Each time is measured from begin_time, so every log line is cumulative rather than
			// per step.
			Log.v("Time","udp_through_nat used " + (time-begin_time) + "ms");

			ret = mSoftPlayer.requestTsStream();
			if (ret != 0)
			{
				SendSelfMsg(MSG_REQUEST_TS_ERR, mhandler);
				return false;
			}
			publishProgress(80);

			time = System.currentTimeMillis();
			Log.v("Time","Total used " + (time-begin_time) + "ms");

			// Cancellation is checked only here, after all three steps. A task cancelled before
			// this point returns without calling startApp.
			if (isCancelled())
			{
				return false;
			}
			SDLActivity.startApp();

			return true;	// notify the main thread login succeeded
		}


		/**
		 * The values 20, 50 and 80 match the three publishProgress calls. Each one rewrites the
		 * dialog message with the city from login, and any other value leaves the message as it
		 * is.
		 */
		@Override
		protected void onProgressUpdate(Integer... values)
		{

			if(values[0] == 20)
			{
			    CharSequence msg = "登录服务器(" + m_city + ")..";
			    progressDialog.setMessage(msg);
			}else if(values[0] == 50)
			{
			    CharSequence msg = "登录服务器(" + m_city + ")...";
			    progressDialog.setMessage(msg);
			}else if(values[0] == 80)
			{
			    CharSequence msg = "登录服务器(" + m_city + ")成功...";
			    progressDialog.setMessage(msg);
			}
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		/**
		 * Clearing mAuthTask keeps exitPro from cancelling a finished task. On success,
		 * MSG_TS_READY makes the handler call startPlayer on the main thread.
		 */
		@Override
		protected void onPostExecute(final Boolean success)
		{
			mAuthTask = null;
			if (success)	// Web login success
			{
			      SendSelfMsg(MSG_TS_READY, mhandler);
			}
		}

		/**
		 * AsyncTask calls this instead of onPostExecute after cancel, so a cancelled login never
		 * posts MSG_TS_READY.
		 */
		@Override
		protected void onCancelled()
		{
			mAuthTask = null;
		}
	}

	/**
	 * On API 13 and later, visibility is set both before and after an alpha animation that lasts
	 * the system short duration. The end listener applies the final state once the fade completes.
	 * Older versions only switch visibility.
	 */
	@TargetApi(13)
    public void showProgress(final boolean show)
	{
		if (Build.VERSION.SDK_INT >= 13)
		{
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
			mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
			{
				@Override
				public void onAnimationEnd(Animator animation)
				{
					mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
			return;
		}
		mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
	}



    /**
     * Same pattern as showProgress, applied to the warning banner. tsHandler code 8 drives it.
     */
    @TargetApi(13)
    public void showTs(final boolean show)
    {
        if (Build.VERSION.SDK_INT >= 13)
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            tsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            tsLayout.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    tsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });

            return;
        }

        tsLayout.setVisibility(show ? View.VISIBLE : View.GONE);

    }


      /**
       * Time of the last unconfirmed press in exitPro. It starts at 0, so the first confirmed-exit
       * request always asks for a second press.
       */
      private long exitTime = 0;


	/**
	 * Leaving the app exits at once with USER_LEAVE_HINT. bSure is false, so no confirmation is
	 * asked for.
	 */
	@Override
	protected void onUserLeaveHint()
	{
		Log.v("exit", "onUserLeaveHint");
		exitPro(false, true, USER_LEAVE_HINT);
		super.onUserLeaveHint();
	}


	@Override
	protected void onPause()
	{
		Log.v("switch", "onPause");
		super.onPause();
	}



	@Override
	  protected void onResume()
	  {
	     Log.v("SDL","KudouPlayer" + " onResume");
	     super.onResume();
	  }



	private boolean bExit = false;

	/**
	 * Clearing stream_ok first stops touch forwarding. Then the player, location updates, the
	 * count timer and the dialog are released; all of them were created in onCreate.
	 */
	@Override
	protected void onDestroy()
	{
		Log.v("exit","kudouplayer onDestroy");
		stream_ok = 0;
		super.onDestroy();
		mSoftPlayer.onDestroy();
		if(locationManager != null)
		{
			locationManager.removeUpdates(locationListener);
		}
		tCount.cancel();
		progressDialog.dismiss();
	}


	//Touch event
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
	  // Touches are always consumed, but they are forwarded only after MSG_OPEN_OK has set
	  // stream_ok to 1.
	  if(stream_ok == 1)
	  {
	      SendTouchEvent(event);
	  }
	  return true;
	}

	/**
	 * Broadcasts the code as the int extra "code" under the action com.lg.
	 */
	private void SendToUser(int code)
	{
		Intent broadIntent = new Intent();
		broadIntent.setAction("com.lg");
		broadIntent.putExtra("code",code);
		sendBroadcast(broadIntent);

		return;
	}

	/**
	 * Exit path for maintenance. It returns RESULT_OK with errno MSG_MAINTAIN_ERR and the duration
	 * stored by the login task, then stops the thread, tells the player to exit and finishes.
	 * Unlike exitPro, it neither checks nor sets the exiting guard.
	 */
	public void exitPro_m()
	{
			Intent exitIntent = new Intent();
			Bundle bundleExit = new Bundle();
			bundleExit.putInt("errno", MSG_MAINTAIN_ERR);
			bundleExit.putString("duration", m_duration);
			exitIntent.putExtras(bundleExit);

			Log.v("exit","\n\nmaintain exit\n\n");
			setResult(RESULT_OK, exitIntent);

			stream_ok = 0;
			stopPlayer();
			mSoftPlayer.exit();
			finish();

	}

	/**
	 * With bExitHeart false the result is RESULT_CANCELED. With it true the result is RESULT_OK,
	 * and bSure also requires a second call within 2000 ms. Example: a press at t=10000 with
	 * exitTime 0 gives 10000 > 2000, so it shows a toast, sets exitTime to 10000, resets exiting
	 * and returns. A second press at 11500 gives 1500, which is at most 2000, so the activity
	 * exits.
	 */
	public void exitPro(boolean bSure, boolean bExitHeart ,int exit_code)
	{
		if( exiting == 1)
		{
			return;
		}
		exiting = 1;
		Intent exitIntent = new Intent();
		Bundle bundleExit = new Bundle();
		bundleExit.putInt("errno", exit_code);
		exitIntent.putExtras(bundleExit);

		if(mSoftPlayer!=null)
		{
			// The player receives the exit code before exit is called on it below.
			mSoftPlayer.setExitStatus(exit_code);
		}


		if(!bExitHeart)
		{
			setResult(RESULT_CANCELED, exitIntent);
			Log.v("exit","105 exit");
		}else
		{
			if (bSure)
			{
				// ask for a second press within 2 seconds
				if ((System.currentTimeMillis() - exitTime) > 2000)
				{
					Toast.makeText(mSoftPlayer.getSDLSurface().getContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
					exiting = 0;
					return;
				}else
				{
					Log.v("exit","\n\nuser exit\n\n");
					setResult(RESULT_OK, exitIntent);
				}
			} else
			{
				Log.v("exit","keycode");
				setResult(RESULT_OK, exitIntent);
			}
		}

			// Touch forwarding stops first. Then a login still running is cancelled, the CVP thread
			// is joined and the player is told to exit, and finish comes last.
			stream_ok = 0;

			// cancel means onPostExecute, and so MSG_TS_READY, will not run after the activity
			// finishes.
			if(mAuthTask != null)
			{
				mAuthTask.cancel(true);
			}
			// stopPlayer joins the CVP thread on the calling thread, so this call blocks until the
			// playback loop returns.
			stopPlayer();
			if(mSoftPlayer!=null){
				mSoftPlayer.exit();
			}

			finish();

	}

	/**
	 * A back press without repeat goes through the double-press exit and also sends key code 1 as
	 * down and up packets. The packets go out even on the first press that only shows the toast.
	 * Home takes the same confirmed exit path but then falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			Log.v("event","keycode_back");
			exitPro(true,true,SYS_KEYCODE_BACK);
			SendKeyEvent(1,event);
			return true;
		}

		if(keyCode == KeyEvent.KEYCODE_HOME)
		{
			Log.v("event","keycode_home");
			exitPro(true,true,SYS_KEYCODE_HOME);
		}
		return super.onKeyDown(keyCode, event);
	}

    private int rectWidth,rectHeight;

    /**
     * Sends a down packet and then an up packet with the same code, so each call sends a full
     * press. It always returns true.
     */
    public boolean SendKeyEvent(int keyCode,KeyEvent event)
    {
		stuKeyDown sk = new stuKeyDown(event);
		sk.setCode((short)keyCode);
		byte[] message = sk.getMessage();
		int msg_length = sk.length();
		SendPacket(message, msg_length);

		stuKeyUp su = new stuKeyUp(event);
		su.setCode((short)keyCode);
		message = su.getMessage();
		msg_length = su.length();
		SendPacket(message, msg_length);

		return true;
   }

	// screen coordinates are scaled to the 1280x720 stream
    public boolean SendTouchEvent(MotionEvent event)
    {
		 // Worked example: on a 1920x1080 screen with yOffset 0, a touch at (960, 540) becomes
		 // (960/1920*1280, 540/1080*720) = (640, 360). yOffset/2 uses integer division, and
		 // yOffset starts at 0.
		 int act = event.getActionMasked();
		 Log.v("event","x:"+String.valueOf(event.getX())+" y:"+String.valueOf(event.getY()));
		 Log.v("event","rectwidth="+String.valueOf(rectWidth)+" rectheight="+String.valueOf(rectHeight)+"xOffset="+String.valueOf(xOffset));
		 Log.v("event","screen:width=" + String.valueOf(screenwidth) + " height="+String.valueOf(screenheight));
	     switch (act)
	     {
	     	// A first finger going down is sent with pointer index 0, flag true and final argument
	     	// 1.
	     	case MotionEvent.ACTION_DOWN:
	     	{
			     int xPrime = (int) (event.getX()/screenwidth*1280.0f);
			     int yPrime = (int) ((event.getY()-yOffset/2)/screenheight*720.0f);

			     stuMouseDown sd = new stuMouseDown(event, xPrime, yPrime, event.getPointerId(0), true, 1);
			     byte[] message = sd.getMessage();
			     int msg_length = sd.length();
			     SendPacket(message, msg_length);
			     Log.v("touch","action_down " + event.getPointerId(0) +"("  + xPrime + "," + yPrime + ")");
			     break;
	     	}

         case MotionEvent.ACTION_UP:
             {
                int xPrime = (int)(event.getX()/screenwidth*1280.0f);
                int yPrime = (int)((event.getY() - yOffset / 2) / screenheight * 720.0f);

	         // A last finger lifting is sent as stuMouseUp with final argument 1, and no pointer
	         // id is passed.
	         stuMouseUp su = new stuMouseUp(event, xPrime, yPrime, 1);
	      	 byte[] message = su.getMessage();
		     int msg_length = su.length();
		     SendPacket(message, msg_length);
		     Log.v("touch","action_up " + event.getPointerId(0) +"("  + xPrime + "," + yPrime + ")");
		     break;
             }

	     case MotionEvent.ACTION_MOVE:
	     {
    	    int num = event.getPointerCount();
	    	int xPrime[] = new int [num];
	    	int yPrime[] = new int [num];
	    	int i = 0;
	    	for(i = 0; i<num; i++) {
	    		xPrime[i] = (int)(event.getX(i)/screenwidth*1280.0f);
	    		yPrime[i] = (int)((event.getY(i) - yOffset / 2) / screenheight * 720.0f);
	    	}

	    	// all pointers go out in one packet
	    	int length=0;
	    	// Reserves 140 bytes per pointer. Messages are copied back to back, and length counts
	    	// only the bytes copied, so the packet is sent at its real size. System.arraycopy
	    	// throws if the messages together exceed num*140 bytes. Only the last pointer's
	    	// message carries true.
	    	byte []send_message = new byte[num*140];
            byte []new_message;

	    	stuMouseDown sd;
	    	for(i = 0; i<num ; i++)
	      	{
	    		if((i+1) == num) {
	    			sd = new stuMouseDown(event, xPrime[i], yPrime[i] , event.getPointerId(i),true, 0);
	    		}else {
	    			sd = new stuMouseDown(event, xPrime[i], yPrime[i] , event.getPointerId(i), false, 0);
	    		}
				new_message = sd.getMessage();
				System.arraycopy(new_message, 0, send_message, length, sd.GetMessageLength());
				length += sd.GetMessageLength();
			}
			SendPacket(send_message, length);
			Log.v("touch","action_move");
	     	break;
	     }

          // Each pointer goes out in its own packet with final argument 0, and only the last
          // pointer carries true.
          case MotionEvent.ACTION_POINTER_DOWN:
	      {
	        int num = event.getPointerCount();
	        for(int i=0;i<num;i++)
	        {
	            byte[] message;
		    int msg_length;
		    int xPrime = (int)(event.getX(i)/screenwidth*1280.0f);
        	    int yPrime = (int)((event.getY(i)-yOffset/2)/screenheight*720.0f);
		    if(i == (num-1))
		    {
                        stuMouseDown spd = new stuMouseDown(event, xPrime, yPrime, event.getPointerId(i), true, 0);
                        message = spd.getMessage();
                        msg_length = spd.length();
		    }else
		    {
		    	stuMouseDown spd = new stuMouseDown(event, xPrime, yPrime, event.getPointerId(i), false, 0);
		    	message = spd.getMessage();
		        msg_length = spd.length();
		    }
		    SendPacket(message, msg_length);
		    Log.v("touch","pointer_down len " + msg_length + " " + event.getPointerId(i) +"("  + xPrime + "," + yPrime + ")");
		}

		break;

	      }

	     case MotionEvent.ACTION_POINTER_UP:
	      {
	        int num = event.getPointerCount();

	        for(int i=0;i<num;i++)
	        {
	          // The pointer being lifted is left out. Each finger still on the screen is resent as
	          // a down with flag true and its own packet.
	          if(i == event.getActionIndex())
	          {
	            continue;
	          }

		  int xPrime = (int)(event.getX(i)/screenwidth*1280.0f);
       	  	  int yPrime = (int)((event.getY(i)-yOffset/2)/screenheight*720.0f);
	          stuMouseDown spu = new stuMouseDown(event, xPrime, yPrime, event.getPointerId(i), true, 0);
	          byte[] message = spu.getMessage();
	          int msg_length = spu.length();
	          SendPacket(message, msg_length);
	          Log.v("touch","pointer_up " + event.getPointerId(i) +"("  + xPrime + "," + yPrime + ")");
	        }
	        break;
	      }

	      case MotionEvent.ACTION_HOVER_MOVE:
			  Log.v(TAG,"action_hover_move");
			  break;
	      default:
			  Log.v(TAG,"default");
			  break;
		}
			return true;
    }

	private double	mLatitude;
	private double  mLongitude;
	private String	mBssid;
	private String  mCity;
	private String  mProvince;
	private int    mOperator;
	private String  mNetString;
	private int    mNetType;
	private double 	mSpeed;
	private double	mDrops;
	private double  mOrders;
	private String 	providerString;

	//GPS location get and send
	private LocationManager locationManager;
	private Location location;
	private LocationListener locationListener;

	/**
	 * Order matters here. Extras and screen size are read first, and window flags are set before
	 * setContentView. The handler exists before SDLActivity, which receives it. Network, operator
	 * and speed fields are set before the login task that reads them. Messages posted during
	 * onCreate are handled only after it returns, so mSoftPlayer is already set when
	 * MSG_GET_LOCATION arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);

	  curPoint_event = 0;

	  Log.v("New","LGPlayer onCreate");
	  SharedPreferences prefs = getSharedPreferences("app.surface.view_preferences", Context.MODE_PRIVATE);

          // mEventType is read from these preferences and defaults to "0".
          mEventType = prefs.getString("event_type", "0");

	  // The launching Intent must carry these extras, because m_appkey is dereferenced further
	  // down.
	  Bundle bundle = getIntent().getExtras();
	  if(bundle!=null)
	  {
	    m_sevIp = bundle.getString("sevip");
	    m_appid = bundle.getInt("appid");
	    m_debug = bundle.getInt("debug");
	    m_env   = bundle.getInt("envtype");
	    m_appkey = bundle.getString("appkey");
	    m_resPackName = bundle.getString("packname");
	    m_strMac = bundle.getString("mac");
	  }

	  Log.v("New","m_sevIp" + m_sevIp + "appid" + m_appid + " env" + m_env+ " mac" + m_strMac);

	  dm = new DisplayMetrics();
	  getWindowManager().getDefaultDisplay().getMetrics(dm);
	  // screenwidth and screenheight are the divisors in the touch coordinate scaling.
	  screenwidth = dm.widthPixels;
	  screenheight = dm.heightPixels;

	  Log.v("New", "screenwidth " + screenwidth + " screenheight " + screenheight);


	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  getWindow().setFlags(
	      WindowManager.LayoutParams.FLAG_FULLSCREEN,
	      WindowManager.LayoutParams.FLAG_FULLSCREEN);

	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	  getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	  Resources res = getResources();
	  // Layout and view ids are looked up by name in package m_resPackName. getIdentifier returns
	  // 0 for a missing name, which is why load_image is checked before use.
	  int id_layout    = res.getIdentifier("player", "layout", m_resPackName);
	  int id_container = res.getIdentifier("framecontainer","id", m_resPackName);
	  int id_loadimage = res.getIdentifier("load_image", "id", m_resPackName);

	  setContentView(id_layout);
	  if(id_loadimage !=0 )
	  {
	    imageView	  = (ImageView)findViewById(id_loadimage);
	  }

          progressDialog = new ProgressDialog(this);
          //set progress dialog background transparent
          Window wd = progressDialog.getWindow();  // 得到对话框的窗口．
          WindowManager.LayoutParams lp = wd.getAttributes();  // 获取对话框当前的参数值
          lp.alpha = 0.5f;    // 设置透明度为0.5
          lp.dimAmount = 0.5f;
          wd.setAttributes(lp);
          progressDialog.setMessage("准备登录");
          progressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
          // The dialog stays up until MSG_OPEN_OK dismisses it, or until onDestroy.
          progressDialog.show();

	  frameContainer = (FrameLayout)findViewById(id_container);
	  mProgressView = findViewById(res.getIdentifier("login_progress","id",m_resPackName));
	  tsLayout = (FrameLayout)findViewById(
				res.getIdentifier("tsLayout","id",m_resPackName));
	  ts = (TextView)findViewById(
				res.getIdentifier("ts","id",m_resPackName));

	  handler = new Handler()
	   {

	     @Override
	     public void handleMessage(Message msg)
	      {
		// Skips all processing while the main thread's interrupt flag is set. Otherwise the switch
		// routes codes from the login task, the player and the location thread.
		if(!Thread.currentThread().isInterrupted())
		{
		  System.out.println("receive msg : " + msg.what);
		  switch (msg.what)
		  {
		    // These codes exit at once without confirmation and pass the code on as errno.
		    case MSG_CONNECT_ERR:
		    case MSG_LOGIN_ERR:
		    case MSG_NAT_THROUGH_ERR:
		    case MSG_REQUEST_TS_ERR:
		    case MSG_OPEN_TS_ERROR:
		    case MSG_PLAY_TIMEOUT:
		    case MSG_APP_EXIT:
		    case MSG_TIMEOUT_ERR:
		      {
			Log.v("exit", "handler recv EXIT msg: " + msg.what);
	      		exitPro(false,true,msg.what);
			break;
		      }

		    case MSG_DROP_FRAME_HARD:
		      {
			// arg1 of 0 exits at once. Any other value goes through the double-press check, so a
			// single such message only shows the toast.
			if(msg.arg1 == 0 )
			{
			    Log.v("exit", "handler recv " + "MSG_DROP_FRAME_HARD");
			    exitPro(false,true,msg.what);
			}else
			{
			    exitPro(true,true,msg.what);
			}
			break;
		      }

		    case MSG_MAINTAIN_ERR:
			exitPro_m();
			break;

		    // Opening the stream dismisses the dialog, hides the loading image and turns on touch
		    // forwarding.
		    case MSG_OPEN_OK:
		     {
		        Log.v("call", "msg_open_ok");
                        progressDialog.setMessage("准备播放...");

                        progressDialog.dismiss();

		        if(imageView != null)
		        	imageView.setVisibility(View.GONE);

			    		stream_ok = 1;
			    		break;
			    }
			    case MSG_STREAM_MONITOR:
		     	{

			    	// Runs only in debug mode, the only mode in which txtview is created. Each
			    	// message adds one to mSec and adds arg1 to mBitStream. arg2 is shown and kept
			    	// in last_drop, and mDelay comes from MSG_STREAM_DELAY.
			    	if(m_debug == 1 && stream_ok == 1)
			    	{
			    		mSec++;				//seconds
			    		mBitStream += msg.arg1;
			                String strTemp = String.format("%sB/s %sB %dBF %dDT %dS  ",
			                		FormatBitStream(msg.arg1), FormatBitStream(mBitStream),
			                		msg.arg2, mDelay, mSec);
			    		txtview.setText(strTemp);
			    		last_drop = msg.arg2;
			    	}
			    	break;
			    }
			    case MSG_TS_READY:
			    {
	              		Log.v("call", "MSG_TS_READY");
	              		startPlayer();
	              		break;
			    }

			    case MSG_STREAM_DELAY:
			    {
	              		mDelay = msg.arg1;
	              		break;

			    }
			    case MSG_COUNT:
			    {
		    		// The count becomes a three-digit drawable name, so 7 becomes djs_007. ivWait
		    		// must reference a view before this message arrives.
		    		String strTemp3 = String.format("%03d", msg.arg1);
		    		ivWait.setImageDrawable(getResources().getDrawable(
				    getResources().getIdentifier("djs_" + strTemp3, "drawable", m_resPackName)));
			    }
			    break;

			    case MSG_GET_LOCATION:
			    {
		    		Log.v("gps", "location: " + mLatitude + ", " + mLongitude
		    				+" bssid " + mBssid);

		    		// Hands the player the coordinates and place names written by showLocation's
		    		// thread.
		    		mSoftPlayer.setLocation(
		    				mLatitude, mLongitude, mCity, mProvince, mBssid);
		    		break;
			    }

			    default:
			    	break;
		  }
		}

	       super.handleMessage(msg);
	     }
	   };

	  Log.v("New", "\n\n\n new SDLActivity");
	  // This app key only triggers a toast, and login still goes ahead.
	  if(m_appkey.contentEquals("fennoro_appkey_none"))
	  {
	      Toast.makeText(this, "No FENNORO_APPKEY!!!", Toast.LENGTH_SHORT).show();
	  }

	  getPackageManager();


	  //GPS location
	  locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	  // Each non-null fix is passed to showLocation, which itself skips unchanged coordinates.
	  locationListener = new LocationListener()
	      {
	          @Override
	          public void onStatusChanged(String provider, int status, Bundle extras){Log.v("gps", "locationListener onStatusChanged");};
	          @Override
	          public void onProviderEnabled(String provider){Log.v("gps", "locationListener onProviderEnabled");};
	          @Override
	          public void onProviderDisabled(String provider){};
	          @Override
	          public void onLocationChanged(Location location) {
	        	  Log.v("gps", "onLocationChanged");
	              if (location != null)
	              {
	            	  showLocation(location);
	              }
	          }
	      };

	  // break gps skips the rest of the location setup when neither the GPS nor the network
	  // provider is enabled.
	  gps: if(locationManager!=null)
	  {
		  List<String>providers = locationManager.getProviders(true);
		  // prefer GPS, fall back to the network provider

		  if(providers.contains(LocationManager.GPS_PROVIDER))
		  {
			 providerString = LocationManager.GPS_PROVIDER;
			 Log.v("gps", "GET GPS: " + providerString);
		  }
		  else
		  {
			  if(providers.contains(LocationManager.NETWORK_PROVIDER))
			  {
				  Log.v("gps", "GET NETWORK");
				  providerString = LocationManager.NETWORK_PROVIDER;
			  }
			  else
			  {
				  Toast.makeText(this, "No Location", Toast.LENGTH_SHORT).show();
				  break gps;
			  }
		  }
		  // Updates arrive at most every 5000 ms and after 100 m of movement.
		  locationManager.requestLocationUpdates(providerString,
		  	  	  	  	  	  	  	  	  	  	 5000,
			  	  	  				 			 100,
			  	  	  				 			 locationListener);

	     location = locationManager.getLastKnownLocation(providerString);

	     if (location != null)
	     {
	    	 Log.v("gps", "find location");
	     } else
	     {
	    	 Log.v("gps", "location is null");

	         // If the chosen provider has no last fix, it retries once. If that also fails, it
	         // registers the network provider too and takes that provider's last fix. Exceptions
	         // here are only logged.
	         try {
	             location = locationManager.getLastKnownLocation(providerString);
		     if(location == null)
		     {
		    	 providerString = LocationManager.NETWORK_PROVIDER;
		    	 locationManager.requestLocationUpdates(providerString,
		    	  	  	  					5000,
		    	  	  						100,
		    	  	  						locationListener);

		    	 location = locationManager.getLastKnownLocation(providerString);
		     }
	         } catch (Exception e) {
			e.printStackTrace();
		 }
	     }

	    if(location != null)
	    {
			showLocation(location);
	    }
	    else
	    {
	    	Log.v("gps", "location is null again");
	    }
	  }

	  //create SDLActivity
	  mSoftPlayer = new SDLActivity(getApplication(), handler, m_sevIp ,m_debug);

	  // The login task passes these speed-test results on through setSpeedResult.
	  mSpeed = Network.getTestSpeed();
	  mDrops = Network.getTestDrops();
	  mOrders = Network.getTestOrders();
	  Log.v("New", "speed test result: " + mSpeed + ", " + mDrops +", " + mOrders);


	  mNetType = 0;
      mNetString =  Network.getNetType(getApplicationContext());
	  // The network type is coded as wifi 1, 4G 2 and 3G 3, and anything else stays 0. The login
	  // task sends it with setPhoneInfo.
	  if(mNetString ==  "wifi")
	  {
		mNetType = 1;
	  }else if(mNetString == "4G")
	  {
		mNetType = 2;
	  }else if(mNetString == "3G")
	  {
		mNetType = 3;
	  }

	  Log.v("New", mNetString + " type " + mNetType);
	  getOperator();
	  Log.v("New", "Operator " + mOperator);

	  // LoginTask
	  mAuthTask = new UserLoginTask(handler);
	  mAuthTask.execute((Void)null);

	  // The SDL surface fills the container, centred. In debug mode a red TextView is layered on
	  // top for the MSG_STREAM_MONITOR line.
	  SDLSurface surface = mSoftPlayer.getSDLSurface();
	  FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	  param.gravity = Gravity.CENTER;
	  surface.setLayoutParams(param);
	  frameContainer.addView(surface);

	  FrameLayout.LayoutParams wtParam = new FrameLayout.LayoutParams(
			  	ViewGroup.LayoutParams.WRAP_CONTENT,
			  	ViewGroup.LayoutParams.WRAP_CONTENT);
	  if(m_debug == 1)
	  {
		  txtview = new TextView(this);
		  txtview.setTextColor(Color.rgb(0xff,0,0));
		  txtview.setText("");
		  frameContainer.addView(txtview, wtParam);
	  }

	  Log.v("exit", "creat koudou over");
	}

	/**
	 * Holds the latest value from MSG_STREAM_DELAY and is shown in the debug line.
	 */
	private int 	mDelay;
	private int		mSec;

	private int 	mCount;
	private int     mBitStream;

	private int last_drop = 0;

	  /**
	   * Starts one CVPMain thread that reports to tsHandler. A call while mCVPThread is set only
	   * logs. stopPlayer does not clear mCVPThread, so the playback thread starts at most once per
	   * activity.
	   */
	  public void startPlayer()
	  {
		Log.v(TAG,"######### startPlayer ###########");

	    if(mCVPThread == null)
	    {
	         mCVPMain = new CVPMain(tsHandler, mSoftPlayer);
	    	 mCVPMain.setbExit(false);

	    	 mCVPThread = new Thread(mCVPMain,"CVPThread");
	    	 mCVPThread.start();
	    }else{
	    	Log.e(TAG,"######### startPlayer mCVPThread exist! ###########");
	    }
	  }

	  /**
	   * Asks CVPMain to stop, then joins it, blocking the caller until the thread ends. An
	   * interrupted join is logged, and with no thread the method only logs.
	   */
	  public void stopPlayer()
	  {
		Log.v(TAG,"######### stopPlayer ###########");

	    if(mCVPThread != null)
	    {
	    	mCVPMain.stopCurrentThread();
	    	try{
				mCVPThread.join();
				Log.v(TAG,":::::::::::: stop player thread join");
			}catch(InterruptedException e){
				Log.e(TAG,"XXXXXXXXXXXX logout"+e.toString());
			}

	    }else{
	    	Log.e(TAG,"######### stopPlayer mCVPThread exist! ###########");
	    }

	  }

	  /**
	   * Divides by 1000 at most twice, moving the unit from K to M to G. For example, 2500000
	   * becomes 2500 (M) and then 2 (G), giving "2G". A value of 800 stays "800K", because the
	   * unit starts at K before any division. Integer division drops the remainder.
	   */
	  private String FormatBitStream(int BitStream){
          String units[] = {"K","M","G"};
          int count = 0;
          while(BitStream > 1000 && count < units.length - 1) {
        	  count++;
        	  BitStream = BitStream/1000;
          }
          return String.valueOf(BitStream) + units[count];
	  }

      private int 			curPoint_event;
      private String 		mEventType = "0";


      /**
       * All input packets pass through the static SendEventOverTcp. msg_length can be smaller than
       * the array, as with the batched move packet.
       */
      public void SendPacket(byte[] message, int msg_length)
      {
	      SDLActivity.SendEventOverTcp(message, msg_length);
      }

}
