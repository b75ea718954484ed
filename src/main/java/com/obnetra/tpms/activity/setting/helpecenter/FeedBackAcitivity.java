/*
 * Collects a feedback message and a reply email, checks both, and posts them as JSON to a fixed
 * feedback endpoint when a network is available. handleClick reads both fields on each submit tap
 * and validates them in order. It then builds a FeedbackBean and hands it to JsonRequestSender
 * with a callback that reports the outcome by toast. initData looks up the views that initListener
 * and handleClick use, so it has to run first.
 */
package com.obnetra.tpms.activity.setting.helpecenter;

import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obnetra.tpms.R;
import com.obnetra.tpms.util.Logger;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.util.ToastUtils;
import com.obnetra.tpms.util.NetworkUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.FeedbackBean;
import com.obnetra.tpms.net.json.JsonRequestSender;
import com.obnetra.tpms.net.ResponseCallback;
import com.obnetra.tpms.widget.AppTitleBar;
import com.obnetra.tpms.widget.LimitEditText;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackAcitivity extends BaseActivity {

    private AppTitleBar titleBar;
    private LimitEditText contentEdit;
    private TextView submitButton;
    private EditText emailEdit;
    private String email;
    private String content;
    /**
     * Rebuilt for each request that passes validation; an earlier bean is not reused.
     */
    private FeedbackBean feedbackBean;


    @Override
    public void initView() {
    }

    @Override
    protected void handleClick(int viewId) {
        switch (viewId) {
            case R.id.btn_submit:
                email = emailEdit.getText().toString();
                content = contentEdit.getText().toString();
                Logger.error("---------------" + content);
                // Content is checked before email, so an empty message reports the content error
                // even when the email is also bad. The name before the at-sign starts and ends with
                // a letter or digit and holds no two of - | . in a row.
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(this, R.string.toast_feed_back_content_error);
                } else if (!Pattern.matches("^(?![^@]*[-|\\.]{2})[a-z0-9A-Z][-|\\.a-z0-9A-Z]*[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$", email)) {
                    ToastUtils.show(this, R.string.toast_feed_back_email_error);
                } else {
                    // With no network nothing is built or sent; only a toast is shown and the
                    // typed text stays in place.
                    boolean networkConnected = NetworkUtils.isNetworkAvailable(this);
                    if (networkConnected) {//网络
                        // The bean takes the content first and the email second.
                        feedbackBean = new FeedbackBean(content, email);
                        JsonRequestSender requestSender = new JsonRequestSender(this);
                        // Neither callback below clears the inputs or closes the screen, so the
                        // form keeps its text after a send.
                        requestSender.postJson("http://tpms-service.example:8888/retroaction", feedbackBean, "feedback", new ResponseCallback<JSONObject>() {

                            // Holds the success field of the last response handled by this
                            // callback instance.
                            private String successValue;

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                Logger.error("-------反馈成功-------" + jsonObject.toString());
                                try {
                                    // The field must be present; a missing one raises
                                    // JSONException, which is only printed, so no toast appears. A
                                    // toast is shown only when the value is exactly the text true.
                                    successValue = (String) jsonObject.get("success");
                                    if("true".equals(successValue)){

                                        ToastUtils.show(FeedBackAcitivity.this, "反馈成功");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(VolleyError volleyError) {
                                // Every Volley failure, such as a timeout or an error status, gets
                                // the same retry toast, and the error details are neither shown
                                // nor logged.
                                ToastUtils.show(FeedBackAcitivity.this, "稍后重试");
                                Logger.error("-------反馈失败-------");
                            }
                        });

                    } else {

                        ToastUtils.show(this, "请打开网络，重新提交");
                    }
                }
                break;
        }
    }

    @Override
    public void initData() {

        setContentView(R.layout.activity_feedback_us);
        contentEdit = (LimitEditText) findViewById(R.id.count_text);
        submitButton = (TextView) findViewById(R.id.btn_submit);
        emailEdit = (EditText) findViewById(R.id.et_email);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                FeedBackAcitivity.this.finish();
            }

            @Override
            public void onRightClick() {
            }
        });
        // Only the submit button is registered with this activity as a click listener; the other
        // views take no clicks here.
        submitButton.setOnClickListener(this);
    }
}
