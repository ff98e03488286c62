/*
 * Reads, filters, counts and deletes event logs of two kinds, verification logs and ID verify
 * logs. Each method picks a DAO based on an integer type and turns the rows into EventLog objects.
 * Verification logs are joined to their picture rows through a map keyed by log id, so each
 * EventLog carries a picture path or null; ID verify logs are wrapped on their own. Deletion
 * removes database rows first and only then the matching picture files, and afterwards passes the
 * affected user ids or identity numbers to RedundantDataEliminator for the table in question. A
 * SQLException from any DAO call is printed and replaced by 0, null, false or an empty list, so
 * callers cannot tell a failed query from an empty result.
 */
package com.quanetia.android.module.data.provider;

import android.content.Context;
import android.text.TextUtils;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.DataSource;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.data.dao.VerificationPictureDao;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.gui.util.RedundantDataEliminator;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.model.EventLog;
import com.quanetia.android.module.data.model.EventLogType;
import com.quanetia.android.util.ListUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * getContext() comes from DataSource. Every method that branches on type checks only the two
 * EventLogType constants; any other value falls straight to the method's default return without
 * touching a DAO.
 */
public class EventLogSource extends DataSource {

    /**
     * Each DAO is built once from the constructor's context and shared by all methods.
     * deleteAllEventLogs creates its own VerificationPictureDao rather than using
     * mVerificationPictureDao.
     */
    private VerificationLogDao mVerificationLogDao;
    /**
     * Picture rows whose data is the file path of a verification photo. Reads join them to logs by
     * log id; deletion looks them up by pin, user id and date.
     */
    private VerificationPictureDao mVerificationPictureDao;
    private IDVerifyLogDao mIDVerifyLogDao;
    private IDPhotoDao mIDPhotoDao;
    private BiometricImageDao mBiometricImageDao;

    public EventLogSource(Context context) {
        super(context);
        mVerificationLogDao = new VerificationLogDao(context);
        mVerificationPictureDao = new VerificationPictureDao(context);
        mIDVerifyLogDao = new IDVerifyLogDao(context);
        mIDPhotoDao = new IDPhotoDao(context);
        mBiometricImageDao = new BiometricImageDao(context);
    }

    /**
     * Returns the verification log with this primary key, or null if the query throws; what a
     * missing key returns is up to queryForKey.
     */
    public VerificationLog loadVerificationLog(long id) {
        try {
            return mVerificationLogDao.queryForKey(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as loadVerificationLog, but against the ID verify log table.
     */
    public IDVerifyLog loadIDVerifyLog(long id) {
        try {
            return mIDVerifyLogDao.queryForKey(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Event log type: 1 = verification log, 2 = ID verify log
    public long getMaxEventLogId(int type) {
        // A type outside the two handled values, or a SQLException, yields 0, the same value an
        // empty table might give.
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMaxId();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMaxId();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Mirrors getMaxEventLogId, asking each DAO for its smallest id instead of its largest, with
     * the same 0 fallback.
     */
    public long getMinEventLogId(int type) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMinId();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMinId();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Smallest id among rows with the given status in the chosen table; the status value goes to
     * the DAO unchanged.
     */
    public long getMinEventLogIdByStatus(int type, int status) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMinIdByStatus(status);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMinIdByStatus(status);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The context is handed to the DAO along with the name, and the name matching itself happens
     * there.
     */
    public long getMinEventLogIdByName(int type, String name) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMinIdByName(getContext(), name);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMinIdByName(getContext(), name);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Smallest id among rows matching the date string; the string must be in whatever format the
     * DAO compares against.
     */
    public long getMinEventLogIdByDate(int type, String date) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMinIdByDate(date);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMinIdByDate(date);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * For ID verify logs the pin argument is matched as an identity number, so the same string
     * means a user pin for one type and an ID card number for the other.
     */
    public long getMinEventLogIdByPin(int type, String pin) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                return mVerificationLogDao.getMinIdByPin(pin);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                return mIDVerifyLogDao.getMinIdByIdentityNumber(pin);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Reads every row of the chosen table. For verification logs the whole picture table is loaded
     * once into a map keyed by log id, and each log gets its picture path, or null when no picture
     * row matches. Example: logs 4 and 7 with one picture keyed 7 give two EventLogs, and only the
     * second has a path.
     */
    public List<EventLog> loadAllEventLogs(int type) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.loadAll();
                // The picture table is read only when there is at least one log, so an empty log
                // table costs one query.
                if (!ListUtils.isEmpty(verificationLogList)) {
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadAll();
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.loadAll();
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Returns one page starting at startId with at most limit rows, as the DAO's load defines
     * them. Unlike loadAllEventLogs, it fetches only the pictures for ids on this page, using one
     * loadByLogIds query for the whole page rather than one query per log.
     */
    public List<EventLog> loadEventLogs(int type, long startId, int limit) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.load(startId, limit);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    // Collecting the ids first lets a single loadByLogIds call cover every log in
                    // the page.
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        // A log with no matching picture still produces an EventLog, just with a
                        // null path.
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                // ID verify logs need no second query and are wrapped directly, keeping the DAO's
                // row order.
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.load(startId, limit);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Sums both tables. If either count throws, the whole result is 0 even when the other count
     * succeeded. Example: 120 verification logs and 30 ID verify logs give 150.
     * deleteEventLogs(boolean) relies on this total to detect progress.
     */
    public long getTotalCount() {
        try {
            long verificationLogCount = mVerificationLogDao.count();
            long idVerifyLogCount = mIDVerifyLogDao.count();
            return verificationLogCount + idVerifyLogCount;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts rows whose sync flag is 1 in both tables, with the same all-or-nothing 0 on failure
     * as getTotalCount.
     */
    public long getSyncedCount() {
        try {
            long verificationLogCount = mVerificationLogDao.countBySyncFlag(1);
            long idVerifyLogCount = mIDVerifyLogDao.countBySyncFlag(1);
            return verificationLogCount + idVerifyLogCount;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same pairing as loadEventLogs, but over every row with this status, unpaged.
     * deleteEventLogsByStatus passes this list straight to deleteEventLogs.
     */
    public List<EventLog> filterByStatus(int type, int status) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByStatus(status);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByStatus(status);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Paged form of filterByStatus. startId and limit go to the DAO together with the status, and
     * pictures are fetched only for the rows returned.
     */
    public List<EventLog> filterByStatus(int type, int status, long startId, int limit) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByStatus(status, startId, limit);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByStatus(status, startId, limit);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Unpaged name filter; the DAOs get the context along with the name, and both the matching and
     * any case rules happen there.
     */
    public List<EventLog> filterByName(int type, String name) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByName(getContext(), name);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByName(getContext(), name);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Paged name filter; here limit is a long, while loadEventLogs and the paged status filter
     * take an int.
     */
    public List<EventLog> filterByName(int type, String name, long startId, long limit) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao
                        .filterByName(getContext(), name, startId, limit);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByName(getContext(), name, startId, limit);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * The date string goes to both DAOs unchanged, so its format must match what they compare
     * against.
     */
    public List<EventLog> filterByDate(int type, String date) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByDate(date);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByDate(date);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Paged date filter with the same verification picture join as the other paged reads.
     */
    public List<EventLog> filterByDate(int type, String date, long startId, long limit) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByDate(date, startId, limit);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByDate(date, startId, limit);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * For ID verify logs the pin is searched with filterByIdentityNumber, mirroring
     * getMinEventLogIdByPin; deleteEventLogsByPin deletes whatever this returns.
     */
    public List<EventLog> filterByPin(int type, String pin) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByPin(getContext(), pin);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByIdentityNumber(getContext(), pin);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Paged pin filter; the ID verify branch again treats pin as an identity number.
     */
    public List<EventLog> filterByPin(int type, String pin, long startId, long limit) {
        List<EventLog> eventLogList = new ArrayList<>();
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                List<VerificationLog> verificationLogList = mVerificationLogDao.filterByPin(getContext(), pin, startId, limit);
                if (!ListUtils.isEmpty(verificationLogList)) {
                    List<Long> logIds = new ArrayList<>();
                    for (VerificationLog verificationLog : verificationLogList) {
                        logIds.add(verificationLog.getId());
                    }
                    Map<Long, VerificationPicture> verificationPictures = mVerificationPictureDao.loadByLogIds(logIds);
                    for (VerificationLog verificationLog : verificationLogList) {
                        VerificationPicture verificationPicture = verificationPictures.get(verificationLog.getId());
                        EventLog eventLog = new EventLog(verificationLog, verificationPicture != null ?
                                verificationPicture.getData() : null);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                List<IDVerifyLog> idVerifyLogList = mIDVerifyLogDao.filterByIdentityNumber(getContext(), pin, startId, limit);
                if (!ListUtils.isEmpty(idVerifyLogList)) {
                    for (IDVerifyLog idVerifyLog : idVerifyLogList) {
                        EventLog eventLog = new EventLog(idVerifyLog);
                        eventLogList.add(eventLog);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return eventLogList;
    }

    /**
     * Removes one EventLog's row and then, only if a row was deleted, its picture file. A type
     * outside the two handled values returns false.
     */
    private boolean deleteEventLog(EventLog eventLog) {
        if (eventLog.getType() == EventLogType.VERIFICATION_LOG) {
            try {
                String picturePath = eventLog.getEventPicturePath();
                // When the EventLog has no picture path, the picture row is looked up by pin, user
                // id and date. The cast requires getUserInfo to hold a UserProfile.
                if (TextUtils.isEmpty(picturePath)) {
                    VerificationPicture verificationPicture = mVerificationPictureDao.queryData(eventLog.getPin(),
                            ((UserProfile) eventLog.getUserInfo()).getId(), eventLog.getDate());
                    if (verificationPicture != null) {
                        picturePath = verificationPicture.getData();
                    } else {
                        picturePath = null;
                    }
                }
                // The row is deleted first and the file only after a positive row count, so the
                // file is never removed for a row that still exists. deleteFile gets null when no
                // picture was found.
                boolean result = mVerificationLogDao.deleteByKey(eventLog.getId()) > 0;
                if (result) {
                    FileUtils.deleteFile(picturePath);
                }
                return result;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // ID verify logs use the event's own picture path directly, with no picture table lookup.
        if (eventLog.getType() == EventLogType.ID_VERIFY_LOG) {
            try {
                boolean result = mIDVerifyLogDao.deleteByKey(eventLog.getId()) > 0;
                if (result) {
                    FileUtils.deleteFile(eventLog.getEventPicturePath());
                }
                return result;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Deletes each entry in turn and returns true if at least one deletion succeeded. A list that
     * ListUtils.isEmpty rejects returns false at once.
     */
    public boolean deleteEventLogs(List<EventLog> eventLogList) {
        if (ListUtils.isEmpty(eventLogList)) {
            return false;
        }
        Set<String> userIds = new HashSet<>();
        Set<String> identityNumbers = new HashSet<>();
        boolean result = false;
        for (EventLog eventLog : eventLogList) {
            boolean deleted = deleteEventLog(eventLog);
            // Works like result = deleted || result, so one success stays true. Example: outcomes
            // false, true, false leave result true.
            if (deleted || result) {
                result = true;
            } else {
                result = false;
            }
            // Ids are collected for every entry, including ones whose delete failed. The cast
            // again requires a UserProfile in getUserInfo.
            if (eventLog.getType() == EventLogType.VERIFICATION_LOG) {
                userIds.add(String.valueOf(((UserProfile) eventLog.getUserInfo()).getId()));
            } else if (eventLog.getType() == EventLogType.ID_VERIFY_LOG) {
                identityNumbers.add(eventLog.getIdentityNumber());
            }
        }
        // Cleanup runs once for the whole batch and only when something was deleted, with one call
        // for each table that has ids collected.
        if (result) {
            if (!userIds.isEmpty()) {
                RedundantDataEliminator.eliminate(getContext(),
                        "verification_log", userIds.toArray(new String[0]));
            }
            if (!identityNumbers.isEmpty()) {
                RedundantDataEliminator.eliminate(getContext(),
                        "id_verify_log", identityNumbers.toArray(new String[0]));
            }
        }
        return result;
    }

    /**
     * Empties the chosen table, then has RedundantDataEliminator clear the matching picture
     * directory and the table's leftovers, passing null where the other callers pass an id list.
     */
    public boolean deleteAllEventLogs(int type) {
        if (type == EventLogType.VERIFICATION_LOG) {
            try {
                VerificationPictureDao verificationPictureDao = new VerificationPictureDao(getContext());
                // Picture rows are cleared before the logs and stay cleared even if the log
                // deletion then reports false.
                verificationPictureDao.deleteAll();
                boolean result = mVerificationLogDao.deleteAll();
                if (result) {
                    // Directory and table cleanup run only after the DAO reports the log table
                    // emptied.
                    RedundantDataEliminator.eliminate(getContext(), SettingManager.VERIFICATION_PICTURE_DIRECTORY);
                    RedundantDataEliminator.eliminate(getContext(), "verification_log", null);
                }
                return result;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (type == EventLogType.ID_VERIFY_LOG) {
            try {
                // The ID verify branch has no picture table to clear; only the directory and the
                // table cleanup follow.
                boolean result = mIDVerifyLogDao.deleteAll();
                if (result) {
                    RedundantDataEliminator.eliminate(getContext(), SettingManager.ID_VERIFY_PICTURE_DIRECTORY);
                    RedundantDataEliminator.eliminate(getContext(), "id_verify_log", null);
                }
                return result;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs both deletions and returns true whatever they return; their SQLExceptions are already
     * caught inside.
     */
    public boolean deleteAllEventLogs() {
        deleteAllEventLogs(EventLogType.VERIFICATION_LOG);
        deleteAllEventLogs(EventLogType.ID_VERIFY_LOG);
        return true;
    }

    /**
     * Verification logs alone with sync flag 1, or 0 if the count throws.
     */
    public long getSyncedVerificationLogCount() {
        try {
            return mVerificationLogDao.countBySyncFlag(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * ID verify logs alone with sync flag 1, or 0 if the count throws.
     */
    public long getSyncedIDverifyLogCount() {
        try {
            return mIDVerifyLogDao.countBySyncFlag(1);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rows with sync flag 1; the trailing true is passed to the DAO as given. Returns null, not an
     * empty list, when the query throws.
     */
    public List<VerificationLog> querySyncedVerificationLog() {
        try {
            return mVerificationLogDao.queryBySyncFlag(1, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paged synced query. deleteEventLogs(boolean) calls it with offset 0 and limit 2500.
     */
    public List<VerificationLog> querySyncedVerificationLog(int offset, int limit) {
        try {
            return mVerificationLogDao.queryBySyncFlag(1, offset, limit, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages through verification logs regardless of sync flag, again returning null on failure.
     */
    public List<VerificationLog> queryVerificationLog(int offset, int limit) {
        try {
            return mVerificationLogDao.query(offset, limit, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * ID verify counterpart of querySyncedVerificationLog, with the same null on failure.
     */
    public List<IDVerifyLog> querySyncedIDVerifyLog() {
        try {
            return mIDVerifyLogDao.queryBySyncFlag(1, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Paged synced ID verify query, used by deleteEventLogs(boolean) with offset 0 and limit 2500.
     */
    public List<IDVerifyLog> querySyncedIDVerifyLog(int offset, int limit) {
        try {
            return mIDVerifyLogDao.queryBySyncFlag(1, offset, limit, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages through all ID verify logs regardless of sync flag.
     */
    public List<IDVerifyLog> queryIDVerifyLog(int offset, int limit) {
        try {
            return mIDVerifyLogDao.query(offset, limit, true);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the picture row by the profile's pin, user id and the log date before deleting the
     * log row, then removes the picture file only when the row delete counted at least one row.
     * The picture row itself is not deleted here.
     */
    private boolean deleteVerificationLog(VerificationLog verificationLog) {
        try {
            VerificationPicture verificationPicture = mVerificationPictureDao
                    .queryData(verificationLog.getUserProfile().getPin(),
                            verificationLog.getUserProfile().getId(), verificationLog.getDate());
            boolean result = mVerificationLogDao.deleteByKey(verificationLog.getId()) > 0;
            if (result) {
                if (verificationPicture != null) {
                    FileUtils.deleteFile(verificationPicture.getData());
                }
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the file named by getScenePicture only after the row delete counted at least one
     * row.
     */
    private boolean deleteIDVerifyLog(IDVerifyLog idVerifyLog) {
        try {
            boolean result = mIDVerifyLogDao.deleteByKey(idVerifyLog.getId()) > 0;
            if (result) {
                FileUtils.deleteFile(idVerifyLog.getScenePicture());
            }
            return result;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads every matching log without paging and deletes them through deleteEventLogs. The result
     * is true when at least one was removed, and false when nothing matched.
     */
    public boolean deleteEventLogsByStatus(int type, int status) {
        List<EventLog> eventLogList = filterByStatus(type, status);
        return deleteEventLogs(eventLogList);
    }

    /**
     * Same as deleteEventLogsByStatus but selecting by name.
     */
    public boolean deleteEventLogsByName(int type, String name) {
        List<EventLog> eventLogList = filterByName(type, name);
        return deleteEventLogs(eventLogList);
    }

    /**
     * Same as deleteEventLogsByStatus but selecting by date string.
     */
    public boolean deleteEventLogsByDate(int type, String date) {
        List<EventLog> eventLogList = filterByDate(type, date);
        return deleteEventLogs(eventLogList);
    }

    /**
     * Same as deleteEventLogsByStatus but selecting by pin, which is an identity number for ID
     * verify logs.
     */
    public boolean deleteEventLogsByPin(int type, String pin) {
        List<EventLog> eventLogList = filterByPin(type, pin);
        return deleteEventLogs(eventLogList);
    }

    /**
     * Deletes each log one by one, ignoring each result, then passes the user ids of all given
     * logs to RedundantDataEliminator for the verification_log table. The list must not be null,
     * and each log needs a user profile.
     */
    public void deleteVerificationLogs(List<VerificationLog> verificationLogList) {
        Set<String> userIdSet = new HashSet<>();
        for (VerificationLog verificationLog : verificationLogList) {
            deleteVerificationLog(verificationLog);
            // The Set keeps each user id once, so ten logs from two users trigger cleanup for just
            // two ids.
            userIdSet.add(String.valueOf(verificationLog.getUserProfile().getId()));
        }
        if (!userIdSet.isEmpty()) {
            RedundantDataEliminator.eliminate(getContext(), "verification_log", userIdSet.toArray(new String[0]));
        }
    }

    /**
     * Same pattern as deleteVerificationLogs, keyed by the identity number from each log's citizen
     * identity card, for the id_verify_log table.
     */
    public void deleteIDVerifyLogs(List<IDVerifyLog> idVerifyLogList) {
        Set<String> identityNumberSet = new HashSet<>();
        for (IDVerifyLog idVerifyLog : idVerifyLogList) {
            deleteIDVerifyLog(idVerifyLog);
            identityNumberSet.add(idVerifyLog.getCitizenIdentityCard().getIdentityNumber());
        }
        if (!identityNumberSet.isEmpty()) {
            RedundantDataEliminator.eliminate(getContext(), "id_verify_log",
                    identityNumberSet.toArray(new String[0]));
        }
    }

    /**
     * Returns the stored ID photo path for this identity number, or null when there is no row or
     * the query throws.
     */
    public String queryIdPhotoPath(String identityNumber) {
        try {
            IDPhoto idPhoto = mIDPhotoDao.queryDataByIdentityNumber(identityNumber);
            return idPhoto != null ? idPhoto.getData() : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the same pin, user id and date key that deleteVerificationLog uses to find a picture.
     */
    public String queryVerificationPicturePath(String pin, long userId, String date) {
        try {
            VerificationPicture verificationPicture = mVerificationPictureDao.queryData(pin, userId, date);
            return verificationPicture != null ? verificationPicture.getData() : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks the biometric image DAO for the record matching this pin with the fixed arguments 2 and
     * 0, and returns its data path, or null when there is none or the query throws.
     */
    public String getFacePhotoPath(String pin) {
        try {
            BiometricImage biometricImage = mBiometricImageDao.queryData(pin, 2, 0);
            return biometricImage != null ? biometricImage.getData() : null;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes logs in passes of up to 2500 of each type, either only synced rows or all rows. Each
     * pass reuses the list-deleting methods, so files and leftover data are cleared along with the
     * rows. The result records whether any pass found something to delete.
     */
    public boolean deleteEventLogs(boolean synced) {
        boolean result = false;
        do {
            // The total is taken before deleting so the end of the pass can check that rows
            // actually disappeared.
            long countBefore = getTotalCount();
            List<VerificationLog> verificationLogList;
            if (synced) {
                // Offset 0 on every pass works because the previous pass's rows are gone, so the
                // first page holds fresh rows.
                verificationLogList = querySyncedVerificationLog(0, 2500);
            } else {
                verificationLogList = queryVerificationLog(0, 2500);
            }
            List<IDVerifyLog> idVerifyLogList;
            if (synced) {
                idVerifyLogList = querySyncedIDVerifyLog(0, 2500);
            } else {
                idVerifyLogList = queryIDVerifyLog(0, 2500);
            }

            // A null list means the query threw and is skipped; an empty list passes through and
            // does nothing.
            if (verificationLogList != null) {
                deleteVerificationLogs(verificationLogList);
            }
            if (idVerifyLogList != null) {
                deleteIDVerifyLogs(idVerifyLogList);
            }

            boolean result2;
            // result2 is true when this pass fetched any row of either type, whether or not the
            // deletes succeeded.
            if (!ListUtils.isEmpty(verificationLogList) || !ListUtils.isEmpty(idVerifyLogList)) {
                result2 = true;
            } else {
                result2 = false;
            }
            // Works like result = result2 || result, so a later empty pass cannot undo an earlier
            // true.
            if (result2 || result) {
                result = true;
            } else {
                result = false;
            }
            // Only unsynced deletion keeps going batch by batch until nothing is left or a pass removes nothing
            if (!synced && result2 && getTotalCount() < countBefore) {
                // Requiring the total to drop stops the loop when deletes fail, since offset 0
                // would otherwise return the same rows forever. Example: 6000 unsynced
                // verification logs go 6000, 3500, 1000, 0 over three passes, and a fourth pass
                // finds nothing and breaks.
                continue;
            }
            // A synced run always stops after its first pass, so one call removes at most 2500
            // rows of each type.
            break;
        } while (true);
        // True if any pass fetched rows to delete, not a confirmation that every delete succeeded.
        return result;
    }
}
