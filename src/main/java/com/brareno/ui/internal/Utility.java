/*
 * Static UI helpers: sizing a ListView to the full height of its rows, dp-to-pixel conversion,
 * reading string attributes and resources with a fallback to the resource entry name, and filling
 * TextView format templates with width-based truncation. Other helpers build "last played" and
 * ranking-percentile texts, apply a dialog theme and background image to an activity, and test a
 * URL over HTTP. The display density is cached in a static field. The formatting helpers keep each
 * view's original template in its tag. Several methods read app-wide state from the PPCore and
 * PPImpl singletons.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brareno.core.LogLevel;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PP;
import com.brareno.ui.PPImpl;
import com.brareno.ui.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utility {
    /**
     * Namespace for android: attributes read by getString.
     */
    private static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";
    
    /**
     * Sets the list's layout height to the sum of its row heights plus dividers, so every row is
     * shown at once. With isRowHasSameHeight it measures only the first header and first content
     * row and multiplies. For example, 2 headers of 30px and 5 rows of 50px with a 1px divider
     * give 60 + 250 + 6 = 316px.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean isRowHasSameHeight) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        if (!isRowHasSameHeight){
            // Each row is measured from a fresh view built by getView with no recycled view.
            for (int i = 0; i < listAdapter.getCount(); i++) {
                totalHeight += getListViewRowHeight(listAdapter.getView(i, null, listView));
            }
            // Dividers sit only between rows, so there are count - 1 of them (none with no rows).
            // For example, 3 rows of 40px with a 2px divider give 124px.
            totalHeight += (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        } else {
            // Headers occupy the first adapter positions, so content rows start after them; any
            // remaining positions, footers included, are counted as content rows.
            int contentRowStartIdx = listView.getHeaderViewsCount();
            int cotentRowCount = listAdapter.getCount() - contentRowStartIdx;
            
            if (listView.getHeaderViewsCount() > 0) {
                // The header at position 0 sets the height used for every header.
                totalHeight += getListViewRowHeight(listAdapter.getView(0, null, listView)) * listView.getHeaderViewsCount();
            }
            if (cotentRowCount > 0) {
                totalHeight += getListViewRowHeight(listAdapter.getView(contentRowStartIdx,null, listView)) * cotentRowCount;
            }
            totalHeight += (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        }

        // The list must already have layout params; requestLayout makes the new height take
        // effect.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
    
    private static int getListViewRowHeight(View listItem) {
        // A view built without a parent may have no layout params, so one is supplied before
        // measuring. measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural
        // height.
        if (listItem.getLayoutParams() == null) {
            int height = listItem.getHeight();
            if (height < 0) {
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        listItem.measure(0, 0);
        return listItem.getMeasuredHeight();
    }
   
    /**
     * Negative means not yet read; the first Resources passed fixes the density for all later
     * calls. With density 1.5, 10.3dp becomes round(15.45) = 15px.
     */
    private static float dpToPxRatio = -1; 
    public static int convertDpToPx(float dp, Resources r){
        if (dpToPxRatio < 0) {
            dpToPxRatio = r.getDisplayMetrics().density;
        }
        int px = Math.round(dpToPxRatio * dp);
        if (PPCore.isLoggable(LogLevel.DEBUG)) {
            Log.d("pplus", "dp" + dp + "-> px" + px);
        }
        return px;
    }
    
    public static String getString(Resources res, AttributeSet attrs, String key) {
        // A resource reference is resolved to its string; a plain attribute value is returned as
        // written. If the string resource is missing, its entry name is used instead.
        int resId = attrs.getAttributeResourceValue(ANDROID_SCHEMA, key, -1);
        String text;
        if (resId == -1) {
            text = attrs.getAttributeValue(ANDROID_SCHEMA, key);
        } else {
            try {
                text = res.getString(resId);
            } catch (Resources.NotFoundException e) {
                text = res.getResourceEntryName(resId);
                if (PPCore.isLoggable(LogLevel.DEBUG)) {
                    Log.d("pplus", "resource not found. need localization?" + text);
                }
            }
        }
        return text;
    }
    
    /**
     * Same fallback as getString: a missing string resource yields its entry name rather than an
     * exception.
     */
    public static String getResourceSafely(Resources res, int resId) {
        String str;
        try {
            str = res.getString(resId);
        } catch (Resources.NotFoundException e) {
            str = res.getResourceEntryName(resId);
        }
        return str;
    }
    
    ////////////////////////////////////////////////////
    //// formatting TextView 
    
    public static void applyFormatArg(TextView view, Object... formatArgs) {
        // The first call stores the view's current text in its tag as the template. Later calls
        // format from that stored template, not from the already substituted text. The tag must
        // hold a String or nothing.
        String format = (String) view.getTag();
        if (format == null) {
            format = view.getText().toString();
            view.setTag(format);
        }
        view.setText(String.format(format, formatArgs));
    }
    
    /**
     * Same template caching as applyFormatArg, with the single argument shortened to fit the
     * view's width.
     */
    public static void applyFormatArgWithEllipsize(TextView view, String formatArgs) {
        String format = (String) view.getTag();
        if (format == null) {
            format = view.getText().toString();
            view.setTag(format);
        }
        view.setText(ellipsizeCustom(view, format, formatArgs));
    }

    public static String getDateStr(Date date) {
        // A null date gives the pp_not_found text; otherwise the date is formatted by
        // Date.toLocaleString.
        if(date == null){
            return PPCore.getInstance().getCtx().getResources().getString(R.string.pp_not_found);
        }else{
            return date.toLocaleString();
        }
    }
    
    public static boolean isKoreanLocale() {
        // Compares only the language code, so any Korean-language locale matches whatever its
        // country.
        return Locale.getDefault().getLanguage().equals(Locale.KOREAN.getLanguage());
    }
    
    private static final String ellipStr = "... ";
    /**
     * The view must already be measured, because the writable width is the measured width minus
     * the padding. If the formatted text is too wide, the template with "%s" removed is measured
     * together with the ellipsis. The argument is then cut to what fits in the remaining width.
     * For example, with 200px available and 80px taken by template plus ellipsis, the argument
     * keeps the characters that fit in 120px.
     */
    public static String ellipsizeCustom(TextView tv, String formatStr, String arg){
        String formatStrWithoutArgs = formatStr.replaceAll("%s", "");
        
        String finalStr = String.format(formatStr, arg);
        int finalStrLength = finalStr.length();
        
        float finalWriteableWidth = tv.getMeasuredWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
        
        // check if string should truncate
        int fittingCharCount = tv.getPaint().breakText(finalStr, true, finalWriteableWidth, null);
        
        if (fittingCharCount < finalStrLength){
            // should truncate
            float ellipAndPattenWidth = tv.getPaint().measureText(ellipStr + formatStrWithoutArgs);
            float argAvailableWidth = finalWriteableWidth - ellipAndPattenWidth;
            // The count of arg's characters that fit in the width left over is the cut point in
            // arg.
            int argFittingCharCount = tv.getPaint().breakText(arg, true, argAvailableWidth, null);
            String subArg = arg.substring(0, argFittingCharCount);
            String newArg = subArg + ellipStr;
            finalStr = String.format(formatStr, newArg);
        }
        return finalStr;
    }
    
    final static long oneDayInMilliSeconds = 86400000; 
    final static long elevenDayInMilliSeconds = oneDayInMilliSeconds * 11; 
    /**
     * A null date counts as today. Dates more than 11 days before now get a formatted date.
     * Otherwise the date is compared with local midnight: since midnight it is today, and within
     * the 24 hours before midnight it is yesterday. Anything older becomes the whole days before
     * midnight plus one; 30 hours before midnight gives floor(30/24) + 1 = 2 days ago.
     */
    public static String getLastPlayedTxt(Date lastLoginDt) {
        final String lastPlayedTxt;
        Resources r = PPCore.getInstance().getCtx().getResources();
        if (lastLoginDt == null) {
            lastPlayedTxt = r.getString(R.string.pp_lastplay_today);
        } else {
            Calendar cal = Calendar.getInstance();
            long lastLoginTime = lastLoginDt.getTime();
            
            if (cal.getTimeInMillis() - lastLoginTime > elevenDayInMilliSeconds) {
                lastPlayedTxt = DateFormat.format(r.getString(R.string.pp_message_format_date), lastLoginDt).toString();
            } else {
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                long todayStartTime = cal.getTimeInMillis();
                if (lastLoginTime >= todayStartTime) {
                    lastPlayedTxt = r.getString(R.string.pp_lastplay_today);
                } else if (lastLoginTime >= todayStartTime - oneDayInMilliSeconds){
                    lastPlayedTxt = r.getString(R.string.pp_lastplay_yesterday);
                } else {
                    int dayDIff = (int)((todayStartTime - lastLoginTime) / oneDayInMilliSeconds) + 1;
                    // The first 11-day check uses the current time, while this one uses midnight.
                    // A date 250 hours before midnight, checked at 10:00, passes the first test
                    // (260 hours) but gives 10 + 1 = 11 here, so it still gets a formatted date.
                    if (dayDIff >= 11) {
                        lastPlayedTxt = DateFormat.format(r.getString(R.string.pp_message_format_date), lastLoginDt).toString();
                    } else {
                        lastPlayedTxt = r.getString(R.string.pp_lastplay_ndaysago, dayDIff);
                    }
                }
    
                
            }
        }
        return lastPlayedTxt;
    }
    
    
    ////////////////////////////////////////////////////
    //// for ranking
    public static String getRatioTitle(long myRank, long totalRankers, Resources r) {
        final String ratioTitleTxt;
        // Rank 0 means no rank; otherwise a percentile of 50 or less selects the top text and
        // anything above selects the bottom text, matching the number from convertRankToRatio.
        if (myRank == 0) {
            ratioTitleTxt = r.getString(R.string.pp_rank_not_exist_compare);
        } else {
            int ratio = getAbsRatio(myRank, totalRankers);
            if (ratio <= 50) {
                ratioTitleTxt = r.getString(R.string.pp_position_top);
            } else {
                ratioTitleTxt = r.getString(R.string.pp_position_bottom);
            }
        }
        return ratioTitleTxt;
    }

    /**
     * Returns the percentage shown next to the getRatioTitle text: the percentile itself for the
     * top half, or 100 minus it for the bottom half, and never 0. Rank 3 of 4 gives 75 and shows
     * 25; rank 4 of 4 gives 100 and shows 1; rank 0 shows 1.
     */
    public static int convertRankToRatio(long myRank, long totalRankers) {
        final int showRank;
        if (myRank == 0) {
            showRank = 1;
        } else {
            int absRatio = getAbsRatio(myRank, totalRankers);
            if (absRatio <= 50) {
                showRank = absRatio;
            } else {
                int reverse = 100 - absRatio;
                if (reverse == 0) {
                    reverse = 1;
                }
                showRank = reverse;
            }
        }
        return showRank;
    }

    public static int getAbsRatio(long myRank, long totalRankers) {
        // Zero rankers count as one to avoid dividing by zero. The percentile is rounded up, so
        // rank 1 of 3 gives ceil(33.3) = 34.
        if (totalRankers == 0) {
            totalRankers = 1;
        }
        return (int) Math.ceil(100 * myRank / (double)totalRankers);
    }
    
    public static String getAreaNameTxt(Resources r) {
        String areaNameTxt = null;
        
        areaNameTxt = PPCore.getInstance().getAreaName();
        // Falls back to the pp_district_unknown text when the core has no area name.
        if (areaNameTxt == null) {
            areaNameTxt = r.getString(R.string.pp_district_unknown);
        } 
        
        return areaNameTxt;
    }
    
    /** Decodes the given resource into a BitmapDrawable. */
    public static BitmapDrawable getBitmapDrawable(int resId, Resources res) {
        return new BitmapDrawable(BitmapFactory.decodeResource(res, resId));
    }
    
    public static int[] getBigProfileImageCoord(Resources res) {
        // The square profile image size in pixels, returned as a {width, height} pair.
        int customImgCoordSize = res.getDimensionPixelSize(R.dimen.pp_img_profile_big); 
        return new int[]{customImgCoordSize, customImgCoordSize};
    }
    
    public static int getPPQuantity(long ppQuantityLong) {
        long ppQuantity = ppQuantityLong;
        // Zero is reported as 1.
        if (ppQuantity == 0) {
            ppQuantity = 1;
        }
        return (int)ppQuantity;
    }

    /**
     * Must run before the activity sets its content, since a theme set with setTheme only applies
     * to views inflated afterwards. With a configured asset path, it applies the full-screen
     * dialog theme and uses the decoded asset as the window background, tiled when the tile mode
     * asks. Any failure is logged and leaves the theme's own background. The stream is closed in
     * every case.
     */
    public static void setBackground(Activity act) {
        String argetImageAssetPath = PPImpl.getInstance().getBgImageAssetPath();
        if (argetImageAssetPath != null) {
            act.setTheme(R.style.pp_dialog_full);
            
            InputStream is = null;
            try {
                is = act.getApplicationContext().getAssets().open(argetImageAssetPath);
                BitmapDrawable bgDrawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
                if (PPImpl.getInstance().getBgImageTileMode() == PP.BgTileMode.Tile) {
                    bgDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                }
                act.getWindow().setBackgroundDrawable(bgDrawable);
            } catch (Throwable ex) {
                Log.w("pplus_ui", "set dialog background failed", ex);
            } finally {
                Util.closeQuietly(is);
            }
        } else {
            act.setTheme(R.style.pp_dialog);
        }
    }
    
    
    /**
     * Performs blocking network I/O, so it must run off the UI thread. It returns true only for an
     * HTTP 200 response; other statuses, malformed URLs and I/O errors give false. The connection
     * is disconnected either way.
     */
    public static boolean checkHttpConnection(String sURL){
      try {  
          URL url = new URL(sURL.toString()); 
          HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();  
          try {
              if (httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
                  return true;
              else
                  return false;
          } finally {
              httpCon.disconnect();
          }
      } catch (MalformedURLException e) {
          return false;
      } catch (IOException e) {
          return false;
      }
      
    }
}
