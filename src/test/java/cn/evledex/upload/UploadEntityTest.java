package cn.evledex.upload;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class UploadEntityTest {

    @Test
    public void finishHandsTheEntityToItsListener() {
        final UploadEntity[] finished = new UploadEntity[1];
        UploadEntity entity = new UploadEntity(new UploadListener() {
            @Override
            public void onFinished(UploadEntity e) {
                finished[0] = e;
            }
        }) {
            @Override protected void prepare() { }
            @Override protected void upload() { }
            @Override public String getType() { return "file"; }
            @Override public void execute() { upload(); finish(); }
        };
        entity.execute();
        assertSame(entity, finished[0]);
    }
}
