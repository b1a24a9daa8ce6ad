/*
 * Static helpers for option pricing, with no mutable state. Date helpers turn two calendar dates
 * into a year fraction. A normal density and a polynomial approximation of the cumulative normal
 * feed a Black–Scholes price and its Greeks. Each pricing routine takes an integer type, where
 * only CALL_TYPE prices a call. It also takes an isFuture flag: any value other than FLAG_OFF
 * selects the form that discounts everything by e^(-rT) and leaves r out of d1. impliedVolatility
 * searches for the v at which blackScholesPrice meets a target price, and solveParameter bisects a
 * strike through spreadBound, which combines two deltas.
 */
package com.galrero.uimanager.data.tools;

public class PbFinanceModel {

    /* 定义一些常用的常量 */
    public static final double EPSILON = 1e-3;
    /**
     * Caps the upward doubling in impliedVolatility. The loop tests count <= MAX_ITERATIONS after
     * incrementing, so up to 31 doublings run.
     */
    public static final int MAX_ITERATIONS = 30;
    public static final double VALUE_CAP = 9999;
    public static final int GRID_POINTS = 81;
    public static final double DEFAULT_VOLATILITY = 0.02;
    /**
     * The pricing and Greek methods test type != CALL_TYPE, so PUT_TYPE and every other value are
     * priced as a put.
     */
    public static final int CALL_TYPE = 0; // 看涨
    public static final int PUT_TYPE = 1; // 看跌
    public static final int FLAG_SECOND = 2;
    public static final int FLAG_ON = 1;
    /**
     * Methods compare isFuture only with FLAG_OFF, so FLAG_ON, FLAG_SECOND or any non-zero value
     * selects the futures formulas.
     */
    public static final int FLAG_OFF = 0;

    /**
     * 计算星期
     *
     * @param year
     * @param month
     * @param day
     * @return 返回星期：0 1 2 3 4 5 6，其中0表示星期日，其他数字表示与日期对应的星期
     */
    public static int getWeekday(int year, int month, int day) {
        // A Zeller-style congruence: months are renumbered so March is 1, and January and February
        // become 11 and 12 of the previous year. Example 2024-01-01: m = 11, y = 2023, so c = 20
        // and y = 23. Then (143 - 1) / 5 = 28, 28 + 1 + 23 + 5 + 5 - 40 = 22, and 22 mod 7 = 1, a
        // Monday.
        int m = month;
        int y = year;
        if ((m -= 2) <= 0) {
            m += 12;
            --y;
        }
        final int c = y / 100;
        y %= 100;
        // The -2*c term can make the sum negative, and Java's % keeps the sign, so adding 7 and
        // taking % 7 again keeps the result in 0..6.
        return ((((13 * m - 1) / 5 + day + y + y / 4 + c / 4 - 2 * c) % 7 + 7) % 7);
    }

    /**
     * 计算两个日期之间的天数
     *
     * @param year1
     * @param month1
     * @param day1
     * @param year2
     * @param month2
     * @param day2
     * @return
     */
    public static int daysBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
        // Month lengths for a non-leap year. Every year counts as 365 days, so leap days between
        // the two dates are not counted.
        int[] daysList = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        int days = 0;
        // Years before 1900 or out-of-range months or days yield 0 rather than an error, so
        // callers cannot tell invalid input from equal dates.
        if (year1 < 1900
                || year2 < 1900
                || month1 < 1
                || month2 < 1
                || month1 > 12
                || month2 > 12
                || day1 < 1
                || day2 < 1) {
            return days;
        }
        // 确保2月29日不出错
        if (month1 == 2 && day1 == 29) {
            day1 = 28;
        }
        if (month2 == 2 && day2 == 29) {
            day2 = 28;
        }
        // Days past the month's length, such as April 31, also yield 0.
        if (daysList[month1 - 1] < day1 || daysList[month2 - 1] < day2) {
            return days;
        }
        // Each date becomes a serial day count since 1900: 365-day years plus the lengths of the
        // earlier months. Example: 2023-01-10 is 123*365 + 10 and 2023-03-05 is 123*365 + 5 + 31 +
        // 28, a difference of 54.
        int startDate = (year1 - 1900) * 365 + day1;
        int endDate = (year2 - 1900) * 365 + day2;
        for (int i = 1; i < month1; i++) {
            startDate += daysList[i - 1];
        }
        for (int i = 1; i < month2; i++) {
            endDate += daysList[i - 1];
        }
        // A second date on or before the first yields 0, so argument order matters.
        if (endDate > startDate) {
            days = endDate - startDate;
        } else {
            days = 0;
        }

        return days;
    }

    /**
     * Divides days + 1 by 365, counting both end dates. The 54-day example gives 55/365 ≈ 0.1507,
     * and equal dates or invalid input give 1/365, so the result is always positive.
     */
    public static double yearFraction(
            int year1,
            int month1,
            int day1,
            int year2,
            int month2,
            int day2) {
        int days = daysBetween(year1, month1, day1, year2, month2, day2);
        return ((days + 1) / 365.);
    }

    /**
     * 计算标准正态分布的概率密度（pdf）
     *
     * @param x
     * @return
     */
    public static double normalDensity(double x) {
        // The divisor is the square root of 2π, giving the standard normal density.
        return Math.exp(-x * x / 2) / Math.sqrt(6.283185307178);
    }

    /**
     * 计算标准正态分布的累积密度（cdf）
     *
     * @param x
     * @return
     */
    public static double normalCdf(double x) {
        // Negative x uses N(x) = 1 - N(-x), so the polynomial only runs for x >= 0, where k lies
        // in (0, 1].
        if (x < 0) return 1 - normalCdf(-x);
        // A five-term polynomial in k, multiplied by the density, approximates the tail. At x = 0,
        // k = 1, and the coefficients sum to about 1.2533, which times the density 0.3989 gives
        // 0.5.
        double k = 1 / (1 + 0.2316419 * x);
        return 1 - normalDensity(x) *
                (
                        0.319381530 * k +
                                -0.356563782 * k * k +
                                1.781477937 * Math.pow(k, 3) +
                                -1.821255978 * Math.pow(k, 4) +
                                1.330274429 * Math.pow(k, 5)
                );
    }

    /* 以下是对各种期权的价值计算，都是基于 Black-Scholes 的定价 */

    /**
     * 计算商品期权的价格
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double blackScholesPrice(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {

        // Non-positive S, K, T or v returns -1 instead of a price. r is not checked and may be
        // zero or negative.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            return -1;
        }
        double ret;
        // The futures form leaves r out of d1 and discounts both terms by e^(-rT). The spot form
        // below puts r into d1 and discounts only K. Example spot call with S = K = 100, v = 0.2,
        // r = 0, T = 1: d1 = 0.1, d2 = -0.1, so the price is 100 * (N(0.1) - N(-0.1)) ≈ 7.97.
        if (isFuture != FLAG_OFF) {
            double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
            double d2 = d1 - v * Math.sqrt(T);
            if (type != CALL_TYPE) {
                ret = Math.exp(-1.0 * r * T) * (K * normalCdf(-1.0 * d2) - S * normalCdf(-1.0 * d1));
            } else {
                ret = Math.exp(-1.0 * r * T) * (S * normalCdf(d1) - K * normalCdf(d2));
            }
        } else {
            double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
            double d2 = d1 - v * Math.sqrt(T);
            if (type != CALL_TYPE) {
                ret = (K * Math.exp(-1.0 * r * T) * normalCdf(-1.0 * d2)) - (S * normalCdf(-1.0 * d1));
            } else {
                ret = (S * normalCdf(d1)) - (K * Math.exp(-1.0 * r * T) * normalCdf(d2));
            }
        }
        return ret;
    }

    /**
     * 计算商品期权的隐含波动率
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @param P_target
     * @return
     */
    public static double impliedVolatility(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T,
            double P_target) {
        // v is the starting guess and one end of the bracket. When v <= 0, the first price is -1,
        // which compares below any non-negative target.
        double tmpV = v;
        double tmpP = blackScholesPrice(type, isFuture, S, K, tmpV, r, T);
        double up;
        double down;
        // If the price is too low, v is doubled plus 1e-4 until the price reaches the target,
        // giving the bracket [v, tmpV]. If 31 doublings never reach it, the last tmpV is still
        // used as the upper end.
        if (tmpP < P_target) {
            int count = 0; // 逐步放大波动率，寻找价格不低于目标值的上界
            do {
                count++;
                tmpV = tmpV * 2 + 1e-4;
                tmpP = blackScholesPrice(type, isFuture, S, K, tmpV, r, T);
                if (!(tmpP < P_target)) {
                    break;
                }
            } while (count <= MAX_ITERATIONS);
            up = tmpV;
            down = v;
        } else if (tmpP > P_target) {
            up = v;
            down = 1e-4;
        } else {
            // 价格等于目标值（或无法比较）时直接返回 v
            return tmpV;
        }
        // Bisection halves the bracket until the price is within 1e-4 of the target, or until 1000
        // steps pass, and returns the last midpoint. The tolerance is on price, not on volatility.
        // For the 7.97 target with guess 0.1, doubling gives 0.2001, and bisection on [0.1,
        // 0.2001] converges near 0.2.
        int count = 0;
        double epsilon = 1;
        while (epsilon > 1e-4 && count < 1000) {
            count++;
            tmpV = (up + down) / 2;
            double value = blackScholesPrice(type, isFuture, S, K, tmpV, r, T);
            epsilon = Math.abs(value - P_target);
            // Raising down when the price is below target relies on price growing with volatility.
            if (value < P_target) {
                down = tmpV;
            } else {
                up = tmpV;
            }
        }
        return tmpV;
    }

    /* 期权的希腊字母，计算下面的希腊字母需要先计算隐含波动率 */

    /**
     * 计算商品期权的Delta值
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double delta(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {
        double value;
        // Invalid inputs give 1 here, while the other Greeks give 0.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            value = 1;
        } else if (isFuture != FLAG_OFF) {
            double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
            if (type != CALL_TYPE) {
                // Futures delta is the spot delta scaled by e^(-rT). Put delta is N(d1) - 1, which
                // lies in [-1, 0] before discounting.
                value = Math.exp(-1.0 * r * T) * (normalCdf(d1) - 1);
            } else {
                value = Math.exp(-1.0 * r * T) * normalCdf(d1);
            }
        } else {
            double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
            if (type != CALL_TYPE) {
                value = normalCdf(d1) - 1;
            } else {
                value = normalCdf(d1);
            }
        }
        return value;
    }

    /**
     * 计算商品期权的Theta值
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double theta(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {
        double value;
        // Results are per unit of T. With T from yearFraction that is per year, so dividing by 365
        // gives a per-day figure.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            value = 0;
        } else if (isFuture != FLAG_OFF) {
            double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
            double d2 = d1 - v * Math.sqrt(T);
            if (type != CALL_TYPE) {
                // The futures theta gains r times the discounted S and K terms, because the
                // e^(-rT) factor also changes with T.
                value = (-1.0 * S * normalDensity(d1) * v * Math.exp(-1.0 * r * T) / 2 / Math.sqrt(T))
                        - (r * S * Math.exp(-1.0 * r * T) * normalCdf(-1.0 * d1)) +
                        (r * K * Math.exp(-1.0 * r * T) * normalCdf(-1.0 * d2));
            } else {
                value = (-1.0 * S * normalDensity(d1) * v * Math.exp(-1.0 * r * T) / 2 / Math.sqrt(T))
                        + (r * S * Math.exp(-1.0 * r * T) * normalCdf(d1)) -
                        (r * K * Math.exp(-1.0 * r * T) * normalCdf(d2));
            }
        } else {
            double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
            double d2 = d1 - v * Math.sqrt(T);
            if (type != CALL_TYPE) {
                // The spot form has no dividend term, so only the strike discount contributes an r
                // part.
                value = -1.0 * normalDensity(d1) * S * v / 2 / Math.sqrt(T) +
                        (r * K * Math.exp(-1.0 * r * T) * normalCdf(-1.0 * d2));
            } else {
                value = normalDensity(d1) * -1.0 * S * v / 2 / Math.sqrt(T) -
                        (r * K * Math.exp(-1.0 * r * T) * normalCdf(d2));
            }
        }

        return value;
    }

    /**
     * 计算商品期权的Gamma值
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double gamma(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {
        double value;
        // Gamma does not depend on type, so calls and puts get the same value.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            value = 0;
        } else if (isFuture != FLAG_OFF) {
            double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
            value = normalDensity(d1) * Math.exp(-1.0 * r * T) / S / v / Math.sqrt(T);
        } else {
            double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
            value = normalDensity(d1) / S / v / Math.sqrt(T);
        }
        return value;
    }

    /**
     * 计算商品期权的Vega值
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double vega(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {
        double value;
        // Vega is per unit of v: a result of 40 means about 0.4 in price per 0.01 change in
        // volatility.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            value = 0;
        } else if (isFuture != FLAG_OFF) {
            double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
            value = Math.sqrt(T) * S * normalDensity(d1) * Math.exp(-1.0 * r * T);
        } else {
            double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
            value = Math.sqrt(T) * S * normalDensity(d1);
        }
        return value;
    }

    /**
     * 计算商品期权的Rho值
     *
     * @param type
     * @param isFuture
     * @param S
     * @param K
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double rho(
            int type,
            int isFuture,
            double S,
            double K,
            double v,
            double r,
            double T) {
        double value;
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            value = 0;
        } else {
            // Only the spot branch uses d2. The futures branch returns -T times the price, which
            // is the derivative of e^(-rT) times an r-free term. The guard above keeps
            // blackScholesPrice from returning -1 here.
            double d2 = 0;
            if (isFuture != FLAG_OFF) {
                double d1 = (Math.log(S / K) + v * v * T / 2.0) / (v * Math.sqrt(T));
                d2 = d1 - v * Math.sqrt(T);
            } else {
                double d1 = (Math.log(S / K) + (r + (v * v / 2)) * T) / (v * Math.sqrt(T));
                d2 = d1 - v * Math.sqrt(T);
            }
            if (isFuture != FLAG_OFF) {
                value = -T * blackScholesPrice(type, isFuture, S, K, v, r, T);
            } else if (type != CALL_TYPE) {
                value = -K * T * Math.exp(-1.0 * r * T) * normalCdf(-1.0 * d2);
            } else {
                value = K * T * Math.exp(-1.0 * r * T) * normalCdf(d2);
            }
        }
        return value;
    }

    /**
     * 计算价差期权的理论 Delta
     *
     * @param optionType
     * @param isFuture
     * @param S
     * @param K
     * @param K2
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double absoluteDelta(
            int optionType,
            int isFuture,
            double S,
            double K,
            double K2,
            double v,
            double r,
            double T) {
        int type;
        // Takes the delta of the option at or out of the money: K >= S picks the call (type 0),
        // otherwise the put, and the sign is then dropped. With S = 100, K = 110 uses the call
        // delta and K = 90 uses the put's.
        if (S <= 0 || K <= 0 || T <= 0 || v <= 0) {
            return 0.0;
        }
        if (K >= S) {
            type = 0;
        } else {
            type = 1;
        }
        double delta = delta(type, isFuture, S, K, v, r, T);
        return Math.abs(delta);
    }

    /**
     * 计算价差期权的损益上界
     *
     * @param isFuture
     * @param S
     * @param K
     * @param K2
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double spreadBound(
            int isFuture,
            double S,
            double K,
            double K2,
            double v,
            double r,
            double T) {
        double result = 0.0;
        // The guard also checks K2; any non-positive input returns 0.
        if (S <= 0 || K <= 0 || K2 <= 0 || T <= 0 || v <= 0) {
            return 0.0;
        } else {
            // Adds the absolute call delta at K2 and the absolute put delta at K, subtracts 1, and
            // floors the result at 0. For example, 0.6 and 0.5 give 0.1, while 0.3 and 0.4 give 0.
            double a1 = delta(CALL_TYPE, isFuture, S, K2, v, r, T);
            double a2 = delta(PUT_TYPE, isFuture, S, K, v, r, T);
            a1 = Math.abs(a1);
            a2 = Math.abs(a2);
            result = Math.max(a1 + a2 - 1, 0);
        }
        return result;
    }

    /**
     * 使用二分法计算价差期权的K值
     *
     * @param value
     * @param isFuture
     * @param S
     * @param K_up
     * @param K_down
     * @param v
     * @param r
     * @param T
     * @return
     */
    public static double solveParameter(
            double value,
            int isFuture,
            double S,
            double K_up,
            double K_down,
            double v,
            double r,
            double T) {
        // Recursive bisection in which K_up is the lower bound and K_down the upper bound.
        double K = (K_up + K_down) / 2;
        // Returns at once when K_up >= K_down. Otherwise it stops when the interval is so narrow
        // that the midpoint equals an end in double precision, or on an exact match below.
        if (K >= K_down || K <= K_up) {
            return K;
        }

        // The candidate K is passed as the put strike and K_up as the call strike.
        double tmp_value = spreadBound(isFuture, S, K, K_up, v, r, T);

        // A bound that is too large narrows the search to [K_up, K], and one too small to [K,
        // K_down]. Each halving adds one stack frame.
        if (tmp_value > value) {
            K = solveParameter(value, isFuture, S, K_up, K, v, r, T);
        } else if (tmp_value < value) {
            K = solveParameter(value, isFuture, S, K, K_down, v, r, T);
        }

        return K;
    }

}
