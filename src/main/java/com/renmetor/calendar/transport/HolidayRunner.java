/*
 * Requests a fixed JSON path under the base from getIptvServiceAddr through BaseRunner, then turns
 * the response into Holiday objects. doWork delegates to doGetWork. getHolidayList only parses
 * what getResponse returns, so it belongs after doWork, for example in HolidayTask's callback.
 */
package com.renmetor.calendar.transport;

import android.content.Context;

import com.renmetor.calendar.model.Holiday;
import com.renmetor.lib.alibs.http.BaseRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidayRunner extends BaseRunner {

	public HolidayRunner(Context context) {
		super(getIptvServiceAddr(context, "http://") + "box/getHoliday.json", context);
	}

	@Override
	public void doWork() {
		doGetWork();
	}
	
	/**
	 * Returns null if getResponse gives null or any JSONException occurs, so one entry missing
	 * name, id, description, icon or markTime drops the whole list. An empty "holiday" array gives
	 * an empty list, not null.
	 */
	public List<Holiday> getHolidayList() {
		List<Holiday> holidayList = new ArrayList<Holiday>();
		JSONObject jsonObject = getResponse();
		if (null != jsonObject) {
			try {
				JSONArray jsonArray = jsonObject.getJSONArray("holiday");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = (JSONObject) jsonArray.opt(i);
					
					Holiday holiday = new Holiday();
					holiday.setName(obj.getString("name"));
					holiday.setId(obj.getString("id"));
					holiday.setDescription(obj.getString("description"));
					holiday.setIcon(obj.getInt("icon"));
					holiday.setMarkTime(obj.getString("markTime"));
					holidayList.add(holiday);
				}
				return holidayList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
