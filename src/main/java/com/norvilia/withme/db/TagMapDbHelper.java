/*
 * Stores and searches the current user's TagMap rows, each carrying a tag name, native_tag_id,
 * tag_id and an update timestamp. getInstance keeps one instance. saveTagMap matches unsaved tags
 * by name, keeps the later timestamp, writes the row and then calls the base save. The recent and
 * prefix listings first fetch candidate rows. Then, inside a session transaction, they ask
 * NodeTagDbHelper how many nodes carry each tag and keep only tags in use, up to a limit the
 * caller gives.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.TagMap;
import com.norvilia.dblib.android.TagMapDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.module.timeline.adapter.TagSearchAdapter;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TagMapDbHelper extends BaseDbHelper {

    private static String TAG = "TagMapHelper";

    private static TagMapDbHelper instance;

    private TagMapDao tagMapDao;

    private TagMapDbHelper(Context appContext) {
        super(appContext);
    }

    @Override
    public void save(BaseBean obj) {
        this.saveTagMap((TagMap) obj);
    }

    @Override
    public String getUniqueKey(BaseBean obj) {
        return keyOf((TagMap) obj);
    }

    public String keyOf(TagMap tagMap) {
        return tagMap.getTag_name();
    }

    public static TagMapDbHelper getInstance(Context context) {
        if (instance == null || instance.tagMapDao == null) {
            synchronized (TagMapDbHelper.class) {
                if (instance == null || instance.tagMapDao == null) {
                    instance = new TagMapDbHelper(context);
                    instance.tagMapDao = instance.getSession().getTagMapDao();
                }
            }
        }
        return instance;
    }

    public void saveTagMap(TagMap tagMap) {
        if (tagMap != null) {
            if (tagMap.getId() == null) {
                TagMap tagMap1 = findByTagName(tagMap.getTag_name());
                if (tagMap1 != null) {
                    tagMap.setId(tagMap1.getId());
                    // Keeps the later of the two timestamps, e.g. a stored 500 and an incoming 300
                    // saves 500, so an older copy never moves a tag back in the recent list.
                    tagMap.setUpdateTimestamp(Math.max(tagMap1.getUpdateTimestamp(), tagMap.getUpdateTimestamp()));
                }
            }
            if (tagMap.getId() == null) {
                tagMapDao.insertOrReplace(tagMap);
            } else {
                tagMapDao.update(tagMap);
            }
            super.save(tagMap);
        }
    }

    /**
     * The tag is found by native_tag_id rather than by name, and its timestamp rises only when the
     * new value is later; an unknown id does nothing.
     */
    public void updateTimestamp(String native_tag_id, long timestamp) {
        TagMap tagMap = findByNativeTagId(native_tag_id);
        if (tagMap != null) {
            tagMap.setUpdateTimestamp(Math.max(timestamp, tagMap.getUpdateTimestamp()));
            saveTagMap(tagMap);
        }
    }

    /**
     * Find TagMap by tag_name
     *
     * @return Tag
     */
    public TagMap findByTagName(String tag_name) {
        TagMap tagHost = null;
        // A blank name returns null before the cache is touched. Otherwise the cache is tried by
        // name, and only the database query adds the current-user filter.
        if (StringUtil.isBlank(tag_name)) {
            return null;
        } else if (getInCache(tag_name) != null) {
            tagHost = (TagMap) getInCache(tag_name);
        } else {
            QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
            qb.where(TagMapDao.Properties.Tag_name.eq(tag_name),
                    TagMapDao.Properties.Uid.eq(UserStore.getUserId())
            );
            tagHost = (TagMap) unique(qb);
        }
        return tagHost;
    }

    public List<TagMap> listRecentTags(final int top) {
        QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
        // Leaves out tags with a timestamp of 0 or below or with no name, and sorts the rest
        // newest first so the first matches kept are the most recent.
        qb.where(
                TagMapDao.Properties.Uid.eq(UserStore.getUserId()),
                TagMapDao.Properties.UpdateTimestamp.gt(0),
                TagMapDao.Properties.Tag_name.isNotNull()).orderDesc(TagMapDao.Properties.UpdateTimestamp);
        final List<TagMap> tagMaps = qb.list();
        // All the per-tag node counts run inside one session transaction through
        // callInTxNoException.
        return getSession().callInTxNoException(new Callable<List<TagMap>>() {
            @Override
            public List<TagMap> call() {
                return collectTags();
            }

            public List<TagMap> collectTags() {
                List<TagMap> result = new ArrayList<>();
                int size = tagMaps == null ? 0 : tagMaps.size();
                for (int i = 0; i < size; i++) {
                    // Once top tags are collected, the remaining rows are passed over without
                    // counting. Example with top 2 and tags A, B, C where B has no nodes: A is
                    // counted and kept, B is counted and dropped, C is kept, giving [A, C]. A top
                    // of 0 or less gives an empty list.
                    if (result.size() < top) {
                        long count = NodeTagDbHelper.getInstance(getContext()).countByTagId(tagMaps.get(i).getNative_tag_id());
                        // A tag is kept only if NodeTagDbHelper counts at least one node for its
                        // native_tag_id, so tags left with no nodes drop out of the list.
                        if (count > 0 && !StringUtil.isBlank(tagMaps.get(i).getTag_name())) {
                            result.add(tagMaps.get(i));
                        }
                    }
                }
                return result;
            }
        });
    }

    public List<TagSearchAdapter.TagItem> listTagsWithPrefix(String prefix, final int top) {
        // A blank prefix returns an empty list without querying.
        if (StringUtil.isBlank(prefix)) {
            return new ArrayList<>();
        }
        QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
        // The prefix becomes a SQL LIKE pattern with % appended, so any % or _ inside it also acts
        // as a wildcard; no ordering is applied to the results.
        qb.where(
                TagMapDao.Properties.Uid.eq(UserStore.getUserId()),
                TagMapDao.Properties.UpdateTimestamp.gt(0),
                TagMapDao.Properties.Tag_name.like(prefix + "%"));
        final List<TagMap> tagMaps = qb.list();
        return getSession().callInTxNoException(new Callable<List<TagSearchAdapter.TagItem>>() {
            @Override
            public List<TagSearchAdapter.TagItem> call() {
                return collectItems();
            }

            public List<TagSearchAdapter.TagItem> collectItems() {
                List<TagSearchAdapter.TagItem> result = new ArrayList<>();
                if (tagMaps != null) {
                    for (int i = 0; i < tagMaps.size(); i++) {
                        if (result.size() < top) {
                            long count = NodeTagDbHelper.getInstance(getContext()).countByTagId(tagMaps.get(i).getNative_tag_id());
                            if (count > 0) {
                                TagSearchAdapter.TagItem tagItem = new TagSearchAdapter.TagItem();
                                tagItem.text = tagMaps.get(i).getTag_name();
                                // Each item carries its node count, and the same top cap and
                                // counting rule apply as in listRecentTags.
                                tagItem.count = count;
                                result.add(tagItem);
                            }
                        }
                    }
                }
                return result;
            }
        });
    }

    public TagMap findByNativeTagId(String native_tag_id) {
        TagMap tagMap = null;
        if (StringUtil.isBlank(native_tag_id)) {
            return null;
        } else {
            QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
            qb.where(TagMapDao.Properties.Native_tag_id.eq(native_tag_id),
                    TagMapDao.Properties.Uid.eq(UserStore.getUserId())
            );
            tagMap = (TagMap) unique(qb);
        }
        return tagMap;
    }

    public TagMap findByTagId(String tag_id) {
        TagMap tagMap = null;
        if (StringUtil.isBlank(tag_id)) {
            return null;
        } else {
            QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
            qb.where(TagMapDao.Properties.Tag_id.eq(tag_id),
                    TagMapDao.Properties.Uid.eq(UserStore.getUserId())
            );
            tagMap = (TagMap) unique(qb);
        }
        return tagMap;
    }

    public List<TagMap> listUnsynced(String uid) {
        QueryBuilder<TagMap> qb = tagMapDao.queryBuilder();
        // The uid comes from the caller rather than from UserStore. Rows whose tag_id is null are
        // selected, and rows with a blank name are then dropped.
        qb.where(TagMapDao.Properties.Uid.eq(uid), TagMapDao.Properties.Tag_id.isNull());
        List<TagMap> tagMaps = qb.list();
        List<TagMap> result = new ArrayList<>();
        int size = tagMaps == null ? 0 : tagMaps.size();
        for (int i = 0; i < size; i++) {
            if (!StringUtil.isBlank(tagMaps.get(i).getTag_name())) {
                result.add(tagMaps.get(i));
            }
        }
        return result;
    }
}
