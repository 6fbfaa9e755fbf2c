/*
 * Shows the VIP page: a banner carousel, a grid of six featured entries, a horizontal ranked list
 * and a vertical video list, all filled from one HTTP response, with the two lists also cached in
 * two local databases. onCreateView finds the views and builds empty adapters, starts the request,
 * then shows any cached rows; when the response arrives the lists are redrawn and the caches
 * rewritten. Tapping a list item whose lock flag is "0" stores the item kind, app id and position
 * in UserData and opens a share dialog; a successful share sends a server command whose reply
 * marks that item unlocked. Unlocked items and the six tiles launch an app by its app id and sdk
 * id, and banner taps open a detail page.
 */
package com.fennoro.mashangwan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.fennoro.mashangwan.DetailActivity;
import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.adapter.VipRecyclerViewAdapter;
import com.fennoro.mashangwan.adapter.XVipRecyclerViewAdapter;
import com.fennoro.mashangwan.base.MyBaseFragment;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.JpBanner;
import com.fennoro.mashangwan.model.JpVedio;
import com.fennoro.mashangwan.model.JpVip;
import com.fennoro.mashangwan.model.JpVipRank;
import com.fennoro.mashangwan.model.VipModel;
import com.fennoro.mashangwan.update.UpDataType;
import com.fennoro.mashangwan.utils.MsgDefine;
import com.fennoro.mashangwan.utils.NetType;
import com.fennoro.mashangwan.utils.ScrollSwipeRefreshLayout;
import com.fennoro.mashangwan.utils.ShareUtils;
import com.fennoro.mashangwan.utils.StartApp;
import com.fennoro.mashangwan.utils.UserData;
import com.fennoro.mashangwan.viewpager.CusConvenientBanner;
import com.fennoro.mashangwan.viewpager.LocalImageHolderView;
import com.fennoro.mashangwan.viewpager.NetworkImageHolderView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VipFragment extends MyBaseFragment implements OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, VipRecyclerViewAdapter.OnVipRankClickListener, XVipRecyclerViewAdapter.OnVedioClickListener {
  public static final String TAG = VipFragment.class.getSimpleName();
  private CusConvenientBanner convenientBanner;
  private ScrollSwipeRefreshLayout refresh;
  private RecyclerView mRecyclerView, mListView;
  private VipRecyclerViewAdapter vipRecyclerViewAdapter;
  private XVipRecyclerViewAdapter xVipRecyclerViewAdapter;
  /**
   * Image resources the banner shows instead of network images when there is no connection;
   * nothing in this class adds to it.
   */
  private ArrayList<Integer> localImages = new ArrayList<>();
  /**
   * Rows read from the video cache; when present they also become jpVedios, so clicks index the
   * cached rows until a fresh response replaces them.
   */
  private List<JpVedio> cachedVedios;

  /**
   * Absolute image URLs built from the banners, one per banner in the same order.
   */
  private List<String> networkImages;
  private List<JpBanner> banners;
  private List<JpVip> jpVips;
  private List<JpVipRank> jpVipRanks;
  private List<JpVedio> jpVedios;
  private ConfigParam configParam;
  private String url, baseUrl;
  private ImageView logo1, logo2, logo3, hot, share;
  private TextView title1, title2, title3;
  private TextView detail1, detail2, detail3;
  private LinearLayout video1, video2, video3;
  private ImageView sixImg01, sixImg02, sixImg03, sixImg04, sixImg05, sixImg06;
  private ImageView sixImgHot01, sixImgHot02, sixImgHot03, sixImgHot04, sixImgHot05, sixImgHot06;
  private TextView sixTv01, sixTv02, sixTv03, sixTv04, sixTv05, sixTv06;
  private LinearLayout six01, six02, six03, six04, six05, six06;
  /**
   * Assigned in the cache loaders called from onCreateView; initVedioList and initVipRankList
   * write through these, so those loaders must run before a response is handled.
   */
  private DbManager vedioDb,vipRankDb;
  /**
   * Video cache database, version 1 with transactions allowed; opened by loadVedioCache.
   */
  DbManager.DaoConfig jpVediosData = new DbManager.DaoConfig()
      .setAllowTransaction(true)
      .setDbName("jpvedios")
      .setDbVersion(1);
  /**
   * Ranked-list cache database, configured like the video one; opened by loadVipRankCache.
   */
  DbManager.DaoConfig jpVipRanksData = new DbManager.DaoConfig()
      .setAllowTransaction(true)
      .setDbName("jpVipRanks")
      .setDbVersion(1);

  /**
   * Handles the server's reply to cmd915, sent after a successful share; the reply string in
   * msg.obj is parsed by GetTcpCode, and only code 0 unlocks anything.
   */
  private Handler handler915 = new Handler() {
    public void handleMessage(Message msg) {
      Log.v("lock","4----   receiver cmd915");
      CmdParam rspParam = new CmdParam();
      int nCode = Cmd2Sev.GetTcpCode((String)msg.obj, rspParam);
      switch (nCode)
      { case 0:
        Log.v("lock","4----   receiver cmd915  success");
        // The item kind and position were stored in UserData by the click handler before the share
        // dialog opened: kind 1 is the ranked list, kind 2 the video list.
        if (UserData.getJpType()==1){
          // Setting the flag to "1" makes the next tap on this item launch the app directly
          // instead of asking for a share.
          jpVipRanks.get(UserData.getPosition()).setJpIsLock("1");
          unlockVipRank(UserData.getPosition());
          Log.v("lock","5----   Xitme unlock");
        }else if (UserData.getJpType()==2){
          jpVedios.get(UserData.getPosition()).setIslock("1");
          unlockVedio(UserData.getPosition());
          Log.v("lock","5----   Yitme unlock");
        }
          // Shown for any code 0 reply, even when the stored kind is neither 1 nor 2 and no item
          // was changed.
          Toast.makeText(getActivity(),"解锁成功~~",Toast.LENGTH_SHORT).show();
          break;
      }
    }
  };
  /**
   * Asks the video adapter to rebind the row at position, so it redraws from the item whose lock
   * flag the caller may have just changed.
   */
  private void unlockVedio(int position) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View convertView = inflater.inflate(R.layout.vip_listview_item, null);
    View img_lock = convertView.findViewById(R.id.vip_listview_item_lock);
    img_lock.setVisibility(View.GONE);
    xVipRecyclerViewAdapter.notifyItemChanged(position);
  }
  /**
   * Same as unlockVedio, for the horizontal ranked list and its adapter.
   */
  private void unlockVipRank(int position) {
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View convertView = inflater.inflate(R.layout.vip_recyclerview_item, null);
    View img_lock = convertView.findViewById(R.id.vip_recyclerview_lock);
    img_lock.setVisibility(View.GONE);
    vipRecyclerViewAdapter.notifyItemChanged(position);
  }
  
  /**
   * Passed to ShareUtils.showShare and to cmd918; a share success message starts the unlock
   * request, which reuses the kind and app id stored in UserData.
   */
  public Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MsgDefine.MSG_SHARESUCCESS:
          new Cmd2Sev().cmd915(UserData.getJpType(), UserData.getJpAppid(), UserData.getImei(), getActivity(), handler915);
          Log.v("lock","3----   send cmd915");
          break;
        case MsgDefine.MSG_FAIL:
          Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
          break;
      }
    }
  };

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views and adapters must exist before initData and the cache loaders, since both write into
    // the adapters.
    layout = inflater.inflate(R.layout.fragment_vip,container,false);
    initView();
    configParam = new ConfigParam();
    initData();
    initEvent();
    // The request in initData completes later through its callback, so these loaders run first; if
    // the cache is empty they pass the current jpVedios and jpVipRanks, which stay null until a
    // response has been parsed.
    loadVedioCache(jpVedios, baseUrl);
    loadVipRankCache(jpVipRanks, baseUrl);
    return layout;
  }

  /**
   * Shows up to 20 cached video rows right away; with an empty cache it falls back to
   * initVedioList, which also rewrites the cache.
   */
  private void loadVedioCache(List<JpVedio> jpVedios, String baseUrl) {
    vedioDb = x.getDb(jpVediosData);
    try {
       cachedVedios = vedioDb.selector(JpVedio.class).limit(20).findAll();
      if (cachedVedios == null || cachedVedios.size() == 0) {
        initVedioList(jpVedios, baseUrl);
      } else {
        xVipRecyclerViewAdapter.updateRes(cachedVedios);
        this.jpVedios = cachedVedios;
      }
    } catch (DbException e) {
      e.printStackTrace();
    }
  }
  /**
   * Ranked-list counterpart of loadVedioCache, also limited to 20 rows.
   */
  private void loadVipRankCache(List<JpVipRank> jpVipRanks, String baseUrl) {
    vipRankDb = x.getDb(jpVipRanksData);
    try
    {
      List<JpVipRank> cachedVipRanks = vipRankDb.selector(JpVipRank.class).limit(20).findAll();
if (cachedVipRanks == null || cachedVipRanks.size() == 0) {
        initVipRankList(jpVipRanks, baseUrl);
      } else {
        vipRecyclerViewAdapter.updateRes(cachedVipRanks);
        this.jpVipRanks = cachedVipRanks;
      }
    } catch (DbException e)
    {
      e.printStackTrace();
    }
  }

  private void initViewPager(List<JpBanner> banners, String baseUrl) {
 
    String[] images = new String[banners.size()];
    for (int i = 0; i < banners.size(); i++) {
      images[i] = baseUrl + banners.get(i).getJpImg();
    }
    networkImages = Arrays.asList(images);

    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
          @Override
          public NetworkImageHolderView createHolder() {
            return new NetworkImageHolderView();
          }
        }, networkImages)
        .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
    // A state of 0 replaces the network pages set above with the local images.
    int netState = NetType.getNetworkState(getActivity());
    // without a network connection the banner falls back to local images
    if (netState == 0) {
      convenientBanner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {
        @Override
        public LocalImageHolderView createHolder() {
          return new LocalImageHolderView();
        }
      }, localImages)
          .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
          .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
          .setOnItemClickListener(this);
    }
  }

  /**
   * Fills the three headline entries from the first three items, so jpVips needs at least three
   * entries; the hot badge always comes from the first item.
   */
  private void initSanjutou(List<JpVip> jpVips, String baseUrl) {
    x.image().bind(logo1, baseUrl + jpVips.get(0).getJpvipbigImg());
    x.image().bind(logo2, baseUrl + jpVips.get(1).getJpvipbigImg());
    x.image().bind(logo3, baseUrl + jpVips.get(2).getJpvipbigImg());
    x.image().bind(hot, baseUrl + jpVips.get(0).getJpsmallimg());

    title1.setText(jpVips.get(0).getJpvipname());
    title2.setText(jpVips.get(1).getJpvipname());
    title3.setText(jpVips.get(2).getJpvipname());
    detail1.setText(jpVips.get(0).getJpvipintroduce());
    detail2.setText(jpVips.get(1).getJpvipintroduce());
    detail3.setText(jpVips.get(2).getJpvipintroduce());
  }

  /**
   * Indexes items 0 through 5, so jpVips needs at least six entries or get throws
   * IndexOutOfBoundsException.
   */
  private void initSixData(List<JpVip> jpVips, String baseUrl) {
    x.image().bind(sixImg01, baseUrl + jpVips.get(0).getJpvipbigImg());
    x.image().bind(sixImg02, baseUrl + jpVips.get(1).getJpvipbigImg());
    x.image().bind(sixImg03, baseUrl + jpVips.get(2).getJpvipbigImg());
    x.image().bind(sixImg04, baseUrl + jpVips.get(3).getJpvipbigImg());
    x.image().bind(sixImg05, baseUrl + jpVips.get(4).getJpvipbigImg());
    x.image().bind(sixImg06, baseUrl + jpVips.get(5).getJpvipbigImg());
    //hot
    x.image().bind(sixImgHot01, baseUrl + jpVips.get(0).getJpsmallimg());
    x.image().bind(sixImgHot02, baseUrl + jpVips.get(1).getJpsmallimg());
    x.image().bind(sixImgHot03, baseUrl + jpVips.get(2).getJpsmallimg());
    x.image().bind(sixImgHot04, baseUrl + jpVips.get(3).getJpsmallimg());
    x.image().bind(sixImgHot05, baseUrl + jpVips.get(4).getJpsmallimg());
    x.image().bind(sixImgHot06, baseUrl + jpVips.get(5).getJpsmallimg());
    //name
    sixTv01.setText(jpVips.get(0).getJpvipname());
    sixTv02.setText(jpVips.get(1).getJpvipname());
    sixTv03.setText(jpVips.get(2).getJpvipname());
    sixTv04.setText(jpVips.get(3).getJpvipname());
    sixTv05.setText(jpVips.get(4).getJpvipname());
    sixTv06.setText(jpVips.get(5).getJpvipname());
  }

  /**
   * Shows the list first, then replaces the whole cache: every cached row is deleted and each item
   * saved one by one, so a failed save is logged and the remaining items are still written.
   */
  private void initVipRankList(List<JpVipRank> jpVipRanks, String baseUrl) {
        vipRecyclerViewAdapter.updateRes(jpVipRanks);
        // A null list still reaches the adapter above but leaves the cache untouched.
        if (jpVipRanks != null) {
            try {
                //清除缓存
                vipRankDb.delete(JpVipRank.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            for (JpVipRank cachedata : jpVipRanks) {
                try {
                    vipRankDb.save(cachedata);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
          }
    
}

  /**
   * Video counterpart of initVipRankList: show, delete all cached rows, then save each item.
   */
  private void initVedioList(List<JpVedio> jpVedios, String baseUrl) {

        xVipRecyclerViewAdapter.updateRes(jpVedios);
        if (jpVedios != null) {
            try {
                //清除缓存
                vedioDb.delete(JpVedio.class);
            } catch (DbException e1) {
                e1.printStackTrace();
            }
            for (JpVedio cachedata : jpVedios) {
                try {
                    vedioDb.save(cachedata);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }

    }
  }

  private void initData() {
    // Always requests page 0, tagged with the device IMEI; the host comes from the current DNS
    // setting.
    url = "http://" + configParam.GetCurDns(getActivity()) + "/msw/mswbacke/getHttpJp!boutique?page=0"+"&devnum=" + UserData.getImei();
    Log.e(TAG, "initData: " + url);
    RequestParams params = new RequestParams(url);
    // Also called by onRefresh, so each pull-to-refresh reparses everything and rewrites both
    // caches.
    x.http().get(params, new Callback.CommonCallback<String>() {
              @Override
              public void onSuccess(String result) {
                Gson gson = new Gson();
    // Every field below is replaced from this one response, so the click handlers then index the
    // new lists.
    VipModel model = gson.fromJson(result, VipModel.class);
                banners = model.getJpBanner();
                jpVips = model.getJpvip();
                jpVipRanks = model.getJpVipRank();
                jpVedios = model.getJpVedio();
                // Image and page paths from the response are relative and get this prefix.
                baseUrl = "http://" + configParam.GetCurDns(getActivity()) + "/msw/";
                Log.e(TAG, "onSuccess: " + baseUrl);
                Log.e(TAG, "onSuccess: " + url);
                initViewPager(banners, baseUrl);
                // initSixData needs at least six jpVips entries; the banner and lists have no such
                // count.
                initSixData(jpVips, baseUrl);
                initVipRankList(jpVipRanks, baseUrl);
                initVedioList(jpVedios, baseUrl);
              }

              @Override
              public void onError(Throwable ex, boolean isOnCallback) {

              }

              @Override
              public void onCancelled(Callback.CancelledException cex) {
                // The spinner is stopped on cancel and again in onFinished.
                refresh.setRefreshing(false);
              }

              @Override
              public void onFinished() {
                refresh.setRefreshing(false);
              }
            }
    );
  }

  /**
   * Needs initView to have run, since it registers this fragment on views and adapters found or
   * built there.
   */
  private void initEvent() {
    share.setOnClickListener(this);
	initEventSix();
	
    // The banner listener is set here whatever the network state; initViewPager sets it again when
    // offline.
    convenientBanner.setOnItemClickListener(this);
    xVipRecyclerViewAdapter.setOnVedioClickListener(this);
    refresh.setOnRefreshListener(this);
    vipRecyclerViewAdapter.setOnVipRankClickListener(this);
  }

private void initEventSix(){
  six01.setOnClickListener(this);
  six02.setOnClickListener(this);
  six03.setOnClickListener(this);
  six04.setOnClickListener(this);
  six05.setOnClickListener(this);
  six06.setOnClickListener(this);
}
  
  //初始化组件
  private void initView() {

	  // Finds the six-tile views before the shared views below.
	  initSix();
	  
    share = (ImageView) layout.findViewById(R.id.vip_share);
    convenientBanner = (CusConvenientBanner) layout.findViewById(R.id.convenientBanner);
    refresh = (ScrollSwipeRefreshLayout) layout.findViewById(R.id.vip_refresh);
    mRecyclerView = (RecyclerView) layout.findViewById(R.id.new_vip_recyclerview);
    mListView = (RecyclerView) layout.findViewById(R.id.vip_listview);
    // The adapters are created here with no data; the cache loaders or the response fill them
    // later.
    initRecyclerView();
    initListView();
    initImageLoader();
    // Must follow the banner lookup, because InitRefresh hands the banner to the refresh layout.
    InitRefresh();
  }

  private void initSix(){
	  six01 = ((LinearLayout) layout.findViewById(R.id.vip_six01));
	  six02 = ((LinearLayout) layout.findViewById(R.id.vip_six02));
	  six03 = ((LinearLayout) layout.findViewById(R.id.vip_six03));
	  six04 = ((LinearLayout) layout.findViewById(R.id.vip_six04));
	  six05 = ((LinearLayout) layout.findViewById(R.id.vip_six05));
	  six06 = ((LinearLayout) layout.findViewById(R.id.vip_six06));
	  sixImg01 = (ImageView) layout.findViewById(R.id.vip_six_img01);
	  sixImg02 = (ImageView) layout.findViewById(R.id.vip_six_img02);
	  sixImg03 = (ImageView) layout.findViewById(R.id.vip_six_img03);
	  sixImg04 = (ImageView) layout.findViewById(R.id.vip_six_img04);
	  sixImg05 = (ImageView) layout.findViewById(R.id.vip_six_img05);
	  sixImg06 = (ImageView) layout.findViewById(R.id.vip_six_img06);
	  sixImgHot01 = (ImageView) layout.findViewById(R.id.vip_six_img_hot01);
	  sixImgHot02 = (ImageView) layout.findViewById(R.id.vip_six_img_hot02);
	  sixImgHot03 = (ImageView) layout.findViewById(R.id.vip_six_img_hot03);
	  sixImgHot04 = (ImageView) layout.findViewById(R.id.vip_six_img_hot04);
	  sixImgHot05 = (ImageView) layout.findViewById(R.id.vip_six_img_hot05);
	  sixImgHot06 = (ImageView) layout.findViewById(R.id.vip_six_img_hot06);
	  
	  sixTv01 = (TextView) layout.findViewById(R.id.vip_six_tv01);
	  sixTv02 = (TextView) layout.findViewById(R.id.vip_six_tv02);
	  sixTv03 = (TextView) layout.findViewById(R.id.vip_six_tv03);
	  sixTv04 = (TextView) layout.findViewById(R.id.vip_six_tv04);
	  sixTv05 = (TextView) layout.findViewById(R.id.vip_six_tv05);
	  sixTv06 = (TextView) layout.findViewById(R.id.vip_six_tv06);
	  
  }
  // 初始化listview
  private void initListView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    //设置RecyclerView 布局
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mListView.setLayoutManager(layoutManager);
    //设置RecyclerView适配器
    xVipRecyclerViewAdapter = new XVipRecyclerViewAdapter(getActivity(), null);
    mListView.setAdapter(xVipRecyclerViewAdapter);
  }

  // 初始化recyclerview
  private void initRecyclerView() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    //设置RecyclerView 布局
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mRecyclerView.setLayoutManager(layoutManager);
    //设置RecyclerView适配器
    vipRecyclerViewAdapter = new VipRecyclerViewAdapter(getActivity(), null);
    mRecyclerView.setAdapter(vipRecyclerViewAdapter);
  }

  /**
   * Configures the global ImageLoader each time the view is created: images are cached in memory
   * and on disk, disk files get MD5 names, loads run at NORM_PRIORITY - 2 (3), and the newest
   * request is handled first (LIFO).
   */
  private void initImageLoader() {
    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.mipmap.banner_default)
            //缓存到内存
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build();
    ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getActivity())
        .defaultDisplayImageOptions(defaultOptions)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();
    ImageLoader.getInstance().init(configuration);
  }

  private void InitRefresh() {

    // Gives the refresh layout the banner view before the color scheme is set.
    refresh.setViewGroup(convenientBanner);
    refresh.setColorSchemeColors(getResources().getColor(R.color.refresh1),
        getResources().getColor(R.color.refresh2),
        getResources().getColor(R.color.refresh3),
        getResources().getColor(R.color.refresh4));

  }

  /*
    * banner点击监听
    * */
  @Override
  public void onItemClick(int position) {
    // When the forced-version flag is 1 the tap only shows a centered toast, 10 pixels down, and
    // nothing opens.
    if (UpDataType.getForce_version() == 1) {
      Toast toast = Toast.makeText(getActivity(), "亲,老版本已经不支持试玩了哟~~",
          Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 10);
      toast.show();
      return;
    }

    // The title starts as a default and is replaced by the banner headline when banners has been
    // loaded.
    Intent goDetail = new Intent(getActivity(), DetailActivity.class);
    goDetail.putExtra("title", "详情");
    if (banners != null) {
      // Share text, title and URL are kept in UserData for a later share from the detail page.
      UserData.setJpShareTitle(banners.get(position).getJpShareTitle());
      UserData.setJpShareText(banners.get(position).getJpShareText());
      UserData.setJpShareUrl(banners.get(position).getJpShareUrl());
      String shorturl = banners.get(position).getJpUrl();
      UserData.setLbposition(position);
      String url = "http://" + configParam.GetCurDns(getActivity()) + "/msw/" + shorturl+"?useID="+UserData.getUserId();
      String title = banners.get(position).getJpHeadline();
      goDetail.putExtra("title", title);
      UserData.setShorturl(shorturl);
      goDetail.putExtra("url", url);
      Log.e(TAG, "onItemClick: " + url);
    }
     // Reads banners again here, outside the null check above.
     int embed = banners.get(position).getJpEmbed();
         // The cmd918 reply goes to handler, which only acts on share success or failure messages.
         new Cmd2Sev().cmd918(UserData.getUserId(),UserData.getDevId(), CmdParam.getSessionId(),embed, getActivity(), handler);
    startActivity(goDetail);
  }


  // 开始自动翻页
  @Override
  public void onResume() {
    super.onResume();
    //开始自动翻页
    convenientBanner.startTurning(4000);
    //友盟
    MobclickAgent.onPageStart(TAG);
  }

  // 停止自动翻页
  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
    //暂停自动翻页
    convenientBanner.stopTurning();
  }

  @Override
  public void onClick(View v) {
    // Each of the six tiles maps to one jpVips index, tile 01 to index 0 through tile 06 to index
    // 5; app and sdk ids are parsed with Integer.parseInt, which throws NumberFormatException on a
    // non-numeric value.
    switch (v.getId()) {
      case R.id.vip_share:
        ShareUtils.showShareJP(getActivity());
        break;
      case R.id.vip_six01:
          // Taps before the first response do nothing, since jpVips is still null.
          if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 0).getAppid()), Integer.parseInt(jpVips.get( 0).getSdkid()));
        break;
      case R.id.vip_six02:
          if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 1).getAppid()), Integer.parseInt(jpVips.get( 1).getSdkid()));
        break;
      case R.id.vip_six03:
        if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 2).getAppid()), Integer.parseInt(jpVips.get( 2).getSdkid()));
        break;
      case R.id.vip_six04:
        if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 3).getAppid()), Integer.parseInt(jpVips.get( 3).getSdkid()));
        break;
      case R.id.vip_six05:
        if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 4).getAppid()), Integer.parseInt(jpVips.get( 4).getSdkid()));
        break;
      case R.id.vip_six06:
        if (jpVips!=null)
          StartApp.openApp(getActivity(), Integer.parseInt(jpVips.get( 5).getAppid()), Integer.parseInt(jpVips.get( 5).getSdkid()));
        break;

    }
  }

  @Override
  public void onRefresh() {
    // Repeats the full page request; its callback stops the spinner.
    initData();
  }

  @Override
  public void onVipRankClick(int position) {
    // Ignores taps before data exists or with a position outside the list, e.g. -1 or size().
    if (jpVipRanks == null || position <= -1 || position >= jpVipRanks.size()){
      return;
    }
    int appid = Integer.parseInt(jpVipRanks.get(position).getAppid());
    int sdkid = Integer.parseInt(jpVipRanks.get(position).getSdkid());
    // Kind 1 tells handler915 which list to unlock once the share succeeds.
    UserData.setJpType(1);
    UserData.setJpAppid(appid);
    unlockVipRank(position);
    // A lock flag of "0" starts the share flow; the position is stored for handler915. Any other
    // value launches the app directly.
    if (jpVipRanks.get(position).getJpIsLock().equals("0")) {
      ShareUtils.showShare(getActivity(),handler);
      UserData.setPosition(position);
    } else{
      StartApp.openApp(getActivity(), appid, sdkid);
      Log.e(TAG, "onVipRankClick: appid:"+appid+"'sdkid:"+sdkid);
    }
  }

  @Override
  public void onVedioClick(int position) {
    // Same guard as onVipRankClick, checked against the video list.
    if(jpVedios == null || position <= -1 || position >= jpVedios.size()){
      return;
    }
    int appid = Integer.parseInt(jpVedios.get(position).getAppid());
    int sdkid = Integer.parseInt(jpVedios.get(position).getSdkid());
    // Kind 2 points the cmd915 reply at the video list.
    UserData.setJpType(2);
    UserData.setJpAppid(appid);
    unlockVedio(position);
    // The position is stored before the dialog opens, so handler915 can find the row when the
    // share succeeds.
    if (jpVedios.get(position).getIslock().equals("0")){
      UserData.setPosition(position);
      ShareUtils.showShare(getActivity(),handler);
      Log.v("lock","1----   click showshare");
    }else{
      StartApp.openApp(getActivity(), appid, sdkid);
    }

  }

}
