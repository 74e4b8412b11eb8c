/*
 * Loads three bundled JSON assets with Gson: the region tree, the MianType data and the bank list.
 * Each parsed result is kept in a lazily filled cache on one shared instance. Each getter reads
 * its asset only while its field is null, so a failed or empty read is retried on the next call.
 * clear drops the shared instance, so the next getInstance starts over with empty caches.
 */
package com.garmenia.caifuquan.bean.region;

import android.content.Context;
import android.text.TextUtils;

import com.garmenia.caifuquan.bean.BankBean;
import com.garmenia.caifuquan.bean.mcc.MianType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class RegionUtil {
    private static RegionUtil instance = null;
    private Region region;

    private MianType mianType;
    /**
     * Comes from the first getInstance call and is used to open the assets on every later load.
     */
    private Context context;
    private List<BankBean> bankBeanList;

    private RegionUtil(Context context){
        this.context = context;
    }

    public static RegionUtil getInstance(Context context){
        // Calls after the first ignore their context argument and return the existing instance.
        if(instance == null){
            instance = new RegionUtil(context);
        }

        return instance;
    }

    public Region getRegion(){
        if(region == null){
            try {
                InputStream is = context.getResources().getAssets().open("diqu.json");
                //此方法的作用是建立一个字节数组数据源
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int i;
                // Copies the asset into memory one byte at a time before converting it.
                while ((i = is.read()) != -1) {
                    bos.write(i);
                }
                //将ByteArrayOutputStream数据源转成字符串
                String strRead = bos.toString();

                //解析成bean类
                if (TextUtils.isEmpty(strRead)) {
                    // Returns null without caching, so the next call reads the asset again.
                    return null;
                }

                region = new Gson().fromJson(strRead, Region.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return region;
    }

    public MianType getMianType(){
        if(mianType == null){
            try {
                InputStream is = context.getResources().getAssets().open("hytype.json");
                //此方法的作用是建立一个字节数组数据源
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int i;
                while ((i = is.read()) != -1) {
                    bos.write(i);
                }
                //将ByteArrayOutputStream数据源转成字符串
                String strRead = bos.toString();

                //解析成bean类
                if (TextUtils.isEmpty(strRead)) {
                    return null;
                }

                mianType = new Gson().fromJson(strRead, MianType.class);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mianType;
    }

    public List<BankBean> getBankBeanList(){
        if(bankBeanList == null){
            try {
                InputStream is = context.getResources().getAssets().open("bank.json");
                //此方法的作用是建立一个字节数组数据源
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int i;
                while ((i = is.read()) != -1) {
                    bos.write(i);
                }
                //将ByteArrayOutputStream数据源转成字符串
                String strRead = bos.toString();

                //解析成bean类
                if (TextUtils.isEmpty(strRead)) {
                    return null;
                }

                // The TypeToken keeps the generic element type, so Gson builds a List of BankBean
                // instead of a list of maps.
                bankBeanList = new Gson().fromJson(strRead, new TypeToken<List<BankBean>>(){}.getType());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bankBeanList;
    }

    public void clear(){
        region = null;
        // bankBeanList is not reset here. Once instance is null, though, the next getInstance
        // builds a new object whose caches, including the bank list, start empty.
        instance = null;
        mianType = null;
    }
}
