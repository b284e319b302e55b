package com.selvara.baekseok_board.versionChecker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.DBHandler;
import com.selvara.baekseok_board.dialog.Fm_Dlg_Default;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.CommonUtil;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

import org.json.JSONObject;

public class VersionChecker 
{
    /******************************************************************************************
     * 버전 체크 서버 주소.
     ****************************************************************************************/
	String url = 
			ServerValues.ROOT_WEB_URL +
					"/checkVersion.php?appID=YOUR_APP_ID";
	
	
	 /*******************************************************************************************
	  * 외부 Activity 와의 연동에 사용.
	  ******************************************************************************************/
	 FragmentActivity activity;
	 
	 /*******************************************************************************************
	  * 서버로 부터 파싱된 버전 정보.
	  ******************************************************************************************/
	 VersionInfoDTO versionInfoDTO; 
	 
	 public VersionChecker(FragmentActivity activity){
		 this.activity = activity;
	 }
	 
	/**
	 * UI에 사용되는 핸들러
	 */
	Handler handler = new Handler() {
		@Override public void handleMessage(Message msg) 
        {
			switch(msg.what)
			{
			   // 1001 hides the progress dialog; 1002 shows the no-internet toast. The 1001 case
			   // is never sent from this class, which uses handler.post for the dismiss instead.
			   case 1001:
				   /******************************************************************
			        * 네트워크 다이얼로그 hide.
			        ******************************************************************/
				   DialogUtils.getInstance().dismissProgressDialog();
				   break;
			   // The last case has no break, but it is the final label, so nothing falls through.
			   case 1002:
		        	DialogUtils.getInstance().showToast(activity, R.string.NeedInternet);
			}
		}
    };
    
    /**
     * Returns at once; the result of the check arrives later through dialogs, a toast or
     * auto-login, all from the worker thread.
     */
    public void check(){
    	
    	/******************************************************************
         * 서버에서 정보를 파싱해 오는건 앱 수행정지 일 수 도 있으니,
         * 쓰레드로 따로 빼서 진행.
         *****************************************************************/
        VersionCheckThread versionCheckThread = new VersionCheckThread();
        versionCheckThread.start();
    	
    }
    
    /**
     * A daemon thread, so a slow server cannot keep the process alive on its own.
     */
    public class VersionCheckThread extends Thread{
    	 
        JSonParser parser;
	   	
        public VersionCheckThread(){
        	setDaemon(true);
        }
        
        @Override
        public void run() {
        	
             /******************************************************************
              * 인터넷 연결이 되어있는지 확인한다.
              ******************************************************************/
             if(NetworkUtil.isConnected(activity))
             {
                  /******************************************************************
                   * 서버로 부터 업데이트에 필요한 정보를 가져온다.
                   * 업데이트 정보 파싱에 실패한 경우에는
                   * 다이얼로그를 따로띄우지 않는다.
                   ******************************************************************/
                  versionInfoDTO = parseVersionCheck(activity);
                  
	          	  /******************************************************************
	               * 정보가 정상적으로 온 경우는 업데이트 여부를 결정한다.
	               ******************************************************************/
	               if(versionInfoDTO!=null)
	               {
		               	  /**
		               	   * 오늘 이미 체크했는지 여부. 오늘 이미 체크했고 강제 업데이트가
		               	   * 아니라면 이후 과정을 진행하지 않는다.
		               	   **/
	              	      boolean isUpdatedToday = NetworkUtil.isUpdatedToday(activity, "versionCheck");
	              	      // A forced update bypasses the once-a-day limit; otherwise a check
	              	      // already recorded today skips everything below.
	              	      if(!isUpdatedToday||versionInfoDTO.isMustUpdate)
	              	      {

		            		 /**
			        	       	 * 만약 다운로드 과정에서 에러가 발생되면
			        	       	 * 메시지를 토스트로 띄워준다.
			        	       	 **/
			        	      if(JSonParser.isSuccessDownloadHtml)
			        	      {
			        	    	  /**
			        	       	   * 하루에 한번 불러서 체크하겠다라는 것이므로 DB 에 업데이트 기록.
			        	       	   **/
			        	    	  DBHandler.getInstance(activity).insertUpdateDay("versionCheck");
			        	    	  
			        	    	  /**
				        	       	* 만약 업데이트가 필요하다면, 유저에게 알리고 빠져나간다.
			        	    	  	**/
				        	    String currVersion = CommonUtil.getVersion(activity).replace(".", "");
				            	// The compare is lexicographic string order, not numeric. For
				            	// example, "110" against "19" gives '1' < '9', so "110" counts as
				            	// lower. Both sides must keep the same digit count for the order
				            	// to hold, with the dots already stripped from the local version.
				            	String serverVersion = versionInfoDTO.version;
				            	
				            	/** 서버의 버전이 현재버전보다 높다면 **/
				            	if(serverVersion.compareTo(currVersion)>=1){
				            		// The server version only needs to be higher, and then
				            		// auto-login is not started. Auto-login runs only on the
				            		// not-newer branch.
				            		doUpdate();
				            		
				            	}else{
				            		
				            		/** 자동로그인을 시도한다 **/
		                			MainUserCtrl.getInstance(activity).startAutoLogin(activity, null);
			        	       	 } 
			        	      }
			        	      else
			        	      {
			        	    	  // The toast is posted to the handler, so it runs on the thread
			        	    	  // that created it rather than on this worker.
			        	    	  handler.post(new Runnable() 
					      	    	{
					      	            @Override
					      	            public void run() 
					      	            {
						      		        DialogUtils.getInstance().showToast(activity, R.string.listReloadFail);
					      	            }
					      	    });
			        	      }
	              	      }
	               }
             }
             else
             {
                   /**
                    * 인터넷 연결이 되지 않은경우 에러메세지 핸들러를 불러준다.
                    */
                   handler.sendEmptyMessage(1002);
             }
           
             // This runs on every path, including a failed parse or a skipped check, so the
             // progress dialog is always dismissed.
             handler.post(new Runnable() 
                 {
    		         @Override
    		         public void run() 
                     {
    		        	  /*****************************************************************************
    				   	  	* 네트워크 다이얼로그 hide.
    				   	    ****************************************************************************/
    		              DialogUtils.getInstance().dismissProgressDialog();
    		         }
    		    	});
         }
         
         /**
          * 업데이트를 하는 메소드
          */
         private void doUpdate()
         {
        	 // Dialogs must be shown on the UI thread; versionInfoDTO is read later there and must
        	 // not be reset meanwhile.
        	 activity.runOnUiThread(new Runnable() 
             {
                 @Override
                 public void run()
                 {
                     /**
                      * 서버로 부터 파싱된 notice 가 있다면 이를 출력해주고,
                      * 그렇지 않다면 리소스에 정의된 needUpdate 문구를 출력한다.
                      */
                	 String strText="";
                	 // A JSON null can arrive as the literal text "null" through getString, so
                	 // that text is treated the same as absent.
                	 if(versionInfoDTO.notice!=null&&!"null".equals(versionInfoDTO.notice))
                	 {
                		 strText = versionInfoDTO.notice;
                	 }
                	 else
                	 {
                		 strText = activity.getString(R.string.needUpdate);
                	 }
                     if(versionInfoDTO.isMustUpdate)
                     {
                         /**
                          * 강제 업데이트 메세지. 버튼이 하나인 다이얼로그 창을 출력한다.
                          * 버튼을 누르면 스토어로 이동하고 애플리케이션을 종료한다.
                          */
                         strText+="<br><br>"+activity.getString(R.string.mustUpdate);
                         // The dialog closes the activity after sending the user to the store, so
                         // the app cannot continue without updating.
                         DialogUtils.getInstance().showSingleDialog(activity, 0, strText, true, false, 
                        	 new Fm_Dlg_Default.DlgSingleListener()
                             {
                        	    @Override
								public void OnClick_Center(Fm_Dlg_Default dlg)
                        	    {
                        		    CommonUtil.connectStore(activity,versionInfoDTO.packageName);
                        		    activity.finish();
                        	    }
                        	 });
                     }
                     else
                     {
                     	DialogUtils.getInstance().showYesNoDialog(activity, 0, strText, true,new Fm_Dlg_Default.DlgYesNoListener()
						{
							@Override
							public void OnClick_Confirm(Fm_Dlg_Default dlg)
							{
								 CommonUtil.connectStore(activity,versionInfoDTO.packageName);
							}

							@Override
							public void OnClick_Cancel(Fm_Dlg_Default dlg)
							{

							}
						});
                     }
                 }
             });
         }
    }
    
    /**
	 * 업데이트 정보 url 에 접근하여, JSonParsing 하는 메소드
	 * @param context 해당 안드로이드용 응용 프로그램의 Context
	 * @return 업데이트에 필요한 정보가 존재하는 VO Object
	 */
	public VersionInfoDTO parseVersionCheck(Context context)
	{
		 // Returns null when the download fails or the JSON cannot be parsed. Callers treat null
		 // as "show nothing".
		 VersionInfoDTO versionInfoDTO = null;
		
		 /**
		  * 업데이트 정보를 담을 String 객체 하나 생성
		  */
		 String update = null;
		 
		 /**
		  * 접근할 URL 로부터 JSON 을 문자열로 읽어들인다 (DOWNLOAD)
		  */ 
    	 JSonParser jSonParser = new JSonParser(context);
		 // The success flag is a static on JSonParser, so concurrent downloads could see each
		 // other's result.
		 update = jSonParser.DownloadHtml(url);

		 /** 
	      * JSon을 잘 불러왔을 경우에만 JSonParsing 을 진행한다.
	      */
		 if(JSonParser.isSuccessDownloadHtml&&update!=null)
		 {
			 versionInfoDTO = this.parsingJson_VersionCheck(update);
		 }
		 
		 return versionInfoDTO;
	}

	/** 
	 * 버전 정보를 담고 있는 JSon 을 파싱하는 메소드
	 * @param sourceString 업데이트 정보를 담고 있는 JSon 문자열
	 * @return 업데이트에 필요한 정보가 담긴 VO 객체
	 */
    private VersionInfoDTO parsingJson_VersionCheck(String sourceString)
	{
		VersionInfoDTO versionInfoDTO = null;
		try
		{
			 // Any missing required key (versionInfo, version, mustUpdate, notice) throws, and the
			 // method then returns null. packageName alone is optional and defaults to "".
			 JSONObject json = new JSONObject(sourceString);
			 String version ="";
			 String packageName = "";
			 
			 /**
			  * 만일 패키지 명이 들어왔다면
			  */
			 if(json.has("packageName")){
				 packageName = json.getString("packageName");
			 }
			 
			 /**
			  * 버전 정보 JSonParsing
			  */
			 JSONObject json_data = json.getJSONObject("versionInfo");
			 version = json_data.getString("version");
			 boolean mustUpdate = json_data.getBoolean("mustUpdate");
			 String notice = json_data.getString("notice");
			 
			 /**
			  * VersionInfoDTO 에 해당 내용을 setting
			  */
			 versionInfoDTO = new VersionInfoDTO();
			 versionInfoDTO.version = version;
			 versionInfoDTO.isMustUpdate = mustUpdate;
			 versionInfoDTO.notice = notice;
			 versionInfoDTO.packageName = packageName;
		   
		 }
		 catch(Exception e)
		 {
			 System.out.println("parsingJson_VersionCheck 에러 : "+e);
		 }
		 return versionInfoDTO;
  }
}
