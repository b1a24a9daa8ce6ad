/*
 * Drives the personal-info screen. A dialog collects a name and ID number, and a shared background
 * executor compares them with the loaded data, which sets the edit flags that bound views observe.
 * Saving sends the edited fields as JSON to requestService under function 20009. When the reply
 * for that function arrives, the user is told the outcome and data is reloaded with a 6032
 * request. showVerifyDialog must run before verifyIdentity, and a save listener must be registered
 * before onSaveClick.
 */
package com.galrero.pbmobile.trade.personalinfo.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.databinding.PbPersonalInfoVerifyNameIdBinding;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalDataManager;
import com.galrero.pbmobile.trade.personalinfo.data.PersonalInfoBean;
import com.galrero.pbmobile.trade.personalinfo.data.VerifyBean;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnHandlerMsgListener;
import com.galrero.tradeModule.PbTradeRequestService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minidev.json.JSONObject;

public class Presenter implements OnHandlerMsgListener {

    /**
     * Created once in the constructor and reused for every showVerifyDialog call; only its content
     * view is replaced.
     */
    private final Dialog dialog;
    final Activity activity;
    final PersonalDataManager dataManager;
    final PbTradeRequestService requestService;
    final int moduleId;
    final int branchId;
    final int accountIdRequest;
    private OnSaveClicked saveListener;

    /**
     * Static and single-threaded, so verify and save tasks from every Presenter instance run one
     * at a time, in the order they were submitted.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Replaced on each showVerifyDialog call; verifyIdentity reads whichever instance is current.
     */
    VerifyBean verifyBean;

    public Presenter(Activity activity, PersonalDataManager dataManager,
                     PbTradeRequestService requestService, int moduleId, int branchId,
                     int accountIdRequest) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.ConfirmDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dataManager = dataManager;
        this.requestService = requestService;
        this.moduleId = moduleId;
        this.branchId = branchId;
        this.accountIdRequest = accountIdRequest;
    }

    /**
     * 显示验证身份的dialog
     */
    public void showVerifyDialog() {
        // Inflates a fresh layout and bean each time, so text typed into an earlier dialog is
        // never shown again.
        PbPersonalInfoVerifyNameIdBinding dialogBinding = DataBindingUtil.inflate(
                LayoutInflater.from(activity), R.layout.pb_personal_info_verify_name_id, null, false);
        verifyBean = new VerifyBean();
        dialogBinding.setVerifyBean(verifyBean);
        dialogBinding.setPresenter(this);
        dialog.setContentView(dialogBinding.getRoot());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Validates the dialog input on the calling thread, then defers the identity match to the
     * executor.
     */
    public void verifyIdentity() {

        String idCardNo = verifyBean.idCardNo.get();
        if (TextUtils.isEmpty(verifyBean.realName.get()) || TextUtils.isEmpty(idCardNo)) {
            Toast.makeText(activity, "请输入姓名和身份证", Toast.LENGTH_SHORT).show();
        } else if (idCardNo.length() < 18) {
            Toast.makeText(activity, "请输入正确的身份证", Toast.LENGTH_SHORT).show();
        } else {
            dialog.dismiss();
            Toast.makeText(activity, "正在验证", Toast.LENGTH_SHORT).show();
            // Clears all three flags first, so views leave any earlier verified or failed state
            // while the check is pending.
            dataManager.editState.submitting.set(false);
            dataManager.editState.verifyFailed.set(false);
            dataManager.editState.verifyPassed.set(false);
            executor.execute(() -> {
                try {
                    // The one-second delay runs before the comparison. An interrupt is only logged
                    // and the check still proceeds.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Exact, case-sensitive match against the values from loadFromJson. Both must be
                // equal for editing to unlock; a null loaded value never matches.
                if (verifyBean.realName.get().equals(dataManager.personalInfo.realName) &&
                        idCardNo.equals(dataManager.personalInfo.idCardNo)) {
                    dataManager.editState.verifyFailed.set(false);
                    dataManager.editState.verifyPassed.set(true);
                    dataManager.editState.submitting.set(true);
                } else {
                    // Toasts must be shown on the UI thread, so the failure message is posted
                    // there, while the flags are set from the executor thread.
                    activity.runOnUiThread(() -> Toast.makeText(activity, "身份信息验证失败", Toast.LENGTH_SHORT).show());
                    dataManager.editState.verifyFailed.set(true);
                    dataManager.editState.verifyPassed.set(false);
                    dataManager.editState.submitting.set(false);
                }
            });
        }

    }

    public void goBack() {
        activity.onBackPressed();
    }

    /**
     * 保存
     *
     * @param view v
     */
    public void onSaveClick(View view) {

        // Marks the screen as submitting and drops the verified state before any other step.
        dataManager.editState.submitting.set(true);
        dataManager.editState.verifyPassed.set(false);

        // Runs synchronously on the caller's thread before the request is queued. The call is
        // unguarded, so setOnSaveClickedListener must come first.
        saveListener.onSave();

        // Hides the soft keyboard using the activity's decor view window token.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        executor.execute(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            JSONObject json = new JSONObject();
            PersonalInfoBean personalInfo = dataManager.personalInfo;
            // Uses the same keys that loadFromJson reads. The five editable fields plus idType and
            // idCardNo are sent; accountId and realName are not.
            json.put("929", personalInfo.email.get());
            json.put("930", personalInfo.zipCode.get());
            json.put("414", personalInfo.address.get());
            json.put("281", personalInfo.phoneNumber.get());
            json.put("920", personalInfo.contactPhone.get());
            json.put("407", personalInfo.idType);
            json.put("310", personalInfo.idCardNo);
            String contentStr = json.toJSONString();
            // The return value is only checked for -1. The real result arrives later through
            // onDataAllReturn with function 20009.
            int nRet = requestService.WTRequest(moduleId, branchId, accountIdRequest, 20009, contentStr);
            // 完成修改，取消等待标志
            dataManager.editState.verifyFailed.set(true);
            dataManager.editState.verifyPassed.set(false);
            dataManager.editState.submitting.set(false);
            // On -1 the failure toast and a 6032 reload request are both posted to the UI thread.
            if (nRet == -1) {
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "修改用户信息失败", Toast.LENGTH_SHORT).show();
                    requestService.WTRequest(moduleId, branchId, accountIdRequest, 6032, "");
                });
            }
        });
    }

    @Override
    public boolean onPreProcessMsg(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Returns true for every message without inspecting any argument.
        return true;
    }

    @Override
    public void onDataRepReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataPush(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    @Override
    public void onDataAllReturn(JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
        // Reacts only to module 90002 and function 20009. A reqStatus of 0 or more counts as
        // success, and any negative value counts as failure.
        if (nModuleID != 90002) return;
        if (nFunctionID == 20009) {
            if (reqStatus >= 0) {
                Toast.makeText(activity, "修改完成", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, "修改信息失败", Toast.LENGTH_SHORT).show();
            }
            // Both outcomes reload the user info and reset the flags, so the screen leaves the
            // verified state either way.
            reloadUserInfo();
            dataManager.editState.verifyPassed.set(false);
            dataManager.editState.submitting.set(false);
            dataManager.editState.verifyFailed.set(true);
        }
    }

    private void reloadUserInfo() {
        // Nothing is requested when accountIdRequest is -1.
        if (accountIdRequest != -1) {
            requestService.WTRequest(moduleId, branchId, accountIdRequest, 6032, "");
        }
    }

    @Override
    public void onDataTimeOut(@Nullable JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jData, int nModuleID, int nReservID, int nFunctionID, int nIndex, int funRequestNo, int reqStatus) {

    }

    /**
     * Callback run by onSaveClick on the clicking thread before the save request is queued.
     */
    public interface OnSaveClicked {
        void onSave();
    }

    /**
     * Replaces any listener registered earlier.
     */
    public void setOnSaveClickedListener(OnSaveClicked saveListener) {
        this.saveListener = saveListener;
    }
}
