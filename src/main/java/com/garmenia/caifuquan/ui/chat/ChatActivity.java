/*
 * Runs a one-to-one chat screen with the peer passed in the launch intent. History comes from the
 * local SQLite service into mChatList, which backs ChatAdapter, and pulling down prepends older
 * pages. Text, cropped photos, held-button voice clips and video thumbnails all go through
 * sendChatMessage and then isSendChatMessage, which sends the XMPP packet on a worker thread,
 * appends the row and saves it. Upload callbacks return their results to the main thread through
 * `handler` with what codes 1, 2 and 3. New messages arrive through iXmppNotify, registered in
 * onCreate and unregistered in finish and onDestroy.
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
import com.garmenia.caifuquan.ui.mine.PersonalmessageActivity;
import com.garmenia.caifuquan.utils.StatusBarUtils;
import com.garmenia.cust.emoji.EmojiconEditText;
import com.garmenia.view.face.FaceRelativeLayout;
import com.garmenia.xmpp.bean.ChatMessage;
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

public class ChatActivity extends ChatBaseCommonActivity {

    public static final String CAMERO_TEMP = "camero_pic_temp";
    public static final int REQUEST_CODE_CARD = 4;
    public static final int RESULTCODE_VIDEO = 3;
    public static final int RESULT_CODE_COPY = 1;
    public static final int RESULT_CODE_DELETE = 2;
    public static final int RESULT_CODE_FORWARD = 3;

    private InputMethodManager imm;
    private ListView chartListView;
    private SwipeRefreshLayout refreshLayout;
    private ChatAdapter mChatAdapter;
    /**
     * The conversation peer, read from the "toChatBean" extra in onCreate. onResume, initChart,
     * the refresh task and message sending all read it without a null check, so the extra must be
     * present.
     */
    public UserBean toChatBean;
    /**
     * Backing list shared with ChatAdapter, with the oldest row at index 0 and the newest at the
     * end. initChart replaces the list object, so any adapter built on an older list must be
     * replaced along with it.
     */
    private List<ChatMessage> mChatList = new ArrayList<ChatMessage>();
    private String userId = null;
    /**
     * The logged-in user from MyApplication. It is attached to every outgoing row and gives the
     * sender jid and nick for each packet.
     */
    private UserBean userBean = null;

    private View frag_rootview;

    private FaceRelativeLayout facerelative;
    private EmojiconEditText et_content;

    private ImageButton btn_add, btn_voice, btn_keybord, btn_addface;
    private Button btn_send;
    private TextView btn_presstospeak, tv_take_pic, tv_camero, tv_card;

    private RelativeLayout rl_expand, rl_face;

    private LinearLayout rl_inputedit, ll_other;

    private final String fileType_image = "image";
    private final String fileType_voice = "voice";
    private final String fileType_video = "video";

    /**
     * Its uri is handed to the gallery and camera intents and returned from
     * cropHandler.getCropParams, so the pick, crop and decode steps all work on the same file.
     */
    private CropParams mCropParams;

    /**
     * A shared scratch reference. photoUpload points it at the compressed upload image, and a
     * voice recording points it at the current .amr file, so whichever ran last owns it.
     */
    private File file_test, file_test_video;

    int come;

    private View rcChat_popup;
    public static final int SCALE = 3;
    private LinearLayout  del_re;//取消发送布局
    private ImageView img1, sc_img1, volume;
    private LinearLayout voice_rcd_hint_rcding, voice_rcd_hint_tooshort, voice_rcd_hint_loading;
    /**
     * Milliseconds between amplitude polls while recording, and also the delay before the first
     * poll.
     */
    private static final int POLL_INTERVAL = 300;
    /**
     * Wall-clock milliseconds at press and release. Their difference, truncated to whole seconds,
     * becomes duration.
     */
    private long startVoiceT, endVoiceT;
    /**
     * The clip's file name, built from startVoiceT. It is kept so the path can be rebuilt on
     * release.
     */
    private String voiceName;
    /**
     * Whole seconds of the last clip. A value below 1 rejects the clip and resets it to 0.
     */
    private int duration ;
    private SoundMeter mSensor;

    /**
     * The local video used by handler message 3, both for the thumbnail and as the stored file
     * path.
     */
    private String videoPath;
    /**
     * Created on the main thread, so handleMessage runs there. Upload callbacks post through it
     * with arg1 holding MessageType.getTypeInt(type), and getMessageType turns it back into the
     * enum.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:  //图片上传
                    // For images, obj is a map with the "small" and "large" url keys. These fill
                    // the smallPicUrl and largePicUrl arguments of sendChatMessage.
                    HashMap<String,Object> m=(HashMap<String,Object>)msg.obj;
                    String small=(String) m.get("small");
                    String large=(String) m.get("large");
                    sendChatMessage(MessageType.getMessageType(msg.arg1), null,null, small, large, null, null, null, 0);
                    break;
                case 2: //语音
                    HashMap<String,Object> map = (HashMap<String, Object>) msg.obj;

                    // The local path and the duration are the uploaded clip's own, put in the map
                    // when its upload started. duration arrives boxed in the map, so the cast
                    // unboxes an Integer.
                    sendChatMessage(MessageType.getMessageType(msg.arg1), null, null,null, null, map.get("message") + "", null, (String) map.get("path"), (int)(map.get("duration")));

                    break;
                case 3: {
                    // Takes a MINI_KIND frame from the video, then crops it to 100x100.
                    // OPTIONS_RECYCLE_INPUT frees the first bitmap once the smaller one is made.
                    Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    bitmap = ThumbnailUtils.extractThumbnail(bitmap, 100, 100, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                    try {
                        // Turns the thumbnail into base64 PNG text that is carried inline in the
                        // packet. PNG is lossless, so the quality argument has no effect.
                        base64_pic = BitmaptoString(bitmap, 100);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // The thumbnail goes in the base64_pic slot, obj's string form goes in the
                    // videoUrl slot, and videoPath becomes the local file path.
                    sendChatMessage(MessageType.getMessageType(msg.arg1),null,base64_pic,null,null,null,msg.obj+"",videoPath,0);
                }
                break;
            }
        }
    };
    /**
     * Filled by handler message 3. If the conversion throws, the value it already held is what
     * gets sent.
     */
    private String base64_pic;

    /**
     * 通过该类跳转到聊天界面
     *
     * @param context
     * @param toChatBean
     */
    public static void IntentTo(Context context, UserBean toChatBean) {
        // NEW_TASK allows callers that are not an Activity, such as the application context.
        // CLEAR_TOP removes any activities stacked above an existing ChatActivity in the task.
        // Under the standard launch mode that instance is recreated too, so onCreate reads the new
        // peer.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("toChatBean", toChatBean);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters here. The user bean is normalised before any row uses it, toChatBean
        // is set before initTitleView and before onResume runs initChart, and setupView and
        // intiVoice bind views that later handlers touch. The XMPP listener is registered last,
        // once the views exist.
        super.onCreate(savedInstanceState);
        setShowToolBar(true);
        StatusBarUtils.StatusBarLightMode(this);
        setContentView(R.layout.chat_layout);
        userBean = MyApplication.getApplication().getUserBean();
        // Copies the avatar urls and the name into the fields set by the other setters, so both
        // spellings on the bean hold the same values before it is attached to outgoing rows.
        userBean.setSmall_avatar(userBean.getSmallavatar());
        userBean.setLarge_avatar(userBean.getLargeavatar());
        userBean.setNick(userBean.getName());
        toChatBean = (UserBean) this.getIntent().getSerializableExtra("toChatBean");
        mCropParams = new CropParams();
        initSelectDialog();
        setupView();
        intiVoice();
        initTitleView();
        initView();
        XmppEventNotifyManager.getInstence().registerListener(iXmppNotify);
    }

    /**
     * The long-press menu holding copy and delete. It is built once in initSelectDialog and reused
     * for every row.
     */
    private Dialog optionDialog;

    /**
     * Receives the CropHelper results that onActivityResult forwards. A cropped image uri starts
     * the decode and upload.
     */
    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(final Uri uri) {
            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
            // Decoding and compressing run on a new thread to stay off the main thread.
            // photoUpload posts its UI work back through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = CropHelper.decodeUriAsBitmap(ChatActivity.this, uri);
                        if (null != bitmap) {
                            photoUpload(bitmap);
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
            // The failure text from CropHelper is dropped, and the user sees a fixed toast
            // instead.
            ToastUtil.toasts(ChatActivity.this.getApplicationContext(), "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return ChatActivity.this;
        }
    };
    /**
     * Menu entries. copy is hidden for every long-pressed type except text.
     */
    private TextView copy, delete;


    private void initSelectDialog() {
        // The dialog is cancelable by back and by an outside touch. Its two entries are handled in
        // click() under R.id.copy and R.id.delete.
        View dialogview = getLayoutInflater().inflate(R.layout.chat_menu_for_text, null);
        optionDialog =  DialogUtil.getCenterDialog(this, dialogview, false);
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
        this.getMenuInflater().inflate(R.menu.suggest, menu);
        // The menu resource's first item is renamed at runtime, so its title in the resource is
        // never shown.
        menu.getItem(0).setTitle("设置");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_submit: {
                // The first option opens the peer's profile. The second deletes every stored row
                // for the peer's jid, and then initChart rebuilds the list from the now-empty
                // store.
                DialogUtil.getTakeMenuDialog(ChatActivity.this, "查看个人资料", "清除聊天记录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatActivity.this, PersonalmessageActivity.class);
                        intent.putExtra("userbean", toChatBean);
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SQLiteDBService.getInstence().deleteChatByUserId(toChatBean.getJid());
                        initChart();
                    }
                }).show();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, including after the gallery,
        // camera or profile. It marks the peer's messages read and then reloads the whole history,
        // which replaces any older pages loaded by pull-to-refresh.
        SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
        initChart();
    }

    @Override
    protected void onDestroy() {
        // onDestroy can run without finish(), for example when the system destroys the activity,
        // so the read marking and unregistering are repeated here.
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
        // Unregistering here stops new-message callbacks as soon as the screen starts closing,
        // before onDestroy.
        if (toChatBean != null) {
            SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
        }
        XmppEventNotifyManager.getInstence().unRegisterListener(iXmppNotify);
        super.finish();
    }

    private void initChart(){
        // History is loaded only when MyApplication has a non-empty uid. Otherwise a toast asks
        // the user to log in again, and the list is left as it was.
        userId = MyApplication.getApplication().getUid();
        if (null != userId && !userId.equals("")) {
            // The second argument is -1 here. The refresh task passes the id of the oldest loaded
            // row instead.
            List<ChatMessage> chatList =  SQLiteDBService.getInstence().getChatMessageByUserjId(toChatBean.getJid(),-1);
            // Each row is inserted at index 0, so the adapter shows them in the reverse of the
            // order the query returns. Afterwards the view is scrolled to the last row.
            mChatList = new ArrayList<>();
            for (ChatMessage msg : chatList) {
                if (msg.isSendMessage()) {
                    userBean.setSmall_avatar(userBean.getSmallavatar());
                    userBean.setLarge_avatar(userBean.getLargeavatar());
                     msg.setUserBean(userBean);
                    msg.setIsnet(true);
                } else {
                    // Whichever spelling of the peer's avatar is non-empty fills the other. For
                    // example, an empty smallavatar with small_avatar "a" leaves both as "a".
                    if (!TextUtils.isEmpty(toChatBean.getSmallavatar())) {
                        toChatBean.setSmall_avatar(toChatBean.getSmallavatar());
                    } else {
                        toChatBean.setSmallavatar(toChatBean.getSmall_avatar());
                    }
                    if (!TextUtils.isEmpty(toChatBean.getLargeavatar())) {
                        toChatBean.setLarge_avatar(toChatBean.getLargeavatar());
                    } else {
                        toChatBean.setLargeavatar(toChatBean.getLarge_avatar());
                    }
                    msg.setUserBean(toChatBean);
                    msg.setIsnet(true);
                }

                mChatList.add(0, msg);
            }
            // A new adapter is needed because mChatList is now a different list object.
            mChatAdapter = new ChatAdapter(ChatActivity.this, mChatList, toChatBean);
            chartListView.setAdapter(mChatAdapter);
            chartListView.setSelection(mChatAdapter.getCount());

        } else {
            showToast("请重新登录");
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initTitleView() {
        // The title is set only when the toolbar is shown and the peer is known. The peer's nick
        // becomes the title.
        if (isShowToolBar() && toChatBean != null) {
            toolbar.setTitle(toChatBean.getNick());
        }
    }


    /**
     * 初始化所有的view
     */
    private void setupView() {
        // 获取输入法管理器对象
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent);
        // The pull distance is 200 pixels, not dp, so the gesture length differs across screen
        // densities.
        refreshLayout.setDistanceToTriggerSync(200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setOnClickListener(this);
        chartListView = (ListView) findViewById(R.id.chartListView);
        // The selector, the transparent divider and the zero cache colour hint keep rows from
        // being tinted when pressed or scrolled. Rows stay 10 px apart.
        chartListView.setSelector(getResources().getDrawable(R.mipmap.nullpic));
        chartListView.setDivider(getResources().getDrawable(R.color.transparent));
        chartListView.setDividerHeight(10);
        chartListView.setCacheColorHint(0);
        chartListView.setOnItemLongClickListener(onItemLongClickListener);
        chartListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the history hides the keyboard and the expand panel. Returning false
                // lets the list still scroll and receive long presses.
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

        frag_rootview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // The window height minus the content height is treated as the keyboard height.
                // For example, a 1920 px root with 1100 px content gives 820. At density 3 the 200
                // dp threshold is 600, so the keyboard counts as open and the panel is hidden,
                // keeping only one of them visible.
                int heightDiff = frag_rootview.getRootView().getHeight() - frag_rootview.getHeight();
                if (heightDiff > DensityUtil.dipToPixels(ChatActivity.this, 200)) {
                    rl_expand.setVisibility(View.GONE);
                }
            }
        });


        facerelative = (FaceRelativeLayout) findViewById(R.id.facerelative);

        facerelative.setOnFaceSelectedListener(et_content);

        // 监听文字框
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The send button shows only while the field holds text, and the add button
                // otherwise. This is why a tap on send never carries empty text.
                if (!et_content.getText().toString().equals("")) {
                    btn_send.setVisibility(View.VISIBLE);
                    btn_add.setVisibility(View.GONE);
                } else {
                    btn_send.setVisibility(View.GONE);
                    btn_add.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_presstospeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the talk button behaves normally. Recording itself is driven
                // from dispatchTouchEvent.
                return false;
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With nothing loaded there is no oldest id to page from, so the spinner just
                // stops.
                if (mChatList.size() <= 0) {
                    refreshLayout.setRefreshing(false);
                } else {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            // Rows are fetched relative to the id of the first loaded message.
                            // Each one is prepended, which reverses the returned order the same
                            // way initChart does.
                            List<ChatMessage> chatList = SQLiteDBService.getInstence().getChatMessageByUserjId(toChatBean.getJid(),mChatList.get(0).getId());
                            if(chatList!=null && chatList.size()>0){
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
                                    mChatAdapter = new ChatAdapter(ChatActivity.this, mChatList, toChatBean);
                                    chartListView.setAdapter(mChatAdapter);
                                } else {
                                    mChatAdapter.notifyDataSetChanged();
                                    // Keeps the view where the user was. With 20 new rows it
                                    // selects position 19, the last new row, which sits just above
                                    // the previously first message.
                                    chartListView.setSelection(chatList.size() - 1);
                                }
                            }
                        }
                    }, 1000);
                }
            }
        });
    }


    @Override
    public void onBackPressed() {
        // The first back press only closes the expand panel. A later one marks the peer's messages
        // read and leaves.
        if (rl_expand.getVisibility() == View.VISIBLE) {
            rl_expand.setVisibility(View.GONE);
        } else {
            SQLiteDBService.getInstence().setChatMessageIsReadByChatMessage(toChatBean);
            super.onBackPressed();
        }
    }


    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Text goes out as TEXT_MSG with only the body set. isSendChatMessage then clears
                // the field.
                sendChatMessage(MessageType.TEXT_MSG, et_content.getText().toString(), null, null, null, null, null,null,0);
                break;
            case R.id.btn_voice:
                // btn_vocie flips between voice mode and text mode, but only when microphone
                // permission is granted. Voice mode hides the keyboard, the panel and the field
                // and shows the talk button. Text mode restores the field and picks send or add
                // based on its content.
                if(PermissionUtils.checkVoiceRecordPermission(this)) {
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
                }else{
                    ToastUtil.toasts(this,"请先允许访问麦克风录音权限");
                }
                break;
            case R.id.btn_add:
                // Opens or closes the more-options panel. If the panel ends up shown, the screen
                // also returns to text mode.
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
                showaboutface_addmore(rl_face, ll_other);
                et_content.setVisibility(View.VISIBLE);
                btn_presstospeak.setVisibility(View.GONE);
                btn_voice.setImageResource(R.drawable.chat_voice_icon);
                btn_vocie = false;
                break;
            case R.id.tv_take_pic: {
                /**
                 * 相册选取
                 */
                CropHelper.clearCachedCropFile(mCropParams.uri);

                // The gallery and camera results come back through onActivityResult with
                // REQUEST_GALLERY_2 or REQUEST_CAMERA_2. From there they go to CropHelper and then
                // to cropHandler.
                Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                startActivityForResult(intent, CropHelper.REQUEST_GALLERY_2);
            }
            break;
            case R.id.tv_camero: {
                /**
                 * 拍照
                 */
                if(PermissionUtils.checkCameraPermission(this)) {
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intentt = CropHelper.buildCaptureIntent(mCropParams.uri);
                    startActivityForResult(intentt, CropHelper.REQUEST_CAMERA_2);
                }else{
                    ToastUtil.toasts(this,"请先允许访问相机权限");
                }
            }
            break;
            case R.id.copy: {
                optionDialog.dismiss();
                ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // postionitem is the index set by the last long press, and the menu that calls
                // this is only shown after one.
                copy.setText(mChatList.get(postionitem).getMessage());
            }
            break;
            case R.id.delete: {
                optionDialog.dismiss();
                // The row is removed from the store by its message id first, then from the list,
                // and the adapter is refreshed.
                SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList.get(postionitem).getMessageId());
                mChatList.remove(postionitem);
                mChatAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    public void revokeMsg(int position) {
        // Dismisses the menu, builds the revoke parameters for the long-pressed row, and removes
        // that row from the store, the list and the adapter. If any step throws, the remaining
        // steps are skipped and a log line is written.
        try {
            optionDialog.dismiss();
            revokeMsg(mChatList.get(postionitem));
            SQLiteDBService.getInstence().deleteChatMessageByMessageId(mChatList.get(postionitem).getMessageId());
            mChatList.remove(postionitem);
            mChatAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "撤销失败");
        }
    }

    /**
     * long click chat item
     * 长按点击事件
     */
    public int postionitem;
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is built on mChatList, so the ListView position is also the index into
            // mChatList.
            ChatMessage groupMessage = mChatAdapter.getItem(position);
            // Only these four types open the menu. Any other type still returns true, which
            // consumes the long press without showing anything.
            if (groupMessage.getMsgtype() == MessageType.TEXT_MSG || groupMessage.getMsgtype() == MessageType.Voice_MSG || groupMessage.getMsgtype() == MessageType.IMAGE_MSG || groupMessage.getMsgtype() == MessageType.VIDEO_MSG) {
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
                }
                long currTime = System.currentTimeMillis();
                long msgTime = groupMessage.getDateTimelong();
                boolean out2Minute = false;
                if ((groupMessage.isSendMessage()) && ((currTime - msgTime) / 1000) >= 60 * 2) {
                    out2Minute = true;
                }
                optionDialog.show();
            }
            return true;
        }
    };


    /**
     * Three paths lead to a send. When online and logged in, the message goes out at once with
     * isnet true. When online but logged out, a worker logs in, waits, and sends with the login
     * result. When offline, the message is stored as unsent with isnet false and a toast is shown.
     */
    private void sendChatMessage(final MessageType msg_type, final String body, final String base64_pic, final String smallPicUrl, final String largePicUrl, final String voiceUrl, final String videoUrl, final String filePath, final int duration) {
        Logger.e(TAG, "XMPP Login status:" + XmppMSGManager.getInstence().isLogined());
        if (NetUtil.isNetworkAvailable(this)) {
            if (!XmppMSGManager.getInstence().isLogined()) {
                ThreadUtils.getInstance().excute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginUtils.getInstance(ChatActivity.this).login();
                            // A fixed 2.5 s wait gives the login time to finish. If it has not
                            // finished by then, the row is shown and saved as not sent.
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

    /**
     * Must run on the main thread because it changes the list and the views. A fresh UUID becomes
     * the revoke id of both the packet and the local row, and later revoke calls send it back.
     */
    private void isSendChatMessage(final MessageType msg_type, String body, String base64_pic, String smallPicUrl, String largePicUrl, String voiceUrl, String filePath, int duration,final boolean isnet) {
        final com.garmenia.xmpp.net.protocol.xmpp.packact.Message msg = new com.garmenia.xmpp.net.protocol.xmpp.packact.Message(userBean.getJid(), toChatBean.getJid());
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
                // The network send runs on a worker thread, even when isnet is false.
                XmppMSGManager.getInstence().xmppSendChatMessage(msg);
            }
        });

        // The local row takes its from, to, body and date from the packet, so the saved copy
        // matches what was sent. isnet also becomes the row's send-success flag.
        final ChatMessage chatMessage = new ChatMessage(msg.getFrom(), msg.getTo(), msg.getBody(), msg.getDate(), msg_type, filePath, base64_pic, true,isnet);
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
        chatMessage.setSendSuccess(isnet);

        // Appending at the end puts the new row at the bottom, and setSelection scrolls to it.
        mChatList.add(chatMessage);
        mChatAdapter.notifyDataSetChanged();
        chartListView.setSelection(mChatAdapter.getCount());
        // Clearing the field fires the TextWatcher too. The explicit button swap after it gives
        // the same result.
        et_content.setText("");
        btn_send.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);
        // The row is saved under the peer so that initChart and the refresh task read it back
        // later.
        SQLiteDBService.getInstence().saveChatMessage(chatMessage, toChatBean);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to CropHelper.handleResult, which calls cropHandler for the
        // gallery, camera and crop request codes.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    /**
     * Called on the cropHandler worker thread. The loading dialog and the upload start are posted
     * to the main thread, and the compression runs on the calling thread before the upload is
     * posted.
     */
    private void photoUpload(final Bitmap photo) throws IOException {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingDialog("上传中..");
            }
        });
        // Each image upload reuses the same file name in the cache root, so a newer pick
        // overwrites the previous file.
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
                            Message msg=new Message();
                            msg.what=1;
                            msg.arg1= MessageType.getTypeInt(MessageType.IMAGE_MSG);
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("small", small);
                            map.put("large", large);
                            msg.obj = map;
                            handler.sendMessage(msg);
                            file_test.deleteOnExit();
                        }catch (Exception e){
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
        // The bitmap can be recycled here because the upload reads the compressed file, not the
        // bitmap.
        if (photo != null) {
            photo.recycle();
        }

    }

    //录音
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
     * True while voice mode is shown. dispatchTouchEvent tracks recording gestures only while it
     * is set.
     */
    private boolean btn_vocie = false;
    /**
     * 1 means idle and 2 means recording. A press starts a clip only in state 1, and a release or
     * cancel ends it only in state 2.
     */
    private int flag = 1;

    /**
     * Set while the too-short hint shows, so the delayed switch from the loading hint to the
     * recording hint is skipped.
     */
    private boolean isShosrt = false;

    /**
     * Schedules the amplitude polls, the hint delays and the 1 s refresh delay on the main thread.
     */
    private Handler mHandler = new Handler();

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
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                Logger.i("2");
                // A press counts only if it is below the talk button's top edge and right of its
                // left edge. Presses that are also below and right of the face or add button's
                // top-left corner go to those buttons. For example, with the talk button at
                // (100,1700) and the face button at (800,1700), a press at (500,1750) records,
                // while one at (850,1750) goes to the face button.
                if (!(event.getY() > btn_rc_Y) || !(event.getX() > btn_rc_X)) {
                    return super.dispatchTouchEvent(event);
                } else {
                    Logger.i("3");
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
                    } else {
                        rcChat_popup.setVisibility(View.VISIBLE);
                        voice_rcd_hint_loading.setVisibility(View.VISIBLE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.GONE);
                        // The loading hint shows for 300 ms before the recording hint, unless the
                        // too-short hint has appeared by then.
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
                        // The file name is the press time in milliseconds. For example,
                        // startVoiceT 123456 gives "123456.amr" in the voice cache directory, so
                        // each clip gets its own file.
                        voiceName = startVoiceT + ".amr";
                        file_test = new File(FileCacheUtil.getInstance().getVoiceCacheDir() + voiceName);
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
                        // The state changes only after recording has started, so a release
                        // arriving before this point is ignored.
                        flag = 2;
                    }
                }
            } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && flag == 2) {//松开手势时执行录制完成
                Logger.i("4");
                // Releasing inside del_re, or losing the gesture (an incoming call, the app going
                // to the background), cancels the clip: recording stops, nothing is uploaded, and
                // the file is marked for deletion when the VM exits.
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
                    // Milliseconds are truncated to whole seconds. 1999 ms gives 1 and is sent,
                    // while 999 ms gives 0 and is rejected.
                    duration = (int) ((endVoiceT - startVoiceT) / 1000);
                    if (duration < 1) {
                        isShosrt = true;
                        voice_rcd_hint_loading.setVisibility(View.GONE);
                        voice_rcd_hint_rcding.setVisibility(View.GONE);
                        voice_rcd_hint_tooshort.setVisibility(View.VISIBLE);
                        // The too-short hint stays up for 500 ms, then the popup closes and the
                        // flag is cleared.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                voice_rcd_hint_tooshort.setVisibility(View.GONE);
                                rcChat_popup.setVisibility(View.GONE);
                                isShosrt = false;
                            }
                        }, 500);
                        duration = 0;
                        // Returning false skips super.dispatchTouchEvent, so the views never
                        // receive this release.
                        return false;
                    }
                    Map<String, String> param = new HashMap<>();
                    param.put("uid", MyApplication.getApplication().getUid());
                    param.put("filename", voiceName);
                    // The uploaded url, the clip's path and its duration reach the main thread
                    // through handler message 2. Path and duration are kept here, as a later
                    // recording or photo changes file_test and duration before onSuccess runs.
                    final String voicePath = file_test.getAbsolutePath();
                    final int voiceDuration = duration;
                    // The clip is uploaded as "audio". Success sends handler message 2 carrying
                    // the url, the path and the duration.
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
                                Message msg=new Message();
                                msg.what=2;
                                msg.arg1= MessageType.getTypeInt(MessageType.Voice_MSG);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("message", url);
                                map.put("duration", voiceDuration);
                                map.put("path", voicePath);
                                msg.obj = map;
                                handler.sendMessage(msg);
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onFail(String msg) {
                            super.onFail(msg);

                        }
                    });
                    // The popup closes right away while the upload continues, and the message is
                    // sent when the success callback arrives.
                    rcChat_popup.setVisibility(View.GONE);
                }
            }
            // Runs for every event in voice mode, including moves and the release itself. While
            // the finger is above the talk button, the cancel zone shows, and it is highlighted
            // and animated when the finger is inside it.
            if (event.getY() < btn_rc_Y) {
                Logger.i("5");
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
     * Starts the meter writing to the given path. The first amplitude poll comes after
     * POLL_INTERVAL.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    private void stop() {
        // The pending tasks are removed before the meter stops, so no poll reads a stopped meter.
        // The volume icon is reset to its lowest level.
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        volume.setImageResource(R.drawable.amp1);
    }

    /**
     * The amplitude is truncated to an int, and each pair of values picks one of seven icons. For
     * example, 5.7 becomes 5 and shows amp3. 12 and above fall to amp7, as does any value that
     * truncates to a negative number.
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
     * Stops recording when it runs. stop() removes it if it is pending.
     */
    private Runnable mSleepTask = new Runnable() {
        public void run() {

            stop();
        }
    };

    // Background task which is used to periodically poll the microphone.
    private Runnable mPollTask = new Runnable() {
        // Runs on the main thread through mHandler. It reposts itself every 300 ms until stop()
        // removes it.
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);
        }
    };



    /**
     * 根据点击的按钮将其余所有不是该按钮的显示给取消显示
     *
     * @param view_show
     * @param view_hide
     */
    private void showaboutface_addmore(View view_show, View view_hide) {

        // 首先判断输入法是否存在
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(rl_expand.getWindowToken(), 0);

            // 暂停一下,不然布局无法显示
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 判断同时显示的情况还有就是判断没有显示的情况
            if (rl_expand.isShown() && view_show.isShown()) {

                rl_expand.setVisibility(View.GONE);
            } else {
                rl_expand.setVisibility(View.VISIBLE);
                view_hide.setVisibility(View.GONE);
                view_show.setVisibility(View.VISIBLE);
            }

        } else {
            // With no keyboard active, closing the panel raises the keyboard for the text field,
            // so input stays available.
            if (rl_expand.isShown() && view_show.isShown()) {
                rl_expand.setVisibility(View.GONE);
                // 显示输入框,呼出输入法
                imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
            }

            // 处理单独显示的情况
            else {
                rl_expand.setVisibility(View.VISIBLE);
                view_hide.setVisibility(View.GONE);
                view_show.setVisibility(View.VISIBLE);
            }
        }

    }


    /**
     * 撤销消息所需的请求参数
     *
     * @param chatMessage
     */
    private void revokeMsg(ChatMessage chatMessage) {
        // Pairs the row's recipient with the revoke id that isSendChatMessage generated for it.
        List<Param> params=new ArrayList<>();
        params.add(new Param("to",chatMessage.getTouser()));
        params.add(new Param("messageid",chatMessage.getMsgIdForRevoke()));
    }

    private void disMissDialog() {
        // Posts the dismiss to the main thread, so it can be called from any thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Of all the callbacks, only the new-message and receipt ones act on the screen.
     * XmppGetItemName returns the fixed name this listener is identified by, and
     * XmppIsCallbackEnable always returns true.
     */
    private IXmppNotify iXmppNotify = new IXmppNotify() {
        @Override
        public boolean XmppIsCallbackEnable() {
            return true;
        }

        @Override
        public String XmppGetItemName() {
            return "ChatActivity";
        }

        @Override
        public void XmppConnectStateChangedEvent(XmppConnectionState newState, XmppConnectionState lastState) {

        }

        @Override
        public void XmppLoginedEvent(LocalData logindata) {

        }

        @Override
        public void XmppLogoutEvent() {

        }

        @Override
        public void XmppConnectionLostEvent(String errmsg) {

        }

        @Override
        public void XmppAuthFailedEvent(String errmsg) {

        }

        @Override
        public void XmppOnConflictEvent() {

        }

        @Override
        public void XmppOnNewMessageArrivedEvent(com.garmenia.xmpp.net.protocol.xmpp.packact.Message message, ChatMessage chatMessage) {
            System.out.println(">>>>>>>>>>xmpponnew");
            // Only messages whose sender uid matches the peer are added, and all others are
            // ignored here. Each added message gets the peer bean and is marked read because the
            // conversation is open.
            if (toChatBean.getUid().equals(chatMessage.getFromuserUid())) {
                chatMessage.setUserBean(toChatBean);
                chatMessage.setReaded(true);
                mChatList.add(chatMessage);
                mChatAdapter.notifyDataSetChanged();
                // Scrolls only if the last row was already visible. With 30 rows and position 29
                // visible, the list follows the new row. If the user is reading older rows, the
                // list stays where it is.
                if (chartListView.getLastVisiblePosition() == mChatAdapter.getCount() - 1) {
                    chartListView.setSelection(mChatAdapter.getCount());
                }
            }
        }

        @Override
        public void XmppOnNewGroupMessageArrivedEvent(GroupMessage message) {

        }

        @Override
        public void XmppOnMessageReceipt() {
            // Shows a fixed toast for every one-to-one delivery receipt.
            ToastUtil.toasts(ChatActivity.this.getApplicationContext(), "消息发送成功");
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


    /**
     * Encodes the bitmap as PNG bytes, then as Base64 text. The DEFAULT flag wraps the text with
     * line breaks every 76 characters.
     */
    private String   BitmaptoString( Bitmap bitmap,int bitmapQuality)
    {
        //将Bitmap转换成字符串
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
        byte[]bytes=bStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }
}
