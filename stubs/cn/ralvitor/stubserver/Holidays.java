/*
 * Replacement for the server's holiday calendar, written for this project from the app's callers
 * (manager/HolidayManager.downloadHolidays, refactoring/gson/bean/HolidayInfoBean, and SplashLayout,
 * which reads the tab config's holiday.refresh_time). It serves the data files beside it,
 * holidays.json (mainland days off and make-up workdays, with their update version) and
 * festivals.json (the festivals of every region and of each region, which HolidayManager stores
 * as the calendar's festival items), read from the working directory at each request, so a
 * changed file is served at once.
 */
package cn.ralvitor.stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class Holidays {

    static final File DATA = new File("stubs/cn/ralvitor/stubserver/holidays.json");
    static final File FESTIVALS = new File("stubs/cn/ralvitor/stubserver/festivals.json");

    private Holidays() {
    }

    private static JsonObject data(File file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * /zhwnl/holidays: top-level {update, holidays {cn: [{date, status}]}, national_holiday {cn: [...]},
     * festivals {pub: [...], cn: [...], hk, tw, ma}}.
     */
    static JsonObject holidays(StubServer.Req req) throws IOException {
        JsonObject data = data(DATA);
        JsonObject o = StubServer.ok();
        for (String key : new String[] {"update", "holidays", "national_holiday"}) {
            o.add(key, data.get(key));
        }
        JsonObject festivals = data(FESTIVALS);
        festivals.remove("about");
        o.add("festivals", festivals);
        return o;
    }

    /** The tab config's holiday {refresh_time}: the data's update version, so a new file forces a fetch. */
    static JsonObject refreshTime() throws IOException {
        JsonObject holiday = new JsonObject();
        holiday.addProperty("refresh_time", data(DATA).get("update").getAsString());
        return holiday;
    }
}
