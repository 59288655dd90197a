/*
 * Stateless numeric helpers: formatting counts, statistics over lists of doubles, percentage
 * interpolation between two bounds, and distances and angles for TouchPoint positions and raw
 * coordinates.
 */
package com.sylato.fleksy.utils;

import com.sylato.fleksy.api.TouchPoint;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public final class MathUtils {

	/**
	 * Groups digits in threes using the default locale's separator.
	 */
	private static final NumberFormat numberFormat = new DecimalFormat("###,###,###,###");

	public static String formatCount(int count) {
		String tCnt;
		// The tests are strict and use integer division: 1,000,000 prints "1,000,000", 1,500,000
		// prints "1 mil", and 2,147,483,647 prints "2 bil".
		if (count > 1000000000) tCnt = count / 1000000000 + " bil";
		else if (count > 1000000) tCnt = count / 1000000 + " mil";
		else tCnt = numberFormat.format(count);
		return tCnt;
	}

	/**
	 * Values of zero or less are left out of both the mean and the variance, and the variance
	 * divides by the count of the remaining values: [1, 3, 0] gives mean 2, variance 1, result 1.
	 * With no positive values, 0/0 makes the result NaN.
	 */
	public static float standardDeviation(List<Double> list)
	{
		double sum = 0;
		int invalidValues = 0;
		for(double a : list) {
			if (a > 0) sum += a;
			else invalidValues++;
		}
		double mean = sum / (list.size() - invalidValues);

		double sqDiffSum = 0;
		for(double a : list) {
			if(a > 0d) sqDiffSum += Math.pow((a - mean), 2.0d);
		}

		double variance = sqDiffSum / (list.size() - invalidValues);

		return (float) Math.sqrt(variance);
	}

	public static int percentBetween(float value, float max, float min) {
		// The parameters are ordered max before min; value 75, max 100, min 50 gives 50, with the
		// fraction truncated toward zero.
		return (int) (((value - min) / (max - min)) * 100);
	}

	public static float lerpFromPercent(int percent, float max, float min) {
		// The inverse of percentBetween: 50 percent between min 50 and max 100 gives 75.
		return (percent * 1f) / (100) * (max - min) + min;
	}

	public static float sum(List<Double> list) {
		float sum = 0f;
		for(int x = 0; x < list.size(); x++) {
			sum += list.get(x);
		}
		return sum;
	}

	public static double pointDistance(TouchPoint p1, TouchPoint p2) {
		return hypot(subtract(p2.getPosX(), p1.getPosX()),
				subtract(p2.getPosY(), p1.getPosY()));
	}

	public static double angleDifference(double angle1, double angle2) {
		double difference = angle1 - angle2;
		// atan2 of the sine and cosine wraps the difference into [-π, π], so after abs the result
		// lies in [0, π]; 350° and 10° in radians give 20°.
		difference = Math.atan2(Math.sin(difference), Math.cos(difference));
		return Math.abs(difference);
	}

	public static double divideDoubleByInt(double dividend, int divisor) {
		return dividend / divisor;
	}

	public static float subtract(float a, float b) {
		return a - b;
	}

	public static double hypot(float a, float b) {
		return Math.sqrt(Math.pow(a, 2) + Math.pow(b, 2));
	}

	public static double angle(float diffX, float diffY) {
		// atan2 takes y first; the result is in radians.
		return Math.atan2(diffY, diffX);
	}

	/**
	 * Works on a copy, so the caller's list is unchanged. It prepends the first value times
	 * factor, and the differences then telescope to last minus first times factor: [2, 5, 4] with
	 * factor 0.5 becomes [1, 2, 5, 4] and sums to 3. An empty list throws at get(0).
	 */
	public static float sumDifferences(List<Double> array, float factor) {
		array = new ArrayList<>(array);
		array.add(0, array.get(0) * factor);
		float diffSum = 0f;
		for (int i = 0; i < (array.size() - 1); i++) {
			diffSum += (array.get(i + 1) - array.get(i));
		}
		return diffSum;
	}
}
