/*
 * Lists groups, each with a name and a combined avatar built from up to four member avatars.
 * bindView hands each row to loadImages, which tags the image view with the group id and a joined
 * URL string. It then loads the avatars through Glide and composes them with JoinBitmaps once
 * every requested load has called back.
 */
package com.garmenia.caifuquan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.adapter.CommonAdapter;
import com.normelor.base.adapter.ViewHolder;
import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.Logger;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.views.combineimage.JoinBitmaps;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.XmppUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class MyGroupChatAdapter extends CommonAdapter<Group>{
	public MyGroupChatAdapter(Context context, List<Group> datas) {
		super(context, datas);
	}

	@Override
	public int getLayoutId() {
		return R.layout.adapter_mygroupchat;
	}

	@Override
	public void bindView(ViewHolder viewHolder, int position, Group item) {
		ImageView imageView = viewHolder.findViewById(R.id.civ_head);
		TextView tv_Name= viewHolder.findViewById(R.id.tv_name);
		loadImages(item,imageView);
		if(!TextUtils.isEmpty(item.getName())){
			tv_Name.setText(item.getName());
		}
	}

	private void loadImages(final Group item, final ImageView iv){
		// The plain tag holds the group id for the final check. The path is stored under a
		// separate key, so the two tags don't overwrite each other.
		iv.setTag(item.getGid());
		List<XmppUser> xmppUsers=item.getMembers();
		if(xmppUsers!=null&&xmppUsers.size()>0){
			String path="";
			final List<String> urls=new ArrayList<>();
			for(int nCount = 0; nCount < xmppUsers.size(); nCount++){
				if(!TextUtils.isEmpty(xmppUsers.get(nCount).getSmall_avatar())){
					urls.add(xmppUsers.get(nCount).getSmall_avatar());
					path += xmppUsers.get(nCount).getSmall_avatar();
				}
			}
			// If the joined URLs match the last ones, the composite is already in place, so a
			// rebind of the same group skips every request.
			if(iv.getTag(R.id.image_paths) instanceof String && path.equals(iv.getTag(R.id.image_paths))){
			}else{
				iv.setTag(R.id.image_paths, path);
				iv.setImageResource(R.mipmap.default_avatar_circle);
				final List<Bitmap> bitmaps = new ArrayList<>();
				final List<String> loadCompleted = new ArrayList<>();
				// At most four avatars are requested: six members with avatars give 4 loads, and
				// two give 2.
				int count = 4;
				if(urls.size()<4){
					count = urls.size();
				}
				for (int i= 0; i < count; i++) {

					final int requested = count;
					Logger.d("lx","调用了");
					Glide.with(context).
							load(urls.get(i))
							.asBitmap()
							.into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
									// A callback counts toward loadCompleted whether or not it
									// carries a bitmap. The composite is built only after all
									// requested callbacks arrive and at least one bitmap exists,
									// so if every load fails the placeholder stays.
									if (resource != null && bitmaps.size() <=3) {
										bitmaps.add(resource);
									}
									loadCompleted.add("xx");
									if (loadCompleted.size() == requested && bitmaps.size()>0) {
										Bitmap bitmap = JoinBitmaps.createBitmap(DensityUtil.dipToPixels(context,48),
												DensityUtil.dipToPixels(context,48), bitmaps);
										// By the time the loads finish, the view may have been
										// rebound to another group, so the bitmap is set only if
										// the tag still holds this gid.
										if (iv.getTag() instanceof String &&item.getGid().equals(iv.getTag())) {//再次判断这个和头像对不对
											iv.setImageBitmap(bitmap);
										}
									}
								}

								// A failed load counts as called back too, with no bitmap.
								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									onResourceReady(null, null);
								}
							});
				}
			}
		}
	}
}
