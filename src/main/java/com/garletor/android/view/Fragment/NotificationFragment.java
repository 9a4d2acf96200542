/*
 * Lists every stored notification from ObjectBox in a vertical list, showing a no-results layout
 * when there are none, with a back button that goes through MainActivity's back handling. Each
 * time the fragment pauses, all stored notifications are marked read and written back, whether or
 * not they were on screen.
 */
package com.garletor.android.view.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.NotificationRecyclerAdapter;
import com.garletor.android.Entities.NotificationTable;
import com.garletor.android.R;
import com.garletor.android.app.AppController;
import com.garletor.android.view.Activity.MainActivity;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends BaseFragment {

    public static String TAG = NotificationFragment.class.getSimpleName();

    public NotificationRecyclerAdapter notificationAdapter;
    public List<NotificationTable> notifications;
    public Box<NotificationTable> notificationBox;
    public LinearLayout noResLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty placeholder until onCreateView replaces it with the stored rows.
        notifications = new ArrayList<>();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The fade exit transition is applied only on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setExitTransition(new Fade());
        }

        View hostView = inflater.inflate(R.layout.notifications_fragment, container, false);
        hostView.setTag(TAG);

        notificationBox = AppController.getInstance().getBoxStore().boxFor(NotificationTable.class);

        RelativeLayout toolbarLayout = hostView.findViewById(R.id.toolbar_layout);
        noResLayout = hostView.findViewById(R.id.no_res_layout);

        // A query with no conditions returns every row in the box.
        notifications = notificationBox.query().build().find();
        RecyclerView notificationRecycler = hostView.findViewById(R.id.notifs_recycler);
        notificationRecycler.setLayoutManager(new LinearLayoutManager(contextRef.get(), RecyclerView.VERTICAL, false));
        notificationAdapter = new NotificationRecyclerAdapter(notifications, contextRef.get());
        notificationRecycler.setAdapter(notificationAdapter);

        // The back button assumes MainActivity hosts this fragment and delegates to its back
        // handling.
        hostView.findViewById(R.id.menu_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) contextRef.get()).onBackPressed();
            }
        });

        // The no-results layout is only ever made visible here; when rows exist it keeps the
        // visibility set in the layout file.
        if (notifications.size() == 0) {
            noResLayout.setVisibility(View.VISIBLE);
        }

        return hostView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Re-reads the store instead of using notifications, so rows saved after the view was
        // built are marked too.
        List<NotificationTable> notifies = AppController.getInstance().getBoxStore()
                .boxFor(NotificationTable.class)
                .query()
                .build()
                .find();

        for (NotificationTable item : notifies) {
            item.is_read = true;
        }

        // A single put writes all the changed rows back.
        AppController.getInstance().getBoxStore()
                .boxFor(NotificationTable.class).
                put(notifies);
    }
}
