/*
 * Searches a subtitle service for a movie and downloads a chosen result as that movie's subtitle
 * file. newInstance stores the query and post id as arguments, onCreate reads them back, and
 * onCreateView builds the list, wires the buttons and runs the first search. Each search clears
 * the shared subtitleItems list, posts the query and language, and refills the list from the JSON
 * answer, which the adapter shows after notifyDataSetChanged. A row click finds the movie's
 * folder, deletes any old subtitle.srt there and queues a download to that path, with the outcome
 * passed to SubtitleDownloadCallback.
 */
package com.garletor.android.view.Fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.OkHttpDownloader;
import com.garletor.android.Adapter.YeksubRecyclerAdapter;
import com.garletor.android.R;
import com.garletor.android.TOs.SubtitleListItem;
import com.garletor.android.app.AppController;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.helper.func;
import com.garletor.android.view.Activity.PlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.SubtitleDownloadCallback;

public class YeksubFragment extends BaseFragment {

    public static String TAG = YeksubFragment.class.getSimpleName ();

    /**
     * Text last searched for: it comes from the arguments, is replaced by the search button and
     * the editor action, and is reused by retry and the language toggle.
     */
    public String query = "";
    /**
     * Movie id from the arguments, 0 if absent; it also names the folder a new subtitle is saved
     * to.
     */
    public int postId;
    /**
     * Language code sent as "lang"; the selector toggles it between "per" and "eng".
     */
    public String language = "per";
    /** Counts the searches sent, so only the answer to the latest one is shown. */
    public int searchCount = 0;

    /**
     * Created in onCreateView and handed to the adapter, so search fills this same list in place
     * and then notifies the adapter; search cannot run before onCreateView.
     */
    public List <SubtitleListItem> subtitleItems;
    public YeksubRecyclerAdapter adapter;

    public FrameLayout progressLayout;
    public FrameLayout retryLayout;
    public EditText searchEditText;
    public TextView languageSelector;

    public static YeksubFragment newInstance (String query, int postId) {

        Bundle args = new Bundle ();
        args.putString ("query", query);
        args.putInt ("post_id", postId);
        YeksubFragment fragment = new YeksubFragment ();
        fragment.setArguments (args);
        return fragment;
    }

    /**
     * The list is emptied before the isActive check, so an inactive fragment still ends with an
     * empty list and sends no request.
     */
    public final void search (final String query) {
        subtitleItems.clear ();
        adapter.notifyDataSetChanged ();
        if (isActive ()) {
            // Example: two searches in a row take ids 1 and 2; if the first answer arrives after
            // the second was sent, searchCount is 2, so that answer is dropped.
            final int searchId = ++searchCount;
            if (contextRef != null && contextRef.get () != null) {
                progressLayout.setVisibility (View.VISIBLE);
                retryLayout.setVisibility (View.GONE);
            }
            AndroidNetworking
                    .post (AppController.getInstance ().getSessionManager ().getKey_api_url () + "app/yeksub/search.php")
                    .addBodyParameter ("q", query)
                    .addBodyParameter ("lang", language)
                    .build ().getAsJSONArray (new JSONArrayRequestListener () {
                @Override
                public void onResponse (JSONArray response) {
                    if (searchId != searchCount)
                        return;
                    progressLayout.setVisibility (View.GONE);
                    retryLayout.setVisibility (View.GONE);
                    // A null or empty answer hides both layouts and leaves the list empty, as it
                    // was cleared when the search began; no retry button is shown in that case.
                    if (response != null && response.length() > 0) {
                        subtitleItems.clear ();
                        for (int i = 0; i < response.length (); i++) {
                            JSONObject current = response.optJSONObject (i);
                            JSONObject subtitle = current.optJSONObject ("subtitle");
                            // An item with no nested "subtitle" object gets an empty link.
                            String link = subtitle != null ? subtitle.optString ("url", "") : "";
                            // Every item is tagged with the language active at response time,
                            // the one this latest request was sent with.
                            SubtitleListItem item = new SubtitleListItem (current.optString ("name", ""),
                                    link, language, "");
                            subtitleItems.add (item);
                        }
                        adapter.notifyDataSetChanged ();
                    }
                }

                @Override
                public void onError (ANError anError) {
                    if (searchId != searchCount)
                        return;
                    // A failed request swaps the spinner for the retry layout and shows a short
                    // toast.
                    progressLayout.setVisibility (View.GONE);
                    retryLayout.setVisibility (View.VISIBLE);
                    Toast.makeText (contextRef.get (), "خطا در جستجوی زیرنویس", Toast.LENGTH_SHORT).show ();
                }
            });
        }
    }

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // Without arguments, query stays "" and postId stays 0.
        if (getArguments () != null) {
            query = getArguments ().getString ("query");
            postId = getArguments ().getInt ("post_id", 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.yeksub_fragment, container, false);
        // The root view is tagged with TAG, the class's simple name.
        view.setTag (TAG);
        RecyclerView recyclerView = view.findViewById (R.id.subtitles_recycler);

        subtitleItems = new ArrayList<> ();
        adapter = new YeksubRecyclerAdapter (contextRef, subtitleItems);
        recyclerView.setAdapter (adapter);
        recyclerView.setLayoutManager (new LinearLayoutManager (contextRef.get (), LinearLayoutManager.VERTICAL, false));
        ItemClickSupport.addTo (recyclerView).setOnItemClickListener (new ItemClickSupport.OnItemClickListener () {
            @Override
            public void onItemClicked (RecyclerView recyclerView, int position, View v) {

                // Positions outside the list are ignored; the list can change under a click, since
                // each search clears it.
                if (position >= 0 && position < subtitleItems.size ()) {
                    final String link = subtitleItems.get (position).getLink ();

                    if (isActive ()) {

                        List <String> subtitleFolder = func.findMoviefolder (contextRef.get (), postId);

                        if (subtitleFolder == null || subtitleFolder.size () ==0)
                        {   // no movie folder yet, so create one in the default storage
                            // Example: with postId 42 the folder is "<default storage>/42"; mkdirs
                            // also creates any missing parent folders.
                            File appSpecificFolder = new File(sessionManager.getDefaultStorage() + "/" + postId);
                            appSpecificFolder.mkdirs();
                            subtitleFolder = new ArrayList<String>();
                            subtitleFolder.add(appSpecificFolder.getPath());
                        }

                        // When several folders are found, only the first is used.
                        final String subtitleDirectory = subtitleFolder.get (0);

                        if (contextRef != null && contextRef.get () != null) {

                            // The progress layout is shown only when the fragment is hosted by
                            // PlayerActivity.
                            if (contextRef.get () instanceof PlayerActivity) {
                                progressLayout.setVisibility (View.VISIBLE);
                                retryLayout.setVisibility (View.GONE);
                            }

                        }

                        String subtitleFile = subtitleDirectory + "/subtitle.srt";
                        // Any earlier subtitle.srt in the folder is removed before the new
                        // download targets the same path.
                        File file_delete = new File (subtitleFile);
                        if (file_delete.exists ()) {
                            file_delete.delete ();
                        }
                        // On API 21 and later the OkHttp downloader is used; older versions use
                        // the builder's default downloader.
                        DownloadManager downloadManager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? new DownloadManager.Builder ()
                                .context (contextRef.get ())
                                .downloader (OkHttpDownloader.create ())
                                .build ()
                                : new DownloadManager.Builder ()
                                .context (contextRef.get ())
                                .build ();
                        // One retry, two seconds apart. The destination path is
                        // "<folder>/subtitle.srt", the file deleted above.
                        DownloadRequest downloadRequest = new DownloadRequest.Builder ()
                                .url (AppController.getInstance ().getSessionManager ().getKey_api_url () + "/app/yeksub/download.php?subtitle=" + link)
                                .retryTime (1)
                                .retryInterval (2, TimeUnit.SECONDS)
                                .progressInterval (1, TimeUnit.SECONDS)
                                .destinationFilePath (subtitleDirectory + "/subtitle.srt")
                                .downloadCallback (new SubtitleDownloadCallback(YeksubFragment.this))
                                .build ();
                        // Queuing returns at once; success or failure reaches
                        // SubtitleDownloadCallback, which holds this fragment.
                        downloadManager.add (downloadRequest);
                    }

                }

            }
        });
        // These views are bound here, before the search at the end of this method, because search
        // shows and hides progressLayout and retryLayout.
        progressLayout = view.findViewById (R.id.progress_layout);
        languageSelector = view.findViewById (R.id.languageSelector);
        retryLayout = view.findViewById (R.id.retry_layout);
        searchEditText = view.findViewById (R.id.edit_text);
        view.findViewById (R.id.back_btn).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Back acts only when the host is PlayerActivity; otherwise the tap does nothing.
                if (contextRef != null && contextRef.get () != null && contextRef.get () instanceof PlayerActivity) {
                    ((PlayerActivity) contextRef.get ()).onBackPressed ();
                }
            }
        });
        view.findViewById (R.id.search_btn).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // The search button searches the typed text, and does nothing while it is empty;
                // retry has no such check.
                query = searchEditText.getText ().toString ();
                if (!query.equals ("")) {
                    // The stripped text is sent, while query keeps the text as typed.
                    search (func.strip_problematic_search_elements(query));
                }
            }
        });
        view.findViewById (R.id.retry_btn).setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Retries with whatever query the search button or editor action last stored,
                // stripped the same way.
                search (func.strip_problematic_search_elements(query));
            }
        });
        // The search box starts out showing the query passed in the arguments.
        searchEditText.setText (query);
        searchEditText.setOnEditorActionListener (new TextView.OnEditorActionListener () {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                // An editor action takes the typed text as the query, as the search button does.
                // Returning false keeps the default action handling.
                query = v.getText ().toString ();
                return false;
            }
        });
        languageSelector.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Any value other than "per" switches back to "per", so the toggle only ever
                // yields "per" or "eng".
                if (language.equals ("per")) {
                    language = "eng";
                    languageSelector.setText ("انگلیسی");
                    // Searching again bumps searchCount, so a pending answer for the old language
                    // is dropped.
                    search (query);
                } else {
                    language = "per";
                    languageSelector.setText ("فارسی");
                    search (query);
                }
            }
        });

        // The first search sends the argument query unchanged, without
        // strip_problematic_search_elements, as the language toggle does.
        search (query);

        return view;
    }

}
