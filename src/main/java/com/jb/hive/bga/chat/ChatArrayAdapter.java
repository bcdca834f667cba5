/*
 * Feeds chat rows to a ListView and keeps its own message list beside the base adapter's storage:
 * every add writes to both, while getCount and getItem read only the own list. Each row is
 * inflated anew and uses the right-side layout when the sender equals the login name, the
 * left-side one otherwise.
 */
package com.jb.hive.bga.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class ChatArrayAdapter extends ArrayAdapter<ChatMessage> {

    private TextView chatText;
    private List<ChatMessage> chatMessageList = new ArrayList<>();
    private Context context;
    private String loginName;

    public ChatArrayAdapter(Context context, int textViewResourceId, String loginName) {
        super(context, textViewResourceId);
        this.context = context;
        this.loginName = loginName;
    }

    /**
     * History entries are added with fromHistory set, so the user's own past messages are kept
     * rather than treated as echoes; a null list adds nothing.
     */
    public void addAll(List<ChatMessage> chatMessageList) {
        if (chatMessageList == null) {
            return;
        }
        for (ChatMessage chatMessage : chatMessageList) {
            add(chatMessage, true);
        }
    }

    public int getCount() {
        return this.chatMessageList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // The sender name is not null here, because add replaces a missing name with the login
        // name.
        ChatMessage chatMessageObj = getItem(position);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        if (chatMessageObj.getPlayerName().equals(loginName)) {
            row = inflater.inflate(R.layout.right, parent, false);
        } else {
            row = inflater.inflate(R.layout.left, parent, false);
        }
        chatText = row.findViewById(R.id.msgr);
        chatText.setText(chatMessageObj.getMessage());
        return row;
    }

    public void add(ChatMessage message) {
        add(message, false);
    }

    public ChatMessage getItem(int index) {
        return this.chatMessageList.get(index);
    }

    /**
     * A missing sender means a locally typed message, so it gets the login name. A live message
     * from the login name is dropped because sendChatMessage already showed it; for example,
     * typing hi shows it once, and the server copy with the same name is skipped.
     */
    public void add(ChatMessage message, boolean fromHistory) {
        String messageSenderName = message.getPlayerName();
        if (messageSenderName == null) {
            //in this case, it's the account owner
            message.setPlayerName(loginName);
        } else if (!fromHistory && messageSenderName.equals(loginName)) {
            //the account owner's own message was already added when it was sent,
            //so drop the copy coming back from the server to avoid duplication
            return;
        }
        chatMessageList.add(message);
        super.add(message);
    }

}
