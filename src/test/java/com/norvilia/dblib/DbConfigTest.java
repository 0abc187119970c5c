/*
 * Checks DbConfig and BaseCacheDbHelper together. Options with a uid provider are set, a
 * DaoSession is taken from DbConfig, and a Node is inserted through its DAO. The node is then read
 * back through a helper query that also fills the helper's cache. Switching the uid the provider
 * returns then hides that cached copy. tearDown clears DbConfig's static session and options so
 * that no state carries into the next test.
 */
package com.norvilia.dblib;

import android.app.Application;
import android.content.Context;

import com.norvilia.dblib.android.DaoSession;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.NodeDao;
import com.norvilia.dblib.config.DbConfig;
import com.norvilia.dblib.config.DbLibOptions;
import com.norvilia.dblib.helper.BaseCacheDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The data layer alone: a greenDAO session from DbConfig, read through a cache helper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DbConfigTest {
    /**
     * The provider lambda reads this field on every call, so assigning it later changes the uid
     * DbConfig sees from then on.
     */
    private String uid = "u1";

    static class NodeHelper extends BaseCacheDbHelper<Node> {
        NodeHelper(Context context) {
            super(context);
        }

        @Override
        public String getUniqueKey(Node item) {
            // Cache entries are keyed by native id, the same value the test queries and looks up
            // by.
            return item.getNative_id();
        }
    }

    @After
    public void tearDown() {
        DbConfig.setDaoSession(null);
        DbConfig.setOptions(null);
    }

    @Test
    public void nodeSavedAndReadBackThroughTheSharedSession() {
        DbConfig.setOptions(new DbLibOptions().setUidProvider(() -> uid));
        Context context = RuntimeEnvironment.getApplication();
        DaoSession session = DbConfig.getDaoSession(context);
        Node node = new Node();
        node.setContent("first entry");
        // Neither native_id nor uid is set before insert, yet the test queries by the first and
        // expects "u1" for the second, so both must be filled by the time the row is read.
        session.getNodeDao().insert(node);

        NodeHelper helper = new NodeHelper(context);
        // The test relies on unique both returning the row and storing it in the helper's cache,
        // which getInCache reads on the next line.
        Node found = helper.unique(session.getNodeDao().queryBuilder()
                .where(NodeDao.Properties.Native_id.eq(node.getNative_id())));
        assertEquals("first entry", found.getContent());
        assertEquals("u1", found.getUid());
        assertEquals("first entry", helper.getInCache(node.getNative_id()).getContent());

        // the cache belongs to one user: another uid does not see the first one's copies
        uid = "u2";
        assertNull(helper.getInCache(node.getNative_id()));
    }
}
