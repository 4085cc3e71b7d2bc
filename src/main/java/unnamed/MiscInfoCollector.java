package unnamed;

import android.content.Context;

import java.util.Map;

public final class MiscInfoCollector extends InfoCollector
{
    public MiscInfoCollector(Context context)
    {
        super(context);
    }

    @Override
    public final void collect(Map<String, Object> map)
    {
        if(AppConfig.reportCrash != 1)
            return;

        try
        {
            String s = ValueProcessor.process(StringDecoder.decode(""));
            map.put("", s);
            s = ValueProcessor.process(StringDecoder.decode(""));
            map.put("", s);
            s = ValueProcessor.process(StringDecoder.decode(""));
            map.put("", s);
        }
        catch(Throwable throwable)
        {
            CollectorLogger.logError(throwable);
        }

    }
}
