/*
 * Holds the app's result codes: six-digit String codes with a RESP_ prefix, and int RESULT_ codes
 * where 1 is OK, 0 is cancel and every other value is negative.
 */
package com.jalbenex.realbird.ireader.api;

@SuppressWarnings("unused")
public class ResultCode {

    // Response
    public static final String RESP_SUCCESS             = "000000"; // 成功
    public static final String RESP_SEND_SMS_ERROR      = "000001"; // 短信发送失败

    public static final String RESP_AUTH_REQUEST_ERROR  = "000002"; // 授权请求失败
    public static final String RESP_PARAM_REQUIRE_ERROR = "000003"; // 参数不能为空
    public static final String RESP_VERIFY_ERROR        = "000004"; // 参数校验错误
    /**
     * The String codes can't be compared with the int RESULT_ codes; token expiry, for example,
     * exists both as "000007" and as -2001.
     */
    public static final String RESP_TOKEN_IS_EXPIRED    = "000007"; // token错误或过期
    public static final String RESP_WAIT_PAY            = "100009"; // 等待支付

    // Client error
    public static final int RESULT_NETWORK_ERROR        = -1000;
    public static final int RESULT_CLIENT_NOT_LOGIN     = -1001; // 客户端未登录
    /**
     * -1 is the catch-all outside the -1000 and -2000 ranges; Crawler wraps RESULT_NETWORK_ERROR
     * and RESULT_UNKNOWN in CommonException, and its search rethrows only the network one.
     */
    public static final int RESULT_UNKNOWN              = -1;

    // Server error
    public static final int RESULT_TOKEN_IS_NULL        = -2000;
    public static final int RESULT_TOKEN_IS_EXPIRED     = -2001;

    public static final int RESULT_OK                   = 1;
    public static final int RESULT_CANCEL               = 0;
    public static final int RESULT_VERIFY_ERROR         = -2002;     // 验证码错误
    public static final int RESULT_PASSWORD_ERROR       = -2003;
    public static final int RESULT_OSS_SERVER_ERROR     = -2004;
    public static final int RESULT_SEND_SMS_ERROR       = -2005;
    public static final int RESULT_DATA_IS_NULL         = -2006;
    public static final int RESULT_USER_NOT_EXIST       = -2007;
}
