/*
 * Formats timestamps and time spans as display strings and computes midnight-based day boundaries.
 * It uses the device's default time zone and locale, and every call builds its own formatter and
 * Calendar, so no state is shared.
 */
package com.fenratro.utills;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtills {
	
	public static String getTime(){
		Calendar c = Calendar.getInstance(); 
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, yyyy HH:mm:ss");
		String strDate = sdf.format(c.getTime());
        return strDate;   
	}

	
	/**
	 * Modes "time" and "date time" pick those patterns. Any other mode value gives the date alone.
	 */
	public static String getTimeDate(long miliseconds,String mode){//mode => time & or date
		SimpleDateFormat format;
		if(mode.equals("time"))
			format = new SimpleDateFormat("HH:mm:ss");
		else if(mode.equals("date time")) 	
			format = new SimpleDateFormat("dd/MM/yyyy, HH:mm:ss");
		else
			format = new SimpleDateFormat("dd/MM/yyyy");
		String date = format.format(new Date(miliseconds));
		return date;
	}
	
	/**
	 * Returns "0" when to is earlier than from. Otherwise it picks the largest whole unit, for
	 * example 90,000,000 ms gives "1 Day(s), 1 Hour(s)" and 5,400,000 ms gives "1 Hour(s), 30
	 * Minute(s)".
	 */
	public static String getFormattedTimeDiffrence(long to,long from){
		String diffrences = "0";
		
		if(to >= from){
			long timeDifInMilliSec = to - from;
			long timeDifMinutes=timeDifInMilliSec / (60 * 1000);
			long timeDifHours=timeDifInMilliSec / (60 * 60 * 1000);
			long timeDifDays=timeDifInMilliSec / (24 * 60 * 60 * 1000);
			
			if(timeDifDays >= 1){
				String days_diffrence = String.valueOf(timeDifDays);
				String houres_diffrence = String.valueOf(timeDifHours - (24 * timeDifDays));
				if(timeDifHours % 24 > 0)
					diffrences = days_diffrence +" Day(s), "+houres_diffrence+" Hour(s)";
				else
					diffrences = days_diffrence +" Day(s)";
			}
			
			else if (timeDifHours >= 1){
				String houres_diffrence = String.valueOf(timeDifHours);
				String minutes_diffrence = String.valueOf(timeDifMinutes - (60 * timeDifHours));
				if(timeDifMinutes % 60 > 0)
					diffrences = houres_diffrence+" Hour(s), "+minutes_diffrence+" Minute(s)";
				else
					diffrences = houres_diffrence +" Hour(s)";
			}
			else{
				String minutes_diffrence = String.valueOf(timeDifMinutes);
				// Exactly one whole minute also falls through to "Less then a minute".
				if(timeDifMinutes > 1)
					diffrences = minutes_diffrence+" Minute(s)";
				else
					diffrences = "Less then a minute";
			}
		}
		return diffrences;
	}
	
	/**
	 * True only when time is strictly before the current moment. Equal to now counts as not
	 * passed.
	 */
	public static boolean isTimePassed(Long time){
		boolean is_passed = false;
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		long diffrence = now - time;
		if(diffrence > 0){
			is_passed = true;
		}
		return is_passed; 
	}
	
	public static long getTimeStampAt0000(long timestamp){//Note: this method does not affect the timestamp passed in
	    //get calendar with given timestamp
	    Calendar givenDate = Calendar.getInstance();
	    givenDate.setTimeInMillis(timestamp);

	    //set calendar at 0000 (same day)
	    givenDate.set(Calendar.HOUR_OF_DAY, 0);
	    givenDate.set(Calendar.MINUTE, 0);
	    givenDate.set(Calendar.SECOND, 0);
	    givenDate.set(Calendar.MILLISECOND, 0);

	    //return timestamp with 0000 time
	    return givenDate.getTimeInMillis();
	}

	/**
	 * Unless called exactly at midnight, returns today's midnight moved by days_from_today spans
	 * of 86,400,000 ms each. For example, 1 gives the next midnight and 0 gives today's.
	 */
	public static long getTimeAtDayStart(int days_from_today){
		long now = System.currentTimeMillis();
		long nowAt0000 = getTimeStampAt0000(now);
		if(now!=nowAt0000)
			nowAt0000+=86400000L*days_from_today;
		return nowAt0000;
	}
	
	/**
	 * Formats the current date once for the log and once for the return value.
	 */
	public static String getNowDate(){
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date date = new Date();
		System.out.println(dateFormat.format(date));
		return dateFormat.format(date);
	}
}
