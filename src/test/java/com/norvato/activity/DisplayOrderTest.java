/*
 * Drives posting a share of an item the seeded account has won. The won-items screen opens the
 * share editor, whose DraggableGridView holds the chosen photos followed by an add tile. Photos
 * arrive by answering the intent started for the photo selector or the camera with a result.
 * Touches go straight to the grid at cell centres after a forced 1080-wide layout. The posted
 * share is read back from the backend, its uploaded files are compared by content, and it is
 * checked on the shared-orders tab and in the won list.
 */
package com.norvato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvato.AppTestBase;
import com.norvato.R;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.SharedInfo;
import com.norvato.view.DraggableGridView;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My won items, posting a share of one (photos, preview, drag, delete, text), then shared. */
public class DisplayOrderTest extends AppTestBase {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void postShareOfAWonItem() throws Exception {
        server.setDrawDelayMillis(0); // the seeded account wins its sold-out 九寨沟 period now
        login(PHONE, PASSWORD);
        MainActivity main = start(MainActivity.class, new Intent());
        settle();
        click(main, R.id.layout_tab_five);
        click(main, R.id.ll_show_record);
        MineShowRecordActivity mine = next(main);
        RecyclerView rv = (RecyclerView) mine.findViewById(R.id.recyclerview);
        // Before anything is shared, the won row offers the share-now button.
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_show_now).getVisibility());
        click(row(rv, 0));
        // The request intent is kept so that the same launch can be answered later with result
        // code 1.
        Intent request = shadowOf(mine).peekNextStartedActivity();
        DisplayOrderActivity display = next(mine);
        assertEquals("(第1期)九寨沟4日游", text(display, R.id.tv_goods_name));
        DraggableGridView grid = (DraggableGridView) display.findViewById(R.id.dgv);

        // While the grid is empty the add tile is cell 0; after A and B it moves to cell 2, which
        // is why the second pick taps cell 2.
        pick(display, grid, 0, "A", "B");
        type(display, R.id.et_description, "九寨沟的水太美了");
        // Two photos are under the minimum of three, so posting is refused.
        click(display, R.id.tv_share_order);
        assertEquals("最少上传三张图片", toast());
        pick(display, grid, 2, "C", "D");
        assertEquals(5, grid.getChildCount()); // A B C D and the add tile

        // Tapping a photo cell rather than the add tile opens the preview.
        tap(grid, 0);
        assertTrue(next(display) instanceof PhotoPreviewActivity);
        touch(grid, MotionEvent.ACTION_DOWN, 0); // long press A, drop it on C's cell: B C A D
        // Idling the main looper past the long-press timeout fires the grid's long press and
        // starts the drag; without it the move below would be a plain touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        touch(grid, MotionEvent.ACTION_MOVE, 2);
        touch(grid, MotionEvent.ACTION_UP, 2);
        click(((ViewGroup) grid.getChildAt(1)).getChildAt(1)); // delete C: B A D
        click(display, R.id.tv_share_order);
        assertTrue(display.isFinishing());
        // After a successful post the editor closes with result code 1.
        assertEquals(1, shadowOf(display).getResultCode());

        // The share is read back through the app's HTTP client, and its first entry is the one
        // just posted.
        SharedInfo share = HttpRequestUtil.getInstance().getGoodsShareInfo("0", "10", "1").getSharedInfos().get(0);
        assertEquals("九寨沟的水太美了", share.getDescription());
        List<String> uploaded = new ArrayList<String>();
        for (String url : share.getPicList()) {
            // Each picture URL is fetched and its bytes read as text, giving back the letters in
            // upload order; B, A, D shows that both the drag and the delete took effect.
            uploaded.add(new String(new URL(url).openStream().readAllBytes(), "UTF-8"));
        }
        assertEquals("[B, A, D]", uploaded.toString());

        click(main, R.id.layout_tab_third); // the shared-orders tab shows it first
        RecyclerView shares = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("showorder")
                .getView().findViewById(R.id.recyclerview);
        assertEquals("九寨沟的水太美了", ((TextView) row(shares, 0).findViewById(R.id.tv_show_content)).getText().toString());

        // The kept request is answered with result 1, after which the row offers the share's
        // detail, and tapping it passes the share's pid on.
        shadowOf(mine).receiveResult(request, 1, null);
        settle();
        assertEquals(View.VISIBLE, row(rv, 0).findViewById(R.id.tv_show_detail).getVisibility());
        click(row(rv, 0));
        assertEquals(share.getPid(), next(mine).getIntent().getStringExtra("pid"));
    }

    @Test
    public void failedPullToRefreshStopsTheSpinner() {
        server.setDrawDelayMillis(0); // one won item, so the list and its pull show
        MineShowRecordActivity mine = openFromMine(R.id.ll_show_record);
        server.stop();
        // With the server stopped the pull fails, and the spinner must be off again afterwards.
        assertFalse(pull(mine.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void cameraPhotoIsAdded() throws Exception {
        DisplayOrderActivity display = start(DisplayOrderActivity.class, new Intent());
        DraggableGridView grid = (DraggableGridView) display.findViewById(R.id.dgv);
        tap(grid, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_camera).performClick();
        Intent camera = shadowOf(display).getNextStartedActivity();
        // The output extra carries the file URI the activity chose for the photo, and the test
        // writes into that file itself.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(Paths.get(output.getPath()), "P".getBytes("UTF-8")); // the camera saves there and answers with an intent
        shadowOf(display).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // One photo added gives two cells, the photo and the add tile.
        assertEquals(2, grid.getChildCount()); // the photo and the add tile
    }

    /** Taps the add tile, picks the photo selector's entry and answers with new picture files. */
    private void pick(DisplayOrderActivity display, DraggableGridView grid, int addTile, String... names) throws Exception {
        tap(grid, addTile);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_picture).performClick();
        Intent selector = shadowOf(display).getNextStartedActivity();
        // The selector is told how many more photos fit out of six. The add tile's cell equals the
        // count already chosen, so the first pick allows 6 and the second, with the tile at 2,
        // allows 4.
        assertEquals(6 - addTile, selector.getIntExtra("key_max", 0));
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        for (String name : names) {
            PhotoModel photo = new PhotoModel();
            // Each file holds only its own letter, so the uploaded pictures can later be told
            // apart by their bytes.
            photo.setOriginalPath(Files.write(dir.newFile(name + ".jpg").toPath(), name.getBytes("UTF-8")).toString());
            photos.add(photo);
        }
        // The photos go back as an ArrayList under the "photos" extra, answering the selector
        // launch just recorded.
        shadowOf(display).receiveResult(selector, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
    }

    private static void tap(DraggableGridView grid, int cell) {
        touch(grid, MotionEvent.ACTION_DOWN, cell);
        touch(grid, MotionEvent.ACTION_UP, cell);
    }

    /** A touch at the middle of a cell of the grid laid out 1080 wide. */
    private static void touch(DraggableGridView grid, int action, int cell) {
        // The grid is measured and laid out before every touch because cells move after picks,
        // drags and deletes; the height is left unspecified so that every row fits.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        View child = grid.getChildAt(cell);
        // Down time and event time are both 0, and the coordinates are the centre of the cell in
        // the grid's own coordinates.
        MotionEvent e = MotionEvent.obtain(0, 0, action, child.getLeft() + child.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(e);
        // The event is recycled after dispatch, since obtain() draws it from a pool.
        e.recycle();
    }

}
