/*
 * Shows the support conversation stored on the device and sends new messages to the server.
 * onAttach opens the SupportTable box. onCreateView loads every row into messages, reverses them
 * and binds them to a reverse-layout RecyclerView. While the fragment is resumed, a receiver
 * registered for the messaging service's custom broadcast calls reloadMessages, and onPause
 * unregisters it. The send button and the keyboard action both reject blank input before
 * sendMessage queues a Volley GET whose outcome goes to SupportSuccessListener and
 * SupportErrorListener.
 */
package com.garletor.android.view.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.garletor.android.Adapter.SupportRecyclerAdapter;
import com.garletor.android.Entities.SupportTable;
import com.garletor.android.R;
import com.garletor.android.Services.MyFireBaseMessagingService;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.MainActivity;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.SupportErrorListener;
import unnamed.SupportSuccessListener;

public class SupportFragment extends BaseFragment {
    public static String TAG = SupportFragment.class.getSimpleName();

    /**
     * Set in onAttach, so boxStore and supportBox are null until the fragment is attached;
     * onCreateView and reloadMessages both query supportBox.
     */
    public BoxStore boxStore;
    public Box<SupportTable> supportBox;

    /**
     * Created with no Looper argument, so it is bound to the thread that constructs the fragment;
     * passing it to registerReceiver makes onReceive run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Lets onPause unregister only what onResume registered, since unregistering a receiver that
     * is not registered throws IllegalArgumentException.
     */
    public boolean isReceiverRegistered = false;
    public boolean isComingFromProfile = false;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The null check runs first so equals is never called on a null action, and
                // isActive() keeps a broadcast from touching views when the fragment is not
                // active.
                if (intent.getAction() != null && intent.getAction().equals(MyFireBaseMessagingService.MY_CUSTOM_INTENT) && isActive()) {
                    reloadMessages(SupportFragment.this);
                }
            } catch (Exception e) {
                // Any failure during the reload is printed and swallowed, so a bad broadcast
                // cannot crash the app.
                e.printStackTrace();
            }
        }
    };

    public EditText messageInput;
    public ImageView sendButton;

    /**
     * The same list object is handed to the adapter, so reloadMessages refills it in place rather
     * than replacing it.
     */
    public List<SupportTable> messages;
    public RecyclerView recyclerView;
    public SupportRecyclerAdapter adapter;
    public ProgressBar progressBar;

    public LinearLayout noMessageLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        boxStore = AppController.getInstance().getBoxStore();
        supportBox = boxStore.boxFor(SupportTable.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Missing arguments or a missing key both leave the flag false.
            isComingFromProfile = getArguments().getBoolean("isComingFromProfile", false);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_fragment, container, false);

        view.setTag(TAG);

        RelativeLayout toolbarLayout = view.findViewById(R.id.toolbar_layout);
        messageInput = view.findViewById(R.id.comment_et);
        sendButton = view.findViewById(R.id.comment_send_btn);
        progressBar = view.findViewById(R.id.comment_progress);
        RelativeLayout newCommentLayout = view.findViewById(R.id.new_comment_layout);
        noMessageLayout = view.findViewById(R.id.no_message_layout);

        ImageView backbtn = view.findViewById(R.id.menu_btn_back);
        // Only when opened from the profile does the button show a chevron and go back; otherwise
        // setImageResource(0) clears the image and no click listener is attached.
        if (isComingFromProfile) {
            backbtn.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.yek_chevron_left, null));
            backbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) contextRef.get()).onBackPressed();
                }
            });
        } else {
            backbtn.setImageResource(0);
        }

        messages = new ArrayList<>();
        // Takes every stored row, unfiltered, in the order the query returns them.
        messages.addAll(supportBox.query().build().find());

        // Paired with the reverse layout below: if the query returns A, B, C, the list becomes C,
        // B, A, and position 0 (C) is drawn at the bottom, so the screen reads A, B, C top to
        // bottom with C nearest the input.
        Collections.reverse(messages);

        // An empty box shows the no-message layout instead of a blank list.
        if (messages.size() < 1) {
            noMessageLayout.setVisibility(View.VISIBLE);
        } else {
            noMessageLayout.setVisibility(View.GONE);
        }

        adapter = new SupportRecyclerAdapter(contextRef, messages);
        recyclerView = view.findViewById(R.id.support_recycler);
        // The third argument turns on reverseLayout, which stacks items from the bottom upward.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(contextRef.get(), LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is compared trimmed, as sendMessage sends it.
                if (messageInput.getText().toString().trim().equals("")) {
                    Toast.makeText(contextRef.get(), "متن پیام نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(SupportFragment.this);
                }
            }
        });

        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same check as the send button. It returns true for every action, so the editor
                // event is always consumed, even when the text is blank.
                if (messageInput.getText().toString().trim().equals("")) {
                    Toast.makeText(contextRef.get(), "متن پیام نمیتواند خالی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    sendMessage(SupportFragment.this);
                }
                return true;
            }
        });

        // Position 0 is the last returned row, so this shows the bottom of the conversation.
        recyclerView.scrollToPosition(0);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (isReceiverRegistered) {
            contextRef.get().unregisterReceiver(receiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // broadcast
        IntentFilter filter = new IntentFilter();
        filter.addAction(MyFireBaseMessagingService.MY_CUSTOM_INTENT);
        // Priority only orders delivery of ordered broadcasts; it has no effect on normal ones.
        filter.setPriority(999);
        contextRef.get().registerReceiver(receiver, filter, null, handler);
        isReceiverRegistered = true;

        // Runs after registration, so a logged-out user is sent to FeedbackFragment while the
        // receiver is already registered; onPause later removes it.
        if (!sessionManager.isLoggedIn()) {
            ((MainActivity) contextRef.get()).replaceFragment(new FeedbackFragment());
        }
    }

    /**
     * Static and given the fragment explicitly. It clears and refills the shared list, reverses it
     * to match onCreateView's ordering, scrolls to the newest row and toggles the empty-state
     * layout.
     */
    public static void reloadMessages(SupportFragment fragment) {
        fragment.messages.clear();
        fragment.messages.addAll(fragment.supportBox.query().build().find());
        fragment.adapter.notifyDataSetChanged();
        Collections.reverse(fragment.messages);

        fragment.recyclerView.scrollToPosition(0);

        if (fragment.messages.size() < 1) {
            fragment.noMessageLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.noMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress bar and hides the keyboard before building the request. The request runs
     * asynchronously on the app queue, and both listeners receive the fragment so they can update
     * its views.
     */
    public static void sendMessage(SupportFragment fragment) {
        String TAG_STRING_REQUEST = "support";

        fragment.progressBar.setVisibility(View.VISIBLE);
        func.hideKeyboard(((MainActivity) fragment.contextRef.get()));

        String url = "";
        try {

            String model = Build.MODEL;
            int apiVersion = Build.VERSION.SDK_INT;

            // Fields are joined with "|", for example "Pixel 4|30|3.3.8".
            String deviceInfo = model + "|" + apiVersion + "|3.3.8";

            // user_id, message and device_info are URL-encoded as UTF-8 so Persian text, spaces
            // and "&" survive in the query string.
            url = AppController.getInstance().getSessionManager().getKey_api_url() + "bot/support.php?user_id=" + URLEncoder.encode(fragment.sessionManager.getUserId() + "", "utf-8")
                    + "&message=" + URLEncoder.encode(fragment.messageInput.getText().toString().trim(), "utf-8")
                    + "&device_info=" + URLEncoder.encode(deviceInfo, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // GET with every value in the query string. The success and error listeners are separate
        // objects, each holding the fragment.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new SupportSuccessListener(fragment), new SupportErrorListener(fragment));


        // Adding request to request queue
        stringRequest.setShouldCache(false);
        // 10000 ms is the initial socket timeout, and a backoff multiplier of 1.0 keeps it
        // unchanged between attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, -1, 1.0f));
        AppController.getInstance().addToRequestQueue(stringRequest, TAG_STRING_REQUEST);

    }

    /**
     * Returns null before onCreateView has run.
     */
    public static ProgressBar getProgressBar(SupportFragment fragment) {
        return fragment.progressBar;
    }
}
