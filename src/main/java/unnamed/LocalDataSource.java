package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.misaria.sdk.internal.apimodels.ProjectConfigResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.core.Maybe;

/**
 * The voice assistant's data on the device, in its own SQLite database: the versions of each kind
 * of data, the project config, the language list, the screen interactions and each language's
 * audio messages. Saves run at once on the calling thread; reads are Maybes that run when
 * subscribed to.
 */
public final class LocalDataSource {

    private static final String DB_NAME = "misaria_assistant.db";
    private static final int DB_VERSION = 1;
    private static Helper helper;

    public LocalDataSource(Context context) {
        synchronized (LocalDataSource.class) {
            if (helper == null) {
                helper = new Helper(context.getApplicationContext());
            }
        }
    }

    // ---------- saves ----------

    /** A null version removes the stored one. */
    public void saveVersion(String key, Float version) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (version == null) {
            db.delete("versions", "data_key = ?", new String[]{key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("data_key", key);
        values.put("version", version);
        db.insertWithOnConflict("versions", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Replaces the messages of the language. */
    public void saveAudioDetails(List<AudioDetail> audioDetails, String language) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("audio_detail", "language = ?", new String[]{language});
            for (AudioDetail detail : audioDetails) {
                ContentValues values = new ContentValues();
                values.put("language", language);
                values.put("audio_key", detail.getAudioKey());
                values.put("type", detail.getType());
                values.put("content", detail.getContent());
                db.insert("audio_detail", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the language list, keeping its order. */
    public void saveLanguageMeta(List<LanguageMeta> languages) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("language_meta", null, null);
            for (LanguageMeta language : languages) {
                ContentValues values = new ContentValues();
                values.put("language_code", language.getLanguageCode());
                values.put("name", language.getName());
                values.put("native_name", language.getNativeName());
                values.put("type", language.getType());
                db.insert("language_meta", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces all screen interactions. */
    public void saveScreenInteractions(List<ScreenInteraction> screenInteractions) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("screen_interaction", null, null);
            for (ScreenInteraction interaction : screenInteractions) {
                ContentValues values = new ContentValues();
                values.put("screen_name", interaction.getScreenName());
                values.put("state", interaction.getState() == null ? "" : interaction.getState());
                values.put("view_id", interaction.getViewId());
                values.put("audio_key", interaction.getAudioKey());
                values.put("step_order", interaction.getOrder());
                db.insert("screen_interaction", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Replaces the stored project config; the value is its row id. */
    public Maybe<Long> saveProjectConfig(final ProjectConfigResponse.ProjectConfig config) {
        return Maybe.fromCallable(new Callable<Long>() {
            @Override
            public Long call() {
                ContentValues values = new ContentValues();
                values.put("id", 1);
                values.put("schema_version", config.schemaVersion);
                values.put("config", config.json);
                return helper.getWritableDatabase().insertWithOnConflict("project_config", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
        });
    }

    // ---------- reads ----------

    /** No value when none is stored under key. */
    public Maybe<Float> getVersion(final String key) {
        return Maybe.fromCallable(new Callable<Float>() {
            @Override
            public Float call() {
                return readFloat("SELECT version FROM versions WHERE data_key = ?", key);
            }
        });
    }

    /** The schema version of the stored project config; no value when none is stored. */
    public Maybe<Float> getProjectConfigVersion() {
        return Maybe.fromCallable(new Callable<Float>() {
            @Override
            public Float call() {
                return readFloat("SELECT schema_version FROM project_config WHERE id = 1");
            }
        });
    }

    /** The stored project config's JSON; no value when none is stored. */
    public Maybe<String> getProjectConfig() {
        return Maybe.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT config FROM project_config WHERE id = 1", null)) {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            }
        });
    }

    public Maybe<Integer> getLanguageMetaCount() {
        return Maybe.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "language_meta");
            }
        });
    }

    public Maybe<List<LanguageMeta>> getLanguageMeta() {
        return Maybe.fromCallable(new Callable<List<LanguageMeta>>() {
            @Override
            public List<LanguageMeta> call() {
                List<LanguageMeta> languages = new ArrayList<>();
                try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                        "SELECT language_code, name, native_name, type FROM language_meta ORDER BY rowid", null)) {
                    while (cursor.moveToNext()) {
                        languages.add(new LanguageMeta(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                    }
                }
                return languages;
            }
        });
    }

    /** The languages whose audio data version is stored. */
    public Maybe<List<LocalLanguage>> getLanguages() {
        return Maybe.fromCallable(new Callable<List<LocalLanguage>>() {
            @Override
            public List<LocalLanguage> call() {
                List<LocalLanguage> languages = new ArrayList<>();
                String prefix = VersionKeys.forLanguage("");
                try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                        "SELECT data_key FROM versions WHERE substr(data_key, 1, ?) = ?",
                        new String[]{String.valueOf(prefix.length()), prefix})) {
                    while (cursor.moveToNext()) {
                        languages.add(new LocalLanguage(cursor.getString(0)));
                    }
                }
                return languages;
            }
        });
    }

    /**
     * The steps of a screen in a state (null for the screen's own tour), in order, each with its
     * message in the language; steps whose message the language lacks are left out.
     */
    public Maybe<List<InteractionResponse.InteractionItem>> getAssistantEntries(final String screenName, final String state, final String language) {
        return Maybe.fromCallable(new Callable<List<InteractionResponse.InteractionItem>>() {
            @Override
            public List<InteractionResponse.InteractionItem> call() {
                List<InteractionResponse.InteractionItem> items = new ArrayList<>();
                try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                        "SELECT si.view_id, ad.type, ad.content FROM screen_interaction si"
                                + " JOIN audio_detail ad ON ad.audio_key = si.audio_key AND ad.language = ?"
                                + " WHERE si.screen_name = ? AND si.state = ? ORDER BY si.step_order",
                        new String[]{String.valueOf(language), String.valueOf(screenName), state == null ? "" : state})) {
                    while (cursor.moveToNext()) {
                        items.add(new InteractionResponse.InteractionItem(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
                    }
                }
                return items;
            }
        });
    }

    /** How many audio messages of the language are stored. */
    public Maybe<Integer> getRecordCount(final String language) {
        return Maybe.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "audio_detail", "language = ?", new String[]{String.valueOf(language)});
            }
        });
    }

    private static Float readFloat(String sql, String... args) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(sql, args)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getFloat(0) : null;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE versions (data_key TEXT PRIMARY KEY, version REAL)");
            db.execSQL("CREATE TABLE project_config (id INTEGER PRIMARY KEY, schema_version REAL, config TEXT)");
            db.execSQL("CREATE TABLE language_meta (language_code TEXT, name TEXT, native_name TEXT, type TEXT)");
            db.execSQL("CREATE TABLE screen_interaction (screen_name TEXT, state TEXT, view_id TEXT, audio_key TEXT, step_order INTEGER)");
            db.execSQL("CREATE TABLE audio_detail (language TEXT, audio_key TEXT, type TEXT, content TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
