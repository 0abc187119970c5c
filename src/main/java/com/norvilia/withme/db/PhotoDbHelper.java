/*
 * Persists and looks up the current user's Photo rows through greenDAO, using one shared instance
 * created by getInstance. Saves first resolve an existing row by native_id, so re-saving a photo
 * updates it in place, and then pass the object to the base class's save. Every lookup filters by
 * the current user id from UserStore, and the source-address queries also filter by this device's
 * Build.SERIAL. fillPendingPhotos ties these together: it copies the address, key, token and ids
 * of a filled photo onto each matching local row that still has no photo address, and saves each
 * one.
 */
package com.norvilia.withme.db;

import android.content.Context;
import android.os.Build;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Photo;
import com.norvilia.dblib.android.PhotoDao;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PhotoDbHelper extends BaseDbHelper {

    private static String TAG = "PhotoDbHelper";

    private static PhotoDbHelper instance;

    private PhotoDao photoDao;

    private PhotoDbHelper(Context appContext) {
        super(appContext);
    }

    @Override
    public void save(BaseBean obj) {
        savePhoto((Photo) obj);
    }

    @Override
    public String getUniqueKey(BaseBean obj) {
        // Uses the native id, the same string findByNativeId passes to getInCache, so cache keys
        // and cache lookups agree.
        return keyOf((Photo) obj);
    }

    public String keyOf(Photo photo) {
        return photo.getNative_id();
    }

    public static PhotoDbHelper getInstance(Context context) {
        // The instance is rebuilt when its DAO is still null, not only when none exists. The
        // second check inside the lock stops two threads that both saw null from each creating
        // one.
        if (instance == null || instance.photoDao == null) {
            synchronized (PhotoDbHelper.class) {
                if (instance == null || instance.photoDao == null) {
                    instance = new PhotoDbHelper(context);
                    instance.photoDao = instance.getSession().getPhotoDao();
                }
            }
        }
        return instance;
    }

    public void savePhoto(Photo photo) {
        if (photo != null) {
            // A photo without a database id is matched to a stored one by native_id, so saving the
            // same native photo twice updates its row instead of adding a second.
            if (photo.getId() == null) {
                Photo old = findByNativeId(photo.getNative_id());
                if (old != null) {
                    photo.setId(old.getId());
                }
            }
            if (photo.getId() != null) {
                photoDao.update(photo);
            } else {
                photoDao.insertOrReplace(photo);
            }
            super.save(photo);
        }

    }

    /**
     * Find {@link com.norvilia.dblib.android.Photo} by its native id, looking in the cache first.
     *
     * @return {@link com.norvilia.dblib.android.Photo}
     */
    public Photo findByNativeId(String native_id) {
        Photo photo = null;
        if (!StringUtil.isBlank(native_id)) {
            // The cache is consulted by native_id alone; only the database query also filters by
            // the current user, and when several rows match it takes the first.
            if (getInCache(native_id) != null) {
                photo = (Photo) getInCache(native_id);
            } else {
                QueryBuilder<Photo> qb = photoDao.queryBuilder();
                qb.where(
                        PhotoDao.Properties.Native_id.eq(native_id),
                        PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
                List<Photo> photos = qb.list();
                if (photos != null && photos.size() > 0) {
                    photo = photos.get(0);
                }
            }
        }
        return photo;
    }

    public Photo findBySourceAddr(String source_addr) {
        Photo photo = null;
        if (!StringUtil.isBlank(source_addr)) {
            QueryBuilder<Photo> qb = photoDao.queryBuilder();
            qb.where(PhotoDao.Properties.Source_addr.eq(source_addr), PhotoDao.Properties.Device_token.eq(Build.SERIAL),
                    PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
            photo = (Photo) unique(qb);
        }
        return photo;
    }

    public void fillPendingPhotos(String source_addr, Photo filledPhoto) {
        // Nothing happens unless the filled photo has a non-blank photo_addr, because a null
        // photo_addr is what the query uses to pick out pending rows.
        if (!StringUtil.isBlank(source_addr) && filledPhoto != null && !StringUtil.isBlank(filledPhoto.getPhoto_addr())) {
            QueryBuilder<Photo> qb = photoDao.queryBuilder();
            qb.where(PhotoDao.Properties.Source_addr.eq(source_addr), PhotoDao.Properties.Photo_addr.isNull(),
                    PhotoDao.Properties.Device_token.eq(Build.SERIAL), PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
            List<Photo> photos = qb.list();
            for (int i = 0; photos != null && i < photos.size(); i++) {
                // A row is overwritten only if its photo_id is blank or still equal to its own
                // key; a row whose photo_id differs from its key is left unchanged.
                if(StringUtil.isBlank(photos.get(i).getPhoto_id()) || photos.get(i).getPhoto_id().equals(photos.get(i).getKey())) {
                    photos.get(i).setPhoto_addr(filledPhoto.getPhoto_addr());
                    photos.get(i).setKey(filledPhoto.getKey());
                    photos.get(i).setToken(filledPhoto.getToken());
                    photos.get(i).setSmall_addr(filledPhoto.getSmall_addr());
                    photos.get(i).setPhoto_id(filledPhoto.getPhoto_id());
                    // Each row came from the query and so already has an id, which makes savePhoto
                    // update it in place.
                    savePhoto(photos.get(i));
                }
            }
        }
    }

    public Photo findByPhotoId(String photoId) {
        Photo photo = null;
        if (!StringUtil.isBlank(photoId)) {
            QueryBuilder<Photo> qb = photoDao.queryBuilder();
            qb.where(PhotoDao.Properties.Photo_id.eq(photoId), PhotoDao.Properties.Uid.eq(UserStore.getUserId())
            );
            photo = (Photo) unique(qb);
        }
        return photo;
    }

}
