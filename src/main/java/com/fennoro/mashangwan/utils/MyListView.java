/*
 * ListView with a pull-to-refresh header and a load-more footer, each hidden by a negative top
 * padding equal to its measured height. onTouchEvent moves the header with the finger and steps
 * mCurrentState through pull, release and refreshing. refreshState updates the header for each
 * state and calls OnRefresh on entering refreshing. onScrollStateChanged reveals the footer and
 * calls OnLoadMore once the last row is reached. The owner must call onRefreshComplete after
 * either load, which resets whichever one is active.
 */
package com.fennoro.mashangwan.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennoro.mashangwan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyListView extends ListView implements AbsListView.OnScrollListener
{

	private View headerView;
	private ImageView ivArrow;
	private TextView tvTitle;
	private ProgressBar pbProgressBar;
	private int mHeaderHeight;
	private int mFootHeight;
	private RotateAnimation animUp, animDown;
	public final int STATE_PULL_REFRESH = 0;
	public final int STATE_RELEASE_REFRESH = 1;
	public final int STATE_REFRESHING_REFRESH = 2;
	public int mCurrentState = STATE_PULL_REFRESH;
	/**
	 * -1 means no start point yet; ACTION_MOVE fills it in when no ACTION_DOWN has set it.
	 */
	int startY = -1;
	private OnRefreshListener mOnRefreshListener;
	private View mFootView;
	/**
	 * Makes OnLoadMore fire once per load until onRefreshComplete clears the flag.
	 * onRefreshComplete also reads it to pick between footer and header reset.
	 */
	private boolean isLoadingMore = false;

	public MyListView(Context context)
	{
		super(context);
		initHeader();
		initFoot();
	}
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initHeader();
		initFoot();
	}
	public MyListView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initHeader();
		initFoot();
	}

	public void setOnRefreshListener(OnRefreshListener l)
	{
		mOnRefreshListener = l;
	}

	public void initHeader()
	{
		headerView = View.inflate(getContext(), R.layout.mylistview_refresh_head, null);
		addHeaderView(headerView, null, false);
		// measure(0, 0) passes an UNSPECIFIED spec, so the header reports its natural height
		// before layout; the hiding padding depends on that height.
		headerView.measure(0, 0);
		mHeaderHeight = headerView.getMeasuredHeight();
		
		tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
		ivArrow = (ImageView) headerView.findViewById(R.id.iv_arr);
		pbProgressBar = (ProgressBar) headerView.findViewById(R.id.pb_progress);

		headerView.setPadding(0, -mHeaderHeight, 0, 0);

		initAnim();
	}

	private void initFoot()
	{
		mFootView = View.inflate(getContext(), R.layout.mylistview_load_more, null);
		addFooterView(mFootView, null, false);
		mFootView.measure(0,0);
		mFootHeight = mFootView.getMeasuredHeight();
		//隐藏脚布局
		mFootView.setPadding(0,-mFootHeight,0,0);
		setOnScrollListener(this);
	}

	private String getCurTime()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			startY = (int) ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			// Lifting past the threshold starts the refresh and pins the header fully open.
			// Lifting short of it hides the header again, and a refresh already running leaves it
			// as is.
			if (mCurrentState==STATE_RELEASE_REFRESH)
			{
				mCurrentState = STATE_REFRESHING_REFRESH;
				headerView.setPadding(0, 0, 0, 0);
				refreshState();
			}else 
			if (mCurrentState==STATE_PULL_REFRESH) {
				headerView.setPadding(0, -mHeaderHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY==-1) {
				startY = (int) ev.getRawY();
			}
				if(mCurrentState!=STATE_REFRESHING_REFRESH){
					int endY = (int) ev.getRawY();
					// Example: start 500, now 620, header 80. des becomes 120 - 80 = 40, so the
					// header shows 40px beyond full and the state goes to release. At 550, des is
					// -30 and the state returns to pull.
					int des = endY - startY;

					if (des > 0&&getFirstVisiblePosition()==0) {
						des = des - mHeaderHeight;
						headerView.setPadding(0, des, 0, 0);

						if (des > 0 && mCurrentState != STATE_RELEASE_REFRESH) {
							mCurrentState = STATE_RELEASE_REFRESH;
							refreshState();
						}else if(des<0&&mCurrentState!=STATE_PULL_REFRESH){
							mCurrentState=STATE_PULL_REFRESH;
							refreshState();
						}
						// ListView still sees the event, but returning true consumes it. Upward
						// moves, or moves when not at the top, fall through to default handling.
						super.onTouchEvent(ev);
						return true;
					}
				}
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void refreshState()
	{
		switch (mCurrentState)
		{
		case STATE_PULL_REFRESH:
			tvTitle.setText("下拉刷新");
			ivArrow.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			ivArrow.startAnimation(animDown);
			break;
		case STATE_RELEASE_REFRESH:
			tvTitle.setText("松开刷新");
			ivArrow.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			ivArrow.startAnimation(animUp);
			break;
		case STATE_REFRESHING_REFRESH:
			tvTitle.setText("正在刷新");
			ivArrow.clearAnimation();
			ivArrow.setVisibility(View.INVISIBLE);
			pbProgressBar.setVisibility(View.VISIBLE);
			if (mOnRefreshListener != null)
			{
				mOnRefreshListener.OnRefresh();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * animUp rotates the arrow about its centre to -180 in 200 ms and animDown back to 0 in 300
	 * ms. fillAfter keeps the end angle, so the arrow stays flipped while in release state.
	 */
	public void initAnim()
	{
		animUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animUp.setDuration(200);
		animUp.setFillAfter(true);

		animDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animDown.setDuration(300);
		animDown.setFillAfter(true);
	}

	public interface OnRefreshListener
	{
		public void OnRefresh();
		public void OnLoadMore();
	}

	public void onRefreshComplete()
	{
		// Only one load is reset per call. While load-more is in progress only the footer is
		// hidden, even if a header refresh is also running.
		if(isLoadingMore){
			mFootView.setPadding(0,-mFootHeight,0,0);
			//开启分页预加载
			isLoadingMore = false;
		}else{
			mCurrentState = STATE_PULL_REFRESH;
			tvTitle.setText("下拉刷新");
			ivArrow.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);

			headerView.setPadding(0, -mHeaderHeight, 0, 0);
		}

	}

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
		//fling是惯性滑动
		//停在最后条目，即可判断是滑动到最后了
        if ((scrollState==SCROLL_STATE_FLING||scrollState==SCROLL_STATE_IDLE)&&getLastVisiblePosition()==getCount()-1&&!isLoadingMore){
            mFootView.setPadding(0,0,0,0);
			//设置下缘条目为脚布局
			setSelection(getCount()-1);
			isLoadingMore=true;
			/**及时加载回调刷新数据
			 */
			if (mOnRefreshListener!=null){
				mOnRefreshListener.OnLoadMore();
			}
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

}
