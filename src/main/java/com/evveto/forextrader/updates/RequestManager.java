package com.evveto.forextrader.updates;

import com.evveto.forextrader.requests.BaseRequest;

import java.util.ArrayList;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @brief manage all the FOREX requests
 */
public class RequestManager implements BaseRequest.RequestListener
{
    private static RequestManager _instance = null;
    /**
     * There is no comparator, so BaseRequest must be Comparable. poll() then returns the least
     * request by its compareTo.
     */
    private PriorityQueue<BaseRequest> _queue = null;
    private Timer _timer = new Timer();
    private ArrayList<RequestUpdateTask> _tasks = new ArrayList<RequestUpdateTask>();
    private boolean _inFlight = false;

    /**
     * Only one listener at a time. Every response is checked against its id.
     */
    RequestUpdatable _listener = null;

    private RequestManager()
    {
        super();

        _queue = new PriorityQueue<BaseRequest>();
    }

    /**
     * @brief get an instance of RequestManager
     * @return the RequestManager instance
     */
    public static RequestManager instance()
    {
        if(_instance == null)
        {
            _instance = new RequestManager();
        }

        return _instance;
    }

    /**
     * @brief start an update process
     * @param listener for the event listener
     */
    public void startUpdate(RequestUpdatable listener)
    {
        // Replacing the listener does not cancel tasks from an earlier start. Call stopUpdate
        // first, or both sets keep queueing.
        _listener = listener;

        ArrayList<BaseRequest> requests = listener.getRequests();

        if(requests != null)
        {
            for(BaseRequest item:requests)
            {
                item.setListener(this);

                // Every task is kept for stopUpdate, but start() schedules it only when
                // timeInterval is positive.
                RequestUpdateTask task = new RequestUpdateTask(item);
                _tasks.add(task);
                task.start();
            }
        }
    }

    /**
     * @brief stop an update process
     */
    public void stopUpdate()
    {
        // Cleared first, so responses still in flight after the stop are dropped by the null
        // checks in the callbacks.
        _listener = null;

        for(RequestUpdateTask item:_tasks)
        {
            item.cancel();
        }

        _tasks.clear();
        synchronized(this)
        {
            _queue.clear();
        }
    }

    /**
     * @param request a request to perform with one RequestType ONLY
     * @param type the request type
     */
    public void performRequestImmediate(BaseRequest request, BaseRequest.RequestType type)
    {
        if(request != null)
        {
            // Requires a current listener. Before startUpdate or after stopUpdate this throws
            // NullPointerException.
            request.activityId = _listener.getUpdatableId();
            request.type = type;
            performRequest(request);
        }
    }

    /**
     * @param request the request to perform
     */
    public void performRequest(BaseRequest request)
    {
        if(request != null)
        {
            // Tags the request with the current listener id so its response can be matched later.
            request.activityId = _listener.getUpdatableId();
            request.setListener(this);
            request.performRequest();
        }
    }

    @Override
    public void requestCompleted(BaseRequest object, Boolean success, Error error)
    {
        // Each response of any kind starts at most one queued request. A timer tick starts one
        // itself when no queued request is in flight.
        startNewRequest();

        // Responses tagged for an earlier listener are not passed on.
        if(_listener != null && _listener.getUpdatableId() == object.activityId)
        {
            _listener.requestCompleted(object, success, error);
        }
    }

    @Override
    public void requestFailed(BaseRequest type, Error error)
    {
        startNewRequest();

        if(_listener != null && _listener.getUpdatableId() == type.activityId)
        {
            _listener.requestFailed(type, error);
        }
    }

    @Override
    public void badResponseReceived(BaseRequest type)
    {
        startNewRequest();

        if(_listener != null && _listener.getUpdatableId() == type.activityId)
        {
            _listener.badResponse(type);
        }
    }

    /**
     * @brief perform a request from the waiting queue
     */
    private void startNewRequest()
    {
        BaseRequest poll = null;
        synchronized(this)
        {
            _inFlight = false;
            if(_queue != null && !_queue.isEmpty())
            {
                poll = _queue.poll();
                _inFlight = true;
            }
        }
        if(poll != null)
        {
            poll.performRequest();
        }
    }

    /**
     * @brief Timer data which holds the requests
     */
    private class RequestUpdateTask extends TimerTask
    {
        public BaseRequest object;

        public RequestUpdateTask(BaseRequest obj)
        {
            object = obj;
        }

        @Override
        public void run()
        {
            if(object != null)
            {
                // The same request object is added on every tick. PriorityQueue keeps duplicates,
                // so the object can sit in the queue several times when responses are slower than
                // its interval.
                BaseRequest next = null;
                synchronized(RequestManager.this)
                {
                    _queue.add(object);
                    if(!_inFlight)
                    {
                        next = _queue.poll();
                        _inFlight = true;
                    }
                }
                if(next != null)
                {
                    next.performRequest();
                }
            }
        }

        /**
         * @brief start the Timer task on the specific interval
         */
        public void start()
        {
            if(object.timeInterval > 0)
            {
                // timeInterval is in seconds: 10 gives a 10000 ms period, with the first run
                // immediate.
                _timer.schedule(this, 0, object.timeInterval*1000);
            }
        }
    }

    /**
     * @interface RequestUpdatable is a callback for the updatable request manager process
     */
    public interface RequestUpdatable
    {
        public ArrayList<BaseRequest> getRequests();
        public int getUpdatableId();

        public void requestCompleted(BaseRequest object, Boolean success, Error error);
        public void requestFailed(BaseRequest type, Error error);
        public void badResponse(BaseRequest type);

    }
}
