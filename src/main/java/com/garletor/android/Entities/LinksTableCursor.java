/*
 * Writes LinksTable objects into ObjectBox in three collect calls. Two calls carry the eight
 * String fields, four at a time: the first under PUT_FLAG_FIRST and the second with flags 0. A
 * final long-only call adds type, movie_id and selected under PUT_FLAG_COMPLETE and returns the
 * stored id, which is copied back into the entity. The nested factory lets ObjectBox build this
 * cursor per transaction.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;

public final class LinksTableCursor extends Cursor<LinksTable> {
    public final static LinksTable_.LinksTableIdGetter idGetter = LinksTable_.__ID_GETTER;

    public final static int linkColumn = LinksTable_.link.id;
    public final static int qualityColumn = LinksTable_.quality.id;
    public final static int formatColumn = LinksTable_.format.id;
    public final static int decoderColumn = LinksTable_.decoder.id;
    public final static int encoderColumn = LinksTable_.encoder.id;
    public final static int sizeColumn = LinksTable_.size.id;
    public final static int screenshotColumn = LinksTable_.screenshot.id;
    public final static int passPhraseColumn = LinksTable_.pass_phrase.id;
    public final static int typeColumn = LinksTable_.type.id;
    public final static int movieIdColumn = LinksTable_.movie_id.id;
    public final static int selectedColumn = LinksTable_.selected.id;

    public LinksTableCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LinksTable_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LinksTable entity) {
        return idGetter.getId(entity);
    }

    /**
     * @return The ID of the inserted entity.
     */
    @Override
    public final long put(LinksTable entity) {
        String link = entity.link;
        // Column id 0 makes ObjectBox skip a slot, so a null string is not stored. The same test
        // guards all eight strings.
        int __id2 = link != null ? linkColumn : 0;
        String quality = entity.quality;
        int __id3 = quality != null ? qualityColumn : 0;
        String format = entity.format;
        int __id4 = format != null ? formatColumn : 0;
        String decoder = entity.decoder;
        int __id5 = decoder != null ? decoderColumn : 0;

        // Opens the put with link, quality, format and decoder. The key is 0 because only the last
        // call carries entity.id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id2, link, __id3, quality, __id4, format, __id5, decoder);

        String encoder = entity.encoder;
        int __id6 = encoder != null ? encoderColumn : 0;
        String size = entity.size;
        int __id7 = size != null ? sizeColumn : 0;
        String screenshot = entity.screenshot;
        int __id8 = screenshot != null ? screenshotColumn : 0;
        String pass_phrase = entity.pass_phrase;
        int __id9 = pass_phrase != null ? passPhraseColumn : 0;

        // A flags value of 0 continues the open put with encoder, size, screenshot and
        // pass_phrase.
        collect400000(cursor, 0, 0, __id6, encoder, __id7, size, __id8, screenshot, __id9, pass_phrase);

        // collect004000 takes four long slots. They carry type, movie_id and selected as 1 or 0,
        // and the fourth slot is unused. PUT_FLAG_COMPLETE closes the put and returns the id.
        long __id = collect004000(cursor, entity.id, PUT_FLAG_COMPLETE, typeColumn, entity.type, movieIdColumn,
                entity.movie_id, selectedColumn, (long) (entity.selected ? 1 : 0), 0, 0);
        // Copying the id back makes a later put of this object target the same record.
        entity.id = __id;
        return __id;
    }

    @Internal
    public static final class LinksTableCursorFactory implements CursorFactory<LinksTable> {
        @Override
        public Cursor<LinksTable> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LinksTableCursor(tx, cursor, boxStore);
        }
    }
}
