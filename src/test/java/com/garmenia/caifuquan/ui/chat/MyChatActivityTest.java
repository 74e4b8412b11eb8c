package com.garmenia.caifuquan.ui.chat;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

/** J12: a user I referred who sent me a message I have not read shows in 我的聊天 with the unread mark. */
@RunWith(RobolectricTestRunner.class)
public class MyChatActivityTest {

    @Test
    public void referredUserShowsWithUnreadMark() {
        Store.User a = TestSupport.loggedIn("13800000701");
        Store.User b = TestSupport.store().addUser("13800000702", "secret1");
        b.name = "小宝乙";
        b.pid = a.uid;
        // As XmppService keeps an arriving message: saved under the sender, not read yet.
        UserBean from = new UserBean();
        from.setUid(b.uid);
        from.setName(b.name);
        ChatMessage msg = new ChatMessage(from.getJid(), a.uid + "@ai", "你好", System.currentTimeMillis(),
                MessageType.TEXT_MSG, null, null, false, true);
        msg.setMessageId("m-1");
        SQLiteDBService.getInstence().saveChatMessage(msg, from);

        MyChatActivity activity = Robolectric.setupActivity(MyChatActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_mychat);
        View[] row = new View[1];
        TestSupport.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tvName);
                if (name != null && b.name.equals(name.getText().toString())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        TextView mark = (TextView) row[0].findViewById(R.id.iv_dabaodian);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals("1", mark.getText().toString());
    }
}
