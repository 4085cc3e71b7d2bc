/*
 * greenDAO session that builds and registers the DAO for User entities from a config prepared
 * elsewhere.
 */
package unnamed;

import com.garlevel.loan.bill.db.greendao.gen.UserDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class UserDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;

    private final UserDao userDao;

    public UserDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
        daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set on the next line off the config held in the shared
        // map, so each session gets its own scope.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);

        // Registering by entity class lets the base session's generic methods find this DAO for
        // User objects.
        registerDao(User.class, userDao);
    }
}
