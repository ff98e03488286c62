/*
 * Turns stored verification logs and ID-card verification logs into spreadsheet exports. It packs
 * each export into a zip archive in the event backup directory, and can then delete the rows it
 * backed up. Callers reach it through the lazily created singleton. A backup run queries logs in
 * pages, and each page goes through the two extract methods into sheet objects.
 * EventLogExcelProcessor writes those sheets to a directory under external storage, zipBackupDb
 * archives that directory, and the directory is then removed. Backup names follow
 * prefix_count_time.extension: the generate overloads build them, parseBackupDbFileName splits
 * them back apart, and renameBackupDbFileName uses both to rename a file while keeping its count
 * and time.
 */
package com.quanetia.android.module.data.provider;

import android.content.Context;
import android.os.Environment;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EventLogUtils;
import com.quanetia.android.common.data.dao.BiometricImageDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.VerificationPictureDao;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.io.FileUtils;
import com.quanetia.android.module.data.R;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.SimpleDateFormat;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public final class BackupManager {

    public static final boolean CONTINUOUS_BACKUP = false;
    /**
     * Both the generate and parse methods split and join on this value, and it is also handed to
     * the Excel writer, so all the names they produce share one layout.
     */
    private static final String BACKUP_FILE_NAME_SEPARATOR = "_";
    /**
     * Both formatting and parsing of the time part use this pattern, so a name built here parses
     * back to the same second.
     */
    private static final String BACKUP_FILE_NAME_TIME_FORMAT = "yyyyMMdd-HHmmss";
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile BackupManager sInstance = null;

    private BackupManager() {

    }

    /**
     * The first check skips the lock once the instance exists. The second check, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static BackupManager getInstance() {
        if (sInstance == null) {
            synchronized (BackupManager.class) {
                if (sInstance == null) {
                    sInstance = new BackupManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Compresses the exported event log directory into the event backup directory.
     *
     * @param eventLogDbPath directory written by the event log export
     * @return true if the archive was created
     */
    private boolean zipBackupDb(Context context, String eventLogDbPath) {
        // The archive takes the last path segment of the export directory as its base name. For
        // example, a directory named eventlog_x becomes eventlog_x plus the backup extension
        // inside the event backup directory.
        File f = new File(eventLogDbPath);
        String targetZipPath = SettingManager.EVENT_BACKUP_DIRECTORY + File.separator + f.getName() + "." + SettingManager.EVENT_BACKUP_DB_FILE_EXTENSION;
        ZipParameters zipParameters = new ZipParameters();
        // deflate, fastest level
        zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);
        try {
            // A ZipException is printed and reported as false. The caller deletes the export
            // directory either way.
            new ZipFile(targetZipPath).addFolder(f, zipParameters);
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Generate backup db file name
     *
     * @param fileNamePrefix name
     * @param count          record count
     * @return "name_count_time.extension"
     */
    public String generateBackupDbFileName(String fileNamePrefix, int count, String time, String fileExtension) {
        // For example, the arguments ("eventlog", 120, t, "zip") give "eventlog_120_t.zip". If the
        // prefix carries a directory, the result is a full path.
        return fileNamePrefix + BACKUP_FILE_NAME_SEPARATOR
                + count + BACKUP_FILE_NAME_SEPARATOR
                + time
                + "." + fileExtension;
    }

    /**
     * The millis are formatted with the default locale and time zone, so the same instant can give
     * different names on devices set to different zones.
     */
    public String generateBackupDbFileName(String fileNamePrefix, int count, long timeMillis, String fileExtension) {
        return generateBackupDbFileName(
                fileNamePrefix,
                count,
                new SimpleDateFormat(BACKUP_FILE_NAME_TIME_FORMAT, Locale.getDefault())
                        .format(new Date(timeMillis)),
                fileExtension);
    }

    /**
     * This overload stamps the name with the current time at the moment of the call.
     */
    public String generateBackupDbFileName(String fileNamePrefix, int count, String fileExtension) {
        return generateBackupDbFileName(
                fileNamePrefix,
                count,
                new SimpleDateFormat(BACKUP_FILE_NAME_TIME_FORMAT, Locale.getDefault())
                        .format(new Date()),
                fileExtension);
    }

    /**
     * Parse backup db file name
     *
     * @param fileName name
     * @return File Name, Record Count and backup Time if all parsed success.
     */
    public BackupDbInfo parseBackupDbFileName(String fileName) {
        // Until they are filled below, recordCount and lastModifiedTime stay 0 and fileName stays
        // null. Callers must expect those defaults when parsing fails partway.
        BackupDbInfo backupDbInfo = new BackupDbInfo();
        // A null name returns an object with every field at its default, including a null
        // extension.
        if (fileName == null) {
            return backupDbInfo;
        }
        // parse file extension
        String extension = FileUtils.getFileExtensionName(fileName);
        backupDbInfo.extension = extension;

        String simpleFileName = FileUtils.getFileName(fileName);
        // split takes a regular expression, and the underscore has no special meaning in one, so
        // it splits literally.
        String[] splitArray = simpleFileName.split(BACKUP_FILE_NAME_SEPARATOR);
        if (splitArray == null) {
            backupDbInfo.fileName = simpleFileName;
            return backupDbInfo;
        }
        // A name with fewer than three parts, such as "eventlog", leaves fileName null, count 0
        // and time 0, with only the extension filled in.
        if (splitArray.length >= 3) {
            String strTime = splitArray[splitArray.length - 1];
            SimpleDateFormat f = new SimpleDateFormat(BACKUP_FILE_NAME_TIME_FORMAT, Locale.getDefault());
            try {
                // The time is parsed before the count. If the count part is not a number, the time
                // is kept and the count stays 0. If the time fails to parse, the count is never
                // read.
                backupDbInfo.lastModifiedTime = f.parse(strTime).getTime();
                backupDbInfo.recordCount = Integer.parseInt(splitArray[splitArray.length - 2]);
            } catch (Exception e) {
                // keep the defaults when time or count can't be parsed
            }
            StringBuilder name = new StringBuilder();
            // The leading parts are joined with no separator between them. For example,
            // "event_log_120_t" splits into four parts and gives the fileName "eventlog".
            for (int i = 0; i < splitArray.length - 2; i++) {
                name.append(splitArray[i]);
            }
            backupDbInfo.fileName = name.toString();
        }
        return backupDbInfo;
    }

    public boolean renameBackupDbFileName(File backupDbFile, String newFileName) {
        // The whole absolute path is parsed here. Only the count, time and extension are reused,
        // so a parent directory that contains underscores does not matter to the result.
        BackupDbInfo backupDbInfo = parseBackupDbFileName(backupDbFile.getAbsolutePath());
        // If parsing failed, the new name carries count 0 and a time formatted from millis 0,
        // which is the epoch instant in the local zone.
        String backupDbFileName = generateBackupDbFileName(
                backupDbFile.getParent() + File.separator + newFileName
                , backupDbInfo.recordCount
                , backupDbInfo.lastModifiedTime
                , backupDbInfo.extension);
        // File.renameTo reports failure by returning false, not by throwing, so the boolean is the
        // only error signal.
        return backupDbFile.renameTo(new File(backupDbFileName));
    }

    private VerificationLogSheet extractVerificationLogAsSheet(Context context, List<VerificationLog> verificationLogs) {
        // The output date pattern comes from a string resource, so the exported date text follows
        // the app's localisation.
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
        VerificationLogSheet verificationLogSheet = new VerificationLogSheet();
        // A null or empty list returns an empty sheet before any label lookup or DAO creation.
        if (ListUtils.isEmpty(verificationLogs)) {
            return verificationLogSheet;
        }
        // Labels are resolved once per call, not once per row, and the rows share them.
        final String male = context.getString(R.string.male);
        final String female = context.getString(R.string.female);
        final String authenticateSuccess = context.getString(R.string.zkbioid_authenticate_success);
        final String authenticateFailure = context.getString(R.string.zkbioid_authenticate_failure);

        final String faceIdentification = context.getString(R.string.zkbioid_face_identification);
        final String fingerprintIdentification = context.getString(R.string.zkbioid_fingerprint_identification);
        final String cardVerification = context.getString(R.string.zkbioid_card_verification);
        final String cardFaceVerification = context.getString(R.string.zkbioid_card_face_verification);
        final String cardFingerprintVerification = context.getString(R.string.zkbioid_card_fingerprint_verification);
        final String cardFingerprintFaceVerification = context.getString(R.string.zkbioid_card_fingerprint_face_verification);

        final String unknown = context.getString(R.string.unknown);
        // One DAO of each kind is created per call and reused for every row in the loop.
        VerificationPictureDao vPictureDao = new VerificationPictureDao(context);
        BiometricImageDao bPhotoDao = new BiometricImageDao(context);
        for (VerificationLog source : verificationLogs) {
            VerificationLogSheet.EventLogBean target = new VerificationLogSheet.EventLogBean();
            // 1. get data from table verification log
            target.setPin(source.getUserProfile().getPin());
            target.setName(source.getUserProfile().getName());
            // Gender 1 maps to the male label and 2 to the female label. Any other value gets the
            // unknown label.
            switch (source.getUserProfile().getGender()) {
                case 1:
                    target.setGender(male);
                    break;
                case 2:
                    target.setGender(female);
                    break;
                default:
                    target.setGender(unknown);
                    break;
            }
            target.setNation(source.getUserProfile().getNationality());
            target.setIdentityNumber(source.getUserProfile().getIdentityNumber());
            target.setCardNo(source.getUserProfile().getCardNo());
            // verify type is a bit mask: card 0x1, fingerprint 0x100, face 0x1000
            switch (source.getVerifyType()) {
                case 4096:
                    target.setVerifyType(faceIdentification);
                    break;
                case 256:
                    target.setVerifyType(fingerprintIdentification);
                    break;
                case 1:
                    target.setVerifyType(cardVerification);
                    break;
                case 4097:
                    target.setVerifyType(cardFaceVerification);
                    break;
                case 257:
                    target.setVerifyType(cardFingerprintVerification);
                    break;
                case 4353:
                    target.setVerifyType(cardFingerprintFaceVerification);
                    break;
                default:
                    target.setVerifyType(unknown);
                    break;
            }
            // Status 0 means success and 1 means failure. Any other code is labelled unknown.
            switch (source.getStatus()) {
                case 0:
                    target.setStatus(authenticateSuccess);
                    break;
                case 1:
                    target.setStatus(authenticateFailure);
                    break;
                default:
                    target.setStatus(unknown);
                    break;
            }
            String date = null;
            try {
                // The stored date string is parsed with the event storage format and then
                // re-rendered in the display format. A ParseException leaves date null, which
                // becomes the unknown label below.
                date = dateTimeFormat.format(SettingManager.sEventDateTimeFormat.parse(source.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null) {
                date = unknown;
            }
            target.setDate(date);

            // 2. get data from table biometric image
            String photoPath = null;
            try {
                // The biometric image is looked up by the log's own pin. The verification picture
                // below is keyed by the profile's pin and id instead. A SQLException only leaves
                // the photo path unset.
                BiometricImage bPhoto = bPhotoDao.queryData(source.getPin(), 2, 0);
                if (bPhoto != null) {
                    photoPath = bPhoto.getData();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A path is copied onto the bean only when FileUtils accepts it. Otherwise the bean
            // keeps whatever default it has for that column.
            if (FileUtils.valid(photoPath)) {
                target.setPhotoPath(photoPath);
            }

            // 3. get data from table verification picture
            VerificationPicture vPicture = null;
            try {
                // The picture is matched against the log's date string exactly as stored, not
                // against the reformatted display date.
                vPicture = vPictureDao.queryData(source.getUserProfile().getPin(), source.getUserProfile().getId(), source.getDate());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            String picturePath = null;
            if (vPicture != null) {
                picturePath = vPicture.getData();
            }
            if (FileUtils.valid(picturePath)) {
                target.setPicturePath(picturePath);
            }

            target.setDeviceId(source.getDeviceId());
            verificationLogSheet.addEventLogBean(target);
        }
        return verificationLogSheet;
    }

    private IDVerifyLogSheet extractIDVerifyLogAsSheet(Context context, List<IDVerifyLog> idVerifyLogs) {
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat(context.getString(R.string.date_time_format), Locale.getDefault());
        IDVerifyLogSheet idVerifyLogSheet = new IDVerifyLogSheet();
        if (ListUtils.isEmpty(idVerifyLogs)) {
            return idVerifyLogSheet;
        }
        final String male = context.getString(R.string.male);
        final String female = context.getString(R.string.female);
        final String authenticateSuccess = context.getString(R.string.zkbioid_authenticate_success);
        final String authenticateFailure = context.getString(R.string.zkbioid_authenticate_failure);
        final String blacklist = context.getString(R.string.zkbioid_blacklist);

        final String faceVerificationType = context.getString(R.string.zkbioid_idcard_verification_type_face);
        final String faceFingerprintType = context.getString(R.string.zkbioid_idcard_verification_type_face_fp);
        final String fingerprintFaceType = context.getString(R.string.zkbioid_idcard_verification_type_fp_face);
        final String faceCtidType = context.getString(R.string.zkbioid_idcard_verification_type_face_ctid);
        final String idCardOnlyType = context.getString(R.string.zkbioid_idcard_verification_type_idcard_only);
        final String ctidVerification = context.getString(R.string.zkbioid_ctid_verification);

        final String unknown = context.getString(R.string.unknown);
        IDPhotoDao iDPhotoDao = new IDPhotoDao(context);
        for (IDVerifyLog source : idVerifyLogs) {
            IDVerifyLogSheet.EventLogBean target = new IDVerifyLogSheet.EventLogBean();
            // Every identity column is read from the citizen identity card attached to the log, so
            // each log must carry a card.
            target.setIdentityNumber(source.getCitizenIdentityCard().getIdentityNumber());
            target.setName(source.getCitizenIdentityCard().getName());

            switch (source.getCitizenIdentityCard().getGender()) {
                case 1:
                    target.setGender(male);
                    break;
                case 2:
                    target.setGender(female);
                    break;
                default:
                    target.setGender(unknown);
                    break;
            }
            target.setNation(source.getCitizenIdentityCard().getNationality());
            target.setBirthDate(source.getCitizenIdentityCard().getBirthDate());
            target.setAddress(source.getCitizenIdentityCard().getAddress());
            target.setAuthority(source.getCitizenIdentityCard().getAuthority());
            target.setPeriodOfValidity(source.getCitizenIdentityCard().getPeriodOfValidity());
            int cardType = source.getCitizenIdentityCard().getCardType();
            // The card type text is built by EventLogUtils from both the numeric type and the
            // identity number.
            target.setCardType(EventLogUtils.getCardType(context, cardType,
                    source.getCitizenIdentityCard().getIdentityNumber()));
            target.setAlias(source.getCitizenIdentityCard().getAlias());
            target.setCertificateNumber(source.getCitizenIdentityCard().getCertificateNumber());
            // Only card type 3 exports its issue count. Every other type writes the literal "0".
            if (cardType == 3) {
                target.setIssueTimes(String.valueOf(source.getCitizenIdentityCard().getNumberOfIssues()));
            } else {
                target.setIssueTimes("0");
            }
            // Verify types 1 through 6 each have their own label, and any other value is labelled
            // unknown.
            switch (source.getVerifyType()) {
                case 1:
                    target.setVerifyType(faceVerificationType);
                    break;
                case 2:
                    target.setVerifyType(faceFingerprintType);
                    break;
                case 3:
                    target.setVerifyType(fingerprintFaceType);
                    break;
                case 4:
                    target.setVerifyType(ctidVerification);
                    break;
                case 5:
                    target.setVerifyType(faceCtidType);
                    break;
                case 6:
                    target.setVerifyType(idCardOnlyType);
                    break;
                default:
                    target.setVerifyType(unknown);
                    break;
            }

            // Unlike the verification log, an ID log can carry status 2, which is exported with
            // the blacklist label.
            switch (source.getStatus()) {
                case 0:
                    target.setStatus(authenticateSuccess);
                    break;
                case 1:
                    target.setStatus(authenticateFailure);
                    break;
                case 2:
                    target.setStatus(blacklist);
                    break;
                default:
                    target.setStatus(unknown);
                    break;
            }
            String date = null;
            try {
                date = dateTimeFormat.format(SettingManager.sEventDateTimeFormat.parse(source.getDate()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date == null) {
                date = unknown;
            }
            target.setDate(date);

            String photoPath = null;
            IDPhoto iDPhoto = null;
            try {
                // The ID photo is found by identity number alone. A query error or a missing row
                // leaves the photo path unset.
                iDPhoto = iDPhotoDao.queryDataByIdentityNumber(source.getCitizenIdentityCard().getIdentityNumber());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (iDPhoto != null) {
                photoPath = iDPhoto.getData();
            }
            if (FileUtils.valid(photoPath)) {
                target.setPhotoPath(photoPath);
            }

            // The scene picture path is stored on the log itself, so no extra query is needed for
            // it.
            String scenePicture = source.getScenePicture();
            if (FileUtils.valid(scenePicture)) {
                target.setPicturePath(scenePicture);
            }
            target.setDeviceId(source.getDeviceId());
            idVerifyLogSheet.addEventLogBean(target);
        }
        return idVerifyLogSheet;
    }

    private boolean backupCurrentDb(Context context, EventLogSource source,
                                    List<VerificationLog> verificationLogs, List<IDVerifyLog> idVerifyLogs,
                                    boolean deleteIfSuccess) {
        // If both lists are null or empty, the method returns false without writing anything. This
        // is the signal that ends the batch loop in the public overload.
        if (ListUtils.isEmpty(verificationLogs) && ListUtils.isEmpty(idVerifyLogs)) {
            return false;
        }
        VerificationLogSheet verificationLogSheet = extractVerificationLogAsSheet(context, verificationLogs);
        IDVerifyLogSheet idVerifyLogSheet = extractIDVerifyLogAsSheet(context, idVerifyLogs);
        // The export base name comes from a stored preference, and "eventlog" is used when none is
        // set.
        String eventLogFileName = SettingManager.getDefault().getProperty(context, "pref_key_event_log_bak_file_name",
                "eventlog");
        // The spreadsheet export is written under the external storage root. A null path means the
        // export failed, so nothing is zipped or deleted.
        String eventLogDbPath = EventLogExcelProcessor.writeEventLog(
                context,
                eventLogFileName,
                new File(Environment.getExternalStorageDirectory().getPath()),
                BACKUP_FILE_NAME_TIME_FORMAT,
                BACKUP_FILE_NAME_SEPARATOR,
                verificationLogSheet,
                idVerifyLogSheet);
        if (eventLogDbPath == null) {
            return false;
        }
        boolean result = zipBackupDb(context, eventLogDbPath);
        // The export directory is removed whether or not zipping succeeded, so a failed run leaves
        // neither the export nor an archive behind.
        FileUtils.deleteDirectory(eventLogDbPath, true);
        // Source rows are deleted only after the archive exists, so a failed zip never loses logs.
        if (deleteIfSuccess && result) {
            if (!ListUtils.isEmpty(verificationLogs)) {
                source.deleteVerificationLogs(verificationLogs);
            }
        }
        if (deleteIfSuccess && result) {
            if (!ListUtils.isEmpty(idVerifyLogs)) {
                source.deleteIDVerifyLogs(idVerifyLogs);
            }
        }
        return result;
    }

    /**
     * Each log type uses its own offset with the same page size. Only synced logs are queried, and
     * only one batch is processed per call.
     */
    public boolean backupCurrentDb(Context context, int offsetVerificationLog, int offsetIDVerifyLog,
                                   int numbersPerBackup, boolean deleteIfSuccess) {
        EventLogSource eventLogSource = new EventLogSource(context);
        List<VerificationLog> verificationLogs = eventLogSource.querySyncedVerificationLog(offsetVerificationLog, numbersPerBackup);
        List<IDVerifyLog> idVerifyLogs = eventLogSource.querySyncedIDVerifyLog(offsetIDVerifyLog, numbersPerBackup);
        return backupCurrentDb(context, eventLogSource, verificationLogs, idVerifyLogs, deleteIfSuccess);
    }

    /**
     * Event log backup.
     *
     * @param context        context
     * @param onlySynchronal Only backup data that has been synchronized if value is true
     * @return true if at least one batch was backed up
     */
    public boolean backupCurrentDb(Context context, boolean onlySynchronal, boolean deleteIfSuccess) {
        // Each pass reads up to 2500 rows of each log type.
        int numbersPerBackup = 2500;
        int offsetVerificationLog = 0;
        int offsetIDVerifyLog = 0;
        int _offsetVerificationLog;
        int _offsetIDVerifyLog;
        boolean rVal = false;
        boolean result;
        EventLogSource eventLogSource = new EventLogSource(context);
        List<VerificationLog> verificationLogList;
        List<IDVerifyLog> idVerifyLogList;
        do {
            // deleted batches leave the next batch at offset 0
            _offsetVerificationLog = 0;
            _offsetIDVerifyLog = 0;
            // When rows are kept, the stored offsets are used instead, so each pass reads past the
            // rows already archived.
            if (!deleteIfSuccess) {
                _offsetVerificationLog = offsetVerificationLog;
                _offsetIDVerifyLog = offsetIDVerifyLog;
            }
            // onlySynchronal restricts the queries to synced logs. Otherwise logs of any sync
            // state are read.
            if (onlySynchronal) {
                verificationLogList = eventLogSource.querySyncedVerificationLog(_offsetVerificationLog, numbersPerBackup);
                idVerifyLogList = eventLogSource.querySyncedIDVerifyLog(_offsetIDVerifyLog, numbersPerBackup);
            } else {
                verificationLogList = eventLogSource.queryVerificationLog(_offsetVerificationLog, numbersPerBackup);
                idVerifyLogList = eventLogSource.queryIDVerifyLog(_offsetIDVerifyLog, numbersPerBackup);
            }
            result = backupCurrentDb(context, eventLogSource, verificationLogList, idVerifyLogList, deleteIfSuccess);
            // Once any pass succeeds, rVal stays true. For example, passes that return true, true,
            // then false still report true, since the final pass normally fails only because
            // nothing was left.
            if (result || rVal) {
                rVal = true;
            } else {
                rVal = false;
            }
            // Offsets advance by the rows actually returned, and each list can hold fewer than
            // 2500 rows.
            if (!deleteIfSuccess) {
                offsetVerificationLog += verificationLogList != null ? verificationLogList.size() : 0;
                offsetIDVerifyLog += idVerifyLogList != null ? idVerifyLogList.size() : 0;
            }
            // When backing up all logs, continue batch by batch until nothing is left.
        } while (!onlySynchronal && result);
        return rVal;
    }

    /**
     * The file is deleted through FileUtils by its absolute path, and FileUtils' result is
     * returned.
     */
    public boolean deleteBackupDb(File backupDbFile) {
        return FileUtils.deleteFile(backupDbFile.getAbsolutePath());
    }

    /**
     * The archive is copied to the destination by absolute path, and the copy result is returned
     * as is.
     */
    public boolean exportBackupDb(File backupDbFile, File destFile) {
        return FileUtils.copyFile2(backupDbFile.getAbsolutePath(), destFile.getAbsolutePath());
    }

    /**
     * This is a non-static inner class, so instances need an enclosing BackupManager.
     * parseBackupDbFileName provides one implicitly.
     */
    public class BackupDbInfo {
        // Database file extension name.
        public String extension;
        // Database file name.
        public String fileName;
        /**
         * The record count is taken from the second-to-last part of the name and stays 0 when that
         * part is missing or not numeric.
         */
        public int recordCount;
        // Backup time parsed from the database file name.
        public long lastModifiedTime;
    }
}
