/*
 * Supplies a filled AlarmTO on request through its single fillAlarm method.
 */
package com.evveto.forextrader.charts.fenvetro;

import com.fenvetro.gftmob.api.AlarmTO;

public interface AlarmEditorFiller {
    AlarmTO fillAlarm();
}
