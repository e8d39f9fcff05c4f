/*
 * Receives fixes from the location client and handles only GPS, network and offline results. For
 * each of these it converts the latitude and longitude with PositionUtil.gcj_To_Gps84 and stores
 * the result in the shared MyApplication.instance.location. A null fix, a server error, a criteria
 * or network exception, or any other type leaves the stored location unchanged.
 */
package com.obvavio.cdw.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.tools.DebugUtility;

public class LocationListener implements BDLocationListener {

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location == null)
            return ;
        if (location.getLocType() == BDLocation.TypeServerError){
        }else {
            if(location.getLocType() == BDLocation.TypeGpsLocation){
                // Overwrites the earlier value, so the shared field holds the latest accepted fix,
                // whichever of the three sources it came from.
                MyApplication.instance.location = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
                DebugUtility.showLog(location.getLatitude() + "=GPS==" + location.getLongitude());
            }else if(location.getLocType() == BDLocation.TypeNetWorkLocation){
                MyApplication.instance.location = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
                DebugUtility.showLog(location.getLatitude() + "=网络==" + location.getLongitude());
            }else if(location.getLocType() == BDLocation.TypeOffLineLocation){
                MyApplication.instance.location = PositionUtil.gcj_To_Gps84(location.getLatitude(), location.getLongitude());
                DebugUtility.showLog(location.getLatitude() + "==离线=" + location.getLongitude());
            }else if(location.getLocType() == BDLocation.TypeCriteriaException){
            }else if(location.getLocType() == BDLocation.TypeNetWorkException){
            }
        }
    }
}
