/*
 * Collects a seller's account-opening details (name, ID number, bank card, region, phone, bank and
 * branch) and three photos: ID front, ID back and bank card. On start it loads any saved account
 * from the server into the form and, off the main thread, reads the bank list into the spinner.
 * Photo buttons set flag before opening a gallery/camera dialog, so the crop callback knows which
 * slot the image fills. Submitting checks the form, uploads only photos not yet uploaded through
 * CosTools, then posts the form (upLoadData) and, on success, the review request (SumitShenHe).
 * hasUpLoadPath links the photo picker, the upload loop and upLoadData.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
import com.normelor.base.util.ThreadUtils;
import com.normelor.base.util.ToastUtil;
import com.normelor.base.util.corp.CropHandler;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonFragment;
import com.garmenia.abase.utils.DialogUtil;
import com.garmenia.abase.utils.HttpUtils;
import com.garmenia.abase.utils.ImageLoadOptions;
import com.garmenia.abase.utils.PermissionUtils;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.MyApplication;
import com.garmenia.caifuquan.R;
import com.garmenia.caifuquan.bean.AccountBean;
import com.garmenia.caifuquan.bean.BankBean;
import com.garmenia.caifuquan.bean.region.City;
import com.garmenia.caifuquan.bean.region.Province;
import com.garmenia.caifuquan.bean.region.ProvinceCityView;
import com.garmenia.caifuquan.bean.region.RegionUtil;
import com.garmenia.caifuquan.ui.CosTools;
import com.garmenia.caifuquan.views.SearchDialog;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 填写开户信息
 */
public class AccountMessageFragment extends BaseCommonFragment {


    private ImageView ivCardz;
    private TextView tvZhihang;
    private Button btnNext;
    private RadioButton rbDuishi;
    private RadioButton rbDuigong;
    private EditText etKaifuName;
    private EditText etCardNum;
    private ImageView ivCardf;
    private ImageView ivYhk;
    private EditText etYhCardNum;
    private TextView tvKaifuarea;
    private EditText etTelphone;
    private TextView tvHeyue;
    private CheckBox cb_aggree;
    /**
     * Local file of the cropped ID-front photo, set only by the crop callback; empty until a photo
     * is picked, in which case the server URL in accountBean is used instead.
     */
    private String cardZPath;
    private String cardFPath;
    private String yhcardPath;

    private Dialog takePicDialog;
    private CropParams mCropParams;

    /**
     * Read from the "status" fragment argument (default 0); getArguments() must be non-null when
     * the fragment is created.
     */
    private int status = 0;
    /**
     * Saved account returned by getData(); null until that request succeeds, and while null every
     * check and parameter falls back to the local paths and preference values.
     */
    private AccountBean accountBean;
    private Context mContext;
    /**
     * Chosen province and city. They are created on first use by getData() or the region click,
     * and only their names are sent by upLoadData().
     */
    private Province currentPro;
    private City currentCit;
    private int flag = 0; //1-身份证正面照片  2-身份证反面照片  3-银行卡照片
    /**
     * Maps a photo key ("1", "2" or "3", the same keys as flag) to the URL CosTools returned for
     * it. Once a key is here, that photo is not uploaded again on later submits, until a new
     * photo is picked for it.
     */
    private HashMap<String, String> hasUpLoadPath = new HashMap<>(3);

    /**
     * Bank names shown by the spinner. The adapter is built on this same list, so the names added
     * later on the main thread appear in it.
     */
    private List<String> banks = new ArrayList<>();

    /**
     * Posts work from the bank-list thread back to the main thread, where the spinner and banks
     * may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Bank name sent as "bname". It is set to the first bank once the list loads, then to each
     * spinner selection; it stays "" if no list loads, which islegal() rejects.
     */
    private String selectBank = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        status = getArguments().getInt("status", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration done in initView(), so a destroyed fragment no longer receives
        // Message events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe()
    public void HandleUIEvent(Message message) {
        switch (message.what) {
            // 选择开户支行
            case 1001:
                String branchbank = (String) message.obj;
                tvZhihang.setText(branchbank);
                break;
        }
    }

    @Override
    protected void initView() {

        mContext = getActivity();
        mCropParams = new CropParams();

        // initView() may run more than once for the same instance, and EventBus does not allow
        // registering a subscriber twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (showTitleBar()) {
            titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
            titleBarView.setTitleText(" ");
        }
        ivCardz = baseView.findViewById(R.id.iv_cardz);
        baseView.findViewById(R.id.btn_cardz).setOnClickListener(this);
        ivCardf = baseView.findViewById(R.id.iv_cardf);
        baseView.findViewById(R.id.btn_cardf).setOnClickListener(this);
        rbDuishi = baseView.findViewById(R.id.rb_duishi);
        rbDuigong = baseView.findViewById(R.id.rb_duigong);
        ivYhk = baseView.findViewById(R.id.iv_yhk);
        baseView.findViewById(R.id.btn_yhk).setOnClickListener(this);
        tvKaifuarea = baseView.findViewById(R.id.tv_kaifuarea);
        tvYh = baseView.findViewById(R.id.tv_yh);
        tvYh.setPrompt("银行列表");

        // The bank list is read off the main thread. The names, the adapter and the first bank as
        // default are then set through the main-looper handler, along with the saved account's
        // bank if that answer came first. If the list is null or empty, no adapter is set and
        // selectBank stays "".
        ThreadUtils.getInstance().excute(new Runnable() {
            @Override
            public void run() {
                List<BankBean> list = RegionUtil.getInstance(getContext()).getBankBeanList();
                if (list != null && list.size() > 0) {
                    final List<String> names = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        names.add(list.get(i).getBank());
                    }
                    // The adapter is created here but attached on the main thread, after banks has
                    // been filled from names.
                    final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.item_textview, R.id.tv_kh, banks);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            banks.addAll(names);
                            tvYh.setAdapter(arrayAdapter);
                            selectBank = banks.get(0);
                            if (accountBean != null && banks.contains(accountBean.getBname())) {
                                tvYh.setSelection(banks.lastIndexOf(accountBean.getBname()));
                            }
                        }
                    });


                }
            }
        });

        // Keeps selectBank in step with the spinner, including selections made in code by
        // getData(), the list loader and getBankByCardno(). The size check guards a position past
        // the end of banks.
        tvYh.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (banks != null && banks.size() > position) {
                    selectBank = banks.get(position);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvZhihang = baseView.findViewById(R.id.tv_zhihang);
        tvHeyue = baseView.findViewById(R.id.tv_heyue);
        btnNext = baseView.findViewById(R.id.btn_shenhe);

        btnNext.setOnClickListener(this);
        etKaifuName = baseView.findViewById(R.id.et_kaifuName);
        etCardNum = baseView.findViewById(R.id.et_cardNum);
        etYhCardNum = baseView.findViewById(R.id.et_yhCard);
        etTelphone = baseView.findViewById(R.id.et_telphone);
        cb_aggree = baseView.findViewById(R.id.cb_agree);
        tvKaifuarea.setOnClickListener(this);
        tvZhihang.setOnClickListener(this);
        tvHeyue.setOnClickListener(this);
        // Caps the ID number at 18 characters; islegal() also requires exactly 18 after trimming,
        // so shorter input is rejected on submit.
        etCardNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});

        getData();

        etYhCardNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks up the bank only for card numbers of 16 to 19 characters; each edit within
                // that range sends another request, e.g. typing the 17th digit after the 16th
                // sends two.
                if (s.toString().length() >= 16 && s.toString().length() <= 19) {
                    getBankByCardno();
                }
            }
        });
    }


    /**
     * Checks the form in screen order and stops at the first failure, showing one toast for it;
     * submitting stays blocked until it returns true.
     */
    private boolean islegal() {
        // A photo slot passes if a new local photo exists or the saved account already has a
        // server URL for it, so a returning user need not pick the photos again.
        if (TextUtils.isEmpty(cardZPath) && (accountBean == null || TextUtils.isEmpty(accountBean.getIdczimg_url()))) {
            ToastUtil.toasts(mContext, "请上传身份证正面照片");

            return false;
        }
        if (TextUtils.isEmpty(cardFPath) && (accountBean == null || TextUtils.isEmpty(accountBean.getIdcfimg_url()))) {
            ToastUtil.toasts(mContext, "请上传身份证反面照片");
            return false;
        }

        // Whitespace-only input is rejected too, because the trimmed length is checked after the
        // plain emptiness test.
        if (TextUtils.isEmpty(etKaifuName.getText().toString()) || etKaifuName.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请填写开户名");
            return false;
        }
        if (TextUtils.isEmpty(etCardNum.getText().toString()) || etCardNum.getText().toString().trim().length() != 18) {
            ToastUtil.toasts(mContext, "请填写正确的身份证号");
            return false;
        }
        if (TextUtils.isEmpty(yhcardPath) && (accountBean == null || TextUtils.isEmpty(accountBean.getBcimg_url()))) {
            ToastUtil.toasts(mContext, "请上传银行卡正面照");

            return false;
        }
        if (TextUtils.isEmpty(etYhCardNum.getText().toString()) || etYhCardNum.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请填写银行卡号");
            return false;
        }
        // A region needs both objects and visible text. If getData() created the objects from a
        // saved account with an empty province or city, the area text stays empty and this check
        // still fails, e.g. province "" leaves tvKaifuarea blank.
        if (currentPro == null || currentCit == null || TextUtils.isEmpty(tvKaifuarea.getText().toString())) {
            ToastUtil.toasts(mContext, "请选择开户地区");
            return false;
        }
        if (TextUtils.isEmpty(etTelphone.getText().toString()) || etTelphone.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请填写手机号码");
            return false;
        }
        // The bank spinner may have loaded nothing, leaving selectBank empty.
        if (TextUtils.isEmpty(selectBank)) {
            ToastUtil.toasts(mContext, "请选择开户银行");
            return false;
        }
        if (TextUtils.isEmpty(tvZhihang.getText().toString()) || tvZhihang.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请选择开户支行");
            return false;
        }
        if (!cb_aggree.isChecked()) {
            ToastUtil.toasts(mContext, "请阅读并同意《上海浦东发展银行信息注册登记须知》");
            return false;
        }

        return true;
    }

    /**
     * Fetches the saved account for the wsid stored under uid + "wsid" and fills the photos,
     * fields and region from it; errors are ignored and the form stays empty.
     */
    private void getData() {
        List<Param> params = new ArrayList<>();
        String uid = MyApplication.getApplication().getUid();
        params.add(new Param("wsid", PreferenceUtils.getPrefString(getContext(), uid + "wsid", "")));
        HttpUtils.postAsyn(HttpUrls.getAccountMessage, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<AccountBean>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<AccountBean> response) {
                try {
                    // Only result == 1 counts as success; any exception while filling views is
                    // caught and printed so a partial response does not crash the screen.
                    if (response != null && response.getResult() == 1) {
                        accountBean = response.getData();
                        if (accountBean != null) {
                            ImageLoader.getInstance().displayImage(accountBean.getIdczimg_url(), ivCardz, ImageLoadOptions.getInstance().getDisPlayImgOption());
                            ImageLoader.getInstance().displayImage(accountBean.getIdcfimg_url(), ivCardf, ImageLoadOptions.getInstance().getDisPlayImgOption());
                            ImageLoader.getInstance().displayImage(accountBean.getBcimg_url(), ivYhk, ImageLoadOptions.getInstance().getDisPlayImgOption());
                            if (!TextUtils.isEmpty(accountBean.getBname())) {
                                // Selects the saved bank only if the bank list has already loaded;
                                // with duplicate names the last match wins, as with lastIndexOf in
                                // initView().
                                for (int i = 0; i < banks.size(); i++) {
                                    if (banks.get(i).equals(accountBean.getBname())) {
                                        tvYh.setSelection(i);
                                    }
                                }
                            }

                            if (!TextUtils.isEmpty(accountBean.getBbname())) {
                                tvZhihang.setText(accountBean.getBbname());
                            }

                            if (!TextUtils.isEmpty(accountBean.getProvince()) && !TextUtils.isEmpty(accountBean.getCity())) {
                                tvKaifuarea.setText(accountBean.getProvince() + "-" + accountBean.getCity());
                            }

                            if (!TextUtils.isEmpty(accountBean.getAname())) {
                                etKaifuName.setText(accountBean.getAname());
                                etKaifuName.setSelection(accountBean.getAname().length());
                            }
                            // Account type "1" checks rbDuigong and any other non-empty value
                            // checks rbDuishi; upLoadData() uses the same mapping in reverse
                            // (rbDuishi → 0, otherwise 1).
                            if (!TextUtils.isEmpty(accountBean.getAtype())) {
                                if ("1".equals(accountBean.getAtype())) {
                                    rbDuigong.setChecked(true);
                                } else {
                                    rbDuishi.setChecked(true);
                                }
                            }


                            if (!TextUtils.isEmpty(accountBean.getIdno())) {
                                etCardNum.setText(accountBean.getIdno());
                                etCardNum.setSelection(accountBean.getIdno().length());
                            }


                            if (!TextUtils.isEmpty(accountBean.getAccount_no())) {
                                etYhCardNum.setText(accountBean.getAccount_no());
                                etYhCardNum.setSelection(accountBean.getAccount_no().length());
                            }


                            if (!TextUtils.isEmpty(accountBean.getPhone())) {
                                etTelphone.setText(accountBean.getPhone());
                                etTelphone.setSelection(accountBean.getPhone().length());
                            }

                            // Keeps existing objects but overwrites their names with the saved
                            // values, mapping null to "" so upLoadData() never sends a null name.
                            if (currentPro == null) {
                                currentPro = new Province();
                            }
                            currentPro.setName(accountBean.getProvince() == null ? "" : accountBean.getProvince());
                            if (currentCit == null) {
                                currentCit = new City();
                            }
                            currentCit.setName(accountBean.getCity() == null ? "" : accountBean.getCity());

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the photo-source dialog, built once and reused. Both options clear the cached crop
     * file at mCropParams.uri before starting the activity; the result comes back through
     * onActivityResult().
     */
    private void showTakePic() {
        if (takePicDialog == null) {
            takePicDialog = DialogUtil.getTakePhotoDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takePicDialog != null && takePicDialog.isShowing()) {
                        takePicDialog.dismiss();
                    }
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    Intent intent = CropHelper.buildFromGalleryIntent(mCropParams);
                    startActivityForResult(intent, CropHelper.REQUEST_GALLERY);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The camera option runs only with camera permission; otherwise the dialog
                    // stays open and a toast asks for permission.
                    if (PermissionUtils.checkCameraPermission(getActivity())) {
                        if (takePicDialog != null && takePicDialog.isShowing()) {
                            takePicDialog.dismiss();
                        }
                        CropHelper.clearCachedCropFile(mCropParams.uri);
                        Intent intentt = CropHelper.buildCaptureIntent(mCropParams.uri);
                        startActivityForResult(intentt, CropHelper.REQUEST_CAMERA);
                    } else {
                        ToastUtil.toasts(getActivity(), "请先允许访问相机权限");
                    }
                }
            });
        }
        takePicDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to CropHelper, which uses requestCode to call cropHandler for this
        // fragment's gallery and camera requests.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    /**
     * Receives the cropped image. It works only on the slot chosen by flag, so flag must be set
     * before showTakePic() is called, as click() does.
     */
    public CropHandler cropHandler = new CropHandler() {
        @Override
        public void onPhotoCropped(Uri uri) {

            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());

            Bitmap avatarBitmap = CropHelper.decodeUriAsBitmap(getActivity(), uri);
            if (avatarBitmap != null) {
                // Each slot has its own fixed cache file name, so picking a new photo for a slot
                // overwrites that slot's earlier file and leaves the other slots alone.
                if (flag == 1) {
                    File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload3.jpg");
                    // deleteOnExit only schedules deletion when the VM exits; the file is written
                    // next and used for the upload.
                    file.deleteOnExit();
                    ivCardz.setImageBitmap(avatarBitmap);
                    // The upload reads the compressed file, not the bitmap, so the path is set
                    // only after compressing.
                    ImageTools.compressBmpToFile(avatarBitmap, file);
                    cardZPath = file.getAbsolutePath();
                    // A new photo replaces the one uploaded before, so it is uploaded again.
                    hasUpLoadPath.remove("1");
                } else if (flag == 2) {
                    ivCardf.setImageBitmap(avatarBitmap);
                    File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload4.jpg");
                    file.deleteOnExit();
                    ImageTools.compressBmpToFile(avatarBitmap, file);
                    cardFPath = file.getAbsolutePath();
                    hasUpLoadPath.remove("2");
                } else if (flag == 3) {
                    ivYhk.setImageBitmap(avatarBitmap);
                    File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload5.jpg");
                    file.deleteOnExit();
                    ImageTools.compressBmpToFile(avatarBitmap, file);
                    yhcardPath = file.getAbsolutePath();
                    hasUpLoadPath.remove("3");
                }


            }
        }

        @Override
        public void onCropCancel() {
            Logger.d(TAG, "Crop canceled!");
        }

        @Override
        public void onCropFailed(String message) {
            ToastUtil.toasts(getContext().getApplicationContext(), "获取照片失败");
        }

        @Override
        public CropParams getCropParams() {
            return mCropParams;
        }

        @Override
        public Activity getContext() {
            return getActivity();
        }
    };

    /**
     * Bank spinner. It is declared here but found in initView() and used by the bank loader, the
     * card lookup and getData().
     */
    private AppCompatSpinner tvYh;

    @Override
    protected void click(View v) {
        // The three photo buttons share showTakePic() and differ only in the flag value that the
        // crop callback reads.
        switch (v.getId()) {
            case R.id.btn_cardz:
                flag = 1;
                showTakePic();
                break;
            case R.id.btn_cardf:
                flag = 2;
                showTakePic();
                break;
            case R.id.btn_yhk:
                flag = 3;
                showTakePic();
                break;
            case R.id.tv_kaifuarea: {
                // ProvinceCityView needs non-null current objects, so empty ones are created on
                // first use.
                if (currentPro == null) {
                    currentPro = new Province();
                    currentPro.setName("");
                }
                if (currentCit == null) {
                    currentCit = new City();
                    currentCit.setName("");
                }
                // On completion the name and id are copied into the existing objects instead of
                // replacing them, so references held elsewhere see the new values.
                ProvinceCityView provinceCityView = new ProvinceCityView(getContext(), currentPro, currentCit, new ProvinceCityView.OnCompleteListener() {
                    @Override
                    public void onComplete(Province pro, City city) {
                        tvKaifuarea.setText(pro.getName() + "-" + city.getName());
                        currentPro.setName(pro.getName());
                        currentPro.setId(pro.getId());
                        currentCit.setId(city.getId());
                        currentCit.setName(city.getName());
                    }
                });
                provinceCityView.show();
            }

            break;
            case R.id.tv_zhihang: {
                // Opens the branch search for the current bank and branch text; the chosen branch
                // comes back through HandleUIEvent with what 1001.
                SearchDialog searchDialog = new SearchDialog(getContext());
                searchDialog.setBank(selectBank);
                searchDialog.setBranchBank(tvZhihang.getText().toString().trim());
                searchDialog.show();
            }


            break;
            case R.id.btn_shenhe:
                // A failed check has already shown its toast, so nothing more happens here.
                if (islegal()) {
                    showLoadingDialog("正在上传中...");
                    // Keys "1", "2" and "3" match flag and hasUpLoadPath, so a local photo can be
                    // matched with its uploaded URL.
                    final HashMap<String, String> paths = new HashMap<>(3);
                    if (!TextUtils.isEmpty(cardZPath)) {
                        paths.put("1", cardZPath);
                    }

                    if (!TextUtils.isEmpty(cardFPath)) {
                        paths.put("2", cardFPath);
                    }

                    if (!TextUtils.isEmpty(yhcardPath)) {
                        paths.put("3", yhcardPath);
                    }
                    // pathSize counts all local photos, including ones uploaded before; it is the
                    // target size for hasUpLoadPath before the form is sent.
                    final int pathSize = paths.size();
                    if (pathSize > 0) {
                        // 跳过已上传过的图片
                        Iterator<Map.Entry<String, String>> hasuploadIterator = hasUpLoadPath.entrySet().iterator();
                        while (hasuploadIterator.hasNext()) {
                            Map.Entry<String, String> entry = hasuploadIterator.next();
                            if (paths.containsKey(entry.getKey())) {
                                paths.remove(entry.getKey());
                            }
                        }
                        if (paths.size() > 0) {
                            Iterator<Map.Entry<String, String>> iterator = paths.entrySet().iterator();
                            while (iterator.hasNext()) {
                                final Map.Entry<String, String> entry = iterator.next();
                                CosTools.getInstance().uploadFile(entry.getValue(), "image", new CosTools.UpLoadListener() {
                                    @Override
                                    public void onSuccess(String content) {
                                        super.onSuccess(content);

                                        hasUpLoadPath.put(entry.getKey(), content);
                                        // The form is sent once every local photo has a URL.
                                        // Example: two local photos, one uploaded on an earlier
                                        // submit: pathSize is 2, one upload runs, and its success
                                        // brings hasUpLoadPath to 2, which triggers upLoadData().
                                        if (hasUpLoadPath.size() == pathSize) {
                                            upLoadData();
                                        }

                                    }

                                    @Override
                                    public void onFail(String errorMsg) {
                                        super.onFail(errorMsg);
                                        // Any failed upload ends this submit and shows its
                                        // message; uploads that succeeded stay in hasUpLoadPath
                                        // and are skipped next time.
                                        dismissLoadingDialog();
                                        btnNext.setEnabled(true);
                                        ToastUtil.toasts(mContext, errorMsg);
                                    }
                                });
                            }


                        } else {
                            // Every local photo was uploaded before, so the form goes out at once
                            // with the stored URLs.
                            upLoadData();
                        }
                    } else {
                        // No new photos were picked; islegal() has ensured the saved account has
                        // URLs for all three, and upLoadData() sends those.
                        upLoadData();
                    }

                }

                break;
        }
    }

    /**
     * Asks the server which bank a card number belongs to and, if a "bank" name is returned,
     * selects it in the spinner; errors and names not in the list change nothing.
     */
    private void getBankByCardno() {
        List<Param> params = new ArrayList<>();
        params.add(new Param("cardno", etYhCardNum.getText().toString()));
        HttpUtils.postAsyn(HttpUrls.getbankbyCard, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                if (response != null && response.getResult() == 1) {
                    if (response.getData() != null && response.getData().has("bank")) {
                        String bank = response.getData().get("bank").getAsString();
                        // With duplicate names the last matching index is selected; the spinner
                        // listener then updates selectBank.
                        for (int i = 0; i < banks.size(); i++) {
                            if (banks.get(i).equals(bank)) {
                                tvYh.setSelection(i);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends the form. Photo URLs come first from the saved account and are replaced by any URL
     * uploaded in this session; the IDs come from the saved account or, without one, from
     * preferences.
     */
    private void upLoadData() {
        List<Param> params = new ArrayList<>();
        final String uid = MyApplication.getApplication().getUid();
        // A saved account supplies its own wsid and account_id, with null mapped to ""; otherwise
        // the values stored under uid + "wsid" and uid + "account_id" are used.
        if (accountBean != null) {
            params.add(new Param("wsid", accountBean.getWsid() == null ? "" : accountBean.getWsid()));
            params.add(new Param("account_id", accountBean.getAccount_id() == null ? "" : accountBean.getAccount_id()));
        } else {
            params.add(new Param("wsid", PreferenceUtils.getPrefString(mContext, uid + "wsid", "")));
            params.add(new Param("account_id", PreferenceUtils.getPrefString(mContext, uid + "account_id", "")));
        }
        String zimage_url = accountBean != null ? accountBean.getIdczimg_url() : "";
        String fimage_url = accountBean != null ? accountBean.getIdcfimg_url() : "";
        String bcimage_url = accountBean != null ? accountBean.getBcimg_url() : "";
        // Overrides only the slots uploaded in this session. Example: only key "3" present sends
        // the new bank-card URL with the saved ID URLs.
        Iterator<Map.Entry<String, String>> iterator = hasUpLoadPath.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if ("1".equals(entry.getKey())) {
                zimage_url = entry.getValue();
            } else if ("2".equals(entry.getKey())) {
                fimage_url = entry.getValue();

            } else if ("3".equals(entry.getKey())) {
                bcimage_url = entry.getValue();

            }
        }

        params.add(new Param("idczimg_url", zimage_url));
        params.add(new Param("idcfimg_url", fimage_url));
        params.add(new Param("bcimg_url", bcimage_url));

        // rbDuishi checked sends 0; anything else, including neither button checked, sends 1.
        int atype = rbDuishi.isChecked() ? 0 : 1;
        params.add(new Param("atype", atype + ""));
        params.add(new Param("aname", etKaifuName.getText().toString().trim()));
        params.add(new Param("idno", etCardNum.getText().toString().trim()));
        params.add(new Param("account_no", etYhCardNum.getText().toString().trim()));
        // islegal() has ensured both objects are non-null before this runs.
        params.add(new Param("province", currentPro.getName()));
        params.add(new Param("city", currentCit.getName()));
        params.add(new Param("phone", etTelphone.getText().toString().trim()));
        params.add(new Param("bname", selectBank));
        params.add(new Param("bbname", tvZhihang.getText().toString().trim()));

        HttpUtils.postAsyn(HttpUrls.AccountMessageUpdate, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                btnNext.setEnabled(true);
                dismissLoadingDialog();
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {

                // Success needs result == 1 and an account_id in the data. That id is stored under
                // uid + "account_id" and used in later requests when no saved account is loaded.
                if (response != null && response.getResult() == 1) {
                    if (response.getData() != null && response.getData().has("account_id")) {
                        final String accountId = response.getData().get("account_id").getAsString();
                        PreferenceUtils.setPrefString(mContext, uid + "account_id", accountId);
                        // The review request is sent with the wsid preference as its apply id, not
                        // with the account_id just received.
                        SumitShenHe(PreferenceUtils.getPrefString(mContext, uid + "wsid", ""));
                    } else {
                        dismissLoadingDialog();
                        btnNext.setEnabled(true);
                        ToastUtil.toasts(mContext, "提交信息失败");
                    }
                } else {
                    dismissLoadingDialog();
                    btnNext.setEnabled(true);
                    if (response != null && response.getError() != null) {

                        ToastUtil.toasts(mContext, response.getError().getMsg());
                    } else {
                        ToastUtil.toasts(mContext, "提交信息失败");
                    }
                }
            }
        });
    }

    /**
     * Second step after upLoadData(). On success the host, which must be a SellerRenzhenActivity,
     * switches to status view 2 if the fragment is still attached to it.
     */
    private void SumitShenHe(String appy_id) {
        List<Param> params = new ArrayList<>();
        // The server parameter is "apply_id"; the value comes from the wsid preference passed by
        // upLoadData().
        params.add(new Param("apply_id", appy_id));
        HttpUtils.postAsyn(HttpUrls.ShenHeSumitUpdate, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                btnNext.setEnabled(true);
                dismissLoadingDialog();
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                // Every response closes the loading dialog and re-enables the button, so the user
                // can submit again after a failure.
                dismissLoadingDialog();
                btnNext.setEnabled(true);
                if (response != null && response.getResult() == 1) {
                    ToastUtil.toasts(mContext, "提交信息成功");
                    // The user may have left the screen while the request ran.
                    if (getActivity() != null) {
                        ((SellerRenzhenActivity) getActivity()).setStatusView(2);
                    }
                } else {
                    if (response != null && response.getError() != null) {
                        ToastUtil.toasts(mContext, response.getError().getMsg());
                    } else {
                        ToastUtil.toasts(mContext, "提交信息失败");
                    }
                }
            }
        });
    }

    /**
     * Returning false makes initView() skip the title-bar setup.
     */
    @Override
    protected boolean showTitleBar() {
        return false;
    }

    /**
     * Layout that initView() searches for every view id it uses.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_accountmessage;
    }
}
