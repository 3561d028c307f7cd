/*
 * Shows one region's province name and, when tapped, hands the LocationInfo last passed to
 * setLocationInfo back to the hosting activity as the "locationInfo" extra with result code 0,
 * then closes that activity. The constructor's context must be an Activity, because the click
 * handler casts it.
 */
package com.velmeren.iwifi.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.data.LocationInfo;

/**
 * 此类用来显示地区信息的 view，点击后将所选地区返回给上一个界面
 *
 */
public class LocationItemView {

    private View view;

    private TextView locationTV;

    private LocationInfo mLocationInfo;

    private Context mContext;

    public View getView() {
        return view;
    }

    public void setLocationInfo(LocationInfo locationInfo) {

        this.mLocationInfo = locationInfo;
         // locationInfo must not be null, since it is dereferenced here.
         locationTV.setText(locationInfo.getProvince());
    }

    public LocationItemView(Context context) {
        this.mContext =context;
        view = LayoutInflater.from(context).inflate(R.layout.location_item_view, null);
        locationTV = (TextView) view.findViewById(R.id.location_tv);
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If setLocationInfo was never called, the returned extra holds null.
                Intent intent = new Intent();
                intent.putExtra("locationInfo", mLocationInfo);
                ((Activity) mContext).setResult(0,intent);
                ((Activity) mContext).finish();

            }
        });

    }


}
