/*
 * Shows the chat of one table and sends new messages. setupViews reads the table and the on-turn
 * table list from the launching intent, fills the list with the table's stored chat, and wires
 * Enter and the send button to sendChatMessage. sendChatMessage shows the text at once and posts
 * it with the table id in the background. Leaving the screen restarts the game loading screen with
 * the same table and list, so both must be present in the intent.
 */
package com.jb.hive.bga.chat;

import android.content.Intent;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.jb.hive.android.SecondaryActivity;
import com.jb.hive.android.ToastUtils;
import com.jb.hive.bga.AsyncHttpGet;
import com.jb.hive.bga.BgaTable;
import com.jb.hive.bga.LoadBgaGameActivity;
import com.jb.hive.bga.LoginActivity;
import com.jb.hive.bga.LoginResponse;
import com.jb.hive.bga.PrepareLobbyActivity;
import com.jb.hiveandroid.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatActivity extends SecondaryActivity {
    private static final String TAG = "ChatActivity";

    private Button buttonSend;
    private ListView listView;
    private ChatArrayAdapter chatArrayAdapter;
    private EditText chatText;

    private BgaTable bgaTable;
    /**
     * Kept only to hand back unchanged to the game loading screen when the chat is left.
     */
    ArrayList onTurnTables;

    /**
     * Returns whether a message was sent, so an empty field lets the Enter key pass through
     * instead of being consumed.
     */
    private boolean sendChatMessage() {
        String message = chatText.getText().toString();
        if (message.isEmpty()) {
            return false;
        }
        // Added before the request runs and with no sender name; the adapter then tags it with the
        // login name.
        chatArrayAdapter.add(new ChatMessage(message));

        String[] urls = {String.format(ChatConstants.CHAT_URL, bgaTable.getGameServer())};

        Map<String, String> params = new LinkedHashMap<>();
        params.put("table", bgaTable.getId());
        params.put("msg", message);

        // Runs asynchronously; the parameters carry the table id and the raw text, and the ordered
        // map keeps them in insertion order.
        new AsyncHttpGet(this, params).execute(urls);

        chatText.setText("");
        return true;
    }

    @Override
    protected void configureLayout() {
        parentId = R.id.chat_parent;
        layoutId = R.layout.activity_chat;
        menuId = R.menu.chatmenu;
        toolbarId = R.id.chat_toolbar;
    }

    @Override
    protected void setupViews() {

        getSupportActionBar().setTitle("");
        buttonSend = findViewById(R.id.send);
        listView = findViewById(R.id.msgview);
        String ownPlayerName = "";
        LoginResponse loginResponse = LoginActivity.getLoginResponse();
        if (loginResponse == null) {
            ToastUtils.longToast(getApplicationContext(), "There was an issue while loading chat messages, please"
                    + " login again.");
        } else {
            ownPlayerName = loginResponse.getName();
        }
        // The login name decides which messages count as the user's own, both for the row layout
        // and for dropping echoed copies.
        chatArrayAdapter = new ChatArrayAdapter(getApplicationContext(), R.layout.right, ownPlayerName);
        listView.setAdapter(chatArrayAdapter);

        chatText = findViewById(R.id.msg);
        chatText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down event of Enter sends, so the matching key-up cannot send a
                // second time.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    return sendChatMessage();
                }
                return false;
            }
        });
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatMessage();
            }
        });
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.setAdapter(chatArrayAdapter);

        //to scroll the list view to bottom on data change
        chatArrayAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Selecting the last row keeps the newest message visible after each add.
                listView.setSelection(chatArrayAdapter.getCount() - 1);
            }
        });

        // Must be read before the history load and any send, since both use this table.
        bgaTable = (BgaTable) getIntent().getSerializableExtra(LoadBgaGameActivity.TABLE_OBJECT);

        //add the stored list to the chat array
        chatArrayAdapter.addAll(bgaTable.getChat());
        onTurnTables = (ArrayList) getIntent().getSerializableExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE);
    }

    @Override
    public void onBackPressed() {
        //The game is loaded again, so the old notation of this table is cleared.
        Intent intent = new Intent(this, LoadBgaGameActivity.class);
        bgaTable.setNotation(null);
        bgaTable.setStarted(true);
        intent.putExtra(LoadBgaGameActivity.TABLE_OBJECT, bgaTable);
        intent.putExtra(PrepareLobbyActivity.ON_TURN_INTENT_VALUE, onTurnTables);

        startActivity(intent);
        // Finishing removes the chat from the back stack, so going back from the game does not
        // return here.
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.chat_back) {
            onBackPressed();
            return true;
        }
        // Only the back item is expected from this menu; any other item fails loudly.
        throw new IllegalArgumentException("Invalid menu item: " + item);
    }
}
