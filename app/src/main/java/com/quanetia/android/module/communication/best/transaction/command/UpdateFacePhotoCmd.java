/*
 * Stores face photos sent in a request and builds face templates from them. exec converts the
 * beans to biometric images, skips photos with invalid pins, inserts or replaces each remaining
 * image and collects those inserted. saveTemplates then decodes each collected image, extracts a
 * template with the shared FaceAnalyzer and saves it. Images that cannot be decoded, have no pin,
 * or whose template cannot be saved are deleted again. The command succeeds when any image was
 * inserted or any template was saved.
 */
package com.quanetia.android.module.communication.best.transaction.command;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.quanetia.android.biometric.recognizer.FaceAnalyzer;
import com.quanetia.android.communication.LogTag;
import com.quanetia.android.communication.exception.ProtocolException;
import com.quanetia.android.db.entity.BiometricImage;
import com.quanetia.android.db.entity.BiometricTemplate;
import com.quanetia.android.graphics.BitmapHelper;
import com.quanetia.android.module.communication.DataTranslator;
import com.quanetia.android.module.communication.bean.FacePhotoBean;
import com.quanetia.android.module.communication.pojo.GenericMessageBody;
import com.quanetia.android.module.communication.provider.source.BiometricImageSource;
import com.quanetia.android.module.communication.provider.source.BiometricTemplateSource;
import com.quanetia.android.module.communication.provider.source.LimitExceededException;
import com.quanetia.android.util.ListUtils;
import com.quanetia.android.util.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

public class UpdateFacePhotoCmd extends  Command<Void, List<FacePhotoBean>> {
    /**
     * Returns true if at least one template was stored; every bitmap that decodes is recycled on
     * each path through the loop.
     */
    private boolean saveTemplates(BiometricImageSource source, List<BiometricImage> photos) {
        BiometricTemplateSource biometricTemplateSource = new BiometricTemplateSource(getContext());
        int savedCount = 0;
        String version = FaceAnalyzer.getInstance().version();
        for (BiometricImage item : photos) {
            Bitmap bmp = BitmapHelper.asBitmap(item.getData());
            // An image whose data does not decode is removed from the image store.
            if (bmp == null) {
                source.deleteBiometricImage(item);
                continue;
            }

            if (TextUtils.isEmpty(item.getPin())) {
                bmp.recycle();
                source.deleteBiometricImage(item);
                continue;
            }

            // The extracted flag mirrors whether the analyzer is initialized and is saved before
            // extraction runs, so it is set even when no template comes back.
            item.setExtracted(FaceAnalyzer.getInstance().isInitialized());
            source.update(item);

            byte[] tpl = FaceAnalyzer.getInstance().extractTemplate(bmp, bmp.getWidth(), bmp.getHeight(), null);
            // A null or zero-length template leaves the image stored without a template. A
            // non-empty one becomes a valid face template under the image's pin, personnel and
            // index, tagged with the analyzer version read before the loop.
            if (tpl != null && tpl.length != 0) {
                BiometricTemplate template = new BiometricTemplate(
                        item.getPin(), item.getPersonnel(), item.getIndex(),
                        version, BiometricTemplate.TYPE_FACE, tpl, null, BiometricTemplate.VALID, 0);
                if (biometricTemplateSource.insertOrReplaceBiometricTemplate(template)) {
                    savedCount++;
                } else {
                    // If the template cannot be stored, the image is deleted as well.
                    source.deleteBiometricImage(item);
                }
                bmp.recycle();
            } else {
                bmp.recycle();
            }
        }

        return savedCount > 0;
    }

    @Override
    public List<FacePhotoBean> parseArgs(GenericMessageBody request) throws ProtocolException {
        // Re-encoding the parameter to JSON and parsing it as an array yields typed beans; a
        // missing parameter gives null, which exec treats as empty.
        Object bean = request.obtainPayloadParam("photos");
        if (bean == null) {
            LogTag.info("zkbest", "No face photos specified");
            return null;
        }
        String content = JSON.toJSONString(bean);
        return JSON.parseArray(content, FacePhotoBean.class);
    }

    @Override
    public Result exec(List<FacePhotoBean> beans) throws ProtocolException {
        if (ListUtils.isEmpty(beans)) {
            LogTag.info("zkbest", "No face photos specified");
            return Result.SUCCEEDED;
        }

        Context context = getContext();
        List<BiometricImage> photos = DataTranslator.asFacePhotoList(context, beans);
        BiometricImageSource source = new BiometricImageSource(context);
        List<BiometricImage> validPhotos = new ArrayList<>();
        boolean successOrExisted = false;
        for (BiometricImage photo : photos) {
            // Photos that fail pin validation are skipped without being stored or counted.
            if (!ValidationUtils.validatePin(photo.getPin())) {
                continue;
            }
            try {
                boolean inserted = source.insertOrReplaceBiometricImage(photo);
                if (inserted) {
                    validPhotos.add(photo);
                }
                // Sticky flag: once any insert succeeds it stays true for the rest of the loop.
                if (inserted || successOrExisted) {
                    successOrExisted = true;
                }
            } catch (LimitExceededException e) {
                setExecResult(e.getErrorCode());
            }
        }

        // Templates are built only for newly inserted photos. For example, with three photos where
        // one fails validation and two insert, there are two template attempts and the result is
        // SUCCEEDED.
        if (!validPhotos.isEmpty()) {
            if (saveTemplates(source, validPhotos) || successOrExisted) {
                successOrExisted = true;
            }
        }

        if (successOrExisted) {
            return Result.SUCCEEDED;
        } else {
            return Result.FAILED;
        }
    }

    @Override
    public int getType() {
        return DATA_COMMAND_TRANSACTION;
    }
}
