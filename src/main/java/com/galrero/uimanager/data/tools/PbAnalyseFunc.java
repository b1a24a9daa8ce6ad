/*
 * Supplies in-place numeric helpers for series data: moving averages, exponential smoothing,
 * rolling root-mean-square deviation from a base series and rolling mean absolute deviation. Each
 * method overwrites the given array. The windowed methods walk from the last index backwards, so
 * every window still reads values that have not yet been replaced. Integer results are rounded to
 * nearest by adding half the divisor before dividing, and dataNum is the count of entries used.
 */
package com.galrero.uimanager.data.tools;

public final class PbAnalyseFunc {

    //处理数据平滑
    public final static void smoothIntSeries(int[] data, int dataNum, int step) {
        // Replaces each entry from index step onward with the rounded mean of the step entries
        // ending at it, and each earlier entry with the mean of all entries up to it. For example,
        // with [2,4,6,8] and step 2: data[3]=(14+1)/2=7 and data[2]=(10+1)/2=5, then the prefix
        // gives 2 and (6+1)/2=3, so the result is [2,3,5,7]. Fewer than two entries, or a step
        // under two, leaves the array unchanged.
        int s = step / 2;
        long sum = 0;

        if ((dataNum < 2) || (step < 2))
            return;

        if (step < dataNum) {
            int j = dataNum - step, k = dataNum - 1, end = dataNum - 1;

            for (int i = 0; i < step; i++, k--)
                sum += data[k];

            // 窗口由后向前滑动，平均值写入窗口末端
            while (j > 0) {
                // The original value at end is kept because the next window drops it from the sum,
                // while the value at k, step places lower, enters.
                int temp = data[end];
                data[end] = (int) ((sum + s) / step);
                sum = sum - temp + data[k];
                j--;
                k--;
                end--;
            }
        }

        // Indices below step were never written by the loop above, so the running prefix mean
        // reads original values; when step is at least dataNum, every entry becomes a prefix mean.
        sum = 0;
        for (int i = 0, j = Math.min(dataNum, step); i < j; i++) {
            sum += data[i];
            data[i] = (int) ((sum + (i + 1) / 2) / (i + 1));
        }
    }

    public static void smoothLongSeries(long[] data, int dataNum, int step) {

        // Same algorithm as smoothIntSeries, applied to long values without the int cast.
        int s = step / 2;
        long sum = 0;

        if ((dataNum < 2) || (step < 2))
            return;

        if (step < dataNum) {
            int j = dataNum - step, k = dataNum - 1, end = dataNum - 1;

            for (int i = 0; i < step; i++, k--)
                sum += data[k];

            // 窗口由后向前滑动，平均值写入窗口末端
            while (j > 0) {
                long temp = data[end];
                data[end] = (sum + s) / step;
                sum = sum - temp + data[k];
                j--;
                k--;
                end--;
            }
        }

        sum = 0;
        for (int i = 0, j = Math.min(dataNum, step); i < j; i++) {
            sum += data[i];
            data[i] = (sum + (i + 1) / 2) / (i + 1);
        }
    }

    /**
     * Exponential smoothing in place: each entry from index 1 becomes previous smoothed value
     * times (denom−pairNum) plus current times pairNum, rounded over denom. For example, with
     * denom 4, pairNum 1, previous 100 and current 200: (300+200+2)/4 = 125. If pairNum is not
     * below denom, the array is returned unchanged; otherwise it must be non-empty, since data[0]
     * is read first.
     */
    public static void smoothLongSeriesWeighted(long[] data, int dataNum, int denom, int pairNum) {
        if (pairNum >= denom) {
            return;
        }
        long sum;
        sum = data[0];
        for (int i = 1; i < dataNum; ++i) {
            sum = (sum * (denom - pairNum) + data[i] * pairNum + denom / 2) / denom;
            data[i] = sum;
        }
    }

    //处理方差
    public static final void computeRmsDeviation(long[] data, long[] base, int dataNum, int period) {

        // For each i from dataNum−1 down to period−1, data[i] becomes the rounded square root of
        // the mean squared gap between data and base over the period entries ending at i, with the
        // mean taken by long division; entries below period−1 are left as they are.
        long sum;
        for (int i = dataNum - 1, j = dataNum - period; j >= 0; --i, --j) {
            sum = 0;
            for (int k = period, l = i; k > 0; --k, --l) {
                sum += Math.pow(data[l] - base[l], 2);
                double dTemp = sum / period;
                data[i] = (int) (Math.sqrt(dTemp) + 0.5);
            }
        }
    }

    //平滑处理，同时保留趋势
    public static void smoothIntWithTrend(int[] data, int dataNum, int pairNum) {

        // Seeds the series with prefix means over the first pairNum entries, then applies an
        // exponential average with weight 2/(pairNum+1), starting from the mean of those entries.
        if (pairNum < 1) return;
        int len = dataNum;
        long sum = data[0];
        long sum16 = 0;
        int i, j;

//TS_MA_SIMPLE
        for (i = 1, j = Math.min(pairNum, len); i < j; ++i) {
            sum += data[i];
            data[i] = (int) ((sum + (i + 1) / 2) / (i + 1));
        }
        // sum16 holds the smoothed value times pairNum×1000: the seed is the prefix sum (mean ×
        // pairNum) times 1000, and finalNum divides that scale back out. For example, with pairNum
        // 3 and [3,6,9,12]: the prefix gives [3,5,6] and sum16=18000, then (18000×2 + 12×6000)/4 =
        // 27000, so data[3] = 27000/3000 = 9.
        sum16 = sum * 1000;

        // 加权平滑，sum16为放大1000倍的平滑值
        final int denom = pairNum;
        final long cur = denom * 2000;
        final long finalNum = denom * 1000;
        for (int k = denom; k < len; ++k) {
            sum16 = (sum16 * (denom - 1) + data[k] * cur) / (denom + 1);
            data[k] = (int) (sum16 / finalNum);
        }
    }

    //计算平均绝对偏差
    public final static void computeIntDeviation(int[] data, int dataNum, int period) {

        // Replaces each entry from period−1 on with the rounded mean absolute deviation of the
        // period entries ending at it, then zeroes the first min(dataNum, period)−1 entries. For
        // example, with period 3 and [1,2,6]: mean (9+1)/3=3, deviations 2+1+3=6 and result
        // (6+1)/3=2, giving [0,0,2]. If period exceeds dataNum, no window fits, yet the first
        // dataNum−1 entries are still zeroed.
        long sum, count;
        int i, j, k, s;

        if (dataNum < 2 || period < 2) { //参数错误
            return;
        }
        for (i = dataNum - 1, j = dataNum - period; j >= 0; i--, j--) {
            sum = 0;
            for (k = period, s = i; k > 0; k--, s--) {
                sum += data[s];
            }
            long avg = (sum + period / 2) / period;
            sum = 0;
            for (k = period, s = i; k > 0; k--, s--) {
                sum += Math.abs(data[s] - avg);
            }

            count = (sum + period / 2) / period;
            data[i] = (int) count;
        }
        for (k = 0, j = Math.min(dataNum, period); k < j - 1; k++) {
            data[k] = 0;
        }
    }

    //计算平均绝对偏差(long)
    public final static void computeLongDeviation(long[] data, int dataNum, int period) {

        // Same algorithm as computeIntDeviation, applied to long values.
        long sum, count;
        int i, j, k, s;

        if (dataNum < 2 || period < 2) { //参数错误
            return;
        }
        for (i = dataNum - 1, j = dataNum - period; j >= 0; i--, j--) {
            sum = 0;
            for (k = period, s = i; k > 0; k--, s--) {
                sum += data[s];
            }
            long avg = (sum + period / 2) / period;
            sum = 0;
            for (k = period, s = i; k > 0; k--, s--) {
                sum += Math.abs(data[s] - avg);
            }

            count = (sum + period / 2) / period;
            data[i] = count;
        }
        for (k = 0, j = Math.min(dataNum, period); k < j - 1; k++) {
            data[k] = 0;
        }
    }

}
