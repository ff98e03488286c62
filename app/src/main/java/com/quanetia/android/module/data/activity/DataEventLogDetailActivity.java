/*
 * Shows the full detail of one event log entry, chosen by the id and type extras in the starting
 * Intent. onCreate reads those extras, creates the EventLogSource and loads the placeholder texts.
 * onResume and onConfigurationChanged then call showEventLogDetail, which loads either a
 * VerificationLog or an IDVerifyLog and passes it to the matching updateDetail overload. Each
 * overload fills the bound ArrowRowView rows, hides the rows that don't apply to that log kind,
 * and loads the photos. The picture paths it stores are what onClick later opens in the full-size
 * preview.
 */
package com.quanetia.android.module.data.activity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quanetia.android.app.bioid.R;
import com.quanetia.android.common.base.ZKBioIdActivity;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.common.data.EventLogUtils;
import com.quanetia.android.common.data.dao.PersonnelDao;
import com.quanetia.android.common.utils.PhotoViewUtils;
import com.quanetia.android.common.view.ArrowRowView;
import com.quanetia.android.db.entity.IDVerifyLog;
import com.quanetia.android.db.entity.VerificationLog;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.module.data.model.EventLogType;
import com.quanetia.android.module.data.provider.EventLogSource;
import com.quanetia.android.util.SimpleDateFormat;

import java.sql.SQLException;
import java.text.ParseException;

public class DataEventLogDetailActivity extends ZKBioIdActivity {
    /**
     * Intent extra keys. The id is read as a long with fallback 0, and the type as an int with
     * fallback VERIFICATION_LOG.
     */
    public static final String EXTRA_EVENT_ID = "extra_key_eventId";
    public static final String EXTRA_EVENT_TYPE = "extra_key_eventType";

    @BindView(R.id.iv_photo_view)
    CircleImageView mPersonPhotoView;

    @BindView(R.id.panel_divider_view)
    View mPanelDividerView;
    @BindView(R.id.fll_photo_panel)
    View mPersonPhotoPanel;
    @BindView(R.id.iv_idcard_photo)
    ImageView mIdcardPhotoImageView;
    @BindView(com.quanetia.android.module.data.R.id.lly_idcard_photo)
    View mIdcardPhotoPanel;
    @BindView(R.id.iv_event_picture)
    ImageView mEventPictureImageView;

    @BindView(com.quanetia.android.module.data.R.id.pictureTextView)
    TextView mPictureTextView;
    @BindView(com.quanetia.android.module.data.R.id.eventPictureTextView)
    TextView mEventPictureTextView;

    @BindView(com.quanetia.android.module.data.R.id.pinView)
    // pinView is Personnel PIN, not Idcard number
    ArrowRowView mPinView;
    @BindView(com.quanetia.android.module.data.R.id.nameView)
    ArrowRowView mNameView;
    @BindView(com.quanetia.android.module.data.R.id.genderView)
    ArrowRowView mGenderView;
    @BindView(com.quanetia.android.module.data.R.id.cardNoView)
    ArrowRowView mCardNoView;
    @BindView(com.quanetia.android.module.data.R.id.phoneNumberView)
    ArrowRowView mPhoneNumberView;
    @BindView(com.quanetia.android.module.data.R.id.visiteeNameView)
    ArrowRowView mVisiteeNameView;
    @BindView(com.quanetia.android.module.data.R.id.nationView)
    ArrowRowView mNationView;
    @BindView(com.quanetia.android.module.data.R.id.birthdateView)
    ArrowRowView mBirthdateView;
    @BindView(com.quanetia.android.module.data.R.id.identityNumberView)
    ArrowRowView mIdentityNumberView;
    @BindView(com.quanetia.android.module.data.R.id.periodOfValidityView)
    ArrowRowView mPeriodOfValidityView;
    @BindView(com.quanetia.android.module.data.R.id.addressView)
    ArrowRowView mAddressView;
    @BindView(com.quanetia.android.module.data.R.id.issuingAuthorityView)
    ArrowRowView mIssuingAuthorityView;
    @BindView(com.quanetia.android.module.data.R.id.cardTypeView)
    ArrowRowView mCardTypeView;
    @BindView(com.quanetia.android.module.data.R.id.certificateNumberView)
    ArrowRowView mCertificateNumberView;
    @BindView(com.quanetia.android.module.data.R.id.numberOfIssuesView)
    ArrowRowView mNumberOfIssues;
    @BindView(com.quanetia.android.module.data.R.id.aliasView)
    ArrowRowView mAliasView;
    @BindView(com.quanetia.android.module.data.R.id.authenticateTypeView)
    ArrowRowView mAuthenticateTypeView;
    @BindView(com.quanetia.android.module.data.R.id.authenticateResultView)
    ArrowRowView mAuthenticateResultView;
    @BindView(com.quanetia.android.module.data.R.id.authenticateDateView)
    ArrowRowView mAuthenticateDateView;

    /**
     * Placeholder texts loaded in onCreate. formatName falls back to mUnname and formatValue falls
     * back to mUnknown when a value is empty.
     */
    private String mUnname;
    private String mUnknown;

    /**
     * Set by the updateDetail overloads and read by onClick. Both stay null until a detail is
     * shown, and only the IDVerifyLog path sets mIdcardPhotoPath.
     */
    private String mIdcardPhotoPath;
    private String mEventPicturePath;

    /**
     * Kept from the Intent so the detail can be reloaded after a resume or a configuration change.
     */
    private long mEventId;
    private int mEventType;

    private EventLogSource mEventLogSource;

    /**
     * Scales and center-crops the bitmap to exactly the given size. OPTIONS_RECYCLE_INPUT recycles
     * the source bitmap afterwards, so the caller must not use it again. A null input yields null.
     */
    private Bitmap extractThumbnail(Bitmap bitmap, int minSideWidth, int minSideHeight) {
        return ThumbnailUtils
            .extractThumbnail(bitmap, minSideWidth, minSideHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    private String formatValue(String value) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one shows the unknown
        // text.
        if (TextUtils.isEmpty(value)) {
            return mUnknown;
        }
        return value;
    }

    private String formatName(String value) {
        if (TextUtils.isEmpty(value)) {
            return mUnname;
        }
        return value;
    }

    /**
     * Fills the rows for a personnel verification. Rows that only an ID card provides are hidden.
     * A null log returns early and leaves the views as inflated.
     */
    private void updateDetail(VerificationLog verifyLog) {
        if (verifyLog == null) {
            return;
        }

        // The thumbnail size comes from dimension resources, converted to pixels for the current
        // screen density.
        final int width = getResources().getDimensionPixelSize(com.quanetia.android.module.data.R.dimen.data_event_picture_min_width);
        final int height = getResources().getDimensionPixelSize(com.quanetia.android.module.data.R.dimen.data_event_picture_min_height);

        Bitmap bitmap = BitmapHelper.asBitmap(mEventLogSource.getFacePhotoPath(verifyLog.getPin()));
        // When no face photo file can be decoded for the pin, a built-in avatar chosen from the
        // profile's gender is shown instead.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                EntityUtils.asUserAvatarRes(verifyLog.getUserProfile().getGender()));
        }

        mPersonPhotoView.setImageBitmap(bitmap);

        mPinView.setValue(verifyLog.getUserProfile().getPin());
        mNameView.setValue(verifyLog.getUserProfile().getName());
        mGenderView.setValue(asGenderString(verifyLog.getUserProfile().getGender()));
        mNationView.setValue(formatValue(verifyLog.getUserProfile().getNationality()));
        mBirthdateView.setVisibility(View.GONE);
        mIdentityNumberView.setValue(verifyLog.getUserProfile().getIdentityNumber());
        mCardNoView.setValue(verifyLog.getUserProfile().getCardNo());
        mPhoneNumberView.setValue(verifyLog.getUserProfile().getPhone());

        mAddressView.setVisibility(View.GONE);
        mIssuingAuthorityView.setVisibility(View.GONE);
        mPeriodOfValidityView.setVisibility(View.GONE);
        mCardTypeView.setVisibility(View.GONE);
        mCertificateNumberView.setVisibility(View.GONE);
        mNumberOfIssues.setVisibility(View.GONE);
        mAliasView.setVisibility(View.GONE);
        mVisiteeNameView.setVisibility(View.GONE);

        mAuthenticateTypeView.setValue(EventLogUtils.getVerifyTypeString(this, verifyLog.getVerifyType()));
        mAuthenticateResultView.setValue(EventLogUtils.getStatusStringForVerificationLog(this, verifyLog.getStatus()));
        // The stored date is parsed with the shared event format and reformatted with the display
        // format from resources. On ParseException the date row keeps its previous value.
        SimpleDateFormat outputFormat = new SimpleDateFormat(getString(com.quanetia.android.module.data.R.string.date_time_format));
        try {
            mAuthenticateDateView.setValue(outputFormat.format(SettingManager.sEventDateTimeFormat.parse(verifyLog.getDate())));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        mPanelDividerView.setVisibility(View.GONE);
        // INVISIBLE hides the ID card picture but keeps its layout space, unlike the GONE rows
        // around it.
        mIdcardPhotoPanel.setVisibility(View.INVISIBLE);
        mPictureTextView.setText(com.quanetia.android.module.data.R.string.zkbioid_event_picture);
        mEventPictureTextView.setVisibility(View.GONE);
        mCardNoView.setDividerVisible(false);

        // The event picture path is looked up by pin, profile id and event date. The result is
        // stored for onClick, then turned into a thumbnail.
        mEventPicturePath = mEventLogSource
            .queryVerificationPicturePath(verifyLog.getUserProfile().getPin(), verifyLog.getUserProfile().getId(), verifyLog.getDate());

        mEventPictureImageView
            .setImageBitmap(extractThumbnail(BitmapHelper.asBitmap(mEventPicturePath), width, height));
    }

    /**
     * Fills the rows for a log whose verify type is 4. Only the verified name, identity number and
     * card type come from the log; every other visible field shows the unknown text. The card-type
     * branches show and hide the same rows as updateIdVerifyLog.
     */
    private void updateCtidVerifyLog(IDVerifyLog idVerifyLog) {
        String unknowString = getString(com.quanetia.android.module.data.R.string.unknown);

        mNameView.setValue(idVerifyLog.getVerifiedName());
        mGenderView.setValue(unknowString);
        mNationView.setValue(unknowString);
        mBirthdateView.setValue(unknowString);
        mIdentityNumberView.setValue(idVerifyLog.getCitizenIdentityCard().getIdentityNumber());
        mPeriodOfValidityView.setValue(unknowString);

        int cardType = idVerifyLog.getCitizenIdentityCard().getCardType();
        mCardTypeView.setValue(EventLogUtils.getCardType(this, cardType,
            idVerifyLog.getCitizenIdentityCard().getIdentityNumber()));

        // Card type 2 shows the alias row and hides the address, authority, certificate and
        // issue-count rows. Unlike updateIdVerifyLog, it sets the nation row's label, not its
        // value, to the unknown text.
        if (cardType == 2) {
            mNationView.setLabel(unknowString);
            mAddressView.setVisibility(View.GONE);
            mIssuingAuthorityView.setVisibility(View.GONE);
            mCertificateNumberView.setVisibility(View.GONE);
            mNumberOfIssues.setVisibility(View.GONE);
            mAliasView.setValue(unknowString);
        }
        else if (cardType == 3) {
            mNationView.setVisibility(View.GONE);
            mAddressView.setValue(unknowString);
            mIssuingAuthorityView.setValue(unknowString);
            mCertificateNumberView.setValue(unknowString);
            mNumberOfIssues.setValue(unknowString);
            mAliasView.setVisibility(View.GONE);
        }
        else { // other idcard
            mAddressView.setValue(unknowString);
            mIssuingAuthorityView.setValue(unknowString);
            mCertificateNumberView.setVisibility(View.GONE);
            mNumberOfIssues.setVisibility(View.GONE);
            mAliasView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the rows from the citizen identity card carried by the log. Only nationality is passed
     * through formatValue, so an empty nationality shows the unknown text while other empty fields
     * show as is.
     */
    private void updateIdVerifyLog(IDVerifyLog idVerifyLog) {
        mNameView.setValue(idVerifyLog.getCitizenIdentityCard().getName());
        mGenderView.setValue(asGenderString(idVerifyLog.getCitizenIdentityCard().getGender()));
        mNationView.setValue(formatValue(idVerifyLog.getCitizenIdentityCard().getNationality()));
        mBirthdateView.setValue(idVerifyLog.getCitizenIdentityCard().getBirthDate());
        mIdentityNumberView.setValue(idVerifyLog.getCitizenIdentityCard().getIdentityNumber());
        mPeriodOfValidityView.setValue(idVerifyLog.getCitizenIdentityCard().getPeriodOfValidity());

        int cardType = idVerifyLog.getCitizenIdentityCard().getCardType();
        mCardTypeView.setValue(EventLogUtils.getCardType(this, cardType,
            idVerifyLog.getCitizenIdentityCard().getIdentityNumber()));

        if (cardType == 2) {
            // For card type 2 the nation row is relabeled with the country text.
            mNationView.setLabel(getString(com.quanetia.android.module.data.R.string.country));
            mAddressView.setVisibility(View.GONE);
            mIssuingAuthorityView.setVisibility(View.GONE);
            mCertificateNumberView.setVisibility(View.GONE);
            mNumberOfIssues.setVisibility(View.GONE);
            mAliasView.setValue(idVerifyLog.getCitizenIdentityCard().getAlias());
        }
        else if (cardType == 3) {
            mNationView.setVisibility(View.GONE);
            mAddressView.setValue(idVerifyLog.getCitizenIdentityCard().getAddress());
            mIssuingAuthorityView.setValue(idVerifyLog.getCitizenIdentityCard().getAuthority());
            mCertificateNumberView.setValue(idVerifyLog.getCitizenIdentityCard().getCertificateNumber());
            // The issue count is converted with String.valueOf, so a count of 3 shows as "3".
            mNumberOfIssues.setValue(String.valueOf(idVerifyLog.getCitizenIdentityCard().getNumberOfIssues()));
            mAliasView.setVisibility(View.GONE);
        }
        else { // other idcard
            mAddressView.setValue(idVerifyLog.getCitizenIdentityCard().getAddress());
            mIssuingAuthorityView.setValue(idVerifyLog.getCitizenIdentityCard().getAuthority());
            mCertificateNumberView.setVisibility(View.GONE);
            mNumberOfIssues.setVisibility(View.GONE);
            mAliasView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the detail for an ID card log. The verify type selects which fill method runs, and
     * rows that belong to personnel records (photo, pin, card number) are then hidden. A null log
     * returns early.
     */
    private void updateDetail(IDVerifyLog idVerifyLog) {
        if (idVerifyLog == null) {
            return;
        }

        final int width = getResources().getDimensionPixelSize(com.quanetia.android.module.data.R.dimen.data_event_picture_min_width);
        final int height = getResources().getDimensionPixelSize(com.quanetia.android.module.data.R.dimen.data_event_picture_min_height);

        // Fill the detail for item info.
        if (idVerifyLog.getVerifyType() == 4) { // Verified by CTID
            updateCtidVerifyLog(idVerifyLog);
        }
        else { // Verified or registered by ID card.
            updateIdVerifyLog(idVerifyLog);
        }

        mPersonPhotoView.setVisibility(View.GONE);
        mPersonPhotoPanel.setVisibility(View.GONE);
        mPinView.setVisibility(View.GONE);
        mCardNoView.setVisibility(View.GONE);

        // The phone and visitee rows are hidden when the log has no value for them.
        if (TextUtils.isEmpty(idVerifyLog.getPhone())) {
            mPhoneNumberView.setVisibility(View.GONE);
        }
        else {
            mPhoneNumberView.setText(idVerifyLog.getPhone());
        }

        if (TextUtils.isEmpty(idVerifyLog.getVisiteePin())) {
            mVisiteeNameView.setVisibility(View.GONE);
        }
        else {
            // The visitee name is looked up by pin in the personnel data. getVisiteeName returns
            // null when that lookup throws.
            mVisiteeNameView.setText(getVisiteeName(idVerifyLog.getVisiteePin()));
        }

        mAuthenticateTypeView.setValue(EventLogUtils.getIdcardVerificationModeString(this, idVerifyLog.getVerifyType()));
        mAuthenticateResultView.setValue(EventLogUtils.getStatusStringForIDVerifyLog(this, idVerifyLog.getStatus()));
        SimpleDateFormat outputFormat = new SimpleDateFormat(getString(com.quanetia.android.module.data.R.string.date_time_format));
        try {
            mAuthenticateDateView.setValue(outputFormat.format(SettingManager.sEventDateTimeFormat.parse(idVerifyLog.getDate())));
        }
        catch (ParseException e) {
            e.printStackTrace();
        }

        // The ID card photo path is keyed by identity number. If no bitmap can be decoded from it,
        // a large default drawable is shown.
        mIdcardPhotoPath = mEventLogSource.queryIdPhotoPath(idVerifyLog.getCitizenIdentityCard().getIdentityNumber());

        Bitmap photo = BitmapHelper.asBitmap(mIdcardPhotoPath);
        if (photo != null) {
            mIdcardPhotoImageView.setImageBitmap(photo);
        }
        else {
            mIdcardPhotoImageView.setImageResource(com.quanetia.android.module.data.R.drawable.ic_default_photo_large);
        }

        // For ID card logs the event picture path is stored on the log itself rather than looked
        // up.
        mEventPicturePath = idVerifyLog.getScenePicture();

        mEventPictureImageView
            .setImageBitmap(extractThumbnail(BitmapHelper.asBitmap(mEventPicturePath), width, height));
    }

    /**
     * Returns the name of the person with this pin. On SQLException it prints the trace and
     * returns null.
     */
    private String getVisiteeName(String pin) {
        try {
            return new PersonnelDao(this).getPersonnelNameByPin(this, pin);
        }
        catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void showEventLogDetail() {
        // Any type other than VERIFICATION_LOG is loaded as an IDVerifyLog. If either loader
        // returns null, the null check in updateDetail stops the fill.
        if (mEventType == EventLogType.VERIFICATION_LOG) {
            VerificationLog verifyLog = mEventLogSource.loadVerificationLog(mEventId);
            updateDetail(verifyLog);
        }
        else {
            IDVerifyLog idVerifyLog = mEventLogSource.loadIDVerifyLog(mEventId);
            updateDetail(idVerifyLog);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.quanetia.android.module.data.R.layout.data_activity_event_log_detail);
        ButterKnife.bind(this);

        // Without the extra, the id falls back to 0 and the type to VERIFICATION_LOG.
        mEventId = getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
        mEventType = getIntent().getIntExtra(EXTRA_EVENT_TYPE, EventLogType.VERIFICATION_LOG);

        mEventLogSource = new EventLogSource(this);

        // These strings are read before the first onResume, so formatValue and formatName have
        // their fallbacks ready when the detail is filled.
        mUnname = getString(com.quanetia.android.module.data.R.string.unnamed);
        mUnknown = getString(com.quanetia.android.module.data.R.string.unknown);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The entry is read from the source again each time the activity returns to the
        // foreground.
        showEventLogDetail();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflating the layout again replaces every bound view, so ButterKnife.bind must run
        // before any field is used. The new views start empty, so the title is set and the detail
        // refilled afterwards.
        setContentView(com.quanetia.android.module.data.R.layout.data_activity_event_log_detail);
        ButterKnife.bind(this);

        setTitle(getTitle());

        showEventLogDetail();
    }

    @Override
    public void onDestroy() {
        // Drops the source reference before the base class finishes tearing down.
        mEventLogSource = null;
        super.onDestroy();
    }

    /**
     * Opens the stored path of the tapped picture in the full-size preview. Either path may still
     * be null if no detail has been filled.
     */
    @OnClick({ com.quanetia.android.module.data.R.id.iv_idcard_photo, com.quanetia.android.module.data.R.id.iv_event_picture })
    public void onClick(View view) {
        int id = view.getId();
        if (id == com.quanetia.android.module.data.R.id.iv_idcard_photo) {
            PhotoViewUtils.previewPhoto(this, mIdcardPhotoPath);
        }
        else if (id == com.quanetia.android.module.data.R.id.iv_event_picture) {
            PhotoViewUtils.previewPhoto(this, mEventPicturePath);
        }
    }
}
