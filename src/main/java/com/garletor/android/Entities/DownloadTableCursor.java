/*
 * Writes DownloadTable objects into an ObjectBox store. Each field is mapped to the property id
 * that DownloadTable_ declares, and the values are sent through a chain of collect calls that
 * ObjectBox joins into one record. put sends the twelve String fields in three batches of four,
 * then sends the numeric fields with the completing flag, and copies the returned id back into the
 * entity. The nested factory is the one DownloadTable_ hands to ObjectBox, so ObjectBox can build
 * this cursor for a transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class DownloadTableCursor extends Cursor<DownloadTable> {
    /**
     * Shared with DownloadTable_, so getId here and ObjectBox's own id lookups read entity.id in
     * the same way.
     */
    public final static DownloadTable_.DownloadTableIdGetter idGetter = DownloadTable_.idGetter;

    /**
     * Each column constant holds a property's model id, which is the third Property constructor
     * argument, not its ordinal. For example, dlSpeedColumn is 18 while dl_speed sits at ordinal
     * 12. Renumbering a property in DownloadTable_ changes where put writes it.
     */
    public final static int postIdColumn = DownloadTable_.post_id.id;
    public final static int postTypeColumn = DownloadTable_.post_type.id;
    public final static int statusColumn = DownloadTable_.status.id;
    public final static int downloadIdColumn = DownloadTable_.download_id.id;
    public final static int urlColumn = DownloadTable_.url.id;
    public final static int qualityColumn = DownloadTable_.quality.id;
    public final static int titleColumn = DownloadTable_.title.id;
    public final static int genresColumn = DownloadTable_.genres.id;
    public final static int rateColumn = DownloadTable_.rate.id;
    public final static int fileSizeColumn = DownloadTable_.file_size.id;
    public final static int dledSizeColumn = DownloadTable_.dled_size.id;
    public final static int dlSpeedColumn = DownloadTable_.dl_speed.id;
    public final static int seasonColumn = DownloadTable_.season.id;
    public final static int episodeColumn = DownloadTable_.episode.id;
    public final static int passPhraseColumn = DownloadTable_.pass_phrase.id;
    public final static int imageColumn = DownloadTable_.image.id;
    public final static int percentColumn = DownloadTable_.percent.id;

    public DownloadTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DownloadTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DownloadTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(DownloadTable entity) {
        String post_type = entity.post_type;
        // A column id of 0 tells the collect call to skip that slot, so a null string is left out
        // of the record rather than stored. The same test guards every string field below.
        int __id2 = post_type != null ? postTypeColumn : 0;
        String url = entity.url;
        int __id3 = url != null ? urlColumn : 0;
        String quality = entity.quality;
        int __id4 = quality != null ? qualityColumn : 0;
        String title = entity.title;
        int __id5 = title != null ? titleColumn : 0;

        // PUT_FLAG_FIRST opens the multi-call put. The key is passed as 0 because only the final
        // call carries entity.id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, post_type, __id3, url, __id4, quality, __id5, title);

        String genres = entity.genres;
        int __id6 = genres != null ? genresColumn : 0;
        String rate = entity.rate;
        int __id7 = rate != null ? rateColumn : 0;
        String file_size = entity.file_size;
        int __id8 = file_size != null ? fileSizeColumn : 0;
        String dled_size = entity.dled_size;
        int __id9 = dled_size != null ? dledSizeColumn : 0;

        // A flags value of 0 marks a middle call: it adds four more strings to the put that is
        // already open.
        collect400000(cursor, 0, 0, __id6, genres, __id7, rate, __id8, file_size, __id9, dled_size);

        String dl_speed = entity.dl_speed;
        int __id10 = dl_speed != null ? dlSpeedColumn : 0;
        String episode = entity.episode;
        int __id11 = episode != null ? episodeColumn : 0;
        String pass_phrase = entity.pass_phrase;
        int __id12 = pass_phrase != null ? passPhraseColumn : 0;
        String image = entity.image;
        int __id13 = image != null ? imageColumn : 0;

        collect400000(cursor, 0, 0, __id10, dl_speed, __id11, episode, __id12, pass_phrase, __id13, image);

        // All strings have already been sent, so the three string slots and the byte-array slot
        // are empty here. The three long slots take post_id, status and download_id. The first int
        // slot takes season, the other two int slots and the float slot are unused, and the double
        // slot takes percent. PUT_FLAG_COMPLETE ends the put and returns the stored id.
        long __id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                postIdColumn, entity.post_id, statusColumn, entity.status, downloadIdColumn, entity.download_id,
                seasonColumn, entity.season, 0, 0, 0, 0, 0, 0.0F, percentColumn, entity.percent);
        // Copying the id back means a later put of the same object targets this record.
        entity.id = __id;
        return __id;
    }

    @Internal
    public static final class DownloadTableCursorFactory implements CursorFactory<DownloadTable> {
        @Override
        public Cursor<DownloadTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DownloadTableCursor(tx, cursor, boxStore);
        }
    }
}
