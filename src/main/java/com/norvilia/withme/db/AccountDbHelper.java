/*
 * Keeps Account rows keyed by the account string, pairing a greenDAO AccountDao with the cache
 * inherited from BaseCacheDbHelper. getInstance hands out one shared helper. saveAccount fills in
 * a missing id from the stored row with the same account, then updates or inserts, and finally
 * caches the bean through BaseDbHelper.save. findByAccount checks the cache before querying, and
 * updateLastTimestamp reads, edits and re-saves through that same path.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.Account;
import com.norvilia.dblib.android.AccountDao;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

public class AccountDbHelper extends BaseDbHelper<Account> {
    private static String TAG = "AccountDbHelper";
    private static AccountDbHelper instance;
    private AccountDao accountDao;

    /**
     * Sends generic saves from the base class through saveAccount, so they get the id lookup and
     * database write as well as the cache step.
     */
    @Override
    public void save(Account bean) {
        saveAccount(bean);
    }

    @Override
    public String getUniqueKey(Account bean) {
        return accountKey(bean);
    }

    private AccountDbHelper(Context context) {
        super(context);
    }

    public String accountKey(Account bean) {
        return bean.getAccount();
    }

    /**
     * Double-checked creation that also rebuilds the helper when the stored one has no DAO yet;
     * the context argument is used only when an instance is built.
     */
    public static AccountDbHelper getInstance(Context context) {

        if (instance == null || instance.accountDao == null) {
            synchronized (AccountDbHelper.class) {
                if (instance == null || instance.accountDao == null) {
                    instance = new AccountDbHelper(context);

                    instance.accountDao = instance.getSession().getAccountDao();
                }
            }
        }
        return instance;
    }



    public void saveAccount(Account account) {
        if (account == null) {
            return;
        }

        // A bean with no id that matches a stored account takes that row's id, so it is updated
        // instead of inserted a second time.
        if (account.getId() == null) {
            Account temp = findByAccount(account.getAccount());
            if (temp != null) {
                account.setId(temp.getId());
            }
        }

        if (account.getId() == null) {
            accountDao.insertOrReplace(account);
        } else {
            accountDao.update(account);
        }
        super.save(account);
    }

    /**
     * 更新账号的最后时间戳
     */
    public void updateLastTimestamp(String mobile, Long lastTimestamp) {
        Account account = findByAccount(mobile);
        if (account != null) {
            account.setLastTimestamp(lastTimestamp);
            account.setStatus(1);
            saveAccount(account);
        }
    }


    public Account findByAccount(String account) {
        if (StringUtil.isBlank(account)) {
            return null;
        }

        // A cache hit skips the query; a miss runs a single-row query on the account column.
        if (getInCache(account) != null) {
            return getInCache(account);
        }

        QueryBuilder<Account> qb = accountDao.queryBuilder();
        qb.where(AccountDao.Properties.Account.eq(account));

        return unique(qb);

    }

}
