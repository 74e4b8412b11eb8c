/*
 * Shows the user's profile and lets each field be edited and saved. On creation initializeData
 * fetches the profile and fills the rows. Each row click opens a picker. The chosen value becomes
 * a small JSON text, and httpRequest sends it to the set endpoint. On success, httpRequest parses
 * that text again to update the matching view and the stored preference or application user bean.
 * Avatars follow a longer path: a gallery or camera intent returns through onActivityResult to
 * CropHelper and cropHandler. onPhotoCropped writes the cropped image to a file, uploads it
 * through CosTools, and then submits the returned small and large URLs through httpRequest.
 */
package com.garmenia.caifuquan.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.normelor.base.view.CircleImageView;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.bean.UserBean;
import com.garmenia.abase.bean.region.City;
import com.garmenia.abase.bean.region.Province;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.abase.views.timepicker.ProvinceView;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.ui.CosTools;
import com.garmenia.caifuquan.ui.ForgetPassActivity;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonActivity extends BaseCommonAcitivty {

    public static final int AREA_REQUEST_CODE = 0x0124;
    public static final int NAME_REQUEST_CODE = 0x0125;
    public static final int RESULT_CODE_SUCCESS = 0x00000099;//编辑个人信息保存成功
    public static final String EDIT_SELECT_KEY = "select_key";
    public static final String EDIT_INPUT_CONTENT = "input_content";

    /**
     * Built on the first avatar click and reused for later ones.
     */
    private Dialog takePicDialog;
    private final String fileType_image = "image";
    private CircleImageView circivAvatar;
    private RelativeLayout rlName, rlChangePassword, rlGender, rlAge, rlCity, rlSetPhone;
    private TextView tvNickName, tvGender, tvAge, tvCity;
    private RelativeLayout llAvatar;
    private UserBean userBean;
    /**
     * Holds the latest cropped image; any later successful submit, not only the avatar one, sets
     * it on the avatar view while it is non-null. It is recycled in onDestroy.
     */
    private Bitmap avatarBitmap;
    /**
     * One toast is reused, so a new message replaces the text of the one already showing instead
     * of queuing another.
     */
    private Toast mToast;
    /**
     * Created in onCreate; its uri is the crop target, cleared before each new pick and given to
     * the camera intent.
     */
    private CropParams mCropParams;
    private CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {
            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());

            // If decoding returns null, nothing is uploaded and no message is shown.
            avatarBitmap = CropHelper.decodeUriAsBitmap(EditPersonActivity.this, uri);

            if (avatarBitmap != null) {
                // Every crop writes to the same fixed file name in the picture cache directory,
                // overwriting the previous upload file.
                File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload.jpg");
                file.deleteOnExit();
                Map<String, String> param = new HashMap<>();
                param.put("filename", file.getName());

                // The bitmap must be compressed into the file before the upload reads it by path.
                ImageTools.compressBmpToFile(avatarBitmap, file);

                CosTools.getInstance().uploadAvatar(file.getAbsolutePath(), new CosTools.UpLoadListener() {

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(String samll, String large) {
                        super.onSuccess(samll,large);

                        // Both URLs go in one object, so a single submit stores both; the response
                        // handler reads smallavatar in its else-if chain and checks largeavatar
                        // separately.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("smallavatar", samll);
                            object.put("largeavatar", large);
                            httpRequest(object.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        // Upload failure shows the message and closes the loading dialog; the
                        // profile is not submitted.
                        ToastUtil.toasts(getApplicationContext(), msg);
                        dismissLoadingDialog();
                    }
                });

            }
        }

        @Override
        public void onCropCancel() {
            Logger.d(TAG, "Crop canceled!");
        }

        @Override
        public void onCropFailed(String message) {
            // A failed crop only shows a toast; avatarBitmap and the server stay unchanged.
            ToastUtil.toasts(getApplicationContext(), "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return EditPersonActivity.this;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person);
        // Must exist before any avatar click, because the pick listeners and getCropParams read
        // it.
        mCropParams = new CropParams();
        // Empty placeholder until the profile request replaces it with the server's data.
        userBean = new UserBean();
        initTitleView();
        // Views are looked up before initializeData, so its response can write into them.
        initView();
        initializeData();
    }

    @Override
    protected void initView() {

        rlName = (RelativeLayout) findViewById(R.id.rl_edit_name);
        rlGender = (RelativeLayout) findViewById(R.id.rl_edit_gender);
        rlChangePassword = (RelativeLayout) findViewById(R.id.rl_edit_password);
        rlAge = (RelativeLayout) findViewById(R.id.rl_edit_age);
        rlCity = (RelativeLayout) findViewById(R.id.rl_edit_city);
        rlSetPhone = (RelativeLayout) findViewById(R.id.rl_edit_phone);
        llAvatar = (RelativeLayout) findViewById(R.id.ll_edit_avatar);

        tvNickName = (TextView) findViewById(R.id.tv_edit_nick_name);
        tvGender = (TextView) findViewById(R.id.tv_edit_gender);
        tvAge = (TextView) findViewById(R.id.tv_edit_age);
        tvCity = (TextView) findViewById(R.id.tv_edit_city);

        circivAvatar = (CircleImageView) findViewById(R.id.circle_iv_edit_avatar);

        // The change-password row is made visible here, whatever the layout sets.
        rlChangePassword.setVisibility(View.VISIBLE);

        llAvatar.setOnClickListener(this);
        rlName.setOnClickListener(this);
        rlGender.setOnClickListener(this);
        rlAge.setOnClickListener(this);
        rlCity.setOnClickListener(this);
        rlChangePassword.setOnClickListener(this);
        rlSetPhone.setOnClickListener(this);
    }

    @Override
    protected void initTitleView() {

        if (isShowToolBar()) {
            toolbar.setTitle("个人资料");
        }
    }

    @Override
    protected void click(View view) {

        switch (view.getId()) {
            case R.id.ll_edit_avatar:

                // The first listener passed opens the gallery; the second opens the camera.
                if (takePicDialog == null) {
                    takePicDialog = DialogUtil.getTakePhotoDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (takePicDialog != null && takePicDialog.isShowing()) {
                                takePicDialog.dismiss();
                            }
                            // The previous crop file at the target uri is cleared before a new
                            // pick.
                            CropHelper.clearCachedCropFile(mCropParams.uri);
                            Intent intenti = CropHelper.buildFromGalleryIntent(mCropParams);
                            startActivityForResult(intenti, CropHelper.REQUEST_GALLERY);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without camera permission only a toast is shown and the dialog stays
                            // open.
                            if (PermissionUtils.checkCameraPermission(EditPersonActivity.this)) {
                                if (takePicDialog != null && takePicDialog.isShowing()) {
                                    takePicDialog.dismiss();
                                }
                                CropHelper.clearCachedCropFile(mCropParams.uri);
                                Intent intentt = CropHelper.buildCaptureIntent(mCropParams.uri);
                                startActivityForResult(intentt, CropHelper.REQUEST_CAMERA);
                            } else {
                                ToastUtil.toasts(EditPersonActivity.this, "请先允许访问相机权限");

                            }
                        }
                    });
                }
                takePicDialog.show(); // 显示Dialog
                break;

            case R.id.rl_edit_name:

                // The input dialog is prefilled with the current nickname; its callback receives a
                // TextView holding the entered text.
                DialogUtil.showConfirmInputDialog(this, "昵称", "请输入昵称", tvNickName.getText().toString(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (view instanceof TextView) {
                            String name = ((TextView) view).getText().toString().trim();
                            if (!TextUtils.isEmpty(name)) {
                                // JSONObject.quote escapes quotes and backslashes in the name, so
                                // the sent text stays valid JSON; a name that is empty after
                                // trimming sends nothing.
                                httpRequest("{name:" + JSONObject.quote(name) + "}");
                            }
                        }
                    }
                });
                break;

            case R.id.rl_edit_password:

                ForgetPassActivity.startActivity(this, "修改密码");
                break;

            case R.id.rl_edit_gender:
                selectSex();
                break;

            case R.id.rl_edit_age:
                DialogUtil.showDateDialog(this, "设置生日", tvAge, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view instanceof TextView) {
                            String datetime = ((TextView) view).getText().toString().trim();
                            if (!TextUtils.isEmpty(datetime)) {

                                // Expects yyyy-MM-dd; a ParseException is only printed and nothing
                                // is sent.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    Date date = sdf.parse(datetime);
                                    long birthdayMillis = date.getTime();
                                    Date currDate = new Date();
                                    long currMills = currDate.getTime();
                                    long dayMillis = 1000L * 24L * 60L * 60L;
                                    // Whole days since the birthday plus one. For a birthday 730
                                    // days back, days = 731. Division truncates toward zero, so a
                                    // birthday less than 24 hours ahead still gives days = 1 and
                                    // passes. A birthday at least 24 hours ahead gives days ≤ 0
                                    // and is rejected.
                                    long days = ((currMills - birthdayMillis) / dayMillis) + 1;

                                    if (days <= 0) {
                                        ToastUtil.toastL(getApplicationContext(), "生日不能大于当前日期");
                                        return;
                                    }

                                    // Counts 365-day years with no leap days: 731 / 365 gives 2.
                                    long year = days / 365;

                                    // The age text is set before the server replies, so it stays
                                    // changed even if the submit fails.
                                    tvAge.setText(year + "岁");

                                    httpRequest(String.format("{birthday:\"%s\"}", datetime));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
                break;

            case R.id.rl_edit_city:

                // A fresh array, so all three names given to ProvinceView are null.
                final String[] regions = new String[3];
                Province selectedProvince = new Province();
                selectedProvince.setName(regions[0]);
                City selectedCity = new City();
                selectedCity.setName(regions[1]);
                City selectedArea = new City();
                selectedArea.setName(regions[2]);

                final ProvinceView provinceView = new ProvinceView(this, selectedProvince, selectedCity, selectedArea, new ProvinceView.OnCompleteListener() {
                    @Override
                    public void onComplete(Province province, City city, City area) {
                        // Province, city and area are joined with single spaces and saved as one
                        // city value.
                        String address = province.getName() + " " + city.getName() + " " + area.getName();

                        httpRequest(String.format("{city:\"%s\"}", address));
                    }
                });
                provinceView.show();

                break;
        }
    }

    private void initializeData() {

        List<Param> requestparam = new ArrayList<Param>();

        // Sends no fields of its own; the empty list still goes through getSortParams before
        // posting.
        BcjmHttp.postAsyn(HttpUrls.searchVcardUrl, CommonHttpParams.getSortParams(requestparam), new ResultCallback<ResultBean<UserBean>>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast("获取个人资料失败!");
            }

            @Override
            public void onResponse(ResultBean<UserBean> response) {
                // Result 1 is success here; any other result, or null data, shows the same failure
                // toast.
                if (response.getResult() == 1){
                    if (response.getData() != null){
                        userBean = response.getData();
                        tvNickName.setText(userBean.getName());
                        // "male" in any letter case or "男" shows 男; any other value, including
                        // null, shows 女.
                        if ("male".equalsIgnoreCase(userBean.getSex()) || "男".equals(userBean.getSex())){
                            tvGender.setText("男");
                        }else {
                            tvGender.setText("女");
                        }
                        // An empty age or city shows "待完善" instead of a value.
                        tvAge.setText(TextUtils.isEmpty(userBean.getAge())? "待完善" : userBean.getAge() + "岁");
                        tvCity.setText(TextUtils.isEmpty(userBean.getCity())? "待完善" : userBean.getCity());

                        ImageLoader.getInstance().displayImage(userBean.getSmallavatar(), circivAvatar, ImageLoadOptions.getInstance().getAvatarOption());
                    }else {
                        showToast("获取个人资料失败!");
                    }
                }else {
                    showToast("获取个人资料失败!");
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to CropHelper, which passes gallery, camera and crop results
        // on to cropHandler.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    private void selectSex() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.dialog_select_sex, null);
        // Cancelable by back press or by touching outside, in which case nothing is submitted.
        final Dialog dialogSex = new Dialog(this, R.style.loading_dialog);
        dialogSex.setCancelable(true);
        dialogSex.setCanceledOnTouchOutside(true);
        // The dialog width is 80% of the screen width, taken from getDialogWidth.
        dialogSex.setContentView(outerView, new LinearLayout.LayoutParams(getDialogWidth(this), LinearLayout.LayoutParams.FILL_PARENT));
        dialogSex.show();

        ImageView ivMale = outerView.findViewById(R.id.iv_edit_sex_male);
        ImageView ivFemale = outerView.findViewById(R.id.iv_edit_sex_female);
        // The current choice is read from the gender text; anything other than "男" marks female.
        String sex = tvGender.getText().toString();
        if ("男".equals(sex)) {
            ivMale.setVisibility(View.VISIBLE);
            ivFemale.setVisibility(View.GONE);
        } else {
            ivFemale.setVisibility(View.VISIBLE);
            ivMale.setVisibility(View.GONE);
        }

        RelativeLayout rlMale = outerView.findViewById(R.id.rl_edit_sex_male);
        RelativeLayout rlFemale = outerView.findViewById(R.id.rl_edit_sex_female);

        rlMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the request, and the gender text changes only when the
                // submit succeeds.
                dialogSex.dismiss();
                httpRequest("{sex:\"男\"}");
            }
        });

        rlFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSex.dismiss();
                httpRequest("{sex:\"女\"}");
            }
        });
    }

    public static int getDialogWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For a 1080 px wide screen this gives (int) (1080 × 0.8) = 864 px.
        return (int) (metrics.widthPixels * 0.8);
    }

    @Override
    protected void showToast(final String content) {

        // Posted to the UI thread so the network callbacks can call it from any thread.
        runOnUiThread(new Runnable() {
            public void run() {

                if (mToast == null) {

                    // Made with the application context rather than this activity.
                    mToast = Toast.makeText(MyApplication.getInstance(), content, Toast.LENGTH_SHORT);

                } else {

                    mToast.setText(content);
                }
                mToast.show();
            }
        });
    }

    /**
     * Sends one JSON text under the "data" parameter, carrying one field per call, or both avatar
     * URLs together.
     */
    private void httpRequest(final String content) {

        List<Param> requestparam = new ArrayList<Param>();
        requestparam.add(new Param("data", content));

        BcjmHttp.postAsyn(HttpUrls.setVcardUrl, CommonHttpParams.getSortParams(requestparam), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                showToast("提交失败!");
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // On success the avatar view is refreshed first, then the field that was sent is
                // applied.
                if (response.getResult() == 1){

                    if (avatarBitmap != null) {
                        circivAvatar.setImageBitmap(avatarBitmap);
                    }
                    try {
                        // The sent content is parsed again to decide which view and stored value
                        // to update. Only the first matching key in this else-if order is applied;
                        // largeavatar comes with smallavatar and is stored as well.
                        JSONObject jsonObject = new JSONObject(content);

                        if (jsonObject.has("name")) {
                            String name = jsonObject.getString("name");
                            tvNickName.setText(name);
                            PreferenceUtils.setPrefString(EditPersonActivity.this, "nickname", name);

                        } else if (jsonObject.has("birthday")) {
                            String birthday = jsonObject.getString("birthday");
                            MyApplication.getApplication().getUserBean().setBirthday(birthday);

                        } else if (jsonObject.has("city")) {
                            String city = jsonObject.getString("city");
                            tvCity.setText(city);
                            MyApplication.getApplication().getUserBean().setCity(city);

                        } else if (jsonObject.has("sex")) {
                            String sex = jsonObject.getString("sex");
                            tvGender.setText(sex);
                            PreferenceUtils.setPrefString(EditPersonActivity.this, "user_sex", sex);

                        }else if (jsonObject.has("smallavatar")) {
                            String smallavatar = jsonObject.getString("smallavatar");
                            PreferenceUtils.setPrefString(EditPersonActivity.this, "small_avatar", smallavatar);
                        }
                        if (jsonObject.has("largeavatar")) {
                            String largeavatar = jsonObject.getString("largeavatar");
                            PreferenceUtils.setPrefString(EditPersonActivity.this, "large_avatar", largeavatar);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }else {
                    showToast("提交失败!");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the cropped bitmap's pixels when the screen is destroyed, and clears the reference
        // so it is not used again.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }


}
