/*
 * Singleton that requests one runtime permission at a time. initPermissionUtils must supply the
 * Activity first. checkAndrequestPermissionWithType either reports success at once or stores the
 * pending request and asks the system. The Activity must pass its onRequestPermissionsResult here
 * so the stored callback receives onSuccess or onFailed; a new request overwrites any pending one.
 */
package com.obvanix.utils.PDUtils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * 动态权限申请: 按类型申请一个权限, 结果由 Activity 的 onRequestPermissionsResult 转回这里
 */
public class PermissionCheckUtils {
    private static PermissionCheckUtils instance = new PermissionCheckUtils();

    private Activity mActivity;
    /**
     * -1 means that no request is pending.
     */
    private int mRequestCode = -1;
    private String mPermission;
    private String mWarning;
    private CheckLoginPermissionCallback mCallback;

    public interface CheckLoginPermissionCallback {
        void onSuccess(String permission);

        void onFailed(String permission);

        void onPermissionSetting(String msg, String permission);

        void onPermissionSettingExit(String msg, String permission);
    }

    private PermissionCheckUtils() {
    }

    public static PermissionCheckUtils getInstance() {
        return instance;
    }

    public void initPermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param tips    申请前的说明
     * @param warning 被拒绝时的提示
     * @param type    权限类型, 目前只有 "storage"
     */
    public void checkAndrequestPermissionWithType(String tips, String warning, int requestCode, String type, CheckLoginPermissionCallback callback) {
        // Only "storage" is mapped; any other type string is used directly as the permission name.
        String permission = "storage".equals(type) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : type;
        // Android 10 起, 应用自己的目录和 MediaStore 写入不需要存储权限
        boolean notNeeded = Build.VERSION.SDK_INT < 23 || ("storage".equals(type) && Build.VERSION.SDK_INT >= 29);
        // The short-circuit keeps checkSelfPermission and requestPermissions, both API 23 methods,
        // from running on older systems.
        if (notNeeded || mActivity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(permission);
            return;
        }
        // The request is stored before the system prompt so that the result can be matched by
        // requestCode and routed to this callback.
        mRequestCode = requestCode;
        mPermission = permission;
        mWarning = warning;
        mCallback = callback;
        PDPopMsg.showMsg(mActivity, tips);
        mActivity.requestPermissions(new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != mRequestCode || mCallback == null) {
            return;
        }
        // The callback and the request code are cleared before dispatch, so a repeated or late
        // result for the same code is ignored, and the callback can start a new request without
        // that request being wiped afterwards.
        CheckLoginPermissionCallback callback = mCallback;
        mCallback = null;
        mRequestCode = -1;
        // An empty grantResults, which Android delivers when the request is interrupted, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess(mPermission);
        } else {
            PDLog.e("permission denied: " + mPermission);
            // The warning goes through PDPopMsg.showMsg, so a null or empty warning shows nothing.
            PDPopMsg.showMsg(mActivity, mWarning);
            callback.onFailed(mPermission);
        }
    }
}
