/*
 * Shows a contact list in a RecyclerView whose row 0 is a head row with two tappable areas and
 * whose other rows are contacts, all bound from one SortModel list. getItemViewType returns 1 only
 * for position 0, which makes onCreateViewHolder inflate the head layout; the head row still reads
 * mData.get(0), so the list's first entry backs it. A click opens a chat when the entry's
 * new-message count is above zero and a profile screen otherwise. getSectionForPosition and
 * getPositionForSection map rows to first letters for index lookups, and updateList swaps the list
 * and redraws.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.ToastUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.chat.ChatActivity;
import com.garmenia.caifuquan.ui.chat.MyGroupChatActivity;
import com.garmenia.caifuquan.ui.mine.PersonalmessageActivity;
import com.garmenia.caifuquan.utils.pinyin.SortModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Holds the entries for every row, including the head row at position 0.
     */
    private List<SortModel> mData;
    private LayoutInflater mInflater;
    /**
     * This callback is optional; when it is null, no generic click handler is installed.
     */
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;


    public MyChatAdapter(Context context, List<SortModel> data){
        mInflater= LayoutInflater.from(context);
        mData=data;
        mContext=context;

    }
    //自定义的ViewHolder，持有每个Item的的所有界面元素
    public  static class ViewHolder extends RecyclerView.ViewHolder{
        /**
         * Holds the contact row views; iv_dabaodian is a TextView that carries the unread count.
         */
        private TextView tvName;
        private CircleImageView civ_av;
        private TextView tv_telphone;
        private TextView iv_dabaodian;

        public ViewHolder(View itemView){
            super(itemView);
            tvName=itemView.findViewById(R.id.tvName);
            tv_telphone=itemView.findViewById(R.id.tv_telphone);
            civ_av=itemView.findViewById(R.id.civ_av);
            iv_dabaodian=itemView.findViewById(R.id.iv_dabaodian);
        }
    }

    /**
     * Holds the head row views: a count badge and the two clickable areas bound in
     * onBindViewHolder.
     */
    public  static class HeadViewHoad extends RecyclerView.ViewHolder {
        private TextView iv_dabaodian;
        private ImageView iv_qunfadian;
        private RelativeLayout rl_qufa;
        private RelativeLayout rl_dabao;
        public HeadViewHoad(View itemView){
            super(itemView);
            iv_dabaodian=itemView.findViewById(R.id.iv_dabaodian);
            iv_qunfadian=itemView.findViewById(R.id.iv_qunfadian);
            rl_dabao=itemView.findViewById(R.id.rl_dabao);
           rl_qufa=itemView.findViewById(R.id.rl_qufa);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType 1 comes only from position 0 in getItemViewType; every other value builds a
        // contact row.
        if(viewType==1){
            //第一种item效果
            View view=mInflater.inflate(R.layout.layout_mychat_head,parent,false);
            holder=new HeadViewHoad(view);
        }else{
            //第二种item效果
            View view=mInflater.inflate(R.layout.layout_mychat_item,parent,false);
            holder=new ViewHolder(view);
        }
       return  holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        //如果设置了回调，则设置点击事件
        if (mOnItemClickListener!=null){
            // A view keeps a single click listener. On contact rows, the listener set further down
            // replaces this one, so only the head row's item view keeps it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mOnItemClickListener.onItemClick(holder.itemView,position);
                }
            });

        }




        if(holder instanceof ViewHolder){
            final ViewHolder vh=(ViewHolder)holder;
            // A non-empty remark takes priority over the name, both for the label here and for the
            // chat nick built on click.
            if(!TextUtils.isEmpty(mData.get(position).getRemark())){
                vh.tvName.setText(mData.get(position).getRemark());
            }else{
                vh.tvName.setText(mData.get(position).getName());
            }

            vh.tv_telphone.setText(mData.get(position).getPhone());
            // The last loaded avatar URL is kept in the view's tag. When it matches the current
            // non-empty URL, the load is skipped, so a rebound row does not reload the same
            // picture; a null or empty URL always goes to the loader.
            if(vh.civ_av.getTag() instanceof String &&!TextUtils.isEmpty(mData.get(position).getSmallavatar())&&mData.get(position).getSmallavatar().equals(vh.civ_av.getTag())){

            }else{
                ImageLoader.getInstance().displayImage(mData.get(position).getSmallavatar(),vh.civ_av,
                        ImageLoadOptions.getInstance().getAvatarOption());
                vh.civ_av.setTag(mData.get(position).getSmallavatar());
            }

            // Counts above 99 are capped in the badge: 150 shows "99+" and 7 shows "7". Zero or
            // less hides the badge.
            if(mData.get(position).getHasNewMessage()>0){
                vh.iv_dabaodian.setVisibility(View.VISIBLE);
                if(mData.get(position).getHasNewMessage()>99){
                    vh.iv_dabaodian.setText("99+");
                }else{
                    vh.iv_dabaodian.setText(""+mData.get(position).getHasNewMessage());
                }

            }else{
                vh.iv_dabaodian.setVisibility(View.GONE);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mData!=null&&mData.size()>0){
                        // With unread messages, the click opens the chat with a UserBean built
                        // from the entry and needs a non-empty uid, else it toasts. Without unread
                        // messages, it opens the profile screen.
                        if(mData.get(position).getHasNewMessage()>0){
                            SortModel sortModel=mData.get(position);
                            if(sortModel!=null&&!TextUtils.isEmpty(sortModel.getUid())){
                                UserBean userBean=new UserBean();
                                userBean.setUid(sortModel.getUid());
                                if(!TextUtils.isEmpty(sortModel.getRemark())){
                                    userBean.setNick(sortModel.getRemark());
                                }else{
                                    userBean.setNick(sortModel.getName());
                                }
                                userBean.setSmall_avatar(sortModel.getSmallavatar());
                                userBean.setLarge_avatar(sortModel.getLargeavatar());
                                userBean.setSmallavatar(sortModel.getSmallavatar());
                                userBean.setLargeavatar(sortModel.getLargeavatar());
                                ChatActivity.IntentTo(mContext,userBean);
                            }else{
                                ToastUtil.toasts(holder.itemView.getContext(),"没有该用户");
                            }

                        }else{
                            Intent intent=new Intent(holder.itemView.getContext(),PersonalmessageActivity.class);
                            // SortModel is assignable to UserBean, so the entry itself is passed
                            // as the "userbean" extra.
                            UserBean userBean=mData.get(position);
                            intent.putExtra("userbean",userBean);
                            holder.itemView.getContext().startActivity(intent);
                        }

                    }

                }
            });

        }else if(holder instanceof HeadViewHoad){
            // The head row reads the same count field as a contact row from mData.get(position),
            // which is always entry 0 here.
            final HeadViewHoad hvh=(HeadViewHoad)holder;
            if(mData.get(position).getHasNewMessage()>0){
                hvh.iv_dabaodian.setVisibility(View.VISIBLE);
                if(mData.get(position).getHasNewMessage()>99){
                    hvh.iv_dabaodian.setText("99+");
                }else{
                    hvh.iv_dabaodian.setText(""+mData.get(position).getHasNewMessage());
                }

            }else{
                hvh.iv_dabaodian.setVisibility(View.GONE);
            }
            // The head's rl_dabao area mirrors the contact click: it opens the chat when there are
            // unread messages, else the profile of entry 0. An empty list, a missing uid or a null
            // entry toasts "您没有大宝".
            hvh.rl_dabao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mData!=null&&mData.size()>0){
                        if(mData.get(position).getHasNewMessage()>0){
                            SortModel sortModel=mData.get(position);
                            if(sortModel!=null&&!TextUtils.isEmpty(sortModel.getUid())){
                                UserBean userBean=new UserBean();
                                userBean.setUid(sortModel.getUid());
                                if(!TextUtils.isEmpty(sortModel.getRemark())){
                                    userBean.setNick(sortModel.getRemark());
                                }else{
                                    userBean.setNick(sortModel.getName());
                                }
                                userBean.setSmall_avatar(sortModel.getSmallavatar());
                                userBean.setLarge_avatar(sortModel.getLargeavatar());
                                userBean.setSmallavatar(sortModel.getSmallavatar());
                                userBean.setLargeavatar(sortModel.getLargeavatar());
                                ChatActivity.IntentTo(mContext,userBean);
                            }else{
                                ToastUtil.toasts(hvh.itemView.getContext(),"您没有大宝");
                            }
                        }else{
                            // Index 0 here is the same entry as position, since this branch only
                            // runs for the head row.
                            SortModel sortModel=mData.get(0);
                            if(sortModel!=null&&!TextUtils.isEmpty(sortModel.getUid())){
                                Intent intent=new Intent(holder.itemView.getContext(),PersonalmessageActivity.class);
                                UserBean userBean=mData.get(0);
                                intent.putExtra("userbean",userBean);
                                holder.itemView.getContext().startActivity(intent);
                            }else{
                                ToastUtil.toasts(hvh.itemView.getContext(),"您没有大宝");
                            }

                        }

                    }else{
                        ToastUtil.toasts(hvh.itemView.getContext(),"您没有大宝");
                    }

                }
            });
            // rl_qufa opens the group chat screen with no data attached.
            hvh.rl_qufa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(hvh.itemView.getContext(),MyGroupChatActivity.class);
                    hvh.itemView.getContext().startActivity(intent);
                }
            });

        }

    }
	
	/**
	 * The row count equals the list size, so the head row uses up one entry and an empty list
	 * shows no head at all.
	 */
	@Override
    public int getItemCount() {
        // 返回数据的数量
        return mData.size();
    }

	// 点击事件回调接口
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    /**
     * Installing a listener only affects rows bound afterwards, because onBindViewHolder checks
     * for null at bind time. The click itself reads whichever listener is set at that moment.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 告诉RecyclerView,getItemViewType方法设置的返回值可以是啥,根据条目的方式进行前期布局加载
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {
        //第一个条目是头部
        if (position==0) {

            return 1;
        }
        // Every row other than 0 gets the base adapter's default type, 0.
        return super.getItemViewType(position);
    }

    /**
     * Stores the given list reference, not a copy, and redraws all rows; entry 0 of the new list
     * becomes the head row.
     */
    public void updateList(List<SortModel> list){
        mData=list;
        notifyDataSetChanged();
    }
	public Object getItem(int position) {
        return mData.get(position);
    }
	/**
	 * Returns the raw first character of letters as an int, so "bob" gives 98. It is not
	 * upper-cased, unlike the lookup below, and an empty letters string throws.
	 */
	public int getSectionForPosition(int position) {
        return mData.get(position).getLetters().charAt(0);
    }
	/**
	 * Skips rows whose letters are empty or blank, upper-cases the first character of the rest,
	 * and returns the first row matching section. For example, section 66 ('B') with letters "#",
	 * "bob" returns 1, and no match returns -1.
	 */
	public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mData.get(i).getLetters();

            if(TextUtils.isEmpty(sortStr)||TextUtils.isEmpty(sortStr.trim())){
                continue;
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

}
