/*
 * Hands every personnel, whitelist and blacklist operation to a single PersonnelLocalDataSource
 * held by a lazily created shared instance, and adds no logic of its own. Callers get the object
 * through getInstance and call initDao with a Context before they query, delete, import or export.
 * They finish with releaseDao, which releases the local source and drops the shared instance.
 * Results, counts and the import counters pass through unchanged, so the local source decides what
 * each boolean, list and count means.
 */
package com.quanetia.android.module.personnel.provider;

import android.content.Context;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.personnel.model.BlacklistBean;
import com.quanetia.android.module.personnel.model.PersonBean;
import com.quanetia.android.module.personnel.model.WhitelistBean;
import com.quanetia.android.module.personnel.provider.local.PersonnelLocalDataSource;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PersonnelDataRepository implements PersonnelDataSource {

    /**
     * The shared instance; it is null before the first getInstance call and again after
     * destroyInstance or releaseDao.
     */
    private static PersonnelDataRepository INSTANCE = null;

    /**
     * Every interface method forwards to this object, which is created once per repository and
     * never replaced.
     */
    private final PersonnelDataSource mLocalDataSource;

    /**
     * Private so that instances come only from getInstance; building the local source here does
     * not call its initDao.
     */
    private PersonnelDataRepository() {
        mLocalDataSource = new PersonnelLocalDataSource();
    }

    /**
     * Creates the repository on the first call and returns the same object until destroyInstance
     * clears it, after which the next call builds a new repository with a new local source.
     */
    public static PersonnelDataRepository getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PersonnelDataRepository();
        }
        return INSTANCE;
    }

    /**
     * Only clears the reference and does not release the local source; releaseDao does both, in
     * that order.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }


    @Override
    public void initDao(Context context) {
        // No other method in this class calls the local source's initDao, so a repository obtained
        // after releaseDao reaches its new local source uninitialised until this method is called
        // on it.
        mLocalDataSource.initDao(context);
    }

    @Override
    public List<PersonBean> queryPersonList() {
        return mLocalDataSource.queryPersonList();
    }

    @Override
    public List<PersonBean> filterPersonList(String keyword) {
        return mLocalDataSource.filterPersonList(keyword);
    }

    @Override
    public boolean deletePersonList(List<Personnel> personnelList) {
        return mLocalDataSource.deletePersonList(personnelList);
    }

    @Override
    public boolean deleteAllPersons() {
        return mLocalDataSource.deleteAllPersons();
    }

    @Override
    public boolean deletePerson(Personnel person) {
        return mLocalDataSource.deletePerson(person);
    }

    @Override
    public boolean exportUser(File parent) {
        return mLocalDataSource.exportUser(parent);
    }

    @Override
    public boolean importUser(File userExcelFile, AtomicInteger total, AtomicInteger success) {
        // The total and success counters are handed to the local source as given; this class
        // neither resets nor reads them, so the caller sees whatever the local source stores in
        // them.
        return mLocalDataSource.importUser(userExcelFile, total, success);
    }

    @Override
    public void releaseDao() {
        // Releases the local source first and then drops the shared instance, so later getInstance
        // calls never return a repository whose source was released.
        mLocalDataSource.releaseDao();
        destroyInstance();
    }


    @Override
    public long getPersonTotalCount() {
        return mLocalDataSource.getPersonTotalCount();
    }

    //==============================================================================================
    // 白名单
    //==============================================================================================
    @Override
    public List<WhitelistBean> queryWhiteList() {
        return mLocalDataSource.queryWhiteList();
    }

    @Override
    public List<WhitelistBean> filterWhiteList(String keyword) {
        return mLocalDataSource.filterWhiteList(keyword);
    }

    @Override
    public boolean deleteWhiteLists(List<Whitelist> whitelistList) {
        return mLocalDataSource.deleteWhiteLists(whitelistList);
    }

    @Override
    public boolean deleteAllWhitelists() {
        return mLocalDataSource.deleteAllWhitelists();
    }

    @Override
    public boolean deleteWhitelist(Whitelist whitelist) {
        return mLocalDataSource.deleteWhitelist(whitelist);
    }

    @Override
    public boolean exportWhitelist(File parent) {
        return mLocalDataSource.exportWhitelist(parent);
    }

    @Override
    public boolean importWhitelist(File userExcelFile, AtomicInteger total, AtomicInteger success) {
        return mLocalDataSource.importWhitelist(userExcelFile, total, success);
    }

    @Override
    public long getWhitelistTotalCount() {
        return mLocalDataSource.getWhitelistTotalCount();
    }


    //==============================================================================================
    // 黑名单
    //==============================================================================================
    @Override
    public List<BlacklistBean> queryBlackList() {
        return mLocalDataSource.queryBlackList();
    }

    @Override
    public List<BlacklistBean> filterBlackList(String keyword) {
        return mLocalDataSource.filterBlackList(keyword);
    }

    @Override
    public boolean deleteBlackLists(List<Blacklist> blacklistList) {
        return mLocalDataSource.deleteBlackLists(blacklistList);
    }

    @Override
    public boolean deleteAllBlacklists() {
        return mLocalDataSource.deleteAllBlacklists();
    }

    @Override
    public boolean deleteBlacklist(Blacklist blacklist) {
        return mLocalDataSource.deleteBlacklist(blacklist);
    }

    @Override
    public boolean exportBlacklist(File parent) {
        return mLocalDataSource.exportBlacklist(parent);
    }

    @Override
    public boolean importBlacklist(File userExcelFile, AtomicInteger total, AtomicInteger success) {
        return mLocalDataSource.importBlacklist(userExcelFile, total, success);
    }

    @Override
    public long getBlacklisttTotalCount() {
        return mLocalDataSource.getBlacklisttTotalCount();
    }
}
