/*
 * Shows a guest-login dialog with back, save and don't-save buttons. Either save choice registers
 * a guest account by device through PDRegisterRequest. The response is then parsed, the login is
 * recorded in PDDBManager and reported through PDReflectResult. When the player chose to save,
 * storage permission is requested; once granted, the guest id and recode are drawn onto a bundled
 * background bitmap, written as a JPEG and inserted into the system gallery before the host
 * activity finishes. onActivityResult re-runs registration with a verify ticket and rand when the
 * verification screen returns the expected codes.
 */
package com.obvanix.pd.UI.tw.Account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.bean.PDRegistRequestBean;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.Code;
import com.obvanix.utils.PDUtils.PermissionCheckUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Acts as the click listener for all three buttons. The editor-action listener always returns
 * false, so it never consumes an editor action.
 */
public class PDSDKGuestConfirmFragment extends BaseDialogFragment implements TextView.OnEditorActionListener, View.OnClickListener {

    private ImageView imBack;
    private Button btnSave;
    private Button btnCancel;
    /**
     * Holds the fragment arguments set in initData. doRegisterGuest writes into it, so the
     * fragment needs arguments before a button is pressed; otherwise putString is called on null.
     */
    private Bundle bundle;
    /**
     * guestUID and guestRecode are stored by doShowSaveImageConfirm before the permission request.
     * saveGuestInfoToImage reads them later from the permission callback, because it takes no
     * parameters.
     */
    private String guestUID;
    private String guestRecode;
    private String certificate_flag;
    private Activity mActivity;
    private int nPermissionCode = 43;
    private String strSaveImagePermissionKey = "android.permission.WRITE_EXTERNAL_STORAGE";

    private boolean isCertification = false;
    private boolean isShowCertification = false;

    /**
     * Remembers the last save choice so that a registration re-run from onActivityResult keeps the
     * same choice.
     */
    private boolean isSaveImage = false;

    /**
     * vertifyTicket and vertifyRand stay empty until verification returns. Both go into every
     * registration request, including the first one.
     */
    private String vertifyTicket = "";

    private String vertifyRand = "";

    public PDSDKGuestConfirmFragment(){

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreateView resolves its layout through mActivity, so it relies on onAttach having run
        // first. Every later step also uses this activity.
        this.mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is looked up by name at runtime through ResourcesUtil rather than through
        // generated resource constants.
        View ret = inflater.inflate(ResourcesUtil.getLayout("pd_sdk_dialog_user_guest_login", mActivity), container, false);
        mActivity.getWindowManager().getDefaultDisplay();
        initView(ret);
        initData();
        initEvent();

        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width  = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_w"));
        int height = this.getResources().getDimensionPixelSize(ResourcesUtil.getDimen("pd_sdk_dialog_layout_h"));

        // Runs on every resume and sizes the dialog window from two dimension resources. This
        // overrides whatever size the inflated layout would give it.
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    protected void initView(View rootView) {
        imBack = rootView.findViewById(ResourcesUtil.getId("pd_sdk_login_guest_back"));
        btnSave = rootView.findViewById(ResourcesUtil.getId("pd_sdk_guest_save"));
        btnCancel= rootView.findViewById(ResourcesUtil.getId("pd_sdk_guest_not_save"));
    }

    @Override
    protected void initEvent() {
        imBack.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        bundle = getArguments();
    }

    @Override
    public void onClick(View v) {
        // Back only dismisses the dialog and registers nothing. dismissAllowingStateLoss still
        // dismisses after the host state has been saved.
        if (v == imBack){
            dismissAllowingStateLoss();
        } else if (v == btnSave) {
            isSaveImage = true;
            doRegisterGuest(isSaveImage);
        }else if (v == btnCancel) {
            isSaveImage = false;
            doRegisterGuest(isSaveImage);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


        return false;
    }

    private void doRegisterGuest(final boolean isSaveImage){
        // The HUD shown here is hidden in onSuccess, in onFailed, or in onActivityResult when
        // verification does not pass.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_msg_registering")));
        // account_type goes into the argument bundle only. The bundle passed to the login callback
        // is a separate one built in DoLoginSuccess.
        bundle.putString("account_type", "guest_acc_type");
        PDRegistRequestBean registRequestBean = new PDRegistRequestBean();
        registRequestBean.setVertifyTicket(vertifyTicket);
        registRequestBean.setVertifyRand(vertifyRand);
        PDRegisterRequest.RegistByDevice(mActivity, registRequestBean, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int nCode, HttpMoudleBase result) {
                PDLog.i("guest login success");
                // The HUD is hidden before parsing, so a parse failure in DoLoginSuccess does not
                // leave it on screen.
                PDProgressHelper.getInstance().hideHud();

                // The response data is turned back into JSON text here and parsed again in
                // DoLoginSuccess.
                String strData = result.getData().toString();

                DoLoginSuccess(isSaveImage, strData);
            }

            @Override
            public void onFailed(int nCode, String strMsg, Object t) {
                PDLog.e("guest login failed " + nCode + " " + strMsg);
                // A failed request is only logged through handleErrorCode. No login callback is
                // sent, and the dialog stays open for another try.
                handleErrorCode(nCode, strMsg, t);
                PDProgressHelper.getInstance().hideHud();

            }
        });
    }

    /**
     * Parses the register response and reports the login. Throws on a missing "id", "recode",
     * "token" or "userid" key, so any one of them absent ends in the failure callback and the
     * activity stays open. isSaveImage opens the save-image prompt before the activity closes.
     */
    private void DoLoginSuccess(boolean isSaveImage,  String strData){
        try {
            JSONObject dataJson = new JSONObject(strData);
            Bundle bundle = new Bundle();
            String id = dataJson.getString("id");
            // The recode goes on the saved guest image when the player asked for one.
            String recode = dataJson.getString("recode");
            // For example, id "1024" gives "Guest_1024", which is used as both account_id and
            // nickname.
            String mAccountStr = "Guest_" + id;

            String strToken = dataJson.getString("token");
            String strUserid = dataJson.getString("userid");

            bundle.putString("token", strToken);
            bundle.putString("userid", strUserid);
            bundle.putString("account_id", mAccountStr);
            bundle.putString("nickname", mAccountStr);
            
            // The login is stored locally with type "ACCOUNT" and "guest_acc_type" before the
            // caller is told of success.
            PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "guest_acc_type");

            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
            // On success the host activity closes, or the save-image prompt opens first when the
            // player chose to save the guest image. On a parse failure it stays open.
            if (isSaveImage) {
                doShowSaveImageConfirm(id, recode);
            } else {
                mActivity.finish();
            }
        }catch (final Exception e) {
            PDLog.e("登录失败，解析json异常");
            PDLog.e(e);
            Bundle bundle = new Bundle();
            // The failure bundle carries only the token "errorToken", with no userid or
            // account_id.
            bundle.putString("token", "errorToken");
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
        }
    }

    private void doShowSaveImageConfirm(final String guestID, final String recode) {
        this.guestUID = guestID;
        this.guestRecode = recode;
        // Asks for storage permission with request code 1401. On a grant it saves the image and
        // then finishes the activity. On a denial it only logs, so the activity stays open; both
        // settings callbacks do nothing.
        PermissionCheckUtils.getInstance().checkAndrequestPermissionWithType(mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_tips")), mActivity.getResources().getString(ResourcesUtil.getString("pd_sdk_permission_storage_warning")), 1401, "storage", new PermissionCheckUtils.CheckLoginPermissionCallback() {
            @Override
            public void onSuccess(String permissionRes) {
                PDLog.d("checkAndrequestPermission res:" + permissionRes);
                saveGuestInfoToImage();
                mActivity.finish();
            }

            @Override
            public void onFailed(String permissionRes) {
                PDLog.d("checkAndrequestPermission res:" + permissionRes);
            }
            @Override
            public void onPermissionSetting(String msg, String permission) {
            }

            @Override
            public void onPermissionSettingExit(String msg, String permission) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int permissionSign, @NonNull String[] permissions, @NonNull int[] results) {
        Log.e("", "");
        // Forwards the system result to PermissionCheckUtils, which in turn fires the callback
        // registered in doShowSaveImageConfirm.
        PermissionCheckUtils.getInstance().onRequestPermissionsResult(permissionSign, permissions, results);
    }

    /**
     * 保存游客信息（ID+校验码）到图片，方便玩家记住游客帐号的信息
     */
    public void saveGuestInfoToImage() {
        Bitmap bitmapBg = ResourcesUtil.GetBitmapByName(mActivity, ResourcesUtil.getDrawable("pd_sdk_save_image"));
        // When the background bitmap cannot be loaded, nothing is saved, yet the permission
        // callback still finishes the activity.
        if (bitmapBg != null) {
            Code code = new Code();

            String gameName = mActivity.getString(ResourcesUtil.getString("app_name"));
            // Falls back to the pd_sdk_obvanix_game string when the app_name string is empty.
            if (TextUtils.isEmpty(gameName)) {
                gameName = mActivity.getString(ResourcesUtil.getString("pd_sdk_obvanix_game"));
            }

            // The image is drawn from the fields stored by doShowSaveImageConfirm, so it shows the
            // id and recode of the latest registration.
            Bitmap newBitmap = code.createBitmap(guestUID, bitmapBg, guestRecode, gameName);
            saveImageToGallery(mActivity, newBitmap);
            // Only the background bitmap is recycled here, after newBitmap has been built and
            // saved from it.
            bitmapBg.recycle();
        }
    }

    /**
     * 保存bitmap到手机相册
     * @param context
     * @param bmp
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        //  首先保存图片
        File appDir = context.getExternalFilesDir("pd_cache");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The name is the current time in milliseconds, so saves made at different moments get
        // distinct files.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG quality 100 is the highest setting of Bitmap.compress.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //  其次把文件插入到系统图库
        try {
            // Inserts the saved file into the MediaStore with fileName as its title. It runs even
            // when the write above failed, in which case insertImage may throw the
            // FileNotFoundException caught below.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        //  最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    private void handleErrorCode(int code, String msg, Object t) {
        switch (code) {
            // Only this code gets its own branch, and that branch only logs. Every other code
            // falls to the empty default.
            case 10111106:
                PDLog.e("游戏需要激活,游客账号无法激活");
                break;

            default:
                break;
        }
    }

    // 验证页面的回调，拿到验证票据和校验随机数
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 10861 serves as both the request code and the success result code. Any other result
            // hides the HUD without registering again.
            if (requestCode == 10861) {
                // 符合校验通过，再走后续注册流程
                if (resultCode == 10861) {
                    // If data is null, this line throws; the exception is caught below and only
                    // printed, so no registration follows.
                    vertifyTicket = data.getStringExtra("vertify_ticket");
                    vertifyRand = data.getStringExtra("vertify_rand");
                    doRegisterGuest(isSaveImage);
                } else {
                    PDProgressHelper.getInstance().hideHud();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
