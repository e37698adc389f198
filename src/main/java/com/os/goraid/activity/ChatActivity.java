/*
 * Shows and sends a one-to-one chat. Stored history is first read from the local chat table on a
 * new thread and shown. Only after that is a Firebase child listener attached, for messages with a
 * later Timestamp. Every message arriving through that listener is saved locally and appended to
 * the list, including the ones this user sends, since onClick only pushes to Firebase. Sending
 * also writes last_message rows for both users and asks the server to notify the buddy. The user's
 * own unread count for the buddy is cleared on resume, on each arriving message and on destroy.
 */
package com.os.goraid.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.os.goraid.R;
import com.os.goraid.adapter.ChatAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.ChatHistoryHelper;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.database.LastMessageHelpter;
import com.os.goraid.databasemodel.Chat;
import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.tempmodel.ChatBuddyDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One-to-one chat with the buddy in the Constant.BUDDY extra. Messages live under Chat/<id>_<id>
 * (the two user ids in string order, so both users share the node) and in the local chat history.
 */
public class ChatActivity extends AppCompatActivity implements ChildEventListener, View.OnClickListener {
    private ImageView ivBack, ivImage, sendMsgBt;
    private TextView tvName;
    private EditText etMessage;
    private RecyclerView recyclerView;
    /**
     * Shared with ChatAdapter by reference and changed only in onNext and onChildAdded, both of
     * which run on the main thread.
     */
    private ArrayList<Chat> chats;
    private ChatAdapter chatAdapter;
    private ChatBuddyDetail chatBuddyDetail;
    private DatabaseReference databaseReference;
    private PreferenceUserUtil preferenceUserUtil;
    private ChatHistoryHelper chatHistoryHelper;
    private LastMessageHelpter lastMessageHelpter;
    private Subscription backgroundTask;
    /**
     * userId comes from preferences; chatId is the shared Firebase node name built in onCreate.
     */
    private String userId, chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        userId = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID);
        chatHistoryHelper = DatabaseHandler.getDataBaseHandler(this).chatHistoryHelper;
        lastMessageHelpter = DatabaseHandler.getDataBaseHandler(this).lastMessageHelpter;
        databaseReference = GoRaidApplication.getInstance().getFirebaseDatabase().getReference();
        // The extra must hold a ChatBuddyDetail, because its id is used right away to build
        // chatId.
        chatBuddyDetail = (ChatBuddyDetail) getIntent().getSerializableExtra(Constant.BUDDY);
        // Example: userId "12" and buddy id "7" compare as text, and "1" comes before "7". Both
        // devices therefore build "12_7", even though 12 is greater than 7 as a number.
        chatId = userId.compareTo(chatBuddyDetail.getId()) < 0 ? userId + "_" + chatBuddyDetail.getId() : chatBuddyDetail.getId() + "_" + userId;
        chats = new ArrayList<>();
        chatAdapter = new ChatAdapter(this, chats);

        ivBack = (ImageView) findViewById(R.id.activity_chat_iv_back);
        ivImage = (ImageView) findViewById(R.id.activity_chat_civ_image);
        tvName = (TextView) findViewById(R.id.activity_chat_tv_name);
        recyclerView = (RecyclerView) findViewById(R.id.content_chat_recyclerview);
        etMessage = (EditText) findViewById(R.id.content_chat_et_message);
        sendMsgBt = (ImageView) findViewById(R.id.activity_chat_iv_send);
        sendMsgBt.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(chatBuddyDetail.getImage(), ivImage, GoRaidApplication.getInstance().options);
        tvName.setText(chatBuddyDetail.getName());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Rows are laid out from the bottom, so a short conversation sits just above the input
        // instead of at the top.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chatAdapter);

        // History loads on a new thread; live messages newer than the last stored one are
        // listened to only after it is shown.
        backgroundTask = Observable.create(new Observable.OnSubscribe<ArrayList<Chat>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Chat>> subscriber) {
                try {
                    // The producer emits the whole history once and never calls onCompleted
                    // itself; the subscriber ends in onNext. A failing local read goes to onError,
                    // which only logs, so in that case no live listener is attached.
                    subscriber.onNext(chatHistoryHelper.getAllChatHistory(chatBuddyDetail.getId()));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<Chat>>() {
            @Override
            public void onCompleted() {
                // unsubscribe marks backgroundTask as finished, which onDestroy checks before
                // cancelling it.
                unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("onError", ">>" + e.getMessage());
            }

            @Override
            public void onNext(ArrayList<Chat> history) {
                chats.addAll(history);
                chatAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(chats.size() - 1);
                // Example: if the last stored message has Timestamp "1000", the query starts at
                // "1001", so that message is not delivered and stored a second time. With no
                // history the query starts at "1", and every message in the node arrives.
                String lastTimestamp = chats.isEmpty() ? "0" : chats.get(chats.size() - 1).getTimestamp();
                // The activity itself is the ChildEventListener, registered on the query ordered
                // by Timestamp.
                databaseReference.child("Chat").child(chatId).orderByChild("Timestamp").startAt(Long.parseLong(lastTimestamp) + 1 + "").addChildEventListener(ChatActivity.this);
                // Calling onCompleted here ends the subscription after its single emission.
                onCompleted();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetUnreadCount();
    }

    /**
     * My unread count for this buddy goes to 0, in Firebase only when my last_message row for the
     * buddy exists (a lone UnreadCount node would break the conversation list).
     */
    void resetUnreadCount() {
        // last_message/<me>/<buddy> is this user's row for the buddy.
        final DatabaseReference myLastMessage = databaseReference.child("last_message").child(userId).child(chatBuddyDetail.getId());
        myLastMessage.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.getValue() != null)
                    myLastMessage.child("UnreadCount").setValue(0);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // The local last-message table is updated on every call, whatever Firebase holds.
        lastMessageHelpter.setUnreadCount(chatBuddyDetail.getId(), userId);
    }

    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        Log.d("onChildAdded", ">>" + dataSnapshot.getValue().toString());
        Chat chat = new Chat();
        // Each child is a message map, as onClick writes it with Chat.toMap; fromMap fills a fresh
        // Chat from it.
        chat.fromMap((Map<String, Object>) dataSnapshot.getValue());
        // Stored locally before display, so the next opening of this screen finds it in history
        // and starts the query after it.
        chatHistoryHelper.insertChatHistory(chat);
        chats.add(chat);
        chatAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(chats.size() - 1);
        // The screen is open, so an arriving message counts as read at once.
        resetUnreadCount();
    }

    /**
     * Edited, removed or moved messages and cancelled queries are ignored; only additions reach
     * the list.
     */
    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {

    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

    }

    @Override
    public void onCancelled(DatabaseError databaseError) {

    }

    @Override
    protected void onDestroy() {
        // The count is cleared once more on leaving. Then the live listener is detached and the
        // background read is stopped if it is still running.
        resetUnreadCount();
        databaseReference.child("Chat").child(chatId).removeEventListener(this);
        // backgroundTask is already unsubscribed once history has been shown, so this only cancels
        // a read still in progress.
        if (!backgroundTask.isUnsubscribed())
            backgroundTask.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_chat_iv_back:
                // The soft keyboard is closed before going back.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                onBackPressed();
                break;
            case R.id.activity_chat_iv_send:
                String message = etMessage.getText().toString().trim();
                // Blank or whitespace-only input sends nothing.
                if (message.length() > 0) {
                    // Milliseconds since the epoch, as text; the query in onCreate parses this
                    // field with Long.parseLong.
                    String timestamp = Calendar.getInstance().getTimeInMillis() + "";
                    String userName = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME) + " " + preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME);
                    String userImage = preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE);
                    Chat chat = new Chat(userId, userName, userImage, chatBuddyDetail.getId(), chatBuddyDetail.getName(), chatBuddyDetail.getImage(), message, timestamp, "text");
                    // push creates a new child key. The message is not added to chats here; it
                    // comes back through onChildAdded.
                    databaseReference.child("Chat").child(chatId).push().setValue(chat.toMap());

                    // This user's own row keeps an unread count of 0; the buddy's copy gets its
                    // count in setBuddyUnreadCount.
                    LastMessageFirebase lastMessage = new LastMessageFirebase(userId, userName, userImage, chatBuddyDetail.getId(), chatBuddyDetail.getName(), chatBuddyDetail.getImage(), message, timestamp, "text", 0);
                    databaseReference.child("last_message").child(userId).child(chatBuddyDetail.getId()).setValue(lastMessage.toMap());
                    // The buddy's row is written later, from an asynchronous read. lastMessage is
                    // shared with that callback, which changes its count there.
                    setBuddyUnreadCount(lastMessage);
                    sendChatNotification(message);
                    etMessage.setText("");
                }
                break;
        }
    }

    /**
     * The buddy's copy of the last message carries the buddy's unread count plus one.
     */
    void setBuddyUnreadCount(final LastMessageFirebase lastMessage) {
        // last_message/<buddy>/<me> is the buddy's row for this user.
        final DatabaseReference buddyLastMessage = databaseReference.child("last_message").child(chatBuddyDetail.getId()).child(userId);
        buddyLastMessage.child("UnreadCount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int reciverLatestUnreadCount = 0;
                // Firebase returns whole numbers as Long, so only a Long is read; a missing or
                // other-typed value counts as 0. Example: a stored 3 becomes 4, and nothing stored
                // becomes 1.
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == Long.class)
                    reciverLatestUnreadCount = dataSnapshot.getValue(Integer.class);
                lastMessage.setUnreadCount(reciverLatestUnreadCount + 1);
                // The whole row is replaced, not just UnreadCount.
                buddyLastMessage.setValue(lastMessage.toMap());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Asks the server to notify the buddy of the message; the outcome is only logged.
     */
    void sendChatNotification(String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray receivers = new JSONArray();
            // receiver_id is a JSON array even for one buddy, and chat_type is
            // Constant.SINGLE_CHAT here.
            receivers.put(chatBuddyDetail.getId());
            jsonObject.put("user_id", userId);
            jsonObject.put("access_token", preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("receiver_id", receivers);
            jsonObject.put("chat_type", Constant.SINGLE_CHAT);
            jsonObject.put("message", message);
            MyApiEndpointInterface service = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
            // The JSON object is turned into a map by ConvertJsonToMap before it is passed to the
            // endpoint.
            Observable<ResponseBody> sendChatNotificationObservable = service.sendChatNotification(new ConvertJsonToMap().jsonToMap(jsonObject));
            sendChatNotificationObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {
                    Log.e("response", "COMPLETE");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("response", "ERROR");
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    Log.e("response", "NEXT");
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only printed; the message is already in
            // Firebase by this point.
            e.printStackTrace();
        }
    }
}
