/*
 * Checks a full round trip through the stub server. A group and a note in it are synced up, then
 * both are deleted locally and the last sync point is reset. A second sync must bring the note
 * back, joined to a group of the same name, with its day value intact. setUp starts the server and
 * stores an account; tearDown stops the server and clears the login.
 */
package cn.ralvitor.ecalendar.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import cn.ralvitor.ecalendar.StubScreens;
import cn.ralvitor.ecalendar.bean.EcalendarTableDataBean;
import cn.ralvitor.ecalendar.bean.NoteBookGroupBean;
import cn.ralvitor.ecalendar.manager.CalendarDatabase;
import cn.ralvitor.ecalendar.sync.account.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * U2 round trip with the stub server: what one device syncs up, a second device (one without it)
 * syncs down with its fields, a new note in a new group still in that group.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncSecondDeviceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final CalendarDatabase db = CalendarDatabase.getInstance(context);

    @Before
    public void setUp() throws Exception {
        StubScreens.startServer();
        SyncPrefs.getInstance(context).setSyncAccount("u43");
        SyncPrefs.getInstance(context).setSyncPassword("tk43");
    }

    @After
    public void tearDown() {
        StubScreens.stopServer();
        AccountApi.clearLoginData(context);
    }

    /**
     * Blocks until the service stops itself, then destroys it. Each call is therefore one complete
     * sync pass, and the next call starts a fresh service.
     */
    private void sync() throws Exception {
        ServiceController<SynService> service = Robolectric.buildService(SynService.class,
                new Intent(context, SynService.class)).create().startCommand(0, 1);
        StubScreens.waitUntil(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void aNewNoteInANewGroupComesBackInItsGroupOnASecondDevice() throws Exception {
        NoteBookGroupBean group = new NoteBookGroupBean();
        group.id = -1;
        group.name = "工作";
        group.flag = 5;
        EcalendarTableDataBean note = new EcalendarTableDataBean();
        note.title = "周报";
        note.lineType = 1;
        note.flag = 5;
        // The note points at its group through catId, the row id of the group just inserted, so
        // the group must be stored before the note.
        note.catId = (int) db.insertNoteBookGroup(group);
        note.startYear = 2026;
        note.startMonth = 12;
        note.startDate = 20;
        db.insertTableData(note);
        sync();

        // A second device: without the note and its group, nothing fetched yet.
        db.getDatabase().delete("ecalendarTableData", "title = ?", new String[] {"周报"});
        db.getDatabase().delete("ecalendarNoteBookGroup", "labelName = ?", new String[] {"工作"});
        // Setting the last sync point to 0 makes the next pass ask from the start, as a device
        // that has never synced would.
        SyncPrefs.getInstance(context).setLastSyncTx(0);
        sync();
        // The inner join returns the note only when its catId matches the id of a group row. A
        // note restored without its group, or pointing at a wrong local id, gives no row and fails
        // the first assertion.
        Cursor c = db.getDatabase().rawQuery("select g.labelName, d.sdate from ecalendarTableData d"
                + " join ecalendarNoteBookGroup g on g.id = d.catId where d.title = ?", new String[] {"周报"});
        assertTrue("the note came back outside its group", c.moveToFirst());
        assertEquals("工作", c.getString(0));
        // sdate must hold the same value that was set in startDate before the first sync.
        assertEquals(20, c.getInt(1));
        c.close();
    }
}
