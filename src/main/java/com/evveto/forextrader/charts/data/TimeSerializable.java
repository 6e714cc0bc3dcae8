/*
 * Wraps an Android Time together with the epoch milliseconds it was set to, so the value can go
 * through Java externalization and can be shifted back in time. The set override keeps dateMillis
 * in step with the Time fields, and the constructors, readExternal and the subtraction helpers all
 * pass through set. Only the millisecond value is written; readExternal rebuilds the Time fields
 * from it.
 */
package com.evveto.forextrader.charts.data;

import android.text.format.Time;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

public class TimeSerializable extends Time implements Externalizable{
    /**
     * Epoch milliseconds last passed to set; stays 0 after the no-argument constructor until set
     * is called.
     */
    private long dateMillis;

    public long getDateMillis(){
        return dateMillis;
    }

    public TimeSerializable(){
        super();
    }

    public TimeSerializable(Date date){
        super();
        dateMillis = date.getTime();
        this.set(dateMillis);
    }

    @Override
    public void set(long millis){
        super.set(millis);
        dateMillis=millis;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
        dateMillis = objectInput.readLong();
        set(dateMillis);
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeLong(dateMillis);
    }

    public static TimeSerializable subSeconds(TimeSerializable dateTime,Long diffTime)  {
        long time = dateTime.dateMillis;
        // diffTime is in seconds, e.g. 90 removes 90000 ms; a null diffTime throws on unboxing.
        time -= diffTime*1000;
        TimeSerializable result = new TimeSerializable();
        result.dateMillis = time;
        result.set(time);
        return result;
    }

    public TimeSerializable subTimeInterval(Datasource.TimeInterval timeInterval){
        TimeSerializable time = new TimeSerializable();
        // The interval length in seconds is looked up by enum ordinal, so the table must follow
        // TimeInterval's declaration order.
        time.set(dateMillis - Datasource.timeIntervalInSeconds[timeInterval.ordinal()] * 1000L);
        return time;
    }

    public TimeSerializable subMonth() {
        Date date = new Date(dateMillis);
        int month = date.getMonth()-1;
        // January (month 0) wraps to December of the year before; Date's lenient rules roll an
        // overlong day forward, e.g. 31 March gives 3 March in a non-leap year.
        if(month<0){
            month = 11;
            date.setYear(date.getYear()-1);
        }
        date.setMonth(month);
        return new TimeSerializable(date);
    }
}
