/*
 * Shows a one-section table of video tutorials read from two XML resources, beginner entries first
 * and then advanced ones, and opens a video screen when a row is tapped. onCreate parses both
 * resources into items before it attaches itself as the table adapter, so the row count comes from
 * a list filled only there. Each VideoItem downloads its own thumbnail the first time its row is
 * built and passes the bitmap to whichever cell is currently stored as its parentListener. A
 * tapped row is looked up by the cell's row index in the same list.
 */
package com.evveto.forextrader.ui.activity;

import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.evveto.forextrader.R;
import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.general.Constants;
import com.evveto.forextrader.general.GoogleAnalyticsUtils;
import com.evveto.forextrader.requests.BaseRequest;
import com.evveto.forextrader.requests.other.GetThumbnailImageRequest;
import com.evveto.forextrader.ui.controls.RateHeader;
import com.evveto.forextrader.ui.controls.Shield;
import com.evveto.forextrader.ui.controls.TableView;
import com.evveto.forextrader.ui.controls.cells.TableViewCell;
import com.evveto.forextrader.ui.controls.cells.VideoTutorialCell;
import com.evveto.forextrader.utils.TypefaceManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressWarnings("nls")
public class VideoTutorialsActivity extends BaseActivity implements TableView.TableViewAdapter
{
    /**
     * One parsed video entry that also listens for its own thumbnail request; image stays null
     * until a download succeeds.
     */
    public class VideoItem implements BaseRequest.RequestListener
    {
        public String        title;
        public String        description;
        public String        level;
        public String        duration;
        public String        videoURL;
        public String        thumbnailURL;
        public Bitmap        image;

        /**
         * Set by getView to the cell now showing this item and overwritten each time the row is
         * built, so a completed download reaches the most recent cell.
         */
        public ImageDownloadListener parentListener;

        /**
         * Turns thumbnailURL, which parseTutorials already prefixed, into a URL; a malformed value
         * throws before any request is started.
         */
        public void requestThumbnailImage() throws MalformedURLException
        {
            final GetThumbnailImageRequest request = new GetThumbnailImageRequest();
            request.setListener(this);
            request.performRequest(new URL(thumbnailURL));
        }

        @Override
        public void requestCompleted(BaseRequest object, Boolean success, Error error)
        {
            // On failure image keeps its earlier value, usually null, but the listener below is
            // still called with it.
            if (success)
            {
                final GetThumbnailImageRequest request = (GetThumbnailImageRequest) object;
                image = request.image;
            }
            if (parentListener != null)
                parentListener.imageDownloadComplete(image);
        }

        @Override
        public void requestFailed(BaseRequest request, Error error)
        {

        }

		@Override
		public void badResponseReceived(BaseRequest request) {
			
		}
    }

    /**
     * Filled in resource order, so the list index equals the table row index used by getView and
     * onTableRowClick.
     */
    private ArrayList<VideoItem> items;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The window feature has to be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_tools);
        TypefaceManager.typeface(this);

        final RateHeader header = (RateHeader) findViewById(R.id.header);
        header.setTitle(getString(R.string.video_tutorials).toUpperCase());

        final Shield shield = (Shield) findViewById(R.id.shield);
        shield.setUpdatable(false);

        final TableView table = (TableView) findViewById(R.id.table);
        items = new ArrayList<VideoItem>();

        // If either resource fails to parse, the exception is printed and setAdapter is skipped,
        // so the table gets no adapter even though earlier entries are in items.
        try
        {
            parseTutorials(R.xml.beginnersvideos);
            parseTutorials(R.xml.advancedvideos);
            table.setAdapter(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void updateThemeElements()
    {

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        GoogleAnalyticsUtils.page("LearnVideoTutorials", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext());
    }

    /**
     * Walks the pull-parser events: a "video" start tag begins a new item, the name of the latest
     * start tag decides which field the next text fills, and a "video" end tag stamps the level
     * and appends the item.
     */
    private void parseTutorials(int res) throws XmlPullParserException, IOException
    {
        final XmlResourceParser parser = getResources().getXml(res);
        try
        {
        VideoItem video = null;
        // Holds the name of the most recent start tag; end tags do not clear it.
        String tagString = Constants.cstrEmptyString;

        // Moves past the start-of-document event so the loop begins at the first real event.
        parser.next();
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                if (parser.getName().equalsIgnoreCase("video"))
                {
                    video = new VideoItem();
                }
                tagString = parser.getName();
            }
            else if (eventType == XmlPullParser.END_TAG)
            {
                if (parser.getName().equalsIgnoreCase("video"))
                {
                    // The level comes from which resource is being read, not from the XML: parsing
                    // advancedvideos gives the "advanced" string, and any other resource gives
                    // "beginner".
                    video.level = (res == R.xml.advancedvideos ? getString(R.string.advanced) : getString(R.string.beginner));
                    items.add(video);
                }
            }
            else if (eventType == XmlPullParser.TEXT)
            {
                // Tag names match case-insensitively; url and thumbnail text gets the tutorials
                // prefix, so text "a.mp4" is stored as the prefix followed by "a.mp4".
                if (tagString.equalsIgnoreCase("title"))
                    video.title = parser.getText();
                if (tagString.equalsIgnoreCase("url"))
                    video.videoURL = ClientServerConstants.cstrVideoTutorialsPrefix.concat(parser.getText());
                if (tagString.equalsIgnoreCase("thumbnail"))
                    video.thumbnailURL = ClientServerConstants.cstrVideoTutorialsPrefix.concat(parser.getText());
                if (tagString.equalsIgnoreCase("duration"))
                    video.duration = parser.getText();
                if (tagString.equalsIgnoreCase("desc"))
                    video.description = parser.getText();
            }
            eventType = parser.next();
        }
        }
        finally
        {
            // Closing in finally releases the parser even when parsing throws.
            parser.close();
        }
    }

    @Override
    public int getNumberOfSection()
    {
        return 1;
    }

    @Override
    public int getNumberOfRows(int section)
    {
        return items.size();
    }

    @Override
    public TableViewCell getView(TableView table, int section, int row)
    {
        VideoTutorialCell tableViewCell = null;
        try
        {
            // The per-position identifier lets the table hand back a cached cell for the same
            // section and row.
            String cellIdentifier = String.format("cell_%d_%d", section, row); //$NON-NLS-1$

            tableViewCell = (VideoTutorialCell) table.getTableViewCell(cellIdentifier);
            if (tableViewCell == null)
            {
                tableViewCell = new VideoTutorialCell(this, cellIdentifier);
            }

            VideoItem item = items.get(row);
            // The listener is set before the request starts, so the download callback updates this
            // cell.
            item.parentListener = tableViewCell;

            // A thumbnail is requested only while image is null; if the row is built again before
            // the first download ends, a second request is sent.
            if (item.image == null)
                item.requestThumbnailImage();

            tableViewCell.setVideo(item);
            TypefaceManager.typeface(tableViewCell);

        }
        catch (Exception e)
        {
            // A failure here, such as a malformed thumbnail URL, is printed and the cell is
            // returned, possibly without setVideo having been called.
            e.printStackTrace();
        }
        return tableViewCell;
    }

    @Override
    public View getHeader(int section)
    {
        return null;
    }

    @Override
    public void onTableRowClick(TableViewCell cell)
    {
        // cell.row indexes items directly because there is only one section.
        VideoItem item = items.get(cell.row);
        Intent i = new Intent(this, VideoActivity.class);
        i.putExtra(Constants.extraVideoUrl, item.videoURL);
        startActivity(i);

        GoogleAnalyticsUtils.event("LearnPlayVideo", GoogleAnalyticsUtils.TrackerName.APP_TRACKER, getApplicationContext(), item.title);
    }

    /**
     * Callback a cell implements to receive a VideoItem's thumbnail; the bitmap may be null when
     * the download failed.
     */
    public interface ImageDownloadListener
    {
        public void imageDownloadComplete(Bitmap image);
    }
}
