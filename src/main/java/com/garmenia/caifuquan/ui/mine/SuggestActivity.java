/*
 * Collects feedback text and submits it from a toolbar action. onCreateOptionsMenu adds the item
 * with id 1; selecting it trims the input into content and calls httpRequest only when that text
 * is non-empty. httpRequest sends content as the "content" parameter; result 1 confirms and closes
 * the screen, and any other result shows a failure toast.
 */
package com.garmenia.caifuquan.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.normelor.base.util.ToastUtil;
import com.garmenia.abase.bean.ResultBean;
import com.garmenia.abase.constants.HttpUrls;
import com.garmenia.abase.ui.BaseCommonAcitivty;
import com.garmenia.abase.utils.http.CommonHttpParams;
import com.garmenia.caifuquan.R;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.BcjmHttp;
import com.zhy.http.okhttp.Param;
import com.zhy.http.okhttp.ResultCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/**
 * @Description: 意见反馈
 */
public class SuggestActivity extends BaseCommonAcitivty {

	private EditText etContent;
	/**
	 * The last trimmed input, which httpRequest reads, so it must be set before that call.
	 */
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);
		initTitleView();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 is the id onOptionsItemSelected matches; SHOW_AS_ACTION_IF_ROOM puts it on the
		// bar when space allows.
		MenuItem menuItem = menu.add(0, 1, 0, "提交");
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			content = etContent.getText().toString().trim();
			// Whitespace-only input trims to empty and gets a prompt instead of a request.
			if (!TextUtils.isEmpty(content)) {
				httpRequest();
			} else {
				ToastUtil.toastL(SuggestActivity.this, "请输入反馈内容");
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initView() {
		etContent = (EditText) findViewById(R.id.et_suggest_content);
	}

	@Override
	protected void initTitleView() {
		if (isShowToolBar()) {
			toolbar.setTitle("意见反馈");
		}
	}

	@Override
	protected void click(View view) {

	}

	/**
	 * 发送反馈意见
	 */
	private void httpRequest() {
		List<Param> requestParams = new ArrayList<Param>();
		requestParams.add(new Param("content", content));
		BcjmHttp.getAsyn(HttpUrls.setSuggestUrl, CommonHttpParams.getSortParams(requestParams), new ResultCallback<ResultBean<JsonObject>>() {

					// A network error shows nothing and keeps the screen open with the text still
					// in place.
					@Override
					public void onError(Request request, Exception e) {
					}

					@Override
					public void onResponse(ResultBean<JsonObject> response) {
						if (response.getResult() == 1) {
							ToastUtil.toastL(SuggestActivity.this, "提交成功");
							finish();
						} else {
							ToastUtil.toastL(SuggestActivity.this, "提交失败");
						}
					}
				});
	}
}
