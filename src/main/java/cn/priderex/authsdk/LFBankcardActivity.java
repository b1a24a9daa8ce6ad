package cn.priderex.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.callback.BankCardRecognizeCallBack;
import cn.priderex.authsdk.callback.BankCardResultCallBack;
import cn.priderex.authsdk.http.ApiRequest;
import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.http.request.BankCardCheckRequest;
import cn.priderex.authsdk.http.request.BankCardOcrRequest;
import cn.priderex.authsdk.http.request.BankCardRecognizeRequest;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.ResourceHelper;
import cn.priderex.authsdk.util.SDKUtil;

import com.priderex.ocr.ui.camera.CameraActivity;

/**
 * The bank-card step, opened after the face compare when the server names "bankcardverify" as
 * the next step, with the extras "idcardname" and "idcardno": the card's picture, its number read
 * and shown to confirm, the picture filed with the transaction, then the number checked against
 * the holder's name and ID number; the outcome goes to PriderexAuthSDK.authCallback.
 */
public class LFBankcardActivity extends TemplatedActivity implements HttpRequestListener,
        BankCardRecognizeCallBack, BankCardResultCallBack {
    private ImageView bankCardImageView;
    private TextView nameText;
    private TextView cardNoText;
    private Button confirmButton;
    private byte[] bankCardImage;
    private BankCardRecognizeRequest recognizeRequest;
    private BankCardOcrRequest ocrRequest;
    private BankCardCheckRequest checkRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getInstance(this).getLayoutId("pgsauth_bankcard_layout"));
        requestManager = new RequestManager(this, this);
        bankCardImageView = (ImageView) findViewById(R.id.img_bankcard);
        nameText = (TextView) findViewById(R.id.tv_name);
        cardNoText = (TextView) findViewById(R.id.tv_bankcardNo);
        confirmButton = (Button) findViewById(R.id.btn_confirm);
        // The card must be the holder's named on the ID card.
        nameText.setText(getIntent().getStringExtra("idcardname"));
        confirmButton.setVisibility(View.GONE);
        this.setTitle("银行卡识别");
        titleBar.setBackgroundColor(PriderexAuthSDK.titleBarColor);
        titleText.setTextColor(PriderexAuthSDK.titleTextColor);
        confirmButton.setBackgroundColor(PriderexAuthSDK.buttonColor);
        confirmButton.setTextColor(PriderexAuthSDK.buttonTextColor);
    }

    public void bankCardOcr(View view) {
        if (!CameraUtil.isCameraAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, CameraActivity.class);
            intent.putExtra("outputFilePath",
                    com.priderex.ocr.ui.util.OcrFileUtil.getOutputFile(getApplicationContext()).getAbsolutePath());
            intent.putExtra("contentType", "bankCard");
            startActivityForResult(intent, 700);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 700 is the card's picture from CameraActivity, with an "imagePath" extra.
        if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
            final String imagePath = data.getStringExtra("imagePath");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = ImgUtil.decodeBitmap(imagePath);
                    final byte[] image = SDKUtil.bitmapToBytes(bitmap);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bankCardImage = image;
                            bankCardImageView.setImageBitmap(bitmap);
                            confirmButton.setVisibility(View.GONE);
                            if (!isFinishing() && !processDialog.isShowing()) {
                                processDialog.setMessage("识别银行卡中…");
                                processDialog.show();
                            }
                            recognizeRequest = new BankCardRecognizeRequest(image);
                            requestManager.submitRequest(recognizeRequest);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onBankCardRecognized(BankCardOCRInfo bankCardOCRInfo, int resultCode, String errorMessage) {
        if (resultCode != 0) {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        } else if (bankCardOCRInfo == null || TextUtils.isEmpty(bankCardOCRInfo.getCardNo())) {
            Toast.makeText(this, "银行卡识别失败，请重拍", Toast.LENGTH_SHORT).show();
        } else {
            cardNoText.setText(bankCardOCRInfo.getCardNo());
            confirmButton.setVisibility(View.VISIBLE);
        }
    }

    //确认卡号
    public void confirmCardNo(View view) {
        if (!processDialog.isShowing()) {
            processDialog.setMessage("校验银行卡信息中…");
            processDialog.show();
        }
        ocrRequest = new BankCardOcrRequest(bankCardImage);
        requestManager.submitRequest(ocrRequest);
    }

    @Override
    public void onHttpRequestSuccess(ApiRequest request, int seq) {
        if (recognizeRequest == request) {
            processDialog.dismiss();
            onBankCardRecognized(recognizeRequest.getOcrInfo(), recognizeRequest.getStatus(), recognizeRequest.getErrorMessage());
        } else if (ocrRequest == request) {
            // The picture is on file with the transaction; the confirmed number is checked next.
            if (ocrRequest.getStatus() == 0) {
                checkRequest = new BankCardCheckRequest(cardNoText.getText().toString());
                requestManager.submitRequest(checkRequest);
            } else {
                processDialog.dismiss();
                onBankCardError(ocrRequest.getStatus(), ocrRequest.getErrorMessage());
            }
        } else if (checkRequest == request) {
            processDialog.dismiss();
            if (checkRequest.getStatus() == 0) {
                Bundle dataBundle = new Bundle();
                dataBundle.putString("cardno", cardNoText.getText().toString());
                onBankCardResult(bankCardImage, dataBundle);
            } else {
                onBankCardError(checkRequest.getStatus(), checkRequest.getErrorMessage());
            }
        }
    }

    @Override
    public void onHttpRequestError(ApiRequest request, int seq) {
        processDialog.dismiss();
        // Failures are only logged; the user may try again.
        Log.i("onHttpRequestError", "code is " + seq + "request is " + request.getClass().getCanonicalName());
    }

    @Override
    public void onBankCardResult(byte[] byteImage, Bundle dataBundle) {
        if (PriderexAuthSDK.authCallback != null) {
            PriderexAuthSDK.authCallback.onAuthenticationSuccess();
        }
        finish();
    }

    @Override
    public void onBankCardError(int resultCode, String errorMessage) {
        if (PriderexAuthSDK.authCallback != null) {
            PriderexAuthSDK.authCallback.onAuthenticationFailed(-1, errorMessage);
        }
        finish();
    }
}
