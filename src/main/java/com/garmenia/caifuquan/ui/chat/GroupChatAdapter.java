/*
 * Binds a list of group-chat messages to rows of one shared layout. Each row holds a centred
 * notice, a right-hand bubble for the user's own messages and a left-hand bubble for everyone
 * else. getView picks the section and the sub-view for the message kind, and setTimeText decides
 * whether the row shows a timestamp by comparing it with the message before it. Voice playback in
 * every row shares a single MediaPlayer through the fields come, current_voice and
 * animationDrawable_voice: the click handlers must set come and current_voice before calling
 * playMusic, and the player's listeners read those fields later. A long press opens a copy/delete
 * menu; delete removes the message from the database and from the backing list, then refreshes the
 * list.
 */
package com.garmenia.caifuquan.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.Base64CF;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.view.gallery.AnimationRect;
import com.normelor.base.view.gallery.GalleryAnimationActivity;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.views.EmojiconTextView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.view.face.FaceConversionUtil;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.net.protocol.xmpp.util.Utils;
import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {

    private static final int TYPE_INFO = 0;
    /**
     * getItemViewType returns this value for every row, which matches the single view type
     * reported below.
     */
    private static final int TYPE_NORMAL = 1;
    private boolean mBusy = false;
    private Context context;
    private LayoutInflater flater;
    private List<ChatMessage> mChatList;
    /**
     * A single player serves every row, so starting a clip in one row resets whatever another row
     * was playing.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Assigned only inside playMusic. The stop branch of the voice click handlers and the
     * completion listener both stop it, and they reach it only after a clip has been started.
     */
    private AnimationDrawable animationDrawable_voice;
    /**
     * The voice icon of the row whose clip was started last. Stopping or finishing playback resets
     * this view, which may belong to a different row from the one just clicked.
     */
    private ImageView current_voice;
    private int current_voice_index;
    /**
     * Side of the clip that is playing: 0 for a left row and 1 for a right row. It selects which
     * idle icon and which animated icon to use.
     */
    private int come;
    /**
     * Avatar display options for the head pictures. Card avatars fetch their own copy of the same
     * option each time they bind.
     */
    private DisplayImageOptions options;
    /**
     * Text size in sp, 16 unless the user has stored a preference.
     */
    private float fontSize = 16f;

    public GroupChatAdapter(Context context, List<ChatMessage> mChatList) {
        this.context = context;
        flater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mChatList = mChatList;
        options = ImageLoadOptions.getInstance().getAvatarOption();
        // The preference is read only once, here. A changed setting therefore reaches only
        // adapters built afterwards, and only rows inflated after that.
        fontSize = PreferenceUtils.getPrefFloat(context, "chat_font_size", fontSize);
    }

    public void setFlagBusy(boolean busy) {
        this.mBusy = busy;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getData do not check for null, so they rely on
        // being called only for positions below this count.
        return mChatList == null ? 0 : mChatList.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return mChatList.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates the same layout and switches its sections on or off, so the list
        // needs just one recycling pool.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_NORMAL;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage msg = getData(position);
        final ViewHolder holder;
        // Finds the views only once per inflated row and keeps them in a ViewHolder stored as the
        // row's tag. Recycled rows get their views back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.chat_list_item, null);
            holder.ll_center = (LinearLayout) convertView
                    .findViewById(R.id.ll_center);
            holder.date_center = (TextView) convertView.findViewById(R.id.date_center);
            holder.tv_center_text = (TextView) convertView.findViewById(R.id.tv_center_text);
            holder.date_right = (TextView) convertView
                    .findViewById(R.id.date_right);
            holder.date_left = (TextView) convertView
                    .findViewById(R.id.date_left);
            holder.message_right = (EmojiconTextView) convertView
                    .findViewById(R.id.message_right);
            holder.message_left = (EmojiconTextView) convertView
                    .findViewById(R.id.message_left);
            holder.headpic_right = (ImageView) convertView
                    .findViewById(R.id.headpic_right);
            holder.left_nonet = (ImageView) convertView
                    .findViewById(R.id.left_nonet);
            holder.right_nonet = (ImageView) convertView
                    .findViewById(R.id.right_nonet);
            holder.headpic_left = (ImageView) convertView
                    .findViewById(R.id.headpic_left);
            holder.iv_pic_right = (ImageView) convertView
                    .findViewById(R.id.iv_pic_right);
            holder.iv_pic_left = (ImageView) convertView
                    .findViewById(R.id.iv_pic_left);
            holder.ll_voice_right = (LinearLayout) convertView
                    .findViewById(R.id.ll_voice_right);
            holder.ll_voice_left = (LinearLayout) convertView
                    .findViewById(R.id.ll_voice_left);
            holder.ll_right = (LinearLayout) convertView
                    .findViewById(R.id.ll_right);
            holder.ll_left = (LinearLayout) convertView
                    .findViewById(R.id.ll_left);
            holder.tv_voice_left = (TextView) convertView
                    .findViewById(R.id.tv_voice_left);
            holder.tv_voice_right = (TextView) convertView
                    .findViewById(R.id.tv_voice_right);
            holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.btn_voice_left = (ImageView) convertView.findViewById(R.id.btn_voice_left);
            holder.btn_voice_right = (ImageView) convertView.findViewById(R.id.btn_voice_right);
            holder.video_bt_left = (ImageView) convertView.findViewById(R.id.video_bt_left);
            holder.video_bt_right = (ImageView) convertView.findViewById(R.id.video_bt_right);
            holder.ll_card_right = (LinearLayout) convertView.findViewById(R.id.ll_card_right);
            holder.iv_card_avatar_right = (ImageView) convertView.findViewById(R.id.iv_card_avatar_right);
            holder.tv_card_name_right = (TextView) convertView.findViewById(R.id.tv_card_name_right);

            holder.ll_card_left = (LinearLayout) convertView.findViewById(R.id.ll_card_left);
            holder.iv_card_avatar_left = (ImageView) convertView.findViewById(R.id.iv_card_avatar_left);
            holder.tv_card_name_left = (TextView) convertView.findViewById(R.id.tv_card_name_left);
            // Text size is set only when a row is created, because fontSize does not change after
            // construction.
            holder.message_left.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            holder.message_right.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show the notice text of an earlier message. It is hidden first,
        // and the two notice branches below show it again.
        holder.tv_center_text.setVisibility(View.GONE);
        // ESCAPCHEAT and REVOKED messages appear as centred notices with both bubbles hidden.
        if (msg.getMsgtype() == MessageType.ESCAPCHEAT) {
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_center.setVisibility(View.VISIBLE);
            setTimeText(position, holder.date_center);
            holder.tv_center_text.setVisibility(View.VISIBLE);
            holder.tv_center_text.setText(msg.getMessage());
        } else if (msg.getMsgtype() == MessageType.REVOKED) {
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.GONE);
            holder.ll_center.setVisibility(View.VISIBLE);
            setTimeText(position, holder.date_center);
            holder.tv_center_text.setVisibility(View.VISIBLE);
            // The notice puts the nickname of the logged-in user, taken from the application's
            // user bean, in quotes, followed by text saying that a message was recalled. It does
            // not read the message's own sender.
            holder.tv_center_text.setText("\"" + MyApplication.getApplication().getUserBean().getNick() + "\"撤回了一条消息");
        } else if (msg.isSendMessage()) {// 右边
            // The failure icon beside the bubble shows only for an own message that was not sent
            // successfully.
            if (!msg.isSendSuccess()) {
                holder.right_nonet.setVisibility(View.VISIBLE);
            } else {
                holder.right_nonet.setVisibility(View.GONE);
            }
            holder.ll_center.setVisibility(View.GONE);
            holder.ll_right.setVisibility(View.VISIBLE);
            holder.ll_left.setVisibility(View.GONE);

            // A fresh listener captures this position each time the row is bound, so a recycled
            // row never keeps the index of its earlier message.
            holder.rl_right.setOnLongClickListener(new MyLongClickListener(
                    position));
            // Only voice and image rows set a click listener below, so a recycled row first drops
            // the one its previous message left.
            holder.rl_right.setOnClickListener(null);
            // The right avatar comes from the user bean on the message itself.
            ImageLoader.getInstance().displayImage(
                    msg.getUserBean().getSmall_avatar(),
                    holder.headpic_right, options);
            setTimeText(position, holder.date_right);
            // Every case on this side sets all five content views (card, video button, text,
            // picture, voice), so a recycled row shows only the current kind.
            switch (msg.getMsgtype()) {
                case TEXT_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    // Text messages go through FaceConversionUtil, which builds a SpannableString
                    // from the raw text. The default case below shows the raw text without it.
                    SpannableString spannableString = FaceConversionUtil
                            .getInstace(context)
                            .getExpressionString(context, msg.getMessage());
                    holder.message_right.setText(spannableString);
                    break;
                case Voice_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.GONE);
                    // Shows the stored duration followed by the literal suffix 's.
                    holder.tv_voice_right.setText(msg.getDuration()
                            + "\'s");
                    holder.rl_right.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // If any clip is playing, from any row, a click only stops it and does
                            // not start this row's clip, so starting this one takes a second
                            // click. The icon reset uses the come value of the clip that was
                            // playing, not this row's side.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                switch (come) {
                                    case 0:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_l_3);
                                        break;
                                    case 1:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_r_3);
                                        break;
                                    default:
                                        break;
                                }
                                animationDrawable_voice.stop();
                            } else {
                                // Must be set before playMusic, which reads come and current_voice
                                // to choose and start the animated icon.
                                come = 1;
                                // Tags the icon with the message id. current_voice is the same
                                // view, so the second setTag writes the same value again.
                                holder.btn_voice_right.setTag(msg
                                        .getMessageId());
                                current_voice = holder.btn_voice_right;
                                current_voice.setTag(msg
                                        .getMessageId());
                                playMusic(msg.getVoiceUrl(),msg);
                            }
                        }
                    });
                    break;

                case IMAGE_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.iv_pic_right.setVisibility(View.VISIBLE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);

                    ViewGroup.LayoutParams layoutParams = holder.iv_pic_right
                            .getLayoutParams();
                    // Thumbnails are a fixed 120 by 100 dp, converted to pixels for this device.
                    layoutParams.width = Utils.dip2px(context, 120);
                    layoutParams.height = Utils.dip2px(context, 100);
                    holder.iv_pic_right.setLayoutParams(layoutParams);
                    // Glide is bound to the application context, so the request follows the
                    // application's lifecycle rather than an activity's. img_default is shown
                    // while loading and when loading fails.
                    Glide.with(context.getApplicationContext()).load(msg.getSmallImageUrl())
                            .error(R.drawable.img_default).placeholder(R.drawable.img_default)
                            .into(holder.iv_pic_right);
                    holder.rl_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                            // The gallery gets a start rectangle only when the thumbnail is on
                            // screen. It receives one large image URL and opens at index 0.
                            if (holder.iv_pic_right.getVisibility() == View.VISIBLE) {
                                AnimationRect rect = AnimationRect.buildFromImageView(context, holder.iv_pic_right);
                                animationRectArrayList.add(rect);
                            }
                            ArrayList<String> largePics = new ArrayList<>();
                            largePics.add(msg.getImageUrl());
                            // The intent is built with the application context but started from
                            // the adapter's own context.
                            Intent intent = GalleryAnimationActivity.newIntent(MyApplication.getApplication(), largePics, animationRectArrayList, 0);
                            GroupChatAdapter.this.context.startActivity(intent);
                        }
                    });
                    break;
                case VIDEO_MSG:
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.VISIBLE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);

                    // The video thumbnail travels inside the message as a Base64 string. It is
                    // decoded to bytes and then to a Bitmap. BitmapFactory returns null for bytes
                    // it cannot decode, which leaves the image view empty.
                    String smalupath_right = msg.getImage64_str();
                    byte[] pic_btye_right = Base64CF.decode(smalupath_right);


                    Bitmap bitmap_right = BitmapFactory.decodeByteArray(
                            pic_btye_right, 0,
                            pic_btye_right.length);

                    ViewGroup.LayoutParams layoutParams_right = holder.iv_pic_right
                            .getLayoutParams();
                    layoutParams_right.width = Utils.dip2px(context, 120);
                    layoutParams_right.height = Utils.dip2px(context, 100);
                    holder.iv_pic_right.setLayoutParams(layoutParams_right);
                    holder.iv_pic_right.setImageBitmap(bitmap_right);
                    holder.iv_pic_right.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case CARD:
                    holder.rl_right.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_right.setVisibility(View.VISIBLE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.video_bt_right.setVisibility(View.GONE);

                    // The card shows the avatar and name carried on the message, not the sender's
                    // own avatar.
                    ImageLoader.getInstance().displayImage(msg.getAvatar(), holder.iv_card_avatar_right, ImageLoadOptions.getInstance().getAvatarOption());
                    holder.tv_card_name_right.setText(msg.getName());
                    holder.ll_card_right.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;

                // Any other message type is shown as plain text in the normal bubble.
                default:
                    holder.rl_right.setBackgroundResource(R.drawable.shape_chat_mine);
                    holder.ll_card_right.setVisibility(View.GONE);
                    holder.message_right.setVisibility(View.VISIBLE);
                    holder.video_bt_right.setVisibility(View.GONE);
                    holder.iv_pic_right.setVisibility(View.GONE);
                    holder.ll_voice_right.setVisibility(View.GONE);
                    holder.message_right.setText(msg.getMessage());
                    break;
            }
        } else { // 左边
            // Incoming messages never show the failure icon.
            holder.left_nonet.setVisibility(View.GONE);
            holder.ll_right.setVisibility(View.GONE);
            holder.ll_left.setVisibility(View.VISIBLE);
            // Same per-bind capture of the position as on the right side.
            holder.rl_left.setOnLongClickListener(new MyLongClickListener(
                    position));
            // Only voice and image rows set a click listener below, so a recycled row first drops
            // the one its previous message left.
            holder.rl_left.setOnClickListener(null);
            ImageLoader.getInstance().displayImage(
                    msg.getUserBean().getSmall_avatar(),
                    holder.headpic_left, options);


            holder.headpic_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });


            setTimeText(position, holder.date_left);
            // The same kinds as on the right, drawn in the left-hand views with the incoming
            // bubble background.
            switch (msg.getMsgtype()) {
                case TEXT_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    SpannableString spannableString = FaceConversionUtil
                            .getInstace(context)
                            .getExpressionString(context, msg.getMessage());
                    holder.message_left.setText(spannableString);
                    break;
                case Voice_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.tv_voice_left.setText(msg.getDuration()
                            + "\'s");
                    holder.rl_left.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                                switch (come) {
                                    case 0:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_l_3);
                                        break;
                                    case 1:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_r_3);
                                        break;
                                    default:
                                        break;
                                }
                                animationDrawable_voice.stop();
                            } else {
                                // Marks the clip as left-side before playMusic reads it, so the
                                // left animated and idle icons are used.
                                come = 0;
                                current_voice = holder.btn_voice_left;
                                current_voice.setTag(msg
                                        .getMessageId());
                                holder.btn_voice_left.setTag(msg
                                        .getMessageId());
                                playMusic(msg.getVoiceUrl(),msg);
                            }
                        }
                    });
                    break;

                case IMAGE_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);
                    holder.iv_pic_left.setVisibility(View.VISIBLE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);

                    ViewGroup.LayoutParams layoutParams = holder.iv_pic_right
                            .getLayoutParams();
                    layoutParams.width = Utils.dip2px(context, 120);
                    layoutParams.height = Utils.dip2px(context, 100);
                    holder.iv_pic_left.setLayoutParams(layoutParams);
                    // Same thumbnail loading as on the right, drawn into the left picture view.
                    Glide.with(context.getApplicationContext()).load(msg.getSmallImageUrl())
                            .error(R.drawable.img_default).placeholder(R.drawable.img_default)
                            .into(holder.iv_pic_left);
                    holder.rl_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<AnimationRect> animationRectArrayList = new ArrayList<>();
                            if (holder.iv_pic_left.getVisibility() == View.VISIBLE) {
                                AnimationRect rect = AnimationRect.buildFromImageView(context, holder.iv_pic_left);
                                animationRectArrayList.add(rect);
                            }
                            ArrayList<String> largePics = new ArrayList<>();
                            largePics.add(msg.getImageUrl());
                            Intent intent = GalleryAnimationActivity.newIntent(MyApplication.getApplication(), largePics, animationRectArrayList, 0);
                            GroupChatAdapter.this.context.startActivity(intent);
                        }
                    });
                    break;
                case VIDEO_MSG:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.VISIBLE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);

                    // Same Base64 thumbnail decoding as on the right; undecodable bytes give a
                    // null bitmap.
                    String smalupath = msg.getImage64_str();
                    byte[] pic_btye = Base64CF.decode(smalupath);


                    Bitmap bitmap = BitmapFactory.decodeByteArray(
                            pic_btye, 0,
                            pic_btye.length);

                    ViewGroup.LayoutParams layoutParams1 = holder.iv_pic_left
                            .getLayoutParams();
                    layoutParams1.width = Utils.dip2px(context, 120);
                    layoutParams1.height = Utils.dip2px(context, 100);
                    holder.iv_pic_left.setLayoutParams(layoutParams1);
                    holder.iv_pic_left.setImageBitmap(bitmap);
                    holder.iv_pic_left.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    break;
                case CARD:
                    holder.rl_left.setBackgroundResource(R.drawable.transparent);
                    holder.ll_card_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.video_bt_left.setVisibility(View.GONE);

                    ImageLoader.getInstance().displayImage(msg.getAvatar(), holder.iv_card_avatar_left, ImageLoadOptions.getInstance().getAvatarOption());
                    holder.tv_card_name_left.setText(msg.getName());
                    holder.ll_card_left.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    break;

                // Plain text with the incoming bubble background, with no expression conversion.
                default:
                    holder.rl_left.setBackgroundResource(R.drawable.shape_chat_from);
                    holder.ll_card_left.setVisibility(View.GONE);
                    holder.message_left.setVisibility(View.VISIBLE);
                    holder.iv_pic_left.setVisibility(View.GONE);
                    holder.ll_voice_left.setVisibility(View.GONE);
                    holder.message_left.setText(msg.getMessage());
                    break;
            }
        }

        return convertView;
    }

    /**
     * 显示时间
     *
     * @param position
     * @param tv
     */
    private void setTimeText(int position, TextView tv) {
        // The timestamp is hidden when this message is no more than 200000 ms (200 s) after the
        // previous one. For example, a previous message at 10:00:00 hides a stamp at 10:03:00
        // (180000 ms) but shows one at 10:03:30 (210000 ms). Rows for which
        // checkPositionMoreThanOne is false always show it.
        long date = getData(position).getDateTimelong();
        if (checkPositionMoreThanOne(position)) {
            long prevTime = getData(position - 1).getDateTimelong();
            if ((date - prevTime) <= 200000) {
                tv.setVisibility(View.GONE);
            } else {
                tv.setVisibility(View.VISIBLE);
                Calendar today = Calendar.getInstance();
                today.add(Calendar.DATE, 0);
                // The bounds are midnights: today's, yesterday's, and the one the weekday names count from.
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                Calendar yestoday = (Calendar) today.clone();
                yestoday.add(Calendar.DATE, -1);
                Calendar week = (Calendar) today.clone();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. On a Wednesday (4), going
                // back 4 days lands on the previous Saturday's midnight, so Saturday to Monday
                // show weekday names. On a Sunday (1) this bound equals yesterday's, so no message
                // gets a weekday name.
                week.add(Calendar.DATE, -week.get(Calendar.DAY_OF_WEEK));
                if (date >= today.getTimeInMillis()) {
                    Date d = new Date(date);
                    // Uses the default locale and time zone. Today shows HH:mm, yesterday shows
                    // the word for yesterday, the week band shows the short weekday name from E,
                    // and anything older shows yyyy-MM-dd.
                    SimpleDateFormat myFmt1 = new SimpleDateFormat("HH:mm");
                    tv.setText(myFmt1.format(d));
                } else if (date >= yestoday.getTimeInMillis()) {
                    tv.setText("昨天");
                } else if (date >= week.getTimeInMillis()) {
                    Date d = new Date(date);
                    SimpleDateFormat myFmt1 = new SimpleDateFormat("E");
                    tv.setText(myFmt1.format(d));
                } else {
                    Date d = new Date(date);
                    SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
                    tv.setText(myFmt1.format(d));
                }
            }
        } else {
            // No earlier row is compared here, so the stamp is always shown, with the same
            // four-band formatting as above.
            tv.setVisibility(View.VISIBLE);
            Calendar today = Calendar.getInstance();
            today.add(Calendar.DATE, 0);
            // The bounds are midnights: today's, yesterday's, and the one the weekday names count from.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar yestoday = (Calendar) today.clone();
            yestoday.add(Calendar.DATE, -1);
            Calendar week = (Calendar) today.clone();
            week.add(Calendar.DATE, -week.get(Calendar.DAY_OF_WEEK));
            if (date >= today.getTimeInMillis()) {
                Date d = new Date(date);
                SimpleDateFormat myFmt1 = new SimpleDateFormat("HH:mm");
                tv.setText(myFmt1.format(d));
            } else if (date >= yestoday.getTimeInMillis()) {
                tv.setText("昨天");
            } else if (date >= week.getTimeInMillis()) {
                Date d = new Date(date);
                SimpleDateFormat myFmt1 = new SimpleDateFormat("E");
                tv.setText(myFmt1.format(d));
            } else {
                Date d = new Date(date);
                SimpleDateFormat myFmt1 = new SimpleDateFormat("yyyy-MM-dd");
                tv.setText(myFmt1.format(d));
            }
        }
    }


    /**
     * Plays the clip at path with the shared player and animates current_voice on the side given
     * by come. Callers must set come and current_voice first. A null or empty path does nothing
     * and leaves the icon unchanged. Any exception is printed and swallowed, so a bad path
     * leaves no animation and no completion listener change. A clip that fails while buffering
     * ends through the completion listener, which restores the icon.
     */
    private void playMusic(String path,final ChatMessage msg) {

        // setDataSource accepts a local path or a URL. prepareAsync lets a remote clip buffer
        // without blocking the UI thread.
        if (!TextUtils.isEmpty(path)) {
            try {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();// 把各项参数恢复到初始状态
                mMediaPlayer.setDataSource(path);
                // The clip buffers in the background, so a remote URL does not block the UI
                // thread; playback starts once it is prepared.
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mMediaPlayer.prepareAsync(); // 进行缓冲
                // The cast to AnimationDrawable requires voice_left_saying and voice_right_saying
                // to be animation-list drawables. Any other drawable type throws a
                // ClassCastException here, which the catch below swallows after buffering has
                // already begun.
                switch (come) {
                    case 0:
                        current_voice
                                .setImageResource(R.drawable.voice_left_saying);
                        animationDrawable_voice = (AnimationDrawable) current_voice
                                .getDrawable();
                        animationDrawable_voice.start();
                        break;
                    case 1:
                        current_voice
                                .setImageResource(R.drawable.voice_right_saying);
                        animationDrawable_voice = (AnimationDrawable) current_voice
                                .getDrawable();
                        animationDrawable_voice.start();
                        break;
                    default:
                        break;
                }
                // The listener reads come and current_voice when the clip ends, not when it was
                // started. reset at the start of each playMusic call means only the latest clip
                // can complete.
                mMediaPlayer
                        .setOnCompletionListener(new OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                switch (come) {
                                    case 0:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_l_3);
                                        break;
                                    case 1:
                                        current_voice
                                                .setImageResource(R.drawable.chatto_voice_playing_r_3);
                                        break;
                                    default:
                                        break;
                                }
                                animationDrawable_voice.stop();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same lookup as getItem. getView and setTimeText use it, and setTimeText also uses it to read
     * the previous row.
     */
    private ChatMessage getData(int position) {
        return mChatList.get(position);
    }

    /**
     * position 是否超过1
     *
     * @param position
     * @return
     */
    private boolean checkPositionMoreThanOne(int position) {
        // With fewer than 15 messages, the result is true only from position 2. With 15 or more,
        // it is true from position 1. For example, with 10 messages, positions 0 and 1 always show
        // a stamp; with 20, position 1 is compared with position 0.
        int size = mChatList == null ? 0 : mChatList.size();
        boolean below15 = size < 15;

        if (below15 && position > 1
                || !below15 && position > 0) {
            return true;
        }
        return false;
    }

    /**
     * Views of one inflated row, looked up once and reused for every message the row is recycled
     * to show.
     */
    class ViewHolder {

        private TextView date_center, date_right, date_left, tv_voice_left,
                tv_voice_right;
        private EmojiconTextView message_right, message_left;
        private LinearLayout ll_voice_right, ll_voice_left, ll_right, ll_left, ll_center, ll_card_right, ll_card_left;
        private ImageView headpic_right, headpic_left, right_nonet, left_nonet,
                iv_pic_left, iv_pic_right, btn_voice_left, btn_voice_right, video_bt_left, video_bt_right,  iv_card_avatar_left, iv_card_avatar_right;
        private TextView tv_center_text,tv_card_name_right,tv_card_name_left;
        private RelativeLayout rl_left, rl_right;
    }

    /**
     * 长点击之后
     */
    private class MyLongClickListener implements View.OnLongClickListener {

        /**
         * Fixed when the row was bound. Both dialog actions read mChatList at this index at the
         * moment they are clicked.
         */
        private int position = 0;

        public MyLongClickListener(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            ChatMessage groupMessage = getItem(position);
            // Only text, voice, image and video messages open the menu. Any other kind returns
            // true, which consumes the long press with no menu.
            if (groupMessage.getMsgtype() == MessageType.TEXT_MSG
                    || groupMessage.getMsgtype() == MessageType.Voice_MSG
                    || groupMessage.getMsgtype() == MessageType.IMAGE_MSG
                    || groupMessage.getMsgtype() == MessageType.VIDEO_MSG) {

                View dialogview = LayoutInflater.from(context).inflate(R.layout.chat_menu_for_text, null);
                // The cast requires the adapter to be built with an Activity context; any other
                // context throws here on a long press.
                final Dialog optionDialog = DialogUtil.getCenterDialog((Activity)context, dialogview, false);
                optionDialog.setCancelable(true);
                optionDialog.setCanceledOnTouchOutside(true);
                TextView copy = (TextView) dialogview.findViewById(R.id.copy);
                TextView delete = (TextView) dialogview.findViewById(R.id.delete);
                copy.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                        // The legacy android.text ClipboardManager replaces the clipboard with the
                        // message's text.
                        ClipboardManager copy = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        copy.setText(mChatList.get(MyLongClickListener.this.position).getMessage());
                    }
                });
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        optionDialog.dismiss();
                        // The message id is read and deleted from the database before the entry is
                        // removed from the list. notifyDataSetChanged then rebinds every row with
                        // its new position.
                        SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList.get(MyLongClickListener.this.position).getMessageId());
                        mChatList.remove(MyLongClickListener.this.position);
                        notifyDataSetChanged();
                    }
                });
                // Copy stays visible only for text. Voice, image and video hide it, and delete is
                // offered for all four kinds.
                switch (mChatList.get(position).getMsgtype()) {
                    case TEXT_MSG:
                        copy.setVisibility(View.VISIBLE);
                        break;
                    case VIDEO_MSG:
                        copy.setVisibility(View.GONE);
                        break;
                    case IMAGE_MSG:
                        copy.setVisibility(View.GONE);
                        break;
                    case Voice_MSG:
                        copy.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                long currTime = System.currentTimeMillis();
                long msgTime = groupMessage.getDateTimelong();
                if (groupMessage.isSendMessage() && (currTime - msgTime) / 1000 >= 120) {
                }
                optionDialog.show();
                // Returning false after showing the menu leaves the long-press event unconsumed.
                return false;
            }
            return true;
        }

    }
}
