/*
 * Stores one ConfigData in SQLite across five flat tables and reads it back into the same object
 * graph. Jisa rows own language rows and code rows through a shared COLUMN_JISA_ID value. Resource
 * rows own item rows through a shared COLUMN_RESOURCES_ID value. onStart creates the tables,
 * insert and selectAll write and rebuild the graph, and clear and deleteBy remove rows. Each write
 * method runs inside a single transaction on the connection from BaseSqlite.
 */
package com.alrazo.android.app.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrazo.android.app.models.ConfigData;
import com.alrazo.android.app.models.Item;
import com.alrazo.android.app.models.Jisa;
import com.alrazo.android.app.models.JisaResource;
import com.alrazo.android.app.models.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * Table and column names appear twice: once in these constants, used for reads, writes and
 * deletes, and once as literals in the CREATE statements. Renaming a column means changing both
 * places.
 */
public class ConfigDatabase extends BaseSqlite {

    private final String TABLE_JISAS = "TABLE_JISAS";
    private final String COLUMN_JISA_ID = "COLUMN_JISA_ID";
    /**
     * The constant's value drops the JISAS prefix so that it matches the column name created in
     * createJisasTable. Keep the two in step.
     */
    private final String COLUMN_JISA_IS_DEFAULT = "COLUMN_IS_DEFAULT";

    private final String TABLE_LANGUAGES = "TABLE_LANGUAGES";
    private final String COLUMN_LANGUAGES_IS_DEFAULT = "COLUMN_LANGUAGES_IS_DEFAULT";
    private final String COLUMN_LANGUAGES_HTTP_URL = "COLUMN_LANGUAGES_HTTP_URL";
    private final String COLUMN_LANGUAGES_SECURE_HTTP_URL = "COLUMN_LANGUAGES_SECURE_HTTP_URL";

    private final String TABLE_CODES = "TABLE_CODES";
    /**
     * Despite the LANGUAGES prefix, this column lives only in TABLE_CODES.
     */
    private final String COLUMN_LANGUAGES_CODE = "COLUMN_LANGUAGES_CODE";

    private final String TABLE_RESOURCES = "TABLE_RESOURCES";
    private final String COLUMN_RESOURCES_ID = "COLUMN_RESOURCES_ID";
    private final String COLUMN_RESOURCES_TEXT = "COLUMN_RESOURCES_TEXT";
    private final String COLUMN_RESOURCES_IS_DEFAULT = "COLUMN_RESOURCES_IS_DEFAULT";

    private final String TABLE_ITEMS = "TABLE_ITEMS";
    private final String COLUMN_ITEMS_KEY = "COLUMN_ITEMS_KEY";
    private final String COLUMN_ITEMS_VALUE = "COLUMN_ITEMS_VALUE";

    public ConfigDatabase(Context ctx) {
        super(ctx);
    }

    @Override
    protected void onStart() {

        SQLiteDatabase connection = getConnection();

        this.createJisasTable(connection);
        this.createLanguagesTable(connection);
        this.createLanguageCodesTable(connection);
        this.createResourcesTable(connection);
        this.createItemsTable(connection);
    }

    /**
     * Left empty because the schema is built in onStart instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * With no upgrade steps, a version change leaves the existing tables and data as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void createJisasTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        // COLUMN_JISA_ID is the primary key here, so a jisa id can appear only once in this table.
        // The child tables below declare no key and accept repeats.
        builder.append("CREATE TABLE IF NOT EXISTS TABLE_JISAS(");
        builder.append(" COLUMN_JISA_ID TEXT PRIMARY KEY,");
        builder.append(" COLUMN_IS_DEFAULT TEXT)");

        database.execSQL(builder.toString());
    }

    private void createLanguagesTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS TABLE_LANGUAGES (");
        builder.append("COLUMN_JISA_ID TEXT, ");
        builder.append("COLUMN_LANGUAGES_IS_DEFAULT INTEGER DEFAULT 0, ");
        builder.append("COLUMN_LANGUAGES_HTTP_URL TEXT, ");
        builder.append("COLUMN_LANGUAGES_SECURE_HTTP_URL TEXT)");

        database.execSQL(builder.toString());
    }

    private void createLanguageCodesTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS TABLE_CODES (");
        // Codes reference only the jisa id and not a particular language row. Nothing in this
        // table ties a code to one of a jisa's languages.
        builder.append("COLUMN_JISA_ID TEXT, ");
        builder.append("COLUMN_LANGUAGES_CODE TEXT)");

        database.execSQL(builder.toString());
    }

    private void createResourcesTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS TABLE_RESOURCES (");
        builder.append("COLUMN_RESOURCES_ID TEXT PRIMARY KEY, ");
        builder.append("COLUMN_RESOURCES_TEXT TEXT, ");
        builder.append("COLUMN_RESOURCES_IS_DEFAULT INTEGER DEFAULT 0)");

        database.execSQL(builder.toString());
    }

    private void createItemsTable(SQLiteDatabase database) {

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS TABLE_ITEMS (");
        // Items link to their resource through this column name, which is also the primary key of
        // TABLE_RESOURCES.
        builder.append("COLUMN_RESOURCES_ID TEXT, ");
        builder.append("COLUMN_ITEMS_KEY TEXT, ");
        builder.append("COLUMN_ITEMS_VALUE TEXT)");

        database.execSQL(builder.toString());
    }

    /**
     * Calls clearTable on all five tables inside one transaction. If any call throws,
     * endTransaction runs without the success mark and the whole clear is rolled back.
     */
    public void clear() {

        try {

            getConnection().beginTransaction();

            super.clearTable(TABLE_JISAS);
            super.clearTable(TABLE_LANGUAGES);
            super.clearTable(TABLE_CODES);
            super.clearTable(TABLE_RESOURCES);
            super.clearTable(TABLE_ITEMS);

            getConnection().setTransactionSuccessful();
        } finally {
            getConnection().endTransaction();
        }
    }

    /**
     * Applies one id to both hierarchies. It removes the jisa with that id plus its languages and
     * codes, and also the resource with that id plus its items. All of this happens in one
     * transaction, so either every delete is kept or none is.
     */
    public void deleteBy(String id) {

        try {

            getConnection().beginTransaction();

            deleteJisasBy(id);
            deleteLanguagesBy(id);
            deleteCodesBy(id);
            deleteResourcesBy(id);
            deleteItemsBy(id);

            getConnection().setTransactionSuccessful();
        } finally {
            getConnection().endTransaction();
        }


    }

    private void deleteJisasBy(String id) {

        // The bound argument keeps the id out of the SQL text. String.valueOf turns a null id into
        // the text "null", which then matches nothing unless a row holds that literal.
        getConnection().delete(TABLE_JISAS, COLUMN_JISA_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private void deleteLanguagesBy(String id) {

        getConnection().delete(TABLE_LANGUAGES, COLUMN_JISA_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private void deleteCodesBy(String id) {

        getConnection().delete(TABLE_CODES, COLUMN_JISA_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private void deleteResourcesBy(String id) {

        getConnection().delete(TABLE_RESOURCES, COLUMN_RESOURCES_ID + " = ?", new String[]{String.valueOf(id)});
    }

    private void deleteItemsBy(String id) {

        getConnection().delete(TABLE_ITEMS, COLUMN_RESOURCES_ID + " = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Rebuilds the graph with nested full-table scans instead of joins. Each jisa row re-reads all
     * of TABLE_LANGUAGES, and each matching language re-reads all of TABLE_CODES. The cost grows
     * with the product of the table sizes, for example 3 jisas times 10 language rows means 30
     * language-row visits. On an empty table, moveToFirst fails and isAfterLast is true, so the
     * loop body never runs and the list stays empty.
     */
    public ConfigData selectAll() {

        ConfigData data = new ConfigData();

        List<Jisa> jisas = new ArrayList<>();
        List<JisaResource> resources = new ArrayList<>();

        Cursor jisaCursor = super.selectAll(TABLE_JISAS);

        for (jisaCursor.moveToFirst(); !jisaCursor.isAfterLast(); jisaCursor.moveToNext()) {

            String jisaId = jisaCursor.getString(jisaCursor.getColumnIndex(COLUMN_JISA_ID));
            // The stored 1 or 0 from booleanToInteger is read with getInt and mapped back through
            // integerToBoolean.
            boolean isDefault = this.integerToBoolean(jisaCursor.getInt(jisaCursor.getColumnIndex(COLUMN_JISA_IS_DEFAULT)));

            List<Language> languages = new ArrayList<>();

            Cursor languageCursor = super.selectAll(TABLE_LANGUAGES);

            for (languageCursor.moveToFirst(); !languageCursor.isAfterLast(); languageCursor.moveToNext()) {

                String languageJisaId = languageCursor.getString(languageCursor.getColumnIndex(COLUMN_JISA_ID));

                // Filters in Java rather than in a WHERE clause, so rows belonging to other jisas
                // are still read and skipped.
                if (!jisaId.equals(languageJisaId)) {
                    continue;
                }

                boolean isDefaultLanguage = this.integerToBoolean(languageCursor.getInt(languageCursor.getColumnIndex(COLUMN_LANGUAGES_IS_DEFAULT)));
                String http_hrl = languageCursor.getString(languageCursor.getColumnIndex(COLUMN_LANGUAGES_HTTP_URL));
                String secure_http_hrl = languageCursor.getString(languageCursor.getColumnIndex(COLUMN_LANGUAGES_SECURE_HTTP_URL));

                List<String> codes = new ArrayList<>();
                Cursor codeCursor = super.selectAll(TABLE_CODES);

                for (codeCursor.moveToFirst(); !codeCursor.isAfterLast(); codeCursor.moveToNext()) {

                    String codeJisaId = codeCursor.getString(codeCursor.getColumnIndex(COLUMN_JISA_ID));

                    // Matching is on the jisa id alone. Every language of the same jisa therefore
                    // receives the same full list of that jisa's codes. For example, two languages
                    // under jisa "A" with codes x and y each get [x, y].
                    if (!jisaId.equals(codeJisaId)) {
                        continue;
                    }

                    String code = codeCursor.getString(codeCursor.getColumnIndex(COLUMN_LANGUAGES_CODE));

                    codes.add(code);
                }
                // Each cursor is closed once its scan ends, so a new cursor opened per outer row
                // is not left open.
                codeCursor.close();

                Language language = new Language();
                language.setIsDefault(isDefaultLanguage);
                language.setCodes(codes);
                language.setHttpUrl(http_hrl);
                language.setSecureHttpUrl(secure_http_hrl);
                languages.add(language);
            }
            languageCursor.close();

            Jisa jisa = new Jisa();
            // The jisa id column is written from and read back into the Jisa text property.
            jisa.setText(jisaId);
            jisa.setIsDefault(isDefault);
            jisa.setLanguages(languages);
            jisas.add(jisa);
        }
        jisaCursor.close();

        // The resources pass runs after the jisa pass ends and does not depend on it.
        Cursor resourceCursor = super.selectAll(TABLE_RESOURCES);

        for (resourceCursor.moveToFirst(); !resourceCursor.isAfterLast(); resourceCursor.moveToNext()) {

            String resource_id = resourceCursor.getString(resourceCursor.getColumnIndex(COLUMN_RESOURCES_ID));
            String resource_text = resourceCursor.getString(resourceCursor.getColumnIndex(COLUMN_RESOURCES_TEXT));
            boolean resource_is_default = this.integerToBoolean(resourceCursor.getInt(resourceCursor.getColumnIndex(COLUMN_RESOURCES_IS_DEFAULT)));

            List<Item> items = new ArrayList<>();

            Cursor itemCursor = super.selectAll(TABLE_ITEMS);

            for (itemCursor.moveToFirst(); !itemCursor.isAfterLast(); itemCursor.moveToNext()) {

                String resourcesId = itemCursor.getString(itemCursor.getColumnIndex(COLUMN_RESOURCES_ID));

                if (!resource_id.equals(resourcesId)) {
                    continue;
                }

                String key = itemCursor.getString(itemCursor.getColumnIndex(COLUMN_ITEMS_KEY));
                String value = itemCursor.getString(itemCursor.getColumnIndex(COLUMN_ITEMS_VALUE));

                Item item = new Item();
                item.setKey(key);
                item.setValue(value);
                items.add(item);
            }
            itemCursor.close();

            JisaResource resource = new JisaResource();
            // The resource primary key round-trips through the JisaResource code property.
            resource.setCode(resource_id);
            resource.setText(resource_text);
            resource.setIsDefault(resource_is_default);
            resource.setItems(items);
            resources.add(resource);
        }
        resourceCursor.close();

        data.setJisas(jisas);
        data.setResources(resources);

        return data;
    }

    /**
     * Silently does nothing when the connection is not open. The caller gets no signal that
     * nothing was written.
     */
    public void insert(ConfigData data) {

        if (!isOpen()) {
            return;
        }

        try {

            // Everything below forms one transaction. An exception skips setTransactionSuccessful,
            // so endTransaction in the finally block rolls back every row written so far.
            getConnection().beginTransaction();

            if (data.getJisas().size() > 0) {

                for (Jisa jisa : data.getJisas()) {

                    ContentValues jisaContentValues = new ContentValues();
                    jisaContentValues.put(COLUMN_JISA_ID, jisa.getText());
                    jisaContentValues.put(COLUMN_JISA_IS_DEFAULT, this.booleanToInteger(jisa.isDefault()));

                    if (jisa.getLanguages().size() > 0) {

                        for (Language language : jisa.getLanguages()) {

                            ContentValues languageContentValues = new ContentValues();
                            languageContentValues.put(COLUMN_JISA_ID, jisa.getText());
                            languageContentValues.put(COLUMN_LANGUAGES_IS_DEFAULT, this.booleanToInteger(language.isDefault()));
                            languageContentValues.put(COLUMN_LANGUAGES_HTTP_URL, language.getHttpUrl());
                            languageContentValues.put(COLUMN_LANGUAGES_SECURE_HTTP_URL, language.getSecureHttpUrl());

                            if (language.getCodes().size() > 0) {

                                for (String code : language.getCodes()) {

                                    ContentValues languageCodeValues = new ContentValues();
                                    languageCodeValues.put(COLUMN_JISA_ID, jisa.getText());
                                    languageCodeValues.put(COLUMN_LANGUAGES_CODE, code);

                                    // Child rows are inserted before their parent row.
                                    // SQLiteDatabase.insert reports a constraint conflict by
                                    // returning -1 rather than throwing. With a repeated jisa id,
                                    // its languages and codes are stored while the second jisa row
                                    // is not, and the transaction still commits.
                                    getConnection().insert(TABLE_CODES, null, languageCodeValues);
                                }
                            }

                            getConnection().insert(TABLE_LANGUAGES, null, languageContentValues);
                        }
                    }

                    getConnection().insert(TABLE_JISAS, null, jisaContentValues);
                }
            }

            if (data.getResources().size() > 0) {

                for (JisaResource resource : data.getResources()) {

                    ContentValues resourcesContentValues = new ContentValues();
                    resourcesContentValues.put(COLUMN_RESOURCES_ID, resource.getCode());
                    resourcesContentValues.put(COLUMN_RESOURCES_TEXT, resource.getText());
                    resourcesContentValues.put(COLUMN_RESOURCES_IS_DEFAULT, this.booleanToInteger(resource.isDefault()));

                    if (resource.getItems().size() > 0) {

                        for (Item item : resource.getItems()) {

                            ContentValues itemsContentValues = new ContentValues();
                            itemsContentValues.put(COLUMN_RESOURCES_ID, resource.getCode());
                            itemsContentValues.put(COLUMN_ITEMS_KEY, item.getKey());
                            itemsContentValues.put(COLUMN_ITEMS_VALUE, item.getValue());

                            getConnection().insert(TABLE_ITEMS, null, itemsContentValues);
                        }
                    }

                    // The same child-before-parent order applies to resources. A duplicate
                    // resource code is handled like a duplicate jisa id: its items are kept but
                    // the repeated resource row is not.
                    getConnection().insert(TABLE_RESOURCES, null, resourcesContentValues);
                }
            }

            getConnection().setTransactionSuccessful();

        } finally {
            getConnection().endTransaction();
        }
    }

    /**
     * Encodes true as 1 and false as 0 for storage.
     */
    private int booleanToInteger(boolean value) {

        return value ? 1 : 0;
    }

    /**
     * Any positive value reads as true, so 1 or 5 gives true while 0 or -1 gives false. A NULL
     * column, which getInt returns as 0, reads as false.
     */
    private boolean integerToBoolean(int value) {

        return value > 0;
    }
}
