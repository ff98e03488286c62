/*
 * Static helpers that data-binding layouts and view models use to turn authentication state, card
 * types and personnel fields into images, colors, text and visibility flags. Photos flow through a
 * marker string: asDefaultPhotoUrl encodes sex and photo type, and loadImage either loads a real
 * file path with Glide or decodes the marker back into a default drawable. Most other methods map
 * an AuthenticateStatus, a message type or a card type to a resource, with a fallback for values
 * they do not list.
 */
package com.quanetia.android.module.workbench.util;

import android.content.Context;
import android.content.res.Resources;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.data.EntityUtils;
import com.quanetia.android.gui.glide.GlideApp;
import com.quanetia.android.gui.stateprogressbar.StateProgressBar;
import com.quanetia.android.gui.widget.CircleImageView;
import com.quanetia.android.gui.widget.LabelView;
import com.quanetia.android.module.workbench.R;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.util.ValidationUtils;

import java.io.File;
import java.util.UUID;

public final class AuthenticateViewUtils {
    /**
     * Photo types encoded into the default-photo marker: ENTITY_PERSON picks the personnel
     * defaults and ENTITY_IDCARD the ID-card defaults.
     */
    public static final int ENTITY_PERSON = 0;
    public static final int ENTITY_IDCARD = 1;

    private AuthenticateViewUtils() {

    }

    /**
     * The default photo url as a flag, which will be replaced by
     * real default photo resource in loadImage()
     */
    public static String asDefaultPhotoUrl(int sex, int photoType) {
        // For example sex 2 and ENTITY_PERSON give "#&photo&#:2:0", which names no existing file,
        // so loadImage falls through to asDefaultPhotoRes.
        return "#&photo&#:" + sex + ":" + photoType;
    }

    /**
     * Parses the marker by splitting on colons: "#&photo&#:2:0" splits into three tokens, sex 2
     * and type 0, giving the female personnel photo. Null, foreign strings and any token count
     * other than three fall back to the large default photo, as does an unknown photo type; an
     * unknown sex picks the neutral default of the given type.
     */
    private static int asDefaultPhotoRes(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("#&photo&#:")) {
            return R.drawable.ic_default_photo_large;
        }
        String[] tokens = url.split(":");
        if (tokens.length != 3) {
            return R.drawable.ic_default_photo_large;
        }
        int sex = Integer.parseInt(tokens[1]);
        int photoType = Integer.parseInt(tokens[2]);
        if (photoType == ENTITY_PERSON) {
            switch (sex) {
                case 1:
                    return R.drawable.workbench_ic_default_male_photo;
                case 2:
                    return R.drawable.workbench_ic_default_female_photo;
                default:
                    return R.drawable.workbench_ic_default_photo;
            }
        } else if (photoType == ENTITY_IDCARD) {
            switch (sex) {
                case 1:
                    return R.drawable.workbench_ic_default_male_idphoto;
                case 2:
                    return R.drawable.workbench_ic_default_female_idphoto;
                default:
                    return R.drawable.workbench_ic_default_idphoto;
            }
        }
        return R.drawable.ic_default_photo_large;
    }

    /**
     * Bound to the imageUrl attribute; both branches crop to a circle and load through the
     * application context, so the request follows the application lifecycle rather than the view's
     * activity.
     */
    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView view, String url) {
        RequestOptions options = RequestOptions.circleCropTransform();
        options = options.error(R.drawable.workbench_ic_default_idphoto);
        // Only a path to an existing file takes this branch; anything else, including the marker
        // string, loads a bundled drawable.
        if (!TextUtils.isEmpty(url) && new File(url).exists()) {
            // A fresh random signature on each call means Glide never reuses a cached result, so a
            // file rewritten at the same path shows its new content.
            RequestOptions signature = new RequestOptions().signature(new ObjectKey(UUID.randomUUID().toString()));
            GlideApp.with(view.getContext().getApplicationContext())
                    .load(url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // false lets Glide put the error drawable in place of an unreadable file.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(options)
                    .apply(signature)
                    .into(view);
        } else {
            GlideApp.with(view.getContext().getApplicationContext())
                    .load(asDefaultPhotoRes(url))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning true stops Glide from applying the error drawable if the
                            // bundled resource itself fails to load.
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .apply(options)
                    .into(view);
        }
    }

    @BindingAdapter("civ_border_color")
    public static void setBorderColor(CircleImageView iv, int color) {
        iv.setBorderColor(color);
    }

    @BindingAdapter("lv_background_color")
    public static void setLabelViewBackgroundColor(LabelView imageView, int resId) {
        imageView.setBgColor(resId);
    }

    @BindingAdapter("lv_text")
    public static void setLabelViewText(LabelView imageView, String text) {
        imageView.setText(text);
    }

    /**
     * Message types 1 to 4 map to the success, info, warn and error colors, and any other value
     * gets the info color; getImageResForType follows the same mapping for icons.
     */
    public static int getColorForType(Context context, int messageType) {
        Resources resources = context.getResources();
        switch (messageType) {
            case 1:
                return resources.getColor(R.color.colorAuthenticateSuccess);
            case 2:
                return resources.getColor(R.color.colorAuthenticateInfo);
            case 3:
                return resources.getColor(R.color.colorAuthenticateWarn);
            case 4:
                return resources.getColor(R.color.colorAuthenticateError);
            default:
                return resources.getColor(R.color.colorAuthenticateInfo);
        }
    }

    public static int getImageResForType(int messageType) {
        switch (messageType) {
            case 1:
                return R.drawable.workbench_ic_ok;
            case 2:
                return R.drawable.workbench_ic_info;
            case 3:
                return R.drawable.workbench_ic_warn;
            case 4:
                return R.drawable.workbench_ic_error;
            default:
                return R.drawable.workbench_ic_info;
        }
    }

    /**
     * Both FAILED and CA_FAILED show the warn color and SUCCEEDED the success color; every other
     * status, including null, shows info.
     */
    public static int getColorForStatus(Context context, AuthenticateStatus status) {
        Resources resources = context.getResources();
        if (status == AuthenticateStatus.FAILED || status == AuthenticateStatus.CA_FAILED) {
            return resources.getColor(R.color.colorAuthenticateWarn);
        } else if (status == AuthenticateStatus.SUCCEEDED) {
            return resources.getColor(R.color.colorAuthenticateSuccess);
        }
        return resources.getColor(R.color.colorAuthenticateInfo);
    }

    public static boolean showCard(int passType) {
        return passType == VerifyType.TYPE_CARD;
    }

    public static boolean showFace(int passType) {
        return passType == VerifyType.TYPE_FACE;
    }

    public static boolean showFingerprint(int passType) {
        return passType == VerifyType.TYPE_FP;
    }

    public static boolean isBasicInfoVisible(AuthenticateStatus status) {
        return status == AuthenticateStatus.SUCCEEDED;
    }

    /**
     * The expression reduces to this: a card, face or fingerprint pass type, or a SUCCEEDED
     * status, each turn the indicator on; it is off only for another pass type without success.
     */
    public static boolean showIndicator(int passType, AuthenticateStatus status) {
        return showCard(passType) ||
                (!isBasicInfoVisible(status) && (showFingerprint(passType) || showFace(passType))) ||
                isBasicInfoVisible(status);
    }

    /**
     * Type 1 and unknown types get the ID-card label and type 2 the PRP label. Type 3 tests the
     * number as Taiwan, then Hong Kong, and labels anything else Macao, so a number matching
     * neither of the first two checks still gets the Macao label.
     */
    public static int getLabelForCardType(Context context, int cardType, String idNumber) {
        switch (cardType) {
            case 1:
                return R.drawable.workbench_ic_label_id_card;
            case 2:
                return R.drawable.workbench_ic_label_prp;
            case 3:
                if (ValidationUtils.isTaiwanIdentityNumber(idNumber)) {
                    return R.drawable.workbench_ic_label_taiwan;
                } else if (ValidationUtils.isHongkongIdentityNumber(idNumber)) {
                    return R.drawable.workbench_ic_label_hongkong;
                } else {
                    return R.drawable.workbench_ic_label_macao;
                }
            default:
                return R.drawable.workbench_ic_label_id_card;
        }
    }

    public static int getCardLabelColorForType(Context context, int cardType) {
        Resources resources = context.getResources();
        switch (cardType) {
            case 1:
                return resources.getColor(R.color.colorLabelIdCard);
            case 2:
                return resources.getColor(R.color.colorLabelPRPCard);
            case 3:
                return resources.getColor(R.color.colorLabelHMTCard);
            default:
                return resources.getColor(R.color.colorLabelIdCard);
        }
    }

    /**
     * Appends a region name chosen by the first six digits: 810000 Hong Kong, 820000 Macao, 830000
     * Taiwan. Other numbers, null and empty strings come back unchanged.
     */
    public static String formatIdentityNumber(Context context, String orginIdentityNumber) {
        if (TextUtils.isEmpty(orginIdentityNumber))
            return orginIdentityNumber;
        if (orginIdentityNumber.startsWith("810000")) {
            return orginIdentityNumber + context.getString(R.string.zkbioid_hongkong);
        } else if (orginIdentityNumber.startsWith("820000")) {
            return orginIdentityNumber + context.getString(R.string.zkbioid_macao);
        } else if (orginIdentityNumber.startsWith("830000")) {
            return orginIdentityNumber + context.getString(R.string.zkbioid_taiwan);
        }
        return orginIdentityNumber;
    }

    /**
     * Takes characters 0-3, 5-6 and 8-9 and skips whatever separators sit at positions 4 and 7, so
     * "1990-05-17" becomes "1990.05.17". Input shorter than ten characters throws inside the try
     * and is returned unchanged.
     */
    public static String formatBirthdate(String orginBirthdate) {
        if (orginBirthdate == null) {
            return orginBirthdate;
        }
        try {
            orginBirthdate = orginBirthdate.substring(0, 4)
                    + "." + orginBirthdate.substring(5, 7)
                    + "." + orginBirthdate.substring(8, 10);
        } catch (Exception ex) {
            return orginBirthdate;
        }
        return orginBirthdate;
    }

    /**
     * Looks up the progress bar's state by number and returns its lower-cased name, e.g. "one"; a
     * status with no matching state falls back to ONE.
     */
    public static String getCurrentStateNumber(int status) {
        StateProgressBar.StateNumber stateNumber = StateProgressBar.StateNumber.get(status);
        if (stateNumber == null) {
            stateNumber = StateProgressBar.StateNumber.ONE;
        }
        return stateNumber.name().toLowerCase();
    }

    /**
     * UNKNOWN shares the success styling here and in the text color and image background methods,
     * so only definite non-success statuses get failure styling.
     */
    public static Drawable getAuthenticateResultBackground(Context context, AuthenticateStatus status) {
        if (status == AuthenticateStatus.SUCCEEDED || status == AuthenticateStatus.UNKNOWN) {
            return ContextCompat.getDrawable(context, R.drawable.workbench_authenticate_message_success_background);
        }
        return ContextCompat.getDrawable(context, R.drawable.workbench_authenticate_message_failure_background);
    }

    public static int getAuthenticateResultTextColor(Context context, AuthenticateStatus status) {
        Resources resources = context.getResources();
        if (status == AuthenticateStatus.SUCCEEDED || status == AuthenticateStatus.UNKNOWN) {
            return resources.getColor(R.color.color_4fa4ff);
        }
        return resources.getColor(R.color.colorWarn);
    }

    /**
     * Only SUCCEEDED and FAILED show a result; CA_FAILED and UNKNOWN hide it.
     */
    public static boolean showAuthenticateResult(AuthenticateStatus status) {
        return status == AuthenticateStatus.SUCCEEDED || status == AuthenticateStatus.FAILED;
    }

    /**
     * Any status other than SUCCEEDED yields the failure text.
     */
    public static String getAuthenticateResultText(Context context, AuthenticateStatus status) {
        Resources resources = context.getResources();
        if (status == AuthenticateStatus.SUCCEEDED) {
            return resources.getString(R.string.workbench_authenticate_succeeded);
        }
        return resources.getString(R.string.workbench_authenticate_failed);
    }

    public static Drawable getAuthenticateImageBackground(Context context, AuthenticateStatus status) {
        if (status == AuthenticateStatus.SUCCEEDED || status == AuthenticateStatus.UNKNOWN) {
            return ContextCompat.getDrawable(context, R.drawable.workbench_authenticate_image_success_background);
        }
        return ContextCompat.getDrawable(context, R.drawable.workbench_authenticate_image_failure_background);
    }

    /**
     * get the res id of gender image.
     *
     * @param sex gender
     */
    public static int getAuthenticateGenderRes(Context context, String sex) {
        // Only a parsed gender of 1 gives the male icon; every other result, whatever EntityUtils
        // returns for unknown input, gives the female icon.
        if (EntityUtils.parseGender(sex) == 1) {
            return R.drawable.workbench_ic_male;
        }
        return R.drawable.workbench_ic_female;
    }

    /**
     * Translate nation for authenticate view
     */
    public static String getNation(Context context, String identityNumber, String orgNation) {
        // A non-empty nation is returned as given; an empty one is inferred from the identity
        // number by checking Hong Kong, Macao, then Taiwan, with the unknown string as the last
        // fallback.
        if (TextUtils.isEmpty(orgNation)) {
            if (ValidationUtils.isHongkongIdentityNumber(identityNumber)) {
                return context.getString(R.string.workbench_hongkong);
            }
            if (ValidationUtils.isMacaoIdentityNumber(identityNumber)) {
                return context.getString(R.string.workbench_macao);
            }
            if (ValidationUtils.isTaiwanIdentityNumber(identityNumber)) {
                return context.getString(R.string.workbench_taiwan);
            }
            return context.getString(R.string.unknown);
        }
        return orgNation;
    }

    /**
     * Substitutes the default avatar, decoded from resources on each call, when no face bitmap was
     * produced.
     */
    public static Bitmap getFacePhoto(Context context, Bitmap output) {
        if (output == null) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default_avatar);
        }
        return output;
    }
}
