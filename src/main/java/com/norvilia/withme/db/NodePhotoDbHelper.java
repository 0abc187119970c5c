/*
 * Keeps the link rows between nodes and photos, keyed by native node id and native photo id and
 * filtered to the current user from UserStore. savePhoto turns a second save of the same pair into
 * an update, so each pair has at most one row per user when written this way. The list methods
 * either resolve each link to a full Photo through PhotoDbHelper or return Photo shells that carry
 * only the native id. The delete methods remove link rows and leave the Photo records in place.
 */
package com.norvilia.withme.db;

import android.content.Context;

import com.norvilia.dblib.android.BaseBean;
import com.norvilia.dblib.android.Node;
import com.norvilia.dblib.android.Node_Photo;
import com.norvilia.dblib.android.Node_PhotoDao;
import com.norvilia.dblib.android.Photo;
import com.norvilia.withme.app.config.UserStore;
import com.norvilia.withme.model.Media;
import com.norvilia.withme.utils.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NodePhotoDbHelper extends BaseDbHelper {

  @Override
  public void save(BaseBean bean) {
    // Sends base-class saves to savePhoto; any bean that is not a Node_Photo fails the cast.
    savePhoto((Node_Photo) bean);
  }

  @Override
  public String getUniqueKey(BaseBean bean) {
    return buildUniqueKey((Node_Photo) bean);
  }

  private static NodePhotoDbHelper instance = null;
  private static String dbHelperName = "Node_PhotoDbHelper";
  /**
   * Set once in getInstance and used by every query and write.
   */
  private Node_PhotoDao nodePhotoDao = null;

  private NodePhotoDbHelper(Context context) {
    super(context);
  }

  public String buildUniqueKey(Node_Photo nodePhoto) {
    // The key is the native node id followed by the native photo id, the same pair savePhoto looks
    // up.
    return nodePhoto.getNative_node_id() + nodePhoto.getNative_photo_id();
  }

  public static NodePhotoDbHelper getInstance(Context context) {
    if (instance == null || instance.nodePhotoDao == null) {
      synchronized (NodePhotoDbHelper.class) {
        if (instance == null || instance.nodePhotoDao == null) {
          instance = new NodePhotoDbHelper(context);
          instance.nodePhotoDao = instance.getSession().getNode_PhotoDao();
        }
      }
    }
    return instance;
  }

  public void savePhoto(Node_Photo nodephoto) {
    if (nodephoto != null) {
      // If a row already exists for this node and photo, its id is copied onto the incoming row so
      // update overwrites it instead of adding a second row.
      Node_Photo find = findByNodeAndPhoto(nodephoto.getNative_node_id(), nodephoto.getNative_photo_id());
      if (find == null) {
        nodePhotoDao.insertOrReplace(nodephoto);
      } else {
        nodephoto.setId(find.getId());
        nodePhotoDao.update(nodephoto);
      }
      super.save(nodephoto);
    }
  }

  /**
   * The node id is matched against the native node id column. The links are then resolved to
   * photos inside a session transaction, and missing photos or types rejected by Media.supportNode
   * are dropped. Returns null for a blank id.
   */
  public List<Photo> listPhotosByNodeId(String nodeId) {
    List<Photo> photoList = null;
    if (StringUtil.isBlank(nodeId)) {
    } else {
      QueryBuilder builder = nodePhotoDao.queryBuilder();
      builder.where(Node_PhotoDao.Properties.Native_node_id.eq(nodeId), Node_PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
      final List<Node_Photo> nodePhotos = builder.list();
      photoList = getSession().callInTxNoException(
              new Callable<List<Photo>>() {
                @Override
                public List<Photo> call() {
                  List<Photo> list = new ArrayList<Photo>();
                  PhotoDbHelper photoHelper = PhotoDbHelper.getInstance(getContext());
                  for (int i = 0; i < (nodePhotos == null ? 0 : nodePhotos.size()); i++) {
                    Photo photo = photoHelper.findByNativeId(nodePhotos.get(i).getNative_photo_id());
                    if (photo != null && Media.supportNode(photo.getType())) {
                      list.add(photo);
                    }
                  }
                  return list;
                }
              }
      );
    }
    return photoList;
  }

  /**
   * This does not look anything up in PhotoDbHelper: each Photo returned has only its native id
   * set, for callers that need just the references. Returns null for a blank id.
   */
  public List<Photo> listPhotoRefsByNodeId(String nodeId) {
    List<Photo> photoList = null;
    if (StringUtil.isBlank(nodeId)) {
    } else {
      QueryBuilder builder = nodePhotoDao.queryBuilder();
      builder.where(Node_PhotoDao.Properties.Native_node_id.eq(nodeId), Node_PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
      List<Node_Photo> nodePhotos = builder.list();
      photoList = new ArrayList<Photo>();
      for (int i = 0; i < (nodePhotos == null ? 0 : nodePhotos.size()); i++) {
        Photo photo = new Photo();
        photo.setNative_id(nodePhotos.get(i).getNative_photo_id());
        photoList.add(photo);
      }
    }
    return photoList;
  }

  /**
   * There is no blank check here; the ids go into the query as given.
   */
  public Node_Photo findByNodeAndPhoto(String nodeId, String photoNativeId) {
    QueryBuilder builder = nodePhotoDao.queryBuilder();
    builder.where(Node_PhotoDao.Properties.Native_node_id.eq(nodeId), Node_PhotoDao.Properties.Native_photo_id.eq(photoNativeId), Node_PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
    return (Node_Photo) unique(builder);
  }

  /**
   * Links a node and a photo by their native ids. Passing null for either one does nothing.
   */
  public void linkPhoto(Node node, Photo photo) {
    if (node != null && photo != null) {
      Node_Photo nodephoto = new Node_Photo();
      nodephoto.setNative_node_id(node.getNative_id());
      nodephoto.setNative_photo_id(photo.getNative_id());
      savePhoto(nodephoto);
    }
  }

  /**
   * Only the link rows are deleted; the photos stay. Clearing the list just empties the local
   * copy.
   */
  public void deleteByNodeId(String nodeId) {
    QueryBuilder builder = nodePhotoDao.queryBuilder();
    builder.where(Node_PhotoDao.Properties.Native_node_id.eq(nodeId), Node_PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
    List<Node_Photo> nodePhotos = builder.list();
    if (nodePhotos != null) {
      for (int i = 0; i < nodePhotos.size(); i++) {
        delete(nodePhotoDao, nodePhotos.get(i));
      }
      nodePhotos.clear();
    }
  }

  public void deleteExpiredPhotos(String nodeId) {
    QueryBuilder builder = nodePhotoDao.queryBuilder();
    builder.where(Node_PhotoDao.Properties.Native_node_id.eq(nodeId), Node_PhotoDao.Properties.Uid.eq(UserStore.getUserId()));
    List<Node_Photo> nodePhotos = builder.list();
    if (nodePhotos != null) {
      for (int i = 0; i < nodePhotos.size(); i++) {
        Photo photo = PhotoDbHelper.getInstance(getContext()).findByNativeId(nodePhotos.get(i).getNative_photo_id());
        if (photo != null) {
          // A link is deleted only when its photo is stored locally and has a blank photo id or a
          // photo id equal to its key. Links whose photo is not found are kept.
          if (StringUtil.isBlank(photo.getPhoto_id()) || photo.getPhoto_id().equals(photo.getKey())) {
            delete(nodePhotoDao, nodePhotos.get(i));
          }
        }
      }
      nodePhotos.clear();
    }
  }

}
