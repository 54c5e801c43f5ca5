/*
 * Turns failures from background work into result codes, and result codes into string resource ids
 * that a view can show. parse sorts a throwable into three groups. A CommonException keeps its own
 * code. Socket timeouts, unknown hosts and SSL handshake failures become RESULT_NETWORK_ERROR.
 * Anything else becomes RESULT_UNKNOWN_ERROR. parseMessage(Throwable) chains both steps, so a
 * presenter's onError can pass the result straight to onLoadError.
 */
package com.jalbenex.realbird.ireader.ui.mvp;

import com.jalbenex.common.Logger;
import com.jalbenex.common.exception.CommonException;
import com.jalbenex.realbird.ireader.R;
import com.jalbenex.realbird.ireader.ui.util.Constants;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

public class ExceptionParser {
    private static final String TAG = "RealBird/APP";

    /**
     * Each branch logs the failure under TAG. The code returned here is the value
     * parseMessage(int) switches on.
     */
    public static int parse(Throwable e) {
        int errorCode;

        if (e instanceof CommonException) {
            CommonException ex = (CommonException) e;
            errorCode = ex.getCode();

            Logger.i(TAG, "onError: <code: %d, message: %s>"
                    , ex.getCode(), e.getMessage());
        } else if (e instanceof SocketTimeoutException
                || e instanceof UnknownHostException
                || e instanceof SSLHandshakeException) {

            // Example: a SocketTimeoutException from a slow page load lands here, and parseMessage
            // then turns it into R.string.result_network_error.
            errorCode = Constants.RESULT_NETWORK_ERROR;

            Logger.i(TAG, "onError: network error!"
                    , e.getMessage());

        } else {
            errorCode = Constants.RESULT_UNKNOWN_ERROR;

            Logger.i(TAG, "onError: unknown error! <%s>"
                    , e.getClass());

        }

        return errorCode;
    }

    public static int parseMessage(Throwable throwable) {
        return parseMessage(parse(throwable));
    }

    /**
     * RESULT_OK maps to 0, which callers read as no message to show. Any code not listed falls
     * back to the unknown-error text, including a code that a CommonException carries from
     * elsewhere.
     */
    public static int parseMessage(int errorCode) {
        int msgId = 0;
        switch (errorCode) {
            case Constants.RESULT_UNKNOWN_ERROR:
                msgId = R.string.result_unknown_error;
                break;
            case Constants.RESULT_DATA_EMPTY:
                msgId = R.string.result_data_error;
                break;
            case Constants.RESULT_NETWORK_ERROR:
                msgId = R.string.result_network_error;
                break;
            case Constants.RESULT_BOOKSHELF_DELETE_ERROR:
                msgId = R.string.dialog_bookshelf_delete_failed;
                break;
            case Constants.RESULT_BOOKSHELF_EXISTS:
                msgId = R.string.dialog_bookshelf_exist;
                break;
            // Disk write and disk read failures share one message.
            case Constants.RESULT_DISK_WRITE_ERROR:
            case Constants.RESULT_DISK_READ_ERROR:
                msgId = R.string.result_access_disk_error;
                break;
            case Constants.RESULT_CANCEL:
                msgId = R.string.result_cancel;
                break;
            case Constants.RESULT_OK:
                // no message to show
                msgId = 0;
                break;
            default:
                msgId = R.string.result_unknown_error;
                break;
        }
        return msgId;
    }
}
