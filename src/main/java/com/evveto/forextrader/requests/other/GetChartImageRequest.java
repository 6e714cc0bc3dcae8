/*
 * Downloads a chart image on a background thread and reports the result to a listener on the
 * thread that created the request. run() fills the chart service URL, stores the opened stream in
 * MetaData, then posts message code 0 on success or 1 on IOException for performHandlerMessage.
 */
package com.evveto.forextrader.requests.other;

import android.os.Handler;
import android.os.Message;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.requests.BaseRequest;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetChartImageRequest extends BaseRequest {

    private URL _url = null;

    private String _pair;

    private int _interval;

    private String _chartType;

    /**
     * Slashes are stripped, so "EUR/USD" becomes "EURUSD"; the fields are set before start()
     * because run() reads them on the new thread.
     */
    public void performRequest(String pair, int chartInterval, String chartType) {

        _pair = pair.replace("/", Constants.cstrEmptyString);
        _interval = chartInterval;
        _chartType = chartType;

        Thread request = new Thread(this);
        request.start();
    }

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so listener
     * callbacks run there, not on the download thread.
     */
    protected Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            performHandlerMessage(msg);
        }
    };

    /**
     * Code 1 reports failure with the saved exception message; any other code reports completion.
     */
    private void performHandlerMessage(Message msg) {
        switch (msg.what) {
        case 1:
            if (_listener != null) {
                _listener.requestFailed(this, new Error(_exceptionMessage));
            }
            break;
        default:
            if (_listener != null) {
                _listener.requestCompleted(this, true, null);
            }
            break;
        }
    }

    @Override
    public void run() {
        try {
            // Arguments fill the template in the order pair, chart type, interval.
            _url = new URL(String.format(ClientServerConstants.cstrUrlChartService, _pair, _chartType, _interval));
            InputStream imgStream = _url.openConnection().getInputStream();

            MetaData.instance().imgStream = imgStream;
            _handler.sendEmptyMessage(0);
        }
        catch (IOException e) {

            _exceptionMessage = e.getLocalizedMessage();
            Message msg = new Message();
            msg.what = 1;
            _handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
