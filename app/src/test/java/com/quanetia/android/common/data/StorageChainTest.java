/*
 * Stores one record of each kind through its DAO and reads each back through the queries the app
 * uses: a person, an identity card with its photo and verification log, black and white list
 * entries, an administrator fingerprint, and a person's verification log with its picture. The
 * second test fills a few tables, calls DataManager.clear, and checks that the rows are gone, that
 * one operator row is reseeded, and which two broadcasts come last. The databases are set up
 * before each test, and the test application's cleanup resets them after it. So each test starts
 * empty, which the exact counts rely on.
 */
package com.quanetia.android.common.data;

import android.content.Context;
import android.content.Intent;

import com.quanetia.android.common.data.dao.AdminFingerprintDao;
import com.quanetia.android.common.data.dao.BlacklistDao;
import com.quanetia.android.common.data.dao.CitizenIdentityCardDao;
import com.quanetia.android.common.data.dao.IDPhotoDao;
import com.quanetia.android.common.data.dao.IDVerifyLogDao;
import com.quanetia.android.common.data.dao.OperatorDao;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.data.dao.UserProfileDao;
import com.quanetia.android.common.data.dao.VerificationLogDao;
import com.quanetia.android.common.data.dao.VerificationPictureDao;
import com.quanetia.android.common.data.dao.WhitelistDao;
import com.quanetia.android.db.DatabaseUtils;
import com.quanetia.android.db.entity.AdminFingerprint;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.IDPhoto;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.Personnel;
import com.quanetia.android.db.entity.UserProfile;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.db.entity.VerificationPicture;
import com.quanetia.android.db.entity.Whitelist;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StorageChainTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Opens the databases for this test; the DAOs created below use them through the context.
        DatabaseUtils.initializeDatabase(context);
    }

    @Test
    public void personCardListsFingerprintAndLogsAreStoredAndReadBack() throws Exception {
        // A person: the profile is created along with the personnel row.
        UserProfile profile = new UserProfile();
        profile.setPin("1001");
        profile.setName("Alice");
        profile.setGender(2);
        profile.setIdentityNumber("110101199001011234");
        profile.setCardNo("A-77");
        PersonnelDao personnelDao = new PersonnelDao(context);
        // One inserted row; the profile is stored along with the personnel row and linked to pin
        // 1001.
        assertEquals(1, personnelDao.insert(new Personnel("1001", profile)));

        assertEquals("Alice", personnelDao.getPersonnelNameByPin(context, "1001"));
        assertEquals("1001", personnelDao.queryByCardNo(context, "A-77").getPin());
        // The join returns the profile inside each personnel row, which is why name and gender are
        // read through getUserProfile.
        List<Personnel> joined = personnelDao.queryPersonnelWithBiometricTemplateCount();
        assertEquals(1, joined.size());
        assertEquals("Alice", joined.get(0).getUserProfile().getName());
        assertEquals(2, joined.get(0).getUserProfile().getGender());
        // The pin-or-name filter matches part of a name: lic lies inside the stored name, so the
        // one person is found.
        assertEquals(1, personnelDao.filterPersonnelWithBiometricTemplateCountByPinOrName("lic").size());

        // An ID card, its photo and a verification log pointing at both.
        CitizenIdentityCard card = new CitizenIdentityCard();
        card.setIdentityNumber("220101198505054321");
        card.setName("Bob");
        card.setPeriodOfValidity("2015.05.05-2035.05.05");
        assertEquals(1, new CitizenIdentityCardDao(context).insert(card));
        // The log links the card and an IDPhoto stored as a path (FORMAT_PATH), so the photo's
        // data reads back as that path.
        IDVerifyLog idVerifyLog = new IDVerifyLog(card, new IDPhoto(card, "/id_photo/bob.bmp", IDPhoto.FORMAT_PATH),
                IDVerifyLog.VERIFY_TYPE_FACE, IDVerifyLog.STATUS_SUCCESS, "20260101120000",
                "/id_verify_picture/bob.jpg", IDVerifyLog.FORMAT_PATH, null, "dev-1", "Bob", "13800000000", null);
        IDVerifyLogDao idVerifyLogDao = new IDVerifyLogDao(context);
        idVerifyLogDao.insertIfNotExists(idVerifyLog);

        // filterByName matches a partial name and returns the log with its card and photo filled
        // in.
        List<IDVerifyLog> byName = idVerifyLogDao.filterByName(context, "Bo");
        assertEquals(1, byName.size());
        IDVerifyLog storedLog = byName.get(0);
        assertEquals("Bob", storedLog.getCitizenIdentityCard().getName());
        // The end of validity is taken from the period text: the part after the dash, with the
        // dots dropped.
        assertEquals("20350505", storedLog.getCitizenIdentityCard().getEndPeriodOfValidity());
        assertEquals("/id_photo/bob.bmp", storedLog.getIdPhoto().getData());
        assertEquals("/id_verify_picture/bob.jpg", storedLog.getScenePicture());
        // The photo can also be found by the card's identity number alone, without going through
        // the log.
        assertEquals("/id_photo/bob.bmp", new IDPhotoDao(context).queryByIdentityNumber("220101198505054321").getData());

        // Black and white list entries.
        Blacklist blacklist = new Blacklist();
        blacklist.setIdentityNumber("330101197001010000");
        blacklist.setName("Carol");
        BlacklistDao blacklistDao = new BlacklistDao(context);
        blacklistDao.insert(blacklist);
        Whitelist whitelist = new Whitelist();
        whitelist.setIdentityNumber("440101198001010000");
        whitelist.setName("Dave");
        whitelist.setStartDate("2026-01-01");
        whitelist.setEndDate("2026-12-31");
        WhitelistDao whitelistDao = new WhitelistDao(context);
        whitelistDao.insert(whitelist);

        assertEquals("Carol", blacklistDao.queryByIdentityNumber("330101197001010000").getName());
        assertEquals(1, blacklistDao.filterByIdentityNumberOrName("aro").size());
        Whitelist storedWhitelist = whitelistDao.queryByIdentityNumber("440101198001010000");
        assertEquals("2026-12-31", storedWhitelist.getEndDate());
        // A whitelist entry with no usage count set reads back as -1.
        assertEquals(-1, storedWhitelist.getUsageCount());
        // Black and white lists are separate: the blacklisted number is not found in the
        // whitelist.
        assertNull(whitelistDao.queryByIdentityNumber("330101197001010000"));

        // An administrator fingerprint.
        AdminFingerprint adminFingerprint = new AdminFingerprint();
        adminFingerprint.setName("Admin");
        adminFingerprint.setData(new byte[]{1, 2, 3, 4});
        AdminFingerprintDao adminFingerprintDao = new AdminFingerprintDao(context);
        adminFingerprintDao.insertIfNotExists(adminFingerprint);
        assertEquals(1, adminFingerprintDao.getCount());
        // loadAll returns the raw template bytes, not the entities.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, adminFingerprintDao.loadAll().get(0));
        // insertIfNotExists sets the entity's id, which is then used to look it up.
        assertEquals("Admin", adminFingerprintDao.queryById(adminFingerprint.getId()).getName());

        // A verification log of the person and its picture.
        UserProfile storedProfile = personnelDao.queryByPin("1001").getUserProfile();
        VerificationLog log = new VerificationLog("1001", storedProfile, 4096, 0, "20260101120500", null, "dev-1");
        VerificationLogDao verificationLogDao = new VerificationLogDao(context);
        verificationLogDao.insert(log);
        new VerificationPictureDao(context).insert(new VerificationPicture("1001", storedProfile,
                "20260101120500", log, "/verification_picture/1001.jpg", VerificationPicture.FORMAT_PATH));

        // The verification log is found by part of the person's name, through its link to the
        // profile.
        assertEquals(1, verificationLogDao.filterByName(context, "Ali").size());
        assertEquals(1, verificationLogDao.countByUserProfileId(storedProfile.getId()));
        // A picture is found by pin, profile id and time together, the same three values it was
        // stored with.
        VerificationPicture picture = new VerificationPictureDao(context).queryData("1001", storedProfile.getId(), "20260101120500");
        assertEquals("/verification_picture/1001.jpg", picture.getData());

        // Every profile belongs to a personnel row.
        assertTrue(new UserProfileDao(context).queryNonPersonnelUserProfile().isEmpty());
        assertEquals(Arrays.asList("1001"), Arrays.asList(personnelDao.queryPin().get(0).getPin()));
    }

    @Test
    public void clearDeletesEveryStoredRowAndReseedsTheDefaultOperator() throws Exception {
        UserProfile profile = new UserProfile();
        profile.setName("Alice");
        new PersonnelDao(context).insert(new Personnel("1001", profile));
        Blacklist blacklist = new Blacklist();
        blacklist.setIdentityNumber("330101197001010000");
        new BlacklistDao(context).insert(blacklist);
        AdminFingerprint adminFingerprint = new AdminFingerprint();
        adminFingerprint.setData(new byte[]{1});
        new AdminFingerprintDao(context).insertIfNotExists(adminFingerprint);

        // clear reports true when it has finished.
        assertTrue(DataManager.getInstance().clear(context));

        assertEquals(0, new PersonnelDao(context).count());
        assertEquals(0, new UserProfileDao(context).count());
        assertEquals(0, new BlacklistDao(context).count());
        assertEquals(0, new AdminFingerprintDao(context).count());
        // Every table is emptied, but one operator row is present afterwards, because clear seeds
        // the default operator again.
        assertEquals(1, new OperatorDao(context).count());
        // Only the last two broadcasts are checked, since the start may have sent others before
        // them.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // the templates go first, then the media folders made at the start are set aside
        assertEquals("com.quanetia.android.biometric.recognizer.action.STOP_LOADING_BIOMETRIC_TEMPLATE",
                broadcasts.get(broadcasts.size() - 2).getAction());
        assertEquals("com.quanetia.android.core.action.ELIMINATE_REDUNDANT_DATA", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
