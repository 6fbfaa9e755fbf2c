/*
 * Feeds a RecyclerView with JpVipRank items, each shown as an image with a lock badge. The adapter
 * registers itself as the click listener on every item view. A click is turned into an adapter
 * position through the RecyclerView saved in onAttachedToRecyclerView and is passed to the
 * OnVipRankClickListener if one is set. Each bound item view also carries its JpVipRank as its
 * tag. addRes appends items and updateRes replaces them, in the list object given to the
 * constructor.
 */
package com.fennoro.mashangwan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fennoro.mashangwan.R;
import com.fennoro.mashangwan.cmd.ConfigParam;
import com.fennoro.mashangwan.model.JpVipRank;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class VipRecyclerViewAdapter extends RecyclerView.Adapter<VipRecyclerViewAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Set on attach and cleared on detach; onClick reads it, so clicks are resolved only while the
     * adapter is attached.
     */
    private RecyclerView mRecyclerView;
    private List<JpVipRank> jpVipRanks;
    private Context context;

    private ConfigParam cfp = new ConfigParam();
    private org.xutils.image.ImageOptions options;
    /**
     * Stays null until setOnVipRankClickListener is called; until then, clicks are dropped.
     */
    private OnVipRankClickListener  mOnItemClickListener = null;
    private LayoutInflater inflater;
    public VipRecyclerViewAdapter(Context context, List<JpVipRank> _jpVipRanks){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (_jpVipRanks != null)
            this.jpVipRanks = _jpVipRanks;
        else
            this.jpVipRanks = new ArrayList<>();
        options = new org.xutils.image.ImageOptions.Builder()
                .setUseMemCache(true)
                .setLoadingDrawableId(R.mipmap.huakuai_default)
                .setFailureDrawableId(R.mipmap.huakuai_default)
                .build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // Inflated against the parent without attaching, since RecyclerView adds the item view
        // itself.
        View itemView = inflater.inflate(R.layout.vip_recyclerview_item, parent,false);
        // One listener, this adapter, serves every item; the position is looked up only at click
        // time, so it stays right after items move.
        if (itemView != null)
            itemView.setOnClickListener(this);
        return new  ViewHolder(itemView);
    }

    @Override
    public void  onBindViewHolder(ViewHolder holder, int position){
        if (jpVipRanks != null) {
            ImageView logo = (ImageView) holder.getView(R.id.vip_recyclerview_img);
            ImageView lock = (ImageView) holder.getView(R.id.vip_recyclerview_lock);
            //判断锁是否显示
            if (jpVipRanks.get(position).getJpIsLock().equals("0"))
                lock.setVisibility(View.VISIBLE);
            else if(jpVipRanks.get(position).getJpIsLock().equals("1"))
                lock.setVisibility(View.GONE );
            //设置图标
            String temp = "http://" + cfp.GetCurDns(context) + "/msw/" + jpVipRanks.get(position).getJpvipImg();
            x.image().bind(logo, temp, options);
            // Lets code that holds only the view reach its data item.
            holder.itemView.setTag(jpVipRanks.get(position));
        }

    }

    @Override
    public int getItemCount(){
        return jpVipRanks !=null ? jpVipRanks.size(): 0;
    }

    public List<JpVipRank>  getData(){
        return jpVipRanks;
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
            mOnItemClickListener.onVipRankClick(pos);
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


    public  void addRes(List<JpVipRank> productlist){
        if (productlist != null){
            this.jpVipRanks.addAll(productlist);
            notifyDataSetChanged();
        }
    }
    /**
     * Clear runs before addAll, so passing the list from getData empties it; null is ignored.
     */
    public  void  updateRes(List<JpVipRank> productlist){
        if (productlist != null){
            this.jpVipRanks.clear();
            this.jpVipRanks.addAll(productlist);
            notifyDataSetChanged();
        }
    }


    //点击事件
    //设置接口
    public  interface  OnVipRankClickListener{
        void onVipRankClick(int position);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding clicks.
     */
    public void setOnVipRankClickListener(OnVipRankClickListener listener){
        this.mOnItemClickListener = listener;
    }

}
