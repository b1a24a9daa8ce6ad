/*
 * Runs an identity check screen: the user accepts a terms notice once, photographs both sides of
 * an ID card, and a chain of server requests then verifies the person. Captured images are stored
 * as bytes in static fields on PriderexAuthSDK, and verfyIdCard reads them to submit an OCR
 * request. A successful OCR fills the name, number and validity text and reveals the next button.
 * btnNext submits a name/ID check whose success opens a liveness activity; that activity's result
 * triggers a face comparison, whose outcome goes to PriderexAuthSDK.authCallback or to
 * LFBankcardActivity before this activity finishes. Every request goes through one RequestManager,
 * and the two response callbacks tell them apart by comparing the returned object with the stored
 * request fields.
 */
package cn.priderex.authsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.FaceCompareRequest;
import cn.priderex.authsdk.http.request.IdCardOcrRequest;
import cn.priderex.authsdk.http.request.IdVerifyRequest;
import cn.priderex.authsdk.http.request.VideoUploadRequest;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.NetWorkUtils;
import cn.priderex.authsdk.util.ResourceHelper;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.util.ToasterUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开始认证
 */
public class BeginAuthenticationActivity extends TemplatedActivity implements HttpRequestListener {
    private Handler handler = new Handler();
    private Button verifyIdButton;
    private Button nextButton;
    private Button agreeButton;
    private RelativeLayout tipsLayout;
    private TextView tipsText;
    private CheckBox agreementCheckBox;
    private ImageView backImageView;
    private ImageView frontImageView;
    /**
     * Each request field holds the most recent request of its kind. Responses are matched by
     * reference, so replacing a field before its response arrives leaves that response matching no
     * branch.
     */
    private IdCardOcrRequest imageVerifyRequest;
    private IdVerifyRequest nameIdRequest;
    /**
     * Holds the face comparison request submitted after the liveness step.
     */
    private FaceCompareRequest bankCardRequest;
    private TextView nameText;
    private TextView cardNoText;
    private TextView cardDateText;
    /**
     * Filled from the OCR result, then passed to the face comparison and to LFBankcardActivity.
     */
    private String userName;
    private String idCardNumber;
    private View retryTipsText;
    private VideoUploadRequest videoUploadRequest;

    //人脸检测相关
    public static int defaultLivenessType = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("pgsauth_beginauth_layout"));
        // The activity is passed twice: once as the Context and once as the HttpRequestListener,
        // so responses arrive at onHttpRequestSuccess and onHttpRequestError.
        requestManager = new RequestManager(this, this);
        requestRequiredPermissions();
        initViews();
        // Must follow initViews, because it colours buttons that initViews looks up.
        applyTheme();
        // Starts fetching the OCR access token that startOcrCamera later reads back through
        // OCR.getInstance().getToken().
        initOcr();
    }

    /**
     * 申请尚未授予的权限
     */
    private void requestRequiredPermissions() {
        // Collects only the permissions not yet granted and asks for them in a single call under
        // request code 100. Nothing is requested when all four are already held.
        List<String> list = new ArrayList<>();
        if(ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            list.add(Manifest.permission.CAMERA);
        }
        if(list.size() > 0) {
            String[] permission = new String[list.size()];
            list.toArray(permission);
            ActivityCompat.requestPermissions(this, permission, 100);
        }
    }

    private void applyTheme() {
        // The colours are read from static fields on PriderexAuthSDK once per creation, so they
        // must be set before this activity starts to take effect.
        this.setTitle("身份证识别");
        titleBar.setBackgroundColor(PriderexAuthSDK.titleBarColor);
        titleText.setTextColor(PriderexAuthSDK.titleTextColor);
        verifyIdButton.setBackgroundColor(PriderexAuthSDK.buttonColor);
        nextButton.setBackgroundColor(PriderexAuthSDK.buttonColor);
        verifyIdButton.setTextColor(PriderexAuthSDK.buttonTextColor);
        nextButton.setTextColor(PriderexAuthSDK.buttonTextColor);
    }

    //初始化
    private void initViews() {
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox);
        agreeButton = (Button) findViewById(R.id.btn_agree);
        verifyIdButton = (Button) findViewById(R.id.btn_ver_id);
        tipsLayout = (RelativeLayout) findViewById(R.id.tips_layout);
        // Consuming every touch on the tips overlay keeps taps from reaching the views beneath it
        // while the notice is shown.
        tipsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        agreeButton.setEnabled(false);
        // Keeps the agree button's enabled state equal to the checkbox state, so agree() can only
        // run after the box is ticked.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (agreementCheckBox.isChecked()) {
                    agreeButton.setEnabled(true);
                } else {
                    agreeButton.setEnabled(false);
                }
            }
        });

        // The notice shows until agree() stores its flag. After that, later launches go straight
        // to the ID verify button.
        if (isTipsAgreed()) {
            tipsLayout.setVisibility(View.GONE);
            verifyIdButton.setVisibility(View.VISIBLE);
        } else {
            tipsLayout.setVisibility(View.VISIBLE);
            verifyIdButton.setVisibility(View.GONE);
        }

        tipsText = (TextView) findViewById(R.id.tv_tips3);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.priderex_tips));
        // Characters 27 to 31 of priderex_tips become a link; this depends on that string's length
        // and wording, and it throws if the text is shorter than 31 characters.
        spannableString.setSpan(new URLSpan(SDKConfig.serverUrl + "/static/laws.html"), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xff217be3), 27, 31, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsText.setText(spannableString);
        tipsText.setMovementMethod(LinkMovementMethod.getInstance());

        backImageView = (ImageView) findViewById(R.id.img_id_back);
        frontImageView = (ImageView) findViewById(R.id.img_id_front);
        nameText = (TextView) findViewById(R.id.tv_name);
        cardNoText = (TextView) findViewById(R.id.tv_cardNo);
        cardDateText = (TextView) findViewById(R.id.tv_cardDate);
        // The retry tip and the next button stay hidden until an OCR response returns both a name
        // and an ID number.
        retryTipsText = (TextView) findViewById(R.id.tv_re_tips);
        nextButton = (Button) findViewById(R.id.btn_next);
        retryTipsText.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Submits the front and back card images as an IdCardOcrRequest. Hiding the next button keeps
     * btnNext, which reads imageVerifyRequest's result, out of reach until the new response
     * arrives.
     */
    private void requestFaceVerify(byte[] frontPic, byte[] backPic) {
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setMessage("获取身份信息中…");
            processDialog.show();
        }
        nextButton.setVisibility(View.GONE);
        imageVerifyRequest = new IdCardOcrRequest(frontPic, backPic);
        requestManager.submitRequest(imageVerifyRequest);
    }

    private void requestIdCardCheck(String name, String cardNo) {
        if (!isFinishing() && processDialog != null && !processDialog.isShowing()) {
            processDialog.setMessage("校验身份信息中…");
            processDialog.show();
        }
        // The constructor takes the card number first and the name second.
        nameIdRequest = new IdVerifyRequest(cardNo, name);
        requestManager.submitRequest(nameIdRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 600 and 601 are the front and back camera captures started by startOcrCamera, and 802 is
        // the liveness activity. For 802, only result code 2008 leads to the face comparison,
        // which uses PriderexAuthSDK.faceImage. Any other result, or a cancelled capture, does
        // nothing here.
        switch (requestCode) {
            case 600:
            case 601:
                if(resultCode == Activity.RESULT_OK) {
                    // The camera activity returns the saved file path under the "imagePath" extra.
                    handleCapturedImage(requestCode, data.getStringExtra("imagePath"));
                }
                break;
            case 802:
                if (resultCode == 2008) {
                    requestBankCardVerify(this.userName, this.idCardNumber, PriderexAuthSDK.faceImage);
                }
                break;
        }
    }

    private void handleCapturedImage(int imageType, final String imagePath) {
        switch (imageType) {
            case 600://身份证正面照
                // Decoding runs on a new thread, and only the ImageView update is posted to the UI
                // thread. The bytes are stored before the preview is posted, so once a side's
                // preview shows, its bytes are ready for verfyIdCard.
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap bitmap = ImgUtil.decodeBitmap(imagePath);
                            PriderexAuthSDK.idCardFrontImage = SDKUtil.bitmapToBytes(bitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    frontImageView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    }).start();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
            case 601://身份证反面照
                try {

                    // Same pattern as the front side, writing idCardBackImage and the back
                    // preview.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final Bitmap backBitmap = ImgUtil.decodeBitmap(imagePath);
                            PriderexAuthSDK.idCardBackImage = SDKUtil.bitmapToBytes(backBitmap);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    backImageView.setImageBitmap(backBitmap);
                                }
                            });
                        }
                    }).start();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void verfyIdCard(View view) {
        // Both sides must be captured first. If either array is null, a prompt is shown and no
        // request is sent.
        if (PriderexAuthSDK.idCardFrontImage != null && PriderexAuthSDK.idCardBackImage != null) {
            requestFaceVerify(PriderexAuthSDK.idCardFrontImage, PriderexAuthSDK.idCardBackImage);
        } else {
            showToastSafely("请先获取身份证正反面照片");
        }
    }

    @Override
    public void onHttpRequestSuccess(ApiRequest request, int seq) {
        // The progress dialog is dismissed for every response before the response is matched to
        // its request.
        if(processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        if (imageVerifyRequest == request) {
            int status = imageVerifyRequest.getStatus();
            // Status 0 means success. The validity text joins validateFrom and validateTo with a
            // hyphen, so "A" and "B" show as "A-B". The next step is offered only when both the
            // name and the number are non-empty.
            if (0 == status) {
                userName = imageVerifyRequest.getResult().getString("name");
                idCardNumber = imageVerifyRequest.getResult().getString("idcard");
                nameText.setText(userName);
                cardNoText.setText(idCardNumber);
                cardDateText.setText(imageVerifyRequest.getResult().getString("validateFrom") + "-" + imageVerifyRequest.getResult().getString("validateTo"));

                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(idCardNumber)) {//可以得到结果
                    retryTipsText.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    showToastSafely("身份证信息识别失败，请重拍");
                }
            }  else if (status == 10023) {
                Toast.makeText(this, imageVerifyRequest.getErrorMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, imageVerifyRequest.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
            // Only capturedImage is cleared after an OCR response. The card images stay until the
            // name/ID check answers, so a failed recognition can be resent without new photos.
            PriderexAuthSDK.capturedImage = null;
        } else if(nameIdRequest == request) {
            // On success with a network connection, this launches the liveness activity under
            // request code 802, which onActivityResult handles. Without a network, only a message
            // appears and the screen stays open. A failed check reports -1 with the server message
            // and finishes.
            if(nameIdRequest.getStatus() == 0) {
                if (NetWorkUtils.isNetworkConnected(this)) {
                    FaceLivenessTypeHelper helper = new FaceLivenessTypeHelper();
                    helper.setTypes(FaceLivenessTypeHelper.resolveTypes(defaultLivenessType));
                    Intent intent = new Intent(this, OfflineFaceLivenessActivity.class);
                    intent.putExtra("data", helper);
                    startActivityForResult(intent, 802);
                } else {
                    ToasterUtil.showMessage(this, null, "网络未连接");
                }

            } else {
                if (PriderexAuthSDK.authCallback != null) {
                    PriderexAuthSDK.authCallback.onAuthenticationFailed(-1, nameIdRequest.getErrorMessage());
                }
                finish();
            }
            // The card images are cleared after any name/ID response, so a new OCR request needs
            // fresh photos.
            PriderexAuthSDK.idCardFrontImage = null;
            PriderexAuthSDK.idCardBackImage = null;
        } else if (bankCardRequest == request) {
            // On success, a nextStep of "bankcardverify" opens LFBankcardActivity. Any other
            // value, including null, counts as finished success. The "" + prefix turns a null name
            // or number into the text "null".
            if (bankCardRequest.getStatus() == 0) {
                //根据下一步标识来跳转
                if(!"bankcardverify".equals(bankCardRequest.getNextStep())) {
                    if(PriderexAuthSDK.authCallback != null) {
                        PriderexAuthSDK.authCallback.onAuthenticationSuccess();
                    }
                } else {
                    Intent i = new Intent(this, LFBankcardActivity.class);
                    i.putExtra("idcardname", "" + userName);
                    i.putExtra("idcardno", "" + idCardNumber);
                    startActivity(i);
                }

            } else {
                if (PriderexAuthSDK.authCallback != null) {
                    PriderexAuthSDK.authCallback.onAuthenticationFailed(-1, bankCardRequest.getErrorMessage());
                }
            }
            // All three images are cleared and the activity finishes, whatever the outcome.
            PriderexAuthSDK.idCardBackImage = null;
            PriderexAuthSDK.idCardFrontImage = null;
            PriderexAuthSDK.faceImage = null;
            finish();
        } else if (videoUploadRequest == request) {
            //上传成功
            if (videoUploadRequest.getStatus() == 0) {

                Log.i("checkVideoRequest", "upload video success");
                if (PriderexAuthSDK.videoPath != null && new File(PriderexAuthSDK.videoPath).exists()) {
                    new File(PriderexAuthSDK.videoPath).delete();
                }

            } else {
                Log.i("checkVideoRequest", videoUploadRequest.getErrorMessage());
            }
        }
    }

    @Override
    public void onHttpRequestError(ApiRequest request, int seq) {
        if(processDialog != null && processDialog.isShowing()) {
            processDialog.dismiss();
        }
        // An OCR failure only dismisses the dialog, so the screen stays open for another attempt.
        if (imageVerifyRequest == request) {

        } else if (nameIdRequest == request || bankCardRequest == request) {
            if (PriderexAuthSDK.authCallback != null) {
                PriderexAuthSDK.authCallback.onAuthenticationFailed(-1, "网络请求失败");
            }
            finish();
        }

        // Failures of the name/ID check and face compare end the flow through the callback; all are logged.
        Log.i("onHttpRequestError", "code is " + seq + "request is " + request.getClass().getCanonicalName());
    }

    //不同意
    public void unAgree(View view) {
        finish();
    }

    //同意
    public void agree(View view) {
        // commit() writes synchronously, so isTipsAgreed sees the flag on the next launch. The
        // file name and key must match those in isTipsAgreed.
        SharedPreferences sharedPreferences = getSharedPreferences("priderex_shared_name", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            sharedPreferences.edit().putBoolean("priderex_tips_key", true).commit();
        }
        tipsLayout.setVisibility(View.GONE);
        verifyIdButton.setVisibility(View.VISIBLE);
    }

    private boolean isTipsAgreed() {
        // Returns false when agree() has never stored the flag.
        SharedPreferences sharedPreferences = getSharedPreferences("priderex_shared_name", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            return sharedPreferences.getBoolean("priderex_tips_key", false);
        }
        return false;
    }

    private void initOcr() {
        // The token arrives asynchronously, and onResult discards the returned string. The error
        // message is shown through showToast, which posts to the UI thread.
        OCR.getInstance().initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken result) {
                result.getAccessToken();
            }

            @Override
            public void onError(OCRError error) {
                showToast(error.getMessage());
            }
        }, getApplicationContext());
    }

    private void showToast(final String message) {
        // Posting through runOnUiThread lets this be called from callbacks on other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BeginAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void idOcrFront(View view) {
        // Checks the camera first. Request code 600 marks the front side, so onActivityResult
        // routes the image to the front preview.
        if (!CameraUtil.isCameraAvailable()) {
            showToastSafely(getResources().getString(R.string.priderex_openCamera));
        } else {
            startOcrCamera(600);
        }
    }

    public void startOcrCamera(int requestCode) {
        Intent intent = new Intent(BeginAuthenticationActivity.this, CameraActivity.class);
        // The camera saves its image to the path from OcrFileUtil.getOutputFile. Request code 601
        // selects "IDCardBack", and every other code selects "IDCardFront", so the same code comes
        // back to onActivityResult to pick the preview.
        intent.putExtra("outputFilePath",
                com.priderex.ocr.ui.util.OcrFileUtil.getOutputFile(getApplicationContext()).getAbsolutePath());
        if(requestCode == 601) {//反面
            intent.putExtra("contentType",
                    "IDCardBack");
        } else {
            intent.putExtra("contentType",
                    "IDCardFront");
        }
        // Passes the token fetched by initOcr, together with the nativeEnable flag.
        intent.putExtra("nativeToken", OCR.getInstance().getToken());
        intent.putExtra("nativeEnable", true);
        startActivityForResult(intent, requestCode);
    }

    public void idOcrBack(View view) {
        // Request code 601 routes the captured image to the back preview.
        if (!CameraUtil.isCameraAvailable()) {
            showToastSafely(getResources().getString(R.string.priderex_openCamera));
        } else {
            startOcrCamera(601);
        }
    }

    private void showToastSafely(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BeginAuthenticationActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void btnNext(View view) {
        // The dialog is already showing when requestIdCardCheck runs, so that method skips its own
        // message and this one stays.
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.setMessage("校验身份证信息");
            processDialog.show();
        }
        // Reads name and idcard again from the last OCR result instead of the userName and
        // idCardNumber fields. This needs a completed OCR request; the next button becomes visible
        // only after one returns both values.
        requestIdCardCheck(imageVerifyRequest.getResult().getString("name"), imageVerifyRequest.getResult().getString("idcard"));
    }

    private void requestBankCardVerify(String cardUser, String cardNo, byte[] headImage) {
        // Shows the dialog with whatever message it last carried, since no new one is set here.
        if (processDialog != null && !processDialog.isShowing()) {
            processDialog.show();
        }
        // Sends the OCR name, the card number and the face image bytes. The response is handled in
        // the bankCardRequest branch of onHttpRequestSuccess, or the matching branch of
        // onHttpRequestError.
        bankCardRequest = new FaceCompareRequest(cardUser, cardNo, headImage);
        requestManager.submitRequest(bankCardRequest);
    }
}
