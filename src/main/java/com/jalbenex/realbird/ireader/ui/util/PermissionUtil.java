/*
 * Runtime permission helpers for storage access, which only act on API 23 (M) and later. Request
 * types are bit flags; getPermissions maps them to permission names and drops those already
 * granted, and both the needs-request check and the request call work from that filtered list.
 * shouldShowRequestPermission tells when the system will no longer show the dialog, so the caller
 * must send the user to settings.
 */
package com.jalbenex.realbird.ireader.ui.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 权限工具类
 *
 */
public class PermissionUtil {

    /**
     * Request types are tested with a bitwise AND in getPermissions, so each group needs its own
     * bit; ALL currently equals STORAGE because storage is the only group.
     */
    public static final int REQUEST_PERMISSION_NONE = 0;
    public static final int REQUEST_PERMISSION_STORAGE = 1;
    public static final int REQUEST_PERMISSION_ALL = REQUEST_PERMISSION_STORAGE;

    /**
     * getPermissions reads indexes 0 and 1 directly, so reordering this array changes which
     * permissions are requested.
     */
    private static final String REQUEST_PERMISSIONS[] = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * 如果在当前Android&targetsdkversion>=23 版本，则使用该方法请求所有权限
     */
    public static boolean needRequestPermission(Context context) {
        return needRequestPermissions(context, REQUEST_PERMISSION_ALL);
    }

    /**
     * 如果在当前Android&targetsdkversion>=23 版本，则使用该方法请求权限
     *
     * @param request       请求的权限类型
     */
    public static boolean needRequestPermission(Context context, int request) {
        return needRequestPermissions(context, request);
    }

    /**
     * 请求权限
     *
     */
    public static void requestPermission(Activity activity, int request) {
        // Below M permissions are granted at install time and there is no runtime request API, so
        // nothing happens there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = getPermissions(activity, request);
            // An empty list means everything is already granted and no dialog is shown; the
            // outcome arrives in the activity's onRequestPermissionsResult with request as the
            // request code.
            if (permissionList != null && permissionList.size() > 0) {
                activity.requestPermissions(permissionList.toArray(new String[permissionList.size()]), request);
            }
        }
    }

    /**
     * Result为PERMISSION_DENIED：1、第一次申请权限，但是用户未允许  2、勾选了不在提醒并且以后不在提示权限申请，
     * 因此需要有此方法来区分
     * 检查是否需要弹框允许权限请求
     *
     * @param permission 权限信息
     * @return true: 未授权且无需展示权限说明（如勾选了不在提醒），需要跳入系统权限设置页面；false：1、已经授权了 2、未授权但需要展示权限说明
     */
    public static boolean shouldShowRequestPermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldShowRequest = activity.shouldShowRequestPermissionRationale(permission);
            boolean checkSelfPermission = checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            // Cases: granted gives false; denied with rationale true gives false; denied with
            // rationale false gives true. Rationale is also false before the first request, so a
            // never-asked permission returns true as well.
            return !shouldShowRequest && !checkSelfPermission;//当无法再次请求权限时，要跳入系统权限设置页面
        }
        return false;
    }

    /**
     * 检查是否需要请求权限
     *
     */
    private static boolean needRequestPermissions(Context context, int request) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissionList = getPermissions(context, request);
            // getPermissions keeps only ungranted permissions, so an empty list means there is
            // nothing to request.
            if (permissionList == null || permissionList.size() <= 0) {//permissionList为空时，权限均已授予或未设定请求权限，直接返回false
                return false;
            }
            // Each remaining permission is rechecked and the loop stops at the first one not
            // granted, which makes the result true.
            boolean isGranted = true;//默认全部通过
            for (String permission : permissionList) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {//检查是否有权限
                    isGranted = false;//有一个没通过就不通过
                    break;
                }
            }
            if (isGranted) {
                return false;
            } else {
                return true;
            }

        }
        //android版本23以上才会存在权限
        return false;
    }

    /**
     * 获取请求权限
     *
     * @return 返回还没有获取到的权限
     */
    private static List<String> getPermissions(Context context, int request) {
        List<String> permissionList = new ArrayList<>();
        //与存储相关的权限需要一起授权
        if ((request & REQUEST_PERMISSION_STORAGE) != REQUEST_PERMISSION_NONE) {
            permissionList.add(REQUEST_PERMISSIONS[0]);
            permissionList.add(REQUEST_PERMISSIONS[1]);
        }
        // Removing through the iterator is what allows deleting while looping; calling list.remove
        // inside a for-each would throw ConcurrentModificationException.
        for (Iterator<String> iterator = permissionList.iterator(); iterator.hasNext(); ) {
            String permission = iterator.next();
            if (checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                iterator.remove();
            }
        }
        return permissionList;
    }

    private static int checkSelfPermission(Context context, String permission) {
        // Below M this reports granted, so getPermissions returns an empty list on those versions.
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? context.checkSelfPermission(permission)
                : PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否允许权限，针对Android 6.0以上版本
     *
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Unlike the private checkSelfPermission, this returns false below M instead of treating
        // the permission as granted.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
