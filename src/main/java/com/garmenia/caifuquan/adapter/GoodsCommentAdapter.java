/*
 * Fills rows of the comment list layout with one product review each: the reviewer's nickname and
 * avatar, the review time, the chosen goods attributes, the text and a star rating. CommonAdapter
 * supplies the layout through getLayoutId and calls bindView for each row.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.TimeUtil;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.CommentBean;
import com.garmenia.caifuquan.views.FlexibleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsCommentAdapter extends CommonAdapter<CommentBean> {

    public GoodsCommentAdapter(Context context, List<CommentBean> datas) {
        super(context, datas);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_comment_list;
    }

    @Override
    public void bindView(ViewHolder viewHolder, int position, CommentBean item) {
        FlexibleRatingBar ratingBar = viewHolder.findViewById(R.id.ratingBar);
        TextView commenttime = viewHolder.findViewById(R.id.commenttime);
        TextView spec = viewHolder.findViewById(R.id.spec);
        TextView content = viewHolder.findViewById(R.id.content);
        CircleImageView avatar = viewHolder.findViewById(R.id.avatar);
        TextView commentname = viewHolder.findViewById(R.id.commentname);

        commentname.setText(item.getNkname());

        // The time string is treated as seconds and scaled to milliseconds, so "1500000000"
        // becomes 1500000000000. Long.parseLong throws NumberFormatException on a null, empty or
        // non-numeric value, and nothing here catches it.
        commenttime.setText(TimeUtil.getMinTime(Long.parseLong(item.getTime())*1000));
        spec.setText(item.getGdsattr());
        content.setText(item.getCmmt());

        // The avatar loads through the shared Universal Image Loader instance using the avatar
        // display options.
        ImageLoader.getInstance().displayImage(item.getAvatar(),avatar, ImageLoadOptions.getInstance().getAvatarOption());



        // The rating field is an integer string. A missing or empty one shows no stars.
        int socre = TextUtils.isEmpty(item.getCt()) ? 0 : Integer.parseInt(item.getCt());


        // A ct value that is not an integer string makes Integer.parseInt throw above.
        ratingBar.setRating(socre);
    }
}
