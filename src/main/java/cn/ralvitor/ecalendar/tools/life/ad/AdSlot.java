package cn.ralvitor.ecalendar.tools.life.ad;

/** One ad network and slot id that a feed may load an ad from. */
public class AdSlot {
    public final String sdkType;
    public final String adId;

    public AdSlot(String sdkType, String adId) {
        this.sdkType = sdkType;
        this.adId = adId;
    }
}
