/*
 * A place: coordinates, name, address and city.
 */
package cn.ralvitor.ecalendar.bean;

public class PoiBean {
	public double lat = 0.0;
	public double lng = 0.0;
	public String name = "";
	public String address = "";
	public String city = "";
	
	public PoiBean(){}//end PoiBean
}
