/*
 * Exercises broadcast groups. Each test logs a user in, creates two referred users with
 * TestSupport.referred, and builds a group of both through the group list's add menu and the
 * person picker. openGroups waits for the list's progress bar to go away. createGroupOfAll selects
 * everyone in the picker and opens row 0 of the group list as a GroupChatActivity. The tests then
 * check four behaviours: a send reaches each member's Peer, members can be listed and the group
 * deleted, a send with the chat offline is still stored and shown, and a cancelled touch hides the
 * recording popup. Groups, members and messages are read back through SQLiteDBService.
 */
package com.garmenia.caifuquan.ui.chat;

import static com.garmenia.caifuquan.TestSupport.referred;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.TestSupport;
import com.garmenia.caifuquan.sqlite.SQLiteDBService;
import com.garmenia.xmpp.bean.Group;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/** A broadcast group made of the users I referred; one send reaches every member. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastGroupTest {

    @After
    public void tearDown() {
        TestSupport.closeAll();
    }

    /** 我的群发 after its saved groups have loaded. */
    private static MyGroupChatActivity openGroups() {
        MyGroupChatActivity groups = TestSupport.open(MyGroupChatActivity.class, null);
        // Settles once the progress bar is no longer visible, meaning the saved groups have
        // finished loading.
        TestSupport.settle(() -> groups.findViewById(R.id.pb_progress).getVisibility() != View.VISIBLE);
        return groups;
    }

    /** Creates a group of all my referred users through 添加群发 and opens it. */
    private static GroupChatActivity createGroupOfAll(MyGroupChatActivity groups) {
        shadowOf(groups).clickMenuItem(R.id.menu_submit);
        SetGrouChatPersonActivity pick = TestSupport.open(SetGrouChatPersonActivity.class, shadowOf(groups).getNextStartedActivity());
        ListView people = (ListView) pick.findViewById(R.id.listView);
        // Every test in this class refers exactly two users, so the picker is ready once its list
        // holds two rows.
        TestSupport.waitUntil(() -> people.getAdapter().getCount() == 2);
        pick.findViewById(R.id.rb_All).performClick();
        pick.findViewById(R.id.btn_Sure).performClick();
        ListView list = (ListView) groups.findViewById(R.id.lv_chatGroup);
        // The new group is expected as row 0. Its view is built with getView and passed to
        // performItemClick, which fires the list's item listener; that listener must start the
        // chat screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return TestSupport.open(GroupChatActivity.class, shadowOf(groups).getNextStartedActivity());
    }

    @Test
    public void groupMessageReachesEveryMember() throws Exception {
        Store.User me = TestSupport.loggedIn("13800110301");
        Store.User b = referred(me, "13800110302", "小宝甲");
        Store.User c = referred(me, "13800110303", "小宝乙");
        TestSupport.chatOnline();
        // Both Peer objects are open before the group chat is created and are closed by
        // try-with-resources at the end.
        try (TestSupport.Peer pb = new TestSupport.Peer(b); TestSupport.Peer pc = new TestSupport.Peer(c)) {
            GroupChatActivity chat = createGroupOfAll(openGroups());
            // The title joins member names with 、 in the order they were referred, then appends
            // the count in brackets. For example, 小宝甲 and 小宝乙 give 小宝甲、小宝乙(2).
            assertEquals("小宝甲、小宝乙(2)", ((Toolbar) chat.findViewById(R.id.toolbar)).getTitle().toString());
            ((EditText) chat.findViewById(R.id.et_content)).setText("周末上新");
            chat.findViewById(R.id.btn_send).performClick();

            // Each peer must receive the same body, which shows that one send reached every
            // member.
            assertEquals("周末上新", pb.next("message").body);
            assertEquals("周末上新", pc.next("message").body);
            Group saved = SQLiteDBService.getInstence().getMyGroupList().get(0);
            assertEquals(2, SQLiteDBService.getInstence().getGroupMemberList(saved.getGroupId()).size());
            // The message is stored in the thread keyed by the group's gid plus "@ai", not under a
            // member's id.
            assertEquals("周末上新", SQLiteDBService.getInstence().getChatMessageByUserjId(saved.getGid() + "@ai", -1).get(0).getMessage());
        }
    }

    @Test
    public void membersViewAndDeleteGroup() {
        Store.User me = TestSupport.loggedIn("13800110311");
        referred(me, "13800110312", "小宝丙");
        referred(me, "13800110313", "小宝丁");
        MyGroupChatActivity groups = openGroups();
        GroupChatActivity chat = createGroupOfAll(groups);

        shadowOf(chat).clickMenuItem(R.id.menu_submit);
        // tv_first in the chat menu's dialog starts the member list screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_first).performClick();
        Intent members = shadowOf(chat).getNextStartedActivity();
        ListView list = (ListView) TestSupport.open(GroupMemberActivity.class, members).findViewById(R.id.lv_member);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second user referred, 小宝丁, so members are listed in the order they were
        // referred.
        assertEquals("小宝丁", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString());

        // Waits for the group to be saved. The group list screen is still open under the chat, so
        // the group is deleted from there.
        TestSupport.waitUntil(() -> !SQLiteDBService.getInstence().getMyGroupList().isEmpty());
        ListView groupList = (ListView) groups.findViewById(R.id.lv_chatGroup);
        // The long-click listener is called directly with a null row view. Confirming with OK must
        // remove both the row and the saved group.
        groupList.getOnItemLongClickListener().onItemLongClick(groupList, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(0, groupList.getAdapter().getCount());
        assertTrue(SQLiteDBService.getInstence().getMyGroupList().isEmpty());
    }

    @Test
    public void groupSendWhileChatLoggedOutIsKept() {
        Store.User me = TestSupport.loggedIn("13800110321");
        referred(me, "13800110322", "小宝戊");
        referred(me, "13800110323", "小宝己");
        GroupChatActivity chat = createGroupOfAll(openGroups());
        ((EditText) chat.findViewById(R.id.et_content)).setText("今晚发货");
        chat.findViewById(R.id.btn_send).performClick();
        // No chatOnline call is made here, yet the send must store exactly one message under the
        // chat's jid.
        TestSupport.waitUntil(() -> SQLiteDBService.getInstence().getChatMessageByUserjId(chat.toChatBean.getJid(), -1).size() == 1);
        assertEquals(1, ((ListView) chat.findViewById(R.id.chartListView)).getAdapter().getCount());
        // The message also appears as one list row, and the input box is cleared.
        assertEquals("", TestSupport.text(chat, R.id.et_content));
    }

    @Test
    public void cancelledRecordingEnds() {
        Store.User me = TestSupport.loggedIn("13800110331");
        referred(me, "13800110332", "小宝庚");
        referred(me, "13800110333", "小宝辛");
        // RECORD_AUDIO is granted before the chat opens, so pressing the talk button can start a
        // recording.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        GroupChatActivity chat = createGroupOfAll(openGroups());
        chat.findViewById(R.id.btn_voice).performClick();
        // Lets the switch to voice input settle before the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.talk(chat, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rcChat_popup).getVisibility());
        // an incoming call takes the gesture away
        TestSupport.talk(chat, MotionEvent.ACTION_CANCEL);
        // After ACTION_CANCEL the popup must be gone, so the recording ends without any release
        // event.
        assertEquals(View.GONE, chat.findViewById(R.id.rcChat_popup).getVisibility());
    }
}
