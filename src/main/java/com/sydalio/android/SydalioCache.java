/*
 * Keeps a per-language translation cache on disk, with one SQLite database per language under a
 * private directory named after the app id. The constructor finds a settings resource, extracts it
 * with ResourceExtractor into app.sydalio, reads the app id and secret from it, and passes the
 * JSON to parseAppInfo to fill the first stores. Server updates come in either as a parsed
 * JSONObject (applyServerResponse) or as a token stream (parseServerStream). Both paths raise the
 * cached app version only for a higher __v and rewrite a group only when its incoming version
 * beats the stored one. Stores are opened lazily through getOrOpenStore and kept in stores, and
 * every read or write of a store in this class runs inside a block synchronized on that store.
 * After a successful parse, availableLanguages gains the language names taken from the database
 * files in appDir, and getEntryValue, getEntry and hasLanguage answer lookups from this state.
 */
package com.sydalio.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sydalio.android.util.JsonStreamReader;
import com.sydalio.android.util.JsonToken;

final class SydalioCache {
	private File cacheDir;
	/**
	 * Maps a language name to its open store. Only getOrOpenStore adds to it, and it writes under
	 * the map's own lock.
	 */
	HashMap<String, StoreBackend> stores;
	/**
	 * Holds language names cut from the file names in appDir, where "de.sqlite" gives "de".
	 * Entries are added after each parse and never removed.
	 */
	HashSet<String> availableLanguages;
	/**
	 * Is cacheDir plus "/" plus appId, and holds every language database. It stays null when the
	 * settings file is missing or can't be parsed.
	 */
	String appDir;
    /**
     * Format string with one %s for the language. For example, appDir ".../abc" and language "de"
     * give ".../abc/de.sqlite".
     */
    String databasePattern;
	String baseLanguage;
	/**
	 * Starts at -1 so that any __v of 0 or more from the first server response counts as newer.
	 */
	int version;
	/**
	 * settingsLoaded only tells that app.sydalio exists after extraction. It is set before the
	 * file's JSON is read or parsed.
	 */
	boolean settingsLoaded, collectMissingEnabled, draftModeEnabled;
	String appId;
	String apiSecret;
    
    /**
     * Runs the whole settings setup in order: find the file, extract it, read it, parse it. Every
     * failure is logged and ends the constructor early, leaving the fields at their defaults.
     */
    SydalioCache(Context context) {
    	this.settingsLoaded = false;
        this.stores = new HashMap<String, StoreBackend>();
        this.availableLanguages = new HashSet<String>();
        this.version = -1;
        this.collectMissingEnabled = false;
        this.draftModeEnabled = false;
        
        this.cacheDir = context.getDir("Sydalio", Context.MODE_PRIVATE);
        // Makes sure the directory exists before ResourceExtractor writes into it.
        if(!this.cacheDir.exists()) { this.cacheDir.mkdirs();}
        
        // Resolve name from app config (xml settings entry), else default
        String setting_resName = null;
        try 
        {
			// Without GET_META_DATA, ApplicationInfo.metaData is not filled, so the manifest entry
			// could not be read.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        Bundle aBundle = ai.metaData;
	        if(aBundle != null)
	        {
	        	setting_resName = aBundle.getString("SydalioSettingsFilename");
	        	if(setting_resName != null)
	        	{
					Logger.info("Sydalio Setting found : %s value : %s","SydalioSettingsFilename", setting_resName);
	        	}
	        }
		} 
        catch (Exception e) 
		{
        	// Any failure while reading meta-data is treated as if no entry were set, so the
        	// default name is used below.
        	Logger.debug("Error getting SettingsFile name. %s", e.getMessage());
        	setting_resName = null;
		}
        
        // With no manifest meta-data entry, the name falls back to "sydalio_settings". It is
        // looked up as a raw resource first, then as "<name>.sydalio" in assets.
        if(setting_resName == null) { setting_resName = "sydalio_settings"; }
		// getIdentifier returns 0 when no raw resource has this name, and that 0 selects the
		// assets branch.
		int resID = context.getResources().getIdentifier(setting_resName, "raw", context.getPackageName());
		InputStream inputStream = null;
		if(resID == 0)
		{	
			// Try to use file from assets
        	Logger.debug("Error 107 - Could not find %s file in raw folder!", setting_resName);
    		try {
                // Asset names carry a ".sydalio" suffix, so the default name is looked up as
                // "sydalio_settings.sydalio".
                inputStream = context.getAssets().open(setting_resName+".sydalio");
				Logger.info("Sydalio Setting found : %s value : %s","SydalioSettingsFilename", setting_resName);
            } 
    		catch (IOException e) 
    		{
    			Logger.error("Error 108 - Could not find %s file!", setting_resName);
    			// With no source found, nothing is extracted and every app field, including
    			// appDir, stays unset.
    			return;
            }
        }
        else
        {
        	inputStream = context.getResources().openRawResource(resID);
        }

		// Extraction is expected to write app.sydalio into cacheDir. The check below is the only
		// sign that it worked.
		ResourceExtractor.extract(this.cacheDir.getPath(), inputStream, true);
		// The stream is only needed by the extractor, so it is closed right away and any close
		// error is ignored.
		try { inputStream.close(); } catch (IOException e) {}

		// The extracted settings end up in app.sydalio.
        File file = new File(this.cacheDir.getAbsolutePath() + File.separator +"app.sydalio");
		// A missing app.sydalio here means the extractor produced no settings, so parsing stops.
		if(!file.exists()) {
			Logger.error("Error 109 - Sydalio settings file missing or outdated! Please download the settings file for your app from the dashboard.");
			return;
		}
		
		this.settingsLoaded = true;

		StringBuffer buffer = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			buffer = new StringBuffer();
			// Copies the file into buffer in chunks of 1024 chars until read reports no more data.
			char[] inputBuffer = new char[1024];
			while(true)
			{
				try {
					int readLength = reader.read(inputBuffer);
					// read returns -1 at end of stream. A result of 0 also ends the loop.
					if(readLength <= 0) { break; }
					buffer.append(inputBuffer, 0, readLength);
				} catch (IOException e) {
					Logger.error("Error 110 - Error reading Settings File. %s",e.getLocalizedMessage(), e);	
					// Returning here skips the parse but still runs the finally block that closes
					// fis.
					return;
				}
			}
		} catch (FileNotFoundException e) {
			Logger.error("Error 111 - Error reading Settings File. %s",e.getLocalizedMessage(), e);
			return;
		}
		finally
		{
		    // Closing fis also releases the reader and the InputStreamReader, which only wrap it.
		    if(fis != null) 
		    	try 
		    	{
		    		fis.close(); 
		    	} catch (IOException e) {}
		}
		
		String stringData = buffer.toString();
		JSONObject data = null;
		try {
			data = new JSONObject(stringData);
			
			// Both _id and apiSecret are required. If either is missing, the JSONException skips
			// the assignments below, so appDir and databasePattern stay null.
			this.appId = data.getString("_id");
			this.apiSecret = data.getString("apiSecret");
			this.appDir = this.cacheDir.getAbsolutePath() + "/" + this.appId;
			
			// databasePattern depends on appDir, so it must be built after appDir and before
			// parseAppInfo, which opens stores through it.
			this.databasePattern = this.appDir + "/%s" + ".sqlite";
			// The boolean result is not checked. Failures inside parseAppInfo are only logged.
			parseAppInfo(data);
	    } 
		catch (JSONException e) 
		{
			Logger.error("Error 112 - Could not parse Settings File. %s",e.getLocalizedMessage(), e);
		}
    }
    
    /**
     * Every call on a store is made while holding that store's monitor. Writes are framed by
     * beginWriteTransaction and commitWriteTransaction, or rollbackWriteTransaction when the data
     * in between turns out malformed.
     */
    private interface StoreBackend {
		public void open();
		public void close();
		public void flush();
		public void createOrUpdateGroup(String name, int version);
		public void createOrUpdateEntry(String key, String value, String draft);
		public int getGroupVersion(String name);
		public String entryValueForKey(String key);
		public CacheEntry entryForKey(String key);
		public void beginWriteTransaction();
		public void commitWriteTransaction();
		public void rollbackWriteTransaction();
	}
    
    /**
     * Stores one language in one SQLite file, with table entries(key, value, draft) and table
     * groups(name, version), both keyed by their first column.
     */
    private final class SqliteStore implements StoreBackend {

        /**
         * Stays false here, so logStatement does nothing unless this flag is changed.
         */
        boolean loggingEnabled = false;
     
        String databasePath;
        SQLiteDatabase database;

        SQLiteStatement insertGroupStatement;
        SQLiteStatement insertEntryStatement;
        
        /**
         * Opens or creates the database file, then makes sure both tables exist. A null path
         * leaves database null, so every later call on this store only logs an error.
         */
        SqliteStore(String path) {
            if (path != null) {
                this.databasePath = path;
                logStatement(String.format("ALDBSqlite.ALDBSqlite('%s')", path));

                database = null;
                open();

                if (database != null) {
                    try {
                        // IF NOT EXISTS lets the same constructor reopen an existing language file
                        // without touching its rows.
                        database.execSQL("CREATE TABLE IF NOT EXISTS entries (key TEXT PRIMARY KEY, value TEXT, draft TEXT)");
                    } catch (Exception e) {
                        Logger.error("Error 134 - Failed to create entries table. Error: %s", e.getLocalizedMessage(), e);
                    }

                    try {
                        database.execSQL("CREATE TABLE IF NOT EXISTS groups (name TEXT PRIMARY KEY, version INTEGER)");
                    } catch (Exception e) {
                        Logger.error("Error 135 - Failed to create groups table. Error: %s", e.getLocalizedMessage(), e);
                    }
                }
                else
                {
                    Logger.error("Error 136 - Database is nil");
                }
            }
            else
            {
                Logger.error("Error 133 - Database path not initalized!");
            }
            
        }

        /**
         * Prefixes the log with the file name between the last '/' and the last '.', for example
         * "de" for ".../abc/de.sqlite".
         */
        private void logStatement(String query) {
            if (loggingEnabled) {
            	Logger.debug(this.databasePath.substring(this.databasePath.lastIndexOf('/') + 1,this.databasePath.lastIndexOf('.')) + " - " + query);
            }
        }

        public void open() {
            logStatement("ALDBSqlite.open( false )");
            // A second open keeps the existing handle and only logs.
            if (database != null) {
                Logger.error("Error 155 - Database already open!");
            } else {
                try {
                    // CREATE_IF_NECESSARY makes the file when it doesn't exist yet. Any
                    // SQLiteException is caught, which leaves database null.
                    database = SQLiteDatabase.openDatabase(this.databasePath, null,SQLiteDatabase.CREATE_IF_NECESSARY);
                } catch (SQLiteException e) {
                    Logger.error("Error 156 - Failed to open/create database. Error: %s", e.getLocalizedMessage(), e);
                    database = null;
                }
                if(database == null){
                	Logger.error("Error 157 - Database not open (open).");
                }
            }
        }
        
        public void close() {
            logStatement("ALDBSqlite.close()");
            if (database != null) {
                try {
                    database.close();
                    // The handle is cleared only after a successful close. If close throws,
                    // database keeps its value.
                    database = null;
                } catch (SQLiteException e) {
                    Logger.error("Error 142 - Failed to close database. Error: %s", e.getLocalizedMessage(), e);
                }
            } else {
            	Logger.error("Error 141 - Database not open (close).");
            }
        }

        public void flush() {
            // Do nothing
        }
        
        /**
         * The two insert statements are compiled here and reused for every row until commit or
         * rollback closes them. createOrUpdateGroup and createOrUpdateEntry must only run between
         * begin and commit.
         */
        public void beginWriteTransaction() {
            logStatement("ALDBSqlite.beginWriteTransaction()");
            if (database != null) {
                try {
                    // Each step below has its own try, so a failed compile leaves only that one
                    // statement field unset while the transaction stays open.
                    database.beginTransaction();
                } catch (SQLiteException e) {
                	Logger.error("Error 138 - Could not BEGIN transaction. Error: %s", e.getLocalizedMessage(), e);
                }

                try {
                    // SQLite numbers the parameters in order, so @NAME is index 1 and ? is index
                    // 2, matching bindString(1) and bindLong(2). Table names are not case
                    // sensitive, so GROUPS is the groups table.
                    insertGroupStatement = database.compileStatement("INSERT OR REPLACE INTO GROUPS (name, version) VALUES (@NAME, ?)");
                } catch (SQLiteException e) {
                	Logger.error("Error 139 - Could not prepare insertGroupStatement. Error: %s", e.getLocalizedMessage(), e);
                }

                try {
                    // The three named parameters are indexes 1 to 3, filled by
                    // createOrUpdateEntry.
                    insertEntryStatement = database.compileStatement("INSERT OR REPLACE INTO ENTRIES (key, value, draft) VALUES (@KEY, @VALUE, @DRAFT)");
                } catch (SQLiteException e) {
                	Logger.error("Error 140 - Could not prepare insertEntryStatement. Error: %s", e.getLocalizedMessage(), e);
                }
            } else {
            	Logger.error("Error 137 - Database not open (beginWriteTransaction).");
            }
        }
        
        public void commitWriteTransaction() {
            logStatement("ALDBSqlite.commitWriteTransaction()");
            if (database != null) {
                // The compiled statements are closed before the transaction ends, so they don't
                // outlive it.
                closeInsertStatements();

                try {
                    // Android commits on endTransaction only when setTransactionSuccessful was
                    // called first.
                    database.setTransactionSuccessful();
                    database.endTransaction();
                } catch (SQLiteException e) {
                    Logger.error("Error 145 - Could not COMMIT transaction. Error: %s", e.getLocalizedMessage(), e);
                }
            } else {
            	Logger.error("Error 143 - Database not open (commitWriteTransaction).");
            }
        }

        /**
         * Both fields are set back to null after closing, so the next beginWriteTransaction
         * compiles new statements.
         */
        private void closeInsertStatements() {
            try {
                insertEntryStatement.close();
                insertEntryStatement = null;
                insertGroupStatement.close();
                insertGroupStatement = null;
            } catch (Exception e) {
            	Logger.error("Error 144 - Error closing transactions. Error: %s", e.getLocalizedMessage(), e);
            }
        }

        /**
         * Closes the statements and ends the transaction without marking it successful, so every
         * row written since begin is dropped.
         */
        public void rollbackWriteTransaction() {
            logStatement("ALDBSqlite.rollbackWriteTransaction()");
            if (database != null) {
                // If no database is open, rollback does nothing and logs nothing.
                closeInsertStatements();

                try {
                    // endTransaction without setTransactionSuccessful discards every row written
                    // since beginTransaction.
                    database.endTransaction();
                } catch (Exception e) {
                    Logger.error("Error 145 - Could not ROLLBACK transaction. Error: %s", e.getLocalizedMessage(), e);
                }
            }
        }
        
        /**
         * Reuses the statement compiled in beginWriteTransaction and rebinds both parameters on
         * each call, so the values from the previous row are overwritten.
         */
        public void createOrUpdateGroup(String name, int version) {
            logStatement(String.format("ALDBSqlite.createOrUpdateGroup( '%s', %d )", name, version));
            if (database != null) {
                if (name != null) {
                    insertGroupStatement.bindString(1, name);
                    insertGroupStatement.bindLong(2, version);

                    try {
                        // INSERT OR REPLACE keyed on name replaces the version of an existing
                        // group.
                        insertGroupStatement.execute();
                    } catch (SQLiteException e) {
                    	Logger.error("Error 149 - Failed to add group. Error: %s", e.getLocalizedMessage());
                    }
                } else {
                	Logger.error("Error 148 - Empty name (createOrUpdateGroup).");
                }
            } else {
            	Logger.error("Error 147 - Database not open (createOrUpdateGroup).");
            }
        }
        
        public void createOrUpdateEntry(String key, String value, String draft) {
            logStatement(String.format("ALDBSqlite.createOrUpdateEntry( '%s', '%s', '%s' )", key, value, draft));

            if (database != null) {
                if (key != null) {
                    // A null key never gets this far, because it is logged and skipped below.
                    insertEntryStatement.bindString(1, key);
                    
                    // Empty and null are both stored as NULL. For example, value "" becomes NULL,
                    // and the readers below turn it back into "".
                    if(value != null && value.length() > 0)
                    	insertEntryStatement.bindString(2, value);
                    else
                    	insertEntryStatement.bindNull(2);
                    
                    if(draft != null && draft.length() > 0)
                    	insertEntryStatement.bindString(3, draft);
                    else
                    	insertEntryStatement.bindNull(3);


                    try {
                        // The replace overwrites the whole row. A draft missing from new data
                        // becomes NULL even if the old row had one.
                        insertEntryStatement.execute();
                    } catch (SQLiteException e) {
                    	Logger.error("Error 146 - Failed to add entry. Error: %s", e.getLocalizedMessage(), e);
                    }
                } else {
                	Logger.error("Error 137 - Empty key (createOrUpdateEntry).");
                }
            } else {
            	Logger.error("Error 136 - Database not open (createOrUpdateEntry).");
            }
        }
        
        /**
         * Returns -1 when the database is closed, when no row has the name, or when the query
         * fails. Callers treat -1 as "no stored group", so any incoming version of 0 or more
         * counts as newer.
         */
        public int getGroupVersion(String name) {
            int result = -1;
            logStatement(String.format("ALDBSqlite.getGroupVersion( '%s' )", name));
            Cursor cursor = null;
            if (database != null) {
                try {
                    String[] args = new String[] { name };
                    // The single element of args binds to @NAME.
                    cursor = database.rawQuery("SELECT version FROM groups WHERE name=@NAME", args);
                    
                    if (cursor.moveToFirst()) {
                        result = cursor.getInt(cursor.getColumnIndex("version"));
                    }
                } catch (SQLiteException e) {
                	Logger.error("Error 154 - Failed to get group version. Error: %s", e.getLocalizedMessage());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                logStatement(String.format("ALDBSqlite.getGroupVersion( '%s' ) = [ '%s' ]", name, result));
            } else {
            	Logger.error("Error 153 - Database not open (getGroupVersion).");
            }
            return result;
        }
        
        /**
         * Returns null when the database is closed, when the key is absent, or when the query
         * fails. It returns "" when the row exists but value is NULL, and the stored text
         * otherwise.
         */
        public String entryValueForKey(String key) {
            String result = null;
            logStatement(String.format("ALDBSqlite.entryValueForKey( '%s' )", key));
            if (database != null) {
                Cursor cursor = null;
                boolean success = false;
                try {
                    String[] args = new String[] { key };
                    cursor = database.rawQuery("SELECT value FROM entries WHERE key=@KEY", args);
                    
                    success = cursor.moveToFirst();
                    if (success) {
                    	result = cursor.getString(cursor.getColumnIndex("value"));
                    }
                } catch (SQLiteException e) {
                	Logger.error("Error 152 - Failed to get value. Error: %s", e.getLocalizedMessage(), e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // success is true only after a row was found, so a missing key stays null
                    // while a found NULL value becomes "".
                    if (success && result==null) {
                        // key found, but value is empty => return an empty string
                        result = "";
                    }
                }
                logStatement(String.format("ALDBSqlite.entryValueForKey( '%s' ) = [ '%s' ]", key, result));
            } else {
            	Logger.error("Error 151 - Database not open (entryValueForKey).");
            }
            return result;
        }
        
        /**
         * A NULL value or draft column is returned as "", so a found entry has no null fields. The
         * method returns null when no row matches or the database is closed.
         */
        public CacheEntry entryForKey(String key) {
        	CacheEntry result = null;
            logStatement(String.format("ALDBSqlite.entryForKey( '%s' )", key));
            if (database != null) {
                Cursor cursor = null;
                try {
                    String[] args = new String[] { key };
                    cursor = database.rawQuery("SELECT value,draft FROM entries WHERE key=@KEY", args);
                    if (cursor.moveToFirst()) {
                    	int valueColIndex = cursor.getColumnIndex("value");
                    	int draftColIndex = cursor.getColumnIndex("draft");
                    	String value = cursor.isNull(valueColIndex) ? "" : cursor.getString(valueColIndex);
                    	String draft = cursor.isNull(draftColIndex) ? "" : cursor.getString(draftColIndex);
                    				    	
                    	result = new CacheEntry(key, value, draft);
                    }
                } catch (SQLiteException e) {
                	Logger.error("Error 151 - Failed to get entry. Error: %s", e.getLocalizedMessage(), e);
                } finally {
                	if (cursor != null) {
                        cursor.close();
                    }
                }
                logStatement(String.format("ALDBSqlite.entryForKey( '%s' ) = [ '%s' ]", key, result!=null? result.value + "', '" + result.draft : result));
            } else {
            	Logger.error("Error 150 - Database not open (entryForKey).");
            }
            return result;
        }
    };
    
    /**
     * Reuses a cached store first. Otherwise it builds the file path from databasePattern and
     * opens a new store only when create is true or the file already exists. For example, "fr"
     * with create false and no fr.sqlite on disk gives null, and no file is created.
     */
    private StoreBackend getOrOpenStore(String language, boolean create) {
        StoreBackend store = null;
        if (this.stores.containsKey(language)) {
            store = this.stores.get(language);
        }

        if (store == null) {
            String databaseFileName = String.format(this.databasePattern, language);
            File file = new File(databaseFileName);
            // For example, language "../x" gives appDir + "/../x.sqlite", which resolves to
            // cacheDir/x.sqlite outside appDir, so it is rejected and null is returned.
            if (!isInsideAppDir(file)) {
                Logger.error("Error 158 - Invalid language name: %s", language);
                return null;
            }
            if (create || file.exists()) {
                // The constructor opens or creates the file and its tables before the store is
                // cached.
                store = new SqliteStore(databaseFileName);
                synchronized(this.stores) {
                	this.stores.put(language, store);
                }
            }
        }
        
        return store;
    }
    
    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The appended
     * separator keeps a sibling such as ".../abc2/de.sqlite" from passing when appDir is
     * ".../abc".
     */
    private boolean isInsideAppDir(File file) {
        try {
            String base = new File(String.valueOf(this.appDir)).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
    /**
     * Reads the app fields from the settings JSON, then loads each listed language's entries into
     * group "main". An empty object changes nothing. The method returns false at the first missing
     * field or malformed language, and keeps the languages already committed.
     */
    private boolean parseAppInfo(JSONObject data) {
		if(data.length() == 0)
		{
			Logger.verbose("App Info up to date.");
		}
		else
		{
			try {
				// Unlike the server paths, the version from the settings file is taken as it is,
				// without comparing it with the current value.
				this.version = data.getInt("__v");
			} catch (JSONException e) {
				Logger.error("Error 123 - Missing Version Info.", e);
				return false;
			}

			try {
				this.baseLanguage = data.getString("baseLanguage");
			} catch (JSONException e) {
				try{
					// Fall back to masterLanguage
					this.baseLanguage = data.getString("masterLanguage");
				}
				catch  (JSONException j) {
				// The logged exception is the one for baseLanguage, since masterLanguage was only
				// the fallback.
				Logger.error("Error 124 - Missing Baselanguage.", e);
				return false;
				}
			}
			
			try {
				this.collectMissingEnabled = data.getBoolean("collectMissingEnabled");
			} catch (JSONException e) {
				Logger.error("Error 125 - Missing collectMissingEnabled.", e);
				return false;
			}

			try {
				this.draftModeEnabled = data.getBoolean("draftModeEnabled");
			} catch (JSONException e) {
				Logger.error("Error 126 - Missing draftModeEnabled.", e);
				return false;
			}
			
			if(data.has("languages"))
			{
				try {
					JSONArray languages = data.getJSONArray("languages");
					int languageCount = languages.length();
					for(int i=0; i < languageCount; i++)
					{
						JSONObject language = languages.getJSONObject(i);
						String languageName = language.getString("name");
						// The array key is read exactly as "entrys". A language without it, or
						// with an empty array, is skipped and gets no store.
						JSONArray entries = language.optJSONArray("entrys");
						if(entries == null || entries.length() <= 0) { continue; }
						
						StoreBackend store = getOrOpenStore(languageName, true);
						// null here means the name was rejected by isInsideAppDir, so that
						// language is skipped.
						if(store == null) { continue; }
						synchronized(store) {
							store.beginWriteTransaction();
							// All settings entries go into group "main" stamped with the app
							// version. A later server group "main" replaces them only with a
							// higher version.
							store.createOrUpdateGroup("main", this.version);
							int entryCount = entries.length();
							for(int j=0; j < entryCount; j++)
							{
								JSONObject entry;
								// Rolls back this language's rows, then rethrows to the outer
								// catch, which returns false. Languages committed earlier stay
								// written.
								try { entry = entries.getJSONObject(j); } catch(JSONException e){ store.rollbackWriteTransaction(); throw e; }
								
								String key = null, value = null, draft = null;
								
								// A missing key stays null and createOrUpdateEntry skips it. A
								// missing value or draft is stored as NULL.
								try { key = entry.getString("key"); } catch(JSONException e){}
								try { value = entry.getString("value"); } catch(JSONException e){}
								try { draft = entry.getString("draft"); } catch(JSONException e){}
								
								store.createOrUpdateEntry(key, value, draft);
							}
							store.commitWriteTransaction();
						}
					}			
				} catch (JSONException e) {
		            Logger.error("Error 127 - Error parsing languages. Error: %s", e.getLocalizedMessage(), e);
		            return false;
				}
			}
			
			File dir = new File(this.appDir);
			File[] files = dir.listFiles();
			Logger.verbose("setting up available languages:");
			for(File file : files) {
				String fileName = file.getName();
				// Each name is cut at the first '.', so "de.sqlite" and "de.sqlite-journal" both
				// give "de", and the set keeps one copy.
				String name = fileName.substring(0, fileName.indexOf('.'));
				Logger.verbose("setting up available languages : ");
				this.availableLanguages.add(name);
			}
		}
    	return true;
    }
    
    /**
     * Applies a server response that has already been parsed. Only a higher __v rereads the app
     * settings, but the data section is applied group by group in every case. Returns false for a
     * null response, a missing field, or a malformed data section.
     */
    private boolean applyServerResponse(JSONObject response) {
    	Logger.debug("parsing Server response...");
    	
    	if(response == null)
		{
			Logger.verbose("Empty Response");
			return false;
		}
    	
    	int serverVersion = -1;
    	boolean versionUpdated = false;
		try {
			serverVersion = response.getInt("__v");
		} catch (JSONException e) {
			Logger.error("Error 128 - Missing Version Info.", e);
			return false;
		}
		// For example, stored version 3 and server 5 set version to 5 and reread the settings.
		// Server 3 keeps the settings, and its groups are still checked one by one.
		if(this.version < serverVersion)
		{
			// New Version
			this.version = serverVersion;
			versionUpdated = true;
		}

		try {
			// When the version wasn't raised, this try does nothing, so a missing baseLanguage is
			// not an error.
			if(versionUpdated)
			{
				this.baseLanguage = response.getString("baseLanguage");
			}
		} catch (JSONException e) {
			try{
				// Fall back to masterLanguage
				this.baseLanguage = response.getString("masterLanguage");
			}
			catch  (JSONException j) {
			Logger.error("Error 129 - Missing Baselanguage.", e);
			return false;
			}
		}
		
		try {
			if(versionUpdated)
			{
				this.collectMissingEnabled = response.getBoolean("collectMissingEnabled");
			}
		} catch (JSONException e) {
			Logger.error("Error 130 - Missing collectMissingEnabled.", e);
			return false;
		}

		try {
			if(versionUpdated)
			{
				this.draftModeEnabled = response.getBoolean("draftModeEnabled");
			}
		} catch (JSONException e) {
			Logger.error("Error 131 - Missing draftModeEnabled.", e);
			return false;
		}
		
		// Apply data
		if(response.has("data"))
		{
			try
			{
				JSONObject data = response.getJSONObject("data");
				// names() returns null for an empty object, which skips the loop.
				JSONArray languages = data.names();
				if(languages != null)
				{
					int languageCount = languages.length();
					
					for(int li = 0; li < languageCount; li++)
					{
						String languageKey = languages.getString(li);
    					// The store is created before the group versions are read, so the
    					// getStoredGroupVersion call below finds it and doesn't return -1 just for
    					// a missing file.
    					StoreBackend store = getOrOpenStore(languageKey, true);
    					if(store == null) { continue; }
						JSONObject languageData = data.getJSONObject(languageKey);
						JSONArray groups = languageData.names();
						
						if(groups != null)
						{
							int groupCount = groups.length();
							for(int gi = 0; gi < groupCount; gi++)
							{
								String groupKey = groups.getString(gi);
								
								// Check group version => overwrite only if newer than old, or no old one found.
								JSONObject groupData = languageData.getJSONObject(groupKey);
								// getInt throws when a group has no version, and the outer catch
								// then ends the whole update with false.
								int groupVersion = groupData.getInt("version");
								
								int groupOldVersion = getStoredGroupVersion(groupKey, languageKey);

								// For example, stored 4 and incoming 4 skip the group, while
								// incoming 5 rewrites it. A group never stored has -1, so any
								// version of 0 or more is written.
								if(groupVersion > groupOldVersion)
								{
									// new version => parse values
									JSONObject entries = groupData.optJSONObject("entries");
									// A newer group with no entries is skipped, and its version is
									// not recorded.
									if(entries == null || entries.length() <= 0) { continue; }
									JSONArray valueKeys = entries.names();
									
									synchronized(store) {
										store.beginWriteTransaction();
										store.createOrUpdateGroup(groupKey, groupVersion);
										int keyCount = valueKeys.length();
										for(int ki = 0; ki < keyCount; ki++)
										{
											String key = valueKeys.getString(ki);
											
											JSONObject value;
											// Rolls back the half-written group and rethrows to
											// the outer catch, which returns false.
											try { value = entries.getJSONObject(key); } catch(JSONException e){ store.rollbackWriteTransaction(); throw e; }
											String entryValue = null, entryDraft = null;
											// Servers send entries as short fields: "v" for the
											// value and "d" for the draft. A missing field leaves
											// null, which is stored as NULL.
											try { entryValue = value.getString("v"); } catch(JSONException e){}
											try { entryDraft = value.getString("d"); } catch(JSONException e){}
											
											store.createOrUpdateEntry(key, entryValue, entryDraft);
										}
										store.commitWriteTransaction();
									}
								}
							}
						}
					}
				}
			} catch (JSONException e) {
	            Logger.error("Error 132 - Error parsing languages. Error: %s", e.getLocalizedMessage(), e);
	            return false;
			}
		}
		
		// Get updated Language list
		File dir = new File(this.appDir);
		// Same scan as in parseAppInfo: every file in appDir adds the part of its name before the
		// first '.'.
		File[] files = dir.listFiles();
		for(File file : files) {
			String fileName = file.getName();
			String name = fileName.substring(0, fileName.indexOf('.'));
			this.availableLanguages.add(name);
		}
		return true;
    }
    
    /**
     * Opens without creating, so an unknown language gives -1 and leaves no file behind.
     */
    private int getStoredGroupVersion(String groupKey, String language) {
    	int result = -1;
		StoreBackend store = getOrOpenStore(language, false);
		if(store != null) {
			synchronized (store) {
				result = store.getGroupVersion(groupKey);
			}
		}
		return result;
	}
    
	/**
	 * Returns null when the language has no database file or the key is absent, and "" for a
	 * stored empty value (see entryValueForKey).
	 */
	final String getEntryValue(String key, String language) {
		String result = null;
		StoreBackend store = getOrOpenStore(language, false);
		if(store != null) {
    		synchronized (store) {
				result = store.entryValueForKey(key);
			}
    	}
		return result;
	}

	/**
	 * Reads the server response as a token stream, in the same field layout as
	 * applyServerResponse. __v must come before every other known top-level field, and a group's
	 * version before its entries, or the stream fails. Returns false on any parse error, and
	 * closes the stream in every case. availableLanguages is refreshed only after a successful
	 * parse.
	 */
	final boolean parseServerStream(JsonStreamReader stream) throws IOException {
		Logger.verbose("parsing Server response...");
		boolean versionUpdated = false;
		boolean versionParsed = false;
		boolean baseLanguageParsed = false;
		// Counts entries written across all groups and languages, only for the logs.
		long entryCount = 0;

		try
		{
			stream.expect(JsonToken.BEGIN_OBJECT);
			while(stream.hasNext())
			{
				String fieldName = stream.nextName();
				
				if(fieldName.equals("__v") )
				{
					try
					{
						int serverVersion = stream.nextInt();
						// Same rule as applyServerResponse: only a strictly higher server version
						// replaces this.version and unlocks rereading the app settings.
						if(this.version < serverVersion)
						{
							// New Version
							this.version = serverVersion;
							versionUpdated = true;
						}
						// Set even when the version isn't newer, because it only marks that __v
						// came first.
						versionParsed = true;
					}
					catch(IOException e)
					{
						Logger.error("Error 113 - Missing Version Info.", e);
						return false;
					}
				}
				else if(fieldName.equals("baseLanguage"))
				{
					// Only after the version, and only read if the version was updated
					if(versionParsed == false){ throw new IOException("Trying to parse app data/fields without reading version!"); }
					
					if(versionUpdated)
					{
						try
						{
							this.baseLanguage = stream.nextString();
							baseLanguageParsed = true;
						}
						catch(IOException e)
						{
							Logger.error("Error 114 - Missing Baselanguage.", e);
							return false;
						}
					}
					else
					{
						stream.skipValue();
					}
				}
				else if(fieldName.equals("masterLanguage"))
				{
					// Only after the version, and only read if the version was updated and no baseLanguage was read
					if(versionParsed == false){ throw new IOException("Trying to parse app data/fields without reading version!"); }
					
					// masterLanguage is used only when baseLanguage hasn't been read yet. If
					// masterLanguage comes first and baseLanguage later, the later baseLanguage
					// overwrites it.
					if(versionUpdated && baseLanguageParsed == false)
					{
						try
						{
							this.baseLanguage = stream.nextString();
							baseLanguageParsed = true;
						}
						catch(IOException e)
						{
							Logger.error("Error 115 - Missing Baselanguage.", e);
							return false;
						}
					}
					else
					{
						stream.skipValue();
					}
				}
				else if(fieldName.equals("collectMissingEnabled"))
				{
					// Only after the version, and only read if the version was updated
					if(versionParsed == false){ throw new IOException("Trying to parse app data/fields without reading version!"); }
					
					if(versionUpdated)
					{
						try
						{
							this.collectMissingEnabled = stream.nextBoolean();
						}
						catch(IOException e)
						{
							Logger.error("Error 116 - Missing collectMissingEnabled.", e);
							return false;
						}
					}
					else
					{
						stream.skipValue();
					}
				}
				else if(fieldName.equals("draftModeEnabled"))
				{
					// Only after the version, and only read if the version was updated
					if(versionParsed == false){ throw new IOException("Trying to parse app data/fields without reading version!"); }
					
					if(versionUpdated)
					{
						try
						{
							this.draftModeEnabled = stream.nextBoolean();
						}
						catch(IOException e)
						{
							Logger.error("Error 117 - Missing draftModeEnabled.", e);
							return false;
						}
					}
					else
					{
						stream.skipValue();
					}
				}
				else if(fieldName.equals("data"))
				{
					// Language data, only after the version
					if(versionParsed == false){ throw new IOException("Trying to parse app data/fields without reading version!"); }

					Logger.verbose("Parsing entry data...");
					
					try
					{
						// The data object holds one object per language, each holding one object
						// per group.
						stream.expect(JsonToken.BEGIN_OBJECT);
						while(stream.hasNext())
						{
							String language = stream.nextName();
							Logger.verbose("Parsing language: '%s'", language);
	    					StoreBackend store = getOrOpenStore(language, true);
	    					// A rejected language name skips its whole value, so the parse goes on
	    					// with the next language.
	    					if(store == null)
	    					{
	    						stream.skipValue();
	    						continue;
	    					}
							// Groups of the language
							stream.expect(JsonToken.BEGIN_OBJECT);
							while(stream.hasNext())
							{
								String groupKey = stream.nextName();
								Logger.verbose("Parsing group: '%s'", groupKey);
								
								try					
								{
									stream.expect(JsonToken.BEGIN_OBJECT);
									
									// Start fresh per group
									int groupVersion = -1;
									boolean groupVersionParsed = false;
									int groupOldVersion = -1;
									while(stream.hasNext())
									{
										fieldName = stream.nextName();

										if(fieldName.equals("version"))
										{
											groupVersion = stream.nextInt();
											groupVersionParsed = true;
										
											// The stored version is read as soon as the incoming
											// one is known, ready for the entries check.
											groupOldVersion = getStoredGroupVersion(groupKey, language);
										}
										else if(fieldName.equals("entries"))
										{
											// Entries must follow the group version
											if(groupVersionParsed == false){ throw new IOException("Trying to parse entries without reading groupVersion!"); }
											
											// For example, a stored -1 (no group yet) and an
											// incoming 0 mean the entries are written.
											if(groupOldVersion < groupVersion)
											{
												// new version => parse values
												try {
													// The store's lock is held while the entries are
													// read from the stream, so other readers of this
													// language wait until commit or rollback.
													synchronized(store) {
														store.beginWriteTransaction();
														store.createOrUpdateGroup(groupKey, groupVersion);
														
														stream.expect(JsonToken.BEGIN_OBJECT);
														while(stream.hasNext())
														{
															String key = stream.nextName();
															
															String value = null, draft = null;
															try
															{
																stream.expect(JsonToken.BEGIN_OBJECT);
																while(stream.hasNext())
																{
																	fieldName = stream.nextName();
																	if(fieldName.equals("v"))
																	{
																		value = stream.nextString();
																	}
																	else if(fieldName.equals("d"))
																	{
																		draft = stream.nextString();
																	}
																	else
																	{
																		stream.skipValue();
																	}
																}
																// Closes this entry's object before writing it. A
																// missing "v" or "d" is stored as NULL.
																stream.expect(JsonToken.END_OBJECT);
																store.createOrUpdateEntry(key, value, draft);
																entryCount++;
															}
															catch(IOException e)
															{
																Logger.error("Error 118 - Error parsing entry content. Error: %s", e, e);
																// Rolls back every entry of this group written so
																// far, and the return ends the parse.
																store.rollbackWriteTransaction();
																return false;
															}
														}
														stream.expect(JsonToken.END_OBJECT);
														// Commits only after the whole entries object was
														// read.
														store.commitWriteTransaction();
													}
												} catch (IOException e) {
										            Logger.error("Error 119 - Error parsing entries. Error: %s", e, e);
										            // The synchronized block was left by the exception,
										            // so the lock is taken again for the rollback.
										            synchronized(store) { store.rollbackWriteTransaction(); }
										            return false;
												}
												Logger.verbose("Entries parsed so far: %s", entryCount);
											}
											else
											{
												// Not newer => skip the entries
												stream.skipValue();
											}
										}
										else
										{
											// Group fields other than version and entries are
											// ignored.
											stream.skipValue();
										}
									}
									stream.expect(JsonToken.END_OBJECT);
								}
								catch(IOException e)
								{
									Logger.error("Error 120 - Error parsing groups. Error: %s", e, e);
									return false;
								}
							}
							stream.expect(JsonToken.END_OBJECT);
						}
						stream.expect(JsonToken.END_OBJECT);
					}
					catch(IOException e)
					{
						Logger.error("Error 121 - Error parsing languages. Error: %s", e, e);
						return false;
					}
				}
				else
				{
		            // Ignore everything else.
		            stream.skipValue();
				}
			}
			stream.expect(JsonToken.END_OBJECT);
			
			// Make sure a store exists for the base language
			if(baseLanguageParsed)
			{
				// Creates the base language's file even when no data came for it, so the directory
				// scan below lists it and hasLanguage reports it.
				getOrOpenStore(this.baseLanguage, true);
			}
        
		}
		catch (IOException e)
		{
            Logger.error("Error 122 - Error parsing repsonse. Error: %s", e, e);
            return false;
		}
		finally
		{
			Logger.verbose("Entries parsed in total: %s", entryCount);
			// Runs on both the success and the failure paths, so the caller doesn't need to close
			// the stream.
			stream.close();
		}

		// Reached only after a successful parse, because every failure path returns earlier.
		File dir = new File(this.appDir);
		File[] files = dir.listFiles();
		for(File file : files) {
			String fileName = file.getName();
			String name = fileName.substring(0, fileName.indexOf('.'));
			this.availableLanguages.add(name);
		}

		return true;
	}

	final boolean hasLanguage(String language) {
		// Answers only from names gathered by earlier parses. Before any parse has finished, the
		// set is empty.
		return this.availableLanguages.contains(language);
	}
	
	/**
	 * Holds one row of a language store. As built by entryForKey, value and draft are "" rather
	 * than null.
	 */
	final class CacheEntry
	{
		CacheEntry(String key, String value, String draft)
		{
			this.key = key;
			this.value = value;
			this.draft = draft;
		}
		
		String key;
		String value, draft;
	}
	
	/**
	 * Opens without creating, so an unknown language gives null instead of an empty new database.
	 */
	final CacheEntry getEntry(String key, String language) {
		CacheEntry result = null;
		StoreBackend store = getOrOpenStore(language, false);
		if(store != null) {
			synchronized(store) {
				result = store.entryForKey(key);
			}
    	}
		return result;
	}
}
