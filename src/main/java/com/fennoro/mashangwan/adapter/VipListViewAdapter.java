/*
 * Binds JpVedio rows into vip_listview_item views for a ListView: title, introduction, try count,
 * and a logo that xUtils loads from a URL made of ConfigParam's current host, "/msw/" and the
 * item's image name. Views are inflated once per recycled row and their children are kept in a
 * ViewHolder tag. addData and upData change the same list object the constructor kept, then
 * refresh the list.
 */
package com.fennoro.mashangwan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.JpVedio;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class VipListViewAdapter extends BaseAdapter {

    private List<JpVedio> jpVedios ;
    private Context context;
    private ConfigParam cfp = new ConfigParam();
    private org.xutils.image.ImageOptions options;

    public VipListViewAdapter(Context context, List<JpVedio> _jpVedios){
        this.context = context;
        // A null list becomes a fresh empty one, so jpVedios is never null afterwards; a non-null
        // list is kept by reference, not copied.
        if (_jpVedios != null)
            this.jpVedios = _jpVedios;
        else
            this.jpVedios = new ArrayList<>();
        options = new org.xutils.image.ImageOptions.Builder()
                .setUseMemCache(true)
                .setLoadingDrawableId(R.mipmap.iconbox_default)
                .setFailureDrawableId(R.mipmap.iconbox_default)
                .build();
    }

    @Override
    public int getCount(){
        return  jpVedios!=null? jpVedios.size():0;
    }

    @Override
    public Object getItem(int position){
        return jpVedios.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder viewHolder;
        if(null == convertView){
            // Only a call without a view inflates and looks up children; recycled rows reuse the
            // ViewHolder from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.vip_listview_item, null);
            viewHolder = new ViewHolder();
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.vip_listview_item_logo);
            viewHolder.title = (TextView) convertView.findViewById(R.id.vip_listview_item_title);
            viewHolder.detail = (TextView) convertView.findViewById(R.id.vip_listview_item_detail);
            viewHolder.count = (TextView) convertView.findViewById(R.id.vip_listview_item_count);
            viewHolder.lock = (ImageView) convertView.findViewById(R.id.vip_listview_item_lock);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //设置标题
        viewHolder.title.setText( jpVedios.get(position).getJpTitle());
        //设置主要内容
        viewHolder.detail.setText(jpVedios.get(position).getJpintroduce());
        //设置人气数量
        viewHolder.count.setText(jpVedios.get(position).getJpTryCount());
        //设置图标
        String temp = "http://" + cfp.GetCurDns(context) + "/msw/" + jpVedios.get(position).getJpimg();
        x.image().bind(viewHolder.logo, temp, options);
        return convertView;
    }

    class ViewHolder{
        TextView title,  detail,   count;
        ImageView logo, lock;
    }

    public void addData( List<JpVedio>  _jpVedios) {
        if(_jpVedios != null) {
            this.jpVedios.addAll(_jpVedios);
            notifyDataSetChanged();
        }
    }

    /**
     * Clear runs before addAll, so passing the list from getData empties it; null is ignored.
     */
    public void upData(List<JpVedio>  _jpVedios) {
        if(_jpVedios != null) {
            this.jpVedios.clear();
            this.jpVedios.addAll(_jpVedios);
            notifyDataSetChanged();
        }
    }
    /**
     * Returns the live list the adapter draws from, so changes made through it show after the next
     * refresh.
     */
    public List<JpVedio> getData(){
        return jpVedios;
    }
}
