/*
 * Parses a JSON array of vitrin sections in the background and stores them with ObjectBox. Each
 * section becomes a VitrinTable row, the items of non-genre sections are inserted or updated as
 * MovieTable rows, and the items of a "genres" section become new GenresTable rows. Before
 * writing, it deletes the VitrinTable rows of the same vitrin type and every GenresTable row, so
 * each run replaces those stored sections. Callers pass the JSON text as the first argument and
 * the vitrin type as the second. The listener is called on the main thread once the work ends,
 * even when the JSON could not be parsed, because doInBackground catches and prints those
 * exceptions.
 */
package com.garletor.android.Async;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garletor.android.Entities.GenresTable;
import com.garletor.android.Entities.MovieTable;
import com.garletor.android.Entities.MovieTable_;
import com.garletor.android.Entities.VitrinTable;
import com.garletor.android.Entities.VitrinTable_;
import com.garletor.android.Interfaces.PostExecuteListener;
import com.garletor.android.app.AppConfig;
import com.garletor.android.helper.func;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class populateVitrinData extends AsyncTask<String, Void, Void> {
    /**
     * Optional callback; onPostExecute skips it when null.
     */
    public PostExecuteListener listener = null;
    public BoxStore boxStore;


    public populateVitrinData(PostExecuteListener postExecuteListener, BoxStore boxStore) {
        this.listener = postExecuteListener;
        this.boxStore = boxStore;
    }

    @Override
    public Void doInBackground(String... strings) {
        String data = func.fixEncoding(strings[0]);
        int vitrin_type = 0;
        JSONArray items_arr;
        JSONArray sub_items_arr;
        JSONObject typeObj;
        JSONObject _itemObj;
        MovieTable tmpItemTable;

        // If the second argument is missing or not a number, the exception is printed and
        // vitrin_type stays 0, so rows are filed under type 0.
        try {
            vitrin_type = Integer.parseInt(strings[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            items_arr = new JSONArray(data);

            // An empty array deletes nothing, so the rows already stored are kept.
            if (items_arr.length() > 0) {

                Box<VitrinTable> vitrinTableBox = null;
                Box<MovieTable> movieTableBox = null;
                Box<GenresTable> genresTableBox = null;

                vitrinTableBox = boxStore.boxFor(VitrinTable.class);
                movieTableBox = boxStore.boxFor(MovieTable.class);
                genresTableBox = boxStore.boxFor(GenresTable.class);


                // The deletes run before any insert and outside a transaction, so an exception
                // later in the loop leaves them deleted, with only the sections handled before it
                // stored.
                vitrinTableBox.query().equal(VitrinTable_.vitrin_type, vitrin_type).build().remove();
                // Genres are cleared whatever the vitrin type, so the last run that held a genres
                // section sets the full genre list.
                genresTableBox.query().build().remove();

                VitrinTable tmpTable;

                for (int i = 0; i < items_arr.length(); i++) {
                    typeObj = items_arr.getJSONObject(i);
                    // Each section starts with no ids, so a genres section or one without items
                    // stores an empty list, not the ids of the section before it.
                    String[] item_ids = new String[0];


                    if (!typeObj.optString("type", "").equals("genres")) {
                        sub_items_arr = typeObj.optJSONArray("items");
                        if (sub_items_arr != null && sub_items_arr.length() > 0) {
                            item_ids = new String[sub_items_arr.length()];
                            for (int j = 0; j < sub_items_arr.length(); j++) {
                                // Maps the vitrin type to the stored item type: TYPE_MOVIE gives
                                // "movie", TYPE_TV gives "tv", and any other value gives "". It is
                                // used only for new rows.
                                String item_type = (vitrin_type == AppConfig.TYPE_MOVIE ? "movie" : (vitrin_type == AppConfig.TYPE_TV ? "tv" : ""));
                                _itemObj = sub_items_arr.optJSONObject(j);
                                // A missing id is recorded as "0".
                                item_ids[j] = _itemObj.optInt("id", 0) + "";

                                // Looks up an existing movie by post_id so that repeated runs
                                // update rows instead of adding duplicates. findFirst returns null
                                // when there is no match.
                                tmpItemTable = movieTableBox.query().equal(MovieTable_.post_id, _itemObj.optInt("id", 0)).build().findFirst();
                                if (tmpItemTable == null) {
                                    tmpItemTable = new MovieTable(_itemObj.optInt("id", 0),
                                            _itemObj.optString("title", ""),
                                            _itemObj.optString("cover_url", ""),
                                            _itemObj.optString("rate", ""),
                                            _itemObj.optString("votes", ""),
                                            _itemObj.optString("year", ""),
                                            _itemObj.optString("quality", ""),
                                            _itemObj.optString("genre", ""),
                                            _itemObj.optString("lang", ""),
                                            _itemObj.optString("likes", ""),
                                            item_type,
                                            _itemObj.optString("trailer_url", ""));

                                    movieTableBox.put(tmpItemTable);
                                } else {
                                    // The update path rewrites the display fields but leaves likes
                                    // and the stored item type as they were.
                                    tmpItemTable.setTitle(_itemObj.optString("title", ""));
                                    tmpItemTable.setCover_url(_itemObj.optString("cover_url", ""));
                                    tmpItemTable.setRate(_itemObj.optString("rate", ""));
                                    tmpItemTable.setVotes(_itemObj.optString("votes", ""));
                                    tmpItemTable.setQuality(_itemObj.optString("quality", ""));
                                    tmpItemTable.setYear(_itemObj.optString("year", ""));
                                    tmpItemTable.setGenre(_itemObj.optString("genre", ""));
                                    tmpItemTable.setLang(_itemObj.optString("lang", ""));
                                    tmpItemTable.setTrailer_url(_itemObj.optString("trailer_url", ""));

                                    movieTableBox.put(tmpItemTable);

                                }

                            }

                        }
                    } else {
                        sub_items_arr = typeObj.optJSONArray("items");
                        if (sub_items_arr != null && sub_items_arr.length() > 0) {
                            List<GenresTable> _tmp_items_table = new ArrayList<>();

                            for (int j = 0; j < sub_items_arr.length(); j++) {
                                _itemObj = sub_items_arr.optJSONObject(j);
                                _tmp_items_table.add(new GenresTable(_itemObj.optString("name", ""), _itemObj.optString("slug", ""), _itemObj.optString("image", "")));
                            }
                            // A failed genres put is only printed, and the section's VitrinTable
                            // row is still written below.
                            try {
                                genresTableBox.put(_tmp_items_table);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Every section gets a row, genres included. items joins the ids with "-", so
                    // ids 12 and 7 give "12-7", and a genres section or one with no items gives
                    // "".
                    tmpTable = new VitrinTable(vitrin_type, typeObj.optInt("id", 0), typeObj.optString("title", ""), typeObj.optString("type", ""), typeObj.optString("url", ""), typeObj.optString("linkto", ""));
                    tmpTable.items = TextUtils.join("-", item_ids);
                    vitrinTableBox.put(tmpTable);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onPostexecute();
        }
    }

}
