/*
 * Downloads a URL to a local file on a worker thread and reports progress and the outcome to a
 * listener. Download checks that the target does not exist and that a network is available, then
 * starts LoadThread, which streams the response into the file in 1024-byte chunks. The worker
 * never calls the listener itself; it posts message codes to handler, which reads the shared size
 * fields and calls the listener on the handler's thread. Pause, Start and Cancel flip volatile
 * flags that the copy loop polls on each pass.
 */
package com.velnotro.applib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("HandlerLeak")
/**
 * 使用範例
 * DownloadFile download=new DownloadFile();
 * download.setOnCallbackListener(new OnCallbackListener() {
 *@Override
 *public void onSuccess() {
 *} 
 *@Override
 *public void onSetFileSize(int max) {
 * p_download.setMax(max);
 *} 
 *@Override
 *public void onSetDownloadFileSize(int downloadFileSize) {
 *p_download.setProgress(downloadFileSize);
 *} 
 *@Override
 *public void onFailure(String message) {
*} 
 *});
 *
 *download.Download(本法所在當前activty, 網址, 欲存檔之檔案位置);
 *
 *download.Cancel();取消
 *download.Pause();暫停
 *download.Start();恢復
 *
 */
public class DownloadFile{
	private String download_url;
	private byte[] buf;
	private int fileSize;
	private int downLoadFileSize;
	/**
	 * Both flags are volatile because the caller's thread writes them while LoadThread reads them
	 * in its loop.
	 */
	private volatile boolean isCancel=false;
	private volatile boolean isDownload=true;
	private String savePath;
    private InputStream is;
    private FileOutputStream fos;
        	
    /**
     * Message codes sent from LoadThread to handler; each maps to one listener call.
     */
    private final int TAG_FileSize=0;
    private final int TAG_DownloadFileSize=1;
    private final int TAG_Success=2;
    private final int TAG_SDError=3;
    private final int TAG_Error=4;
    
    private OnCallbackListener onCallbackListener;
    
	public DownloadFile(){
		
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){  
	    
	    public void handleMessage(Message msg) {   
	         if(!Thread.currentThread().isInterrupted()){   
	             switch(msg.what) {   
		             case TAG_Error:
		            	 	if(onCallbackListener!=null){
		            	 		onCallbackListener.onFailure("下載失敗,此檔案錯誤!");
		            	 	}
		            	 	break;
		             case TAG_SDError:
		            	 	if(onCallbackListener!=null){
		            	 		onCallbackListener.onFailure("請確認是否可使用SD卡");
		            	 	}
		            	 	break;
		             case TAG_Success:
		            	 	if(onCallbackListener!=null){
		            	 		onCallbackListener.onSuccess();
		            	 	}
		            	 	break;
		             case TAG_DownloadFileSize:
		            	 	if(onCallbackListener!=null){
		            	 		// Sends the field's value at the time the message is handled,
		            	 		// which may be later than the count when the message was posted.
		            	 		onCallbackListener.onSetDownloadFileSize(downLoadFileSize);
		            	 	}
		            	 	break;
		             case TAG_FileSize:
		            	 	if(onCallbackListener!=null){
		            	 		onCallbackListener.onSetFileSize(fileSize);
		            	 	}
		            	 	break;
	             }   
	         }
	         super.handleMessage(msg);   
	    }     
	};
	
	/**
	 * An existing file at savePath is treated as already downloaded and reported as a failure
	 * without starting a thread.
	 */
	public void Download(Context context,String download_url,String savePath){
		this.download_url=download_url;
    	this.savePath=savePath;
    	File dirFile =new File(savePath);
    	if(!dirFile.exists()){
			if(AlwaysUse.HasNetwork(context) == true){
	    		new LoadThread().start();
	    	}else{
	    		if(onCallbackListener!=null){
        	 		onCallbackListener.onFailure("您目前的網路品質不佳，請稍後再試");
        	 	}
	    	}
    	}else{
    		if(onCallbackListener!=null){
    	 		onCallbackListener.onFailure("已下載");
    	 	}
    	}
	}
	
	public void Cancel(){
		// The flag stops the copy loop on its next pass. The file is deleted here at once, and
		// again by LoadThread after the loop ends.
		isCancel=true;
		UseFile.DeleteFile(savePath);
	}
	
	public void Pause(){
		// Only stops reading: the loop keeps cycling without consuming input until Start or Cancel
		// is called, and the connection stays open.
		isDownload=false;
	}
	
	public void Start(){
		isDownload=true;
	}
	
	public boolean IsDownload(){
		return isDownload;
	}
	
	public void setOnCallbackListener(OnCallbackListener onCallbackListener){
		this.onCallbackListener=onCallbackListener;
	}
	
	public interface OnCallbackListener{
		void onSuccess();
		
		void onSetFileSize(int max);

		void onSetDownloadFileSize(int downloadFileSize);

		void onFailure(String message);
	}	
	
    private class LoadThread extends Thread {
        public LoadThread() {	
        }
        @Override
        public void run() {
        	try {
            	//1.取得網路資源
	        	URL myURL =  new URL(download_url);
	        	URLConnection conn = myURL.openConnection();
	        	is = conn.getInputStream();
	        	
	        	// getContentLength gives -1 when the size is unknown, so such a response goes to
	        	// the catch below and is reported as an error.
	        	fileSize = conn.getContentLength();
                if (fileSize <= 0) 
                	throw new RuntimeException("無法獲知文件大小 ");
                if (is == null)
                	throw new RuntimeException("stream is null");
	        	
	        	//2.新建檔案
                if(UseFile.CreateFile(savePath)==true){
			    	buf = new byte[1024];
	                                
	                fos = new FileOutputStream(savePath);
	                
	                //3.獲取檔案大小
	                downLoadFileSize = 0;
                    
	                handler.sendEmptyMessage(TAG_FileSize);            
	            
                    //4.下載
	                do {
        	    		// While paused no read happens, so the loop can leave only by the break at
        	    		// end of stream during downloading, or by cancellation.
        	    		if(isDownload==true){
	                		int numread = is.read(buf);
		               	 
        		      		if (numread == -1) {
        		                break;
        		            }
            		    		                              
        		            fos.write(buf, 0, numread);
        		            downLoadFileSize = downLoadFileSize + numread;
                    
        		            handler.sendEmptyMessage(TAG_DownloadFileSize);
        	    		}
	                }while(isCancel!=true);
	                                                                                     
	                // Success is posted only when the loop ended at end of stream with neither
	                // flag set; a cancelled download has its partial file removed.
	                if(isCancel==true || isDownload==false){
	                	if(isCancel==true)
	                		UseFile.DeleteFile(savePath);
	                }else{
	                	handler.sendEmptyMessage(TAG_Success);    	  
	                }
	                        
	                //6.關閉流連接
	                closeStreams();
	                
	                //5.關閉進度條
	                handler.sendEmptyMessage(TAG_DownloadFileSize);
                }else{
                	// A false result from UseFile.CreateFile is reported through TAG_SDError as
                	// the storage-card message.
                	handler.sendEmptyMessage(TAG_SDError);
                }
        	}catch(Exception e){
        		// Any exception, including the size and stream checks above, is reported as a file
        		// error. The streams are closed and the partial file is removed, so a later
        		// Download starts over instead of reporting it as downloaded.
        		closeStreams();
        		UseFile.DeleteFile(savePath);
        		handler.sendEmptyMessage(TAG_Error);
        		e.printStackTrace();
        	}        	
        }  
        
        // Each stream is closed in its own try, so one that fails to close still lets the other close.
        private void closeStreams() {
        	try{
        		is.close();
        	}catch(Exception ex){
        	}
        	try{
        		fos.close();
        	}catch(Exception ex){
        	}
        }
        
   
       
    }

}
