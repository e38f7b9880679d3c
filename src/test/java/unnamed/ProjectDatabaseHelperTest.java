/*
 * Exercises ProjectDatabaseHelper's storage of groups, measurement infos, their measurement
 * details and photo markups. Ids returned by the insert methods link the records. A group id, as a
 * string, becomes an info's or markup's group key, and an info id becomes each detail's group id.
 * The tests cover saving details in order, editing or deleting one, partial updates of an info,
 * and deleting a group either with or without what it holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telsatix.toolconnect.htas.models.MeasurementDetail;
import com.telsatix.toolconnect.htas.models.MeasurementInfo;
import com.telsatix.toolconnect.htas.models.PictureReferenceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The saved measurement groups and photo markups that the measurement screens' requests work on. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDatabaseHelperTest {
    private ProjectDatabaseHelper helper;

    @Before
    public void setUp() {
        // A new helper on the test's application before every test.
        helper = new ProjectDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a detail whose precision strings follow fine: "ft_32" and "m_4" when true, "ft_16"
     * and "m_3" otherwise, with the unit " m", leading space included.
     */
    private static MeasurementDetail detail(int groupId, String name, String meters, boolean fine) {
        MeasurementDetail detail = new MeasurementDetail();
        detail.setGroupId(groupId);
        detail.setName(name);
        detail.setMeasurement(meters);
        detail.setUnit(" m");
        detail.setImperialPrecision(fine ? "ft_32" : "ft_16");
        detail.setMetricPrecision(fine ? "m_4" : "m_3");
        return detail;
    }

    @Test
    public void aMeasurementGroupKeepsItsMeasurementsAsTheyWereEntered() throws Exception {
        String folder = String.valueOf(helper.insertGroup("Kitchen"));
        MeasurementInfo info = new MeasurementInfo();
        info.setName("Wall");
        info.setGroupKey(folder);
        info.setImageName("wall.jpg");
        // The returned row id is narrowed to int, the type of a detail's group id.
        int id = (int) helper.insertMeasurementInfo(info);

        // Both details are saved in one call and come back in the order given.
        assertTrue(helper.addDetails(Arrays.asList(detail(id, "Width", "3.2101", true), detail(id, "Height", "2.5", false))));
        List<MeasurementDetail> saved = helper.getDetails(id);
        assertEquals(2, saved.size());
        assertEquals("Width", saved.get(0).getName());
        // The stored measurement reads back through getValue, and the imperial and metric
        // precision strings through getPrimaryUnit and getSecondaryUnit.
        assertEquals("3.2101", saved.get(0).getValue());
        assertEquals("ft_32", saved.get(0).getPrimaryUnit());
        assertEquals("m_4", saved.get(0).getSecondaryUnit());
        assertEquals(id, saved.get(1).getGroupId());
        assertNotNull(saved.get(0).getId());
        // Each saved detail gets its own non-null id.
        assertFalse(saved.get(0).getId().equals(saved.get(1).getId()));

        // Measured again, then removed: the other measurement stays as it was.
        MeasurementDetail again = saved.get(1);
        again.setMeasurement("2.75");
        // The same detail in both places updates it; null as the second argument deletes the
        // first; a detail never saved gives false.
        assertTrue(helper.changeDetail(again, again));
        assertTrue(helper.changeDetail(saved.get(0), null));
        saved = helper.getDetails(id);
        assertEquals(1, saved.size());
        assertEquals("Height", saved.get(0).getName());
        assertEquals("2.75", saved.get(0).getValue());
        assertFalse(helper.changeDetail(detail(id, "Unknown", "1", false), null));

        // No such group: nothing to add to, no measurements to list.
        assertFalse(helper.addDetails(Collections.singletonList(detail(id + 1, "Lost", "1", false))));
        assertNull(helper.getDetails(id + 1));
    }

    @Test
    public void anUpdateWithoutANameKeepsItButClearsAPhotoLeftOut() {
        MeasurementInfo info = new MeasurementInfo();
        info.setName("Door");
        info.setImageName("door.jpg");
        int id = (int) helper.insertMeasurementInfo(info);

        // Only the id is set: the update keeps the stored name but clears the image name, and an
        // info never given a group reads back an empty group id.
        MeasurementInfo photoRemoved = new MeasurementInfo();
        photoRemoved.setId(id);
        assertTrue(helper.updateMeasurementInfo(photoRemoved));
        MeasurementInfo stored = helper.getMeasurementInfo(id);
        assertEquals("Door", stored.getName());
        assertNull(stored.getImageName());
        assertEquals("", stored.getGroupId());
    }

    @Test
    public void aGroupDeletedAloneLeavesItsContentUngroupedOtherwiseTakesIt() {
        String kept = String.valueOf(helper.insertGroup("Kept"));
        String dropped = String.valueOf(helper.insertGroup("Dropped"));
        PictureReferenceInfo markup = new PictureReferenceInfo();
        markup.setName("Floor");
        markup.setSavedData(kept);
        markup.setWidth(800);
        markup.setHeight(600);
        // The thumbnail JSON is stored and, once loaded, reads back through getRefId.
        markup.setThumbnail("{\"version\":\"1.1.0\",\"objects\":[]}");
        int markupId = (int) helper.insertPictureReference(markup);
        MeasurementInfo info = new MeasurementInfo();
        info.setGroupKey(dropped);
        int infoId = (int) helper.insertMeasurementInfo(info);

        PictureReferenceInfo loaded = helper.getPictureReference(markupId);
        // The loaded markup carries its group's name, reached through the group key.
        assertEquals("Kept", loaded.getGroupName());
        assertEquals(Integer.valueOf(800), loaded.getWidth());
        assertEquals(markup.getThumbnail(), loaded.getRefId());

        // Deleting with false keeps the markup and clears its group id to "". Deleting with true
        // also removes the info in that group, and after both no groups remain.
        assertTrue(helper.deleteGroup(kept, false));
        assertEquals("", helper.getPictureReference(markupId).getGroupId());
        assertTrue(helper.deleteGroup(dropped, true));
        assertNull(helper.getMeasurementInfo(infoId));
        assertEquals(0, helper.getGroups().size());
    }
}
