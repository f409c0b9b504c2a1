/*
 * Keeps the app's local data in one SQLite database with three tables: GPS position messages, a
 * settings table read as a single row, and data items keyed by a string id and split by a type
 * column (ORDER, CUSTOMER, MESSAGE, CANNEDMESSAGE, DRIVERSTATUS). SQLiteOpenHelper creates the
 * tables the first time the database is opened. On a version change it rebuilds messages and
 * dataitem and keeps config. The data methods all work on the shared mDb handle, so callers must
 * call open() (or isTableExists with openDb true) first and close() when done. Values are stored
 * as text, parsed back into Message, Config and DataItem objects, and most failures are logged and
 * reported as null, false or a shorter list instead of being thrown.
 */
package quadalor.trackpilotapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One instance holds at most one connection in mDb; the helper's own open logic runs only when
 * that connection is first fetched, not when the object is built.
 */
public class DB extends SQLiteOpenHelper
{

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that already have the
     * database, which drops every stored GPS message and data item while config rows survive.
     */
    private static final int DATABASE_VERSION = 22;

    /**
     * File name of the database inside the app's private database directory; every DB instance
     * with this name and version opens the same file.
     */
    private static final String DATABASE_NAME = "trackpilotapp";

    /**
     * Only the table name is private; the column names below are public so other classes can pick
     * cursor columns by name.
     */
    private static final String MESSAGE_TABLE_NAME = "messages";
    public static final String MESSAGE_TABLE_Id = "_id";
    public static final String MESSAGE_TABLE_UnitId = "unit_id";
    public static final String MESSAGE_TABLE_Longitude = "longitude";
    public static final String MESSAGE_TABLE_Latitude = "latitude";
    public static final String MESSAGE_TABLE_Altitude = "altitude";
    public static final String MESSAGE_TABLE_Speed = "speed";
    public static final String MESSAGE_TABLE_GPSTimestamp = "gpstimestamp";
    public static final String MESSAGE_TABLE_Direction = "direction";
    public static final String MESSAGE_TABLE_Reason = "reason";
    /**
     * The value must stay equal to the column name used in MESSAGE_TABLE_CREATE, onUpgrade and
     * createMessageTable, which all spell it this way; otherwise inserts and reads would target a
     * column that does not exist.
     */
    public static final String MESSAGE_TABLE_Satelite = "setelite";
    public static final String MESSAGE_TABLE_Milage = "milage";

    /**
     * Every column is declared varchar(100), which gives SQLite TEXT affinity and does not limit
     * the length, so coordinates, speed and timestamps are stored as text and getMessage parses
     * them back. IF NOT EXISTS lets the statement run against a database that already has the
     * table. The same statement is repeated inline in onUpgrade and createMessageTable, so a
     * column change has to be made in all three places.
     */
    private static final String MESSAGE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS messages (_id integer primary key autoincrement, " +
                    "unit_id varchar(100)," +
                    "longitude varchar(100)," +
                    "latitude varchar(100)," +
                    "altitude varchar(100)," +
                    "speed varchar(100)," +
                    "gpstimestamp varchar(100)," +
                    "direction varchar(100)," +
                    "reason varchar(100)," +
                    "setelite varchar(100)," +
                    "milage varchar(100));";

    /**
     * getConfig and getUNLOCK read only the first row of this table, while updateConfig rewrites
     * every row.
     */
    private static final String CONFIG_TABLE_NAME = "config";

    public static final String CONFIG_TABLE_id = "_id";
    public static final String CONFIG_TABLE_username = "username";
    public static final String CONFIG_TABLE_password = "password";
    public static final String CONFIG_TABLE_interval = "interval";
    public static final String CONFIG_TABLE_plt_password = "plt_password";
    public static final String CONFIG_TABLE_messageinterval = "messageinterval";
    public static final String CONFIG_TABLE_sendinterval = "sendinterval";


    /**
     * The interval columns are text as well; getConfig reads them with getInt, which relies on
     * SQLite converting the stored text to an integer.
     */
    private static final String CONFIG_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS config (_id integer primary key autoincrement, " +
                    "username varchar(100)," +
                    "password varchar(100)," +
                    "interval varchar(100)," +
                    "plt_password varchar(100)," +
                    "messageinterval varchar(100)," +
                    "sendinterval varchar(100));";

    /**
     * All record kinds share this one table and are told apart only by the type column.
     */
    private static final String DATAITEM_TABLE_NAME = "dataitem";

    /**
     * Unlike the other tables the key column is named id and holds a caller-supplied string rather
     * than an autoincrement number, so two items with the same id cannot both be stored.
     */
    public static final String DATAITEM_TABLE_id = "id";
    public static final String DATAITEM_TABLE_clientid = "clientid";
    public static final String DATAITEM_TABLE_deliveryid = "deliveryid";
    public static final String DATAITEM_TABLE_name = "name";
    public static final String DATAITEM_TABLE_street = "street";
    public static final String DATAITEM_TABLE_city = "city";
    public static final String DATAITEM_TABLE_postcode = "postcode";
    public static final String DATAITEM_TABLE_tourid = "tourid";
    public static final String DATAITEM_TABLE_quantity = "quantity";
    public static final String DATAITEM_TABLE_weigth = "weigth";
    public static final String DATAITEM_TABLE_volume = "volume";
    public static final String DATAITEM_TABLE_timewindowfrom = "timewindowfrom";
    public static final String DATAITEM_TABLE_timewindowto = "timewindowto";
    public static final String DATAITEM_TABLE_info1 = "info1";
    public static final String DATAITEM_TABLE_info2 = "info2";
    public static final String DATAITEM_TABLE_info3 = "info3";
    public static final String DATAITEM_TABLE_responsetime = "responsetime";
    public static final String DATAITEM_TABLE_readtime = "readtime";
    /**
     * Holds the discriminator values that the getAll*, deleteAll* and getAllDataItems(String)
     * queries match exactly, such as 'ORDER' or 'CANNEDMESSAGE'.
     */
    public static final String DATAITEM_TABLE_type = "type";
    public static final String DATAITEM_TABLE_text = "text";
    public static final String DATAITEM_TABLE_sequence = "sequence";
    public static final String DATAITEM_TABLE_value = "value";
    public static final String DATAITEM_TABLE_latitude = "latitude";
    public static final String DATAITEM_TABLE_longitude = "longitude";
    public static final String DATAITEM_TABLE_checked = "checked";
    public static final String DATAITEM_TABLE_direction = "direction";

    /**
     * The text column allows up to 1024 characters by declaration, but like the other varchar
     * columns the length is not enforced by SQLite. The statement is repeated inline in onUpgrade
     * and createItemTable and must be kept in step with them.
     */
    private static final String DATAITEM_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS dataitem (id varchar(100) primary key, " +
                    "clientid varchar(100)," +
                    "deliveryid varchar(100)," +
                    "name varchar(100)," +
                    "street varchar(100)," +
                    "city varchar(100)," +
                    "postcode varchar(100)," +
                    "tourid varchar(100)," +
                    "quantity varchar(100)," +
                    "weigth varchar(100)," +
                    "volume varchar(100)," +
                    "timewindowfrom varchar(100)," +
                    "timewindowto varchar(100)," +
                    "info1 varchar(100)," +
                    "info2 varchar(100)," +
                    "info3 varchar(100)," +
                    "responsetime varchar(100)," +
                    "readtime varchar(100)," +
                    "type varchar(100)," +
                    "text varchar(1024)," +
                    "sequence varchar(100)," +
                    "value varchar(100)," +
                    "latitude varchar(100)," +
                    "longitude varchar(100)," +
                    "checked varchar(100)," +
                    "direction varchar(100));";

    /**
     * Static, so all DB instances write their errors through the same Logger.
     */
    private static Logger logger = new Logger();


    /**
     * Connection used by every data method; it stays null until open() or isTableExists(..., true)
     * sets it and is reset to null by close(), and calling a data method while it is null throws
     * inside that method.
     */
    private SQLiteDatabase mDb;

    public DB(Context context)
    {
        // Only records the name and version; the file is opened, and onCreate or onUpgrade run, on
        // the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Creates the messages, config and dataitem tables where they do not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        System.out.println("------>Bla2");
        // The three statements are independent of one another, so their order does not matter;
        // each is safe to repeat because of IF NOT EXISTS.
        db.execSQL(MESSAGE_TABLE_CREATE);
        db.execSQL(CONFIG_TABLE_CREATE);
        db.execSQL(DATAITEM_TABLE_CREATE);
    }

    /**
     * Called by SQLiteOpenHelper when the stored version is lower than DATABASE_VERSION. It drops
     * and recreates messages and dataitem but leaves config alone, so settings survive while all
     * GPS messages and data items are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //Tabellen-Schema wird gelöscht
        System.out.println("------>Datenbanktabellen wurden gelöscht");
        // Dropping first is what lets the IF NOT EXISTS statements below build the current column
        // set; without the drops an old table with an older layout would stay in place.
        db.execSQL("DROP TABLE IF EXISTS messages");
        db.execSQL("DROP TABLE IF EXISTS dataitem");
        System.out.println("------>Datenbanktabellen wurden erstellt");

        // A failing CREATE is logged and not rethrown, so onUpgrade still returns normally to
        // SQLiteOpenHelper.
        try
        {
            // Must match MESSAGE_TABLE_CREATE column for column, since getMessage and setMessage
            // address these names.
            db.execSQL("CREATE TABLE IF NOT EXISTS messages (_id integer primary key autoincrement, " +
                    "unit_id varchar(100)," +
                    "longitude varchar(100)," +
                    "latitude varchar(100)," +
                    "altitude varchar(100)," +
                    "speed varchar(100)," +
                    "gpstimestamp varchar(100)," +
                    "direction varchar(100)," +
                    "reason varchar(100)," +
                    "setelite varchar(100)," +
                    "milage varchar(100));");

            // Must match DATAITEM_TABLE_CREATE, including the id primary key and the
            // 1024-character text column.
            db.execSQL("CREATE TABLE IF NOT EXISTS dataitem (id varchar(100) primary key, " +
                    "clientid varchar(100)," +
                    "deliveryid varchar(100)," +
                    "name varchar(100)," +
                    "street varchar(100)," +
                    "city varchar(100)," +
                    "postcode varchar(100)," +
                    "tourid varchar(100)," +
                    "quantity varchar(100)," +
                    "weigth varchar(100)," +
                    "volume varchar(100)," +
                    "timewindowfrom varchar(100)," +
                    "timewindowto varchar(100)," +
                    "info1 varchar(100)," +
                    "info2 varchar(100)," +
                    "info3 varchar(100)," +
                    "responsetime varchar(100)," +
                    "readtime varchar(100)," +
                    "type varchar(100)," +
                    "text varchar(1024)," +
                    "sequence varchar(100)," +
                    "value varchar(100)," +
                    "latitude varchar(100)," +
                    "longitude varchar(100)," +
                    "checked varchar(100)," +
                    "direction varchar(100));");
        }
        catch (Exception ee)
        {
            logger.Log(ee.toString());
            System.out.println(ee);
        }
        System.out.println("Tabelen wurden erstellt");
    }

    /**
     * Empties the GPS message table by dropping and recreating it; because the table uses
     * AUTOINCREMENT, dropping it also removes its sqlite_sequence entry, so new _id values start
     * again from 1. It needs an open mDb, and the DROP sits outside the try, so an exception there
     * reaches the caller while a CREATE failure is only logged.
     */
    public void createMessageTable()
    {
        mDb.execSQL("DROP TABLE IF EXISTS messages");
        try
        {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS messages (_id integer primary key autoincrement, " +
                    "unit_id varchar(100)," +
                    "longitude varchar(100)," +
                    "latitude varchar(100)," +
                    "altitude varchar(100)," +
                    "speed varchar(100)," +
                    "gpstimestamp varchar(100)," +
                    "direction varchar(100)," +
                    "reason varchar(100)," +
                    "setelite varchar(100)," +
                    "milage varchar(100));");
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }
    }

    /**
     * Drops and recreates dataitem, which removes items of every type at once; deleteAllDataItems
     * empties the same table with a DELETE instead of a DROP. As in createMessageTable, only a
     * CREATE failure is caught.
     */
    public void createItemTable()
    {
        mDb.execSQL("DROP TABLE IF EXISTS dataitem");
        try
        {
            mDb.execSQL("CREATE TABLE IF NOT EXISTS dataitem (id varchar(100) primary key, " +
                    "clientid varchar(100)," +
                    "deliveryid varchar(100)," +
                    "name varchar(100)," +
                    "street varchar(100)," +
                    "city varchar(100)," +
                    "postcode varchar(100)," +
                    "tourid varchar(100)," +
                    "quantity varchar(100)," +
                    "weigth varchar(100)," +
                    "volume varchar(100)," +
                    "timewindowfrom varchar(100)," +
                    "timewindowto varchar(100)," +
                    "info1 varchar(100)," +
                    "info2 varchar(100)," +
                    "info3 varchar(100)," +
                    "responsetime varchar(100)," +
                    "readtime varchar(100)," +
                    "type varchar(100)," +
                    "text varchar(1024)," +
                    "sequence varchar(100)," +
                    "value varchar(100)," +
                    "latitude varchar(100)," +
                    "longitude varchar(100)," +
                    "checked varchar(100)," +
                    "direction varchar(100));");
        }
        catch (Exception t)
        {
            logger.Log(t.toString());
        }
    }

    /**
     * With openDb true it first makes sure mDb holds a connection fetched through
     * getReadableDatabase, and that connection then stays in mDb for later calls. With openDb
     * false it uses mDb as it is, so open() must have been called before.
     */
    public boolean isTableExists(String tableName, boolean openDb)
    {
        if (openDb)
        {
            if (mDb == null || !mDb.isOpen())
            {
                mDb = getReadableDatabase();
            }

            // A connection that is not read-only is closed and fetched again through
            // getReadableDatabase; the new handle replaces the old one in mDb.
            if (!mDb.isReadOnly())
            {
                mDb.close();
                mDb = getReadableDatabase();
            }
        }

        // sqlite_master holds one row per table, index or trigger, and indexes carry their table's
        // name in tbl_name, so DISTINCT collapses those rows and any count above zero means the
        // table exists. Example: after open(), isTableExists("config", false) finds the config row
        // and returns true, while a name that was never created returns false.
        Cursor cursor = mDb.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    public SQLiteDatabase open() throws SQLException
    {
        // Fetches a writable connection only when mDb is empty; if isTableExists already filled
        // mDb, that same handle is returned.
        return mDb != null ? mDb : (mDb = getWritableDatabase());
    }

    /**
     * Replaces SQLiteOpenHelper.close for this class: it closes the connection held in mDb and
     * clears the field so the next open() fetches a new one, and a second call in a row does
     * nothing.
     */
    public void close()
    {
        if (mDb != null)
        {
            mDb.close();
            mDb = null;
        }
    }

    //region MESSAGE - Methoden
    public Message getMessage(String id)
    {
        // Returns null both when no row has the given _id and when a stored value cannot be
        // parsed, because reading from an empty cursor or a failed parse throws and the catch
        // turns that into null.
        Message message = null;
        try
        {
            // The id is passed as a bind argument; _id has INTEGER affinity, so a text argument
            // such as "5" is compared as the number 5 and finds row 5.
            Cursor c = mDb.query(MESSAGE_TABLE_NAME, null, "_id=?", new String[]{String.valueOf(id)}, null, null, null, null);
            c.moveToFirst();
            // Longitude, latitude, altitude, speed, timestamp and direction come back as text and
            // are parsed explicitly, while reason, satellite and mileage rely on the cursor
            // converting the text; a null or non-numeric value in any parsed column throws
            // NumberFormatException or NullPointerException and ends in the catch.
            message = new Message(
                    c.getString(c.getColumnIndex(MESSAGE_TABLE_UnitId)),
                    Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Longitude))),
                    Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Latitude))),
                    Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Altitude))),
                    Float.parseFloat(c.getString(c.getColumnIndex(MESSAGE_TABLE_Speed))),
                    Long.parseLong(c.getString(c.getColumnIndex(MESSAGE_TABLE_GPSTimestamp))),
                    Float.parseFloat(c.getString(c.getColumnIndex(MESSAGE_TABLE_Direction))),
                    c.getInt(c.getColumnIndex(MESSAGE_TABLE_Reason)),
                    c.getInt(c.getColumnIndex(MESSAGE_TABLE_Satelite)),
                    c.getFloat(c.getColumnIndex(MESSAGE_TABLE_Milage)));
            c.close();
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            message = null;
        }

        return message;
    }

    public ArrayList<Message> getAllMessages()
    {
        // The list is created before the try, so the method always returns a list, empty when the
        // query itself fails.
        ArrayList<Message> liste = new ArrayList<Message>();
        try
        {
            // No ORDER BY is given, so rows arrive in whatever order SQLite returns them.
            Cursor c = mDb.query(false, MESSAGE_TABLE_NAME, null, null, null, null, null, null, null);
            c.moveToFirst();
            Message m = null;

            // On an empty table isAfterLast is already true after moveToFirst, so the loop does
            // not run and the list stays empty.
            while (c.isAfterLast() == false)
            {
                // If one row fails to parse, the exception leaves the loop: rows read before it
                // stay in the list and the remaining rows are not returned.
                m = new Message(
                        c.getString(c.getColumnIndex(MESSAGE_TABLE_UnitId)),
                        Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Longitude))),
                        Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Latitude))),
                        Double.parseDouble(c.getString(c.getColumnIndex(MESSAGE_TABLE_Altitude))),
                        Float.parseFloat(c.getString(c.getColumnIndex(MESSAGE_TABLE_Speed))),
                        Long.parseLong(c.getString(c.getColumnIndex(MESSAGE_TABLE_GPSTimestamp))),
                        Float.parseFloat(c.getString(c.getColumnIndex(MESSAGE_TABLE_Direction))),
                        c.getInt(c.getColumnIndex(MESSAGE_TABLE_Reason)),
                        c.getInt(c.getColumnIndex(MESSAGE_TABLE_Satelite)),
                        c.getFloat(c.getColumnIndex(MESSAGE_TABLE_Milage)));

                if (m != null)
                {
                    liste.add(m);
                }
                c.moveToNext();
            }
            c.close();
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }
        // Logged on every return, including after an exception.
        logger.Log("Alle Messages aus der Db gelesen");
        return liste;
    }

    public Boolean setMessage(Message message)
    {
        Boolean b = false;
        // Each value goes into a TEXT-affinity column, so numbers are stored as their text form (a
        // longitude of 8.5 becomes "8.5"), which is the form getMessage and getAllMessages parse
        // back.
        ContentValues cv = new ContentValues();
        try
        {
            cv.put(MESSAGE_TABLE_UnitId, message.UNITID);
            cv.put(MESSAGE_TABLE_Longitude, message.LONGITUDE);
            cv.put(MESSAGE_TABLE_Latitude, message.LATITUDE);
            cv.put(MESSAGE_TABLE_Altitude, message.ALTITUDE);
            cv.put(MESSAGE_TABLE_Speed, message.GROUNDSPEED);
            cv.put(MESSAGE_TABLE_GPSTimestamp, message.GPSTIMESTAMP);
            cv.put(MESSAGE_TABLE_Direction, message.DIRECTION);
            cv.put(MESSAGE_TABLE_Reason, message.REASON);
            cv.put(MESSAGE_TABLE_Satelite, message.SATELLITE);
            cv.put(MESSAGE_TABLE_Milage, message.MILAGE);
            // insertOrThrow raises SQLException when the row cannot be written, which lands in the
            // catch and makes the method return false; _id is left out so SQLite assigns the next
            // autoincrement value.
            mDb.insertOrThrow(MESSAGE_TABLE_NAME, "", cv);
            logger.Log("Message in die DB geschrieben");
            System.out.println("Message in die Tabelle geschrieben");
            b = true;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            System.out.println("Message konnte nicht geschrieben werden:" + ex);
            b = false;
        }
        return b;
    }

    public Boolean removeMessage(Message message)
    {
        Boolean b = false;
        try
        {
            // Rows are matched by GPS timestamp rather than _id, so every stored message with the
            // same timestamp as the argument is deleted together. The number of deleted rows is
            // not checked, so true is returned even when nothing matched.
            mDb.delete(MESSAGE_TABLE_NAME, MESSAGE_TABLE_GPSTimestamp + "=?", new String[]{String.valueOf(message.GPSTIMESTAMP)});
            System.out.println("Message gelöscht");
            logger.Log("Message gelöscht");
            b = true;
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Message konnte nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
            b = false;
        }

        return b;
    }
    //endregion

    //region CONFIG - Methoden
    public Config getConfig()
    {
        Config config = null;
        try
        {
            // Reads all rows but only the first one is used.
            Cursor c = mDb.query(CONFIG_TABLE_NAME, null, null, null, null, null, null, null);
            config = new Config();
            c.moveToFirst();

            // On an empty table nothing is copied, so the fields keep whatever new Config() gave
            // them before the null check below.
            if (c.getCount() > 0)
            {
                config.Username = c.getString(c.getColumnIndex(CONFIG_TABLE_username));
                config.Password = c.getString(c.getColumnIndex(CONFIG_TABLE_password));
                // Interval and message interval are read as nullable values so that an SQL NULL is
                // seen as null by the check below; the stored text is turned into an int by the
                // cursor.
                config.Interval = c.isNull(c.getColumnIndex(CONFIG_TABLE_interval)) ? null : c.getInt(c.getColumnIndex(CONFIG_TABLE_interval));
                config.MessageInterval = c.isNull(c.getColumnIndex(CONFIG_TABLE_messageinterval)) ? null : c.getInt(c.getColumnIndex(CONFIG_TABLE_messageinterval));
                config.plt_passwort = c.getString(c.getColumnIndex(CONFIG_TABLE_plt_password));
                config.SendInterval = c.getInt(c.getColumnIndex(CONFIG_TABLE_sendinterval));
            }
            c.close();

            // If any one of these five fields is null, all six are replaced together; send
            // interval is not part of the check. Example: a row with a username but a NULL
            // interval comes back with an empty username, interval 60, message interval 60 and
            // send interval 300. The defaults are only returned and are not written to the table.
            if (config.Password == null || config.Username == null || config.Interval == null || config.plt_passwort == null || config.MessageInterval == null)
            {
                config.Username = "";
                config.Password = "";
                config.Interval = 60;
                config.MessageInterval = 60;
                config.SendInterval = 300;
                config.plt_passwort = "nein";
            }
            System.out.println("CONFIG gelesen");
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            // Any exception, including a null mDb, yields null rather than the defaults, so
            // callers must handle a null config.
            config = null;
        }
        return config;
    }

    public Boolean setConfig(Config conf)
    {
        Boolean b = false;
        ContentValues cv = new ContentValues();
        try
        {
            cv.put(CONFIG_TABLE_username, conf.Username);
            cv.put(CONFIG_TABLE_password, conf.Password);
            cv.put(CONFIG_TABLE_interval, conf.Interval);
            cv.put(CONFIG_TABLE_messageinterval, conf.MessageInterval);
            cv.put(CONFIG_TABLE_plt_password, conf.plt_passwort);
            cv.put(CONFIG_TABLE_sendinterval, conf.SendInterval);
            // Adds a new row on every call; getConfig and getUNLOCK only see the first row. insert
            // reports a database failure through a -1 row id rather than an exception, and that id
            // is not checked here, so b is set to true whenever no Java exception occurs.
            mDb.insert(CONFIG_TABLE_NAME, null, cv);
            System.out.println("CONFIG in die Tabelle geschrieben");
            b = true;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            System.out.println("CONFIG konnte nicht geschrieben werden:" + ex);
            b = false;
        }

        return b;
    }

    public Boolean updateConfig(Config conf)
    {
        Boolean b = false;
        ContentValues cv = new ContentValues();
        try
        {
            cv.put(CONFIG_TABLE_username, conf.Username);
            cv.put(CONFIG_TABLE_password, conf.Password);
            cv.put(CONFIG_TABLE_interval, conf.Interval);
            cv.put(CONFIG_TABLE_messageinterval, conf.MessageInterval);
            cv.put(CONFIG_TABLE_plt_password, conf.plt_passwort);
            cv.put(CONFIG_TABLE_sendinterval, conf.SendInterval);
            // The null where clause updates every row in config; on an empty table nothing changes
            // and true is still returned.
            mDb.update(CONFIG_TABLE_NAME, cv, null, null);
            System.out.println("CONFIG in die Tabelle geschrieben");
            b = true;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            System.out.println("CONFIG konnte nicht geschrieben werden:" + ex);
            b = false;
        }

        return b;
    }

    public String getUNLOCK()
    {
        String s = null;
        try
        {
            // Reads plt_password from the first config row. With no rows, getString on the empty
            // cursor throws and the catch returns null; a stored SQL NULL also gives null. Unlike
            // getConfig, no default is filled in.
            Cursor c = mDb.query(CONFIG_TABLE_NAME, null, null, null, null, null, null, null);
            c.moveToFirst();
            s = c.getString(c.getColumnIndex(CONFIG_TABLE_plt_password));
            c.close();
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            s = null;
        }

        return s;
    }

    public Boolean isConfigNull()
    {
        Boolean b = true;

        try
        {
            // Returns false as soon as config has at least one row, whatever its values; an empty
            // table or a failed query (for example with mDb still null) returns true.
            Cursor c = mDb.query(CONFIG_TABLE_NAME, null, null, null, null, null, null, null);
            c.moveToFirst();

            if (c.getCount() > 0)
            {
                c.close();
                b = false;
            }
            else
            {
                c.close();
                b = true;
            }
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            b = true;
        }
        return b;
    }
    //endregion

    //region DataItem - Methoden
    public DataItem getDataItem(String id)
    {
        DataItem dataItem = null;
        try
        {
            // Matches the string primary key exactly through a bind argument, so at most one row
            // can come back.
            Cursor c = mDb.query(DATAITEM_TABLE_NAME, null, DATAITEM_TABLE_id + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
            // An unknown id returns null without going through the exception path.
            if (c.moveToFirst() == false)
            {
                c.close();
                return null;
            }
            // The arguments follow the DataItem constructor's parameter order, not the table's
            // column order: postcode is passed before city here, so reordering these lines changes
            // which field receives which value. Every value is returned as a string, and SQL NULL
            // as null.
            dataItem = new DataItem(
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_id)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_clientid)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_deliveryid)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_name)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_street)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_postcode)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_city)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_tourid)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_quantity)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_weigth)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_volume)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_timewindowfrom)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_timewindowto)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_info1)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_info2)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_info3)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_responsetime)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_readtime)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_type)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_text)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_sequence)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_value)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_latitude)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_longitude)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_checked)),
                    c.getString(c.getColumnIndex(DATAITEM_TABLE_direction)));
            c.close();
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            dataItem = null;
        }

        return dataItem;
    }

    public ArrayList<DataItem> getAllDataItems()
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // Only the id of each row is used from this cursor; each item is then loaded again
            // through getDataItem, so n rows cost n + 1 queries.
            Cursor c = mDb.query(false, DATAITEM_TABLE_NAME, null, null, null, null, null, null, null);
            c.moveToFirst();

            while (c.isAfterLast() == false)
            {
                String s = c.getString(c.getColumnIndex(DATAITEM_TABLE_id));
                DataItem d = getDataItem(s);
                // If getDataItem fails for an id it returns null, and that null is added to the
                // list as it is.
                list.add(d);
                c.moveToNext();
            }
            c.close();
            // Any exception returns null rather than a partial list.
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }
        return null;
    }

    public ArrayList<DataItem> getAllDataItems(String Type)
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // The type is bound as a parameter, so any type value can be asked for; responsetime
            // is text, so DESC sorts it character by character, and "9" comes before "10".
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "=? order by responsetime desc";
            Cursor c = mDb.rawQuery(query, new String[]{String.valueOf(Type)});

            if (c != null)
            {
                c.moveToFirst();

                while (c.isAfterLast() == false)
                {
                    String s = c.getString(c.getColumnIndex(DATAITEM_TABLE_id));
                    DataItem d = getDataItem(s);
                    list.add(d);
                    c.moveToNext();
                }
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }
        return null;
    }

    /**
     * Unlike the other getAll* methods, this one creates its list outside the try and returns an
     * empty list on failure, or the rows read so far if a later step throws.
     */
    public ArrayList<DataItem> getAllMessageDataItems()
    {
        ArrayList<DataItem> liste = new ArrayList<DataItem>();
        try
        {
            // ASC on the text column sorts character by character, so "100" comes before "99";
            // values of equal length and format sort as expected.
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "='MESSAGE'" + " order by " + DATAITEM_TABLE_responsetime + " ASC";
            Cursor c = mDb.rawQuery(query, null);

            if (c != null)
            {
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    liste.add(getDataItem(c.getString(c.getColumnIndex(DATAITEM_TABLE_id))));
                    c.moveToNext();
                }
            }
            c.close();
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }

        return liste;
    }

    public ArrayList<DataItem> getAllCustomerDataItems()
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // Returns CUSTOMER items, newest responsetime first in text order; any exception
            // returns null.
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "='CUSTOMER'" + " order by " + DATAITEM_TABLE_responsetime + " desc";
            Cursor c = mDb.rawQuery(query, null);

            if (c != null)
            {
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    list.add(getDataItem(c.getString(c.getColumnIndex(DATAITEM_TABLE_id))));
                    c.moveToNext();
                }
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }

        return null;
    }

    public ArrayList<DataItem> getAllOrderDataItems()
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // No ORDER BY is given, so orders come back in whatever order SQLite returns them.
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "='ORDER'";
            Cursor c = mDb.rawQuery(query, null);

            if (c != null)
            {
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    list.add(getDataItem(c.getString(c.getColumnIndex(DATAITEM_TABLE_id))));
                    c.moveToNext();
                }
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }

        return null;
    }

    public ArrayList<DataItem> getAllDriverMessages()
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // CANNEDMESSAGE rows are sorted by the value column as text, so "10" sorts before "2".
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "='CANNEDMESSAGE'" + " order by " + DATAITEM_TABLE_value + " ASC";
            Cursor c = mDb.rawQuery(query, null);

            if (c != null)
            {
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    list.add(getDataItem(c.getString(c.getColumnIndex(DATAITEM_TABLE_id))));
                    c.moveToNext();
                }
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }

        return null;
    }

    public ArrayList<DataItem> getAllDriverStatus()
    {
        try
        {
            ArrayList<DataItem> list = new ArrayList<DataItem>();
            // DRIVERSTATUS rows are sorted by value as text in the same way as
            // getAllDriverMessages; any exception returns null.
            String query = "select * from " + DATAITEM_TABLE_NAME + " where " + DATAITEM_TABLE_type + "='DRIVERSTATUS'" + " order by " + DATAITEM_TABLE_value + " ASC";
            Cursor c = mDb.rawQuery(query, null);

            if (c != null)
            {
                c.moveToFirst();
                while (c.isAfterLast() == false)
                {
                    list.add(getDataItem(c.getString(c.getColumnIndex(DATAITEM_TABLE_id))));
                    c.moveToNext();
                }
            }
            c.close();
            return list;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
        }

        return null;
    }

    public Boolean setDataItem(DataItem dataItem)
    {
        Boolean b = false;
        // setDataItem and updateDataItem build the same set of values and differ only in the final
        // database call.
        ContentValues cv = new ContentValues();
        try
        {
            cv.put(DATAITEM_TABLE_id, dataItem.id);
            cv.put(DATAITEM_TABLE_clientid, dataItem.clientid != "null" ? dataItem.clientid : "");
            cv.put(DATAITEM_TABLE_deliveryid, dataItem.deliveryid != "null" ? dataItem.deliveryid : "");
            cv.put(DATAITEM_TABLE_name, dataItem.name != "null" ? dataItem.name : "");
            cv.put(DATAITEM_TABLE_street, dataItem.street != "null" ? dataItem.street : "");
            cv.put(DATAITEM_TABLE_city, dataItem.city != "null" ? dataItem.city : "");
            cv.put(DATAITEM_TABLE_postcode, dataItem.postcode != "null" ? dataItem.postcode : "");
            cv.put(DATAITEM_TABLE_tourid, dataItem.tourid != "null" ? dataItem.tourid : "");
            cv.put(DATAITEM_TABLE_quantity, dataItem.quantity != "null" ? dataItem.quantity : "");
            cv.put(DATAITEM_TABLE_weigth, dataItem.weigth != "null" ? dataItem.weigth : "");
            cv.put(DATAITEM_TABLE_volume, dataItem.volume != "null" ? dataItem.volume : "");
            cv.put(DATAITEM_TABLE_timewindowfrom, dataItem.timewindowfrom != "null" ? dataItem.timewindowfrom : "");
            cv.put(DATAITEM_TABLE_timewindowto, dataItem.timewindowto != "null" ? dataItem.timewindowto : "");
            cv.put(DATAITEM_TABLE_info1, dataItem.info1 != "null" ? dataItem.info1 : "");
            cv.put(DATAITEM_TABLE_info2, dataItem.info2 != "null" ? dataItem.info2 : "");
            cv.put(DATAITEM_TABLE_info3, dataItem.info3 != "null" ? dataItem.info3 : "");
            cv.put(DATAITEM_TABLE_responsetime, dataItem.responsetime != "null" ? dataItem.responsetime : "");
            cv.put(DATAITEM_TABLE_readtime, dataItem.readtime != "null" ? dataItem.readtime : "");
            // Type is stored exactly as given, because the getAll* and deleteAll* methods select
            // rows by exact values such as 'ORDER'.
            cv.put(DATAITEM_TABLE_type, dataItem.type);
            cv.put(DATAITEM_TABLE_text, dataItem.text != "null" ? dataItem.text : "");
            cv.put(DATAITEM_TABLE_sequence, dataItem.sequence != "null" ? dataItem.sequence : "");
            cv.put(DATAITEM_TABLE_value, dataItem.value != "null" ? dataItem.value : "");
            cv.put(DATAITEM_TABLE_latitude, dataItem.latitude != "null" ? dataItem.latitude : "");
            cv.put(DATAITEM_TABLE_longitude, dataItem.longitude != "null" ? dataItem.longitude : "");
            cv.put(DATAITEM_TABLE_checked, dataItem.checked != "null" ? dataItem.checked : "");
            cv.put(DATAITEM_TABLE_direction, dataItem.direction != "null" ? dataItem.direction : "");
            // If a row with the same id is already stored, the primary key makes insert return -1
            // instead of throwing; the old row is kept, so changes to an existing item have to go
            // through updateDataItem.
            mDb.insert(DATAITEM_TABLE_NAME, "", cv);
            b = true;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            System.out.println("DataItem konnte nicht geschrieben werden:" + ex);
            b = false;
        }

        return b;
    }

    public Boolean updateDataItem(DataItem dataItem)
    {
        Boolean b = false;
        ContentValues cv = new ContentValues();
        try
        {
            // The id is written back with the same value it is matched on, so the key of a row
            // does not change.
            cv.put(DATAITEM_TABLE_id, dataItem.id);
            cv.put(DATAITEM_TABLE_clientid, dataItem.clientid != "null" ? dataItem.clientid : "");
            cv.put(DATAITEM_TABLE_deliveryid, dataItem.deliveryid != "null" ? dataItem.deliveryid : "");
            cv.put(DATAITEM_TABLE_name, dataItem.name != "null" ? dataItem.name : "");
            cv.put(DATAITEM_TABLE_street, dataItem.street != "null" ? dataItem.street : "");
            cv.put(DATAITEM_TABLE_city, dataItem.city != "null" ? dataItem.city : "");
            cv.put(DATAITEM_TABLE_postcode, dataItem.postcode != "null" ? dataItem.postcode : "");
            cv.put(DATAITEM_TABLE_tourid, dataItem.tourid != "null" ? dataItem.tourid : "");
            cv.put(DATAITEM_TABLE_quantity, dataItem.quantity != "null" ? dataItem.quantity : "");
            cv.put(DATAITEM_TABLE_weigth, dataItem.weigth != "null" ? dataItem.weigth : "");
            cv.put(DATAITEM_TABLE_volume, dataItem.volume != "null" ? dataItem.volume : "");
            cv.put(DATAITEM_TABLE_timewindowfrom, dataItem.timewindowfrom != "null" ? dataItem.timewindowfrom : "");
            cv.put(DATAITEM_TABLE_timewindowto, dataItem.timewindowto != "null" ? dataItem.timewindowto : "");
            cv.put(DATAITEM_TABLE_info1, dataItem.info1 != "null" ? dataItem.info1 : "");
            cv.put(DATAITEM_TABLE_info2, dataItem.info2 != "null" ? dataItem.info2 : "");
            cv.put(DATAITEM_TABLE_info3, dataItem.info3 != "null" ? dataItem.info3 : "");
            cv.put(DATAITEM_TABLE_responsetime, dataItem.responsetime != "null" ? dataItem.responsetime : "");
            cv.put(DATAITEM_TABLE_readtime, dataItem.readtime != "null" ? dataItem.readtime : "");
            cv.put(DATAITEM_TABLE_type, dataItem.type);
            cv.put(DATAITEM_TABLE_text, dataItem.text != "null" ? dataItem.text : "");
            cv.put(DATAITEM_TABLE_sequence, dataItem.sequence != "null" ? dataItem.sequence : "");
            cv.put(DATAITEM_TABLE_value, dataItem.value != "null" ? dataItem.value : "");
            cv.put(DATAITEM_TABLE_latitude, dataItem.latitude != "null" ? dataItem.latitude : "");
            cv.put(DATAITEM_TABLE_longitude, dataItem.longitude != "null" ? dataItem.longitude : "");
            cv.put(DATAITEM_TABLE_checked, dataItem.checked != "null" ? dataItem.checked : "");
            cv.put(DATAITEM_TABLE_direction, dataItem.direction != "null" ? dataItem.direction : "");
            // Only the row whose id matches is changed; with no matching row nothing is inserted,
            // and true is still returned.
            mDb.update(DATAITEM_TABLE_NAME, cv, DATAITEM_TABLE_id + "=?", new String[]{String.valueOf(dataItem.id)});
            b = true;
        }
        catch (Exception ex)
        {
            logger.Log(ex.toString());
            System.out.println("DataItem konnte nicht aktualisiert werden:" + ex);
            b = false;
        }

        return b;
    }

    public void deleteAllDriverStatus()
    {
        try
        {
            // Removes only rows whose type is exactly DRIVERSTATUS; items of other types stay.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_type + "=?", new String[]{"DRIVERSTATUS"});
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Driver-Status konnte nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    public void deleteAllOrders()
    {
        try
        {
            // Removes every ORDER item; customers, messages and driver entries stay.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_type + "=?", new String[]{"ORDER"});
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Alle Aufträge konnten nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    public void deleteAllCustomers()
    {
        try
        {
            // Removes every CUSTOMER item, leaving all other types in place.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_type + "=?", new String[]{"CUSTOMER"});
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Alle Adressen konnten nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    public void deleteAllMessages()
    {
        try
        {
            // Works on dataitem rows of type MESSAGE, not on the GPS messages table, which
            // createMessageTable and removeMessage handle.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_type + "=?", new String[]{"MESSAGE"});
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Alle Nachrichten konnten nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    public void deleteAllDriverMessages()
    {
        try
        {
            // Removes every CANNEDMESSAGE item, which is the set getAllDriverMessages reads.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_type + "=?", new String[]{"CANNEDMESSAGE"});
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("Driver-Kurznachrichten konnte nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    /**
     * Deletes the rows of every type.
     */
    public void deleteAllDataItems()
    {
        try
        {
            // A null where clause removes every row but keeps the table and its layout, unlike
            // createItemTable, which drops and recreates it.
            mDb.delete(DATAITEM_TABLE_NAME, null, null);
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("DataItems konnten nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
        }
    }

    public void insertDriverStatus(ArrayList<DataItem> driverStatus)
    {
        // No lookup runs before each insert, so an item whose id is already stored is not written
        // and the old row stays; deleteAllDriverStatus empties the type first when the whole set
        // has to be replaced.
        for (DataItem item : driverStatus)
        {
            setDataItem(item);
        }
    }

    public void insertDriverMessages(ArrayList<DataItem> driverMessage)
    {
        // Inserts each item without a lookup, in the same way as insertDriverStatus;
        // deleteAllDriverMessages clears the CANNEDMESSAGE rows before a full reload.
        for (DataItem item : driverMessage)
        {
            setDataItem(item);
        }
    }

    public void insertAddresses(ArrayList<DataItem> addresses)
    {
        for (DataItem item : addresses)
        {
            // Items whose id already exists are skipped, so new field values for known ids are
            // dropped rather than merged. A lookup that throws also returns null and leads to an
            // insert attempt. Each item costs one query plus at most one insert.
            if (getDataItem(item.id) == null)
            {
                setDataItem(item);
            }
        }
    }

    public void insertOrders(ArrayList<DataItem> orders)
    {
        for (DataItem item : orders)
        {
            // Same skip-if-present rule as insertAddresses, applied to orders.
            if (getDataItem(item.id) == null)
            {
                setDataItem(item);
            }
        }
    }

    public void insertMessages(ArrayList<DataItem> messages)
    {
        for (DataItem item : messages)
        {
            // Same skip-if-present rule for MESSAGE items, so a message that was already stored
            // keeps its stored fields.
            if (getDataItem(item.id) == null)
            {
                setDataItem(item);
            }
        }
    }

    public Boolean removeDataItem(DataItem item)
    {
        Boolean b = false;
        try
        {
            // Deletes by id alone, whatever the item's type; true is returned even when no row had
            // that id, because the count of deleted rows is not checked.
            mDb.delete(DATAITEM_TABLE_NAME, DATAITEM_TABLE_id + "=?", new String[]{String.valueOf(item.id)});
            System.out.println("DataItem gelöscht");
            b = true;
        }
        catch (Exception ex)
        {
            System.out.println(ex);
            System.out.println("DataItem konnte nicht gelöscht werden:" + ex);
            logger.Log(ex.toString());
            b = false;
        }

        return b;
    }
    //endregion
}
