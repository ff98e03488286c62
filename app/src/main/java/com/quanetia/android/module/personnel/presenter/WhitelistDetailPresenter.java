/*
 * Drives a screen that shows, edits and saves one whitelist entry, which comes either from storage
 * by id or from an ID card read. One mutable Whitelist holds the entry; setters and card reads
 * fill it in place and create it on first write. The data source is also created on first use,
 * from the view's context. A typical flow is loadWhitelistIfExists, then setters or card reads,
 * then validateField and saveWhitelist, and destroy drops all held state. Blacklist and
 * duplicate-number checks use the same source.
 */
package com.quanetia.android.module.personnel.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.NationUtils;
import com.quanetia.android.common.presenter.ErrorEvent;
import com.quanetia.android.common.utils.SoundPlayer;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.db.entity.Whitelist;
import com.quanetia.android.device.metadata.IdCardMetadata;
import com.quanetia.android.device.metadata.IdReaderEvent;
import com.quanetia.android.module.personnel.R;
import com.quanetia.android.module.personnel.contract.WhitelistDetailContract;
import com.quanetia.android.module.personnel.provider.source.WhitelistSource;
import com.quanetia.android.util.Date;

import java.text.ParseException;

public class WhitelistDetailPresenter extends WhitelistDetailContract.Presenter {
    private static final String TAG = WhitelistDetailPresenter.class.getSimpleName();
    /**
     * Minimum gap between start and end dates, in minutes, enforced by validateField.
     */
    private static final int MIN_INTERVAL = 5; // 5 minutes

    private final WhitelistDetailContract.View mView;
    private final long mWhitelistId;
    private Whitelist mWhitelistInfo;
    /**
     * Copy of the last card read; reading the same card again is ignored until readyToEdit clears
     * it.
     */
    private IdCardMetadata mIdCardMetadata;

    private WhitelistSource mWhitelistSource;

    /**
     * Identity number as loaded from storage; stays null for a new entry, so isSameIdentityNumber
     * then reports true.
     */
    private String currentIdentityNumber;

    public WhitelistDetailPresenter(WhitelistDetailContract.View view, long whitelistId) {
        mView = view;
        mWhitelistId = whitelistId;
    }

    /**
     * Every storage call goes through this first, so the source is rebuilt even after destroy
     * nulls it.
     */
    private void checkWhitelistDaoIfEmpty() {
        if (mWhitelistSource == null) {
            mWhitelistSource = new WhitelistSource(getContext());
        }
    }

    private void checkWhitelistInfoIfEmpty() {
        if (mWhitelistInfo == null) {
            mWhitelistInfo = new Whitelist();
        }
    }

    /**
     * Overwrites only gender, number, name and nationality, so an edited entry keeps its dates and
     * usage count.
     */
    private void asWhitelist(CitizenIdentityCard citizenIdentityCard) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setGender(citizenIdentityCard.getGender());
        mWhitelistInfo.setIdentityNumber(citizenIdentityCard.getIdentityNumber());
        mWhitelistInfo.setName(citizenIdentityCard.getName());
        mWhitelistInfo.setNationality(citizenIdentityCard.getNationality());
    }

    @Override
    public Context getContext() {
        return mView.getContext();
    }

    @Override
    public boolean isIdReaderRequired() {
        // Card reading is wanted only when the view allows enrolling and is not in view-only mode.
        return mView.isEnrollable() && !mView.isInViewMode();
    }

    @Override
    public boolean onIdReaderEvent(IdReaderEvent e) {
        // Returns false for any event other than a successful read, leaving it unconsumed.
        if (e == null || e.getType() != IdReaderEvent.EVENT_READ_IDCARD_SUCCESS) {
            return false;
        }

        IdCardMetadata metadata = e.getMetadata();
        if (metadata == null) {
            // A success event with no metadata counts as consumed but changes nothing.
            return true;
        }

        if (mIdCardMetadata != null && mIdCardMetadata.equals(metadata)) {
            // Same card as last read: not consumed, no beep, view not refreshed.
            return false;
        }

        // Keeps a copy, and the equals check above compares against this copy.
        mIdCardMetadata = IdCardMetadata.copy(metadata);
        if (mIdCardMetadata != null) {
            CitizenIdentityCard citizenIdentityCard = EntityUtils.asCitizenIdentityCard(mIdCardMetadata);
            asWhitelist(citizenIdentityCard);
            mView.showWhitelistInfo(mWhitelistInfo);
        }

        // 读到身份证时，发出提示音效
        SoundPlayer.play(getContext(), R.raw.beep2, 50);

        return true;
    }

    @Override
    public void loadWhitelistIfExists() {
        // Id 0 means a new entry; nothing is loaded and the info stays null until a setter or card
        // read creates it.
        if (mWhitelistId != 0) {
            checkWhitelistDaoIfEmpty();
            mWhitelistInfo = mWhitelistSource.loadWhitelist(mWhitelistId);
            if (mWhitelistInfo == null) {
                // An id was given but no row was found for it.
                mView.showWhitelistDeleted();
            } else {
                currentIdentityNumber = mWhitelistInfo.getIdentityNumber();
                mView.showWhitelistInfo(mWhitelistInfo);
            }

        }
    }

    @Override
    public boolean saveWhitelist() {
        checkWhitelistDaoIfEmpty();
        // Saves the current info as is; validateField is what reports a missing entry or empty
        // fields.
        return mWhitelistSource.insertOrUpdateWhitelist(mWhitelistInfo);
    }

    @Override
    public void setName(String name) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setName(name);
    }

    @Override
    public void setGender(String gender) {
        checkWhitelistInfoIfEmpty();
        try {
            // A gender string that is not an integer is logged and the previous gender is kept.
            mWhitelistInfo.setGender(Integer.parseInt(gender));
        } catch (NumberFormatException e) {
            Log.e(TAG, "Parse gender failed:" + gender);
        }
    }

    @Override
    public void setNation(String nation) {
        checkWhitelistInfoIfEmpty();
        // The nation arrives as a numeric code and is stored as its label from NationUtils.
        mWhitelistInfo.setNationality(NationUtils.getNationLabel(Integer.parseInt(nation)));
    }

    @Override
    public void setIdentityNumber(String identityNumber) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setIdentityNumber(identityNumber);
    }

    @Override
    public void destroy() {
        mWhitelistInfo = null;
        mIdCardMetadata = null;
        mWhitelistSource = null;
    }

    @Override
    public boolean validateField(boolean isAdd) {
        // Checks stop at the first failure, each showing one message: missing entry, empty name,
        // empty number, then an already stored number when adding.
        if (mWhitelistInfo == null) {
            mView.showEmptyWhitelistMessage();
            return false;
        } else if (TextUtils.isEmpty(mWhitelistInfo.getName())) {
            mView.showEmptyNameMessage();
            return false;
        } else if (TextUtils.isEmpty(mWhitelistInfo.getIdentityNumber())) {
            mView.showEmptyIdentityNumberMessage();
            return false;
        } else {
            checkWhitelistDaoIfEmpty();
            // Only adding looks the number up in storage; edits skip this check.
            if (isAdd && mWhitelistSource.loadWhitelist(mWhitelistInfo.getIdentityNumber()) != null) {
                mView.showIdentityNumberExistedMessage();
                return false;
            }
        }

        // check date
        if (!TextUtils.isEmpty(mWhitelistInfo.getStartDate()) && !TextUtils.isEmpty(mWhitelistInfo.getEndDate())) {
            try {
                Date startDate = SettingManager.sWhitelistDateFormat.parse(mWhitelistInfo.getStartDate());
                Date endDate = SettingManager.sWhitelistDateFormat.parse(mWhitelistInfo.getEndDate());
                if (startDate != null && endDate != null) {
                    if (!endDate.after(startDate)) {
                        mView.showInvalidEndDateMessage();
                        return false;
                    } else {
                        // Example: start 10:00 and end 10:04 give 240000 ms, so 4 minutes, below
                        // 5, and the end date is rejected; 10:05 passes. Integer division
                        // truncates, so 4 min 59 s counts as 4.
                        long durationInMinute = (endDate.getTime() - startDate.getTime()) / (1000 * 60);
                        if (durationInMinute < MIN_INTERVAL) {
                            mView.showIllegalEndDateMessage(MIN_INTERVAL);
                            return false;
                        }

                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    @Override
    public long getWhitelistCount() {
        checkWhitelistDaoIfEmpty();
        return mWhitelistSource.getWhitelistCount();
    }

    @Override
    public void setStartDate(String startDate) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setStartDate(startDate);
    }

    @Override
    public void setEndDate(String endDate) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setEndDate(endDate);
    }

    @Override
    public void setUsageCount(int usageCount) {
        checkWhitelistInfoIfEmpty();
        mWhitelistInfo.setUsageCount(usageCount);
    }

    @Override
    public boolean isBlacklist() {
        checkWhitelistDaoIfEmpty();
        // Looks up the current entry's number, so an entry must already exist.
        return mWhitelistSource.isBlacklist(mWhitelistInfo.getIdentityNumber());
    }

    @Override
    public boolean isSameIdentityNumber() {
        checkWhitelistDaoIfEmpty();
        // True when no stored number exists (a new entry) or the number is unchanged, compared
        // ignoring case.
        return TextUtils.isEmpty(currentIdentityNumber) || currentIdentityNumber.equalsIgnoreCase(mWhitelistInfo.getIdentityNumber());
    }

    @Override
    public void deleteBlacklist() {
        checkWhitelistDaoIfEmpty();
        mWhitelistSource.deleteBlacklist(mWhitelistInfo.getIdentityNumber());
    }

    @Override
    public void readyToEdit() {
        // Forgets the last card so reading the same card again refills the form.
        mIdCardMetadata = null;
    }

    @Override
    public boolean onErrorEvent(ErrorEvent error) {
        // Errors are not handled here; returning false leaves them unconsumed.
        return false;
    }

}
