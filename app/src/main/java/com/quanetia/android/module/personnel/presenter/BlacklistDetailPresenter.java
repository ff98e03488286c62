/*
 * Holds one blacklist entry while it is viewed, created or edited, and moves it between the view,
 * a lazily created BlacklistSource and ID card reads. When the id is nonzero,
 * loadBlacklistIfExists fills mBlacklistInfo from storage and remembers its identity number.
 * Otherwise the setters and successful card reads build a new Blacklist on first use.
 * validateField checks the entry before saveBlacklist inserts it. destroy drops the entry, the
 * last card and the source, so later calls rebuild them from scratch.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.common.config.AppConfig;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.Blacklist;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.BlacklistDetailContract;
import com.quanetia.android.module.personnel.provider.source.BlacklistSource;

public class BlacklistDetailPresenter extends BlacklistDetailContract.Presenter {
    private static final String TAG = BlacklistDetailPresenter.class.getSimpleName();

    private final BlacklistDetailContract.View mView;
    /**
     * Zero means there is no stored entry, and loadBlacklistIfExists then does nothing.
     */
    private final long mBlacklistId;

    private BlacklistSource mBlacklistSource;

    /**
     * Identity number as it was loaded from storage. It stays null for a new entry, which
     * isSameIdentityNumber counts as a match.
     */
    private String currentIdentityNumber;

    private Blacklist mBlacklistInfo;
    /**
     * Copy of the last card read that was accepted. A new read equal to it is ignored until
     * readyToEdit clears it.
     */
    private IdCardMetadata mIdCardMetadata;

    public BlacklistDetailPresenter(BlacklistDetailContract.View view, long blacklistId) {
        mView = view;
        mBlacklistId = blacklistId;
    }

    private void checkBlacklistDaoIfEmpty() {
        if (mBlacklistSource == null) {
            mBlacklistSource = new BlacklistSource(getContext());
        }
    }

    private void checkBlacklistInfoIfEmpty() {
        if (mBlacklistInfo == null) {
            mBlacklistInfo = new Blacklist();
        }
    }

    /**
     * Overwrites only gender, identity number, name and nationality. Other fields of a loaded
     * entry keep their values.
     */
    private void asBlacklist(CitizenIdentityCard citizenIdentityCard) {
        checkBlacklistInfoIfEmpty();
        mBlacklistInfo.setGender(citizenIdentityCard.getGender());
        mBlacklistInfo.setIdentityNumber(citizenIdentityCard.getIdentityNumber());
        mBlacklistInfo.setName(citizenIdentityCard.getName());
        mBlacklistInfo.setNationality(citizenIdentityCard.getNationality());
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean isIdReaderRequired() {
        // Card reading is wanted only when all three hold: the feature is supported, the view
        // allows enrolling, and the view is not in view mode.
        return AppConfig.getDefault().isIdReaderFeatureSupported() && mView.isEnrollable() && !mView.isInViewMode();
    }

    /**
     * @return true: event is consumed
     */
    @Override
    public boolean onIdReaderEvent(IdReaderEvent event) {
        if (event == null || event.getType() != IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {
            return false;
        }

        IdCardMetadata cardMetadata = event.getMetadata();
        if (cardMetadata != null) {
            // A repeat of the same card returns false (not consumed) and leaves the entry alone
            // without a beep.
            if (mIdCardMetadata != null && mIdCardMetadata.equals(cardMetadata)) {
                return false;
            }

            mIdCardMetadata = IdCardMetadata.copy(cardMetadata);
            // If the copy is null, the entry and the view are left unchanged, but the beep still
            // plays and the event still counts as consumed.
            if (mIdCardMetadata != null) {
                CitizenIdentityCard citizenIdentityCard = EntityUtils.asCitizenIdentityCard(mIdCardMetadata);
                asBlacklist(citizenIdentityCard);
                mView.showBlacklistInfo(mBlacklistInfo);
            }

            SoundPlayer.play(getContext(), R.raw.beep2, 50);
        }

        // A success event with no metadata is also reported as consumed.
        return true;
    }

    @Override
    public boolean onErrorEvent(ErrorEvent event) {
        return false;
    }

    @Override
    public void loadBlacklistIfExists() {
        if (mBlacklistId != 0) {
            checkBlacklistDaoIfEmpty();
            // Replaces anything already built by the setters or a card read.
            mBlacklistInfo = mBlacklistSource.loadBlacklist(mBlacklistId);
            if (mBlacklistInfo == null) {
                // mBlacklistInfo is left null here, so a later validateField reports an empty
                // entry.
                mView.showBlacklistDeleted();
                return;
            }
            currentIdentityNumber = mBlacklistInfo.getIdentityNumber();
            mView.showBlacklistInfo(mBlacklistInfo);
        }
    }

    @Override
    public boolean saveBlacklist() {
        checkBlacklistDaoIfEmpty();
        // validateField is what checks that the entry exists and has a name and an identity
        // number; this call only inserts.
        return mBlacklistSource.insertBlacklist(mBlacklistInfo);
    }

    @Override
    public void setName(String name) {
        checkBlacklistInfoIfEmpty();
        mBlacklistInfo.setName(name);
    }

    @Override
    public void setGender(String gender) {
        checkBlacklistInfoIfEmpty();
        try {
            // A non-numeric gender is logged, and the previous gender stays in place.
            mBlacklistInfo.setGender(Integer.parseInt(gender));
        } catch (NumberFormatException exception) {
            Log.e(TAG, "Parse gender failed:" + gender);
        }

    }

    @Override
    public void setNation(String nation) {
        checkBlacklistInfoIfEmpty();
        // nation is a numeric code that NationUtils turns into the label that gets stored.
        mBlacklistInfo.setNationality(NationUtils.getNationLabel(Integer.parseInt(nation)));
    }

    @Override
    public void setIdentityNumber(String identityNumber) {
        checkBlacklistInfoIfEmpty();
        mBlacklistInfo.setIdentityNumber(identityNumber);
    }

    @Override
    public void destroy() {
        // After this, the setters create a fresh entry and the data calls create a new source.
        mBlacklistInfo = null;
        mIdCardMetadata = null;
        mBlacklistSource = null;
    }

    @Override
    public boolean validateField(boolean checkExist) {
        if (mBlacklistInfo == null) {
            mView.showEmptyBlacklistMessage();
            return false;
        }

        if (TextUtils.isEmpty(mBlacklistInfo.getName())) {
            mView.showEmptyNameMessage();
            return false;
        }

        if (TextUtils.isEmpty(mBlacklistInfo.getIdentityNumber())) {
            mView.showEmptyIdentityNumberMessage();
            return false;
        }

        checkBlacklistDaoIfEmpty();

        // The duplicate lookup is by identity number and runs only when checkExist is true, so a
        // caller can skip it.
        if (checkExist && mBlacklistSource.loadBlacklist(mBlacklistInfo.getIdentityNumber()) != null) {
            mView.showIdentityNumberExistedMessage();
            return false;
        }

        return true;
    }

    @Override
    public long getBlacklistCount() {
        checkBlacklistDaoIfEmpty();
        return mBlacklistSource.getBlacklistCount();
    }

    @Override
    public boolean isWhitelist() {
        checkBlacklistDaoIfEmpty();
        return mBlacklistSource.isWhitelist(mBlacklistInfo.getIdentityNumber());
    }

    @Override
    public boolean isSameIdentityNumber() {
        checkBlacklistDaoIfEmpty();
        // Letter case is ignored. With nothing loaded, any number counts as the same.
        return TextUtils.isEmpty(currentIdentityNumber) || currentIdentityNumber.equalsIgnoreCase(mBlacklistInfo.getIdentityNumber());
    }

    @Override
    public void deleteWhitelist() {
        checkBlacklistDaoIfEmpty();
        mBlacklistSource.deleteWhitelist(mBlacklistInfo.getIdentityNumber());
    }

    @Override
    public void readyToEdit() {
        // Clearing the last card lets the same card be read again and refill the fields.
        mIdCardMetadata = null;
    }
}
