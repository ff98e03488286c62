/*
 * Declares the operations the personnel module performs on three record kinds: people, whitelist
 * entries and blacklist entries. Each kind gets a list query, a keyword filter, single, batch and
 * full delete, file export, file import with counters, and a total count, plus initDao and
 * releaseDao that bracket their use. PersonnelDataRepository implements it by forwarding each call
 * to a second implementation.
 */
package com.quanetia.android.module.personnel.provider;

import android.content.Context;

import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.module.personnel.model.BlacklistBean;
import com.quanetia.android.module.personnel.model.PersonBean;
import com.quanetia.android.module.personnel.model.WhitelistBean;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public interface PersonnelDataSource {

    /**
     * Called with a Context before the data operations; the repository passes it on to its local
     * source.
     */
    void initDao(Context context);

    List<PersonBean> queryPersonList();

    List<PersonBean> filterPersonList(String keyword);

    boolean deletePersonList(List<Personnel> personnelList);

    boolean deleteAllPersons();

    boolean deletePerson(Personnel person);

    boolean exportUser(File parent);

    /**
     * The two AtomicInteger arguments are counters owned by the caller and passed alongside the
     * file, so one import can report both a total and a success figure.
     */
    boolean importUser(File userExcelFile, AtomicInteger total, AtomicInteger success);

    /**
     * In the repository this also clears its shared instance, so the next getInstance builds a new
     * one.
     */
    void releaseDao();

    long getPersonTotalCount();


    //==============================================================================================
    // 白名单
    //==============================================================================================
    List<WhitelistBean> queryWhiteList();

    List<WhitelistBean> filterWhiteList(String keyword);

    boolean deleteWhiteLists(List<Whitelist> whitelistList);

    boolean deleteAllWhitelists();

    boolean deleteWhitelist(Whitelist whitelist);

    boolean exportWhitelist(File parent);

    boolean importWhitelist(File userExcelFile, AtomicInteger total, AtomicInteger success);

    long getWhitelistTotalCount();


    //==============================================================================================
    // 黑名单
    //==============================================================================================
    List<BlacklistBean> queryBlackList();

    List<BlacklistBean> filterBlackList(String keyword);

    boolean deleteBlackLists(List<Blacklist> blackLists);

    boolean deleteAllBlacklists();

    boolean deleteBlacklist(Blacklist blackList);

    boolean exportBlacklist(File parent);

    boolean importBlacklist(File userExcelFile, AtomicInteger total, AtomicInteger success);

    long getBlacklisttTotalCount();
}
