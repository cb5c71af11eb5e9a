/*
 * Two wheels pick an hour from 00 to 23 and a minute in five-minute steps, and every selection
 * reports the combined "HH:mm" string to the OnTimePickListener. The last picks are cached in hour
 * and minute, so a change on one wheel is reported together with the other wheel's latest value.
 */
package com.obbetia.zhikong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbetia.zhikong.R;

import java.util.Arrays;
import java.util.List;

public class MtimePickerView extends RelativeLayout {

	private Context context;
	public static final String[] HOURS = {"00","01","02","03","04","05","06","07","08",
				"09","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
	/**
	 * There are twelve entries, and index i stands for minute i*5; for example, index 3 is "15".
	 */
	public static final String[] MINUTES = {"00","05","10","15","20","25","30","35","40","45","50","55"};

	/**
	 * Both start at "00", so if only the hour wheel moves, picking "07" reports "07:00".
	 */
	private String hour = "00";
	private String minute = "00";

	private WheelViewRL hourWheel;
	private WheelViewRL minuteWheel;

	private OnTimePickListener timePickListener;
	public MtimePickerView(Context context) {
		this(context, null);
	}

	public MtimePickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MtimePickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		initWheels();
	}

	private void initViews() {
		
		View view=View.inflate(context, R.layout.dailog_time_picker,this);
		hourWheel=(WheelViewRL) view.findViewById(R.id.ww1);
		minuteWheel=(WheelViewRL) view.findViewById(R.id.ww2);
	}

	private void initWheels() {
		
		
		hourWheel.getScrollView().setOffset(2);
		hourWheel.setTvText("时");
		List<String> items=Arrays.asList(HOURS);
		hourWheel.getScrollView().setItems(items);
		hourWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The hour is stored before the callback so that the string reported uses the new
				// hour and the cached minute.
				hour=item;
				if(timePickListener!=null)
					timePickListener.onTimeChanged(hour+":"+minute);
			}
		});

		minuteWheel.getScrollView().setOffset(2);
		minuteWheel.setTvText("分");
		minuteWheel.getScrollView().setItems(Arrays.asList(MINUTES));
		minuteWheel.getScrollView().setOnWheelViewListener(new WheelViewRL.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				minute=item;
				if(timePickListener!=null)
					timePickListener.onTimeChanged(hour+":"+minute);
			}
		});

	}

	public void setTimePickerListener(OnTimePickListener timePickListener){
		this.timePickListener=timePickListener;
	}


	public void setW1Text(String t){
		hourWheel.setTvText(t);
	}

	public void setW2Text(String t){
		minuteWheel.setTvText(t);

	}
	/**
	 * offset is an index into HOURS from 0 to 23, and a value outside that range throws
	 * ArrayIndexOutOfBoundsException. The cached hour is set here as well, so it matches the wheel
	 * without waiting for a selection callback.
	 */
	public void setHoursOffSet(int offset){
		hourWheel.getScrollView().setSeletion(offset);
		hour = HOURS[offset];
	}
	/**
	 * offset is an index into MINUTES, not a minute count; for example, minute 30 is offset 6, and
	 * any value above 11 throws.
	 */
	public void setMinuteOffSet(int offset){
		minuteWheel.getScrollView().setSeletion(offset);
		minute = MINUTES[offset];
	}
	
	/**
	 * Returns the wheel's index, which can be passed straight back to setHoursOffSet.
	 */
	public int getHourOffSet(){
		return hourWheel.getScrollView().getSeletedIndex();
	}
	public int getMinuteOffSet(){
		return minuteWheel.getScrollView().getSeletedIndex();
	}
	
	public interface OnTimePickListener{
		void onTimeChanged(String time);
	}

}
