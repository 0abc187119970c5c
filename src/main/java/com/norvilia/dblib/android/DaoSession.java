/*
 * Provides one DAO per entity over a shared database for a single unit of work. The constructor
 * copies each DaoConfig from DaoMaster's map and gives the copy its own identity scope of the
 * requested type. It then builds the DAO on that copy and registers it under its entity class. The
 * config fields are kept so that clear can empty those scopes later, and the getters hand out the
 * DAO fields. Because configs are cloned per session, two sessions never share cached entities,
 * while all DAOs within one session use the same db.
 */
package com.norvilia.dblib.android;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Session holding one DAO per entity, each with its own identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master configs; their identity scopes are the caches that clear()
     * empties.
     */
    private final DaoConfig accountDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig contactsDaoConfig;
    private final DaoConfig groupDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig groupMsgDaoConfig;
    private final DaoConfig houseDaoConfig;
    private final DaoConfig nodeDaoConfig;
    private final DaoConfig nodeMsgDaoConfig;
    private final DaoConfig nodeTagDaoConfig;
    private final DaoConfig node_GroupMsgDaoConfig;
    private final DaoConfig node_NodeMsgDaoConfig;
    private final DaoConfig node_PhotoDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig privilegesDaoConfig;
    private final DaoConfig tagMapDaoConfig;
    private final DaoConfig thirdAccountDaoConfig;
    private final DaoConfig userDaoConfig;

    /**
     * One DAO per entity for the life of the session. Each holds a reference back to this session.
     */
    private final AccountDao accountDao;
    private final CommentDao commentDao;
    private final ContactsDao contactsDao;
    private final GroupDao groupDao;
    private final GroupMemberDao groupMemberDao;
    private final GroupMsgDao groupMsgDao;
    private final HouseDao houseDao;
    private final NodeDao nodeDao;
    private final NodeMsgDao nodeMsgDao;
    private final NodeTagDao nodeTagDao;
    private final Node_GroupMsgDao node_GroupMsgDao;
    private final Node_NodeMsgDao node_NodeMsgDao;
    private final Node_PhotoDao node_PhotoDao;
    private final PhotoDao photoDao;
    private final PrivilegesDao privilegesDao;
    private final TagMapDao tagMapDao;
    private final ThirdAccountDao thirdAccountDao;
    private final UserDao userDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle that every DAO created below works on.
        super(db);

        // clone() gives this session its own config, so initIdentityScope creates a fresh cache
        // rather than touching the shared template in daoConfigMap. A DAO class missing from the
        // map fails here with a NullPointerException.
        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        // With IdentityScopeType.Session, loading the same key twice returns the same object. With
        // None, no cache is kept and each load builds a new object.
        accountDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        contactsDaoConfig = daoConfigMap.get(ContactsDao.class).clone();
        contactsDaoConfig.initIdentityScope(type);

        groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        groupMsgDaoConfig = daoConfigMap.get(GroupMsgDao.class).clone();
        groupMsgDaoConfig.initIdentityScope(type);

        houseDaoConfig = daoConfigMap.get(HouseDao.class).clone();
        houseDaoConfig.initIdentityScope(type);

        nodeDaoConfig = daoConfigMap.get(NodeDao.class).clone();
        nodeDaoConfig.initIdentityScope(type);

        nodeMsgDaoConfig = daoConfigMap.get(NodeMsgDao.class).clone();
        nodeMsgDaoConfig.initIdentityScope(type);

        nodeTagDaoConfig = daoConfigMap.get(NodeTagDao.class).clone();
        nodeTagDaoConfig.initIdentityScope(type);

        node_GroupMsgDaoConfig = daoConfigMap.get(Node_GroupMsgDao.class).clone();
        node_GroupMsgDaoConfig.initIdentityScope(type);

        node_NodeMsgDaoConfig = daoConfigMap.get(Node_NodeMsgDao.class).clone();
        node_NodeMsgDaoConfig.initIdentityScope(type);

        node_PhotoDaoConfig = daoConfigMap.get(Node_PhotoDao.class).clone();
        node_PhotoDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        privilegesDaoConfig = daoConfigMap.get(PrivilegesDao.class).clone();
        privilegesDaoConfig.initIdentityScope(type);

        tagMapDaoConfig = daoConfigMap.get(TagMapDao.class).clone();
        tagMapDaoConfig.initIdentityScope(type);

        thirdAccountDaoConfig = daoConfigMap.get(ThirdAccountDao.class).clone();
        thirdAccountDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its identity scope, since each DAO uses the
        // cache in the config it is given.
        accountDao = new AccountDao(accountDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        contactsDao = new ContactsDao(contactsDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        groupMsgDao = new GroupMsgDao(groupMsgDaoConfig, this);
        houseDao = new HouseDao(houseDaoConfig, this);
        nodeDao = new NodeDao(nodeDaoConfig, this);
        nodeMsgDao = new NodeMsgDao(nodeMsgDaoConfig, this);
        nodeTagDao = new NodeTagDao(nodeTagDaoConfig, this);
        node_GroupMsgDao = new Node_GroupMsgDao(node_GroupMsgDaoConfig, this);
        node_NodeMsgDao = new Node_NodeMsgDao(node_NodeMsgDaoConfig, this);
        node_PhotoDao = new Node_PhotoDao(node_PhotoDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        privilegesDao = new PrivilegesDao(privilegesDaoConfig, this);
        tagMapDao = new TagMapDao(tagMapDaoConfig, this);
        thirdAccountDao = new ThirdAccountDao(thirdAccountDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Maps each entity class to its DAO. The base session's generic insert, update, delete and
        // load methods find the DAO through this map, so an unregistered entity class cannot be
        // used with them.
        registerDao(Account.class, accountDao);
        registerDao(Comment.class, commentDao);
        registerDao(Contacts.class, contactsDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(GroupMsg.class, groupMsgDao);
        registerDao(House.class, houseDao);
        registerDao(Node.class, nodeDao);
        registerDao(NodeMsg.class, nodeMsgDao);
        registerDao(NodeTag.class, nodeTagDao);
        registerDao(Node_GroupMsg.class, node_GroupMsgDao);
        registerDao(Node_NodeMsg.class, node_NodeMsgDao);
        registerDao(Node_Photo.class, node_PhotoDao);
        registerDao(Photo.class, photoDao);
        registerDao(Privileges.class, privilegesDao);
        registerDao(TagMap.class, tagMapDao);
        registerDao(ThirdAccount.class, thirdAccountDao);
        registerDao(User.class, userDao);
    }
    
    /**
     * Empties every identity scope, so later loads build fresh objects from the database. Objects
     * already handed out remain usable but are no longer the cached instances. Database rows are
     * not changed.
     */
    public void clear() {
        accountDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        contactsDaoConfig.getIdentityScope().clear();
        groupDaoConfig.getIdentityScope().clear();
        groupMemberDaoConfig.getIdentityScope().clear();
        groupMsgDaoConfig.getIdentityScope().clear();
        houseDaoConfig.getIdentityScope().clear();
        nodeDaoConfig.getIdentityScope().clear();
        nodeMsgDaoConfig.getIdentityScope().clear();
        nodeTagDaoConfig.getIdentityScope().clear();
        node_GroupMsgDaoConfig.getIdentityScope().clear();
        node_NodeMsgDaoConfig.getIdentityScope().clear();
        node_PhotoDaoConfig.getIdentityScope().clear();
        photoDaoConfig.getIdentityScope().clear();
        privilegesDaoConfig.getIdentityScope().clear();
        tagMapDaoConfig.getIdentityScope().clear();
        thirdAccountDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
    }

    /**
     * Returns the same AccountDao instance on every call for the life of this session; the other
     * getters below follow the same rule for their DAOs.
     */
    public AccountDao getAccountDao() {
        return accountDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public ContactsDao getContactsDao() {
        return contactsDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public GroupMsgDao getGroupMsgDao() {
        return groupMsgDao;
    }

    public HouseDao getHouseDao() {
        return houseDao;
    }

    public NodeDao getNodeDao() {
        return nodeDao;
    }

    public NodeMsgDao getNodeMsgDao() {
        return nodeMsgDao;
    }

    public NodeTagDao getNodeTagDao() {
        return nodeTagDao;
    }

    public Node_GroupMsgDao getNode_GroupMsgDao() {
        return node_GroupMsgDao;
    }

    public Node_NodeMsgDao getNode_NodeMsgDao() {
        return node_NodeMsgDao;
    }

    public Node_PhotoDao getNode_PhotoDao() {
        return node_PhotoDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public PrivilegesDao getPrivilegesDao() {
        return privilegesDao;
    }

    public TagMapDao getTagMapDao() {
        return tagMapDao;
    }

    public ThirdAccountDao getThirdAccountDao() {
        return thirdAccountDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
