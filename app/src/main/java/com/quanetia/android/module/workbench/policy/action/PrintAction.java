/*
 * Prints a visitor receipt after a successful authentication. execute first rules out the cases
 * that should not print, then doPrint picks one of two nearly identical routines by verify type.
 * Each routine drives the shared PrintManager singleton through a logo, a separator, an optional
 * ID photo, masked text lines, a QR code, a hint line and a paper cut. Masking helpers shorten
 * names and star out the middle of identity numbers before anything reaches paper or the QR
 * payload. The routines store the last printed number and time in the cache, and execute reads
 * them to suppress repeat prints. The printer outcome reaches the caller only through the cache's
 * callback, since execute returns SUCCEEDED whenever it returns.
 */
package com.quanetia.android.module.workbench.policy.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.quanetia.android.IDReader.IDPhotoHelper;
import com.quanetia.android.common.R;
import com.quanetia.android.common.config.VerifyType;
import com.quanetia.android.common.data.EventLogUtils;
import com.quanetia.android.db.entity.CitizenIdentityCard;
import com.quanetia.android.device.peripheral.printer.PrintManager;
import com.quanetia.android.module.workbench.model.WorkbenchCtidInfo;
import com.quanetia.android.module.workbench.policy.AuthenticateCache;
import com.quanetia.android.module.workbench.policy.AuthenticateStatus;
import com.quanetia.android.util.Date;
import com.quanetia.android.util.SimpleDateFormat;
import com.quanetia.android.util.ThreadHelper;

public class PrintAction extends Action {
    /**
     * Shared by both print routines for the printed date line and the QR payload. The pattern
     * gives the date followed by 24-hour time to the second.
     */
    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Maps the numeric gender code used throughout this class to a localized label: 2 gives female
     * and 1 gives male. Any other value, including 0, gives the unknown label.
     */
    private String asGenderString(Context context, int gender) {
        if (gender == 2) {
            return context.getString(R.string.female);
        }
        if (gender == 1) {
            return context.getString(R.string.male);
        }
        return context.getString(R.string.unknown);
    }

    private Bitmap asSolidBackground(Bitmap bitmap) {
        int r;
        int g;
        int b;
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                int pixel = bitmap.getPixel(x, y);

                r = Color.red(pixel);
                g = Color.green(pixel);
                b = Color.blue(pixel);
                int alpha = Color.alpha(pixel);
                if (alpha == 0 && r == 0 && g == 0 && b == 0) {
                    result.setPixel(x, y, -1);
                }
            }
        }
        return result;
    }

    /**
     * Thresholds each pixel to pure black or white by summing its red, green and blue channels (0
     * to 765); only sums above 468 become white. For example, 160,160,160 sums to 480 and prints
     * white, while 150,150,150 sums to 450 and prints black. Alpha is ignored, and the callers
     * recycle both the input and the returned RGB_565 bitmap.
     */
    private Bitmap asMonochromeBitmap(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        for (int x = 0; x < bitmap.getWidth(); ++x) {
            for (int y = 0; y < bitmap.getHeight(); ++y) {
                int pixel = bitmap.getPixel(x, y);
                int gray = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
                if (gray > 468) {
                    result.setPixel(x, y, Color.WHITE);
                } else {
                    result.setPixel(x, y, Color.BLACK);
                }
            }
        }
        return result;
    }

    /**
     * Null or empty numbers, and numbers of 14 characters or fewer, come back unchanged. Longer
     * ones keep indices 0 to 2 and everything from index 15 on, with indices 3 to 14 replaced by
     * twelve asterisks. So an 18-character number keeps its first three and last three characters,
     * while a 15-character one keeps only its first three.
     */
    private String hideIdentityNumber(String identityNumber) {
        if (TextUtils.isEmpty(identityNumber) || identityNumber.length() <= 14) {
            return identityNumber;
        }
        int length = identityNumber.length();
        StringBuilder identityNumberBuffer = new StringBuilder();
        for (int index = 0; index < length; index++) {
            char item = identityNumber.charAt(index);
            if (index < 3 || index > 14) {
                identityNumberBuffer.append(item);
            } else {
                identityNumberBuffer.append('*');
            }
        }
        return identityNumberBuffer.toString();
    }

    /**
     * Derives the 1/2 gender code from one digit of the number: index 14 for 15-character numbers
     * and index 16 for 18-character ones. Odd digits give 1 and even digits give 2. For example,
     * an 18-character number whose seventeenth character is 4 returns 2. Any other length, or a
     * non-digit at that position, falls back to 1.
     */
    private int extractGenderFromIdentityNumber(String identityNumber) {
        int gender;
        int length;
        length = identityNumber.length();
        try {
            if (length == 15) {
                gender = Integer.parseInt(identityNumber.substring(14, 15));
            } else if (length == 18) {
                gender = Integer.parseInt(identityNumber.substring(16, 17));
            } else {
                gender = 1;
            }
        } catch (Exception e) {
            // set gender default value is male
            gender = 1;
            e.printStackTrace();
        }
        if (gender%2 == 1) {
            // male
            return 1;
        } else {
            // female
            return 2;
        }
    }

    /**
     * Builds the printed form of the holder's name. Names shorter than four characters keep one
     * leading character and longer ones keep two. That prefix is inserted into a format string
     * picked by the gender code: only 1 selects the male format, and every other value selects the
     * female one. Null, empty and one-character names are returned as they are, without any
     * format.
     */
    private String hideName(Context context, String name, int gender) {
        if (TextUtils.isEmpty(name) || name.length() <= 1) {
            return name;
        }
        int length = name.length();
        StringBuilder nameBuffer = new StringBuilder();
        if (length < 4) {
            nameBuffer.append(name.charAt(0));
        } else {
            nameBuffer.append(name.charAt(0));
            nameBuffer.append(name.charAt(1));
        }
        if (gender == 1) { // male
            return context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_male_name_format,
                    nameBuffer.toString());
        } else {
            return context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_female_name_format,
                    nameBuffer.toString());
        }
    }

    /**
     * Masks a visitee name with asterisks but keeps its length. It uses the same one- or
     * two-character prefix rule as above, then fills with stars up to the last character. Traced:
     * two characters give the first plus one star, three give first, star, last, four give first
     * two, star, last, and five give first two, two stars, last.
     */
    private String hideName(String name) {
        if (TextUtils.isEmpty(name) || name.length() <= 1) {
            return name;
        }
        int length = name.length();
        StringBuilder nameBuffer = new StringBuilder();
        int index = 1;
        if (length < 4) {
            nameBuffer.append(name.charAt(0));
        } else {
            index = 2;
            nameBuffer.append(name.charAt(0));
            nameBuffer.append(name.charAt(1));
        }
        for (int i = index; i < length - 1; i++) {
            nameBuffer.append("*");
        }
        if (length > 1) {
            // Two-character names end in a star instead of their last character, so their second
            // character is never printed.
            if (length == 2) {
                nameBuffer.append("*");
            } else {
                nameBuffer.append(name.charAt(length - 1));
            }
        }
        return nameBuffer.toString();
    }

    /**
     * Prints the receipt for a physical ID card, taking the card data and photo bytes from the
     * cache; execute has already checked that the card is present. The printing steps run only
     * when submit() returns true. The finally block still calls onPrintCompleted when submit()
     * returns false or a step throws.
     */
    private void printWithIdCard(Context context, AuthenticateCache cache) {
        try {

            Bitmap image = null;
            cache.mCallback.onPrintPrepared();
            if (PrintManager.getInstance().submit()) {
                PrintManager.getInstance().clean();

                // Print logo.
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_THERMAL) {
                    // Thermal printers get logo2 thresholded to black and white, and the decoded
                    // source is recycled at once because only the converted copy is printed. USB
                    // printers get logo2 as decoded, and all other types get the first logo
                    // resource.
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo2);
                    image = asMonochromeBitmap(bmp);
                    bmp.recycle();
                } else if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_USB) {
                    image = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo2);
                } else {
                    image = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo);
                }
                // decodeResource can return null, and in that case a text title is printed in
                // place of the logo.
                if (image != null) {
                    // The logo indent depends on printer type: 35 for thermal, 50 for serial and 0
                    // otherwise. It is reset to 0 straight after printing, so later steps start
                    // from a known margin.
                    int leftMargin = 0;
                    if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_THERMAL) {
                        leftMargin = 35;
                    } else if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                        leftMargin = 50;
                    }
                    PrintManager.getInstance().setLeftMargin(leftMargin);

                    PrintManager.getInstance().printImage(image);
                    image.recycle();
                    
                    PrintManager.getInstance().setLeftMargin(0);
                    if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                        // Serial printers are paused after heavier output: sleep(500) after the
                        // logo here, then 100 after the separator and 200 after the QR code.
                        ThreadHelper.sleep(500);
                    }
                } else {
                    PrintManager.getInstance().printTitle(
                            context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_title));
                }
                // Print separator.
                PrintManager.getInstance().setLineSpace(1);
                PrintManager.getInstance().printString(" -------------------------------");
                PrintManager.getInstance().setLeftMargin(0);
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                    ThreadHelper.sleep(100);
                }

                // Print photo.
                CitizenIdentityCard identityCard = cache.getCitizenIdentityCard();
                // Two blank lines go before and after the photo area whether or not a photo
                // prints.
                PrintManager.getInstance().printLine(2);

                // The photo is optional. If bytes2bitmap returns null, the photo is skipped and
                // only the surrounding blank lines are printed.
                Bitmap bitmap = IDPhotoHelper.bytes2bitmap(cache.getIdPhotoBuf());
                if (bitmap != null) {
                    Bitmap bmp = null;
                    // The photo is thresholded the same way as the thermal logo and printed at
                    // indent 140. The decoded bitmap and the converted one are both recycled
                    // afterwards.
                    bmp = asMonochromeBitmap(bitmap);

                    PrintManager.getInstance().setLeftMargin(140);
                    PrintManager.getInstance().printImage(bmp);
                    PrintManager.getInstance().setLeftMargin(0);

                    bmp.recycle();
                    bitmap.recycle();
                }
                PrintManager.getInstance().printLine(2);

                // Print text.
                PrintManager.getInstance().setLineSpace(20);
                // The text block uses line spacing 20 and indent 28, and each label is joined to
                // its value with a full-width colon.
                PrintManager.getInstance().setLeftMargin(28);

                // name, gender and identityNumber are computed once here and reused in the QR
                // payload, so the code carries the same masked values as the printed lines.
                String name = hideName(context, identityCard.getName(), identityCard.getGender());
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_name_label)
                                + "：" + name + "\n",
                        0);
                String gender = asGenderString(context, identityCard.getGender());
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_gender_label)
                                        + "：" + gender
                                        + "\n", 0);
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_card_type)
                                        + "："
                                        + EventLogUtils.getCardType(context, identityCard.getCardType(),
                                                identityCard.getIdentityNumber()) + "\n",
                                0);
                String identityNumber = hideIdentityNumber(identityCard.getIdentityNumber());
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_identity_number_label)
                                        + "："
                                        + identityNumber + "\n", 0);
                // The verification mode comes from the configured source, unlike the CTID path,
                // which passes a fixed code.
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_verify_type)
                                        + "："
                                        + EventLogUtils.getIdcardVerificationModeString(context,
                                                cache.mSource.getIdCardVerificationMode()) + "\n",
                                0);
                // The visitee line prints only when visitor info exists and has a non-empty
                // visitee name. The same condition guards the matching QR line below.
                if (cache.getVisitorInfo() != null && !TextUtils.isEmpty(cache.getVisitorInfo().getVisiteeName())) {
                    PrintManager
                            .getInstance()
                            .printString(
                                    context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_visitee_name_label)
                                            + "："
                                            + hideName(cache.getVisitorInfo().getVisiteeName()) + "\n",
                                    0);
                }
                // The date comes from the authentication timestamp, not the print time. It has no
                // trailing newline because it is the last text line before the margin reset.
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_date) + "："
                                + sSimpleDateFormat.format(new Date(cache.getAuthenticateTimestamp())),
                        0);
                PrintManager.getInstance().setLeftMargin(0);

                // Print QCode.
                StringBuilder qcodeBuffer = new StringBuilder();
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_label_no)
                        + cache.getAuthenticateTimestamp());
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.zkbioid_label_name) + name);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.zkbioid_label_sex) + gender);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_card_type)
                        + "："
                        + EventLogUtils.getCardType(context, identityCard.getCardType(),
                                identityCard.getIdentityNumber()));
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_identity_number_label)
                        + "："
                        + identityNumber);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_verify_type)
                        + "："
                        + EventLogUtils.getIdcardVerificationModeString(context,
                                cache.mSource.getIdCardVerificationMode()));
                qcodeBuffer.append("\n");
                if (cache.getVisitorInfo() != null && !TextUtils.isEmpty(cache.getVisitorInfo().getVisiteeName())) {
                    qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_visitee_name)
                            + "："
                            + hideName(cache.getVisitorInfo().getVisiteeName()));
                    qcodeBuffer.append("\n");
                }
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_date)
                        + "："
                        + sSimpleDateFormat.format(new Date(cache.getAuthenticateTimestamp()))).append("\n");

                // Line spacing drops to 10 around the QR code and stays there for the hint and the
                // cut.
                PrintManager.getInstance().setLineSpace(10);
                PrintManager.getInstance().printLine(2);
                PrintManager.getInstance().printQRCode(qcodeBuffer.toString(), 11, 4);
                PrintManager.getInstance().printLine(2);
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                    ThreadHelper.sleep(200);
                }

                // Print prompt.
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_receipt_hint),
                        0, 1, true);
                PrintManager.getInstance().setLineSpace(10);
                PrintManager.getInstance().cutpaper(10, 1);

                // The unmasked number and the current clock time are stored so that execute can
                // suppress a repeat print for the same person. They are set only after the cut, so
                // a job that throws earlier is not recorded.
                cache.setLastPrintedIdentityNumber(identityCard.getIdentityNumber());
                cache.setLastPrintTimestamp(System.currentTimeMillis());
            }
        } catch (Exception e) {
            // Exceptions are only logged here. The result reaches the caller through
            // onPrintCompleted in the finally block.
            e.printStackTrace();
        } finally {
            // Status is read after the job. The callback gets checkStatus applied to that status,
            // together with the manager's current error.
            int status = PrintManager.getInstance().getStatus();
            cache.mCallback.onPrintCompleted(PrintManager.getInstance().checkStatus(status),
                    PrintManager.getInstance().getError());
        }
    }

    /**
     * Prints the receipt for a CTID verification with the same layout, margins and serial pauses
     * as the ID card path. There is no photo, and the gender is derived from the identity number.
     * The card type (1) and the verification mode (4) are fixed codes, not values read from a card
     * or the source.
     */
    private void printWithCtid(Context context, AuthenticateCache cache) {
        try {

            Bitmap image = null;
            cache.mCallback.onPrintPrepared();
            if (PrintManager.getInstance().submit()) {
                PrintManager.getInstance().clean();

                // Print logo.
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_THERMAL) {
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo2);
                    image = asMonochromeBitmap(bmp);
                    bmp.recycle();
                } else if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_USB) {
                    image = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo2);
                } else {
                    image = BitmapFactory.decodeResource(context.getResources(),
                            com.quanetia.android.module.workbench.R.drawable.workbench_ic_printed_logo);
                }
                if (image != null) {
                    int leftMargin = 0;
                    if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_THERMAL) {
                        leftMargin = 35;
                    } else if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                        leftMargin = 50;
                    }
                    PrintManager.getInstance().setLeftMargin(leftMargin);

                    PrintManager.getInstance().printImage(image);
                    image.recycle();
                    PrintManager.getInstance().setLeftMargin(0);
                    if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                        ThreadHelper.sleep(500);
                    }
                } else {
                    PrintManager.getInstance().printTitle(
                            context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_title));
                }
                // Print separator.
                PrintManager.getInstance().setLineSpace(1);
                PrintManager.getInstance().printString(" -------------------------------");
                PrintManager.getInstance().setLeftMargin(0);
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                    ThreadHelper.sleep(100);
                }

                WorkbenchCtidInfo ctidInfo = cache.getCtidInfo();
                PrintManager.getInstance().printLine(2);

                // Print text.
                PrintManager.getInstance().setLineSpace(20);
                PrintManager.getInstance().setLeftMargin(28);

                // The gender is computed from the number, and that one value drives both the name
                // format and the gender label.
                int gender = extractGenderFromIdentityNumber(ctidInfo.getIdentityNumber());
                String name = hideName(context, ctidInfo.getName(), gender);
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_name_label)
                                + "：" + name + "\n",
                        0);
                String genderStr = asGenderString(context, gender);
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_gender_label)
                                        + "：" + genderStr
                                        + "\n", 0);
                // Card type is passed as the fixed code 1 here and again in the QR payload.
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_card_type)
                                        + "："
                                        + EventLogUtils.getCardType(context, 1,
                                                ctidInfo.getIdentityNumber()) + "\n", 0);
                String identityNumber = hideIdentityNumber(ctidInfo.getIdentityNumber());
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_identity_number_label)
                                        + "："
                                        + identityNumber + "\n", 0);
                // Verification mode is the fixed code 4 in both the printed line and the QR line.
                PrintManager
                        .getInstance()
                        .printString(
                                context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_verify_type)
                                        + "："
                                        + EventLogUtils.getIdcardVerificationModeString(context, 4) + "\n",
                                0);
                if (cache.getVisitorInfo() != null && !TextUtils.isEmpty(cache.getVisitorInfo().getVisiteeName())) {
                    PrintManager
                            .getInstance()
                            .printString(
                                    context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_visitee_name_label)
                                            + "："
                                            + hideName(cache.getVisitorInfo().getVisiteeName()) + "\n",
                                    0);
                }
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_date) + "："
                                + sSimpleDateFormat.format(new Date(cache.getAuthenticateTimestamp())),
                        0);
                PrintManager.getInstance().setLeftMargin(0);

                // Print QCode.
                StringBuilder qcodeBuffer = new StringBuilder();
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_label_no)
                        + cache.getAuthenticateTimestamp());
                qcodeBuffer.append("\n");
                // The QR name and gender reuse the masked name and genderStr from the text block.
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.zkbioid_label_name) + name);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.zkbioid_label_sex) + genderStr);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_card_type)
                        + "："
                        + EventLogUtils.getCardType(context, 1,
                                ctidInfo.getIdentityNumber()));
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_identity_number_label)
                        + "："
                        + identityNumber);
                qcodeBuffer.append("\n");
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_verify_type)
                        + "："
                        + EventLogUtils
                                .getIdcardVerificationModeString(context, 4));
                qcodeBuffer.append("\n");
                if (cache.getVisitorInfo() != null && !TextUtils.isEmpty(cache.getVisitorInfo().getVisiteeName())) {
                    qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_visitee_name)
                            + "："
                            + hideName(cache.getVisitorInfo().getVisiteeName()));
                    qcodeBuffer.append("\n");
                }
                qcodeBuffer.append(context.getString(com.quanetia.android.module.workbench.R.string.sheet_head_date)
                        + "："
                        + sSimpleDateFormat.format(new Date(cache.getAuthenticateTimestamp()))).append("\n");

                PrintManager.getInstance().setLineSpace(10);
                PrintManager.getInstance().printLine(2);
                PrintManager.getInstance().printQRCode(qcodeBuffer.toString(), 11, 4);
                PrintManager.getInstance().printLine(2);
                if (PrintManager.getInstance().getType() == PrintManager.PRINTER_TYPE_SERIAL) {
                    ThreadHelper.sleep(200);
                }

                // Print prompt.
                PrintManager.getInstance().printString(
                        context.getString(com.quanetia.android.module.workbench.R.string.workbench_print_receipt_hint),
                        0, 1, true);
                PrintManager.getInstance().setLineSpace(10);
                PrintManager.getInstance().cutpaper(10, 1);

                // Records the unmasked CTID number and the print time for execute's repeat check.
                cache.setLastPrintedIdentityNumber(ctidInfo.getIdentityNumber());
                cache.setLastPrintTimestamp(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            int status = PrintManager.getInstance().getStatus();
            cache.mCallback.onPrintCompleted(PrintManager.getInstance().checkStatus(status),
                    PrintManager.getInstance().getError());
        }
    }

    /**
     * Dispatches on the verify type. Any type other than CTID and ID card prints nothing and fires
     * no callbacks.
     */
    private void doPrint(Context context, AuthenticateCache cache) {
        if (cache.getVerifyType() == VerifyType.TYPE_CTID) {
            printWithCtid(context, cache);
        } else if (cache.getVerifyType() == VerifyType.TYPE_IDCARD) {
            printWithIdCard(context, cache);
        }
    }

    /**
     * Decides whether to print. Every return is SUCCEEDED, so printing never blocks the action
     * chain. It throws only for a null cache, or when the card or CTID data is missing for the
     * chosen type.
     */
    @Override
    public State execute(Context context, AuthenticateCache cache) throws Exception {
        if (cache == null) {
            throw new IllegalStateException("The authenticate info is unavailable.");
        }

        // Only successful authentications get a receipt; all other statuses pass straight through.
        if (cache.getStatus() != AuthenticateStatus.SUCCEEDED) {
            return State.SUCCEEDED;
        }

        String identityNumber = null;
        if (cache.getVerifyType() == VerifyType.TYPE_IDCARD) {
            if (cache.getCitizenIdentityCard() == null) {
                throw new IllegalStateException("The id card info is unavailable.");
            }
            identityNumber = cache.getCitizenIdentityCard().getIdentityNumber();
        } else if (cache.getVerifyType() == VerifyType.TYPE_CTID) {
            if (cache.getCtidInfo() == null) {
                throw new IllegalStateException("The ctid info is unavailable.");
            }
            identityNumber = cache.getCtidInfo().getIdentityNumber();
        }
        // Covers verify types other than ID card and CTID, which leave the number null, as well as
        // records without a number.
        if (TextUtils.isEmpty(identityNumber)) {
            return State.SUCCEEDED;
        }

        String lastPrintedIdentityNumber = cache.getLastPrintedIdentityNumber();

        // Repeat suppression needs the same number, ignoring case, and a time since the last print
        // below getPrintInterval, measured in currentTimeMillis units. With an interval of 5000,
        // the same card read 3000 later is skipped, while one read 6000 later prints. Math.abs
        // also suppresses a print when the stored time is ahead of the clock by less than the
        // interval.
        if (identityNumber != null && identityNumber.equalsIgnoreCase(lastPrintedIdentityNumber)
                && Math.abs(System.currentTimeMillis() - cache.getLastPrintTimeStamp()) < cache.mSource.getPrintInterval()) {
            return State.SUCCEEDED;
        }

        // Printing needs both the print-event-log setting enabled and an opened printer.
        if (!cache.mSource.isPrintEventLogEnabled() || !PrintManager.getInstance().isOpened()) {

            return State.SUCCEEDED;
        }

        // Cancellation and verify-type validation are checked last, just before the print call.
        if (isCancelled() || !cache.validateVerifyType()) {
            return State.SUCCEEDED;
        }

        doPrint(context, cache);
        return State.SUCCEEDED;
    }

    @Override
    public Type getType() {
        return Type.DEVICE;
    }

    @Override
    public Level getLevel() {
        return Level.NONCOERCIVE;
    }
}
