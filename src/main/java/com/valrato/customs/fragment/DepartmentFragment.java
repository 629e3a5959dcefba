/*
 * Hosts a Cordova web view that loads the contacts page URL from UrlConfig and exposes a
 * WebAppInterface to its script as "WebApp". A download started by the page goes through
 * MyWebViewDownLoadListener, which takes the file name from the URL's last path segment, then
 * through startDownload. That method shows a ProgressDialog and runs a DownloadFile thread that
 * saves the file into a "file" folder under PublicFunction.getMainPath(). The thread posts
 * messages to handler on the main thread: 2 carries the progress percent, 1 signals completion
 * with the file name, and 0 signals failure. The handler updates the dialog and, on completion,
 * opens the file with an intent from FileUtil. Starting a new download or cancelling the dialog
 * interrupts the current thread, so at most one download keeps writing.
 */
package com.valrato.customs.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.valrato.customs.R;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.util.FileUtil;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.WebAppInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.cordova.CordovaWebView;

public class DepartmentFragment extends Fragment implements WebAppInterface.WebViewCallBack{


    private CordovaWebView mWebView;
    private Context mContext;
    public static boolean canBack = true;

    /**
     * Created once and reused by every later download.
     */
    private ProgressDialog versionPd;
    /**
     * The most recent download thread; startDownload replaces it, and interrupting it stops that
     * download.
     */
    DownloadFile  downloadthread;
    
    /**
     * Set in onAttach; the cast fails with ClassCastException unless the host activity is a
     * MainActicity.
     */
    private MainActicity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mMainView = inflater.inflate(R.layout.department, container, false);
        mWebView = (CordovaWebView)mMainView.findViewById(R.id.webView);
        // The application context is kept for the handler's toasts.
        mContext = getActivity().getApplicationContext();
        
        initWebView();
        return mMainView;
    }
    
    @Override  
    public void onAttach(Activity activity) {  
        super.onAttach(activity);
        this.activity = (MainActicity) activity;
    }
    
    @Override
    public void onDestroy() {
         // Runs after onDestroyView has already called handleDestroy, because Fragment calls
         // onDestroyView before onDestroy.
         mWebView.removeAllViews();
        super.onDestroy();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mWebView.handleDestroy();
    }
    
    @SuppressLint("SetJavaScriptEnabled") private void initWebView() {
        // JavaScript must be on for the page and for the "WebApp" bridge added below.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        mWebView.addJavascriptInterface(new WebAppInterface(getActivity(),this,WebAppInterface.CONTACTS), "WebApp");
        LogUtil.i((String) UrlConfig.urlMap.get(getString(R.string.mainAct_contacts)));
        // The URL is looked up in UrlConfig.urlMap by the string of the mainAct_contacts resource;
        // reload uses the same lookup.
        mWebView.loadUrl((String) UrlConfig.urlMap.get(getString(R.string.mainAct_contacts)));
    }

    @Override
    public void openWebview(String params) {
        
    }

    @Override
    public void reload() {
        mWebView.loadUrl((String) UrlConfig.urlMap.get(getString(R.string.mainAct_contacts)));
    }

    @Override
    public void activityFinish() {
        activity.showDialog();
    }
    
    public void back(){
        // Calls the page's global Back() function, so the loaded page must define it.
        mWebView.loadUrl("javascript:Back()");
    }
    
    public void finish(){
        activity.showDialog();
    }
    
    private class MyWebViewDownLoadListener implements DownloadListener {  
      
        @Override  
        public void onDownloadStart(String url, String userAgent,  
                String contentDisposition, String mimetype, long contentLength) {  
            // For example, ".../docs/a%20b.pdf" gives the segment "a%20b.pdf", which decodes to "a
            // b.pdf". A URL ending in "/" gives an empty name.
            int index =  url.lastIndexOf("/") ;
            String filename = "" ;
            try {
                filename = URLDecoder.decode(url.substring(index + 1), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Java always supports UTF-8, so this branch is not normally reached.
                PublicFunction.showToast("文件下载失败" , Gravity.BOTTOM, Toast.LENGTH_SHORT);
                return ;
            } 
            startDownload(url, filename);
        }
    }  
    
    private void startDownload(String path,String fileName){
        if(versionPd==null){
            versionPd = new ProgressDialog(getActivity());
        }
        // Set again for each download; at cancel time it interrupts whichever thread
        // downloadthread then refers to.
        versionPd.setOnCancelListener(new DialogInterface.OnCancelListener(){

            @Override
            public void onCancel(DialogInterface dialog) {
                if(downloadthread != null){
                    downloadthread.interrupt();
                }
            }
            
        });
        
        Log.i("cktest","开始下载");
        versionPd.setTitle("附件下载");
        versionPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        versionPd.setMessage("下载中...");
        versionPd.setProgress(0);
        versionPd.show();
        // The old thread sees the interrupt only at its next isInterrupted check, after its
        // current read returns.
        if(downloadthread != null){
            downloadthread.interrupt();
        }
        downloadthread = new DownloadFile(path, fileName);    
        downloadthread.start();
    }
    
    class DownloadFile extends Thread{
        String urlDownload  ;//下载链接
        String fileName ;
        
        /**
         * Taken from the Content-Length header and used as the divisor for the progress percent.
         */
        int fileSize;
        public DownloadFile(String urldown,String fileName){
            urlDownload = urldown;
            this.fileName = fileName ;
        }

        @Override
        public void run() {
            InputStream is = null;  
            FileOutputStream fos= null;  
            String currentTempFilePath = null ;

            try {  
                URL myURL = new URL(urlDownload);  
                URLConnection conn = myURL.openConnection();  
                conn.connect();  
                is = conn.getInputStream();  
                fileSize = conn.getContentLength();
                // getContentLength returns -1 when the length is unknown, so such downloads fail
                // with message 0 instead of reporting progress.
                if(fileSize <= 0){
                    throw new RuntimeException("无法获知文件大小 ");
                }
                if(is==null){  
                    throw new RuntimeException("stream is null");  
                } 

                File folder = new File( PublicFunction.getMainPath()+"/file") ;
                if(!folder.exists()){
                    folder.mkdirs() ;
                }
                // fileName comes from the URL, so a decoded name such as "../x" would resolve
                // outside the folder; isInsideFolder rejects it.
                File myTempFile = new File(folder.getAbsolutePath()+"/"+fileName);  
                if(!isInsideFolder(folder, myTempFile)){
                    throw new IOException("invalid file name");
                }
                // Recorded only after the folder check, so the catch block can delete only a file
                // inside the folder.
                currentTempFilePath = myTempFile.getAbsolutePath();
                fos = new FileOutputStream(myTempFile) ;
                byte buf[] = new byte[1024];
                int downLoadFileSize = 0;
                do{
                    int numread = is.read(buf);
                    // A cancelled or replaced download stops here, writing and reporting nothing more.
                    if(isInterrupted()){
                        return;
                    }
                    
                    // read returns -1 at end of stream; message 1 carries the file name so the
                    // handler can rebuild the saved path.
                    if(numread <= 0){    
                        Message msg = handler.obtainMessage();
                        msg.what = 1;
                        msg.obj = fileName;
                        msg.sendToTarget();
                        break;
                    }  
                    fos.write(buf, 0, numread);
                    downLoadFileSize += numread;
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    // For example, 524288 bytes of 2097152 gives 524288*100/2097152 = 25. The long
                    // cast keeps the product from overflowing int for files larger than about 21
                    // MB.
                    msg.arg1 = (int) ((long) downLoadFileSize * 100 / fileSize);
                    msg.sendToTarget(); 
                }while(true);  
            } catch (Exception e) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.sendToTarget();
                e.printStackTrace();  
                if (currentTempFilePath !=null) {
                    File myFile = new File(currentTempFilePath);
                    if(myFile.exists())
                        myFile.delete() ;
                }
            } finally {  
                // Runs on every exit, including the early return after an interrupt.
                if(is!=null){  
                    try{  
                        is.close();  
                    }catch(IOException e){  
                        e.printStackTrace();  
                    }  
                } 
                if(fos!=null){  
                    try{  
                        fos.close();  
                    }catch(IOException e){  
                        e.printStackTrace();  
                    }  
                }  
            }
        } 

        /**
         * Canonical paths resolve ".." and symbolic links. The trailing separator keeps a sibling
         * such as ".../file2/x" from matching the prefix ".../file".
         */
        private boolean isInsideFolder(File folder, File file) throws IOException {
            String base = folder.getCanonicalPath();
            if(!base.endsWith(File.separator)){
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        }
        
    }
    /**
     * A Handler created with no arguments binds to the looper of the thread that builds the
     * fragment, so the download thread's messages are handled on that thread.
     */
    private Handler handler = new Handler()
    {    
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case 1:
                if (versionPd != null) {
                    versionPd.setProgress(100);
                    // cancel also fires the OnCancelListener set in startDownload, which
                    // interrupts downloadthread; by then that thread has already left its loop.
                    versionPd.cancel();
                }
                
                // the download thread saves into the "file" subfolder
                String fileAbsPath = PublicFunction.getMainPath() + File.separator + "file" + File.separator + msg.obj.toString() ;
                Toast.makeText(mContext,"附件下载完成,正在打开...", Toast.LENGTH_SHORT).show();
                Intent intent=FileUtil.openFile(fileAbsPath); 
                // startActivity throws when no installed app handles the intent, and that case
                // shows a toast instead.
                try {
                    startActivity(intent); 
                } catch (Exception e) {
                    Toast.makeText(mContext,"没有找到打开该文件的应用", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                if (versionPd != null) {
                    versionPd.setProgress(msg.arg1);
                }
                break;
            case 0:
                if(versionPd != null){   
                    // dismiss, unlike cancel, does not fire the OnCancelListener.
                    versionPd.dismiss();   
                }
                Toast.makeText(mContext, "由于网络错误，下载失败", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;  
            }         
        }
    };  

    @Override
    public void downLoadFile(String path) {
        
    }

}
