/*
 * Loads a merchant's saved profile into an editable form, collects two photos, a region and an
 * industry type, then uploads the photos and submits everything. initView registers on EventBus,
 * binds the views and calls getData, which fills the fields and the shared region and type state
 * from the server. Photo buttons set flag and open the picker dialog, and onActivityResult passes
 * the result to cropHandler, which writes a compressed file and sets mdPath or zcPath. The
 * industry picker returns its choice through the EventBus handler as message 1000. btn_next runs
 * islegal, uploads pending photos through CosTools into hasUpLoadPath, and only then calls
 * upLoadData to post the form.
 */
package com.garmenia.caifuquan.ui.sellerrenzhen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.normelor.base.util.FileCacheUtil;
import com.normelor.base.util.ImageTools;
import com.normelor.base.util.Logger;
import com.normelor.base.util.PreferenceUtils;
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
import com.garmenia.caifuquan.bean.SellerBean;
import com.garmenia.caifuquan.bean.mcc.MianType;
import com.garmenia.caifuquan.bean.mcc.SecondType;
import com.garmenia.caifuquan.bean.region.City;
import com.garmenia.caifuquan.bean.region.Province;
import com.garmenia.caifuquan.bean.region.ProvinceView;
import com.garmenia.caifuquan.bean.region.RegionUtil;
import com.garmenia.caifuquan.ui.CosTools;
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

public class SellerMessageFragment extends BaseCommonFragment {

    private Context mContext;
    private ImageView ivMtzp;
    private ImageView ivZc;
    private TextView tvSsq;
    private TextView tvHytype;
    private EditText etSellerName;
    private EditText etAddress;
    private EditText etZcName;
    private EditText etRigisterNum;
    private EditText etFrName;
    private Button btnNext;
    private AppCompatSpinner spinner;
    /**
     * Read from the "status" argument in onCreate, defaulting to 0.
     */
    private int status = 0;
    private Dialog takePicDialog;//选择拍照或相册
    /**
     * One instance serves both the gallery and the camera intents and is returned by
     * cropHandler.getCropParams, so its uri is the crop file both flows clear.
     */
    private CropParams mCropParams;
    private String mdPath;//门头照片
    private String zcPath;//营业执照照片
    /**
     * Starts at 0, so a crop result that arrives before either photo button is pressed is dropped;
     * it keeps its last value between picks.
     */
    private int flag = 0;//标志位，标记返回是哪个拍照的返回 1：门头照2：营业执照
    /**
     * Maps slot key "1" (storefront) or "2" (licence) to the string CosTools returns on success.
     * Entries survive failed submits, so a photo already uploaded is not sent again, and a new
     * crop removes its key.
     */
    private HashMap<String, String> hasUpLoadPath = new HashMap<>(3);
    /**
     * Stays null until getData succeeds; it then supplies the fallback image URLs and wsid for
     * upLoadData, and lets islegal accept a photo that exists only on the server.
     */
    private SellerBean sellerBean;//是否获得过sellerbean 是否要修改
    /**
     * These three objects are filled by getData or by the ProvinceView callback, and upLoadData
     * reads their names, plus the district's id as districtid.
     */
    private Province currentPro;//当前选中的省份
    private City currentCit;
    private City currentdis;
    /**
     * Empty until the picker event or a loaded itype2 sets it, so islegal rejects the form while
     * it is empty.
     */
    private String firstType = "";
    private SecondType secondType;
    /**
     * Loaded in initView; selecthyfl indexes into it when upLoadData builds itype1.
     */
    private String[] hyfl;
    private int selecthyfl = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments Bundle; a Bundle without the key yields 0.
        status = getArguments().getInt("status", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in initView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the Message posted when the industry picker finishes; only what 1000 is handled,
     * with a SecondType in obj and the first-level name under "type" in its data.
     */
    @Subscribe
    public void handleUIEvent(Message message) {
        if (message.what == 1000) {
            secondType = (SecondType) message.obj;
            // firstType is updated even when obj is null, in which case the label keeps its old
            // text.
            firstType = message.getData().getString("type");
            if (secondType != null) {
                tvHytype.setText(secondType.getContent());
            }
        }
    }

    @Override
    protected void initView() {
        // Registering an object that EventBus already holds throws, and initView can run again
        // while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Loaded before getData runs, because the response handler matches itype1 against this
        // array.
        hyfl = getResources().getStringArray(R.array.hyfl);
        mContext = getActivity();
        mCropParams = new CropParams();
        // showTitleBar returns false in this class, so this block is skipped.
        if (showTitleBar()) {
            titleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE);
            titleBarView.setTitleText(" ");
        }

        ivMtzp = baseView.findViewById(R.id.iv_mtzp);
        baseView.findViewById(R.id.btn_mtzp).setOnClickListener(this);
        tvSsq = baseView.findViewById(R.id.tv_ssq);
        tvHytype = baseView.findViewById(R.id.tv_hytype);
        ivZc = baseView.findViewById(R.id.iv_zc);
        baseView.findViewById(R.id.btn_zc).setOnClickListener(this);
        btnNext = baseView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        etSellerName = baseView.findViewById(R.id.et_sellerName);
        etAddress = baseView.findViewById(R.id.et_address);
        etZcName = baseView.findViewById(R.id.et_company);
        etRigisterNum = baseView.findViewById(R.id.et_rigisterNum);
        etFrName = baseView.findViewById(R.id.et_frName);
        spinner = baseView.findViewById(R.id.sp_hytype);
        // Also fires after getData calls setSelection, which keeps selecthyfl in step with the
        // spinner.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selecthyfl = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvSsq.setOnClickListener(this);
        tvHytype.setOnClickListener(this);
        // Called last, because the response handler writes into the views bound above.
        getData();
    }

    /**
     * Posts the wsid saved under the key uid + "wsid", which upLoadData writes after a successful
     * submit; with none saved it sends an empty string. Only result 1 with non-null data fills the
     * form.
     */
    private void getData() {
        List<Param> params = new ArrayList<>();
        String uid = MyApplication.getApplication().getUid();
        params.add(new Param("wsid", PreferenceUtils.getPrefString(getContext(), uid + "wsid", "")));
        HttpUtils.postAsyn(HttpUrls.getsellerMessage, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<SellerBean>>() {
            // Errors are ignored and the form stays blank.
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(ResultBean<SellerBean> response) {
                try {
                    if (response != null && response.getResult() == 1) {
                        sellerBean = response.getData();
                        if (sellerBean != null) {
                            // Both images are requested even when a URL is empty; the text fields
                            // are written only when non-empty, with the cursor moved to the end.
                            ImageLoader.getInstance().displayImage(sellerBean.getWimg_url(), ivMtzp, ImageLoadOptions.getInstance().getDisPlayImgOption());
                            if (!TextUtils.isEmpty(sellerBean.getBname())) {
                                etSellerName.setText(sellerBean.getBname());
                                etSellerName.setSelection(sellerBean.getBname().length());
                            }
                            if (!TextUtils.isEmpty(sellerBean.getAddress())) {
                                etAddress.setText(sellerBean.getAddress());
                                etAddress.setSelection(sellerBean.getAddress().length());
                            }
                            ImageLoader.getInstance().displayImage(sellerBean.getBlimg_url(), ivZc, ImageLoadOptions.getInstance().getDisPlayImgOption());
                            if (!TextUtils.isEmpty(sellerBean.getBlname())) {
                                etZcName.setText(sellerBean.getBlname());
                                etZcName.setSelection(sellerBean.getBlname().length());
                            }
                            if (!TextUtils.isEmpty(sellerBean.getLperson())) {
                                etFrName.setText(sellerBean.getLperson());
                                etFrName.setSelection(sellerBean.getLperson().length());
                            }
                            if (!TextUtils.isEmpty(sellerBean.getUsccode())) {
                                etRigisterNum.setText(sellerBean.getUsccode());
                                etRigisterNum.setSelection(sellerBean.getUsccode().length());
                            }
                            // The combined region label is shown only when all three names are
                            // present.
                            if (sellerBean.getProvince() != null && sellerBean.getCity() != null && sellerBean.getDistrict() != null) {
                                tvSsq.setText(sellerBean.getProvince() + "-" + sellerBean.getCity() + "-" + sellerBean.getDistrict());
                            }
                            // Slots 0 to 2 hold the region names and slots 3 to 5 hold their ids.
                            String[] regions = new String[6];
                            regions[0] = sellerBean.getProvince();
                            regions[1] = sellerBean.getCity();
                            regions[2] = sellerBean.getDistrict();
                            // A district id of "110105" gives province id "110000" and city id
                            // "110100". A null id or one shorter than six characters leaves slots
                            // 3 to 5 null, and they become empty ids below.
                            if (sellerBean.getDistrictid() != null && sellerBean.getDistrictid().length() >= 6) {
                                // province and city codes are derived from the district code
                                String provinceId = sellerBean.getDistrictid().substring(0, 2);
                                provinceId = provinceId + "0000";
                                String cityId = sellerBean.getDistrictid().substring(0, 4);
                                cityId = cityId + "00";
                                regions[3] = provinceId;
                                regions[4] = cityId;
                                regions[5] = sellerBean.getDistrictid();
                            }

                            // Existing objects are reused rather than replaced, because these same
                            // instances are handed to ProvinceView and read by upLoadData. Null
                            // names and ids are stored as "".
                            if (currentPro == null) {
                                currentPro = new Province();
                            }
                            if (currentCit == null) {
                                currentCit = new City();
                            }
                            if (currentdis == null) {
                                currentdis = new City();
                            }
                            currentPro.setName(regions[0] == null ? "" : regions[0]);
                            currentPro.setId(regions[3] == null ? "" : regions[3]);
                            currentCit.setName(regions[1] == null ? "" : regions[1]);
                            currentCit.setId(regions[4] == null ? "" : regions[4]);
                            currentdis.setName(regions[2] == null ? "" : regions[2]);
                            currentdis.setId(regions[5] == null ? "" : regions[5]);
                            // Filling the type state from itype2, itype3 and itypeid lets a loaded
                            // profile pass the islegal type check without opening the picker, as
                            // long as itype2 and itype3 are non-empty.
                            if (secondType == null) {
                                secondType = new SecondType();
                            }
                            secondType.setContent(sellerBean.getItype3());
                            secondType.setCode(sellerBean.getItypeid());
                            firstType = sellerBean.getItype2();
                            // Only the first two entries of the hyfl array are matched. Any other
                            // itype1 leaves selecthyfl at its previous value, and the spinner
                            // listener overwrites it whenever an item is selected. The spinner is
                            // moved to it, so it shows the category that is sent.
                            if (hyfl[0].equals(sellerBean.getItype1())) {
                                selecthyfl = 0;
                            } else if (hyfl[1].equals(sellerBean.getItype1())) {
                                selecthyfl = 1;
                            }
                            spinner.setSelection(selecthyfl);
                            if (!TextUtils.isEmpty(sellerBean.getItype3())) {
                                tvHytype.setText(sellerBean.getItype3());
                            }
                        }

                    }
                } catch (Exception e) {
                    // Any exception while filling the form leaves it partly filled.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs the checks in a fixed order, shows a toast for the first one that fails, and returns
     * true only when all of them pass. Each photo check passes on either a local path or a server
     * URL. The trim checks reject input that is only whitespace; for example, an address of "  ab
     * " trims to 2 characters and fails the minimum of 5.
     */
    private boolean islegal() {
        boolean islegal = false;
        if (TextUtils.isEmpty(mdPath) && (sellerBean == null || TextUtils.isEmpty(sellerBean.getWimg_url()))) {
            ToastUtil.toasts(mContext, "请上传商户照片");
        } else if (TextUtils.isEmpty(etSellerName.getText().toString()) || etSellerName.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请填写商户名称");
        } else if (currentPro == null || currentCit == null || currentdis == null || TextUtils.isEmpty(currentdis.getId()) || TextUtils.isEmpty(tvSsq.getText().toString())) {
            ToastUtil.toasts(mContext, "请选择省市区");
        } else if (TextUtils.isEmpty(etAddress.getText().toString()) || etAddress.getText().toString().trim().length() < 5) {
            ToastUtil.toasts(mContext, "详细地址字数不能少于5个字");
        } else if (TextUtils.isEmpty(firstType) || secondType == null || TextUtils.isEmpty(tvHytype.getText().toString())) {
            ToastUtil.toasts(mContext, "请选择行业类型");
        } else if (TextUtils.isEmpty(zcPath) && (sellerBean == null || TextUtils.isEmpty(sellerBean.getBlimg_url()))) {
            ToastUtil.toasts(mContext, "请上传营业执照");
        } else if (TextUtils.isEmpty(etZcName.getText().toString()) || etZcName.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请输入执照名称");
        } else if (TextUtils.isEmpty(etRigisterNum.getText().toString()) || etRigisterNum.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请输入执照注册号");
        } else if (TextUtils.isEmpty(etFrName.getText().toString()) || etFrName.getText().toString().trim().length() == 0) {
            ToastUtil.toasts(mContext, "请输入执照姓名");
        } else {
            islegal = true;
        }
        return islegal;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_seller_message;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void click(View view) {
        // Photo buttons record the target slot before the dialog opens, because the crop callback
        // comes back later with no other hint of which image it is for.
        switch (view.getId()) {
            case R.id.btn_mtzp:
                flag = 1;
                showTakePic();
                break;
            case R.id.tv_ssq:
                // Placeholders with empty names make sure ProvinceView always gets three non-null
                // objects.
                if (currentPro == null) {
                    currentPro = new Province();
                    currentPro.setName("");
                }
                if (currentCit == null) {
                    currentCit = new City();
                    currentCit.setName("");
                }
                if (currentdis == null) {
                    currentdis = new City();
                    currentdis.setName("");
                }
                // The listener copies the chosen values into the existing objects instead of
                // keeping pro, cit and dis.
                ProvinceView provinceView = new ProvinceView(getActivity(), currentPro, currentCit, currentdis, new ProvinceView.OnCompleteListener() {
                    @Override
                    public void onComplete(Province pro, City cit, City dis) {
                        currentPro.setName(pro.getName());
                        currentPro.setId(pro.getId());
                        currentCit.setId(cit.getId());
                        currentCit.setName(cit.getName());
                        currentdis.setId(dis.getId());
                        currentdis.setName(dis.getName());
                        String address = pro.getName() + "-" + cit.getName() + "-" + dis.getName();
                        tvSsq.setText(address);
                    }
                });
                provinceView.show();
                break;
            case R.id.tv_hytype:
                // startActivity is used without a result code, so the choice comes back through
                // handleUIEvent as message 1000. The current code is passed so the picker can mark
                // it.
                MianType mianType = RegionUtil.getInstance(getActivity()).getMianType();
                Intent intent = new Intent(getContext(), ActivityIndustrytypeActivity.class);
                intent.putParcelableArrayListExtra("list", mianType.getSubtype());
                if (secondType != null) {
                    intent.putExtra("selectitem", secondType.getCode());
                }
                startActivity(intent);
                break;
            case R.id.btn_zc:
                flag = 2;
                showTakePic();
                break;
            case R.id.btn_next:
                if (islegal()) {
                    // The button stays disabled until an upload fails or the submit request
                    // returns, which blocks duplicate submits.
                    btnNext.setEnabled(false);
                    showLoadingDialog("正在上传中...");
                    // The keys "1" and "2" must match those in hasUpLoadPath and in upLoadData.
                    HashMap<String, String> paths = new HashMap<>(3);
                    if (!TextUtils.isEmpty(mdPath)) {
                        paths.put("1", mdPath);
                    }
                    if (!TextUtils.isEmpty(zcPath)) {
                        paths.put("2", zcPath);
                    }
                    // Counted before the already-uploaded keys are removed. If "1" was uploaded in
                    // an earlier attempt and both photos are local, pathSize is 2 and only "2" is
                    // sent; when it succeeds hasUpLoadPath holds 2 entries and the submit starts.
                    final int pathSize = paths.size();
                    if (pathSize > 0) {
                        //移除掉之前已经上传的文件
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
                                // Each upload is started without waiting for the one before, so
                                // success callbacks can come back in any order; the size check
                                // below waits for all of them.
                                CosTools.getInstance().uploadFile(entry.getValue(), "image", new CosTools.UpLoadListener() {
                                    @Override
                                    public void onSuccess(String content) {
                                        super.onSuccess(content);
                                        hasUpLoadPath.put(entry.getKey(), content);
                                        // Submits only after the total number of uploaded entries
                                        // reaches pathSize.
                                        if (hasUpLoadPath.size() == pathSize) {
                                            upLoadData();
                                        }
                                    }

                                    @Override
                                    public void onFail(String errorMsg) {
                                        // Uploads that already succeeded stay in hasUpLoadPath, so
                                        // the next attempt sends only the photos that are still
                                        // missing.
                                        super.onFail(errorMsg);
                                        dismissLoadingDialog();
                                        btnNext.setEnabled(true);
                                        ToastUtil.toasts(mContext, errorMsg);
                                    }
                                });
                            }
                        } else {
                            //都上传了,直接提交
                            upLoadData();
                        }

                    } else {
                        // With no local photos, the server URLs from sellerBean are sent
                        // unchanged.
                        upLoadData();
                    }
                }
                break;
        }
    }

    /**
     * Image URLs default to the ones in sellerBean and are replaced by any uploaded values in
     * hasUpLoadPath. The dereferences of currentPro, currentCit, currentdis and secondType depend
     * on islegal having passed first.
     */
    private void upLoadData() {
        List<Param> params = new ArrayList<>();
        // wsid is sent only for a loaded profile that has one, so the first submission omits it.
        if (sellerBean != null && !TextUtils.isEmpty(sellerBean.getWsid())) {
            params.add(new Param("wsid", sellerBean.getWsid()));
        }
        String mdimage_url = "";
        String zcimage_url = "";
        if (sellerBean != null) {
            mdimage_url = sellerBean.getWimg_url();
        }
        if (sellerBean != null) {
            zcimage_url = sellerBean.getBlimg_url();
        }
        Iterator<Map.Entry<String, String>> iterator = hasUpLoadPath.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if ("1".equals(entry.getKey())) {
                mdimage_url = entry.getValue();
            } else if ("2".equals(entry.getKey())) {
                zcimage_url = entry.getValue();
            }
        }
        params.add(new Param("wimg_url", mdimage_url));
        params.add(new Param("blimg_url", zcimage_url));
        params.add(new Param("province", currentPro.getName()));
        params.add(new Param("city", currentCit.getName()));
        params.add(new Param("district", currentdis.getName()));
        params.add(new Param("districtid", currentdis.getId() == null ? "" : currentdis.getId()));
        // selecthyfl is whatever the spinner or getData last set, and it indexes the same array
        // the spinner items are matched against.
        params.add(new Param("itype1", hyfl[selecthyfl]));
        params.add(new Param("itype2", firstType));
        params.add(new Param("itype3", secondType.getContent()));
        params.add(new Param("itypeid", secondType.getCode() == null ? "" : secondType.getCode()));

        params.add(new Param("bname", etSellerName.getText().toString().trim()));
        params.add(new Param("address", etAddress.getText().toString().trim()));
        params.add(new Param("blname", etZcName.getText().toString().trim()));
        params.add(new Param("lperson", etFrName.getText().toString().trim()));
        params.add(new Param("usccode", etRigisterNum.getText().toString().trim()));

        // Success requires result 1 and a data object with a wsid. Every branch re-enables the
        // button and closes the loading dialog.
        HttpUtils.postAsyn(HttpUrls.sellerMDMessage, CommonHttpParams.getSortParams(params), new ResultCallback<ResultBean<JsonObject>>() {
            @Override
            public void onError(Request request, Exception e) {
                btnNext.setEnabled(true);
                dismissLoadingDialog();
                ToastUtil.toasts(mContext, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(ResultBean<JsonObject> response) {
                btnNext.setEnabled(true);
                dismissLoadingDialog();
                if (response != null && response.getResult() == 1) {
                    if (response.getData() != null && response.getData().has("wsid")) {
                        // Saved under the same uid + "wsid" key that getData reads, so the next
                        // load fetches this profile. The host activity must be a
                        // SellerRenzhenActivity for the status switch.
                        String wsid = response.getData().get("wsid").getAsString();
                        ToastUtil.toasts(mContext, "提交信息成功");
                        String uid = MyApplication.getApplication().getUid();
                        PreferenceUtils.setPrefString(mContext, uid + "wsid", wsid);
                        // The user may have left the screen while the request ran.
                        if (getActivity() != null) {
                            ((SellerRenzhenActivity) getActivity()).setStatusView(1);
                        }
                    } else {
                        ToastUtil.toasts(mContext, "提交信息失败");
                    }
                } else {
                    // The server's own message is shown when there is one, and a generic failure
                    // toast otherwise.
                    if (response != null && response.getError() != null)
                        ToastUtil.toasts(mContext, response.getError().getMsg());
                    else {
                        ToastUtil.toasts(mContext, "提交信息失败");
                    }
                }
            }
        });

    }

    /**
     * The dialog is built on the first call and reused after that; both of its listeners use the
     * shared mCropParams.
     */
    private void showTakePic() {
        if (takePicDialog == null) {
            takePicDialog = DialogUtil.getTakePhotoDialog(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (takePicDialog != null && takePicDialog.isShowing()) {
                        takePicDialog.dismiss();
                    }
                    // Clears any crop file left from an earlier pick before the gallery is opened.
                    CropHelper.clearCachedCropFile(mCropParams.uri);
                    startActivityForResult(CropHelper.buildFromGalleryIntent(mCropParams), CropHelper.REQUEST_GALLERY);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without camera permission the dialog stays open and only a toast is shown.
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
        // Every result is passed to CropHelper, which calls back into cropHandler.
        CropHelper.handleResult(cropHandler, requestCode, resultCode, data);
    }

    /**
     * Receives the crop outcome and supplies the shared params and the hosting activity to
     * CropHelper.
     */
    public CropHandler cropHandler = new CropHandler() {

        @Override
        public void onPhotoCropped(Uri uri) {
            Logger.d(TAG, "Crop Uri in path: " + uri.getPath());
            // If the bitmap cannot be decoded, the result is dropped without a message.
            Bitmap avatarBitmap = CropHelper.decodeUriAsBitmap(getActivity(), uri);
            if (avatarBitmap != null) {
                if (flag == 1) {
                    // Each slot writes to a fixed file name, so a new pick overwrites the last
                    // one. deleteOnExit only schedules deletion for when the VM exits, so the file
                    // is still written next.
                    File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload1.jpg");
                    file.deleteOnExit();
                    ivMtzp.setImageBitmap(avatarBitmap);
                    ImageTools.compressBmpToFile(avatarBitmap, file);
                    mdPath = file.getAbsolutePath();
                    // A new photo replaces the one uploaded before, so it is uploaded again.
                    hasUpLoadPath.remove("1");
                } else if (flag == 2) {
                    ivZc.setImageBitmap(avatarBitmap);
                    File file = new File(FileCacheUtil.getInstance().getPicCacheDir() + "temp_upload2.jpg");
                    file.deleteOnExit();
                    // The compressed file, not the cropped uri, is what the submit step uploads.
                    ImageTools.compressBmpToFile(avatarBitmap, file);
                    zcPath = file.getAbsolutePath();
                    hasUpLoadPath.remove("2");
                }
            }
        }

        @Override
        public void onCropCancel() {
            Logger.d(TAG, "Crop canceled!");
        }

        @Override
        public void onCropFailed(String message) {
            // The application context is used for the toast.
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only logs the visibility change; the form state is kept.
        Logger.d("onHiddenChanged" + hidden);
    }
}
