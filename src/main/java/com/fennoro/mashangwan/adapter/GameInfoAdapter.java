/*
 * Shows GameInfoDetail rows in a ListView with two layouts, chosen per row by itemType: "0" uses
 * zx_list_item02 and "1" uses zx_list_item01. Both branches fill the title, read count, time and
 * an image that xUtils loads from the current host's base, and they show the mark only when zxMark
 * is "0". A ViewHolder that caches child views by id is kept in each row's tag. Because
 * getViewTypeCount reports two types, the ListView gives a recycled view only to rows of the type
 * it was built for, so cached ids match the layout.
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
import com.fennoro.mashangwan.model.GameInfoDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class GameInfoAdapter extends BaseAdapter {

    private List<GameInfoDetail> datas;
    private Context context;
    private ConfigParam cfp = new ConfigParam();
    /**
     * Shared by all rows: memory cache on, and the default box icon while loading and on failure.
     */
    private org.xutils.image.ImageOptions options;
    private LayoutInflater inflater;
    private String baseUrl;

    public GameInfoAdapter(Context context, List<GameInfoDetail> datas) {
        this.context= context;
        if (datas != null){
            this.datas = datas;
        } else {
            this.datas = new ArrayList<>();
        }
        // Built once here and reused by every getView call.
        inflater = LayoutInflater.from(context);
        options = new org.xutils.image.ImageOptions.Builder()
                .setFailureDrawableId(R.mipmap.iconbox_default)
                .setLoadingDrawableId(R.mipmap.iconbox_default)
                .setUseMemCache(true)
                .build();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public GameInfoDetail getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reassigned on every bind. Images here use the current host's base followed by the item's zxImg,
        // so "a.jpg" is appended directly after the trailing slash.
        baseUrl = "http://" + cfp.GetCurDns(context) + "/msw/";
        switch (getItemViewType(position)) {

            case 0:   //当前显示的是类型为0的布局
            {
                ViewHolder holder;
                if (convertView == null) {
                    // Inflating against the parent without attaching gives the row the list's
                    // layout params.
                    convertView = inflater.inflate(R.layout.zx_list_item02, parent, false);

                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // The first lookup of each id on a row searches the view tree; later binds of the
                // same row take the view from the holder's map.
                TextView title02 = (TextView) holder.getView(R.id.zx_item02_title);
                TextView count02 = (TextView) holder.getView(R.id.zx_item02_count);
                TextView time02 = (TextView) holder.getView(R.id.zx_item02_time);
                ImageView img02 = (ImageView) holder.getView(R.id.zx_item02_img);
                TextView mark02 = (TextView) holder.getView(R.id.zx_item02_mark);

                //直接在这里控制Mark的显示与隐藏
                if (!getItem(position).getZxMark().equals("0")) {
                    mark02.setVisibility(View.GONE);
                } else {
                    mark02.setVisibility(View.VISIBLE);
                }
                title02.setText(getItem(position).getZxTitle());
                // A read count of 120 shows as "120次阅读".
                count02.setText(getItem(position).getZxRead() + "次阅读");
                time02.setText(getItem(position).getZxTime());
                String imgUrl = baseUrl + getItem(position).getZxImg();
                x.image().bind(img02, imgUrl, options);
                // Logs the full URL at error level on every bind of a type-0 row.
                Log.e("img", "getView: " + imgUrl);

                break;
            }
            case 1:   //当前显示的是类型为1的布局
            {
                ViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.zx_list_item01, parent, false);

                    holder = new ViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                TextView title01 = (TextView) holder.getView(R.id.zx_item01_title);
                TextView count01 = (TextView) holder.getView(R.id.zx_item01_count);
                TextView time01 = (TextView) holder.getView(R.id.zx_item01_time);
                ImageView img01 = (ImageView) holder.getView(R.id.zx_item01_img);
                TextView mark01 = (TextView) holder.getView(R.id.zx_item01_mark);

                //直接在这里控制Mark的显示与隐藏
                if (!getItem(position).getZxMark().equals("0")) {
                    mark01.setVisibility(View.GONE);
                } else {
                    mark01.setVisibility(View.VISIBLE);
                }
                title01.setText(getItem(position).getZxTitle());
                count01.setText(getItem(position).getZxRead() + "次阅读");
                time01.setText(getItem(position).getZxTime());

                String imgUrl = baseUrl + getItem(position).getZxImg();
                x.image().bind(img01, imgUrl, options);


                break;
            }
            default: {
                break;
            }
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than every value getItemViewType returns, which is only 0 or 1.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any itemType other than "0" or "1" falls to BaseAdapter's default of 0, so "2", for
        // example, is drawn with the type-0 layout.
        return getItem(position).getItemType().equals("0") ? 0 : getItem(position).getItemType().equals("1") ? 1 : super.getItemViewType(position);
    }

    //提供给外界接口
    public void addData(List<GameInfoDetail> data){
        // Appends rows and refreshes through notifyDataSetChanged, so the list keeps its scroll
        // position. A null list is ignored.
        if (data != null) {
            datas.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents of the same list object in place and reports the data as invalidated
     * rather than changed; null input is ignored, and passing the list from getData empties it
     * because clear runs first.
     */
    public void upData(List<GameInfoDetail> data){
        if (data != null){
            datas.clear();
            datas.addAll(data);
            notifyDataSetInvalidated();
        }
    }

    public List<GameInfoDetail> getData(){
        return datas;
    }


    /*
        * 使用ViewHolder
        * ListView优化，条目item的setTag，getTag
        * 提高ListView的刷新效率
     */
    protected static class ViewHolder {
        private View convertView;
        /**
         * Maps view id to the view found for it; a miss is stored as null as well, and containsKey
         * then returns that null without searching again.
         */
        private Map<Integer, View> cacheView;

        public ViewHolder(View convertView) {
            this.convertView = convertView;
            cacheView = new HashMap<>();
        }


        public View getView(int resid) {
            View view = null;

            if (cacheView.containsKey(resid)) {
                view = cacheView.get(resid);
            } else {
                view = convertView.findViewById(resid);
                cacheView.put(resid, view);
            }
            return view;
        }

    }




}
