/*
 * Reads the bank.txt asset line by line, wraps each line in a BankBean, serialises the list to
 * JSON with Gson and logs it. The method returns "" on every path, so the JSON is visible only in
 * the log.
 */
package com.garmenia.caifuquan.utils;

import android.content.Context;

import com.normelor.base.util.Logger;
import com.garmenia.caifuquan.bean.BankBean;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class Utils {
    public static String getRegion(Context context) {
        String str = "";
        try {
            InputStream inputStream = context.getResources().getAssets().open("bank.txt");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(inputStreamReader);
            ArrayList<String> arrayList = new ArrayList<>();
            // Each line, without its terminator, becomes one BankBean. An empty file gives the
            // JSON "[]".
            while ((str = br.readLine()) != null) {
                arrayList.add(str);
            }
            br.close();
            inputStream.close();
            List<BankBean> bankBeans = new ArrayList<>();
            for (int i = 0; i < arrayList.size(); i++) {
                BankBean bankBean=new BankBean();
                bankBean.setBank(arrayList.get(i));
                bankBeans.add(bankBean);
            }
            String json = new Gson().toJson(bankBeans);
            Logger.i("lx","size"+json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
   }
}
