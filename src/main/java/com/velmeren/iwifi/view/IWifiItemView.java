/*
 * Builds the home-screen row for the best free network found: the constructor inflates the layout
 * and finds its icon and two text views, and setFreeSignalWifi fills them. That call stores the
 * network and picks a signal icon from its RSSI. It tags the SSID as type 1 or 2, then compares it
 * with the device's current connection and the stored login state to set connectState and the
 * state label. getConnectState, getIwifiSignalType and getFreeSignalWifi reflect only the last
 * setFreeSignalWifi call; before any call connectState is the disconnected value and the type is
 * 0.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.SliderMainActivity;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.CustomWifiInfo;
import com.velmeren.iwifi.util.UserUtil;
import com.velmeren.iwifi.util.WifiUtil;
import com.velmeren.iwifi.widget.CustomWifiManager;

/**
 * 要显示的wifi的信息：
 * 1.ssid
 * 2.信号强度
 * 3.连接状态
 *
 * 此类用来显示首页wifi信息的 view
 *
 */
public class IWifiItemView {

    private View view;

    private ImageView iwifiIv;
    private TextView ssidTV1;

    private TextView connectStateItemTv;

    private Context mContext;

    /**
     * Starts as the disconnected value and is overwritten by every setFreeSignalWifi call, since
     * each of its branches assigns one of the four state constants.
     */
    public int connectState = SliderMainActivity.IWIFI_DISCONNECT;

    /**
     * Bucket count passed to calculateSignalLevel; the icon chain below handles only results 0 to
     * 3, and any other result leaves the previous icon in place.
     */
    public int RSSI_TOTAL_LEVEL = 4;

    private CustomWifiInfo mFreeSignalWifi = null;

    /**
     * Stays 0 until a valid network is set, then 1 or 2; compared with the stored login type to
     * decide the logged-in state.
     */
    private int iwifiSignalType;

    public int getIwifiSignalType() {
        return iwifiSignalType;
    }

    public CustomWifiInfo getFreeSignalWifi() {
        return mFreeSignalWifi;
    }

    public View getView() {
        return view;
    }


    /**
     * 0：无信号，1：请连接，2：请登录，3：已登录
     * @return
     */
    public int getConnectState(){

        return this.connectState;
    }


    /**
     * 更新当前界面显示的wifi信息
     * @param freeSignalWifi
     */
    public void setFreeSignalWifi(CustomWifiInfo freeSignalWifi) {

        // A null argument (no free network found) takes the no-signal branch.
        this.mFreeSignalWifi = freeSignalWifi;

        // Read once before branching; it may be null, which the check further down treats as no
        // current connection.
        WifiInfo curWifi = new WifiUtil(mContext).getCurrentWifi();

        // A network counts only when present, with an RSSI other than Configuration.MIN_RSSI and a
        // non-empty SSID; anything else takes the no-signal branch.
        if(freeSignalWifi != null && freeSignalWifi.getRssi() != Configuration.MIN_RSSI && freeSignalWifi.getSSID()!= null && !freeSignalWifi.getSSID().equals("")) {

            // WifiInfo can report SSIDs wrapped in double quotes, so stripping them here and on
            // the current SSID lets the two be compared by bare name.
            String ssid2 = freeSignalWifi.getSSID().replace("\"", "");

            // 根据ssid 判断 wifi 类型：1 为默认/iWiFi-Free，2 为 aWiFi
           iwifiSignalType = 1;

            // Any SSID other than these two stays type 1, so the else-if only restates the
            // default.
            if (ssid2.equalsIgnoreCase("aWiFi")) {
                iwifiSignalType = 2;
            } else if (ssid2.equalsIgnoreCase("iWiFi-Free")) {
                iwifiSignalType = 1;
            }

           // Stronger levels pick lower-numbered drawables: level 3 shows iwifi_connected_1 and
           // level 0 shows iwifi_connected_4.
           if(CustomWifiManager.calculateSignalLevel(freeSignalWifi.getRssi(), RSSI_TOTAL_LEVEL) == 3) {
                iwifiIv.setImageResource(R.drawable.iwifi_connected_1);
            } else if(CustomWifiManager.calculateSignalLevel(freeSignalWifi.getRssi(), RSSI_TOTAL_LEVEL) == 2){
                iwifiIv.setImageResource(R.drawable.iwifi_connected_2);
            } else if(CustomWifiManager.calculateSignalLevel(freeSignalWifi.getRssi(), RSSI_TOTAL_LEVEL) == 1){
                iwifiIv.setImageResource(R.drawable.iwifi_connected_3);
            } else if(CustomWifiManager.calculateSignalLevel(freeSignalWifi.getRssi(), RSSI_TOTAL_LEVEL) == 0){
                iwifiIv.setImageResource(R.drawable.iwifi_connected_4);
            }

           // Displays the SSID as stored, quotes included, while the comparisons use the stripped
           // ssid2.
           ssidTV1.setText(freeSignalWifi.getSSID());


            if (curWifi != null && curWifi.getSSID() != null && !curWifi.getSSID().equals("")) {

                // Case-insensitive match after quote removal, so a current SSID of "net" in quotes
                // matches a free network named NET.
                if(curWifi.getSSID().replace("\"", "").equalsIgnoreCase(ssid2)){

                    // Login only counts when this stored type equals iwifiSignalType; for example
                    // signal type 2 with stored type 1 falls to the please-login state.
                    int fujianIWifitype = UserUtil.getIWifiType(mContext);

                    // 连接到了 is wifi，且已登录的类型与当前 wifi 类型一致
                    if(isIWifiAlreadyLogin() && (iwifiSignalType == 2 && fujianIWifitype == 2
                            || iwifiSignalType == 1 && fujianIWifitype == 1)){

                        connectState = SliderMainActivity.IWIFI_LOGIN;
                        ssidTV1.setTextColor(mContext.getResources().getColor(R.color.black_50));
                        connectStateItemTv.setTextColor(mContext.getResources().getColor(R.color.white));
                        connectStateItemTv.setText(R.string.signal_state_already_login);
                        connectStateItemTv.setBackgroundResource(R.drawable.btn_green_bg);

                    // 连接到了 is wifi ，但是没有登录
                    } else{
                        connectState = SliderMainActivity.IWIFI_CONNECTED;
                        ssidTV1.setTextColor(mContext.getResources().getColor(R.color.black_50));
                        connectStateItemTv.setTextColor(mContext.getResources().getColor(R.color.white));
                        connectStateItemTv.setText(R.string.signal_state_please_login);
                        connectStateItemTv.setBackgroundResource(R.drawable.btn_green_bg);

                    }

                    // 没有连接到is wifi，可能连接了一个非is wifi
                 } else{

                    // Connected to some other network: the row offers to connect, styled the same
                    // as when there is no connection at all.
                    connectState = SliderMainActivity.IWIFI_DISCONNECT;
                     ssidTV1.setTextColor(mContext.getResources().getColor(R.color.black_50));
                     connectStateItemTv.setTextColor(mContext.getResources().getColor(R.color.white));
                     connectStateItemTv.setText(R.string.signal_state_please_connect);
                     connectStateItemTv.setBackgroundResource(R.drawable.btn_green_bg);
                }



            } else{
                connectState = SliderMainActivity.IWIFI_DISCONNECT;
                ssidTV1.setTextColor(mContext.getResources().getColor(R.color.black_50));
                connectStateItemTv.setTextColor(mContext.getResources().getColor(R.color.white));
                connectStateItemTv.setText(R.string.signal_state_please_connect);
                connectStateItemTv.setBackgroundResource(R.drawable.btn_green_bg);
            }



        } else{
            // Grey text and a transparent background mark the row inactive; the SSID text changes
            // only when a network object was passed, otherwise the previous text remains.
            connectState = SliderMainActivity.IWIFI_NO_SIGNAL;
            iwifiIv.setImageResource(R.drawable.nowifi);
            ssidTV1.setTextColor(mContext.getResources().getColor(R.color.gray_204));


            connectStateItemTv.setTextColor(mContext.getResources().getColor(R.color.gray_204));
            connectStateItemTv.setText(R.string.signal_state_no);
            connectStateItemTv.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));

            if(freeSignalWifi != null) {
                ssidTV1.setText(freeSignalWifi.getSSID());
            }
         }


    }

    /**
     * 判断 iwifi 的登录状态：已登录且 wireless 为 0 时视为已登录
     *
     * @return
     */
    private boolean isIWifiAlreadyLogin() {

        // The stored login flag and the stored wireless type must both match; either one alone
        // returns false.
        if(UserUtil.getLoginState(mContext) == UserUtil.LOGIN
                && UserUtil.getWireless(mContext) == UserUtil.WIRELESS_IWIFI){
            return true;
        } else{
            return false;
        }
    }


    public IWifiItemView(Context context) {

        this.mContext = context;

        // Inflated without a parent, so the caller must add getView() to its own container.
        view = LayoutInflater.from(context).inflate(R.layout.iwifi_item_view, null);

        iwifiIv = (ImageView) view.findViewById(R.id.iwifi_iv);
        ssidTV1 = (TextView) view.findViewById(R.id.iwifi_ssid_tv_1);

        connectStateItemTv = (TextView) view.findViewById(R.id.connect_state_item_tv);


    }



}
