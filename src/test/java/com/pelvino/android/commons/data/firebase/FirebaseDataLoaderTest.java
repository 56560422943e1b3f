/*
 * Tests that FirebaseDataLoader reads a seeded node into a SourceGroup, reads a child list into
 * SourceEntry objects, returns null for an absent node, and reads back what updateChildren wrote
 * under a path.
 */
package com.pelvino.android.commons.data.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pelvino.android.apps.newsreader.remote.model.SourceEntry;
import com.pelvino.android.apps.newsreader.remote.model.SourceGroup;
import com.pelvino.android.apps.newsreader.support.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The project's loader over the database stand-in, seeded from a JSON file on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDataLoaderTest {

    @Test
    public void loadsAGroupAndAListAndNullForAMissingNode() throws Exception {
        TestSupport.seed("{\"news\":{\"configs\":{\"usa\":{\"version\":3,\"appName\":\"Daily\",\"sources\":["
                + "{\"id\":\"a\",\"name\":\"A\",\"url\":\"http://a/rss\"},{\"id\":\"b\",\"name\":\"B\",\"url\":\"http://b/rss\"}]}}}}");
        // child accepts a slash path, so this reference is news/configs/usa.
        DatabaseReference usa = FirebaseDatabase.getInstance().getReference().child("news/configs").child("usa");

        SourceGroup group = new FirebaseDataLoader<SourceGroup>().loadData(usa, SourceGroup.class);
        // The sources array under the group is read as a list, in array order.
        List<SourceEntry> entries = new FirebaseDataLoader<SourceEntry>().loadDataList(usa.child("sources"), SourceEntry.class);

        assertEquals(3, group.getVersion());
        assertEquals("Daily", group.getAppName());
        assertEquals(2, entries.size());
        assertEquals("http://b/rss", entries.get(1).getUrl());
        // An absent node loads as null, not as an empty group.
        assertNull(new FirebaseDataLoader<SourceGroup>().loadData(usa.child("missing"), SourceGroup.class));
    }

    @Test
    public void whatUpdateChildrenWritesUnderAPathIsReadBack() throws Exception {
        TestSupport.seed("{}");
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        Map<String, Object> entry = new HashMap<>();
        entry.put("name", "Added");
        entry.put("url", "http://added/rss");
        // The map key is a full path from the root, so this one call creates the nested nodes down
        // to added_rss.
        root.updateChildren(Collections.singletonMap("/news/user_added_configs/usa/added_rss", entry));

        List<SourceEntry> read = new FirebaseDataLoader<SourceEntry>()
                .loadDataList(root.child("news/user_added_configs/usa"), SourceEntry.class);

        // The single entry keyed added_rss under usa comes back as a list of one.
        assertEquals(1, read.size());
        assertEquals("Added", read.get(0).getName());
    }
}
