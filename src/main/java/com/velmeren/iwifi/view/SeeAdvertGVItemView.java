/*
 * Builds one grid cell showing an advert image and title, sized so that two cells plus their
 * margins span the screen width at a 246:160 aspect ratio. The constructor fixes the cell size
 * once, and setAdvert then fills the cell. It shows the image only when a local copy for the URL
 * already exists and clears it otherwise, so the cell does not keep the previous advert's picture.
 */
package com.velmeren.iwifi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velmeren.iwifi.R;
import com.velmeren.iwifi.application.Configuration;
import com.velmeren.iwifi.data.AdvertInfo;
import com.velmeren.iwifi.util.FileUtil;

public class SeeAdvertGVItemView {

    private View view;

    private ImageView advertItemIv;

    private TextView advertItemTv;

    private Context mContext;

    private AdvertInfo mGangedAdvertInfo;

    /**
     * Margin and spacing in dp, multiplied by the density when the cell width is computed.
     */
    private int leftMargin = 7;
    private int horizontalSpacing= 10;

    private RelativeLayout seeAdvertRL;

    public View getView() {
        return view;
    }

    public void setAdvert(AdvertInfo gangedAdvertInfo) {

        this.mGangedAdvertInfo = gangedAdvertInfo;

         // Only the local file cache is consulted; no download starts here.
         String url = gangedAdvertInfo.getPicurl();

                    boolean isExisted = FileUtil.isExistedByUrl(mContext, url);
                    if (isExisted) {

                        advertItemIv.setImageBitmap(FileUtil.readLocalImageByUrl(mContext, url));

                    } else {

                        advertItemIv.setImageBitmap(null);
                     }

         advertItemTv.setText(gangedAdvertInfo.getTitle());
    }



    public SeeAdvertGVItemView(Context context) {
        this.mContext = context;
        view = LayoutInflater.from(mContext).inflate(R.layout.see_advert_gv_item, null);

         seeAdvertRL = (RelativeLayout) view.findViewById(R.id.see_advert_rl);
        // Example: width 1080 px at density 3 gives (1080 - (7*2+10)*3 + 1)/2 = (1080 - 72 + 1)/2
        // = 504 px per cell.
        int screenWidth = Configuration.getScreenWidthPixels(mContext);
        float density = Configuration.getDensity(mContext);

        //这是取screenWidth/2后的商，+1是因为奇数屏幕宽度的一半会丢1，因此+1，保证一行的所有栏目长度之和等于屏幕宽度
        int width = (screenWidth - (int)((leftMargin*2 + horizontalSpacing)*density)+1)/2;

        //计算图片的宽度和高度, 图片规格wxh=246x160
        // Keeps the 246:160 ratio: 504 * 160 / 246 = 327 after integer division.
        int height= (width * 160) / 246;
        // AbsListView.LayoutParams, because the cell is placed directly inside a grid or list
        // view.
        seeAdvertRL.setLayoutParams(new AbsListView.LayoutParams(width, height));

        advertItemIv = (ImageView) view.findViewById(R.id.advert_item_iv);
        // 100 dp minimum height, converted to pixels with the density.
        int minHeight = (int) (100 * Configuration.getDensity(mContext));
        advertItemIv.setMinimumHeight(minHeight);

        advertItemTv = (TextView) view.findViewById(R.id.advert_item_tv);



     }


 }
