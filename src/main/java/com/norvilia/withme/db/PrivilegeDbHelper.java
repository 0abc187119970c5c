/*
 * Stores and finds Privileges records, each linking a from_uid, a to_uid and a node_id, scoped to
 * the current user's uid. getInstance keeps one instance whose DAO comes from the base session.
 * savePrivileges resolves an existing row first by privileges_id and then by the from/to/node
 * triple, so repeated saves update a row instead of duplicating it. The find helpers fill in the
 * current user's id on either the from side or the to side, and the delete helpers reuse them to
 * locate the single record to remove.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Privileges;
import com.norvilia.dblib.android.PrivilegesDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.ListUtils;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PrivilegeDbHelper extends BaseDbHelper {

    private static String TAG = "PrivilegeDbHelper";

    private static PrivilegeDbHelper instance;

    private PrivilegesDao privilegesDao;

    private PrivilegeDbHelper(Context appContext) {
        super(appContext);
    }

    @Override
    public void save(BaseBean obj) {
        savePrivileges((Privileges) obj);
    }

    @Override
    public String getUniqueKey(BaseBean obj) {
        return keyOf((Privileges) obj);
    }

    public String keyOf(Privileges privileges) {
        // This is plain string concatenation, so null parts appear as the text null.
        // findByFromToNode builds its cache key the same way, which is what lets its getInCache
        // lookup find entries keyed here.
        return privileges.getFrom_uid() + privileges.getTo_uid() + privileges.getNode_id();
    }

    public static PrivilegeDbHelper getInstance(Context context) {
        if (instance == null || instance.privilegesDao == null) {
            synchronized (PrivilegeDbHelper.class) {
                if (instance == null || instance.privilegesDao == null) {
                    instance = new PrivilegeDbHelper(context);
                    instance.privilegesDao = instance.getSession().getPrivilegesDao();
                }
            }
        }
        return instance;
    }

    public void savePrivileges(Privileges privileges) {
        if (privileges != null) {
            if (privileges.getId() == null) {
                // The privileges_id is tried first; only when it is blank or matches no row does
                // the from/to/node triple decide which row to reuse.
                Privileges p0 = findByPrivilegesId(privileges.getPrivileges_id());
                if (p0 == null) {
                    p0 = findByFromToNode(privileges.getFrom_uid(), privileges.getTo_uid(), privileges.getNode_id());
                    if (p0 != null) {
                        privileges.setId(p0.getId());
                    }
                } else {
                    privileges.setId(p0.getId());
                }
            }
            if (privileges.getId() == null) {
                privilegesDao.insertOrReplace(privileges);
            } else {
                privilegesDao.update(privileges);
            }
            super.save(privileges);
        }
    }

    /**
     * 删除from_uid 授权的Node
     */
    public void deleteByFromUid(String from_uid, String node_id) {
        // A blank node_id skips the delete. The record looked up is the one from_uid granted to
        // the current user on this node.
        if (!StringUtil.isBlank(node_id)) {
            Privileges p = findFromNode(from_uid, node_id);
            if (p != null) {
                delete(privilegesDao, p);
            }
        }
    }

    /**
     * 删除授权给toUid的node
     */
    public void deleteByToUid(String to_uid, String node_id) {
        // A blank node_id skips the delete. The record looked up is the one the current user
        // granted to to_uid on this node.
        if (!StringUtil.isBlank(node_id)) {
            Privileges p = findToNode(to_uid, node_id);
            if (p != null) {
                delete(privilegesDao, p);
            }
        }
    }

    public Privileges findByPrivilegesId(String privileges_id) {
        Privileges p0 = null;
        if (!StringUtil.isBlank(privileges_id)) {
            QueryBuilder<Privileges> qb = privilegesDao.queryBuilder();
            qb.where(
                    PrivilegesDao.Properties.Privileges_id.eq(privileges_id),
                    PrivilegesDao.Properties.Uid.eq(UserStore.getUserId())
            );
            p0 = (Privileges) unique(qb);
        }
        return p0;
    }

    public Privileges findByFromToNode(String from_uid, String to_uid, String node_id) {
        Privileges privileges = null;
        // Only node_id is checked for blankness; blank or null uids still go into the cache key
        // and into the query.
        if (!StringUtil.isBlank(node_id)) {
            if (getInCache(from_uid + to_uid + node_id) != null) {
                privileges = (Privileges) getInCache(from_uid + to_uid + node_id);
            } else {
                QueryBuilder<Privileges> qb = privilegesDao.queryBuilder();
                qb.where(PrivilegesDao.Properties.Node_id.eq(node_id),
                        PrivilegesDao.Properties.From_uid.eq(from_uid),
                        PrivilegesDao.Properties.To_uid.eq(to_uid),
                        PrivilegesDao.Properties.Uid.eq(UserStore.getUserId()));
                privileges = (Privileges) unique(qb);
            }
        }
        return privileges;
    }

    /**
     * 查询当前节点是否被from授权
     */
    public Privileges findFromNode(String from_uid, String node_id) {
        // The to side is fixed to the current user, e.g. findFromNode("u2", "n1") looks for a
        // grant from u2 to the current user on node n1.
        return findByFromToNode(from_uid, UserStore.getUserId(), node_id);
    }

    /**
     * 查询当前to_uid是否被授权到node
     */
    public Privileges findToNode(String to_uid, String node_id) {
        return findByFromToNode(UserStore.getUserId(), to_uid, node_id);
    }

    /**
     * 查询当前节点是否被授权给其他人
     */
    public boolean hasGrantedNode(String node_id) {
        boolean hasGranted = false;
        if(!StringUtil.isBlank(node_id)) {
            QueryBuilder<Privileges> privilegesQueryBuilder = privilegesDao.queryBuilder();
            privilegesQueryBuilder.where(PrivilegesDao.Properties.Node_id.eq(node_id),
                    PrivilegesDao.Properties.Uid.eq(UserStore.getUserId()));
            List<Privileges> list = privilegesQueryBuilder.list();
            int size = list == null ? 0 : list.size();
            // Returns true at the first row on this node whose from_uid is non-blank. A node with
            // no rows, or with only blank from_uid values, gives false.
            for(int i = 0; i < size; i++) {
                if(!StringUtil.isBlank(list.get(i).getFrom_uid())) {
                    return true;
                }
            }
        }
        return hasGranted;
    }
}
