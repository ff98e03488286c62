/*
 * Joins a response id and a face index into one id of the form resId_faceIndex, and splits such
 * ids back into their parts. Both parse methods split at the first underscore.
 */
package com.quanetia.android.biometric.recognizer;

import android.text.TextUtils;
import android.util.Log;

public abstract class AbstractFaceEngine implements IFaceEngine
{
    private final static String TAG = "FaceEngine";

    /**
     * 根据响应ID和face索引组合成与第三方关联的id。
     *
     * @param resId id。
     * @param faceIndex face索引
     * @return 与第三方关联的id。
     */
    public String buildFaceId(String resId, int faceIndex)
    {
        // A null or empty resId yields null rather than an id with a blank prefix.
        if (TextUtils.isEmpty(resId))
        {
            // Key is must
            return null;
        }

        // For example "r7" and 2 give "r7_2".
        return resId + "_" + faceIndex;
    }

    /**
     * 根据与第三方关联的id解析出原始id。
     *
     * @param faceId 与第三方关联的id。
     * @return 原始id。
     */
    public String parseId(String faceId)
    {
        if (TextUtils.isEmpty(faceId))
        {
            return null;
        }

        // The split uses the first underscore, so "a_b_2" gives "a".
        int index = faceId.indexOf("_");
        if (index == -1)
        {
            // An id without an underscore is returned whole.
            return faceId;
        }

        return faceId.substring(0, index);
    }

    /**
     * 根据与第三方关联的id获取face索引。
     *
     * @param faceId 与第三方关联的id。
     * @return Face索引。
     */
    public int parseFaceIndex(String faceId)
    {
        // Stays -1 for an empty id, an id with no underscore, or a suffix that is not an integer.
        int faceIndex = -1;

        if(TextUtils.isEmpty(faceId))
        {
            return faceIndex;
        }

        int index = faceId.indexOf("_");
        if(index == -1)
        {
            return faceIndex;
        }

        int length = faceId.length();
        // Everything after the first underscore is parsed; "a_b_2" yields "b_2", which fails and
        // logs, and "x_" yields an empty string, which also fails.
        String temp = faceId.substring(index + 1, length);

        try
        {
            faceIndex = Integer.parseInt(temp);
        }
        catch (NumberFormatException nfe)
        {
            Log.e(TAG, "Parse face index from " + faceId + " error");
        }

        return faceIndex;
    }
}
