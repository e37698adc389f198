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
import com.os.goraid.adapter.GroupChatAdapter;
import com.os.goraid.apicalls.ConvertJsonToMap;
import com.os.goraid.apicalls.MyApiEndpointInterface;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.database.GroupChatHistoryHelper;
import com.os.goraid.databasemodel.GroupChat;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.responsemodel.grouplist.Datum;
import com.os.goraid.responsemodel.grouplist.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GlobalChatActivity extends AppCompatActivity implements ChildEventListener, View.OnClickListener {
    public ImageView ivBack, ivPokemon, ivEgg;
    public TextView tvGymName, tvDescription, tvDistance, tvTime, tvTime2;
    private RecyclerView recyclerView;
    private ArrayList<GroupChat> chats;
    private Datum globalMessage;
    private GroupChatAdapter groupChatAdapter;
    private DatabaseReference databaseReference, lastMessageCountReference;
    private ValueEventListener lastMessageCountListenerReference;
    private PreferenceUserUtil preferenceUserUtil;
    private Subscription backgroundTask;
    private GroupChatHistoryHelper groupChatHistoryHelper;
    private EditText etMessage;
    public static GlobalChatActivity globalChatActivity;
    ImageView sendMsgBt;

    public boolean isOpen(String groupId) {
        return groupId.equals(globalMessage.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_chat);
        globalMessage = new Datum();
        preferenceUserUtil = PreferenceUserUtil.getObj(this);
        groupChatHistoryHelper = DatabaseHandler.getDataBaseHandler(this).groupChatHistoryHelper;
        databaseReference = GoRaidApplication.getInstance().getFirebaseDatabase().getReference();
        chats = new ArrayList<>();
        groupChatAdapter = new GroupChatAdapter(this, chats);

        ivBack = (ImageView) findViewById(R.id.activity_global_chat_iv_back);
        ivPokemon = (ImageView) findViewById(R.id.item_global_messages_iv_pokemon);
        tvGymName = (TextView) findViewById(R.id.item_global_messages_tv_gym_name);
        tvDescription = (TextView) findViewById(R.id.item_global_messages_tv_gym_description);
        tvDistance = (TextView) findViewById(R.id.item_global_messages_tv_distance);
        tvTime = (TextView) findViewById(R.id.item_global_messages_tv_time);
        tvTime2 = (TextView) findViewById(R.id.item_global_messages_tv_time2);

        recyclerView = (RecyclerView) findViewById(R.id.content_global_chat_recyclerview);
        etMessage = (EditText) findViewById(R.id.content_global_chat_et_message);
        sendMsgBt = (ImageView) findViewById(R.id.send_msg_bt);
        sendMsgBt.setOnClickListener(this);

        if (getIntent().hasExtra("GlobalMessage")) {
            globalMessage = getIntent().getParcelableExtra("GlobalMessage");
            lastMessageCountReference = databaseReference.child("last_message");
            ImageLoader.getInstance().displayImage(globalMessage.getGroupIcon(), ivPokemon, GoRaidApplication.getInstance().options);
            tvGymName.setText(globalMessage.getTitle());
            tvDescription.setText(globalMessage.getDescription());
            backgroundTask = Observable.create(new Observable.OnSubscribe<ArrayList<GroupChat>>() {
                @Override
                public void call(Subscriber<? super ArrayList<GroupChat>> subscriber) {
                    try {
                        Log.d("currentThread", ">>" + Thread.currentThread().getName());
                        subscriber.onNext(groupChatHistoryHelper.getAllGroupChatHistory(globalMessage.getId()));
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<GroupChat>>() {
                @Override
                public void onCompleted() {
                    unsubscribe();
                }

                @Override
                public void onError(Throwable e) {
                    Log.d("onError", ">>" + e.getMessage());
                }

                @Override
                public void onNext(ArrayList<GroupChat> history) {
                    chats.addAll(history);
                    groupChatAdapter.notifyDataSetChanged();
                    String lastTimestamp = chats.isEmpty() ? "0" : chats.get(chats.size() - 1).getTimestamp();
                    recyclerView.scrollToPosition(chats.size() - 1);
                    databaseReference.child("GroupChat").child(globalMessage.getId()).orderByChild("Timestamp").startAt(Long.parseLong(lastTimestamp) + 1 + "").addChildEventListener(GlobalChatActivity.this);
                    onCompleted();
                }
            });
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
                onBackPressed();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(groupChatAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").child(globalMessage.getId()).child("UnreadCount").setValue(0);
        globalChatActivity = this;
    }

    @Override
    public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
        Log.d("onChildAdded", ">>" + dataSnapshot.getValue().toString());
        GroupChat groupChat = dataSnapshot.getValue(GroupChat.class);
        groupChatHistoryHelper.insertGroupChatHistory(groupChat);
        chats.add(groupChat);
        groupChatAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(chats.size() - 1);
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").child(globalMessage.getId()).child("UnreadCount").setValue(0);
    }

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

    public void onStartCount(Map<String, Object> lastMessage) {
        if (globalMessage.getUsers() != null && !globalMessage.getUsers().isEmpty())
            onNextCount(lastMessage, 0);
    }

    public void onNextCount(Map<String, Object> lastMessage, int position) {
        if (globalMessage.getUsers().size() > position) {
            User user = globalMessage.getUsers().get(position);
            setUnreadCount(lastMessage, user, position);
        }
    }


    void setUnreadCount(final Map<String, Object> lastMessage, final User user, final int position) {
        lastMessageCountListenerReference = lastMessageCountReference.child(user.getId()).child("Group").child(globalMessage.getId()).child("UnreadCount").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int reciverLatestUnreadCount = 0;
                if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == Long.class)
                    reciverLatestUnreadCount = dataSnapshot.getValue(Integer.class);
                if (!user.getId().equals(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) reciverLatestUnreadCount += 1;

                lastMessage.put("UnreadCount", reciverLatestUnreadCount);
                lastMessageCountReference.child(user.getId()).child("Group").child(globalMessage.getId()).child("UnreadCount").removeEventListener(lastMessageCountListenerReference);
                databaseReference.child("last_message").child(user.getId()).child("Group").child(globalMessage.getId()).updateChildren(lastMessage);
                onNextCount(lastMessage, position + 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                lastMessageCountReference.child(user.getId()).child("Group").child(globalMessage.getId()).child("UnreadCount").removeEventListener(lastMessageCountListenerReference);
                onNextCount(lastMessage, position + 1);
            }
        });
    }

    @Override
    protected void onDestroy() {
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").child(globalMessage.getId()).child("UnreadCount").setValue(0);
        databaseReference.child("GroupChat").child(globalMessage.getId()).removeEventListener(this);
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").child(globalMessage.getId()).child("UnreadCount").removeEventListener(this);
        lastMessageCountReference.removeEventListener(this);
        if (!backgroundTask.isUnsubscribed())
            backgroundTask.unsubscribe();
        globalChatActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_msg_bt:
                if (etMessage.getText().toString().trim().length() > 0) {
                    Calendar calendar = Calendar.getInstance();
                    DatabaseReference myReference = databaseReference.child("GroupChat").child(globalMessage.getId()).push();
                    GroupChat userMessage = new GroupChat(globalMessage.getId(), preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID), preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_FIRST_NAME) + " " + preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_LAST_NAME), preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_IMAGE), etMessage.getText().toString().trim(), calendar.getTimeInMillis() + "");
                    myReference.setValue(userMessage.toMap());

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a");
                    Map<String, Object> lastMessage = new HashMap<>();
                    lastMessage.put("chat_type", "text");
                    lastMessage.put("date", sdf.format(calendar.getTime()).toString());
                    lastMessage.put("time", sdf2.format(calendar.getTime()).toString());
                    lastMessage.put("message", etMessage.getText().toString().trim());
                    lastMessage.put("timestamp", Calendar.getInstance().getTimeInMillis() + "");

                    lastMessage.put("UnreadCount", 0);
                    databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).child("Group").child(globalMessage.getId()).updateChildren(lastMessage);
                    sendChatNotification(etMessage.getText().toString().trim());

                    onStartCount(lastMessage);
                    etMessage.setText("");
                }
                break;
        }
    }

    void sendChatNotification(String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray groupUsers = new JSONArray();
            for (int i = 0; i < globalMessage.getUsers().size(); i++) {
                groupUsers.put(globalMessage.getUsers().get(i).getId());
            }
            jsonObject.put("user_id", PreferenceUserUtil.getObj(this).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID));
            jsonObject.put("access_token", PreferenceUserUtil.getObj(this).getPreferenceStringData(PreferenceUserUtil.KEY_ACCESS_TOKEN));
            jsonObject.put("receiver_id", groupUsers);//user ids of users in that group
            jsonObject.put("chat_type", Constant.GROUP_CHAT);
            jsonObject.put("message", message);
            jsonObject.put("group_id", globalMessage.getId());
            MyApiEndpointInterface service = GoRaidApplication.getInstance().getRequestQueue().create(MyApiEndpointInterface.class);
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
                    Log.e("response", ">>" + responseBody.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        globalChatActivity = null;
        super.onPause();
    }
}
