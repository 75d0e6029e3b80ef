/*
 * Result of one sync call: the items list plus groups and tags, which stay null until set. The two
 * methods scan items for txTime bounds.
 */
package cn.ralvitor.ecalendar.bean;

import java.util.ArrayList;

public class SyncResultBean extends BaseResultBean {
	public String name = "";
	public int count = 0;
	public ArrayList<SyncItemBean> items = new ArrayList<>();
	public ArrayList<SyncGroupBean> groups = null;
	public ArrayList<CategoryItem> tags = null;

	public SyncResultBean() {
	}

	/**
	 * Starts from 0, so an empty list, or one with only non-positive times, gives 0.
	 */
	public long getMaxTxTime() {
		long maxTxTime = 0;
		for(SyncItemBean sib : items){
			if(sib.txTime > maxTxTime){
				maxTxTime = sib.txTime;
			}
			
		}
		return maxTxTime;
	}// end getMaxTxTime
	
	/**
	 * 0 marks "unset", e.g. times [0, 5, 3] give 0, then 5, then 3.
	 */
	public long getMinTxTime(){
		long minTxTime = 0;
		for(SyncItemBean sib : items){
			if(minTxTime == 0){
				minTxTime = sib.txTime;
			}else{
				if(sib.txTime < minTxTime){
					minTxTime = sib.txTime;
				}
			}
		}
		return minTxTime;
	}// end getMinTxTime
}
