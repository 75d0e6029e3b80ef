package cn.ralvitor.ecalendar.bean;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class EcalendarTableWaterDrugBean extends EcalendarTableDataBean {
    public LinkedList<Integer> timesOfDay = new LinkedList<>();

    public EcalendarTableWaterDrugBean() {
        lineType = 5;
        cycle = 6;
        isNormal = 1;
    }

    /**
     * Replaces timesOfDay with the comma-separated integers under "times", so "8,12" gives [8,
     * 12]. A piece that is not an int ends the list there.
     */
    public void parseTimes(String data) {
        try {
            JSONObject obj = new JSONObject(data);
            timesOfDay.clear();
            String[] timesStr = obj.getString("times").split(",");
            for (String str: timesStr) {
                timesOfDay.add(Integer.parseInt(str));
            }
        } catch (JSONException | NumberFormatException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
