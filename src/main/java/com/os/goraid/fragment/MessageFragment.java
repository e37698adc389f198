/*
 * Shows the signed-in user's conversation list, one row per other party with the last message,
 * unread count and timestamp. Stored rows are read from the local last-message table on a new
 * thread. Only after they arrive is a Firebase child listener attached to last_message under the
 * user's id, so live events merge into rows already shown. Added and changed children replace the
 * matching row or append one, save it locally and re-sort both the shown list and its unfiltered
 * copy. A search box filters the shown list by name from that copy, and onDestroy detaches the
 * listener and cancels the load.
 */
package com.os.goraid.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.os.goraid.R;
import com.os.goraid.activity.ChatActivity;
import com.os.goraid.activity.MainActivity;
import com.os.goraid.adapter.MessageAdapter;
import com.os.goraid.application.GoRaidApplication;
import com.os.goraid.constant.Constant;
import com.os.goraid.database.DatabaseHandler;
import com.os.goraid.database.LastMessageHelpter;
import com.os.goraid.databasemodel.LastMessageFirebase;
import com.os.goraid.prefrences.PreferenceUserUtil;
import com.os.goraid.tempmodel.ChatBuddyDetail;
import com.os.goraid.tempmodel.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends Fragment implements ChildEventListener {
    MainActivity mainActivity;
    /**
     * Rows bound to the adapter. The adapter is built with this list object, so the list must be
     * changed in place with clear and addAll and never reassigned.
     */
    private ArrayList<Message> messages;
    private RecyclerView recyclerView;
    private MessageAdapter messageAdapter;

    private DatabaseReference databaseReference;
    private PreferenceUserUtil preferenceUserUtil;
    private LastMessageHelpter lastMessageHelpter;

    /**
     * Handle for the stored-row load, kept so onDestroy can cancel it before its onNext attaches
     * the Firebase listener.
     */
    private Subscription backgroundTask;


    /**
     * Unfiltered copy of the conversation rows. messages holds what the adapter shows, which may
     * be a search result. Every Firebase change is made in both lists, so clearing the search
     * restores the latest rows. Both lists share the same Message objects.
     */
    private ArrayList<Message> messagesClone = new ArrayList<>();

    EditText searchMessageEt;
    TextView alert_tv;

    public MessageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the list and adapter, starts the stored-row load, opens a chat at once when the
        // activity was launched for one, and wires the search box. The adapter is bound to the
        // still-empty list, which fills when the load delivers.
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mainActivity = ((MainActivity) getActivity());
        preferenceUserUtil = PreferenceUserUtil.getObj(getActivity());
        lastMessageHelpter = DatabaseHandler.getDataBaseHandler(getActivity()).lastMessageHelpter;
        databaseReference = GoRaidApplication.getInstance().getFirebaseDatabase().getReference();

        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_messages_recyclerview);
        searchMessageEt = (EditText) view.findViewById(R.id.search_message_et);
        alert_tv = (TextView) view.findViewById(R.id.alert_tv);

        messages = new ArrayList<>();
        messageAdapter = new MessageAdapter(getContext(), messages);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(messageAdapter);

        if (messages.size() > 0) {
            searchMessageEt.setVisibility(View.VISIBLE);
            alert_tv.setVisibility(View.GONE);
        }
        // The stored rows load on a new thread and are added in onNext on the main thread, where
        // the adapter and the search read the list. The Firebase listener is attached only in
        // onNext, after that load, so live events update a list that already holds the stored rows.
        backgroundTask = Observable.create(new Observable.OnSubscribe<ArrayList<Message>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Message>> subscriber) {
                // The source emits the stored list once and never calls onCompleted. A read
                // failure goes to onError, which only logs it, so the list stays empty and no
                // Firebase listener is attached.
                try {
                    subscriber.onNext(lastMessageHelpter.getAllMessage(getContext()));
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ArrayList<Message>>() {
            @Override
            public void onCompleted() {
                // Unsubscribing here ends the subscription after its single result. onNext calls
                // this itself because the source never completes.
                this.unsubscribe();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("onError", ">>" + e.getMessage());
            }

            @Override
            public void onNext(ArrayList<Message> storedMessages) {
                messages.addAll(storedMessages);
                // This snapshot is the base the search filter reads from.
                messagesClone = (ArrayList<Message>) messages.clone();
                if (!messages.isEmpty()) {
                    messageAdapter.notifyDataSetChanged();
                    if (messages.size() > 0) {
                        searchMessageEt.setVisibility(View.VISIBLE);
                        alert_tv.setVisibility(View.GONE);
                    }
                }
                // Firebase first reports every existing child under this path through onChildAdded
                // and then each later addition, so conversations already loaded from storage
                // arrive here again.
                databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).addChildEventListener(MessageFragment.this);
                onCompleted();
            }
        });
        // When the activity was opened for a single chat, the sender's id, name and image become a
        // ChatBuddyDetail passed to ChatActivity. The extras are removed from the activity's
        // intent, so a later onCreateView under the same activity does not open that chat again.
        if (getActivity().getIntent().hasExtra(Constant.SINGLE_CHAT)) {
            ChatBuddyDetail chatBuddyDetail = new ChatBuddyDetail();
            chatBuddyDetail.setId(getActivity().getIntent().getStringExtra(Constant.SENDER_ID));
            chatBuddyDetail.setName(getActivity().getIntent().getStringExtra(Constant.SENDER_NAME));
            chatBuddyDetail.setImage(getActivity().getIntent().getStringExtra(Constant.SENDER_IMAGE));
            getActivity().getIntent().removeExtra(Constant.SINGLE_CHAT);
            getActivity().getIntent().removeExtra(Constant.SENDER_ID);
            getActivity().getIntent().removeExtra(Constant.SENDER_NAME);
            getActivity().getIntent().removeExtra(Constant.SENDER_IMAGE);
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra(Constant.BUDDY, chatBuddyDetail);
            startActivity(intent);
        }
        searchMessageEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Rebuilds the shown list from the unfiltered copy on every edit. The trimmed text is
            // matched as a case-insensitive substring of each name: " al " keeps Alice and Sally
            // and drops Bob, and an empty box restores every row. The copy is only read here, so
            // filtering never loses rows.
            public void afterTextChanged(Editable s) {
                String text = searchMessageEt.getText().toString().trim();
                messages.clear();
                if (text.length() == 0) {
                    messages.addAll(messagesClone);
                } else {
                    for (int i = 0; i < messagesClone.size(); i++) {
                        if ((messagesClone.get(i).getName().toLowerCase()).contains(text.toLowerCase())) {
                            messages.add(messagesClone.get(i));
                        }
                    }
                }
                messageAdapter.notifyDataSetChanged();
                recyclerView.invalidate();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen returns, it sets MainActivity's shared title bar to the messages
        // title and hides the location search. The notification screen changes the same views.
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.title_tv.setVisibility(View.VISIBLE);
        mainActivity.search_location_et.setVisibility(View.GONE);
        mainActivity.title_tv.setText(getString(R.string.messages));
    }

    /*** DATABASE LISTENERS****/
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
        Log.d("onChildAdded", ">>" + dataSnapshot.getValue().toString());
        // Only map values are parsed, and the child keyed Group is skipped. Any exception while
        // parsing or updating is printed and the event is dropped.
        if (dataSnapshot.getValue().getClass() == HashMap.class) {
            boolean isGroupChat = dataSnapshot.getKey().equals("Group");
            try {
                if (!isGroupChat) {
                    LastMessageFirebase lastMessageFirebase = new LastMessageFirebase();
                    lastMessageFirebase.fromMap((HashMap<String, Object>) dataSnapshot.getValue());
                    if (lastMessageHelpter.insertLastMessage(lastMessageFirebase) != 0) {
                        // Already stored: replace the existing conversation entry, looked up in
                        // the unfiltered rows and removed from both lists.
                        for (int i = 0; i < messagesClone.size(); i++) {
                            // A row matches when either party of the message is the row's id,
                            // because each row is keyed by the other party.
                            // messagesClone.remove(i) returns the removed Message, which is then
                            // removed from messages too. It may already be absent there if a
                            // search filtered it out.
                            if (lastMessageFirebase.getSender_id().equals(messagesClone.get(i).getId()) || lastMessageFirebase.getReciver_Id().equals(messagesClone.get(i).getId())) {
                                messages.remove(messagesClone.remove(i));
                                // The new row is keyed by the other party. If u1 sent to u2 and u1
                                // is the stored user id, the row takes u2's id, image and name;
                                // otherwise it takes the sender's.
                                if (lastMessageFirebase.getSender_id().equals(PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) {
                                    messages.add(new Message(lastMessageFirebase.getReciver_Id(), lastMessageFirebase.getReciver_img(), lastMessageFirebase.getReciver_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                                } else {
                                    messages.add(new Message(lastMessageFirebase.getSender_id(), lastMessageFirebase.getSender_img(), lastMessageFirebase.getSender_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                                }
                                lastMessageHelpter.insertLastMessage(lastMessageFirebase);
                                // The row just appended to messages is the new one. Adding it to
                                // the copy keeps both lists holding the same object, and both are
                                // then sorted by Message's own ordering.
                                messagesClone.add(messages.get(messages.size() - 1));
                                Collections.sort(messages);
                                Collections.sort(messagesClone);
                                messageAdapter.notifyDataSetChanged();
                                // The first row shown reveals the search box and hides the
                                // empty-list alert.
                                if (messages.size() > 0) {
                                    searchMessageEt.setVisibility(View.VISIBLE);
                                    alert_tv.setVisibility(View.GONE);
                                }
                                // Returning stops at the first match, after the copy has been
                                // changed under the running index.
                                return;
                            }
                        }
                        // A stored conversation with no matching row in the unfiltered list is
                        // dropped without adding one.
                        return;
                    } else if (lastMessageFirebase.getSender_id().equals(PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) {
                        // A conversation not yet stored becomes a new row, keyed by the other
                        // party as in the replace path above.
                        messages.add(new Message(lastMessageFirebase.getReciver_Id(), lastMessageFirebase.getReciver_img(), lastMessageFirebase.getReciver_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                    } else {
                        messages.add(new Message(lastMessageFirebase.getSender_id(), lastMessageFirebase.getSender_img(), lastMessageFirebase.getSender_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                    }
                    messagesClone.add(messages.get(messages.size() - 1));
                    Collections.sort(messages);
                    Collections.sort(messagesClone);
                    messageAdapter.notifyDataSetChanged();
                    recyclerView.invalidate();
                    if (messages.size() > 0) {
                        searchMessageEt.setVisibility(View.VISIBLE);
                        alert_tv.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        Log.d("onChildChanged", ">>" + dataSnapshot.getValue().toString());
        Log.d("onChildChanged", ">>" + String.valueOf(dataSnapshot.getValue().getClass()));
        LastMessageFirebase lastMessageFirebase = new LastMessageFirebase();
        // A matching row goes through the same replace steps as in onChildAdded: it is removed
        // from both lists, a new row keyed by the other party is appended, the message is saved
        // with insertLastMessage and both lists are re-sorted. Exceptions here are not caught.
        if (dataSnapshot.getValue().getClass() == HashMap.class && !dataSnapshot.getKey().equals("Group")) {
            lastMessageFirebase.fromMap((HashMap<String, Object>) dataSnapshot.getValue());
            // A change only replaces an existing row, looked up in the unfiltered rows and removed
            // from both lists. A changed conversation that has no row there is ignored.
            for (int i = 0; i < messagesClone.size(); i++) {
                if (lastMessageFirebase.getSender_id().equals(messagesClone.get(i).getId()) || lastMessageFirebase.getReciver_Id().equals(messagesClone.get(i).getId())) {
                    messages.remove(messagesClone.remove(i));
                    if (lastMessageFirebase.getSender_id().equals(PreferenceUserUtil.getObj(getActivity()).getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID))) {
                        messages.add(new Message(lastMessageFirebase.getReciver_Id(), lastMessageFirebase.getReciver_img(), lastMessageFirebase.getReciver_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                    } else {
                        messages.add(new Message(lastMessageFirebase.getSender_id(), lastMessageFirebase.getSender_img(), lastMessageFirebase.getSender_Name(), lastMessageFirebase.getMessage(), lastMessageFirebase.getTimestamp(), lastMessageFirebase.getUnReadCount()));
                    }
                    lastMessageHelpter.insertLastMessage(lastMessageFirebase);
                    messagesClone.add(messages.get(messages.size() - 1));
                    Collections.sort(messages);
                    Collections.sort(messagesClone);
                    messageAdapter.notifyDataSetChanged();
                    if (messages.size() > 0) {
                        searchMessageEt.setVisibility(View.VISIBLE);
                        alert_tv.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Removals, moves and cancellation are not handled, so a conversation deleted in Firebase
     * stays in both lists.
     */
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
    public void onDestroy() {
        // The listener is removed from the same last_message path it was attached to. Cancelling
        // the load keeps a late onNext from attaching it after the fragment is gone.
        databaseReference.child("last_message").child(preferenceUserUtil.getPreferenceStringData(PreferenceUserUtil.KEY_USER_ID)).removeEventListener(this);
        if (!backgroundTask.isUnsubscribed()) {
            backgroundTask.unsubscribe();
        }
        super.onDestroy();
    }
}
