package cn.anicert.lib_identify.identification;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import cn.anicert.lib_identify.third.Result;

/*
 * Stand-in for the CTID (network identity) SDK, which can't be had here (it reads the identity
 * card's chip over NFC and seals requests with the vendor's keys). It packs the request data the
 * program asks for from its input, as Base64 text of the joined fields, so a server stand-in can
 * read them back; there is no local network identity on this machine and no card chip to read.
 */
public class CtidAuthService implements IctidAuthService {
    private static final int ERROR_NO_DATA = -1;
    private static final int ERROR_NO_CARD = -2;
    private static final int ERROR_NOT_SUPPORTED = -3;

    public CtidAuthService(Activity activity) {
    }

    private static String pack(String... fields) {
        return Base64.encodeToString(String.join("|", fields).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    @Override
    public Result<String> getAuthIDCardDataVer() {
        return Result.ok("1.0");
    }

    @Override
    public void getLocalCtid(OnCallBack callBack) {
        callBack.callBack(Result.<String>error(ERROR_NO_DATA, "no local network identity"));
    }

    /** The network identity number: the first 16 hex digits of the data's SHA-256. */
    public static Result<String> getCtidNum(String ctidData) {
        if (ctidData == null || ctidData.isEmpty()) {
            return Result.error(ERROR_NO_DATA, "no network identity data");
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(ctidData.getBytes(StandardCharsets.UTF_8));
            StringBuilder number = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                number.append(String.format("%02x", digest[i]));
            }
            return Result.ok(number.toString());
        } catch (Exception e) {
            return Result.error(ERROR_NO_DATA, e.getMessage());
        }
    }

    @Override
    public Result<String> getApplyData(ApplyData applyData) {
        if (applyData == null) {
            return Result.error(ERROR_NO_DATA, "no apply data");
        }
        return Result.ok(pack(String.valueOf(applyData.type), applyData.organizeId, applyData.appId));
    }

    @Override
    public Result<String> getReqQRCodeData(String randomNumber, ReqCodeData reqCodeData) {
        if (randomNumber == null || reqCodeData == null || reqCodeData.ctidData == null) {
            return Result.error(ERROR_NO_DATA, "no network identity data");
        }
        return Result.ok(pack(randomNumber, reqCodeData.ctidData, reqCodeData.organizeId, reqCodeData.appId));
    }

    @Override
    public Result<String> getQrCodeData(String randomNumber) {
        return Result.error(ERROR_NO_DATA, "no network identity data");
    }

    @Override
    public Result<String> getAuthQRCodeData(String randomNumber, QRCodeData qrCodeData) {
        if (randomNumber == null || qrCodeData == null || qrCodeData.qrCode == null || qrCodeData.qrCode.isEmpty()) {
            return Result.error(ERROR_NO_DATA, "no QR code data");
        }
        return Result.ok(pack(randomNumber, qrCodeData.qrCode, qrCodeData.organizeId, qrCodeData.appId));
    }

    @Override
    public Result<String> getAuthIDCardData(String randomNumber, IdCardData idCardData) {
        if (idCardData == null || idCardData.tag == null) {
            return Result.error(ERROR_NO_CARD, "no identity card on the reader");
        }
        return Result.error(ERROR_NOT_SUPPORTED, "the card chip can't be read");
    }

    @Override
    public Result<String> getAuthCodeData(String randomNumber, int orientation) {
        return Result.error(ERROR_NOT_SUPPORTED, "password input is not available");
    }

    @Override
    public Result<Bitmap> createQRCodeImage(String imgStream, float size, int color) {
        if (imgStream == null || imgStream.isEmpty()) {
            return Result.error(ERROR_NO_DATA, "no image data");
        }
        byte[] data = Base64.decode(imgStream, Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (image == null) {
            return Result.error(ERROR_NO_DATA, "not an image");
        }
        int side = Math.round(size);
        return Result.ok(Bitmap.createScaledBitmap(image, side, side, true));
    }
}
