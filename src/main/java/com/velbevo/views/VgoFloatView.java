/*
 * Shows a draggable floating ball in a frameless, non-focusable dialog window. Tapping the ball
 * toggles a one-row grid menu built from a VgoFloatBean, and items are routed by name to the SDK
 * web dialog, an external browser, the Facebook app, a share activity or logout. Dragging moves
 * the window itself. On release, moveRunnable glides it to the nearer edge, then slowSide tucks
 * the ball partly off screen and fades it. One Handler runs both tasks and also swaps the ball
 * image. setVisible must run first, since it stores the bean and builds the adapter that the other
 * item methods use.
 */
package com.velbevo.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velbevo.R;
import com.velbevo.VGoSdk;
import com.velbevo.adapter.MyGridAdapter;
import com.velbevo.aui.FBShareActivity;
import com.velbevo.data.VgoApi;
import com.velbevo.data.VgoData;
import com.velbevo.dialog.BaseDialog;
import com.velbevo.listener.NewListener;
import com.velbevo.utils.ResUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The dialog's window is the floating ball itself, so moving the ball means changing this window's
 * x and y rather than a view's position inside it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class VgoFloatView extends BaseDialog implements AdapterView.OnItemClickListener {
    private Window window;
    private WindowManager.LayoutParams wmParams;
    /**
     * Static, so each newly constructed instance replaces the views seen by setImageView and by
     * any other instance.
     */
    private static View floatView;

    /**
     * The ball's normal image and its alternate image, shown while the bind flag is "0" or an
     * item's light is "1". Both stay null until setImageView stores them.
     */
    private static Drawable float_drawable, float_drawable2;
    private static ImageView float_iv;//悬浮球

    private LinearLayout rl_content;
    private GridView sdk_gv;

    private Context applicationContext;

    public VgoFloatView(Context context) {
        super(context);
        // Used for inflation, toasts, resources and starting activities. It is whatever context
        // the caller passes in.
        applicationContext = context;
        initView();
    }

    /**
     * Stores the two images only when a ball view already exists and neither image is null;
     * otherwise the call is ignored. The images are applied at the next showRed, not immediately.
     */
    public static void setImageView(Drawable drawable, Drawable drawable2) {
        if (float_iv != null && drawable != null && drawable2 != null) {
            float_drawable = drawable;
            float_drawable2 = drawable2;
        }
    }

    @Override
    public void dismiss() {
        // Pending glide and docking runnables would otherwise keep calling setAttributes and
        // changing layout on a window that is gone.
        handler.removeCallbacks(moveRunnable);
        handler.removeCallbacks(slowSide);
        super.dismiss();
    }

    private void initView() {
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        window = getWindow();//得到对话框
        floatView = View.inflate(applicationContext, R.layout.layout_float_view, null);
        window.setContentView(floatView);

        wmParams = window.getAttributes();
        Point outSize = new Point();
        // The screen size is read once here for the start position. moveRunnable re-reads the
        // width on every step.
        window.getWindowManager().getDefaultDisplay().getSize(outSize);
        screenWidth = outSize.x;
        int screenHeight = outSize.y;

        WindowManager.LayoutParams p = window.getAttributes();
        window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the activity beneath and touches outside the
        // ball's wrap-content window reach the windows behind it.
        p.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.x = 0;
        // The window starts at the left edge, one eighth of the way down. On a 1920 px tall screen
        // that is y = 240.
        p.y = screenHeight / 8;
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(wmParams);

        float_iv = floatView.findViewById(R.id.float_iv);
        rl_content = floatView.findViewById(R.id.rl_content);
        sdk_gv = floatView.findViewById(R.id.sdk_gv);

        float_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hasShowAccount mirrors whether the menu is open. slowSide reads it to hold off
                // docking while the menu is shown.
                if (!hasShowAccount) {
                    hasShowAccount = true;
                    rl_content.setVisibility(View.VISIBLE);
                } else {
                    hasShowAccount = false;
                    rl_content.setVisibility(View.GONE);
                }
            }
        });
        float_iv.setOnTouchListener(mTouchListener);
        // After 1.5 s with no touch the ball docks at the left, because blongLeft starts true.
        handler.postDelayed(slowSide, 1500);

    }

    /**
     * True while the menu row is visible. It is set by taps and item actions, and recomputed after
     * a drag.
     */
    private boolean hasShowAccount = false;
    /**
     * Set when a menu item is chosen. The next slowSide pass consumes it by closing the menu
     * before docking.
     */
    private boolean hasClick = false;

    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Undoes slowSide's docked look (negative margin and 0.4 alpha) as soon as the
                    // ball is pressed. Any pending dock is cancelled below.
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) float_iv.getLayoutParams();
                    lp.gravity = Gravity.LEFT;
                    lp.setMargins(0, 0, 0, 0);
                    float_iv.setLayoutParams(lp);
                    float_iv.setAlpha(1f);
                    // 记录按下时在控件内的位置，移动时以此为偏移
                    x = (int) event.getX();
                    y = (int) event.getY();
                    // Raw screen coordinates at press time, compared with the release point to
                    // tell a tap from a drag.
                    startX = event.getRawX();
                    startY = event.getRawY();

                    handler.removeCallbacks(slowSide);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Any drag hides the menu. The window's top-left is placed so the pressed
                    // point stays under the finger: a press 30 px into the ball at raw x 500 gives
                    // x = 470.
                    rl_content.setVisibility(View.GONE);
                    wmParams.x = (int) event.getRawX() - x;
                    wmParams.y = (int) event.getRawY() - y;
                    window.setAttributes(wmParams);
                    break;
                case MotionEvent.ACTION_UP:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    // Every release, whether tap or drag, starts the glide to the nearer edge.
                    handler.post(moveRunnable);
                    /*
                     * 移动距离超过阈值时视为拖动，消费事件，不触发点击
                     */
                    double distance = Math.sqrt((lastX - startX) * (lastX - startX) + (lastY - startY) * (lastY - startY));
                    // A release more than 19 px from the press point counts as a drag. Returning
                    // true consumes it so the click listener does not toggle the menu; shorter
                    // moves fall through to onClick. A drag that hid the menu marks it closed.
                    if (19 < distance) {
                        hasShowAccount = rl_content.getVisibility() == View.VISIBLE;
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // Returning false on press and on short releases lets the view's own click handling
            // run.
            return false;
        }
    };

    /*
     * 处理界面显示
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The handler is bound to the looper of the thread that built the dialog, so the
            // glide, docking and image updates posted to it all run there in order.
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 100 picks the ball image. It starts with the normal image and switches
                // to the alternate when the bind flag is "0" or any item's light is "1". With bind
                // flag "1" and lights "0", "1", "0", the second item switches it.
                case 100:
                    float_iv.setBackground(float_drawable);
                    if (bean != null && bean.getList() != null && bean.getList().size() > 0) {
                        for (int i = 0; i < bean.getList().size(); i++) {
                            if (bean.getIsbind().equals("0")) {
                                float_iv.setBackground(float_drawable2);
                            } else {
                                if (bean.getList().get(i).getLight().equals("1")) {
                                    float_iv.setBackground(float_drawable2);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Last known screen width in px, refreshed on each moveRunnable step.
     */
    private int screenWidth;
    /**
     * The press offset inside the ball in px, subtracted from raw coordinates while dragging.
     */
    private int x, y;
    private float startX, startY, lastX, lastY;
    /**
     * Which edge the ball last settled on; slowSide docks to that side.
     */
    private boolean blongLeft = true;//两边界判断

    /*
     * 处理移动到边缘
     */
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass moves the window 20 px and re-posts itself, so the glide is a chain of
            // handler messages.
            Point outSize = new Point();
            window.getWindowManager().getDefaultDisplay().getSize(outSize);

            screenWidth = outSize.x;

            // 滑动超过屏幕中心则靠右，反之靠左
            if (wmParams.x <= screenWidth / 2) {
                // From x = 70 on a 1080 px wide screen (70 ≤ 540), the passes give 50, 30, 10 and
                // then -10, which ends the glide. x is left at -10, not set to 0.
                wmParams.x -= 20;
                // 到达最左侧，停止线程，并设置靠左状态为真
                if (0 >= wmParams.x) {
                    // Removing callbacks also drops any copy still queued from a second release,
                    // so no chain keeps running once the edge is reached.
                    handler.removeCallbacks(this);
                    window.setAttributes(wmParams);
                    blongLeft = true;
                    // The ball docks 1.5 s after arriving.
                    handler.postDelayed(slowSide, 1500);
                } else {
                    window.setAttributes(wmParams);
                    handler.post(this);
                }
            } else {
                wmParams.x += 20;
                // The right-hand stop comes when the ball's right edge would reach the screen
                // edge, measured with the inflated view's width. x is then set to the full screen
                // width rather than to the stop position.
                if (wmParams.x >= (screenWidth - floatView.getMeasuredWidth())) {
                    handler.removeCallbacks(this);
                    wmParams.x = screenWidth;
                    window.setAttributes(wmParams);
                    blongLeft = false;
                    handler.postDelayed(slowSide, 1500);
                } else {
                    window.setAttributes(wmParams);
                    handler.post(this);
                }
            }
        }
    };

    /*
     * 处理滑动到边缘后的呈现样子
     */
    private Runnable slowSide = new Runnable() {
        @Override
        public void run() {
            // Expects float_iv to sit in a FrameLayout; the cast fails otherwise.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) float_iv.getLayoutParams();
            // A chosen item closes the menu first, and docking is retried 500 ms later.
            if (hasClick) {
                hasClick = false;
                hasShowAccount = false;
                rl_content.setVisibility(View.GONE);
                handler.postDelayed(slowSide, 500);
                return;
            }
            // While the menu is open, this re-posts itself with no delay on every pass, so docking
            // waits until a tap or a drag closes the menu.
            if (hasShowAccount) {
                handler.post(slowSide);
                return;
            }
            // Docking shifts the ball 20 dp past the chosen edge with a negative margin, so part
            // of it is hidden, and fades it to 0.4 alpha. The next press restores both.
            if (blongLeft) {
                lp.gravity = Gravity.LEFT;
                lp.setMargins(-VGoSdk.getInstance().dip2px(applicationContext, 20), 0, 0, 0);
                float_iv.setLayoutParams(lp);
                float_iv.setAlpha(0.4f);
            } else {
                lp.gravity = Gravity.RIGHT;
                lp.setMargins(0, 0, -VGoSdk.getInstance().dip2px(applicationContext, 20), 0);
                float_iv.setLayoutParams(lp);
                float_iv.setAlpha(0.4f);
            }
        }
    };

    /**
     * Menu data from setVisible; null until a non-empty bean is accepted.
     */
    private VgoFloatBean bean;

    private MyGridAdapter adapter;

    /**
     * Index of the "user" item, kept between setUnReadGone calls.
     */
    private int userIndex = 0;

    /**
     * Rejects a null bean or an empty list with onFail("") before changing any state; listener
     * must not be null. Otherwise it sizes and colours the menu, fills the grid and reports
     * onSuccess("").
     */
    public void setVisible(VgoFloatBean bean, Map<String, Bitmap> imgHashMap, final NewListener listener) {
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            listener.onFail("");
            return;
        }
        this.bean = bean;

        // The menu width grows by 35 dp per item over a 60 dp base, and the height is fixed at 45
        // dp. Four items give 60 + 140 = 200 dp.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(VGoSdk.getInstance().dip2px(applicationContext, 60 + (bean.getList().size() * 35)), VGoSdk.getInstance().dip2px(applicationContext, 45));
        rl_content.setLayoutParams(contentParams);
        // The menu background must be a GradientDrawable. setColorBg has to be called before this
        // for its colour to apply, and a string Color.parseColor cannot read throws
        // IllegalArgumentException here.
        if (!TextUtils.isEmpty(bg_color)) {
            GradientDrawable myGrad = (GradientDrawable) rl_content.getBackground();
            myGrad.setColor(Color.parseColor(bg_color));
        } else {
            GradientDrawable myGrad = (GradientDrawable) rl_content.getBackground();
            myGrad.setColor(Color.parseColor("#70F78F3A"));
        }
        //设置网格view的列数
        sdk_gv.setNumColumns(bean.getList().size());

        //设置悬浮球需要显示的图片
        showRed(bean);

        //图片下面文字内容
        adapter = new MyGridAdapter(applicationContext, bean.getList(), bean.getIsbind(), imgHashMap);
        sdk_gv.setAdapter(adapter);
        sdk_gv.setOnItemClickListener(this);
        listener.onSuccess("");
    }

    /**
     * 显示小红点
     */
    public void showRed(VgoFloatBean bean) {
        // The argument is not used. The handler reads the stored bean when it handles message 100,
        // so changes made just before this call are seen.
        handler.sendEmptyMessage(100);
    }

    /**
     * 去掉用户中心小红点样式
     */
    public void setUnReadGone() {
        // Returns quietly until setVisible has stored a non-empty bean.
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            return;
        }
        for (int i = 0; i < bean.getList().size(); i++) {
            if (bean.getList().get(i).getName().equals("user")) {
                userIndex = i;
                break;
            }
        }
        // If no entry is named "user", userIndex keeps its last value (0 at first), so that entry is
        // the one cleared.
        bean.getList().get(userIndex).setLight("0");
        // Clearing the user item's light and setting the bind flag to "1" removes both reasons for
        // the alternate image, unless another item still has light "1".
        bean.setIsbind("1");
        adapter.setData(bean);
        adapter.notifyDataSetChanged();
        showRed(bean);
    }

    private String bg_color;

    /**
     * The colour is only stored here and takes effect at the next setVisible.
     */
    public void setColorBg(String background_color) {
        bg_color = background_color;
    }

    /**
     * Needs setVisible to have run and position to be a valid index. Setting hasClick makes the
     * next slowSide pass close the menu, and the adapter is refreshed only when a light actually
     * changes from "1".
     */
    public void setGoneRed(int position) {
        hasClick = true;
        if (bean.getList().get(position).getLight().equals("1")) {
            bean.getList().get(position).setLight("0");
            adapter.setData(bean);
            adapter.notifyDataSetChanged();
        }
        showRed(bean);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Exact names are matched first, and the "browser_" and "fb_" substring checks come last.
        // So "fb_events" and "fb_groups" use their own branches, a name containing both substrings
        // goes to the browser branch, and unmatched names do nothing.
        if (bean == null || bean.getList() == null || bean.getList().size() <= 0) {
            return;
        }
        if (bean.getList().get(position).getName().equals("user")) {
            // Unlike the other link items, this one leaves its light flag alone; setUnReadGone
            // clears it. The SDK's stored context must be an Activity for these casts.
            hasClick = true;
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url = EncodeURL(bean.getList().get(position).getUrl());
                    if (URLUtil.isValidUrl(url)) {
                        // A fixed "?" is appended here, so any query already in the configured URL
                        // would be followed by a second "?".
                        VGoSdk.getInstance().showDialog(url + "?center=123&client_id=" + VgoData.clientId + "&platform=android&account=" + VgoData.account + "&language=" + VgoData.language + "&isNewCenter=1");
                    } else {
                        Toast.makeText(applicationContext, "The sdk server is not configured with the game customer service homepage. ", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (bean.getList().get(position).getName().equals("kf")) {
            setGoneRed(position);
            final String url = EncodeURL(bean.getList().get(position).getUrl());
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (URLUtil.isValidUrl(url)) {
                        VGoSdk.getInstance().showDialog(url + "?client_id=" + VgoData.clientId + "&platform=android&language=" + VgoData.language);
                    } else {
                        Toast.makeText(applicationContext, "The sdk server is not configured with the game customer service homepage.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (bean.getList().get(position).getName().equals("fb")) {
            setGoneRed(position);
            final String url = EncodeURL(bean.getList().get(position).getUrl());
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (URLUtil.isValidUrl(url)) {
                        StartFaceBook(applicationContext, url);
                    } else {
                        Toast.makeText(applicationContext, "The sdk server is not configured game facebook homepage", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (bean.getList().get(position).getName().equals("share")) {
            setGoneRed(position);
            final String url = EncodeURL(bean.getList().get(position).getUrl());
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (URLUtil.isValidUrl(url)) {
                        Intent intent = new Intent(applicationContext, FBShareActivity.class);
                        intent.putExtra("SharePageLink",
                                url.contains("?") ?
                                        url + "&client_id=" + VgoData.clientId + "&account=" + VgoData.account + "&language=" + VgoData.language :
                                        url + "?client_id=" + VgoData.clientId + "&account=" + VgoData.account + "&language=" + VgoData.language);
                        applicationContext.startActivity(intent);
                    } else {
                        Toast.makeText(applicationContext, "The sdk server does not configure game share page link", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (bean.getList().get(position).getName().equals("act")) {
            setGoneRed(position);
            final String url = EncodeURL(bean.getList().get(position).getUrl());
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (URLUtil.isValidUrl(url)) {
                        // Pages under the SDK's own base URL that carry a query open in the SDK
                        // dialog. Any other link goes to the external browser chooser.
                        if (url.contains(VgoApi.baseUrl) && url.contains("?")) {
                            VGoSdk.getInstance().showDialog(url);
                        } else {
                            StartPhoneWeb(url);
                        }
                    } else {
                        Toast.makeText(applicationContext, "The sdk server does not have a game activity page link configured.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (bean.getList().get(position).getName().equals("fb_events")) {
            setGoneRed(position);
            // These branches run directly on the calling thread, not through runOnUiThread.
            String url = EncodeURL(bean.getList().get(position).getUrl());
            if (URLUtil.isValidUrl(url)) {
                StartFaceBook(applicationContext, url);
            } else {
                Toast.makeText(applicationContext, "The sdk server does not configure link", Toast.LENGTH_SHORT).show();
            }
        } else if (bean.getList().get(position).getName().equals("fb_groups")) {
            setGoneRed(position);
            String url = EncodeURL(bean.getList().get(position).getUrl());
            if (URLUtil.isValidUrl(url)) {
                StartFaceBook(applicationContext, url);
            } else {
                Toast.makeText(applicationContext, "The sdk server does not configure link", Toast.LENGTH_SHORT).show();
            }
        } else if (bean.getList().get(position).getName().equals("out")) {
            ((Activity) VGoSdk.getInstance().mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the menu and queues a dock before the SDK logs out.
                    rl_content.setVisibility(View.GONE);
                    hasShowAccount = false;
                    handler.post(slowSide);
                    VGoSdk.getInstance().sdkLogout();
                }
            });
        } else if (bean.getList().get(position).getName().contains("browser_")) {//自定义browser 打开
            setGoneRed(position);
            String url = EncodeURL(bean.getList().get(position).getUrl());
            if (URLUtil.isValidUrl(url)) {
                StartPhoneWeb(url);
            } else {
                Toast.makeText(applicationContext, "The sdk server does not configure link", Toast.LENGTH_SHORT).show();
            }
        } else if (bean.getList().get(position).getName().contains("fb_")) {
            setGoneRed(position);
            String url = EncodeURL(bean.getList().get(position).getUrl());
            if (URLUtil.isValidUrl(url)) {
                StartFaceBook(applicationContext, url);
            } else {
                Toast.makeText(applicationContext, "The sdk server does not configure link", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 对URL进行Encode编码
     *
     * @param url 字符串
     * @return 编码后的字符串
     */
    private String EncodeURL(String url) {
        // Percent-encodes the URL, then removes "+" (encoded spaces) and encoded tabs and restores
        // ":", "/", "?", "&" and "=", so "a b" becomes "ab" and a query stays a query. Null or
        // empty input is returned as is.
        if (!TextUtils.isEmpty(url)) {
            String encoded = null;
            try {
                encoded = URLEncoder.encode(url, "utf-8");
                // replaceAll takes a regular expression, which is why the plus is escaped.
                // Reserved characters not restored here stay encoded, so "#" remains "%23".
                url = encoded.replaceAll("\\+", "").replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%09", "")
                        .replaceAll("%3F", "?").replaceAll("%26", "&").replaceAll("%3D", "=");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                url = encoded;
            }
        }
        return url;
    }

    private void StartPhoneWeb(String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Checks for a handler before launching, so no empty chooser is shown. The catch
            // covers a launch that fails anyway.
            if (intent.resolveActivity(applicationContext.getPackageManager()) != null) {
                applicationContext.startActivity(Intent.createChooser(intent, applicationContext.getResources().getString(R.string.vgo_select_browser)));
            } else {
                Toast toast = Toast.makeText(applicationContext, "No matching program", Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (ActivityNotFoundException exception) {
            Toast toast = Toast.makeText(applicationContext, "No matching program", Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * If the app package is absent, the link opens in whatever handles VIEW for it. If it is
     * present, the link is first rewritten by getFacebookPageURL.
     */
    private void StartFaceBook(Context context, String url) {//首先检测
        if (!hasApplication(context, "com.facebook.katana")) { //若未安装
            try {
                Toast toast = Toast.makeText(applicationContext, "Going to FaceBook WebPage...", Toast.LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toast toast = Toast.makeText(applicationContext, " You don't have any browser to open web page", Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            try {  //若已安装
                Toast toast = Toast.makeText(applicationContext, "Opening FaceBook APP", Toast.LENGTH_SHORT);
                toast.show();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getFacebookPageURL(context, url)));
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                Toast toast = Toast.makeText(applicationContext, "Opening FaceBook APP Fail", Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    private static String getFacebookPageURL(Context context, String url) {
        final String facebookPackage = "com.facebook.katana";
        PackageManager packageManager = context.getPackageManager();

        try {
            int versionCode = packageManager.getPackageInfo(facebookPackage, 0).versionCode;
            if (versionCode >= 3002850) {
                url = "fb://facewebmodal/f?href=" + url;
            } else {
                url = "fb://page/" + context.getResources().getString(ResUtils.getStringId(context, "facebook_app_id"));
                // older versions of fb app 'fb://page/...'
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装时使用原链接
        }
        return url;
    }

    public static boolean hasApplication(Context context, String appName) {
        PackageManager manager = context.getPackageManager();
        // A linear, case-insensitive scan of every installed package name. An empty list gives
        // false.
        List<PackageInfo> paks = manager.getInstalledPackages(0);
        boolean has = false;
        for (int i = 0; i < paks.size(); i++) {
            if (paks.get(i).packageName.equalsIgnoreCase(appName)) {
                has = true;
                break;
            }
        }
        return has;
    }
}
