/*
 * Keeps one open database per logged-in user behind a static instance: getInstence opens it
 * lazily, clear closes it, and initLoginUserId switches to another uid. Every query goes through
 * db(), and DBHelper.onCreate builds all seven tables the first time a user's file is opened. Chat
 * rows get an autoincrement _id, which also serves as the paging cursor. Users, group leaders and
 * group members are stored as Gson JSON and rebuilt with the current UserBean class when read.
 */
package com.garmenia.caifuquan.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.bean.Group;
import com.garmenia.xmpp.bean.SimpleMessage;
import com.garmenia.xmpp.bean.SystemMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of the logged-in user (one database file per uid): chat messages (thread key = the
 * peer's jid), known users, conversation unread counts, friend/circle notices, system messages and
 * the broadcast groups with their members. User records are kept as their JSON form.
 */
public class SQLiteDBService {
    /** Rows per page of getChatMessageByUserjId. */
    private static final int PAGE_SIZE = 20;
    /**
     * One constant names the chat table for both the queries and the CREATE statement, so the two
     * cannot drift apart.
     */
    private static final String CHAT = "chat_message";

    /**
     * Set by initLoginUserId and reset by clear; while it is null, getInstence falls back to the
     * application's saved uid.
     */
    private static String loginUid;
    /**
     * Only creation, clearing and switching happen inside the synchronized static methods; the
     * instance methods are not synchronized.
     */
    private static SQLiteDBService instance;

    /**
     * Owns the user's database file; clear closes it.
     */
    private final DBHelper helper;
    private final Gson gson = new Gson();

    private SQLiteDBService(Context context, String uid) {
        // The file name is built from the uid, so uid "42" opens chat_42.db; a null uid is
        // concatenated as "null", giving chat_null.db.
        helper = new DBHelper(context, "chat_" + uid + ".db");
    }

    /** Closes the current user's database; the next getInstence opens the then logged-in user's. */
    public static synchronized void clear() {
        // The helper is closed before the reference is dropped, so the old user's file is released
        // before another one is opened.
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
        loginUid = null;
    }

    public static synchronized void initLoginUserId(String uid) {
        // clear runs first so a previous user's open instance is never reused; loginUid is set
        // afterwards because clear nulls it.
        clear();
        loginUid = uid;
    }

    /** Without initLoginUserId since start, the uid saved at the last login is used. */
    public static synchronized SQLiteDBService getInstence() {
        if (instance == null) {
            MyApplication app = MyApplication.getApplication();
            instance = new SQLiteDBService(app, loginUid != null ? loginUid : app.getUid());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // SQLiteOpenHelper keeps the database it opened, so repeated calls return the same handle;
        // the first call on a new file runs onCreate.
        return helper.getWritableDatabase();
    }

    /** Null arguments match no row. */
    private void delete(String table, String column, String value) {
        // The column name is joined into the SQL text and only the value is bound, so callers pass
        // only this class's fixed column names.
        if (value != null) {
            db().delete(table, column + "=?", new String[]{value});
        }
    }

    // ---- chat messages

    public void saveChatMessage(ChatMessage m, UserBean peer) {
        ContentValues v = new ContentValues();
        // The thread key comes from the peer argument, not from fromuser or touser, so sent and
        // received messages with one peer share a thread.
        v.put("peer", peer.getJid());
        v.put("message_id", m.getMessageId());
        v.put("revoke_id", m.getMsgIdForRevoke());
        v.put("fromuser", m.getFromuser());
        v.put("touser", m.getTouser());
        v.put("body", m.getMessage());
        v.put("type", MessageType.getTypeInt(m.getMsgtype()));
        v.put("date", m.getDateTimelong());
        v.put("file_path", m.getFilePath());
        v.put("image64", m.getImage64_str());
        v.put("small_url", m.getSmallImageUrl());
        v.put("image_url", m.getImageUrl());
        v.put("voice_url", m.getVoiceUrl());
        v.put("duration", m.getDuration());
        // Booleans are stored as 1 or 0 and read back by comparing with 1.
        v.put("is_send", m.isSendMessage() ? 1 : 0);
        v.put("send_success", m.isSendSuccess() ? 1 : 0);
        v.put("readed", m.isReaded() ? 1 : 0);
        // insert returns the new _id, or -1 when the row could not be stored; the message keeps
        // that value as its id.
        m.setId(db().insert(CHAT, null, v));
    }

    /** One page of a thread, newest first: the newest rows for cursorId -1, else rows older than it. */
    public List<ChatMessage> getChatMessageByUserjId(String jid, long cursorId) {
        // Any negative cursorId takes the first branch. Example: for a thread with _id 1 to 45, -1
        // returns 45 down to 26, passing 26 returns 25 down to 6, passing 6 returns 5 down to 1,
        // and passing 1 returns an empty list. Each next call passes the _id of the last item in
        // the previous list.
        Cursor c = cursorId < 0
                ? db().query(CHAT, null, "peer=?", new String[]{jid}, null, null, "_id DESC", "" + PAGE_SIZE)
                : db().query(CHAT, null, "peer=? AND _id<?", new String[]{jid, "" + cursorId}, null, null, "_id DESC", "" + PAGE_SIZE);
        List<ChatMessage> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                boolean sent = c.getInt(c.getColumnIndexOrThrow("send_success")) == 1;
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the cursor.
                ChatMessage m = new ChatMessage(str(c, "fromuser"), str(c, "touser"), str(c, "body"),
                        c.getLong(c.getColumnIndexOrThrow("date")),
                        MessageType.getMessageType(c.getInt(c.getColumnIndexOrThrow("type"))),
                        str(c, "file_path"), str(c, "image64"), c.getInt(c.getColumnIndexOrThrow("is_send")) == 1, sent);
                m.setId(c.getLong(c.getColumnIndexOrThrow("_id")));
                m.setMessageId(str(c, "message_id"));
                m.setMsgIdForRevoke(str(c, "revoke_id"));
                m.setSmallImageUrl(str(c, "small_url"));
                m.setImageUrl(str(c, "image_url"));
                m.setVoiceUrl(str(c, "voice_url"));
                m.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
                m.setSendSuccess(sent);
                m.setReaded(c.getInt(c.getColumnIndexOrThrow("readed")) == 1);
                list.add(m);
            }
        } finally {
            // Closing in finally frees the cursor even when building a message throws.
            c.close();
        }
        return list;
    }

    private static String str(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public void setChatMessageIsReadByChatMessage(UserBean peer) {
        ContentValues v = new ContentValues();
        v.put("readed", 1);
        // Every unread row of the thread is marked, sent and received alike, while getUnreadCount
        // counts only received rows.
        db().update(CHAT, v, "peer=? AND readed=0", new String[]{peer.getJid()});
    }

    /** Received messages of the thread with this peer jid not read yet. */
    public int getUnreadCount(String jid) {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(db(), CHAT, "peer=? AND is_send=0 AND readed=0", new String[]{jid});
    }

    public void deleteChatMessageByMessageId(String messageId) {
        delete(CHAT, "message_id", messageId);
    }

    /** Deletes the whole thread with this peer jid. */
    public void deleteChatByUserId(String jid) {
        delete(CHAT, "peer", jid);
    }

    public void deleteChatMessageByUserjId(String jid) {
        // Deletes the same rows as deleteChatByUserId.
        delete(CHAT, "peer", jid);
    }

    public void deleteChatMessageByRevokeId(String msgIdForRevoke) {
        delete(CHAT, "revoke_id", msgIdForRevoke);
    }

    // ---- users

    public UserBean getUserBeanByUserjId(String jid) {
        // jid is not a key, so if several rows share it, the first row the query returns is used;
        // null is returned when none matches.
        Cursor c = db().query("user", new String[]{"data"}, "jid=?", new String[]{jid}, null, null, null);
        try {
            return c.moveToFirst() ? gson.fromJson(c.getString(0), UserBean.class) : null;
        } finally {
            c.close();
        }
    }

    public void saveUserBean(UserBean user) {
        ContentValues v = new ContentValues();
        v.put("uid", user.getUid());
        v.put("jid", user.getJid());
        v.put("data", gson.toJson(user));
        // uid is the primary key, so saving the same uid again replaces the whole row, jid and
        // JSON included.
        db().insertWithOnConflict("user", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteUserBeanByUserUId(String uid) {
        delete("user", "uid", uid);
    }

    // ---- conversations, notices, system messages

    public void deleteSMessageByUserId(String id) {
        delete("session", "id", id);
    }

    public void setGroupOffLineNumble(SimpleMessage sm) {
        ContentValues v = new ContentValues();
        v.put("id", sm.getId());
        v.put("unread", sm.getCount());
        // Insert or replace keyed on id, so each conversation holds a single unread count that the
        // latest call overwrites.
        db().insertWithOnConflict("session", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void saveNotify(IQ.Notify notify) {
        ContentValues v = new ContentValues();
        v.put("uid", notify.getUid());
        v.put("type", notify.getType());
        v.put("body", notify.getBody());
        // The stored time is the local moment of saving, in milliseconds, not a value taken from
        // the notice.
        v.put("date", System.currentTimeMillis());
        db().insert("notify", null, v);
    }

    public void insertSystemMessage(SystemMessage sm) {
        ContentValues v = new ContentValues();
        v.put("body", sm.getBody());
        v.put("date", sm.getDate());
        db().insert("system_message", null, v);
    }

    // ---- broadcast groups

    public void saveMyGroup(Group group) {
        ContentValues v = new ContentValues();
        v.put("group_id", group.getGroupId());
        v.put("name", group.getName());
        // A group without a leader stores NULL, which getMyGroupList skips when reading.
        v.put("leader", group.getLeader() == null ? null : gson.toJson(group.getLeader()));
        // REPLACE deletes the old row with the same group_id and inserts a new one, so a re-saved
        // group gets a new rowid and then sorts after groups saved before it.
        db().insertWithOnConflict("my_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Groups in the order they were saved, without members (see getGroupMemberList). */
    public List<Group> getMyGroupList() {
        Cursor c = db().query("my_group", null, null, null, null, null, "rowid");
        List<Group> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                Group g = new Group();
                g.setGroupId(str(c, "group_id"));
                g.setName(str(c, "name"));
                String leader = str(c, "leader");
                if (leader != null) {
                    g.setLeader(gson.fromJson(leader, UserBean.class));
                }
                list.add(g);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void deleteMyGroupBygroupId(String groupId) {
        // Removing a group also removes its stored members.
        delete("my_group", "group_id", groupId);
        delete("group_member", "group_id", groupId);
    }

    /** Replaces the member list of the group. */
    public void saveGroupMemberList(String groupId, List<UserBean> members) {
        SQLiteDatabase db = db();
        // Delete and inserts run in one transaction: if an insert throws, endTransaction runs
        // without setTransactionSuccessful and the old member list stays. An empty list leaves the
        // group with no members.
        db.beginTransaction();
        try {
            db.delete("group_member", "group_id=?", new String[]{groupId});
            for (UserBean u : members) {
                ContentValues v = new ContentValues();
                v.put("group_id", groupId);
                v.put("uid", u.getUid());
                v.put("data", gson.toJson(u));
                db.insert("group_member", null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<UserBean> getGroupMemberList(String groupId) {
        // Ordering by rowid returns members in the order the last saveGroupMemberList inserted
        // them.
        Cursor c = db().query("group_member", new String[]{"data"}, "group_id=?", new String[]{groupId}, null, null, "rowid");
        List<UserBean> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(gson.fromJson(c.getString(0), UserBean.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static class DBHelper extends SQLiteOpenHelper {
        DBHelper(Context context, String name) {
            // Version 1 with an empty onUpgrade: onCreate runs only for a file that does not exist
            // yet, so an existing file keeps the tables it was created with.
            super(context, name, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + CHAT + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, peer TEXT, message_id TEXT,"
                    + " revoke_id TEXT, fromuser TEXT, touser TEXT, body TEXT, type INTEGER, date INTEGER, file_path TEXT,"
                    + " image64 TEXT, small_url TEXT, image_url TEXT, voice_url TEXT, duration INTEGER, is_send INTEGER,"
                    + " send_success INTEGER, readed INTEGER)");
            // Indexes peer, the column every thread query, count, update and delete filters on.
            db.execSQL("CREATE INDEX chat_peer ON " + CHAT + " (peer)");
            db.execSQL("CREATE TABLE user (uid TEXT PRIMARY KEY, jid TEXT, data TEXT)");
            db.execSQL("CREATE TABLE session (id TEXT PRIMARY KEY, unread INTEGER)");
            db.execSQL("CREATE TABLE notify (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, type TEXT, body TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE system_message (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, date INTEGER)");
            db.execSQL("CREATE TABLE my_group (group_id TEXT PRIMARY KEY, name TEXT, leader TEXT)");
            // group_member has no key, so only the delete in saveGroupMemberList keeps rows for a
            // group from being duplicated.
            db.execSQL("CREATE TABLE group_member (group_id TEXT, uid TEXT, data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
