/*
 * Builds the ObjectBox store configuration for the app's twelve entities. builder() describes
 * every entity and property to a ModelBuilder, serializes that model to bytes, and passes the
 * bytes to a new BoxStoreBuilder along with each entity's generated info object, such as
 * NotificationTable_.__INSTANCE. The numeric ids declared here must agree with the ones the info
 * classes carry. For example, NotificationTable_ uses entity id 10 and property ids 1 to 4,
 * exactly as below. Callers get the builder back and finish creating the store themselves.
 */
package com.garletor.android.Entities;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * A ObjectBox representation of the database structure, used to create the database & access data.
 * Use {@link #builder()} to get started with ObjectBox.
 */
public class MyObjectBox {
    /**
     * Starts a new ModelBuilder on each call, so every returned builder is independent. All
     * entities must be added and closed with entityDone() before build() runs, because only what
     * was added by then ends up in the model bytes.
     */
    public static BoxStoreBuilder builder() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Records the highest entity id in the model. WatchTable is declared with id 13, the
        // largest of the entity ids used below (1 to 11, and 13).
        modelBuilder.lastEntityId(13, 3856376405300811892L);
        // Records the highest index id. Only MovieTable.post_id (index 1) and WatchTable.post_id
        // (index 4) declare indexes, and 4 is the larger.
        modelBuilder.lastIndexId(4, 5835261002177217477L);
        // No entity below declares a relation, so both the last relation id and its uid are zero.
        modelBuilder.lastRelationId(0, 0L);

        // GenresTable
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("GenresTable");
        // Entity id 4 with its uid; lastPropertyId repeats the id and uid of image, property 4,
        // the highest of the four properties here.
        entityBuilder.id(4, 1083050412207269940L).lastPropertyId(4, 4875262369308364662L);
        entityBuilder.flags(1);
        // Every entity's long id field uses type code 6 and flags(1). The string fields below use
        // code 9, the code that String fields such as NotificationTable.status get.
        entityBuilder.property("id", 6).id(1, 1303458561720566873L).flags(1);
        entityBuilder.property("name", 9).id(2, 1990187498531881401L);
        entityBuilder.property("slug", 9).id(3, 1957701189454997004L);
        entityBuilder.property("image", 9).id(4, 4875262369308364662L);
        entityBuilder.entityDone();

        // MovieTable
        entityBuilder = modelBuilder.entity("MovieTable");
        // Property ids do not follow listing order: type is 25, trailer_url 26 and saved_position
        // 27. All ids 1 to 27 are in use, so lastPropertyId 27 equals the property count.
        entityBuilder.id(2, 2836309722101347748L).lastPropertyId(27, 3469390778421774314L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 695738707249267119L).flags(1);
        // post_id is the only MovieTable property with an index (index id 1), and it is the only
        // one with flags(44) apart from WatchTable.post_id.
        entityBuilder.property("post_id", 5).id(2, 5378681340453149505L).flags(44).indexId(1, 3380568028931854374L);
        entityBuilder.property("type", 9).id(25, 1021553997423128329L);
        entityBuilder.property("title", 9).id(3, 4011989400122134064L);
        entityBuilder.property("cover_url", 9).id(4, 334519819171105507L);
        entityBuilder.property("trailer_url", 9).id(26, 1984046607028211219L);
        entityBuilder.property("rate", 9).id(5, 5837062915213944635L);
        entityBuilder.property("votes", 9).id(6, 6077075354042041322L);
        entityBuilder.property("year", 9).id(7, 2863212329924633132L);
        entityBuilder.property("quality", 9).id(8, 5513018162804974933L);
        entityBuilder.property("genre", 9).id(9, 5167872339345563202L);
        entityBuilder.property("lang", 9).id(10, 2230163996455976691L);
        entityBuilder.property("likes", 9).id(11, 7508301629319862660L);
        entityBuilder.property("summary", 9).id(12, 1761719863689631802L);
        entityBuilder.property("cast", 9).id(13, 4728798658916750701L);
        entityBuilder.property("director", 9).id(14, 236420696372198614L);
        entityBuilder.property("writer", 9).id(15, 1399574651129336489L);
        entityBuilder.property("composer", 9).id(16, 7304094591311819179L);
        entityBuilder.property("imdb_awards_won", 5).id(17, 3330374362205987058L).flags(4);
        entityBuilder.property("imdb_awards_nominee", 5).id(18, 1585837504709959902L).flags(4);
        entityBuilder.property("imdb_awards_golden_globe_won", 5).id(19, 3021235201893518422L).flags(4);
        entityBuilder.property("imdb_awards_golden_globe_nominee", 5).id(20, 4461436308668457538L).flags(4);
        entityBuilder.property("imdb_awards_oscar_won", 5).id(21, 310873044096530530L).flags(4);
        entityBuilder.property("imdb_awards_oscar_nominee", 5).id(22, 1038791632520716118L).flags(4);
        entityBuilder.property("imdb_top250", 5).id(23, 6652877419030266078L).flags(4);
        // saved_position uses code 6 like the id fields, while the counters above use 5.
        // bookmarked uses 1, the code that boolean fields such as NotificationTable.is_read get.
        entityBuilder.property("saved_position", 6).id(27, 3469390778421774314L).flags(4);
        entityBuilder.property("bookmarked", 1).id(24, 2661012520949535803L).flags(4);
        entityBuilder.entityDone();

        // EpisodesTable
        entityBuilder = modelBuilder.entity("EpisodesTable");
        // EpisodesTable's ids skip around in listing order (post_id 8, episode_number 9,
        // pass_phrase 11). lastPropertyId 11 is the highest, and ids 1 to 11 are all used.
        entityBuilder.id(6, 4730779822720804235L).lastPropertyId(11, 2859425951816477274L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2629305178544012641L).flags(1);
        entityBuilder.property("post_id", 5).id(8, 5356002213068643681L).flags(4);
        entityBuilder.property("season_number", 5).id(2, 1943811172537687760L).flags(4);
        // episode_number is declared with the string code 9, while season_number above uses the
        // integer code 5.
        entityBuilder.property("episode_number", 9).id(9, 5043915285018224767L);
        entityBuilder.property("type", 9).id(3, 231809515513316874L);
        entityBuilder.property("quality", 9).id(4, 7002527087300210750L);
        entityBuilder.property("codec", 9).id(5, 5260306642593308314L);
        entityBuilder.property("format", 9).id(6, 2333449689819686588L);
        entityBuilder.property("link", 9).id(7, 2938394963412670400L);
        entityBuilder.property("pass_phrase", 9).id(11, 2859425951816477274L);
        entityBuilder.property("selected", 1).id(10, 2569670362781058684L).flags(4);
        entityBuilder.entityDone();

        // VitrinTable
        entityBuilder = modelBuilder.entity("VitrinTable");
        // vitrin_type is listed second but carries property id 8, the value lastPropertyId
        // records. VitrinTableCursor reads each of these ids through VitrinTable_ when writing.
        entityBuilder.id(1, 4367287857968952137L).lastPropertyId(8, 8269200830390176207L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 288063715699152077L).flags(1);
        entityBuilder.property("vitrin_type", 5).id(8, 8269200830390176207L).flags(4);
        entityBuilder.property("vitrin_id", 5).id(2, 6714977480355344243L).flags(4);
        entityBuilder.property("title", 9).id(3, 7017089700078202991L);
        entityBuilder.property("type", 9).id(4, 5780572199701330579L);
        entityBuilder.property("url", 9).id(5, 5637475049222245948L);
        entityBuilder.property("linkto", 9).id(6, 9195556729822077465L);
        entityBuilder.property("items", 9).id(7, 4253611240210206312L);
        entityBuilder.entityDone();

        // LinksTable
        entityBuilder = modelBuilder.entity("LinksTable");
        // pass_phrase has id 12 yet is listed before type, movie_id and selected (ids 9 to 11), so
        // 12 is the highest id here.
        entityBuilder.id(3, 1125184924517309444L).lastPropertyId(12, 6576872743821432872L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 2646054044965834309L).flags(1);
        entityBuilder.property("link", 9).id(2, 2498273942249798641L);
        entityBuilder.property("quality", 9).id(3, 3502319409518206498L);
        entityBuilder.property("format", 9).id(4, 6770575232535856471L);
        entityBuilder.property("decoder", 9).id(5, 4742898289667947190L);
        entityBuilder.property("encoder", 9).id(6, 7920482707125837860L);
        entityBuilder.property("size", 9).id(7, 3379255101624986087L);
        entityBuilder.property("screenshot", 9).id(8, 8019989054913049978L);
        entityBuilder.property("pass_phrase", 9).id(12, 6576872743821432872L);
        // Here type is declared with integer code 5, unlike the string-coded type properties of
        // MovieTable, EpisodesTable and VitrinTable.
        entityBuilder.property("type", 5).id(9, 6924269793482288475L).flags(4);
        entityBuilder.property("movie_id", 5).id(10, 9030583313804721519L).flags(4);
        entityBuilder.property("selected", 1).id(11, 2636513714245825135L).flags(4);
        entityBuilder.entityDone();

        // WatchTable
        entityBuilder = modelBuilder.entity("WatchTable");
        // WatchTable holds entity id 13, the value lastEntityId records. Its property ids are 1, 2
        // and 4, so lastPropertyId is 4 with only three properties.
        entityBuilder.id(13, 3856376405300811892L).lastPropertyId(4, 558976180391113919L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 7378349034803432217L).flags(1);
        // Same flags(44) and index arrangement as MovieTable.post_id, using index id 4, the value
        // lastIndexId records.
        entityBuilder.property("post_id", 5).id(2, 2177846015532752794L).flags(44).indexId(4, 5835261002177217477L);
        entityBuilder.property("type", 9).id(4, 558976180391113919L);
        entityBuilder.entityDone();

        // DownloadTable
        entityBuilder = modelBuilder.entity("DownloadTable");
        // DownloadTable declares 18 properties, but lastPropertyId is 19. Id 17 is not used;
        // dl_speed and pass_phrase take 18 and 19.
        entityBuilder.id(7, 2851222404358682750L).lastPropertyId(19, 9185943131078469840L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1799307886341544548L).flags(1);
        entityBuilder.property("post_id", 5).id(2, 609793218754875921L).flags(4);
        entityBuilder.property("post_type", 9).id(3, 2515985063047841821L);
        entityBuilder.property("status", 5).id(4, 4944124479129299894L).flags(4);
        entityBuilder.property("download_id", 5).id(5, 5346717362447234263L).flags(4);
        entityBuilder.property("url", 9).id(6, 7639413961847741682L);
        entityBuilder.property("quality", 9).id(7, 7765453153147730589L);
        entityBuilder.property("title", 9).id(8, 4306655112693585860L);
        entityBuilder.property("genres", 9).id(9, 1856869993172193962L);
        entityBuilder.property("rate", 9).id(10, 1261375525708110704L);
        entityBuilder.property("file_size", 9).id(11, 3448444414389937953L);
        entityBuilder.property("dled_size", 9).id(12, 5833319460791698909L);
        entityBuilder.property("dl_speed", 9).id(18, 594242556243230325L);
        entityBuilder.property("season", 5).id(13, 3882597343984938363L).flags(4);
        entityBuilder.property("episode", 9).id(14, 7511495259546695397L);
        entityBuilder.property("pass_phrase", 9).id(19, 9185943131078469840L);
        entityBuilder.property("image", 9).id(15, 7012601524159795452L);
        // percent is the only property in the whole model declared with type code 8.
        entityBuilder.property("percent", 8).id(16, 1756013901965008686L).flags(4);
        entityBuilder.entityDone();

        // AdsTable
        entityBuilder = modelBuilder.entity("AdsTable");
        entityBuilder.id(9, 5807296478344941657L).lastPropertyId(6, 3221364126262246238L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6896666502522113557L).flags(1);
        entityBuilder.property("url", 9).id(2, 3649984631774743624L);
        entityBuilder.property("link", 9).id(3, 7139093229551235315L);
        entityBuilder.property("banner", 9).id(4, 2297556817431474393L);
        entityBuilder.property("duration", 5).id(5, 6347386123996696946L).flags(4);
        entityBuilder.property("is_played", 1).id(6, 3221364126262246238L).flags(4);
        entityBuilder.entityDone();

        // NotificationTable
        entityBuilder = modelBuilder.entity("NotificationTable");
        // Entity id 10 and property ids 1 to 4 equal NotificationTable_.__ENTITY_ID and the ids
        // passed to its Property constructors.
        entityBuilder.id(10, 3293073512570975757L).lastPropertyId(4, 7746265921466581371L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 6701389964855606870L).flags(1);
        entityBuilder.property("status", 9).id(2, 2228986927117197847L);
        entityBuilder.property("text", 9).id(3, 2403184900743975830L);
        entityBuilder.property("is_read", 1).id(4, 7746265921466581371L).flags(4);
        entityBuilder.entityDone();

        // BlogTable
        entityBuilder = modelBuilder.entity("BlogTable");
        // date is listed before image but has id 6, and is_read with id 7 is the highest.
        entityBuilder.id(11, 8555566284399897615L).lastPropertyId(7, 1192122072063557692L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 8243793454925031657L).flags(1);
        entityBuilder.property("content", 9).id(2, 9189676856662369038L);
        entityBuilder.property("title", 9).id(3, 7418136342931049790L);
        entityBuilder.property("date", 9).id(6, 8494328449487306754L);
        entityBuilder.property("image", 9).id(4, 4420390740642138094L);
        entityBuilder.property("post_id", 5).id(5, 1409490949538180387L).flags(4);
        entityBuilder.property("is_read", 1).id(7, 1192122072063557692L).flags(4);
        entityBuilder.entityDone();

        // SupportTable
        entityBuilder = modelBuilder.entity("SupportTable");
        // Entity id 8 matches SupportTable_.__ENTITY_ID, and property ids 1 to 3 match the ids in
        // SupportTable_'s Property definitions.
        entityBuilder.id(8, 7414624530904484969L).lastPropertyId(3, 1687083675790540270L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1990763364759439546L).flags(1);
        entityBuilder.property("content", 9).id(2, 8001727169545919505L);
        entityBuilder.property("sender", 5).id(3, 1687083675790540270L).flags(4);
        entityBuilder.entityDone();

        // CommentsTable
        entityBuilder = modelBuilder.entity("CommentsTable");
        // post_id is listed second but has id 4, the highest of the four, which lastPropertyId
        // repeats.
        entityBuilder.id(5, 7799556338656939387L).lastPropertyId(4, 6259879643919226497L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1841004774728283449L).flags(1);
        entityBuilder.property("post_id", 5).id(4, 6259879643919226497L).flags(4);
        entityBuilder.property("name", 9).id(2, 4884352824334769571L);
        entityBuilder.property("comment", 9).id(3, 1578914788490453319L);
        entityBuilder.entityDone();

        // Serializes everything declared above; the resulting bytes go unchanged to the
        // BoxStoreBuilder constructor.
        byte[] bytes = modelBuilder.build();
        BoxStoreBuilder builder = new BoxStoreBuilder(bytes);
        // Registers the generated info object of each entity named in the model: the same twelve
        // entities, one call each.
        builder.entity(GenresTable_.__INSTANCE);
        builder.entity(MovieTable_.__INSTANCE);
        builder.entity(EpisodesTable_.__INSTANCE);
        builder.entity(VitrinTable_.__INSTANCE);
        builder.entity(LinksTable_.__INSTANCE);
        builder.entity(WatchTable_.__INSTANCE);
        builder.entity(DownloadTable_.__INSTANCE);
        builder.entity(AdsTable_.__INSTANCE);
        builder.entity(NotificationTable_.__INSTANCE);
        builder.entity(BlogTable_.__INSTANCE);
        builder.entity(SupportTable_.__INSTANCE);
        builder.entity(CommentsTable_.__INSTANCE);
        // Returns the builder without building a store; creating the store is left to the caller.
        return builder;
    }

}
