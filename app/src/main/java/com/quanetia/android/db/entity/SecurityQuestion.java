/*
 * Stores one security question row (slot index, question id, operator type, answer) and converts
 * the answer between plain text and a stored form. The stored form is built in four steps:
 * URL-encode the text, gzip it, encrypt it with AES-CBC using a fixed key zero-padded to a
 * multiple of 16 bytes, then Base64-encode the result. Decryption runs the same steps in reverse.
 * encryptAnswer replaces the field with the stored form, while decryptAnswer only returns the
 * plain text and leaves the field as it is. Both conversions return their input unchanged when it
 * is empty or when any step throws.
 */
package com.quanetia.android.db.entity;

import android.text.TextUtils;
import android.util.Base64;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Entity mapped to table "security_question".
 */
@DatabaseTable(tableName = "security_question")
public class SecurityQuestion {

    /**
     * Slot values for questionIndex; the unique constraint on that column allows one row per slot.
     */
    public static final int QUESTION_INDEX_FIRST = 0;
    public static final int QUESTION_INDEX_SECOND = 1;
    public static final int QUESTION_INDEX_THIRD = 2;

    /**
     * Key material. Its bytes are zero-padded to a multiple of 16 and used as both the AES key and
     * the CBC IV in encrypt and in decrypt, so both methods must pad it the same way for stored
     * answers to read back.
     */
    private static final String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
    private static final String KEY_ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

    /**
     * Column name for "_id"
     */
    public static final String COLUMN_NAME_ID = "_id";
    /**
     * Column name for "operator_type"
     */
    public static final String COLUMN_NAME_OPERATOR_TYPE = "operator_type";
    /**
     * Column name for "question_index"
     */
    public static final String COLUMN_NAME_QUESTION_INDEX = "question_index";
    /**
     * Column name for "question_id"
     */
    public static final String COLUMN_NAME_QUESTION_ID = "question_id";
    /**
     * Column name for "answer"
     */
    public static final String COLUMN_NAME_ANSWER = "answer";

    /**
     * Invalid question id for initialization.
     */
    private static final int INVALID_QUESTION_ID = -1;

    /**
     * ORMLite assigns this on insert; a new object holds 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = COLUMN_NAME_ID)
    private long id;

    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_OPERATOR_TYPE)
    private int operatorType;

    /**
     * Unique, so inserting a second row with an index already in use fails; update the existing
     * row instead.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_QUESTION_INDEX, unique = true)
    private int questionIndex;

    /**
     * Starts at -1 so an unset question can be told apart from a real id.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_QUESTION_ID)
    private int questionId = INVALID_QUESTION_ID;

    /**
     * Holds whichever form was last set: plain text, or the Base64 output of encrypt after
     * encryptAnswer has run.
     */
    @DatabaseField(canBeNull = true, columnName = COLUMN_NAME_ANSWER)
    private String answer;

    public SecurityQuestion() {
        // Do nothing.
    }

    public SecurityQuestion(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getOperatorType() {
        return operatorType;
    }

    public void setOperatorType(int operatorType) {
        this.operatorType = operatorType;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * encrypt to answer
     */
    public void encryptAnswer() {
        // Replaces the field in place. Calling it twice encrypts text that is already encrypted,
        // and decryptAnswer would then return the first ciphertext, not the plain answer.
        setAnswer(encrypt(answer));
    }

    /**
     * decrypt to answer
     *
     * @return answer
     */
    public String decryptAnswer() {
        // Reads without changing the field. If decryption fails it returns the stored value as it
        // is, so the result may still be ciphertext.
        return decrypt(answer);
    }

    /**
     * AES + GZIP encryption for string
     *
     * @param strSrc plain text
     * @return encrypted string
     */
    public static String encrypt(String strSrc) {
        // Null and "" pass through untouched, so an empty answer is stored as is.
        if (TextUtils.isEmpty(strSrc)) {
            return strSrc;
        }
        byte[] raw = ENCRYPT_KEY.getBytes();
        // Rounds the key up to the next multiple of 16 with zero bytes. For example, a 10-byte key
        // gives 10/16 = 0, plus 1 for the remainder, times 16 = 16 bytes, with six trailing zeros.
        if (raw.length % 16 != 0) {
            final int size = (raw.length / 16 + (raw.length % 16 != 0 ? 1 : 0)) * 16;
            byte[] temp = new byte[size];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(raw, 0, temp, 0, raw.length);
            raw = temp;
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(raw));
            // URL-encoding first turns the text into ASCII, so the default-charset getBytes in
            // gzip and toString in gunzip give the same bytes on every platform. The compressed
            // bytes are then encrypted.
            byte[] encrypted = cipher.doFinal(gzip(URLEncoder.encode(strSrc, "UTF-8")));
            // NO_WRAP keeps the Base64 output on one line with no newline characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception. The caller gets the plain text back and cannot tell
        // that encryption failed.
        return strSrc;
    }

    /**
     * AES + GZIP decryption for string
     *
     * @param strSrc encrypted text
     * @return plain text
     */
    public static String decrypt(String strSrc) {
        if (TextUtils.isEmpty(strSrc)) {
            return strSrc;
        }
        byte[] raw = ENCRYPT_KEY.getBytes();
        if (raw.length % 16 != 0) {
            final int size = (raw.length / 16 + (raw.length % 16 != 0 ? 1 : 0)) * 16;
            byte[] temp = new byte[size];
            Arrays.fill(temp, (byte) 0);
            System.arraycopy(raw, 0, temp, 0, raw.length);
            raw = temp;
        }
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(raw, KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(raw));
            // Must use the same NO_WRAP flag as encrypt. Text that is not valid Base64, or was not
            // produced by encrypt, makes a step throw, and the catch below then returns it
            // unchanged.
            byte[] encrypted = Base64.decode(strSrc, Base64.NO_WRAP);// 先用base64解密
            byte[] original = cipher.doFinal(encrypted);
            // Reverses encrypt: the AES output is gunzipped back to the URL-encoded ASCII string,
            // then URL-decoded as UTF-8 to recover the original characters.
            return URLDecoder.decode(gunzip(original), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strSrc;
    }

    /**
     * GZip compression
     *
     * @param strSrc plain text
     * @return compressed data
     */
    private static byte[] gzip(String strSrc) {
        // Not reached from encrypt, which has already rejected empty input and whose URL-encoded
        // text is never empty.
        if (strSrc == null || strSrc.length() == 0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(byteArrayOutputStream);
            gzip.write(strSrc.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (gzip != null) {
                try {
                    // Closing writes the remaining compressed data and the gzip trailer, so
                    // toByteArray must come after it or the output would be cut short.
                    gzip.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // After a write failure this still returns whatever bytes reached the buffer, not null.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * GZip decompression
     *
     * @param bytes compressed data
     * @return plain text
     */
    private static String gunzip(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ByteArrayInputStream byteArrayInputStream = null;
        GZIPInputStream gunzip = null;
        String decompressed = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            gunzip = new GZIPInputStream(byteArrayInputStream);
            byte[] buffer = new byte[1024];
            int offset;
            // Copies in 1024-byte chunks until read returns -1 at the end of the gzip stream.
            while ((offset = gunzip.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, offset);
            }
            // Decodes with the platform default charset, which matches for ASCII data such as the
            // URL-encoded text from encrypt.
            decompressed = byteArrayOutputStream.toString();
        } catch (IOException e) {
            // A corrupt or truncated stream ends up here, and the method returns null.
            e.printStackTrace();
        } finally {
            if (gunzip != null) {
                try {
                    gunzip.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException e) {
                    // ignored
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return decompressed;
    }

    @Override
    public String toString() {
        // Prints the answer in its current stored form, which is plain text unless encryptAnswer
        // has run.
        return "SecurityQuestion{" +
                "id=" + id +
                ", operatorType=" + operatorType +
                ", questionIndex=" + questionIndex +
                ", questionId=" + questionId +
                ", answer='" + answer + '\'' +
                '}';
    }
}
