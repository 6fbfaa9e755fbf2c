/*
 * Feeds a RecyclerView with JpVedio items: logo, lock badge, title, introduction and try count.
 * Every item view gets this adapter as its click listener. onClick resolves the clicked view's
 * position through the RecyclerView saved on attach and forwards it to the OnVedioClickListener
 * when one is set. Child views are looked up once per holder and kept in its map. addRes and
 * updateRes change the same list object the constructor kept, then refresh the whole list.
 */
package com.fennoro.mashangwan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.JpVedio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

//使用vip_listview_item布局的VIP列表适配器
public class XVipRecyclerViewAdapter  extends RecyclerView.Adapter<XVipRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Set on attach and cleared on detach; onClick reads it, so clicks are resolved only while the
     * adapter is attached.
     */
    private RecyclerView mRecyclerView;
    private List<JpVedio> jpVedios;
    private Context context;
    private ConfigParam cfp = new ConfigParam();
    private org.xutils.image.ImageOptions options;
    /**
     * Stays null until setOnVedioClickListener is called; until then, clicks are dropped.
     */
    private OnVedioClickListener  mOnItemClickListener = null;
    private LayoutInflater inflater;

    public XVipRecyclerViewAdapter(Context context, List<JpVedio> _jpVedios){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflated against the parent without attaching, since RecyclerView adds the item view
        // itself.
        View itemView = inflater.inflate(R.layout.vip_listview_item, parent,false);
        // One listener serves every item; the position is found at click time, so it stays right
        // after items move.
        if (itemView != null)
            itemView.setOnClickListener(this);
        return new  ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position){

        if (jpVedios != null){
            ImageView logo = (ImageView) holder.getView(R.id.vip_listview_item_logo);
            ImageView lock = (ImageView) holder.getView(R.id.vip_listview_item_lock);
            //判断锁是否显示
            if (jpVedios.get(position).getIslock().equals("0"))
                lock.setVisibility(View.VISIBLE);
            else if(jpVedios.get(position).getIslock().equals("1"))
                lock.setVisibility(View.GONE );
            TextView title = (TextView) holder.getView(R.id.vip_listview_item_title);
            TextView detail = (TextView) holder.getView(R.id.vip_listview_item_detail);
            TextView count = (TextView) holder.getView(R.id.vip_listview_item_count);
            String temp = "http://" + cfp.GetCurDns(context) + "/msw/" + jpVedios.get(position).getJpimg();
            x.image().bind(logo, temp,options);
            title.setText(jpVedios.get(position).getJpTitle());
            detail.setText(jpVedios.get(position).getJpintroduce());
            // A try count of 35 shows as "35人试玩".
            count.setText(jpVedios.get(position).getJpTryCount() + "人试玩");
            // Lets code that holds only the view reach its data item.
            holder.itemView.setTag(jpVedios.get(position));
        }

    }

    @Override
    public int getItemCount(){
        return jpVedios!=null ? jpVedios.size(): 0;
    }

    public List<JpVedio>  getData(){
        return jpVedios;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mRecyclerView = null;
    }

    @Override
    public void onClick(View view) {
        // Yields RecyclerView.NO_POSITION (-1) when the view has no adapter position, and that
        // value is passed on unchanged.
        int pos = mRecyclerView.getChildAdapterPosition(view);
        //判断是否设置了监听器
        if (mOnItemClickListener != null){
            mOnItemClickListener.onVedioClick(pos);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Per-holder map from view id to view, filled on first lookup; a missing id is cached as
         * null.
         */
        Map<Integer, View> cacha ;

        public ViewHolder(View itemView){
            super(itemView);
            cacha = new HashMap<>();
        }

        public View getView(int resId){
            View view = null;
            if (cacha.containsKey(resId)){
                view = cacha.get(resId);
            }else {
                view = itemView.findViewById(resId);
                cacha.put(resId,view);
            }
            return view;
        }

    }


    public  void addRes(List<JpVedio> productlist){
        if (productlist != null){
            jpVedios.addAll(productlist);
            notifyDataSetChanged();
        }
    }
    /**
     * Clear runs before addAll, so passing the list from getData empties it; null is ignored.
     */
    public  void  updateRes(List<JpVedio> productlist){
        if (productlist != null){
            jpVedios.clear();
            jpVedios.addAll(productlist);
            notifyDataSetChanged();
        }
    }

    //点击事件
    //设置接口
    public  interface  OnVedioClickListener{
        void onVedioClick(int position);
    }
    /**
     * Replaces any earlier listener; passing null stops forwarding clicks.
     */
    public void setOnVedioClickListener(OnVedioClickListener listener){
        this.mOnItemClickListener = listener;
    }

}
