/*
 * Turns the user's selected chart indicators into study descriptors and value series computed over
 * a list of price points with the TA-Lib core. updateStudies clears both result lists, resets the
 * color cursor and hands each selected indicator, with a fresh StudyTO, to the calculator that
 * matches its settings class. Each calculator copies the price fields it needs into arrays and
 * runs one core function. Only on Success does it append the study, its parameters and one plot
 * per output line through populatePlot. populatePlot appends one IntListTO per plot to
 * studyValues, so studyValues grows by plot rather than by study; callers read the results through
 * getStudies and getStudyValues after updateStudies returns.
 */
package com.evveto.forextrader.charts.data;

import android.content.Context;
import android.content.res.Resources;

import com.fenvetro.gftmob.api.StudyCloudTO;
import com.fenvetro.gftmob.api.StudyParameterTO;
import com.fenvetro.gftmob.api.StudyPlotTO;
import com.fenvetro.gftmob.api.StudyTO;
import com.fenvetro.mobtr.api.IntListTO;
import com.evveto.forextrader.R;
import com.evveto.forextrader.charts.settings.ADXIndicatorSettings;
import com.evveto.forextrader.charts.settings.ADXRIndicatorSettings;
import com.evveto.forextrader.charts.settings.ATRIndicatorSettings;
import com.evveto.forextrader.charts.settings.AroonIndicatorSettings;
import com.evveto.forextrader.charts.settings.AroonOscillatorIndicatorSettings;
import com.evveto.forextrader.charts.settings.BaseIndicatorSettings;
import com.evveto.forextrader.charts.settings.BollingerBandsIndicatorSettings;
import com.evveto.forextrader.charts.settings.CCIIndicatorSettings;
import com.evveto.forextrader.charts.settings.ChartSettings;
import com.evveto.forextrader.charts.settings.DEMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.DMIIndicatorSettings;
import com.evveto.forextrader.charts.settings.EMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.IchimokuIndicatorSettings;
import com.evveto.forextrader.charts.settings.KAMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.LRIndicatorSettings;
import com.evveto.forextrader.charts.settings.MACDIndicatorSettings;
import com.evveto.forextrader.charts.settings.MAMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.MomentumIndicatorSettings;
import com.evveto.forextrader.charts.settings.ParabolicSARIndicatorSettings;
import com.evveto.forextrader.charts.settings.ROCIndicatorSettings;
import com.evveto.forextrader.charts.settings.RSIIndicatorSettings;
import com.evveto.forextrader.charts.settings.SMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.StochFastIndicatorSettings;
import com.evveto.forextrader.charts.settings.StochRSIIndicatorSettings;
import com.evveto.forextrader.charts.settings.StochasticsIndicatorSettings;
import com.evveto.forextrader.charts.settings.T3IndicatorSettings;
import com.evveto.forextrader.charts.settings.TEMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.TRIMAIndicatorSettings;
import com.evveto.forextrader.charts.settings.ValueDescription;
import com.evveto.forextrader.charts.settings.WMAIndicatorSettings;
import com.evveto.forextrader.metadata.MetaData;
import com.tictactec.ta.lib.Core;
import com.tictactec.ta.lib.MAType;
import com.tictactec.ta.lib.MInteger;
import com.tictactec.ta.lib.RetCode;

import java.util.ArrayList;

/**
 * Holds only the results of the most recent updateStudies call; each update discards whatever the
 * previous call produced.
 */
public class StudiesProvider {

    /**
     * Holds the studies whose calculation succeeded, in the order their indicators were selected.
     * An indicator whose core call fails, or whose settings hold too few values, is left out, so
     * positions here need not match the selected list.
     */
    private ArrayList<StudyTO> studies = new ArrayList<StudyTO>();
    /**
     * Holds one value series per plot, appended in the order plots are created across all studies.
     * For example, Bollinger Bands (three plots) followed by RSI (three plots) fill positions 0 to
     * 5, and RSI's main line sits at position 3.
     */
    private ArrayList<IntListTO> studyValues = new ArrayList<IntListTO>();
    /**
     * Cursor into colors. It is reset to zero at the start of each update and advanced once per
     * plot and twice per Ichimoku cloud, so the same selection gets the same colors on every
     * refresh.
     */
    private int currentColorIndex;
    /**
     * A single core instance is reused by every calculation in this provider.
     */
    private ExtendedCore core = new ExtendedCore();

    /**
     * Entries are picked cyclically as currentColorIndex modulo the 13 entries, so the 14th plot
     * of an update takes the first entry again.
     */
    private int[] colors = new int[] { 0xfffe0002, 0xff01fdff, 0xff9f007a, 0xffff00fd, 0xff01ff06, 0xff8300fd, 0xff0300ff,
        0xff017cfe, 0xffff7f00, 0xffbc4144, 0xffae87d6, 0xff55c658, 0xffc78c58 };

    /**
     * Rebuilds every study for pnts from the currently selected indicators. Each calculator reads
     * pnts by index from 0 to size minus 1 and passes that full range to the core, so every series
     * is aligned to the same point positions.
     */
    public void updateStudies(Context context, ArrayList<Datasource.Point> pnts) {
        // The selection comes from the global user info rather than from a parameter, so the
        // result depends on MetaData's state at the moment of the call.
        ChartSettings chartSettings = MetaData.instance().userInfo.chartSettings;

        // Both lists are cleared together so that plot positions in studyValues restart at zero
        // along with the studies they belong to.
        studies.clear();
        studyValues.clear();

        Resources res = context.getResources();

        // Restarting the palette here keeps colors stable across refreshes instead of continuing
        // from where the last update stopped.
        currentColorIndex = 0;

        for (BaseIndicatorSettings indicatorSettings : chartSettings.getSelectedIndicatorList()) {
            // The indicator's localized type string is compared with the upper-indicator label; a
            // match marks the study as overlaying, and any other type leaves it non-overlaying.
            boolean indicatorUpper = indicatorSettings.getIndicatorType(context).equals(context.getString(R.string.chart_settings_upper_indicator));

            // A new study is created for every selected indicator, but only a calculator adds it
            // to studies, and only after its core call succeeds. A settings class matched by none
            // of the branches below leaves its study unused.
            StudyTO study = new StudyTO();
            study.setOverlaying(indicatorUpper);
            // The plain and localized short names come from the same resource string, and both
            // full names come from the same getTitle call.
            study.setLocalizedName(res.getString(indicatorSettings.titleResourceId));
            study.setName(res.getString(indicatorSettings.titleResourceId));
            study.setFullName(indicatorSettings.getTitle(res));
            study.setLocalizedFullName(indicatorSettings.getTitle(res));

            // Exactly one calculator runs per indicator: the first instanceof test that matches
            // wins, so a settings class that extended another listed class would be routed by
            // whichever test comes first.
            if (indicatorSettings instanceof BollingerBandsIndicatorSettings) {
                calculateBollingerBandsStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof MACDIndicatorSettings) {
                calculateMACDStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof RSIIndicatorSettings) {
                calculateRSI(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof StochasticsIndicatorSettings) {
                calculateStochastics(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof AroonIndicatorSettings) {
                calculateAroonStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof AroonOscillatorIndicatorSettings) {
                calculateAroonOscillatorStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof CCIIndicatorSettings) {
                calculateCCIStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof ADXIndicatorSettings) {
                calculateADXStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof ADXRIndicatorSettings) {
                calculateADXRStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof ATRIndicatorSettings) {
                calculateATRStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof DMIIndicatorSettings) {
                calculateDMIStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof LRIndicatorSettings) {
                calculateLRIStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof MomentumIndicatorSettings) {
                calculateMomentumStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof ROCIndicatorSettings) {
                calculateROCStudy(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof StochFastIndicatorSettings) {
                calculateStochasticsFast(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof StochRSIIndicatorSettings) {
                calculateStochasticsRSI(res, indicatorSettings, pnts, study);
            }
            else if (indicatorSettings instanceof SMAIndicatorSettings) {
                // The moving-average family shares one calculator and differs only in the MAType
                // handed to the core.
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Sma);
            }
            else if (indicatorSettings instanceof EMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Ema);
            }
            else if (indicatorSettings instanceof WMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Wma);
            }
            else if (indicatorSettings instanceof DEMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Dema);
            }
            else if (indicatorSettings instanceof TEMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Tema);
            }
            else if (indicatorSettings instanceof TRIMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Trima);
            }
            else if (indicatorSettings instanceof KAMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Kama);
            }
            else if (indicatorSettings instanceof MAMAIndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.Mama);
            }
            else if (indicatorSettings instanceof T3IndicatorSettings) {
                calculateMAStudy(res, indicatorSettings, pnts, study, MAType.T3);
            }
            else if (indicatorSettings instanceof IchimokuIndicatorSettings) {
                // Ichimoku and Parabolic SAR use their own calculators because they need open
                // prices or fractional settings that the shared paths do not handle.
                calculateIchimokuStudy(res, indicatorSettings, pnts, study);
            }            
            else if (indicatorSettings instanceof ParabolicSARIndicatorSettings) {
                calculateParabolicSARStudy(res, indicatorSettings, pnts, study);
            }            
        }
    }

    /**
     * Computes a single moving-average line over closing prices. A period setting is required for
     * every type except MAMA, whose branch of the guard passes even when the settings hold no
     * values.
     */
    private void calculateMAStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study,
            MAType maType) {

        if (!indicatorSettings.values.isEmpty() || maType == MAType.Mama) {
            double closePrice[] = new double[pnts.size()];
            double out[] = new double[pnts.size()];
            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            // Moving averages read only closing prices; the other price fields are not copied.
            for (int i = 0; i < closePrice.length; i++) {
                closePrice[i] = pnts.get(i).close;
            }

            // MAMA has no configurable period, so a fixed period of 10 is used.
            ValueDescription valueDescription;
            if (maType != MAType.Mama) {
                valueDescription = indicatorSettings.values.get(0);
            }
            else {
                valueDescription = new ValueDescription(1, 10, 10);
                valueDescription.setCurrentValue(10);
            }

            // The range 0 to length minus 1 covers every point, and outBegIdx receives the index
            // of the first point that has a value. For example, with 50 points and an SMA period
            // of 20, outBegIdx is 19, so the plot gets 19 NaN entries followed by 31 averages.
            RetCode retCode = core.movingAverage(0, closePrice.length - 1, closePrice,
                    valueDescription.getCurrentValue(), maType, outBegIdx, outNbElement, out);
            // On any other return code the study is dropped and no color is consumed, so later
            // indicators shift to earlier palette entries.
            if (retCode == RetCode.Success) {
                studies.add(study);

                // For MAMA this lists only the values the settings actually hold; the fixed period
                // used above is not added as a parameter.
                populateStudyParameters(res, study, indicatorSettings);

                // The plot is named with the full indicator title, and its localized name is the
                // short title.
                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(indicatorSettings.titleResourceId),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes Stochastic RSI over closing prices as fast %K and fast %D lines. It needs at least
     * three settings, in order the RSI period, the fast %K period and the fast %D period; with
     * fewer, the indicator is skipped without a study.
     */
    private void calculateStochasticsRSI(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts,
            StudyTO study) {

        if (indicatorSettings.values.size() > 2) {

            double[] closePrice = new double[pnts.size()];
            double[] outFastK = new double[pnts.size()];
            double[] outFastD = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                closePrice[i] = pnts.get(i).close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);
            ValueDescription fastKPeriodValue = indicatorSettings.values.get(1);
            ValueDescription fastDPeriodValue = indicatorSettings.values.get(2);

            // %D smoothing is always a simple moving average, whatever the settings say.
            RetCode retCode = core.stochRsi(0, pnts.size() - 1, closePrice, timePeriodValue.getCurrentValue(),
                    fastKPeriodValue.getCurrentValue(), fastDPeriodValue.getCurrentValue(), MAType.Sma, outBegIdx, outNbElement, outFastK,
                    outFastD);

            // Both output lines share one start index, so they receive the same number of leading
            // NaN entries.
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                String plotTitle = indicatorSettings.getTitle(res);
                // The title is split at its last space: the text before it names the %K plot and
                // the text after it names the %D plot. A title of the form "X Y" gives "X" for %K
                // and "Y" for %D, so the title must contain a space.
                int commaIndex = plotTitle.lastIndexOf(" ");
                String plotTitleFastK = plotTitle.substring(0, commaIndex);
                String plotTitleFastD = plotTitle.substring(commaIndex + 1);
                populatePlot(study, outBegIdx, plotTitleFastK, res.getString(R.string.chart_settings_fast_percent_k),
                        colors[(currentColorIndex++) % colors.length], 2, outFastK);

                populatePlot(study, outBegIdx, plotTitleFastD, res.getString(R.string.chart_settings_fast_percent_d),
                        colors[(currentColorIndex++) % colors.length], 2, outFastD);
            }
        }
    }

    /**
     * Computes the fast stochastic from high, low and close. The first two settings are the fast
     * %K and fast %D periods; with fewer than two, nothing is added.
     */
    private void calculateStochasticsFast(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts,
            StudyTO study) {

        if (indicatorSettings.values.size() > 1) {

            double[] closePrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] highPrice = new double[pnts.size()];
            double[] outFastK = new double[pnts.size()];
            double[] outFastD = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            ValueDescription fastKPeriodValue = indicatorSettings.values.get(0);
            ValueDescription fastDPeriodValue = indicatorSettings.values.get(1);

            for (int i = 0; i < pnts.size(); i++) {
                closePrice[i] = pnts.get(i).close;
                lowPrice[i] = pnts.get(i).low;
                highPrice[i] = pnts.get(i).high;
            }

            // %D smoothing is fixed to a simple moving average.
            RetCode retCode = core.stochF(0, pnts.size() - 1, highPrice, lowPrice, closePrice, fastKPeriodValue.getCurrentValue(),
                    fastDPeriodValue.getCurrentValue(), MAType.Sma, outBegIdx, outNbElement, outFastK, outFastD);

            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                String plotTitle = indicatorSettings.getTitle(res);
                // Uses the same last-space split of the title to name the %K and %D plots.
                int commaIndex = plotTitle.lastIndexOf(" ");
                String plotTitleFastK = plotTitle.substring(0, commaIndex);
                String plotTitleFastD = plotTitle.substring(commaIndex + 1);
                populatePlot(study, outBegIdx, plotTitleFastK, res.getString(R.string.chart_settings_fast_percent_k),
                        colors[(currentColorIndex++) % colors.length], 2, outFastK);

                populatePlot(study, outBegIdx, plotTitleFastD, res.getString(R.string.chart_settings_fast_percent_d),
                        colors[(currentColorIndex++) % colors.length], 2, outFastD);
            }
        }
    }

    /**
     * Computes rate of change of closing prices over the period in the first setting, as a single
     * line.
     */
    private void calculateROCStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            // The study is added only when the core reports Success; otherwise the indicator
            // produces nothing and no color is used.
            RetCode retCode = core.roc(0, pnts.size() - 1, closePrice, timePeriodValue.getCurrentValue(), outBegIdx, outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_roc),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes momentum of closing prices over the first setting's period. The flow matches rate
     * of change except for the core function and the plot label.
     */
    private void calculateMomentumStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts,
            StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.mom(0, pnts.size() - 1, closePrice, timePeriodValue.getCurrentValue(), outBegIdx, outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_momentum),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes a linear regression line over closing prices for the first setting's period.
     */
    private void calculateLRIStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.linearReg(0, pnts.size() - 1, closePrice, timePeriodValue.getCurrentValue(), outBegIdx, outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_lri),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes directional movement as +DI and -DI lines. When the second setting equals 1, an ADX
     * line is computed and plotted before them.
     */
    private void calculateDMIStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];
            double[] outPlusDI = new double[pnts.size()];
            double[] outMinusDI = new double[pnts.size()];
            double[] outADX = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                lowPrice[i] = p.low;
                highPrice[i] = p.high;
                closePrice[i] = p.close;
            }

            // The first setting is the shared period for ADX and the DI lines; the second works as
            // an on/off switch for the ADX line.
            ValueDescription timePeriodValue = indicatorSettings.values.get(0);
            ValueDescription showADXValue = indicatorSettings.values.get(1);

            // ADX is computed and plotted before dx runs because both calls write into the same
            // outBegIdx, and populatePlot must read ADX's start index before dx overwrites it.
            if (showADXValue.getCurrentValue() == 1) {
                RetCode retCode = core.adx(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                        outNbElement, outADX);
                if (retCode == RetCode.Success) {
                    // The ADX plot is attached to the study object before that object enters
                    // studies; because it is the same object, the plot appears once dx succeeds.
                    // Its name is the ADX label followed by the period, for example "(14)".
                    populatePlot(study, outBegIdx,
                            res.getString(R.string.chart_settings_adx).concat(String.format("(%d)", timePeriodValue.getCurrentValue())),
                            res.getString(R.string.chart_settings_adx), colors[(currentColorIndex++) % colors.length], 2, outADX);
                }
            }

            // This call decides whether the study is added at all. It also returns the +DI and -DI
            // series that are plotted next, each named with the period in parentheses.
            RetCode retCode = core.dx(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out, outPlusDI, outMinusDI);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx,
                        res.getString(R.string.chart_settings_plus_di).concat(String.format("(%d)", timePeriodValue.getCurrentValue())),
                        res.getString(R.string.chart_settings_plus_di), colors[(currentColorIndex++) % colors.length], 2, outPlusDI);

                populatePlot(study, outBegIdx,
                        res.getString(R.string.chart_settings_minus_di).concat(String.format("(%d)", timePeriodValue.getCurrentValue())),
                        res.getString(R.string.chart_settings_minus_di), colors[(currentColorIndex++) % colors.length], 2, outMinusDI);
            }
        }
    }

    /**
     * Computes average true range from high, low and close for the first setting's period, as one
     * line.
     */
    private void calculateATRStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                lowPrice[i] = p.low;
                highPrice[i] = p.high;
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.atr(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_atr),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes ADXR from high, low and close for the first setting's period; it follows the same
     * steps as the ATR calculator.
     */
    private void calculateADXRStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                lowPrice[i] = p.low;
                highPrice[i] = p.high;
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.adxr(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_adxr),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Builds a standalone ADX study. Unlike the optional ADX line inside DMI, it is named with the
     * full indicator title rather than a label plus period.
     */
    private void calculateADXStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                lowPrice[i] = p.low;
                highPrice[i] = p.high;
                closePrice[i] = p.close;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.adx(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_adx),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes Aroon up and down lines from highs and lows over the first setting's period.
     */
    private void calculateAroonStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] outAroonDown = new double[pnts.size()];
            double[] outAroonUp = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                lowPrice[i] = pnts.get(i).low;
                highPrice[i] = pnts.get(i).high;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            // The core fills down before up, but the plots are added up first, so the up line
            // takes the earlier color and plot position.
            RetCode retCode = core.aroon(0, pnts.size() - 1, highPrice, lowPrice, timePeriodValue.getCurrentValue(), outBegIdx, outNbElement,
                    outAroonDown, outAroonUp);
            if (retCode == RetCode.Success) {
                studies.add(study);

                populateStudyParameters(res, study, indicatorSettings);

                // Each Aroon plot is named with its localized label followed by the period, for
                // example "(25)" for a period of 25.
                populatePlot(study, outBegIdx,
                        String.format(res.getString(R.string.chart_settings_aroon_up) + "(%d)", timePeriodValue.getCurrentValue()),
                        res.getString(R.string.chart_settings_aroon_up), colors[(currentColorIndex++) % colors.length], 2, outAroonUp);

                populatePlot(study, outBegIdx,
                        String.format(res.getString(R.string.chart_settings_aroon_down) + "(%d)", timePeriodValue.getCurrentValue()),
                        res.getString(R.string.chart_settings_aroon_down), colors[(currentColorIndex++) % colors.length], 2, outAroonDown);
            }
        }
    }

    /**
     * Computes the Aroon oscillator from highs and lows over the first setting's period, as a
     * single line.
     */
    private void calculateAroonOscillatorStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts,
            StudyTO study) {

        if (!indicatorSettings.values.isEmpty()) {

            double[] highPrice = new double[pnts.size()];
            double[] lowPrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                lowPrice[i] = pnts.get(i).low;
                highPrice[i] = pnts.get(i).high;
            }

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);

            RetCode retCode = core.aroonOsc(0, pnts.size() - 1, highPrice, lowPrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_aroon_osc),
                        colors[(currentColorIndex++) % colors.length], 2, out);
            }
        }
    }

    /**
     * Computes the commodity channel index with two horizontal guide lines. The settings are the
     * period, the upper band and the lower band; with fewer than three, the indicator is skipped.
     */
    private void calculateCCIStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (indicatorSettings.values.size() > 2) {

            double[] lowPrice = new double[pnts.size()];
            double[] highPrice = new double[pnts.size()];
            double[] closePrice = new double[pnts.size()];
            double[] out = new double[pnts.size()];
            double[] outUpBand = new double[pnts.size()];
            double[] outLoBand = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            ValueDescription timePeriodValue = indicatorSettings.values.get(0);
            ValueDescription upBandValue = indicatorSettings.values.get(1);
            ValueDescription loBandValue = indicatorSettings.values.get(2);

            // The band arrays hold the constant setting at every point, so the shift by outBegIdx
            // in populatePlot still copies the same value. The bands therefore get the same
            // leading NaN entries as the CCI line and then stay flat.
            for (int i = 0; i < pnts.size(); i++) {
                lowPrice[i] = pnts.get(i).low;
                highPrice[i] = pnts.get(i).high;
                closePrice[i] = pnts.get(i).close;
                outUpBand[i] = upBandValue.getCurrentValue();
                outLoBand[i] = loBandValue.getCurrentValue();
            }

            RetCode retCode = core.cci(0, pnts.size() - 1, highPrice, lowPrice, closePrice, timePeriodValue.getCurrentValue(), outBegIdx,
                    outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                // The main line uses the short title as its localized name. The two guide lines
                // have empty names, take their localized names from the second and third value
                // titles, and use plot type 1 instead of 2.
                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(indicatorSettings.titleResourceId),
                        colors[(currentColorIndex++) % colors.length], 2, out);

                populatePlot(study, outBegIdx, "", res.getString(indicatorSettings.valueTitlesResourceIds.get(1)),
                        colors[(currentColorIndex++) % colors.length], 1, outUpBand);

                populatePlot(study, outBegIdx, "", res.getString(indicatorSettings.valueTitlesResourceIds.get(2)),
                        colors[(currentColorIndex++) % colors.length], 1, outLoBand);

            }
        }
    }

    /**
     * Computes MACD over closing prices. The three settings are passed in order as the fast, slow
     * and signal periods of the core macd call.
     */
    private void calculateMACDStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (indicatorSettings.values.size() > 2) {

            double closePrice[] = new double[pnts.size()];
            double outMACD[] = new double[pnts.size()];
            double outMACDSignal[] = new double[pnts.size()];
            double outMACDHist[] = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < closePrice.length; i++) {
                closePrice[i] = pnts.get(i).close;
            }

            ValueDescription value1 = indicatorSettings.values.get(0);
            ValueDescription value2 = indicatorSettings.values.get(1);
            ValueDescription value3 = indicatorSettings.values.get(2);

            // The single outBegIdx returned covers all three outputs, so the MACD line, the signal
            // line and the histogram all start at the same point.
            RetCode retCode = core.macd(0, closePrice.length - 1, closePrice, value1.getCurrentValue(), value2.getCurrentValue(), value3
                    .getCurrentValue(), outBegIdx, outNbElement, outMACD, outMACDSignal, outMACDHist);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                // The MACD line is named with the first two periods; for example, fast 12 and slow
                // 26 give the label followed by "(12, 26)". The signal line shows only the third
                // period.
                populatePlot(study, outBegIdx,
                        String.format(res.getString(R.string.chart_settings_macd) + "(%d, %d)", value1.getCurrentValue(), value2.getCurrentValue()),
                        res.getString(R.string.chart_settings_macd), colors[(currentColorIndex++) % colors.length], 2, outMACD);

                populatePlot(study, outBegIdx, String.format(res.getString(R.string.chart_settings_macd_signal) + "(%d)", value3.getCurrentValue()), res
                        .getString(R.string.chart_settings_macd_signal), colors[(currentColorIndex++) % colors.length], 2, outMACDSignal);

                // The histogram gets an empty name and plot type 3, unlike the two lines, which
                // use type 2.
                populatePlot(study, outBegIdx, "", res.getString(R.string.chart_settings_macd_hgm), colors[(currentColorIndex++) % colors.length], 3,
                        outMACDHist);
            }
        }
    }

    /**
     * Computes RSI over closing prices with upper and lower guide lines from the second and third
     * settings, built the same way as the CCI study.
     */
    private void calculateRSI(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (indicatorSettings.values.size() > 2) {

            double closePrice[] = new double[pnts.size()];
            double out[] = new double[pnts.size()];
            double outUpBand[] = new double[pnts.size()];
            double outLoBand[] = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            ValueDescription period = indicatorSettings.values.get(0);
            ValueDescription upBandValue = indicatorSettings.values.get(1);
            ValueDescription loBandValue = indicatorSettings.values.get(2);

            for (int i = 0; i < closePrice.length; i++) {
                closePrice[i] = pnts.get(i).close;

                // As in CCI, the constant guide values survive the start-index shift unchanged.
                outUpBand[i] = upBandValue.getCurrentValue();
                outLoBand[i] = loBandValue.getCurrentValue();
            }

            RetCode retCode = core.rsi(0, closePrice.length - 1, closePrice, period.getCurrentValue(), outBegIdx, outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(indicatorSettings.titleResourceId),
                        colors[(currentColorIndex++) % colors.length], 2, out);

                populatePlot(study, outBegIdx, "", res.getString(indicatorSettings.valueTitlesResourceIds.get(1)),
                        colors[(currentColorIndex++) % colors.length], 1, outUpBand);

                populatePlot(study, outBegIdx, "", res.getString(indicatorSettings.valueTitlesResourceIds.get(2)),
                        colors[(currentColorIndex++) % colors.length], 1, outLoBand);
            }
        }
    }

    /**
     * Computes the slow stochastic from high, low and close. The settings are the fast %K, slow %K
     * and slow %D periods, and both smoothings are fixed to a simple moving average.
     */
    private void calculateStochastics(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {

        if (indicatorSettings.values.size() > 2) {

            double[] closePrices = new double[pnts.size()];
            double[] lowPrices = new double[pnts.size()];
            double[] highPrices = new double[pnts.size()];
            double[] outSlowK = new double[pnts.size()];
            double[] outSlowD = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            ValueDescription fastKPeriodValue = indicatorSettings.values.get(0);
            ValueDescription slowKPeriodValue = indicatorSettings.values.get(1);
            ValueDescription slowDPeriodValue = indicatorSettings.values.get(2);

            for (int i = 0; i < pnts.size(); i++) {
                closePrices[i] = pnts.get(i).close;
                lowPrices[i] = pnts.get(i).low;
                highPrices[i] = pnts.get(i).high;
            }

            RetCode retCode = core.stoch(0, pnts.size() - 1, highPrices, lowPrices, closePrices, fastKPeriodValue.getCurrentValue(), slowKPeriodValue
                    .getCurrentValue(), MAType.Sma, slowDPeriodValue.getCurrentValue(), MAType.Sma, outBegIdx, outNbElement, outSlowK, outSlowD);

            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                String plotTitle = indicatorSettings.getTitle(res);
                // Uses the same last-space split of the title to name the slow %K and slow %D
                // plots.
                int commaIndex = plotTitle.lastIndexOf(" ");
                String plotTitleFastK = plotTitle.substring(0, commaIndex);
                String plotTitleFastD = plotTitle.substring(commaIndex + 1);
                populatePlot(study, outBegIdx, plotTitleFastK, res.getString(R.string.chart_settings_slow_percent_k), colors[(currentColorIndex++)
                        % colors.length], 2, outSlowK);

                populatePlot(study, outBegIdx, plotTitleFastD, res.getString(R.string.chart_settings_slow_percent_d), colors[(currentColorIndex++)
                        % colors.length], 2, outSlowD);
            }
        }
    }

    /**
     * Copies every settings value into the study as a parameter, titled by the resource at the
     * same position in valueTitlesResourceIds, so that list must be at least as long as values.
     * Each parameter stores the decimal string of the current value and has type 1.
     */
    private void populateStudyParameters(Resources res, StudyTO study, BaseIndicatorSettings indicatorSettings) {
        for (int i = 0; i < indicatorSettings.values.size(); i++) {
            ValueDescription descriptor = indicatorSettings.values.get(i);
            String title = res.getString(indicatorSettings.valueTitlesResourceIds.get(i));

            StudyParameterTO parameterTO = new StudyParameterTO();
            parameterTO.setLocalizedName(title);
            parameterTO.setName(title);
            parameterTO.setType(1);
            parameterTO.setValue(String.valueOf(descriptor.getCurrentValue()));
            study.addParameter(parameterTO);
        }
    }

    /**
     * Adds one plot descriptor to study and one value series to studyValues, aligned to the input
     * points. The first outBegIdx entries are NaN; after them, out[0], out[1] and so on fill
     * positions outBegIdx up to the smaller of length and the array size. For example, 100 points
     * with outBegIdx 13 and length 100 give 13 NaN entries followed by out[0] through out[86], 100
     * entries in all.
     */
    private void populatePlot(StudyTO study, MInteger outBegIdx, int length, String plotName, String localizedPlotName, int plotColor, int plotType, double[] outPlot) {
        StudyPlotTO plot = new StudyPlotTO();
        plot.setName(plotName);
        plot.setLocalizedName(localizedPlotName);
        plot.setColor(plotColor);
        plot.setType(plotType);

        // The descriptor and its series are appended as a pair, which keeps the plot order within
        // studies matching the order of positions in studyValues.
        study.addPlot(plot);

        IntListTO values = new IntListTO();
        studyValues.add(values);

        // length limits how far the series runs. The shorter overload passes the array size, while
        // Ichimoku passes start index plus element count so that unfilled trailing slots are not
        // copied.
        int minimum = Math.min(outPlot.length, length);
        int i = 0;
        // If outBegIdx is at least minimum, the loop below copies nothing and the series is only
        // outBegIdx NaN entries long.
        for (i = 0; i < outBegIdx.value; i++) {
            values.addDouble(Double.NaN);
        }

        i = outBegIdx.value;
        while (i < minimum) {
            // Core output starts at index 0 for the first computed point, so position i reads the
            // element outBegIdx places earlier.
            values.addDouble(outPlot[i - outBegIdx.value]);
            i++;
        }
    }

    /**
     * Convenience form for outputs that span the whole point range: the series runs to the end of
     * outPlot.
     */
    private void populatePlot(StudyTO study, MInteger outBegIdx, String plotName, String localizedPlotName, int plotColor, int plotType, double[] outPlot) {
        populatePlot(study, outBegIdx, outPlot.length, plotName, localizedPlotName, plotColor, plotType, outPlot);
    }

    /**
     * Links two existing plots of the study with a cloud, given as plot positions plus a minimum
     * and a maximum color. Nothing is added unless both positions are below the study's current
     * plot count.
     */
    private void addCloud(StudyTO study, int upperBandStudyPlotIndex, int lowerBandStudyPlotIndex, int minPlotColor, int maxPlotColor) {
        if (upperBandStudyPlotIndex < study.getPlotsCount() && lowerBandStudyPlotIndex < study.getPlotsCount()) {
            StudyCloudTO cloud = new StudyCloudTO();
            cloud.setPlots(upperBandStudyPlotIndex, lowerBandStudyPlotIndex);
            cloud.setColors(minPlotColor, maxPlotColor);
            study.addCloud(cloud);
        }
    }

    /**
     * Computes Bollinger Bands over closing prices. The first setting is the period and the second
     * is the deviation, used for both the upper and the lower band around an SMA middle line.
     */
    private void calculateBollingerBandsStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts,
            StudyTO study) {

        if (indicatorSettings.values.size() > 1) {

            double closePrice[] = new double[pnts.size()];
            double outMidBand[] = new double[pnts.size()];
            double outUpperBand[] = new double[pnts.size()];
            double outLowerBand[] = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();
            for (int i = 0; i < closePrice.length; i++) {
                closePrice[i] = pnts.get(i).close;
            }

            ValueDescription period = indicatorSettings.values.get(0);
            ValueDescription deviation = indicatorSettings.values.get(1);

            // The core returns upper, middle and lower bands, but the plots are added middle,
            // upper, lower. The middle line therefore carries the indicator title, and the two
            // bands have empty names.
            RetCode retCode = core.bbands(0, closePrice.length - 1, closePrice, period.getCurrentValue(), deviation.getCurrentValue(),
                    deviation.getCurrentValue(), MAType.Sma, outBegIdx, outNbElement, outUpperBand, outMidBand, outLowerBand);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_bollinger_mid_band), colors[(currentColorIndex++)
                        % colors.length], 2, outMidBand);

                populatePlot(study, outBegIdx, "", res.getString(R.string.chart_settings_bollinger_upper_band), colors[(currentColorIndex++)
                        % colors.length], 2, outUpperBand);

                populatePlot(study, outBegIdx, "", res.getString(R.string.chart_settings_bollinger_lower_band), colors[(currentColorIndex++)
                        % colors.length], 2, outLowerBand);
            }
        }
    }

    /**
     * Computes the Ichimoku lines from high, low, close and open through the extended core, which
     * reports a separate start index and element count for each of the five lines. An empty point
     * list is skipped before any array is sized.
     */
    private void calculateIchimokuStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (indicatorSettings.values.size() > 1 && pnts.size() > 0) {

            int startIdx = 0;
            int endIdx = pnts.size() - 1;

            double inHigh[] = new double[pnts.size()];
            double inLow[] = new double[pnts.size()];
            double inClose[] = new double[pnts.size()];
            double inOpen[] = new double[pnts.size()];

            // Reads the Tenkan, Kijun and Senkou periods from the first three settings.
            ValueDescription tenkanPeriodValue = indicatorSettings.values.get(0);
            ValueDescription kijunPeriodValue = indicatorSettings.values.get(1);
            ValueDescription senkouPeriodValue = indicatorSettings.values.get(2);

            MInteger outTenkanBegIdx = new MInteger();
            MInteger outTenkanNBElement = new MInteger();
            MInteger outKijunBegIdx = new MInteger();
            MInteger outKijunNBElement = new MInteger();
            MInteger outSenkouABegIdx = new MInteger();
            MInteger outSenkouANBElement = new MInteger();
            MInteger outSenkouBBegIdx = new MInteger();
            MInteger outSenkouBNBElement = new MInteger();
            MInteger outChikouBegIdx = new MInteger();
            MInteger outChikouNBElement = new MInteger();

            double[] outTenkan = new double[pnts.size()];
            double[] outKijun = new double[pnts.size()];
            // The Senkou arrays are longer than the point list by the Kijun period, so their
            // series can run past the last point. With 100 points and a Kijun period of 26 they
            // hold 126 slots, and populatePlot can emit up to 126 entries.
            double[] outSenkouA = new double[pnts.size() + kijunPeriodValue.getCurrentValue()];
            double[] outSenkouB = new double[pnts.size() + kijunPeriodValue.getCurrentValue()];
            double[] outChikou = new double[pnts.size()];

            for (int i = 0; i < pnts.size(); i++) {
                inHigh[i] = pnts.get(i).high;
                inLow[i] = pnts.get(i).low;
                inClose[i] = pnts.get(i).close;
                inOpen[i] = pnts.get(i).open;
            }

            RetCode retCode = core.ichimoku(startIdx, endIdx, inHigh, inLow, inClose, inOpen, tenkanPeriodValue.getCurrentValue(), 
                    kijunPeriodValue.getCurrentValue(), senkouPeriodValue.getCurrentValue(), outTenkanBegIdx, outTenkanNBElement, 
                    outKijunBegIdx, outKijunNBElement, outSenkouABegIdx, outSenkouANBElement, outSenkouBBegIdx, outSenkouBNBElement, 
                    outChikouBegIdx, outChikouNBElement, outTenkan, outKijun, outSenkouA, outSenkouB, outChikou);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);
                String tenkanTitle = res.getString(R.string.chart_settings_ichimoku_tenkan).concat(String.format("(%d)", tenkanPeriodValue.getCurrentValue()));
                String kijunTitle = res.getString(R.string.chart_settings_ichimoku_kijun).concat(String.format("(%d)", kijunPeriodValue.getCurrentValue()));
                String senkouATitle = res.getString(R.string.chart_settings_ichimoku_senkou_a).concat(String.format("(%d)", senkouPeriodValue.getCurrentValue()));
                String senkouBTitle = res.getString(R.string.chart_settings_ichimoku_senkou_b).concat(String.format("(%d)", senkouPeriodValue.getCurrentValue()));
                String chikouTitle = res.getString(R.string.chart_settings_ichimoku_chikou);
                int upperCloudIndex = -1;
                int lowerCloudIndex = -1;

                // Each line is plotted only when the core reports elements for it, and its series
                // length is its start index plus its element count, capped by the size of its
                // array.
                if (outTenkanNBElement.value > 0) {
                    populatePlot(study, outTenkanBegIdx, outTenkanBegIdx.value + outTenkanNBElement.value, tenkanTitle, res
                            .getString(R.string.chart_settings_ichimoku_t), colors[(currentColorIndex++) % colors.length], 2, outTenkan);
                }
                if (outKijunNBElement.value > 0) {
                    populatePlot(study, outKijunBegIdx, outKijunBegIdx.value + outKijunNBElement.value, kijunTitle, res
                            .getString(R.string.chart_settings_ichimoku_k), colors[(currentColorIndex++) % colors.length], 2, outKijun);
                    // Taken right after the Kijun plot is added, this count is the position the
                    // next plot, normally Senkou A, will take when positions start at zero. The
                    // count taken after Senkou A likewise points at the plot added after it.
                    upperCloudIndex = study.getPlotsCount();
                }
                if (outSenkouANBElement.value > 0) {
                    populatePlot(study, outSenkouABegIdx, outSenkouABegIdx.value + outSenkouANBElement.value, senkouATitle, res
                            .getString(R.string.chart_settings_ichimoku_sa), colors[(currentColorIndex++) % colors.length], 2, outSenkouA);
                    lowerCloudIndex = study.getPlotsCount();
                }
                if (outSenkouBNBElement.value > 0) {
                    populatePlot(study, outSenkouBBegIdx, outSenkouBBegIdx.value + outSenkouBNBElement.value, senkouBTitle, res
                            .getString(R.string.chart_settings_ichimoku_sb), colors[(currentColorIndex++) % colors.length], 2, outSenkouB);
                }
                if (outChikouNBElement.value > 0) {
                    populatePlot(study, outChikouBegIdx, outChikouBegIdx.value + outChikouNBElement.value, chikouTitle, res
                            .getString(R.string.chart_settings_ichimoku_c), colors[(currentColorIndex++) % colors.length], 2, outChikou);
                }
                // A cloud is requested only when both Kijun and Senkou A were plotted. It takes
                // two palette colors, advancing the cursor for every later indicator.
                if (upperCloudIndex >= 0 && lowerCloudIndex >= 0) {
                    addCloud(study, 
                            upperCloudIndex, 
                            lowerCloudIndex, 
                            colors[(currentColorIndex++) % colors.length], 
                            colors[(currentColorIndex++) % colors.length]);
                }
            }
        }
    }

    /**
     * Computes Parabolic SAR from highs and lows. The first two settings are the acceleration step
     * and the acceleration maximum.
     */
    private void calculateParabolicSARStudy(Resources res, BaseIndicatorSettings indicatorSettings, ArrayList<Datasource.Point> pnts, StudyTO study) {
        if (indicatorSettings.values.size() > 1) {

            double[] priceHigh = new double[pnts.size()];
            double[] priceLow = new double[pnts.size()];
            double[] out = new double[pnts.size()];

            MInteger outBegIdx = new MInteger();
            MInteger outNbElement = new MInteger();

            for (int i = 0; i < pnts.size(); i++) {
                Datasource.Point p = pnts.get(i);
                priceHigh[i] = p.high;
                priceLow[i] = p.low;
            }

            ValueDescription accelerationFactorStepValue = indicatorSettings.values.get(0);
            ValueDescription accelerationFactorMaxValue = indicatorSettings.values.get(1);

            // Both settings are divided by the step setting's divider to produce the acceleration
            // values handed to the core.
            RetCode retCode = core.sar(0, pnts.size() - 1, priceHigh, priceLow, 
                    accelerationFactorStepValue.getCurrentValue() / accelerationFactorStepValue.getDivider(),
                    accelerationFactorMaxValue.getCurrentValue() / accelerationFactorStepValue.getDivider(),
                    outBegIdx, outNbElement, out);
            if (retCode == RetCode.Success) {
                studies.add(study);
                populateStudyParameters(res, study, indicatorSettings);

                // The SAR series is drawn with plot type 4, unlike the line studies, which use
                // type 2.
                populatePlot(study, outBegIdx, indicatorSettings.getTitle(res), res.getString(R.string.chart_settings_parabolic_sar),
                        colors[(currentColorIndex++) % colors.length], 4, out);

            }
        }
    }
    /**
     * Returns the live list, which the next updateStudies call clears and refills in place.
     */
    public ArrayList<StudyTO> getStudies() {
        return studies;
    }

    /**
     * The index is a plot position in creation order across all studies, not a study position; a
     * study with three plots takes three consecutive positions.
     */
    public IntListTO getStudyValues(int studyIndex) {
        return studyValues.get(studyIndex);
    }

    /**
     * Always returns 0, whatever studies are loaded.
     */
    public int getStudyScale() {
        return 0;
    }

}
