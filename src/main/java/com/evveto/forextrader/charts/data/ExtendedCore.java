package com.evveto.forextrader.charts.data;

import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;

/**
 * TA-Lib's Core with the two functions StudiesProvider calls that the library lacks: a dx that also
 * returns +DI and -DI, and the Ichimoku lines. Outputs follow TA-Lib's convention: the first value
 * is written at index 0 and belongs to the bar at the begin index.
 */
public class ExtendedCore extends Core {

    /**
     * DX with +DI and -DI over the same period. For periods from 2 up the three share one lookback,
     * so outBegIdx and outNBElement hold for all three outputs.
     */
    public RetCode dx(int startIdx, int endIdx, double[] inHigh, double[] inLow, double[] inClose, int optInTimePeriod,
            MInteger outBegIdx, MInteger outNBElement, double[] outDX, double[] outPlusDI, double[] outMinusDI) {
        RetCode retCode = dx(startIdx, endIdx, inHigh, inLow, inClose, optInTimePeriod, outBegIdx, outNBElement, outDX);
        MInteger begIdx = new MInteger();
        MInteger nbElement = new MInteger();
        if (retCode == RetCode.Success) {
            retCode = plusDI(startIdx, endIdx, inHigh, inLow, inClose, optInTimePeriod, begIdx, nbElement, outPlusDI);
        }
        if (retCode == RetCode.Success) {
            retCode = minusDI(startIdx, endIdx, inHigh, inLow, inClose, optInTimePeriod, begIdx, nbElement, outMinusDI);
        }
        return retCode;
    }

    /**
     * Tenkan and Kijun are the midpoints of the highest high and lowest low over their periods.
     * Senkou A, the mean of Tenkan and Kijun, and Senkou B, the midpoint over the Senkou period, are
     * projected Kijun bars ahead, so they may run up to Kijun bars past endIdx. Chikou is the close
     * drawn Kijun bars back. The open prices are not used.
     */
    public RetCode ichimoku(int startIdx, int endIdx, double[] inHigh, double[] inLow, double[] inClose, double[] inOpen,
            int optInTenkanPeriod, int optInKijunPeriod, int optInSenkouPeriod,
            MInteger outTenkanBegIdx, MInteger outTenkanNBElement, MInteger outKijunBegIdx, MInteger outKijunNBElement,
            MInteger outSenkouABegIdx, MInteger outSenkouANBElement, MInteger outSenkouBBegIdx, MInteger outSenkouBNBElement,
            MInteger outChikouBegIdx, MInteger outChikouNBElement,
            double[] outTenkan, double[] outKijun, double[] outSenkouA, double[] outSenkouB, double[] outChikou) {
        if (startIdx < 0) {
            return RetCode.OutOfRangeStartIndex;
        }
        if (endIdx < startIdx) {
            return RetCode.OutOfRangeEndIndex;
        }
        if (optInTenkanPeriod < 1 || optInKijunPeriod < 1 || optInSenkouPeriod < 1) {
            return RetCode.BadParam;
        }
        midpoints(startIdx, endIdx, inHigh, inLow, optInTenkanPeriod, 0, outTenkanBegIdx, outTenkanNBElement, outTenkan);
        midpoints(startIdx, endIdx, inHigh, inLow, optInKijunPeriod, 0, outKijunBegIdx, outKijunNBElement, outKijun);
        midpoints(startIdx, endIdx, inHigh, inLow, optInSenkouPeriod, optInKijunPeriod, outSenkouBBegIdx, outSenkouBNBElement, outSenkouB);

        int first = Math.max(startIdx, Math.max(optInTenkanPeriod, optInKijunPeriod) - 1);
        int count = 0;
        for (int i = first; i <= endIdx; i++) {
            outSenkouA[count++] = (outTenkan[i - outTenkanBegIdx.value] + outKijun[i - outKijunBegIdx.value]) / 2;
        }
        outSenkouABegIdx.value = count > 0 ? first + optInKijunPeriod : 0;
        outSenkouANBElement.value = count;

        count = 0;
        for (int i = startIdx; i + optInKijunPeriod <= endIdx; i++) {
            outChikou[count++] = inClose[i + optInKijunPeriod];
        }
        outChikouBegIdx.value = count > 0 ? startIdx : 0;
        outChikouNBElement.value = count;
        return RetCode.Success;
    }

    /**
     * (highest high + lowest low) / 2 over the period ending at each bar, drawn shift bars later.
     */
    private void midpoints(int startIdx, int endIdx, double[] inHigh, double[] inLow, int period, int shift, MInteger outBegIdx,
            MInteger outNBElement, double[] out) {
        int first = Math.max(startIdx, period - 1);
        int count = 0;
        for (int i = first; i <= endIdx; i++) {
            double high = inHigh[i];
            double low = inLow[i];
            for (int j = i - period + 1; j < i; j++) {
                high = Math.max(high, inHigh[j]);
                low = Math.min(low, inLow[j]);
            }
            out[count++] = (high + low) / 2;
        }
        outBegIdx.value = count > 0 ? first + shift : 0;
        outNBElement.value = count;
    }

}
