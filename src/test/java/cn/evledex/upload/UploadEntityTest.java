/*
 * Checks UploadEntity through a minimal anonymous subclass: finish must pass the entity itself to
 * its listener, and entries put by prepare must be present afterwards.
 */
package cn.evledex.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UploadEntityTest {

    /**
     * Its execute runs the empty upload and then finish, so a listener call can only come from
     * finish.
     */
    private static UploadEntity entity(UploadListener listener) {
        return new UploadEntity(listener) {
            @Override protected void prepare() { params.put("to", "alice"); extras.put("kind", "log"); }
            @Override protected void upload() { }
            @Override public String getType() { return "file"; }
            @Override public void execute() { upload(); finish(); }
        };
    }

    @Test
    public void finishHandsTheEntityToItsListener() {
        final UploadEntity[] finished = new UploadEntity[1];
        UploadEntity entity = entity(new UploadListener() {
            @Override
            public void onFinished(UploadEntity e) {
                finished[0] = e;
            }
        });
        entity.execute();
        assertSame(entity, finished[0]);
    }

    @Test
    public void whatPrepareAddsIsKept() {
        // Execute is never called here, so these entries can only have been put by prepare during
        // construction.
        UploadEntity entity = entity(null);
        assertEquals("alice", entity.params.get("to"));
        assertEquals("log", entity.extras.get("kind"));
    }
}
