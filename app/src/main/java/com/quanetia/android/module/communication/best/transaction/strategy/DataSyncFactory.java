/*
 * Central registry that ties eight synced database tables to the Transaction class that uploads
 * their rows and to the DAO that acts as their TableSyncProvider. Table names are plain strings
 * that must match across the static transaction map, the provider map and the filter list, so
 * adding a table means editing all three plus the right provider group. Every provider method
 * builds fresh DAO instances from the given Context on each call, so lists and maps from different
 * calls share no provider objects. Callers look up a Transaction class by table name and get
 * providers either by group, in a fixed order, or by name.
 */
package com.quanetia.android.module.communication.best.transaction.strategy;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.quanetia.android.db.TableFilter;
import com.quanetia.android.db.TableFilterList;
import com.quanetia.android.module.communication.best.transaction.Transaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadBlacklistTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadFacePhotoTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadUserPhotoTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadUserTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadVerificationLogTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadVerificationPictureTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadVisitorLogTransaction;
import com.quanetia.android.module.communication.best.transaction.data.UploadWhitelistTransaction;
import com.quanetia.android.module.communication.provider.TableSyncProvider;
import com.quanetia.android.module.communication.provider.dao.BiometricImageDao;
import com.quanetia.android.module.communication.provider.dao.BlacklistDao;
import com.quanetia.android.module.communication.provider.dao.IDVerifyLogDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelDao;
import com.quanetia.android.module.communication.provider.dao.PersonnelPhotoDao;
import com.quanetia.android.module.communication.provider.dao.VerificationLogDao;
import com.quanetia.android.module.communication.provider.dao.VerificationPictureDao;
import com.quanetia.android.module.communication.provider.dao.WhitelistDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSyncFactory {
    /**
     * Filled once in the static initializer and only written through add, so after class loading
     * it holds exactly these eight keys; ArrayMap keeps lookups compact for such a small fixed
     * set.
     */
    private static final ArrayMap<String, Class<? extends Transaction>> tableNameToTransactionMap;

    static {
        tableNameToTransactionMap = new ArrayMap<>();

        add("personnel", UploadUserTransaction.class);
        add("personnel_photo", UploadUserPhotoTransaction.class);
        add("biometric_image", UploadFacePhotoTransaction.class);
        add("verification_log", UploadVerificationLogTransaction.class);
        add("verification_picture", UploadVerificationPictureTransaction.class);
        add("id_verify_log", UploadVisitorLogTransaction.class);
        add("blacklist", UploadBlacklistTransaction.class);
        add("whitelist", UploadWhitelistTransaction.class);
    }

    /**
     * First registration wins: a repeated name is ignored rather than overwriting the class, so
     * the order of the add calls decides which class a duplicate keeps.
     */
    private static void add(String name, Class<? extends Transaction> claz) {
        if (!tableNameToTransactionMap.containsKey(name)) {
            tableNameToTransactionMap.put(name, claz);
        }
    }

    /**
     * Returns the registered class for an exact, case-sensitive table name, e.g. "blacklist" gives
     * UploadBlacklistTransaction; null, an empty string or an unregistered name such as
     * "Blacklist" all yield null, so callers must check the result.
     */
    public static Class<? extends Transaction> getTransaction(String name) {
        if (name != null && !name.isEmpty()) {
            return tableNameToTransactionMap.get(name);
        }

        return null;
    }

    /**
     * The three person tables, in the order personnel, personnel_photo, biometric_image.
     */
    public static List<TableSyncProvider> getPersonSyncProvider(Context context) {
        List<TableSyncProvider> providers = new ArrayList<>();
        providers.add(new PersonnelDao(context));
        providers.add(new PersonnelPhotoDao(context));
        providers.add(new BiometricImageDao(context));

        return providers;
    }

    public static List<TableSyncProvider> getBlacklistSyncProvider(Context context) {
        List<TableSyncProvider> providers = new ArrayList<>();
        providers.add(new BlacklistDao(context));

        return providers;
    }

    public static List<TableSyncProvider> getWhitelistSyncProvider(Context context) {
        List<TableSyncProvider> providers = new ArrayList<>();
        providers.add(new WhitelistDao(context));

        return providers;
    }

    public static List<TableSyncProvider> getEventLogSyncProvider(Context context) {
        List<TableSyncProvider> providers = new ArrayList<>();
        providers.add(new VerificationLogDao(context));
        providers.add(new VerificationPictureDao(context));
        providers.add(new IDVerifyLogDao(context));

        return providers;
    }

    /**
     * Concatenates the four groups into one list of eight providers: person tables, then
     * blacklist, then whitelist, then the event logs (verification_log, verification_picture,
     * id_verify_log). The position of each provider in the list is fixed by the order of these
     * addAll calls.
     */
    public static List<TableSyncProvider> getAllDataSyncProviderInOrder(Context context) {
        List<TableSyncProvider> providers = new ArrayList<>();
        providers.addAll(getPersonSyncProvider(context));
        providers.addAll(getBlacklistSyncProvider(context));
        providers.addAll(getWhitelistSyncProvider(context));
        providers.addAll(getEventLogSyncProvider(context));

        return providers;
    }

    /**
     * Keyed by the same eight table names as the transaction map, so any name getTransaction
     * resolves also finds its provider here. A HashMap has no iteration order, so use
     * getAllDataSyncProviderInOrder when order matters.
     */
    public static Map<String, TableSyncProvider> getTableToProviderMap(Context context) {
        Map<String, TableSyncProvider> providerMap = new HashMap<>();

        providerMap.put("biometric_image", new BiometricImageDao(context));
        providerMap.put("personnel", new PersonnelDao(context));
        providerMap.put("personnel_photo", new PersonnelPhotoDao(context));
        providerMap.put("verification_log", new VerificationLogDao(context));
        providerMap.put("verification_picture", new VerificationPictureDao(context));
        providerMap.put("id_verify_log", new IDVerifyLogDao(context));
        providerMap.put("blacklist", new BlacklistDao(context));
        providerMap.put("whitelist", new WhitelistDao(context));

        return providerMap;
    }

    /**
     * One TableFilter per synced table, in an order different from the provider list; each name
     * must stay identical to the keys above for that table to be covered.
     */
    public static TableFilterList getTableFilterList() {
        TableFilterList filterList = new TableFilterList();
        filterList.add(new TableFilter("biometric_image"));
        filterList.add(new TableFilter("blacklist"));
        filterList.add(new TableFilter("whitelist"));
        filterList.add(new TableFilter("personnel"));
        filterList.add(new TableFilter("personnel_photo"));
        filterList.add(new TableFilter("verification_log"));
        filterList.add(new TableFilter("verification_picture"));
        filterList.add(new TableFilter("id_verify_log"));

        return filterList;
    }
}
