/*
 * Singleton front end of the game SDK: init stores the client id, language and server address in
 * static fields of VgoData and VgoApi, builds the float ball on the UI thread, then fetches its
 * menu and icons on a background thread. Each server call (login, logout, pay, report) runs on a
 * new Thread and goes through VgoApi.request, and answer posts the result to the listener through
 * mContext. mContext is set only by init and most methods cast it to Activity, so init must come
 * first. VgoData.account is set by login and by the web page's account change, cleared by
 * sdkLogout, and sent with each report and order. Whether the ball shows depends on both
 * showFloatBall and floatLoaded.
 */
package com.velbevo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velbevo.afly.AFlySDK;
import com.velbevo.data.VgoApi;
import com.velbevo.data.VgoData;
import com.velbevo.dialog.BaseDialog;
import com.velbevo.listener.NewListener;
import com.velbevo.pic.ImageLoader;
import com.velbevo.views.VgoFloatBean;
import com.velbevo.views.VgoFloatView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明: SDK入口
 * Requests go to the SDK server off the UI thread; every listener is answered on the UI thread.
 */
public class VGoSdk {
    /**
     * Created by the first getInstance call and kept for the life of the process, so every caller
     * shares the fields below.
     */
    private static VGoSdk instance;
    /**
     * The game activity given to init.
     */
    public Context mContext;

    /**
     * Null until the Runnable posted by init has run on the UI thread; the show, hide and dismiss
     * paths and the onPause and onDestroy hooks dereference it, so they need init first.
     */
    private VgoFloatView floatView;
    // "1" while the game wants the float ball shown; floatLoaded once the menu has items.
    private String showFloatBall = "1";
    /**
     * Written only on the UI thread, by the menu Runnable in init; showFloat reads it there too.
     */
    private boolean floatLoaded = false;

    /**
     * Read when an answer is due, not when it is set; a null listener makes answer drop the call.
     */
    private NewListener changeListener;
    private NewListener logoutListener;

    private VGoSdk() {
    }

    public static VGoSdk getInstance() {
        if (null == instance) {
            instance = new VGoSdk();
        }
        return instance;
    }

    /**
     * Builds the float ball, then fetches its menu and icons and fills it; listener hears whether
     * the menu could be shown.
     */
    public void init(final Activity activity, String clientId, int color, final Drawable ball, final Drawable ballRed, String language, final NewListener listener) {
        // Must be an Activity: answer, sdkLogout and the float methods cast it to post to the UI
        // thread.
        mContext = activity;
        VgoData.clientId = clientId;
        VgoData.language = language;
        // VgoApi.request appends the path to this, so the menu request below goes to this address
        // followed by "float".
        VgoApi.baseUrl = activity.getString(R.string.vgo_base_url);
        // %08X prints the int as eight uppercase hex digits, alpha first, and a negative int
        // prints unsigned: 0xFF112233 gives "#FF112233", and -16777216 gives "#FF000000".
        final String bgColor = String.format("#%08X", color);
        // Reset so showFloat cannot show the ball while a new menu is still being fetched.
        floatLoaded = false;
        // Runs at once when init is called on the UI thread, or else is queued before the thread
        // below starts, so floatView exists by the time the menu Runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatView = new VgoFloatView(activity);
                VgoFloatView.setImageView(ball, ballRed);
                floatView.setColorBg(bgColor);
            }
        });
        new Thread() {
            @Override
            public void run() {
                try {
                    // A GET sends client_id in the query; a status of 400 or more throws, and the
                    // outer catch then answers onFail.
                    JSONObject json = new JSONObject(VgoApi.request("GET", "float"));
                    final VgoFloatBean bean = new VgoFloatBean();
                    bean.setIsbind(json.optString("isbind"));
                    // getJSONArray throws when "list" is missing, failing the whole menu; the
                    // optString calls give "" for a missing field instead.
                    JSONArray items = json.getJSONArray("list");
                    final Map<String, Bitmap> icons = new HashMap<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        VgoFloatBean.Info info = new VgoFloatBean.Info(item.optString("name"), item.optString("url"), item.optString("icon"), item.optString("light"));
                        bean.getList().add(info);
                        // Each icon has its own try, so one bad icon does not lose the menu; the
                        // map is keyed by name, so two items with the same name keep the icon
                        // loaded last.
                        try {
                            icons.put(info.getName(), ImageLoader.getBitmap(info.getIcon()));
                        } catch (Exception e) {
                            // MyGridAdapter draws an item without its icon.
                            Log.e("VGoSdk", "icon " + info.getIcon() + ": " + e);
                        }
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty list leaves floatLoaded false, so showFloat never shows a
                            // ball with no items.
                            floatLoaded = bean.getList().size() > 0;
                            floatView.setVisible(bean, icons, listener);
                            Log.d("VGoSdk", "float menu: " + bean.getList().size() + " items");
                        }
                    });
                } catch (Exception e) {
                    Log.e("VGoSdk", "float menu: " + e);
                    // On success init does not call answer itself; it passes listener on to
                    // setVisible. String.valueOf turns a missing exception message into "null".
                    answer(listener, false, String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Signs in with this device's ANDROID_ID; onSuccess gets the authorization code.
     */
    public void login(final NewListener listener) {
        // Read on the caller's thread through mContext, so this needs init first.
        final String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject reply = new JSONObject(VgoApi.request("POST", "login", "device_id", deviceId));
                    // account is stored before authorization_code is read, so a reply that lacks
                    // only the code leaves the account set while the listener still gets onFail.
                    VgoData.account = reply.getString("account");
                    answer(listener, true, reply.getString("authorization_code"));
                } catch (Exception e) {
                    answer(listener, false, String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    public void setChangeListener(NewListener listener) {
        changeListener = listener;
    }

    public void setLogoutListener(NewListener listener) {
        logoutListener = listener;
    }

    /**
     * Logs the account out at the server, then answers the logout listener, which is read only
     * then, so a listener set right after this call hears it.
     */
    public void sdkLogout() {
        // The server's reply or the error message is what the logout listener receives.
        new Thread() {
            @Override
            public void run() {
                boolean ok = true;
                String reply;
                try {
                    reply = VgoApi.request("POST", "logout", "account", VgoData.account);
                } catch (Exception e) {
                    ok = false;
                    reply = String.valueOf(e.getMessage());
                }
                // Cleared whether or not the server call succeeded.
                VgoData.account = null;
                final boolean success = ok;
                final String json = reply;
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answer(logoutListener, success, json);
                    }
                });
            }
        }.start();
    }

    /**
     * Opens url in a web dialog; the SDK's pages call back through the JavaScript object "vgo".
     */
    public void showDialog(String url) {
        // Builds views directly, so this must be called on the UI thread.
        BaseDialog dialog = new BaseDialog(mContext);
        WebView webView = new WebView(mContext);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Calls from the page's JavaScript run off the UI thread, so changeAccount answers through
        // answer and bindSuccess posts its view change.
        webView.addJavascriptInterface(new JsBridge(), "vgo");
        webView.loadUrl(url);
        dialog.setContentView(webView);
        dialog.show();
        // Stretches the dialog's window to fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * What the user centre page calls: an account switched to, and the account bound.
     */
    public class JsBridge {
        @JavascriptInterface
        public void changeAccount(String account, String code) {
            // Set before the answer, so a pay or report sent afterwards carries the new account.
            VgoData.account = account;
            answer(changeListener, true, code);
        }

        @JavascriptInterface
        public void bindSuccess() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Needs floatView, so init must have run.
                    floatView.setUnReadGone();
                }
            });
        }
    }

    /**
     * Both values are kept for pay; serverName is only reported.
     */
    public void setGameInfo(int serverId, String serverName, String roleId) {
        VgoData.serverId = String.valueOf(serverId);
        VgoData.roleId = roleId;
        // VgoApi leaves out pairs whose value is null, so before login the report has no account
        // field.
        report("role", "account", VgoData.account, "server_id", VgoData.serverId, "server_name", serverName, "role_id", roleId);
    }

    public void onUserLogin(int userId, String email) {
        report("user", "account", VgoData.account, "user_id", String.valueOf(userId), "email", email);
        // Uses the same user id string that the report sends.
        AFlySDK.getInstance().setCustomerUserId(String.valueOf(userId));
    }

    public void addDevice(int deviceId) {
        report("device", "account", VgoData.account, "device_id", String.valueOf(deviceId));
    }

    /**
     * Sends the order with the role of setGameInfo; onSuccess only when the server answers paid.
     */
    public void pay(final String serial, final String amount, final String ext2, final NewListener listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // serverId and roleId stay null until setGameInfo, and those pairs are then
                    // left out of the order.
                    String reply = VgoApi.request("POST", "pay", "account", VgoData.account, "serial", serial, "amount", amount, "ext2", ext2, "server_id", VgoData.serverId, "role_id", VgoData.roleId);
                    // A reply that is not JSON throws and ends in onFail with the parser's
                    // message; a JSON reply whose status is not "paid" goes to onFail whole.
                    answer(listener, "paid".equals(new JSONObject(reply).optString("status")), reply);
                } catch (Exception e) {
                    answer(listener, false, String.valueOf(e.getMessage()));
                }
            }
        }.start();
    }

    /**
     * Asks whether to leave the game: onSuccess("退出游戏") to leave, onFail to stay.
     */
    public void onShowExit(final Context context, final NewListener listener) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Called directly from the click handler, already on the UI
                                // thread; unlike answer, this path needs a non-null listener.
                                listener.onSuccess("退出游戏");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                listener.onFail("取消");
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * "1" shows the float ball, anything else hides it.
     */
    public void setShowFloatBall(String show) {
        // Stored before branching, so the check inside showFloat sees the new value.
        showFloatBall = show;
        if ("1".equals(show)) {
            showFloat();
        } else {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    floatView.hide();
                }
            });
        }
    }

    public void showFloat() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ball shows only when the game wants it and a non-empty menu has arrived; an
                // onResume before the menu loads shows nothing.
                if ("1".equals(showFloatBall) && floatLoaded) {
                    floatView.show();
                }
            }
        });
    }

    public void closeFloat() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatView.dismiss();
            }
        });
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28.
     */
    public int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onReStart(Activity activity) {
    }

    public void onResume(Activity activity) {
        showFloat();
    }

    public void onPause(Activity activity) {
        // Calls floatView directly, so this must run on the UI thread after init's view Runnable.
        floatView.hide();
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        floatView.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The null check runs inside the Runnable, so a listener passed as null is dropped on the UI
     * thread.
     */
    private void answer(final NewListener listener, final boolean success, final String json) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onSuccess(json);
                } else {
                    listener.onFail(json);
                }
            }
        });
    }

    // Reports to the server off the UI thread; the reply is only logged.
    private void report(final String path, final String... params) {
        // Nothing reaches the game: success and failure are only logged under the tag VGoSdk.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.d("VGoSdk", path + ": " + VgoApi.request("POST", path, params));
                } catch (Exception e) {
                    Log.e("VGoSdk", path + ": " + e.getMessage());
                }
            }
        }.start();
    }
}
