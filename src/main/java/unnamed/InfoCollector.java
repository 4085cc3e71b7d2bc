package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Map;

public abstract class InfoCollector
{

    public final CollectorCallback getCallback()
    {
        return callback;
    }

    public final void setCallback(CollectorCallback collectorcallback)
    {
        callback = collectorcallback;
    }

    public InfoCollector(Context context)
    {
        appContext = context.getApplicationContext();
    }

    public abstract void collect(Map<String, Object> map);

    public final boolean hasPermission(String s)
    {
        boolean flag = true;
        try{
            if (appContext.getPackageManager().checkPermission(s, appContext.getPackageName()) != PackageManager.PERMISSION_GRANTED)
            {
               flag = false;
            }
        }
        catch (Throwable throwable)
        {
            CollectorLogger.logError(throwable);

        }


        return flag;
    }

    public static String ipToString(int i)
    {
        return (new StringBuilder()).append(i & 0xff).append(".").append(i >> 8 & 0xff).append(".").append(i >> 16 & 0xff).append(".").append(i >> 24 & 0xff).toString();
    }

    protected Context appContext;
    protected CollectorCallback callback;
}
