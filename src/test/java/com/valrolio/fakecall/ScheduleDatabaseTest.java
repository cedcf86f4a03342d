/*
 * Tests ScheduleDatabase against a fresh copy of its bundled file: setUp deletes the app's
 * schedule.sqlite and copies it back, so each test starts with no rows. rows() turns getAll into
 * "name time date" strings, so one list comparison checks content and order together.
 */
package com.valrolio.fakecall;

import android.os.Environment;

import com.valrolio.fakecall.database.ScheduleDatabase;
import com.valrolio.fakecall.item.ItemSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDatabaseTest {
    private final ScheduleDatabase database = new ScheduleDatabase();

    @Before
    public void setUp() {
        new File(Environment.getDataDirectory(), "data/com.valrolio.fakecall/schedule.sqlite").delete();
        database.copyDatabase(RuntimeEnvironment.getApplication());
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (ItemSchedule item : database.getAll()) {
            rows.add(item.getName() + " " + item.getTime() + " " + item.getDate());
        }
        return rows;
    }

    @Test
    public void database() {
        assertEquals(new ArrayList<String>(), rows());
        long anna = database.insert(new ItemSchedule("Anna", "09:05", "05/03/2017"));
        long bob = database.insert(new ItemSchedule("Bob", "15:20", "06/03/2017"));
        long cleo = database.insert(new ItemSchedule("Cleo", "08:00", "04/03/2017"));
        // On the empty table, ids count from 1 in insert order.
        assertEquals(1, anna);
        assertEquals(2, bob);
        assertEquals(3, cleo);

        ItemSchedule changed = new ItemSchedule("Anna", "10:30", "07/03/2017");
        changed.setId(anna);
        database.update(changed);
        // getAll lists rows by date, earliest first: Cleo 04/03, Bob 06/03, then Anna. The update
        // moved Anna from 05/03 to 07/03 while keeping id 1.
        assertEquals(Arrays.asList("Cleo 08:00 04/03/2017", "Bob 15:20 06/03/2017", "Anna 10:30 07/03/2017"), rows());

        // delete takes the id as an int here and as a String below, so both forms are exercised.
        database.delete((int) bob);
        // The listed rows carry their ids: the first by date is Cleo's.
        database.delete(String.valueOf(database.getAll().get(0).getId()));
        assertEquals(Collections.singletonList("Anna 10:30 07/03/2017"), rows());
    }

    @Test
    public void copyKeepsAnExistingDatabase() {
        database.insert(new ItemSchedule("Anna", "09:05", "05/03/2017"));
        // Copying again over an existing file leaves it as it is, so the row inserted before
        // survives.
        database.copyDatabase(RuntimeEnvironment.getApplication());
        assertEquals(1, rows().size());
    }
}
