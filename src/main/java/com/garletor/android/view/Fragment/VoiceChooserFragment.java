/*
 * A dialog that lists the audio languages passed in as one "-"-separated string, with duplicates
 * dropped, in a three-column grid. Tapping a language hands it to PlayerActivity.setVoiceLanguage
 * and dismisses the dialog. A tap on the main layout dismisses it without choosing.
 */
package com.garletor.android.view.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garletor.android.Adapter.VoiceRecyclerAdapter;
import com.garletor.android.R;
import com.garletor.android.helper.ItemClickSupport;
import com.garletor.android.view.Activity.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class VoiceChooserFragment extends BaseDialogFragment {
    public static String TAG = VoiceChooserFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public VoiceRecyclerAdapter adapter;

    public List<String> languages;

    /**
     * Stores the raw string; parsing and de-duplication happen in onCreate.
     */
    public static VoiceChooserFragment newInstance(String languages) {
        Bundle args = new Bundle();

        args.putString("languages", languages);

        VoiceChooserFragment fragment = new VoiceChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Always non-null, so the adapter gets an empty list when there are no arguments.
        languages = new ArrayList<>();
        if (getArguments() != null) {
            if (getArguments().getString("languages") != null) {

                // For example "fa-en-fa" splits into fa, en, fa. String.split drops trailing empty
                // pieces, so "fa-en-" yields only fa and en.
                String languageArr[] = getArguments().getString("languages").split("-");

                boolean flag;

                // A linear scan of the values kept so far; a value is added only on its first
                // appearance, so "fa-en-fa" leaves fa, en in that order.
                for (int i = 0; i < languageArr.length; i++) {

                    flag = false;
                    for (String s : languages) {

                        if (s.equals(languageArr[i])) {
                            flag = true;
                        }
                    }

                    if (!flag) {
                        languages.add(languageArr[i]);
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voice_chooser_fragment, container, false);

        view.setTag(TAG);

        recyclerView = view.findViewById(R.id.voice_recycler);
        adapter = new VoiceRecyclerAdapter(languages);

        recyclerView.setAdapter(adapter);
        // Three columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(contextRef.get(), 3));

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                ((PlayerActivity) contextRef.get()).setVoiceLanguage(languages.get(position));

                dismiss();
            }
        });

        // Taps that no child view consumes reach main_layout and close the dialog.
        view.findViewById(R.id.main_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }
}
