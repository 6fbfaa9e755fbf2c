/*
 * Checks for an app update off the calling thread and, when one exists, asks the user to download
 * it. first() starts a thread that runs checkUpdate. checkUpdate reports the raw result to the
 * caller's Handler, and for a normal or forced update it posts UPDATE to mHandler, so
 * showNoticeDialog runs on mHandler's looper. The dialog's buttons either start the download or
 * send a finish or force message back to the caller's Handler. bUpdateForce, set by checkUpdate,
 * chooses both the dialog text and which message is sent.
 */
package com.fennoro.mashangwan.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.appDownload;
import com.fennoro.mashangwan.config.configData;
import com.fennoro.mashangwan.config.sevConfig;
import com.fennoro.mashangwan.utils.MsgDefine;
import com.fennoro.mashangwan.utils.MyChannel;
import com.fennoro.mashangwan.utils.UserData;

public class UpdateManager {
	public static final int UPDATE = 0;
	private Context mContext;
	private String m_strUpdateIp;
	private Handler m_hMain;
	private boolean noticeShown = false;
	private boolean bUpdateForce = false;
	
	public static final int update_no 	= 0;
	public static final int update_normal  	=  1;
	public static final int update_err  	=  3;
	public static final int update_force	=  4;
	public static final int update_null  	=  2;//取不到值
	
	public UpdateManager(String strUpdateIp, Handler hMain,Context context) {
		this.mContext = context;
		this.m_hMain = hMain;
		m_strUpdateIp=strUpdateIp;
	}
	
	public void first()
	{
		new firstThread().start();
	}
	
    public void checkUpdate() 
	{
    	sevConfig mconfig = new sevConfig();
    	int nRet = mconfig.isUpdate(m_strUpdateIp,mContext);
    	
    	// MSG_UPDATE_FINISH with the result in arg1 goes out for every outcome, before any dialog
    	// appears.
    	Message msg = new Message();
		msg.what = MsgDefine.MSG_UPDATE_FINISH;
		msg.arg1 = nRet;
		m_hMain.sendMessage(msg);

    	// update_force falls through after setting bUpdateForce, so forced and normal updates show
    	// the same dialog and differ only by that flag.
    	switch(nRet)
    	{
    	case update_force:
    		bUpdateForce = true;
    	case update_normal:
    		mHandler.sendEmptyMessage(UPDATE);
    		break;
    	case update_no:
    	case update_err:
    	case update_null:
    	default:
    		break;
    	}
    	
    	return;

	}
    
    public void showNoticeDialog() 
    {
    	String strTitle = "当前版本不再支持,请升级到新版本\n";
    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
    	builder.setTitle(R.string.soft_update_title);
    	if(bUpdateForce)
    	{
    		builder.setMessage(strTitle + configData.GetForceInfo());
    	}
    	else
    	{
        	builder.setMessage(configData.GetForceInfo());
    	}
    	builder.setCancelable(false);
    	builder.setPositiveButton(R.string.soft_update_updatebtn,
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String strName;
						String strChannel = UserData.getChannel(); 
						// GetChannelByName returns 200 both for "msw" and for any unlisted name,
						// so those give channel + ".apk", e.g. "msw.apk". A listed channel such as
						// "baidu" (102) gives "mswbaidu.apk".
						if(MyChannel.GetChannelByName(strChannel) == 200){
							strName = UserData.getChannel()+ ".apk";
						}else{
							strName = "msw" + UserData.getChannel()+ ".apk";
						}
						new appDownload("软件更新",configData.GetUrl(),
						strName, mHandler,mContext);
					}
				});
    	builder.setNegativeButton(R.string.soft_update_later,
    			new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Message msg = new Message();
						if(bUpdateForce)
						{
							msg.what = MsgDefine.MSG_UPDATE_FORCE;
						}
						else
						{
							msg.what = MsgDefine.MSG_UPDATE_FINISH;
						}

						m_hMain.sendMessage(msg);
					}
				});
    	Dialog noticeDialog = builder.create();
    	noticeDialog.show();
    }
    
	private class firstThread extends Thread
	{
		@Override
	    public void run() 
		{
			checkUpdate();
		}
	}    
	
	/**
	 * new Handler() binds to the looper of the thread that constructs this object, so
	 * UpdateManager must be built on a looper thread, normally the UI thread, for the dialog to
	 * show there. Only what == UPDATE is acted on.
	 */
	private Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case UPDATE:
				noticeShown = true;
				showNoticeDialog();
				break;
			default:
				break;
			}
		};
	};
}
