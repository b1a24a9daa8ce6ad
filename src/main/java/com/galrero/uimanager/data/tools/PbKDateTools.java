/*
 * Date and time arithmetic on packed integers, where a date is yyyymmdd and a session bound is
 * hhmm, plus conversions between a minute count and a clock time across a stock's trading
 * sessions. getYear, getMonth and getDay split a date and return -1 outside 10000..99999999;
 * getWeekday, nextDay and getWeekEnd build on them, and isSameDay compares the Saturdays of two
 * weeks. The session helpers read the stock's Start and End arrays up to TradeFields and take
 * per-session minute counts from PbSTD. All methods are static and keep no state.
 */
package com.galrero.uimanager.data.tools;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbKLineRecord;
import com.galrero.uimanager.data.PbStockRecord;

import java.util.Calendar;
import java.util.Date;

public class PbKDateTools
{
	/**
	 * 获得年
	 * 
	 * @param nDate
	 * @return
	 */
	public static int getYear(int nDate)
	{
		// Inside the accepted range the year is everything above the last four digits, so 20240315
		// gives 2024.
		int year = -1;
		if (nDate < 100000000L && nDate >= 10000L)
		{
			year = (int) (nDate / 10000L);
		}
		return year;
	}

	/**
	 * 获得月
	 * 
	 * @param nDate
	 * @return
	 */
	public static int getMonth(int nDate)
	{
		int month = -1;
		if (nDate < 100000000L && nDate >= 10000L)
		{
			// 20240315 / 100 = 202403, and % 100 leaves 3; a month above 12 becomes -1, while 0
			// passes.
			month = (int) (nDate / 100 % 100L);
			if (month < 0 || month > 12)
				month = -1;
		}
		return month;
	}

	/**
	 * 获得日
	 * 
	 * @param nDate
	 * @return
	 */
	public static int getDay(int nDate)
	{
		int day = -1;
		if (nDate < 100000000L && nDate >= 10000L)
		{
			day = (short) (nDate % 100);
			if (day < 0 || day > 31)
				day = -1;
		}
		return day;
	}

	/**
	 * 获得星期（0为周日）
	 * 
	 * @param nDate
	 * @return
	 */
	public static int getWeekday(int nDate)
	{
		int year = getYear(nDate);
		int month = getMonth(nDate);
		int day = getDay(nDate);

		int w = -1;
		// January and February count as months 13 and 14 of the previous year, so a leap day falls
		// at the end of the counted year.
		if (month - 2 < 1)
		{
			month += 12;
			year -= 1;
		}
		int c = year / 100;
		int y = year % 100;
		// Zeller-style congruence with 0 for Sunday; the + 7 and second % 7 turn Java's negative
		// remainders into 0..6. For 20240101: year 2023, month 13, c = 20, y = 23, so 23 + 5 + 5 -
		// 40 + 28 + 1 = 22 and 22 % 7 = 1, Monday. Parts of -1 are not checked, so bad input still
		// yields some value in 0..6.
		w = ((y + (y / 4) + (c / 4) - (2 * c) + ((13 * (month - 2) - 1) / 5) + day) % 7 + 7) % 7;
		return w;
	}

	/**
	 * 是否同一周（比较所在周的周六日期）
	 */
	public static boolean isSameDay(int iDate1, int iDate2)
	{
		// Two dates share a Sunday-to-Saturday week exactly when they share its Saturday.
		iDate1 = getWeekEnd(iDate1);
		iDate2 = getWeekEnd(iDate2);
		return (getYear(iDate1) == getYear(iDate2)) && (getMonth(iDate1) == getMonth(iDate2))
				&& (getDay(iDate1) == getDay(iDate2));
	}

	/**
	 * 是否同月
	 */
	public static boolean isSameMonth(int iDate1, int iDate2)
	{
		return getYear(iDate1) == getYear(iDate2) && getMonth(iDate1) == getMonth(iDate2);
	}

	public static boolean isSameDate(int iDate1, int iDate2)
	{
		return (getYear(iDate1) == getYear(iDate2)) && (getMonth(iDate1) == getMonth(iDate2))
				&& (getDay(iDate1) == getDay(iDate2));
	}

	public static boolean isInTradingSession(PbKLineRecord rec1, PbKLineRecord rec2, PbStockRecord stock)
	{
		boolean bInSession = false;
		if (rec1 != null && rec2 != null && stock != null)
		{
			// 取较早的一条记录
			PbKLineRecord rec = rec1.date < rec2.date ? rec1 : rec2;
			if (rec1.date == rec2.date)
			{
				rec = rec1.time <= rec2.time ? rec1 : rec2;
			}
			// Record times carry two more digits than the hhmm bounds, hence Start[0] * 100; a
			// time at or before the first open is moved past midnight by adding 240000, so 013000
			// with Start[0] = 2100 becomes 253000, which is in session when the last End is 2630.
			int nTime = rec.time <= stock.Start[0] * 100 ? rec.time + 240000 : rec.time;

			// TradeFields must be at least 1, since End[TradeFields - 1] is read without a check.
			if (nTime < stock.End[stock.TradeFields - 1] * 100)
			{
				bInSession = true;
			}
		}

		return bInSession;
	}

	/**
	 * 小日期在前
	 * 
	 * @param nLarge
	 * @param nSmall
	 * @return
	 */
	public static boolean isAfter(int nLarge, int nSmall)
	{
		return (nLarge - nSmall) > 0;
	}

	/**
	 * 获得指定时间之后N分钟的时间
	 * 
	 * @param nTime
	 * @param nMinute
	 * @return
	 */
	public static int addMinutes(int nTime, int nMinute)
	{
		int nNewMin = nTime % 100;
		int nNewHour = nTime / 100;
		nNewMin = nNewMin + nMinute;
		// No wrap past midnight: 0950 plus 15 gives 1005, but 2350 plus 20 gives 2410.
		nNewHour = nNewHour + nNewMin / 60;
		nNewMin = nNewMin % 60;
		return nNewHour * 100 + nNewMin;
	}

	/**
	 * 当前日期的下一天日期
	 * 
	 * @param nDate
	 * @return
	 */
	public static int nextDay(int nDate)
	{
		int[] day = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		if (((getYear(nDate) % 400 == 0)) || ((getYear(nDate) % 100 != 0) && (getYear(nDate) % 4 == 0)))
		{
			day[1] = day[1] + 1;
		}

		int nD = getDay(nDate);
		int nM = getMonth(nDate);
		int nY = getYear(nDate);

		nD = nD + 1;

		// The date must be valid, because a month of -1 would index day[-2] and throw; 20231231
		// rolls to 20240101 and 20240228 to 20240229.
		if (nD <= 0 || nD > day[nM - 1])
		{
			nD = 1;
			nM = nM + 1;
			if (nM > 12)
			{
				nM = 1;
				nY = nY + 1;
			}
		}

		return (nY * 10000 + nM * 100 + nD);
	}

	/**
	 * 取此日期所在周的周六日期
	 */
	public static int getWeekEnd(int iDate)
	{
		int iWeek = getWeekday(iDate);
		// Saturday (6) gives a count of 0 and returns the date itself; Monday 20240101 steps five
		// days to 20240106.
		int count = 6 - iWeek;

		while (count > 0)
		{
			iDate = nextDay(iDate);
			count--;
		}
		return iDate;
	}

	/**
	 * 指定年月，获得天数
	 */
	public static int getDaysInMonth(int iDate)
	{
		int[] Day = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

		int month = getMonth(iDate);
		int day = getDay(iDate);
		int year = getYear(iDate);

		// The day must also be 1 to 31 even though only month and year decide the result; 20240215
		// gives 29.
		if (month > 12 || month < 1 || day > 31 || day < 1)
			return -1;

		int iDays = Day[month - 1];

		if (month == 2 && ((year % 400 == 0) || ((year % 100 != 0) && (year % 4 == 0))))
			iDays++;
		return iDays;
	}

	/**
	 * 获得交易时段总分钟数
	 * 
	 * @param stock
	 * @return
	 */
	public static int getTotalTradingMinutes(PbStockRecord stock)
	{
		int nTotalTime = 0;

		if (stock != null)
		{
			for (int i = 0; i < stock.TradeFields; i++)
			{
				nTotalTime += PbSTD.getMinutes(stock.Start[i], stock.End[i]);
			}
		}

		return nTotalTime;
	}

	/**
	 * 是否在交易时间
	 * 
	 * @param nTime
	 *            hhmm
	 * @param stock
	 * @return
	 */
	public static boolean isTradingTime(int nTime, PbStockRecord stock)
	{
		boolean bIsTradingTime = false;

		if (stock != null)
		{
			int nTradeTime = nTime;
			for (int i = 0; i < stock.TradeFields; i++)
			{
				if ((nTradeTime >= stock.Start[i] && nTradeTime <= stock.End[i])
						|| (nTradeTime + 2400 >= stock.Start[i] && nTradeTime + 2400 <= stock.End[i]))
				{
					bIsTradingTime = true;
					break;
				}
			}
		}

		return bIsTradingTime;
	}

	/**
	 * 获得M分钟后的时间
	 * 
	 * @param nMinutes
	 * @param stock
	 * @return hhmm
	 */
	public static int getTimeAfterMinutes(int nMinutes, PbStockRecord stock)
	{
		int nTime = 0;
		if (stock != null)
		{
			int nTradingTime = getTotalTradingMinutes(stock);

			if (nMinutes > nTradingTime)
			{
				nMinutes = nTradingTime;
			}

			for (int i = 0; i < stock.TradeFields; i++)
			{
				// Sessions are walked in order, subtracting each length until the rest fits: with
				// two sessions of 120 minutes each, 150 becomes 30 into the second, and its Start
				// plus 30 is returned; a clamped count equal to the total ends at the last End.
				if (nMinutes < PbSTD.getMinutes(stock.Start[i], stock.End[i]))
				{
					nTime = PbSTD.getTimeWithAdd(stock.Start[i], nMinutes);
					return nTime;
				}
				nMinutes -= PbSTD.getMinutes(stock.Start[i], stock.End[i]);
			}
			nTime = stock.End[stock.TradeFields - 1];
		}
		return nTime;
	}

	/**
	 * 开盘到现在
	 * 
	 * @param nTime
	 * @param stock
	 * @return
	 */
	public static int getMinutesSinceOpen(int nTime, PbStockRecord stock)
	{
		int nOpenedMin = 0;
		int nTotalTime = 0;

		if (stock != null)
		{
			int actualH = nTime / 100;
			if (stock.TradeFields > 0)
			{
				// Sessions ending past midnight are stored above 2400, so an hour value of 0100
				// becomes 2500 when the last End, say 2630, covers it.
				if (stock.End[stock.TradeFields - 1] > 2400 && actualH + 2400 <= stock.End[stock.TradeFields - 1])
				{
					actualH += 2400;
				}
			}

			int nMin = nTime % 100;
			nTotalTime = getTotalTradingMinutes(stock);

			for (int i = 0; i < stock.TradeFields; i++)
			{
				if ((actualH < stock.Start[i]) || (actualH == stock.Start[i] && nMin == 0))
				{
					return 0;
				}
				else if (actualH < stock.End[i])
				{
					nOpenedMin += PbSTD.getMinutes(stock.Start[i], actualH);
					break;
				}
				else
				{
					// A time in a break before the midpoint of this End and the next Start counts
					// the whole earlier session; for 1130 and 1300 the midpoint is 2430 >> 1 =
					// 1215.
					if (i + 1 < stock.TradeFields && actualH < (stock.End[i] + stock.Start[i + 1]) >> 1)
					{
						nOpenedMin += PbSTD.getMinutes(stock.Start[i], stock.End[i]);
						break;
					}
					else
					{
						nOpenedMin += PbSTD.getMinutes(stock.Start[i], stock.End[i]);
					}
				}
			}

			if (nMin >= 0)
			{
				nOpenedMin++;
			}

			if (nOpenedMin >= nTotalTime)
			{
				nOpenedMin = nTotalTime;
			}
		}

		return nOpenedMin;
	}

	public static int getHour(Date date)
	{
		// Calendar.getInstance() uses the JVM's default time zone, so the hour and minute are
		// local to that zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.MINUTE);
	}
}
