/*
 * Runs DatabaseHandler through its whole cycle on a fresh Robolectric application. It adds two
 * people, reads one back, edits it, lists everyone and deletes, checking that sign and decan
 * follow the stored birthday, including after an edit.
 */
package com.ixdalio.ellehoroscopelib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalDecan;
import com.ixdalio.ellehoroscopelib.database.Person.AstrologicalSign;
import com.ixdalio.ellehoroscopelib.database.Person.Sex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHandlerTest {

    @Test
    public void addsEditsListsAndDeletesPeopleWithSignFromBirthday() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // The database is empty at the start, so getFirstPerson has nothing to return.
        assertNull(db.getFirstPerson());

        // GregorianCalendar months count from 0, so 6 is July and a 15 July birthday must give
        // Cancer, third decan. addPerson's long result is narrowed to int for getPerson.
        int id = (int) db.addPerson(new Person("Ann", new GregorianCalendar(1990, 6, 15).getTime(), Sex.FEMALE, null));
        db.addPerson(new Person("Bob", new GregorianCalendar(1985, 11, 31).getTime(), Sex.MALE, "bob.jpg"));

        Person ann = db.getPerson(id);
        assertEquals("Ann", ann.getName());
        assertEquals(AstrologicalSign.CANCER, ann.getSign());
        assertEquals(AstrologicalDecan.THIRD_DECAN, ann.getDecan());

        ann.setName("Anna");
        // Month 2 is March; sign and decan are expected to follow the new birthday, with 21 March
        // giving Aries, first decan.
        ann.setBirthDay(new GregorianCalendar(1990, 2, 21).getTime());
        db.editPerson(ann);
        Person edited = db.getPerson(id);
        assertEquals("Anna", edited.getName());
        assertEquals(AstrologicalSign.ARIES, edited.getSign());
        assertEquals(AstrologicalDecan.FIRST_DECAN, edited.getDecan());

        List<Person> all = db.getAllPeople();
        assertEquals(2, all.size());
        // Month 11 is December, so Bob's birthday gives Capricorn; he is expected at index 1,
        // after Ann.
        assertEquals(AstrologicalSign.CAPRICORN, all.get(1).getSign());
        assertEquals("bob.jpg", all.get(1).getPicturePath());

        assertTrue(db.deletePerson(id));
        // A second delete of the same id reports false, and the row is gone from both getPerson
        // and the list.
        assertFalse(db.deletePerson(id));
        assertNull(db.getPerson(id));
        assertEquals(1, db.getAllPeople().size());
    }
}
