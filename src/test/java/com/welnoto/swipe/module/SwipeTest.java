/*
 * Checks what a card swipe does in MainActivity with no upload server: the typed card is looked up
 * among the users synced in setUp, a photo is taken and stored with a DBmanager record, and the
 * person appears on screen and in a recent list. Records are written asynchronously, so swipe
 * waits for the pending count to grow before a test reads them. The last test drives DBmanager
 * directly to fix which statuses count as pending.
 */
package com.welnoto.swipe.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.welnoto.swipe.R;
import com.welnoto.swipe.TestApp;
import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.model.UserInfo;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.ischool.isus.db.ObjectBox;
import net.ischool.isus.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SwipeTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.useClock();
        TestApp.cameraAndPermission();
        // Typed digits arrive as hex card numbers: 12345 is 0x3039, so it finds D5D600003039, and
        // 1, 2 and 3 find the last three users.
        ObjectBox.Companion.sync(Arrays.asList(
                new User(11, "D5D600003039", "张三", "一班"),   // card 12345
                new User(12, "D5D600000457", "李四", "二班"),   // card 1111
                new User(13, "D5D600000001", "王五", "三班"),
                new User(14, "D5D600000002", "赵六", "三班"),
                new User(15, "D5D600000003", "孙七", "三班")));
        // No ApiServer runs in this class, so uploads remove no record and the pending count only
        // grows, which swipe relies on.
        main = TestApp.install("http://127.0.0.1:9", 1).get();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void swipe(String digits) throws InterruptedException {
        int rows = DBmanager.selectUsersNeedUpload().size();
        TestApp.type(main, digits);
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().size() > rows);
    }

    private List<String> recentNames() {
        // A RecyclerView creates its item views only during layout, so a fixed 2000 by 400 pass is
        // forced before the children are read; child 0 is the top row.
        main.mRecy.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        main.mRecy.layout(0, 0, 2000, 400);
        String[] names = new String[main.mRecy.getChildCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) main.mRecy.getChildAt(i).findViewById(R.id.name)).getText().toString();
        }
        return Arrays.asList(names);
    }

    @Test
    public void swipeTakesPhotoStoresRecordAndShowsThePerson() throws InterruptedException {
        swipe("12345");
        assertTrue(ShadowToast.showedToast("D5D600003039"));
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        UserInfo row = DBmanager.selectUsersNeedUpload().get(0);
        assertEquals(0, row.getStatus());
        assertEquals(11, row.getUid());
        // Each swipe gets its own photo named card__digits__.jpg, while card.jpg is the avatar
        // kept for the recent list.
        assertTrue(new File(row.getPath()).getName().matches("D5D600003039__\\d+__\\.jpg"));
        assertTrue(new File(row.getPath()).length() > 0);
        assertTrue(new File(pictures, "D5D600003039.jpg").length() > 0);
        assertEquals(View.VISIBLE, main.mAvatar.getVisibility());
        assertEquals("张三", main.mName.getText().toString());
        // One step of TestApp's clock is enough to hide the avatar and name again.
        TestApp.advance(1);
        assertEquals(View.GONE, main.mAvatar.getVisibility());
        assertEquals(View.GONE, main.mLayoutName.getVisibility());

        swipe("1111");
        assertEquals(Arrays.asList("李四", "张三"), recentNames());
        String date = ((TextView) main.mRecy.getChildAt(0).findViewById(R.id.date)).getText().toString();
        assertTrue(date, date.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void twoQuickSwipesKeepTheirOwnCardsAndPhotos() throws InterruptedException {
        // Typed back to back with no wait, so both swipes are in progress at once, yet each row
        // must still name its own card in its photo file.
        TestApp.type(main, "12345");
        TestApp.type(main, "1111");
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().size() == 2);
        for (UserInfo row : DBmanager.selectUsersNeedUpload()) {
            assertTrue(new File(row.getPath()).getName().startsWith(row.getCardnum() + "__"));
        }
        assertEquals("D5D600003039", DBmanager.selectUsersNeedUpload().get(0).getCardnum());
        assertEquals("D5D600000457", DBmanager.selectUsersNeedUpload().get(1).getCardnum());
    }

    @Test
    public void fullListEvictsTheOldestAndARepeatMovesToTheTop() throws InterruptedException {
        for (String card : new String[]{"12345", "1111", "1", "2"}) {
            swipe(card);
        }
        // After the first four swipes the 1111 card is third; swiping it again moves it to the top
        // without adding a row.
        swipe("1111");
        assertEquals(Arrays.asList("李四", "赵六", "王五", "张三"), recentNames());
        File oldest = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "D5D600003039.jpg");
        assertTrue(oldest.exists());
        // A fifth distinct card evicts the oldest entry, the 12345 card, and deletes that card's
        // avatar file with it.
        swipe("3");
        assertEquals(Arrays.asList("孙七", "李四", "赵六", "王五"), recentNames());
        assertFalse(oldest.exists());
    }

    @Test
    public void unknownCardOrEmptyInputStoresNothing() throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        // These two inputs give two toasts in all: the unknown card's hex form D5D6000003E7 and
        // the not-found message.
        TestApp.type(main, "");
        TestApp.type(main, "999");
        TestApp.waitFor(() -> "此卡不存在!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("D5D6000003E7"));
        assertTrue(DBmanager.selectUsersNeedUpload().isEmpty());
        assertTrue(DBmanager.selectStoreUsersAllOrderByTime().isEmpty());
    }

    @Test
    public void onlyRowsNotInFlightAreUploaded() {
        // Statuses 0, 1 and 2 are inserted in order; only status 1 is left out of the pending
        // list, which keeps insertion order.
        for (int status = 0; status < 3; status++) {
            UserInfo info = new UserInfo();
            info.setStatus(status);
            DBmanager.insertOrReplaceOne(info);
        }
        List<UserInfo> rows = DBmanager.selectUsersNeedUpload();
        assertEquals(2, rows.size());
        assertEquals(0, rows.get(0).getStatus());
        assertEquals(2, rows.get(1).getStatus());
        rows.get(0).setStatus(1);
        // Setting status 1 through setUserStatus is enough to take a row off the pending list.
        DBmanager.setUserStatus(rows.get(0));
        DBmanager.deleteUsersById(rows.get(1).getId());
        assertTrue(DBmanager.selectUsersNeedUpload().isEmpty());
    }
}
