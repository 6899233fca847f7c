/*
 * Holds one set of DAOs for Book, Section, AdFront and AdAfter over a shared database, built from
 * the config map that DaoMaster fills. For each DAO the constructor clones its config, sets up an
 * identity scope of the requested type, builds the DAO on that config and registers it under its
 * entity class. clear empties those scopes, and the getters hand out the DAOs.
 */
package com.jq.arenglish.dao;

import com.jq.arenglish.bean.AdAfter;
import com.jq.arenglish.bean.AdFront;
import com.jq.arenglish.bean.Book;
import com.jq.arenglish.bean.Section;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig bookDaoConfig;
    private final DaoConfig sectionDaoConfig;
    private final DaoConfig adFrontDaoConfig;
    private final DaoConfig adAfterDaoConfig;

    private final BookDao bookDao;
    private final SectionDao sectionDao;
    private final AdFrontDao adFrontDao;
    private final AdAfterDao adAfterDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // map. get returns null for an unregistered DAO class, and the clone call would then throw
        // here.
        bookDaoConfig = daoConfigMap.get(BookDao.class).clone();
        bookDaoConfig.initIdentityScope(type);

        sectionDaoConfig = daoConfigMap.get(SectionDao.class).clone();
        sectionDaoConfig.initIdentityScope(type);

        adFrontDaoConfig = daoConfigMap.get(AdFrontDao.class).clone();
        adFrontDaoConfig.initIdentityScope(type);

        adAfterDaoConfig = daoConfigMap.get(AdAfterDao.class).clone();
        adAfterDaoConfig.initIdentityScope(type);


        bookDao = new BookDao(bookDaoConfig, this);
        sectionDao = new SectionDao(sectionDaoConfig, this);
        adFrontDao = new AdFrontDao(adFrontDaoConfig, this);
        adAfterDao = new AdAfterDao(adAfterDaoConfig,this);

        // Registering by entity class lets the session's generic entity methods find the matching
        // DAO.
        registerDao(Book.class, bookDao);
        registerDao(Section.class, sectionDao);
        registerDao(AdFront.class, adFrontDao);
        registerDao(AdAfter.class, adAfterDao);
    }
    
    /**
     * Only cached entities are dropped; database rows stay, and later loads read them again.
     */
    public void clear() {
        bookDaoConfig.clearIdentityScope();
        sectionDaoConfig.clearIdentityScope();
        adFrontDaoConfig.clearIdentityScope();
        adAfterDaoConfig.clearIdentityScope();
    }

    public BookDao getBookDao() {
        return bookDao;
    }

    public SectionDao getSectionDao() {
        return sectionDao;
    }

    public AdFrontDao getAdFrontDao() {
        return adFrontDao;
    }

    public AdAfterDao getAdAfterDao() {
        return adAfterDao;
    }

}
