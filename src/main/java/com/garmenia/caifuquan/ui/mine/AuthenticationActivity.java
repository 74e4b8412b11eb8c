/*
 * Collects a real-name verification made of a name, an ID number and three cropped photos. Each
 * photo button records which slot was tapped and opens a chooser between gallery and camera. The
 * crop handler uses that recorded id to put the image into the matching preview and bitmap field.
 * Submit checks all five inputs, compresses each bitmap to its own cache file and starts three
 * uploads; whichever upload completes last finds the other two URLs already set and posts the form
 * with all three. A successful post marks the user as under review and swaps the form for a sent
 * notice, which is also shown at startup if the user is already in that state.
 */
package com.garmenia.caifuquan.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.CosTools;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class AuthenticationActivity extends BaseCommonAcitivty {
    private EditText nameText, identifyText;
    private Button positiveBtn, negativeBtn, scBtn;
    private Button submitBtn;
    private TextView sendedText;
    private LinearLayout editLayout;
    private ImageView positiveImage, negativeImage, scImage;
    private Bitmap positiveBitmap, negativeBitmap, scBitmap;
    /**
     * URLs returned by the upload for each slot; submit clears all three, and the form is posted
     * only once all three are non-empty.
     */
    private String positiveUrl, negativeUrl, scUrl;
    private Bitmap tempBitmap;
    private Dialog takePicDialog;
    private CropParams mCropParams;
    /**
     * Fixed file names in the picture cache directory, one per slot, so each resubmit writes over
     * the same files.
     */
    private String positivePath, negativePath, scPath;
    /**
     * Id of the last tapped photo button; onPhotoCropped reads it when the crop returns, so
     * tapping another button before then sends the result to the new slot.
     */
    private int clickBtnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        mCropParams = new CropParams();
        positivePath = FileCacheUtil.getInstance().getPicCacheDir() + "positive.png";
        negativePath = FileCacheUtil.getInstance().getPicCacheDir() + "negative.png";
        scPath = FileCacheUtil.getInstance().getPicCacheDir() + "scimage.png";
        initTitleView();
        initView();
    }

    @Override
    protected void initView() {
        editLayout = (LinearLayout) findViewById(R.id.editLayout);
        nameText = (EditText) findViewById(R.id.name);
        identifyText = (EditText) findViewById(R.id.identity);
        positiveBtn = (Button) findViewById(R.id.takephoto1);
        negativeBtn = (Button) findViewById(R.id.takephoto2);
        scBtn = (Button) findViewById(R.id.takephoto3);
        sendedText = (TextView) findViewById(R.id.sendedText);
        positiveImage = (ImageView) findViewById(R.id.positiveImage);
        negativeImage = (ImageView) findViewById(R.id.negativeImage);
        scImage = (ImageView) findViewById(R.id.scImage);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        scBtn.setOnClickListener(this);

        // A user already in the in-review state sees only the sent notice instead of the form.
        if (MyApplication.getApplication().getUserBean().getIsauth() == UserBean.ISAUTH_ING) {
            editLayout.setVisibility(View.GONE);
            sendedText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleView() {
        if (isShowToolBar()) {
            toolbar.setTitle("实名认证");
        }
    }

    @Override
    protected void click(View view) {
        switch (view.getId()) {
            case R.id.takephoto1:
                showTakePhotoDialog();
                clickBtnId = R.id.takephoto1;
                break;
            case R.id.takephoto2:
                showTakePhotoDialog();
                clickBtnId = R.id.takephoto2;
                break;
            case R.id.takephoto3:
                showTakePhotoDialog();
                clickBtnId = R.id.takephoto3;
                break;

            case R.id.submitBtn:
                // Trimmed name and ID must be non-empty and all three bitmaps must exist;
                // otherwise a toast asks the user to complete the information.
                if (TextUtils.isEmpty(nameText.getText().toString().trim())
                        || TextUtils.isEmpty(identifyText.getText().toString().trim()) || positiveBitmap == null
                        || negativeBitmap == null || scBitmap == null) {
                    ToastUtil.toastL(getApplicationContext(), "请填写完成信息");
                    return;
                }

                // 上传三张图片
                try {
                    // Clearing the URLs first means the completion checks in the upload callbacks
                    // see only this round's results.
                    positiveUrl = null;
                    negativeUrl = null;
                    scUrl = null;
                    showLoadingDialog("上传中...");
                    // Types 0, 1 and 2 tell the shared callback which URL field to fill. An
                    // IOException while preparing a file skips the remaining uploads and closes
                    // the loader, but uploads already started keep running.
                    avatarUpload(positiveBitmap,positivePath ,0);
                    avatarUpload(negativeBitmap, negativePath, 1);
                    avatarUpload(scBitmap,scPath ,2);

                } catch (IOException e) {
                    e.printStackTrace();
                    dismissLoadingDialog();
                    ToastUtil.toastL(getApplicationContext(), "上传失败");
                }
                break;
            default:
                break;
        }
    }

    private void showTakePhotoDialog() {
        // The dialog is built once and reused; its first listener opens the gallery and the second
        // opens the camera.
        if (takePicDialog == null) {
            takePicDialog = DialogUtil.getTakePhotoDialog(this, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (takePicDialog != null && takePicDialog.isShowing()) {
                        takePicDialog.dismiss();
                    }

                    // Any cached crop file at mCropParams.uri is cleared before each pick; the
                    // gallery and camera paths share that uri.
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_GALLERY_2);
                }
            }, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The camera opens only when camera permission is granted; otherwise the
                    // dialog stays open and a toast asks the user to allow it.
                    if (PermissionUtils.checkCameraPermission(AuthenticationActivity.this)) {
                        if (takePicDialog != null && takePicDialog.isShowing()) {
                            takePicDialog.dismiss();
                        }
                        CropHelper.clearCachedCropFile(mCropParams.uri);
                        Intent intentt = CropHelper.buildCaptureIntent(mCropParams.uri);
                        startActivityForResult(intentt, CropHelper.REQUEST_CAMERA_2);
                    } else {
                        ToastUtil.toasts(AuthenticationActivity.this,"请先允许访问相机权限");
                    }
                }
            });
        }
        takePicDialog.show();
    }

    /**
     * Writes the bitmap to filePath and uploads it under "auth" through CosTools; throws
     * IOException if the file cannot be created.
     */
    private void avatarUpload(Bitmap bitmap, String filePath, final int type) throws IOException {
        File file = new File(filePath);
        // An existing non-empty file is deleted and recreated, and any other file is simply
        // created; deleteOnExit then asks for removal when the VM exits.
        if (file.exists() && file.length() > 0) {
            file.delete();
            file.createNewFile();
        } else {
            file.createNewFile();
        }
        file.deleteOnExit();
        ImageTools.compressBmpToFile(bitmap, file);

        //cos
        CosTools.getInstance().uploadFile(file.getAbsolutePath(), "auth", new CosTools.UpLoadListener() {
            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                synchronized(this) {
                    // Each branch stores its own URL and then checks the other two. For example,
                    // if the front and third photos have already returned, the back photo's type 1
                    // result finds both set and calls httpRequest.
                    if (type == 0) {
                        positiveUrl = content;
                        if (!TextUtils.isEmpty(scUrl) && !TextUtils.isEmpty(negativeUrl)) {
                            httpRequest();
                        }
                    } else if (type == 1) {
                        negativeUrl = content;
                        if (!TextUtils.isEmpty(scUrl) && !TextUtils.isEmpty(positiveUrl)) {
                            httpRequest();
                        }
                    } else if (type == 2) {
                        scUrl = content;
                        if (!TextUtils.isEmpty(negativeUrl) && !TextUtils.isEmpty(positiveUrl)) {
                            httpRequest();
                        }
                    }
                }
            }

            @Override
            public void onFail(String errorMsg) {
                super.onFail(errorMsg);
                // A failed upload shows the error and closes the loader. The other uploads are not
                // cancelled, and no post is sent because that slot's URL stays empty.
                ToastUtil.toasts(getApplicationContext(), errorMsg);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Posts the trimmed name, the ID number and the three uploaded URLs to rnameauthUrl.
     */
    private void httpRequest() {
        List<Param> requestParams = new ArrayList<>();
        requestParams.add(new Param("username", nameText.getText().toString().trim()));
        requestParams.add(new Param("idcardno", identifyText.getText().toString().trim()));
        requestParams.add(new Param("fcimgurl", positiveUrl));
        requestParams.add(new Param("bcimgurl", negativeUrl));
        requestParams.add(new Param("scimgurl", scUrl));

        HttpUtils.postAsyn(HttpUrls.rnameauthUrl, CommonHttpParams.getSortParams(requestParams),
                new ResultCallback<ResultBean<JsonObject>>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Clears the front and back URLs and closes the loading dialog.
                        positiveUrl = null;
                        negativeUrl = null;
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtil.toastL(getApplicationContext(), e.getMessage());
                    }

                    @Override
                    public void onResponse(ResultBean<JsonObject> response) {
                        try {
                            // Result 1 marks the shared application user as in review and hides
                            // the form; any other result, or an exception, falls through to the
                            // failure toast.
                            if (response.getResult() == 1) {
                                MyApplication.getApplication().getUserBean().setIsauth(UserBean.ISAUTH_ING);
                                editLayout.setVisibility(View.GONE);
                                sendedText.setVisibility(View.VISIBLE);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ToastUtil.toastL(getApplicationContext(), "上传失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CropHelper matches the request code and reports back through cropHandler.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    /**
     * 当裁剪之后回调的handle
     */
    private CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
            // The decoded bitmap is shown in the preview. An immutable copy is kept as the upload
            // source, so the stored bitmap is a separate object from the one shown.
            tempBitmap = CropHelper.decodeUriAsBitmap(getApplicationContext(), uri);
            if (tempBitmap != null) {
                if (clickBtnId == R.id.takephoto1) {
                    positiveImage.setImageBitmap(tempBitmap);
                    positiveBitmap = tempBitmap.copy(tempBitmap.getConfig(), false);
                } else if (clickBtnId == R.id.takephoto2) {
                    negativeImage.setImageBitmap(tempBitmap);
                    negativeBitmap = tempBitmap.copy(tempBitmap.getConfig(), false);
                } else if (clickBtnId == R.id.takephoto3) {
                    scImage.setImageBitmap(tempBitmap);
                    scBitmap = tempBitmap.copy(tempBitmap.getConfig(), false);
                }
            }
        }

        @Override
        public void onCropCancel() {
            Logger.d(TAG, "Crop canceled!");
        }

        @Override
        public void onCropFailed(String message) {
            // The failure toast appends the helper's message.
            Toast.makeText(getApplicationContext(), "获取照片失败:" + message, Toast.LENGTH_LONG).show();
        }

        @Override
        public CropParams getCropParams() {
            // Returns the same mCropParams whose uri was used to build the pick intents.
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return AuthenticationActivity.this;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the temporary bitmap and the front and back bitmaps, then drops the references.
        if (tempBitmap != null) {
            tempBitmap.recycle();
            tempBitmap = null;
        }
        if (positiveBitmap != null) {
            positiveBitmap.recycle();
            positiveBitmap = null;
        }
        if (negativeBitmap != null) {
            negativeBitmap.recycle();
            negativeBitmap = null;
        }
    }
}
