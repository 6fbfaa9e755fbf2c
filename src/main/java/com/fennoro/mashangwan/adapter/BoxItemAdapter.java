/*
 * Feeds a ListView with MyData rows, filling each listview_item view with title, detail, tag text,
 * an optional save icon and a logo that xUtils loads from a URL built from ConfigParam's current
 * host. Each bind attaches a StartButtonListener to the start icon. A click records the row index
 * in mPosition, which getPos returns, stores the title through UserData and passes the row's app
 * and SDK ids to StartApp.openApp. addData appends rows and upData replaces them, both on the same
 * list object the constructor received.
 */
package com.fennoro.mashangwan.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.MyData;
import com.fennoro.mashangwan.utils.StartApp;
import com.fennoro.mashangwan.utils.UserData;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BoxItemAdapter extends BaseAdapter {

    public static final String TAG = BoxItemAdapter.class.getSimpleName();
    /**
     * Holds the caller's list itself when one is given, so addData and upData change the caller's
     * list and getData hands out that same object; a null argument gets a fresh empty list, so
     * this field is never null.
     */
    private List<MyData> datas;
    private Context context;
    private ConfigParam cfp = new ConfigParam();
    /**
     * Row index of the last start-button click, 0 before any click; written by the listeners and
     * read by getPos.
     */
    private int mPosition = 0;
    private org.xutils.image.ImageOptions option;
    public BoxItemAdapter(Context context, List<MyData> datas){
        this.context = context;
        if (datas != null){
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        // One set of options reused for every logo: memory cache on, the default box icon while
        // loading and on failure, and corners rounded with radius 15.
        option = new org.xutils.image.ImageOptions.Builder()
                .setUseMemCache(true)
                .setLoadingDrawableId(R.mipmap.iconbox_default)
                .setRadius(15)
                .setFailureDrawableId(R.mipmap.iconbox_default)
                .build();
    }



    @Override
    public int getCount(){
        return datas != null ? datas.size(): 0;
    }

    @Override
    public Object getItem(int position){
        return datas.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        // Only a call without a view inflates the row and looks up its children; recycled rows
        // take the ViewHolder back from the tag.
        if(null == convertView){
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.item_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.item_content);
            viewHolder.cate = (TextView) convertView.findViewById(R.id.item_biaoqian);
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.item_logo);

            viewHolder.cundang= (ImageView) convertView.findViewById(R.id.cundang);
            viewHolder.shiwan = (ImageView) convertView.findViewById(R.id.shiwan);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //设置标题
        viewHolder.title.setText(datas.get(position).getAppTitle());
        //设置主要内容
        viewHolder.detail.setText(datas.get(position).getAppDetail());
        //设置标签
        viewHolder.cate.setText(datas.get(position).getAppCate1());
        //是否显示存档icon
        switch (datas.get(position).getIsDeposit()) {
            case 0: {
                //不可存档，不显示存档icon
                viewHolder.cundang.setVisibility(View.GONE);
                break;
            }
            case 1: {
                // 可存档，显示存档icon
                viewHolder.cundang.setVisibility(View.VISIBLE);
                break;
            }

        }
        //设置图标
        String temp = "http://" + cfp.GetCurDns(context) + "/msw/" + datas.get(position).getAppLogo();
        x.image().bind(viewHolder.logo, temp, option);

        //设置开始试玩按钮
        viewHolder.shiwan.setFocusable(false);
        // A new listener per bind carries this bind's position, so a recycled view never reports
        // the row it showed before.
        viewHolder.shiwan.setOnClickListener(new StartButtonListener(position));

        return convertView;
    }

    class ViewHolder{
        TextView title,  detail,  cate,  count;
        ImageView logo, cundang, shiwan;
    }

    //数据加载的item点击事件监听
    class StartButtonListener implements View.OnClickListener {
        private int position;
        StartButtonListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {
            int vid = v.getId();//v 就是当前选中的控件View
            // Recorded before the id check, so a click on any view holding this listener updates
            // it.
            mPosition = position;
            if (vid == R.id.shiwan) {
                UserData.setGameName(datas.get(position).getAppTitle());

                int appid = datas.get(position).getAppId();
                int sdkid = datas.get(position).getSdkId();
                StartApp.openApp(context, appid, sdkid);
            }
        }
    }


    public void addData( List<MyData> data) {
        if(data != null) {
            this.datas.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears, then refills, the same list object; passing the list from getData leaves it empty,
     * because clear runs first.
     */
    public void upData(List<MyData> data) {
        if(data != null) {
            this.datas.clear();
            this.datas.addAll(data);
            notifyDataSetChanged();
        }
    }
    public List<MyData> getData(){
        return datas;
    }

    public int getPos(){
        Log.v("列表条目","position:"+mPosition) ;
        return mPosition;
    }
}
