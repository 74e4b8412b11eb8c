/*
 * Runs a group-send chat screen: each text, photo or voice message is sent as a separate XMPP
 * packet to every member of the Group passed in the intent, while one local copy is shown and
 * stored. onCreate builds the views and a UserBean for the group (uid = group id), whose jid keys
 * the stored history. onResume reloads that history into mChatList. Photos pass through
 * CropHelper, cropHandler, photoUpload and the upload listener, then reach sendChatMessage through
 * handler message 1. Voice passes through dispatchTouchEvent, SoundMeter and the upload listener,
 * then handler message 2. sendChatMessage may log in first, and isSendChatMessage then fans the
 * packet out.
 */
package com.garmenia.caifuquan.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normelor.base.util.DensityUtil;
import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.NetUtil;
import com.normelor.base.util.ThreadUtils;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.ui.ChatBaseCommonActivity;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.LoginUtils;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.utils.voice.SoundMeter;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.caifuquan.ui.CosTools;
import com.garmenia.caifuquan.utils.StatusBarUtils;
import com.garmenia.cust.emoji.EmojiconEditText;
import com.garmenia.view.face.FaceRelativeLayout;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.HongBaoNotify;
import com.garmenia.xmpp.bean.PlazanotifyBean;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.IXmppNotify;
import com.garmenia.xmpp.net.protocol.xmpp.XmppEventNotifyManager;
import com.garmenia.xmpp.net.protocol.xmpp.XmppMSGManager;
import com.garmenia.xmpp.net.protocol.xmpp.data.XmppConnectionState;
import com.garmenia.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.garmenia.xmpp.pojo.LocalData;
import com.zhy.http.okhttp.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GroupChatActivity extends ChatBaseCommonActivity {

    /**
     * Root of the layout; its height is compared with the window's on every layout pass to tell
     * when the soft keyboard is open.
     */
    private View frag_rootview;

    private ListView chartListView;
    /**
     * Rows shown in the list, oldest at index 0 and newest at the end. initChart replaces this
     * list, refresh prepends to it and sends append to it, and each change is followed by
     * notifyDataSetChanged on the adapter built over it.
     */
    private List<ChatMessage> mChatList = new ArrayList<ChatMessage>();
    private GroupChatAdapter mChatAdapter;
    private EmojiconEditText et_content;
    ImageButton btn_voice;
    private ImageButton btn_keybord, btn_addface;
    private FaceRelativeLayout facerelative;// 表情布局
    private LinearLayout voice_rcd_hint_loading,voice_rcd_hint_rcding,voice_rcd_hint_tooshort;
    private RelativeLayout rl_face;
    private Button btn_send;
    private TextView tv_camero, tv_card, tv_take_pic;
    ImageButton btn_add;
    /**
     * True while the press-to-speak bar replaces the text box; dispatchTouchEvent only runs its
     * recording logic in this mode.
     */
    private boolean btn_vocie;
    private TextView btn_presstospeak;
    private SwipeRefreshLayout refreshLayout;
    private String userId = null;
    private UserBean userBean = null;
    /**
     * Peer for every stored row of this screen. Its uid is the group id, and its jid is the key
     * used to load, save, mark read and clear history.
     */
    public UserBean toChatBean;
    /**
     * Shared by the photo path (temp_upload.jpg) and the voice path (the current .amr clip), so it
     * holds whichever was set last.
     */
    private File file_test, file_test_video;
    /**
     * flag is 1 while idle and 2 while a voice clip is recording; dispatchTouchEvent and onDestroy
     * use it to pair start() with stop(). duration is the last clip's length in whole seconds.
     */
    private int flag = 1, duration;
    /**
     * Recording start time in milliseconds plus ".amr", so each clip gets its own file name in the
     * voice cache directory.
     */
    private String voiceName;
    private String videoPath;
    private LinearLayout ll_other, del_re;
    private SoundMeter mSensor;
    private ImageView img1, sc_img1;
    /**
     * Wall-clock bounds of the current recording; their difference, cut to whole seconds, becomes
     * duration.
     */
    private long startVoiceT, endVoiceT;
    private LinearLayout rl_inputedit;

    private InputMethodManager imm;

    private RelativeLayout rl_expand;
    /**
     * Holds the uri that the camera writes to and that CropHelper reads back; it is cleared before
     * every new pick or capture.
     */
    private CropParams mCropParams;// 相机头像参数
    /**
     * Base64 PNG of a 100x100 video thumbnail, filled by handler message 3 before that message is
     * sent.
     */
    private String base64_pic;
    private final String fileType_image = "image";
    private final String fileType_voice = "voice";
    private final String fileType_video = "video";
    public static final String CAMERO_TEMP = "camero_pic_temp";

    private View rcChat_popup;
    int come;
    private ImageView volume;
    public static final int REQUEST_CODE_CARD = 4;
    /**
     * Milliseconds between amplitude reads while recording, and also the delay before the first
     * read.
     */
    private static final int POLL_INTERVAL = 300;

    public static final int RESULTCODE_VIDEO = 3;

    private Dialog optionDialog;
    private TextView delete, copy;
    /**
     * Index into mChatList of the row last long-pressed; the copy, delete and revoke actions all
     * act on this row.
     */
    public int postionitem;
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;
    public static final int SCALE = 3;
    public Group group;

    /**
     * 将bitmap转为base64字符串
     */
    private String BitmaptoString(Bitmap bitmap, int bitmapQuality) {

        // 将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        byte[] bytes = bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        StatusBarUtils.StatusBarLightMode(this);
        setContentView(R.layout.chat_layout);
        // Copies the logged-in user's avatar and name into the fields the message rows read, so
        // the user's own rows render with the right picture and nick.
        userBean = MyApplication.getApplication().getUserBean();
        //兼容小头像
        userBean.setSmall_avatar(userBean.getSmallavatar());
        userBean.setLarge_avatar(userBean.getLargeavatar());
        userBean.setNick(userBean.getName());
        // The intent must carry a Group under "group", because group.getGid() is read two lines
        // later.
        group = (Group) getIntent().getSerializableExtra("group");
        toChatBean = new UserBean();
        toChatBean.setNick("黑衣人");
        toChatBean.setAvatar("http://www");
        toChatBean.setUid(group.getGid());
        mCropParams = new CropParams();
        initSelectDialog();
        setupView();
        intiVoice();
        initTitleView();
        initView();
        XmppEventNotifyManager.getInstence().registerListener(iXmppNotify);
    }

    /**
     * NEW_TASK lets a non-Activity context start this screen. CLEAR_TOP reuses an instance already
     * in the task by closing the activities above it.
     */
    public static void IntentTo(Context context, Group group){
        Intent intent = new Intent(context, GroupChatActivity.class);
        intent.putExtra("group",group);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Built once and reused for every long press; taps on copy and delete are handled by the
     * matching cases in click.
     */
    private void initSelectDialog() {
        View dialogview = getLayoutInflater().inflate(R.layout.chat_menu_for_text, null);
        optionDialog = DialogUtil.getCenterDialog(this, dialogview, false);
        optionDialog.setCancelable(true);
        optionDialog.setCanceledOnTouchOutside(true);

        copy = (TextView) dialogview.findViewById(R.id.copy);
        delete = (TextView) dialogview.findViewById(R.id.delete);

        copy.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.suggest, menu);
        // Renames the first inflated item to "settings"; its id, R.id.menu_submit, is the one
        // onOptionsItemSelected handles.
        menu.getItem(0).setTitle("设置");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit://设置
                // Two-choice dialog: the first button opens the member list and the second clears
                // this group's stored history.
                DialogUtil.getTakeMenuDialog(this, "查看群发成员", "清除聊天记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //查看成员
                        Intent intent = new Intent(GroupChatActivity.this, GroupMemberActivity.class);
                        intent.putExtra("members", group.getMembers());
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every stored row keyed by the group jid, then reloads, which
                        // leaves an empty list and a fresh adapter.
                        SQLiteDBService.getInstence().deleteChatByUserId(toChatBean.getJid());
                        initChart();
                    }
                }).show();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks the history read and rebuilds the whole list on every return to the screen, so
        // rows added elsewhere while it was hidden appear.
        SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
        initChart();

    }

    @Override
    protected void onDestroy() {
        // finish already marks read and unregisters; this repeats both for exits that do not pass
        // through finish.
        if (toChatBean != null) {
            SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
        }
        XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
        // A recording still running when the screen goes is stopped with it.
        if (flag == 2) {
            stop();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Marks the group's messages read and drops the XMPP listener as soon as the screen starts
        // closing, before onDestroy runs.
        if (toChatBean != null) {
            SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
        }
        XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
        super.finish();
    }

    /**
     * Loads this group's stored rows with -1 where refresh passes the id of the oldest loaded row.
     * Each row is inserted at index 0, reversing the database order: a result [A, B, C] becomes
     * [C, B, A]. Each row is tagged with the local user or the group bean depending on direction,
     * and the list scrolls to the last row.
     */
    private void initChart() {
        userId = MyApplication.getApplication().getUid();
        // Without a uid nothing is reloaded, so the list and adapter from the previous call stay
        // on screen.
        if (userId == null || userId.equals("")) {
            showToast("请重新登录");
            return;
        }
        List<ChatMessage> chatList = SQLiteDBService.getInstence().getChatMessageByUserjId(toChatBean.getJid(), -1);
        mChatList = new ArrayList<ChatMessage>();
        for (ChatMessage msg : chatList) {
            if (msg.isSendMessage()) {
                msg.setUserBean(userBean);
                msg.setIsnet(true);
            } else {
                msg.setUserBean(toChatBean);
                msg.setIsnet(true);
            }
            mChatList.add(0, msg);
        }
        mChatAdapter = new GroupChatAdapter(GroupChatActivity.this, mChatList);
        chartListView.setAdapter(mChatAdapter);
        chartListView.setSelection(mChatAdapter.getCount());
    }

    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only text, voice, image and video rows open the dialog, and the copy entry is
            // visible only for text; other types get no menu but still consume the long press.
            ChatMessage groupMessage = mChatAdapter.getItem(position);
            if (groupMessage.getMsgtype() == MessageType.TEXT_MSG
                    || groupMessage.getMsgtype() == MessageType.Voice_MSG
                    || groupMessage.getMsgtype() == MessageType.IMAGE_MSG
                    || groupMessage.getMsgtype() == MessageType.VIDEO_MSG) {
                // The switch reads mChatList at the same position as the adapter item, which
                // relies on the adapter showing mChatList in the same order.
                switch (mChatList.get(position).getMsgtype()) {
                    case TEXT_MSG:
                        postionitem = position;
                        copy.setVisibility(View.VISIBLE);
                        break;
                    case Voice_MSG:
                        postionitem = position;
                        copy.setVisibility(View.GONE);
                        break;
                    case IMAGE_MSG:
                        copy.setVisibility(View.GONE);
                        postionitem = position;
                        break;
                    case VIDEO_MSG:
                        copy.setVisibility(View.GONE);
                        postionitem = position;
                        break;
                    default:
                        break;
                }
                long currTime = System.currentTimeMillis();
                long msgTime = groupMessage.getDateTimelong();
                if (groupMessage.isSendMessage() && (currTime - msgTime) / 1000 >= 120) {
                }
                optionDialog.show();
            }
            // Returning true consumes the long press, so the list does not also deliver a normal
            // click for it.
            return true;
        }
    };

    private void setupView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent);
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnClickListener(this);
        chartListView = (ListView) findViewById(R.id.chartListView);
        chartListView.setSelector(getResources().getDrawable(R.mipmap.nullpic));
        chartListView.setDivider(getResources().getDrawable(R.color.transparent));
        chartListView.setDividerHeight(10);
        chartListView.setCacheColorHint(0);
        chartListView.setOnItemLongClickListener(onItemLongClickListener);
        // Any touch on the list closes the keyboard and the expand panel; returning false still
        // lets the list scroll.
        chartListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(et_content.getWindowToken(), 0);
                if (rl_expand.getVisibility() == View.VISIBLE) {
                    rl_expand.setVisibility(View.GONE);
                }
                return false;
            }
        });

        btn_voice = (ImageButton) findViewById(R.id.btn_voice);
        btn_keybord = (ImageButton) findViewById(R.id.btn_keybord);
        btn_presstospeak = (TextView) findViewById(R.id.btn_presstospeak);
        btn_addface = (ImageButton) findViewById(R.id.btn_addface);
        btn_add = (ImageButton) findViewById(R.id.btn_add);

        et_content = (EmojiconEditText) findViewById(R.id.et_content);
        rl_inputedit = (LinearLayout) findViewById(R.id.rl_inputedit);
        rl_face = (RelativeLayout) findViewById(R.id.rl_face);
        rl_expand = (RelativeLayout) findViewById(R.id.rl_expand);
        rl_expand.setVisibility(View.GONE);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        tv_take_pic = (TextView) findViewById(R.id.tv_take_pic);
        tv_camero = (TextView) findViewById(R.id.tv_camero);
        tv_card = (TextView) findViewById(R.id.tv_card);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_add.setOnClickListener(this);
        btn_voice.setOnClickListener(this);
        btn_keybord.setOnClickListener(this);
        btn_addface.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        tv_camero.setOnClickListener(this);
        tv_take_pic.setOnClickListener(this);

        tv_card.setOnClickListener(this);

        frag_rootview = findViewById(R.id.frag_rootview);
        frag_rootview.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // A gap over 200 dp between the window and the root view means the
                        // keyboard is up, and the panel is then hidden so both never stack.
                        // Example: a window of 1920 px and a root of 1100 px give 820 px, which is
                        // over 600 px (200 dp at density 3), so the panel hides.
                        int heightDiff = frag_rootview.getRootView().getHeight() - frag_rootview.getHeight();
                        if (heightDiff > DensityUtil.dipToPixels(GroupChatActivity.this, 200)) {
                            rl_expand.setVisibility(View.GONE);
                        }

                    }
                });
        facerelative = (FaceRelativeLayout) findViewById(R.id.facerelative);
        facerelative.setOnFaceSelectedListener(et_content);
        et_content.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty box shows the send button in place of the add button, and an empty
                // box swaps them back; click relies on this so send is only reachable with text.
                if (!et_content.getText().toString().equals("")) {

                    btn_send.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);

                } else {
                    btn_send.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                }
            }
        });

        // Returning false lets the press reach the normal view handling; the recording gestures
        // are read in dispatchTouchEvent instead.
        btn_presstospeak.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no rows there is no oldest id to page from, so the spinner stops at once.
                if (mChatList.size() <= 0) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                // After one second, rows older than the first row's id are loaded and each is
                // inserted at index 0. Selecting chatList.size() - 1 keeps the view at the join:
                // with 20 older rows loaded, position 19 is the newest of them, just above the row
                // that was first before.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        List<ChatMessage> chatList = SQLiteDBService.getInstence().getChatMessageByUserjId(toChatBean.getJid(),
                                mChatList.get(0).getId());
                        if (chatList != null && chatList.size() > 0) {
                            for (ChatMessage msg : chatList) {
                                msg.setIsnet(true);
                                if (msg.isSendMessage()) {
                                    msg.setUserBean(userBean);
                                } else {
                                    msg.setUserBean(toChatBean);
                                }
                                mChatList.add(0, msg);
                            }
                            if (mChatAdapter == null) {
                                mChatAdapter = new GroupChatAdapter(GroupChatActivity.this, mChatList);
                                chartListView.setAdapter(mChatAdapter);
                            } else {
                                mChatAdapter.notifyDataSetChanged();
                                chartListView.setSelection(chatList.size() - 1);
                            }
                        }
                    }
                }, 1000);// 1秒后加载更早的聊天记录

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the expand panel; only a second press marks read and leaves.
        if (rl_expand.getVisibility() == View.VISIBLE) {
            rl_expand.setVisibility(View.GONE);
        } else {
            SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
            super.onBackPressed();
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitleView() {
        // The title is only set when the toolbar is shown and the group has a member list, since
        // the count is part of the title.
        if (!isShowToolBar() || group == null || group.getMembers() == null)
            return;
        // A group with no name shows "群发" and the member count. Longer names are cut to 10
        // characters plus "...": a 12-character name with 5 members shows its first 10 characters,
        // "...", then "(5)".
        if (TextUtils.isEmpty(group.getName())){
            toolbar.setTitle("群发(" + group.getMembers().size() + ")");
        }else{
            if (group.getName().length()>10){
                String title = group.getName().substring(0,10)+"...";
                toolbar.setTitle(title + "(" + group.getMembers().size() + ")");
            }else{
                toolbar.setTitle(group.getName() + "(" + group.getMembers().size() + ")");
            }
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {

            case R.id.btn_send:
                // The text is sent as it stands; the button is only visible while the box is
                // non-empty, as set by the text watcher.
                sendChatMessage(MessageType.TEXT_MSG, et_content.getText().toString(), null, null, null, null, null, null, 0);
                break;
            case R.id.btn_voice:
                if (!PermissionUtils.checkVoiceRecordPermission(GroupChatActivity.this)) {
                    ToastUtil.toasts(GroupChatActivity.this, "请先允许访问麦克风录音权限");
                    return;
                }
                // Toggles between the press-to-speak bar and the text box. Entering voice mode
                // hides the keyboard and panel; leaving it restores the keyboard and picks send or
                // add from the current text.
                if (!btn_vocie) {
                    imm.hideSoftInputFromWindow(rl_expand.getWindowToken(), 0);
                    btn_presstospeak.setVisibility(View.VISIBLE);
                    et_content.setVisibility(View.GONE);
                    btn_voice.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                    rl_expand.setVisibility(View.GONE);
                    btn_send.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    btn_vocie = true;
                } else {
                    imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                    btn_presstospeak.setVisibility(View.GONE);
                    et_content.setVisibility(View.VISIBLE);
                    btn_voice.setImageResource(R.drawable.chat_voice_icon);
                    btn_vocie = false;

                    if (!et_content.getText().toString().isEmpty()) {
                        btn_add.setVisibility(View.GONE);
                        btn_send.setVisibility(View.VISIBLE);
                    } else {
                        btn_send.setVisibility(View.GONE);
                        btn_add.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case R.id.btn_add:
                // Opens or closes the panel on its "more" section. If the panel ends up shown, the
                // screen switches back from voice mode to the text box.
                rl_inputedit.setVisibility(View.VISIBLE);
                showaboutface_addmore(ll_other, rl_face);
                if (rl_expand.isShown()) {
                    et_content.setVisibility(View.VISIBLE);
                    btn_presstospeak.setVisibility(View.GONE);
                    btn_voice.setImageResource(R.drawable.chat_voice_icon);
                    btn_vocie = false;
                }
                break;

            case R.id.btn_addface:
                // Opens or closes the panel on its emoji section and always leaves voice mode,
                // since emoji go into the text box.
                showaboutface_addmore(rl_face, ll_other);
                et_content.setVisibility(View.VISIBLE);
                btn_presstospeak.setVisibility(View.GONE);
                btn_voice.setImageResource(R.drawable.chat_voice_icon);
                btn_vocie = false;
                break;

            case R.id.tv_take_pic:
                // Clears any earlier crop file at the shared uri before a new gallery pick; the
                // result returns through onActivityResult to cropHandler.
                CropHelper.clearCachedCropFile(mCropParams.uri);
                // 启动本地图片选择
                Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_GALLERY_2);
                break;
            case R.id.tv_camero:

                // Camera capture needs the permission checked first; the photo is written to
                // mCropParams.uri and handled like a gallery pick.
                if (!PermissionUtils.checkCameraPermission(GroupChatActivity.this)) {
                    ToastUtil.toasts(GroupChatActivity.this, "请先允许访问相机权限");
                    return;
                }
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intentt = CropHelper.buildCaptureIntent(mCropParams.uri);
                startActivityForResult(intentt, CropHelper.REQUEST_CAMERA_2);
                break;

            case R.id.copy:
                optionDialog.dismiss();
                //复制
                ClipboardManager copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only the message text of the long-pressed row; the dialog shows this
                // entry only for text rows.
                copy.setText(mChatList.get(postionitem).getMessage());
                break;
            case R.id.delete:
                optionDialog.dismiss();
                //删除
                SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList.get(postionitem).getMessageId());
                mChatList.remove(postionitem);
                mChatAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Acts on postionitem, the row chosen by the last long press: it dismisses the dialog, runs
     * the revoke helper, then deletes the row from the database and the list. Any exception is
     * logged rather than thrown to the caller.
     */
    public void revokeMsg(int position) {
        try {
            optionDialog.dismiss();
            revokeMsg(mChatList.get(postionitem));
            //删除
            SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList
                    .get(postionitem).getMessageId());
            mChatList.remove(postionitem);
            mChatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "撤销失败");
        }
    }

    /**
     * Chooses one of three paths. Without network the message is still stored and shown, marked
     * unsent (isnet false), and a toast is shown. With network but no XMPP login, a worker thread
     * logs in, waits 2.5 seconds, reads the login state and hands off to the main thread. When
     * already logged in it sends at once.
     */
    private void sendChatMessage(final MessageType msg_type, final String body, final String base64_pic, final String smallPicUrl, final String largePicUrl,
                                 final String voiceUrl, final String videoUrl, final String filePath, final int duration) {

        Logger.e(TAG, "XMPP Login status:" + XmppMSGManager.getInstence().isLogined());
        if (NetUtil.isNetworkAvailable(this)) {
            if (!XmppMSGManager.getInstence().isLogined()) {
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginUtils.getInstance(GroupChatActivity.this).login();
                            // A fixed wait gives the login time to finish before the state is
                            // read; if it is still not logged in, the message is stored as unsent.
                            Thread.sleep(2500);
                            final boolean logined = XmppMSGManager.getInstence().isLogined();
                            // isSendChatMessage changes the list and the views, so it runs on the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    isSendChatMessage(msg_type, body, base64_pic, smallPicUrl, largePicUrl, voiceUrl, filePath, duration, logined);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                isSendChatMessage(msg_type, body, base64_pic, smallPicUrl, largePicUrl, voiceUrl, filePath, duration, true);
            }
        } else {
            isSendChatMessage(msg_type, body, base64_pic, smallPicUrl, largePicUrl, voiceUrl, filePath, duration, false);
            showToast("没有网络,请检查网络连接!");
        }
    }

    private void isSendChatMessage(final MessageType msg_type, final String body, final String base64_pic, final String smallPicUrl, final String largePicUrl,
                                   final String voiceUrl, final String filePath, final int duration, boolean isnet) {
        // Builds one packet per member, each with its own revoke UUID, and sends each on a worker
        // thread. Only the first member's packet (i == 0) produces a local row, so three members
        // give three packets but one row. A null or empty member list sends nothing, adds no row
        // and leaves the text box as it was.
        if (group.getMembers() != null) {
            for (int i = 0; i < group.getMembers().size(); i++) {
                final com.garmenia.xmpp.net.protocol.xmpp.packact.Message msg = new com.garmenia.xmpp.net.protocol.xmpp.packact.Message(
                        userBean.getJid(), group.getMembers().get(i).getJid());
                msg.setType(msg_type);
                msg.setBody(body);
                msg.setBob(base64_pic);
                msg.setSmallpicture(smallPicUrl);
                msg.setImageUrl(largePicUrl);
                msg.setFromNick(userBean.getNick());
                msg.setVoiceUrl(voiceUrl);
                msg.setDuration(duration);
                msg.setMsgIdForRevoke(UUID.randomUUID().toString());
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        XmppMSGManager.getInstence().xmppSendChatMessage(msg);
                    }
                });
                // The single local row copies the first packet's id, date and revoke id, and
                // stores the group jid as recipient so it joins this screen's history.
                if (i == 0) {
                    ChatMessage chatMessage = new ChatMessage(msg.getFrom(), toChatBean.getJid(), msg.getBody(),
                            msg.getDate(), msg_type, filePath, base64_pic, true, isnet);
                    chatMessage.setMessageId(msg.getMsgId());
                    chatMessage.setSmallImageUrl(smallPicUrl);
                    chatMessage.setImageUrl(largePicUrl);
                    chatMessage.setVoiceUrl(voiceUrl);
                    chatMessage.setDuration(duration);
                    chatMessage.setUserBean(userBean);
                    chatMessage.setMessageId(msg.getMsgId());
                    chatMessage.setReaded(true);
                    chatMessage.setMsgIdForRevoke(msg.getMsgIdForRevoke());
                    chatMessage.setIsnet(isnet);

                    // isnet doubles as the send result, so a message composed offline or while
                    // login failed is shown as not sent.
                    chatMessage.setSendSuccess(isnet);
                    mChatList.add(chatMessage);
                    mChatAdapter.notifyDataSetChanged();
                    chartListView.setSelection(mChatAdapter.getCount());
                    // Clearing the text also fires the text watcher; the send and add buttons are
                    // then set directly as well.
                    et_content.setText("");
                    btn_send.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                    // The row is saved against the group bean, the same key initChart and refresh
                    // read with.
                    SQLiteDBService.getInstence().saveChatMessage(chatMessage, toChatBean);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CropHelper matches the request code and reports to cropHandler as cropped, cancelled or
        // failed.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(final Uri uri) {
            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap photo = CropHelper.decodeUriAsBitmap(GroupChatActivity.this, uri);
                        if (photo != null) {
                            photoUpload(photo);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

        @Override
        public void onCropCancel() {
            Logger.d(TAG, "Crop canceled!");
        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.toasts(getApplicationContext(), "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return GroupChatActivity.this;
        }
    };

    private void revokeMsg(ChatMessage chatMessage) {
        List<Param> params = new ArrayList<>();
        params.add(new Param("to", chatMessage.getTouser()));
        params.add(new Param("messageid", chatMessage.getMsgIdForRevoke()));
    }

    private void disMissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * A field Handler, created with the activity on the main thread, so its cases can touch views.
     * msg.what selects the flow: 1 image, 2 voice, 3 video. msg.arg1 carries the message type as
     * an int from MessageType.getTypeInt, turned back with getMessageType.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://发送已上传的图片
                    // The map holds the small and large image URLs returned by the upload, which
                    // become the message's picture fields with no text body.
                    HashMap<String, Object> m = (HashMap<String, Object>) msg.obj;
                    String small = (String) m.get("small");
                    String large = (String) m.get("large");
                    sendChatMessage(MessageType.getMessageType(msg.arg1), null, null, small, large, null, null, null, 0);
                    break;

                // The voice file path and duration are the uploaded clip's own, put in the map
                // when its upload started.
                case 2:
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    // Appending "" turns the uploaded URL into the voice URL string; the path
                    // becomes the local file path of the stored row.
                    sendChatMessage(MessageType.getMessageType(msg.arg1), null, null, null, null, map.get("message") + "", null, (String) map.get("path"),
                            ((Integer) map.get("duration")).intValue());
                    break;

                case 3:
                    // Makes a mini thumbnail of the video, then shrinks it to 100x100.
                    // OPTIONS_RECYCLE_INPUT frees the larger frame once the smaller one is made.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);// 调用进行压缩
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);// 二次压缩
                    // 这步进行Base64编码
                    try {
                        base64_pic = BitmaptoString(bitmap, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sendChatMessage(MessageType.getMessageType(msg.arg1), null, base64_pic, null, null, null, msg.obj + "", videoPath, 0);
                    break;
            }
        }
    };

    /**
     * Called from the crop thread, so dialog and upload calls are posted to the main thread. The
     * photo is compressed into temp_upload.jpg in the cache root, and the upload reads that file.
     * On success, handler message 1 carries the two URLs.
     */
    private void photoUpload(Bitmap photo) throws IOException {

        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog("上传中..");
            }
        });
        file_test = new File(FileCacheUtil.getInstance().getRootCacheDir() + "temp_upload.jpg");
        ImageTools.compressBmpToFile(photo, file_test);
        handler.post(new Runnable() {
            @Override
            public void run() {
                CosTools.getInstance().uploadAvatar(file_test.getAbsolutePath(), new CosTools.UpLoadListener() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(String small, String large) {

                        try {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.arg1 = MessageType.getTypeInt(MessageType.IMAGE_MSG);
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("small", small);
                            map.put("large", large);
                            msg.obj = map;
                            handler.sendMessage(msg);
                            file_test.deleteOnExit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                    }
                });
            }
        });
        // The bitmap is recycled after compressBmpToFile has written the file; from then on the
        // upload works only from the file path.
        if (photo != null) {
            photo.recycle();
        }
    }

    /**
     * Binds the recording popup, its three hints (loading, recording, too short) and the delete
     * area, and creates the SoundMeter that start and stop drive.
     */
    private void intiVoice() {
        del_re = (LinearLayout) findViewById(R.id.del_re);
        rcChat_popup = findViewById(R.id.rcChat_popup);
        voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
        voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);
        voice_rcd_hint_tooshort = (LinearLayout) findViewById(R.id.voice_rcd_hint_tooshort);
        img1 = (ImageView) findViewById(R.id.img1);
        sc_img1 = (ImageView) findViewById(R.id.sc_img1);
        mSensor = new SoundMeter();
        volume = (ImageView) findViewById(R.id.volume);
    }

    /**
     * A two-state gesture machine on flag, active only in voice mode. DOWN at flag 1 below and
     * right of the press-to-speak bar's top-left corner starts recording, unless it lands past the
     * emoji or add button in the same way. UP or CANCEL at flag 2 ends it. Every event in voice
     * mode then updates the delete-area feedback below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (btn_vocie) {
            Logger.i("1");
            int[] location = new int[2];
            btn_presstospeak.getLocationInWindow(location);
            int btn_rc_Y = location[1];
            int btn_rc_X = location[0];
            int[] del_location = new int[2];
            del_re.getLocationInWindow(del_location);
            int del_Y = del_location[1];
            int del_x = del_location[0];
            if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1)) {
                Logger.i("2");
                // Only lower bounds are tested, so any point below and right of the bar's top-left
                // corner counts as a press on it.
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                    Logger.i("3");
                    // 判断手势按下的位置是否是表情框或添加按钮的位置，是的话语音功能不执行
                    int[] addface_location = new int[2];
                    btn_addface.getLocationInWindow(addface_location);
                    int btnface_Y = addface_location[1];
                    int btnface_X = addface_location[0];
                    int[] add_location = new int[2];
                    btn_add.getLocationInWindow(add_location);
                    int btnadd_Y = add_location[1];
                    int btnadd_X = add_location[0];
                    if ((event.getY() > btnface_Y && event.getX() > btnface_X) || (event.getY() > btnadd_Y && event.getX() > btnadd_X)) {
                        return super.dispatchTouchEvent(event);
                    }
                    rcChat_popup.setVisibility(View.VISIBLE);
                    voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    voice_rcd_hint_tooshort.setVisibility(View.GONE);
                    // The loading hint turns into the recording hint after 300 ms, unless a
                    // too-short release has set isShosrt in the meantime.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isShosrt) {
                                voice_rcd_hint_loading.setVisibility(View.GONE);
                                voice_rcd_hint_rcding.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 300);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    startVoiceT = System.currentTimeMillis();
                    voiceName = startVoiceT + ".amr";
                    file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
                    // Creates the voice cache directory and an empty file before SoundMeter writes
                    // to that path.
                    if (!file_test.getParentFile().exists()) {
                        file_test.getParentFile().mkdirs();
                    }
                    if (!file_test.isFile()) {
                        try {
                            file_test.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    start(file_test.getAbsolutePath());
                    // Set after start(), so the next UP or CANCEL knows a recording is running.
                    flag = 2;
                } else {
                    return super.dispatchTouchEvent(event);
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && flag == 2) {
                Logger.i("4");
                // Releasing inside the delete area, or losing the gesture (an incoming call, the
                // app going to the background), stops and discards the recording without
                // uploading it.
                if (event.getAction() == MotionEvent.ACTION_CANCEL || (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth())) {
                    rcChat_popup.setVisibility(View.GONE);
                    img1.setVisibility(View.VISIBLE);
                    del_re.setVisibility(View.GONE);
                    stop();
                    flag = 1;
                    file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
                    file_test.deleteOnExit();
                } else {
                    voice_rcd_hint_rcding.setVisibility(View.GONE);
                    stop();
                    endVoiceT = System.currentTimeMillis();
                    flag = 1;
                    file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
                    // Integer division truncates to whole seconds: 900 ms gives 0 and is rejected
                    // as too short, while 2500 ms gives 2. A rejected clip shows the too-short
                    // hint for 500 ms, and the event is consumed by returning false.
                    duration = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (duration < 1) {
                        isShosrt = true;
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        duration = 0;
                        return false;
                    }
                    // This map is filled but not passed to the upload call below.
                    Map<String, String> param = new HashMap<>();
                    param.put("uid", MyApplication.getApplication().getUid());
                    param.put("filename", voiceName);

                    // Kept here, as a later recording or photo changes file_test and duration
                    // before onSuccess runs.
                    final String voicePath = file_test.getAbsolutePath();
                    final int voiceDuration = duration;
                    // The clip is uploaded as "audio"; on success handler message 2 carries the
                    // URL, path and duration, and the send runs on the main thread.
                    CosTools.getInstance().uploadFile(file_test.getAbsolutePath(), "audio", new CosTools.UpLoadListener() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onSuccess(String url) {
                            super.onSuccess(url);
                            try {
                                Message msg = new Message();
                                msg.what = 2;
                                msg.arg1 = MessageType.getTypeInt(MessageType.Voice_MSG);
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("message", url);
                                map.put("duration", voiceDuration);
                                map.put("path", voicePath);
                                msg.obj = map;
                                handler.sendMessage(msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(String errorMSg) {
                            super.onFail(errorMSg);
                        }
                    });
                    rcChat_popup.setVisibility(View.GONE);
                }

            }
            // While in voice mode, any event above the bar shows the delete area. Inside its
            // bounds the area is highlighted and the icon animated, and releasing there discards
            // the clip. Below the bar the normal recording icon returns.
            if (event.getY() < btn_rc_Y) {
                Logger.i("5");// 判断手势按下的位置是否是语音录制按钮的位置，手势滑动的坐标是语音录制按钮的坐标，和[松开手指删除语音文件]提示区域坐标之间来回滑动
                Animation mLitteAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc);
                Animation mBigAnimation = AnimationUtils.loadAnimation(this, R.anim.cancel_rc2);
                img1.setVisibility(View.GONE);
                del_re.setVisibility(View.VISIBLE);
                del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg);
                if (event.getY() >= del_Y && event.getY() <= del_Y + del_re.getHeight() && event.getX() >= del_x && event.getX() <= del_x + del_re.getWidth()) {
                    del_re.setBackgroundResource(R.drawable.voice_rcd_cancel_bg_focused);
                    sc_img1.startAnimation(mLitteAnimation);
                    sc_img1.startAnimation(mBigAnimation);
                }
            } else {
                img1.setVisibility(View.VISIBLE);
                del_re.setVisibility(View.GONE);
                del_re.setBackgroundResource(0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Main-thread handler for the recording timers: hint delays, the too-short timeout and
     * amplitude polling.
     */
    private Handler mHandler = new Handler();
    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reposts itself every POLL_INTERVAL ms, so the volume image keeps updating until stop removes
     * it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };
    private boolean isShosrt = false;

    /**
     * Starts the meter writing to the given path, with the first amplitude read 300 ms later.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes the pending callbacks before stopping the meter, so no poll reads a stopped meter,
     * and resets the volume image to its lowest level.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * The amplitude is truncated to an int and each two values share one image: 5.7 becomes 5 and
     * shows amp3. Values from 12 up, or any not in 0 to 11, fall to the default amp7.
     */
    private void updateDisplay(double signalEMA) {
        switch ((int) signalEMA) {


            case 0:
            case 1:
                volume.setImageResource(R.drawable.amp1);
                break;
            case 2:
            case 3:
                volume.setImageResource(R.drawable.amp2);

                break;
            case 4:
            case 5:
                volume.setImageResource(R.drawable.amp3);
                break;
            case 6:
            case 7:
                volume.setImageResource(R.drawable.amp4);
                break;
            case 8:
            case 9:
                volume.setImageResource(R.drawable.amp5);
                break;
            case 10:
            case 11:
                volume.setImageResource(R.drawable.amp6);
                break;
            default:
                volume.setImageResource(R.drawable.amp7);
                break;

        }
    }

    /**
     * Toggles the expand panel for one section: if the panel and view_show are both on screen, the
     * panel closes; otherwise it opens with view_show visible and view_hide gone. With the
     * keyboard active, the keyboard is hidden first and the calling thread pauses 100 ms. With it
     * inactive, closing the panel brings the keyboard back.
     */
    private void showaboutface_addmore(View view_show, View view_hide) {
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rl_expand.getWindowToken(), 0);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (rl_expand.isShown() && view_show.isShown()) {
                rl_expand.setVisibility(View.GONE);
            } else {
                rl_expand.setVisibility(View.VISIBLE);
                view_hide.setVisibility(View.GONE);
                view_show.setVisibility(View.VISIBLE);
            }
        } else {
            if (rl_expand.isShown() && view_show.isShown()) {
                rl_expand.setVisibility(View.GONE);
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            } else {
                rl_expand.setVisibility(View.VISIBLE);
                view_hide.setVisibility(View.GONE);
                view_show.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Registered in onCreate and removed in finish and onDestroy. The callbacks that act here are
     * XmppOnNewMessageArrivedEvent, which prints a line, and XmppOnMessageReceipt, which shows a
     * toast; all the others are empty.
     */
    private IXmppNotify iXmppNotify = new IXmppNotify() {
        @Override
        public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {

        }

        @Override
        public void XmppLoginedEvent(LocalData localData) {

        }

        @Override
        public void XmppLogoutEvent() {

        }

        @Override
        public void XmppConnectionLostEvent(String s) {

        }

        @Override
        public void XmppAuthFailedEvent(String s) {

        }

        @Override
        public void XmppOnConflictEvent() {

        }

        @Override
        public void XmppOnNewMessageArrivedEvent(com.garmenia.xmpp.net.protocol.xmpp.packact.Message message, ChatMessage chatMessage) {
            System.out.println(">>>>>>>>>>xmpponnew");
        }

        @Override
        public void XmppOnMessageReceipt() {
            // Shows a "message sent" toast for each receipt.
            ToastUtil.toasts(getApplicationContext(), "消息发送成功");
        }

        @Override
        public boolean XmppIsCallbackEnable() {
            // Reports callbacks as always enabled for this listener.
            return true;
        }

        @Override
        public String XmppGetItemName() {
            return "ChatActivity";
        }

        @Override
        public void XmppOnNewGroupMessageArrivedEvent(GroupMessage groupMessage) {

        }

        @Override
        public void XmppOnGroupMessageReceipt() {
        }

        @Override
        public void XmppOnCreateGroupReceipt(IQ iq) {

        }

        @Override
        public void sendGroupAddMemberBack(IQ iq) {

        }

        @Override
        public void sendGroupDeleteMemberBack(IQ iq) {

        }

        @Override
        public void sendGroupQuietBack(IQ iq) {

        }

        @Override
        public void sendGroupLeveUpBack(IQ iq) {

        }

        @Override
        public void sendGroupHarmastInvitedBack(IQ iq) {

        }

        @Override
        public void sendGroupInvitedReBackBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestAddBack(IQ iq) {

        }

        @Override
        public void sendGroupRequestDealWithBack(IQ iq) {

        }

        @Override
        public void sendGroupGetOfflinMessageBack(IQ iq) {

        }

        @Override
        public void sendGroupMakeFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupAgreeFriendBack(IQ iq) {

        }

        @Override
        public void sendGroupDeleteFriendBack(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_joinrequest(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_requestprocess(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_invite(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_inviteprocess(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequest(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestagree(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestrefuse(IQ iq) {

        }

        @Override
        public void ReciverNOTIFY_personalrequestdelete(IQ iq) {

        }

        @Override
        public void ReciverGroupChatNotify(IQ iq) {

        }

        @Override
        public void getGroupOfflineMessageNumbleBack(IQ iq) {

        }

        @Override
        public void getGroupOfflineMessageBack(IQ iq) {

        }

        @Override
        public void beiTi(IQ iq) {

        }

        @Override
        public void plazaNotify(PlazanotifyBean plazanotifyBean) {

        }

        @Override
        public void systemMessageNotify(SystemMessage systemMessage) {

        }

        @Override
        public void hongBaoStatusNotify(HongBaoNotify hongBaoNotify) {

        }
    };
}
