/*
 * Writes EpisodesTable objects into ObjectBox with two collect calls. The first carries four
 * strings under PUT_FLAG_FIRST. The second carries the remaining three strings and the numeric
 * fields under PUT_FLAG_COMPLETE, after which the returned id is copied back into the entity.
 * Column ids come from EpisodesTable_, and the nested factory lets ObjectBox create this cursor
 * per transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class EpisodesTableCursor extends Cursor<EpisodesTable> {
    public final static EpisodesTable_.EpisodesTableIdGetter idGetter = EpisodesTable_.idGetter;

    /**
     * These are property ids, not ordinals. For example, postIdColumn resolves to 8 and
     * passPhraseColumn to 11.
     */
    public final static int postIdColumn = EpisodesTable_.post_id.id;
    public final static int seasonNumberColumn = EpisodesTable_.season_number.id;
    public final static int episodeNumberColumn = EpisodesTable_.episode_number.id;
    public final static int typeColumn = EpisodesTable_.type.id;
    public final static int qualityColumn = EpisodesTable_.quality.id;
    public final static int codecColumn = EpisodesTable_.codec.id;
    public final static int formatColumn = EpisodesTable_.format.id;
    public final static int linkColumn = EpisodesTable_.link.id;
    public final static int passPhraseColumn = EpisodesTable_.pass_phrase.id;
    public final static int selectedColumn = EpisodesTable_.selected.id;

    public EpisodesTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, EpisodesTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(EpisodesTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(EpisodesTable entity) {
        String episode_number = entity.episode_number;
        // A null string yields column id 0, which makes ObjectBox skip that slot. EpisodesTable's
        // empty-string defaults keep this from happening unless a caller stores null.
        int __id2 = episode_number != null ? episodeNumberColumn : 0;
        String type = entity.type;
        int __id3 = type != null ? typeColumn : 0;
        String quality = entity.quality;
        int __id4 = quality != null ? qualityColumn : 0;
        String codec = entity.codec;
        int __id5 = codec != null ? codecColumn : 0;

        // Opens the put with episode_number, type, quality and codec. The key stays 0 until the
        // closing call.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, episode_number, __id3, type, __id4, quality, __id5, codec);

        String format = entity.format;
        int __id6 = format != null ? formatColumn : 0;
        String link = entity.link;
        int __id7 = link != null ? linkColumn : 0;
        String pass_phrase = entity.pass_phrase;
        int __id8 = pass_phrase != null ? passPhraseColumn : 0;

        // The three string slots take format, link and pass_phrase, and the byte-array slot is
        // unused. The three long slots take post_id, season_number and selected, which goes in as
        // 1 for true and 0 for false. Every int, float and double slot is zero.
        long __id = collect313311(cursor, entity.id, PUT_FLAG_COMPLETE, __id6, format, __id7, link, __id8, pass_phrase, 0, null,
                postIdColumn, entity.post_id, seasonNumberColumn, entity.season_number, selectedColumn, (long) (entity.selected ? 1 : 0),
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Copying the id back lets a later put of the same object target the record just written.
        entity.id = __id;
        return __id;
    }

    @Internal
    public static final class EpisodesTableCursorFactory implements CursorFactory<EpisodesTable> {
        @Override
        public Cursor<EpisodesTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new EpisodesTableCursor(tx, cursor, boxStore);
        }
    }
}
