/*
 * Caches and persists User rows keyed by uid, which is also the key passed to the DAO's load. The
 * cache size is set to 256 when the single instance is built. saveUser merges the incoming user
 * with the stored one before writing, and findByUid fills the cache from the database on a miss.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.User;
import com.norvilia.dblib.android.UserDao;
import com.norvilia.withme.utils.StringUtil;

public class UserDbHelper extends BaseDbHelper {

    private static String TAG = "UserDbHelper";

    private static UserDbHelper instance;

    private UserDao userDao;

    private UserDbHelper(Context appContext) {
        super(appContext);
        setCacheSize(256);
    }

    /**
     * 保存对象
     */
    @Override
    public void save(BaseBean obj) {
        saveUser((User) obj);
    }

    @Override
    public String getUniqueKey(BaseBean obj) {
        return keyOf((User) obj);
    }

    public String keyOf(User user) {
        return user.getUid();
    }

    public static UserDbHelper getInstance(Context appContext) {
        if (instance == null || instance.userDao == null) {
            synchronized (UserDbHelper.class) {
                if (instance == null || instance.userDao == null) {
                    instance = new UserDbHelper(appContext);
                    instance.userDao = instance.getSession().getUserDao();
                }
            }
        }
        return instance;
    }

    User findByUid(String uid) {
        User user = null;
        if (StringUtil.isBlank(uid)) {
            return null;
        } else if (getInCache(uid) != null) {
            user = (User) getInCache(uid);
        } else {
            // Loads by key with no current-user filter, then caches whatever the load returned
            // under the uid.
            user = userDao.load(uid);
            putInCache(uid, user);
        }
        return user;
    }

    /**
     * A null user or a blank uid is ignored.
     */
    public void saveUser(User user) {
        if (user != null
                && !StringUtil.isBlank(user.getUid())) {
            // The stored row decides which fields survive. A non-blank stored mobile or remark
            // always replaces the incoming value, while a stored photo is used only when the
            // incoming one is blank. For example, a stored mobile 123 and an incoming mobile 456
            // saves 123.
            User old = userDao.load(user.getUid());
            if (old != null && !(StringUtil.isBlank(old.getMobile()))) {
                user.setMobile(old.getMobile());
            }
            if (old != null && !(StringUtil.isBlank(old.getRemark()))) {
                user.setRemark(old.getRemark());
            }
            if (old != null && !(StringUtil.isBlank(old.getPhoto())) && StringUtil.isBlank(user.getPhoto())) {
                user.setPhoto(old.getPhoto());
            }
            // A user not yet stored is inserted; otherwise the existing row is updated with the
            // merged fields.
            if (old == null) {
                userDao.insertOrReplace(user);
            } else {
                userDao.update(user);
            }

            super.save(user);
        }
    }
}
