/*
 * Samples network traffic and used heap memory and stores each sample as a timed tick in cyclic
 * buffers, notifying registered listeners after every sample. Once start is called,
 * updateSystemInfo schedules a task through the injected TimerExec every 1000 ms. That task drains
 * the byte counters held as static fields on the flyweight stream classes, adds them to running
 * totals, records in, out and memory ticks, then schedules itself again. setTimerExec must be
 * called before start, because timerExec dereferences the field. Listeners are called on whatever
 * thread runs the timer task.
 */
package com.fenvetro.mobtr.model;

import com.fenvetro.mobtr.api.io.FlyweightInputStream;
import com.fenvetro.mobtr.api.io.FlyweightOutputStream;
import com.fenvetro.mobtr.model.mock.TimerExec;

import java.util.Vector;

public class SystemModel {

    /**
     * One chart sample: quantity is kilobytes for memory ticks and the per-interval counter value
     * for traffic ticks.
     */
    public static class ChartTick {
        public int  quantity;
        public long time;
    }

    private static final int MAX_TRAFFIC_TICKS = 200;
    private static final int MAX_MEMORY_TICKS  = 200;

    /**
     * Created eagerly and the constructor is private, so every caller shares this one model.
     */
    private static SystemModel INSTANCE = new SystemModel();
    private TimerExec timer_exec = null;

    public static SystemModel getInstance() { return INSTANCE; }

    private Vector memory_listeners = new Vector();
    private Vector traffic_listeners = new Vector();

    private CyclicArray memory_ticks = new CyclicArray(MAX_MEMORY_TICKS);
    private CyclicArray traffic_in_ticks = new CyclicArray(MAX_TRAFFIC_TICKS);
    private CyclicArray traffic_out_ticks = new CyclicArray(MAX_TRAFFIC_TICKS);

    /**
     * Running sums of the per-interval counters since the last resetTotals; they grow only inside
     * the timer task.
     */
    int total_input;
    int total_output;

    private SystemModel() { }

    public void addMemoryListener(SystemMemoryListener listener) {
        memory_listeners.addElement(listener);
    }
    public void removeMemoryListener(SystemMemoryListener listener) {
        memory_listeners.removeElement(listener);
    }
    public void addTrafficListener(SystemTrafficListener listener) {
        traffic_listeners.addElement(listener);
    }
    public void removeTrafficListener(SystemTrafficListener listener) {
        traffic_listeners.removeElement(listener);
    }

    public void updateMemory(long time, int quantity) {
        ChartTick tick = new ChartTick();
        tick.time = time;
        tick.quantity = quantity;
        memory_ticks.add(tick);
        updateMemoryListeners();
    }

    /**
     * The in and out ticks are separate objects with the same time, so the two series can be
     * matched by timestamp.
     */
    public void updateTraffic(long time, int in, int out) {
        ChartTick tick = new ChartTick();
        tick.time = time;
        tick.quantity = in;
        traffic_in_ticks.add(tick);

        tick = new ChartTick();
        tick.time = time;
        tick.quantity = out;
        traffic_out_ticks.add(tick);

        updateTrafficListeners();
    }

    private void updateTrafficListeners() {
        int n = traffic_listeners.size();
        for (int i = 0; i < n; i++) {
            SystemTrafficListener listener = (SystemTrafficListener)traffic_listeners.elementAt(i);
            listener.trafficUpdated();
        }
    }


    private void updateMemoryListeners() {
        int n = memory_listeners.size();
        for (int i = 0; i < n; i++) {
            SystemMemoryListener listener = (SystemMemoryListener)memory_listeners.elementAt(i);
            listener.memoryUpdated();
        }
    }

    public CyclicArray getMemoryTicks() { return memory_ticks; }
    public CyclicArray getTrafficInTicks() { return traffic_in_ticks; }
    public CyclicArray getTrafficOutTicks() { return traffic_out_ticks; }

    public int getTrafficIn() { return total_input; }
    public int getTrafficOut() { return total_output; }

    public void setTimerExec( TimerExec timer_exec ) {
        this.timer_exec = timer_exec;
    }

    public void start() {
        updateSystemInfo();
    }

    /**
     * Each run schedules the next one, so a single call starts an endless chain of samples;
     * calling start twice starts two chains and doubles the sampling rate.
     */
    final void updateSystemInfo() {
        timerExec(1000, new Runnable() {
            public void run() {
                int in = FlyweightInputStream.total_input;
                int out = FlyweightOutputStream.total_output;

                // Zeroing the shared counters right after reading them makes the next run measure
                // only bytes counted since this one.
                FlyweightInputStream.total_input = 0;
                FlyweightOutputStream.total_output = 0;

                total_input  += in;
                total_output += out;

                getInstance().updateTraffic(System.currentTimeMillis(), in, out);

                // Used heap is total minus free, divided by 1024 to give kilobytes; for example,
                // total 8388608 and free 3145728 give 5120.
                int mem = (int)((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024);
                getInstance().updateMemory(System.currentTimeMillis(), mem);

                updateSystemInfo();
            }
        });
    }

    public void timerExec( int delay, Runnable r ) {
        timer_exec.timerExec(delay, r);
    }

    /**
     * Only the totals are cleared and the tick buffers keep their history; traffic listeners are
     * notified so that displays of getTrafficIn and getTrafficOut refresh.
     */
    public void resetTotals() {
        total_input = total_output = 0;
        updateTrafficListeners();
    }
}
