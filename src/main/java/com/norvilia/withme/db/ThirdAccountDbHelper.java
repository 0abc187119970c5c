/*
 * Keeps the current user's ThirdAccount rows, keyed by openId, behind one shared instance built by
 * getInstance. saveThirdAccount matches an unsaved account to a stored one by openId so that it
 * updates that row, then calls the base save. findByOpenId checks the cache by openId before
 * querying. The login-type query and the list query keep only rows whose status is below 90.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.ThirdAccount;
import com.norvilia.dblib.android.ThirdAccountDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ThirdAccountDbHelper extends BaseDbHelper {

    private static String TAG = "ThirdAccountDbHelper";

    private static ThirdAccountDbHelper instance;

    private ThirdAccountDao thirdAccountDao;

    private ThirdAccountDbHelper(Context appContext) {
        super(appContext);
    }

    /**
     * 保存对象
     */
    @Override
    public void save(BaseBean obj) {
        saveThirdAccount((ThirdAccount) obj);
    }

    @Override
    public String getUniqueKey(BaseBean obj) {
        return keyOf((ThirdAccount) obj);
    }

    public String keyOf(ThirdAccount thirdAccount) {
        // This is the same openId string that findByOpenId passes to getInCache.
        return thirdAccount.getOpenId();
    }

    public static ThirdAccountDbHelper getInstance(Context context) {
        if (instance == null || instance.thirdAccountDao == null) {
            synchronized (ThirdAccountDbHelper.class) {
                if (instance == null || instance.thirdAccountDao == null) {
                    instance = new ThirdAccountDbHelper(context);
                    instance.thirdAccountDao = instance.getSession().getThirdAccountDao();
                }
            }
        }
        return instance;
    }

    public void saveThirdAccount(ThirdAccount thirdAccount) {
        if (thirdAccount != null) {
            // An account with no id, whose openId is already stored for this user, takes that
            // row's id, so the save becomes an update.
            if (thirdAccount.getId() == null) {
                ThirdAccount old = findByOpenId(thirdAccount.getOpenId());
                if (old != null) {
                    thirdAccount.setId(old.getId());
                }
            }
            if (thirdAccount.getId() == null) {
                thirdAccountDao.insertOrReplace(thirdAccount);
            } else {
                thirdAccountDao.update(thirdAccount);
            }
            super.save(thirdAccount);
        }
    }

    public ThirdAccount findByOpenId(String openid) {
        ThirdAccount thirdAccount = null;
        // A blank openId returns null without a cache lookup or query. The cache is keyed by
        // openId alone, while the query also requires the current user.
        if (StringUtil.isBlank(openid)) {
            return null;
        } else if (getInCache(openid) != null) {
            thirdAccount = (ThirdAccount) getInCache(openid);
        } else {
            QueryBuilder<ThirdAccount> qb = thirdAccountDao.queryBuilder();
            qb.where(ThirdAccountDao.Properties.Uid.eq(UserStore.getUserId()),
                    ThirdAccountDao.Properties.OpenId.eq(openid));
            thirdAccount = (ThirdAccount) unique(qb);
        }
        return thirdAccount;
    }

    /**
     * 查询绑定的
     */
    public ThirdAccount findByLoginType(int loginType) {
        QueryBuilder<ThirdAccount> qb = thirdAccountDao.queryBuilder();
        // User, login type and a status below 90 are combined in one query that expects a single
        // result.
        qb.where(ThirdAccountDao.Properties.Uid.eq(UserStore.getUserId()),
                ThirdAccountDao.Properties.LoginType.eq(loginType),
                ThirdAccountDao.Properties.Status.lt(90)
        );
        return (ThirdAccount) unique(qb);
    }

    public List<ThirdAccount> listActiveAccounts() {
        QueryBuilder<ThirdAccount> qb = thirdAccountDao.queryBuilder();
        // Returns the query's list for the current user directly, with no ordering.
        qb.where(ThirdAccountDao.Properties.Uid.eq(UserStore.getUserId()),
                ThirdAccountDao.Properties.Status.lt(90)
        );
        return qb.list();
    }
}
