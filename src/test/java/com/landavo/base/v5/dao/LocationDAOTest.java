/*
 * Copies the bundled state database and checks the two states it starts with. It then replaces the
 * active states with a single QLD entry and checks the full name, count and phone number read
 * back.
 */
package com.landavo.base.v5.dao;

import static org.junit.Assert.assertEquals;

import com.landavo.api.ro.State;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocationDAOTest {
    @Test
    public void copiesAssetDatabaseThenReadsAndUpdatesStates() {
        LocationDAO dao = LocationDAO.getInstance(RuntimeEnvironment.getApplication());
        dao.createDatabase();
        ArrayList<Object> states = dao.getStates();
        assertEquals(2, states.size());
        assertEquals("New South Wales", ((State) states.get(0)).fullName);

        dao.updateActiveStates(new ArrayList<>(Collections.singletonList(new State(0, "QLD", "", true, "07 3000 0000"))));
        assertEquals("Queensland", ((State) dao.getStates().get(0)).fullName);
        // After the update only the new entry is returned, and its phone number is the one passed
        // in.
        assertEquals(1, dao.getStates().size());
        assertEquals("07 3000 0000", dao.getStatePhone("QLD"));
    }
}
