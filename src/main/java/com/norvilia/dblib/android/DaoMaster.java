/*
 * Ties all eighteen DAOs to a single schema version. Static helpers create or drop every table,
 * and the OpenHelper classes hook them into SQLiteOpenHelper's create and upgrade callbacks. The
 * constructor registers each DAO class so that newSession can build DaoSession objects from the
 * resulting config map. A new entity needs entries in createAllTables, dropAllTables and the
 * constructor, as well as in DaoSession.
 */
package com.norvilia.dblib.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 12): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes Android call onUpgrade on existing databases;
     * for example, a database at version 11 gets onUpgrade(db, 11, 12).
     */
    public static final int SCHEMA_VERSION = 12;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Each call runs that table's CREATE TABLE and CREATE INDEX. With ifNotExists false, the
        // first table that already exists throws and stops the rest of the list.
        AccountDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        ContactsDao.createTable(db, ifNotExists);
        GroupDao.createTable(db, ifNotExists);
        GroupMemberDao.createTable(db, ifNotExists);
        GroupMsgDao.createTable(db, ifNotExists);
        HouseDao.createTable(db, ifNotExists);
        NodeDao.createTable(db, ifNotExists);
        NodeMsgDao.createTable(db, ifNotExists);
        NodeTagDao.createTable(db, ifNotExists);
        Node_GroupMsgDao.createTable(db, ifNotExists);
        Node_NodeMsgDao.createTable(db, ifNotExists);
        Node_PhotoDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        PrivilegesDao.createTable(db, ifNotExists);
        TagMapDao.createTable(db, ifNotExists);
        ThirdAccountDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, the first missing table throws and the tables after it are left in
        // place.
        AccountDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        ContactsDao.dropTable(db, ifExists);
        GroupDao.dropTable(db, ifExists);
        GroupMemberDao.dropTable(db, ifExists);
        GroupMsgDao.dropTable(db, ifExists);
        HouseDao.dropTable(db, ifExists);
        NodeDao.dropTable(db, ifExists);
        NodeMsgDao.dropTable(db, ifExists);
        NodeTagDao.dropTable(db, ifExists);
        Node_GroupMsgDao.dropTable(db, ifExists);
        Node_NodeMsgDao.dropTable(db, ifExists);
        Node_PhotoDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        PrivilegesDao.dropTable(db, ifExists);
        TagMapDao.dropTable(db, ifExists);
        ThirdAccountDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it implements only onCreate; subclasses must decide how onUpgrade
     * handles version changes.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false is sufficient because onCreate runs only when the database is first
            // created and has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table and recreates it at the new version, so all stored rows are lost
            // on any upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * registerDaoClass adds a DaoConfig for each DAO to daoConfigMap. DaoSession looks up every
     * entry and clones it, so a DAO left out here makes that lookup return null and session
     * creation fail with a NullPointerException.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AccountDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(ContactsDao.class);
        registerDaoClass(GroupDao.class);
        registerDaoClass(GroupMemberDao.class);
        registerDaoClass(GroupMsgDao.class);
        registerDaoClass(HouseDao.class);
        registerDaoClass(NodeDao.class);
        registerDaoClass(NodeMsgDao.class);
        registerDaoClass(NodeTagDao.class);
        registerDaoClass(Node_GroupMsgDao.class);
        registerDaoClass(Node_NodeMsgDao.class);
        registerDaoClass(Node_PhotoDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(PrivilegesDao.class);
        registerDaoClass(TagMapDao.class);
        registerDaoClass(ThirdAccountDao.class);
        registerDaoClass(UserDao.class);
    }
    
    public DaoSession newSession() {
        // The default scope, IdentityScopeType.Session, caches loaded entities so the same key
        // returns the same object within one session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Every session clones configs from the same map, so each new session starts with its own
        // empty caches whatever type is chosen.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
