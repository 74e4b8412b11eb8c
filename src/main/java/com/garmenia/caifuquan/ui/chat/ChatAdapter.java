package com.garmenia.caifuquan.ui.chat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garmenia.abase.bean.UserBean;
import com.garmenia.caifuquan.R;
import com.garmenia.xmpp.bean.ChatMessage;
import com.garmenia.xmpp.net.protocol.xmpp.packact.MessageType;

import java.util.List;

/**
 * Rows of the 1:1 chat: the same rows as the broadcast chat, but a recall notice names the peer who
 * recalled, and a long press on a bubble goes to ChatActivity's own copy/delete menu (the list's item
 * long-click, which sets its postionitem) instead of the broadcast adapter's dialog.
 */
public class ChatAdapter extends GroupChatAdapter {
    private final UserBean peer;

    public ChatAdapter(ChatActivity activity, List<ChatMessage> chatList, UserBean peer) {
        super(activity, chatList);
        this.peer = peer;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final View row = super.getView(position, convertView, parent);
        ChatMessage msg = getItem(position);
        if (msg.getMsgtype() == MessageType.REVOKED && !msg.isSendMessage()) {
            ((TextView) row.findViewById(R.id.tv_center_text)).setText("\"" + peer.getNick() + "\"撤回了一条消息");
        }
        // A long-pressed bubble hands the press to the list's item long-click (ChatActivity's menu).
        View.OnLongClickListener toList = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AdapterView<?> list = (AdapterView<?>) parent;
                return list.getOnItemLongClickListener() != null
                        && list.getOnItemLongClickListener().onItemLongClick(list, row, position, getItemId(position));
            }
        };
        row.findViewById(R.id.rl_left).setOnLongClickListener(toList);
        row.findViewById(R.id.rl_right).setOnLongClickListener(toList);
        return row;
    }
}
