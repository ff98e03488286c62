/*
 * Holds the status-code strings that pass between device and server and maps them to messages.
 * Server codes are eight-character letter-prefixed strings, and client codes are negative numbers
 * in string form. isError treats only SUCCESS as success, and asString returns a Chinese
 * description for most codes, with a fixed fallback for the rest.
 */
package com.quanetia.android.module.communication.best.transaction;

public final class ErrorCodes {

  /**
   * The only value isError accepts as success; the comparison ignores case.
   */
  public static final String SUCCESS = "00000000";
  /**
   * isError("0") still returns true, because only SUCCESS is compared, and asString("0") falls
   * through to "UNKNOWN ERROR".
   */
  public static final String SUCCESS_ALIAS = "0";

  /**
   * server error
   */
  public static final String ERROR_PERSON = "EAS00011";
  public static final String ERROR_EVENT_LOG = "EAS00030";

  /**
   * Handshake, license and device-authentication failures reported by the server.
   */
  public static final String ERROR_EXCHANGE_PUBLIC_KEY_FAILED = "ESSC0006";
  public static final String ERROR_EXCHANGE_FACTOR_FAILED = "ESSC0007";
  public static final String ERROR_HANDSHAKER_FAILED = "ESSC0010";
  /**
   * asString has no branch for this code, so it maps to "UNKNOWN ERROR".
   */
  public static final String ERROR_LICENSE_EXPIRED = "ESSC0011";
  public static final String ERROR_DEVICE_UNBOUND = "ESS00005";
  public static final String ERROR_SN_NOT_FOUND = "ESS00003";
  public static final String ERROR_OBTAIN_AUTHEN_CODE_FAILED = "EDS00001";
  public static final String ERROR_INVALID_DEVICE_KEY = "EDS00002";
  public static final String ERROR_INVALID_AUTHEN_CODE = "EDS00003";
  public static final String ERROR_NO_SERIALNO = "EDS00005";
  public static final String ERROR_NO_DEVICE_KEY = "EDS00006";
  public static final String ERROR_NO_DEVICE_TYPE = "EDS00009";
  public static final String ERROR_NO_PROTOCOL = "EDS00010";
  public static final String ERROR_NO_VERSION = "EDS00011";
  public static final String ERROR_WRONG_SECRET = "EDS00012";
  public static final String ERROR_UPLOAD_DEVICE_OPTIONS_FAILED = "EDS00018";
  public static final String ERROR_HEARTBEAT = "EDS00027";
  public static final String ERROR_AUTHORIZE_DEVICE_FAILED = "EDS00004";
  public static final String ERROR_SERVER_BUSY = "EUS00009";

  /**
   * client error
   */
  public static final String ERROR_CLIENT_BUSY = "-1";
  /**
   * Client codes continue the negative sequence from ERROR_CLIENT_BUSY at -1 up to
   * ERROR_EXECUTE_TIMEOUT at -13.
   */
  public static final String ERROR_SYNC_FAILED = "-2";
  public static final String ERROR_EXECUTE_FAILED = "-3";
  public static final String ERROR_INVALID_URL = "-4";
  public static final String ERROR_AUTHORIZE_LICENSE_FAILED = "-5";
  public static final String ERROR_DOWNLOAD_FILE_FAILED = "-6";
  /**
   * The count-limit codes from -7 to -12, ERROR_EXECUTE_TIMEOUT and ERROR_UNKNOWN have no branch
   * in asString and map to "UNKNOWN ERROR".
   */
  public static final String ERROR_USER_COUNT_LIMIT_EXCEEDED = "-7";
  public static final String ERROR_FACE_COUNT_LIMIT_EXCEEDED = "-8";
  public static final String ERROR_FINGERPRINT_COUNT_LIMIT_EXCEEDED = "-9";
  public static final String ERROR_BLACKLIST_COUNT_LIMIT_EXCEEDED = "-10";
  public static final String ERROR_USER_PHOTO_COUNT_LIMIT_EXCEEDED = "-11";
  public static final String ERROR_WHITELIST_COUNT_LIMIT_EXCEEDED = "-12";
  public static final String ERROR_EXECUTE_TIMEOUT = "-13";
  /**
   * -255 lies outside the -1..-13 run, so it cannot be confused with a specific client code.
   */
  public static final String ERROR_UNKNOWN = "-255";

  /**
   * Private so the class serves only as a holder of constants and static helpers.
   */
  private ErrorCodes() {
  }

  /**
   * null and every code other than SUCCESS count as errors; for example, isError("00000000") is
   * false, while isError(null) and isError("-2") are true.
   */
  public static boolean isError(String errorCode) {
    return !((errorCode != null) && errorCode.equalsIgnoreCase(ErrorCodes.SUCCESS));
  }

  /**
   * Returns a readable message for the code, using equalsIgnoreCase on each constant in turn.
   */
  public static String asString(String errorCode) {
    String errorMessage;
    // Calling equalsIgnoreCase on the constant makes a null code safe; null matches no branch and
    // yields "UNKNOWN ERROR".
    if (ErrorCodes.SUCCESS.equalsIgnoreCase(errorCode)) {
      errorMessage = "成功";
    } else if (ErrorCodes.ERROR_SN_NOT_FOUND.equalsIgnoreCase(errorCode)) {
      errorMessage = "SN为空，设备未绑定";
    } else if (ErrorCodes.ERROR_DEVICE_UNBOUND.equalsIgnoreCase(errorCode)) {
      errorMessage = "设备未绑定";
    } else if (ErrorCodes.ERROR_OBTAIN_AUTHEN_CODE_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "获取授权码异常";
    } else if (ErrorCodes.ERROR_INVALID_DEVICE_KEY.equalsIgnoreCase(errorCode)) {
      errorMessage = "deviceKey有误";
    } else if (ErrorCodes.ERROR_INVALID_AUTHEN_CODE.equalsIgnoreCase(errorCode)) {
      errorMessage = "authcode有误";
    } else if (ErrorCodes.ERROR_AUTHORIZE_DEVICE_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "设备授权异常";
    } else if (ErrorCodes.ERROR_NO_SERIALNO.equalsIgnoreCase(errorCode)) {
      errorMessage = "sn不能为空";
    } else if (ErrorCodes.ERROR_NO_DEVICE_KEY.equalsIgnoreCase(errorCode)) {
      errorMessage = "deviceKey不能为空";
    } else if (ErrorCodes.ERROR_NO_DEVICE_TYPE.equalsIgnoreCase(errorCode)) {
      errorMessage = "devType不能为空";
    } else if (ErrorCodes.ERROR_NO_PROTOCOL.equalsIgnoreCase(errorCode)) {
      errorMessage = "prot不能为空";
    } else if (ErrorCodes.ERROR_NO_VERSION.equalsIgnoreCase(errorCode)) {
      errorMessage = "version不能为空";
    } else if (ErrorCodes.ERROR_WRONG_SECRET.equalsIgnoreCase(errorCode)) {
      errorMessage = "登录密码有误";
    } else if (ErrorCodes.ERROR_UPLOAD_DEVICE_OPTIONS_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "上报设备特性异常";
    } else if (ErrorCodes.ERROR_HEARTBEAT.equalsIgnoreCase(errorCode)) {
      errorMessage = "心跳处理异常";
    } else if (ErrorCodes.ERROR_EVENT_LOG.equalsIgnoreCase(errorCode)) {
      errorMessage = "核验记录处理异常";
    } else if (ErrorCodes.ERROR_PERSON.equalsIgnoreCase(errorCode)) {
      errorMessage = "人员信息处理异常";
    } else if (ErrorCodes.ERROR_CLIENT_BUSY.equalsIgnoreCase(errorCode)) {
      errorMessage = "客户端忙";
    } else if (ErrorCodes.ERROR_SYNC_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "同步失败";
    } else if (ErrorCodes.ERROR_EXECUTE_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "执行命令失败";
    } else if (ErrorCodes.ERROR_INVALID_URL.equalsIgnoreCase(errorCode)) {
      errorMessage = "无效地址";
    } else if (ErrorCodes.ERROR_AUTHORIZE_LICENSE_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "授权失败";
    } else if (ErrorCodes.ERROR_DOWNLOAD_FILE_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "下载文件失败";
    } else if (ErrorCodes.ERROR_SERVER_BUSY.equalsIgnoreCase(errorCode)) {
      errorMessage = "数据上传太频繁或者推送地址异常";
    } else if (ErrorCodes.ERROR_EXCHANGE_PUBLIC_KEY_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "公钥交换异常";
    } else if (ErrorCodes.ERROR_EXCHANGE_FACTOR_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "因子交换异常";
    } else if (ErrorCodes.ERROR_HANDSHAKER_FAILED.equalsIgnoreCase(errorCode)) {
      errorMessage = "非法消息，通道握手未成功";
    } else {
      errorMessage = "UNKNOWN ERROR";
    }

    return errorMessage;
  }
}
