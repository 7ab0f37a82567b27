/*
 * Holds the activity given to Initialize, cast to AppActivity, for calendar calls; passing any
 * other Activity subclass throws ClassCastException there.
 */
package jp.briberel.makessei.calendarmanager;

import android.app.Activity;

import jp.briberel.makessei.AppActivity;

public class CalendarManager
{
	AppActivity activity;

	public void Initialize(Activity activity)
	{
		this.activity = (AppActivity)activity;
	}

	//--------------------------------------------------------------------------------
	// カレンダ表示(未実装).
	//--------------------------------------------------------------------------------
	public void ShowCalendar()
	{
	}
}
