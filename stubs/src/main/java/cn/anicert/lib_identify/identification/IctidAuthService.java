package cn.anicert.lib_identify.identification;

import android.graphics.Bitmap;
import android.nfc.Tag;

import cn.anicert.lib_identify.third.Result;

/*
 * Stand-in for the CTID (network identity) SDK's service interface, which can't be had here: the
 * calls the workbench's QR-code manager makes and the request data types it builds.
 */
public interface IctidAuthService {

    Result<String> getAuthIDCardDataVer();

    void getLocalCtid(OnCallBack callBack);

    Result<String> getApplyData(ApplyData applyData);

    Result<String> getReqQRCodeData(String randomNumber, ReqCodeData reqCodeData);

    Result<String> getQrCodeData(String randomNumber);

    Result<String> getAuthQRCodeData(String randomNumber, QRCodeData qrCodeData);

    Result<String> getAuthIDCardData(String randomNumber, IdCardData idCardData);

    Result<String> getAuthCodeData(String randomNumber, int orientation);

    Result<Bitmap> createQRCodeImage(String imgStream, float size, int color);

    interface OnCallBack {
        void callBack(Result<String> result);
    }

    /** type 0 applies for creating a code, 1 for verifying one. */
    class ApplyData {
        public final int type;
        public final String organizeId;
        public final String appId;

        public ApplyData(int type, String organizeId, String appId) {
            this.type = type;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    class IdCardData {
        public final int type;
        public final Tag tag;
        public final Object reader;
        public final String organizeId;
        public final String appId;

        public IdCardData(int type, Tag tag, Object reader, String organizeId, String appId) {
            this.type = type;
            this.tag = tag;
            this.reader = reader;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    class QRCodeData {
        public final String qrCode;
        public final String organizeId;
        public final String appId;

        public QRCodeData(String qrCode, String organizeId, String appId) {
            this.qrCode = qrCode;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }

    class ReqCodeData {
        public final String ctidData;
        public final String organizeId;
        public final String appId;

        public ReqCodeData(String ctidData, String organizeId, String appId) {
            this.ctidData = ctidData;
            this.organizeId = organizeId;
            this.appId = appId;
        }
    }
}
