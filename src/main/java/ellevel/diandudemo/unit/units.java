/*
 * Keeps shared display-size values and two static helpers. by_time turns a clock-style time string
 * into milliseconds. checkPackage reports whether the package manager knows a package name.
 */
package ellevel.diandudemo.unit;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 子定义工具
 */
public class units {
    /**
     * Read by MyLearnLayout.initView as the size a page is fitted into.
     */
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;
    public static Boolean ghjj=true;

    //将时间转换为毫秒
    public static int by_time(String time){
        // The last part is seconds, the one before it minutes, and the first of three is hours, so
        // "1:02:03" gives 3723000 and "1:30" gives 90000. A string with no colon is plain seconds,
        // four or more parts leave 0, and a non-number makes parseInt throw NumberFormatException.
        int t_ms=0;
        if(time.contains(":")){
            String split[]=time.split(":");
            if(split.length==3){
                t_ms = (Integer.parseInt(split[0])*60*60*1000)
                        +(Integer.parseInt(split[1])*60*1000)
                        +(Integer.parseInt(split[2])*1000);
            }else if(split.length==2){
                t_ms = (Integer.parseInt(split[0])*60*1000)
                        +(Integer.parseInt(split[1])*1000);
            }else if(split.length==1){
                t_ms =Integer.parseInt(split[0])*1000;
            }
        }else{
            t_ms = Integer.parseInt(time)*1000;
        }
        return t_ms;
    }

    public static boolean checkPackage(Context context, String pkgName) {
        if (pkgName == null || "".equals(pkgName)) {
            return false;
        }
        try {
            // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept. An
            // unknown name throws NameNotFoundException, which becomes false.
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
