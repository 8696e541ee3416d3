/*
 * Shows a test screen of buttons, each exercising one feature: sharing text, opening the messaging
 * app, launching the app's other activities, showing a dialog or a toast, and opening two web view
 * screens with different extras. onCreate inflates the layout, then wires every button, and then
 * requests the Firebase instance ID, whose token is only logged. Launches that need no extras go
 * through callActivity, while the rest build their own intents.
 */
package com.github.shadowsocks.wpdnjs.activity.test;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.shadowsocks.MainActivity;
import com.github.shadowsocks.wpdnjs.activity.findpw.FindPwActivity;
import com.github.shadowsocks.wpdnjs.activity.main.list.getapi.GetApiVpnListActivity;
import com.github.shadowsocks.wpdnjs.activity.sign.in.SignInActivity;
import com.github.shadowsocks.wpdnjs.activity.sign.up.SignUpActivity;
import com.github.shadowsocks.wpdnjs.activity.splash.SplashActivity;
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithNoneTitleBarActivity;
import com.github.shadowsocks.wpdnjs.activity.webview.WebViewWithTitleBarActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import kr.one.vpn.android.R;

public class BtnActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners can reach it; inside them, this refers to the
     * listener, not the activity.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The layout must be set before reConnectedWidget runs, because setBtn looks up each
        // button by id and would get null for any view that was not inflated.
        setContentView(R.layout.activity_btn);

        reConnectedWidget();
    }

    /**
     * Binds the button handlers first, then starts the asynchronous token request; neither step
     * depends on the other's result.
     */
    private void reConnectedWidget() {
        setBtn();
        getFcmToken();
    }

    /**
     * 메시지 전송
     */
    private void sendMsg(String sms, String smsPackage) {
        //url은 없어도 됨
        Intent smsSender = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND with a plain text type lets any app that accepts shared text receive the
        // message carried in EXTRA_TEXT.
        smsSender.setType("text/plain");
        smsSender.putExtra(Intent.EXTRA_TEXT, sms);

        // With a null or empty package the system picks among all matching apps; with one set,
        // only that package is targeted, as the second button does.
        if (!TextUtils.isEmpty(smsPackage)) {
            smsSender.setPackage(smsPackage);
        }
        startActivity(smsSender);
    }


    private void setBtn() {
        Button btnCallSms = findViewById(R.id.btn_call_sms);
        btnCallSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on the messaging MIME type opens the default messaging app, with
                // sms_body prefilling the draft text.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("sms_body", "The SMS text");
                intent.setType("vnd.android-dir/mms-sms");
                startActivity(intent);
            }

        });


        Button btnCallSmsKakao = findViewById(R.id.btn_call_sms_kakao);
        btnCallSmsKakao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg("test 입니다.", "com.kakao.talk");
            }

        });

        Button btnStartBtn = findViewById(R.id.btn_start_btn);
        btnStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each of these navigation buttons goes through callActivity, which starts the
                // given screen without extras.
                callActivity(SplashActivity.class);
            }

        });

        Button btnMainBtn = findViewById(R.id.btn_main_btn);
        btnMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(MainActivity.class);
            }

        });

        Button btnSignUpBtn = findViewById(R.id.btn_sign_up_btn);
        btnSignUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(SignUpActivity.class);
            }

        });

        Button btnSignInBtn = findViewById(R.id.btn_sign_in);
        btnSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(SignInActivity.class);
            }

        });

        Button btnFindPw = findViewById(R.id.btn_find_pw);
        btnFindPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(FindPwActivity.class);
            }

        });

        Button btnVpnList = findViewById(R.id.btn_vpn_list);
        btnVpnList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callActivity(GetApiVpnListActivity.class);
            }

        });

        Button btnCallAlert = findViewById(R.id.btn_call_alert);
        btnCallAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the stored context rather than this, which here is the click listener; the
                // builder needs an activity context to show a dialog window.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("AlertDialog Title");
                builder.setMessage("AlertDialog Content");
                // Each button only shows a toast naming the choice; the dialog closes on either
                // press.
                builder.setPositiveButton("예",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), "예를 선택했습니다.", Toast.LENGTH_LONG).show();
                            }
                        });
                builder.setNegativeButton("아니오",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(getApplicationContext(), "아니오를 선택했습니다.", Toast.LENGTH_LONG).show();
                            }
                        });
                builder.show();
            }

        });

        Button btnCallToast = findViewById(R.id.btn_call_toast);
        btnCallToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "test Toast", Toast.LENGTH_LONG).show();
            }

        });

        Button btnCallTitleWebView = findViewById(R.id.btn_call_title_webview);
        btnCallTitleWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are keyed by plain strings, so their names must match the keys the
                // target web view activity reads; this screen passes a title and on_resume set to
                // true.
                Intent intent = new Intent(getApplicationContext(), WebViewWithTitleBarActivity.class);
                intent.putExtra("webview_title", "타이틀");
                intent.putExtra("web_view_url", "https://www.naver.com");
                intent.putExtra("on_resume", true);
                startActivity(intent);
            }

        });

        Button btnCallNonTitleWebView = findViewById(R.id.btn_call_non_title_webview);
        btnCallNonTitleWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the titled screen, no webview_title extra is sent, and on_resume is
                // false.
                Intent intent = new Intent(getApplicationContext(), WebViewWithNoneTitleBarActivity.class);
                intent.putExtra("web_view_url", "https://www.daum.net");
                intent.putExtra("on_resume", false);
                startActivity(intent);
            }

        });

    }


    /**
     * The application context only names the package for the explicit component; startActivity is
     * still this activity's own, so the new screen opens in the current task.
     */
    private void callActivity(Class activityClass) {
        Intent intent = new Intent(getApplicationContext(), activityClass);
        startActivity(intent);
    }

    private void getFcmToken() {
        // The request is asynchronous, so onComplete runs later, on success or failure, after
        // onCreate has already returned.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // On failure the exception is logged and getResult is never reached,
                        // because reading the result of a failed task would throw.
                        if (!task.isSuccessful()) {
                            Log.e("getInstanceId failed : ", String.valueOf(task.getException()));
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The token is only written to the log, at error level; this code neither
                        // stores it nor sends it anywhere.
                        Log.e("token", token);
                    }
                });

    }


}
