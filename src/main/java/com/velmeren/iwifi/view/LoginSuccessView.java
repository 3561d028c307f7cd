/*
 * Drives the network card screen of an already-inflated activity: the constructor finds its views,
 * wires the back and earn buttons, fills the header from the stored user, asks UserUtil to refresh
 * that user from the network, and loads the first page of the consumption history.
 * getExchangedList fetches one page on a background task and appends it to the adapter; the list's
 * page-next callback requests later pages. exchangedTotal and curExchangedPage are shared between
 * that callback and the task's result handler, which updates the total and tells the list whether
 * more pages remain. Being offline, having no stored user or a failed request ends in a prompt
 * screen, a toast or closing the activity.
 */
package com.velmeren.iwifi.view;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.velmeren.iwifi.AbstractTemplateActivity;
import com.velmeren.iwifi.MainTabActivity;
import com.velmeren.iwifi.R;
import com.velmeren.iwifi.adapter.AidouDetailListAdapter;
import com.velmeren.iwifi.custominterface.onScrollStateIdleListener;
import com.velmeren.iwifi.data.ExchangedInfo;
import com.velmeren.iwifi.data.ResponseExchangedInfo;
import com.velmeren.iwifi.data.ResponseInfo;
import com.velmeren.iwifi.data.UserInfo;
import com.velmeren.iwifi.util.GsonUtil;
import com.velmeren.iwifi.util.HttpUtil;
import com.velmeren.iwifi.util.LoadingGifUtil;
import com.velmeren.iwifi.util.NetworkUtil;
import com.velmeren.iwifi.util.PromptUtil;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.widget.LoadMoreListView;

import java.util.List;
import java.util.concurrent.Executors;

public class LoginSuccessView {

    public AbstractTemplateActivity activity;

    /** 加载提示 */
    private LoadingGifUtil gifUtil;

    private TextView numTV;
    private TextView myAidouTV;
    private TextView todayAddTV;
    private TextView toadytimesTV;
    private TextView conntimesTV;
    private TextView friendlyReminderTV;
    private Button earnAidouBtn;


    private TextView titleTv;

    private LoadMoreListView aidouConsumeDetailLV;

    /**
     * Items requested per page, and the divisor for the page count worked out after each response.
     */
    private static final int PAGE_COUNT = 5;

    private AidouDetailListAdapter mAdapter;

    private UserInfo mUserInfo;

    private ImageView backIv;

    /**
     * Replaced by the server's total after each successful response; 0 before the first one.
     */
    private int exchangedTotal;

    /**
     * 1-based page number sent as the page parameter; the page-next callback advances it before
     * requesting.
     */
    private int curExchangedPage;

	public LoginSuccessView(AbstractTemplateActivity activity) {
		super();

        this.activity = activity;

        // Created before the first request so getExchangedList(true) can show its loading
        // animation.
        gifUtil = new LoadingGifUtil(activity);

		numTV = (TextView) activity.findViewById(R.id.num_tv);
 		myAidouTV = (TextView) activity.findViewById(R.id.my_aidou_tv);

		todayAddTV = (TextView) activity.findViewById(R.id.today_add_tv);
	    earnAidouBtn = (Button) activity.findViewById(R.id.earn_aidou_btn);

        toadytimesTV = (TextView) activity.findViewById(R.id.toadytimes_tv);
        conntimesTV = (TextView) activity.findViewById(R.id.conntimes_tv);
        friendlyReminderTV = (TextView) activity.findViewById(R.id.friendly_reminder_tv);

        backIv = (ImageView) activity.findViewById(R.id.left_iv);
        titleTv = (TextView) activity.findViewById(R.id.title_tv);
        titleTv.setText(R.string.my_network_card);

         aidouConsumeDetailLV = (LoadMoreListView) activity.findViewById(R.id.aidou_consume_detail_list);
         mAdapter = new AidouDetailListAdapter(activity);
        aidouConsumeDetailLV.setHeaderDividersEnabled(false);
        aidouConsumeDetailLV.setFooterDividersEnabled(false);
        aidouConsumeDetailLV.addFooterView(activity);
        aidouConsumeDetailLV.setAdapter(mAdapter);
        // Hidden at start; getExchangedList hides it again before each request.
        aidouConsumeDetailLV.setPageNextViewVisibility(View.GONE);
          backIv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View arg0) {

                LoginSuccessView.this.activity.finish();
             }

          });


		earnAidouBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // 切换到主界面的第二个标签页

                if(MainTabActivity.getInstance() != null){
                  // Switches MainTabActivity to tab index 1 only when that activity exists; this
                  // screen closes either way.
                  MainTabActivity.getInstance().getMainTabHost().setCurrentTab(1);
                  }
                LoginSuccessView.this.activity.finish();

 			}

		});

        // Fills mUserInfo, which the network call (only with a stored user) and adapter setup just
        // below read.
        setUserInfo();

        /**
         * 从网络拉取登录用户信息
         */
        if (mUserInfo != null)
            UserUtil.getUserInfoFromNetwork(activity, mUserInfo.getId(), mUserInfo.getToken(), UserUtil.UPDATE_USER_INFO_TYPE, null);
        // Receives null when no user is stored.
        mAdapter.setUserInfo(mUserInfo);

        // Counters are reset before the first request, which passes true to show the loading
        // animation; later pages pass false and show none.
        exchangedTotal = 0;
        curExchangedPage = 1;
         getExchangedList(true);
          aidouConsumeDetailLV.setOnPageNextListener(new LoadMoreListView.OnPageNextListener() {
            @Override
            public void onPageNext() {

                // The page number advances before the check, so it stays advanced even when no
                // request follows.
                curExchangedPage++;
                if(curExchangedPage <= exchangedTotal){
                    getExchangedList(false);

                }

            }
        });

      aidouConsumeDetailLV.setOnScrollStateIdleListener(new onScrollStateIdleListener() {
            @Override
            public void onScrollStateIdle(AbsListView view) {

            }
        });

  	}



    /**
     * 获取爱豆消费明细列表
     * @param isShowDialog
     */
 	public void getExchangedList(final boolean isShowDialog) {

        // Offline, the prompt screen opens with this screen's title and this activity closes; no
        // request or loading animation starts.
        if(!NetworkUtil.isNetworkAvailable(activity)){
            PromptUtil.startPromptActivity(activity, activity.getString(R.string.my_network_card));
            activity.finish();
        } else{

            aidouConsumeDetailLV.setPageNextViewVisibility(View.GONE);

            // The running check keeps a second animation from starting while one is already shown.
            if(isShowDialog && !gifUtil.isRunning()){
                gifUtil.startLoading();
            }

            // Each call creates a new cached thread pool, so overlapping calls can run in
            // parallel; onPostExecute runs on the main thread, where the views and counters are
            // updated.
            new AsyncTask<Object, Integer, ResponseExchangedInfo>(){

                @Override
                protected ResponseExchangedInfo doInBackground(
                        Object... params) {

                    ResponseExchangedInfo resposeInfo = null;

                    HttpUtil httpUtil = new HttpUtil();

                    String url = UserUtil.getApiUrl(activity);
                    // The check below adds exactly one slash between the stored base URL and the
                    // endpoint path, whether or not the base already ends in one.
                    if(url != null &&url.length() >=1) {
                        String lastStr = url.substring(url.length() - 1, url.length());
                        if (lastStr.equals("/")) {
                            url += "app/user/consumeData.api";
                        } else {
                            url += "/app/user/consumeData.api";
                        }
                        // Reads the stored user again here instead of using mUserInfo; with no
                        // stored user the task returns null and the load-error toast appears.
                        UserInfo userInfo = UserUtil.getUserInfo(activity);
                        if (userInfo != null) {
                            // Credentials and paging go in the query string; page is the current
                            // curExchangedPage and count is PAGE_COUNT.
                            url += "?uid=" + userInfo.getId() + "&token=" + userInfo.getToken() + "&action=0" + "&type=0" + "&page=" + curExchangedPage + "&count=" + PAGE_COUNT;

                            ResponseInfo resInfo = httpUtil.httpClientPostReturnJson(activity, url);

                            // Only an HTTP 200 with a body is parsed; any other response leaves
                            // the result null.
                            if (resInfo.getResponseCode() == 200) {
                                String returnStr = resInfo.getResponseStr();
                                if (returnStr != null) {

                                    Gson gson = GsonUtil.getGsonInstance();
                                    try {
                                        // A malformed body is logged and leaves the result null,
                                        // which onPostExecute reports as a load error.
                                        resposeInfo = gson.fromJson(returnStr, ResponseExchangedInfo.class);
                                    } catch (JsonSyntaxException e) { // json格式错误
                                        e.printStackTrace();
                                    } catch (JsonParseException e) { // json格式错误
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }


                    return resposeInfo;
                }

                @Override
                protected void onPostExecute(ResponseExchangedInfo result) {

                    /** 手动关闭已显示的 加载提示 */

                    if(isShowDialog && gifUtil.isRunning()){
                        gifUtil.stopLoading();
                    }

                    if(result != null){
                        // This code is the status field inside the JSON body, separate from the
                        // HTTP status checked in doInBackground.
                        if(result.getCode() == 200){
                            if(result.getData() != null && result.getData().getList() != null){

                                List<ExchangedInfo> list = result.getData().getList();

                                // Appends rather than replaces, so each page extends the list.
                                mAdapter.addExchangedList(list);
                                mAdapter.notifyDataSetChanged();

                                exchangedTotal = result.getData().getTotal();
                                int pageSize = 0;

                                // Rounds the page count up: total 12 gives 12/5 = 2, plus 1 = 3
                                // pages, while total 10 gives exactly 2.
                                if(exchangedTotal % PAGE_COUNT ==0){
                                    pageSize = exchangedTotal/PAGE_COUNT;
                                } else{
                                    pageSize = exchangedTotal/PAGE_COUNT + 1;
                                }
                                // On or past the last page the list is told no more pages remain;
                                // a total of 0 gives 0 pages, so the first page already ends
                                // paging.
                                if(curExchangedPage >= pageSize){

                                    aidouConsumeDetailLV.onPageNextComplete(false);
                                } else{
                                    aidouConsumeDetailLV.onPageNextComplete(true);
                                }


                            } else{
                                // A 200 response without a list also stops paging.
                                aidouConsumeDetailLV.onPageNextComplete(false);
                            }


                        } else if(result.getCode() == 404){
                            // Only the 404 branch clears stored credentials and closes the screen;
                            // 400, 500 and other codes show a toast and leave the list as it was.
                            Toast.makeText(activity, activity.getString(R.string.token_error), Toast.LENGTH_LONG).show();

                            /** 登录凭证过期，删除本地sp中保存的凭证信息 */
                            UserUtil.logoutSharedPreferences(activity);

                            activity.finish();
                        } else if(result.getCode() == 400){
                            Toast.makeText(activity, activity.getString(R.string.param_error), Toast.LENGTH_LONG).show();

                        } else if(result.getCode() == 500){
                            Toast.makeText(activity, activity.getString(R.string.system_error), Toast.LENGTH_LONG).show();

                        } else{
                            // Concatenating with an empty string turns a null message into the
                            // text "null" rather than passing null.
                            Toast.makeText(activity, result.getMessage()+"", Toast.LENGTH_LONG).show();

                        }

                    } else{
                        Toast.makeText(activity, activity.getString(R.string.load_error)+"", Toast.LENGTH_LONG).show();
                    }

                    super.onPostExecute(result);
                }

            }.executeOnExecutor(Executors.newCachedThreadPool());

        }
     }





	 /**
	  * Loads the stored user into mUserInfo and fills the header; without one every field is
	  * blanked and the reminder shows 0.
	  */
	 public void setUserInfo() {

		 mUserInfo = UserUtil.getUserInfo(activity);

		 if(mUserInfo != null){
			 numTV.setText(mUserInfo.getMobile() + "");
			 myAidouTV.setText(mUserInfo.getAidou() + "");
		     todayAddTV.setText(mUserInfo.getTodayaidou() + "");

             toadytimesTV.setText(mUserInfo.getToadytimes() + "");
             conntimesTV.setText(mUserInfo.getConntimes() +"");

             // Sum of the two counters shown in the reminder: 2 and 3 give 5.
             int times = mUserInfo.getToadytimes() + mUserInfo.getConntimes();
             friendlyReminderTV.setText(activity.getString(R.string.friendly_reminder_prefix) + times + activity.getString(R.string.friendly_reminder_suffix));

      	 } else{
			 numTV.setText("");
			 myAidouTV.setText("");
		     todayAddTV.setText("");

             toadytimesTV.setText("");
             conntimesTV.setText("");

             int times = 0;
             friendlyReminderTV.setText(activity.getString(R.string.friendly_reminder_prefix) + times + activity.getString(R.string.friendly_reminder_suffix));

         }
	}



}
