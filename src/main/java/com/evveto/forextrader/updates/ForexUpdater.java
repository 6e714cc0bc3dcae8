/*
 * Runs app-wide periodic update ticks and passes them to registered listeners. One Timer drives
 * four tasks. Three of them post a Message whose what field holds an UpdatesType ordinal to a
 * Handler, which turns it back into the enum and calls onUpdateNotify on every listener. The
 * fourth resends requests waiting in BaseRequest.failedRequest every two seconds. Scheduling
 * starts when instance() first creates the singleton, and startUpdate and stopUpdate hand
 * per-listener request polling to RequestManager.
 */
package com.evveto.forextrader.updates;

import android.os.Handler;
import android.os.Message;

import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief responsible for updating different objects
 */
public class ForexUpdater
{
    private static ForexUpdater _instance = null;
    /**
     * Kept free of duplicates by addEventListener; the Handler walks it on every tick.
     */
    private ArrayList<Updatable> _eventListeners = null;
    /**
     * @brief handle all the updates through the Handler
     */
    private Handler _updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the Looper of the thread that created the singleton, not on the Timer
            // thread, so listeners are called there.
            for(Updatable item:_eventListeners)
            {
                // msg.what holds the ordinal set by a timer task, and values()[ordinal] maps it
                // back, e.g. eNewsUpdates posted as its ordinal arrives as eNewsUpdates again.
                item.onUpdateNotify(Constants.UpdatesType.values()[msg.what]);
            }
        }
    };

    /**
     * A java.util.Timer runs all its tasks on one background thread, so a slow task delays the
     * others.
     */
    private Timer _globalTimer = null;

    private ForexUpdater()
    {
        super();

        _globalTimer = new Timer();
        _eventListeners = new ArrayList<Updatable>();

        // Called last because the tasks fire with zero delay and need _globalTimer and
        // _eventListeners already set.
        startGlobalUpdates();
    }

    /**
     * @brief get a single instance of the ForexUpdater
     * */
    public static ForexUpdater instance()
    {
        if(_instance == null)
        {
            // Creating the instance also builds the Handler and starts every timer, so the first
            // call decides which thread's Looper delivers onUpdateNotify.
            _instance = new ForexUpdater();
        }

        return _instance;
    }

    /**
     * @brief add FOREX updatable listener
     * */
    public void addEventListener(Updatable listener)
    {
        // Repeated adds are ignored, so each listener gets one onUpdateNotify per tick.
        if(!_eventListeners.contains(listener))
        {
            _eventListeners.add(listener);
        }
    }

    /**
     * @brief remove FOREX updatable listener
     * */
    public void removeEventListener(Updatable listener)
    {
        if(_eventListeners.contains(listener))
        {
            _eventListeners.remove(listener);
        }
    }

    /**
     * @brief start the periodic rate blotter, default and news updates and the retry of failed requests
     * */
    private void startGlobalUpdates()
    {
        TimerTask rateUpdateTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = Constants.UpdatesType.eRatesBlotterUpdate.ordinal();
                _updateHandler.sendMessage(msg);
           }
        };

        TimerTask updateTask = new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = Constants.UpdatesType.eDefaultUpdates.ordinal();
                _updateHandler.sendMessage(msg);
            }
        };

        TimerTask newsUpdate = new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = new Message();
                msg.what = Constants.UpdatesType.eNewsUpdates.ordinal();
                _updateHandler.sendMessage(msg);
            }
        };

        TimerTask checkForFailedRequests = new TimerTask()
        {

            @Override
            public void run()
            {
                // Locks the shared list object, so other code that synchronizes on it waits while
                // it is drained.
                synchronized (BaseRequest.failedRequest)
                {
                    // Iterates over a copy, so entries can be removed from the shared list inside
                    // the loop without a ConcurrentModificationException; each request is taken
                    // off the list before it is resent.
                    for (BaseRequest req : new ArrayList<BaseRequest>(BaseRequest.failedRequest))
                    {
                        BaseRequest.failedRequest.remove(req);
                        req.performRequest();
                    }
                }
            }
        };

        // MetaData intervals are seconds and Timer wants milliseconds, e.g. 5 becomes 5000; an
        // interval of zero or less makes schedule throw IllegalArgumentException.
        _globalTimer.schedule(rateUpdateTask, 0, MetaData.instance().mdUpdateRatesInterval*1000);
        _globalTimer.schedule(updateTask, 0, MetaData.instance().mdUpdateInterval*1000);
        _globalTimer.schedule(newsUpdate, 0, MetaData.instance().getUpdateNewsInterval()*1000);
        // Failed requests are retried every 2000 ms, independent of MetaData.
        _globalTimer.schedule(checkForFailedRequests, 0, 2000);
    }

    public void stopGlobalUpdates()
    {
        // A cancelled Timer accepts no new tasks, and startGlobalUpdates is only called from the
        // constructor, so this singleton sends no more ticks afterwards.
        _globalTimer.cancel();
    }

    /**
     * @brief start FOREX updatable listener - startUpdates
     * */
    public void startUpdate(Updatable listener)
    {
        // Updatable extends RequestUpdatable, so the same listener supplies requests to
        // RequestManager and receives its callbacks.
        RequestManager.instance().startUpdate(listener);
    }

    /**
     * @brief stop FOREX updatable listener - stopUpdates
     * */
    public void stopUpdate()
    {
        RequestManager.instance().stopUpdate();
    }

    public interface Updatable extends RequestManager.RequestUpdatable
    {
        public void onUpdateNotify(Constants.UpdatesType updatesType);
    }
}
