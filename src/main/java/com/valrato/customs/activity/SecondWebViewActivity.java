/*
 * Shows a server page in a WebView that exposes a JavaScript bridge named WebApp, sends links to
 * other hosts out of the app, and downloads attachments with a progress dialog before handing them
 * to another app. onCreate sets up the view and loads either the stored address or, when option is
 * "Sursen", that stored string as HTML. Downloads start from the WebView's download listener or
 * from the bridge's downLoadFile, and both go through startDownload, which interrupts any running
 * DownloadFile thread and starts a new one. The thread reports back only through handler messages,
 * so the dialog and toasts change on the main thread.
 */
package com.valrato.customs.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.R;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.FileUtil;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebAppInterface.WebViewCallBack so that script calls through the WebApp bridge reach
 * activityFinish, downLoadFile and openWebview here.
 */
public class SecondWebViewActivity extends BaseActivity implements
        WebAppInterface.WebViewCallBack {
    private WebView mWebView;
    /**
     * Updated when a same-host link loads, so reload() returns to the page last shown; with option
     * "Sursen" it holds HTML markup rather than an address.
     */
    private String strurl;// 记录要访问的地址
    private String option; // 记录操作状态

    private Context context;// 上下文
    /**
     * Holds the latest download thread; startDownload replaces it, and a dialog cancel or
     * onDestroy interrupts it.
     */
    DownloadFile downloadthread;// 下载线程
    /**
     * Created on the first download and reused afterwards, so the activity keeps a single progress
     * dialog.
     */
    private ProgressDialog versionPd;// 下载进度条

    private static final String NO_NET_URL = "file:///android_asset/www/fail/fail.html";// 内置html错误界面

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newwebview);
        addActivity(this);
        mWebView = (WebView) findViewById(R.id.webView);
        context = this.getApplicationContext();
        Intent intent = getIntent();
        // 记录 现在应该读取的文件
        strurl = CommontSharedPreferences.getWebViewUrl();
        option = intent.getStringExtra("option");
        Button back = (Button) findViewById(R.id.btnBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);// 支持页面中的viewport标签
        webSettings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);// 本地页面的脚本不能读取其他文件和网站
        }
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // The flag is reset right after clearing, so the cache is wiped once each time the flag is
        // set, not on every open.
        if (CommontSharedPreferences.getWebViewClear()) {
            LogUtil.i("清楚缓存");
            mWebView.clearCache(true);
            CommontSharedPreferences.setWebViewClear(false);
        }
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only hosts are compared, so any path on the server_url host stays here. Any
                // other host, or a URL with no host, goes to an external viewer.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlConfig.getString("server_url")).getHost())) {
                    try {// 办公服务器以外的链接交给浏览器，不在带WebApp接口的页面中打开
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(context, "没有找到打开该链接的应用", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                // Storing the address first keeps reload() in step with what the view shows.
                strurl = url;
                view.loadUrl(strurl);
                return true;
            }

            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error closes the activity and shows the failing address;
                // nothing here retries.
                SecondWebViewActivity.this.finish();
                Toast.makeText(getApplicationContext(), failingUrl + "加载失败",
                        Toast.LENGTH_SHORT).show();
                LogUtil.i("errorCode:" + errorCode + ",description="
                        + description + ",failingUrl=" + failingUrl);

            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so such a page never shows and the
                // user gets no option to proceed.
                handler.cancel();

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.i("页面加载完成" + url);
            }

            @SuppressLint("NewApi")
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("123",
                        cm.message() + " -- From line " + cm.lineNumber()
                                + " of " + cm.sourceId());
                return true;
            }

        });
        // Added before the first load below, so scripts on the first page already see the WebApp
        // object.
        mWebView.addJavascriptInterface(
                new WebAppInterface(this, this, WebAppInterface.OTHER), "WebApp");
        // With no network the bundled fail page is shown instead of the stored address.
        if (PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR) {
            mWebView.loadUrl(NO_NET_URL);
        } else {
            if (TextUtils.equals("Sursen", option)) {
                // With a null base URL the string in strurl is rendered itself as the page instead
                // of being fetched.
                mWebView.loadDataWithBaseURL(null, strurl, "text/html",
                        "utf-8", null);
            } else {
                mWebView.loadUrl(strurl);
            }

        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // interrupt only sets a flag; the thread stops at its next loop check and then deletes its
        // partial file.
        if (downloadthread != null) {
            downloadthread.interrupt();// 离开页面时停止下载
        }
        mWebView.destroy();
    }

    public void reload() {
        // Reloads by address, so it follows the last same-host link that shouldOverrideUrlLoading
        // stored.
        mWebView.loadUrl(strurl);
    }

    @Override
    public void openWebview(String params) {

    }

    /**
     * Created on the main thread with the activity, so messages sent by DownloadFile run where the
     * dialog and toasts may be touched. what 0 means failure, 1 means finished with the path in
     * obj, and 2 means progress with the percent in arg1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (versionPd != null) {
                        versionPd.dismiss();

                    }

                    Toast.makeText(context, "由于网络错误，下载失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    if (versionPd != null) {
                        versionPd.setProgress(100);
                        versionPd.cancel();
                    }
                    String filePath = msg.obj.toString();
                    LogUtil.i("打开文件" + filePath);
                    Toast.makeText(context, "附件下载完成,正在打开...",
                            Toast.LENGTH_SHORT).show();
                    // 打开附件
                    Intent intent = FileUtil.openFile(filePath);
                    try {
                        startActivity(intent);
                    } catch (Exception ex) {

                        Toast.makeText(context, "没有找到打开该文件的应用",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 2:
                    if (versionPd != null) {
                        versionPd.setProgress(msg.arg1);
                    }
                    break;
            }
        }
    };

    /**
     * Streams one URL into the download folder in 1 KB reads and posts progress after each read;
     * interrupt() cancels it.
     */
    class DownloadFile extends Thread {// 下载的类
        String urlDownload = null;
        String fileName = null;
        int fileSize;

        public DownloadFile(String urlDownload, String fileName) {
            this.urlDownload = urlDownload;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            File myTempFile = null;
            String currentTempFilePath = null;// 出错时用于删除文件
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL myURL = new URL(urlDownload);
                HttpURLConnection conn = (HttpURLConnection) myURL
                        .openConnection();
                conn.connect();
                is = conn.getInputStream();// 连接
                this.fileSize = conn.getContentLength();// 获取文件大小

                // getContentLength returns -1 when the server sends no length; both that and 0 are
                // refused, so the percent division below never divides by zero.
                if (this.fileSize <= 0)
                    throw new RuntimeException("无法获知文件大小 ");
                if (is == null)
                    throw new RuntimeException("stream is null");

                // The name is checked against the download folder before any file is created.
                myTempFile = resolveDownloadFile(fileName);
                currentTempFilePath = myTempFile.getAbsolutePath();
                LogUtil.i("文件保存至" + currentTempFilePath);
                fos = new FileOutputStream(myTempFile);
                byte buf[] = new byte[1024];
                int downLoadFileSize = 0;
                int numread = 0;
                // isInterrupted does not clear the flag, so the checks after the loop and in the
                // catch still see a cancel; read returning -1 ends the loop at end of stream.
                while (!isInterrupted() && (numread = is.read(buf)) > 0) {

                    fos.write(buf, 0, numread);
                    downLoadFileSize = downLoadFileSize + numread;
                    // 更新进度条
                    Message msginfo = new Message();
                    msginfo = handler.obtainMessage();
                    msginfo.what = 2;
                    // Multiplying as long avoids int overflow, since with an int 100 sizes over
                    // about 21 MB would wrap. For example, 512 of 2048 bytes gives 51200 / 2048 =
                    // 25 percent.
                    msginfo.arg1 = (int) (downLoadFileSize * 100L / fileSize);
                    msginfo.sendToTarget();
                }
                // Turning a cancel into an exception sends control to the catch, which deletes the
                // partial file, and skips the open message.
                if (isInterrupted()) {
                    throw new InterruptedIOException("下载已取消");
                }
                // 取消进度条并打开文件
                Message msg_cleanPd = new Message();
                msg_cleanPd = handler.obtainMessage();
                msg_cleanPd.what = 1;
                msg_cleanPd.obj = currentTempFilePath;
                msg_cleanPd.sendToTarget();

            } catch (Exception e) {
                if (!isInterrupted()) {// 取消的下载不提示，也不动新下载的进度条
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.sendToTarget();
                }
                e.printStackTrace();
                // 发生错误时，要删除掉文件
                if (currentTempFilePath != null) {
                    File myFile = new File(currentTempFilePath);
                    if (myFile.exists()) {
                        myFile.delete();
                    }
                }

            } finally {

                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close.
                try {

                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (fos != null) {
                        fos.close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ******************************************下载附件显示***************************

    private static File resolveDownloadFile(String fileName) throws IOException {
        // Joins the name to the download folder and compares canonical paths, so a name such as
        // "../x" that resolves outside the folder throws IOException instead of being written or
        // opened.
        String base = PublicFunction.getDownLoadFilePath();
        File file = new File(base + "/" + fileName);
        String basePath = new File(base + "/").getCanonicalPath();
        // The trailing separator makes the prefix test exact; without it a base of "/d/dl" would
        // also accept "/d/dl2/x".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!file.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return file;
    }

    /**
     * Prepares and shows the dialog, interrupts any earlier download, then starts a new thread for
     * this one.
     */
    private void startDownload(String urlDownload, String fileName) {
        if (versionPd == null) {
            versionPd = new ProgressDialog(this);
        }
        // 启动下载进度条
        versionPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (downloadthread != null) {
                    downloadthread.interrupt();
                }
            }
        });
        Log.i("cktest", "开始下载");
        versionPd.setTitle("附件下载");
        versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        versionPd.setMessage("下载中...");
        versionPd.setProgress(0);
        versionPd.show();
        // Once the older thread sees the interrupt it sends no failure message, so it does not
        // close the new dialog.
        if (downloadthread != null) {
            downloadthread.interrupt();
        }
        downloadthread = new DownloadFile(urlDownload, fileName);
        downloadthread.start();

    }

    @Override
    public void activityFinish() {
        finish();
    }

    /**
     * Called from page script through the bridge. params must be JSON with href and fileName;
     * otherwise the JSONException is only logged and nothing downloads.
     */
    @Override
    public void downLoadFile(String params) {
        // 接受传递过来的 下载文件地址
        LogUtil.i(params);
        try {
            JSONObject object = new JSONObject(params);
            startDownload(object.getString("href"), object.getString("fileName"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs when the WebView meets a response it cannot show. It builds the local name from the
     * Attach_ID value, an underscore and the decoded Content-Disposition filename, then opens an
     * existing file instead of fetching it again.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            // 保存文件名称
            String filename = "";
            // 下载地址
            LogUtil.i("下载地址" + url);

            // For example, "...?id=7&Attach_ID=42" with Content-Disposition attachment;
            // filename="a%20b.pdf" gives "42_a b.pdf"; without Attach_ID the name is just "a
            // b.pdf".
            int _index = url.indexOf("?");
            if (_index != -1) {
                String[] strss = url.substring(_index + 1).split("&");
                for (int i = 0; i < strss.length; i++) {
                    if (strss[i].contains("Attach_ID=")) {
                        filename = strss[i].replaceAll("Attach_ID=", "") + "_";
                        break;
                    }
                }

            }
            // Nothing is shown to the user in this case; the download is simply dropped.
            if (contentDisposition == null) {
                return;// 没有文件名
            }
            String[] strs = contentDisposition.split(";");
            // Only the second ;-separated segment is read, and the name is everything after its
            // first = with the quotes removed.
            if (strs.length > 1) {
                String str = strs[1];

                int index = str.indexOf("=");
                if (index != -1) {
                    try {
                        filename = filename
                                + URLDecoder.decode(str.substring(index + 1).replace("\"", ""), "UTF-8");
                        // Same folder check as the download thread uses; a name that reaches
                        // outside the folder throws and is only logged.
                        File file = resolveDownloadFile(filename);
                        // An existing file with that name counts as already downloaded and is
                        // opened as it is.
                        if (file.exists()) {
                            // 打开附件
                            Intent intent = FileUtil.openFile(file.getAbsolutePath());

                            try {
                                startActivity(intent);
                            } catch (Exception ex) {
                                Toast.makeText(context, "没有找到打开该文件的应用",
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            startDownload(url, filename);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }
}
