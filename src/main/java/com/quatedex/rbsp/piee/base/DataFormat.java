/*
 * Wraps a GregorianCalendar fixed at construction time and formats it as dates, times and compact
 * timestamps. Getters read that snapshot rather than the live clock. The getPrv methods shift it
 * in place, so successive calls accumulate offsets. setDate replaces the snapshot from a Date or a
 * locale-dependent MEDIUM date-time string. Two helpers convert 14-digit yyyyMMddHHmmss strings
 * into a readable form or a calendar.
 */
package com.quatedex.rbsp.piee.base;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DataFormat {

	/**
	 * Demo: prints the current timestamp and the fields of a parsed sample; month prints
	 * zero-based, so November shows as 10.
	 */
	public static void main(String[]args){
		try{
			System.out.println(new DataFormat().getNowDataTime());
			DataFormat dataFormat=new DataFormat();
			GregorianCalendar cal1=dataFormat.getGregorianCalendar("20051109212730");
			System.out.println("year="+cal1.get(Calendar.YEAR));
			System.out.println("month="+cal1.get(Calendar.MONTH));
			System.out.println("DATE="+cal1.get(Calendar.DATE));
			System.out.println("HOUR_OF_DAY="+cal1.get(Calendar.HOUR_OF_DAY));
			System.out.println("MINUTE="+cal1.get(Calendar.MINUTE));
			System.out.println("SECOND="+cal1.get(Calendar.SECOND));
		}catch(Exception e){System.out.print(e.toString());}
	}


	private DateFormat dateFormat = null;
	/**
	 * Holds the instant every getter reports; it is not refreshed, so a long-lived instance keeps
	 * reporting its creation time.
	 */
	GregorianCalendar cal = null;

	public  DataFormat() 
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal = new GregorianCalendar();
		cal.setTime(new Date());
	}                

	public String getNow() 
	{
		// Month is zero-based in Calendar, hence the +1, and single digits get a leading zero:
		// March 5 gives "-03-05".
		String strMonth=(cal.get(Calendar.MONTH)+1<10)?("0"+(cal.get(Calendar.MONTH) + 1)):(""+(cal.get(Calendar.MONTH)+1));
		String strDay=(cal.get(Calendar.DATE)<10)?("0"+cal.get(Calendar.DATE)):(""+cal.get(Calendar.DATE));
		return cal.get(Calendar.YEAR)+ "-"+strMonth + "-"+strDay ;
	}

	public Date getNowDate() 
	{
		return cal.getTime();
	}

	public long getNowDateLong()
	{
		return cal.getTimeInMillis();
	}

	public void setDate(Date Datetm) 
	{
		try 
		{
			dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
			cal.setTime(Datetm);
		} 
		catch (Exception ex) 
		{
		}

	}

	/**
	 * Falls back to appending "00:00:00" directly for date-only input; if both parses fail, the
	 * calendar keeps its previous time without any error.
	 */
	public void setDate(String strDate) 
	{
		try 
		{
			dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
			cal.setTime(dateFormat.parse(strDate));
		}
		catch (Exception ex) 
		{
			try
			{
				dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
				cal.setTime( dateFormat.parse(strDate+"00:00:00"));
			}
			catch(Exception exce)
			{
			}

		}
	}

	/**
	 * 得到今天的星期
	 * @return:日(0),一(1)...六(6)
	 */
	public int getWeek()
	{
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so subtracting 1 gives Sunday 0 through
		// Saturday 6.
		return cal.get(cal.DAY_OF_WEEK) - 1;
	}


	/**
	 * Adds iDays (negative for past days) to the stored calendar permanently and returns it in the
	 * default-locale MEDIUM format.
	 */
	public String getPrvDate(int iDays)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(Calendar.DATE, iDays);
		String strMonth=(cal.get(Calendar.MONTH)+1<10)?("0"+(cal.get(Calendar.MONTH) + 1)):(""+(cal.get(Calendar.MONTH)+1));
		String strDay=(cal.get(Calendar.DATE)<10)?("0"+cal.get(Calendar.DATE)):(""+cal.get(Calendar.DATE));

		return dateFormat.format(cal.getTime());

	}

	public String getPrvYear(int iYear)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(Calendar.YEAR, iYear);
		return dateFormat.format(cal.getTime());
	}

	public String getPrvMonth(int iMonth)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(Calendar.MONTH, iMonth);
		return dateFormat.format(cal.getTime());
	}

	public String getPrvHour(int iHour)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(cal.HOUR_OF_DAY, iHour);
		return dateFormat.format(cal.getTime());

	}

	public String getPrvMinute(int iMinute)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(cal.MINUTE, iMinute);
		return dateFormat.format(cal.getTime());

	}

	/**
	 * Shifts the stored time by iMinute seconds.
	 */
	public String getPrvSecond(int iMinute)
	{
		dateFormat = dateFormat.getDateTimeInstance(dateFormat.MEDIUM, dateFormat.MEDIUM);
		cal.add(cal.SECOND, iMinute);
		return dateFormat.format(cal.getTime());

	}


	public int getMonth()
	{
		return cal.get(cal.MONTH) + 1;
	}

	public int getDay()
	{
		return cal.get(cal.DATE);
	}

	public int getYear()
	{
		return cal.get(cal.YEAR);
	}

	public int getHour()
	{
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute()
	{
		return cal.get(cal.MINUTE);
	}

	/**
	 * Locale-dependent MEDIUM date and time, unlike the fixed-layout getters.
	 */
	public String getNowDayTime()
	{
		return dateFormat.format(cal.getTime());

	}
	/**
	 * Fixed 14-digit yyyyMMddHHmmss in 24-hour form, e.g. 9 Nov 2005 21:27:30 gives
	 * "20051109212730".
	 */
	public String getNowDataTime()
	{
		String strMonth=(cal.get(Calendar.MONTH)+1<10)?("0"+(cal.get(Calendar.MONTH) + 1)):(""+(cal.get(Calendar.MONTH)+1));
		String strDay=(cal.get(Calendar.DATE)<10)?("0"+cal.get(Calendar.DATE)):(""+cal.get(Calendar.DATE));
		String strHour=(cal.get(Calendar.HOUR_OF_DAY)<10)?("0"+cal.get(Calendar.HOUR_OF_DAY)):(""+cal.get(Calendar.HOUR_OF_DAY));
		String Minutes=(cal.get(Calendar.MINUTE)<10)?("0"+cal.get(Calendar.MINUTE)):(""+cal.get(Calendar.MINUTE));
		String seconds=(cal.get(Calendar.SECOND)<10)?("0"+cal.get(Calendar.SECOND)):(""+cal.get(Calendar.SECOND));

		return  cal.get(cal.YEAR)+ ""+strMonth + ""+strDay +strHour+ ""+Minutes + ""+seconds ;
	}
	public String getNowTime() 
	{
		String strHour=(cal.get(Calendar.HOUR_OF_DAY)<10)?("0"+cal.get(Calendar.HOUR_OF_DAY)):(""+cal.get(Calendar.HOUR_OF_DAY));
		String Minutes=(cal.get(Calendar.MINUTE)<10)?("0"+cal.get(Calendar.MINUTE)):(""+cal.get(Calendar.MINUTE));
		String seconds=(cal.get(Calendar.SECOND)<10)?("0"+cal.get(Calendar.SECOND)):(""+cal.get(Calendar.SECOND));
		return strHour + ":"+Minutes + ":"+seconds ;
	}

	/**
	 * Only length is checked; "20051109212730" becomes "2005-11-09 21:27:30". Any other length is
	 * logged and thrown.
	 */
	public String getNewDateStr(String dateStr) throws Exception{
		if(dateStr.length()!=14){
			LogHelper.getLogger().error("日期字符串位数错误,应该为14位,实际为"+dateStr.length()+"位");
			throw new Exception("日期字符串位数错误,应该为14位,实际为"+dateStr.length()+"位");
			}
		String newDateStr="";
		String year = dateStr.substring(0, 4);
		String month = dateStr.substring(4,6);
		String day = dateStr.substring(6, 8);
		String hour = dateStr.substring(8,10);
		String minute = dateStr.substring(10,12);
		String second= dateStr.substring(12,14);
		newDateStr = new String(year+"-"+month+"-"+day+" "+hour+":"+minute+":"+second);
		return newDateStr;
	}
	/**
	 * 将 yyyyMMddHHmmss 格式的字符串转换为日历
	 * @param dateStr
	 * @return
	 * @throws Exception
	 */
	public GregorianCalendar getGregorianCalendar(String dateStr) throws Exception{
		if(dateStr.length()!=14){
			LogHelper.getLogger().error("日期字符串位数错误,应该为14位,实际为"+dateStr.length()+"位");
			throw new Exception("日期字符串位数错误,应该为14位,实际为"+dateStr.length()+"位");
			}
		// Non-digit content makes Integer.parseInt throw NumberFormatException even after the
		// length check passes.
		int year = Integer.parseInt(dateStr.substring(0, 4));
		int month = Integer.parseInt(dateStr.substring(4,6));
		int day = Integer.parseInt(dateStr.substring(6, 8));
		int hour = Integer.parseInt(dateStr.substring(8,10));
		int minute = Integer.parseInt(dateStr.substring(10,12));
		int second= Integer.parseInt(dateStr.substring(12,14));
		LogHelper.getLogger().debug(year+";"+month+";"+day+";"+hour+";"+minute+";"+second);
		// GregorianCalendar 的月份从0开始
		GregorianCalendar date= new GregorianCalendar(year,month - 1,day,hour,minute,second);

		return date;
	}
}
